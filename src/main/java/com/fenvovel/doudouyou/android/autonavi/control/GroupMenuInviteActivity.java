/*
 * Shows a group's card (icon, name, a member and distance summary, and the group number) and
 * offers four ways to invite friends to it: an in-app friend picker, WeChat, QQ and Sina Weibo.
 * The group arrives through the app's shared temp-data slot, which onCreate clears after reading.
 * A Sina invite first checks authorization; a flag marks that the next OK activity result belongs
 * to the Sina login, and transactionFinished opens the third-party friend picker. An OK result
 * from the group card screen reloads the icon and name, and makes the back button report
 * RESULT_OK. Push messages saying this group kicked the user out, was dissolved or was banned
 * close the screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.GroupUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.wxapi.WXEntryActivity;

import java.text.MessageFormat;

public class GroupMenuInviteActivity extends AbstractCommonActivity {
    private Group group;
    private ImageView iconView;
    /**
     * Set only after the group card screen returns RESULT_OK, so the back button tells the caller
     * the group may have changed.
     */
    private boolean isChange = false;
    /**
     * True from the start of Sina auth until the next OK result. While it is true,
     * onActivityResult hands that result to SinaAgent instead of matching request codes.
     */
    private boolean isSinaLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anything other than a Group in the slot finishes the activity without building the view,
        // so group and iconView stay null.
        Object groupObj = DouDouYouApp.getInstance().getTempData();
        if (groupObj != null && groupObj instanceof Group) {
            group = (Group) groupObj;
            // Emptying the slot means the group is read only once.
            DouDouYouApp.getInstance().setTempData(null);
            initCustomerTitleView(R.layout.group_menu_invite, R.string.group_menu_invite_frd_label,
                    TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
            initView();
        } else {
            finish();
        }
    }

    public void initView() {
        iconView = (ImageView) findViewById(R.id.icon_view);
        // The default avatar shows first and is replaced only when the group has a non-empty image
        // URL.
        iconView.setImageResource(R.drawable.v470_mr_tou);
        String iconUrl = group.getUrl();
        if (iconUrl != null && !"".equals(iconUrl)) {
            Utils.loadImage(iconView, iconUrl, 100, false, false);
        }

        TextView nameView = (TextView) findViewById(R.id.text_top);
        nameView.setText(group.getName());

        TextView midView = (TextView) findViewById(R.id.text_mid);
        // The middle line is built from member count, maximum size and distance, then turned into
        // a CharSequence.
        midView.setText(Utils.StringToCharSequence(GroupUtils.formatGroupMidDiscrib(this, group.getMemberCount(), group.getMaxUserSize(),
                group.getDistance()), this));

        TextView bottomView = (TextView) findViewById(R.id.text_bottom);
        bottomView.setText(getString(R.string.group_card_label) + ": " + group.getNumber());

        findViewById(R.id.layout_ddy).setOnClickListener(this);
        findViewById(R.id.layout_wx).setOnClickListener(this);
        findViewById(R.id.layout_qq).setOnClickListener(this);
        findViewById(R.id.layout_sina).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // iconView is unset when onCreate finished early without a group
        if (iconView != null) {
            // Releases the image so the view no longer holds the bitmap after the activity is
            // gone.
            iconView.setImageBitmap(null);
            iconView.setImageResource(0);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.group_info: {
            // Passes the group to the card screen through the same temp-data slot. It is the same
            // instance, so edits made there show up when onActivityResult re-reads it.
            DouDouYouApp.getInstance().setTempData(group);
            // Cleared so the card's result is matched by request code 20015 and not sent to
            // SinaAgent.
            isSinaLogin = false;
            startActivityForResult(new Intent(this, GroupCardActivity.class), 20015);
        }
            break;
        case R.id.layout_ddy: {
            Intent intent = new Intent(GroupMenuInviteActivity.this, GroupInviteFriendActivity.class);
            intent.putExtra("group_id", group.getGroupId());
            intent.putExtra("group_number", group.getNumber());
            intent.putExtra("group_url", group.getUrl());
            startActivity(intent);
        }
            break;
        case R.id.layout_wx:
            // WeChat sharing starts only when WeChat is installed; otherwise a short toast is
            // shown.
            if (Utils.isWXInstalled()) {
                inviteWXFriend();
            } else {
                Utils.showToast(this, getString(R.string.wx_no_installed), Toast.LENGTH_SHORT, -1);
            }
            break;
        case R.id.layout_qq: {
            // Uses the same title and template as WeChat. MessageFormat puts the group number into
            // the template's placeholder.
            QQAgent.getInstance().doShare(this, getString(R.string.group_invite_template_title),
                    MessageFormat.format(getString(R.string.group_invite_template), group.getNumber()), group.getUrl(),
                    "http://invite.example/?ddy_from=3");
        }
            break;

        case R.id.layout_sina:
            clickSinaBtn();
            break;

        case R.id.btn_left:
            // Without a change from the group card, the caller gets the default result.
            if (isChange) {
                setResult(RESULT_OK);
            }
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Sends the share through WXEntryActivity, which reads these Bundle keys. The description is
     * the same formatted template as the QQ and Sina invites.
     */
    private void inviteWXFriend() {
        Bundle param = new Bundle();
        param.putBoolean("isTimeLine", false);
        param.putString("title", getString(R.string.group_invite_template_title));
        param.putString("url", group.getUrl());
        param.putString("description", MessageFormat.format(getString(R.string.group_invite_template), group.getNumber()));
        param.putString("webpage", "http://invite.example/?ddy_from=5");
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtras(param);
        startActivity(intent);
    }

    private void clickSinaBtn() {
        Profile pro = DouDouYouApp.getInstance().getCurrentProfile();
        // An unauthorized profile goes through login first; an authorized one goes straight to the
        // Sina friend picker.
        if (!pro.isSinaAuthorized()) {
            sinaLogin();
        } else {
            selectThirdpartFrd("sina");
        }
    }

    private void sinaLogin() {
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        // Set before auth starts so the auth screen's result is routed to SinaAgent.
        isSinaLogin = true;
        SinaAgent.getInstance().auth(this);
    }

    @Override
    public void transactionFinished(Object obj) {
        // Always opens the Sina picker; obj is not used.
        selectThirdpartFrd("sina");
    }

    /**
     * 
     * @Description:选择第三方平台的朋友
     * @param weiboType
     */
    private void selectThirdpartFrd(String weiboType) {
        // The picker receives invite mode, the request to mark app users, the platform type and
        // the title and formatted invite text.
        Intent intent = new Intent(GroupMenuInviteActivity.this, SelectThirdpartFriendActivity.class);
        intent.putExtra("invite", true);
        intent.putExtra("distinguish_ddy_user", true);
        intent.putExtra("thirdpartType", weiboType);
        intent.putExtra("content_template", getString(R.string.group_invite_template_title));
        intent.putExtra("added_content", MessageFormat.format(getString(R.string.group_invite_template), group.getNumber()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. On any other result, isSinaLogin keeps its current value.
        if (resultCode == RESULT_OK) {
            if (isSinaLogin) {
                SinaAgent.getInstance().authorizeCallBack(requestCode, resultCode, data);
                isSinaLogin = false;
            } else {
                switch (requestCode) {
                case 20015:
                    // Re-reads the shared Group, which the card screen may have edited, then
                    // reloads the icon (when non-empty) and the name.
                    String iconUrl = group.getUrl();
                    if (iconUrl != null && !"".equals(iconUrl)) {
                        Utils.loadImage(iconView, iconUrl, 100, false, false);
                    }
                    TextView nameView = (TextView) findViewById(R.id.text_top);
                    nameView.setText(group.getName());
                    isChange = true;
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public void refreshSinaAccessToken(Oauth2AccessToken token) {
        setLoadingView();
        // Shows loading, then binds the Sina account via UserDao with the token's uid, access
        // token and expiry time.
        new UserDao(this).bindBlog(this, 1, token.getUid(), token.getToken(), null, null, token.getExpiresTime());
    }

    @Override
    public void syncPushFresh(int syncType, int chatMsgType, ChatMessage chatMessage) {
        // Types 15, 17 and 18 each carry this group's id as the sender id. A match shows the
        // kicked-out, dissolved or banned toast (only when mIsTop), closes the screen and returns
        // before the super call.
        if (syncType == 6 && chatMessage != null) {
            if (chatMsgType == 15) {
                long groupId = chatMessage.getSenderUserId();
                if (groupId == group.getGroupId()) {
                    if (mIsTop) {
                        Utils.showPopToast(this, null, getString(R.string.has_kickout_group));
                    }
                    this.finish();
                    return;
                }
            } else if (chatMsgType == 17) {
                long groupId = chatMessage.getSenderUserId();
                if (groupId == group.getGroupId()) {
                    if (mIsTop) {
                        Utils.showPopToast(this, null, getString(R.string.group_has_dissolve));
                    }
                    this.finish();
                    return;
                }
            } else if (chatMsgType == 18) {
                long groupId = chatMessage.getSenderUserId();
                if (groupId == group.getGroupId()) {
                    if (mIsTop) {
                        Utils.showPopToast(this, null, getString(R.string.group_has_forbid));
                    }
                    this.finish();
                    return;
                }
            }
        }
        // All other pushes, including those for other groups, go to the base class.
        super.syncPushFresh(syncType, chatMsgType, chatMessage);
    }
}
