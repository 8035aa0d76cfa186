/*
 * Runs one group's chat screen. It loads stored history a page at a time into mListData, a list of
 * row maps that MyAdapter draws. It sends text, mention, photo and voice messages, records mp3
 * clips, and plays audio, switching between speaker and earpiece from the proximity sensor.
 * GroupMessageTask and updateListView put older pages at the top of the list, while sends and
 * pushed messages are appended at the bottom by addChatMessageToList. The caller must put the
 * Group into the app's temp data before this activity is created. Photo and audio uploads go
 * through UserDao and come back in the two transactionFinished callbacks, which find the message
 * again by its id.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAppResource;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataStore;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager;
import com.fenvovel.doudouyou.android.autonavi.datastore.DataStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.ChatMessageDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.services.ChatRoomManager;
import com.fenvovel.doudouyou.android.autonavi.services.LuckService;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMember;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMembers;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ChatListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.MyChatListView;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.ResizeLayout;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.lame.RecMicToMp3;
import com.fenvovel.demo.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊天类
 */
public class GroupChatDetailActivity extends AbstractCommonActivity implements android.widget.AbsListView.OnScrollListener {
	static String Tag = GroupChatDetailActivity.class.getSimpleName();
	/**
	 * Platform API level below which voice recording is turned off in configure, so the record
	 * button only shows a toast.
	 */
	private final int SUPPORT_SDK_VERSION2_3 = 9;
	/**
	 * Request codes matched in onActivityResult, one for the group menu screen and one for the
	 * member picker opened by typing '@'.
	 */
	private final int REQUEST_GROUP_MENU = 10001;
	private final int REQUEST_SELECT_MEMBER = 10002;
	/**
	 * The unread-history banner appears only when historyCount is greater than this, so 10 or
	 * fewer unread messages never show it.
	 */
	private final int SHOW_HISTORY_COUNT_LIMIT = 10;
	/**
	 * Letters checked in the text watcher: an '@' typed directly after one of these is treated as
	 * part of a word, not as a mention.
	 */
	private final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	
	private boolean mIsExp = false;					//是否显示表情
	/**
	 * True until the first onResume ends. checkServiceConnected treats it as a reason to set up
	 * the chat room, and onResume skips the unread recount on its first run.
	 */
	private boolean mIsFrist = true;
	/**
	 * Records whether the clip now playing was sent by this user, so playAudio puts back the
	 * matching idle icon when it switches to another clip.
	 */
	private boolean mIsPlayMyAudio = true;
	private boolean mIsPlaying = false;
	private boolean mIsSupportAudio = true;
	private boolean mAllowRecord = false;
	/**
	 * Set when the per-user headphone_setting preference is not empty. Audio then stays in
	 * MODE_IN_CALL and proximity switching is skipped.
	 */
	private boolean mIsCallInMode = false;
	/**
	 * Set while the finger is dragged above the record button. stopRecordAndSend then drops the
	 * clip instead of sending it.
	 */
	private boolean mCancelRecord = false;
	private boolean mIsNewServer = false;
	/**
	 * When true, leaving the screen tells MainActivity and sets RESULT_OK, so the caller refreshes
	 * its conversation list.
	 */
	private boolean mHasNewMessage = false;
	/**
	 * One-shot flag set by a banner click, so the next loaded page scrolls to the top instead of
	 * holding its place.
	 */
	private boolean mScrollTop = false;
	
	/**
	 * Page counter that starts at 1. updateListView treats page 1 as the first load, scrolls to
	 * the bottom, and increments the counter after each non-empty page.
	 */
	private int pageNum = 1;
	private int selfGender = 0;
	/**
	 * Unread count passed in by the caller as a string extra. It drives the banner and the size of
	 * the page loaded when the banner is tapped.
	 */
	private int historyCount = 0;
    private int resendMessageIndex = -1;
	/**
	 * List position of the audio row clicked last, compared in responseOnClick to tell pause or
	 * resume from a new clip.
	 */
	private int mPlayingIndex = 0;
	/**
	 * Photo thumbnail box, 80 dp by 100 dp. loadPhoto swaps the two sides for landscape images.
	 */
	private int imageWidth = Utils.dip2px(80);
	private int imageHeight = Utils.dip2px(100);
	/**
	 * Rows per history query. The banner click raises it for one query and then sets it back to
	 * 15.
	 */
	private int pageSize = 15;
	/**
	 * Width bounds for voice bubbles, computed in configure once the screen width is known.
	 */
	private int audioViewMinWidth;
	private int audioStepLength;
	/**
	 * Time the current recording started, or 0 when no recording is running. runRecording and
	 * stopRecordAndSend both measure elapsed time from it.
	 */
	private long mMediaDuration = 0;			//用户刚按下录音的时间
	/**
	 * Difference between the local clock and the server clock, taken from SystemSettings. Stored
	 * times are local time minus this, and display times add it back.
	 */
	private long dateTimeOffset = 0;
	private long selfUserId;
	/**
	 * Last elapsed recording time shown in the popup. It is advanced in steps of more than a
	 * second and becomes the sent clip's duration.
	 */
	private long mRecordTime = 0;				//已录制时间(毫秒)
	/**
	 * Upper time bound, in server time, for the next history query. updateListView moves it back
	 * to the oldest loaded message.
	 */
	private long fromTime;

	private String selfNickname;
	private String audioPath;
	private String mAudiaName = "";
	private String mPlayingPath = "";
	/**
	 * Base64 of the file being uploaded. setPhotoImage or setMeidaData must fill it right before
	 * getShowData reads it.
	 */
	private String imgData = "";
	/**
	 * Space-separated ids of members added as mentions, built up by addAtMember.
	 */
	private String selectedIds = "";
	private String session;
	
	private Button mSendButton;
	private Button mBtnAudio;					//语音按钮
	private Button mPhotoButton;
	private Button mBtnSwitch;					//音频与输入框切换
	private ExpListManager mExpManager;			//表情
	private MyAdapter mListAdapter;
	private Group group;
	private IDataStore db;
	private LayoutInflater mLayoutInflater;
	private ListView mListView;					//会话列表
	private MyChatListView mListViewContainer;
	private MyEditText mEditChat;
	private PopupWindow mPopWindow;				//录制语音时popwindow
	private RecMicToMp3 mRecMicToMp3 = new RecMicToMp3();			//录制语音线程
	private MediaPlayer mMediaPlayer;			//播放媒体
	private View warningView;
	private Sensor mAccSensor;
    private ResizeLayout mLayoutChat;
    private ChatMessage resendChatMessage;
	private AudioManager mAudioManager;
	private MyPlayerCallback playerCallback;
	private TextView mViewRecord;
	private TextView mViewRecordState;
	private TextView mHistoryCountView;
	private View mLayoutRecord;
	private ImageView mPlayingView;							//正在播放的图标
	private SensorManager mSensorMgr;
	private File imageFile;
	private AACPlayer mAacPlayer;							//播放Aac格式
	private ArrayList<GroupMember> mGroupMemberList = new ArrayList<GroupMember>();
	/**
	 * Row maps that back the list: message rows carry Key_Time, Key_Type and Key_Object, and
	 * separator rows also carry KeyIsSep and Key_Message.
	 */
	private ArrayList<HashMap<String, Object>> mListData = new ArrayList<HashMap<String, Object>>(); // 显示数据
	private ChatMessageDao chatMessageDao;
	/**
	 * Position of the '@' that opened the member picker. addAtMember inserts the chosen name right
	 * after it.
	 */
	private int iCurrentPositon = 0;
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An empty editor shows the photo button, and any text shows the send button instead.
			if (s.length() > 0) {
				mSendButton.setVisibility(View.VISIBLE);
				mPhotoButton.setVisibility(View.GONE);
			} else {
				mSendButton.setVisibility(View.GONE);
				mPhotoButton.setVisibility(View.VISIBLE);
			}
			// Only insertions are checked (more characters added than removed), and the first
			// inserted character must be '@', so pasted text that starts with '@' also opens the
			// picker.
			if (before < count) {
				String strText = s.toString();
				if (s.charAt(start) == '@') {
					// Whenever the character before '@' is a letter, both branches below return.
					// For example "mail@" opens nothing, while "hi @", a leading '@' or "5@" opens
					// the picker.
					if (start > 0 && s.charAt(start - 1) != ' ') {
						String subHead = strText.substring(start - 1, start);
						String subTail = "";
						if (start < strText.length() - 1) {
							subTail = strText.substring(start, start + 1);
						}
						int indexHead = ALPHANUM.indexOf(subHead);
						int indexTail = ALPHANUM.indexOf(subTail);
						if (indexHead != -1 && indexTail != -1) {
							return;
						} else if (indexHead != -1 && indexTail == -1) {
							return;
						}
					} 
					iCurrentPositon = start;
					// The picker gets the group through the same app temp-data slot this activity
					// read in onCreate.
					DouDouYouApp.getInstance().setTempData(group);
					startActivityForResult(new Intent(GroupChatDetailActivity.this, AtGroupMemberActivity.class), REQUEST_SELECT_MEMBER);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
					
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private MyChatListView.PullToRefreshListener mRefreshListener = new MyChatListView.PullToRefreshListener() {
		// Pulling down loads the next older page without the full-screen loading view.
		public void onRefresh() {
			startTask(false);
		}
	};
	
	private android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {
		// Touching the editor closes the emoji panel, brings up the keyboard, and scrolls to the
		// last row 200 ms later, after the layout has shrunk. Touching elsewhere hides both panel
		// and keyboard. The listener returns false so the touched view still gets the event.
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.chat_edit) {
				mIsExp = false;
				switchExpSoft();
				handler.postDelayed(mScrollToBottom, 200);
			} else if (v.getId() == R.id.image_switch) {
				if (!mIsExp) {
					DouDouYouApp.getInstance().hideSoftKeyBoard(GroupChatDetailActivity.this);
				}
			} else {
				mExpManager.setVisibility(false);
				mIsExp = false;
				DouDouYouApp.getInstance().hideSoftKeyBoard(GroupChatDetailActivity.this);
			}
			return false;
		}
	};
	
	private Runnable runExp = new Runnable() {
		// Posted 100 ms after switchExpSoft hides the keyboard, so the emoji panel opens after the
		// keyboard has gone.
		public void run() {
			mExpManager.setVisibility(true);
			handler.postDelayed(this, 0);
			handler.removeCallbacks(this);
		} 
	};
	
	private android.view.View.OnLongClickListener onLongClickListener = new android.view.View.OnLongClickListener() {
		// The tag's shape picks the action. A head tag is {userId, nickname} and adds a mention, a
		// three-item text tag {eventId, index, message} offers copy and delete, and any other
		// bubble tag offers delete only. Returning true keeps the click listener from also firing.
		public boolean onLongClick(View v) {
			Object[] objs = (Object[])v.getTag();
			if (objs != null) {
				if (v.getId() == R.id.img_head) {
					if (objs.length == 2) {
						addAtMember(objs[1].toString(), objs[0].toString(), false);
					}
				} else {
					if (objs.length == 3) {
						showDeleteRecordDlg(R.string.chat_select_title, R.array.chat_history_select, objs[2].toString(), objs[1].toString());
					} else {
						showDeleteRecordDlg(R.string.chat_select_title, R.array.chat_history_select_single, "", objs[1].toString());
					}
				}
			}
			return true;
		}
	};

	private android.view.View.OnClickListener hyperLinkClickListener = new android.view.View.OnClickListener() {
		// Tag item 0 is the event id from a link message, parsed as a long and opened in
		// LuckCityActivity. Rows with an empty id do nothing.
		public void onClick(View v) {
			Object[] objs = (Object[])v.getTag();
			if (objs != null) {
				if (objs[0] != null && !"".equals(objs[0])) {
					Intent intent = new Intent(GroupChatDetailActivity.this, LuckCityActivity.class);
					intent.putExtra("key_eventid", Long.parseLong(objs[0].toString()));
					startActivity(intent);
				}
			} 
		}
	};
	
	private android.view.View.OnClickListener photoClickListener = new android.view.View.OnClickListener() {
		// Tag item 0 is the photo's remark, a local path or uploaded URL, handed to the
		// full-screen viewer.
		public void onClick(View v) {
			Object[] objs = (Object[])v.getTag();
			if (objs != null) {
				if (objs[0] != null && !"".equals(objs[0])) {
					Intent intent = new Intent(GroupChatDetailActivity.this, ImagePageActivity.class);
					intent.putExtra("key_url", String.valueOf(objs[0]));
					startActivity(intent);
				}
			}
		}
	};
	
	private android.view.View.OnClickListener audioClickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			responseOnClick(v);
		}
	};
	
	private Runnable mScrollToBottom = new Runnable() {
		// Selects the last row. It is posted with a delay so it runs after the list has laid out
		// newly added rows.
		public void run() {
			mListView.setSelection(mListData.size()-1);
		}
	};
	
	private ExpListManager.ExpCallback mImageCallback = new ExpListManager.ExpCallback() {
		// Inserts the emoji key at the cursor, then rebuilds the text with Utils.toExpress and
		// puts the cursor after the key. For example, cursor 3 with a four-character key ends at
		// 7.
		public void setImage(Drawable imageDrawable, String imageKey) {
			int cursor = mEditChat.getSelectionStart();
			mEditChat.getText().insert(cursor, imageKey);
			mEditChat.setText(Utils.toExpress(cursor, mEditChat.getText(), imageKey));
			mEditChat.setSelection(cursor + imageKey.length());
		}
	};
	
	private SensorEventListener mSensorListener = new SensorEventListener() {
		
		public void onSensorChanged(SensorEvent event) {
			// Readings are handled at most once per mCycle ms, and only when the value moved by
			// more than mAccuracy, which is 0, so any change counts. A value below 1 means
			// something is close to the sensor, so playback moves to the earpiece. For example, a
			// reading of 0 after 5 calls switchModePlayAudio(true).
			try {
				if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {  //距离感应器
					long curTime = System.currentTimeMillis();    
		        
			        if (lastUpdate == -1 || 
			                (curTime -lastUpdate) > mCycle) {
			            lastUpdate = curTime;
			            float lastValue = value;
			            value = event.values[0];

	            		if ((lastEvent == -1 || 
				                (curTime - lastEvent) > mCycle) && 
				                Math.abs(value - lastValue) > mAccuracy ) {
				        	  lastEvent = curTime;
				        	  if (!mIsCallInMode) {
				        		  if (value < 1) {
				        			  switchModePlayAudio(true);
				        		  } else {
				        			  switchModePlayAudio(false);
				        		  }
				        	  }
	            		}  
			         } 
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	private android.view.View.OnClickListener resendClickListener = new android.view.View.OnClickListener() {
		// The tag {listIndex, message} is set by setFailureState on a failed row's state button.
		// It is kept in fields because the resend dialog runs asynchronously.
		@Override
		public void onClick(View v) {
			Object[] tagObj = (Object[])v.getTag();
			if (tagObj != null && tagObj.length == 2) {
				resendMessageIndex = Integer.parseInt(tagObj[0].toString());
				resendChatMessage = (ChatMessage)tagObj[1];
				showResendPopup();
			}
		}
	};
	
	// handler 消息处理
	private Handler handler = new Handler() {
		// Message what 0 resets the input area through setChatViews. Exceptions are caught so a
		// failure here cannot stop the main-thread handler.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					setChatViews();break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	//手机距离监听
	private long lastUpdate = -1;				 
	/**
	 * Proximity state shared across sensor events. A value of -1 means nothing has been handled
	 * yet, and value starts at -999 so the first real reading always counts as a change.
	 */
	private long lastEvent = -1;
	private float value = -999.f;
	private int mCycle = 100;					//at least 100ms between each check
	private float mAccuracy = 0.f;
	
	/**
	 * The group is taken from app temp data and the slot is cleared, so each hand-off is used only
	 * once. If no Group is there the screen closes at once. A positive unread count marks the
	 * screen as having new messages, so leaving it refreshes the caller.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object groupObj = DouDouYouApp.getInstance().getTempData();
		if (groupObj != null && groupObj instanceof Group) {
			group = (Group)groupObj;
			DouDouYouApp.getInstance().setTempData(null);
			String count = getIntent().getStringExtra("historyCount");
			if (count != null && !"".equals(count)) {
				historyCount = Integer.parseInt(count);
			}
			if (historyCount > 0) {
				mHasNewMessage = true;
			}
			DouDouYouApp.getInstance().setInChatRoom(true);
			// The title layout must be inflated before findViewById and init can reach its views.
			initCustomerTitleView(R.layout.group_chat_detail, -1, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.bg_title_group_menu);
			TextView mTextTitle = (TextView) findViewById(R.id.text_titile);
			mTextTitle.setText(group.getName());
			init();
		} else {
			finish();
		}
	}
	
	private void init() {
		// Views come first because configure starts a history load whose result needs the adapter
		// and list. Connection setup comes last because it needs the group's server details.
		initView();
		configure();
		checkServiceConnected();
	}

	private void configure() {
		DouDouYouApp app = DouDouYouApp.getInstance();
		Profile profile = app.getCurrentProfile();
		// Session token and own user data are read once here and reused by every upload and member
		// query.
		session = profile.getSessionToken();
		User user = profile.getUser();
		selfUserId = user.getId();
		selfGender = user.getGender();
		selfNickname = group.getMemberNickname();
		SystemSettings setting = app.getSystemSettings();
        dateTimeOffset = setting == null ? 0: setting.getDatetime();
        // The first query reaches 10 minutes past the estimated server time, so messages stamped
        // slightly ahead of the local estimate still load.
        fromTime = System.currentTimeMillis() - dateTimeOffset + 10*60*1000;
		db = DataStoreProcess.getDataStoreInstance();
        db.updateChatMessage(selfUserId, group.getGroupId(), ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal());
        if (Integer.valueOf(Build.VERSION.SDK) < SUPPORT_SDK_VERSION2_3) { //支持录音
        	mIsSupportAudio = false;
        }
        // Any stored headphone setting for this user, whatever its value, turns on in-call audio
        // for the whole visit.
        String prompt = ShareStoreProcess.getInstance().getCommonDataByKey("headphone_setting"+selfUserId);
        if (!"".equals(prompt)) {
        	mIsCallInMode = true;
        }
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (mIsCallInMode) {
        	mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        } else {
        	mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // The sensor manager is looked up only once, but the listener is registered on every
        // configure. onDestroy removes it.
        if (mSensorMgr == null) {
        	mSensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);  
	    	mAccSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);  
        }
    	mSensorMgr.registerListener(mSensorListener, mAccSensor, SensorManager.SENSOR_DELAY_GAME);
        String filePath = Environment.getExternalStorageDirectory() + "/" +
                          "Android/data/" + "com.fenvovel.doudouyou.android.autonavi" + "/cache/" + 
        		          "image/" + "DDY-TEMP.jpg";
        imageFile = new File(filePath);
        chatMessageDao = new ChatMessageDao();
        startTask(false);
        // The span from the minimum to the maximum bubble width is split into 59 steps. For
        // example, if dip2px(100) is 200 and dip2px(70) is 140 on a 720 px screen, the maximum is
        // 520 and the step is (520-140)/59 = 6 px.
        int maxAudioViewWidth = DouDouYouApp.getInstance().getScreenWidth() - Utils.dip2px(100);
        audioViewMinWidth = Utils.dip2px(70);
        audioStepLength = (maxAudioViewWidth - audioViewMinWidth)/59;
	}
	
	private boolean checkServiceConnected() {
		// Set-up runs on the first call or when no ChatRoomManager instance exists. If the group's
		// room is on the app's XMPP host and port, the shared service is reconnected when
		// unauthenticated, or started when missing, and a room manager is created only if the
		// service already exists. Otherwise a dedicated service is started, and mIsNewServer makes
		// onDestroy stop it. It returns false when it did any set-up.
		boolean result = true;
		if (mIsFrist || ChatRoomManager.getInstance() == null) {
			SystemSettings setting = DouDouYouApp.getInstance().getSystemSettings();
			if (group.getMucServer().equals(setting.getXmppHost()) && group.getMucServerPort() == setting.getXmppPort()) {
				IService service = DouDouYouApp.getInstance().getService();
				if (service != null && !service.isAuthenticated()) {
					service.setServiceStateChange(true);
					service.reconnectService();
				} else if (service == null) {
					bindService();
				}
				if (service != null) {
					new ChatRoomManager(service.getXmppManager(), group.getMucDomain(), group.getMucId(), null);
				}
			} else {
				mIsNewServer = true;
				bindService();
			}
			result = false;
		}
		return result;
	}
	
	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);
		initEditText();
		mExpManager = new ExpListManager(GroupChatDetailActivity.this, mImageCallback, mEditChat);	
		((LinearLayout)findViewById(R.id.layout_addview)).addView(mExpManager.getExpView(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);  
		warningView = mLayoutInflater.inflate(R.layout.item_chatdetail_btns, null);
		
		initAudioView();
		mBtnSwitch = (Button)findViewById(R.id.image_switch);
		mBtnSwitch.setOnClickListener(this);
		mSendButton = (Button)findViewById(R.id.btn_send);
		mSendButton.setOnClickListener(this);
		mPhotoButton = (Button)findViewById(R.id.btn_photo);
		mPhotoButton.setOnClickListener(this);
		mLayoutChat = (ResizeLayout)findViewById(R.id.layout_chatdetail);
		mListViewContainer = (MyChatListView) findViewById(R.id.refreshable_view);
		mListViewContainer.setTouchListenerCallback(touchListener);
		mListViewContainer.setOnRefreshListener(mRefreshListener, 0);
		mListView = (ListView) findViewById(R.id.list_view);
		mListAdapter = new MyAdapter(this, mListData, mListView);
		// The header goes in before setAdapter, which older platform versions require for header
		// views.
		mListView.addHeaderView(warningView);// 显示顶端提示图片
		mListView.setAdapter(mListAdapter);
		findViewById(R.id.btn_exp).setOnClickListener(this);
		findViewById(R.id.btn_photo).setOnClickListener(this);
		mHistoryCountView = (TextView)findViewById(R.id.history_count);
		mHistoryCountView.setOnClickListener(this);
	}
	
	private void initRecordAudioView() {
		// Built lazily on the first long press. stopRecordAndSend relies on these views existing,
		// and they do, because it runs only after a recording has started.
		View popView = mLayoutInflater.inflate(R.layout.chat_mic, null);
		mViewRecord = (TextView) popView.findViewById(R.id.text_record);
		mViewRecordState = (TextView) popView.findViewById(R.id.text_record_state);
		mLayoutRecord = popView.findViewById(R.id.layout_mic);
		mPopWindow = new android.widget.PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	private void initAudioView() {
		// Recordings are written into this app-specific cache folder. setMeidaData reads them back
		// from the same path to upload them.
		audioPath = Environment.getExternalStorageDirectory().getPath() 
        + "/" + "Android/data/" + "com.fenvovel.doudouyou.android.autonavi" + "/cache/"
        + "media/";
		mBtnAudio = (Button)findViewById(R.id.btn_recorder);
		mBtnAudio.setOnLongClickListener(new android.view.View.OnLongClickListener() {
			// A long press starts the encoder on a new "audio<millis>.mp3" file, stamps the start
			// time, starts the once-per-500 ms timer and shows the popup. If any step fails, the
			// audio mode is restored.
			public boolean onLongClick(View view) {
				mAllowRecord = true;
				mCancelRecord = false;
				try {
					if (mPopWindow == null)
						initRecordAudioView();
					mAudiaName = "audio" + System.currentTimeMillis() + ".mp3";
					mRecMicToMp3.setFilePath(audioPath + mAudiaName);
					mRecMicToMp3.start();
					mMediaDuration = System.currentTimeMillis();
					mRecordTime = 0;
					handler.post(runRecording);
					mPopWindow.update();
					mPopWindow.showAtLocation(mLayoutChat, Gravity.CENTER, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
					releaseRecorder();
				}
				return false;
			}
		});
		
		mBtnAudio.setOnTouchListener(new android.view.View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// When recording is not supported, every event is consumed and only ACTION_DOWN
				// shows the toast. Otherwise the listener returns false so the button's long-click
				// detection still runs.
				boolean result = false;
				if (!mIsSupportAudio) {
					if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
						Utils.showToast(GroupChatDetailActivity.this, R.string.chat_alert_unsupportmedia, Toast.LENGTH_LONG, -1);
					}
					result = true;
				} else {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Move events are in the button's own coordinates, so a negative y means
						// the finger is above the button.
						listeTouchMove(event.getX(), event.getY());
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mBtnAudio.setBackgroundResource(R.drawable.v433_post_033);
						mBtnAudio.setText(R.string.exp_audio_button_release);
						mBtnAudio.setTextColor(getResources().getColor(R.color.find_page_text_color));
					} else if (event.getAction() == MotionEvent.ACTION_UP 
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						mBtnAudio.setBackgroundResource(R.drawable.v433_post_032);
						mBtnAudio.setText(R.string.exp_audio_button);
						mBtnAudio.setTextColor(Color.BLACK);
						// Stopping is posted 200 ms later and only if a long press actually
						// started recording. A quick tap releases before the long press and leaves
						// mAllowRecord false.
						if (mAllowRecord) {
							handler.postDelayed(runStopRecord, 200);
						}
					}
				}
				return result;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		DouDouYouApp.getInstance().removeCurrentActivity(this.getClass().getName());
		DouDouYouApp.getInstance().registerCurrentActivity(this.getClass().getName() + group.getGroupId(), this);
		DouDouYouApp.getInstance().setCurrentChatUserid(group.getGroupId());
		if (!mIsFrist) {
			updateNewMsgState();
		}
		mIsFrist = false;
	}
	
	private void setChatViews() {
		// Does nothing while the emoji panel is open. An empty editor hides the keyboard and shows
		// the input bar, and a non-empty one brings the keyboard back.
		if (!mIsExp) {
			if (mEditChat.getEditableText().toString().length() == 0) {
				DouDouYouApp.getInstance().hideSoftKeyBoard(GroupChatDetailActivity.this);
				findViewById(R.id.layout_chat).setVisibility(View.VISIBLE);
			} else {
				DouDouYouApp.getInstance().showSoftKeyBoard(GroupChatDetailActivity.this);
			}
		}
	}
	
	@Override
	protected void onStop() {
		// -1 clears the current chat id set in onResume while the screen is not visible.
		super.onStop();
		DouDouYouApp.getInstance().setCurrentChatUserid(-1);
	}
	
	@Override
	protected void onDestroy() {
		// Teardown leaves the room, stops any dedicated service, restores normal audio, and
		// unregisters the sensor. It undoes what onCreate, configure and checkServiceConnected set
		// up.
		super.onDestroy();
		try {
			if (ChatRoomManager.getInstance() != null) {
				ChatRoomManager.getInstance().leave();
			}
			if (mIsNewServer) {
				unbindService();
			}
			if (mAudioManager != null) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}
			if (mSensorMgr != null) {
				mSensorMgr.unregisterListener(mSensorListener, mAccSensor);
			}
			DouDouYouApp.getInstance().setInChatRoom(false);
			DouDouYouApp.getInstance().removeCurrentActivity(this.getClass().getName() + group.getGroupId());
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initEditText() {
		mEditChat = (MyEditText) findViewById(R.id.chat_edit);
		mEditChat.addTextChangedListener(textWatcher);
		// The keyboard's send action and a hardware Enter key both send the current text.
		mEditChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendTextMessage();
				}
				return true;
			}
		});

		mEditChat.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && 
					event.getAction() == KeyEvent.ACTION_DOWN) {
					sendTextMessage();
				}
				return mEditChat.getOnKeyListener().onKey(v, keyCode, event);
			}
		});
		mEditChat.setOnTouchListener(touchListener);
	}
	
	//分页面获取
	public void startTask(boolean bShowLoadingView) {
		// The query window comes from the fromTime field, which updateListView moves back after
		// each page. Page size is copied into the parameters now, so changing pageSize right after
		// this call does not affect the running task.
		if (bShowLoadingView) {
        	setLoadingView();
        }
		String[] session = new String[] { String.valueOf(selfUserId), 
				String.valueOf(group.getGroupId()), 
				String.valueOf(pageNum),
				String.valueOf(pageSize),} ;
		new GroupMessageTask().execute(session);
	}
	
	private ChatMessage initChatMessage() {
		// A new Smack packet is created only for its fresh packet id. That id becomes the message
		// id that uploads and resends use to find this message again.
		org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
		ChatMessage temp = new ChatMessage();
		temp.setMessageId(message.getPacketID());
		temp.setLoginUserId(selfUserId);
		temp.setUserId(group.getGroupId());
		temp.setImageUrl(group.getUrl());
		temp.setGender(selfGender);
		temp.setNickName(group.getName());
		temp.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal());
		return temp;
	}
	
	private void sendTextMessage() {
		// separateByString must run before sending, because doSendChatMessageRequest clears the
		// editor it reads.
		mHasNewMessage = true;
		separateByString();
		ChatMessage chatMessage = initChatMessage();
		chatMessage.setMessageType(ConstantUtil.MessageType.text.ordinal());
		doSendChatMessageRequest(chatMessage);
		mSendButton.setVisibility(View.GONE);
		mPhotoButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_content:
			Object[] objs = (Object[])v.getTag();
			if (objs != null) {
				Intent intent = new Intent(GroupChatDetailActivity.this, LuckCityActivity.class);
				intent.putExtra("key_eventid", Long.parseLong(objs[0].toString()));
				startActivity(intent);
			}
			break;
		case R.id.scrollview:
		case R.id.scroll_list:
			mExpManager.setVisibility(false);
			DouDouYouApp.getInstance().hideSoftKeyBoard(GroupChatDetailActivity.this);
			break;
		case R.id.image_switch:
			switchAudioOrLetter();
			break;
		case R.id.btn_exp:
			if (!mIsExp) {
				mIsExp = true;
				switchExpSoft();
			}
			break;
		case R.id.btn_send:
			sendTextMessage();
			break;
		case R.id.btn_photo:
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			showSelectImageDialog();
			break;
		case R.id.history_count:
            // If more unread messages exist than one page holds, one query loads historyCount
            // minus 15 rows and the view scrolls to the top. For example, 40 unread loads 25 rows,
            // and pageSize goes back to 15 straight after the task is queued. Otherwise the view
            // just jumps to the top.
            if (historyCount > pageSize) {
                mScrollTop = true;
                pageSize = historyCount - 15;
                historyCount = 0;
                mHistoryCountView.setVisibility(View.GONE);
                mHistoryCountView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_hide));
                startTask(false);
                pageSize = 15;
            } else {
                mListView.setSelection(0);
            }
			break;
		case R.id.img_head:
			// Head tags are {userId, nickname}, set by loadHeadView.
			objs = (Object[])v.getTag();
			if (objs != null) {
				String userid = String.valueOf(objs[0]);
				Intent intent = new Intent(GroupChatDetailActivity.this, UserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key_userid", userid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.text_titile:
			mListView.setSelection(0);
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			break;
		case R.id.btn_right:
			// The group menu gets the group through app temp data. On return, onActivityResult
			// reads any changes from this same Group object.
			DouDouYouApp.getInstance().setTempData(group);
			startActivityForResult(new Intent(this, GroupMenuActivity.class), REQUEST_GROUP_MENU);
			break;
		case R.id.btn_left:
			mExpManager.setVisibility(false);
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			handleBackEvent();
			break;
		default:
			break;
		}
	}
	
	//切换音频与文字输入模式
	private void switchAudioOrLetter() {
		// Shows the voice button and hides the keyboard, emoji panel and send button. Switching
		// back restores the editor and picks send or photo by whether text is present.
		if (mBtnAudio.getVisibility() == View.GONE) {
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			mBtnAudio.setVisibility(View.VISIBLE);
			mEditChat.setVisibility(View.GONE);
			mBtnSwitch.setBackgroundResource(R.drawable.v433_post_001);
			mExpManager.setVisibility(false);
			mIsExp = false;
			mSendButton.setVisibility(View.GONE);
			mPhotoButton.setVisibility(View.VISIBLE);
		} else {
			mBtnAudio.setVisibility(View.GONE);
			mEditChat.setVisibility(View.VISIBLE);
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mEditChat, 0);
			mBtnSwitch.setBackgroundResource(R.drawable.v433_post_0000);
			mExpManager.setVisibility(false);
			mIsExp = false;
			if (mEditChat.getEditableText().toString().length() > 0) {
				mSendButton.setVisibility(View.VISIBLE);
				mPhotoButton.setVisibility(View.GONE);
			} else {
				mSendButton.setVisibility(View.GONE);
				mPhotoButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void switchExpSoft() {
		// The emoji panel is shown 100 ms after the keyboard is hidden. Either way the screen
		// returns to text mode.
		if (mIsExp) {
			handler.postDelayed(runExp, 100);
			DouDouYouApp.getInstance().hideSoftKeyBoard(GroupChatDetailActivity.this);
		} else {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mEditChat, 0);
			mExpManager.setVisibility(false);
		}
		mBtnAudio.setVisibility(View.GONE);
		mEditChat.setVisibility(View.VISIBLE);
		if (mEditChat.getEditableText().toString().length() > 0) {
			mPhotoButton.setVisibility(View.GONE);
			mSendButton.setVisibility(View.VISIBLE);
		} else {
			mPhotoButton.setVisibility(View.VISIBLE);
			mSendButton.setVisibility(View.GONE);
		}
	}
	
	private void releaseRecorder() {
		// Called when starting a recording fails. It puts the audio mode back to the user's
		// preference.
		try {
			if (mIsCallInMode) {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			} else {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void listeTouchMove(float x, float y) {
		// Dragging more than 80 px above the button arms cancel, and moving back below disarms it.
		// The popup is restyled only on a change. For example, y = -100 sets cancel, and y = -20
		// clears it again.
		if (y < -80) {
			if (!mCancelRecord) {
				mViewRecordState.setTextColor(-8519686);
				mViewRecordState.setText(R.string.chat_leave_go_of);
				mLayoutRecord.setBackgroundResource(R.drawable.ico_9249);
			}
			mCancelRecord = true;
		} else {
			if (mCancelRecord) {
				mViewRecordState.setTextColor(Color.WHITE);
				mViewRecordState.setText(R.string.chat_may_cancel);
				mLayoutRecord.setBackgroundResource(R.drawable.ico_9248);
			}
			mCancelRecord = false;
		}
	}
	
	private void stopPlayer() {
		// Both players are stopped and dropped. A later play creates them again.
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
	
	private void stopRecordAndSend() {
		// The popup and button are reset before the clip is checked. A clip is sent only if
		// recording had started, lasted more than 1.5 s and was not cancelled. For example, a 1.2
		// s press is discarded. A recorded length of 0 is sent as 1.
		mAllowRecord = false;
		if (mIsCallInMode) {
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		} else {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
		mPopWindow.dismiss();
		mBtnAudio.setBackgroundResource(R.drawable.v433_post_032);
		mBtnAudio.setText(R.string.exp_audio_button);
		mBtnAudio.setTextColor(Color.BLACK);
		mViewRecord.setTextColor(Color.WHITE);
		mViewRecord.setText(getString(R.string.chat_recording) + " 0" + getString(R.string.chat_second));
		mViewRecordState.setText(R.string.chat_may_cancel);
		mViewRecordState.setTextColor(Color.WHITE);
		mLayoutRecord.setBackgroundResource(R.drawable.ico_9248);	
		if (mRecMicToMp3 != null) {
			mRecMicToMp3.stop();
			long duration = System.currentTimeMillis() - mMediaDuration;
			if (mMediaDuration != 0 && duration > 1500) {
				if (!mCancelRecord) {
					ChatMessage chatMessage = initChatMessage();
					chatMessage.setDuration(mRecordTime == 0 ? 1:mRecordTime); // 语音时间
					chatMessage.setMessageType(ConstantUtil.MessageType.audio.ordinal());
					chatMessage.setMessageState(0);
					chatMessage.setMessageRemark(mAudiaName);
					doSendChatMessageRequest(chatMessage);
                    // The message id comes back in transactionFinished once the upload ends, and
                    // finds the row even if older rows were put above it meanwhile.
                    sendAudio(chatMessage.getMessageId(), mAudiaName);
				}
			} 
		}
		// After a normal stop, runRecording's next tick sees a start time of 0, takes its stop
		// branch and calls here again. With the start time zero that call sends nothing.
		mMediaDuration = 0;
		mCancelRecord = false;
	}
	
	//发送消息
	private void doSendChatMessageRequest(ChatMessage chatMessage) {
		// Text must be non-empty after trimming. Photo and audio get a fixed placeholder string as
		// their text. Only text goes out at once, and state -1 marks it failed when there is no
		// room. Photo and audio are stored and shown now, and are sent through the room after
		// their upload in transactionFinished.
		try {
			chatMessage.setMessageState(0);
			String message = mEditChat.getText().toString().trim();
	        int messageType = chatMessage.getMessageType();
	        if (messageType == ConstantUtil.MessageType.text.ordinal()) {
	        	if (message.length() == 0) {
	        		Utils.showToast(this, R.string.chat_send_message_prompt, Toast.LENGTH_LONG, -1);
	        		return ;
	        	}
	        } else if (messageType == ConstantUtil.MessageType.photo.ordinal()){
	        	message = getString(R.string.chat_photo);
	        } else if (messageType == ConstantUtil.MessageType.audio.ordinal()){
	        	message = getString(R.string.chat_audio);
	        }
			chatMessage.setSenderUserId(selfUserId);
			chatMessage.setSenderNickName(selfNickname);
			// Stored in server time. The display row adds the offset back.
			chatMessage.setChatDatetime(System.currentTimeMillis() - dateTimeOffset);
	        chatMessage.setMessage(message);
	        if (messageType == ConstantUtil.MessageType.text.ordinal()) {
	        	// Mentioned user ids are joined with commas into the event id and the type becomes
	        	// text_at. For example, members 12 and 34 give "12,34".
	        	if (mGroupMemberList.size() > 0) {
	        		StringBuilder ids = new StringBuilder();
	        		for(GroupMember member:mGroupMemberList) {
	        			ids.append(member.getUserId()).append(",");
	        		}
	        		if (ids.length() > 0) {
	        			chatMessage.setEventId(ids.substring(0, ids.length() - 1));
	        			chatMessage.setMessageType(ConstantUtil.MessageType.text_at.ordinal());
	        		}
	        	}
	        	if (ChatRoomManager.getInstance() != null) {
	        		ChatRoomManager.getInstance().sendMessage(chatMessage);
	        		chatMessage.setMessageState(0);
	        	} else {
	        		chatMessage.setMessageState(-1);
	        	}
	        }
	        chatMessageDao.insertNewMessage(chatMessage);
	        addChatMessageToList(getMessageMap(chatMessage.getChatDatetime() + dateTimeOffset, chatMessage), true);
	        mEditChat.setText("");
	        mEditChat.removeGroupMemberList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//把数据加载到界面上
	private void addChatMessageToList(HashMap<String, Object> map, boolean isNeedRefresh) {
		// A date separator goes in when the new message falls on another day than the last row, or
		// a short time separator when 3 minutes or more have passed. For example, 10:00 then 10:04
		// adds a time separator. An empty list compares against now. The list scrolls down only if
		// its last visible position is within 10 rows of the end.
		int dataSize = mListData.size();
		long lastMessageTime;
		if (dataSize > 0) {
			lastMessageTime = Long.parseLong(mListData.get(dataSize - 1).get("Key_Time").toString());
		} else {
			lastMessageTime = System.currentTimeMillis();
		}
		long chatMessageTime = Long.parseLong(map.get("Key_Time").toString());
		if (!Utils.isSameDay(chatMessageTime, lastMessageTime)) {
			mListData.add(getMessageTimeSepMap(chatMessageTime, false));
		} else if (chatMessageTime - lastMessageTime >= 3*60*1000){
			mListData.add(getMessageTimeSepMap(chatMessageTime, true));
		} 
		mListData.add(map);
		if (isNeedRefresh) {
			mListAdapter.setCurrentAllItem(mListData.size());
		}
		if (mListView.getLastVisiblePosition() > mListData.size() - 10) {
			handler.postDelayed(mScrollToBottom, 50);
		}
	}
	
	//重新发送消息
	private void doResendChatMessage(ChatMessage chatMessage) {
		// The state goes to 0, meaning not failed, whether or not a room exists, and the list
		// redraws.
		if (ChatRoomManager.getInstance() != null) {
    		ChatRoomManager.getInstance().sendMessage(chatMessage);
    	}
		chatMessage.setMessageState(0);
		mListAdapter.notifyDataSetChanged();
	}
	
	private void loadPhoto(final ImageView imageView, String url, final boolean changeViewSize) {
		// The URL's "origin" part is replaced with 201 for "/upyun" paths and 200 for others. The
		// image is applied either from the loader's cache right away or later in the callback.
		// Both paths stop any loading animation and, when asked, size the view as 80x100 dp, or
		// 100x80 dp for wider images.
		if (url != null && !"".equals(url)) {
			String strUrl ;
			if (url.startsWith("/upyun")) {
				strUrl = url.replace("origin", String.valueOf(201));
			} else {
				strUrl = url.replace("origin", String.valueOf(200));
			}
    		Bitmap cachedImage = ImageLoader.getInstance().loadBitmap(strUrl, 
    				new ImageLoader.ImageCallback() {  
			    public void imageLoaded(Bitmap bitmap, String imageUrl) {  
			    	Drawable obj = imageView.getDrawable();
					if (obj != null && obj instanceof AnimationDrawable) {
						AnimationDrawable animation = (AnimationDrawable)imageView.getDrawable();
						animation.stop();
					}
			    	if (changeViewSize && bitmap != null) {
			    		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				    	if (bitmap.getWidth() > bitmap.getHeight()) {
			    			lp.width = imageHeight;
				    		lp.height = imageWidth;
				    	} else {
				    		lp.width = imageWidth;
				    		lp.height = imageHeight;
				    	}
			    	}
			    	imageView.setImageBitmap(bitmap);
			    } 
    		}, false);
    		if (cachedImage != null) {
    			Drawable obj = imageView.getDrawable();
    			if (obj != null && obj instanceof AnimationDrawable) {
    				AnimationDrawable temp = (AnimationDrawable)imageView.getDrawable();
    				temp.stop();
    			}
		    	if (changeViewSize) {
		    		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			    	if (cachedImage.getWidth() > cachedImage.getHeight()) {
		    			lp.width = imageHeight;
			    		lp.height = imageWidth;
			    	} else {
			    		lp.width = imageWidth;
			    		lp.height = imageHeight;
			    	}
		    	}
    			imageView.setImageBitmap(cachedImage);
    		}
		}
	}
	
	//暂停播放
	private void pausePlay() {
		// The list redraws only when the playing row is on screen. mIsPlaying is cleared first so
		// the redraw shows it as paused.
		try {
			if (mPlayingIndex >= 0 && mPlayingIndex < mListData.size()) {
				mIsPlaying = false;
				if (mPlayingIndex >= mListView.getFirstVisiblePosition() && 
						mPlayingIndex <= mListView.getLastVisiblePosition()) {
					mListAdapter.notifyDataSetChanged();
		        }
			}
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	//AudioMessage onClick 处理
	private void responseOnClick(final View v) {
		// The tag is {mediaUrl, listIndex}. Clicking the playing row pauses it. A cached file
		// resumes when the same row still has a player, and otherwise plays from the start. An
		// uncached file shows a loading animation, downloads, and then plays. mPlayingIndex is
		// updated at once, before any download ends.
		Object[] objs = (Object[])v.getTag();
		if (objs != null) {
			int index = Integer.valueOf(String.valueOf(objs[1]));
			if (mPlayingIndex == index && mIsPlaying) {
				pausePlay();
			} else {
				final ImageView imgV = (ImageView)v.findViewById(R.id.img_audio);
				final String url = String.valueOf(objs[0]);
				IAppResource resource = DouDouYouApp.getInstance().getResourceCommon();
				if (resource.isExistMediaResurce(url)) {
					if (mPlayingIndex == Integer.valueOf(String.valueOf(objs[1])).intValue() && mMediaPlayer != null) { //继续播放
						mIsPlaying = true;
						mMediaPlayer.start();
						animatePlaying(v, imgV);
					} else {
						setPlayAudioView(v, imgV, url);
					}
				} else {
					int anima = R.anim.anim_load_chat;
					imgV.setImageResource(anima);
					// The animation starts from a posted runnable, since an AnimationDrawable does
					// not run before its view is attached.
					v.post(new Runnable() {
						@Override
						public void run() {
							Drawable obj = imgV.getDrawable();
							if (obj instanceof AnimationDrawable) {
								((AnimationDrawable)obj).start();
							}
						}
					});
					new AsyncMediaLoader().loadMedia(url, new AsyncMediaLoader.MediaCallback() {  
					    public void mediaLoaded(String url) { 
					    	if (imgV.getDrawable() instanceof AnimationDrawable) {
					    		((AnimationDrawable)imgV.getDrawable()).stop();
					    	}
					    	setPlayAudioView(v, imgV, url);
					    } 
					}, false);
				}
				mPlayingIndex = Integer.valueOf(String.valueOf(objs[1]));
			}
		}
	}
	
	//音频播放动画
	private void animatePlaying(View v, final ImageView imgV) {
		int anima;
		// The "receive" or "send" tag is set by fillAudioMessageView and picks the animation
		// direction.
		if ("receive".equals(String.valueOf(imgV.getTag()))) {
			anima = R.anim.anim_audio_receive;
		} else {
			anima = R.anim.anim_audio_send;
		}
		imgV.setImageResource(anima);
		v.post(new Runnable() {
			@Override
			public void run() {
				Drawable obj = imgV.getDrawable();
				if (obj instanceof AnimationDrawable) {
					((AnimationDrawable)obj).start();
				}
			}
		});
	}
	
	//播放AudioMessage
	private void setPlayAudioView(View v, ImageView imgV, String url) {
		animatePlaying(v, imgV);
		playAudio(url, imgV);
	}
	
	public void updateListView(ArrayList<ChatMessage> chatList) {
		// Rows arrive newest first and each is inserted at index 0. The old top separator is
		// removed and rebuilt for the oldest row. A time separator above a row carries the newer
		// neighbour's time. For example, 10:10 then 10:02 gives [10:02, sep 10:10, 10:10].
		// Messages from senders not in the group are skipped.
		if (chatList != null && chatList.size() != 0) {
			int size = chatList.size();
			long lastMessageTime = -1;
			if (mListData.size() > 0) {
				HashMap<String, Object> map = mListData.get(0);
				lastMessageTime = Long.parseLong(map.get("Key_Time").toString());
				Object timeSep = map.get("Key_TimeSep");
				if (timeSep != null) {
					mListData.remove(0);
				}
			}
			int itemCount = 0;
			for (int index = 0; index < size; index++) {
				ChatMessage chatMessage = chatList.get(index);
				GroupMember member = group.findMember(chatMessage.getSenderUserId());
				if (member == null) {
					continue;
				}
				// Read state 5 is the value updateNewMsgState counts as unread.
				if (chatMessage.getMessageReadState() == 5) {
					mHasNewMessage = true;
				}
				long chatMessageTime = chatMessage.getChatDatetime() + dateTimeOffset;
				if (lastMessageTime != -1 && !Utils.isSameDay(chatMessageTime, lastMessageTime)) {
					mListData.add(0, getMessageTimeSepMap(lastMessageTime, false));
					itemCount++;
				} else if (lastMessageTime != -1 && lastMessageTime - chatMessageTime >= 3*60*1000) {
					mListData.add(0, getMessageTimeSepMap(lastMessageTime, true));
					itemCount++;
				}
				lastMessageTime = chatMessageTime;
				if (chatMessage.getMessageType() == ConstantUtil.MessageType.memberJoin.ordinal()) {
					mListData.add(0, getMessageJoinSepMap(chatMessageTime, member.getMemberNickname(), chatMessage));
				} else {
					mListData.add(0, getMessageMap(chatMessageTime, chatMessage));
				}
				itemCount++;
			}
			if (mListData.size() > 0) {
				// The top separator uses the short format when the oldest row is from today and
				// the full date otherwise.
				mListData.add(0, getMessageTimeSepMap(lastMessageTime, 
						Utils.isSameDay(System.currentTimeMillis(), lastMessageTime)));
			}
			
			//用于分页设置条件
			fromTime = lastMessageTime - dateTimeOffset;
			mListAdapter.setCurrentAllItem(mListData.size());
			// On the first page, if the newest row's nickname differs from the member's current
			// nickname, the stored messages are updated. The list scrolls to the bottom and the
			// scroll listener is attached one second later, after that scroll has settled.
			if (pageNum == 1) {
				int dataSize = mListData.size();
				if (dataSize > 0) {
					HashMap<String, Object> map = mListData.get(dataSize - 1);
					ChatMessage chatMessage = (ChatMessage)map.get("Key_Object");
					if (chatMessage != null) {
						GroupMember member = group.findMember(chatMessage.getSenderUserId());
						if (member != null && !chatMessage.getSenderNickName().equals(member.getMemberNickname())) {
							mHasNewMessage = true;
							chatMessageDao.updateChatMessage(selfUserId, group.getGroupId(), member.getUserId(), member.getMemberNickname());
						}
					}
					handler.postDelayed(mScrollToBottom, 150);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.setOnScrollListener(GroupChatDetailActivity.this);
						}
					}, 1000);
				}
			} else if (mScrollTop) {
                mScrollTop = false;
                mListView.setSelection(0);
            } else {
				// Selecting itemCount keeps the row that was on top in view after the older rows
				// go in above it.
				mListView.setSelection(itemCount);
			}
			pageNum++;
		}
	}
	
	private HashMap<String, Object> getMessageMap(long messageTime, ChatMessage chatMessage) {
		// Key_Type codes pair sent and received variants: 0/1 for text or mention, 2/3 for photo,
		// 4/5 for audio, 6/7 for group or event invites. Other types get no Key_Type.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Key_IsSender", selfUserId == chatMessage.getSenderUserId());
		map.put("Key_Time", messageTime);
		int messageType = chatMessage.getMessageType();
		if (messageType == ConstantUtil.MessageType.text.ordinal() ||
				messageType == ConstantUtil.MessageType.text_at.ordinal() ) {
			map.put("Key_Type", selfUserId == chatMessage.getSenderUserId() ? 0 : 1);
		} else if (messageType == ConstantUtil.MessageType.photo.ordinal()) {
			map.put("Key_Type", selfUserId == chatMessage.getSenderUserId() ? 2 : 3);
		} else if (messageType == ConstantUtil.MessageType.audio.ordinal()) {
			map.put("Key_Type", selfUserId == chatMessage.getSenderUserId() ? 4 : 5);
		} else if (messageType == ConstantUtil.MessageType.group_invite.ordinal() || 
				messageType == ConstantUtil.MessageType.luck_invite.ordinal()) {
			map.put("Key_Type", selfUserId == chatMessage.getSenderUserId() ? 6 : 7);
		} 
		map.put("Key_Object", chatMessage);
		return map;
	}
	
	//成员加入信息
	private HashMap<String, Object> getMessageJoinSepMap(long chatMessageTime, String nickname, ChatMessage chatMessage) {
		// A join notice row has type 8, like a separator. It has no Key_TimeSep, so separator
		// cleanup in updateListView and deleteRecord leaves it alone.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("KeyIsSep", true);
		map.put("Key_JoinSep", false);
		map.put("Key_Time", chatMessageTime);
		map.put("Key_Type", 8);
		map.put("Key_Message", nickname + getString(R.string.chat_member_join));
		map.put("Key_Object", chatMessage);
		return map;
	}
	
	//时间分隔符
	private HashMap<String, Object> getMessageTimeSepMap(long messageTime, boolean simpleTime) {
		// Key_TimeSep marks the separators that updateListView and deleteRecord may remove.
		// simpleTime picks the hour:minute format over the full date.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("KeyIsSep", true);
		map.put("Key_TimeSep", true);
		map.put("Key_Time", messageTime);
		map.put("Key_Type", 8);
		if (simpleTime) {
			map.put("Key_Message", Utils.longTimeToDatetime(messageTime, 
					getString(R.string.date_format_hour_min_format1)));
		} else {
			map.put("Key_Message", Utils.longTimeToDatetime(messageTime, 
					getString(R.string.date_format_full)));
		}
		return map;
	}
	
	@Override
	public void syncPushFresh(int type, int noticeType, ChatMessage chatMessage) {
		try {
			//type 5: 聊天消息; type 6: 群组通知(被踢出、解散、禁用)
			if (type == 5) {
				// Only messages for this group that other users sent are handled here. A known
				// sender's nickname is refreshed and the row is appended. In the foreground, the
				// global unread count drops by one and the stored state is updated. A join from an
				// unknown sender reloads the member list and shows the notice. Other messages from
				// unknown senders are dropped.
				if (chatMessage != null && 
					chatMessage.getUserType() == ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal() && 
					chatMessage.getUserId() == group.getGroupId() && chatMessage.getSenderUserId() != selfUserId) {
					GroupMember member = group.findMember(chatMessage.getSenderUserId());
					if (member != null) {
						mHasNewMessage = true;
						if (chatMessage.getMessageType() == ConstantUtil.MessageType.memberJoin.ordinal()) {
							member.setMemberNickname(chatMessage.getSenderNickName());
							addChatMessageToList(getMessageJoinSepMap(chatMessage.getChatDatetime() + 
									dateTimeOffset, chatMessage.getSenderNickName(), chatMessage), true);
						} else {
							member.setMemberNickname(chatMessage.getSenderNickName());
							addChatMessageToList(getMessageMap(chatMessage.getChatDatetime() + 
									dateTimeOffset, chatMessage), true);
						}
						if (!ConstantUtil.IS_BACKGROUND) {
							int chatNum = DouDouYouApp.getInstance().getChatNewMsg();
							DouDouYouApp.getInstance().setNewMsgCount(--chatNum, -1, -1);
							db.updateChatMessage(selfUserId, chatMessage.getUserId(), ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal());
						}
					} else {
						if (chatMessage.getMessageType() == ConstantUtil.MessageType.memberJoin.ordinal()) {
							new GroupMemberTask().execute();
							mHasNewMessage = true;
							addChatMessageToList(getMessageJoinSepMap(chatMessage.getChatDatetime() + 
									dateTimeOffset, chatMessage.getSenderNickName(), chatMessage), true);
						}
					}
				} else {
					super.syncPushFresh(type, noticeType, chatMessage);
				}
			} else if (type == 6) {
				// Notices 15, 17 and 18 carry the group id in the sender id. When they concern
				// this group, a toast shows if the screen is on top and the screen closes without
				// calling the base handler.
				if (chatMessage != null) {
					if (noticeType == 15) {
						long groupId = chatMessage.getSenderUserId();
						if (groupId == group.getGroupId()) {
							if (mIsTop) {
								Utils.showPopToast(this, null, getString(R.string.has_kickout_group));
							}
							handleBackEvent();
							return;
						}
					} else if (noticeType == 17) {
						long groupId = chatMessage.getSenderUserId();
						if (groupId == group.getGroupId()) {
							if (mIsTop) {
								Utils.showPopToast(this, null, getString(R.string.group_has_dissolve));
							}
							handleBackEvent();
							return;
						}
					} else if (noticeType == 18) {
						long groupId = chatMessage.getSenderUserId();
						if (groupId == group.getGroupId()) {
							if (mIsTop) {
								Utils.showPopToast(this, null, getString(R.string.group_has_forbid));
							}
							handleBackEvent();
							return;
						}
					}
				}
				super.syncPushFresh(type, noticeType, chatMessage);
			} else {
				super.syncPushFresh(type, noticeType, chatMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the emoji panel if it is open, and otherwise leaves the screen. Other keys
		// go to the base class.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mIsExp) {
				mIsExp = false;
				mExpManager.setVisibility(false);
			} else {
				handleBackEvent();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void handleBackEvent() {
		// Playback stops before finish, so no clip keeps playing after the screen closes.
		stopPlayer();
		if (mHasNewMessage) {
			MainActivity.getInstance().setHasNewMessage();
			this.setResult(RESULT_OK);
		}
		finish();
	}
	
	private void updateNewMsgState() {
		// Counts this group's stored messages in read state 5 and subtracts them from the global
		// unread count, never going below 0. For example, 7 global and 9 here gives 0.
		long newNum = db.findNewMessage(selfUserId, group.getGroupId(), 
				5, ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal());
		if (newNum != 0) {
			int chatNum = DouDouYouApp.getInstance().getChatNewMsg();
			int num = ((int)(chatNum - newNum) < 0) ? 0:(int)(chatNum - newNum);
			DouDouYouApp.getInstance().setNewMsgCount(num, -1, -1);
			db.updateChatMessage(selfUserId, group.getGroupId(), ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal());
		}
	}
	
	private void showSelectImageDialog() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.upload_select_image_title)
		.setItems(R.array.select_image_items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 opens the camera into the fixed temp file, deleting any old file first so
				// a stale photo is never sent. The other item picks from the album into the same
				// file.
				if (which == 0) {
					if (imageFile.exists()) {
						imageFile.delete();
					}
					Uri u = Uri.fromFile(imageFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, 20003);
				} else {
					Utils.selectFromAlbumWithCrop(GroupChatDetailActivity.this, 
							imageFile, CropImageActivity.CropType.cropno, false, 1);
				}
			}
		}).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_GROUP_MENU:
					// A member id of -1 after the menu means this user is no longer in the group,
					// so the screen closes. Otherwise the title, own nickname and stored nicknames
					// are refreshed.
					if (group.getMemberId() == -1) {
						mHasNewMessage = true;
						handleBackEvent();
					} else {
						mHasNewMessage = true;
						TextView mTextTitle = (TextView) findViewById(R.id.text_titile);
						mTextTitle.setText(group.getName());
						selfNickname = group.getMemberNickname();
						chatMessageDao.updateChatMessage(selfUserId, group.getGroupId(), selfUserId, selfNickname);
					}
					break;
				case REQUEST_SELECT_MEMBER:
					if (data != null) {
						String name = data.getStringExtra("name");
						String memberId = data.getStringExtra("key_userid");
						// The picker path inserts the name after the '@' already typed, then
						// brings the keyboard back.
						addAtMember(name, memberId, true);
						DouDouYouApp.getInstance().showSoftKeyBoard(this);
					}
					break;
				case 20003:
				case 20004:
					mHasNewMessage = true;
					// The image is saved into the temp file, its local path becomes the remark,
					// and a local row appears before the upload starts.
					Utils.saveBitmpaFromCamera(this);
					ChatMessage chatMessage = initChatMessage();
					chatMessage.setMessageRemark(imageFile.getAbsolutePath());
					chatMessage.setMessageType(ConstantUtil.MessageType.photo.ordinal());
					chatMessage.setMessageState(0);
					doSendChatMessageRequest(chatMessage);
					// The upload result uses the message id to find the message again.
					sendPhoto(false, chatMessage.getMessageId(), "");
					break;
			}
		}
	}
	
	private void addAtMember(String name, String memberId, boolean input) {
		// The member id is parsed as an int. With input true the name goes after the typed '@', so
		// "hi @" with position 3 and "Ann" gives "hi @Ann ". Otherwise "@Ann " is appended. The
		// watcher is detached during setText so the inserted '@' does not open the picker again.
		if (name != null && !"".equals(name) && memberId != null && !"".equals(memberId)) {
			GroupMember member = new GroupMember();
			member.setUserId(Integer.parseInt(memberId));
			member.setMemberNickname(name);
			mEditChat.addGroupMemberList(member);
			selectedIds = (" " + selectedIds + " " + memberId).trim();
			String editContent = mEditChat.getText().toString();
			mEditChat.removeTextChangedListener(textWatcher);
			if (input) {
				String subHead = editContent.substring(0, iCurrentPositon + 1);
				String subTail = editContent.substring(iCurrentPositon + 1);
				mEditChat.setText(subHead + name + " " + subTail);
			} else {
				mEditChat.setText(editContent + "@" +  name  + " ");
			}
			mEditChat.setSelection(mEditChat.getText().toString().length());
			mEditChat.addTextChangedListener(textWatcher);
		}
	}
	
	@Override
	public void transactionFinished(int httpStatus, int errorcode, String index) {
		super.transactionFinished(httpStatus, errorcode, index);
		// index is parsed as a list position. An audio or photo row not already failed is marked
		// -1 and the state is stored. A photo is first copied out of the shared temp file by
		// cacheMedia.
		if (index != null && !"".equals(index)) {
			try {
				int position = Integer.parseInt(index);
				ChatMessage chatMessage = (ChatMessage)mListData.get(position).get("Key_Object");
				int messageType = chatMessage.getMessageType();
				if (messageType == ConstantUtil.MessageType.photo.ordinal()) {
					if (chatMessage.getMessageState() != -1) {
						chatMessage.setMessageState(-1);
						cacheMedia(chatMessage);
						chatMessageDao.updateMessageState(selfUserId, chatMessage.getUserId(), 
								chatMessage.getMessageId(), -1, 
								String.valueOf(chatMessage.getMessageRemark()));
						mListAdapter.notifyDataSetChanged();
					}
				} else if (messageType == ConstantUtil.MessageType.audio.ordinal()) {
					if (chatMessage.getMessageState() != -1) {
						chatMessage.setMessageState(-1);
						chatMessageDao.updateMessageState(selfUserId, chatMessage.getUserId(), 
								chatMessage.getMessageId(), -1, 
								String.valueOf(chatMessage.getMessageRemark()));
						mListAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void transactionFinished(Object result) {
		if (result != null) {
			try {
				String strResult = result.toString();
				// The result string is "<message id>_<json>": the id passed to uploadChatMedium
				// finds the message's row, wherever it is when the upload returns. The uploaded URL
				// replaces the local path, the message then goes out through the room, and the local
				// file is deleted.
				String messageId = strResult.substring(0, strResult.indexOf("_"));
				strResult = strResult.substring(strResult.indexOf("_") + 1, strResult.length());
				JSONObject rObj = new JSONObject(strResult);
				String url = rObj.optString("url");
				ChatMessage tempMsg = null;
				// If several rows match, the last match wins.
				for (HashMap<String, Object> row : mListData) {
					if (row.get("Key_Object") instanceof ChatMessage
							&& messageId.equals(((ChatMessage) row.get("Key_Object")).getMessageId())) {
						tempMsg = (ChatMessage) row.get("Key_Object");
					}
				}
				String oldFilePath = tempMsg.getMessageRemark();
				// The state is set to -1 and doResendChatMessage then sets it back to 0 after
				// sending. The stored state is written as 0 along with the URL.
				tempMsg.setMessageRemark(url);
				tempMsg.setMessageState(-1);
				chatMessageDao.updateMessageState(selfUserId, tempMsg.getUserId(), 
						tempMsg.getMessageId(), 0, 
						String.valueOf(url));
				doResendChatMessage(tempMsg);
				File file = new File(oldFilePath);
				if (file.exists()) {
					file.delete();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void sendPhoto(boolean isResend, String messageId, String url) {
		// A resend reads the file at the message's stored path. A new photo reads the shared temp
		// file.
		setPhotoImage(isResend, url);
		JSONObject jsonObj = getShowData("jpg");
		new UserDao(this).uploadChatMedium(this, selfUserId, 0, messageId, jsonObj, session);
	}
	
	private void sendAudio(String messageId, String url) {
		// url is the clip's file name inside the media cache folder, not a full path.
		setMeidaData(url);
		JSONObject jsonObj = getShowData("mp3");
		new UserDao(this).uploadChatMedium(this, selfUserId, 0, messageId, jsonObj, session);
	}
	
	private void setPhotoImage(boolean isResend, String url) {
	    String path;
	    // A resend reads the stored path. Otherwise the camera or album temp file is used.
	    if (isResend) {
            path = url;
        } else {
            path = Environment
                    .getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + "Android/data/"
                    + "com.fenvovel.doudouyou.android.autonavi"
                    + "/cache/"
                    + "image/" + "DDY-TEMP.jpg";
        }
		// Cleared first, so a missing file or an out-of-memory error leaves an empty payload
		// instead of a previous file's data.
		imgData = "";
		File tempFile = new File(path);
		if (tempFile.exists()) {
			FileInputStream fis = null;
			ByteArrayOutputStream baos;
			try {
				fis = new FileInputStream(tempFile.getAbsolutePath());
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				imgData = Base64.encode(baos.toByteArray());
				baos.close();
				fis.close();
			} catch(OutOfMemoryError e) {
				System.gc();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtil.close(fis);
			}
		}
	}
	
	/**
	 * 设置 请求 用户图片数据
	 */
	private JSONObject getShowData(String type) {
		// Builds {"medium":{"mimeType":type,"data":base64}}. An empty imgData gives {"medium":{}},
		// and a JSON error returns null.
		JSONObject jsonRequest;
		JSONObject jMediumRequest = null;
		try {
			jsonRequest = new JSONObject();
			if (imgData != null && !"".equals(imgData)) {
				jsonRequest.put("mimeType", type);
				jsonRequest.put("data", imgData);
			}
			jMediumRequest = new JSONObject();
			jMediumRequest.put("medium", jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
			jMediumRequest = null;
		}
		return jMediumRequest;
	}
	
	
	private void cacheMedia(ChatMessage chatMessage) {
	    try {
			// Copies the shared temp photo to "<millis>.jpg" so a later camera shot into the temp
			// file cannot change this message's image. The remark points at the new path even when
			// no temp file exists.
			String path = Environment.getExternalStorageDirectory() 
			           + "/"+ "Android/data/" + "com.fenvovel.doudouyou.android.autonavi"
			           + "/cache/" + "image/";
			String newPath = path + System.currentTimeMillis() + ".jpg";
			String oldPath = Environment.getExternalStorageDirectory().getPath() + "/"
			           + "Android/data/" + "com.fenvovel.doudouyou.android.autonavi" + "/cache/"
			           + "image/" + "DDY-TEMP.jpg";
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { 
               int bytesum = 0;
               int byteread = 0;
	           InputStream inStream = new FileInputStream(oldPath);
               FileOutputStream fs = null;
               try {
                   fs = new FileOutputStream(newPath);
                   byte[] buffer = new byte[1024];
                   while((byteread = inStream.read(buffer)) != -1) {
                       bytesum += byteread;
                       System.out.println(bytesum);
                       fs.write(buffer, 0, byteread);
                   }
               } finally {
                   inStream.close();
                   if (fs != null) {
                       fs.close();
                   }
               }
	        }
			chatMessage.setMessageRemark(newPath);
			System.gc();
         } catch (Exception e) {
         	e.printStackTrace();
         }
	}
	
	//听筒模式播放音频切换
	private void switchModePlayAudio(boolean isCall) {
		// Acts only while a clip plays and nothing is recording, and only up to 75% of the clip.
		// For example, in an 8 s clip a switch at 5 s applies, but one at 7 s, past 6 s, is
		// ignored. The route changes and the clip restarts from the beginning. A toast shows when
		// moving to the speaker.
		try {
			if (mIsPlaying && !mAllowRecord) {
				if (mMediaPlayer == null || 
					mMediaPlayer.getCurrentPosition() <= mMediaPlayer.getDuration()*3/4) { //75%
					if (isCall) {
						mAudioManager.setMode(AudioManager.MODE_IN_CALL);
					} else {
						mAudioManager.setMode(AudioManager.MODE_NORMAL);
					}
					if (!isCall) {
						Utils.showToast(this, R.string.chat_cue_switch_handsfree, Toast.LENGTH_SHORT, -1);
					}
					mIsPlaying = false;
					stopPlayer();
					playAudio(mPlayingPath, mPlayingView);
				}
			} 
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void playAudio(String path, final ImageView imageView) {
		try {
			// Clicking the clip already playing does nothing. Otherwise the previous clip stops
			// and its view gets its idle icon back.
			if (mIsPlaying) {
				if (mPlayingView == imageView)
					return; 
				//停止播放上一个
				mIsPlaying = false;
				stopPlayer();
				if (!mIsPlayMyAudio) {
					mPlayingView.setImageResource(R.drawable.ico_9226); //对方的播放图标
				} else {
					mPlayingView.setImageResource(R.drawable.ico_9222);//我的播放图标
				}
			}
			mPlayingView = imageView;
			mPlayingPath = path;
			Object obj  = imageView.getTag();
			if (obj != null) {
				if ("receive".equals(String.valueOf(obj))) {
					mIsPlayMyAudio = false;
				} else {
					mIsPlayMyAudio = true;
				}
			}
			// One MediaPlayer is reused and reset before each clip. Completion releases it and
			// sets the field to null, so the next play creates a new one.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			mMediaPlayer.reset();
			File file = new File(Utils.getMediaSDpath(path));
			// The stream can be closed once setDataSource has taken its descriptor, since the
			// player then holds its own reference.
			FileInputStream fis = new FileInputStream(file);
			try {
				mMediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mIsPlaying = false;
					if (!mIsCallInMode) {
						mAudioManager.setMode(AudioManager.MODE_NORMAL);
					}
					mMediaPlayer.release();
					mMediaPlayer = null;
					colseAudioPlay(imageView);
					System.gc();
				}
			});
			float currentVolume = DouDouYouApp.getInstance().getRingVolumn();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mIsPlaying = true;
			mMediaPlayer.setVolume(currentVolume, currentVolume);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			// An IOException on a path ending in "aac" falls back to the AAC decoder. Any other
			// IOException just restores the icon.
			if (path.endsWith("aac")) {
				playAacAudio(path, imageView);
			} else {
				colseAudioPlay(imageView);
			}
		}
	}
	
	private void playAacAudio(String path, final ImageView imageView) {
		// A single callback object is reused and pointed at the new clip's view each time.
		// Playback runs asynchronously, and playerStopped resets the playing state and icon.
		if (playerCallback == null) {
			playerCallback = new MyPlayerCallback();
		}
		try {
			playerCallback.setCallbackView(imageView);
			mAacPlayer = new AACPlayer(playerCallback);
	        mAacPlayer.setAudioBufferCapacityMs(80);
	        mAacPlayer.setDecodeBufferCapacityMs(300);
	        mAacPlayer.playAsync(Utils.getMediaSDpath(path));
	        mIsPlaying = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void colseAudioPlay(final ImageView imageView) {
		// Only acts while the view shows an animation. The idle icon is set from a posted
		// runnable.
		Drawable view = imageView.getDrawable();
		if (view != null && view instanceof AnimationDrawable) {
			AnimationDrawable animation = (AnimationDrawable)view;
			animation.stop();
			final Object obj  = imageView.getTag();
			if (obj  != null) {
				handler.post(new Runnable() {
					public void run() {
						if ("receive".equals(String.valueOf(obj))) {
							imageView.setImageResource(R.drawable.ico_9226); //对方的播放图标
				        } else {
				        	imageView.setImageResource(R.drawable.ico_9222);//我的播放图标
				        }
					} 
				});
			}
		}
	}
	
	private void setMeidaData(String url) {
		// Reads the recorded clip from the media cache into imgData. Like setPhotoImage, any
		// failure leaves the payload empty.
		String path = Environment
            .getExternalStorageDirectory()
            .getPath()
            + "/"
            + "Android/data/"
            + "com.fenvovel.doudouyou.android.autonavi"
            + "/cache/"
            + "media/"+ url;
		imgData = "";
		File tempFile = new File(path);
		if (tempFile.exists()) {
			FileInputStream fis = null;
			ByteArrayOutputStream baos;
			try {
				fis = new FileInputStream(tempFile.getAbsolutePath());
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				imgData = Base64.encode(baos.toByteArray());
				baos.close();
				fis.close();
			} catch(OutOfMemoryError e) {
				System.gc();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtil.close(fis);
			}
		}
	}
	
	private void resendMessage() {
		// Text is sent through the room again. Photo and audio are uploaded again from their
		// stored path or file name, and the upload result then sends them.
		if (resendChatMessage != null && resendMessageIndex != -1) {
			int messageType = resendChatMessage.getMessageType();
			if (messageType == ConstantUtil.MessageType.text.ordinal()) {
				doResendChatMessage(resendChatMessage);
			} else if (messageType == ConstantUtil.MessageType.photo.ordinal()) {
                sendPhoto(true, resendChatMessage.getMessageId(), resendChatMessage.getMessageRemark());
            } else if (messageType == ConstantUtil.MessageType.audio.ordinal()) {
                sendAudio(resendChatMessage.getMessageId(), resendChatMessage.getMessageRemark());
			}
		} 
	}
	
	private void showResendPopup() {
        new MyDialog.Builder(this)
		.setTitle(R.string.chat_alert_resend_title)
		.setMessage(R.string.chat_alert_resend_message)
		.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						resendMessage();
					}
				})
		.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	private void updateRecordTime() {
		// Whole seconds by integer division, so 3400 ms shows as 3.
		mViewRecord.setText(getString(R.string.chat_recording) + " " + mRecordTime/1000 + getString(R.string.chat_second));
	}
	
	private Runnable runRecording = new Runnable() {
		
		 @Override
		public void run() {
			// Runs every 500 ms. The shown time advances only once elapsed time exceeds the last
			// shown value by more than a second, so for example ticks near 1.5 s and 3.0 s update
			// it. At 60 s the recording stops and sends on its own.
			long curTime = System.currentTimeMillis() - mMediaDuration;
	    	if (curTime < 60000) {
	    		if (curTime - mRecordTime > 1000 && curTime < 60000) {
	        		mRecordTime = curTime;
	    			updateRecordTime();
	        	}
	    		handler.postDelayed(this, 500);
	    	} else {
	    		handler.removeCallbacks(this);
	    		stopRecordAndSend();
	    	}
		}
	};
	
	private Runnable runStopRecord = new Runnable() {
		
        @Override
		public void run() {
        	// The delayed stop checks the flag again, so it does nothing if the 60 s limit already
        	// stopped the recording.
        	if (mAllowRecord) {
        		stopRecordAndSend();
        	}
		}
	};
	
	//复制/删除选项对话框
	public void showDeleteRecordDlg(int title, int dlgItems, final String content, final String index) {
		// With content, item 0 copies and item 1 deletes. Without content, item 0 deletes. index
		// is the row's list position as a string.
		new AlertDialog.Builder(GroupChatDetailActivity.this)
		.setTitle(title)
		.setItems(dlgItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (content != null && !"".equals(content)) {
					if (which == 0) {
						ClipboardManager clipBoard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						clipBoard.setText(content);
						Utils.showToast(GroupChatDetailActivity.this, R.string.copy_successful, Toast.LENGTH_SHORT, -1);
					} else if (which == 1) {
						deleteRecord(Integer.parseInt(index));
					}
				} else {
					if (which == 0) {
						deleteRecord(Integer.parseInt(index));
					}
				}
				dialog.dismiss();
			}
		}).create().show();
	}
	
	//删除聊天记录
	private void deleteRecord(int index) {
		// Removes the row and its stored message, then the row just above it if that is a time
		// separator. For example, [sep, msg] with index 1 removes both. An emptied list resets
		// paging to now and page 1 and reloads with the loading view. The cast throws on separator
		// rows, and the catch handles it.
		try {
			if (index >= 0 && index<mListData.size() ) {
				ChatMessage tempMsg = (ChatMessage)mListData.get(index).get("Key_Object");
				DataStoreProcess.getDataStoreInstance().deleteNewMessage(selfUserId, group.getGroupId(), tempMsg.getMessageId());
				mListData.remove(index);
				index-=1;
				if (index >= 0 && index<mListData.size() && mListData.get(index).get("Key_TimeSep") != null) {
					mListData.remove(index);
				}
				Utils.showToast(this, R.string.show_delete_successful, Toast.LENGTH_SHORT, -1);
				mListAdapter.setCurrentAllItem(mListData.size());
				
				if (mListData.size() == 0) {
					fromTime = System.currentTimeMillis() - dateTimeOffset;
					pageNum = 1;
					startTask(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void bindService() {
		// Starts LuckService from a worker thread with the group's host, domains, room id and
		// port. unbindService stops the same service.
		Thread serviceThread = new Thread(new Runnable() {
			public void run() {
				if (group != null) {
					Bundle bundle = new Bundle();
					bundle.putString("Key_Host", group.getMucServer());
					bundle.putString("Key_XmppServerName", group.getXmppDomain());
					bundle.putString("Key_MucServerName", group.getMucDomain());
					bundle.putString("Key_MucId", group.getMucId());
					bundle.putInt("Key_Port", group.getMucServerPort());
					Intent intent = new Intent(GroupChatDetailActivity.this, LuckService.class);
					intent.putExtras(bundle);
					startService(intent);
				}
			}
		});
		serviceThread.start();
	}
	
	public void unbindService() {
		Intent intent = new Intent(this, LuckService.class);
		stopService(intent);
	}
	
	//解析编辑框内的群成员
	public void separateByString() {
		// A remembered mention is kept only if "@nickname" still appears as a whole
		// space-separated token, or after a '@' past the start of a token. For example, "hi @Ann
		// there" and "x@Ann" keep Ann. Deleting the text drops it, and so does "@Ann," because of
		// the trailing comma.
		mGroupMemberList.clear();
		ArrayList<GroupMember> mTempGroupMemberList = mEditChat.getGroupMemberList();
		if ( mTempGroupMemberList.size() >= 1 ) {
			String strText = mEditChat.getEditableText().toString();
			String[] textParts = strText.split(" ");
			int size = mTempGroupMemberList.size();
			for (int memberIndex = 0; memberIndex < size; memberIndex++) {
				boolean bFind = false;
				GroupMember member = mTempGroupMemberList.get(memberIndex);
				String subString = "@" + member.getMemberNickname();
				for (int index = 0; index < textParts.length; index++) {
					if (textParts[index].equals(subString)) {
						bFind = true;
						break;
					}
					int iFindIndex = textParts[index].lastIndexOf("@");
					if (iFindIndex > 0) {
						strText = textParts[index].substring(iFindIndex);
						if (strText.equals(subString)) {
							bFind = true;
							break;
						}
					}
				}
				if (bFind) {
					mGroupMemberList.add(member);
				}
			}
		}
	}
	
	private class MyPlayerCallback implements PlayerCallback {
		/**
		 * The view whose icon is restored when AAC playback stops. It is cleared afterwards so the
		 * callback does not keep the view.
		 */
		private ImageView imageView;
		
		public void setCallbackView(ImageView view) {
			imageView = view;
		}
		
		@Override
		public void playerException(Throwable arg0) {
		}

		@Override
		public void playerMetadata(String arg0, String arg1) {
		}

		@Override
		public void playerPCMFeedBuffer(boolean arg0, int arg1, int arg2) {
			Log.i("TEST", "playerPCMFeedBuffer()");
		}

		@Override
		public void playerStarted() {
			Log.i("TEST", "playerStarted()");
		}
		
		@Override
		public void playerStopped(int arg0) {
			// Same reset as the MediaPlayer completion handler: not playing, normal audio unless
			// in-call mode, idle icon.
			mIsPlaying = false;
			if (!mIsCallInMode) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}
			colseAudioPlay(imageView);
			imageView = null;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
        // Hides the unread banner once the first visible row is above position 20, and clears the
        // count so a later banner tap only scrolls.
        if (mHistoryCountView != null && mHistoryCountView.getVisibility() == View.VISIBLE && firstVisiableItem < 20) {
            historyCount = 0;
            mHistoryCountView.setVisibility(View.GONE);
            mHistoryCountView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_hide));
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	private class MyAdapter extends ChatListAdapter {
		
		public MyAdapter(Context context, ArrayList<HashMap<String, Object>> data,ListView listView) {
			super(context, data, listView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter builds the view and its ViewHolder, and this method fills in
			// message content. A holder with a separator text view is a separator row. Message
			// rows dispatch on the holder's message type, and plain text with an event id is drawn
			// as a link.
			View v = super.getView(position, convertView, parent);
			if (position >=0) {
				try {
					if (position < mListData.size()) {
						HashMap<String, Object> map = mListData.get(position);
						ViewHolder viewHolder = (ViewHolder) v.getTag();
						viewHolder.index = position;
						if (viewHolder.textview_sep == null) {			
							ChatMessage chatMessage = (ChatMessage)map.get("Key_Object");
							if (chatMessage != null) {
								if (viewHolder.messageType == ConstantUtil.MessageType.text.ordinal()) {
									if (chatMessage.getEventId() != null && !"".equals(chatMessage.getEventId())) {
										fillHyperLinkMessageView(viewHolder, chatMessage);
									} else {
										fillTextMessageView(viewHolder, chatMessage);
									}
								} else if (viewHolder.messageType == ConstantUtil.MessageType.photo.ordinal()) {
									fillPhotoMessageView(viewHolder, chatMessage);
								} else if (viewHolder.messageType == ConstantUtil.MessageType.audio.ordinal()) {
									fillAudioMessageView(viewHolder, chatMessage);
								} else if (viewHolder.messageType == ConstantUtil.MessageType.text_at.ordinal()) {
									fillTextAtMessageView(viewHolder, chatMessage);
								}
							}
						} else {
							viewHolder.textview_sep.setText(map.get("Key_Message").toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return v;
		}
		
		//文本消息 View
		private void fillTextMessageView(final ViewHolder viewHolder, ChatMessage chatMessage) {
			// The tag is {"", index, message}, and its three items make a long press offer copy as
			// well as delete.
			TextView vMsg = viewHolder.text_msg;
			vMsg.setText(Utils.StringToCharSequence(chatMessage.getMessage()));
			GroupMember member = group.findMember(chatMessage.getSenderUserId());
			loadHeadView(viewHolder, member);
			if (viewHolder.text_name != null) {
				viewHolder.text_name.setText(member.getMemberNickname());
				viewHolder.text_name.setVisibility(View.VISIBLE);
			}
			if (viewHolder.isSender) {
				if (chatMessage.getMessageState() == -1) {
					setFailureState(viewHolder, chatMessage);
				} else {
					viewHolder.btn_state.setVisibility(View.GONE);
				}
			}
			Object[] objs = new Object[]{"", viewHolder.index, chatMessage.getMessage()};
	        viewHolder.bubbleView.setTag(objs);
	        viewHolder.bubbleView.setOnLongClickListener(onLongClickListener);
		}
		
		//超链接消息 View
		private void fillHyperLinkMessageView(final ViewHolder viewHolder, ChatMessage chatMessage) {
			// Item 0 of the bubble tag is the event id, which the click listener opens. The
			// remark, when present, is the link's preview image.
			TextView vMsg = viewHolder.text_msg;
			vMsg.setText(Utils.StringToCharSequence(chatMessage.getMessage()));
			viewHolder.text_content.setText(chatMessage.getDescription());
			String strUrl = chatMessage.getMessageRemark();
			if (!"".equals(strUrl)) {
				loadPhoto(viewHolder.img_media, strUrl, false);
			}
			GroupMember member = group.findMember(chatMessage.getSenderUserId());
			loadHeadView(viewHolder, member);
			if (viewHolder.text_name != null) {
				viewHolder.text_name.setText(member.getMemberNickname());
				viewHolder.text_name.setVisibility(View.VISIBLE);
			}
			if (viewHolder.isSender) {
				if (chatMessage.getMessageState() == -1) {
					setFailureState(viewHolder, chatMessage);
				} else {
					viewHolder.btn_state.setVisibility(View.GONE);
				}
			}
			Object[] objs = new Object[]{chatMessage.getEventId(), viewHolder.index, chatMessage.getMessage()};
	        viewHolder.bubbleView.setTag(objs);
	        viewHolder.bubbleView.setOnClickListener(hyperLinkClickListener);
	        viewHolder.bubbleView.setOnLongClickListener(onLongClickListener);
		}
		
		//Photo消息 View
		private void fillPhotoMessageView(final ViewHolder viewHolder, final ChatMessage chatMessage) {		
			try {
				// The tag is {remark, index}, used both for the viewer click and for delete. The
				// photo view is resized to the image's orientation.
				GroupMember member = group.findMember(chatMessage.getSenderUserId());
				loadHeadView(viewHolder, member);
				if (viewHolder.text_name != null) {
					viewHolder.text_name.setText(member.getMemberNickname());
					viewHolder.text_name.setVisibility(View.VISIBLE);
				}
		        ImageView imgV = viewHolder.img_media;
		        loadPhoto(imgV, chatMessage.getMessageRemark(), true);
		        if (viewHolder.isSender) {
		        	if (chatMessage.getMessageState() == -1) {
		        		setFailureState(viewHolder, chatMessage);
					} else {
						viewHolder.btn_state.setVisibility(View.GONE);
						viewHolder.text_failure.setVisibility(View.GONE);
					}
		        } 
		        Object[] objs = new Object[]{chatMessage.getMessageRemark(), viewHolder.index};
		        imgV.setTag(objs);
		        imgV.setOnClickListener(photoClickListener);
		        imgV.setOnLongClickListener(onLongClickListener);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		//audio消息View
		private void fillAudioMessageView(final ViewHolder viewHolder, ChatMessage chatMessage) {
			// The bubble width grows with the clip duration between the bounds set in configure.
			// The send or receive tag on the icon picks the animation and idle icons in later
			// playback calls.
			try {
				GroupMember member = group.findMember(chatMessage.getSenderUserId());
				loadHeadView(viewHolder, member);
				if (viewHolder.text_name != null) {
					viewHolder.text_name.setText(member.getMemberNickname());
					viewHolder.text_name.setVisibility(View.VISIBLE);
				}

				viewHolder.text_duration.setText(Utils.getDuration(chatMessage.getDuration()) + "s");
				viewHolder.bubbleView.getLayoutParams().width = Utils.getDurationViewWidth(chatMessage.getDuration(), 
						audioViewMinWidth, audioStepLength);
				ImageView imgV = viewHolder.img_audio;
				if (viewHolder.isSender) {
					imgV.setTag("send");
				} else {
					imgV.setTag("receive");
				}
				if (viewHolder.isSender) {
		        	if (chatMessage.getMessageState() == -1) {
		        		setFailureState(viewHolder, chatMessage);
					} else {
						viewHolder.btn_state.setVisibility(View.GONE);
					}
		        } 
				Object[] tempObj = new Object[]{chatMessage.getMessageRemark(), viewHolder.index};
				viewHolder.bubbleView.setTag(tempObj);
				viewHolder.bubbleView.setOnClickListener(audioClickListener);
				viewHolder.bubbleView.setOnLongClickListener(onLongClickListener);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		//at消息 View
		private void fillTextAtMessageView(ViewHolder viewHolder, ChatMessage chatMessage) {
			// Mention rows keep the comma-joined ids as tag item 0. The three-item tag offers copy
			// and delete.
			TextView vMsg = viewHolder.text_msg;
			vMsg.setText(Utils.StringToCharSequence(chatMessage.getMessage()));
			GroupMember member = group.findMember(chatMessage.getSenderUserId());
			loadHeadView(viewHolder, member);
			if (viewHolder.text_name != null) {
				viewHolder.text_name.setText(member.getMemberNickname());
				viewHolder.text_name.setVisibility(View.VISIBLE);
			}
			Object[] objs = new Object[]{chatMessage.getEventId(), viewHolder.index, chatMessage.getMessage()};
	        viewHolder.bubbleView.setTag(objs);
	        viewHolder.bubbleView.setOnLongClickListener(onLongClickListener);
	        if (viewHolder.isSender) {
	        	if (chatMessage.getMessageState() == -1) {
	        		setFailureState(viewHolder, chatMessage);
				} else {
					viewHolder.btn_state.setVisibility(View.GONE);
				}
	        }
		}
		
		//加载用户头像 View
		private void loadHeadView(final ViewHolder viewHolder, GroupMember member) {	
			// Shows the gender default avatar first, where gender 1 is male. The URL's "origin"
			// part is replaced with 64 for the head image, used from cache at once or set when
			// loaded.
			Object[] headTag = new Object[]{String.valueOf(member.getUserId()), member.getMemberNickname()};
			final ImageView imageHead = viewHolder.img_head;
			imageHead.setTag(headTag);
			imageHead.setOnClickListener(GroupChatDetailActivity.this);
			imageHead.setOnLongClickListener(onLongClickListener);
			imageHead.setImageResource(member.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
			String url = member.getUrl();
			if (!"".equals(url)) {
				Bitmap cachedImage = ImageLoader.getInstance().loadBitmap(url.replace("origin", String.valueOf(64)), 
                        new ImageLoader.ImageCallback() {  
				    public void imageLoaded(Bitmap bitmap, String imageUrl) {  
				        if (bitmap != null)
				        	imageHead.setImageBitmap(bitmap);
				    } 
	    		}, false);
				if (cachedImage != null) {
					imageHead.setImageBitmap(cachedImage);
				}		
			}
		}
		
		private void setFailureState(ViewHolder viewHolder, ChatMessage chatMessage) {
			// A failed photo shows its failure text and a failed audio row shows failure text in
			// place of its duration. The state button, tagged {index, message}, opens the resend
			// dialog.
			int messageType = chatMessage.getMessageType();
			if (messageType == ConstantUtil.MessageType.photo.ordinal()) {
				viewHolder.text_failure.setVisibility(View.VISIBLE);
			} else if (messageType == ConstantUtil.MessageType.audio.ordinal()) {
				viewHolder.text_duration.setText(getString(R.string.send_failure_text));
			}
        	Object[] tagObjs = new Object[]{viewHolder.index, chatMessage};
			View sateV = viewHolder.btn_state;
			sateV.setTag(tagObjs);
			sateV.setVisibility(View.VISIBLE);
            sateV.setOnClickListener(resendClickListener);
		}
	}
	
	class GroupMessageTask extends AsyncTask<String, Void, ArrayList<ChatMessage>> {
		
		@Override
		protected ArrayList<ChatMessage> doInBackground(String... params) {
			    // Reads this user's stored group history older than fromTime, limited to the page
			    // size passed in.
			    int pageSize = Integer.parseInt(params[3]);
                ArrayList<ChatMessage> chatMessageList = chatMessageDao.getHistoryByUserId(Long.valueOf(params[0]),
                                Long.valueOf(params[1]), -1,
                                ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal(), 0,
                                pageSize, fromTime);
                return chatMessageList;
		}
		@Override
		public void onPostExecute(ArrayList<ChatMessage> chatUserList) {
            // Results that arrive after the screen has started finishing are ignored.
            if (GroupChatDetailActivity.this == null
                            || GroupChatDetailActivity.this.isFinishing()) {
                    return;
            }
			updateListView(chatUserList);
			// The banner shows only when more than 10 messages are unread and it is hidden now.
			// Otherwise a visible banner is hidden.
			if (historyCount > SHOW_HISTORY_COUNT_LIMIT && mHistoryCountView.getVisibility() == View.GONE) {
			    mHistoryCountView.setText(MessageFormat.format(getString(R.string.chat_history_unread), historyCount));
			    mHistoryCountView.startAnimation(AnimationUtils.loadAnimation(GroupChatDetailActivity.this, R.anim.scale_show));
			    mHistoryCountView.setVisibility(View.VISIBLE);
			} else if (mHistoryCountView.getVisibility() == View.VISIBLE) {
			    mHistoryCountView.startAnimation(AnimationUtils.loadAnimation(GroupChatDetailActivity.this, R.anim.scale_hide));
			    mHistoryCountView.setVisibility(View.GONE);
			}
			// The header's buttons are hidden once more than 5 rows are loaded.
			if (mListData.size() > 5) {
				warningView.findViewById(R.id.layout_btns).setVisibility(View.GONE);
			}
			hideLoadingView();
			mListViewContainer.finishRefreshing();
		}
	}
	
	class GroupMemberTask extends AsyncTask<String, Void, GroupMembers> {
		@Override
		protected GroupMembers doInBackground(String... params) {
			// Loads every member in a single page, with page 1 and size Integer.MAX_VALUE,
			// filtered by this group's id.
			return new GroupDao().getGroupMembers(String.valueOf(group.getGroupId()), "1", String.valueOf(Integer.MAX_VALUE), 
					MessageFormat.format("&pageFilter=groupId=={0}", String.valueOf(group.getGroupId())), session);
		}
		@Override
		public void onPostExecute(GroupMembers members) {
			if (GroupChatDetailActivity.this == null || GroupChatDetailActivity.this.isFinishing()) {
				return ;
			}
			if (members != null) {
				// Members are replaced only when the result is non-empty, so a failed or empty
				// query keeps the current list.
				if (members.getMembers() != null && members.getMembers().size() > 0)
					group.setMembers(members);
			}
		}
	}
}
