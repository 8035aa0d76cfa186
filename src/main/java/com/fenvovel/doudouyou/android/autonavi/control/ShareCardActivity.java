/*
 * Builds a share-card image from the current user's avatar, nickname and number, and posts it as a
 * base64 JPEG to "/card" together with flags for the third-party services the user picked. Four
 * toggle methods flip each service's boolean and button image when that service is authorized.
 * When it is not, a click starts that service's login instead: Sina SSO, the QQ authorize agent,
 * or the Renren bind activity. Login results come back through AuthDialogListener,
 * onActivityResult or callback and go into UserDao.bindBlog, while requestType records which
 * binding is pending. mBshareing lets transactionFinished(Object) tell a finished share from a
 * finished bind, and fromType, read from the launching intent, picks the title buttons and where
 * skipping or a successful share leads.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQAuthorizeListener;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAuthorizeAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCardActivity extends AbstractCommonActivity implements IQQAuthorizeListener
{
    /**
     * 分享名片
     */
    private boolean   mBshareing        = false;
    /**
     * 新浪是否开启多分享
     */
    private boolean   bSinaEnable       = false;
    /**
     * 腾讯微薄是否开启多分享
     */
    private boolean   bTecentEnable     = false;
    /**
     * QQ空间是否开启多分享
     */
    private boolean   bQqSpaceEnable    = false;

    /**
     * Whether Renren is selected; forced false at init when not authorized, flipped by
     * setRenrenImage, and forced true after a successful Renren bind.
     */
    private boolean   bRenrenEnable     = false;
    /**
     * 是否关注斗斗酱
     */
    private boolean   bFollowEnable     = true;

    /**
     * True while the QQ authorize agent is pending, so onActivityResult hands the result to
     * qqAgent instead of switching on the request code.
     */
    private boolean   isQQLogin         = false;
    /**
     * type 1-sina,3-renren,4-tecent
     */
    private int       requestType       = -1;
    /**
     * -1-shareCard 0-菜单进入 1-注册进入
     */
    private int       fromType          = -1;
    /**
     * 头像
     */
    private Bitmap    mBmpHead          = null;
    /**
     * 名片个图片
     */
    private Bitmap    mBmpCard          = null;
    /**
     * The uid returned by Sina or Renren login, passed as the account id to bindBlog; empty until
     * a login completes.
     */
    private String    mAccountId        = "";
    /**
     * 关注斗斗酱图片
     */
    private Button    followBtn         = null;
    private Button    sinaBtn           = null;
    private Button    tecentBtn         = null;
    private Button    qqSpaceBtn        = null;
    private Button    renrenBtn         = null;

    /**
     * Fetched in init and used for the nickname, number, gender, avatar URL, authorization flags
     * and session token, so init must run before any toggle or share.
     */
    private Profile   mPro              = null;

    /**
     * 进入线程分享
     */
    private Handler   mHandler          = new Handler();

    /**
     * Created by sinaLogin and consumed once in onActivityResult's default branch, then nulled so
     * a later unrelated result is not forwarded to it.
     */
    private SsoHandler  ssoHandler      = null;

    /**
     * A new agent is created on each Tencent or QQ Space click while Tencent is not authorized.
     */
    private QQAuthorizeAgent qqAgent    = null;

    //第三方分享
    private JSONObject getShareData()
    {
        // Produces {"medium":{description,mimeType,data,connect}}; each selected service adds its
        // status key with 1 and unselected ones are left out, while isFollowOfficial is always
        // present as 1 or 0. Example: only Sina selected with follow on gives connect =
        // {"sinaStatus":1,"isFollowOfficial":1}. A JSONException yields null, which makes
        // postRequestShare abort.
        JSONObject data = null;
        try
        {
            JSONObject medium = new JSONObject();
            medium.put("description", getString(R.string.share_desc));
            medium.put("mimeType","jpg");
            // bitmaptoString reads mBmpCard, so shareCard must have built the card before this
            // runs.
            medium.put("data",bitmaptoString());

            JSONObject connect = new JSONObject();
            if(bSinaEnable)
                connect.put("sinaStatus", 1);
            if(bTecentEnable)
                connect.put("tencentWeiboStatus", 1);
            if(bQqSpaceEnable)
                connect.put("qqSpaceStatus", 1);
            if(bRenrenEnable)
                connect.put("renrenStatus",1);
            connect.put("isFollowOfficial", bFollowEnable?1:0);
            medium.put("connect",connect);

            data = new JSONObject();
            data.put("medium", medium);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    private void init(){
        // A missing extra gives -1, which shows only the left back button; 0 or 1 show the right
        // skip button instead.
        fromType = getIntent().getIntExtra("from_type", -1);
        if (fromType == -1)
            initCustomerTitleView(R.layout.sharecard, R.string.title_share, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
        else
            initCustomerTitleView(R.layout.sharecard, R.string.title_share, TitleBtnEnum.Show_right, -1, R.drawable.bg_btn_jump_share);
        //监听
        followBtn=(Button)findViewById(R.id.follow_btn);
        followBtn.setOnClickListener(this);
        sinaBtn=(Button)findViewById(R.id.sina_btn);
        sinaBtn.setOnClickListener(this);
        tecentBtn=(Button) findViewById(R.id.tecent_btn);
        tecentBtn.setOnClickListener(this);
        qqSpaceBtn=(Button) findViewById(R.id.qqspace_btn);
        qqSpaceBtn.setOnClickListener(this);
        renrenBtn = (Button) findViewById(R.id.renren_btn);
        renrenBtn.setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        //取得我的信息
        mPro = DouDouYouApp.getInstance().getCurrentProfile();
        //页面信息
        ((TextView)findViewById(R.id.text_name)).setText(mPro.getUser().getNickname());
        ((TextView)findViewById(R.id.text_ddyNo)).setText("兜兜号:"+mPro.getUser().getNumber());
        loadImage();
        // Passing true only sets the starting state: unauthorized services get the off image and
        // false, and authorized ones flip from false to true, so every authorized service starts
        // selected.
        setSinaImage(true);
        setTecentImage(true);
        setQqSpaceImage(true);
        setRenrenImage(true);
    }

    private void loadImage()
    {
        // The gender default (1 selects avatar_m) is decoded as a bitmap so shareCard always has a
        // head image, even if the remote avatar never arrives.
        mBmpHead = BitmapFactory.decodeResource(DouDouYouApp.getInstance().getResources(), mPro.getUser().getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
        ((ImageView)findViewById(R.id.img_head)).setImageResource(mPro.getUser().getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
        // The URL has "origin" replaced by "200"; a non-null return is used at once and a later
        // delivery arrives through the callback, and both paths recycle the previous head bitmap
        // before replacing it.
        Bitmap bmp = ImageLoader.getInstance().loadBitmap(mPro.getUser().getUrl().replace("origin", String.valueOf(200)), new ImageLoader.ImageCallback()
        {
            @Override
            public void imageLoaded(Bitmap bmp, String url)
            {
                if (bmp != null)
                {
                    if(mBmpHead != null)
                    {
                        mBmpHead.recycle();
                        mBmpHead = null;
                    }
                    mBmpHead = bmp;
                    ((ImageView)findViewById(R.id.img_head)).setImageBitmap(mBmpHead);
                }
            }
        }, false);
        if (bmp != null)
        {
            if(mBmpHead != null)
            {
                mBmpHead.recycle();
                mBmpHead = null;
            }
            mBmpHead = bmp;
            ((ImageView)findViewById(R.id.img_head)).setImageBitmap(mBmpHead);
        }
    }

    private void postRequestShare()
    {
        // When the JSON cannot be built, the loading view and share flag are reset instead of
        // posting, so the screen does not stay busy.
        JSONObject data = getShareData();
        if(data != null)
        {
            MediumDao dao = new MediumDao(this);
            // The server's answer comes back through the transactionFinished overloads.
            dao.postShareThirdpart(this, "/card", data, mPro.getSessionToken());
        }
        else
        {
            hideLoadingView();
            bStopUpdate = false;
            mBshareing = false;
        }
    }

    private void renrenLogin()
    {
        // Request code 1018 is the one onActivityResult matches for the Renren result.
        requestType=3;
        Intent intent = new Intent(this, BindRenrenActivity.class);
        startActivityForResult(intent, 1018);
    }


    private void setQqSpaceImage(boolean isInit)
    {
        // Tencent Weibo and QQ Space both depend on the Tencent authorization flag and share one
        // login path, and after a QQ bind both are switched on together.
        if( !mPro.isTencentAuthorized() )
        {
            if( !isInit )
            {
                requestType=4;
                isQQLogin = true;
                // The agent's result arrives in onActivityResult (routed by isQQLogin) and then in
                // callback, which binds with type 4.
                qqAgent = new QQAuthorizeAgent(this, this);
                qqAgent.doAuthorize();
            }
            else
            {
                qqSpaceBtn.setBackgroundResource(R.drawable.v433_share_024);
                bQqSpaceEnable=false;
            }
        }
        else
        {
            // When authorized, the image shows the new state: enabled becomes the off image 024
            // and false, disabled becomes 023 and true.
            qqSpaceBtn.setBackgroundResource(bQqSpaceEnable?R.drawable.v433_share_024:R.drawable.v433_share_023);
            bQqSpaceEnable=!bQqSpaceEnable;
        }
    }

    private void setRenrenImage(boolean isInit)
    {
        if( !mPro.isRenrenAuthorized() )
        {
            // An unauthorized click opens the bind activity; the flag stays unchanged until the
            // bind succeeds and transactionFinished(Object) sets it.
            if( !isInit )
                renrenLogin();
            else
            {
                renrenBtn.setBackgroundResource(R.drawable.v433_share_008);
                bRenrenEnable=false;
            }
        }
        else
        {
            if(bRenrenEnable)
                renrenBtn.setBackgroundResource(R.drawable.v433_share_008);
            else
                renrenBtn.setBackgroundResource(R.drawable.v433_share_007);
            bRenrenEnable=!bRenrenEnable;
        }
    }

    private void setSinaImage(boolean isInit)
    {
        if( !mPro.isSinaAuthorized() )
        {
            // Clicking while unauthorized starts Sina SSO; selection happens only once the bind
            // completes, with requestType 1.
            if( !isInit )
                sinaLogin();
            else
            {
                sinaBtn.setBackgroundResource(R.drawable.v433_share_004);
                bSinaEnable=false;
            }
        }
        else
        {
            if(bSinaEnable)
                sinaBtn.setBackgroundResource(R.drawable.v433_share_004);
            else
                sinaBtn.setBackgroundResource(R.drawable.v433_share_003);
            bSinaEnable=!bSinaEnable;
        }
    }

    private void setTecentImage(boolean isInit)
    {
        if( !mPro.isTencentAuthorized() )
        {
            // Same authorization flow as the QQ Space button; the flag is left alone until the
            // bind completes.
            if( !isInit )
            {
                requestType=4;
                isQQLogin = true;
                qqAgent = new QQAuthorizeAgent(this, this);
                qqAgent.doAuthorize();
            }
            else
            {
                tecentBtn.setBackgroundResource(R.drawable.v433_share_006);
                bTecentEnable=false;
            }
        }
        else
        {
            if(bTecentEnable)
                tecentBtn.setBackgroundResource(R.drawable.v433_share_006);
            else
                tecentBtn.setBackgroundResource(R.drawable.v433_share_005);
            bTecentEnable=!bTecentEnable;
        }
    }

    private void shareCard()
    {
        try
        {
            // Order matters: the loading view and flag are set first, then the card is built if
            // needed, then the request is queued.
            System.gc();
            setLoadingView();
            mBshareing = true;
            // The card is drawn once and reused for later shares as long as it has not been
            // recycled.
            if(mBmpCard == null || mBmpCard.isRecycled())
            {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Equal source and target density with sample size 1 decodes the background
                // unscaled, so the pixel coordinates below match the image's own pixels.
                opts.inDensity = 160;
                opts.inTargetDensity = 160;
                opts.inSampleSize = 1;
                Bitmap tmpBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_02_out, opts);
                // RGB_565 has no alpha, so the white fill is the base under everything drawn
                // afterwards.
                mBmpCard = Bitmap.createBitmap(tmpBmp.getWidth(), tmpBmp.getHeight(), Bitmap.Config.RGB_565);
                mBmpCard.setDensity(160);
                Canvas canvas = new Canvas(mBmpCard);
                canvas.drawColor(Color.WHITE);
                //Resize Bitmap
                Matrix matrix_head = new Matrix();
                // Scales the avatar to exactly 115x115; for example a 200x200 head gets a factor
                // of 0.575 on each axis.
                matrix_head.postScale(115f / mBmpHead.getWidth(), 115f / mBmpHead.getHeight());
                Bitmap bmphead = Bitmap.createBitmap(mBmpHead, 0, 0, mBmpHead.getWidth(), mBmpHead.getHeight(), matrix_head, true);
                bmphead.setDensity(160);
                // The head is drawn first and the background over it, so the head shows only
                // through the background's transparent pixels.
                canvas.drawBitmap(bmphead, 132, 173, null);
                canvas.drawBitmap(tmpBmp, 0, 0, null);
                //写名字
                Paint paint = new Paint();
                paint.setColor(0xFF515254);
                paint.setTextSize(22f);
                // Text baselines start at x 272, with the name at y 213 and the number at y 243.
                canvas.drawText(mPro.getUser().getNickname(), 272, 213, paint);
                //写号码
                paint.setTextSize(16f);
                canvas.drawText(getString(R.string.user_number) + mPro.getUser().getNumber(), 272, 243, paint);
                // Only mBmpCard is kept; the scaled head and decoded background are freed here.
                bmphead.recycle();
                tmpBmp.recycle();
                System.gc();
            }
            // Runs postRequestShare in a later message on the handler's thread, after the loading
            // view is already up.
            mHandler.post(runnable);
        }
        catch(Exception e)
        {
            // Any exception while building the card hides the loading view and clears the share
            // flag, so another share can be tried.
            e.printStackTrace();
            hideLoadingView();
            mBshareing = false;
        }
    }

    private Runnable    runnable = new Runnable()
    {
        @Override
        public void run()
        {
           postRequestShare();
        }
    };
    private void sinaLogin()
    {
        requestType=1;
        // The SSO result reaches onActivityResult's default branch, which passes it to ssoHandler
        // and then to AuthDialogListener.
        Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback");
        ssoHandler = new SsoHandler(this, mWeibo);
        ssoHandler.authorize(new AuthDialogListener());
    }

    /**
     * Every callback hides the soft keyboard; errors show the auth-failure toast and only
     * onComplete goes on to bind.
     */
    class AuthDialogListener implements WeiboAuthListener
    {
        @Override
        public void onWeiboException(WeiboException e)
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Utils.showToast(ShareCardActivity.this, getString(R.string.fail_author), Toast.LENGTH_LONG, -1);
        }

        @Override
        public void onError(WeiboDialogError e)
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Utils.showToast(ShareCardActivity.this, getString(R.string.fail_author), Toast.LENGTH_LONG, -1);
        }

        @Override
        public void onComplete(Bundle values)
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // expires_in goes through Long.parseLong below, so a missing or non-numeric value
            // throws NumberFormatException.
            String token = values.getString("access_token");// token
            String expires_in = values.getString("expires_in");// 过期时间
            requestType=1;
            mAccountId=values.getString("uid");//用户ID
            setLoadingView();
            //绑定新浪
            UserDao dao = new UserDao(ShareCardActivity.this);
            // Binds as type 1; when it completes with requestType 1, transactionFinished(Object)
            // selects Sina.
            dao.bindBlog(ShareCardActivity.this, 1, mAccountId, token, null, null, Long.parseLong(expires_in));
        }

        @Override
        public void onCancel()
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }


    /**
     * 转换图片成base64编码
     */
    public String bitmaptoString()
    {
        // Quality 100 JPEG bytes are Base64-encoded, so the string is about four thirds the
        // compressed size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mBmpCard.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();
        String imageString = Base64.encode(bitmapBytes);
        return imageString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK end any pending QQ login and are otherwise ignored, and the
        // service stays off.
        if (resultCode != RESULT_OK)
            isQQLogin = false;
        if (resultCode == RESULT_OK)
        {
            if (isQQLogin)
            {
                // A pending QQ login takes precedence over the request code.
                qqAgent.onComplete(requestCode, resultCode, data);
                isQQLogin = false;
            }
            else {
                switch (requestCode)
                {
                case 1018:
                    // The Renren activity returns uid, access and refresh tokens and an expiry,
                    // which is -1 when the extra is absent.
                    if (data != null)
                    {
                        requestType = 3;
                        mAccountId = data.getStringExtra("uid");
                        String token = data.getStringExtra("access_token");
                        String refreshToken = data.getStringExtra("refresh_token");
                        long expiresIn = data.getLongExtra("token_expire", -1);
                        setLoadingView();
                        UserDao dao = new UserDao(this);
                        // Binds as type 3 with the refresh token; success selects Renren in
                        // transactionFinished(Object).
                        dao.bindBlog(this, 3, mAccountId, token, null, refreshToken, expiresIn);
                    }
                    break;
                default:
                    // Any other request code goes to the Sina SSO handler once, and is ignored
                    // when no Sina login is pending.
                    if(ssoHandler != null){
                        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                        ssoHandler = null;
                    }
                    break;
                }
            }
        }
    }
    
    @Override
    public void callback(String openid, String access_token, String access_expire)
    {
        // Called by the QQ agent after authorization; the expiry string is parsed as a long, so a
        // non-numeric value throws, and the bind uses type 4.
        isQQLogin = false;
        setLoadingView();
        //绑定腾讯
        UserDao dao = new UserDao(this);
        dao.bindBlog(this, 4, openid, access_token, null, null, Long.parseLong(access_expire));
    }

    @Override
    public void onClick(View v)
    {
        // The base class handles shared clicks first, and this method then handles this screen's
        // own buttons.
        super.onClick(v);
        //返回
        if(v.getId()==R.id.btn_left)
            finish();
        else if(v.getId()==R.id.btn_right)
        {
            // From the menu (0), users with the authenticate flag 1 go to autoLuckActivity and the
            // rest to SignInWelcomeActivity with bFromRegister false; from registration (1) it
            // always goes there with true; any other value only finishes.
            if(fromType == 0)//SignInWelcomeActivity
            {
                if(DouDouYouApp.getInstance().getCurrentProfile().getUser().getIsLoveFateAuthenticate() == 1)
                {
                    MainActivity.getInstance().switchActivity("autoLuckActivity", null);
                }
                else
                {
                    Intent intent3 = new Intent(this, SignInWelcomeActivity.class);
                    intent3.putExtra("bFromRegister", false);
                    this.startActivity(intent3);
                }
            }
            else if(fromType == 1)//SignInWelcomeActivity 从注册过来的
            {
                Intent intent3 = new Intent(this, SignInWelcomeActivity.class);
                intent3.putExtra("bFromRegister", true);
                this.startActivity(intent3);
            }
            finish();
        }
        //关注斗斗酱
        else if(v.getId()==R.id.follow_btn)
        {
            // Only the flag and its image change here; the value is sent as isFollowOfficial with
            // the next share.
            bFollowEnable=!bFollowEnable;
            followBtn.setBackgroundResource(bFollowEnable?R.drawable.v433_share_013:R.drawable.v433_share_014);
        }
        //新浪微薄
        else if(v.getId()==R.id.sina_btn)
            setSinaImage(false);
        //腾讯微薄
        else if(v.getId()==R.id.tecent_btn)
            setTecentImage(false);
        //QQ空间
        else if(v.getId()==R.id.qqspace_btn)
            setQqSpaceImage(false);
        //人人网
        else if(v.getId()==R.id.renren_btn)
            setRenrenImage(false);
        //开始分享
        else if(v.getId()==R.id.btn_share)
        {
            // A share starts only when at least one service is selected; otherwise a hint toast is
            // shown.
            if (!bSinaEnable && !bTecentEnable && !bQqSpaceEnable && !bRenrenEnable)
                Utils.showToast(this, getString(R.string.show_show_select_thirdpart_hint), Toast.LENGTH_SHORT, -1);
            else {
                shareCard();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, false);
        init();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ((ImageView)findViewById(R.id.img_head)).setImageBitmap(null);
        // Only the card bitmap is recycled here; the head bitmap is dropped from the view and the
        // field without being recycled.
        if(mBmpCard != null && !mBmpCard.isRecycled())
        {
            mBmpCard.recycle();
        }
        mBmpHead = null;
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
        {
            // The first back press while a request is pending only clears that flag and is
            // consumed.
            if(bSendingRequest)
            {
                bSendingRequest = false;
                return true;
            }
            else if(fromType == 0 || fromType == 1)//SignInWelcomeActivity
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void transactionFinished(int requestId, int result, String response)
    {
        super.transactionFinished(requestId, result, response);
        // On every completion reported here, the share flag and pending service are cleared before
        // any retry starts.
        mBshareing = false;
        requestType=-1;
        // Result 2047 restarts Sina login and 2041 restarts Renren login.
        if(result==2047)
        {
            sinaLogin();
        }
        else if(result==2041)
        {
            renrenLogin();
        }
    }

    @Override
    public void transactionFinished(Object obj)
    {
        hideLoadingView();
        // A completed share shows the success toast and, for fromType 0 or 1, follows the same
        // navigation as the skip button before finishing.
        if(mBshareing)
        {
            mBshareing = false;
            requestType=-1;
            //分享名片
            Toast.makeText(this, R.string.show_detail_share_successful, Toast.LENGTH_SHORT).show();
            hideLoadingView();
            if(fromType == 0 || fromType == 1)//SignInWelcomeActivity
            {
                if(DouDouYouApp.getInstance().getCurrentProfile().getUser().getIsLoveFateAuthenticate() == 1)
                {
                    MainActivity.getInstance().switchActivity("autoLuckActivity", null);
                }
                else
                {
                    Intent intent3 = new Intent(this, SignInWelcomeActivity.class);
                    // bFromRegister is true only for the registration entry (fromType 1).
                    intent3.putExtra("bFromRegister", fromType == 1);
                    this.startActivity(intent3);
                }
                this.finish();
            }
        }
        else if(requestType==1)
        {
            bSinaEnable=true;
            sinaBtn.setBackgroundResource(R.drawable.v433_share_003);
        }
        else if(requestType==4)
        {
            // One QQ bind authorizes Tencent, so both Tencent Weibo and QQ Space are selected
            // together.
            bTecentEnable=true;
            bQqSpaceEnable=true;
            tecentBtn.setBackgroundResource(R.drawable.v433_share_005);
            qqSpaceBtn.setBackgroundResource(R.drawable.v433_share_023);
        }
        else if(requestType==3)
        {
            bRenrenEnable=true;
            renrenBtn.setBackgroundResource(R.drawable.v433_share_007);
        }
    }
}
