package com.fenvovel.doudouyou.android.autonavi.control;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveActivitys;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity{
    //礼物消息头
    private final String GIFT_MSG_HEAD = "(mark2130839090)";
    private final String GIFT_MSG_SEPARATE = ";";
	private final int MAX_HOT = 1000;
    /**
     * These dialog ids must stay distinct; DIALOG_SIGNIN is the one shown to signed-out users.
     */
    private final int DIALOG_TO_RECHARGE = 20002;
    private final int DIALOG_BUY_BY_MENOY = 20003;
    private final int DIALOG_SIGNIN = 20004;
	private final int REQUEST_SIGN_IN = 2;
    /**
     * Each lighting set has three arrays of equal length: 12 frames for the old set and 8 for the
     * current one.
     */
    private final int [] ARRAY_LIGHT_TRUN_OFF_OLD = {
        R.drawable.v430_guitai_hong_01
        ,R.drawable.v430_guitai_hong_02
        ,R.drawable.v430_guitai_hong_03
        ,R.drawable.v430_guitai_hong_04
        ,R.drawable.v430_guitai_hong_05
        ,R.drawable.v430_guitai_hong_06
        ,R.drawable.v430_guitai_hong_07
        ,R.drawable.v430_guitai_hong_08
        ,R.drawable.v430_guitai_hong_09
        ,R.drawable.v430_guitai_hong_10
        ,R.drawable.v430_guitai_hong_11
        ,R.drawable.v430_guitai_hong_12
    };
    private final int [] ARRAY_LIGHT_TRUN_ON_OLD = {
        R.drawable.v430_guitai_lan_01
        ,R.drawable.v430_guitai_lan_02
        ,R.drawable.v430_guitai_lan_03
        ,R.drawable.v430_guitai_lan_04
        ,R.drawable.v430_guitai_lan_05
        ,R.drawable.v430_guitai_lan_06
        ,R.drawable.v430_guitai_lan_07
        ,R.drawable.v430_guitai_lan_08
        ,R.drawable.v430_guitai_lan_09
        ,R.drawable.v430_guitai_lan_10
        ,R.drawable.v430_guitai_lan_11
        ,R.drawable.v430_guitai_lan_12
    };
    private final int [] ARRAY_LIGHT_ON_POWER_OLD = {
        R.drawable.v430_guitai_hui_01
        ,R.drawable.v430_guitai_hui_02
        ,R.drawable.v430_guitai_hui_03
        ,R.drawable.v430_guitai_hui_04
        ,R.drawable.v430_guitai_hui_05
        ,R.drawable.v430_guitai_hui_06
        ,R.drawable.v430_guitai_hui_07
        ,R.drawable.v430_guitai_hui_08
        ,R.drawable.v430_guitai_hui_09
        ,R.drawable.v430_guitai_hui_10
        ,R.drawable.v430_guitai_hui_11
        ,R.drawable.v430_guitai_hui_12
    };	//发言状态
    /**
     * Keep these three arrays the same length, 8 entries each.
     */
    private final int [] ARRAY_LIGHT_TRUN_OFF = {
            R.drawable.v450_guitai_hong_01
            ,R.drawable.v450_guitai_hong_02
            ,R.drawable.v450_guitai_hong_03
            ,R.drawable.v450_guitai_hong_04
            ,R.drawable.v450_guitai_hong_05
            ,R.drawable.v450_guitai_hong_06
            ,R.drawable.v450_guitai_hong_07
            ,R.drawable.v450_guitai_hong_08

    };
    private final int [] ARRAY_LIGHT_TRUN_ON = {
            R.drawable.v450_guitai_lan_01
            ,R.drawable.v450_guitai_lan_02
            ,R.drawable.v450_guitai_lan_03
            ,R.drawable.v450_guitai_lan_04
            ,R.drawable.v450_guitai_lan_05
            ,R.drawable.v450_guitai_lan_06
            ,R.drawable.v450_guitai_lan_07
            ,R.drawable.v450_guitai_lan_08

    };
    private final int [] ARRAY_LIGHT_ON_POWER = {
            R.drawable.v450_guitai_hui_01
            ,R.drawable.v450_guitai_hui_02
            ,R.drawable.v450_guitai_hui_03
            ,R.drawable.v450_guitai_hui_04
            ,R.drawable.v450_guitai_hui_05
            ,R.drawable.v450_guitai_hui_06
            ,R.drawable.v450_guitai_hui_07
            ,R.drawable.v450_guitai_hui_08

    };

    /**
     * ARRAY_GUESTS0 to ARRAY_GUESTS2 each hold one frame for guests 1 to 8. Entry i in array k is
     * guest_(i+1)_(k+1).
     */
    private final int [] ARRAY_GUESTS0 = {
        R.drawable.guest_1_1
        ,R.drawable.guest_2_1
        ,R.drawable.guest_3_1
        ,R.drawable.guest_4_1
        ,R.drawable.guest_5_1
        ,R.drawable.guest_6_1
        ,R.drawable.guest_7_1
        ,R.drawable.guest_8_1};
    private final int [] ARRAY_GUESTS1 = {
        R.drawable.guest_1_2
        ,R.drawable.guest_2_2
        ,R.drawable.guest_3_2
        ,R.drawable.guest_4_2
        ,R.drawable.guest_5_2
        ,R.drawable.guest_6_2
        ,R.drawable.guest_7_2
        ,R.drawable.guest_8_2};
    private final int [] ARRAY_GUESTS2 = {
        R.drawable.guest_1_3
        ,R.drawable.guest_2_3
        ,R.drawable.guest_3_3
        ,R.drawable.guest_4_3
        ,R.drawable.guest_5_3
        ,R.drawable.guest_6_3
        ,R.drawable.guest_7_3
        ,R.drawable.guest_8_3};
    /**
     * There are three poses for each of these arrays.
     */
    private final int [] MALE_POSE = {
        R.drawable.guest_boy_1
        ,R.drawable.guest_boy_2
        ,R.drawable.guest_boy_3,};
    private final int [] MASTER_POSE_MALE = {
            R.drawable.guest_moderator_1
            ,R.drawable.guest_moderator_2
            ,R.drawable.guest_moderator_3,};
    private final int [] MASTER_POSE_FEMALE = {
            R.drawable.guest_moderator_4
            ,R.drawable.guest_moderator_5
            ,R.drawable.guest_moderator_6,};
    /**
     * There are six images, indexed 0 to 5.
     */
    private final int [] IMPRESSION_IMG = {
            R.drawable.v434_pic_001
            ,R.drawable.v434_pic_002
            ,R.drawable.v434_pic_003
            ,R.drawable.v434_pic_004
            ,R.drawable.v434_pic_005
            ,R.drawable.v434_pic_006};
	/**
	 * Request codes must stay distinct from each other, from REQUEST_SIGN_IN and from 20007.
	 */
	private final int LUCK_TO_COMMENT = 1000;
	private final int LUCK_TO_GIFT = 1001;
    private final int LUCK_TO_SHARE = 8002;
    private final int mDurationStage = 600;
    private final int mVolumnAmplitude = 70;
    /**
     * API level 9 is Android 2.3.
     */
    private final int SUPPORT_SDK_VERSION2_3 = 9;
    private final int TIME_HAND_IN_HAND_RESULT = 10;
    private final int TIME_SHARE_RESULT = 30;

    private DiscussAdapter mListAdapter = null;
    private ScrollView mScrollView;
    private LinearLayout mScrollList;
    private TextView mViewRecord = null;
	private View mLayoutRecord = null;
    private PopupWindow mPopWindow = null;
    
    private ViewPager mViewPager = null;
    private ArrayList<View> mPageViews = new ArrayList<View>();
    private ViewPager mViewPagerFemale = null;
    private ArrayList<View> mPageViewsFemale = new ArrayList<View>();

    private boolean mIsFrist = true;
    private boolean mIsPlaying = false;
    private boolean mIsExpand = false;
    private boolean mIsWatcher = false;
    private boolean mIsNeedRefresh = false;
    private boolean mIsClicked = false;
    private boolean mIsMalePager = false;
    private boolean mIsBuyGift  = true;
    private boolean mCloseMusic = false;
    private boolean mPauseMusic = false;
    private boolean mSpeaking = false;
    private int mCurrentPageNumber = 1;
    private int mTypeQueue = 1;
    private int mMessageLeft_LeftMargin = 0;
    private int mLightHeight = 112;
    private int mMessageW = 612;
    private int mGuestInfoW = 508;
    private int mGuestInfoH = 378;
    private int mMasterInfoH = 240;
    private int mGuestInfo_PhotoW = 104;
    private int mGuestInfo_PhotoH = 140;
    private int mPopW = 432;
    private int mPopH = 230;
    
    private int mHeartW = 460;
    private int mHeartH = 155;
    private int mPersonnelHeight = 190;
    /** 头部主持人高度 */
    private int mMasterHeight = 186;
    /** 头部主持人宽度 */
    private int mMasterWeight = 110;
    /** 头部头像宽度 */
    private int mHeadWidth = 62;
    /** 头部头像高度 */
    private int mHeadHeight = 62;
    /** vip数字 宽度 */
    private int mVipManWidth = 104;
    /** vip数字 高度 */
    private int mVipManHeight = 130;

    /** 倒计时文本距离顶部 */
    private int mCutDownTopMargin = 0;
    /** 头像文本距离顶部 */
    private int mTopManTopMargin = 0;
    /** 底部离按钮高度 */
    private int mBottomHeight = 97;
    /** 头像 与上下控件的间隙 */
    private int mHeadHeightMargin = 4;
    /** 键盘与舞台显示比率*/
    private int mStageMargin = 20;
    /** 舞台左边边灯占比*/
    private int mStageLedMarginLeft = 0;
    /** 舞台右边边灯占比*/
    private int mStageLedMarginRight = 0;

    private int mGuestRightMargin = 20;
    private int mStartLightIndex = 0;
    
	private int mGridHorizontalSpace = 20;
	private int mGridVerticalSpace = 20;
    
    private int mGridItemWidth = 150;
	/**
	 * -1 means no question is selected.
	 */
	private int mSelectQuestionIndex = -1;
	private int mOffset0 = 19;
	private int mOffset1 = 32;
	private int mOffset2 = 46;
	private int mOffset3 = 55;
	private int mOffset4 = 65;
	private int mOffset5 = 70;
	
	private int mQuestionTopLedMargin = 8;
	private int mResultTopMargin = 36;
	private int mResultBgW = 480;
	private int mResultBgH = 217;

    private int mStageLedPadding = 120;

    private int mStagePersonalBgWarm = R.drawable.v450_stage_c;
    private int mStagePersonalBgNormal = R.drawable.v450_stage_a;
    private int mStagePersonalBgDead = R.drawable.v450_stage_b;

    /********************播放相关**************************/
    private int mPlayingIndex = 0;
    /**
     * -1 means no temporary playing index is set.
     */
    private int mTempPlayingIndex = -1;
    private int mItemHeight = 90;
    private int mItemImgHeight = 90;
    private int mItemLetterWidth = 90;
    private int mStartScrollY = 0;
    /**
     * -1 means no gift is selected.
     */
    private int mSelectGiftIndex = -1;

    private int mGiftViewW = 800;
    private int mGiftViewH = 680;
    private int mGiftItemW = 150;
    private int mDiscussWidth = 500;

    private int mHeadVPadding0 = 8;
    private int mHeadVPadding1 = 1;
    private int mHeadVPadding2 = 18;
    private int mCutDownTime = 0;

    private int mMyWeight = 0;
    private int mMyPosition = 0;

    private int mMyWaitingCount = 0;
    private int mTotalScore = 0;

    private TypeRequest mRequestType = TypeRequest.none;
    private long mMyIntegral = 0;
    private double mMyMoney = 0;
    private int mBuyType = 0;
    private long mHandupTime = 0;
    private int mLightCount = 0;
    private long mMediaDuration = 0;
    private long mRecordTime = 0;

    /**
     * -1 means no round or event is known yet.
     */
    private long mRoundId = -1;
    private long mEventId = -1;

    private long mUserId;
    private long mWatchUserId;

    private int currentMessagePageNum = 1;

    private int shareToWxType = -1;

    private String mHeartUserId = "";
    private String mFinalUserId = "";
    private String mOnlyOneUserId = "";

    private String mAudiaName = "";

    /**
     * Everything here runs when the activity is constructed, before onCreate. Each Handler created
     * here is bound to the looper of the thread running the constructor.
     */
    public PreviousLuckCityRoundActivity() {
        mTempGroupMsg = null;

        mMapQueue = new HashMap<>();
        mMapGuests = new HashMap<>();
        mMapGuestViews = new HashMap<>();
        mMapHeadViews = new HashMap<>();
        mMapNoToUserId = new HashMap<>();
        mChatHeightList = new ArrayList<>();

        // This fixed pool runs at most 10 tasks at once; further tasks wait in its queue.
        mExecutorService = Executors.newFixedThreadPool(10);

        mLoveRound = null;
        mRoomEvent = null;
        mWatchingUser = null;

        mItems = new ArrayList<>();
        mDiscussItems = new ArrayList<>();
        mGiftsItems = new ArrayList<>();
        mGroupMessageList = new ArrayList<>();

        mMediaPlayer = null;
        mMediaBgPlayer = null;
        mAacPlayer = null;

        mGiftGroup = null;

        mProgressTime = 0;
        mPhaseTime = 0;

        mTypeBigPop = TypeBigPopView.none;

        mHeadOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login check comes before the tag check, so a signed-out user always gets the
                // sign-in dialog, even on a view without a tag.
                if((!DouDouYouApp.getInstance().getLoginState())){
                    showDialog(DIALOG_SIGNIN);
                }else{
                    if(view.getTag() == null)return;
                    // The tag is turned into a String key for mMapGuests. If no guest matches that
                    // key, null is what gets passed on.
                    showFemaleInfoView((LoveUser) mMapGuests.get(String.valueOf(view.getTag())));
                }
            }
        };
        mHandler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
			    super.handleMessage(msg);
					
		    }
        };

        mScrollToBottom = new Runnable() {
            public void run() {
                // The gap between the content height and the viewport height is the furthest the
                // list can scroll. With 1200 px of content in an 800 px view, n is 400 and the
                // view scrolls to 415. When the content fits (n <= 0) it does not scroll at all.
                int n = (mScrollList.getMeasuredHeight() - mScrollView.getHeight());
                if (n > 0) {
                    mScrollView.scrollTo(0, n+15);
                }
            }
        };

        RunnalbleScroll = new Runnable() {
            public void run() {
                // This puts the playing item at the top of the view. With mItemHeight 90 and
                // mPlayingIndex 3 it scrolls to 270. The offset is kept in mStartScrollY.
                mStartScrollY = mItemHeight * mPlayingIndex;
                mScrollView.scrollTo(0, mStartScrollY);
            }
        };

        mInfoOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId()== R.id.img_head
                        ||view.getId()== R.id.img_photo0
                        ||view.getId()== R.id.img_photo1
                        ||view.getId()== R.id.img_photo2
                        ||view.getId()== R.id.img_photo3){

                    // Only users whose flag equals exactly 1 may open the photo viewer. Any other
                    // value shows the credibility prompt instead.
                    if(DouDouYouApp.getInstance().getCurrentProfile().getUser().getIsLoveFateAuthenticate() == 1){
                        if(view.getTag() == null)return;
                        try {
                            // The tag is the index of the image to open first, counted in the
                            // combined list built below. A non-numeric tag throws
                            // NumberFormatException, which the catch swallows, so no viewer opens.
                            int frist = Integer.valueOf(String.valueOf(view.getTag()));

                            ArrayList<String> images = new ArrayList<String>();
                            String [] photos = null;
                            // mWatchingUser must be set when this runs. If it is null, the
                            // NullPointerException lands in the catch and nothing opens.
                            String headIcon = mWatchingUser.getApplicant().getAvatar();
                            // The avatar goes first, and only when non-empty. So index 0 is the
                            // avatar if there is one, and otherwise the first photo.
                            if(headIcon != null && !"".equals(headIcon))images.add(headIcon);
                            photos = mWatchingUser.getApplicant().getPhotos();
                            if(photos != null){
                                for(int i=0;i<photos.length;i++){
                                    images.add(photos[i]);
                                }
                            }

                            Intent intentApp = new Intent(PreviousLuckCityRoundActivity.this,ImagePageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("key_object",images);
                            bundle.putInt("key_frist",frist);
                            bundle.putInt("key_type",1);
                            intentApp.putExtras(bundle);
                            startActivity(intentApp);

                            // The info panels are hidden only after the viewer has been started,
                            // and only when building the image list did not throw.
                            hideLayoutGuestInfo();
                            hideManGuestInfo();
                            hideFemaleGuestInfo();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        //can not show info
                        mTypeBigPop = TypeBigPopView.credibility;
                        showBigPopView(
                                getString(R.string.luck_cue_title_credibility),
                                getString(R.string.luck_cue_you_need_credibility),
                                R.string.integral_signin_get,
                                R.string.dialog_bu_text);
                    }

                }else if(view.getId()== R.id.btn_follow){
                    //申请关注
                    sendAddFriendRequest(mWatchUserId);


                }else if(view.getId()== R.id.btn_gift){
                    //送礼物

                    hideLayoutGuestInfo();
                    hideManGuestInfo();
                    hideFemaleGuestInfo();


                    setRequestGiftsParam();
                }else if(view.getId()== R.id.btn_profile){
                    //查看资料

                    hideLayoutGuestInfo();
                    hideManGuestInfo();
                    hideFemaleGuestInfo();

                    showUserProfile();
                }else if(view.getId()== R.id.btn_get_jian){
                    //查看好友的印象

                    hideManGuestInfo();
                    hideFemaleGuestInfo();

                    Bundle bundle = new Bundle();
                    bundle.putLong("key_userid",mUserId);
                    Intent myImpress = new Intent(PreviousLuckCityRoundActivity.this, FriendsImpressionActivity.class);
                    myImpress.putExtras(bundle);
                    startActivity(myImpress);

                }else if(view.getId()== R.id.btn_get_certifity){
                    //查看认证信息

                    DouDouYouApp.getInstance().setTempData(DouDouYouApp.getInstance().getCurrentProfile().getUser());
                    // The current user's own profile is put into the app's temp data just before
                    // the preview starts. 20007 is the request code its result comes back with.
                    startActivityForResult(new Intent(PreviousLuckCityRoundActivity.this,PreviewProfileLoveInfoActivity.class), 20007);


                    hideManGuestInfo();
                }
            }
        };
	
	    mHandlerAudio = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Every message to this handler moves playback on by one item; what and obj are
                // not read.
                playNextAudio();
            }
	    };


    
	    RunnalbleSeekBar = new Runnable() {
		    public void run() {
			    setSeekBarProgress();
		    }
	    };


        mHideInfoOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure here, such as an empty page list or a missing child view, is printed
                // and ignored, so the close click never crashes.
                try {
                    if(view.getId() == R.id.btn_close_info){
                        View view_clear = null;
                        // mIsMalePager picks which pager to clear. In both branches the watched
                        // user is dropped and mWatchUserId is set to -1.
                        if(mIsMalePager){
                            hideManGuestInfo();
                            mWatchingUser = null;
                            mWatchUserId = -1;
                            // TypeInfo.values()[0].ordinal() is always 0, so this is the first
                            // page of whichever pager is showing.
                            view_clear = mPageViews.get(TypeInfo.values()[0].ordinal());
                        }else{
                            hideFemaleGuestInfo();
                            mWatchingUser = null;
                            mWatchUserId = -1;
                            view_clear = mPageViewsFemale.get(TypeInfo.values()[0].ordinal());
                        }


                        // This clears the head and the four photo backgrounds, plus the page
                        // background, so no picture of the closed user stays on the page.
                        view_clear.findViewById(R.id.img_head).setBackgroundDrawable(null);
                        view_clear.setBackgroundResource(0);

                        view_clear.findViewById(R.id.img_photo0).setBackgroundDrawable(null);
                        view_clear.findViewById(R.id.img_photo1).setBackgroundDrawable(null);
                        view_clear.findViewById(R.id.img_photo2).setBackgroundDrawable(null);
                        view_clear.findViewById(R.id.img_photo3).setBackgroundDrawable(null);

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };

        mHandlerDiscuss = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be a LoveActivitys, or the cast throws.
                LoveActivitys tempActivitys = (LoveActivitys)msg.obj;
                // The click flag and the footer are reset before the list is shown, so another
                // load can be started after this result.
                mIsClicked = false;
                updateFootViewStatus(false);
                showDiscussList(tempActivitys);
                showWatchLoading(false);
            }
        };
    }
}
