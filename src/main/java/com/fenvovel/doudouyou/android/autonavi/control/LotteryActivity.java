/*
 * Shows a prize picture passed in as the "photoUrl" extra and lets the user share a campaign link
 * to WeChat, QQ or Sina Weibo. On creation it reuses the per-user share id cached in
 * ShareStoreProcess if it was stored on the current day, and otherwise asks SystemDao for a new
 * one. The draw button opens a bottom sheet of share targets. WeChat and QQ get the base link with
 * "?urlOnly=" and that id appended. Sina first runs OAuth and a bind through UserDao when the
 * profile is not authorized, then opens an edit dialog whose text and Base64 image are posted to
 * "/screenCapture" through MediumDao. The URL reply and the bind reply both arrive in one
 * transactionFinished, and requestType together with urlPending tells them apart.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.SystemDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryActivity extends AbstractCommonActivity
{
    /**
     * Created on the first showShareDialog call and reused by shareShow. shareShow runs only from
     * the Sina button inside that dialog, so the inflater is always set by then.
     */
    private LayoutInflater layoutInflater;

    /**
     * Displays cacheBitmap. onDestroy clears it before that bitmap is recycled.
     */
    private ImageView introImageView;

    /**
     * Made visible only in loadImage's callback, after a picture has arrived, so the share sheet
     * cannot be opened before then.
     */
    private View drawBtn;

    /**
     * Bottom sheet of share targets. showShareDialog builds a new one on each call, and onDestroy
     * dismisses it if it is still showing.
     */
    private Dialog shareDlg;

    /**
     * Preview inside the Sina edit dialog. On confirm it is cleared before sinaBitmap is recycled.
     */
    private ImageView sinaImageView;

    /**
     * Sina edit dialog built by shareShow. Its share_ok and share_close buttons are handled in
     * onClick.
     */
    private Dialog eventShareDlg;

    /**
     * Sina post text, prefilled with shareTitle and read when the user confirms.
     */
    private EditText contentView;

    /**
     * Bitmap loaded from sharePhotoUrl in shareShow. It is the source of imgData and is recycled
     * once the user confirms.
     */
    private Bitmap sinaBitmap;

    /**
     * shareTitle, shareContent, shareDirectUrl and sharePhotoUrl are read from DouDouYouApp in
     * initView. shareDirectUrl is the base link that gets "?urlOnly=" plus uniqueShareUrl appended
     * for WeChat and QQ.
     */
    private String shareTitle;

    private String shareContent;

    private String shareDirectUrl;

    private String sharePhotoUrl;

    /**
     * Per-user share id. It is loaded from the cache in initView and replaced by the "urlOnly"
     * field of the server reply in transactionFinished.
     */
    private String uniqueShareUrl;

    private boolean isQQLogin = false;

    /**
     * Marks that the next successful onActivityResult belongs to the Sina OAuth flow started in
     * sinaLogin. It is cleared once the result has been forwarded.
     */
    private boolean isSinaLogin = false;

    /**
     * True from a share URL request until its reply arrives. transactionFinished treats a non-null
     * reply as the URL answer only while this is set.
     */
    private boolean urlPending = false;

    /**
     * Requests sent from this activity end in one transactionFinished callback, and this field
     * tells them apart. -1 means nothing is pending, and the callback resets it to -1 once the
     * reply it marks arrives.
     */
    private int requestType = -1; // 0. 绑定新浪

    // 1. 生成分享url

    private long userId = -1;

    /**
     * Session token of the current profile, sent with the share URL request.
     */
    private String sessionToken;

    /**
     * Base64 of the PNG encoded in shareShow. It stays null until that image has loaded, and
     * getShowData attaches it only when it is non-empty.
     */
    private String imgData = null;

    /**
     * Text posted to Sina. It is set on confirm and falls back to shareTitle when the edit box is
     * blank.
     */
    private String sinaShareContent;

    /**
     * The picture shown in introImageView. This activity recycles it in onDestroy.
     */
    private Bitmap cacheBitmap;

    /**
     * Posted by uploadShow. It builds the Sina post body and hands it to MediumDao for
     * "/screenCapture".
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The token is read from the current profile at run time, not from the sessionToken
            // field.
            String token = DouDouYouApp.getInstance().getCurrentProfile()
                    .getSessionToken();

            JSONObject jsonObj = getShowData();
            if (jsonObj != null)
            {
                new MediumDao(LotteryActivity.this)
                        .postShareThirdpart(LotteryActivity.this,
                                "/screenCapture", jsonObj,
                                token);
            }
            else
            {
                // No request was sent, so the loading view set by uploadShow is hidden here;
                // otherwise it would stay on screen.
                hideLoadingView();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lottery);
        // initView calls findViewById, so it must run after setContentView.
        initView();
    }

    private void initView()
    {
        DouDouYouApp app = DouDouYouApp.getInstance();
        shareTitle = app.getInLoveShareTitle();
        shareContent = app.getInLoveShareContent();
        shareDirectUrl = app.getInLoveShareDirectUrl();
        sharePhotoUrl = app.getInLoveSharePhotoUrl();

        introImageView = (ImageView) findViewById(R.id.intro_view);
        findViewById(R.id.close_view).setOnClickListener(this);

        drawBtn = findViewById(R.id.draw_btn);
        drawBtn.setOnClickListener(this);

        Intent i = getIntent();
        String photoUrl = i.getStringExtra("photoUrl");
        // loadImage keeps the loading view up until this picture arrives.
        loadImage(photoUrl);

        Profile profile = app.getCurrentProfile();
        sessionToken = profile.getSessionToken();
        userId = profile.getUser().getId();
        // Cache keys are suffixed with the user id. For id 42 the id is read from
        // "share_url_cache42" and its date from "share_url_cache_date42".
        uniqueShareUrl = ShareStoreProcess.getInstance()
                .getCommonDataByKey(
                        "share_url_cache" + String.valueOf(userId));
        if (uniqueShareUrl != null && !"".equals(uniqueShareUrl))
        {
            String localDateStr = ShareStoreProcess.getInstance()
                    .getCommonDataByKey(
                            "share_url_cache_date"
                                    + String.valueOf(userId));
            // The stored date is the millisecond string written in transactionFinished. Only an id
            // stored on the current day is reused; otherwise a new one is requested.
            if (!Utils.isSameDay(localDateStr))
            {
                // 过期时间1天，超过昨天要重新取url
                requestType = 1;
                urlPending = true;
                // Cleared so that links built before the reply do not carry the expired id.
                uniqueShareUrl = "";
                new SystemDao().generateUniqueShareUrl(this, userId,
                        sessionToken);
            }
        }
        else
        {
            // 首次生成分享url
            requestType = 1;
            urlPending = true;
            // Nothing is cached yet, so the id is requested. The reply is handled in
            // transactionFinished while urlPending is true.
            new SystemDao().generateUniqueShareUrl(this, userId, sessionToken);
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.close_view:
                finish();
                break;
            case R.id.draw_btn:
                showShareDialog();
                break;
            case R.id.wx_timeline:
                // Both WeChat targets check that WeChat is installed; if it is not, they show a
                // long toast instead of sharing.
                if (Utils.isWXInstalled())
                    shareToWeChat(true);
                else
                    Utils.showToast(this, getString(R.string.wx_no_installed),
                            Toast.LENGTH_LONG, -1);
                break;
            case R.id.wx_friend:
                if (Utils.isWXInstalled())
                    shareToWeChat(false);
                else
                    Utils.showToast(this, getString(R.string.wx_no_installed),
                            Toast.LENGTH_LONG, -1);
                break;
            case R.id.sina_blog:
                clickSinaShareBtn();
                break;
            case R.id.qq:
                // The QQ link is built the same way as the WeChat one: with base link B and id
                // "abc" the target is "B?urlOnly=abc".
                QQAgent.getInstance().doShare(this, shareTitle, shareContent,
                        sharePhotoUrl, shareDirectUrl + "?urlOnly="
                                + uniqueShareUrl);
                break;
            case R.id.share_close:
                if (eventShareDlg != null)
                    eventShareDlg.dismiss();
                break;
            case R.id.share_ok:
                if (eventShareDlg != null)
                {
                    // Trimmed text. A blank entry falls back to shareTitle, so the post always has
                    // a description unless the title itself is empty.
                    sinaShareContent = contentView.getEditableText().toString()
                            .trim();
                    if ("".equals(sinaShareContent))
                        sinaShareContent = shareTitle;
                    eventShareDlg.dismiss();

                    // The view lets go of the bitmap before it is recycled. imgData already holds
                    // its encoding, so the upload no longer needs it.
                    sinaImageView.setImageBitmap(null);
                    if (sinaBitmap != null)
                        sinaBitmap.recycle();
                    uploadShow();
                }
                break;
        }
    }

    /**
     * Hands the share to WXEntryActivity through a Bundle. "isTimeLine" chooses the timeline over
     * a single friend, "url" carries the picture URL and "webpage" the link with the unique id.
     */
    private void shareToWeChat(boolean isTimeLine)
    {
        Bundle b = new Bundle();
        b.putBoolean("isTimeLine", isTimeLine);
        b.putString("title", shareTitle);
        b.putString("url", sharePhotoUrl);
        b.putString("description", shareContent);
        b.putString(
                "webpage",
                shareDirectUrl + "?urlOnly=" + uniqueShareUrl);

        Intent intent = new Intent(LotteryActivity.this, WXEntryActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * An unauthorized profile goes through OAuth and then a bind, and shareShow opens only when
     * the bind reply reaches transactionFinished. An authorized profile gets the edit dialog at
     * once.
     */
    private void clickSinaShareBtn()
    {
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        boolean isAuthorized = profile.isSinaAuthorized();
        if (!isAuthorized)
            sinaLogin();
        else
            shareShow();
    }

    private void sinaLogin()
    {
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        // requestType 0 marks a pending bind. If the URL reply comes first it leaves the loading
        // view up, and the later bind reply opens shareShow.
        requestType = 0;
        isSinaLogin = true;
        // The OAuth result comes back through onActivityResult, which forwards it to SinaAgent
        // while isSinaLogin is set.
        SinaAgent.getInstance().auth(this);
    }

    @Override
    protected void onDestroy()
    {
        // 回收bitmap
        introImageView.setImageResource(0);
        if (cacheBitmap != null && !cacheBitmap.isRecycled())
        {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        // Dialogs still showing are dismissed so their windows do not outlive the activity.
        if (shareDlg != null && shareDlg.isShowing())
            shareDlg.dismiss();
        if (eventShareDlg != null && eventShareDlg.isShowing())
            eventShareDlg.dismiss();
        super.onDestroy();
    }

    private void loadImage(String logo)
    {
        // The callback hides the loading view only for a usable bitmap. A null or recycled result
        // leaves the loading view shown and the draw button hidden.
        setLoadingView();
        ImageLoader.getInstance().loadBitmap(logo,
                new ImageLoader.ImageCallback()
                {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, String imageUrl)
                    {
                        if (imageBitmap != null && !imageBitmap.isRecycled())
                        {
                            // The scaled result is what cacheBitmap holds and what onDestroy
                            // recycles.
                            cacheBitmap = Utils.getScaleBitmap(imageBitmap);
                            introImageView.setImageBitmap(cacheBitmap);
                            introImageView.setVisibility(View.VISIBLE);
                            drawBtn.setVisibility(View.VISIBLE);
                            hideLoadingView();
                        }
                    }
                }, false, false);
    }

    /**
     * 分享dialog
     * */
    public void showShareDialog()
    {
        if (layoutInflater == null)
        {
            layoutInflater = LayoutInflater.from(this);
        }
        // A fresh dialog is built on every call; only the inflater is reused.
        shareDlg = new Dialog(this, R.style.share_dialog_backgroud_theme);
        shareDlg.setCanceledOnTouchOutside(true);

        View v = layoutInflater.inflate(R.layout.share_view, null);

        v.findViewById(R.id.wx_timeline).setOnClickListener(this);
        v.findViewById(R.id.wx_friend).setOnClickListener(this);
        v.findViewById(R.id.sina_blog).setOnClickListener(this);
        v.findViewById(R.id.qq).setOnClickListener(this);

        shareDlg.setContentView(v);

        Window w = shareDlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width and anchored to the bottom edge, with no offset.
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        shareDlg.show();
    }

    @Override
    public void transactionFinished(Object obj)
    {
        // The bind reply comes as null (ConnectBindHandler) and the URL reply as its text, in
        // either order. While a bind is pending the loading view stays, since hiding it clears
        // bSendingRequest and ConnectBindHandler then drops the bind reply.
        if (urlPending && obj != null)
        {
            // Example: initView sets requestType 1, and the URL reply then clears urlPending,
            // resets requestType to -1 and hides the loading view. If Sina login began before that
            // reply, requestType is 0 and survives, so the later null bind reply takes the else
            // branch and opens shareShow.
            urlPending = false;
            if (requestType == 1)
                requestType = -1;
            if (requestType != 0)
                hideLoadingView();
            try
            {
                // optString returns "" when "urlOnly" is missing, and that empty id is then cached
                // as well.
                JSONObject jObj = new JSONObject(obj.toString());
                uniqueShareUrl = jObj.optString("urlOnly");
                ShareStoreProcess
                        .getInstance()
                        .setCommonKeyAndValue(
                                "share_url_cache"
                                        + String.valueOf(userId),
                                uniqueShareUrl);
                // Millisecond timestamp that Utils.isSameDay checks in initView on the next visit.
                ShareStoreProcess
                        .getInstance()
                        .setCommonKeyAndValue(
                                "share_url_cache_date"
                                        + String.valueOf(userId),
                                String.valueOf(System.currentTimeMillis()));

            }
            catch (JSONException e)
            {
                // On a parse failure nothing is cached and uniqueShareUrl keeps its previous
                // value.
                e.printStackTrace();
            }
        }
        else
        {
            // Reached by the bind reply, or by any reply that arrives while no URL request is
            // pending.
            hideLoadingView();
            if (requestType == 0)
            {
                requestType = -1;
                shareShow();
            }
        }
    }

    private void shareShow()
    {
        // Depends on layoutInflater having been created by showShareDialog.
        View v = layoutInflater.inflate(R.layout.event_share_sina, null);
        v.findViewById(R.id.share_close).setOnClickListener(this);
        v.findViewById(R.id.share_ok).setOnClickListener(this);
        sinaImageView = (ImageView) v.findViewById(R.id.image_content);

        // Loaded asynchronously. If the user confirms before it arrives, imgData keeps whatever it
        // held before, which is null on the first open, and the post carries no image.
        ImageLoader.getInstance().loadBitmap(sharePhotoUrl,
                new ImageLoader.ImageCallback()
                {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, String imageUrl)
                    {
                        if (imageBitmap != null && !imageBitmap.isRecycled())
                        {
                            sinaBitmap = imageBitmap;
                            sinaImageView.setImageBitmap(cacheBitmap);

                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            sinaBitmap
                                    .compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] by = baos.toByteArray();
                            // 二进制转string
                            imgData = Base64.encode(by);
                        }
                    }
                }, false, false);

        contentView = (EditText) v.findViewById(R.id.edit_text);
        contentView.setText(shareTitle);
        // Puts the cursor after the prefilled title.
        contentView
                .setSelection(contentView.getEditableText().toString().length());

        eventShareDlg = new Dialog(this, R.style.dialog_backgroud_theme);
        eventShareDlg.setContentView(v);

        Window w = eventShareDlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();

        lp.x = 0;
        lp.y = 0;
        // The width comes from the app's screen width, and the dialog is centered.
        lp.width = DouDouYouApp.getInstance().getScreenWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        w.setAttributes(lp);
        eventShareDlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results are forwarded. The login flag picks the agent and is cleared
        // after use, so a second result is ignored.
        if (resultCode == Activity.RESULT_OK)
        {
            if (isQQLogin)
            {
                QQAgent.getInstance().onComplete(requestCode, resultCode, data);
                isQQLogin = false;
            }
            else if (isSinaLogin)
            {
                SinaAgent.getInstance().authorizeCallBack(requestCode,
                        resultCode, data);
                isSinaLogin = false;
            }
        }
    }

    @Override
    public void refreshSinaAccessToken(Oauth2AccessToken newToken)
    {
        // The loading view stays up until the bind reply. transactionFinished keeps it while a
        // bind is pending, even if the URL reply arrives in between.
        setLoadingView();
        new UserDao(this).bindBlog(LotteryActivity.this, 1, newToken.getUid(),
                newToken.getToken(), null, null, newToken.getExpiresTime());
    }

    private void uploadShow()
    {
        setLoadingView();
        Handler handler = new Handler();
        // The Handler is created on the main thread, so the runnable runs there in a later loop
        // turn, 2 ms after onClick returns.
        handler.postDelayed(runnable, 2);
    }

    private JSONObject getShowData()
    {
        // Returns null on a JSON error, and the runnable reacts by hiding the loading view. Shape:
        // {"medium":{"description":…,"screenCaptureType":3,"connect":{"sinaStatus":1},"mimeType":…,"data":…}}.
        JSONObject obj = null;
        try
        {
            JSONObject junioObj = new JSONObject();
            if (!"".equals(sinaShareContent))
                junioObj.put("description", sinaShareContent);
            junioObj.put("screenCaptureType", 3);

            JSONObject connect = new JSONObject();
            connect.put("sinaStatus", 1);
            junioObj.put("connect", connect);
            // Image fields are added only once shareShow has produced an encoding.
            if (imgData != null && !"".equals(imgData))
            {
                junioObj.put("mimeType", "jpg");
                junioObj.put("data", imgData);
            }

            obj = new JSONObject();
            obj.put("medium", junioObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }
}
