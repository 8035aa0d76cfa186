/*
 * Shows the signed-in user's credit score and balance above a four-page pager (recharge, invite
 * friends, bind accounts, share), and turns button presses into payment screens, social sign-ins,
 * invites and credit requests. onCreate builds the pages and starts an IntegralTask, which fetches
 * an IntegralStatus off the main thread; setViews then copies it into the widgets and the shared
 * Profile. Social actions that need a sign-in first store their intent in mRequestType, and
 * transactionFinished(Object) resumes that action once the account call completes. isQQLogin and
 * isSinaLogin decide which agent receives onActivityResult. Credit replies arrive in
 * showResponseInfo, which shows a popup and merges the returned JSON through upateIntegral.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GiftDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.SystemDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.IntegralStatus;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.wxapi.WXEntryActivity;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;

public class IntegralActivity extends AbstractCommonActivity implements IQQCallback{
    /**
     * Ordinals of these values are stored in mRequestType to remember which social or contact
     * action to resume: transmit_sina is 0, transmit_tencent 1, transmit_renren 2, invite_sina 3,
     * invite_tencent 4, invite_contact 5.
     */
    private enum Type {transmit_sina, transmit_tencent, transmit_renren, invite_sina, invite_tencent, invite_contact};
    /**
     * The ordinal is sent as the credit request kind by sendPutIntegral: signin is 0, bind_sina 4,
     * bind_tencent 5, bind_renren 6. showResponseInfo switches on these same numbers.
     */
    private enum RequestType{signin, five_minute, ten_minute, thirty_minute, bind_sina, bind_tencent, bind_renren};
    
    /** invite friend fields */
    private final String inviteFields = "&fields=id,nickname,userRelation";
    /**
     * Message codes for the handler built in onCreate, posted from the contact-loading thread in
     * synchronousContact.
     */
    private final int SHOW_LOADING_VIEW_MESSAGE = 100;
    private final int SEND_REQUEST_MESSAGE = 103;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private final int REQUEST_PURCHASE_DDY_MONEY = 10020;
    private final int REQUEST_INVITE_FRD = 10021;
  
    /**
     * True until the first onResume has run, so that first pass leaves the score fields for
     * IntegralTask to fill.
     */
    private boolean isFirst = true;
    
    /**
     * Holds a Type ordinal for the action awaiting an account or contact reply, or -1 when nothing
     * is pending; transactionFinished(Object) resets it to -1.
     */
    private int mRequestType = -1;
    
    /** login user id. */
    private String mUserId = "";
    private Profile mProfile = null;
    /**
     * Null until the first IntegralTask result arrives; showResponseInfo and upateIntegral then
     * update this one instance in place.
     */
    private IntegralStatus mIntegralStatus;
    
    /* Ui component. */
    private TextView mTextIntegral;
    private TextView mTextMoney;
    private TextView mTextCharge;
    private Button mBtnBindSina;
    private Button mBtnBindTencent;
    
    private View mLayoutRecharge;
    private View mLayoutInvite;
    private View mLayoutBind;
    private View mLayoutShare;
    private ViewPager mViewPager;
    private LayoutInflater mLaoutInflater = null;
    /**
     * One indicator image per page, kept at the same index as the matching page in mPageViews.
     */
    private ImageView[] mImageViews;
    private ArrayList<View> mPageViews = new ArrayList<View>();
        
    private SystemSettings setting;
    
    private Handler handler = null;  
    
    /**
     * Contacts read by synchronousContact; kept after the first read, so later presses reuse the
     * same array.
     */
    private JSONArray contactArray = null;
    
    /** qq login switch. */
    private boolean isQQLogin = false;
    /**
     * Set only by sinaLogin and cleared in onActivityResult. isQQLogin is checked first there, so
     * it wins if both flags are true.
     */
    private boolean isSinaLogin = false;
    
    /**
     * Fills mProfile and setting before init and setRequestParam run, because both of those read
     * them. The handler is created afterwards, on the main thread, so messages posted from the
     * contact thread are handled on the main looper.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        initCustomerTitleView(R.layout.integral, R.string.title_integral, TitleBtnEnum.Show_all, 
            R.drawable.bg_btn_back, R.drawable.btn_refresh);
        mProfile = DouDouYouApp.getInstance().getCurrentProfile();
        mUserId = "" + mProfile.getUser().getId();
        setting = DouDouYouApp.getInstance().getSystemSettings();
        init();
        setRequestParam();
        
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on the main thread, so the loading view can be shown here even though the
                // contact thread sent the request.
                if(msg.what == SHOW_LOADING_VIEW_MESSAGE){
                    setLoadingView();
                }else if(msg.what == SEND_REQUEST_MESSAGE){
                    // An empty or null contact list ends with a toast and hides the loading view
                    // instead of sending a request.
                    if(contactArray != null && contactArray.length() > 0){
                        // Sets mRequestType before the sync call so that
                        // transactionFinished(Object) takes the invite_contact branch and opens
                        // the contact picker.
                        mRequestType = Type.invite_contact.ordinal();
                        UserDao utils = new UserDao(IntegralActivity.this);
                        utils.synchronousContact(IntegralActivity.this, contactArray, inviteFields, mProfile.getSessionToken());
                    }else{
                        Utils.showToast(IntegralActivity.this, getString(R.string.contact_null_prompt), Toast.LENGTH_SHORT, -1);
                        hideLoadingView();
                    }
                }
            }
        };
      
        // PreLoad wx.share image. 
        Utils.loadImageFromUrl(setting.getInviteFriendShareImgUrl());
    }
    
    /**
     * Shows the loading view and fetches the credit status in the background; onCreate and the
     * refresh button both use this path.
     */
    private void setRequestParam(){
        setLoadingView();
        new IntegralTask(this).execute();
    }
    
    /**
     * Rebuilds the share page image and text on every resume, because onStop clears that image
     * through clearResource.
     */
    protected void onResume() {
        super.onResume(); 

        try{
            /** set share view image. */
            ((ImageView)mLayoutShare.findViewById(R.id.img_share)).setBackgroundResource(R.drawable.v452_2_pic_004);
            // The pattern receives a green HTML label and three score values, with <br> breaks
            // after the label and after the second score; Html.fromHtml turns the result into
            // styled text.
            String sContent = MessageFormat.format(getString(R.string.integral_share_encourage),
                    "<font color=\"green\">" + getString(R.string.blog_wx_frd_text) + "</font><br>"
                    ,""+setting.getShareWeiXinCircleCreditScore(),
                    setting.getShareQQSpaceCreditScore() + "<br>",
                    setting.getShareSinaCreditScore());
            ((TextView)mLayoutShare.findViewById(R.id.text_share_cue)).setText(Html.fromHtml(sContent));
        
            // On later resumes the labels come from the profile, which setViews keeps in sync, so
            // a balance changed on another screen appears without a new fetch.
            if(!isFirst) {
                mTextIntegral.setText("" + mProfile.getCreditScore());
                mTextMoney.setText("" + Utils.toInteger(mProfile.getUser().getBalance()));
                
                /** friend weixin share success. */
                if(DouDouYouApp.getInstance().getWxShareSuccess()){
                    // Clears the app-wide flag first so the same share is counted only once, even
                    // if this screen resumes again.
                    DouDouYouApp.getInstance().setWxShareSuccess(false);
                    SystemDao systemDao = new SystemDao();
                    systemDao.countInviteLog(this, 1, 1, mProfile.getSessionToken());
                    
                    /** prompt success add credit scores msg. */
                    String tTime = ShareStoreProcess.getInstance().getCommonDataByKey("time_invite_weixin" + mUserId);
                    // The popup shows only when Utils.isSameDay returns false for the stored time;
                    // the key is then set to now, so the per-user key limits how often the prompt
                    // appears.
                    if(!Utils.isSameDay(tTime)){
                        ShareStoreProcess.getInstance().setCommonKeyAndValue("time_invite_weixin" + mUserId, "" + System.currentTimeMillis());
            
                        int iScore = mIntegralStatus.getIInviteFriendScore();
                        Utils.showPopToast(IntegralActivity.this, getString(R.string.integral_success_title), 
                                Utils.getScoreString(R.string.integral_invite_success, iScore));
                    }
                    
                }
                
            }
            isFirst = false;
  
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Drops the share image background to free its bitmap; onResume sets it again before the page
     * is shown.
     */
    public void clearResource(){
        /** clear current share view resource. */
        ((ImageView)mLayoutShare.findViewById(R.id.img_share)).setBackgroundResource(0);
        System.gc();
    }
    
    protected void onStop() {
        super.onStop();
        clearResource();
    }
    
    /**
     * Clearing bStopUpdate here means a refresh started by this click is not discarded by
     * IntegralTask.
     */
    public void onClick(View v) {
        super.onClick(v);
        bStopUpdate = false;
        switch (v.getId()) {
            case R.id.btn_bind_sina:
                // Bind and invite buttons pass different Type values to the same helpers, which
                // either act at once or sign in first and resume later.
                clickSinaBtn(Type.transmit_sina.ordinal());
                break;
            case R.id.btn_bind_tencent:
                clickTencentBtn(Type.transmit_tencent.ordinal());
                break;
            case R.id.btn_invite_address:
                synchronousContact();
                break;
            case R.id.btn_invite_weixin:
                if(Utils.isWXInstalled()){
                    inviteWXFriend();
                }else{
                    Utils.showToast(IntegralActivity.this, getString(R.string.wx_no_installed), Toast.LENGTH_LONG, -1);
                }
                break;
            case R.id.btn_invite_qq:
                // The share result comes back through qqShareComplete, which logs the invite and
                // may show the credit popup.
                QQAgent.getInstance().doShare(this, getString(R.string.invite_thirdpart_template), getString(R.string.invite_added_template), 
                    Utils.getDestUrl(setting.getInviteFriendShareImgUrl()), "http://invite.example/?ddy_from=3");
                break;
            case R.id.btn_invite_sina:
                clickSinaBtn(Type.invite_sina.ordinal());
                break;
            case R.id.btn_invite_tencent:
                clickTencentBtn(Type.invite_tencent.ordinal());
                break;
            case R.id.btn_get:
                    // The reply is handled in showResponseInfo under case 0, which is
                    // RequestType.signin's ordinal.
                    sendPutIntegral(RequestType.signin);
                break;
            case R.id.btn_recharge_alipay:{
                    Intent it = new Intent(this, ChargeValueActivity.class);
                    // Every in-app payment screen shares REQUEST_PURCHASE_DDY_MONEY, so
                    // onActivityResult refetches the status after any of them returns OK with
                    // data.
                    startActivityForResult(it, REQUEST_PURCHASE_DDY_MONEY);
                }
                break;
            case R.id.btn_recharge_xbao:{
                    // Opens an external web page with the session token in its query string; no
                    // result comes back from it, so the balance is only refreshed later.
                    String url = "https://invite.example/pay?session=" + mProfile.getSessionToken();
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
                break;
            case R.id.btn_recharge_google:{
                    Intent it = new Intent(this, GoogleChargeActivity.class);
                    startActivityForResult(it, REQUEST_PURCHASE_DDY_MONEY);
                }
                break;
            case R.id.btn_recharge_paypal:{
                    Intent it = new Intent(this, PaypalChargeActivity.class);
                    startActivityForResult(it, REQUEST_PURCHASE_DDY_MONEY);
                }
                break;
            case R.id.btn_recharge_wechat:{
                    Intent it = new Intent(this, WechatChargeActivity.class);
                    startActivityForResult(it, REQUEST_PURCHASE_DDY_MONEY);
                }
                break;
            case R.id.btn_right:
                setRequestParam();
                break;
            case R.id.btn_left:
                // Returns RESULT_OK to the caller before closing, the same as the back key does in
                // onKeyDown.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * 
     * init the view.
     * 
     */
    private void init(){
        /* set ui component. */
        mLaoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the four pages in a fixed order (recharge, invite, bind, share). That order
        // sets both their pager positions and their indicator indexes, and each button on a page
        // is wired to this activity's onClick.
        mTextMoney = (TextView)findViewById(R.id.text_money);
        mTextIntegral = (TextView)findViewById(R.id.text_integral);
        
        /** recharge view. */
        mLayoutRecharge = mLaoutInflater.inflate(R.layout.integral_recharge, null);
        mTextCharge = (TextView)mLayoutRecharge.findViewById(R.id.text_charge);
        mPageViews.add(mLayoutRecharge);
        
        /** invite friend view. */
        mLayoutInvite = mLaoutInflater.inflate(R.layout.integral_invite, null);
        mPageViews.add(mLayoutInvite);
        mLayoutInvite.findViewById(R.id.btn_invite_address).setOnClickListener(this);
        mLayoutInvite.findViewById(R.id.btn_invite_weixin).setOnClickListener(this);
        mLayoutInvite.findViewById(R.id.btn_invite_qq).setOnClickListener(this);
        mLayoutInvite.findViewById(R.id.btn_invite_sina).setOnClickListener(this);
        mLayoutInvite.findViewById(R.id.btn_invite_tencent).setOnClickListener(this);
        
        /** bind account view. */
        mLayoutBind = mLaoutInflater.inflate(R.layout.integral_bind, null);
        mPageViews.add(mLayoutBind);
        mBtnBindSina = (Button)mLayoutBind.findViewById(R.id.btn_bind_sina);
        mBtnBindSina.setOnClickListener(this); 
        mBtnBindTencent = (Button)mLayoutBind.findViewById(R.id.btn_bind_tencent);
        mBtnBindTencent.setOnClickListener(this); 
        
        mLayoutShare = mLaoutInflater.inflate(R.layout.integral_share, null);
        mPageViews.add(mLayoutShare);
        
        mLayoutRecharge.findViewById(R.id.btn_recharge_alipay).setOnClickListener(this);
        mLayoutRecharge.findViewById(R.id.btn_recharge_xbao).setOnClickListener(this);
        mLayoutRecharge.findViewById(R.id.btn_recharge_google).setOnClickListener(this);
        mLayoutRecharge.findViewById(R.id.btn_recharge_paypal).setOnClickListener(this);
        mLayoutRecharge.findViewById(R.id.btn_recharge_wechat).setOnClickListener(this);
        
        // The indicator container is sized to wrap its content, so it grows with one image per
        // page.
        ViewGroup mGroupEmoji=(ViewGroup) findViewById(R.id.viewGroup);
        
        ViewGroup.LayoutParams groupParams = mGroupEmoji.getLayoutParams();
        groupParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        groupParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        
        // The array is sized after every page has been added, so it holds exactly one indicator
        // per page.
        mImageViews = new ImageView[mPageViews.size()];
        mViewPager = (ViewPager) findViewById(R.id.viewPages);
        for (int i=0; i<mPageViews.size();i++){
            ImageView imageView=new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the last indicator gets right padding, so the gaps between images stay even and
            // there is no double gap.
            if(i == mPageViews.size() - 1){
                imageView.setPadding(10, 10, 10, 10);
            }else{
                imageView.setPadding(10, 10, 0, 10);
            }
            
            mImageViews[i]=imageView;
            // Page 0 starts selected, matching the pager's starting position.
            if(i==0){
                mImageViews[i].setImageResource(R.drawable.v433_coins_0010);
            }
            else{
                mImageViews[i].setImageResource(R.drawable.v433_coins_0009);
            }
       
            mGroupEmoji.addView(mImageViews[i]);
        }  
        // The listener keeps the indicator images in step with the visible page.
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        public void onPageScrollStateChanged(int arg0) {}
        public void onPageScrolled(int arg0, float arg1, int arg2) {}
        public void onPageSelected(int arg0) {
            for (int i = 0; i < mImageViews.length; i++) {
                // Marks the selected indicator and resets every other one; with 4 pages and page 2
                // selected, indexes 0, 1 and 3 get the unselected image.
                mImageViews[arg0].setImageResource(R.drawable.v433_coins_0010);
                if (arg0 != i) {
                    mImageViews[i].setImageResource(R.drawable.v433_coins_0009);
                }
            }
        }
    }
    
    /**
     * Pages are built once in init and live in mPageViews, so the adapter adds and removes those
     * same View instances instead of inflating new ones.
     */
    class MyPagerAdapter extends PagerAdapter{
        public int getCount() { return mPageViews.size();}
        /**
         * The object returned by instantiateItem is the page view itself, so an identity
         * comparison is enough.
         */
        public boolean isViewFromObject(View arg0, Object arg1) {return arg0==(arg1);}
        
        public int getItemPosition(Object object) {return super.getItemPosition(object);}
        
        /**
         * Removes the stored instance for that position; the view stays in mPageViews and is added
         * back when the pager needs it again.
         */
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager)arg0).removeView(mPageViews.get(arg1));
        }
        public void finishUpdate(View arg0) {}
        /**
         * Adds the prebuilt page and returns the same view as the key that isViewFromObject
         * checks.
         */
        public Object instantiateItem(View arg0, int arg1){
            ((ViewPager)arg0).addView(mPageViews.get(arg1));
            return mPageViews.get(arg1);
        }
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}
        public Parcelable saveState() {return null;}
        public void startUpdate(View arg0) {}
    }
    
    /**
     * Fills the labels and bind buttons from mIntegralStatus. Any exception, such as a null
     * status, is caught and only printed, which leaves the previous labels in place.
     */
    private void setViews(){
        try{
            /** set current wallet. */
            mProfile.setCreditScore(mIntegralStatus.getCrediteScore());
            // Copying credit and balance into the shared profile is what lets onResume show them
            // later without another fetch.
            mProfile.getUser().setBalance(mIntegralStatus.getBalance());
           
            @SuppressWarnings("unused")
            String sContent = MessageFormat.format(getString(R.string.integral_invite_remark)
                    ,mIntegralStatus.getIInviteFriendScore());
            
            mTextIntegral.setText(String.valueOf(mIntegralStatus.getCrediteScore()));
            
            // Shows at most two decimals and drops trailing zeros: 12.5 stays 12.5, 3.456 becomes
            // 3.46 and 10.0 becomes 10.
            DecimalFormat fnum  =  new DecimalFormat("#.##");
            mTextMoney.setText(String.valueOf(fnum.format(mIntegralStatus.getBalance())));
            
            // getBindSinaScore is a done flag, where 1 means already rewarded. getIBindSinaScore
            // is the reward amount shown on the button when the flag is not 1: with a reward of 20
            // the label is the get text followed by 20.
            if(mIntegralStatus.getBindSinaScore() == 1){
                mBtnBindSina.setEnabled(false);
                mBtnBindSina.setText(R.string.integral_signin_got);
                mBtnBindSina.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }else{
                mBtnBindSina.setEnabled(true);
                mBtnBindSina.setText(getString(R.string.integral_signin_get) + mIntegralStatus.getIBindSinaScore());
                mBtnBindSina.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v433_coins_0002, 0, 0, 0);
            }
            
            // Same flag and amount split as the sina button, using the QQ fields.
            if(mIntegralStatus.getBindQQScore() == 1){
                mBtnBindTencent.setEnabled(false);
                mBtnBindTencent.setText(R.string.integral_signin_got);
                mBtnBindTencent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }else{
                mBtnBindTencent.setEnabled(true);
                mBtnBindTencent.setText(getString(R.string.integral_signin_get) + mIntegralStatus.getIBindQQScore());
                mBtnBindTencent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v433_coins_0002, 0, 0, 0);
            }
            
            // The recharge page text is filled with the current exchange value.
            String strCharge = MessageFormat.format(getString(R.string.integral_recharge_remark),
                    mIntegralStatus.getExchange());
            mTextCharge.setText(strCharge);
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
        
    // loads the integral status in background. 
    class IntegralTask extends  AsyncTask<String, Void, IntegralStatus> {
        /**
         * Kept so the background DAO call is built with the activity that started the task.
         */
        private Context context = null;
        public IntegralTask(Context con){
            context = con;
        }
        /**
         * Runs on a worker thread; if bStopUpdate is set the network call is skipped and null is
         * returned.
         */
        protected IntegralStatus doInBackground(String... urls) {
            if(bStopUpdate){
                return null;
            }
            GiftDao dao = new GiftDao(context);    
            // Uses the numeric user id, not the session token, to fetch the status.
            return dao.getIntegralStatus(mProfile.getUser().getId());
        }
        
        /**
         * Runs on the main thread. Only a non-null result is stored, and the loading view is
         * hidden on both paths.
         */
        public void onPostExecute(IntegralStatus integral) {
            try{   
                /** avoid the http also return back,when the activity is destroy. */
                if(IntegralActivity.this != null 
                        && !IntegralActivity.this.isFinishing()){   
                    // A stop request that arrives during the fetch discards the result and clears
                    // the flag, so the next refresh runs normally.
                    if(bStopUpdate){
                        bStopUpdate = false;
                        integral = null;
                    }
                    if(integral == null){
                        hideLoadingView();
                    }else{
                        mIntegralStatus = integral;
                        setViews();
                        hideLoadingView();
                    }              
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 
     * send get credits request.
     *
     */
    private void sendPutIntegral(RequestType type){
        // The loading view stays up until showResponseInfo hides it when the reply arrives.
        setLoadingView();
        GiftDao dao = new GiftDao(this);
        dao.putIntegral(this, mProfile.getSessionToken(), type.ordinal(), mProfile.getUser().getId());
    }
    
    /**
     * Hides the loading view and shows a credit popup chosen by the request kind, then merges the
     * reply body. It returns true in every case, including when an exception is caught and
     * printed.
     */
    public boolean showResponseInfo(int requestMethod, String buf) {
        try {
            hideLoadingView();
            int iScore = 0;
            switch (requestMethod) {
            // Check-in reward is the base score plus days in a row times the per-day bonus: base
            // 5, 3 days and bonus 2 give 5 + 3*2 = 11. Afterwards the flag is set to 1 and the day
            // count becomes 4.
            case 0:   
                /** check in success. */
                iScore = mIntegralStatus.getICheckInScore() 
                        + mIntegralStatus.getContinueCheckInDays() * mIntegralStatus.getIContinueCheckInScore();
                Utils.showPopToast(this, getString(R.string.integral_success_title), 
                        Utils.getScoreString(R.string.integral_checkin_success, iScore));
                // Marks today's check-in as taken before upateIntegral runs; upateIntegral does
                // not overwrite this flag or the day count.
                mIntegralStatus.setCheckInScore(1);
            
                mIntegralStatus.setContinueCheckInDays(mIntegralStatus.getContinueCheckInDays() + 1);
                break;
            case 4:
                /** bind sina success. */
                mIntegralStatus.setBindSinaScore(1);
                iScore = mIntegralStatus.getIBindSinaScore();
                Utils.showPopToast(this, getString(R.string.integral_success_title), 
                        Utils.getScoreString(R.string.integral_bind_success, iScore));
                
                
                break;
            case 5:
                /** bind qq success. */
                mIntegralStatus.setBindQQScore(1);
                iScore =  mIntegralStatus.getIBindQQScore();
                Utils.showPopToast(this, getString(R.string.integral_success_title), 
                        Utils.getScoreString(R.string.integral_bind_success, iScore));
                
                break;
            default:
                break;
            }
            // Runs for every request kind, including those with no popup, so the labels always
            // reflect the reply.
            upateIntegral(buf);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }
    
    /**
     * 
     * Update the new integral status.
     * 
     * @param jsonIntegral
     * 
     */
    private void upateIntegral(String jsonIntegral){
        // A null or empty body makes Gson return null and leaves the status unchanged; malformed
        // JSON throws, and showResponseInfo catches it.
        Gson g = new Gson();
        IntegralStatus t = g.fromJson(jsonIntegral, IntegralStatus.class);
        if(t != null){
            // Only the score and reward amounts are copied; balance, the bind flags and the
            // check-in day count keep their local values.
            mIntegralStatus.setCrediteScore(t.getCrediteScore());
            mIntegralStatus.setICheckInScore(t.getICheckInScore());
            mIntegralStatus.setIContinueCheckInScore(t.getIContinueCheckInScore());
            mIntegralStatus.setIBindSinaScore(t.getIBindSinaScore());
            mIntegralStatus.setIBindQQScore(t.getIBindQQScore());
            mIntegralStatus.setIInviteFriendScore(t.getIInviteFriendScore());
            setViews();
        }
    }
    
    /**
     * 
     * biding sina blog account of the user.
     * 
     */
    private void clickSinaBtn(int _requestType){
        // Without sina authorization it signs in first and keeps the intent in mRequestType;
        // otherwise it acts at once, either claiming the bind reward or opening the friend picker.
        if(!mProfile.isSinaAuthorized()){
            sinaLogin(_requestType);
        }else{
            if(_requestType == Type.transmit_sina.ordinal()){
                sendPutIntegral(RequestType.bind_sina);
            }else if(_requestType == Type.invite_sina.ordinal()){
                selectThirdpartFrd("sina"); 
            }
        }
       
    }
    
    /**
     * Marks the sign-in as the sina kind so onActivityResult passes the result to SinaAgent.
     */
    private void sinaLogin(int _requestType){
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        mRequestType = _requestType;
        isQQLogin = false;
        isSinaLogin = true;
        SinaAgent.getInstance().auth(this);
    }
    
    /**
     * Called with a fresh sina token; it binds the account on the server, type 1, and the reply
     * continues in transactionFinished(Object).
     */
    public void refreshSinaAccessToken(Oauth2AccessToken token){
        setLoadingView();
        UserDao dao = new UserDao(this);
        /** UPDATE SOCIAL ACCOUNT INFORMATION. */
        dao.bindBlog(this, 1, token.getUid(), token.getToken(), null, null, token.getExpiresTime());
    }
    
    public void transactionFinished(int httpStatus, int errorcode, String errorMsg) {
        super.transactionFinished(httpStatus, errorcode, errorMsg);
        // On error code 2047 a pending sina bind or invite repeats the sina sign-in with the same
        // intent; other pending types are left alone.
        if(errorcode == 2047){
            if(mRequestType == Type.transmit_sina.ordinal()){
                sinaLogin(Type.transmit_sina.ordinal());
            }else if(mRequestType == Type.invite_sina.ordinal()){
                sinaLogin(Type.invite_sina.ordinal());
            }
        }
    }
    
    /**
     * Resumes the action stored in mRequestType: bind kinds claim their reward, invite_contact
     * opens the contact picker, and the invite kinds open the friend picker. mRequestType is reset
     * to -1 afterwards.
     */
    public void transactionFinished(Object value) {
        hideLoadingView();
        /** credits authorized to share account success. */
        if(mRequestType == Type.transmit_sina.ordinal()){
            sendPutIntegral(RequestType.bind_sina);
        }
        else if(mRequestType == Type.transmit_tencent.ordinal()){
            sendPutIntegral(RequestType.bind_tencent);
        }else if(mRequestType == Type.transmit_renren.ordinal()){
            sendPutIntegral(RequestType.bind_renren);
        }
        /** synchronous contact friend. */
        else if(mRequestType == Type.invite_contact.ordinal()){
            // A null value means no contact data came back, so no picker is opened.
            if(value != null){
                Intent it = new Intent(this, InviteContactFrdActivity.class);
                it.putExtra("invite", true);
                // The reply is passed as text; the picker returns its selection count as
                // inviteCount to onActivityResult.
                it.putExtra("friends", value.toString());
                it.putExtra("content_template", getString(R.string.invite_thirdpart_template) + "\n"
                        + getString(R.string.invite_added_sms_template));
                startActivityForResult(it, REQUEST_INVITE_FRD);
            }
        }else if(mRequestType == Type.invite_sina.ordinal()){
            selectThirdpartFrd("sina");
        }else if(mRequestType == Type.invite_tencent.ordinal()){
            selectThirdpartFrd("tencentWeibo"); 
        }
        mRequestType = -1;
    }
    
    /**
     * 
     * biding qq blog account of the user.
     * 
     */
    private void clickTencentBtn(int _requestType){
        // Same flow as clickSinaBtn, but it checks Tencent authorization and uses the tencentWeibo
        // picker.
        if(!mProfile.isTencentAuthorized()){
           tencentLogin(_requestType); 
        }else{
            if(_requestType == Type.transmit_tencent.ordinal()){
                sendPutIntegral(RequestType.bind_tencent);
            } else if(_requestType == Type.invite_tencent.ordinal()){
                selectThirdpartFrd("tencentWeibo");
            }
        }
       
    }
    
    /**
     * Leaves isSinaLogin untouched; because onActivityResult checks isQQLogin first, this sign-in
     * still receives the result.
     */
    private void tencentLogin(int _requestType){
        mRequestType = _requestType;
        isQQLogin = true;
        QQAgent.getInstance().doAuthorize(this, this);
    }
    
    /**
     * Ignores anything that is not RESULT_OK with data. A pending sign-in takes the result before
     * the request codes are checked, so a payment result that arrives during a sign-in goes to the
     * agent instead.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (isQQLogin) {
                QQAgent.getInstance().onComplete(requestCode, resultCode, data);
                isQQLogin = false;
            } else if (isSinaLogin) {
                SinaAgent.getInstance().authorizeCallBack(requestCode, resultCode, data);
                isSinaLogin = false;
            } else {
                switch (requestCode){                   
                    case REQUEST_PURCHASE_DDY_MONEY:{
                        // Refetches the status so the new balance shows after a payment screen
                        // returns.
                        new IntegralTask(this).execute();
                    }
                    break;
                    case REQUEST_INVITE_FRD:{
                        // Defaults to 0 when the picker sends no count, and nothing is logged in
                        // that case.
                        int iSelectSum = data.getIntExtra("inviteCount", 0);
                        if(iSelectSum > 0){
                            SystemDao systemDao = new SystemDao();
                            systemDao.countInviteLog(this, 2, iSelectSum, mProfile.getSessionToken());
                            
                            /** prompt success add credit scores msg. */
                            String tTime = ShareStoreProcess.getInstance().getCommonDataByKey("time_invite_contact" + mUserId);
                            // Same once-a-day prompt as the weixin path, under a separate per-user
                            // key, so each invite channel is tracked on its own.
                            if(!Utils.isSameDay(tTime)){
                                ShareStoreProcess.getInstance().setCommonKeyAndValue("time_invite_contact" + mUserId, "" + System.currentTimeMillis());
                    
                                int iScore = mIntegralStatus.getIInviteFriendScore();
                                Utils.showPopToast(IntegralActivity.this, getString(R.string.integral_success_title), 
                                        Utils.getScoreString(R.string.integral_invite_success, iScore));
                            }
                        }
                    }
                    break;
                    default:
                    break;
                }
            }
        }
    }
    
    /**
     * Binds the QQ account on the server, type 4. A null or non-numeric expiresTime makes
     * Long.parseLong throw.
     */
    public void updateQQAccessToken(String openId, String token, String expiresTime) {
        isQQLogin = false;
        setLoadingView();
        UserDao dao = new UserDao(this);
        /** UPDATE SOCIAL ACCOUNT INFORMATION. */
        dao.bindBlog(this, 4, openId, token, null, null, Long.parseLong(expiresTime));
    }
    
    /**
     * Reads contacts on a separate thread and sends both steps to the handler, which shows the
     * loading view and then sends the request on the main thread.
     */
    private void synchronousContact(){
        new Thread(){
            public void run(){
                Message msg = new Message();
                msg.what = SHOW_LOADING_VIEW_MESSAGE;
                handler.sendMessage(msg);
                // Reads contacts only once; later presses reuse the cached array.
                if(contactArray == null){
                    contactArray = Utils.getContacts();
                }
                Message msgSend = new Message();
                msgSend.what = SEND_REQUEST_MESSAGE;
                handler.sendMessage(msgSend);
            }
            }.start();
    }
    
    /**
     * 
     * invite friend which loggin by social account.
     * 
     * @param blogType sina or tencentWeibo
     * 
     */
    private void selectThirdpartFrd(String blogType){
        // Starts the picker without expecting a result, so invites sent there are not counted by
        // onActivityResult.
        Intent it = new Intent(this, SelectThirdpartFriendActivity.class);
        it.putExtra("invite", true);
        it.putExtra("distinguish_ddy_user", true);
        it.putExtra("thirdpartType", blogType);
        it.putExtra("content_template", getString(R.string.invite_thirdpart_template));
        it.putExtra("added_content", getString(R.string.invite_added_template));
        startActivity(it);
    }
    
    /**
     * 
     * send message be micro messager of the weixin.
     * 
     */
    private void inviteWXFriend(){
        {
            // isTimeLine false sends the invite to a chat rather than the timeline;
            // WXEntryActivity reads these bundle keys to build the share.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isTimeLine", false);
            bundle.putString("title", getString(R.string.invite_thirdpart_template));
            bundle.putString("url", setting.getInviteFriendShareImgUrl());
            bundle.putString("description", getString(R.string.invite_wx_template));
            bundle.putString("webpage", "http://invite.example/?ddy_from=5");
            Intent intent = new Intent(IntegralActivity.this, WXEntryActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    
    /**
     * For the back key it hides the loading view and sets bStopUpdate so a running IntegralTask
     * drops its result, then returns RESULT_OK and finishes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            hideLoadingView();
            bStopUpdate = true;
            setResult(RESULT_OK);
            finish();
        }
        
        // Every key, back included, still goes to the superclass after the handling above.
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Logs one QQ invite, using the same first argument 3 each time, then shows the credit popup
     * at most once per stored day for this user.
     */
    @Override
    public void qqShareComplete() {
        /** friend qq share success. */
        SystemDao systemDao = new SystemDao();
        systemDao.countInviteLog(this, 3, 1, mProfile.getSessionToken());
        
        /** prompt success add credit scores msg. */
        String tTime = ShareStoreProcess.getInstance().getCommonDataByKey("time_invite_qq" + mUserId);
        if(!Utils.isSameDay(tTime)){
            ShareStoreProcess.getInstance().setCommonKeyAndValue("time_invite_qq" + mUserId, "" + System.currentTimeMillis());

            int iScore = mIntegralStatus.getIInviteFriendScore();
            Utils.showPopToast(IntegralActivity.this, getString(R.string.integral_success_title), 
                    Utils.getScoreString(R.string.integral_invite_success, iScore));
        }
        
    }
    
}
