/*
 * Shows another user's profile and lets the signed-in user follow, unfollow, block, unblock,
 * report, add a remark, chat with or send a gift to that user. onCreate reads the target id and
 * sends the user to MeActivity when it is their own id. Otherwise onResume loads the user through
 * UserDetailTask, which hands the result to UserProfileView. Each action that calls UserDao first
 * sets the shared requestType field, and the callbacks showResponseInfo, showDelResponseInfo and
 * transactionFinished branch on it to update counters and the relation stored on the displayed
 * User. The set*Relation helpers rewrite that relation and updateRalationView redraws it; push
 * events reach the same helpers through syncPushFresh.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.view.UserProfileView;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;

/**
 * 用户Profile页面
 */
public class UserProfileActivity extends AbstractCommonActivity {
    /**
     * Dialog ids go to showDialog and are resolved in onCreateDialog. Any id not matched there
     * falls through to the base class, so every id here must stay distinct from the others.
     */
    private final int SEND_PRESENT_DIALOG = 1000; // 邀请接受，发送礼物Dialog
    private final int DIALOG_MORE = 10007;
    private final int DIALOG_MORE_BLOCK = 10008;
    private final int DIALOG_MORE_FOLLOWED = 10009;
    private final int DIALOG_REPORT = 100010;
    private final int DIALOG_MORE_EACHOTHER_FOLLOW = 100011;
    private final int DIALOG_MORE_FOLLOW = 100012;
    public final int DIALOG_SIGNUP = 100013;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. A result is acted on
     * only when the sub-activity returns RESULT_OK.
     */
    private final int REQUEST_SET_NOTE = 10000;
    private final int REQUEST_SEND_PRESENT = 10001;
    private final int REQUEST_SIGN_IN = 10002;

    /**
     * True until the first onResume ends, so the detail request runs once. Later resumes only
     * reload the view resources that onStop released.
     */
    private boolean isFirst = true;
    /**
     * page view
     */
    protected UserProfileView mProView;
    /**
     * Random suffix from 0 to 99999, appended with the user id to this page's registration key so
     * separate instances get separate keys. onDestroy removes the entry with the same composite
     * key.
     */
    private int random = (int) (Math.random() * 100000);
    /**
     * Tells the shared UserDao callbacks which action is pending: 1 block, 2 unfollow, 3 remove
     * follower, 4 report, 5 unblock, -1 none. onClick resets it to -1 on every click.
     */
    private int requestType = -1; // 事务
    /**
     * Target user id as text from the key_userid extra. Several places parse it with
     * Long.parseLong, so a non-numeric value throws NumberFormatException there.
     */
    private String mUserId = "";
    /**
     * Signed-in profile read once in onCreate. Null means signed out, which sends most actions to
     * DIALOG_SIGNUP, and every UserDao action reads its session token and user id.
     */
    private Profile profile = null;

    /**
     * 当Activity被系统初始化时该方法被调用.
     * 
     * @method onCreate
     * @param savedInstanceState
     * @return void
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty id finishes the page at once, and the return skips building the view.
        // mProView then stays null, which onDestroy checks for.
        mUserId = getIntent().getStringExtra("key_userid");
        if (mUserId == null || "".equals(mUserId)) {
            finish();
            return;
        }
        profile = DouDouYouApp.getInstance().getCurrentProfile();
        // 判断是否是自己
        if (profile != null && profile.getUser().getId() == Long.parseLong(mUserId)) {
            Bundle param = new Bundle();
            param.putBoolean("from", false);
            Intent intent = new Intent(UserProfileActivity.this, MeActivity.class);
            intent.putExtras(param);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft); // 滑动切换效果
        } else {
            try {
                // If setting up the layout or constructing UserProfileView throws, the page closes
                // rather than staying half built.
                initCustomerTitleView(R.layout.userprofile, R.string.title_userprofile, TitleBtnEnum.Show_all,
                        R.drawable.bg_btn_back, R.drawable.bg_title_more);
                mProView = new UserProfileView(this);
            } catch (Exception e) {
                finish();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // 移除旧的注册，再以用户ID和随机数注册当前页面
        DouDouYouApp.getInstance().removeCurrentActivity(getClass().getName());
        DouDouYouApp.getInstance().registerCurrentActivity(getClass().getName() + mUserId + random, this);
        // The first resume fetches the user and shows the loading overlay. Later resumes wait 50
        // ms on the main thread, then reload the resources that onStop cleared.
        if (isFirst) {
            requestUserDetail(true);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mProView.reloadResource();
                }
            }, 50);
        }
        isFirst = false;
    }

    protected void onStop() {
        super.onStop();
        if (mProView != null) {
            // Passes false here and true in onDestroy, so the stop-time release is the one that
            // the next onResume undoes with reloadResource.
            mProView.clearResource(false);
        }
        System.gc();
    }

    /**
     * Activity销毁时回收
     */
    protected void onDestroy() {
        // Full release; the view is then nulled. The key removed below must equal the one
        // registered in onResume, which holds because mUserId and random do not change after
        // onCreate.
        if (mProView != null) {
            mProView.clearResource(true);
            mProView = null;
        }
        DouDouYouApp.getInstance().removeCurrentActivity(getClass().getName() + mUserId + random);
        super.onDestroy();
    }

    /**
     * 菜单选择事件
     * 
     * @method onClick
     * @param v
     * @return void
     */
    public void onClick(View v) {
        super.onClick(v);
        // Clears the stop flag that onKeyDown sets, so a later detail load is not dropped. Also
        // resets requestType so an old action type does not leak into a new request.
        bStopUpdate = false;
        Intent intent = null;
        requestType = -1;
        switch (v.getId()) {
        case R.id.image_head: // 回到顶部
        case R.id.text_titile:
            mProView.gotoTop();
            break;
        // Signed-out users get the sign-up dialog. Otherwise the relation stored on the displayed
        // User picks the menu, and any value not listed keeps DIALOG_MORE.
        case R.id.btn_right: { // 更多
            int dialogId = DIALOG_MORE;
            if (profile == null) {
                dialogId = DIALOG_SIGNUP;
            } else {
                int relationship = mProView.getUser().getUserRelation();
                // Having no relation and being blocked by the other side both give the plain menu
                // of block and report.
                if(relationship == ConstantUtil.Relation.All.ordinal() || relationship == ConstantUtil.Relation.Blocked.ordinal()) {
                    dialogId = DIALOG_MORE;
                  //拉黑
                }else if(relationship == ConstantUtil.Relation.Block.ordinal() || relationship == ConstantUtil.Relation.EachOtherBlock.ordinal()) {
                    dialogId = DIALOG_MORE_BLOCK;
                  //双方关注
                }else if(relationship == ConstantUtil.Relation.EachOtherFollow.ordinal()) {
                    dialogId = DIALOG_MORE_EACHOTHER_FOLLOW;
                  //A关注B
                }else if(relationship == ConstantUtil.Relation.Follow.ordinal()) {
                    dialogId = DIALOG_MORE_FOLLOW;
                  //B关注A
                }else if(relationship == ConstantUtil.Relation.Followed.ordinal()){
                    dialogId = DIALOG_MORE_FOLLOWED;
                }
            }
            // Managed dialogs are created by onCreateDialog only the first time an id is shown and
            // are reused afterwards.
            showDialog(dialogId);
            break;
        }
        // Opens LuckCityActivity for the user id kept in the view's tag. The tag text must parse
        // as a long, and a null tag does nothing.
        case R.id.onstage_view: // 伪上镜：幸运转转转
            if (profile == null) {
                showDialog(DIALOG_SIGNUP);
            } else {
                Object obj = v.getTag();
                if (obj != null) {
                    intent = new Intent(UserProfileActivity.this, LuckCityActivity.class);
                    intent.putExtra("key_userid", Long.parseLong(obj.toString()));
                    startActivity(intent);
                }
            }
            break;
        // Follow toggle. Being blocked or mutually blocked shows a toast, and blocking the other
        // side asks for an unblock first. Already following, one way or mutually, unfollows; any
        // other relation follows.
        case R.id.add_friend_blank: { // 加好友
            if (profile == null) {
                showDialog(DIALOG_SIGNUP);
            } else {
                int relationship = mProView.getUser().getUserRelation();
                if(relationship == ConstantUtil.Relation.Blocked.ordinal() || relationship == ConstantUtil.Relation.EachOtherBlock.ordinal()) {
                    // The action name user_addfri is substituted into the be_blocked pattern with
                    // MessageFormat; need_unblock below is used the same way.
                    Utils.showToast(this, MessageFormat.format(getString(R.string.be_blocked), getString(R.string.user_addfri)), Toast.LENGTH_SHORT, -1);
                  //拉黑
                }else if(relationship == ConstantUtil.Relation.Block.ordinal()) {
                    Utils.showToast(this, MessageFormat.format(getString(R.string.need_unblock), getString(R.string.user_addfri)), Toast.LENGTH_SHORT, -1);
                //A关注B   双方关注
                }else if(relationship == ConstantUtil.Relation.Follow.ordinal() || relationship == ConstantUtil.Relation.EachOtherFollow.ordinal()) {
                    cancelFollowUser();
                }else{
                    followUser();
                }
            }
            break;
        }
        case R.id.chat_layout: // 聊天
            if (profile == null) {
                showDialog(DIALOG_SIGNUP);
            } else {
                showChatActivity();
            }
            break;
        case R.id.send_present_btn: // 赠送礼物
            if (profile == null) {
                showDialog(DIALOG_SIGNUP);
            } else {
                sendPresent();
            }
            break;
        // The VIP page opens whether or not the user is signed in.
        case R.id.layout_vip: // VIP
            intent = new Intent(UserProfileActivity.this, VipCenterActivity.class);
            intent.putExtra("key_from", false);
            startActivity(intent);
            break;
        case R.id.layout_favorer: // 拿对方主页提示我的勋章
            // Declaring profile here shadows the field until the end of the switch block. The
            // later layout_consumption and layout_host cases therefore assign this local, and the
            // field keeps its onCreate value.
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            if (profile == null) {// 未登陆
                // The web page gets the session token as a query parameter only when the user is
                // signed in.
                Utils.showWebView(UserProfileActivity.this, getString(R.string.auto_luck_hall_get_faveror_title), "http://pages.example/raiseup_pop", 0);
            } else {
                Utils.showWebView(UserProfileActivity.this, getString(R.string.auto_luck_hall_get_faveror_title), "https://pages.example/raiseup_pop" + "?session=" + profile.getSessionToken(), 0);
            }
            break;
        case R.id.layout_consumption: // 消费梯
            profile = DouDouYouApp.getInstance().getCurrentProfile();
            if (profile == null) {// 未登陆
                Utils.showWebView(UserProfileActivity.this, null, "http://pages.example/raiseup_ranking", 0);
            } else {
                Utils.showWebView(UserProfileActivity.this, null, "https://pages.example/raiseup_ranking" + "?session=" + profile.getSessionToken(), 0);
            }
            break;
        // The gift and group pages take mUserId parsed to a long. The impressions page further
        // down uses the id of the loaded User, so it needs the detail load to have finished.
        case R.id.layout_present: // 礼物
            intent = new Intent(UserProfileActivity.this, GiftDetailActivity.class);
            intent.putExtra("key_userid", Long.parseLong(mUserId));
            startActivity(intent);
            break;
        case R.id.layout_group: // 与他同团购
            Bundle params = new Bundle();
            params.putLong("key_userid", Long.parseLong(mUserId));
            intent = new Intent(UserProfileActivity.this, UserGroupActivity.class);
            intent.putExtras(params);
            startActivity(intent);
            break;
        case R.id.layout_host: // 团主
            profile = DouDouYouApp.getInstance().getCurrentProfile();
            if (profile == null) {// 未登陆
                Utils.showWebView(UserProfileActivity.this, null, "http://pages.example/raiseup_exp", 0);
            } else {
                Utils.showWebView(UserProfileActivity.this, null, "https://pages.example/raiseup_exp" + "?session=" + profile.getSessionToken(), 0);
            }
            break;
        case R.id.layout_frd_comment: // 好友点评
            intent = new Intent(UserProfileActivity.this, FriendsImpressionActivity.class);
            intent.putExtra("key_userid", mProView.getUser().getId());
            startActivity(intent);
            break;
        // Reports RESULT_OK to the caller before closing.
        case R.id.btn_left: // 返回
            setResult(RESULT_OK);
            finish();
            break;
        }
    }

    /**
     * 跳出返回时调用方法
     * 
     * @method onKeyDown
     * @param keyCode
     * @param event
     * @return boolean
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets bStopUpdate, so an in-flight UserDetailTask either skips its request
        // or has its result ignored, then closes with RESULT_OK. The key event is still passed to
        // the base class afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bStopUpdate = true;
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取用户详情数据
     * 
     * @method requestUserDetail
     * @param bShowLoadingView
     * @return void
     */
    public void requestUserDetail(boolean bShowLoadingView) {
        // Signed-out users request with the app's anonymous session token. The task receives the
        // token as params[0] and the user id as params[1].
        if (bShowLoadingView) {
            setLoadingView();
        }
        new UserDetailTask(this).execute(profile == null ? DouDouYouApp.getInstance().getAnonymitySessionToken() : profile.getSessionToken(), mUserId);
    }

    /**
     * Loads one User off the main thread. The result is applied on the UI thread only while the
     * activity is still open.
     */
    class UserDetailTask extends AsyncTask<String, Void, User> {
        private Context context;

        public UserDetailTask(Context context) {
            this.context = context;
        }

        /**
         * Skips the network call when a stop was requested before the task ran, returning null as
         * a failed load would.
         */
        protected User doInBackground(String... params) {
            return (bStopUpdate ? null : new UserDao(context).getUserDetail(params[0], params[1]));
        }

        public void onPostExecute(User user) {
            try {
                // Returns early when the activity is finishing, so a late result does not touch a
                // view being torn down.
                if (UserProfileActivity.this == null || isFinishing()) {
                    return;
                }
                // A stop request or a null user closes the page, so a failed load does not leave
                // an empty profile on screen. Otherwise the user is cached app-wide and rendered.
                if (bStopUpdate || user == null) {
                    hideLoadingView();
                    finish();
                    return;
                } else {
                    DouDouYouApp.getInstance().addUserToCachMap(user);
                    mProView.initProInfo(user);
                }
                hideLoadingView();
            } catch (Exception e) {
                e.printStackTrace();
                hideLoadingView();
            }
        }
    }

    /**
     * 备注好友
     * 
     * @method addRemark
     * @return void
     */
    private void addRemark() {
        // The remark editor gets the user id, the note currently stored for that id and the name.
        // Its name extra comes back in onActivityResult under REQUEST_SET_NOTE.
        Bundle params = new Bundle();
        params.putLong("key_userid", mProView.getUser().getId());
        params.putString("note", Utils.getNoteValue(String.valueOf(mProView.getUser().getId())));
        params.putString("nickname", mProView.getUser().getName());
        Intent intent = new Intent(UserProfileActivity.this, ResetRemarkActivity.class);
        intent.putExtras(params);
        startActivityForResult(intent, REQUEST_SET_NOTE);
    }

    /**
     * 拉黑对方
     * 
     * @method blockUser
     * @return void
     */
    private void blockUser() {
        // Marks the pending action as a block, so transactionFinished applies
        // setBlockRelation(false) when UserDao reports back to this activity.
        requestType = 1; // 拉黑事务
        setLoadingView();
        UserDao mUserDao = new UserDao(this);
        mUserDao.blockUser(this, profile.getUser().getId(), Long.parseLong(mUserId), profile.getSessionToken());
    }

    /**
     * 举报对方
     * 
     * @method reportUser
     * @return void
     */
    private void reportUser() {
        // Only opens the reason chooser; the report itself is sent from DIALOG_REPORT's click
        // handler.
        showDialog(DIALOG_REPORT);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // profile was read only in onCreate, so after signing up this instance would still act
            // as signed out. It finishes with RESULT_OK instead of reloading.
            case REQUEST_SIGN_IN:
                setResult(RESULT_OK);
                finish();
                break;
            case REQUEST_SET_NOTE: // 添加备注
                if (data != null) {
                    String result = data.getStringExtra("name");
                    if (result != null) {
                        mProView.updateUserNote(result);
                    }
                }
                break;
            // Resets the view's paging to page 1 and reloads the user without the loading overlay.
            case REQUEST_SEND_PRESENT: // 发送礼物
                mProView.pageNum = 1;
                requestUserDetail(false);
                break;
            }
        }
    }

    /**
     * Each menu's item indexes in its click handler must match the order of the entries in the
     * string array resource it uses.
     */
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
        // Shown after a successful follow. The positive button opens gift selection, and the
        // negative button only dismisses.
        case SEND_PRESENT_DIALOG: // 【欢迎会】邀请接受，发送礼物
            dialog = new MyDialog.Builder(this).setTitle(R.string.user_invite_successful).setMessage(R.string.user_send_gift)
                    .setPositiveButton(R.string.user_send_present, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            sendPresent(); // 发送礼物
                        }
                    }).setNegativeButton(R.string.say_hi_dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            break;
        case DIALOG_MORE: // 更多
            // Item 0 blocks and item 1 reports; any other index does nothing.
            dialog = new AlertDialog.Builder(this).setTitle(R.string.user_more).setItems(R.array.user_more, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        blockUser();
                    } else if (which == 1) {
                        reportUser();
                    }
                }
            }).create();
            break;
        case DIALOG_MORE_BLOCK: // 拉黑
            // For a user the signed-in user has blocked, item 0 unblocks instead of blocking.
            dialog = new AlertDialog.Builder(this).setTitle(R.string.user_more).setItems(R.array.user_more_block, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        unblockUser();
                    } else if (which == 1) {
                        reportUser();
                    }
                }
            }).create();
            break;
        case DIALOG_MORE_FOLLOWED: // B关注A
            // The followed-by menu adds item 2, which removes the user from the signed-in user's
            // followers.
            dialog = new AlertDialog.Builder(this).setTitle(R.string.user_more).setItems(R.array.user_more_followed, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        blockUser();
                    } else if (which == 1) {
                        reportUser();
                    } else if (which == 2) {
                        delUserFromFans();
                    }
                }
            }).create();
            break;
        case DIALOG_MORE_EACHOTHER_FOLLOW: // A、B关注对方
            // The mutual-follow menu shifts the items: 0 remark, 1 block, 2 report, 3 remove
            // follower.
            dialog = new AlertDialog.Builder(this).setTitle(R.string.user_more).setItems(R.array.user_more_eachother_follow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        addRemark();
                    } else if (which == 1) {
                        blockUser();
                    } else if (which == 2) {
                        reportUser();
                    } else if (which == 3) {
                        delUserFromFans();
                    }
                }
            }).create();
            break;
        case DIALOG_MORE_FOLLOW: // A关注B
            // The one-way follow menu offers remark, block and report, with no follower removal.
            dialog = new AlertDialog.Builder(this).setTitle(R.string.user_more).setItems(R.array.user_more_follow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        addRemark();
                    } else if (which == 1) {
                        blockUser();
                    } else if (which == 2) {
                        reportUser();
                    }
                }
            }).create();
            break;
        case DIALOG_REPORT:
            // The reason strings are read when the dialog is built. Indexes 0 to 3 send that
            // reason's text; index 4 opens the feedback ReportActivity with reportType 1 and the
            // user id.
            final String[] reportReasonArray = getResources().getStringArray(R.array.report_reason_array);
            dialog = new AlertDialog.Builder(this).setItems(reportReasonArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // requestType 4 makes transactionFinished show the report-success toast
                        // and reset the type.
                        requestType = 4; // 加入举报事务
                        setLoadingView();
                        new UserDao(UserProfileActivity.this).reportUser(UserProfileActivity.this, mProView.getUser().getId(), reportReasonArray[which],
                                profile.getSessionToken());
                        break;
                    case 4:
                        Bundle param = new Bundle();
                        param.putInt("reportType", 1); // 问题反馈Activity
                        param.putLong("id", mProView.getUser().getId());
                        Intent intent = new Intent(UserProfileActivity.this, ReportActivity.class);
                        intent.putExtras(param);
                        startActivity(intent);
                        break;
                    }
                }
            }).create();
            break;
        case DIALOG_SIGNUP:
            // Starts PhoneRegisterActivity under REQUEST_SIGN_IN. Its RESULT_OK closes this page
            // in onActivityResult.
            dialog = new MyDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.signin_dialog_message)
                    .setPositiveButton(R.string.luck_signup_at_once, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(UserProfileActivity.this, PhoneRegisterActivity.class);
                            startActivityForResult(intent, REQUEST_SIGN_IN);
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * 取消关注对方
     * 
     * @method cancelFollowUser
     * @return void
     */
    private void cancelFollowUser() {
        // Type 2 tells showDelResponseInfo to undo the follow locally when the server reports code
        // 3.
        requestType = 2; // 取消关注事务
        setLoadingView();
        UserDao mUserDao = new UserDao(this);
        mUserDao.cancelFollowRequest(this, profile.getSessionToken(), String.valueOf(profile.getUser().getId()), mUserId);
    }

    /**
     * 跳到聊天页面
     * 
     * @method showChatActivity
     * @return void
     */
    private void showChatActivity() {
        // Describes the other user as a regular chat user and passes it under CURRENTUSER.
        // CLEAR_TOP reuses a running ChatDetailActivity in the task and closes the activities
        // above it, instead of stacking another.
        ChatMessage mChatMessage = new ChatMessage();
        mChatMessage.setUserId(mProView.getUser().getId());
        mChatMessage.setImageUrl(mProView.getUser().getUrl());
        mChatMessage.setNickName(mProView.getUser().getNickname());
        mChatMessage.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());
        Intent intent = new Intent(UserProfileActivity.this, ChatDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("CURRENTUSER", mChatMessage);
        intent.putExtras(mBundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 关注对方
     */
    private void followUser() {
        // requestType is not set here, because showResponseInfo handles the follow result without
        // checking it. Any exception while starting the request closes the page.
        try {
            setLoadingView();
            if (mProView.getUser() != null) {
                UserDao mFriendsDao = new UserDao(this);
                mFriendsDao.followUser(this, profile.getSessionToken(),
                        String.valueOf(profile.getUser().getId()), mUserId);
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public boolean showResponseInfo(int statusCode, String response) {
        // Worked case: on code 3, 201 or 202, a user with no relation moves to Follow. Both
        // counters then rise by one, the user joins the cached follow list if that list is loaded,
        // and the gift dialog opens.
        boolean isSuccess = true;
        try {
            hideLoadingView();
            switch (statusCode) {
            case 3:
            case 201:
            case 202:
                setFollowRelation(false);
                // 统计数据更改
                profile.getUser().setFollowingSize(profile.getUser().getFollowingSize() + 1);
                mProView.getUser().setFollowerSize(mProView.getUser().getFollowerSize() + 1);
                mProView.updateRalationView();
                // 更新已关注列表数据
                Users users = DouDouYouApp.getInstance().getFollowUsers();
                if (users != null) {
                    users.addUser(mProView.getUser());
                }
                showDialog(SEND_PRESENT_DIALOG);
                break;
            // 403 shows a toast. 401 and 404 return true with no change, and any other code
            // returns false.
            case 403:
                Utils.showToast(this, getString(R.string.network_forbidden), Toast.LENGTH_SHORT, -1);
                break;
            case 401:
            case 404:
                break;
            default:
                isSuccess = false;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public boolean showDelResponseInfo(int statusCode, String response) {
        // Result handler shared by unfollow (type 2) and follower removal (type 3). Code 3 applies
        // the pending type's local change and always returns true. 202, 401 and 404 return true
        // with no change; anything else returns false.
        boolean isSuccess = false;
        hideLoadingView();
        switch (statusCode) {
        case 3:
            try {
                if (requestType == 2) { // 取消关注对方事务
                    // 设置关系
                    setFollowRelation(true);
                    // 统计数据更改
                    if (profile.getUser().getFollowingSize() > 0) { // 避免计数变为负数
                        profile.getUser().setFollowingSize(profile.getUser().getFollowingSize() - 1);
                    }
                    User user= mProView.getUser();
                    if (user.getFollowerSize() > 0) {
                        user.setFollowerSize(user.getFollowerSize() - 1);
                    }
                    mProView.updateRalationView();
                    // 删除本地备注
                    if (profile.getNotes() != null) {
                        // 删除备注表数据
                        profile.getNotes().removeNote(user.getId());
                        // View更新
                        mProView.updateUserNote("");
                    }
                    // 删除已关注列表数据
                    Users mUser = DouDouYouApp.getInstance().getFollowUsers();
                    if (mUser != null) {
                        mUser.removeUser(user.getId());
                    }
                } else if (requestType == 3) { // 删除粉丝事务
                    // Follower removal clears the other side's follow: mutual follow becomes
                    // Follow, and followed-only becomes no relation.
                    setFollowedRelation(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        case 202:
        case 401:
        case 404:
            isSuccess = true;
            break;
        }
        return isSuccess;
    }

    /**
     * 删除粉丝
     * 
     * @method delUserFromFans
     * @return void
     */
    private void delUserFromFans() {
        requestType = 3; // 删除粉丝事务
        setLoadingView();
        new UserDao(this).deleteFollower(this, profile.getSessionToken(), String.valueOf(profile.getUser()
                .getId()), mUserId);
    }

    @Override
    public void transactionFinished(Object obj) {
        hideLoadingView();
        // Block, unblock and report results arrive here. Type 1 applies the block, 5 reverses it
        // with a success toast, and 4 only shows a toast; types 2 and 3 do nothing here.
        if (requestType == 1) { // 拉黑事务
            // 设置关系
            setBlockRelation(false);
            mProView.updateRalationView();
        } else if (requestType == 4) { // 举报事务
            requestType = -1;
            Utils.showToast(UserProfileActivity.this, getString(R.string.luck_temp_report_success), Toast.LENGTH_SHORT, -1);
        } else if(requestType == 5) { // 移除黑名单
            Utils.showToast(UserProfileActivity.this, getString(R.string.send_success_text), Toast.LENGTH_SHORT, -1);
            // 设置关系
            setBlockRelation(true);
            mProView.updateRalationView();
        }
    }

    /**
     * 将对方移出黑名单
     * 
     * @method unblockUser
     * @return void
     */
    private void unblockUser() {
        // Type 5 makes transactionFinished apply setBlockRelation(true) and show a success toast.
        setLoadingView();
        requestType = 5; // 从黑名单拖出事务
        UserDao mUserDao = new UserDao(this);
        mUserDao.unblockUser(this, profile.getUser().getId(), Long.parseLong(mUserId), profile.getSessionToken());
    }

    /**
     * 设置关注关系
     * 
     * @method setFollowRelation
     * @param isCancel
     * @return void
     */
    private void setFollowRelation(boolean isCancel) {
        // Applies a follow (isCancel false) or an unfollow (true) by the signed-in user. The case
        // labels are raw relation values, named by the inline comments. Example: 2 with false
        // becomes EachOtherFollow, and 3 with true becomes Followed. Block states and no-op pairs
        // stay unchanged, and it returns early when no user is loaded.
        if (mProView == null || mProView.getUser() == null)
            return;
        User user = mProView.getUser();
        switch (user.getUserRelation()) {
        //全部
        case 0: 
            if(!isCancel) {
                user.setUserRelation(ConstantUtil.Relation.Follow.ordinal());
            }
            break;
        //A关注B
        case 1: 
            if(isCancel) {
                user.setUserRelation(ConstantUtil.Relation.All.ordinal());
            }
            break;
        //B关注A
        case 2: 
            if(!isCancel) {
                user.setUserRelation(ConstantUtil.Relation.EachOtherFollow.ordinal());
            }
            break;
        //双方关注
        case 3: 
            if(isCancel) {
                user.setUserRelation(ConstantUtil.Relation.Followed.ordinal());
            }
            break;
        }
    }
    
    /**
     * 设置拉黑关系
     * 
     * @method setBlockRelation
     * @param isCancel
     * @return void
     */
    private void setBlockRelation(boolean isCancel) {
        // Applies the signed-in user blocking (false) or unblocking (true). Any of the four follow
        // states becomes Block, and being blocked (5) becomes EachOtherBlock. Unblocking turns 4
        // into All and 6 into Blocked, so earlier follow states are not restored. Needs mProView
        // and its user to be non-null.
        User user = mProView.getUser();
        switch (user.getUserRelation()) {
        //全部
        case 0: 
        //A关注B
        case 1: 
        //B关注A
        case 2: 
        //双方关注
        case 3: 
            if(!isCancel) {
                user.setUserRelation(ConstantUtil.Relation.Block.ordinal());
            }
            break;
        //被拉黑
        case 5: 
            if(!isCancel) {
                user.setUserRelation(ConstantUtil.Relation.EachOtherBlock.ordinal());
            }
            break;
        //拉黑
        case 4: 
            if(isCancel) {
                user.setUserRelation(ConstantUtil.Relation.All.ordinal());
            }
            break;
        //双方拉黑
        case 6: 
            if(isCancel) {
                user.setUserRelation(ConstantUtil.Relation.Blocked.ordinal());
            }
            break;
        }
    }
    
    /**
     * 设置被关注关系
     * 
     * @method setFollowedRelation
     * @return void
     */
    private void setFollowedRelation(boolean isCancel) {
        // Applies the other user following (false) or unfollowing (true) the signed-in user.
        // Example: 1 with false becomes EachOtherFollow, and 2 with true becomes All; block states
        // stay unchanged.
        User user = mProView.getUser();
        switch (user.getUserRelation()) {
        //全部
        case 0: 
            if(!isCancel) {
                user.setUserRelation(ConstantUtil.Relation.Followed.ordinal());
            }
            break;
        //A关注B
        case 1: 
            if(!isCancel) {
                user.setUserRelation(ConstantUtil.Relation.EachOtherFollow.ordinal());
            }
            break;
        //B关注A
        case 2: 
            if(isCancel) {
                user.setUserRelation(ConstantUtil.Relation.All.ordinal());
            }
            break;
        //双方关注
        case 3: 
            if(isCancel) {
                user.setUserRelation(ConstantUtil.Relation.Follow.ordinal());
            }
            break;
        }
    }
    
    /**
     * 设置被拉黑关系
     * 
     * @method setBlockedRelation
     * @param isCancel
     * @return void
     */
    private void setBlockedRelation(boolean isCancel) {
        // Applies being blocked (false) or unblocked (true) by the other user. Follow states
        // become Blocked, and the user's own block (4) becomes EachOtherBlock. Unblocking turns 6
        // into Block and 5 into All.
        User user = mProView.getUser();
        switch (user.getUserRelation()) {
        //全部
        case 0: 
        //A关注B
        case 1: 
        //B关注A
        case 2: 
        //双方关注
        case 3: 
            if(!isCancel) {
                user.setUserRelation(ConstantUtil.Relation.Blocked.ordinal());
            }
            break;
        //双方拉黑
        case 6: 
            if(isCancel) {
                user.setUserRelation(ConstantUtil.Relation.Block.ordinal());
            }
            break;
        //拉黑
        case 4: 
            if(!isCancel) {
                user.setUserRelation(ConstantUtil.Relation.EachOtherBlock.ordinal());
            }
            break;
        //被拉黑
        case 5: 
            if(isCancel) {
                user.setUserRelation(ConstantUtil.Relation.All.ordinal());
            }
            break;
        }
    }

    /**
     * 
     * [syncPushFresh] 推送更新数据方法
     * 
     * @param type
     *            推送消息类型
     * @param modified
     * @param mChatMessage
     * @return void 返回类型
     */
    public void syncPushFresh(int type, int modified, ChatMessage mChatMessage) {
        // Push types, as the inline comments label them: 1 and 2 are a new follow, 4 an unfollow,
        // 12 a block and 13 an unblock. Each updates the relation and then redraws. Every type is
        // still passed to the base class afterwards.
        if(type == 1 || type == 2) { // 关注
            setFollowedRelation(false);
            mProView.updateRalationView();
        } else if (type == 4) { // 取消关注
            setFollowedRelation(true);
            mProView.updateRalationView();
        } else if(type == 12) { // 拉黑
            setBlockedRelation(false);
            mProView.updateRalationView();
        } else if(type == 13) { // 从黑名单移除
            setBlockedRelation(true);
            mProView.updateRalationView();
        }
        super.syncPushFresh(type, modified, mChatMessage);
    }

    /**
     * 发送礼物
     * 
     * @method sendPresent
     * @return void
     */
    private void sendPresent() {
        // The result comes back under REQUEST_SEND_PRESENT, which reloads the user detail from
        // page 1 when the result is RESULT_OK.
        Intent intent = new Intent(UserProfileActivity.this, SelectGiftActivity.class);
        intent.putExtra("key_eventid", -1L);
        intent.putExtra("key_userid", Long.parseLong(mUserId));
        startActivityForResult(intent, REQUEST_SEND_PRESENT);
    }
}
