/*
 * Replays a finished matchmaking round on a full-screen stage. It fetches the round, and the room
 * event first when needed, then lays out either eight guest slots or the older twelve-slot layout,
 * plus the male guest, moderator and sponsor panels. It then plays the round's chat history one
 * item at a time. Control runs onCreate → EventRoomTask/LuckTask → resetViews, setLuckHeadView,
 * judgePhase → ChatRoomTask → updateMessageView → playNextAudio → responseOnClick → playAudio, and
 * the completion of playAudio calls playNextAudio again. The fields mLoveRound, the guest maps,
 * mPlayingIndex, mIsPlaying and mIsExpand tie these steps together. Side features cover discussion
 * comments, gift buying, following users and sharing for credit.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GiftDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ApplyLoveUserInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Comment;
import com.fenvovel.doudouyou.android.autonavi.utility.Creator;
import com.fenvovel.doudouyou.android.autonavi.utility.EventApplication;
import com.fenvovel.doudouyou.android.autonavi.utility.FemaleGuest;
import com.fenvovel.doudouyou.android.autonavi.utility.Gift;
import com.fenvovel.doudouyou.android.autonavi.utility.GiftGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.Gifts;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.History;
import com.fenvovel.doudouyou.android.autonavi.utility.Impression;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveActivitys;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.MessageHistory;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.Round;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.DiscussListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.HVListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.HorizontialListView;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.MarqueeText;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.spoledge.aacdecoder.AACPlayer;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Relies on AbstractCommonActivity for the loading overlay (setLoadingView, hideLoadingView), the
 * custom title layout and the request flags bSendingRequest and bStopUpdate. Each AsyncTask here
 * checks bStopUpdate, so a load cancelled with the back key drops its result. Background work runs
 * in the AsyncTask doInBackground bodies and in the executor job of setRequestDiscuss; all view
 * work happens on the main thread.
 */
public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {

	/** 弹出窗口-类型 */
	private enum TypeBigPopView {
		/** 弹出窗口-诚信积分表 */
		credibility,
		/** 弹出窗口-福星表 */
		favorite,
		/** 弹出窗口-无 */
		none
	}
	
	/** 请求-类型 */
	private enum TypeRequest {
		/** 请求-无 */
		none,
		/** 请求-发送语音 */
		sendAudio,
		/** 请求-传音 */
		transmit,
		/** 请求-测音 */
		quaere,
		/** 请求-购买音锤 */
		buyTessera,
		/** 请求-成为福星 */
		favorite
	}
	
	/** 首页-快捷留言标题 */
	private final String GIFT_MSG_HEAD = "(mark2130839090)";
	/** 分割线 */
	private final String GIFT_MSG_SEPARATE = ";";
	
	/** 最大数量 */
	private final int MAX_HOT = 1000;
	/** 弹框提示信息-ID - 充值 */
	private final int DIALOG_TO_RECHARGE = 20002;
	/** 弹框提示信息-ID - 积分兑换 */
	private final int DIALOG_BUY_BY_MENOY = 20003;
	/** 弹框提示信息-ID - 签到 */
	private final int DIALOG_SIGNIN = 20004;
	/** 签到-requestCode */
	private final int REQUEST_SIGN_IN = 2;
	
	/** 灯OFF */
	private final int[] ARRAY_LIGHT_TRUN_OFF_OLD = {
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
	/** 灯ON */
	private final int[] ARRAY_LIGHT_TRUN_ON_OLD = {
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
	/** 灯ON长条 */
	private final int[] ARRAY_LIGHT_ON_POWER_OLD = {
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
    };
	
	/** 灯OFF */
	private final int[] ARRAY_LIGHT_TRUN_OFF = {
            R.drawable.v450_guitai_hong_01
            ,R.drawable.v450_guitai_hong_02
            ,R.drawable.v450_guitai_hong_03
            ,R.drawable.v450_guitai_hong_04
            ,R.drawable.v450_guitai_hong_05
            ,R.drawable.v450_guitai_hong_06
            ,R.drawable.v450_guitai_hong_07
            ,R.drawable.v450_guitai_hong_08

    };
	/** 灯ON */
	private final int[] ARRAY_LIGHT_TRUN_ON = {
            R.drawable.v450_guitai_lan_01
            ,R.drawable.v450_guitai_lan_02
            ,R.drawable.v450_guitai_lan_03
            ,R.drawable.v450_guitai_lan_04
            ,R.drawable.v450_guitai_lan_05
            ,R.drawable.v450_guitai_lan_06
            ,R.drawable.v450_guitai_lan_07
            ,R.drawable.v450_guitai_lan_08

    };
	/** 灯ON长条 */
	private final int[] ARRAY_LIGHT_ON_POWER = {
            R.drawable.v450_guitai_hui_01
            ,R.drawable.v450_guitai_hui_02
            ,R.drawable.v450_guitai_hui_03
            ,R.drawable.v450_guitai_hui_04
            ,R.drawable.v450_guitai_hui_05
            ,R.drawable.v450_guitai_hui_06
            ,R.drawable.v450_guitai_hui_07
            ,R.drawable.v450_guitai_hui_08

    };
	
	/** 嘉宾-红 */
	private final int[] ARRAY_GUESTS0 = {
        R.drawable.guest_1_1
        ,R.drawable.guest_2_1
        ,R.drawable.guest_3_1
        ,R.drawable.guest_4_1
        ,R.drawable.guest_5_1
        ,R.drawable.guest_6_1
        ,R.drawable.guest_7_1
        ,R.drawable.guest_8_1};
	/** 嘉宾-黄 */
	private final int[] ARRAY_GUESTS1 = {
        R.drawable.guest_1_2
        ,R.drawable.guest_2_2
        ,R.drawable.guest_3_2
        ,R.drawable.guest_4_2
        ,R.drawable.guest_5_2
        ,R.drawable.guest_6_2
        ,R.drawable.guest_7_2
        ,R.drawable.guest_8_2};
	/** 嘉宾-绿 */
	private final int[] ARRAY_GUESTS2 = {
        R.drawable.guest_1_3
        ,R.drawable.guest_2_3
        ,R.drawable.guest_3_3
        ,R.drawable.guest_4_3
        ,R.drawable.guest_5_3
        ,R.drawable.guest_6_3
        ,R.drawable.guest_7_3
        ,R.drawable.guest_8_3};
	
	/** 男嘉宾 姿势 */
	private final int[] MALE_POSE = {
        R.drawable.guest_boy_1
        ,R.drawable.guest_boy_2
        ,R.drawable.guest_boy_3,};
	/** 阶段图-男 */
	private final int[] MASTER_POSE_MALE = {
            R.drawable.guest_moderator_1
            ,R.drawable.guest_moderator_2
            ,R.drawable.guest_moderator_3,};
	/** 阶段图-女 */
	private final int[] MASTER_POSE_FEMALE = {
            R.drawable.guest_moderator_4
            ,R.drawable.guest_moderator_5
            ,R.drawable.guest_moderator_6,};
	
	/** 印象-图标 */
	private final int[] IMPRESSION_IMG = {
            R.drawable.v434_pic_001
            ,R.drawable.v434_pic_002
            ,R.drawable.v434_pic_003
            ,R.drawable.v434_pic_004
            ,R.drawable.v434_pic_005
            ,R.drawable.v434_pic_006};
	
	/** 锦鲤等待-评论 */
	private final int LUCK_TO_COMMENT = 1000;
	/** 锦鲤等待-礼物 */
	private final int LUCK_TO_GIFT = 1001;
	/** 锦鲤等待-分享 */
	private final int LUCK_TO_SHARE = 8002;
	
	/** 持续时间-阶段 */
	private final int mDurationStage = 600;
	/** 音量幅度 */
	private final int mVolumnAmplitude = 70;

	/** Android - 高级版本 */
	private final int SUPPORT_SDK_VERSION2_3 = 9;
	
	/** 挂机-领取时间 */
	private final int TIME_HAND_IN_HAND_RESULT = 10;
	/** 分享-关闭时间 */
	private final int TIME_SHARE_RESULT = 30;
	
	// UI
	private HorizontialListView mGiftGridview;
	/**
	 * Horizontal list inside mlayoutGuests where the viewer picks which female guest gets a gift.
	 * showGuestGridView fills it through MyAdapter with two guests per column.
	 */
	private HorizontialListView mGuestGridview;
	/**
	 * Gift picker panel. A tap on the panel's own background closes it and clears
	 * mSelectGiftIndex, and a successful LUCK_TO_GIFT result hides it again.
	 */
	private LinearLayout mlayoutGifts;
	private RelativeLayout mlayoutGuests;
	/**
	 * Slide-out share strip on the left. showShareIntegral sets its per-platform credit badges,
	 * and a credited share hides the matching badge.
	 */
	private RelativeLayout mlayoutLeftShare;
	/**
	 * Stage container for the guest figures, the LEDs, the phase widgets and the round switch
	 * buttons. Its background follows the round phase and is dropped in onStop and onDestroy to
	 * free the large drawable; resumeResource puts it back.
	 */
	private RelativeLayout mlayoutStagePersonnel;
	/**
	 * Despite its name, this is the discussion panel holding the comment list mListQueue. It
	 * slides in and out through showDiscussView.
	 */
	private RelativeLayout mLayoutQueue;
	/**
	 * Moderator card, filled by loadMasterInfo and opened from the moderator LED.
	 */
	private RelativeLayout mLayoutMasterInfo;
	/**
	 * Small yes/no layer. Its btn_no hides it and resets mRequestType.
	 */
	private View mLayoutPopView;
	/**
	 * Large cue layer set up by setBigPopView. What its yes button does depends on mTypeBigPop,
	 * which the caller must set before showing it.
	 */
	private View mLayoutBigPopView;
	/**
	 * Bottom toolbar. It also hosts the now-playing strip (item_receive) that setMessageBottom
	 * fills while the message list is collapsed.
	 */
	private View mLayoutBottom;
	/**
	 * Photo frame by the bottom toolbar. It shows the image attached to the clip playing in
	 * collapsed mode and is hidden when that clip ends.
	 */
	private View mBottomPhotoView;
	private Button mBtnPro;
	private Button mBtnGift;
	private Button mBtnExit;
	private Button mBtnCloseMusic;
	private ImageView mImageLed;
	/**
	 * Play button of the clip that is playing. playAudio compares a new request against it to
	 * ignore a repeated tap, and resets its icon when another clip takes over.
	 */
	private ImageView mPlayingView;
	/**
	 * Gift news marquee. switchTimeOrGiftMsg hides it and stops its scrolling, and shows the
	 * round's date text in its place.
	 */
	private MarqueeText mTextGiftNews;
	private Button mBtnFollow;
	/**
	 * Progress bar of the clip that is playing. moveSeekbar sets its maximum to the clip length,
	 * and RunnalbleSeekBar moves it.
	 */
	private SeekBar mSeekBar;
	/**
	 * Bottom "more" button. When logged out it gets the exit background, and onClick finishes the
	 * activity instead of opening the panel.
	 */
	private Button mBtnMore;
	private TextView mCurrentTimeView;
	private Button mBtnBigPopLeft;
	private Button mBtnBigPopRight;
	/**
	 * Bottom "more" panel with two pages, layout_more0 and layout_more1. btn_more_share and
	 * btn_more_back swap between them, and showBottomMore resets to the first page when it opens.
	 */
	private LinearLayout mLayoutMore;
	/**
	 * Comment list with a load-more footer. Its DataLoader asks for the next page while the footer
	 * is attached.
	 */
	private MyListView mListQueue;
	/**
	 * The moderator figure on the stage, made visible by judgePhase once the phase is above 0.
	 */
	private LinearLayout mViewMaster;	// 阶段图
	private LinearLayout mLayoutHead;
	/**
	 * Expandable chat replay area. mIsExpand tracks whether it is shown, and
	 * changeMessageScrollView animates it.
	 */
	private LinearLayout mLayoutMessage;
	/**
	 * Row of head images, one per guest slot. setLuckHeadView clears it, and setAllHeadViews or
	 * setOldAllHeadViews rebuilds it.
	 */
	private LinearLayout mLayoutHeadList;
	private LayoutInflater mLayoutInflater;
	private SeekBar mSeekBarPhase;
	/**
	 * Scroll container around mScrollList. playNextAudio and RunnalbleScroll move it so the
	 * playing row stays in view.
	 */
	private ScrollView mScrollView;
	private TextView mTextPhase;
	/**
	 * Single-card guest info layer, used for female guests with no friend impressions (see
	 * showFemaleInfoView).
	 */
	private RelativeLayout mLayoutGuestInfo;
	private LinearLayout mLayoutMaleGuestInfo;
	private LinearLayout mLayoutFemaleGuestInfo;
	/**
	 * Male figure at the bottom of the stage. judgePhase makes it visible for phases 1 to 14, and
	 * showFinalResult hides it again.
	 */
	private LinearLayout mViewMale;
	private LinearLayout mViewTopMale;  // 上一个男嘉宾显示的区域
	/**
	 * Chosen female guest's figure in the top pair. showFinalResult shows it next to mViewTopMale.
	 */
	private LinearLayout mViewTopGuest;
	private LinearLayout mLEDModerator;	// LED-主持
	private LinearLayout mLEDLeft;		// LED-左
	private LinearLayout mLEDRight;		// LED-右
	/**
	 * Holds one row per chat message, with the load-more footer as the optional last child. A
	 * row's child index equals the message index used by mPlayingIndex and mChatHeightList, so
	 * rows must be added in order and never reordered.
	 */
	private LinearLayout mScrollList;
	/**
	 * "Load more messages" row. updateMessageView appends it after a full page of 25,
	 * loadNextScreen clicks it automatically, and onClick matches it by the id
	 * item_loading_message.
	 */
	private View mMessageFooterView;
	/**
	 * Footer of the comment list, tagged "load_more_tag". showDiscussList keeps it only after a
	 * full page of 25 comments.
	 */
	private View mFooterView;
	private Button mBtnMoreGift;

	/**
	 * Adapter for the gift rows. It is rebuilt by every showGiftsView call, and its clearListMap
	 * is called whenever the gift panel closes.
	 */
	private MyGiftAdapter mGiftAdapter;
	private MyAdapter mAdapter;
	/**
	 * Created on the first non-empty comment page and reused afterwards. setCurrentAllItem(0)
	 * together with mDiscussItems.clear() empties it without recreating it.
	 */
	private DiscussAdapter mListAdapter = null;

	/**
	 * Despite the comment, these are the page indicator dots under the male info pager.
	 * MyOnPageChangeListener gives the selected page v450_bg_016 and every other page v450_bg_017.
	 */
	private ImageView[] mImageViews;	// 灯LED
	private ImageView[] mImageViewsFemale;	// 灯LED(女)
	
	/**
	 * Three pages in TypeInfo ordinal order: basic info, more info and friend impressions.
	 * initMaleInfoView builds them once, and showMaleGuestInfoView refills them each time the card
	 * opens.
	 */
	private ArrayList<View> mPageViews = new ArrayList<View>(); 	// 男嘉宾 LED pager

	/**
	 * Two pages for female cards: basic info and friend impressions.
	 */
	private ArrayList<View> mPageViewsFemale = new ArrayList<View>();

	/**
	 * Comment page to request next. It is reset to 1 on every refresh and raised by
	 * showDiscussList after each successful page.
	 */
	private int mCurrentPageNumber = 1;	// 页码
	private boolean mIsPlaying = false;		// 是否在播放音频(排队或者房）

	private LoveUser mMyGuest;		// 我自己； 自己是嘉宾或者房间的听众
	/**
	 * Male guest of the round, split off from the guest list by setGusetData. It is null until a
	 * round loads and again after resetViews, so LED and chat code that reads it depends on that
	 * load.
	 */
	private LoveUser mManGuest;		// 当前男嘉宾信息
	private int mTypeQueue = 1;			// 排队类型
	
	/** 我的用户ID */
	private long mUserId;

	/** 首页-留言-左 - 左间距 */
	private int mMessageLeft_LeftMargin = 0;
	/** LED灯-高度 */
	private int mLightHeight = 112;
	/** 首页-留言-左 - 宽度 */
	private int mMessageW = 612;
	/** 嘉宾信息-宽度 */
	private int mGuestInfoW = 508;
	/** 嘉宾信息-高度 */
	private int mGuestInfoH = 378;
	/** 主持信息-高度 */
	private int mMasterInfoH = 240;
	/** 嘉宾信息图-宽度 */
	private int mGuestInfo_PhotoW = 104;
	/** 嘉宾信息图-高度 */
	private int mGuestInfo_PhotoH = 140;
	/** 排队-宽度 */
	private int mPopW = 432;
	/** 排队-高度 */
	private int mPopH = 230;
	/** 宝贝心-宽度 */
	private int mHeartW = 460;
	/** 宝贝心-高度 */
	private int mHeartH = 155;
	/** 阶段人员区高度 */
	private int mPersonnelHeight = 190;
	/** 阶段图的高度 */
	private int mMasterHeight = 186;
	/** 阶段图的宽度 */
	private int mMasterWeight = 110;	
	/** 公共-头图-宽度 */
	private int mHeadWidth = 62;
	/** 公共-头图-高度 */
	private int mHeadHeight = 62;
	/** 头图-男嘉宾-宽度 */
	private int mVipManWidth = 104;
	/** 头图-男嘉宾-高度 */
	private int mVipManHeight = 130;
	/** 公共头图-下主持剪头顶部间距 */
	private int mCutDownTopMargin = 0;
	/** 公共头图-上主持-顶部间距 */
	private int mTopManTopMargin = 0;
	/** 公共头图-底部 - 高度 */
	private int mBottomHeight = 97;
	/** 嘉宾头图-高度差 */
	private int mHeadHeightMargin = 4;
	/** 阶段图-边距 */
	private int mStageMargin = 20;
	/** 阶段图-LED间距-左 */
	private int mStageLedMarginLeft = 0;
	/** 阶段图-LED间距-右 */
	private int mStageLedMarginRight = 0;
	/** 嘉宾-Right边距 */
	private int mGuestRightMargin = 20;
	/** 起始-亮灯坐标 */
	private int mStartLightIndex = 0;
	/** 礼物view-水平间距 */
	private int mGridHorizontalSpace = 20;
	/** 礼物view-垂直间距 */
	private int mGridVerticalSpace = 20;
	/** 礼物个体-宽度 */
	private int mGridItemWidth = 150;
	/** 当前选中的题目index */
	private int mSelectQuestionIndex = -1;
	/** 阶段图偏移量0 */
	private int mOffset0 = 19;
	/** 阶段图偏移量1 */
	private int mOffset1 = 32;
	/** 阶段图偏移量2 */
	private int mOffset2 = 46;
	/** 阶段图偏移量3 */
	private int mOffset3 = 55;
	/** 阶段图偏移量4 */
	private int mOffset4 = 65;
	/** 阶段图偏移量5 */
	private int mOffset5 = 70;
	/** 阶段图led间距-top */
	private int mQuestionTopLedMargin = 8;
	/** 公共头图文字间距-top */
	private int mResultTopMargin = 36;
	/** 公共头图背景图-宽 */
	private int mResultBgW = 480;
	/** 公共头图背景图-高 */
	private int mResultBgH = 217;
	/** 阶段图-led-padding */
	private int mStageLedPadding = 120;
	/** 阶段图-人物背景-正常 */
	private int mStagePersonalBgNormal = R.drawable.v450_stage_a;
	/** 阶段图-人物背景-已死 */
	private int mStagePersonalBgDead = R.drawable.v450_stage_b;
	/** 阶段图-人物背景-暖色 */
	private int mStagePersonalBgWarm = R.drawable.v450_stage_c;
	/** 正在播放音频的索引 */
	private int mPlayingIndex = 0;
	/** 待播放的索引 */
	private int mTempPlayingIndex = -1;
	/** listview-item高度 */
	private int mItemHeight = 90;
	/** listview-item图片高度 */
	private int mItemImgHeight = 90;
	/** 当前item的宽度 */
	private int mItemLetterWidth = 90;
	/** 开始ListView的滚动距离 */
	private int mStartScrollY = 0;
	/** 待选中的index */
	private int mSelectGiftIndex = -1;
	/** 礼物面板-宽度 */
	private int mGiftViewW = 800;
	/** 礼物面板-高度 */
	private int mGiftViewH = 680;
	/** 礼物元素宽度 */
	private int mGiftItemW = 150;

	/** 聊天区域 - 宽度 */
	private int mDiscussWidth = 500;

	/** 嘉宾头图-间距(底部button的20%) */
	private int mHeadVPadding0 = 8;
	/** 嘉宾头图-间距(底部button的80%) */
	private int mHeadVPadding1 = 1;
	/** 嘉宾头图-间距(整体的10%) */
	private int mHeadVPadding2 = 18;

	
	/** 音频时间 */
	private int mProgressTime;
	/** 阶段图-标签时间 */
	private int mPhaseTime;
	
	/** 倒计时时间 */
	private int mCutDownTime = 0;
	
	/** 权重值 */
	private int mMyWeight = 0;
	/** 我的队列位置 */
	private int mMyPosition = 0;
	/** 我自己前面的等待音频 */
	private int mMyWaitingCount = 0;
	/** 困难-总分 */
	private int mTotalScore = 0;

	/** 请求类型 */
	private TypeRequest mRequestType = TypeRequest.none;
	/** 我的积分 */
	private long mMyIntegral = 0;
	/** 我的人民币 */
	private double mMyMoney = 0;
	/** 举手时间 */
	private long mHandupTime = 0;
	
	/** 人数 */
	private int mLightCount = 0;

	/** 音频时长 */
	private long mMediaDuration = 0;

	/** 主持人Id */
	private String mHeartUserId = "";
	/** 坐了哥哥id */
	private String mFinalUserId = "";
	/** 只有一个哥哥 */
	private String mOnlyOneUserId = "";
	/** 为哥哥音频命名 */
	private String mAudiaName = "";

	private GroupMessage mTempGroupMsg;

	/** LoveUser个人列表 */
	private HashMap<String, LoveUser> mMapQueue;	
	/** Guests信息 */
	private HashMap<String, LoveUser> mMapGuests;
	/** Guests view信息 */
	private HashMap<String, View> mMapGuestViews;
	/** 头图集合 */
	private HashMap<String, View> mMapHeadViews;
	/** 编号对应的UserId */
	private HashMap<String, String> mMapNoToUserId;

	/** 聊天-Height数组 */
	private ArrayList<Integer> mChatHeightList;

	/** 线程池 */
	private ExecutorService mExecutorService;

	/**
	 * Round being shown, stored by LuckTask only when the round has ended and is past phase 0.
	 * Rendering, sharing and gift purchases read phase, guests, moderator and ids from it, so most
	 * handlers expect a loaded round.
	 */
	private LoveCityRound mLoveRound;
	/**
	 * Room event of the round. It comes either from DouDouYouApp temp data in onCreate or from
	 * EventRoomTask. Its id keys the comment list and it supplies the moderators and the
	 * background music.
	 */
	private RoomEvent mRoomEvent;
	/**
	 * User whose info card is open. loadGuestInfo sets it, the close handlers clear it, and
	 * showResponseInfo updates its follow relation.
	 */
	private LoveUser mWatchingUser;
	
	/** ListView集合 */
	private ArrayList<HashMap<String, Object>> mItems;
	/**
	 * Rows of the comment list. Each map uses the keys written by addDiscussItme and read back by
	 * the DiscussAdapter click handlers (Comment_CreatorId, Have_Lovefate, Comment_Id,
	 * Text_NickName).
	 */
	private ArrayList<HashMap<String, Object>> mDiscussItems;
	
	// 礼物
	private ArrayList<HashMap<String, Object>> mGiftsItems;
	/** 存储聊天记录 */
	private ArrayList<GroupMessage> mGroupMessageList;

	/**
	 * Player for one chat clip. playAudio creates a new one for every clip and releases it on
	 * completion, on an IOException and in stopPlayer.
	 */
	private MediaPlayer mMediaPlayer;		// 当前音频播放
	/**
	 * Background music player. playBgAudio creates it once, its completion listener restarts it
	 * while music is on, and onDestroy releases it.
	 */
	private MediaPlayer mMediaBgPlayer;		// 背景音乐
	private AACPlayer mAacPlayer;			// 当前音频播放

	/**
	 * Gift list from GiftTask. Group 0 holds the integral gifts and group 1 the rest, so getGift
	 * and the price checks index into exactly these two groups.
	 */
	private GiftGroup mGiftGroup;
	
	private TextView mViewRecord = null;		// 录音弹框
	private View mLayoutRecord = null;
	
	private long mRecordTime = 0;	// 录音时间
	private PopupWindow mPopWindow = null;
	
	/** 弹出窗口-类型 */
	private TypeBigPopView mTypeBigPop;
	
	/**
	 * Taken from the intent extras, with -1 when absent. With a round id the round loads directly;
	 * with only an event id the event is fetched first to find its current round.
	 */
	private long mEventId = -1;
	private long mRoundId = -1;
	
	/**
	 * True until the first onResume ends. It keeps onResume from refreshing balances and
	 * restarting playback right after onCreate.
	 */
	private boolean mIsFrist = true;
	/** 当前是否是观众(true-观众) */
	private boolean mIsWatcher = false;
	/** 需要刷新下页面 */
	private boolean mIsNeedRefresh = false;
	/** 是否点击了其他的区域 */
	private boolean mIsClicked = false;
	
	private ViewPager mViewPager = null;
	private ViewPager mViewPagerFemale = null;
	/**
	 * True while the chat list is expanded. responseOnClick and playNextAudio use it to choose the
	 * row inside the list or the bottom strip as the audio target, and the bottom audio button
	 * ignores taps while it is true.
	 */
	private boolean mIsExpand = false;
	
	/**
	 * Target user for follow, profile and gift actions. -1 means none, and for gifts -1 means "all
	 * guests", which multiplies the price by the guest count.
	 */
	private long mWatchUserId;
	/** 现在看到的页面容量 */
	private int currentMessagePageNum = 1;
	/**
	 * Pending share kind set by clickShareToWeixin: 0 for the friend share, 1 for the timeline
	 * share, -1 when nothing is pending. onResume reads it once after a reported success and
	 * resets it.
	 */
	private int shareToWxType = -1;
	
	/** 当前英雄是男嘉宾 */
	private boolean mIsMalePager = false;
	
	/** 购买道具，是否发消息？（同时点了发送语音和购买道具，需要发送语音成功才能进行购买道具的操作） */
	private boolean mIsBuyGift = true;
	/** 购买类型（音锤 - 挂机 - 定音）*/
	private int mBuyType = 0;
	
	/**
	 * True when the user turned background music off from the "more" panel. playBgAudio, onResume
	 * and the music completion listener check it before starting playback.
	 */
	private boolean mCloseMusic = false;
	/** 背景音乐，暂停结束标记 */
	private boolean mPauseMusic = false;
	/** 说话中 */
	private boolean mSpeaking = false;
	
	/**
	 * Shared by every head image in the guest row. The image's tag holds the guest id as a string,
	 * which is the key into mMapGuests.
	 */
	View.OnClickListener mHeadOnClickListener;
	
	/**
	 * Read once in initViews. Every size bucket in adjustViewSize, adjustOldHeadSize and
	 * adjustOldPeopleSize is chosen from the height.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	
	/** Handler-调整锦鲤布局 */
	private Handler mHandler;
	
	/**
	 * 滚动到底部
	 */
	private Runnable mScrollToBottom;
	
	/**
	 * 滚动ListView
	 */
	private Runnable RunnalbleScroll;
	
	/** 主要为了音频监听 */
	View.OnClickListener mInfoOnClickListener;
	
	/**
	 * Message 0 means "advance to the next chat item". playNextAudio sends it 2000 ms later for
	 * non-audio rows, and manual taps and pauses remove it so the auto-advance cannot race them.
	 */
	private Handler mHandlerAudio;
	
	/** 传音动画 */
	private Runnable RunnalbleSeekBar;
	
	/**
	 * Close button listener on the pager cards. It resets the watched user and clears page 0 of
	 * whichever pager mIsMalePager says is open.
	 */
	View.OnClickListener mHideInfoOnClickListener;
	
	/**
	 * Receives the comment page from the executor job in setRequestDiscuss and applies it on the
	 * main thread.
	 */
	Handler mHandlerDiscuss;

    /**
     * Creates every collection, handler and listener before onCreate runs, so init and the tasks
     * can use them at once. The handlers are built here and so bind to the thread that constructs
     * the activity.
     */
    public PreviousLuckCityRoundActivity() {
        mTempGroupMsg = null;

        mMapQueue = new HashMap<>();
        mMapGuests = new HashMap<>();
        mMapGuestViews = new HashMap<>();
        mMapHeadViews = new HashMap<>();
        mMapNoToUserId = new HashMap<>();
        mChatHeightList = new ArrayList<>();

        // Fixed pool of ten threads used only for comment loading. onDestroy shuts it down.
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

        // Logged-out viewers get the sign-in dialog. Otherwise the tapped head's tag, the guest
        // id, selects the guest whose card opens.
        mHeadOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((!DouDouYouApp.getInstance().getLoginState())){
                    showDialog(DIALOG_SIGNIN);
                }else{
                    // Empty slots have no tag, so a tap on them does nothing.
                    if(view.getTag() == null)return;
                    showFemaleInfoView(mMapGuests.get(String.valueOf(view.getTag())));
                }
            }
        };
        // handleMessage adds nothing, so this handler serves as a post/postDelayed target for the
        // runnables and share delays.
        mHandler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
			    super.handleMessage(msg);
					
		    }
        };

        mScrollToBottom = new Runnable() {
            public void run() {
                int n = (mScrollList.getMeasuredHeight() - mScrollView.getHeight());
                if (n > 0) {
                    mScrollView.scrollTo(0, n+15);
                }
            }
        };

        // Scrolls the list so the playing row is at the top, assuming uniform row height. For
        // example, mItemHeight 100 and mPlayingIndex 3 give a scroll of 300.
        // changeMessageScrollView posts it 200 ms after the list expands.
        RunnalbleScroll = new Runnable() {
            public void run() {
                mStartScrollY = mItemHeight * mPlayingIndex;
                mScrollView.scrollTo(0, mStartScrollY);
            }
        };

        // Shared click handler for the buttons and photos on the guest info cards. It dispatches
        // on the view id, and most branches hide the open cards before starting another screen.
        mInfoOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId()== R.id.img_head
                        ||view.getId()== R.id.img_photo0
                        ||view.getId()== R.id.img_photo1
                        ||view.getId()== R.id.img_photo2
                        ||view.getId()== R.id.img_photo3){

                    // Only viewers who passed love-fate authentication may open the photo gallery;
                    // others see the credibility cue instead.
                    if(DouDouYouApp.getInstance().getCurrentProfile().getUser().getIsLoveFateAuthenticate() == 1){
                        if(view.getTag() == null)return;
                        try {
                            // The tag is the start position in the gallery list: 0 for the head
                            // image and 1 to 4 for the photos (see loadGuestInfo). The list puts
                            // the avatar first when it is non-empty, so with an avatar and three
                            // photos, tag 2 opens the second photo.
                            int frist = Integer.valueOf(String.valueOf(view.getTag()));

                            ArrayList<String> images = new ArrayList<String>();
                            String [] photos = null;
                            String headIcon = mWatchingUser.getApplicant().getAvatar();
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

                            // The cards are hidden after the gallery starts, which also drops
                            // their bitmaps.
                            hideLayoutGuestInfo();
                            hideManGuestInfo();
                            hideFemaleGuestInfo();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        //can not show info
                        mTypeBigPop = TypeBigPopView.credibility;
                        // Sets mTypeBigPop first, so that handleBigPoPYes sends the user to the
                        // authentication profile screen.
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


                    // Opens the gift panel for mWatchUserId, the user whose card was open.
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

                    // The impressions screen receives mUserId, the signed-in user's own id.
                    Bundle bundle = new Bundle();
                    bundle.putLong("key_userid",mUserId);
                    Intent myImpress = new Intent(PreviousLuckCityRoundActivity.this, FriendsImpressionActivity.class);
                    myImpress.putExtras(bundle);
                    startActivity(myImpress);

                }else if(view.getId()== R.id.btn_get_certifity){
                    //查看认证信息

                    DouDouYouApp.getInstance().setTempData(DouDouYouApp.getInstance().getCurrentProfile().getUser());
                    // Request code 20007 is used here and in handleBigPoPYes for the
                    // authentication profile screen.
                    startActivityForResult(new Intent(PreviousLuckCityRoundActivity.this,PreviewProfileLoveInfoActivity.class), 20007);


                    hideManGuestInfo();
                }
            }
        };
	
	    // Runs on the main thread, so playNextAudio can touch the views directly.
	    mHandlerAudio = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                playNextAudio();
            }
	    };


    
	    // Each run calls setSeekBarProgress, which posts this runnable again every 20 ms until the
	    // clip nears its end.
	    RunnalbleSeekBar = new Runnable() {
		    public void run() {
			    setSeekBarProgress();
		    }
	    };


        mHideInfoOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The close button of either pager card clears the watched user, then releases
                    // page 0's head and photo drawables so the bitmaps can be collected.
                    if(view.getId() == R.id.btn_close_info){
                        View view_clear = null;
                        if(mIsMalePager){
                            hideManGuestInfo();
                            mWatchingUser = null;
                            mWatchUserId = -1;
                            // TypeInfo.values()[0].ordinal() is 0, the basic info page that holds
                            // the images.
                            view_clear = mPageViews.get(TypeInfo.values()[0].ordinal());
                        }else{
                            hideFemaleGuestInfo();
                            mWatchingUser = null;
                            mWatchUserId = -1;
                            view_clear = mPageViewsFemale.get(TypeInfo.values()[0].ordinal());
                        }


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

        // Clears the mIsClicked debounce before showing the page, so refresh and discuss taps work
        // again once a load finishes.
        mHandlerDiscuss = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                LoveActivitys tempActivitys = (LoveActivitys)msg.obj;
                mIsClicked = false;
                updateFootViewStatus(false);
                showDiscussList(tempActivitys);
                showWatchLoading(false);
            }
        };
    }

	/**
	 * Head height and gap for the twelve-slot layout, chosen by screen height. The exact 1080 test
	 * comes before the general ">720" test, so 1080 gets 145/10 while 800 gets 100/6. A height of
	 * 0 or less keeps the field defaults.
	 */
	private void adjustOldHeadSize() {
		if (mScreenHeight > 0 && mScreenHeight <= 320) {
			mHeadHeight = 40;
			mHeadHeightMargin = 0;
		} else if (mScreenHeight > 320 && mScreenHeight <= 480) {
			mHeadHeight = 62;
			mHeadHeightMargin = 4;
		} else if (mScreenHeight > 480 && mScreenHeight <= 640) {
			mHeadHeight = 80;
			mHeadHeightMargin = 0;
		} else if (mScreenHeight > 640 && mScreenHeight <= 720) {
			mHeadHeight = 100;
			mHeadHeightMargin = 6;
		} else if (mScreenHeight == 1080) {
			mHeadHeight = 145;
			mHeadHeightMargin = 10;
		} else if (mScreenHeight > 720) {
			mHeadHeight = 100;
			mHeadHeightMargin = 6;
		}
	}

	/**
	 * Sets every pixel size used by the layout from the screen height bucket: up to 320, up to
	 * 480, up to 640, up to 720, exactly 1080, then any other height above 720. The order matters
	 * because 1080 would also match ">720". It must run before any view is sized, which initViews
	 * ensures.
	 */
	private void adjustViewSize() {
		if (mScreenHeight > 0 && mScreenHeight <= 320) {
			mLightHeight = 112;
			mMessageW = 204 * 3;
			mGuestInfoW = 120 * 3;
			mGuestInfoH = 280;
			mMasterInfoH = 200;
			mGuestInfo_PhotoW = 60;
			mGuestInfo_PhotoH = 80;
			mPopW = 320;
			mPopH = 180;
			mPersonnelHeight = 190;
			mHeadWidth = 50;
			mHeadHeight = 65;
			mHeadHeightMargin = 8;
			mStageMargin = 30;
			mStageLedMarginLeft = 60;
			mStageLedMarginRight = 20;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 10;
			mGridVerticalSpace = 5;
			mGridItemWidth = 96 + 4;
			mGuestRightMargin = 10;
			mOffset0 = 6 + 10;
			mOffset1 = 28;
			mOffset2 = 38;
			mOffset3 = 44;
			mQuestionTopLedMargin = 5;
			mMessageLeft_LeftMargin = 0;
			mItemHeight = 80;
			mItemImgHeight = 120;
			mItemLetterWidth = 100;
			mGiftViewW = 380;
			mGiftViewH = 280;
			mGiftItemW = 90;
			mBottomHeight = 45;
			// Top margin of the cut-down LED row: toolbar height plus a gap plus a head height. In
			// the 480 bucket that is 65 + 30 + 104 = 199, and the top pair sits 75 lower at 274.
			mCutDownTopMargin = mBottomHeight + 30 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 46;
			mDiscussWidth = 300;
			mHeadVPadding0 = 5;
			mHeadVPadding1 = 1;
			mHeadVPadding2 = 11;
		} else if (mScreenHeight > 320 && mScreenHeight <= 480) {
			mLightHeight = 112;
			mMessageW = 204 * 3;
			mGuestInfoW = 520;
			mGuestInfoH = 430;
			mMasterInfoH = 260;
			mGuestInfo_PhotoW = 98;
			mGuestInfo_PhotoH = 120;
			mPopW = 460;
			mPopH = 270;
			mPersonnelHeight = 190;
			mHeadWidth = 80;
			mHeadHeight = 104;
			mHeadHeightMargin = 11;
			mStageMargin = 50;
			mStageLedMarginLeft = 110;
			mStageLedMarginRight = 50;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 20;
			mGridVerticalSpace = 20;
			mGridItemWidth = 150;
			mGuestRightMargin = 30;
			mOffset0 = 27;
			mOffset1 = 45;
			mOffset2 = 59;
			mOffset3 = 68;
			mQuestionTopLedMargin = 5;
			mMessageLeft_LeftMargin = 0;
			mItemHeight = 80;
			mItemImgHeight = 200;
			mItemLetterWidth = 150;
			mGiftViewW = 600;
			mGiftViewH = 420;
			mGiftItemW = 130;
			mBottomHeight = 65;
			mCutDownTopMargin = mBottomHeight + 30 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 75;
			mDiscussWidth = 500;
			mHeadVPadding0 = 8;
			mHeadVPadding1 = 1;
			mHeadVPadding2 = 18;
		} else if (mScreenHeight > 480 && mScreenHeight <= 640) {
			mLightHeight = 149;
			mMessageW = 650;
			mGuestInfoW = (int) (272 * 2.5f);
			mGuestInfoH = 540;
			mMasterInfoH = 340;
			mGuestInfo_PhotoW = 120;
			mGuestInfo_PhotoH = 150;
			mPopW = 560;
			mPopH = 320;
			mPersonnelHeight = 280;
			mHeadWidth = 102;
			mHeadHeight = 130;
			mHeadHeightMargin = 16;
			mStageMargin = 60;
			mStageLedMarginLeft = 150;
			mStageLedMarginRight = 60;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 40;
			mGridVerticalSpace = 50;
			mGridItemWidth = 190;
			mGuestRightMargin = 40;
			mOffset0 = 50;
			mOffset1 = 74;
			mOffset2 = 93;
			mOffset3 = 103;
			mQuestionTopLedMargin = 1;
			// Centres the message column and subtracts the LED height. With width 960, mMessageW
			// 650 and mLightHeight 149, the result is ((960 − 650) / 2 − 149) / 2 = 3.
			mMessageLeft_LeftMargin = ((mScreenWidth - mMessageW) / 2 - mLightHeight) / 2;
			mItemHeight = 90;
			mGiftViewW = 720;
			mGiftViewH = 540;
			mGiftItemW = 170;
			mBottomHeight = 75;
			mCutDownTopMargin = mBottomHeight + 30 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 125;
			mDiscussWidth = 700;
			mHeadVPadding0 = 10;
			mHeadVPadding1 = 1;
			mHeadVPadding2 = 20;
		} else if (mScreenHeight > 640 && mScreenHeight <= 720) {
			mLightHeight = 149;
			mMessageW = 225 * 4;
			mGuestInfoW = 830;
			mGuestInfoH = 640;
			mMasterInfoH = 400;
			mGuestInfo_PhotoW = 160;
			mGuestInfo_PhotoH = 200;
			mPopW = 760;
			mPopH = 360;
			mPersonnelHeight = 385;
			mHeadWidth = 130;
			mHeadHeight = 170;
			mHeadHeightMargin = 20;
			mStageMargin = 140;
			// Places the LED block from the space left beside eight heads and seven gaps. With
			// width 1280, that is 1280 − (130·8 + 20·7) = 100, halved to 50, plus 90 gives 140 on
			// the left; the right side adds 30 instead, giving 80.
			mStageLedMarginLeft = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 90;
			mStageLedMarginRight = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 30;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 40;
			mGridVerticalSpace = 30;
			mGridItemWidth = 194;
			mGuestRightMargin = 50;
			mOffset0 = 56;
			mOffset1 = 80;
			mOffset2 = 95;
			mOffset3 = 105;
			mQuestionTopLedMargin = 15;
			mMessageLeft_LeftMargin = ((mScreenWidth - mMessageW) / 2 - mLightHeight) / 2;
			mItemHeight = 100;
			mItemImgHeight = 350;
			mItemLetterWidth = 200;
			mGiftViewW = 900;
			mGiftViewH = 680;
			mGiftItemW = 240;
			mBottomHeight = 100;
			mCutDownTopMargin = mBottomHeight + 40 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 110;
			mDiscussWidth = 800;
			mHeadVPadding0 = 18;
			mHeadVPadding1 = 5;
			mHeadVPadding2 = 28;
		} else if (mScreenHeight == 1080) {
			mLightHeight = 149;
			mMessageW = 225 * 4;
			mGuestInfoW = 295 * 4;
			mGuestInfoH = 900;
			mMasterInfoH = 550;
			mGuestInfo_PhotoW = 220;
			mGuestInfo_PhotoH = 270;
			mPopW = 1000;
			mPopH = 560;
			mPersonnelHeight = 385;
			mHeadWidth = 180;
			mHeadHeight = 228;
			mHeadHeightMargin = 30;
			mStageMargin = 150;
			mStageLedMarginLeft = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 100;
			mStageLedMarginRight = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 30;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 40;
			mGridVerticalSpace = 30;
			mGridItemWidth = 260;
			mGuestRightMargin = 80;
			mOffset0 = 70;
			mOffset1 = 115;
			mOffset2 = 140;
			mOffset3 = 160;
			mQuestionTopLedMargin = 15;
			mMessageLeft_LeftMargin = ((mScreenWidth - mMessageW) / 2 - mLightHeight) / 2;
			mItemHeight = 150;
			mItemImgHeight = 500;
			mItemLetterWidth = 200;
			mGiftViewW = 1180;
			mGiftViewH = 850;
			mGiftItemW = 280;
			mBottomHeight = 150;
			mCutDownTopMargin = mBottomHeight + 80 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 185;
			mDiscussWidth = 1100;
			mHeadVPadding0 = 20;
			mHeadVPadding1 = 5;
			mHeadVPadding2 = 40;
		} else if (mScreenHeight > 720) {
			mLightHeight = 149;
			// The message column takes two thirds of the width here, for example 853 on a
			// 1280-wide screen.
			mMessageW = mScreenWidth * 2 / 3;
			mGuestInfoW = 205 * 4;
			mGuestInfoH = 660;
			mMasterInfoH = 400;
			mGuestInfo_PhotoW = 160;
			mGuestInfo_PhotoH = 200;
			mPopW = 600;
			mPopH = 300;
			mPersonnelHeight = 285;
			mHeadWidth = 130;
			mHeadHeight = 170;
			mHeadHeightMargin = 20;
			mStageMargin = 115;
			mStageLedMarginLeft = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 100;
			mStageLedMarginRight = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 30;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 40;
			mGridVerticalSpace = 50;
			mGridItemWidth = 200;
			mGuestRightMargin = 32;
			mOffset0 = 47;
			mOffset1 = 60;
			mOffset2 = 73;
			mOffset3 = 80;
			mQuestionTopLedMargin = 15;
			mMessageLeft_LeftMargin = ((mScreenWidth - mMessageW) / 2 - mLightHeight) / 2;
			mItemHeight = 100;
			mGiftViewW = 900;
			mGiftViewH = 680;
			mGiftItemW = 240;
			mBottomHeight = 100;
			mCutDownTopMargin = mBottomHeight + 40 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 110;
			mDiscussWidth = 900;
		}
	}

	/**
	 * Adds a comment to the discussion list.
	 * 
	 * @param pComment the comment to show
	 * @param isFirst whether to insert it at the top of the list
	 */
	private void addDiscussItme(Comment pComment, boolean isFirst) {

		// Keys must match the from-array given to DiscussAdapter in showDiscussList and the keys
		// its click handlers read back.
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = pComment.getCreator().getUrl();
		// No avatar URL falls back to a gender drawable, avatar_m for gender 1 and avatar_f
		// otherwise. A URL has its "origin" segment swapped for "64", the rewrite used for small
		// avatars across this class.
		if (url == null || "".equals(url)) {
			map.put("Image_CreatorHeadIcon",
					pComment.getCreator().getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
		} else
			map.put("Image_CreatorHeadIcon", (url.replace("origin",
    			     String.valueOf(64))));
		// Text_CreatorName
		String creatorName = "";
		Creator replyUser = pComment.getReplyUser();
		// Replies use the activity_comment_format template with creator, replied-to user and body,
		// and also fill Text_Comment with the reply body. Plain comments carry only the creator
		// name and body, in the same colours.
		if (replyUser != null) {
			creatorName = MessageFormat.format(getString(R.string.activity_comment_format), "<font color='#ab4658'>"
					+ pComment.getCreator().getNickame() + "</font>", "<font color='#ab4658'>"
					+ replyUser.getNickame() + "</font>", " <font color='#ffffff'>"
					+ pComment.getLuckActivityBody() + "</font>");
			map.put("Text_Comment", pComment.getReplyBody());
		} else {
			creatorName = "<font color='#ab4658'>" + pComment.getCreator().getNickame() + "</font>"
					+ "<font color='#ffffff'> " + pComment.getLuckActivityBody() + "</font>";
		}

		// badge markers in front of the name, depending on the creator's flags
		map.put("Have_Lovefate", "false");
		// Picks one of three marker prefixes from the creator's authentication and impression
		// flags; creators with neither flag get no marker. Have_Lovefate records authentication
		// for DiscussAdapter, which opens the full card only for authenticated creators.
		if (pComment.getCreator().getIsLoveFateAuthenticate() == 1) {
			map.put("Have_Lovefate", "true");
			if (pComment.getCreator().getIsHasFriendImpression() == 1) {
				creatorName = "(mark2130838238)" + creatorName;
			} else {
				creatorName = "(mark2130838236)" + creatorName;
			}
		} else {
			if (pComment.getCreator().getIsHasFriendImpression() == 1) {
				creatorName = "(mark2130838237)" + creatorName;
			}
		}
		map.put("Text_CreatorName", creatorName);
		// Text_NickName
		map.put("Text_NickName", pComment.getCreator().getNickame());
		// Text_CreateTime
		SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
		// Adds SystemSettings.getDatetime() to the creation time before formatting, or 0 when
		// settings are missing, and appends the client platform label.
		map.put(
				"Text_CreateTime",
            Utils.TimeToShow(pComment.getCreateTime()
						+ (settings == null ? 0 : settings.getDatetime())) + " "
        + Utils.getPlatformType(pComment.getFromClient()));
		// Comment_Id
		map.put("Comment_Id", pComment.getId());
		// Comment_CreatorId
		map.put("Comment_CreatorId", pComment.getCreator().getId());
		// isFirst puts a newly posted comment at the top (from LUCK_TO_COMMENT); page loads append
		// at the end.
		if (isFirst) {
			mDiscussItems.add(0, map);
		} else {
			mDiscussItems.add(map);
		}
	}

	/**
	 * Adds one applicant row to the list.
	 * 
	 * @param pEventApplication the application to show
	 */
	private void addDiscussItme(EventApplication pEventApplication) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The row is added before it is filled, so KeyNum counts this row: the first row is "01"
		// and the tenth is "10".
		mDiscussItems.add(map);
		// KeyNum
		map.put("KeyNum", (mDiscussItems.size() < 10 ? "0" + mDiscussItems.size() : mDiscussItems.size() + ""));
		// KeyHeadUrl
		if (pEventApplication.getApplication().getAvatar() != null
				&& !"".equals(pEventApplication.getApplication().getAvatar()))
			map.put("KeyHeadUrl", (pEventApplication.getApplication().getAvatar().replace("origin",
					String.valueOf(64))));
		else {
			map.put("KeyHeadUrl", pEventApplication.getApplication().getGender() == 1 ? R.drawable.avatar_m
					: R.drawable.avatar_f);
		}
		// KeyName
		map.put("KeyName", pEventApplication.getApplication().getRealName());
		// KeyState
		if (mMapGuests.containsKey("" + (pEventApplication.getApplication().getId()))) {
			map.put("KeyState", getString(R.string.luck_applicant_state_doing));
		}
		// KeyUserId
		map.put("KeyUserId", (pEventApplication.getApplication().getId() + ""));
	}

	/**
	 * Lowers the background music to 0.2 while a clip plays and restores it to the app ring volume
	 * otherwise. It also tells the app-level player which mode applies. Player state errors are
	 * printed and ignored.
	 */
	private void adjustBgVolume() {
		try {
			if (mIsPlaying) {
				if (mMediaBgPlayer != null)
					mMediaBgPlayer.setVolume(0.2f, 0.2f);
				DouDouYouApp.getInstance().adjustPlayVolumn(true);
			} else {
				if (mMediaBgPlayer != null)
					mMediaBgPlayer.setVolume(DouDouYouApp.getInstance().getRingVolumn(), DouDouYouApp.getInstance()
							.getRingVolumn());
				DouDouYouApp.getInstance().adjustPlayVolumn(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stage offsets for the twelve-slot layout, six values rising toward the centre pair. The 1080
	 * and ">720" buckets leave mStageMargin at whatever adjustViewSize set.
	 */
	private void adjustOldPeopleSize() {
		if (mScreenHeight > 0 && mScreenHeight <= 320) {
			mOffset0 = 6 + 10;
			mOffset1 = 30;
			mOffset2 = 40;
			mOffset3 = 48;
			mOffset4 = 55;
			mOffset5 = 60;
			mGuestRightMargin = 10;
			mStageMargin = 10;
		} else if (mScreenHeight > 320 && mScreenHeight <= 480) {
			mOffset0 = 18;
			mOffset1 = 36;
			mOffset2 = 50;
			mOffset3 = 60;
			mOffset4 = 70;
			mOffset5 = 75;
			mGuestRightMargin = 17;
			mStageMargin = 20;
		} else if (mScreenHeight > 480 && mScreenHeight <= 640) {
			mOffset0 = 36;
			mOffset1 = 59;
			mOffset2 = 77;
			mOffset3 = 93;
			mOffset4 = 103;
			mOffset5 = 107;
			mGuestRightMargin = 20;
			mStageMargin = 30;
		} else if (mScreenHeight > 640 && mScreenHeight <= 720) {
			mOffset0 = 24;
			mOffset1 = 49;
			mOffset2 = 67;
			mOffset3 = 83;
			mOffset4 = 95;
			mOffset5 = 102;
			mGuestRightMargin = 32;
			mStageMargin = 60;
		} else if (mScreenHeight == 1080) {
			mOffset0 = 46;
			mOffset1 = 76;
			mOffset2 = 98;
			mOffset3 = 118;
			mOffset4 = 132;
			mOffset5 = 140;
			mGuestRightMargin = 40;
		} else if (mScreenHeight > 720) {
			mOffset0 = 16;
			mOffset1 = 26;
			mOffset2 = 35;
			mOffset3 = 43;
			mOffset4 = 50;
			mOffset5 = 56;
			mGuestRightMargin = 10;
		}
	}

    /**
     * Builds one chat row and records its height in mChatHeightList. The sender is checked as male
     * guest, then female guest, and otherwise treated as a moderator, with the round's small
     * moderator image as the fallback avatar. It returns null when inflation itself fails, and the
     * caller skips null rows.
     */
    private View getChatMessageRecord(final GroupMessage mGroupMessage) {
        View convertView = null;
        try {
            long fromID = mGroupMessage.getFromUserId();
            convertView = mLayoutInflater.inflate(R.layout.item_chat_luck_city, null, false);
            convertView.setTag(mGroupMessage);
            // Child count before this row is added, which is the row's own index in mScrollList.
            // It is stored as the second element of the audio tag and parsed back as the play
            // index in responseOnClick.
            final String _tagID = "" + mScrollList.getChildCount();
            String url = "";
            boolean isSelf = false;
            // Messages from the male guest get the bg_0021 frame; everyone else gets bg_0020.
            if (mManGuest != null && fromID == mManGuest.getId()) {
                url = mManGuest.getApplicant().getAvatar();
                isSelf = true;
                ((TextView) convertView.findViewById(R.id.text_male_num)).setText("" + mManGuest.getGuestNo());
                ((ImageView) convertView.findViewById(R.id.img_head_frame)).setBackgroundResource(R.drawable.v450_toolbar_avatar_c);
            } else if (mMapGuests.containsKey("" + fromID)) {
                url = mMapGuests.get("" + fromID).getApplicant().getAvatar();
                isSelf = false;
                ((TextView) convertView.findViewById(R.id.text_male_num)).setText("" + mMapGuests.get("" + fromID).getGuestNo());
                ((ImageView) convertView.findViewById(R.id.img_head_frame)).setBackgroundResource(R.drawable.v450_toolbar_avatar_b);
            } else {
                String modUrl = getModeratorUrl(fromID);
                url = "".equals(modUrl) ? mLoveRound.getModeratorSmall() : modUrl;
                ((TextView) convertView.findViewById(R.id.text_male_num)).setText(R.string.luck_master_label);
                ((ImageView) convertView.findViewById(R.id.img_head_frame)).setBackgroundResource(R.drawable.v450_toolbar_avatar_a);
            }
            final ImageView mImageView = (ImageView) convertView.findViewById(R.id.img_head);
            mImageView.setTag("" + fromID);
            mImageView.setBackgroundResource(isSelf ? R.drawable.bg_0021 : R.drawable.bg_0020);
            loadBitmap(mImageView, url.replace("origin", String.valueOf(64)), -1);

            TextView mTextView = (TextView) convertView.findViewById(R.id.text_msg);
            // Text rows add mItemLetterWidth to the running height list, so every row type
            // contributes exactly one entry and indexes stay aligned with the children.
            if (mGroupMessage.getMessageType() == ConstantUtil.MessageType.letter.ordinal()) {
                setChatItemHeightInList(mItemLetterWidth);
                mImageView.setImageResource(0);
                mTextView.setText(Utils.StringToCharSequence(Utils.trimString(mGroupMessage.getMessage())));
                mTextView.setVisibility(View.VISIBLE);
            } else if (mGroupMessage.getMessageType() == ConstantUtil.MessageType.audio.ordinal()) {
                // Audio rows default to mItemHeight and switch to mItemImgHeight when they carry a
                // photo. The same value is pushed into mChatHeightList so the scroll math in
                // playNextAudio matches the real layout.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, mItemHeight);

                convertView.findViewById(R.id.layout_audio).setVisibility(View.VISIBLE);
                loadMessageAudio(convertView.findViewById(R.id.img_audio), mGroupMessage.getMessageRemark(),
                        convertView.findViewById(R.id.img_photo), mGroupMessage.getImgUrl(), _tagID);
                if (mGroupMessage.getImgUrl() != null && !"".equals(mGroupMessage.getImgUrl())) {
                    setChatItemHeightInList(mItemImgHeight);
                    lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, mItemImgHeight);
                    convertView.findViewById(R.id.layout_photo).setVisibility(View.VISIBLE);
                    final ImageView imgV = (ImageView) convertView.findViewById(R.id.img_photo);
                    Bitmap bitmap = null;
                    // Loads the photo at size "300". A bitmap returned at once is shown straight
                    // away; otherwise the callback fills the image view when loading finishes.
                    bitmap = ImageLoader.getInstance().loadBitmap(mGroupMessage.getImgUrl().replace("origin", String.valueOf(300)),
                            new ImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap image, String imageURL) {
                                    imgV.setImageBitmap(image);
                                }
                            }, false);

                    if (bitmap != null) {
                        imgV.setImageBitmap(bitmap);
                    }
                } else {
                    setChatItemHeightInList(mItemHeight);
                    convertView.findViewById(R.id.layout_photo).setVisibility(View.GONE);
                }
                convertView.setLayoutParams(lp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Switches a head slot's look for the given state by toggling its frame, waiting box, heart
     * and hot badge. In phase 0 the normal state shows the heart overlay and the alternate frame.
     */
    private void changeFemaleState(View item, TypeFemale female) {
        try {
            if (female == TypeFemale.normal) {
                item.findViewById(R.id.layout_frame).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.GONE);

                item.findViewById(R.id.layout_hot).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_hot_inside).setVisibility(View.VISIBLE);

                if (mLoveRound.getPhase() == 0) {
                    item.findViewById(R.id.layout_frame).setBackgroundResource(R.drawable.v450_f_box_093x);
                    item.findViewById(R.id.img_heart).setVisibility(View.VISIBLE);
                    item.findViewById(R.id.img_heart).setBackgroundResource(R.drawable.v450_f_box_102x);
                } else {
                    item.findViewById(R.id.layout_frame).setBackgroundResource(R.drawable.v450_f_box_01);
                    item.findViewById(R.id.img_heart).setVisibility(View.GONE);
                }
            } else if (female == TypeFemale.close) {
                item.findViewById(R.id.layout_frame).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.GONE);
                item.findViewById(R.id.layout_hot).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_hot_inside).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_frame).setBackgroundResource(R.drawable.v450_f_box_092x);
            } else if (female == TypeFemale.waiting) {
                item.findViewById(R.id.layout_frame).setVisibility(View.GONE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setBackgroundResource(R.drawable.v450_f_box_04);
                ((TextView) item.findViewById(R.id.text_waiting)).setText("");
                ((TextView) item.findViewById(R.id.text_add_hot)).setText("");
                item.findViewById(R.id.layout_hot).setVisibility(View.GONE);
            } else if (female == TypeFemale.none) {
                item.findViewById(R.id.layout_frame).setVisibility(View.GONE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setBackgroundResource(R.drawable.v450_f_box_06);
                ((TextView) item.findViewById(R.id.text_waiting)).setText("");
                item.findViewById(R.id.layout_hot).setVisibility(View.GONE);
            } else if (female == TypeFemale.heart){
                item.findViewById(R.id.layout_frame).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.GONE);
                item.findViewById(R.id.img_heart).setVisibility(View.VISIBLE);
                item.findViewById(R.id.img_heart).setBackgroundResource(R.drawable.v450_f_box_082x);
                item.findViewById(R.id.layout_hot).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_hot_inside).setVisibility(View.VISIBLE);
            } else if (female == TypeFemale.success) {
                item.findViewById(R.id.layout_frame).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.GONE);
                item.findViewById(R.id.layout_frame).setBackgroundResource(R.drawable.v450_f_box_03);
                item.findViewById(R.id.layout_hot).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_hot_inside).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lightCount is the 0-based slot index. With twelve guests the twelve-entry arrays are used,
     * otherwise the eight-entry ones, so the index must fit the chosen array.
     */
    private void changeGuestLight(int lightCount, TypeLight type) {
        View view = mMapGuestViews.get("" + lightCount);
        if (type == TypeLight.open) {
            if (mMapGuests.size() == 12) {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_TRUN_ON_OLD[lightCount]);
            } else {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_TRUN_ON[lightCount]);
            }
        } else if (type == TypeLight.close) {
            if (mMapGuests.size() == 12) {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_TRUN_OFF_OLD[lightCount]);
            } else {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_TRUN_OFF[lightCount]);
            }
        } else {
            if (mMapGuests.size() == 12) {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_ON_POWER_OLD[lightCount]);
            } else {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_ON_POWER[lightCount]);
            }
        }
    }

    /**
     * Hides the standing figure of slot count. showFinalResult uses it on the chosen guest while
     * it shows the top pair. The time argument is not read.
     */
    private void changeGuestPose(int count, int time) {
        try {
            View view = mMapGuestViews.get("" + count);
            ((ImageView) view.findViewById(R.id.img_pose)).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets a finished clip's button and photo frame and stops the progress updates, so the bar
     * returns to 0.
     */
    private void closeAudioPlay(ImageView view) {
        view.setImageResource(R.drawable.v450_button_03);
        mBottomPhotoView.setVisibility(View.GONE);

        mHandler.removeCallbacks(RunnalbleSeekBar);
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
    }

    /**
     * Toggles the chat list. Expanding slides it up from below, and collapsing slides it down and
     * sets it to GONE when the animation ends. The view is made visible before either animation so
     * the collapse is seen. After expanding, RunnalbleScroll runs 200 ms later to bring the
     * playing row into view.
     */
    private void changeMessageScrollView() {
        mIsExpand = !mIsExpand;
        Animation animation = null;
        if (mIsExpand) {
            mLayoutBottom.findViewById(R.id.btn_expand).setBackgroundResource(R.drawable.bg_btn_luck_shrink_msg);
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
        } else {
            mLayoutBottom.findViewById(R.id.btn_expand).setBackgroundResource(R.drawable.bg_btn_luck_deploy_msg);
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
        }
        // fillAfter holds the end position until onAnimationEnd clears the animation and sets the
        // final visibility.
        animation.setFillAfter(true);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                mLayoutMessage.clearAnimation();
                if (!mIsExpand) {
                    mLayoutMessage.setVisibility(View.GONE);
                } else {
                    mHandler.postDelayed(RunnalbleScroll, 200);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        mLayoutMessage.setVisibility(View.VISIBLE);
        mLayoutMessage.startAnimation(animation);
    }

    private String getDescribe(User applicant) {
        String describe = "";
        if (applicant.getHeight() != -1) {
            describe = getString(R.string.height) + applicant.getHeight() + "cm" + " ";
        }
        if (applicant.getEducation() != -1) {
            describe = describe + Utils.getEducational(applicant.getEducation());
        }
        if (applicant.getLocation() != null && !"".equals(applicant.getLocation().getCity())) {
            describe = describe + applicant.getLocation().getCity() + " ";
        }
        if (!"".equals(applicant.getWork())) {
            describe = describe + applicant.getWork() + " ";
        }
        if (applicant.getIncome() != -1 && applicant.getIncome() != 0) {
            describe = describe + getString(R.string.user_profile_incoming) + Utils.getIncoming(applicant.getIncome()) + " ";
        }
        if (applicant.getWealth() != -1) {
            describe = describe + Utils.getWealth(applicant.getWealth());
        }
        return describe;
    }

    /**
     * Builds the one-line summary for the gift recipient grid: age, height, then address, work and
     * education when non-empty. It also writes the nickname into mLayoutGuestInfo as a side
     * effect.
     */
    private String getDescribeItem(LoveUser applicant) {
        String name = getString(R.string.reset_profile_nickname_text) + ":" + applicant.getApplicant().getNickName();
        ((TextView) mLayoutGuestInfo.findViewById(R.id.text_nikename)).setText(name);

        String describe = "";
        describe = Utils.getAge(applicant.getApplicant().getBirthday()) + this.getString(R.string.age_unit) + " "
                + getString(R.string.height) + applicant.getApplicant().getHeight() + "cm" + " ";

        if (!"".equals(applicant.getApplicant().getAddress())) {
            describe = describe + applicant.getApplicant().getAddress() + " ";
        }

        if (!"".equals(applicant.getApplicant().getWork())) {
            describe = describe + applicant.getApplicant().getWork() + " ";
        }
        if (!"".equals(applicant.getApplicant().getEducational())) {
            describe = describe + applicant.getApplicant().getEducational() + " ";
        }
        return describe;
    }

    /**
     * Summary line for info cards: height, then education, address and work when non-empty, income
     * when neither -1 nor 0, then wealth. Like getDescribeItem, it overwrites the nickname text on
     * mLayoutGuestInfo.
     */
    private String getDescribe(LoveUser applicant) {
        String name = getString(R.string.reset_profile_nickname_text) + ":" + applicant.getApplicant().getNickName();
        ((TextView) mLayoutGuestInfo.findViewById(R.id.text_nikename)).setText(name);
        String describe = "";
        describe = getString(R.string.height) + applicant.getApplicant().getHeight() + "cm" + " ";
        if (!"".equals(applicant.getApplicant().getEducational())) {
            describe = describe + applicant.getApplicant().getEducational() + " ";
        }
        if (!"".equals(applicant.getApplicant().getAddress())) {
            describe = describe + applicant.getApplicant().getAddress() + " ";
        }

        if (!"".equals(applicant.getApplicant().getWork())) {
            describe = describe + applicant.getApplicant().getWork() + " ";
        }

        if (applicant.getIncome() != -1 && applicant.getIncome() != 0) {
            describe = describe + getString(R.string.user_profile_incoming) + Utils.getIncoming(applicant.getIncome()) + " ";
        }

        if (!"".equals(applicant.getApplicant().getWealth())) {
            describe = describe + applicant.getApplicant().getWealth();
        }
        return describe;
    }

    // The first group holds the integral gifts, the second group the rest.
    private Gift getGift(int index) {
        Gift gift = null;
        // Flat index over both groups. If group 0 has 5 gifts, index 7 maps to group 1 item 2.
        if (mGiftGroup.getGiftGroup().get(0).getCount() > index) {
            gift = mGiftGroup.getGiftGroup().get(0).getGifts().get(index);
        } else {
            index = index - mGiftGroup.getGiftGroup().get(0).getCount();
            gift = mGiftGroup.getGiftGroup().get(1).getGifts().get(index);
        }
        return gift;
    }

    /**
     * Checks funds for the selected gift, then goes to toBuy or shows a top-up dialog.
     * mSelectGiftIndex must already be set, which MyGiftAdapter does just before calling this
     * method.
     */
    private void checkBuy() {
        Gift gift = getGift(mSelectGiftIndex);
        int bought = gift.getPrice();
        if (mWatchUserId == -1) {
            // Gifts for everyone cost the price times the guest count, without the buyer when the
            // buyer is a guest. A price of 10 with 8 guests that include the buyer costs 70.
            bought = bought * (mMapGuests.containsKey("" + mUserId) ? mMapGuests.size() - 1 : mMapGuests.size());
        }
        // Gifts from the first group are paid with integral and the rest with money times the
        // exchange rate. mBuyType is set to 1 before dialog DIALOG_BUY_BY_MENOY even though that branch checks
        // integral.
        if (mGiftGroup.getGiftGroup().get(0).getCount() > mSelectGiftIndex) {
            if (mMyIntegral < bought) {
                mBuyType = 1;
                showDialog(DIALOG_BUY_BY_MENOY);
                return;
            }
            mBuyType = 0;
        } else {
            mBuyType = 1;
            // Money is converted at the group exchange rate before comparing. A balance of 5 at a
            // rate of 10 covers up to 50.
            if (mMyMoney * mGiftGroup.getExchange() < bought) {
                showDialog(DIALOG_TO_RECHARGE);
                return;
            }
        }
        toBuy();
    }

    private String getNo(int no) {
        return (no < 10 ? "0" + no : "" + no) + getString(R.string.luck_number);
    }

    /**
     * Closes the share strip and the "more" panel, shows img_dimensional after 200 ms, then shares
     * 50 ms later. The weixin buttons give type 0 and a non-timeline share; the "fris" buttons
     * give type 1 and a timeline share.
     */
    private void clickShareToWeixin(final View view) {

        showLeftShare(false);
        showBottomMore(false);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.img_dimensional).setVisibility(View.VISIBLE);
            }
        }, 200);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                shareToWxType = (view.getId() == R.id.btn_result_shareweixin ||
                        view.getId() == R.id.btn_more_shareweixin ||
                        view.getId() == R.id.btn_left_weixi) ? 0 : 1;
                shareToWX(!(view.getId() == R.id.btn_result_shareweixin ||
                        view.getId() == R.id.btn_more_shareweixin ||
                        view.getId() == R.id.btn_left_weixi));
            }
        }, 250);
    }

    // Saves a screenshot of the window to the temporary share image file.
    private void clicitBitmap() {

        Bitmap bitmap = null;
        // Takes the window's drawing cache, writes it as an 85-quality JPEG to a fixed cache file
        // (deleting any old file first), then frees the cache. The finally block recycles the
        // bitmap if the write path did not. Errors are printed and leave the old file deleted.
        try {
            View view = getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();
            File file_shot = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP");
            if (file_shot.exists())
                file_shot.delete();
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file_shot.getPath());
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bitmap.recycle();
                bos.flush();
                bos.close();
                System.gc();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            view.destroyDrawingCache();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
        System.gc();

    }

    /**
     * Same panel and delay sequence as the weixin path, but it saves a screenshot and opens
     * ShareLoveActivity with the round id, shareType 1 and text formatted from the event's luck
     * title.
     */
    private void clickShareToOtherThird() {
        showLeftShare(false);
        showBottomMore(false);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.img_dimensional).setVisibility(View.VISIBLE);
            }
        }, 200);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // Runs after img_dimensional was made visible at 200 ms, so the screenshot
                // includes it. Result code LUCK_TO_SHARE identifies this share on return.
                clicitBitmap();
                Intent intent = new Intent(PreviousLuckCityRoundActivity.this, ShareLoveActivity.class);
                intent.putExtra("roundId", mLoveRound.getId());
                intent.putExtra("shareType", 1);
                intent.putExtra("content", MessageFormat.format(getString(R.string.share_love_temp), mRoomEvent.getLuckTitle()));
                startActivityForResult(intent, LUCK_TO_SHARE);
            }
        }, 250);
    }

    /**
     * Returns the avatar URL of the room moderator with this id, or "" when there is none. Callers
     * treat "" as "not a moderator" and fall back to the round's small moderator image.
     */
    private String getModeratorUrl(long id) {
        String url = "";
        boolean find = false;
        if (mRoomEvent.getRoom().getModerators() != null) {
            List<User> modList = mRoomEvent.getRoom().getModerators().getModerators();
            if (modList != null) {
                for (int i = 0; i < modList.size(); i++) {
                    if (modList.get(i).getId() == id) {
                        url = modList.get(i).getUrl();
                        find = true;
                        break;
                    }
                }
            }
        }
        if (!find) {
            url = "";
        }
        return url;
    }// 承载引导页

    /**
     * 得到分享后将获得总的信用值
     */
    private int getShareTotalView(boolean checkWeiXin, boolean checkSina, boolean checkQQSpace) {
        // Adds up the credit scores of the platforms not yet shared today. For example, a circle
        // score of 5 plus a sina score of 3 with QQ already shared gives 8.
        int total = 0;
        if (checkWeiXin) {
            total += DouDouYouApp.getInstance().getSystemSettings().getShareWeiXinCircleCreditScore();
        }
        if (checkSina) {
            total += DouDouYouApp.getInstance().getSystemSettings().getShareSinaCreditScore();
        }
        if (checkQQSpace) {
            total += DouDouYouApp.getInstance().getSystemSettings().getShareQQSpaceCreditScore();
        }
        return total;
    }

    /**
     * Inflates the screen layout and hides its title bar. When logged in, it caches the user id,
     * credit score and balance, so logged-out sessions keep mUserId at 0.
     */
    private void init() {

        initCustomerTitleView(R.layout.previous_luck_round_city, R.string.title_home, TitleBtnEnum.None, -1, -1);
        findViewById(R.id.title_layout).setVisibility(View.GONE);

        if (DouDouYouApp.getInstance().getLoginState()) {
            mUserId = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
            mMyIntegral = DouDouYouApp.getInstance().getCurrentProfile().getCreditScore();
            mMyMoney = DouDouYouApp.getInstance().getCurrentProfile().getUser().getBalance();
        }

        initViews();
    }

    /**
     * Confirms the big cue by type: credibility opens the authentication profile screen and closes
     * the layer; favorite sends a follow request for mWatchUserId. The type is reset either way.
     * In the favorite case the layer is not hidden here.
     */
    private void handleBigPoPYes() {
        if (mTypeBigPop == TypeBigPopView.credibility) {
            DouDouYouApp.getInstance().setTempData(DouDouYouApp.getInstance().getCurrentProfile().getUser());
            Intent intent = new Intent(PreviousLuckCityRoundActivity.this, PreviewProfileLoveInfoActivity.class);
            startActivityForResult(intent, 20007);
            mLayoutBigPopView.setVisibility(View.GONE);
        } else if (mTypeBigPop == TypeBigPopView.favorite) {
            sendAddFriendRequest(mWatchUserId);
        }
        mTypeBigPop = TypeBigPopView.none;
    }

    private void handleBigPopNo() {
        mTypeBigPop = TypeBigPopView.none;
        hideBigPopView();
    }

    /**
     * 隐藏弹出层
     */
    private void hideBigPopView() {
        mLayoutBigPopView.setVisibility(View.GONE);
    }

    /**
     * 隐藏嘉宾信息布局
     */
    private void hideLayoutGuestInfo() {
        // Hides the single info card and clears both the bitmaps and the backgrounds of its five
        // images, so the loaded pictures are no longer referenced.
        if (mLayoutGuestInfo != null) {
            mLayoutGuestInfo.setVisibility(View.GONE);
            ((ImageView) (mLayoutGuestInfo.findViewById(R.id.img_head))).setImageBitmap(null);
            ((ImageView) (mLayoutGuestInfo.findViewById(R.id.img_photo0))).setImageBitmap(null);
            ((ImageView) (mLayoutGuestInfo.findViewById(R.id.img_photo1))).setImageBitmap(null);
            ((ImageView) (mLayoutGuestInfo.findViewById(R.id.img_photo2))).setImageBitmap(null);
            ((ImageView) (mLayoutGuestInfo.findViewById(R.id.img_photo3))).setImageBitmap(null);
            (mLayoutGuestInfo.findViewById(R.id.img_head)).setBackgroundResource(0);
            (mLayoutGuestInfo.findViewById(R.id.img_photo0)).setBackgroundResource(0);
            (mLayoutGuestInfo.findViewById(R.id.img_photo1)).setBackgroundResource(0);
            (mLayoutGuestInfo.findViewById(R.id.img_photo2)).setBackgroundResource(0);
            (mLayoutGuestInfo.findViewById(R.id.img_photo3)).setBackgroundResource(0);
        }
    }

    /**
     * 隐藏主持人信息信息布局
     */
    private void hideLayoutMedoratorInfo() {
        if (mLayoutMasterInfo != null) {
            mLayoutMasterInfo.setVisibility(View.GONE);
            ((ImageView) (mLayoutMasterInfo.findViewById(R.id.img_head))).setImageBitmap(null);
            (mLayoutMasterInfo.findViewById(R.id.img_head)).setBackgroundResource(0);
        }
    }

    /**
     * 隐藏嘉宾遮罩层
     */
    private void hideGuestsView() {
        // Hiding the recipient grid also clears the adapter's rows.
        if (mlayoutGuests != null) {
            mlayoutGuests.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.clearListMap();
            }
        }
    }

    /**
     * Extra toolbar tweaks for screens exactly 640 or 320 high. Other heights keep the layout
     * values.
     */
    private void initBottomFor640() {
    	if (mScreenHeight == 640) {
        	mLayoutBottom.findViewById(R.id.luck_city_bottom_inside).setBackgroundResource(R.drawable.v450_toolbar_d640);
        	mLayoutBottom.findViewById(R.id.layout_left).getLayoutParams().width = 70;
        	mLayoutBottom.findViewById(R.id.layout_left).getLayoutParams().height = 70;
        	mLayoutBottom.findViewById(R.id.progress_audio).getLayoutParams().width =100;
        	mLayoutBottom.findViewById(R.id.text_msg).getLayoutParams().width =200;
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).getLayoutParams().width = 200;
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).getLayoutParams().height = 240 ;
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).setPadding(1, 2, 6, 2);
        } else if (mScreenHeight == 320) {
        	mLayoutBottom.findViewById(R.id.luck_city_bottom_inside).setBackgroundResource(R.drawable.v450_toolbar_d640);
        	((RelativeLayout.LayoutParams)mLayoutBottom.findViewById(R.id.item_receive_inside).getLayoutParams()).setMargins(5, 0, 0, 0);
        	((RelativeLayout.LayoutParams)mLayoutBottom.findViewById(R.id.layout_left).getLayoutParams()).setMargins(5, 0, 0, 0);
        	((LinearLayout.LayoutParams)mLayoutBottom.findViewById(R.id.layout_audio).getLayoutParams()).setMargins(5, 0, 0, 0);
        	mLayoutBottom.findViewById(R.id.img_identity).getLayoutParams().width = 70;
        	mLayoutBottom.findViewById(R.id.img_identity).getLayoutParams().height = 40;
        	mLayoutBottom.findViewById(R.id.layout_left).getLayoutParams().width = 40;
        	mLayoutBottom.findViewById(R.id.layout_left).getLayoutParams().height = 40;
        	mLayoutBottom.findViewById(R.id.progress_audio).getLayoutParams().width =80;
        	mLayoutBottom.findViewById(R.id.text_msg).getLayoutParams().width =120;
        	((RelativeLayout.LayoutParams)mLayoutBottom.findViewById(R.id.text_msg).getLayoutParams()).setMargins(85, 0, 0, 0);
        	((SeekBar) mLayoutBottom.findViewById(R.id.progress_audio)).setThumbOffset(1);
        	((RelativeLayout.LayoutParams)mBottomPhotoView.findViewById(R.id.layout_item_photo).getLayoutParams()).setMargins(83, 0, 0, 0);
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).getLayoutParams().width = 127;
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).getLayoutParams().height = 140 ;
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).setPadding(1, 2, 6, 2);
        }
    }
    
    /**
     * Builds the female info pager: page 0 is the full info card wired to mInfoOnClickListener,
     * and page 1 is the impressions card sized to the guest card. One indicator dot is added per
     * page, the first one highlighted.
     */
    private void initFemaleInfoView() {
		mLayoutFemaleGuestInfo = (LinearLayout) findViewById(R.id.layout_luck_female_guest_info);
		for (int i = 0; i < 2; i++) {
			View view = null;
			if (i == 0) {
				view = mLayoutInflater.inflate(R.layout.luck_city_guest_info, null);
        		initGuestInfoSize(view);
        		view.findViewById(R.id.btn_follow).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.btn_profile).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.btn_gift).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_head).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo0).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo1).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo2).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo3).setOnClickListener(mInfoOnClickListener);
			} else if (i == 1) {
				view = mLayoutInflater.inflate(R.layout.luck_city_guest_info_commend, null);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_guest_info_inside).getLayoutParams();
	        	params.height = mGuestInfoH;
	        	params.width = mGuestInfoW;
			} 
			
			mPageViewsFemale.add(view);
		}

		ViewGroup group = (ViewGroup) mLayoutFemaleGuestInfo.findViewById(R.id.viewGroup);
		group.setBackgroundResource(R.drawable.v450_bg_015a);
		mImageViewsFemale = new ImageView[mPageViewsFemale.size()];
		mViewPagerFemale = (ViewPager) mLayoutFemaleGuestInfo.findViewById(R.id.viewPages);
		for (int i = 0; i < mPageViewsFemale.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			if(i == mPageViewsFemale.size() - 1)
				imageView.setPadding(10, 0, 10, 0);
			else 
				imageView.setPadding(10, 0, 10, 0);
			mImageViewsFemale[i] = imageView;
			if (i == 0) {
				mImageViewsFemale[i].setImageResource(R.drawable.v450_bg_016);
			} else {
				mImageViewsFemale[i].setImageResource(R.drawable.v450_bg_017);
			}
			group.addView(mImageViewsFemale[i]);
		}

		mViewPagerFemale.setAdapter(new MyPagerAdapter(false));
		mViewPagerFemale.setOnPageChangeListener(new MyOnPageChangeListener(false));
		mViewPagerFemale.setCurrentItem(0);
	}

    /**
     * Sizes a guest card from the bucket values. The head box is square, with both sides set to
     * mGuestInfo_PhotoW, while the four photo boxes use photo width × height.
     */
    private void initGuestInfoSize(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_guest_info_inside).getLayoutParams();
        params.height = mGuestInfoH;
        params.width = mGuestInfoW;

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_head).getLayoutParams();
        params2.height = mGuestInfo_PhotoW;
        params2.width = mGuestInfo_PhotoW;

        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_photo0).getLayoutParams();
        params3.height = mGuestInfo_PhotoH;
        params3.width = mGuestInfo_PhotoW;

        params3 = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_photo1).getLayoutParams();
        params3.height = mGuestInfo_PhotoH;
        params3.width = mGuestInfo_PhotoW;

        params3 = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_photo2).getLayoutParams();
        params3.height = mGuestInfo_PhotoH;
        params3.width = mGuestInfo_PhotoW;

        params3 = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_photo3).getLayoutParams();
        params3.height = mGuestInfo_PhotoH;
        params3.width = mGuestInfo_PhotoW;
    }
    
    /**
     * Builds the three male pager pages: full info, more info with its certification button, and
     * impressions with its button. The pager adapter later shows the third page only when the
     * watched user has impressions.
     */
    private void initMaleInfoView() {
		mLayoutMaleGuestInfo = (LinearLayout) findViewById(R.id.layout_luck_male_guest_info);
		for (int i = 0; i < 3; i++) {
			View view = null;
			if (i == 0) {
				view = mLayoutInflater.inflate(R.layout.luck_city_guest_info, null);
        		initGuestInfoSize(view);
        		view.findViewById(R.id.btn_follow).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.btn_profile).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.btn_gift).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_head).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo0).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo1).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo2).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo3).setOnClickListener(mInfoOnClickListener);
			} else if (i == 1) {
				view = mLayoutInflater.inflate(R.layout.luck_city_guest_info_more, null);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_guest_info_inside).getLayoutParams();
	        	params.height = mGuestInfoH;
	        	params.width = mGuestInfoW;
				view.findViewById(R.id.btn_get_certifity).setOnClickListener(mInfoOnClickListener);
			} else {
				view = mLayoutInflater.inflate(R.layout.luck_city_guest_info_commend, null);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_guest_info_inside).getLayoutParams();
	        	params.height = mGuestInfoH;
	        	params.width = mGuestInfoW;
				view.findViewById(R.id.btn_get_jian).setOnClickListener(mInfoOnClickListener);
			} 
			
			mPageViews.add(view);
		}

		ViewGroup group = (ViewGroup) mLayoutMaleGuestInfo.findViewById(R.id.viewGroup);
		mImageViews = new ImageView[mPageViews.size()];
		mViewPager = (ViewPager) mLayoutMaleGuestInfo.findViewById(R.id.viewPages);
		for (int i = 0; i < mPageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			if(i == mPageViews.size() - 1)
				imageView.setPadding(10, 0, 10, 0);
			else 
				imageView.setPadding(10, 0, 10, 0);
			mImageViews[i] = imageView;
			if (i == 0) {
				mImageViews[i].setImageResource(R.drawable.v450_bg_016);
			} else {
				mImageViews[i].setImageResource(R.drawable.v450_bg_017);
			}
			group.addView(mImageViews[i]);
		}

		mViewPager.setAdapter(new MyPagerAdapter(true));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener(true));
		mViewPager.setCurrentItem(0);
	}

    /**
     * The moderator card shares the guest width, has its own height, and uses a square head box.
     */
    private void initMasterInfoSize(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_master_info_inside).getLayoutParams();
        params.height = mMasterInfoH;
        params.width = mGuestInfoW;

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_head).getLayoutParams();
        params2.height = mGuestInfo_PhotoW;
        params2.width = mGuestInfo_PhotoW;
    }

    /**
     * 隐藏嘉宾信息信息布局
     */
    private void hideFemaleGuestInfo() {
        // Hides the female pager and releases the images on its info page. Page 1 keeps its
        // impression rows, which loadFriImpression replaces on the next open.
        if (mLayoutFemaleGuestInfo != null) {
        	mLayoutFemaleGuestInfo.setVisibility(View.GONE);
        	try {
	        	View view0 =  mPageViewsFemale.get(TypeInfo.values()[0].ordinal());
	        	((ImageView) (view0.findViewById(R.id.img_head))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo0))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo1))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo2))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo3))).setImageBitmap(null);
	        	(view0.findViewById(R.id.img_head)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo0)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo1)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo2)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo3)).setBackgroundResource(0);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    
    /**
     * 隐藏嘉宾信息信息布局
     */
    private void hideManGuestInfo() {
        // Male counterpart of hideFemaleGuestInfo; only page 0 holds loaded photos.
        if (mLayoutMaleGuestInfo != null) {
        	mLayoutMaleGuestInfo.setVisibility(View.GONE);
        	try {
	        	View view0 =  mPageViews.get(TypeInfo.values()[0].ordinal());
	        	((ImageView) (view0.findViewById(R.id.img_head))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo0))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo1))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo2))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo3))).setImageBitmap(null);
	        	(view0.findViewById(R.id.img_head)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo0)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo1)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo2)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo3)).setBackgroundResource(0);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    

    /**
     * 得到剩余进度条的时间
     *
     * @param totalTime 总时间
     * @return 剩余的时间
     */
    private long getResidualProgrssTime(long totalTime) {
        long diff = System.currentTimeMillis() - DouDouYouApp.getInstance().getSystemSettings().getDatetime() - mLoveRound.getPhaseUpdateTime();
        if (diff > 0) {
            return totalTime - diff;
        } else {
            return 0;
        }
    }


    private void initViewSize() {
        // Applies the bucket sizes to panels that exist after setPeopleView. The message area
        // height is the screen height minus mCutDownTopMargin, for example 480 − 199 = 281.
        mLayoutQueue.findViewById(R.id.layout_singin_queue_inside).getLayoutParams().width = mDiscussWidth;
        // 底部余量设置
        mLayoutMessage.setPadding(0, 0, 0, mBottomHeight - 10);
        // 设置跑道大小
        mLayoutMessage.findViewById(R.id.layout_luck_message_inside).getLayoutParams().height = mScreenHeight
                - mCutDownTopMargin;
        mLayoutMessage.findViewById(R.id.layout_luck_message_inside).getLayoutParams().width = mMessageW;

        // 主持人信息条调整
        initMasterInfoSize(mLayoutMasterInfo);
        // 用户信息条调整
        initGuestInfoSize(mLayoutGuestInfo);
        // 用户tab框大小调整
        LinearLayout.LayoutParams params_user_info_outside = (LinearLayout.LayoutParams) mLayoutPopView
                .findViewById(R.id.layout_guest_info_inside).getLayoutParams();
        params_user_info_outside.height = mPopH;
        params_user_info_outside.width = mPopW;
        // 赠送礼物布局大小
        LinearLayout.LayoutParams params_gifts = (LinearLayout.LayoutParams) mlayoutGifts.findViewById(
                R.id.layout_luck_select_gift_inside).getLayoutParams();
        params_gifts.height = mGiftViewH;
        params_gifts.width = mGiftViewW;
    }

    /**
     * Wires the whole screen in a fixed order: screen size and buckets first, then lookups and
     * listeners, setPeopleView before initViewSize, the info pagers, the small-screen tweaks, and
     * finally the login-dependent buttons. Moving adjustViewSize later would size every view with
     * the field defaults.
     */
    private void initViews() {
        // 获取屏幕尺寸
        mScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        adjustViewSize();
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //顶部信息条
        mLayoutHead = (LinearLayout) findViewById(R.id.layout_luck_head);
        mTextGiftNews = (MarqueeText) mLayoutHead.findViewById(R.id.text_gift_news);
        mLayoutHeadList = (LinearLayout) mLayoutHead.findViewById(R.id.layout_luck_head_list);
        mCurrentTimeView = (TextView) mLayoutHead.findViewById(R.id.text_current_time);
        //显示消息区域的scrollView
        mLayoutMessage = (LinearLayout) findViewById(R.id.layout_luck_message);
        mScrollList = (LinearLayout) mLayoutMessage.findViewById(R.id.scroll_list);
        mScrollView = (ScrollView) mLayoutMessage.findViewById(R.id.scrollview);

        mMessageFooterView = mLayoutInflater.inflate(R.layout.item_loading_message, null);
        // The footer is handled in onClick, which loads the next history page through
        // ChatRoomTask.
        mMessageFooterView.setOnClickListener(this);
        //底部视图容器
        mLayoutBottom = findViewById(R.id.layout_luck_bottom);
        mLayoutBottom.findViewById(R.id.btn_expand).setOnClickListener(this);
        mBtnMore = (Button) mLayoutBottom.findViewById(R.id.btn_show_more);
        mBtnMore.setOnClickListener(this);
        mBottomPhotoView = mLayoutBottom.findViewById(R.id.layout_item_photo);

        mLayoutMore = (LinearLayout) findViewById(R.id.layout_luck_more);
        mBtnMoreGift = (Button) mLayoutMore.findViewById(R.id.btn_more_gift);
        mBtnCloseMusic = (Button) mLayoutMore.findViewById(R.id.btn_close_music);
        mBtnExit = (Button) mLayoutMore.findViewById(R.id.btn_setting);
        mLayoutMore.findViewById(R.id.btn_more_discuss).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.layout_signin_girls).setVisibility(View.GONE);
        mLayoutMore.findViewById(R.id.layout_signin_boys).setVisibility(View.GONE);

        mBtnMoreGift.setOnClickListener(this);
        mBtnCloseMusic.setOnClickListener(this);
        mBtnExit.setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_share).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_back).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_shareweixin).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_sharefris).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_sharesina).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_sharetecent).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_shareqq).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_discuss).setOnClickListener(this);

        // 讨论区容器
        mLayoutQueue = (RelativeLayout) findViewById(R.id.layout_luck_watcher_discuss);
        mLayoutQueue.setOnClickListener(this);
        mLayoutQueue.findViewById(R.id.btn_discuss).setOnClickListener(this);
        mLayoutQueue.findViewById(R.id.layout_watch_progress).setOnClickListener(this);
        mListQueue = (MyListView) mLayoutQueue.findViewById(R.id.listDiscuss);
        mListQueue.setScrollContainer(false);
        mListQueue.setItemsCanFocus(true);

        mFooterView = mLayoutInflater.inflate(R.layout.item_loading_discuss, null);
        mFooterView.setTag("load_more_tag");//设置加载更多视图的Tag
        // 房间主要信息提示栏
        mlayoutStagePersonnel = (RelativeLayout) findViewById(R.id.layout_luck_stage_personnel);
        ((RelativeLayout.LayoutParams) mlayoutStagePersonnel.getLayoutParams()).setMargins(0, -mBottomHeight, 0, 0);
        mSeekBarPhase = (SeekBar) mlayoutStagePersonnel.findViewById(R.id.progress_phase);
        mTextPhase = (TextView) mlayoutStagePersonnel.findViewById(R.id.text_phase);
        mLEDModerator = (LinearLayout) mlayoutStagePersonnel.findViewById(R.id.layout_master);
        mLEDModerator.setOnClickListener(this);
        mlayoutStagePersonnel.findViewById(R.id.btn_switch_up).setOnClickListener(this);
        mlayoutStagePersonnel.findViewById(R.id.btn_switch_down).setOnClickListener(this);

        //分享条
        mlayoutLeftShare = (RelativeLayout) findViewById(R.id.layout_luck_left_share);
        mlayoutLeftShare.findViewById(R.id.text_left_queue).setVisibility(View.GONE);
        mlayoutLeftShare.findViewById(R.id.text_left_share).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.text_left_discuss).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.text_left_gift).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_back).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_weixi).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_fris).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_sina).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_tecent).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_qq).setOnClickListener(this);
        // Reads the stored share times now, so the credit badges reflect today's shares before any
        // round loads.
        showShareIntegral();
        // 主持人信息
        mLayoutMasterInfo = (RelativeLayout) findViewById(R.id.layout_luck_master_info);
        mLayoutMasterInfo.findViewById(R.id.btn_close_master_info).setOnClickListener(this);
        mLayoutMasterInfo.findViewById(R.id.btn_master_follow).setOnClickListener(this);
        mLayoutMasterInfo.findViewById(R.id.btn_master_profile).setOnClickListener(this);

        mLayoutMasterInfo.setOnClickListener(this);
        // 用户信息
        mLayoutGuestInfo = (RelativeLayout) findViewById(R.id.layout_luck_guest_info);
        mLayoutGuestInfo.findViewById(R.id.btn_close_info).setOnClickListener(this);
        mLayoutGuestInfo.setOnClickListener(this);
        mLayoutGuestInfo.findViewById(R.id.img_head).setOnClickListener(mInfoOnClickListener);
        mLayoutGuestInfo.findViewById(R.id.img_photo0).setOnClickListener(mInfoOnClickListener);
        mLayoutGuestInfo.findViewById(R.id.img_photo1).setOnClickListener(mInfoOnClickListener);
        mLayoutGuestInfo.findViewById(R.id.img_photo2).setOnClickListener(mInfoOnClickListener);
        mLayoutGuestInfo.findViewById(R.id.img_photo3).setOnClickListener(mInfoOnClickListener);
        ((TextView) mLayoutGuestInfo.findViewById(R.id.text_name)).getPaint().setFakeBoldText(true);
        // 用户属性tab:关注
        mBtnFollow = (Button) mLayoutGuestInfo.findViewById(R.id.btn_follow);
        mBtnFollow.setVisibility(View.VISIBLE);
        mBtnFollow.setOnClickListener(mInfoOnClickListener);
        // 个人专页
        mBtnPro = (Button) mLayoutGuestInfo.findViewById(R.id.btn_profile);
        mBtnPro.setVisibility(View.VISIBLE);
        mBtnPro.setOnClickListener(mInfoOnClickListener);
        // 用户属性tab:赠送礼物
        mBtnGift = (Button) mLayoutGuestInfo.findViewById(R.id.btn_gift);
        mBtnGift.setVisibility(View.VISIBLE);
        mBtnGift.setOnClickListener(mInfoOnClickListener);
        // 为大家送花
        mlayoutGuests = (RelativeLayout) findViewById(R.id.layout_luck_select_guest);
        mGuestGridview = (HorizontialListView) mlayoutGuests.findViewById(R.id.gridview);
        ((Button) mlayoutGuests.findViewById(R.id.btn_select_heart)).setText(R.string.luck_give_gift_to_all);
        ((Button) mlayoutGuests.findViewById(R.id.btn_select_heart)).setOnClickListener(this);
        ((Button) mlayoutGuests.findViewById(R.id.btn_select_close)).setVisibility(View.VISIBLE);
        ((Button) mlayoutGuests.findViewById(R.id.btn_select_close)).setOnClickListener(this);
        // 赠送礼物布局
        mlayoutGifts = (LinearLayout) findViewById(R.id.layout_luck_select_gift);
        mlayoutGifts.setOnClickListener(this);
        mlayoutGifts.findViewById(R.id.btn_to_integral).setOnClickListener(this);
        mGiftGridview = (HorizontialListView) mlayoutGifts.findViewById(R.id.gridview);
        // 男嘉宾,女嘉宾,用户tab赠送礼物popView
        mLayoutPopView = findViewById(R.id.layout_luck_popview);
        mLayoutBigPopView = findViewById(R.id.layout_luck_big_popview);
        mBtnBigPopLeft = (Button)mLayoutBigPopView.findViewById(R.id.btn_big_yes);
        mBtnBigPopRight = (Button)mLayoutBigPopView.findViewById(R.id.btn_big_no);
        mBtnBigPopLeft.setOnClickListener(this);
        mBtnBigPopRight.setOnClickListener(this);
        // 讨论区关闭和刷新
        mLayoutQueue.findViewById(R.id.btn_close).setOnClickListener(this);
        mLayoutQueue.findViewById(R.id.btn_refresh).setOnClickListener(this);
        // 阶段嘉宾视图
        setPeopleView();
        // 在setPeopleView()后调整控件尺寸
        initViewSize();

        // 添加监听事件
        mlayoutGuests.setOnClickListener(this);
        mlayoutGifts.setOnClickListener(this);

        mLayoutPopView.findViewById(R.id.btn_yes).setOnClickListener(this);
        mLayoutPopView.findViewById(R.id.btn_no).setOnClickListener(this);
        mLEDRight.setOnClickListener(this);
        mLEDLeft.setOnClickListener(this);
        // 点击说话布局对象
        View view_mic = mLayoutInflater.inflate(R.layout.chat_mic, null);
        mViewRecord = ((TextView) view_mic.findViewById(R.id.text_record));
        mLayoutRecord = view_mic.findViewById(R.id.layout_mic);
        // -2 is WRAP_CONTENT for both sides of the popup.
        mPopWindow = new PopupWindow(view_mic, -2, -2);

        // 初始化嘉宾信息（视图）
        initMaleInfoView();
        initFemaleInfoView();

        initBottomFor640();// 更加小屏幕处理

        // 未登录模式隐藏切换按钮
        if (!DouDouYouApp.getInstance().getLoginState()) {
            mBtnMore.setBackgroundResource(R.drawable.bg_btn_luck_bottom_exit);
            mlayoutStagePersonnel.findViewById(R.id.layout_btns_switch_man).setVisibility(View.GONE);
        } else {
            mlayoutStagePersonnel.findViewById(R.id.layout_btns_switch_man).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the image as the view's background, from the return value when loadBitmap gives one at
     * once and from the callback otherwise. defaltImage -1 leaves the current background unchanged
     * when no bitmap arrives.
     */
    private void loadBitmap(final ImageView imageView, String imageUrl, final int defaltImage) {
        Bitmap bitmap = ImageLoader.getInstance().loadBitmap(imageUrl, new ImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    BitmapDrawable drawable = new BitmapDrawable(imageDrawable);
                    imageView.setBackgroundDrawable(drawable);
                } else {
                    if (defaltImage != -1) {
                        imageView.setBackgroundResource(defaltImage);
                    }
                }

            }
        }, false);

        if (bitmap != null) {
            imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            if (defaltImage != -1) {
                imageView.setBackgroundResource(defaltImage);
            }
        }
    }


    /**
     * false表示无该id用户
     */
    private boolean isLegalUserId(long id) {
        boolean isLegal = false;
        // 判断是不是男嘉宾
        if (mManGuest != null && mManGuest.getId() == id) {
            isLegal = true;
            // 判断是不是女嘉宾
        } else if (mMapGuests.containsKey("" + id)) {
            isLegal = true;
            // 判断是不是主持人
        } else {
            String url = getModeratorUrl(id);
            if (url != null && !"".equals(url)) {
                isLegal = true;
            } else {
                if (mLoveRound.getSystemId() != null
                        && ("," + mLoveRound.getSystemId() + ",").contains("," + id + ",")) {
                    isLegal = true;
                }
            }
        }
        return isLegal;
    }


    /**
     * 判断给定时间戳和当前时间是否是同一天
     */
    private boolean isSameDay(String dateString) {

        // Compares the calendar day of the stored milliseconds with today, using Date getters in
        // the default time zone. Null or "" returns false, and a non-numeric string throws
        // NumberFormatException from Long.valueOf.
        if (dateString != null && !"".equals(dateString)) {
            Date dateOld = new Date(Long.valueOf(dateString));
            Date dateNew = new Date(System.currentTimeMillis());
            if (dateOld.getYear() == dateNew.getYear() && dateOld.getMonth() == dateNew.getMonth()
                    && dateOld.getDate() == dateNew.getDate()) {
                return true;
            }
        }
        return false;

    }

    private void judgePhase() {

        try {
            // Maps the phase to stage visuals: 16 shows the success LED, otherwise the male guest
            // LED; phases 1 to 14 show the male figure; any phase above 0 shows the moderator
            // figure. Phase 0 and phase 15 each have their own backdrop, and other phases use the
            // normal one.
            int phase = mLoveRound.getPhase();
            if (phase == 16) {
                showRightLED(TypeMaleLED.success);
            } else {
                showRightLED(TypeMaleLED.male_guest);
            }

            if (phase > 0 && phase < 15) {
                mViewMale.setVisibility(View.VISIBLE);
            } else {
                mViewMale.setVisibility(View.GONE);
            }

            if (phase > 0) {
                mViewMaster.setVisibility(View.VISIBLE);
            }

            //热场、死场和普通背景展示
            try {
                if (phase == 0) {
                    mlayoutStagePersonnel.setBackgroundResource(mStagePersonalBgWarm);
                    ((ImageView) mlayoutStagePersonnel.findViewById(R.id.img_ddy_logo)).setBackgroundResource(R.drawable.v450_stage_cc);
                } else if (phase == 15) {
                    mlayoutStagePersonnel.setBackgroundResource(mStagePersonalBgDead);
                    ((ImageView) mlayoutStagePersonnel.findViewById(R.id.img_ddy_logo)).setBackgroundResource(R.drawable.v450_stage_bb);
                } else {
                    mlayoutStagePersonnel.setBackgroundResource(mStagePersonalBgNormal);
                    ((ImageView) mlayoutStagePersonnel.findViewById(R.id.img_ddy_logo)).setBackgroundResource(R.drawable.v450_stage_aa);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }

            showLeftLED();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到积分界面
     */
    private void jumpToIntegral() {

        // key_from false is passed to IntegralActivity under that key.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_from", false);
        Intent intent = new Intent(this, IntegralActivity.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    // 背景音乐控制
    private void loadBgMisuc() {
        // Picks the background track. An empty room URL plays the bundled asset, as does a URL
        // that is neither cached nor reachable over Wi-Fi. Otherwise the track is fetched or taken
        // from cache and played from the callback.
        String bgMusicUrl = mRoomEvent.getRoom().getBgMusic();
        AsyncMediaLoader asyncMediaLoader = new AsyncMediaLoader();

        if (bgMusicUrl == null || "".equals(bgMusicUrl)) {
            playBgAudio("");
        } else {
            if (Utils.isWifiNetworkState() == false && !asyncMediaLoader.existMediaResurce(bgMusicUrl)) {
                playBgAudio("");
            } else {
                asyncMediaLoader.loadMedia(bgMusicUrl, new AsyncMediaLoader.MediaCallback() {
                    @Override
                    public void mediaLoaded(String imageUrl) {
                        playBgAudio(imageUrl);
                    }
                }, false);
            }
        }
    } // current watch user
	// end for guest

	/**
	 * load friend impression
	 * 
	 * @param view
	 * @param isMale
	 * @param watchUser
	 */
	private void loadFriImpression(View view, boolean isMale, LoveUser watchUser) {
		// Fills an impressions page. On the male pager it also shows or hides the third indicator
		// dot to match the pages the adapter counts. Viewers without impressions of their own get
		// the locked layout instead of the list.
		if (watchUser == null) {
			return;
		}
		try {
			if (isMale) {
				view.findViewById(R.id.layout_guest_info_inside)
						.setBackgroundResource(R.drawable.v450_bg_011);
				((TextView) view.findViewById(R.id.text_title_base))
						.setTextColor(getResources().getColor(
								R.color.guest_male));
				view.findViewById(R.id.btn_close_info).setBackgroundResource(
						R.drawable.v450_card_01);
				ViewGroup layout = (ViewGroup) mLayoutMaleGuestInfo
						.findViewById(R.id.viewGroup);
				layout.getChildAt(2).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.layout_guest_info_inside)
						.setBackgroundResource(R.drawable.v450_bg_012);
				((TextView) view.findViewById(R.id.text_title_base))
						.setTextColor(getResources().getColor(
								R.color.guest_female));
				view.findViewById(R.id.btn_close_info).setBackgroundResource(
						R.drawable.v450_card_02);
			}
			if (watchUser != null
					&& watchUser.getApplicant().getFriendImpressions() != null
					&& watchUser.getApplicant().getFriendImpressions()
							.getImpression() != null) {
				if (DouDouYouApp.getInstance().getCurrentProfile().getUser()
						.getIsHasFriendImpression() == 0) {
					view.findViewById(R.id.layout_interview).setVisibility(
							View.GONE);
					view.findViewById(R.id.layout_no_interview).setVisibility(
							View.VISIBLE);
				} else {
					view.findViewById(R.id.layout_interview).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.layout_no_interview).setVisibility(
							View.GONE);

					List<Impression> friendImpressions = watchUser
							.getApplicant().getFriendImpressions()
							.getImpression();
					LinearLayout layout = (LinearLayout) view
							.findViewById(R.id.linear);
					// Child 0 of the list is kept as its header; the rest are removed before the
					// current user's impressions are added.
					if (layout.getChildCount() > 1) {
						for (int i = layout.getChildCount() - 1; i >= 1; i--) {
							layout.removeViewAt(i);
						}
					}

					for (int i = 0; i < friendImpressions.size(); i++) {
						View v = mLayoutInflater.inflate(
								R.layout.item_luck_impression, null);
						// Icons cycle through the six impression images, so the seventh entry
						// reuses the first and the eighth the second.
						int icon = i % IMPRESSION_IMG.length;
						v.findViewById(R.id.img_head).setBackgroundResource(
								IMPRESSION_IMG[icon]);
						String info = friendImpressions.get(i).getRelation()
								+ " "
								+ friendImpressions.get(i).getCreator();
						((TextView) v.findViewById(R.id.textView0))
								.setText(info);
						((TextView) v.findViewById(R.id.textView1))
								.setText(friendImpressions.get(i)
										.getDescription());
						if (isMale) {
							v.findViewById(R.id.img_separate)
									.setBackgroundColor(0xFF2AA5C7);
						} else {
							v.findViewById(R.id.img_separate)
									.setBackgroundColor(0xFFE52471);
						}
						layout.addView(v);
					}
				}
			} else {
				if (isMale) {
					ViewGroup layout = (ViewGroup) mLayoutMaleGuestInfo
							.findViewById(R.id.viewGroup);
					layout.getChildAt(2).setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * load guest info
	 * 
	 * @param watchUser
	 */
	private void loadGuestInfo(View view, boolean isMale, LoveUser watchUser) {
		// Fills an info card and, as a side effect, makes this user the watched user. Male and
		// female cards differ only in colours and backgrounds. Name text depends on the viewer:
		// authenticated viewers see the real name; others see "male/female guest" only when the
		// user is on stage.
		if (watchUser == null) {
			return;
		}
		try {
			mWatchingUser = watchUser;
			mWatchUserId = mWatchingUser.getId();
			if (isMale) {
				view.findViewById(R.id.layout_guest_info_inside)
						.setBackgroundResource(R.drawable.v450_bg_011);
				view.findViewById(R.id.layout_info_title)
						.setVisibility(View.GONE);
				view.findViewById(R.id.btn_follow).setBackgroundResource(
						R.drawable.bg_btn_city_heat_male);
				view.findViewById(R.id.btn_profile).setBackgroundResource(
						R.drawable.bg_btn_city_heat_male);
				view.findViewById(R.id.btn_gift).setBackgroundResource(
						R.drawable.bg_btn_city_heat_male);
				view.findViewById(R.id.btn_close_info).setBackgroundResource(
						R.drawable.v450_card_01);
			} else {
				view.findViewById(R.id.layout_guest_info_inside)
						.setBackgroundResource(R.drawable.v450_bg_012);
				view.findViewById(R.id.layout_info_title)
						.setVisibility(View.GONE);
				view.findViewById(R.id.btn_follow).setBackgroundResource(
						R.drawable.bg_btn_city_heat_female);
				view.findViewById(R.id.btn_profile).setBackgroundResource(
						R.drawable.bg_btn_city_heat_female);
				view.findViewById(R.id.btn_gift).setBackgroundResource(
						R.drawable.bg_btn_city_heat_female);
				((TextView) view.findViewById(R.id.text_personal_photos))
						.setTextColor(getResources().getColor(
								R.color.guest_female));
				view.findViewById(R.id.btn_close_info).setBackgroundResource(
						R.drawable.v450_card_02);
			}

			String headUrl = mWatchingUser.getApplicant().getAvatar();
			if (headUrl != null && headUrl.equals("") == false) {
				view.findViewById(R.id.img_head).setTag(0);
				int defIcon = (isMale) ? R.drawable.bg_0021
						: R.drawable.bg_0020;
				loadBitmap((ImageView) view.findViewById(R.id.img_head),
						headUrl.replace("origin", "" + 100), defIcon);
			}

			TextView textName = (TextView) view.findViewById(R.id.text_name);
			int isAuthentic = DouDouYouApp.getInstance().getCurrentProfile()
					.getUser().getIsLoveFateAuthenticate();
			String content = "";
			if (isAuthentic != 1) // no real name authentication
			{
				if (mMapGuests.containsKey("" + mWatchUserId)
						|| (mManGuest != null && mManGuest.getId() == mWatchUserId)) {
					if (isMale) {
						content = getString(R.string.luck_male_guest) + " ";
					} else {
						content = getString(R.string.luck_female_guest) + " ";
					}
				}
			} else { // show real name
				content = mWatchingUser.getApplicant().getRealName() + " ";
			}
			String info = content
					+ Utils.getAge(mWatchingUser.getApplicant().getBirthday())
					+ getString(R.string.age_unit)
					+ " "
					+ Utils.getConstellation(mWatchingUser.getApplicant()
							.getConstellation());
			// A non-zero guest number is put in front, so guest 3 reads "3" plus the number suffix
			// and then the name and age text.
			if (mWatchingUser.getGuestNo() != 0) {
				info = mWatchingUser.getGuestNo()
						+ getString(R.string.luck_number) + " " + info;
			}
			textName.setText(info);

			String nickname = getString(R.string.reset_profile_nickname_text)
					+ ":"
					+ mWatchingUser.getApplicant().getNickName();
			((TextView) view.findViewById(R.id.text_nikename))
					.setText(nickname);

			info = Utils.getFavorerFlag(mWatchingUser.getTotalFavorerValue(),
					true);
			if (info.length() > 0) {
				((TextView) view.findViewById(R.id.text_info_hot))
						.setText(Utils.StringToCharSequence(info));
				((TextView) view.findViewById(R.id.text_info_hot))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) view.findViewById(R.id.text_info_hot))
						.setVisibility(View.GONE);
			}
			((TextView) view.findViewById(R.id.text_more))
					.setText(getDescribe(mWatchingUser));
			String enounce = mWatchingUser.getApplicant().getDeclaration();
			if ("".equals(enounce)) {
				((TextView) view.findViewById(R.id.text_enounce)).setText("");
			} else {
				((TextView) view.findViewById(R.id.text_enounce)).setText(
						getString(R.string.user_enounce)
								+ mWatchingUser.getApplicant().getDeclaration());
			}
			((TextView) view.findViewById(R.id.text_personal_photos))
					.getPaint().setFakeBoldText(true);
			Button btnFollow = (Button) view.findViewById(R.id.btn_follow);
			if (mWatchingUser.getUserRelation() == ConstantUtil.Relation.Follow
					.ordinal()
					|| mWatchingUser.getUserRelation() == ConstantUtil.Relation.EachOtherFollow
							.ordinal()) {
				btnFollow.setText(getString(R.string.luck_have_followed));
				btnFollow.setEnabled(false);
			} else {
				btnFollow.setText(getString(R.string.fri_tab1));
				btnFollow.setEnabled(true);
			}
			// show photo
			String[] photos = mWatchingUser.getApplicant().getPhotos();
			if (photos != null) {
				for (int i = 0; i < photos.length; i++) {
					// Photo URLs get their "origin" segment replaced with "200", or with "201"
					// when the path starts with "/upyun". Up to four photos are shown, and each
					// image's tag 1 to 4 is its position in the gallery list used by
					// mInfoOnClickListener.
					String header = "200";
					if (photos[i].startsWith("/upyun")) {
						header = "201";
					}
					if (i == 0) {
						view.findViewById(R.id.img_photo0).setTag(1);
						loadImageBitmap(
								(ImageView) view.findViewById(R.id.img_photo0),
								photos[i].replace("origin", header),
								R.drawable.bg_0018);
					} else if (i == 1) {
						view.findViewById(R.id.img_photo1).setTag(2);
						loadImageBitmap(
								(ImageView) view.findViewById(R.id.img_photo1),
								photos[i].replace("origin", header),
								R.drawable.bg_0018);
					} else if (i == 2) {
						view.findViewById(R.id.img_photo2).setTag(3);
						loadImageBitmap(
								(ImageView) view.findViewById(R.id.img_photo2),
								photos[i].replace("origin", header),
								R.drawable.bg_0018);
					} else if (i == 3) {
						view.findViewById(R.id.img_photo3).setTag(4);
						loadImageBitmap(
								(ImageView) view.findViewById(R.id.img_photo3),
								photos[i].replace("origin", header),
								R.drawable.bg_0018);
					}
				}
			}
			((TextView) view.findViewById(R.id.text_personal_photos))
					.setText(R.string.luck_personal_photos);
			// Viewers looking at their own card get no follow, profile or gift buttons.
			if (mWatchingUser.getId() == DouDouYouApp.getInstance()
					.getCurrentProfile().getUser().getId()) {
				view.findViewById(R.id.layout_btns_guest).setVisibility(View.INVISIBLE);
			} else {
				view.findViewById(R.id.layout_btns_guest).setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * load image
	 * 
	 * @param imageView
	 * @param url
	 * @param deafultImage
	 */
	private void loadImageBitmap(final ImageView imageView, String url,
			final int deafultImage) {
		// Unlike loadBitmap, this sets the image content rather than the background, and falls
		// back to the default as a background.
		Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url,
				new ImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (deafultImage != -1) {
							imageView.setBackgroundResource(deafultImage);
						}
					}
				}, false);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (deafultImage != -1) {
			imageView.setBackgroundResource(deafultImage);
		}
	}

	/**
	 * load male more info
	 * 
	 * @param view
	 */
	private void loadMaleInfoMore(View view) {
		// The more-info page shows a filled introduction only to authenticated viewers; others see
		// the locked layout.
		if (mWatchingUser == null)
			return;
		int isAuthentic = DouDouYouApp.getInstance().getCurrentProfile()
				.getUser().getIsLoveFateAuthenticate();
		if (isAuthentic != 1)
		// no authentication
		{
			view.findViewById(R.id.layout_certifity).setVisibility(View.GONE);
			view.findViewById(R.id.layout_no_certifity).setVisibility(
					View.VISIBLE);
		} else {
			view.findViewById(R.id.layout_certifity).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.layout_no_certifity).setVisibility(
					View.GONE);
			LoveUser user = mWatchingUser;
			TextView text = (TextView) view
					.findViewById(R.id.text_content_base);
			String content = "";
			// Picks one of three introduction templates at random. The MessageFormat arguments are
			// name, age, address, work and height.
			int randomID = (int) (Math.random() * 1000) % 3;
			if (randomID == 0) {
				content = getString(R.string.luck_introduce_temp0);
			} else if (randomID == 1) {
				content = getString(R.string.luck_introduce_temp1);
			} else if (randomID == 2) {
				content = getString(R.string.luck_introduce_temp2);
			}
			content = MessageFormat.format(
					content,
					user.getApplicant().getRealName(),
					Utils.getAge(user.getApplicant().getBirthday()),
					user.getApplicant().getAddress(),
					user.getApplicant().getWork(),
					user.getApplicant().getHeight());
			text.setText(content);
			
			((TextView) view.findViewById(R.id.text_content_life))
					.setText(user.getApplicant().getLifeHistory());
			((TextView) view.findViewById(R.id.text_content_feeling))
					.setText(user.getApplicant().getEmotionalHistory());
			((TextView) view.findViewById(R.id.text_content_wealth))
					.setText("" + user.getApplicant().getIdealMate());
			view.findViewById(R.id.btn_close_info).setBackgroundResource(
					R.drawable.v450_card_01);
		}
	}

	/**
	 * load master info
	 */
	private void loadMasterInfo() {
		// Fills the moderator card and sets mWatchUserId to the moderator, so follow and profile
		// buttons act on the moderator. The follow button is disabled when the relation is already
		// Follow or EachOtherFollow.
		try {
			mWatchUserId = mLoveRound.getModerator().getId();
			String headUrl = mLoveRound.getModerator().getApplicant().getAvatar();
			if (headUrl != null && headUrl.equals("") == false) {
				mLayoutMasterInfo.findViewById(R.id.img_head).setTag(0);
				int defIcon = (mLoveRound.getModerator().getApplicant().getGender() == 1) ? R.drawable.bg_0021
						: R.drawable.bg_0020;
				loadBitmap((ImageView) mLayoutMasterInfo
						.findViewById(R.id.img_head),
						headUrl.replace("origin", "" + 100), defIcon);
			}
			String info = mLoveRound.getModerator().getApplicant().getRealName()
					+ "("
					+ getString(R.string.luck_master)
					+ ")";
			((TextView) mLayoutMasterInfo.findViewById(R.id.text_name))
					.setText(info);
			String nickname = getString(R.string.reset_profile_nickname_text)
					+ ":" + mLoveRound.getModerator().getApplicant().getNickName();
			((TextView) mLayoutMasterInfo.findViewById(R.id.text_nikename))
					.setText(nickname);
			info = getDescribe(mLoveRound.getModerator());
			((TextView) mLayoutMasterInfo.findViewById(R.id.text_more))
					.setText(info);
			// get experience value
			info = getString(R.string.luck_experince_value)
					+ " "
					+ mLoveRound.getModerator().getModerator().getExp();
			((TextView) mLayoutMasterInfo
					.findViewById(R.id.text_experience_value)).setText(info);
			// show follow state
			Button btnFollow = (Button) mLayoutMasterInfo
					.findViewById(R.id.btn_master_follow);
			if (mLoveRound.getModerator().getUserRelation() == ConstantUtil.Relation.Follow
					.ordinal()
					|| mLoveRound.getModerator().getUserRelation() == ConstantUtil.Relation.EachOtherFollow
							.ordinal()) {
				btnFollow.setText(getString(R.string.luck_have_followed));
				btnFollow.setEnabled(false);
			} else {
				btnFollow.setText(getString(R.string.fri_tab1));
				btnFollow.setEnabled(true);
			}
			mLayoutMasterInfo.findViewById(R.id.btn_master_profile)
					.setVisibility(View.VISIBLE);
			if (mLoveRound.getModerator().getId() == DouDouYouApp.getInstance()
					.getCurrentProfile().getUser().getId()) {
				mLayoutMasterInfo.findViewById(R.id.layout_btns_guest).setVisibility(View.INVISIBLE);
			} else {
				mLayoutMasterInfo.findViewById(R.id.layout_btns_guest).setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadMessageAudio(View audiov, String url, View imagev,
			String imageurl, String second) {
		try {
			// The list buttons always respond; the bottom-strip button responds only while the
			// list is collapsed. A tap removes the pending auto-advance and records the scroll
			// position that playNextAudio uses to tell whether the user has scrolled away.
			audiov.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// begin for clear the handle
					if (audiov != mLayoutBottom.findViewById(R.id.img_audio)
							|| mIsExpand == false) {
						mHandlerAudio.removeMessages(0);

						// end for clear the handle
						// begin for change display when playing
						mStartScrollY = mScrollView.getScrollY();
						responseOnClick((ImageView) v);
					}
				}
			});

			imagev.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						ArrayList<String> mImage = new ArrayList<String>();
						mImage.add(String.valueOf(v.getTag()));
						Intent mIntent = new Intent(
								PreviousLuckCityRoundActivity.this,
								ImagePageActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putStringArrayList("key_object",
								mImage);
						mBundle.putInt("key_frist", 0);
						mBundle.putInt("key_type", 1);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}
				}
			});
			// The tag carries {audio URL, row index as a string, photo URL}. responseOnClick and
			// preLoadAudio read it by those positions.
			audiov.setTag(new Object[] { url, second, imageurl });
			imagev.setTag(imageurl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * load next screen
	 */
	private void loadNextScreen() {
		// load next
		if (mPlayingIndex == (mScrollList.getChildCount() - 2)
				&& mScrollList.getChildAt(mScrollList.getChildCount() - 1) == mMessageFooterView) {
			mMessageFooterView.performClick();
		}
	}

	/**
	 * move seekbar
	 * @param seekbar
	 */
	private void moveSeekbar(SeekBar seekbar) {
		mSeekBar = seekbar;
		// The bar's maximum is the clip length in milliseconds, so setSeekBarProgress can use
		// getCurrentPosition directly.
		int mTotalTime = mMediaPlayer.getDuration();
		mSeekBar.setMax(mTotalTime);
		mHandler.post(RunnalbleSeekBar);
	}
	
	/**
	 * pause all play
	 */
	private void pauseAllMediaPlay() {
		// Pauses both players and the app-level player. Errors from players in the wrong state are
		// printed and ignored.
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
			if (mMediaBgPlayer != null) {
				mMediaBgPlayer.pause();
			}
			DouDouYouApp.getInstance().pausePlay();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * pause player
	 */
	private void pausePlay(final ImageView imgV) {
		// With no button given, it finds the playing row's audio button in the list. Any pending
		// auto-advance is cancelled and mIsPlaying is cleared before the players pause.
		try {
			if (mPlayingIndex != -1) {
				if (imgV == null) {
					if (mScrollList.getChildAt(mPlayingIndex) != null) {
						View audioView = mScrollList.getChildAt(mPlayingIndex)
								.findViewById(R.id.layout_audio);
						if (audioView != null
								&& audioView.getVisibility() == View.VISIBLE) {
							ImageView img = (ImageView) audioView
									.findViewById(R.id.img_audio);
							img.setImageResource(R.drawable.v450_button_03);
						}
					}
				} else {
					imgV.setImageResource(R.drawable.v450_button_03);
				}
				mHandlerAudio.removeMessages(0);
				mIsPlaying = false;
				mTempPlayingIndex = mPlayingIndex;
			}
			this.pauseAllMediaPlay();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Advances to the next chat item, scrolling the list to keep it visible
	private void playNextAudio() {
		try {
			// mPauseMusic blocks advancing while the screen is paused or a new round is loading.
			if (!mPauseMusic) {
				mPlayingIndex++;
				if (mPlayingIndex < mScrollList.getChildCount()) {

					View view = mScrollList.getChildAt(mPlayingIndex).findViewById(R.id.layout_audio);

					setMessageBottom(
							(GroupMessage) mScrollList.getChildAt(mPlayingIndex).getTag(),
							mPlayingIndex);

					// mChatHeightList holds running totals, so this is the bottom edge of the
					// target row, capped at the list's height.
					int scrollY = mChatHeightList.get(mPlayingIndex);
					if (scrollY > mScrollList.getMeasuredHeight()) {
						scrollY = mScrollList.getMeasuredHeight();
					}
					// Despite its name, this is the viewport height minus half a row. With a
					// 600-pixel viewport and 100-pixel rows it is 550.
					int halfItemHeight = mScrollView.getHeight()
							- mItemHeight / 2;
					if (scrollY < mScrollView.getScrollY()
							&& scrollY + mItemHeight > mScrollView.getScrollY()) {
						mStartScrollY = mScrollView.getScrollY();
					}
					if (view != null && view.getVisibility() == View.VISIBLE) {
						if (scrollY > mScrollView.getScrollY()
								+ halfItemHeight) {
							// Auto-scrolls only while the view is still near where playback last
							// left it; if the user scrolled away, their position is kept.
							if ((mStartScrollY - mScrollView.getScrollY() >= 0
									&& mStartScrollY - mScrollView.getScrollY() < halfItemHeight / 2)
									|| (mScrollView.getScrollY()
											- mStartScrollY > 0 && mScrollView
											.getScrollY() - mStartScrollY < halfItemHeight
											/ 2 + halfItemHeight)) {
								mStartScrollY = mScrollView.getScrollY();
								mScrollView.smoothScrollTo(0, scrollY
										- halfItemHeight / 2);
							}
						}
						// Expanded audio rows start their clip here. In collapsed mode,
						// setMessageBottom above already started it.
						if (mIsExpand) {
							responseOnClick((ImageView) mScrollList.getChildAt(
									mPlayingIndex)
									.findViewById(R.id.img_audio));
						}
					} else {
						if (scrollY > mScrollView.getScrollY()
								+ halfItemHeight) {
							if ((mStartScrollY - mScrollView.getScrollY() >= 0
									&& mStartScrollY - mScrollView.getScrollY() < halfItemHeight / 2)
									|| (mScrollView.getScrollY()
											- mStartScrollY > 0 && mScrollView
											.getScrollY() - mStartScrollY < halfItemHeight
											/ 2 + halfItemHeight)) {
								mStartScrollY = mScrollView.getScrollY();
								mScrollView.smoothScrollTo(0, mScrollView
										.getScrollY()
										+ mItemHeight);
							}
						}
						// Non-audio rows stay up for 2000 ms before the handler advances again.
						adjustBgVolume();
						mHandlerAudio.sendEmptyMessageDelayed(0, 2000);
					}
				} else {
					adjustBgVolume();
				}
				loadNextScreen();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens LuckCommentActivity once at a time, guarded by mSpeaking, which LUCK_TO_COMMENT
	 * clears. -1 posts to the room event; the DiscussAdapter reply button passes a comment id and
	 * the nickname instead.
	 */
	private void pleaseSpeak(long guestId, String guestName) {
		if (!mSpeaking) {
			mSpeaking = true;
		} else {
			return;
		}

		Bundle args = new Bundle();
		if (guestId == -1) {
			args.putLong("key_object", mRoomEvent.getId());
		} else {
			args.putLong("key_object", guestId);
			args.putString("key_name", guestName);
		}

		args.putInt("key_type", 1);
		Intent intent = new Intent(this, LuckCommentActivity.class);
		intent.putExtras(args);
		startActivityForResult(intent, LUCK_TO_COMMENT);
	}

	// Preloads the media and photos of the next few audio messages
	private void preLoadAudio(int index) {
		View layout = null;
		Object[] extraParam = null;
		View imgView = null;
		String extra = null;
		String photoUrl = null;
		int count = 0;
		for (int i = index + 1; i < mScrollList.getChildCount(); i++) {
			layout = mScrollList.getChildAt(i).findViewById(R.id.layout_audio);
			if (layout != null && layout.getVisibility() == View.VISIBLE) {
				imgView = layout.findViewById(R.id.img_audio);
				extraParam = (Object[]) imgView.getTag();
				if (extraParam != null) {
					extra = String.valueOf(extraParam[0]);
					new AsyncMediaLoader().loadMedia(extra, new AsyncMediaLoader.MediaCallback() {
						public void mediaLoaded(String media) {
						}

					}, false);
					photoUrl = String.valueOf(extraParam[2]);
					// A missing photo URL is stored as null in the tag and becomes "null" through
					// String.valueOf, so that string is excluded too.
					if (photoUrl != null && !"".equals(photoUrl) && !"null".equals(photoUrl)) {
						ImageLoader
								.getInstance()
								.loadBitmap(
										photoUrl
												.replace(
														"origin",
														String
																.valueOf(300)),
										new ImageLoader.ImageCallback() {
											public void imageLoaded(Bitmap bmp,
													String path) {
											}
										}, false);
					}
				}
				count++;
			}
			if (count >= 5) {
				break;
			}
		}
	}

	/**
	 * Clears all per-round state and views before a new round is drawn. mPlayingIndex goes to -1
	 * so the first playNextAudio plays row 0, and the height list is emptied to stay aligned with
	 * the emptied message list.
	 */
	private void resetViews() {
		try {
			mLayoutBottom.findViewById(R.id.text_msg).setVisibility(View.GONE);
			mLayoutBottom.findViewById(R.id.layout_left).setVisibility(
					View.INVISIBLE);
			mLayoutBottom.findViewById(R.id.layout_right).setVisibility(
					View.INVISIBLE);
			currentMessagePageNum = 1;
			mIsWatcher = false;
			mHeartUserId = "";
			mFinalUserId = "";
			mOnlyOneUserId = "";
			if (mLayoutHeadList != null) {
				for (int i = 0; i < mLayoutHeadList.getChildCount(); i++) {
					mLayoutHeadList.getChildAt(i).findViewById(R.id.img_head)
							.setBackgroundDrawable(null);
				}
				mLayoutHeadList.removeAllViews();
			}
			mManGuest = null;
			mChatHeightList.clear();
			mMapNoToUserId.clear();
			mMapHeadViews.clear();
			mMapGuests.clear();
			mPlayingIndex = -1;
			mScrollList.removeAllViews();

			mViewMale.setVisibility(View.INVISIBLE);
			mViewTopMale.setVisibility(View.INVISIBLE);
			mViewTopGuest.setVisibility(View.INVISIBLE);
			hideLayoutGuestInfo();
			hideManGuestInfo();
			hideFemaleGuestInfo();
			mLayoutPopView.setVisibility(View.GONE);
			hideGuestsView();

			mlayoutGifts.setVisibility(View.GONE);

			if (mGiftAdapter != null) {
				mGiftAdapter.clearListMap();
			}
			if (mListAdapter != null) {
				mListAdapter.setCurrentAllItem(0);
				mDiscussItems.clear();
			}
			mSelectGiftIndex = -1;

			mIsExpand = false;
			mLayoutMessage.setVisibility(View.GONE);
			mLayoutQueue.clearAnimation();
			mLayoutQueue.setVisibility(View.GONE);

			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays or pauses the clip whose tag is on this button. A second tap on the clip that is
	 * playing pauses it. A cached file either resumes the existing player for the same row or
	 * starts a new player. A file not yet cached shows a loading animation and plays when the
	 * download finishes.
	 */
	private void responseOnClick(final ImageView imgV) {
		try {
			Object[] extra = (Object[]) imgV.getTag();
			if (extra != null) {
				int index = Integer.valueOf(String.valueOf(extra[1]));
				if (mPlayingIndex == index && mIsPlaying) {
					pausePlay(imgV);
				} else {

					View view;
					// In collapsed mode the bottom strip's progress bar is used; in expanded mode
					// the list row's bar is used.
					if (!mIsExpand) {

						view = mLayoutBottom.findViewById(R.id.layout_audio);
					} else {

						view = mScrollList.getChildAt(index).findViewById(R.id.layout_audio);
					}

					if (view != null) {

						final String fileName = String.valueOf(extra[0]);
						if (DouDouYouApp.getInstance().getResourceCommon().isExistMediaResurce(fileName)) {
							if (mPlayingIndex == Integer.valueOf(String.valueOf(extra[1])) && mMediaPlayer != null) {
								mIsPlaying = true;
								imgV.setImageResource(R.drawable.v450_button_04);
								mMediaPlayer.start();
								moveSeekbar((SeekBar) view.findViewById( R.id.progress_audio));
							} else {
								setPlayAudioView(view, imgV, fileName);
							}
						} else {
							imgV.setImageResource(R.anim.anim_load_chat);
							// The loading drawable is started from a posted runnable rather than
							// inline.
							view.post(new Runnable() {
								public void run() {
									Drawable drawble = imgV.getDrawable();
									if (drawble instanceof AnimationDrawable) {
										((AnimationDrawable) drawble).start();
									}
								}
							});
							final View audioView = view;
							new AsyncMediaLoader().loadMedia(fileName, new AsyncMediaLoader.MediaCallback() {
										public void mediaLoaded(String media) {
											if (imgV.getDrawable() instanceof AnimationDrawable) {
												((AnimationDrawable) imgV.getDrawable()).stop();
											}
											setPlayAudioView(audioView, imgV, media);
										}
									}, false);
						}

						if (!mIsExpand) {

							if (extra[2] != null && !"".equals(String.valueOf(extra[2]))) {
								String path = String.valueOf(extra[2]);
								mBottomPhotoView.setVisibility(View.VISIBLE);

								final ImageView photoView = (ImageView) mBottomPhotoView.findViewById(R.id.img_item_photo);
								photoView.setImageBitmap(null);
								Bitmap bitmap = ImageLoader
										.getInstance()
										.loadBitmap(
												path.replace(
														"origin",
														String
																.valueOf(300)),
												new ImageLoader.ImageCallback() {
													public void imageLoaded(
															Bitmap bmp,
															String path) {
														photoView
																.setImageBitmap(bmp);
													}
												}, false);
								if (bitmap != null) {
									photoView.setImageBitmap(bitmap);
								}
							} else {
								mBottomPhotoView.setVisibility(View.GONE);
							}
						}

						// mPlayingIndex is updated only after the playback has been set up, then
						// the following clips are preloaded.
						mPlayingIndex = Integer.valueOf(String.valueOf(extra[1]));
						preLoadAudio(mPlayingIndex);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the given user and marks the request type. -1 means no target and sends nothing. The
	 * DAO gets this activity as its callback target, so the reply arrives in showResponseInfo and
	 * transactionFinished.
	 */
	private void sendAddFriendRequest(long friendId) {
		if (friendId != -1) {

			setLoadingView();
			mRequestType = TypeRequest.favorite;
			Profile p = DouDouYouApp.getInstance().getCurrentProfile();
			new UserDao(this)
					.followUser(this, p.getSessionToken(), String.valueOf(p
							.getUser().getId()), friendId + "");
		}
	}

	/**
	 * Builds the eight head slots from mMapNoToUserId, where the key is guest number − 1. A filled
	 * slot shows its avatar, hot badge, heart, closed or success state and light. An empty slot
	 * shows waiting in phase 0 and none afterwards. It needs setAllPeopleViews to have filled
	 * mMapGuestViews, and any exception stops the remaining slots.
	 */
	private void setAllHeadViews() {
		RelativeLayout rlHead;
		for (int i = 0; i < 8; i++) {
			try {
				rlHead = (RelativeLayout) mLayoutInflater.inflate( R.layout.item_luck_city_head, null);
				RelativeLayout.LayoutParams p;
				// Each head but the last reserves a right gap inside its width.
				if (i != 7) {
					p = new RelativeLayout.LayoutParams(
							mHeadWidth + mHeadHeightMargin, mHeadHeight);
					rlHead.setPadding(0, 0, mHeadHeightMargin, 0);
				} else {
					p = new RelativeLayout.LayoutParams(mHeadWidth,
							mHeadHeight);
				}
				rlHead.setLayoutParams(p);
				rlHead.findViewById(R.id.layout_hot).setPadding(0, 0, 0,
						mHeadVPadding0);
				rlHead.findViewById(R.id.text_tag).setPadding(0, 0,
						mHeadVPadding1, mHeadVPadding2);

				if (mScreenHeight <= 640) {
					rlHead.findViewById(R.id.layout_hot_inside)
							.setBackgroundResource(R.drawable.v450_f_box_11_b2x);
				}

				final ImageView imgView = (ImageView) rlHead.findViewById(R.id.img_head);
				imgView.getLayoutParams().width = mHeadWidth - mHeadHeightMargin;
				imgView.getLayoutParams().height = mHeadWidth - mHeadHeightMargin;
				imgView.setOnClickListener(mHeadOnClickListener);
				((TextView) rlHead.findViewById(R.id.text_tag)).setText(""
						+ (i + 1));
				if (mMapNoToUserId.containsKey("" + i)) {
					LoveUser guest = mMapGuests.get(String.valueOf(mMapNoToUserId.get("" + i)));
					if (guest.getGuestStatus() == 1) {
						mLightCount++;
					}
					imgView.setTag("" + guest.getId());
					mMapGuestViews.get("" + i).findViewById(
							R.id.img_pose).setVisibility(View.VISIBLE);
					String path = guest.getApplicant().getAvatar();
					if (path != null && !"".equals(path)) {
						ImageLoader.getInstance().displayImage(path.replace(
								"origin",
								String.valueOf(100)), imgView,
								true, false, false);
					}
					Utils.setFavorerFlag(rlHead.findViewById(R.id.layout_hots),
							guest.getTotalFavorerValue());

					// The states are applied in order heart, closed, success, so a later state
					// overrides the look set by an earlier one. A selected guest also sets
					// mFinalUserId and shows the final pair.
					if (guest.getHeartBeat() == 1) {
						mHeartUserId = String.valueOf(guest.getId());
						changeFemaleState(rlHead, TypeFemale.heart);
					}

					if (guest.getGuestStatus() != 1) {
						changeFemaleState(rlHead, TypeFemale.close);
					}

					if (guest.getSelect() == 1) {
						mFinalUserId = String.valueOf(guest.getId());
						changeFemaleState(rlHead, TypeFemale.success);
						showFinalResult(true, mFinalUserId);
					}

					// Lights show from phase 1 on: on for guests whose status is 1, off for the
					// rest.
					if (mLoveRound.getPhase() >= 1) {
						if (guest.getGuestStatus() == 1) {
							changeGuestLight(i, TypeLight.open);
						} else {
							changeGuestLight(i, TypeLight.close);
						}
					}
				} else {
					if (mLoveRound.getPhase() == 0) {
						changeFemaleState(rlHead, TypeFemale.waiting);
					} else {
						changeFemaleState(rlHead, TypeFemale.none);
					}
					mMapGuestViews.get("" + i).findViewById(
							R.id.img_pose).setVisibility(View.INVISIBLE);
				}
				mLayoutHeadList.addView(rlHead);
				mMapHeadViews.put("" + i, rlHead);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Builds the eight stage figures, slots 0 to 3 on the left and 4 to 7 on the right, each
	 * registered in mMapGuestViews under its slot index. Bottom padding rises toward the centre,
	 * so the outermost pair uses mOffset0 and the innermost pair mOffset3.
	 */
	private void setAllPeopleViews() {

		((RelativeLayout.LayoutParams) mlayoutStagePersonnel.findViewById(R.id.layout_luck_people).getLayoutParams()).bottomMargin = mBottomHeight;

		LinearLayout layoutPeople = (LinearLayout) mlayoutStagePersonnel.findViewById(R.id.layout_guest_left);
		layoutPeople.removeAllViews();
		((RelativeLayout.LayoutParams) layoutPeople.getLayoutParams()).leftMargin = mStageMargin;

		LinearLayout guestLayout;
		LinearLayout layoutRight = (LinearLayout) mlayoutStagePersonnel.findViewById(R.id.layout_guest_right);
		((RelativeLayout.LayoutParams) layoutRight.getLayoutParams()).rightMargin = mStageMargin;
		layoutRight.removeAllViews();

		for (int i = 0; i < 8; i++) {
			guestLayout = (LinearLayout) mLayoutInflater.inflate(
					R.layout.luck_guest, null);
			guestLayout.findViewById(R.id.layout_guest_bottom);
			guestLayout.findViewById(R.id.img_pose).setBackgroundResource(ARRAY_GUESTS0[i]);
			guestLayout.findViewById(R.id.img_pose).setVisibility(View.INVISIBLE);
			guestLayout.findViewById(R.id.img_light).setBackgroundResource(ARRAY_LIGHT_ON_POWER[i]);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Guests are arranged symmetrically: outer ones get mOffset0, inner ones mOffset3
			int bottomHeight = 68;
			if ((i == 0) || (i == 7)) {
				bottomHeight = mOffset0;
			} else if ((i == 1) || (i == 6)) {
				bottomHeight = mOffset1;
			} else if ((i == 2) || (i == 5)) {
				bottomHeight = mOffset2;
			} else if ((i == 3) || (i == 4)) {
				bottomHeight = mOffset3;
			}

			if (i < 4) {
				lParams.rightMargin = mGuestRightMargin;
				guestLayout.setPadding(0, 0, 0, bottomHeight);
				guestLayout.setLayoutParams(lParams);
				layoutPeople.addView(guestLayout);
			} else {
				// The last figure on the right gets no right margin; every left figure keeps one.
				if (i < 7) {
					lParams.rightMargin = mGuestRightMargin;
				}
				guestLayout.setPadding(0, 0, 0, bottomHeight);
				guestLayout.setLayoutParams(lParams);
				layoutRight.addView(guestLayout);
			}

			mMapGuestViews.put("" + i, guestLayout);
		}
	}

	/**
	 * Fills the big cue layer. Title and message are each written into two views, the first drawn
	 * with a 5-pixel stroke paint. A button whose label id is -1 is hidden; otherwise it shows
	 * that string.
	 */
	private void setBigPopView(String title, String msg, int left, int right) {
		try {
			mLayoutBigPopView.setVisibility(View.VISIBLE);
			TextView text = null;
			if (title != null && !"".equals(title)) {
				text = (TextView) mLayoutBigPopView.findViewById(R.id.text_cue_title);

				text.setText(title);
				text.getPaint().setStyle(Paint.Style.STROKE);
				text.getPaint().setStrokeWidth(5);
				text = (TextView) mLayoutBigPopView
						.findViewById(R.id.text_cue_title1);
				text.setText(title);
			} else {
				((TextView) mLayoutBigPopView
						.findViewById(R.id.text_cue_title)).setText("");
				((TextView) mLayoutBigPopView
						.findViewById(R.id.text_cue_title1)).setText("");
			}

			if (msg != null && !"".equals(msg)) {
				text = (TextView) mLayoutBigPopView
						.findViewById(R.id.text_cue_msg);
				text.setText(msg);
				text.getPaint().setStyle(Paint.Style.STROKE);
				text.getPaint().setStrokeWidth(5);
				text = (TextView) mLayoutBigPopView
						.findViewById(R.id.text_cue_msg1);
				text.setText(msg);
			} else {
				((TextView) mLayoutBigPopView.findViewById(R.id.text_cue_msg))
						.setText("");
				((TextView) mLayoutBigPopView.findViewById(R.id.text_cue_msg1))
						.setText("");
			}

			((TextView) mLayoutBigPopView.findViewById(R.id.text_cue_msg2))
					.setText("");
			if (left != -1) {
				mBtnBigPopLeft.setVisibility(View.VISIBLE);
				mBtnBigPopLeft.setText(left);
			} else {
				mBtnBigPopLeft.setVisibility(View.GONE);
			}

			if (right != -1) {
				mBtnBigPopRight.setVisibility(View.VISIBLE);
				mBtnBigPopRight.setText(right);
			} else {
				mBtnBigPopRight.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Stores running totals, so entry i is the bottom edge of row i. Heights 80, 80 and 200 are
     * stored as 80, 160 and 360.
     */
    private void setChatItemHeightInList(int height) {
        if (mChatHeightList.size() == 0) {
            mChatHeightList.add(height);
            return;
        }
        mChatHeightList.add(mChatHeightList.get(mChatHeightList.size() - 1) + height);
    }

    /**
     * Splits the round's guest list. The gender-1 entry becomes mManGuest and is removed from the
     * list itself; every other guest is keyed by id and by guest number − 1 (guest 3 becomes key
     * "2"). The loop runs backwards so removals do not shift entries not yet visited.
     */
    private void setGusetData() {
        try {
            FemaleGuest guests = mLoveRound.getGuests();
            if (guests != null) {
                // 先遍历 把男嘉宾删掉
                for (int i = guests.getGuests().size() - 1; i >= 0; i--) {
                    LoveUser user = guests.getGuests().get(i);
                    if (user.getApplicant().getGender() == 1) {
                        mManGuest = user;
                        guests.getGuests().remove(i);
                    } else {
                        mMapGuests.put(user.getId() + "", user);
                        mMapNoToUserId.put((user.getGuestNo() - 1) + "", user.getId() + "");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the header, switch buttons and guest rows for the round. setGusetData must run before
     * the layouts because both read the guest maps. Exactly twelve guests select the older layout
     * with its own sizes; any other count uses the eight-slot layout.
     */
    private void setLuckHeadView() {
        try {
            if (mRoomEvent != null) {
                ((TextView) mLayoutHead.findViewById(R.id.text_luck_title))
                        .setText(mRoomEvent.getRoom().getCity().getName()
                                + mRoomEvent.getRoom().getName());
            }

            ((TextView) mLayoutHead.findViewById(R.id.text_watchers_count)).setText(mLoveRound
                    .getViewSize() + getString(R.string.luck_watcher));

            setSwitchBtns(mLoveRound);

            // The light count is rebuilt by the head-view pass for this round.
            mLightCount = 0;

            // 设置嘉宾数据
            setGusetData();

            mLayoutHeadList.removeAllViews();

            if (mMapGuests.size() == 12) {// 旧版
                adjustOldPeopleSize();
                // 设置人数
                setOldAllPeopleViews();

                adjustOldHeadSize();

                setOldAllHeadViews();

            } else {
                // 设置人数
                setAllPeopleViews();

                setAllHeadViews();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the bottom now-playing strip for one message, with the same sender rules as
     * getChatMessageRecord. Audio messages in collapsed mode start playing immediately and show
     * their photo in mBottomPhotoView.
     */
    private void setMessageBottom(GroupMessage message, int index) {
        try {
            String url = "";
            boolean isGuest = false;
            long fromUserId = message.getFromUserId();
            final View viewReceive = mLayoutBottom.findViewById(R.id.item_receive);
            if (mManGuest != null && fromUserId == mManGuest.getId()) {

                url = mManGuest.getApplicant().getAvatar();

                ((TextView) viewReceive.findViewById(R.id.text_male_num)).setText(mManGuest
                        .getGuestNo() + "");
                ((TextView) viewReceive.findViewById(R.id.text_male_num)).setTextColor(Color.WHITE);
                ((ImageView) viewReceive.findViewById(R.id.img_head_frame))
                        .setBackgroundResource(R.drawable.v450_toolbar_avatar_c);

                isGuest = true;

            } else if (mMapGuests.containsKey(fromUserId + "")) {

                url = mMapGuests.get(fromUserId + "").getApplicant().getAvatar();

                ((TextView) viewReceive.findViewById(R.id.text_male_num)).setText(mMapGuests.get(
                        fromUserId + "").getGuestNo()
                        + "");
                ((TextView) viewReceive.findViewById(R.id.text_male_num)).setTextColor(Color.WHITE);
                ((ImageView) viewReceive.findViewById(R.id.img_head_frame))
                        .setBackgroundResource(R.drawable.v450_toolbar_avatar_b);
            } else {

                url = getModeratorUrl(fromUserId);

                if ("".equals(url)) {
                    url = mLoveRound.getModeratorSmall();
                }

                ((TextView) viewReceive.findViewById(R.id.text_male_num))
                        .setText(R.string.luck_master_label);
                ((TextView) viewReceive.findViewById(R.id.text_male_num))
                        .setTextColor(Color.rgb(0x51, 0x51, 0x51));
                ((ImageView) viewReceive.findViewById(R.id.img_head_frame))
                        .setBackgroundResource(R.drawable.v450_toolbar_avatar_a);
            }

            final ImageView img_head = (ImageView) viewReceive.findViewById(R.id.img_head);
            img_head.setTag(fromUserId + "");
            img_head.setBackgroundResource(isGuest ? R.drawable.bg_0021 : R.drawable.bg_0020);

            loadBitmap(img_head, url.replace("origin", 64 + ""), -1);

            final TextView textTemp = (TextView)mLayoutBottom.findViewById(R.id.text_msg);
            if (message.getMessageType() == ConstantUtil.MessageType.letter.ordinal()) {
                img_head.setImageResource(0);
                textTemp.setText(Utils.StringToCharSequence(Utils.trimString(message
                        .getMessage())));
                textTemp.setVisibility(View.VISIBLE);
                viewReceive.findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
                viewReceive.findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
            } else if (message.getMessageType() == ConstantUtil.MessageType.audio.ordinal()) {
                textTemp.setVisibility(View.GONE);

                viewReceive.findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
                viewReceive.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
                loadMessageAudio(viewReceive.findViewById(R.id.img_audio), message.getMessageRemark(), (ImageView)mBottomPhotoView.findViewById(R.id.img_item_photo), message.getImgUrl(), "" + index);
                
                if (!mIsExpand) {
                	responseOnClick((ImageView)viewReceive.findViewById(R.id.img_audio));
                	
                	if(message.getImgUrl() != null && !"".equals(message.getImgUrl())) {
                		mBottomPhotoView.setVisibility(View.VISIBLE);
                		final ImageView imgV = (ImageView)mBottomPhotoView.findViewById(R.id.img_item_photo);
                		imgV.setImageBitmap(null);
                		
                        Bitmap bitmap = ImageLoader.getInstance().loadBitmap(message.getImgUrl().replace("origin", String.valueOf(300)), new ImageLoader.ImageCallback() {
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                            	imgV.setImageBitmap(imageDrawable);
                            }
                        }, false);

                        if (bitmap != null) {
                        	imgV.setImageBitmap(bitmap);
                        }
                	}
                	else {
                		mBottomPhotoView.setVisibility(View.GONE);
                	}
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Twelve-slot head row. Heads are square at mHeadHeight, and every head but the last reserves
     * a right gap. Filled slots get their avatar, click tag and heart; a selected guest triggers
     * the final result display.
     */
    private void setOldAllHeadViews() {
        try {
            for (int i = 0; i < 12; i++) {
                RelativeLayout layout_item = (RelativeLayout) mLayoutInflater.inflate(
                        R.layout.luck_head, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mHeadHeight
                        + mHeadHeightMargin, mHeadHeight);

                if (i != 11) {
                    layout_item.setPadding(0, 0, mHeadHeightMargin, 0);
                }

                layout_item.setLayoutParams(params);
                ((TextView) layout_item.findViewById(R.id.text_tag)).setText((i + 1) + "");

                if (mMapNoToUserId.containsKey(i + "")) {
                    final LoveUser user = mMapGuests.get(mMapNoToUserId.get(i + "") + "");
                    mMapGuestViews.get(i + "").findViewById(R.id.img_pose)
                            .setVisibility(View.VISIBLE);

                    ImageView img_head = (ImageView) layout_item.findViewById(R.id.img_head);
                    img_head.setTag(user.getId() + "");
                    img_head.setOnClickListener(mHeadOnClickListener);

                    String avatar = user.getApplicant().getAvatar();
                    if (avatar != null && !"".equals(avatar)) {
                        ImageLoader.getInstance().displayImage(avatar.replace("origin", 64 + ""),
                                img_head, true, false, false);
                    }

                    if (user.getHeartBeat() == 1) {
                        layout_item.findViewById(R.id.img_heart).setVisibility(View.VISIBLE);
                    }

                    if (user.getSelect() == 1) {
                        mFinalUserId = user.getId() + "";
                        // 显示最终投票结果
                        showFinalResult(true, mFinalUserId);
                    }
                } else {
                    mMapGuestViews.get(i + "").findViewById(R.id.img_pose).setVisibility(View.INVISIBLE);
                }

                mLayoutHeadList.addView(layout_item);

                mMapHeadViews.put(i + "", layout_item);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Twelve stage figures, six per side. The eight figure images are reused in turn, so slot 9
     * uses image 1. Offsets rise from mOffset0 at the outer ends to mOffset5 at the centre pair.
     */
    private void setOldAllPeopleViews() {
        ((RelativeLayout.LayoutParams) mlayoutStagePersonnel.findViewById(R.id.layout_luck_people)
                .getLayoutParams()).bottomMargin = mBottomHeight;// 底部头像列表离底的距离

        LinearLayout layout_left = (LinearLayout) mlayoutStagePersonnel
                .findViewById(R.id.layout_guest_left);// 舞台左侧嘉宾位置
        layout_left.removeAllViews();
        ((RelativeLayout.LayoutParams) layout_left.getLayoutParams()).leftMargin = mStageMargin;

        LinearLayout layout_right = (LinearLayout) mlayoutStagePersonnel
                .findViewById(R.id.layout_guest_right);// 舞台右侧嘉宾位置
        ((RelativeLayout.LayoutParams) layout_right.getLayoutParams()).rightMargin = mStageMargin;
        layout_right.removeAllViews();

        for (int i = 0; i < 12; i++) {
            LinearLayout layout_item = (LinearLayout) mLayoutInflater.inflate(R.layout.luck_guest,
                    null);

            layout_item.findViewById(R.id.layout_guest_bottom);
            layout_item.findViewById(R.id.img_pose).setBackgroundResource(ARRAY_GUESTS0[i % 8]);
            layout_item.findViewById(R.id.img_pose).setVisibility(View.INVISIBLE);
            layout_item.findViewById(R.id.img_light).setBackgroundResource(
                    ARRAY_LIGHT_TRUN_OFF_OLD[i]);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int offset = 68;

            if (i == 0 || i == 11) {
                offset = mOffset0;
            } else if (i == 1 || i == 10) {
                offset = mOffset1;
            } else if (i == 2 || i == 9) {
                offset = mOffset2;
            } else if (i == 3 || i == 8) {
                offset = mOffset3;
            } else if (i == 4 || i == 7) {
                offset = mOffset4;
            } else if (i == 5 || i == 6) {
                offset = mOffset5;
            }

            if (i < 6) {
                params.rightMargin = mGuestRightMargin;
                layout_item.setPadding(0, 0, 0, offset);
                layout_item.setLayoutParams(params);
                layout_left.addView(layout_item);
            } else {

                if (i < 11) {
                    params.rightMargin = mGuestRightMargin;
                }
                layout_item.setPadding(0, 0, 0, offset);
                layout_item.setLayoutParams(params);
                layout_right.addView(layout_item);
            }

            mMapGuestViews.put(i + "", layout_item);
        }

    }

    /**
     * Positions the LED blocks and builds the four extra figures: the male guest and moderator at
     * the bottom, and the top male and chosen guest above. All start hidden; judgePhase and
     * showFinalResult reveal them. It must run before initViewSize and before any round is drawn.
     */
    private void setPeopleView() {
        ((RelativeLayout.LayoutParams) mlayoutStagePersonnel.findViewById(R.id.layout_led_cut_down)
                .getLayoutParams()).topMargin = mCutDownTopMargin;// LED离顶的距离
        ((RelativeLayout.LayoutParams) mlayoutStagePersonnel.findViewById(R.id.img_ddy_logo)
                .getLayoutParams()).topMargin = mCutDownTopMargin + Utils.dip2px(5.0F);
        ((RelativeLayout.LayoutParams) mlayoutLeftShare.findViewById(R.id.layout_left_btns)
                .getLayoutParams()).topMargin = mCutDownTopMargin - mBottomHeight;// 左边按钮位置离顶的距离

        mLEDLeft = (LinearLayout) mlayoutStagePersonnel.findViewById(R.id.layout_luck_led_left);// 左边LED位置
        mLEDRight = (LinearLayout) mlayoutStagePersonnel.findViewById(R.id.layout_luck_led_right);// 右边LED位置
        ((RelativeLayout.LayoutParams) mLEDLeft.getLayoutParams()).leftMargin = mStageLedMarginLeft;// 离最左边的距离
        ((RelativeLayout.LayoutParams) mLEDRight.getLayoutParams()).rightMargin = mStageLedMarginRight;// 离最右边的距离
        ((RelativeLayout.LayoutParams) mlayoutStagePersonnel
                .findViewById(R.id.layout_led_cut_down).getLayoutParams()).rightMargin = mStageLedMarginRight;
        ((RelativeLayout.LayoutParams) mLEDModerator.getLayoutParams()).rightMargin = mStageLedMarginRight;

        LinearLayout layout_bottom_twomale = (LinearLayout) mlayoutStagePersonnel
                .findViewById(R.id.layout_bottom_twomale);
        mViewMale = (LinearLayout) mLayoutInflater.inflate(R.layout.luck_male, null);
        ((ImageView) mViewMale.findViewById(R.id.img_pose)).setBackgroundResource(R.drawable.img_04);
        mViewMale.setVisibility(View.GONE);
        layout_bottom_twomale.addView(mViewMale);
        mViewMaster = (LinearLayout) mLayoutInflater.inflate(R.layout.luck_male, null);
        ((ImageView) mViewMaster.findViewById(R.id.img_pose)).setBackgroundResource(R.drawable.img_03);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.leftMargin = 6;
        mViewMaster.setLayoutParams(params2);
        mViewMaster.setVisibility(View.GONE);
        layout_bottom_twomale.addView(mViewMaster);
        LinearLayout layout_top_twoperson = (LinearLayout) mlayoutStagePersonnel
                .findViewById(R.id.layout_top_twoperson);
        ((RelativeLayout.LayoutParams) layout_top_twoperson.getLayoutParams()).topMargin = mTopManTopMargin;// 上面两演员离顶部的距离
        mViewTopMale = (LinearLayout) mLayoutInflater.inflate(R.layout.luck_male, null);
        ((ImageView) mViewTopMale.findViewById(R.id.img_pose)).setBackgroundResource(R.drawable.guest_00);
        ((ImageView) mViewTopMale.findViewById(R.id.img_act)).setBackgroundResource(R.drawable.ico_01_5);
        ((ImageView) mViewTopMale.findViewById(R.id.img_act)).setVisibility(View.INVISIBLE);
        mViewTopMale.setVisibility(View.GONE);
        layout_top_twoperson.addView(mViewTopMale);
        mViewTopGuest = (LinearLayout) mLayoutInflater.inflate(R.layout.luck_male, null);
        ((ImageView) mViewTopGuest.findViewById(R.id.img_pose)).setBackgroundResource(R.drawable.guest_11);
        ((ImageView) mViewTopGuest.findViewById(R.id.img_act)).setBackgroundResource(R.drawable.ico_01_5);
        ((ImageView) mViewTopGuest.findViewById(R.id.img_act)).setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.leftMargin = 0;
        mViewTopGuest.setLayoutParams(params3);
        mViewTopGuest.setVisibility(View.GONE);
        layout_top_twoperson.addView(mViewTopGuest);
    }

    /**
     * Switches the button to its stop icon before playAudio starts the clip.
     */
    private void setPlayAudioView(View view_audio, ImageView imgv_audio, String audioUrl) {
        imgv_audio.setImageResource(R.drawable.v450_button_04);// 播放按钮变成停止
        playAudio(audioUrl, imgv_audio, (SeekBar) view_audio.findViewById(R.id.progress_audio));
    }

    /**
     * Fetches 25 comments of mCurrentPageNumber on the executor and hands the result to
     * mHandlerDiscuss for the main thread. A null result reaches showDiscussList too, which leaves
     * the list as it was when rows already exist.
     */
    private void setRequestDiscuss(boolean showLoading) {

        showWatchLoading(showLoading);

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                LoveActivitys list = null;
                list = new LoveFateDao().getLoveActivitys(
                        mRoomEvent.getId(), 25, mCurrentPageNumber, DouDouYouApp.getInstance()
                                .getCurrentProfile().getSessionToken());

                Message msg = new Message();
                msg.obj = list;
                msg.setTarget(mHandlerDiscuss);
                mHandlerDiscuss.sendMessage(msg);
            }
        });
    }

    /**
     * 更新房间信息
     */
    private void setRequestEventRoom() {
        // Shows the loading overlay; EventRoomTask either starts the round load or finishes the
        // activity.
        setLoadingView();
        EventRoomTask task = new EventRoomTask(this);
        task.execute(new String[0]);
    }

    private void setRequestGiftsParam() {
        // mIsBuyGift true makes DIALOG_BUY_BY_MENOY price the selected gift rather than the late
        // apply score.
        mIsBuyGift = true;
        setLoadingView();
        GiftTask task = new GiftTask(this);
        task.execute(new String[0]);
    }

    private void setRequestParam(long round_id) {
        // Stops audio, and keeps playNextAudio idle through mPauseMusic until LuckTask has drawn
        // the new round and cleared it.
        mPauseMusic = true;
        mIsPlaying = false;
        pauseAllMediaPlay();
        setLoadingView();
        LuckTask task = new LuckTask(this);
        task.execute("" + round_id);
    }

    /**
     * Opens a user's card from the queue cache, the guest map or the male guest, and fetches the
     * user through UserTask only when none of those has them. Gender 0 opens the female card;
     * anything else opens the male pager.
     */
    private void setRequestUser(String userId) {
        if (!mMapQueue.containsKey(userId) && // 判断在不在队列中
                !mMapGuests.containsKey(userId) && // 判断在不在嘉宾中
                (mManGuest == null || !userId.equals(mManGuest.getId() + ""))) { // 判断不在队列中 将会去网络请求

            setLoadingView();
            UserTask task = new UserTask(this);
            task.execute(userId);
        } else {

            LoveUser user = null;
            if (mMapGuests.containsKey(userId)) {
                user = mMapGuests.get(userId);
            } else if (mManGuest != null && userId.equals(mManGuest.getId() + "")) {
                user = mManGuest;
            } else {

                user = mMapQueue.get(userId);
            }

            if (user.getApplicant().getGender() == 0) {
                showFemaleInfoView(user);
            } else {
                showMaleGuestInfoView(user);
            }
        }
    }

    private void setRoundIndex() {
        if (mRoomEvent != null && mRoomEvent.getCurrentRound() != null) {
            // Takes the event's current round.
            mRoundId = mRoomEvent.getCurrentRound().getId();
        }
    }

	/**
	 * 播放器的进度条
	 */
	private void setSeekBarProgress() {
		// Updates the bar every 20 ms while playing. Within 200 ms of the end it snaps to the
		// maximum and stops rescheduling, so a 10000 ms clip at 9850 shows 10000.
		try {
			int iMax = mMediaPlayer.getDuration();
			if (mMediaPlayer == null || !mMediaPlayer.isPlaying()
					|| iMax <= 0) {
				return;
			}
			try {
				int iProgress = mMediaPlayer.getCurrentPosition();
				if (iMax - iProgress < 200) {
					mSeekBar.setProgress(iMax);
				} else {
					mSeekBar.setProgress(iProgress);
					mHandler.postDelayed(RunnalbleSeekBar, 20);
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置上下翻轮次按钮
	 */
	private void setSwitchBtns(LoveCityRound data) {
		// -1 as a neighbour id means there is no previous or next round, and the matching button
		// is hidden.
		if (data.getPrevRoundId() != -1)
			mlayoutStagePersonnel.findViewById(R.id.btn_switch_up).setVisibility(
					View.VISIBLE);
		else
			mlayoutStagePersonnel.findViewById(R.id.btn_switch_up).setVisibility(
					View.INVISIBLE);

		if (data.getNextRoundId() != -1)
			mlayoutStagePersonnel.findViewById(R.id.btn_switch_down).setVisibility(
					View.VISIBLE);
		else
			mlayoutStagePersonnel.findViewById(R.id.btn_switch_down).setVisibility(
					View.INVISIBLE);
	}

	/**
	 * 分享到微信
	 */
	private void shareToWX(boolean isTimeLine) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isTimeLine", isTimeLine);
		// isTimeLine comes from clickShareToWeixin, which passes true for the "fris" buttons.
		if (isTimeLine) {
			bundle.putString("url", DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
			bundle.putString("title", getString(R.string.invite_thirdpart_template));
			bundle.putString("description", getString(R.string.invite_thirdpart_template));
			bundle.putString("webpage",
					"http://share.example/d4");
		} else {
			bundle.putInt("send_type", 1);
			bundle.putString("webpage",
					MessageFormat.format("http://share.example/lovemagic/rounds/{0}?from={1}",
							mLoveRound.getRoundNo(), 5));

		}

		Intent intent = new Intent(PreviousLuckCityRoundActivity.this,
				WXEntryActivity.class);
		intent.putExtras(bundle);
		// Result code LUCK_TO_SHARE is what this share comes back with in onActivityResult. The timeline
		// share sends the invite image and fixed text, while the other path sends send_type 1 and
		// a page for this round's number with from set to 5.
		startActivityForResult(intent, LUCK_TO_SHARE);
	}



	private void showAllGuest() {

		for (int i = 0; i < mMapGuestViews.size(); i++) {
			mMapGuestViews.get("" + i).findViewById(R.id.img_pose).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * The third and fourth arguments are button label string ids, forwarded as the left and right
	 * buttons. The countdown text is hidden.
	 */
	private void showBigPopView(String text, String textWithTime, int waittime,
								int type) {
		try {
			setBigPopView(text, textWithTime, waittime, type);
			mLayoutBigPopView.findViewById(R.id.text_cut_down_time)
					.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Slides the "more" panel up or down in 200 ms. Opening resets it to its first page and sets
	 * the button's shrink icon. Closing sets GONE only when the slide ends, so the panel stays
	 * visible while it moves.
	 */
	private void showBottomMore(final boolean show) {
		TranslateAnimation animation = null;
		if (show) {
			mLayoutMore.findViewById(R.id.layout_more0)
					.setVisibility(View.VISIBLE);
			mLayoutMore.findViewById(R.id.layout_more1)
					.setVisibility(View.GONE);
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					1f, Animation.RELATIVE_TO_SELF, 0f);
			mBtnMore.setBackgroundResource(R.drawable.bg_btn_luck_shrink);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 1f);
			mBtnMore.setBackgroundResource(R.drawable.bg_btn_luck_expand);
		}
		animation.setFillAfter(true);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutMore.clearAnimation();
				if (show)
					mLayoutMore.setVisibility(View.VISIBLE);
				else
					mLayoutMore.setVisibility(View.GONE);
			}
		});
		if (show)
			mLayoutMore.setVisibility(View.VISIBLE);
		mLayoutMore.startAnimation(animation);
	}

	/**
	 * Applies one comment page. A pending refresh empties the list first, then the rows are
	 * appended, the adapter and loader are created on first use, and the footer stays only after a
	 * full page of 25. An empty result with no rows shows the no-comment view.
	 */
	private void showDiscussList(LoveActivitys data) {
		((TextView) mLayoutQueue.findViewById(R.id.text_title))
				.setText(R.string.auto_luck_activity);

		if (data != null && data.getComment() != null) {
			mLayoutQueue.findViewById(R.id.layout_noresult).setVisibility(
					View.GONE);
			mLayoutQueue.findViewById(R.id.layout_list).setVisibility(
					View.VISIBLE);

			if (mIsNeedRefresh) {
				if (mListAdapter != null) {
					mListAdapter.setCurrentAllItem(0);
					mDiscussItems.clear();
				}
				mIsNeedRefresh = false;
				System.gc();
			}

			for (int i = 0; i < data.getComment().size(); i++) {
				addDiscussItme(data.getComment().get(i), false);
			}

			if (mListAdapter == null) {
				mListAdapter = new DiscussAdapter(this, mDiscussItems,
						R.layout.item_luck_discuss, new String[]{
						"Image_CreatorHeadIcon", "Text_CreatorName",
						"Text_Comment", "Text_CreateTime"}, new int[]{
						R.id.image_head, R.id.textview_name,
						R.id.comment, R.id.comment_time}, mListQueue);
				mListQueue.addFooterView(mFooterView, null, false);
				mListQueue.setAdapter(mListAdapter);
				mListQueue.setDataLoader(new DataLoader());
			}
			try {
				mListQueue.removeFooterView(mFooterView);
				if (data.getComment().size() >= 25)
					mListQueue.addFooterView(mFooterView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mListAdapter.setIsNeedLoad(true);
			mListAdapter.setCurrentAllItem(mDiscussItems.size());

			// Only the first page jumps to the top; later pages keep the scroll position.
			if (mCurrentPageNumber == 1)
				mListQueue.setSelection(0);
			mCurrentPageNumber++;
		} else if (mDiscussItems.size() <= 0) {
			((TextView) mLayoutQueue.findViewById(R.id.noresult))
					.setText(R.string.luck_no_discuss);
			mLayoutQueue.findViewById(R.id.layout_noresult).setVisibility(
					View.VISIBLE);
			mLayoutQueue.findViewById(R.id.layout_list).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Slides the comment panel in from the right or out to it in 300 ms. After showing, it loads
	 * the first page. After hiding, it empties the rows on a later handler turn to free them.
	 */
	private void showDiscussView(final boolean show) {
		TranslateAnimation animation = null;
		if (show) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f);
		}
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutQueue.clearAnimation();
				if (!show) {
					mLayoutQueue.setVisibility(View.GONE);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListAdapter != null) {
								mListAdapter.setCurrentAllItem(0);
								mDiscussItems.clear();
							}
							System.gc();
						}
					});
				} else {
					mHandlerDiscuss.post(new Runnable() {
						@Override
						public void run() {
							setRequestDiscuss(true);
						}
					});
				}
			}
		});
		mLayoutQueue.setVisibility(View.VISIBLE);
		mLayoutQueue.startAnimation(animation);
	}

	/**
	 * Opens the female pager unless it is already visible, filling page 0 with the info card and
	 * page 1 with impressions. mIsMalePager is set to false so the close handler clears this
	 * pager.
	 */
	private void showFemaleGuestInfoPager(final LoveUser watcingUser) {
		if (mLayoutFemaleGuestInfo.getVisibility() == View.VISIBLE)
			return;

		mIsMalePager = false;
		mLayoutFemaleGuestInfo.setVisibility(View.VISIBLE);
		mViewPagerFemale.setCurrentItem(0);
		for (int i = 0; i < mPageViewsFemale.size(); i++) {
			View viewInfo = mPageViewsFemale.get(TypeInfo.values()[i]
					.ordinal());
			viewInfo.findViewById(R.id.btn_close_info)
					.setOnClickListener(mHideInfoOnClickListener);

			if (i == 0)
				loadGuestInfo(viewInfo, mIsMalePager, watcingUser);
			else
				loadFriImpression(viewInfo, mIsMalePager, watcingUser);
		}
	}

	private void showFemaleInfoView(final LoveUser watcingUser) {

		// Guests with no impression data get the single card; others get the two-page pager. A
		// null user does nothing.
		if (watcingUser != null) {
			if (watcingUser.getApplicant().getFriendImpressions() == null) {
				showFemaleGuestInfoView(watcingUser);
				return;
			} else {
				showFemaleGuestInfoPager(watcingUser);
				return;
			}
		}
	}

	private void showFemaleGuestInfoView(LoveUser watcingUser) {
		if (mLayoutGuestInfo.getVisibility() != View.VISIBLE) {
			mLayoutGuestInfo.setVisibility(View.VISIBLE);
			loadGuestInfo(mLayoutGuestInfo, false, watcingUser);
		}
	}

	private void showFinalResult(boolean result, String id) {
		try {
			if (result) {
				// The guest number is 1-based, so guest 5 hides stage slot 4 while the top pair
				// shows the match.
				changeGuestPose(mMapGuests.get(id).getGuestNo() - 1, -1);
				mViewMale.setVisibility(View.INVISIBLE);
				mViewTopMale.setVisibility(View.VISIBLE);
				mViewTopGuest.setVisibility(View.VISIBLE);
			} else {
				mViewMale.setVisibility(View.INVISIBLE);
				mViewTopMale.setVisibility(View.VISIBLE);
				mViewTopGuest.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Shows the gift panel with the balances from the server, and copies credit and balance into
	 * the current profile. The gifts of both groups are packed two icons per row in order, as a
	 * flat list. MyGiftAdapter's position*2 tags turn each row and cell back into the flat index
	 * that getGift uses.
	 */
	private void showGiftsView(final GiftGroup giftGroup) {
		try {
			mMyIntegral = giftGroup.getCreditScore();
			mMyMoney = giftGroup.getBalance();
			DouDouYouApp.getInstance().getCurrentProfile()
					.setCreditScore(mMyIntegral);
			DouDouYouApp.getInstance().getCurrentProfile().getUser()
					.setBalance(mMyMoney);
			((TextView) mlayoutGifts.findViewById(R.id.text_money))
					.setText("" + Utils.toInteger(mMyMoney));
			((TextView) mlayoutGifts.findViewById(R.id.text_integral))
					.setText("" + mMyIntegral);

			if (mGiftAdapter != null)
				mGiftAdapter.clearMemory();
			mlayoutGifts.setVisibility(View.VISIBLE);
			mGiftGroup = giftGroup;

			int iGiftNum = 0;
			for (int i = 0; i < giftGroup.getGiftGroup().size(); i++) {
				Gifts gift = giftGroup.getGiftGroup().get(i);
				iGiftNum += gift.getCount();
				// each list item holds up to two gift icons
				int j = 0;
				while (j < gift.getGifts().size()) {

					Gift outGift = gift.getGifts().get(j);
					HashMap<String, Object> map = null;

					// A row left with one icon takes the next gift even across groups. Groups of 3
					// and 2 gifts give rows [a,b], [c,d], [e], and the cell holding d maps to flat
					// index 3, which is item 0 of group 1.
					if (mGiftsItems.size() > 0
							&& !mGiftsItems.get(mGiftsItems.size() - 1)
							.containsKey("KeyImage1")) {
						map = mGiftsItems.get(mGiftsItems.size() - 1);
					} else {
						map = new HashMap<String, Object>();
					}

					if (map.size() == 0) {
						map.put("KeyImage0", outGift.getIcon());
						j++;
						if (j < gift.getGifts().size()) {
							map.put("KeyImage1", gift.getGifts().get(j).getIcon());
							j++;
						}
						mGiftsItems.add(map);
					} else {
						outGift = gift.getGifts().get(j);
						map.put("KeyImage1", outGift.getIcon());
						j++;
					}
				}
			}

			mGiftAdapter = new MyGiftAdapter(this, mGiftsItems,
					R.layout.item_luck_gift, new String[]{"KeyImage0",
					"KeyImage1"}, new int[]{R.id.img0, R.id.img1},
					mGiftGridview);
			mGiftGridview.setAdapter(mGiftAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the recipient grid once per opening, with two guests per column (up and down),
	 * skipping empty slots and the viewer. The inner i++ puts the next slot into the lower cell of
	 * the same column. If that slot is skipped, the column keeps an empty lower cell for the next
	 * guest.
	 */
	private void showGuestGridView() {

		try {
			if (mlayoutGuests.getVisibility() == View.GONE) {
				if (mAdapter != null) {
					mAdapter.clearMemory();
				}
				mlayoutGuests.setVisibility(View.VISIBLE);
				mlayoutGuests.findViewById(R.id.text_cut_down_time)
						.setVisibility(View.GONE);
				int iAllGuest = 8;
				for (int i = 0; i < iAllGuest; i++) {

					if (mMapNoToUserId.containsKey("" + i)) {
						String userId = mMapNoToUserId.get("" + i);
						LoveUser user = mMapGuests.get(userId);
						if (user == null || user.getId() == mUserId)
							continue;
						HashMap<String, Object> map = null;
						if (mItems.size() > 0
								&& !mItems.get(mItems.size() - 1).containsKey(
								"KeyUseridDown")) {
							map = mItems.get(mItems.size() - 1);
						} else {
							map = new HashMap<String, Object>();
						}

						if (map.size() == 0) {
							String avatar = user.getApplicant().getAvatar();
							if (avatar != null && !"".equals(avatar)) {
								avatar = avatar
										.replace("origin", String.valueOf(200));

								map.put("KeyHeadUrl", avatar);

							}
							map.put("KeyIndex", "" + (i + 1));
							map.put("KeyName", user.getApplicant().getRealName());
							map.put("KeyDesc", getDescribeItem(user));
							map.put("KeyImage", R.drawable.v450_nvkuang_02);
							map.put("KeyUserid", userId);
							mItems.add(map);
							i++;
							if (i >= iAllGuest) {
								break;
							}
							userId = mMapNoToUserId.get("" + i);
							user = mMapGuests.get(userId);
							if (user == null || user.getId() == mUserId) {
								continue;
							}

							avatar = user.getApplicant().getAvatar();
							if (avatar != null && !"".equals(avatar)) {
								avatar = avatar.replace("origin",
										String.valueOf(200));

								map.put("KeyHeadUrlDown", avatar);

							}
							map.put("KeyIndexDown", "" + (i + 1));
							map.put("KeyNameDown", user.getApplicant()
									.getRealName());
							map.put("KeyDescDown", getDescribeItem(user));
							map.put("KeyImageDown", R.drawable.v450_nvkuang_02);
							map.put("KeyUseridDown", userId);
						} else {
							String avatar = user.getApplicant().getAvatar();
							if (avatar != null && !"".equals(avatar)) {
								avatar = avatar.replace("origin",
										String.valueOf(200));

								map.put("KeyHeadUrlDown", avatar);
							}
							map.put("KeyIndexDown", "" + (i + 1));
							map.put("KeyNameDown", user.getApplicant().getRealName());
							map.put("KeyDescDown", getDescribeItem(user));
							map.put("KeyImageDown", R.drawable.v450_nvkuang_02);
							map.put("KeyUseridDown", userId);
						}

					}
				}

				mAdapter = new MyAdapter(this, mItems, R.layout.item_luck_guest,
						new String[]{"KeyHeadUrl", "KeyDesc", "KeyIndex",
								"KeyName", "KeyImage", "KeyHeadUrlDown",
								"KeyDescDown", "KeyIndexDown", "KeyNameDown",
								"KeyImageDown"}, new int[]{R.id.img_head,
						R.id.text_desc, R.id.text_num, R.id.text_name,
						R.id.layout_luck_head_inside, R.id.img_head_down,
						R.id.text_desc_down, R.id.text_num_down,
						R.id.text_name_down, R.id.layout_luck_head_inside_down},
						mGuestGridview);
				mGuestGridview.setAdapter(mAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After the final phase with a chosen guest, the bottom label names the male guest's number
	 * and the chosen guest's number; otherwise the label is cleared.
	 */
	private void showIdentityTag() {
		mLayoutBottom.findViewById(R.id.img_identity).setVisibility(View.GONE);
		if (mLoveRound.getPhase() == 16 && !"".equals(mFinalUserId)) {
			String label = MessageFormat
					.format(getString(R.string.luck_previous_bottom_label), mManGuest.getGuestNo(), mMapGuests.get(mFinalUserId).getGuestNo());
			((TextView) mLayoutBottom.findViewById(R.id.text_previous_label)).setText(label);

			((TextView) mLayoutBottom.findViewById(R.id.text_previous_label)).setVisibility(View.VISIBLE);
		} else {
			((TextView) mLayoutBottom.findViewById(R.id.text_previous_label)).setText("");
		}
	}

	/**
	 * Shows the sponsor logo, falling back to s450_pic022, or hides the image when the round has
	 * none.
	 */
	private void showLeftLED() {

		if (mLoveRound.getSponsorsLogo() == null
				|| "".equals(mLoveRound.getSponsorsLogo())) {
			mLEDLeft.findViewById(R.id.img_ad).setVisibility(View.INVISIBLE);
		} else
			loadBitmap((ImageView) mLEDLeft.findViewById(R.id.img_ad),
					mLoveRound.getSponsorsLogo(), R.drawable.s450_pic022);
	}
	
	/**
	 * Slides the share list in from the left or back out in 200 ms. The collapsed tab is swapped
	 * in when the slide-out ends.
	 */
	private void showLeftShare(final boolean isExpand) {
		Animation translateAnim ;
		if (isExpand) {
			translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f);
		}else{
			translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0.0f);
		}
		translateAnim.setFillAfter(true);
		translateAnim.setDuration(200);
		translateAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 mlayoutLeftShare.findViewById(R.id.layout_left_share_list)
					.clearAnimation();
					if (!isExpand) {
						mlayoutLeftShare.findViewById(R.id.layout_left_share_list).setVisibility(View.GONE);
						mlayoutLeftShare.findViewById(R.id.layout_left_share).setVisibility(View.VISIBLE);					
					}
			}
		});

		if (isExpand) {
			mlayoutLeftShare.findViewById(R.id.layout_left_share).setVisibility(View.GONE);
			mlayoutLeftShare.findViewById(R.id.layout_left_share_list).setVisibility(
					View.VISIBLE);
		}

		mlayoutLeftShare.findViewById(R.id.layout_left_share_list)
				.startAnimation(translateAnim);
	}
	
	private void showPopView(String msg,boolean isPopUp) {
	   mLayoutPopView.setVisibility(View.VISIBLE);
	   if(isPopUp){
		   mLayoutPopView.findViewById(R.id.layout_pop_up).setVisibility(View.VISIBLE);
		   mLayoutPopView.findViewById(R.id.text_content).setVisibility(View.GONE);
		   ((TextView)mLayoutPopView.findViewById(R.id.text_cue_msg)).setText(msg);
	   }else{
		   mLayoutPopView.findViewById(R.id.layout_pop_up).setVisibility(View.GONE);
		   mLayoutPopView.findViewById(R.id.text_content).setVisibility(View.VISIBLE);
		   ((TextView)mLayoutPopView.findViewById(R.id.text_content)).setText(msg);		   
	   }
	}
	
	/**
	 * Sets up the right LED for a male guest state. success and the four light states read
	 * mManGuest, so they need a loaded male guest; judgePhase catches the exception when it is
	 * missing.
	 */
	private void showRightLED(TypeMaleLED ledTag) {
		if (TypeMaleLED.prepare == ledTag) {
			mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
					R.drawable.v450_m_box_01);
			mLEDRight.findViewById(R.id.layout_male_head).setVisibility(View.GONE);
			mLEDRight.findViewById(R.id.layout_male_right).setVisibility(View.GONE);
			((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
					.setBackgroundResource(0);
		}else if (TypeMaleLED.arrive == ledTag) {
			mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
					R.drawable.v450_m_box_04);
			mLEDRight.findViewById(R.id.layout_male_head).setVisibility(View.VISIBLE);
			mLEDRight.findViewById(R.id.layout_male_right).setVisibility(View.VISIBLE);
			((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
					.setBackgroundResource(0);
			((ImageView) mLEDRight.findViewById(R.id.img_male_head))
			.setBackgroundResource(R.drawable.v450_m_box_23);
			mLEDRight.findViewById(R.id.text_male_num).setVisibility(View.GONE);
			mLEDRight.findViewById(R.id.text_male_name).setVisibility(View.GONE);
			mLEDRight.findViewById(R.id.text_male_hot).setVisibility(View.VISIBLE);
			TextView maletxt=(TextView)mLEDRight.findViewById(R.id.text_male_hot);
			maletxt.setText(R.string.luck_male_arivved);
			maletxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((TextView) mLEDRight.findViewById(R.id.text_male_num)).setText("");
		} else if (TypeMaleLED.success == ledTag) {
			mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
					R.drawable.v450_m_box_03);
			mLEDRight.findViewById(R.id.layout_male_head).setVisibility(View.VISIBLE);
			mLEDRight.findViewById(R.id.layout_male_right).setVisibility(View.GONE);
			((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
					.setBackgroundResource(R.drawable.v450_m_box_33);
			ImageView imv = (ImageView) mLEDRight.findViewById(R.id.img_male_head);
			loadBitmap(imv, mManGuest.getApplicant().getAvatar()
					.replace("origin", String.valueOf(64)), R.drawable.bg_0021);
		} else {
			if (TypeMaleLED.male_guest == ledTag) {
				mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
						R.drawable.v450_m_box_04);
				((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
						.setBackgroundResource(R.drawable.v450_m_box_32);
			} else if(TypeMaleLED.open_light == ledTag) {
				mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
						R.drawable.v450_m_box_07);
				((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
						.setBackgroundResource(R.drawable.v450_m_box_32);
			}else if(TypeMaleLED.disable_light == ledTag){
				mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
						R.drawable.v450_m_box_07);
				((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
						.setBackgroundResource(R.drawable.v450_m_box_32);				
			}else if(TypeMaleLED.close_light == ledTag){
				mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
						R.drawable.v450_m_box_08);
				((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
						.setBackgroundResource(R.drawable.v450_m_box_31);				
			}
			mLEDRight.findViewById(R.id.layout_male_head).setVisibility(View.VISIBLE);
			mLEDRight.findViewById(R.id.layout_male_right).setVisibility(View.VISIBLE);
			((TextView) mLEDRight.findViewById(R.id.text_male_num)).setText(""+mManGuest.getGuestNo()+getString(R.string.luck_number)+getString(R.string.luck_male_guest));
			((TextView) mLEDRight.findViewById(R.id.text_male_name)).setText(mManGuest
					.getApplicant().getRealName());
			mLEDRight.findViewById(R.id.text_male_num).setVisibility(View.VISIBLE);
			mLEDRight.findViewById(R.id.text_male_name).setVisibility(View.VISIBLE);
			mLEDRight.findViewById(R.id.text_male_hot).setVisibility(View.GONE);
			mLEDRight.findViewById(R.id.layout_hots).setVisibility(View.VISIBLE);
			Utils.setFavorerFlag(mLEDRight.findViewById(R.id.layout_hots),mManGuest.getTotalFavorerValue());
			ImageView imv = (ImageView) mLEDRight.findViewById(R.id.img_male_head);
			loadBitmap(imv,mManGuest.getApplicant().getAvatar()
					.replace("origin", String.valueOf(64)), R.drawable.v450_m_box_23);
		}
	}

	
	private void stopImageAnim(ImageView iv) {
		if (iv != null) {
			Drawable d = iv.getDrawable();
			if (d != null && d instanceof AnimationDrawable) {
				((AnimationDrawable) d).stop();
			}
		}
	}

	/**
	 * Stops and releases the clip player and drops the AAC player. playAudio calls it before
	 * switching to another clip.
	 */
	private void stopPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mAacPlayer != null) {
			mAacPlayer.stop();
			mAacPlayer = null;
		}
		System.gc();
	}

	
	/**
	 * Shows the date text instead of the gift marquee: the round end date plus the event's start
	 * and end times. An end time of -1 leaves the text empty. The argument is not read.
	 */
	private void switchTimeOrGiftMsg(boolean isShowGiftMsg){
		mCurrentTimeView.setVisibility(View.VISIBLE);
		mTextGiftNews.setVisibility(View.GONE);
		 if(mLoveRound.getEndTime()!=-1){
			SimpleDateFormat formmonDay=new SimpleDateFormat(    
				DouDouYouApp.getInstance().getResources().getString(R.string.date_format_year_month_day));    
			 Date dt = new Date(mLoveRound.getEndTime());
			 SimpleDateFormat format = new SimpleDateFormat(
					  DouDouYouApp.getInstance().getResources().getString(R.string.date_format_hour_min_format1));   
			 Date dtStart=new Date(mRoomEvent.getStartTime());
			 Date dtEnd=new Date(mRoomEvent.getEndTime());
			 mCurrentTimeView.setText(getString(R.string.love_previous)+" "+formmonDay.format(dt)+" "+format.format(dtStart)+"-"+format.format(dtEnd));
		 }else{
			 mCurrentTimeView.setText(""); 
		 }
		 mTextGiftNews.stopScroll();

	}
	
	private void transmitToFris() {
		mRequestType = TypeRequest.transmit;
		LoveFateDao dao=new LoveFateDao();
		dao.postTransmitToFris(this, mLoveRound.getId(),mLoveRound.getId());

	}

	
	/**
	 * Hands the purchase to GiveGiftActivity with the round id, the recipient (-1 for all guests),
	 * and the gift id and icon from the flat index.
	 */
	private void toBuy() {
		Bundle data = new Bundle();
		data.putInt("key_type", 0);
		data.putLong("key_eventid",mLoveRound.getId());
		data.putLong("key_userid", mWatchUserId);

		data.putLong("key_object", getGift(mSelectGiftIndex).getId());
		data.putString("key_url", getGift(mSelectGiftIndex).getIcon());
		Intent intent = new Intent(this, GiveGiftActivity.class);
		intent.putExtras(data);
		// The result comes back under request code LUCK_TO_GIFT.
		startActivityForResult(intent, LUCK_TO_GIFT);

	}
	
	
	
	/**
	 * For each platform not shared today, shows its credit badge when the score is above 0, and
	 * adds that score to mTotalScore, the total still to be earned. For platforms shared today the
	 * badges stay as laid out, and the total counts only unshared platforms.
	 */
	private void showShareIntegral() {
		try {
			int score0=0;
			int score1=0;
			int score2=0;
			boolean isNewScore0=false;
			boolean isNewScore1=false;
			boolean isNewScore2=false;
			String timestap = ShareStoreProcess.getInstance().getDataByKey("time_share_to_weixin");						
			if ("".equals(timestap) || !isSameDay(timestap)){						
				isNewScore0=true;
			}
			if(isNewScore0){
				score0=DouDouYouApp.getInstance().getSystemSettings().getShareWeiXinCircleCreditScore();		
				if(score0>0){			
					((TextView)mlayoutLeftShare.findViewById(R.id.text_left_integral0)).setText(""+score0);
					mlayoutLeftShare.findViewById(R.id.text_left_integral0).setVisibility(View.VISIBLE);
				}else{
					mlayoutLeftShare.findViewById(R.id.text_left_integral0).setVisibility(View.INVISIBLE);
				}			
			}
			
			String timestap1 = ShareStoreProcess.getInstance().getDataByKey("time_share_to_sina");						
			if ("".equals(timestap1) || !isSameDay(timestap1)){						
				isNewScore1=true;
			}
			if(isNewScore1){
				score1=DouDouYouApp.getInstance().getSystemSettings().getShareSinaCreditScore();	
				if(score1>0){			
					((TextView)mlayoutLeftShare.findViewById(R.id.text_left_integral1)).setText(""+score1);
					mlayoutLeftShare.findViewById(R.id.text_left_integral1).setVisibility(View.VISIBLE);
				}else{
					mlayoutLeftShare.findViewById(R.id.text_left_integral1).setVisibility(View.INVISIBLE);
				}	
			}
			
			String timestap2 = ShareStoreProcess.getInstance().getDataByKey("time_share_to_qq");						
			if ("".equals(timestap2) || !isSameDay(timestap2)){						
				isNewScore2=true;
			}
			if(isNewScore2){
				score2=DouDouYouApp.getInstance().getSystemSettings().getShareQQSpaceCreditScore();			
				if(score2>0){			
					((TextView)mlayoutLeftShare.findViewById(R.id.text_left_integral2)).setText(""+score2);
					mlayoutLeftShare.findViewById(R.id.text_left_integral2).setVisibility(View.VISIBLE);
				}else{
					mlayoutLeftShare.findViewById(R.id.text_left_integral2).setVisibility(View.INVISIBLE);
				}	
			}
			
			mTotalScore=getShareTotalView(isNewScore0, isNewScore1, isNewScore2);
			
			if(mTotalScore>0){
				String regex=getString(R.string.luck_result_get_integral);
				String str=MessageFormat.format(regex, ""+mTotalScore);	
				((TextView)mlayoutLeftShare.findViewById(R.id.text_left_integral)).setText(str);
				mlayoutLeftShare.findViewById(R.id.text_left_integral).setVisibility(View.VISIBLE);
			}else{
				mlayoutLeftShare.findViewById(R.id.text_left_integral).setVisibility(View.INVISIBLE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void showSomeOneSignIn(String guestKey) {
		try {
			LoveUser user = mMapGuests.get(guestKey);
			user.setCheckIn(1);
			int guestNo = user.getGuestNo();
			mMapGuestViews.get("" + (guestNo - 1)).findViewById(R.id.img_pose).setVisibility(View.VISIBLE);
			View headView = mMapHeadViews.get("" + (user.getGuestNo() - 1));
			if (headView != null) {
				ImageView imgHead = (ImageView) headView.findViewById(R.id.img_head);
				String avatar = user.getApplicant().getAvatar();
				if (avatar != null && !"".equals(avatar)) {
					loadBitmap(imgHead, avatar.replace("origin", String.valueOf(64)), R.drawable.bg_0020);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showUserProfile() {
		if (mWatchUserId != -1) {
			Bundle data = new Bundle();
			data.putString("key_userid", "" + mWatchUserId);
			Intent intent = new Intent(this, UserProfileActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}
	
	/**
	 * The progress image's background must be an AnimationDrawable; otherwise the cast fails and
	 * the exception is printed.
	 */
	private void showWatchLoading(boolean isShow) {
		try {
			if (isShow) {
				mLayoutQueue.findViewById(R.id.layout_watch_progress).setVisibility(View.VISIBLE);
				((AnimationDrawable) ((ImageView) mLayoutQueue.findViewById(R.id.img_watch_progress))
						.getBackground()).start();
			} else {
				mLayoutQueue.findViewById(R.id.layout_watch_progress).setVisibility(View.GONE);
				((AnimationDrawable) ((ImageView) mLayoutQueue.findViewById(R.id.img_watch_progress))
						.getBackground()).stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startImageAnim(final ImageView iv) {
		iv.post(new Runnable() {
		     @Override
		     public void run() {
		     	 Drawable d = iv.getDrawable();
				if (d instanceof AnimationDrawable) {
					((AnimationDrawable) d).start();
				}
		     }
		});
		
	}

	/**
	 * Hiding the spinner also tells the list that loading finished, so it can ask for the next
	 * page later.
	 */
	private void updateFootViewStatus(boolean open) {

		mFooterView.findViewById(R.id.foot_progressBar).setVisibility(
				open ? View.VISIBLE : View.GONE);

		if (!open) {
			mListQueue.onLoadingFinish();
		}
	}
	
	/**
	 * Turns one history page into chat rows. Entries with a map whose type is "audio" become clips
	 * with duration, URL and photo; entries without a map become text. The footer is removed
	 * before later pages append and is re-added after a full page of 25. Playback starts if
	 * nothing is playing.
	 */
	private void updateMessageView(MessageHistory messageHistory) {
		hideLoadingView();
		if (messageHistory != null && messageHistory.getHistory() != null) {
			// the footer is re-added after the new page when more pages may follow
			if (currentMessagePageNum > 1) {
				mScrollList.removeView(mMessageFooterView);
			}
			for (int i = 0; i < messageHistory.getHistory().size(); i++) {
				History item = messageHistory.getHistory().get(i);
				GroupMessage message = new GroupMessage();
				message.setFromUserId(item.getSenderId());
				message.setMessage(item.getBody());
				if (item.getMap() != null) {
					if (ConstantUtil.MessageType.audio.name().equals(item.getMap().get("type"))) {
						message.setMessageType(ConstantUtil.MessageType.audio.ordinal());
						message.setDuration(Long.valueOf(item.getMap().get("duration")));
						message.setMessageRemark(item.getMap().get("url"));
						message.setImgUrl(item.getMap().get("imgurl"));
					}
				} else {
					message.setMessageType(ConstantUtil.MessageType.letter.ordinal());
				}
				View recordView = getChatMessageRecord(message);
				if (recordView != null) {
					mScrollList.addView(recordView);
				}
			}
			if (messageHistory.getHistory().size() >= 25) {
				mScrollList.addView(mMessageFooterView);
			}
			// Pending auto-advances are dropped first so only one advance runs.
			if (!mIsPlaying) {
				mHandlerAudio.removeMessages(0);
				playNextAudio();
			}
			currentMessagePageNum++;
		}
	}
	
	/**
	 * Opens the male pager unless it is already visible, filling its pages by index: 0 info, 1
	 * more info, 2 impressions. mIsMalePager is set so the close button clears this pager.
	 */
	private void showMaleGuestInfoView(LoveUser loveUser){
		if(mLayoutMaleGuestInfo.getVisibility()!=View.VISIBLE){
			mIsMalePager=true;
			mLayoutMaleGuestInfo.setVisibility(View.VISIBLE);
			mViewPager.setCurrentItem(0);
			for(int i=0;i<mPageViews.size();i++){
				mPageViews.get(TypeInfo.values()[i].ordinal()).findViewById(R.id.btn_close_info).setOnClickListener(mHideInfoOnClickListener);
				if (i == 0) {
					loadGuestInfo(mPageViews.get(TypeInfo.values()[i].ordinal()),
							true, loveUser);
				} else if (i == 1) {
					loadMaleInfoMore(mPageViews.get(TypeInfo
							.values()[i].ordinal()));
				} else {
					loadFriImpression(mPageViews.get(TypeInfo
							.values()[i].ordinal()), true, loveUser);
				}
			}
			
		}		
	}
	
	private void showMasterInfoView(){
		if(mLoveRound.getModerator()!=null){
			mLayoutMasterInfo.setVisibility(View.VISIBLE);
			loadMasterInfo();
		}

	}
	
	private void showModeratorLED(){
		// The LED shows the moderator only when the moderator's type is 0 or 1; any other case
		// hides it.
		if(mLoveRound.getModerator()!=null&&(mLoveRound.getModerator().getModerator().getType() == 0 || mLoveRound.getModerator().getModerator().getType() == 1)){
			mLEDModerator.setVisibility(View.VISIBLE);
			TextView text = (TextView) mLEDModerator.findViewById(R.id.text_master_name);
			text.setText(mLoveRound.getModerator().getApplicant().getRealName());
			int genderDefaultImage = R.drawable.v450_pic_001; 
			if (mLoveRound.getModerator().getApplicant().getGender() == 1) {
				genderDefaultImage = R.drawable.v450_m_box_23;
			} else {
				genderDefaultImage = R.drawable.v450_pic_001;
			}	
			ImageView imgHead = (ImageView) mLEDModerator.findViewById(R.id.img_master_head);
			String headUrl = mLoveRound.getModerator().getApplicant().getAvatar().replace("origin", String.valueOf(64));
			loadBitmap(imgHead, headUrl, genderDefaultImage);	
		}else{
			mLEDModerator.setVisibility(View.GONE);
		}
	}

    /**
     * Goes full screen, keeps the screen on, and reads the ids. The round or event load is posted
     * so it runs after onCreate returns and the layout exists. With a round id, a RoomEvent left
     * in temp data is reused. It also starts fetching the invite share image.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mEventId = getIntent().getLongExtra("key_eventid", -1);
        mRoundId = getIntent().getLongExtra("key_roundid", -1);
        init();
        if (mRoundId != -1) {
            if (DouDouYouApp.getInstance().getTempData() != null) {
                if ((DouDouYouApp.getInstance().getTempData() instanceof RoomEvent)) {
                    mRoomEvent = ((RoomEvent) DouDouYouApp.getInstance().getTempData());
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setRequestParam(mRoundId);
                }
            });
        } else if (mEventId != -1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setRequestEventRoom();
                }
            });
        }
        Utils.loadImageFromUrl(DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Handles only RESULT_OK results from comment, gift, share and sign-in screens. Any exception
     * is printed so a malformed result cannot crash the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    // REQUEST_SIGN_IN is the registration screen opened from DIALOG_SIGNIN. On success
                    // this screen closes with an OK result.
                    case REQUEST_SIGN_IN:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case LUCK_TO_COMMENT:
                        mSpeaking = false;
                        String discuss = data.getExtras().getString("comment");
                        // With no rows yet, the whole first page is reloaded. Otherwise the
                        // returned JSON comment is inserted at the top.
                        if (mDiscussItems.size() == 0) {
                            mIsNeedRefresh = true;
                            mCurrentPageNumber = 1;
                            setRequestDiscuss(false);
                        } else {
                            if (discuss != null && !"".equals(discuss)) {
                                Gson gson = new Gson();
                                Comment comment = gson.fromJson(discuss, Comment.class);
                                addDiscussItme(comment, true);
                                mListAdapter.setCurrentAllItem(mDiscussItems.size());
                                mListQueue.setSelection(0);
                            }
                        }
                        break;
                    case LUCK_TO_GIFT:
                        // Deducts the gift cost locally with the same all-guests multiplier as
                        // checkBuy, from integral when mBuyType is 0 and from money otherwise.
                        if (mBuyType == 0) {
                            int integral = getGift(mSelectGiftIndex).getPrice();
                            if (mWatchUserId == -1) {
                                if (mMapGuests.containsKey(mUserId + "")) {
                                    integral = integral * (mMapGuests.size() - 1);
                                } else {
                                    integral = integral * mMapGuests.size();
                                }
                            }
                            mMyIntegral = mMyIntegral - integral;
                            ((TextView) findViewById(R.id.text_integral)).setText(mMyIntegral + "");
                            DouDouYouApp.getInstance().getCurrentProfile().setCreditScore(mMyIntegral);
                        } else {
                            double money = 0;
                            // Integral-group gifts bought with money cost price divided by the
                            // exchange rate; other gifts cost their price.
                            if (mGiftGroup.getGiftGroup().get(0).getCount() > mSelectGiftIndex) {
                                money = mGiftGroup.getGiftGroup().get(0).getGifts().get(mSelectGiftIndex).getPrice() / mGiftGroup.getExchange();
                            } else {
                                int temp = mSelectGiftIndex - mGiftGroup.getGiftGroup().get(0).getCount();
                                money = mGiftGroup.getGiftGroup().get(1).getGifts().get(temp).getPrice();
                            }
                            if (mWatchUserId == -1) {
                                if (mMapGuests.containsKey(mUserId + "")) {
                                    money = money * (mMapGuests.size() - 1);
                                } else {
                                    money = money * mMapGuests.size();
                                }
                            }
                            // Subtracts in thousandths to limit floating error. A balance of 12.5
                            // and a cost of 0.3 give 12500 − 300 = 12200, which is 12.2.
                            long temp = (long) (mMyMoney * 1000) - (long) (money * 1000);
                            mMyMoney = temp / 1000.0;
                            ((TextView) findViewById(R.id.text_money)).setText(Utils.toInteger(mMyMoney) + "");
                            DouDouYouApp.getInstance().getCurrentProfile().getUser().setBalance(mMyMoney);
                        }
                        Utils.showToast(PreviousLuckCityRoundActivity.this, getString(R.string.buy_gift_success), Toast.LENGTH_LONG, -1);
                        mSelectGiftIndex = -1;
                        mlayoutGifts.setVisibility(View.GONE);
                        if (mGiftAdapter != null) {
                            mGiftAdapter.clearListMap();
                        }
                        break;
                    case LUCK_TO_SHARE:
                        findViewById(R.id.img_dimensional).setVisibility(View.GONE);
                        if (data != null) {
                            Bundle mBundle = data.getExtras();
                            // Each platform's credit is granted once per calendar day. A missing
                            // or older stored time lowers mTotalScore, stores now and shows the
                            // success toast; the badge is hidden either way.
                            if (mBundle.getBoolean("shareToSina", false)) {
                                mlayoutLeftShare.findViewById(R.id.text_left_integral1).setVisibility(View.INVISIBLE);
                                String saveTime = ShareStoreProcess.getInstance().getDataByKey("time_share_to_sina");
                                if (!"".equals(saveTime)) {
                                    if (!isSameDay(saveTime)) {
                                        mTotalScore = mTotalScore - DouDouYouApp.getInstance().getSystemSettings().getShareSinaCreditScore();
                                        ShareStoreProcess.getInstance().setKeyAndValue("time_share_to_sina", System.currentTimeMillis() + "");
                                        Utils.showToast(PreviousLuckCityRoundActivity.this, getString(R.string.luck_result_get_integral_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                                    }
                                } else {
                                    mTotalScore = mTotalScore - DouDouYouApp.getInstance().getSystemSettings().getShareSinaCreditScore();
                                    ShareStoreProcess.getInstance().setKeyAndValue("time_share_to_sina", System.currentTimeMillis() + "");
                                    Utils.showToast(PreviousLuckCityRoundActivity.this, getString(R.string.luck_result_get_integral_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                                }
                            }
                            if (mBundle.getBoolean("shareToTencent", false)) {
                                mlayoutLeftShare.findViewById(R.id.text_left_integral2).setVisibility(View.INVISIBLE);
                                String saveTime = ShareStoreProcess.getInstance().getDataByKey("time_share_to_qq");
                                if (!"".equals(saveTime)) {
                                    if (!isSameDay(saveTime)) {
                                        mTotalScore = mTotalScore - DouDouYouApp.getInstance().getSystemSettings().getShareQQSpaceCreditScore();
                                        ShareStoreProcess.getInstance().setKeyAndValue("time_share_to_qq", System.currentTimeMillis() + "");
                                        Utils.showToast(PreviousLuckCityRoundActivity.this, getString(R.string.luck_result_get_integral_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                                    }
                                } else {
                                    mTotalScore = mTotalScore - DouDouYouApp.getInstance().getSystemSettings().getShareQQSpaceCreditScore();
                                    ShareStoreProcess.getInstance().setKeyAndValue("time_share_to_qq", System.currentTimeMillis() + "");
                                    Utils.showToast(PreviousLuckCityRoundActivity.this, getString(R.string.luck_result_get_integral_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                                }
                            }

                            if (mTotalScore > 0) {
                                String mShareGetIntegral = MessageFormat.format(getString(R.string.luck_result_get_integral), mTotalScore + "");
                                ((TextView) mlayoutLeftShare.findViewById(R.id.text_left_integral)).setText(mShareGetIntegral);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The settings, more, expand and load-more buttons work for everyone; any other id requires
     * login and otherwise opens the sign-in dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_setting) {
            finish();
        } else if (v.getId() == R.id.btn_show_more) {
            if (!DouDouYouApp.getInstance().getLoginState()) {
                finish();
            } else if (mLayoutMore.getVisibility() == View.GONE) {
                showBottomMore(true);
            } else {
                showBottomMore(false);
            }
        } else if (v.getId() == R.id.btn_expand) {
            changeMessageScrollView();
        } else if (v.getId() == R.id.item_loading_message) {
            setLoadingView();
            ChatRoomTask task = new ChatRoomTask();
            task.execute();
        } else {
            if (!DouDouYouApp.getInstance().getLoginState()) {
                showDialog(DIALOG_SIGNIN);
                return;
            }
            switch (v.getId()) {
                case R.id.layout_luck_select_gift:
                    mlayoutGifts.setVisibility(View.GONE);
                    if (mGiftAdapter != null) {
                        mGiftAdapter.clearListMap();
                    }
                    mSelectGiftIndex = -1;
                    break;
                case R.id.btn_big_yes:
                    handleBigPoPYes();
                    break;
                case R.id.btn_big_no:
                    handleBigPopNo();
                    break;
                case R.id.btn_close_info:
                    mWatchUserId = -1;
                    mWatchingUser = null;
                    hideLayoutGuestInfo();
                    System.gc();
                    break;
                case R.id.text_left_share:
                    showLeftShare(true);
                    break;
                case R.id.btn_left_back:
                    showLeftShare(false);
                    break;
                case R.id.btn_left_fris:
                case R.id.btn_left_weixi:
                case R.id.btn_more_sharefris:
                case R.id.btn_more_shareweixin:
                    clickShareToWeixin(v);
                    break;
                case R.id.btn_left_qq:
                case R.id.btn_left_tecent:
                case R.id.btn_left_sina:
                case R.id.btn_more_shareqq:
                case R.id.btn_more_sharesina:
                case R.id.btn_more_sharetecent:
                    clickShareToOtherThird();
                    break;
                case R.id.text_left_discuss:
                case R.id.btn_more_discuss:
                    showBottomMore(false);
                    // mIsClicked blocks repeated discussion loads until mHandlerDiscuss clears it.
                    if (!mIsClicked) {
                        mIsClicked = true;
                        mIsNeedRefresh = true;
                        mTypeQueue = 2;
                        mCurrentPageNumber = 1;
                        showDiscussView(true);
                    }
                    break;
                case R.id.text_left_gift:
                case R.id.btn_more_gift:
                    showBottomMore(false);
                    showGuestGridView();
                    break;
                case R.id.btn_master_follow:
                    if (mLoveRound.getModerator() != null) {
                        sendAddFriendRequest(mLoveRound.getModerator().getId());
                    }
                    break;
                case R.id.btn_master_profile:
                    hideLayoutMedoratorInfo();
                    showUserProfile();
                    break;
                case R.id.btn_close_master_info:
                    mWatchUserId = -1;
                    hideLayoutMedoratorInfo();
                    break;
                case R.id.btn_more_share:
                    mLayoutMore.findViewById(R.id.layout_more0).setVisibility(View.GONE);
                    mLayoutMore.findViewById(R.id.layout_more1).setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_close_music:
                    showBottomMore(false);
                    if (!mCloseMusic) {
                        mBtnCloseMusic.setBackgroundResource(R.drawable.bg_btn_luck_open_music);
                        ((TextView) mLayoutMore.findViewById(R.id.text_close_music)).setText(R.string.luck_more_open_music);
                        mCloseMusic = true;
                        try {
                            if (mMediaBgPlayer != null) {
                                mMediaBgPlayer.pause();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mBtnCloseMusic.setBackgroundResource(R.drawable.bg_btn_luck_close_music);
                        ((TextView) mLayoutMore.findViewById(R.id.text_close_music)).setText(R.string.luck_more_clsoe_music);
                        mCloseMusic = false;
                        try {
                            if (mMediaBgPlayer != null) {
                                mMediaBgPlayer.start();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.btn_more_back:
                    mLayoutMore.findViewById(R.id.layout_more0).setVisibility(View.VISIBLE);
                    mLayoutMore.findViewById(R.id.layout_more1).setVisibility(View.GONE);
                    break;
                case R.id.btn_no:
                    mRequestType = TypeRequest.none;
                    mLayoutPopView.setVisibility(View.GONE);
                    break;
                case R.id.btn_select_heart:
                    // The big heart button gifts to everyone, so the target is set to -1 before
                    // gifts load.
                    mWatchUserId = -1;
                    setRequestGiftsParam();
                    hideGuestsView();
                    break;
                case R.id.btn_select_close:
                    hideGuestsView();
                    break;
                case R.id.layout_luck_led_left:
                    Utils.showWebView(this, getString(R.string.title_lookforluck), mLoveRound.getSponsorsUrl(), 1);
                    break;
                case R.id.layout_luck_led_right:
                    showMaleGuestInfoView(mManGuest);
                    break;
                case R.id.btn_switch_up:
                    // Loads the neighbouring round in place; setSwitchBtns hides these buttons
                    // when the id is -1.
                    setRequestParam(mLoveRound.getPrevRoundId());
                    break;
                case R.id.btn_switch_down:
                    setRequestParam(mLoveRound.getNextRoundId());
                    break;
                case R.id.layout_master:
                    showMasterInfoView();
                    break;
                case R.id.btn_close:
                    showDiscussView(false);
                    break;
                case R.id.btn_refresh:
                    if (!mIsClicked) {
                        mIsClicked = true;
                        mIsNeedRefresh = true;
                        mCurrentPageNumber = 1;
                        setRequestDiscuss(true);
                    }
                    break;
                case R.id.btn_discuss:
                    pleaseSpeak(-1, "");
                    break;
                case R.id.btn_to_integral:
                    jumpToIntegral();
                    break;
            }
        }
    }

    /**
     * Builds the numbered dialogs: sign-in, exit (id 1019), top-up and pay-with-money.
     * onPrepareDialog removes each dialog after it is prepared.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_SIGNIN) {
            dialog = new MyDialog.Builder(PreviousLuckCityRoundActivity.this).setTitle(R.string.signin_dialog_title)
                    .setMessage(R.string.signin_dialog_message)
                    .setPositiveButton(R.string.luck_signup_at_once, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent it = new Intent(PreviousLuckCityRoundActivity.this, PhoneRegisterActivity.class);
                            startActivityForResult(it, REQUEST_SIGN_IN);
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
        } else if (id == 1019) {
            dialog = new MyDialog.Builder(PreviousLuckCityRoundActivity.this).setTitle(R.string.luck_exit_lovefate)
                    .setMessage(R.string.luck_exit_lovefate_msg)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
        } else if (id == DIALOG_TO_RECHARGE) {
            dialog = new MyDialog.Builder(PreviousLuckCityRoundActivity.this).setTitle(R.string.user_pop_title)
                    .setMessage(R.string.message_insufficient_balance)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            jumpToIntegral();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
        } else if (id == DIALOG_BUY_BY_MENOY) {
            // Android builds a managed dialog once per id and reuses it, so this message reflects
            // the state at the first showDialog(DIALOG_BUY_BY_MENOY).
            String message = "";
            // The amount shown is the integral cost divided by the gift exchange rate. When not
            // buying a gift, the late apply score and the round's rate are used instead.
            if (mIsBuyGift) {
                int integral = getGift(mSelectGiftIndex).getPrice();
                if (mWatchUserId == -1) {
                    if (mMapGuests.containsKey(mUserId + "")) {
                        integral = integral * (mMapGuests.size() - 1);
                    } else {
                        integral = integral * mMapGuests.size();
                    }
                }
                message = MessageFormat.format(getString(R.string.message_buy_by_menoy), integral / mGiftGroup.getExchange());
            } else {
                message = MessageFormat.format(getString(R.string.message_buy_by_menoy), mLoveRound.getLateApplyScore() / (mLoveRound.getExchange()));
            }
            dialog = new MyDialog.Builder(PreviousLuckCityRoundActivity.this).setTitle(R.string.user_pop_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mIsBuyGift) {
                                int integral = getGift(mSelectGiftIndex).getPrice();
                                if (mWatchUserId == -1) {
                                    if (mMapGuests.containsKey(mUserId + "")) {
                                        integral = integral * (mMapGuests.size() - 1);
                                    } else {
                                        integral = integral * mMapGuests.size();
                                    }
                                }
                                // Confirming buys the gift if the balance at the exchange rate
                                // covers the integral cost; otherwise it falls through to the
                                // top-up dialog.
                                if (mMyMoney * mGiftGroup.getExchange() < integral) {
                                    showDialog(DIALOG_TO_RECHARGE);
                                } else {
                                    toBuy();
                                }
                            } else {
                                if (mMyMoney * (mLoveRound.getExchange()) < mLoveRound.getLateApplyScore()) {
                                    showDialog(DIALOG_TO_RECHARGE);
                                    return;
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

	/**
	 * Stops the app-level player, the progress updates and the executor, releases both players,
	 * and clears the image drawables of the chat rows, LEDs, cards, heads and stage figures. The
	 * activity is also unregistered from the app's activity tracking.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			DouDouYouApp.getInstance().pausePlay();
			mHandler.removeCallbacks(RunnalbleSeekBar);
			mExecutorService.shutdown();
			if (mMediaBgPlayer != null) {
				mMediaBgPlayer.stop();
				mMediaBgPlayer.release();
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			// 舞台释放
			mlayoutStagePersonnel.setBackgroundResource(0);

			View tempView = null;
			if (mScrollList != null) {
				for (int i = 0; i < mScrollList.getChildCount(); i++) {
					tempView = mScrollList.getChildAt(i).findViewById(
							R.id.img_head);
					if (tempView != null) {
						tempView.setBackgroundDrawable(null);
					}
				}
				mScrollList.removeAllViews();
			}
			if (mLEDRight != null) {
				mLEDRight.findViewById(R.id.img_male_head).setBackgroundDrawable(
						null);
			}
			if (mLEDLeft != null) {
				mLEDLeft.findViewById(R.id.img_ad).setBackgroundDrawable(null);
			}

			hideLayoutGuestInfo();
			hideManGuestInfo();
			hideFemaleGuestInfo();

			if (mMapHeadViews != null) {
				for (Map.Entry<String, View> tmp : mMapHeadViews.entrySet()) {
					tmp.getValue().findViewById(R.id.img_head)
							.setBackgroundDrawable(null);
				}
			}

			if (mMapGuestViews != null) {
				for (Map.Entry<String, View> tmp : mMapGuestViews.entrySet()) {
					View v = tmp.getValue();
					((ImageView) v.findViewById(R.id.img_act))
							.setImageResource(0);
					v.findViewById(R.id.img_pose).setBackgroundResource(0);
					v.findViewById(R.id.img_light).setBackgroundResource(0);
					System.gc();
				}
			}
			// 舞台释放
			if (mlayoutStagePersonnel != null) {
				mlayoutStagePersonnel.setBackgroundDrawable(null);
			}
			DouDouYouApp.getInstance().removeCurrentActivity(
					PreviousLuckCityRoundActivity.class.getSimpleName());
			System.gc();
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.gc();
			System.gc();
		}
	}

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a request is running, back hides the overlay and sets bStopUpdate so the task
		// drops its result, returning false. Otherwise back is consumed by returning true, and
		// other keys return false.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (bSendingRequest) {
				hideLoadingView();
				bStopUpdate = true;
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void syncPushChatRoomFresh(GroupMessage groupMessage) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLayoutBottom != null) {
			// Mark the pause before stopping audio. A playing clip is paused the same way as a
			// tap on its playing audio button.
			mPauseMusic = true;
			if (mIsPlaying) {
				pausePlay(mIsExpand ? null : (ImageView) mLayoutBottom
						.findViewById(R.id.img_audio));
			} else {
				pauseAllMediaPlay();
			}
		}
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// removeDialog drops the instance for this id each time it is prepared.
		removeDialog(id);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Skipped on the first resume. Later resumes refresh balances from the profile, restore
	 * drawables, settle a reported weixin share and resume playback. The share branch posts a
	 * screenCapture record marking friend or circle; a circle share earns credit once per day.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DouDouYouApp.getInstance().registerCurrentActivity(
				PreviousLuckCityRoundActivity.class.getSimpleName(), this);
		if (!mIsFrist && DouDouYouApp.getInstance().getLoginState()) {
			mMyMoney = DouDouYouApp.getInstance().getCurrentProfile().getUser()
					.getBalance();
			mMyIntegral = DouDouYouApp.getInstance().getCurrentProfile()
					.getCreditScore();
			((TextView) mlayoutGifts.findViewById(R.id.text_integral))
					.setText("" + mMyIntegral);
			((TextView) mlayoutGifts.findViewById(R.id.text_money))
					.setText("" + Utils.toInteger(mMyMoney));
			resumeResource();
			if (DouDouYouApp.getInstance().getWxShareSuccess()) {
				try {
					if (shareToWxType != -1) {
						JSONObject shareObject = new JSONObject();
						shareObject.put("screenCaptureType", 1);
						shareObject.put("roundId", mLoveRound.getId());
						JSONObject connectObject = new JSONObject();
						if (shareToWxType == 0) {
							connectObject.put("weiXinFriendsStatus", 1);
						} else {
							connectObject.put("weiXinFriendsCircleStatus", 1);
							String lastShareTimeString = ShareStoreProcess
									.getInstance().getDataByKey(
											"time_share_to_weixin");
							if ("".equals(lastShareTimeString)
									|| !isSameDay(lastShareTimeString)) {
								mTotalScore -= DouDouYouApp
										.getInstance()
										.getSystemSettings()
										.getShareWeiXinCircleCreditScore();
								ShareStoreProcess.getInstance().setKeyAndValue(
										"time_share_to_weixin",
										System.currentTimeMillis() + "");
								Utils.showToast(
										this,
										getString(R.string.luck_result_get_integral_success),
										Toast.LENGTH_SHORT, Gravity.CENTER);
							}
							if (mTotalScore > 0) {
								String getIntegralStr = MessageFormat
										.format(getString(R.string.luck_result_get_integral),
												mTotalScore + "");
								((TextView) mlayoutLeftShare
										.findViewById(R.id.text_left_integral))
										.setText(getIntegralStr);
							}
							mlayoutLeftShare.findViewById(
									R.id.text_left_integral0).setVisibility(
									View.INVISIBLE);
						}
						shareObject.put("connect", connectObject);
						JSONObject mediumObject = new JSONObject();
						mediumObject.put("medium", shareObject);
						MediumDao mediumDao = new MediumDao(this);
						mediumDao.postShareThirdpart(
								this,
								"/screenCapture",
								mediumObject,
								DouDouYouApp.getInstance().getCurrentProfile()
										.getSessionToken());
						shareToWxType = -1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DouDouYouApp.getInstance().setWxShareSuccess(false);
			}
			if (mTotalScore <= 0) {
				mlayoutLeftShare.findViewById(R.id.text_left_integral)
						.setVisibility(View.INVISIBLE);
			}
		}
		if (mLayoutBottom != null && !mIsFrist) {
			mPauseMusic = false;
			// Steps the index back so playNextAudio advances onto the same row: index 4 becomes 3
			// and is played again as 4.
			mPlayingIndex--;
			playNextAudio();

			try {
				if (!mCloseMusic && mMediaBgPlayer != null) {
					mMediaBgPlayer.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mIsFrist = false;
	}

	@Override
	protected void onStop() {
		// In the eight-slot layout, drops the stage backdrop and head backgrounds while hidden;
		// resumeResource reloads them.
		try {
			mlayoutStagePersonnel.setBackgroundResource(0);
			if (mMapHeadViews.size() <= 8) {
				for (int i = 0; i < mLayoutHeadList.getChildCount(); i++) {
					((ImageView) mLayoutHeadList.getChildAt(i).findViewById(
							R.id.img_head)).setBackgroundResource(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * 音频播放器
	 * 
	 * @param path
	 *            音频文件名称
	 * @param imgV
	 *            播放按钮
	 * @param mSeekBar
	 *            播放进度条
	 */
	public void playAudio(String path, final ImageView imgV,
			final SeekBar mSeekBar) {
		try {
			if (mIsPlaying) {
				if (mPlayingView == imgV) {
					return;
				}
				mIsPlaying = false;
				stopPlayer();
				mPlayingView.setImageResource(R.drawable.v450_button_03);// 返回原状
			}
			mPlayingView = imgV;
			mPlayingView.getTag();

			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			FileInputStream in = null;
			// The path is mapped to its cached file on storage; the descriptor is closed after
			// setDataSource.
			File file = new File(Utils.getMediaSDpath(path));
			in = new FileInputStream(file);
			try {
				in.getFD();
				mMediaPlayer.setDataSource(in.getFD());
			} finally {
				in.close();
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer play) {
							mIsPlaying = false;
							mMediaPlayer.release();
							mMediaPlayer = null;
							mBottomPhotoView.setVisibility(View.GONE);
							closeAudioPlay(imgV);
							playNextAudio();
							System.gc();
						}
					});
			float floVol = DouDouYouApp.getInstance().getRingVolumn();

			// prepare runs before moveSeekbar because getDuration needs a prepared player.
			mMediaPlayer.prepare();
			moveSeekbar(mSeekBar);
			mMediaPlayer.start();
			mIsPlaying = true;
			mMediaPlayer.setVolume(floVol, floVol);

			adjustBgVolume();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			mIsPlaying = false;
			mMediaPlayer.release();
			mMediaPlayer = null;
			mBottomPhotoView.setVisibility(View.GONE);
			closeAudioPlay(imgV);
			playNextAudio();
			System.gc();
		}
	}

	/**
	 * 背景音乐
	 * 
	 * @param path
	 */
	public void playBgAudio(String path) {
		try {
			if (mMediaBgPlayer == null) {
				FileInputStream fis = null;
				if (path == null || "".equals(path)) {
					AssetFileDescriptor fd;
					fd = getAssets().openFd("bgmusic.m4a");// 读取Asset里面的audio资源
					mMediaBgPlayer = new MediaPlayer();
					try {
						mMediaBgPlayer.setDataSource(fd.getFileDescriptor(),
								fd.getStartOffset(), fd.getLength()); // 设置数据
					} finally {
						fd.close();
					}
				} else {
					mMediaBgPlayer = new MediaPlayer();
					File file = new File(Utils.getMediaSDpath(path));
					fis = new FileInputStream(file);
					try {
						mMediaBgPlayer.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
				}
				mMediaBgPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaBgPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (!mCloseMusic) {
									mMediaBgPlayer.start();
								}
							}
						});
				DouDouYouApp.getInstance().getRingVolumn();
				mMediaBgPlayer.prepare();
			}
			if (!mCloseMusic) {
				mMediaBgPlayer.start();
			}
			mMediaBgPlayer.setVolume(1f, 1f);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the drawables dropped in onStop: the stage backdrop by phase and, in the eight-slot
	 * layout, the guest avatars at size "100" over a placeholder.
	 */
	@Override
	public void resumeResource() {
		try {
			// 舞台
			try {
				if (mLoveRound != null) {
					int phase = mLoveRound.getPhase();
					if (phase == 0) {
						mlayoutStagePersonnel
								.setBackgroundResource(mStagePersonalBgWarm);
						((ImageView) mlayoutStagePersonnel
								.findViewById(R.id.img_ddy_logo))
								.setBackgroundResource(R.drawable.v450_stage_cc);
					} else if (phase == 15) {
						mlayoutStagePersonnel
								.setBackgroundResource(mStagePersonalBgDead);
						((ImageView) mlayoutStagePersonnel
								.findViewById(R.id.img_ddy_logo))
								.setBackgroundResource(R.drawable.v450_stage_bb);
					} else {
						mlayoutStagePersonnel
								.setBackgroundResource(mStagePersonalBgNormal);
						((ImageView) mlayoutStagePersonnel
								.findViewById(R.id.img_ddy_logo))
								.setBackgroundResource(R.drawable.v450_stage_aa);
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
			if (mMapHeadViews.size() <= 8) {
				View view = null;
				ImageView img = null;
				String url = "";
				for (int i = 0; i < 8; i++) {
					view = mMapHeadViews.get(i + "");
					if (view != null && mMapNoToUserId.containsKey(i + "")) {
						img = (ImageView) view.findViewById(R.id.img_head);
						img.setBackgroundResource(R.drawable.v450_pic_001);
						url = mMapGuests.get(mMapNoToUserId.get(i + ""))
								.getApplicant().getAvatar();
						if (url != null && !"".equals(url)) {
							ImageLoader.getInstance()
									.displayImage(
											url.replace("origin",
													100 + ""),
											img, true, false, false);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches an unknown user's applicant record by id, wraps it in a LoveUser cached in mMapQueue
	 * so later taps skip the request, and opens the matching card. A null or cancelled result only
	 * hides the overlay and clears bStopUpdate.
	 */
	class UserTask extends AsyncTask<String, Void, ApplyLoveUserInfo> {

		private Context context;

		public UserTask(Context context) {
			this.context = context;
		}

		@Override
		protected ApplyLoveUserInfo doInBackground(String... params) {
			if (bStopUpdate) {
				return null;
			}
			LoveFateDao dao = new LoveFateDao();
			ApplyLoveUserInfo resultInfo = dao.getUserApplicant(Long
					.valueOf(params[0]));
			if (resultInfo != null) {
				resultInfo.setId(Long.valueOf(params[0]));
			}
			return resultInfo;
		}

		@Override
		public void onPostExecute(ApplyLoveUserInfo resultInfo) {
			try {
				if (!isFinishing()) {
					if (!bStopUpdate && resultInfo != null) {
						hideLoadingView();
						LoveUser loveUser = new LoveUser();
						loveUser.setApplicant(resultInfo);
						loveUser.setId(resultInfo.getId());

						mMapQueue.put(resultInfo.getId() + "", loveUser);
						if (resultInfo.getGender() == 0) {// 女
							showFemaleInfoView(loveUser);
						} else {
							showMaleGuestInfoView(loveUser);
						}
					} else {
						hideLoadingView();
						bStopUpdate = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求后显示数据
	 */
	@Override
	public boolean showResponseInfo(int transactionId, String errStr) {
		hideLoadingView();
		switch (transactionId) {
		case 201:
			if (mWatchingUser == null) {
				if (mLoveRound.getModerator() == null
						|| mWatchUserId != mLoveRound.getModerator().getId()) {
					if (mWatchUserId != -1) {
						mWatchUserId = -1;
						hideBigPopView();
						mRequestType = TypeRequest.none;
					}
					break;
				}
				mLoveRound.getModerator().setUserRelation(
						ConstantUtil.Relation.Follow.ordinal());
				if (mLayoutMasterInfo.getVisibility() == View.VISIBLE) {
					Button btn = (Button) mLayoutMasterInfo
							.findViewById(R.id.btn_master_follow);
					btn.setText(getString(R.string.luck_have_followed));
					btn.setEnabled(false);
				}
				break;
			}
			mWatchingUser.setUserRelation(ConstantUtil.Relation.Follow
					.ordinal());
			if (mLayoutMaleGuestInfo.getVisibility() == View.VISIBLE) {
				View view = mPageViews.get(0);
				Button btn = (Button) view.findViewById(R.id.btn_follow);
				btn.setText(getString(R.string.luck_have_followed));
				btn.setEnabled(false);
			} else if (mLayoutFemaleGuestInfo.getVisibility() == View.VISIBLE) {
				View view = mPageViewsFemale.get(0);
				Button btn = (Button) view.findViewById(R.id.btn_follow);
				btn.setText(getString(R.string.luck_have_followed));
				btn.setEnabled(false);
			} else if (mLayoutGuestInfo.getVisibility() == View.VISIBLE) {
				Button btn = (Button) mLayoutGuestInfo
						.findViewById(R.id.btn_follow);
				btn.setText(getString(R.string.luck_have_followed));
				btn.setEnabled(false);
			}
			mRequestType = TypeRequest.none;
			break;
		case 202:

			break;

		default:
			return false;
		}

		return true;
	}

	@Override
	public void syncPushFresh(int freshType, int countSum, ChatMessage message) {
		// Push refreshes other than type -1 are ignored on this screen.
		if (freshType == -1) {
			super.syncPushFresh(freshType, countSum, message);
		}
	}

	@Override
	public void transactionFinished(int transactionId, int result, String errStr) {
		super.transactionFinished(transactionId, result, errStr);
		mRequestType = TypeRequest.none;
	}

	@Override
	public void transactionFinished(Object data) {
		try {
			hideLoadingView();
			mRequestType = TypeRequest.none;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the room event for an event id. A null or cancelled result finishes the activity.
	 * Otherwise the event's current round id is taken and that round is loaded, and the activity
	 * finishes if the event has no current round.
	 */
	class EventRoomTask extends AsyncTask<String, Void, RoomEvent> {
		private Context context;

		public EventRoomTask(Context context) {
			this.context = context;
		}

		@Override
		protected RoomEvent doInBackground(String... postId) {
			return bStopUpdate ? null : new LoveFateDao().getRoomEvent(mEventId);
		}

		@Override
		public void onPostExecute(RoomEvent roomEvent) {
			try {
				if (PreviousLuckCityRoundActivity.this == null || PreviousLuckCityRoundActivity.this.isFinishing()) {
					return;
				}

				if (bStopUpdate || roomEvent == null) {
					hideLoadingView();
					bStopUpdate = false;
					finish();
					return;
				}

				mRoomEvent = roomEvent;

				// find roundId's index
				setRoundIndex();

				if (mRoundId == -1) {
					finish();
				} else {
					// get a instance
					setRequestParam(mRoundId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads a round by id and decides what to show. A null or cancelled result finishes the
	 * activity. A round with no end time hands off to the live screen. A round in phase 0 only
	 * updates the switch buttons. Otherwise the screen is rebuilt in this order: reset, store,
	 * header, LEDs, phase, tags, chat history, then music.
	 */
	class LuckTask extends AsyncTask<String, Void, LoveCityRound> {
		private Context context;

		public LuckTask(Context context) {
			this.context = context;
		}

		@Override
		protected LoveCityRound doInBackground(String... postId) {
			return bStopUpdate ? null : new LoveFateDao().getLoveRound(Long.valueOf((postId[0])));
		}

		@Override
		public void onPostExecute(LoveCityRound loveCityRound) {
			try {
				if (PreviousLuckCityRoundActivity.this == null || PreviousLuckCityRoundActivity.this.isFinishing()) {
					return;
				}

				if (bStopUpdate || loveCityRound == null) {
					hideLoadingView();
					bStopUpdate = false;
					finish();
					return;
				}

				// round still running: open the live screen instead
				if (loveCityRound.getEndTime() == -1) {
					hideLoadingView();

					if (mRoomEvent != null) {
						DouDouYouApp.getInstance().setTempData(mRoomEvent);

						Intent intent = new Intent(PreviousLuckCityRoundActivity.this, LuckCityActivity.class);
						startActivity(intent);

						finish();
					}

					return;
				}

				// if this round is not start
				if (loveCityRound.getPhase() == 0) {
					setSwitchBtns(loveCityRound);

					hideLoadingView();

					return;
				}

				// clear old status
				resetViews();

				// entity
				mLoveRound = loveCityRound;

				mlayoutStagePersonnel.setVisibility(View.VISIBLE);
				mlayoutLeftShare.setVisibility(View.VISIBLE);

				// set time text
				switchTimeOrGiftMsg(false);

				// set cupid head view
				setLuckHeadView();

				// set LED msg
				showModeratorLED();

				judgePhase();
				showIdentityTag();

				// reset
				mPauseMusic = false;

				new ChatRoomTask().execute();

				// load voice
				loadBgMisuc();

				// not show common part
				hideLoadingView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches 25 history entries of currentMessagePageNum for the loaded round; updateMessageView
	 * raises the page number afterwards.
	 */
	class ChatRoomTask extends AsyncTask<String, Void, MessageHistory> {
		@Override
		protected MessageHistory doInBackground(String... siteId) {
			return PreviousLuckCityRoundActivity.this == null || bStopUpdate ? null : new LoveFateDao().getRoomHistory(mLoveRound.getId(), currentMessagePageNum, 25,
					"");
		}

		@Override
		public void onPostExecute(MessageHistory messageHistory) {
			if (PreviousLuckCityRoundActivity.this == null || PreviousLuckCityRoundActivity.this.isFinishing()) {
				return;
			}

			updateMessageView(messageHistory);
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		boolean isMale = true;

		public MyOnPageChangeListener(boolean isMale) {
			this.isMale = isMale;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Highlights the dot of the selected page and dims every other dot.
		 */
		@Override
		public void onPageSelected(int index) {
			ImageView[] img = isMale ? mImageViews : mImageViewsFemale;
			for (int i = 0; i < img.length; i++) {
				img[index].setImageResource(R.drawable.v450_bg_016);

				if (index != i) {
					img[i].setImageResource(R.drawable.v450_bg_017);
				}
			}
		}

	}

	/**
	 * Pager over the prebuilt page views. Pages are never removed, so instantiateItem re-adds the
	 * same view, and an addView failure for a page that is still attached is ignored.
	 */
	class MyPagerAdapter extends PagerAdapter {
		boolean isMale = true;

		public MyPagerAdapter(boolean isMale) {
			this.isMale = isMale;
		}

		@Override
		public int getCount() {
			// The male pager counts its impressions page only when the watched user has
			// impressions, giving 3 pages instead of 2.
			if (isMale) {
				return mWatchingUser != null && mWatchingUser.getApplicant().getFriendImpressions() != null
						&& mWatchingUser.getApplicant().getFriendImpressions().getImpression() != null ? mPageViews
						.size() : mPageViews.size() - 1;
			}

			return mPageViewsFemale.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ArrayList<View> pageView = !isMale ? mPageViewsFemale : mPageViews;

			// Positions beyond the list wrap around: position 4 over 3 pages becomes 1.
			if (position >= pageView.size()) {
				int m = pageView.size();
				position = position % m;
			}

			if (position < 0) {
				position = -position;
			}

			try {
				((ViewPager) container).addView(pageView.get(position), 0);
			} catch (Exception e) {
			}

			return pageView.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	private enum TypeMaleLED {
		prepare, arrive, male_guest, open_light, disable_light, close_light, success
	}

	private enum TypeLight {
		open, close, gone
	}

	/**
	 * Each row holds two gifts. The left cell's tag is position*2 and the right cell's is
	 * position*2+1, so row 2's right cell selects flat gift index 5 before checkBuy runs.
	 */
	class MyGiftAdapter extends HVListAdapter {
		Context mContext = null;

		public MyGiftAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to, HorizontialListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.i("TEST", "position = " + position);
			View view = super.getView(position, convertView, parent);

			ImageView imgGift0 = (ImageView) view.findViewById(R.id.img0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mGiftItemW, mGiftItemW);
			imgGift0.setLayoutParams(lp);

			ImageView imgGift1 = (ImageView) view.findViewById(R.id.img1);
			imgGift1.setLayoutParams(lp);

			((LinearLayout) view.findViewById(R.id.layout_img0)).setTag(position * 2);
			((LinearLayout) view.findViewById(R.id.layout_img0)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectGiftIndex = Integer.valueOf(String.valueOf(v.getTag()));

					checkBuy();
				}
			});

			((LinearLayout) view.findViewById(R.id.layout_img1)).setTag(position * 2 + 1);
			((LinearLayout) view.findViewById(R.id.layout_img1)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectGiftIndex = Integer.valueOf(String.valueOf(v.getTag()));

					checkBuy();
				}
			});

			return view;
		}

	}

	/**
	 * discuss list adapter
	 * 
	 */
	class DiscussAdapter extends DiscussListAdapter {
		Context mContext = null;

		public DiscussAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to, ListView mListView) {
			super(context, data, resource, from, to, mListView);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// 点击头像
			view.findViewById(R.id.layout_imghead).setTag(position);
			view.findViewById(R.id.layout_imghead).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() == null) {
						return;
					}

					int position = Integer.valueOf(String.valueOf(v.getTag()));

					String userId = String.valueOf(mDiscussItems.get(position).get("Comment_CreatorId"));

					// Have_Lovefate is stored as the string "true" or "false" by addDiscussItme.
					boolean friend = !"false".equals(String.valueOf(mDiscussItems.get(position).get("Have_Lovefate")));

					if (friend == false) {

						if (Long.valueOf(userId) != mUserId) {
							mWatchUserId = Long.valueOf(userId);
							mTypeBigPop = TypeBigPopView.favorite;
							showBigPopView(getString(R.string.user_pop_title),
									getString(R.string.luck_cue_opposite_no_credibility), R.string.right2_type_2,
									R.string.alert_dialog_cancel);
						}
					} else {
						setRequestUser(userId);
					}
				}
			});

			// 点击回复
			View tv = view.findViewById(R.id.img_reply);
			tv.setTag(position);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));

					// Reply passes the comment id and the creator's nickname to pleaseSpeak.
					long commentId = Long.valueOf((Long) mDiscussItems.get(position).get("Comment_Id"));

					String text = String.valueOf(mDiscussItems.get(position).get("Text_NickName"));

					pleaseSpeak(commentId, text);
				}
			});
			return view;
		}

	}

	class DisscusTask extends AsyncTask<String, Void, LoveActivitys> {
		private Context context;

		public DisscusTask(Context context) {
			this.context = context;
		}

		@Override
		protected LoveActivitys doInBackground(String... siteId) {
			return new LoveFateDao().getLoveActivitys(mRoomEvent.getId(), 25, mCurrentPageNumber, siteId[0]);
		}

		@Override
		public void onPostExecute(LoveActivitys list) {
			if (PreviousLuckCityRoundActivity.this == null || PreviousLuckCityRoundActivity.this.isFinishing()) {
				return;
			}

			mIsClicked = false;

			updateFootViewStatus(false);

			showDiscussList(list);

			showWatchLoading(false);
		}
	}

	/**
	 * Sizes both cells of a recipient column at width × 1.3, so 150 becomes 195 high. Tapping a
	 * cell makes that guest the gift target and opens the gift panel; the lower cell does nothing
	 * when the column has no second guest.
	 */
	class MyAdapter extends HVListAdapter {
		Context mContext = null;

		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
				HorizontialListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			((RelativeLayout) view.findViewById(R.id.layout_luck_head_up)).getLayoutParams().width = mGridItemWidth;
			((RelativeLayout) view.findViewById(R.id.layout_luck_head_up)).getLayoutParams().height = (int) (mGridItemWidth * 1.3);

			((RelativeLayout) view.findViewById(R.id.layout_luck_head_down)).getLayoutParams().width = mGridItemWidth;
			((RelativeLayout) view.findViewById(R.id.layout_luck_head_down)).getLayoutParams().height = (int) (mGridItemWidth * 1.3);

			view.findViewById(R.id.layout_luck_head_up).setTag(position);
			view.findViewById(R.id.layout_luck_head_up).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));

					mWatchUserId = Long.valueOf(String.valueOf(mItems.get(position).get("KeyUserid")));

					setRequestGiftsParam();

					hideGuestsView();
				}
			});

			view.findViewById(R.id.layout_luck_head_down).setTag(position);
			view.findViewById(R.id.layout_luck_head_down).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));

					if (mItems.get(position).containsKey("KeyUseridDown")) {
						mWatchUserId = Long.valueOf(String.valueOf(mItems.get(position).get("KeyUseridDown")));

						setRequestGiftsParam();

						hideGuestsView();
					}
				}
			});

			return view;
		}
	}

	/**
	 * Loads the gift catalogue and balances; a null result only hides the overlay.
	 */
	class GiftTask extends AsyncTask<String, Void, GiftGroup> {
		private Context context;

		public GiftTask(Context context) {
			this.context = context;
		}

		@Override
		protected GiftGroup doInBackground(String... siteId) {
			return bStopUpdate ? null : new GiftDao(context).getGifts();
		}

		@Override
		public void onPostExecute(GiftGroup giftGroup) {
			try {
				if (PreviousLuckCityRoundActivity.this == null || PreviousLuckCityRoundActivity.this.isFinishing()) {
					return;
				}

				if (giftGroup != null) {
					showGiftsView(giftGroup);
				}

				hideLoadingView();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private class DataLoader implements IDataLoader {

		/**
		 * More comments are requested only while the footer is attached, which showDiscussList
		 * allows after a full page.
		 */
		@Override
		public void loadMore() {
			if (mListQueue.getFooterViewsCount() > 0) {
				setRequestDiscuss(false);
				updateFootViewStatus(true);
			}
		}
	}

	/**
	 * Ordinals are used as page indexes: 0 is the basic info page, 1 the male more-info page and 2
	 * the impressions page.
	 */
	private enum TypeInfo {
		none, proInfo, live, feeling, fri
	}

	/**
	 * Head slot states handled by changeFemaleState.
	 */
	private enum TypeFemale {
		normal, waiting, heart, success, close, none
	}
}
