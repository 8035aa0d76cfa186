package com.fenvovel.doudouyou.android.autonavi.control;

import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.spoledge.aacdecoder.AACPlayer;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.utility.GiftGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utils.HorizontialListView;
import com.fenvovel.doudouyou.android.autonavi.utils.MarqueeText;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * Every final field below has no initializer, so Java requires each constructor to assign all of
 * them exactly once. Adding a final field means assigning it in every constructor, and none of
 * them can be reassigned afterwards. The two nested enums are private, so only this class can
 * create their values or switch on them.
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
	private final String GIFT_MSG_HEAD;
	/** 分割线 */
	private final String GIFT_MSG_SEPARATE;
	
	/** 最大数量 */
	private final int MAX_HOT;
	/** 弹框提示信息-ID - 充值 */
	private final int DIALOG_TO_RECHARGE;
	/** 弹框提示信息-ID - 积分兑换 */
	private final int DIALOG_BUY_BY_MENOY;
	/** 弹框提示信息-ID - 签到 */
	private final int DIALOG_SIGNIN;
	/** 签到-requestCode */
	private final int REQUEST_SIGN_IN;
	
	/** 灯OFF */
	private final int[] ARRAY_LIGHT_TRUN_OFF_OLD;
	/** 灯ON */
	private final int[] ARRAY_LIGHT_TRUN_ON_OLD;
	/** 灯ON长条 */
	private final int[] ARRAY_LIGHT_ON_POWER_OLD;
	
	/** 灯OFF */
	private final int[] ARRAY_LIGHT_TRUN_OFF;
	/** 灯ON */
	private final int[] ARRAY_LIGHT_TRUN_ON;
	/** 灯ON长条 */
	private final int[] ARRAY_LIGHT_ON_POWER;
	
	/** 嘉宾-红 */
	private final int[] ARRAY_GUESTS0;
	/** 嘉宾-黄 */
	private final int[] ARRAY_GUESTS1;
	/** 嘉宾-绿 */
	private final int[] ARRAY_GUESTS2;
	
	/** 男嘉宾 姿势 */
	private final int[] MALE_POSE;
	/** 阶段图-男 */
	private final int[] MASTER_POSE_MALE;
	/** 阶段图-女 */
	private final int[] MASTER_POSE_FEMALE;
	
	/** 印象-图标 */
	private final int[] IMPRESSION_IMG;
	
	/** 锦鲤等待-评论 */
	private final int LUCK_TO_COMMENT;
	/** 锦鲤等待-礼物 */
	private final int LUCK_TO_GIFT;
	/** 锦鲤等待-分享 */
	private final int LUCK_TO_SHARE;
	
	/** 持续时间-阶段 */
	private final int mDurationStage;
	/** 音量幅度 */
	private final int mVolumnAmplitude;

	/** Android - 高级版本 */
	private final int SUPPORT_SDK_VERSION2_3;
	
	/** 挂机-领取时间 */
	private final int TIME_HAND_IN_HAND_RESULT;
	/** 分享-关闭时间 */
	private final int TIME_SHARE_RESULT;
	
	// UI
	private HorizontialListView mGiftGridview;
	/**
	 * View fields start as null. Calling a method on one before it is assigned throws
	 * NullPointerException.
	 */
	private HorizontialListView mGuestGridview;
	private LinearLayout mlayoutGifts;
	private RelativeLayout mlayoutGuests;
	private RelativeLayout mlayoutLeftShare;
	private RelativeLayout mlayoutStagePersonnel;
	private RelativeLayout mLayoutQueue;
	private RelativeLayout mLayoutMasterInfo;
	private View mLayoutPopView;
	private View mLayoutBigPopView;
	private View mLayoutBottom;
	private View mBottomPhotoView;
	private Button mBtnPro;
	private Button mBtnGift;
	private Button mBtnExit;
	private Button mBtnCloseMusic;
	private ImageView mImageLed;
	private ImageView mPlayingView;
	private MarqueeText mTextGiftNews;
	private Button mBtnFollow;
	private SeekBar mSeekBar;
	private Button mBtnMore;
	private TextView mCurrentTimeView;
	private Button mBtnBigPopLeft;
	private Button mBtnBigPopRight;
	private LinearLayout mLayoutMore;
	private MyListView mListQueue;
	private LinearLayout mViewMaster;	// 阶段图
	private LinearLayout mLayoutHead;
	private LinearLayout mLayoutMessage;
	private LinearLayout mLayoutHeadList;
	private LayoutInflater mLayoutInflater;
	private SeekBar mSeekBarPhase;
	private ScrollView mScrollView;
	private TextView mTextPhase;
	private RelativeLayout mLayoutGuestInfo;
	private LinearLayout mLayoutMaleGuestInfo;
	private LinearLayout mLayoutFemaleGuestInfo;
	private LinearLayout mViewMale;
	private LinearLayout mViewTopMale;  // 上一个男嘉宾显示的区域
	private LinearLayout mViewTopGuest;
	private LinearLayout mLEDModerator;	// LED-主持
	private LinearLayout mLEDLeft;		// LED-左
	private LinearLayout mLEDRight;		// LED-右
	private LinearLayout mScrollList;
	private View mMessageFooterView;
	private View mFooterView;
	private Button mBtnMoreGift;

	/**
	 * Adapters are null until they are created, so a list cannot be refreshed through them before
	 * that point.
	 */
	private MyGiftAdapter mGiftAdapter;
	private MyAdapter mAdapter;
	private DiscussAdapter mListAdapter;

	/**
	 * The array is null until it is allocated, and its length is fixed once created, so holding
	 * more LED ImageViews requires a new array.
	 */
	private ImageView[] mImageViews;	// 灯LED
	private ImageView[] mImageViewsFemale;	// 灯LED(女)
	
	private ArrayList<View> mPageViews; 	// 男嘉宾 LED pager

	private ArrayList<View> mPageViewsFemale;

	private int mCurrentPageNumber;	// 页码
	/**
	 * Starts as false, like every boolean field here. Int fields start at 0, and object references
	 * stay null until they are assigned.
	 */
	private boolean mIsPlaying;		// 是否在播放音频(排队或者房）

	private LoveUser mMyGuest;		// 我自己； 自己是嘉宾或者房间的听众
	private LoveUser mManGuest;		// 当前男嘉宾信息
	private int mTypeQueue;			// 排队类型
	
	/** 我的用户ID */
	private long mUserId;

	/** 首页-留言-左 - 左间距 */
	private int mMessageLeft_LeftMargin;
	/** LED灯-高度 */
	private int mLightHeight;
	/** 首页-留言-左 - 宽度 */
	private int mMessageW;
	/** 嘉宾信息-宽度 */
	private int mGuestInfoW;
	/** 嘉宾信息-高度 */
	private int mGuestInfoH;
	/** 主持信息-高度 */
	private int mMasterInfoH;
	/** 嘉宾信息图-宽度 */
	private int mGuestInfo_PhotoW;
	/** 嘉宾信息图-高度 */
	private int mGuestInfo_PhotoH;
	/** 排队-宽度 */
	private int mPopW;
	/** 排队-高度 */
	private int mPopH;
	/** 宝贝心-宽度 */
	private int mHeartW;
	/** 宝贝心-高度 */
	private int mHeartH;
	/** 阶段人员区高度 */
	private int mPersonnelHeight;
	/** 阶段图的高度 */
	private int mMasterHeight;
	/** 阶段图的宽度 */
	private int mMasterWeight;	
	/** 公共-头图-宽度 */
	private int mHeadWidth;
	/** 公共-头图-高度 */
	private int mHeadHeight;
	/** 头图-男嘉宾-宽度 */
	private int mVipManWidth;
	/** 头图-男嘉宾-高度 */
	private int mVipManHeight;
	/** 公共头图-下主持剪头顶部间距 */
	private int mCutDownTopMargin;
	/** 公共头图-上主持-顶部间距 */
	private int mTopManTopMargin;
	/** 公共头图-底部 - 高度 */
	private int mBottomHeight;
	/** 嘉宾头图-高度差 */
	private int mHeadHeightMargin;
	/** 阶段图-边距 */
	private int mStageMargin;
	/** 阶段图-LED间距-左 */
	private int mStageLedMarginLeft;
	/** 阶段图-LED间距-右 */
	private int mStageLedMarginRight;
	/** 嘉宾-Right边距 */
	private int mGuestRightMargin;
	/** 起始-亮灯坐标 */
	private int mStartLightIndex;
	/** 礼物view-水平间距 */
	private int mGridHorizontalSpace;
	/** 礼物view-垂直间距 */
	private int mGridVerticalSpace;
	/** 礼物个体-宽度 */
	private int mGridItemWidth;
	/** 当前选中的题目index */
	private int mSelectQuestionIndex;
	/** 阶段图偏移量0 */
	private int mOffset0;
	/** 阶段图偏移量1 */
	private int mOffset1;
	/** 阶段图偏移量2 */
	private int mOffset2;
	/** 阶段图偏移量3 */
	private int mOffset3;
	/** 阶段图偏移量4 */
	private int mOffset4;
	/** 阶段图偏移量5 */
	private int mOffset5;
	/** 阶段图led间距-top */
	private int mQuestionTopLedMargin;
	/** 公共头图文字间距-top */
	private int mResultTopMargin;
	/** 公共头图背景图-宽 */
	private int mResultBgW;
	/** 公共头图背景图-高 */
	private int mResultBgH;
	/** 阶段图-led-padding */
	private int mStageLedPadding;
	/** 阶段图-人物背景-正常 */
	private int mStagePersonalBgNormal;
	/** 阶段图-人物背景-已死 */
	private int mStagePersonalBgDead;
	/** 阶段图-人物背景-暖色 */
	private int mStagePersonalBgWarm;
	/** 正在播放音频的索引 */
	private int mPlayingIndex;
	/** 待播放的索引 */
	private int mTempPlayingIndex;
	/** listview-item高度 */
	private int mItemHeight;
	/** listview-item图片高度 */
	private int mItemImgHeight;
	/** 当前item的宽度 */
	private int mItemLetterWidth;
	/** 开始ListView的滚动距离 */
	private int mStartScrollY;
	/** 待选中的index */
	private int mSelectGiftIndex;
	/** 礼物面板-宽度 */
	private int mGiftViewW;
	/** 礼物面板-高度 */
	private int mGiftViewH;
	/** 礼物元素宽度 */
	private int mGiftItemW;

	/** 聊天区域 - 宽度 */
	private int mDiscussWidth;

	/** 嘉宾头图-间距(底部button的20%) */
	private int mHeadVPadding0;
	/** 嘉宾头图-间距(底部button的80%) */
	private int mHeadVPadding1;
	/** 嘉宾头图-间距(整体的10%) */
	private int mHeadVPadding2;

	
	/** 音频时间 */
	private int mProgressTime;
	/** 阶段图-标签时间 */
	private int mPhaseTime;
	
	/** 倒计时时间 */
	private int mCutDownTime;
	
	/** 权重值 */
	private int mMyWeight;
	/** 我的队列位置 */
	private int mMyPosition;
	/** 我自己前面的等待音频 */
	private int mMyWaitingCount;
	/** 困难-总分 */
	private int mTotalScore;

	/** 请求类型 */
	private TypeRequest mRequestType;
	/** 我的积分 */
	private long mMyIntegral;
	/** 我的人民币 */
	private double mMyMoney;
	/** 举手时间 */
	private long mHandupTime;
	
	/** 人数 */
	private int mLightCount;

	/** 音频时长 */
	private long mMediaDuration;

	/** 主持人Id */
	private String mHeartUserId;
	/** 坐了哥哥id */
	private String mFinalUserId;
	/** 只有一个哥哥 */
	private String mOnlyOneUserId;
	/** 为哥哥音频命名 */
	private String mAudiaName;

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

	private LoveCityRound mLoveRound;
	private RoomEvent mRoomEvent;
	private LoveUser mWatchingUser;
	
	/** ListView集合 */
	private ArrayList<HashMap<String, Object>> mItems;
	private ArrayList<HashMap<String, Object>> mDiscussItems;
	
	// 礼物
	private ArrayList<HashMap<String, Object>> mGiftsItems;
	/** 存储聊天记录 */
	private ArrayList<GroupMessage> mGroupMessageList;

	/**
	 * Each MediaPlayer holds native playback resources until release() is called. After release()
	 * the same instance cannot be reused, and a new one must be created. The current-audio player
	 * and the background-music player are separate objects, so stopping one leaves the other
	 * playing.
	 */
	private MediaPlayer mMediaPlayer;		// 当前音频播放
	private MediaPlayer mMediaBgPlayer;		// 背景音乐
	private AACPlayer mAacPlayer;			// 当前音频播放

	private GiftGroup mGiftGroup;
	
	private TextView mViewRecord;		// 录音弹框
	private View mLayoutRecord;
	
	private long mRecordTime;	// 录音时间
	/**
	 * A PopupWindow that is still showing when the activity's window goes away leaks that window,
	 * so this one has to be dismissed before the activity finishes.
	 */
	private PopupWindow mPopWindow;
	
	/** 弹出窗口-类型 */
	private TypeBigPopView mTypeBigPop;
	
	private long mEventId;
	private long mRoundId;
	
	private boolean mIsFrist;
	/** 当前是否是观众(true-观众) */
	private boolean mIsWatcher;
	/** 需要刷新下页面 */
	private boolean mIsNeedRefresh;
	/** 是否点击了其他的区域 */
	private boolean mIsClicked;
	
	/**
	 * The male and female sides each have their own pager, page list and LED image array. Updating
	 * one set leaves the other unchanged.
	 */
	private ViewPager mViewPager;
	private ViewPager mViewPagerFemale;
	private boolean mIsExpand;
	
	/**
	 * This long id is stored apart from mWatchingUser, so nothing in the field types keeps the two
	 * in step.
	 */
	private long mWatchUserId;
	/** 现在看到的页面容量 */
	private int currentMessagePageNum;
	private int shareToWxType;
	
	/** 当前英雄是男嘉宾 */
	private boolean mIsMalePager;
	
	/** 购买道具，是否发消息？（同时点了发送语音和购买道具，需要发送语音成功才能进行购买道具的操作） */
	private boolean mIsBuyGift;
	/** 购买类型（音锤 - 挂机 - 定音）*/
	private int mBuyType;
	
	private boolean mCloseMusic;
	/** 背景音乐，暂停结束标记 */
	private boolean mPauseMusic;
	/** 说话中 */
	private boolean mSpeaking;
	
	/**
	 * Declared without private, so other classes in this package can read or replace this listener
	 * directly.
	 */
	View.OnClickListener mHeadOnClickListener;
	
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
	 * A Handler delivers its Runnables and messages on the thread whose Looper it is bound to, in
	 * the order they were posted. Runnables still queued when the activity ends keep a reference
	 * to this activity until they run or are removed.
	 */
	private Handler mHandlerAudio;
	
	/** 传音动画 */
	private Runnable RunnalbleSeekBar;
	
	/**
	 * Package-visible like mHeadOnClickListener and mInfoOnClickListener, so code elsewhere in the
	 * package can swap it out.
	 */
	View.OnClickListener mHideInfoOnClickListener;
	
	Handler mHandlerDiscuss;

}
