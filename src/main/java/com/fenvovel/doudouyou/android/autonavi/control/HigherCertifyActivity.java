/*
 * Binds a mobile number to the signed-in account in two steps: step 1 shows a form for country,
 * phone, optional password and a six-character code, and step 2 shows a success message with the
 * bound number. Pressing the code button validates the phone and posts it to the server. A
 * successful reply disables the button for a 60-second countdown. Submitting validates every field
 * and calls the bind request. The shared requestType field tells the two transactionFinished
 * callbacks which request answered, and each response resets it to -1. On success, the profile is
 * marked as authenticated and the screen switches to step 2.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.RegisterUserInfoData;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HigherCertifyActivity extends AbstractCommonActivity {

    private EditText mEditPhone;
    private EditText mEditCheck;
    private EditText mEditSetPassword;
    private TextView countryCodeView;
    private Button getActiveCodeBtn;
    private CountDownTimer mCountDownTimer;

    /**
     * Callbacks arriving while this is -1 match neither branch, so they only hide the loading
     * view.
     */
    private int requestType = -1;// 0获取验证码
                                 // 1验证验证码

    private int mStep = 1;// 1绑定、2完成
    /**
     * Read once in initView; its login type decides both whether the password row is shown and
     * whether checkAllInfo validates a password.
     */
    private RegisterUserInfoData mRegisterData;
    private String mStrPhone = "";
    private String mStrPassword = "";
    private String mAuthCode = "";

    /**
     * Filled from Utils.getCurrentCountry the first time step 1 is shown and kept afterwards, so a
     * later showView does not query again; both requests prefix the phone with dialCode when it is
     * set.
     */
    private String dialCode = "";
    private String countryName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCustomerTitleView(R.layout.higher_certify, R.string.certify_bind_mobile_btn,
                TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
        initView();
    }

    private void initView() {
        try {
            mRegisterData = ShareStoreProcess.getInstance().getUserLoginInfo();
            // Login type 4, or a user whose advance-authenticate flag is already 1, skips the form
            // and goes straight to the success view with the profile's phone, so step 1 never runs
            // with login type 4.
            if (mRegisterData.getLoginType() == 4
                    || (1 == DouDouYouApp.getInstance().getCurrentProfile().getUser()
                            .getIsAdvanceAuthenticate())) {
                mStep = 2;
                mStrPhone = DouDouYouApp.getInstance().getCurrentProfile().getPhone();
            }
            showView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showView() {
        if (mStep == 1) {
            findViewById(R.id.layout_bind0).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_bind1).setVisibility(View.GONE);

            if ("".equals(dialCode) || "".equals(countryName)) {
                HashMap<String, Object> item = Utils.getCurrentCountry();

                // With no current country the screen shows a toast and closes; the return keeps
                // the rest of the setup from running on a finishing activity.
                if (item == null) {
                    Utils.showPopToast(this, "",
                            getString(R.string.register_phone_not_support_toast));
                    finish();
                    return;
                }

                dialCode = item.get("Key_DialCode").toString();
                countryName = item.get("Key_DisplayName").toString();
            }
            countryCodeView = (TextView) findViewById(R.id.country_code_text);
            countryCodeView.setText(countryName + "(" + dialCode + ")");
            countryCodeView.setOnClickListener(this);
            getActiveCodeBtn = (Button) findViewById(R.id.get_activity_code);
            getActiveCodeBtn.setOnClickListener(this);

            findViewById(R.id.commit_btn).setOnClickListener(this);
            // The password row is visible only when the login type is neither 0 nor 4, which
            // matches checkAllInfo validating a password whenever the type is not 0.
            if (mRegisterData.getLoginType() != 0 && mRegisterData.getLoginType() != 4) {
                findViewById(R.id.layout_bind0).findViewById(R.id.password_sep_line).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.layout_bind0).findViewById(R.id.layout_password).setVisibility(
                        View.VISIBLE);
            } else {
                findViewById(R.id.layout_bind0).findViewById(R.id.password_sep_line).setVisibility(
                        View.GONE);
                findViewById(R.id.layout_bind0).findViewById(R.id.layout_password).setVisibility(
                        View.GONE);
            }

            mEditPhone = (EditText) findViewById(R.id.edit_phone);
            mEditSetPassword = (EditText) findViewById(R.id.edit_set_password);
            mEditCheck = (EditText) findViewById(R.id.activity_code);

            ToggleButton togBtn = (ToggleButton) findViewById(R.id.btn_toggle);
            togBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the password as plain text; unchecked masks it again.
                    mEditSetPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
                            .getInstance() : PasswordTransformationMethod.getInstance());
                }
            });
        } else if (mStep == 2) {
            // The success view shows the localized success text, a line break, and then mStrPhone,
            // which is either the profile's phone or the number just bound.
            findViewById(R.id.layout_bind0).setVisibility(View.GONE);
            findViewById(R.id.layout_bind1).setVisibility(View.VISIBLE);
            findViewById(R.id.img_success).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.text_success);
            txt.setVisibility(View.VISIBLE);
            txt.setText(getString(R.string.certify_bind_mobile_success) + "\n" + mStrPhone);
        }
    }

    private boolean checkPhoneNumber() {
        // As a side effect this stores the trimmed input in mStrPhone, which both requests and the
        // success view use.
        mStrPhone = mEditPhone.getEditableText().toString().trim();
        if (mStrPhone.length() == 0) {
            Utils.showToast(this, getString(R.string.certify_null_phone_prompt),
                    Toast.LENGTH_SHORT, -1);
        } else if (!Utils.isMobileNO(dialCode, mStrPhone)) {
            Utils.showToast(this, getString(R.string.certify_error_phone_prompt),
                    Toast.LENGTH_SHORT, -1);
        } else {
            return true;
        }
        return false;
    }

    private boolean checkAllInfo() {
        if (checkPhoneNumber()) {
            if (mRegisterData.getLoginType() != 0) {
                mStrPassword = mEditSetPassword.getText().toString().trim();
                if (Utils.isBlank(mStrPassword)) {
                    Utils.showToast(this, getString(R.string.register_passwrod_null_error),
                            Toast.LENGTH_SHORT, -1);
                    return false;
                }

                // Accepted lengths are 4 to 20 inclusive: "abc" (3) and a 21-character password
                // are rejected, while "abcd" passes on to the character check.
                int length = mStrPassword.length();
                if (length < 4 || length > 20) {
                    Utils.showToast(this, getString(R.string.register_password_length_error),
                            Toast.LENGTH_SHORT, -1);
                    return false;
                }

                if (!Utils.isLetterNumberAndUnderline(mStrPassword)
                        || Utils.isContainsChinese(mStrPassword)) {
                    Utils.showToast(this, getString(R.string.register_password_constant),
                            Toast.LENGTH_SHORT, -1);
                    return false;
                }
            }
            mAuthCode = mEditCheck.getEditableText().toString().trim();
            // The code must be exactly six characters after trimming; for example, " 12345 "
            // becomes "12345" and is rejected.
            if ("".equals(mAuthCode) || mAuthCode.length() != 6) {
                Utils.showToast(this, getString(R.string.auth_code_error), Toast.LENGTH_SHORT, -1);
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Shared by the title back button and the hardware back key: from step 2 it returns RESULT_OK
     * before closing, while from step 1 it closes without setting a result.
     */
    private void responseBack() {
        if (mStep == 2) {
            setResult(RESULT_OK);
            finish();
        } else if (mStep == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commit_btn:
                if (checkAllInfo()) {
                    setLoadingView();
                    requestType = 1;
                    String strEnpassword = "";
                    // "".endsWith(x) is true only when x is empty, so only a non-empty password is
                    // Base64-encoded; for login type 0, mStrPassword stays "" and an empty string
                    // is sent.
                    if (!"".endsWith(mStrPassword)) {
                        strEnpassword = Base64.encode(mStrPassword.getBytes());
                    }
                    // 绑定手机
                    if ("".equals(dialCode)) {
                        // With no dial code the bare number is sent; otherwise it goes as
                        // dialCode-phone, the same form getActiveCode posts.
                        new UserDao(this).bindMobileByThirdSignIn(this, mAuthCode, strEnpassword, mStrPhone,
                                DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
                    } else {
                        new UserDao(this).bindMobileByThirdSignIn(this, mAuthCode, strEnpassword, dialCode
                                + "-" + mStrPhone,
                                DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
                    }
                }
                break;
            case R.id.get_activity_code:
                // Validation runs first and also refreshes mStrPhone, so the code request always
                // uses the current input.
                if (checkPhoneNumber()) {
                    getActiveCode();
                }
                break;
            case R.id.btn_left:
                responseBack();
                break;
            default:
                break;
        }
    }

    /**
     * Sets requestType to 0 before posting, so the reply is routed to the code-request branches of
     * transactionFinished.
     */
    private void getActiveCode() {
        setLoadingView();
        requestType = 0;
        try {
            JSONObject postData = new JSONObject();
            JSONObject mJsonParam;

            if ("".equals(dialCode)) {
                // Example: dialCode "86" and phone "12345678" give the body
                // {"credential":{"phone":"86-12345678"}}.
                postData.put("phone", mStrPhone);
            } else
                postData.put("phone", dialCode + "-" + mStrPhone);

            mJsonParam = new JSONObject();
            mJsonParam.put("credential", postData);

            StringBuffer strBuf = new StringBuffer();
            // The resulting path is "/accounts/authentication.cn.json?session=" followed by the
            // current session token.
            strBuf.append("/accounts").append("/authentication").append(".cn.json");
            strBuf.append("?session=").append(
                    DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());

            IRequestHttpInterface request;
            request = new RequestHttp(new CommonHandler(this));
            request.post(strBuf.toString(), mJsonParam.toString());

            new HttpConnectionRunnable(this, request.getRequestInterface());
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoadingView();
        }
    }

    @Override
    public void transactionFinished(int status, int errorcode, String errorMessage) {
        hideLoadingView();
        if (requestType == 0) {
            // Only code-request errors have extra handling: 2026 switches to the step-2 view, 2028
            // clears the phone field, and any other code, or any bind error, only hides the
            // loading view.
            if (errorcode == 2026) {
                mStep = 2;
                showView();
            } else if (errorcode == 2028) {
                mEditPhone.setText("");
            }
        }
        requestType = -1;
    }

    @Override
    public void transactionFinished(Object object) {
        hideLoadingView();
        if (requestType == 1) {
            // A bind success marks the in-memory profile as advance-authenticated and records the
            // phone, so initView would open this screen at step 2 next time.
            DouDouYouApp.getInstance().getCurrentProfile().getUser()
                    .setIsAdvanceAuthenticate(1);
            DouDouYouApp.getInstance().getCurrentProfile().setPhone(mStrPhone);// 用户绑定的手机号
            mStep = 2;
            showView();
            // The password is stored under the key "password" only when one was entered, that is,
            // for login types other than 0.
            if (!"".equals(mStrPassword)) {
                // 存储密码
                ShareStoreProcess.getInstance().setKeyAndValue("password", mStrPassword);
            }
        } else if (requestType == 0) {
            // Each tick shows whole seconds left; for example, 59500 ms divided by 1000 gives 59.
            // onFinish restores the enabled button.
            changeActiveCodeBtnStatus(false);
            mCountDownTimer = new CountDownTimer(60000L, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    getActiveCodeBtn.setText(MessageFormat.format(
                            getString(R.string.register_get_active_disable),
                            millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    changeActiveCodeBtnStatus(true);
                }
            }.start();
        }
        requestType = -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the title back button; other keys return false without
        // reaching the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            responseBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the button after the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }


    /**
     * true restores the enabled look and label; false disables the button and shows the 60-second
     * label that the countdown then updates.
     */
    private void changeActiveCodeBtnStatus(boolean b) {
        if (b) {
            getActiveCodeBtn.setEnabled(true);
            getActiveCodeBtn.setTextColor(getResources().getColor(R.color.active_code_color));
            getActiveCodeBtn.setText(R.string.register_get_active_code);
            getActiveCodeBtn.setBackgroundResource(R.drawable.bg_get_active_code);
        } else {
            getActiveCodeBtn.setEnabled(false);
            getActiveCodeBtn.setTextColor(getResources().getColor(R.color.active_code_disable_color));
            getActiveCodeBtn.setText(MessageFormat.format(
                    getString(R.string.register_get_active_disable),
                    60));
            getActiveCodeBtn.setBackgroundResource(R.drawable.ipt_001);
        }
    }

}
