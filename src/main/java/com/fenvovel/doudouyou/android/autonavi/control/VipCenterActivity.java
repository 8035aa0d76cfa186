/*
 * Shows the current user's VIP state, offers purchase or renewal, and manages the hide-footprint
 * setting. updateVipStatus reads the cached profile user and the system settings to set the button
 * text, the expiry date and the visibility of the settings rows. It runs at creation, on every
 * resume after the first, after a successful purchase result, and 200 ms after a matching push.
 * Toggling the switch stores 0 or 1 in isHideTrace and sends it through UserDao;
 * transactionFinished then writes that value into the cached user's settings. Intro rows open a
 * web view with the session token appended to the page address.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.webview.WebViewActivity;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Settings;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.SwitchButton;

import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class VipCenterActivity extends AbstractCommonActivity {
    private final int REQUEST_OPEN_VIP = 1000;

    /**
     * Intro page addresses; showWebView adds the session token as a query parameter.
     */
    private final String VIP_INTRO_URL_1 = "https://pages.vipcenter.example/vip/vip1.html";
    private final String VIP_INTRO_URL_2 = "https://pages.vipcenter.example/vip/vip2.html";
    private final String VIP_INTRO_URL_3 = "https://pages.vipcenter.example/vip/vip3.html";
    private final String VIP_INTRO_URL_4 = "https://pages.vipcenter.example/vip/vip4.html";
    private final String VIP_INTRO_URL_5 = "https://pages.vipcenter.example/vip/vip5.html";
    private final String VIP_INTRO_URL_6 = "https://pages.vipcenter.example/vip/vip6.html";
    private final String VIP_INTRO_URL_7 = "https://pages.vipcenter.example/vip/vip7.html";
    private final String VIP_INTRO_URL_8 = "https://pages.vipcenter.example/vip/vip8.html";
    private final String VIP_INTRO_URL_GROUP = "https://pages.vipcenter.example/vip/vip9.html";
    private Button vipChannel;
    private TextView vipExpiredTime;
    private View vipSettingLabel;
    private View vipHideTraceView;
    private SwitchButton hideTraceView;

    /**
     * Skips the refresh on the first resume, since initView has just filled in the status.
     */
    private boolean isFirst = true;
    /**
     * Pending hide-footprint value, 1 or 0. It is sent to the server and copied into the cached
     * settings in transactionFinished.
     */
    private int isHideTrace = 0;
    /**
     * Created on the first matching push and reused afterwards.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initCustomerTitleView(
                R.layout.vip_center,
                R.string.vip_center_title,
                TitleBtnEnum.Show_left, R.drawable.bg_btn_back,
                -1);
        initView();
    }

    private void initView() {
        vipChannel = (Button) findViewById(R.id.vip_channel);
        vipChannel.setOnClickListener(this);

        vipExpiredTime = (TextView) findViewById(R.id.vip_expired);
        vipSettingLabel = findViewById(R.id.vip_setting_label);
        vipHideTraceView = findViewById(R.id.layout_hide_trace);
        hideTraceView = (SwitchButton) findViewById(R.id.switch_button);

        updateVipStatus();

        hideTraceView.setOnChangedListener(hideTraceChangeListener);
        hideTraceView.setOnClickListener(this);

        findViewById(R.id.vip_intro_1).setOnClickListener(this);
        findViewById(R.id.vip_intro_2).setOnClickListener(this);
        findViewById(R.id.vip_intro_3).setOnClickListener(this);
        findViewById(R.id.vip_intro_4).setOnClickListener(this);
        findViewById(R.id.vip_intro_5).setOnClickListener(this);
        findViewById(R.id.vip_intro_6).setOnClickListener(this);
        findViewById(R.id.vip_intro_7).setOnClickListener(this);
        findViewById(R.id.vip_intro_8).setOnClickListener(this);
        findViewById(R.id.vip_intro_group).setOnClickListener(this);
    }

    /**
     * Only a vip value of exactly 1 counts as VIP. The expiry date adds vipEndTime to the system
     * datetime in milliseconds, and uses vipEndTime alone when system settings are null. The
     * switch is checked only when settings exist and hideFoot is 1.
     */
    private void updateVipStatus() {
        User loginUser = DouDouYouApp.getInstance().getCurrentProfile().getUser();
        SystemSettings systemSettings = DouDouYouApp.getInstance().getSystemSettings();
        long systemTime = 0;
        if (systemSettings != null) {
            systemTime = systemSettings.getDatetime();
        }

        boolean isVip = loginUser.getVip() == 1;
        if (isVip) {
            vipChannel.setText(R.string.vip_center_renewal);
            Format format = new SimpleDateFormat(getString(R.string.date_format_year_month_day1));
            Date date = new Date(loginUser.getVipEndTime() + systemTime);
            vipExpiredTime.setText(MessageFormat.format(getString(R.string.vip_center_expired),
                    format.format(date)));
            vipExpiredTime.setVisibility(View.VISIBLE);

            vipSettingLabel.setVisibility(View.VISIBLE);
            vipHideTraceView.setVisibility(View.VISIBLE);
            Settings setting = loginUser.getSettings();
            if (setting != null && setting.getHideFoot() == 1) {
                hideTraceView.setChecked(true);
            } else {
                hideTraceView.setChecked(false);
            }
        } else {
            vipChannel.setText(R.string.vip_center_open);
            vipSettingLabel.setVisibility(View.GONE);
            vipHideTraceView.setVisibility(View.GONE);
            vipExpiredTime.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes on returning to the screen, so changes made elsewhere show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst) {
            updateVipStatus();
        }
        isFirst = false;
    }

    /**
     * The base class handles the click first; btn_left then closes the screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent nextIntent = null;
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.vip_channel:
                nextIntent = new Intent(this, OpenVipActivity.class);
                startActivityForResult(nextIntent, REQUEST_OPEN_VIP);
                break;
            case R.id.switch_button:
                // Takes the inverse of the current state: an unchecked switch gives isCheck true
                // and sends hideFoot 1 before the switch is updated.
                boolean isCheck = !hideTraceView.isChecked();
                isHideTrace = isCheck ? 1 : 0;
                updateTraceSetting();
                hideTraceView.setChecked(isCheck);
                break;

            case R.id.vip_intro_1:
                showWebView(VIP_INTRO_URL_1);
                break;

            case R.id.vip_intro_2:
                showWebView(VIP_INTRO_URL_2);
                break;

            case R.id.vip_intro_3:
                showWebView(VIP_INTRO_URL_3);
                break;

            case R.id.vip_intro_4:
                showWebView(VIP_INTRO_URL_4);
                break;

            case R.id.vip_intro_5:
                showWebView(VIP_INTRO_URL_5);
                break;

            case R.id.vip_intro_6:
                showWebView(VIP_INTRO_URL_6);
                break;

            case R.id.vip_intro_group:
                showWebView(VIP_INTRO_URL_GROUP);
                break;

            case R.id.vip_intro_7:
                showWebView(VIP_INTRO_URL_7);
                break;

            case R.id.vip_intro_8:
                showWebView(VIP_INTRO_URL_8);
                break;

            default:
                break;
        }
    }

    /**
     * Uses "&" when the address already holds a query and "?" otherwise, so "page.html" becomes
     * "page.html?session=TOKEN". The web view receives the address under key_url and a title under
     * key_name.
     */
    private void showWebView(String url) {
        String session = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
        Bundle data = new Bundle();
        if (url.indexOf("?") != -1) {
            data.putString("key_url", url + "&session=" + session);
        } else {
            data.putString("key_url", url + "?session=" + session);
        }
        data.putString("key_name", getString(R.string.vip_center_intro));
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Refreshes only after the purchase screen returns RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_OPEN_VIP:
                    updateVipStatus();
                default:
                    break;
            }
        }
    }


    /**
     * Change events from the switch set the same flag and send the same update as clicks do.
     */
    private SwitchButton.OnChangedListener hideTraceChangeListener = new SwitchButton.OnChangedListener() {
        @Override
        public void OnChanged(boolean CheckState) {
            isHideTrace = CheckState ? 1 : 0;
            updateTraceSetting();
        }
    };

    /**
     * Sends {"user":{"settings":{"hideFoot":n}}} with the user id and session token. The loading
     * view is hidden here only when building or sending throws.
     */
    private void updateTraceSetting() {
        setLoadingView();
        try {
            JSONObject settings = new JSONObject();
            settings.put("hideFoot", isHideTrace);

            JSONObject user = new JSONObject();
            user.put("settings", settings);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user", user);

            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            new UserDao(this).updateUserInfo(this, profile.getUser().getId(), jsonObject, profile.getSessionToken());
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingView();
        }
    }

    /**
     * Copies isHideTrace into the cached user's settings, creating Settings when absent, so that
     * the next updateVipStatus shows the new value.
     */
    @Override
    public void transactionFinished(Object content) {
        super.transactionFinished(content);

        User loginUser = DouDouYouApp.getInstance().getCurrentProfile().getUser();
        Settings setting = loginUser.getSettings();
        if (setting == null) {
            setting = new Settings();
            loginUser.setSettings(setting);
        }
        setting.setHideFoot(isHideTrace);
    }

    /**
     * Only type 6 with notice type 12 triggers a delayed VIP status refresh, 200 ms later.
     */
    @Override
    public void syncPushFresh(int type, int noticeType, ChatMessage message) {
        super.syncPushFresh(type, noticeType, message);

        if (type == 6 && noticeType == 12) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateVipStatus();
                }
            }, 200);
        }
    }
}
