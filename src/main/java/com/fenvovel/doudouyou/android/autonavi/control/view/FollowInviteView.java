/*
 * Builds the invite-friends panel that a parent activity embeds, and routes each tap to one invite
 * channel: user search, address-book upload, WeChat sharing, Sina or Tencent friend selection, or
 * a QQ share. Channels that need an account are gated on authorization. A login records the
 * pending channel in mRequestType, and transactionFinished later reads it to open the matching
 * friend screen, then resets it. Contact upload reads contacts on a worker thread and returns to
 * the UI thread through MyHandler. The host must call onCreate before getView and must forward
 * onActivityResult, so the invite count and the login callbacks reach this view.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.control.InviteContactFrdActivity;
import com.fenvovel.doudouyou.android.autonavi.control.SearchUserActivity;
import com.fenvovel.doudouyou.android.autonavi.control.SelectThirdpartFriendActivity;
import com.fenvovel.doudouyou.android.autonavi.http.dao.SystemDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.wxapi.WXEntryActivity;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class FollowInviteView implements IQQCallback
{
  private AbstractCommonActivity parentActivity;
  private View containerView;
  /**
   * Captured once in initView and used for invite logging; uploadContact reads the session again
   * instead.
   */
  private String sessionToken;
  private LayoutInflater layoutInflater;
  private MyHandler handler;
  /**
   * These mark which login is waiting for an activity result, so onActivityResult knows which
   * agent should get it.
   */
  private boolean isQQLogin = false;
  private boolean isSinaLogin = false;
  public static final int GOTOSEARCH = 10000;
  /**
   * Holds a Type ordinal for a pending request, or -1 when none is pending; -1 never matches an
   * ordinal, so transactionFinished does nothing.
   */
  private int mRequestType = -1;
  /**
   * Filled once from the address book and reused on later taps, so contacts added later are not
   * picked up while this view lives.
   */
  private JSONArray contactArray = null;
  public static final int SHOW_LOADING_VIEW_MESSAGE = 100;
  public static final int SEND_REQUEST_MESSAGE = 103;
  public static final int REQUEST_INVITE_FRD = 10021;
  public static final String inviteFields = "&fields=id,nickname,userRelation";

  /**
   * Must be called before getView, which returns null until initView has inflated the layout.
   */
  public void onCreate(AbstractCommonActivity parentActivity)
  {
    this.parentActivity = parentActivity;
    initView();
  }

  /**
   * Inflates the layout with a null parent, so the host must attach the returned view itself.
   * Every invite entry shares the single clickListener, which dispatches on the view id.
   */
  private void initView()
  {
    Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
    this.sessionToken = profile.getSessionToken();

    this.layoutInflater = LayoutInflater.from(this.parentActivity);
    this.containerView = this.layoutInflater.inflate(R.layout.follow_invite, null);

    // The search field only reacts to taps, which open SearchUserActivity; text is never typed
    // here.
    TextView editSearch = (TextView)this.containerView.findViewById(R.id.filter_edit);
    editSearch.setText(Utils.StringToCharSequence("(mark2130838749)" + this.parentActivity.getString(R.string.fri_hint_search)));
    editSearch.setOnClickListener(this.clickListener);

    View introView = this.containerView.findViewById(R.id.invite_frd_intro);
    introView.setBackgroundResource(0);
    ((TextView)this.containerView.findViewById(R.id.textView1)).setText(R.string.fri_integral_cue);
    // The prompt text is set but the view is hidden at once, so it does not show unless its
    // visibility changes.
    this.containerView.findViewById(R.id.textView1).setVisibility(View.GONE);

    TextView textView = (TextView)this.containerView.findViewById(R.id.text_address);
    textView.setOnClickListener(this.clickListener);
    textView.setText(R.string.invite_frd_part_luck_contact);

    textView = (TextView)this.containerView.findViewById(R.id.text_wx);
    textView.setOnClickListener(this.clickListener);
    textView.setText(R.string.invite_frd_part_luck_wx);

    textView = (TextView)this.containerView.findViewById(R.id.text_wx_friend);
    textView.setOnClickListener(this.clickListener);
    textView.setText(R.string.invite_frd_part_luck_wx_frd);

    textView = (TextView)this.containerView.findViewById(R.id.text_sina);
    textView.setOnClickListener(this.clickListener);
    textView.setText(R.string.invite_frd_part_luck_sina);

    textView = (TextView)this.containerView.findViewById(R.id.text_qq);
    textView.setOnClickListener(this.clickListener);
    textView.setText(R.string.invite_frd_part_luck_qq);

    textView = (TextView)this.containerView.findViewById(R.id.text_tencent);
    textView.setOnClickListener(this.clickListener);
    textView.setText(R.string.invite_frd_part_luck_tencent);

    // The Handler takes the Looper of the thread running initView, so onCreate must run on the
    // main thread; otherwise the loading and upload steps would run off the UI thread.
    this.handler = new MyHandler(this);

    // Uses the same settings image URL that the WeChat and QQ shares send later.
    Utils.loadImageFromUrl(DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
  }

  public View getView()
  {
    return this.containerView;
  }

  public void showLoadingView()
  {
    this.parentActivity.setLoadingView();
  }

  private void synchronousContact()
  {
    // Read contacts off the UI thread; the handler shows loading and then uploads them
    new Thread()
    {
      public void run()
      {
        Message startMessage = new Message();
        startMessage.what = SHOW_LOADING_VIEW_MESSAGE;
        FollowInviteView.this.handler.sendMessage(startMessage);

        // A list from an earlier tap is kept, so only the first tap reads the address book.
        if (FollowInviteView.this.contactArray == null)
          FollowInviteView.this.contactArray = Utils.getContacts();

        // The handler runs messages in the order they were sent, so the loading view always
        // appears before uploadContact runs.
        Message endMessage = new Message();
        endMessage.what = SEND_REQUEST_MESSAGE;
        FollowInviteView.this.handler.sendMessage(endMessage);
      }
    }
    .start();
  }

  public void uploadContact()
  {
    // Null and zero-length lists both end here: no request is sent and the loading view shown by
    // SHOW_LOADING_VIEW_MESSAGE is hidden again.
    if ((this.contactArray == null) || (this.contactArray.length() <= 0))
    {
      Utils.showToast(this.parentActivity, this.parentActivity.getString(R.string.contact_null_prompt), Toast.LENGTH_SHORT, -1);
      this.parentActivity.hideLoadingView();
      return;
    }
    // Set just before the request, so that transactionFinished opens the contact invite screen
    // with the server's reply.
    this.mRequestType = FollowInviteView.Type.invite_contact.ordinal();
    String session = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
    new UserDao(this.parentActivity).synchronousContact(this.parentActivity, this.contactArray, "&fields=id,nickname,userRelation", session);
  }

  /**
   * Hands a share Bundle to WXEntryActivity; isTimeLine picks the two paths, and the page link
   * carries ddy_from 4 for true and 5 for false.
   */
  private void inviteWXFriend(boolean isTimeLine)
  {
    Bundle param = new Bundle();
    param.putBoolean("isTimeLine", isTimeLine);
    param.putString("title", this.parentActivity.getString(R.string.invite_thirdpart_template));
    param.putString("url", DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
    param.putString("description", this.parentActivity.getString(R.string.invite_wx_template));
    param.putString("webpage", "http://invite.example/?ddy_from=" + (isTimeLine ? "4" : "5"));

    Intent intent = new Intent(this.parentActivity, WXEntryActivity.class);
    intent.putExtras(param);
    this.parentActivity.startActivity(intent);
  }

  /**
   * Starts a login when no Sina token exists, otherwise opens friend selection; the listener
   * always passes invite_sina, so the second branch runs whenever the user is already authorized.
   */
  private void clickSinaBtn(int requestType)
  {
    Profile pro = DouDouYouApp.getInstance().getCurrentProfile();
    if (!pro.isSinaAuthorized())
      sinaLogin(requestType);
    else if (requestType == FollowInviteView.Type.invite_sina.ordinal())
      selectThirdpartFrd("sina");
  }

  /**
   * Clears isQQLogin so onActivityResult hands the next result to SinaAgent rather than QQAgent.
   */
  private void sinaLogin(int requestType)
  {
    DouDouYouApp.getInstance().hideSoftKeyBoard(this.parentActivity);
    this.mRequestType = requestType;
    this.isQQLogin = false;
    this.isSinaLogin = true;
    SinaAgent.getInstance().auth(this.parentActivity);
  }

  private void selectThirdpartFrd(String weiboType)
  {
    Intent intent = new Intent(this.parentActivity, SelectThirdpartFriendActivity.class);
    intent.putExtra("invite", true);
    intent.putExtra("distinguish_ddy_user", true);
    intent.putExtra("thirdpartType", weiboType);
    intent.putExtra("content_template", this.parentActivity.getString(R.string.invite_thirdpart_template));
    intent.putExtra("added_content", this.parentActivity.getString(R.string.invite_added_template));
    this.parentActivity.startActivity(intent);
  }

  /**
   * Callback for a finished request; it hides the loading view first, then the value saved in
   * mRequestType picks the next screen. For a contact upload, object.toString() becomes the
   * "friends" extra of InviteContactFrdActivity.
   */
  public void transactionFinished(Object object)
  {
    this.parentActivity.hideLoadingView();
    if (this.mRequestType == FollowInviteView.Type.invite_contact.ordinal())
    {
      Intent intent = new Intent(this.parentActivity, InviteContactFrdActivity.class);
      intent.putExtra("invite", true);
      intent.putExtra("friends", object.toString());
      intent.putExtra("content_template", this.parentActivity.getString(R.string.invite_thirdpart_template) + "\n" + this.parentActivity.getString(R.string.invite_added_sms_template));
      this.parentActivity.startActivityForResult(intent, REQUEST_INVITE_FRD);
    }
    else if (this.mRequestType == FollowInviteView.Type.invite_sina.ordinal())
    {
      selectThirdpartFrd("sina");
    }
    else if (this.mRequestType == FollowInviteView.Type.invite_tencent.ordinal())
    {
      selectThirdpartFrd("tencentWeibo");
    }
    // Reset on every path, so a later callback with no pending request opens nothing.
    this.mRequestType = -1;
  }

  /**
   * Same gate as clickSinaBtn but for the Tencent token; selection uses the "tencentWeibo" type.
   */
  private void clickTencentBtn(int requestType)
  {
    Profile pro = DouDouYouApp.getInstance().getCurrentProfile();
    if (!pro.isTencentAuthorized())
      tencentLogin(requestType);
    else if (requestType == FollowInviteView.Type.invite_tencent.ordinal())
      selectThirdpartFrd("tencentWeibo");
  }

  /**
   * The Tencent login goes through QQAgent, so it sets isQQLogin and passes this object as the
   * IQQCallback that gets the token.
   */
  private void tencentLogin(int requestType)
  {
    this.mRequestType = requestType;
    this.isQQLogin = true;
    QQAgent.getInstance().doAuthorize(this.parentActivity, this);
  }

  /**
   * Called with the QQ token; isQQLogin is cleared here, so a later activity result will not go to
   * QQAgent.
   */
  public void updateQQAccessToken(String openId, String accessToken, String tokeEexpires)
  {
    this.isQQLogin = false;
    this.parentActivity.setLoadingView();
    // Long.parseLong throws NumberFormatException if the expiry string is null or not a number,
    // and then no bind request is sent.
    new UserDao(this.parentActivity).bindBlog(this.parentActivity, 4, openId, accessToken, null, null, Long.parseLong(tokeEexpires));
  }

  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      // The parent sees every tap first, before this view handles it.
      FollowInviteView.this.parentActivity.onClick(v);
      FollowInviteView.this.parentActivity.bStopUpdate = false;
      switch (v.getId())
      {
      default:
        break;
      case R.id.filter_edit:
        FollowInviteView.this.parentActivity.startActivityForResult(new Intent(FollowInviteView.this.parentActivity, SearchUserActivity.class), GOTOSEARCH);
        FollowInviteView.this.parentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        break;
      case R.id.text_address:
        FollowInviteView.this.synchronousContact();
        break;
      case R.id.text_wx:
        if (Utils.isWXInstalled())
          FollowInviteView.this.inviteWXFriend(false);
        else
          Utils.showToast(FollowInviteView.this.parentActivity, FollowInviteView.this.parentActivity.getString(R.string.wx_no_installed), Toast.LENGTH_SHORT, -1);
        break;
      case R.id.text_wx_friend:
        if (Utils.isWXInstalled())
          FollowInviteView.this.inviteWXFriend(true);
        else
          Utils.showToast(FollowInviteView.this.parentActivity, FollowInviteView.this.parentActivity.getString(R.string.wx_no_installed), Toast.LENGTH_SHORT, -1);
        break;
      case R.id.text_sina:
        FollowInviteView.this.clickSinaBtn(FollowInviteView.Type.invite_sina.ordinal());
        break;
      case R.id.text_qq:
        // QQ sharing needs no login here; it sends the same templates and share image, with
        // ddy_from 3 in the page link.
        QQAgent.getInstance().doShare(FollowInviteView.this.parentActivity, FollowInviteView.this.parentActivity.getString(R.string.invite_thirdpart_template), FollowInviteView.this.parentActivity.getString(R.string.invite_added_template), Utils.getDestUrl(DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl()), "http://invite.example/?ddy_from=3");
        break;
      case R.id.text_tencent:
        FollowInviteView.this.clickTencentBtn(FollowInviteView.Type.invite_tencent.ordinal());
      }
    }
  };

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Any result other than Activity.RESULT_OK is ignored, and the login flags are cleared only
    // when a result is handled. The invite reply is matched by its request code first, so a flag
    // left by an unfinished login does not take it.
    if (resultCode == Activity.RESULT_OK)
      if ((requestCode == REQUEST_INVITE_FRD) && (data != null))
      {
        // A missing extra counts as 0, so nothing is logged; only a positive count is recorded.
        int inviteCount = data.getIntExtra("inviteCount", 0);
        if (inviteCount > 0)
          new SystemDao().countInviteLog(this.parentActivity, 2, inviteCount, this.sessionToken);
      }
      else if (this.isQQLogin)
      {
        QQAgent.getInstance().onComplete(requestCode, resultCode, data);
        this.isQQLogin = false;
      }
      else if (this.isSinaLogin)
      {
        SinaAgent.getInstance().authorizeCallBack(requestCode, resultCode, data);
        this.isSinaLogin = false;
      }
  }

  /**
   * Binds the Sina token with the same UserDao call as the QQ path, using its uid, token string
   * and expiry time.
   */
  public void refreshSinaAccessToken(Oauth2AccessToken token)
  {
    this.parentActivity.setLoadingView();
    new UserDao(this.parentActivity).bindBlog(this.parentActivity, 1, token.getUid(), token.getToken(), null, null, token.getExpiresTime());
  }

  /**
   * Logs exactly one invite for each completed QQ share.
   */
  public void qqShareComplete()
  {
    new SystemDao().countInviteLog(this.parentActivity, 3, 1, this.sessionToken);
  }

  /**
   * Only the ordinals are used, as mRequestType values, so reordering the constants changes the
   * values stored there.
   */
  public static enum Type
  {
    invite_sina, invite_tencent, invite_contact;
  }

  // Holds the view weakly so a pending message does not keep it alive
  static class MyHandler extends Handler
  {
    private WeakReference<FollowInviteView> viewRef;

    public MyHandler(FollowInviteView view) {
      this.viewRef = new WeakReference<FollowInviteView>(view);
    }

    /**
     * Resolves the weak reference on each message; if the view has been collected, messages are
     * dropped and the upload never starts.
     */
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      FollowInviteView view = this.viewRef.get();
      if (view != null)
        if (msg.what == SHOW_LOADING_VIEW_MESSAGE) {
          view.showLoadingView();
        } else if (msg.what == SEND_REQUEST_MESSAGE) {
          view.uploadContact();
        }
    }
  }
}
