/*
 * Runs a one-to-one chat screen with a single peer, whose identity arrives as a serialized
 * ChatMessage under CURRENTUSER. MessageTask pages history out of the local store, and fromTime
 * moves back to the oldest loaded message after each page. Every list row, message or separator,
 * is a HashMap in mListData that MyAdapter draws by its Key_Type. Text goes straight to the chat
 * service; photos and audio get a packet id, are stored and shown at once, then base64-encoded and
 * uploaded, and the upload result sends them through the service or marks the row failed for a
 * manual resend. Push events add incoming messages, toggle the typing hint and update the block
 * relation that RelationTask loads, and the proximity sensor moves playback between speaker and
 * earpiece.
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

import com.google.gson.Gson;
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
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.services.ChatRoomManager;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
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

public class ChatDetailActivity extends AbstractCommonActivity implements AbsListView.OnScrollListener {

	static String Tag = ChatDetailActivity.class.getSimpleName();
	
	/**
	 * Build.VERSION.SDK, parsed as an integer, is compared with this value. Devices below API
	 * level 9 get a hold-to-talk button that only shows a toast.
	 */
	private final int SUPPORT_SDK_VERSION2_3 = 9;
	/**
	 * The unread badge appears only when more than this many unread messages came with the intent,
	 * so 11 or more.
	 */
	private final int SHOW_HISTORY_COUNT_LIMIT = 10;

	private ListView mListView;
	private Button mPhotoButton;
	private Button mBtnSwitch;
	private Button mSendButton;
	private View mLayoutRecord;
	
	private MyEditText mEditChat;
	private ExpListManager mExpManager;
	private LayoutInflater mLayoutInflater;
	private MyChatListView mListViewContainer;

	/**
	 * True while the emoji panel is meant to show instead of the soft keyboard. The back key, the
	 * input touch listener and the mode switch all read and reset it.
	 */
	private boolean mIsExp = false;
	/**
	 * Lets onResume skip the unread refresh on the first resume, because configure has already
	 * marked this conversation read by then.
	 */
	private boolean mIsFrist = true;
	/**
	 * Whether the audio now playing was sent by this user. When playback moves to another row, it
	 * chooses which idle icon goes back on the old one.
	 */
	private boolean mIsPlayMyAudio = true;
	private boolean mIsPlaying = false;
	private boolean mIsSupportAudio = true;
	private boolean mAllowRecord = false;
	private boolean mIsCallInMode = false;
	private boolean mCancelRecord = false;
	private boolean mHasNewMessage = false;
	private boolean mScrollTop = false;
	/**
	 * Counts loaded pages. Page 1 scrolls to the bottom and later pages keep the reading position.
	 * The store query does not use it, because it pages by fromTime.
	 */
	private int pageNum = 1;
	private int mRelation = 0;
	private int historyCount = 0;
	/**
	 * mListData position of the failed row picked for resend; -1 means none is picked.
	 */
	private int resendMessageIndex = -1;
	/**
	 * mListData position of the audio row last started. A clicked row's tag index is compared with
	 * it to choose between pause, resume and a new playback.
	 */
	private int mPlayingIndex = 0;
	/**
	 * Photo thumbnails are 80 by 100 dp in portrait. loadPhoto swaps the two for landscape
	 * bitmaps.
	 */
	private int imageWidth = Utils.dip2px(80);
	private int imageHeight = Utils.dip2px(100);
	/**
	 * Rows per history page. The unread badge raises it for a single request and sets it straight
	 * back.
	 */
	private int pageSize = 15;
	/**
	 * Start time of the current recording in ms. 0 means no recording is under way, and
	 * stopRecordAndSend then sends nothing.
	 */
	private long mMediaDuration = 0;
	/**
	 * Taken from the system settings. Stored message times are device time minus this value, and
	 * displayed times add it back.
	 */
	private long dateTimeOffset = 0;
	/**
	 * Elapsed recording time last shown, in ms. It also becomes the duration sent with the audio
	 * message.
	 */
	private long mRecordTime = 0;
	/**
	 * Upper time bound, in stored time, for the next history page. Each loaded page moves it back
	 * to that page's oldest message.
	 */
	private long fromTime;

	private String selfNickname;
	/**
	 * File name of the current or last recording under audioPath. It becomes the audio message's
	 * remark and the file that sendAudio reads.
	 */
	private String mAudiaName = "";
	private String mPlayingPath = "";
	/**
	 * Base64 of the file last read for upload, shared by photo and audio. Each read resets it to
	 * empty first, so a failed read uploads no data.
	 */
	private String imgData = "";
	private String sessionToken = "";

	/**
	 * Fixed target for camera and album picks, so each new pick replaces the previous capture.
	 */
	private File imageFile;
	private long selfUserId;
	private ChatMessage mChatMsg;
	private User mOtherUser, myUser;
	private TextView titleView;
	private Button mBtnAudio;
	private TextView mViewRecord;
	private TextView mViewRecordState;
	private MediaPlayer mMediaPlayer;
	private TextView mHistoryCountView;
	private PopupWindow mPopWindow;
	private AACPlayer mAacPlayer;
	private ChatMessageDao chatMessageDao;
	private MyPlayerCallback playerCallback;
	/**
	 * One recorder is reused for every recording; each long press gives it a new file path.
	 */
	private RecMicToMp3 mRecMicToMp3 = new RecMicToMp3();
	private ImageView mPlayingView;
	
	private IDataStore db = null;
	private View warningView ;
	private ResizeLayout mLayoutChat;
	private String audioPath;
	private int audioViewMinWidth;
	private int audioStepLength;
	/**
	 * Message picked for resend from a failed row's state button, kept together with
	 * resendMessageIndex.
	 */
	private ChatMessage resendChatMessage;

	private AudioManager mAudioManager;
	private ArrayList<HashMap<String, Object>> mListData = new ArrayList<HashMap<String, Object>>();  //数据list
	private MyAdapter mListAdapter;  //列表适配器
	
	/**
	 * count is the number of characters inserted by this change, so any deletion, even one that
	 * leaves text behind, brings the photo button back until more text is typed.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (count > 0) {
				mSendButton.setVisibility(View.VISIBLE);
				mPhotoButton.setVisibility(View.GONE);
			} else {
				mSendButton.setVisibility(View.GONE);
				mPhotoButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * Pulling the list down loads the next older page without the full loading overlay.
	 */
	private MyChatListView.PullToRefreshListener mRefreshListener = new MyChatListView.PullToRefreshListener() {
		
		@Override
		public void onRefresh() {
			startTask(false);
		}
	};
	
	/**
	 * Shared by the input field and the list container. Touching the field closes the emoji panel,
	 * raises the keyboard and scrolls to the bottom after 200 ms. Touching image_switch hides the
	 * keyboard only when no panel is open. Any other touch closes both. Returning false leaves the
	 * touch to the view's own handling.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.chat_edit) {
				mIsExp = false;
				switchExpSoft();
				handler.postDelayed(mScrollToBottom, 200);
			} else if(v.getId() == R.id.image_switch) {
				if(!mIsExp){
					DouDouYouApp.getInstance().hideSoftKeyBoard(ChatDetailActivity.this);	
				}
			} else {
				mExpManager.setVisibility(false);
				mIsExp = false;
				DouDouYouApp.getInstance().hideSoftKeyBoard(ChatDetailActivity.this);
			}

			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initCustomerTitleView(R.layout.group_chat_detail, -1, TitleBtnEnum.Show_all,
				R.drawable.bg_btn_back, R.drawable.bg_btn_chat_pro);
		
		// The CURRENTUSER extra must be present; getNickName below is called on it straight away.
		Bundle bundle = getIntent().getExtras(); // 得到Bundle
		mChatMsg = (ChatMessage) bundle.getSerializable("CURRENTUSER");
		titleView = (TextView) findViewById(R.id.text_titile);
		titleView.setText(mChatMsg.getNickName());			
		
		// historyCount arrives as a string. A missing or empty extra leaves it at 0, and any
		// positive count marks the conversation as changed for the result sent back on exit.
		String count = getIntent().getStringExtra("historyCount");
		if(count != null && !"".equals(count)){
			historyCount = Integer.parseInt(count);
		}
		
		mHasNewMessage = historyCount > 0;
		// Views are built before configure because configure starts MessageTask, and the task's
		// result writes into the adapter, badge and header view that initView creates.
		init();
		
	}

	private void init() {

		initView();
		configure();
		checkServiceConnected();
	}

	/**
	 * Loads session and user identity, sets the audio mode and sensor, and then starts the history
	 * page and the relation fetch. chatMessageDao is created before startTask because MessageTask
	 * reads it in the background.
	 */
	private void configure() {
		DouDouYouApp app = DouDouYouApp.getInstance();
		Profile profile = app.getCurrentProfile();
		sessionToken = profile.getSessionToken();
		myUser = profile.getUser();
		selfUserId = myUser.getId();
		selfNickname = myUser.getNickname();

		SystemSettings setting = app.getSystemSettings();
		dateTimeOffset = setting == null ? 0 : setting.getDatetime();
		// The first page reaches ten minutes (600000 ms) past the current stored-time clock, so
		// messages stamped a little ahead of this device's corrected time are still included.
		fromTime = System.currentTimeMillis() - dateTimeOffset + 600000;
		mOtherUser = DouDouYouApp.getInstance().getUserFromCachMap(mChatMsg.getUserId());
		// Only a visited profile caches the user; otherwise the caller's chat user stands in until
		// RelationTask brings the user from the server.
		if (mOtherUser == null) {
			mOtherUser = new User();
			mOtherUser.setId(mChatMsg.getUserId());
			mOtherUser.setNickname(mChatMsg.getNickName());
			mOtherUser.setUrl(mChatMsg.getImageUrl());
		}

		db = DataStoreProcess.getDataStoreInstance();
		// Marks this conversation's stored messages read as soon as the screen opens.
		db.updateChatMessage(selfUserId, mOtherUser.getId(), ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());

		// 判断是否支持语音
		if (Integer.valueOf(Build.VERSION.SDK) < SUPPORT_SDK_VERSION2_3) {
			// Below API level 9 the audio button only shows a toast and recording never starts.
			mIsSupportAudio = false;
		}

		// 判断是否有插入手机耳机设置
		String prompt = ShareStoreProcess.getInstance().getCommonDataByKey(
				"headphone_setting" + selfUserId);
		// Any non-empty value stored under headphone_setting plus the user id turns on call mode.
		// Playback then stays in MODE_IN_CALL, and the proximity sensor no longer switches modes.
		if (!"".equals(prompt)) {
			mIsCallInMode = true;
		}

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(mIsCallInMode){		
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		} else {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
		
		if(mSensorMgr == null) {
			mSensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
			mAccSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
		// Registered here and unregistered in onDestroy. Proximity readings drive speaker and
		// earpiece switching during playback.
		mSensorMgr.registerListener(mSensorListener, mAccSensor, SensorManager.SENSOR_DELAY_GAME);

		String filePath = Environment.getExternalStorageDirectory()
				+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg";
		imageFile = new File(filePath);
		
		chatMessageDao = new ChatMessageDao();
		startTask(false);
		
		// Runs alongside the history page. Its result may replace mOtherUser and sets mRelation,
		// which decides whether the input bar shows.
		new RelationTask(this).execute(new String[]{this.sessionToken, String.valueOf(mOtherUser.getId())});
		
		// Audio bubbles span from 70 dp up to the screen width less 100 dp in 59 integer steps,
		// matching the one-minute recording cap. For a 720 px screen at density 2: max 520 px, min
		// 140 px, step (520 - 140) / 59 = 6 px.
		int maxAudioViewWidth = DouDouYouApp.getInstance().getScreenWidth() - Utils.dip2px(100);
		audioViewMinWidth = Utils.dip2px(70);
		audioStepLength = (maxAudioViewWidth - audioViewMinWidth) / 59;

	}

	/**
	 * Starts binding the chat service when none is connected yet.
	 */
	private boolean checkServiceConnected() {
		boolean isConnect = true;
		IService mService = DouDouYouApp.getInstance().getService();
		if (mService == null) {
			DouDouYouApp.getInstance().bindServer();
			isConnect = true;
		}

		return isConnect;
	}

	/**
	 * The emoji manager writes into mEditChat, so the edit field is set up first. warningView is
	 * added as a list header before setAdapter, as older ListView versions require.
	 */
	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);
		initEditText();
		mExpManager = new ExpListManager(this, mImageCallback ,mEditChat);
		((LinearLayout) findViewById(R.id.layout_addview)).addView(mExpManager.getExpView(),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		warningView = mLayoutInflater.inflate(R.layout.item_chatdetail_btns, null);

		initAudioView();
		mBtnSwitch = (Button) findViewById(R.id.image_switch);
		mBtnSwitch.setOnClickListener(this);

		mSendButton = (Button) findViewById(R.id.btn_send);
		mSendButton.setOnClickListener(this);

		mPhotoButton = (Button) findViewById(R.id.btn_photo);
		mPhotoButton.setOnClickListener(this);

		mLayoutChat = (ResizeLayout) findViewById(R.id.layout_chatdetail);
		mListViewContainer = (MyChatListView) findViewById(R.id.refreshable_view);
		mListViewContainer.setTouchListenerCallback(touchListener);
		mListViewContainer.setOnRefreshListener(mRefreshListener, 0);
		
		mListView = (ListView) findViewById(R.id.list_view);
		mListAdapter = new MyAdapter(ChatDetailActivity.this, mListData, mListView);
		mListView.addHeaderView(warningView);
		mListView.setAdapter(mListAdapter);
	
		findViewById(R.id.btn_exp).setOnClickListener(this);
		findViewById(R.id.btn_photo).setOnClickListener(this);

		mHistoryCountView = (TextView) findViewById(R.id.history_count);
		mHistoryCountView.setOnClickListener(this);
	}

	/**
	 * Built lazily on the first long press. The popup shows the elapsed time and the
	 * slide-to-cancel hint while recording.
	 */
	private void initRecordAudioView() {
		View popView = mLayoutInflater.inflate(R.layout.chat_mic, null);
		mViewRecord = (TextView) popView.findViewById(R.id.text_record);
		mViewRecordState = (TextView) popView.findViewById(R.id.text_record_state);
		mLayoutRecord = popView.findViewById(R.id.layout_mic);
		mPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initAudioView() {
		audioPath = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/media/";
		mBtnAudio = (Button) findViewById(R.id.btn_recorder);
		// Starts a recording into a new time-stamped mp3 file and posts the 500 ms runRecording
		// tick that counts and caps it. If the recorder or popup throws, releaseRecorder puts the
		// audio mode back.
		mBtnAudio.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mAllowRecord = true;
				mCancelRecord = false;

				try {
					if (mPopWindow == null) {
						initRecordAudioView();
					}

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
		
		// Returns false on supported devices so the button's long click can still fire. Without
		// audio support it consumes every event, so recording never starts, and it toasts only on
		// the press.
		mBtnAudio.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handle = false;
				if (!mIsSupportAudio) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Utils.showToast(ChatDetailActivity.this,
								R.string.chat_alert_unsupportmedia, Toast.LENGTH_LONG, -1);
					}

					handle = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// While the finger moves, its position relative to the button decides whether
					// release will cancel.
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
					if (mAllowRecord) {
						// The stop runs 200 ms after release, and only when the long press has
						// started a recording.
						handler.postDelayed(runStopRecord, 200);
					}
				}

				return handle;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		DouDouYouApp.getInstance().removeCurrentActivity(this.getClass().getName());
		DouDouYouApp.getInstance().registerCurrentActivity(this.getClass().getName()+mChatMsg.getUserId(), this);
		DouDouYouApp.getInstance().setCurrentChatUserid(mChatMsg.getUserId());

		// Later resumes recount unread messages that arrived while the screen was hidden.
		if (!mIsFrist) {
			updateNewMsgState();
		}

		mIsFrist = false;
	}

	/**
	 * A blocked or mutually blocked relation hides the whole input bar. Otherwise the bar shows,
	 * unless the emoji panel is open.
	 */
	private void setChatViews() {
		if (mRelation == ConstantUtil.Relation.Blocked.ordinal() || mRelation == ConstantUtil.Relation.EachOtherBlock.ordinal()) {
			DouDouYouApp.getInstance().hideSoftKeyBoard(ChatDetailActivity.this);
			findViewById(R.id.layout_chat).setVisibility(View.GONE);
		} else {
				if (!mIsExp) {
					DouDouYouApp.getInstance().hideSoftKeyBoard(ChatDetailActivity.this);
					findViewById(R.id.layout_chat).setVisibility(View.VISIBLE);
				}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// -1 clears the current chat peer while this screen is not visible.
		DouDouYouApp.getInstance().setCurrentChatUserid(-1);
	}

	@Override
	protected void onDestroy() {
		// Leaves any chat room, restores normal audio mode, stops sensor updates and drops this
		// conversation's registry entry. Errors are caught so super.onDestroy always runs.
		try {
			if(ChatRoomManager.getInstance() != null) {
				ChatRoomManager.getInstance().leave();
			}
			
			if (mAudioManager != null) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}			
			
			if (mSensorMgr != null) {
				mSensorMgr.unregisterListener(mSensorListener, mAccSensor);
			}
			
			DouDouYouApp.getInstance().removeCurrentActivity(this.getClass().getName()+mChatMsg.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void initEditText() {
		mEditChat = (MyEditText) findViewById(R.id.chat_edit);
		mEditChat.addTextChangedListener(textWatcher);
		// The keyboard's send action and the Enter key both send the current text.
		mEditChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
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
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					sendTextMessage();
				}
				return mEditChat.getOnKeyListener().onKey(v, keyCode, event);
			}
		});
		
		mEditChat.setOnTouchListener(touchListener);
	}

	/**
	 * The query arguments are turned into strings when the task starts, so changing pageSize right
	 * after, as the badge click does, does not affect this request.
	 */
	public void startTask(boolean bShowLoadingView) {
		if(bShowLoadingView){
			setLoadingView();
		}
		String[] session = {String.valueOf(selfUserId), String.valueOf(mOtherUser.getId()), String.valueOf(pageNum), String.valueOf(pageSize)};
		new MessageTask().execute(session);
	}

	/**
	 * Reads one history page off the main thread: up to pageSize messages for this user pair,
	 * bounded above by fromTime. params are self id, peer id, page number and page size, and the
	 * page number goes unused.
	 */
	class MessageTask extends AsyncTask<String, Void, ArrayList<ChatMessage>>{	
		@Override
		protected ArrayList<ChatMessage> doInBackground(String... params) {
			int pageSize = Integer.parseInt(params[3]);
			long reduceMillis = 0;
			ArrayList<ChatMessage> chatMessageList = chatMessageDao.getHistoryByUserId(Long.valueOf(params[0]), Long.valueOf(params[1]), -1, ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal(),
					reduceMillis, pageSize, fromTime);
				
			return chatMessageList;
		}
		
		@Override
		public void onPostExecute(ArrayList<ChatMessage> chatUserList) {
			// Skips all view work once the screen is finishing, since the task can outlive it.
			if (ChatDetailActivity.this != null && !ChatDetailActivity.this.isFinishing()) {
				updateListView(chatUserList);
						
				// Shows the badge with the unread count when it is above the limit and not showing
				// yet. Otherwise a visible badge is hidden with the scale-out animation.
				if (historyCount > SHOW_HISTORY_COUNT_LIMIT && mHistoryCountView.getVisibility() == View.GONE) {
					mHistoryCountView.setText(MessageFormat.format(getString(R.string.chat_history_unread),
							historyCount));
					mHistoryCountView.startAnimation(AnimationUtils.loadAnimation(
							ChatDetailActivity.this, R.anim.scale_show));
					mHistoryCountView.setVisibility(View.VISIBLE);
				} else if(mHistoryCountView.getVisibility() == View.VISIBLE){
					mHistoryCountView.startAnimation(AnimationUtils.loadAnimation(
							ChatDetailActivity.this, R.anim.scale_hide));
					mHistoryCountView.setVisibility(View.GONE);
				}
				// Once the list holds more than five rows, the header's buttons stay hidden.
				if(mListData.size() > 5){
					warningView.findViewById(R.id.layout_btns).setVisibility(View.GONE);
				}
				// Both the loading overlay and the pull-to-refresh state are cleared, even when
				// the page came back empty.
				hideLoadingView();
				mListViewContainer.finishRefreshing();
			}
		}
	}
	
	/**
	 * New outgoing message addressed to the peer, copied from the intent's ChatMessage. The caller
	 * and doSendChatMessageRequest fill in type, text, sender and time.
	 */
	private ChatMessage initChatMessage() {
		ChatMessage temp = new ChatMessage();
		temp.setLoginUserId(myUser.getId());
		temp.setUserId(mChatMsg.getUserId());
		temp.setImageUrl(mChatMsg.getImageUrl());
		temp.setNickName(mChatMsg.getNickName());
		temp.setUserType(mChatMsg.getUserType());
		return temp;
	}

	/**
	 * doSendChatMessageRequest reads the text from the input itself. With empty input it only
	 * toasts, yet the buttons here still reset.
	 */
	private void sendTextMessage() {
		mHasNewMessage = true;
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
			// The tag's first item is an event id, parsed as a long.
			Object[] objs = (Object[]) v.getTag();
			if (objs != null) {
				Intent intent = new Intent(this, LuckCityActivity.class);
				intent.putExtra("key_eventid", Long.parseLong(objs[0].toString()));
				startActivity(intent);
			}
			break;	
		case R.id.scrollview:
		case R.id.scroll_list:
			mExpManager.setVisibility(false);
			DouDouYouApp.getInstance().hideSoftKeyBoard(ChatDetailActivity.this);
			break;
		case R.id.image_switch:
			switchAudioOrLetter();
			break;
		case R.id.btn_exp:
			if(!mIsExp) {
				mIsExp = true;
				switchExpSoft();
			}
			
			break;
		case R.id.btn_send:
			sendTextMessage();
			break;
		case R.id.btn_photo:
			DouDouYouApp.getInstance().hideSoftKeyBoard(ChatDetailActivity.this);
			showSelectImageDialog();
			break;
		// With more unread messages than a page holds, one larger request reaches back to the
		// first unread one. For historyCount 40 the request asks for 25 rows, then pageSize
		// returns to 15 and mScrollTop sends the list to the top when the page arrives.
		case R.id.history_count:
			if (historyCount > pageSize) {
				mScrollTop = true;
				pageSize = historyCount - 15;
				historyCount = 0;
				mHistoryCountView.setVisibility(View.GONE);
				mHistoryCountView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_hide));
				startTask(false);
				pageSize = 15;
			} else {
				// Otherwise the unread messages are already loaded, so the list just jumps to the
				// top.
				mListView.setSelection(0);
			}

			break;
		case R.id.img_head:
			Object obj = v.getTag();
			if(obj != null) {
				String userid = String.valueOf(obj);
				Intent intent = new Intent(ChatDetailActivity.this, UserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key_userid", userid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.text_titile:
			mListView.setSelection(0);
			DouDouYouApp.getInstance().hideSoftKeyBoard(ChatDetailActivity.this);
			break;
		// The right title button opens the peer's profile.
		case R.id.btn_right:
			Intent intent = new Intent(this, UserProfileActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("key_userid", String.valueOf(mChatMsg.getUserId()));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btn_left:
			mExpManager.setVisibility(false);
			DouDouYouApp.getInstance().hideSoftKeyBoard(ChatDetailActivity.this);
			handleBackEvent();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Toggles between the hold-to-talk button and the text field. Entering audio mode hides the
	 * keyboard and emoji panel. Going back shows the keyboard and picks the send or photo button
	 * from the current text.
	 */
	private void switchAudioOrLetter() {
		if (mBtnAudio.getVisibility() == View.GONE) {
			DouDouYouApp.getInstance().hideSoftKeyBoard(ChatDetailActivity.this);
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
			
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditChat, 0);
            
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
	/**
	 * Shows the emoji panel or the keyboard, as mIsExp says, and always ends in text mode. The
	 * panel appears 100 ms after the keyboard is told to hide.
	 */
	private void switchExpSoft() {
		if (mIsExp) {
			handler.postDelayed(runExp, 100);
			DouDouYouApp.getInstance().hideSoftKeyBoard(ChatDetailActivity.this);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditChat, 0);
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

	/**
	 * After a failed recording start, puts the audio mode back to what call mode asks for.
	 */
	private void releaseRecorder() {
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

	/**
	 * y is measured from the button's top edge, so below -80 px means the finger has slid well
	 * above the button. Background and hint change only when that line is crossed. mCancelRecord
	 * makes the release discard the recording.
	 */
	private void listeTouchMove(float x, float y) {
		if (y < -80) {
			if (!mCancelRecord) {
				mViewRecordState.setTextColor(0xff7dfffa);
				mViewRecordState.setText(R.string.chat_leave_go_of);
				mLayoutRecord.setBackgroundResource(R.drawable.ico_9249);
			}
			mCancelRecord = true;
		} else {
			if (mCancelRecord) {
				mViewRecordState.setTextColor(0xffffffff);
				mViewRecordState.setText(R.string.chat_may_cancel);
				mLayoutRecord.setBackgroundResource(R.drawable.ico_9248);
			}
			mCancelRecord = false;
		}
	}

	/**
	 * Releases the MediaPlayer and stops the AAC player. Both fields become null, so the next
	 * playback builds new ones.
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
	 * Resets the popup and button to idle and stops the recorder. It sends only recordings longer
	 * than 1500 ms that were not cancelled, so a 1.2 s tap is recorded but never sent.
	 * mMediaDuration and mCancelRecord are cleared for the next press.
	 */
	private void stopRecordAndSend() {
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
		mViewRecord.setTextColor(0xffffffff);
		mViewRecord.setText(getString(R.string.chat_recording) + " 0" + getString(R.string.chat_second));
		mViewRecordState.setText(R.string.chat_may_cancel);
		mViewRecordState.setTextColor(0xffffffff);
		mLayoutRecord.setBackgroundResource(R.drawable.ico_9248);

		if (mRecMicToMp3 != null) {
			mRecMicToMp3.stop();

			long duration = System.currentTimeMillis() - mMediaDuration;
			if (mMediaDuration != 0 && duration > 1500 && !mCancelRecord) {
				ChatMessage chatMessage = initChatMessage();
				// If no tick has updated mRecordTime yet, the message reports a duration of 1
				// instead of 0.
				chatMessage.setDuration(mRecordTime == 0 ? 1:mRecordTime);
				chatMessage.setMessageType(ConstantUtil.MessageType.audio.ordinal());
				chatMessage.setMessageState(0);
				chatMessage.setMessageRemark(mAudiaName);
				doSendChatMessageRequest(chatMessage);

				// The message id travels with the upload, and the result finds its row by it, as
				// older rows may be put above it meanwhile.
				sendAudio(chatMessage.getMessageId(), mAudiaName);
			}
		}
		mMediaDuration = 0;
		mCancelRecord = false;
	}

	/**
	 * Fills in sender, time and text, sends or stores the message, and appends its row. Any
	 * exception is printed, and the row is then not added.
	 */
	private void doSendChatMessageRequest(ChatMessage chatMessage) {

		try {
			chatMessage.setMessageState(0);
			String message = mEditChat.getText().toString().trim();

			int messageType = chatMessage.getMessageType();

			if (messageType == ConstantUtil.MessageType.text.ordinal()) {
				// Empty or whitespace-only text ends here with a toast, and no row is added.
				if (message.length() == 0) {
					Utils.showToast(ChatDetailActivity.this,
							R.string.chat_send_message_prompt, Toast.LENGTH_LONG, -1);

					return;
				}
			} else if (messageType == ConstantUtil.MessageType.photo.ordinal()) {
				// Photo and audio messages carry a localized placeholder as their text.
				message = getString(R.string.chat_photo);
			} else if (messageType == ConstantUtil.MessageType.audio.ordinal()) {
				message = getString(R.string.chat_audio);
			}
			chatMessage.setSenderUserId(selfUserId);
			chatMessage.setSenderNickName(selfNickname);
			// Stored time is device time minus the offset. The row is later shown at stored time
			// plus the offset, which is device time again.
			long messageTime = System.currentTimeMillis() - dateTimeOffset;
			chatMessage.setChatDatetime(messageTime);
			chatMessage.setMessage(message);
			
			// Text goes straight to the chat service. With no service it starts binding and marks
			// the row failed (-1) under a fresh packet id, so the state button can resend it.
			if (messageType == ConstantUtil.MessageType.text.ordinal()) {
				IService mService = DouDouYouApp.getInstance().getService();
				if (mService == null) {
					mService = null;
					DouDouYouApp.getInstance().bindServer();
				}
				if (mService != null) {
					boolean isSendSuccessfully = mService.sendChat(chatMessage);
					if (isSendSuccessfully) {
						chatMessage.setMessageState(0);
					}
				} else {
					org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
					chatMessage.setMessageId(msg.getPacketID());
					chatMessage.setMessageState(-1);
				}
			} else {
				// Photo and audio get their packet id here and are stored locally. The media
				// upload that follows reports back through transactionFinished with that id.
				org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
				chatMessage.setMessageId(msg.getPacketID());
				new ChatMessageDao().insertNewMessage(chatMessage);
			}
			
			// The input is cleared after every send, including photo and audio.
			HashMap<String, Object> map = getMessageMap(chatMessage.getChatDatetime() + dateTimeOffset, chatMessage);
			addChatMessageToList(map, true);
			mEditChat.setText("");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends a row at the bottom, with a separator before it when needed. A different day than
	 * the last row adds a full-date separator; a gap of 3 minutes (180000 ms) or more adds a
	 * short-time one. Example: last row 10:00, new 10:04 on the same day gives a short 10:04
	 * separator.
	 */
	private void addChatMessageToList(HashMap<String, Object> map, boolean isNeedRefresh) {
		int dataSize = mListData.size();
		long lastMessageTime = System.currentTimeMillis();
		if (dataSize > 0) {
			// With an empty list the comparison uses the current time.
			lastMessageTime = Long.parseLong(mListData.get(dataSize - 1).get("Key_Time").toString());
		}
		
		long chatMessageTime = Long.parseLong(map.get("Key_Time").toString());
		
		if (!Utils.isSameDay(chatMessageTime, lastMessageTime)) {
			mListData.add(getMessageTimeSepMap(chatMessageTime, false));
		} else if (chatMessageTime - lastMessageTime >= 180000) {
			mListData.add(getMessageTimeSepMap(chatMessageTime, true));
		}
		
		mListData.add(map);
		if(isNeedRefresh){
			mListAdapter.setCurrentAllItem(mListData.size());
		}
		
		// Scrolls only when the user is near the bottom. For 30 rows that means the last visible
		// position is above 20.
		if(mListView.getLastVisiblePosition() > mListData.size() - 10) {
			handler.postDelayed(mScrollToBottom, 50);
		}
	}

	/**
	 * Sends an already-shown message through the service and sets state 0 on success. Without a
	 * service it only starts binding, and the row keeps its state. The list is redrawn either way.
	 */
	private void doResendChatMessage(ChatMessage chatMessage) {
		IService mService = DouDouYouApp.getInstance().getService();
		if (mService == null) {
			DouDouYouApp.getInstance().bindServer();
		} else if (mService != null) {
			boolean isSendSuccessfully = mService.sendChat(chatMessage);
			if (isSendSuccessfully) {
				chatMessage.setMessageState(0);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds content binding to ChatListAdapter's rows. getView relies on the base class to pick the
	 * layout and fill a ViewHolder for the row type.
	 */
	private class MyAdapter extends ChatListAdapter{

		public MyAdapter(Context context, ArrayList<HashMap<String, Object>> data, ListView listView) {
			super(context, data, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Positions outside mListData keep the base view as it is.
			if(position >= 0 && position < mListData.size()) {
				try {
					HashMap<String, Object> map = mListData.get(position);
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					viewHolder.index = position;
					
					// Rows with a separator text view are separators and show only Key_Message.
					if(viewHolder.textview_sep == null) {
						ChatMessage chatMessage = (ChatMessage) map.get("Key_Object");
						if (chatMessage != null) {
							if(viewHolder.messageType == ConstantUtil.MessageType.text.ordinal()) {
								// Text carrying a non-empty event id is drawn as a link card.
								if (chatMessage.getEventId() != null && !"".equals(chatMessage.getEventId())) {
									fillHyperLinkMessageView(viewHolder, chatMessage);
								} else {
									fillTextMessageView(viewHolder, chatMessage);
								}
							} else if(viewHolder.messageType == ConstantUtil.MessageType.photo.ordinal()) {
								fillPhotoMessageView(viewHolder, chatMessage);
							} else if(viewHolder.messageType == ConstantUtil.MessageType.audio.ordinal()) {
								fillAudioMessageView(viewHolder, chatMessage);
							} else if(viewHolder.messageType == ConstantUtil.MessageType.group_invite.ordinal() || viewHolder.messageType == ConstantUtil.MessageType.luck_invite.ordinal()) {
								fillHyperLinkMessageView(viewHolder, chatMessage);
							}
						}
					} else {
						viewHolder.textview_sep.setText(map.get("Key_Message").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return v;
		}
		
		private void fillTextMessageView(ViewHolder viewHolder, ChatMessage chatMessage) {
			viewHolder.text_msg.setText(Utils.StringToCharSequence(chatMessage.getMessage()));
			
			loadHeadView(viewHolder, chatMessage);
			
			if (viewHolder.isSender) {
				if (chatMessage.getMessageState() == -1) {
					setFailureState(viewHolder, chatMessage);
				} else {
					viewHolder.btn_state.setVisibility(View.GONE);
				}
			}
			// A three-item tag makes the long-press menu offer copy. The empty first slot takes
			// the place of an event id, the index is second, and the last item is the text to
			// copy.
			Object[] objs = { "", viewHolder.index, chatMessage.getMessage() };
			viewHolder.bubbleView.setTag(objs);
			viewHolder.bubbleView.setOnLongClickListener(onLongClickListener);
		}

		private void fillHyperLinkMessageView(ViewHolder viewHolder, ChatMessage chatMessage) {
			viewHolder.text_msg.setText(Utils.StringToCharSequence(chatMessage.getMessage()));
			viewHolder.text_content.setText(chatMessage.getDescription());
			String strUrl = chatMessage.getMessageRemark();
			if (!"".equals(strUrl)) {
				loadPhoto(viewHolder.img_media, strUrl, false);
			}
			loadHeadView(viewHolder, chatMessage);
			if (viewHolder.isSender) {
				if (chatMessage.getMessageState() == -1) {
					setFailureState(viewHolder, chatMessage);
				} else {
					viewHolder.btn_state.setVisibility(View.GONE);
				}
			}
			
			// Four items: event id, list index, message type read by hyperLinkClickListener, and
			// the text to copy.
			Object[] objs = {chatMessage.getEventId(), viewHolder.index, chatMessage.getMessageType(), chatMessage.getMessage()};
			viewHolder.bubbleView.setTag(objs);
			viewHolder.bubbleView.setOnClickListener(hyperLinkClickListener);
			viewHolder.bubbleView.setOnLongClickListener(onLongClickListener);
		}
		
		private void fillPhotoMessageView(ViewHolder viewHolder, ChatMessage chatMessage) {
			try {
				loadHeadView(viewHolder, chatMessage);
				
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
				
				// Two items only, so the long-press menu offers delete but no copy. The first item
				// is the image path or url that opens in the full view.
				Object[] objs = { chatMessage.getMessageRemark(), viewHolder.index };
				imgV.setTag(objs);
				imgV.setOnClickListener(photoClickListener);
				imgV.setOnLongClickListener(onLongClickListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void fillAudioMessageView(ViewHolder viewHolder, ChatMessage chatMessage) {
			try {
				loadHeadView(viewHolder, chatMessage);
				
				viewHolder.text_duration.setText(Utils.getDuration(chatMessage.getDuration()) + "s");
				// The bubble width comes from the duration together with the minimum width and
				// step size set in configure.
				viewHolder.bubbleView.getLayoutParams().width = Utils.getDurationViewWidth(chatMessage.getDuration(), audioViewMinWidth, audioStepLength);

				ImageView imgV = viewHolder.img_audio;
				if (viewHolder.isSender) {
					// The send or receive tag picks the playing animation and the idle icon
					// restored afterwards.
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
				// Two items: the audio remark used to find or download the file, and the list
				// index.
				Object[] tempObj = { chatMessage.getMessageRemark(), viewHolder.index };
				viewHolder.bubbleView.setTag(tempObj);

				viewHolder.bubbleView.setOnClickListener(audioClickListener);
				viewHolder.bubbleView.setOnLongClickListener(onLongClickListener);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Sets a placeholder avatar by gender, then the cached bitmap, or the bitmap once it
		 * loads. The sender id tag makes a click open that user's profile through onClick.
		 */
		private void loadHeadView(ViewHolder viewHolder, ChatMessage chatMessage) {
			ImageView imageHead = viewHolder.img_head;
			long userId = chatMessage.getSenderUserId();
			imageHead.setTag(String.valueOf(userId));
			imageHead.setOnClickListener(ChatDetailActivity.this);
			
			String url = "";
			if (userId == myUser.getId()) {
				imageHead.setImageResource(myUser.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
				url = myUser.getUrl();
			} else {
				imageHead.setImageResource(mOtherUser.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
				url = mOtherUser.getUrl();
			}
			if (!"".equals(url)) {
				// Replaces the substring origin with 64 before loading.
				url = url.replace("origin", String.valueOf(64));
				Bitmap cachedImage = ImageLoader.getInstance().loadBitmap(url, new ImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							imageHead.setImageBitmap(bitmap);
						}
					}
				}, false);
				if (cachedImage != null) {
					imageHead.setImageBitmap(cachedImage);
				}
			}
		}
		
		/**
		 * Photo rows show the failure label; audio rows show the failure text in place of the
		 * duration. The state button's tag holds index and message, exactly the two items
		 * resendClickListener checks for.
		 */
		private void setFailureState(ViewHolder viewHolder, ChatMessage chatMessage) {
			int messageType = chatMessage.getMessageType();
			if(messageType == ConstantUtil.MessageType.photo.ordinal()) {
				viewHolder.text_failure.setVisibility(View.VISIBLE);
			} else if(messageType == ConstantUtil.MessageType.audio.ordinal()) {
				viewHolder.text_duration.setText(getString(R.string.send_failure_text));
			}
			
			Object[] tagObjs = { viewHolder.index, chatMessage};
			View sateV = viewHolder.btn_state;
			sateV.setTag(tagObjs);
			sateV.setVisibility(View.VISIBLE);
			sateV.setOnClickListener(resendClickListener);
		}
	}

	/**
	 * Loads a photo into imageView, from cache at once or through the callback. Any loading
	 * animation is stopped first. With changeViewSize, landscape bitmaps get 100 by 80 dp and
	 * others 80 by 100 dp.
	 */
	private void loadPhoto(final ImageView imageView, String url, final boolean changeViewSize) {
		String strUrl = "";
		if (url != null && !"".equals(url)) {

			// The substring origin in the url is replaced with 201 when the url starts with the
			// prefix tested here, and with 200 otherwise.
			if (url.startsWith("/upyun")) {
				strUrl = url.replace("origin",
						String.valueOf(201));
			} else {
				strUrl = url.replace("origin", String.valueOf(200));
			}
			Bitmap cachedImage = ImageLoader.getInstance().loadBitmap(strUrl,
					new ImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							Drawable obj = imageView.getDrawable();
							if(obj != null && obj instanceof AnimationDrawable){
								AnimationDrawable temp = (AnimationDrawable) imageView.getDrawable();
								temp.stop();
							}
							if(changeViewSize) {
								ViewGroup.LayoutParams lp = imageView.getLayoutParams();
								if(bitmap.getWidth() > bitmap.getHeight()){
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
			// A cached bitmap gets the same treatment as the callback's bitmap, straight away.
			if (cachedImage != null) {
				Drawable obj = imageView.getDrawable();
				if(obj != null && obj instanceof AnimationDrawable){
					AnimationDrawable temp = (AnimationDrawable) imageView.getDrawable();
					temp.stop();
				}
				if(changeViewSize) {
					ViewGroup.LayoutParams lp = imageView.getLayoutParams();
					if(cachedImage.getWidth() > cachedImage.getHeight()){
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
	
	/**
	 * Clears the playing flag and redraws only when the playing row is on screen. The MediaPlayer
	 * is paused, not released, so responseOnClick can resume it with start.
	 */
	private void pausePlay() {
		try {
			if (mPlayingIndex >= 0 && mPlayingIndex < mListData.size()) {
				mIsPlaying = false;
				if(mPlayingIndex >= mListView.getFirstVisiblePosition() && mPlayingIndex <= mListView.getLastVisiblePosition()) {
					mListAdapter.notifyDataSetChanged();
				}
			}
			
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the full image view only when the tag's first item is a non-empty path or url.
	 */
	private View.OnClickListener photoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object[] objs = (Object[]) v.getTag();
			if (objs != null && objs[0] != null && !"".equals(objs[0])) {
				Intent intent = new Intent(ChatDetailActivity.this, ImagePageActivity.class);
				intent.putExtra("key_url", String.valueOf(objs[0]));
				startActivity(intent);
			}
		}
	};
	
	/**
	 * luck_invite opens the event screen by id; group_invite asks for the group's info with the
	 * session token.
	 */
	private View.OnClickListener hyperLinkClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object[] objs = (Object[]) v.getTag();
			if (objs != null) {
				int messageType = Integer.parseInt(objs[2].toString());
				
				if (messageType == ConstantUtil.MessageType.luck_invite.ordinal()) {
					Intent intent = new Intent(ChatDetailActivity.this, LuckCityActivity.class);
					intent.putExtra("key_eventid", Long.parseLong(objs[0].toString()));
					startActivity(intent);
				} else if (messageType == ConstantUtil.MessageType.group_invite.ordinal()) {
					getGroupInfo(objs[0].toString(), sessionToken);
				}
			}
		}
	};
	
	private View.OnClickListener audioClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			responseOnClick(v);
		}
	};

	/**
	 * A click on the row now playing pauses it. A row whose file is already stored either resumes
	 * the paused player, when it was the last one started, or plays from the start. A missing file
	 * shows a loading animation, downloads it, then plays.
	 */
	private void responseOnClick(View v) {
		Object[] objs = (Object[]) v.getTag();
		if (objs != null) {
			int index = Integer.valueOf(String.valueOf(objs[1]));
			if(mPlayingIndex == index && mIsPlaying) {
				pausePlay();
			} else {
				ImageView imgV = (ImageView) v.findViewById(R.id.img_audio);
				String url = String.valueOf(objs[0]);
				IAppResource resource = DouDouYouApp.getInstance().getResourceCommon();
				if(resource.isExistMediaResurce(url)) {
					if(mPlayingIndex == Integer.valueOf(String.valueOf(objs[1])) && mMediaPlayer != null) {
						mIsPlaying = true;
						mMediaPlayer.start();
						animatePlaying(v, imgV);
					} else {
						setPlayAudioView(v, imgV, url);
					}
				} else {
				
						// The loading animation starts in a post, after the drawable is attached.
						int anima = R.anim.anim_load_chat;
						imgV.setImageResource(anima);
						v.post(new Runnable() {
							public void run() {
								Drawable obj = imgV.getDrawable();
								if (obj instanceof AnimationDrawable) {
									AnimationDrawable frameAnim = (AnimationDrawable) obj;
									frameAnim.start();
								}
							}
						});
					
					new AsyncMediaLoader().loadMedia(url, new AsyncMediaLoader.MediaCallback() {
						public void mediaLoaded(String url) {
							if (imgV.getDrawable() instanceof AnimationDrawable) {
								((AnimationDrawable) imgV.getDrawable()).stop();
							}
							setPlayAudioView(v, imgV, url);
						}
					}, false);
				}
				// The index is recorded at once, before any download finishes.
				mPlayingIndex = Integer.valueOf(String.valueOf(objs[1]));
			}
		}
	}
	
	/**播放动画*/
	private void animatePlaying(View v, final ImageView imgV) {
		String tag = String.valueOf(imgV.getTag());
		int anima;
		if ("receive".equals(tag)) {
			anima = R.anim.anim_audio_receive;
		} else {
			anima = R.anim.anim_audio_send;
		}
		imgV.setImageResource(anima);
		// The frame animation starts in a post, after the new drawable is set on the view.
		v.post(new Runnable() {
			public void run() {
				Drawable obj = imgV.getDrawable();
				if (obj instanceof AnimationDrawable) {
					AnimationDrawable frameAnim = (AnimationDrawable) obj;
					frameAnim.start();
				}
			}
		});
	}
	
	private void setPlayAudioView(View v, final ImageView imgV, String url) {
		animatePlaying(v, imgV);
		playAudio(url, imgV);
	}
	
	/**
	 * Reads userRelation from the json, defaulting to 0. A cached user keeps its data and gets
	 * that relation; otherwise the whole json is parsed into a User. Parsing errors close the
	 * screen.
	 */
	private void getOtherUser(String json) {
		try{
			int relation = 0;
			
			if(json != null && !json.equals("")){
				JSONObject requestObj = new JSONObject(json);
				if (!requestObj.isNull("userRelation")) {
					relation = requestObj.getInt("userRelation");
				}
			}
			
			if(DouDouYouApp.getInstance().containUserInCachMap(mChatMsg.getUserId())) {
				mOtherUser = DouDouYouApp.getInstance().getUserFromCachMap(mChatMsg.getUserId());
				mOtherUser.setUserRelation(relation);
			} else {
				mOtherUser = new Gson().fromJson(json, User.class);
			}
			
		}catch(Exception exception){
			exception.printStackTrace();
			finish();	
		}
	}

	/**
	 * Puts an older page above the current rows. chatList runs newest first, and each message goes
	 * to index 0, so the last one ends up on top. An empty or null page changes nothing and leaves
	 * pageNum as it is.
	 */
	public void updateListView(ArrayList<ChatMessage> chatList) {
		if(chatList == null || chatList.size() == 0){
			return;
		}
		
		int size = chatList.size();
		int itemCount = 0; // 用于加载历史消息后选择新位置
		long lastMessageTime = -1;
		if(mListData.size() > 0) {
			// The current top separator is dropped, because a fresh one for the new oldest message
			// is added after the loop.
			HashMap<String, Object> map = mListData.get(0);
			lastMessageTime = Long.parseLong(map.get("Key_Time").toString());
			Object timeSep = map.get("Key_TimeSep");
			if(timeSep != null) {
				mListData.remove(0);
			}
		}
		
		for (int i = 0; i < size; i++) {
			ChatMessage chatMessage = chatList.get(i);
			
			// Read state 5 marks a message as new for the result sent back on exit.
			if (chatMessage.getMessageReadState() == 5) {
				mHasNewMessage = true;
			}
			
			long chatMessageTime = chatMessage.getChatDatetime() + dateTimeOffset;
				
			// Separators go between two messages and carry the newer one's time. Example: top row
			// 10:00, page 9:58 then 9:50: 9:58 goes in plainly (2 minutes), and a 9:58 separator
			// goes in before 9:50 (8 minutes).
			if (lastMessageTime != -1 && !Utils.isSameDay(chatMessageTime, lastMessageTime)) {
				mListData.add(0, getMessageTimeSepMap(lastMessageTime, false));
				itemCount++;
			} else if (lastMessageTime != -1 && lastMessageTime - chatMessageTime >= 180000) {
				mListData.add(0, getMessageTimeSepMap(lastMessageTime, true));
				itemCount++;
			}
			
			lastMessageTime = chatMessageTime;
			mListData.add(0, getMessageMap(chatMessageTime, chatMessage));
			itemCount++;
		}
		
		if(mListData.size() > 0) {
			// A new top separator uses the short time format when the oldest loaded message is
			// from today.
			mListData.add(0, getMessageTimeSepMap(lastMessageTime, Utils.isSameDay(System.currentTimeMillis(), lastMessageTime)));
		}
		
		// The next page starts from the oldest message just loaded, converted back to stored time.
		fromTime = lastMessageTime - dateTimeOffset;
		mListAdapter.setCurrentAllItem(mListData.size());
		
		// On the first page the list scrolls to the bottom. The scroll listener comes a second
		// later, so that initial scroll cannot reach onScroll and hide the unread badge at once.
		if (pageNum == 1) {
			int dataSize = mListData.size();
			if (dataSize > 0) {
				HashMap<String, Object> map = mListData.get(dataSize - 1);
				ChatMessage chatMessage = (ChatMessage) map.get("Key_Object");
				// When the newest row's nickname differs from mOtherUser's, stored rows are
				// updated with the peer's id and nickname.
				if (chatMessage != null && !chatMessage.getNickName().equals(mOtherUser.getNickname())) {
					mHasNewMessage = true;
					chatMessageDao.updateChatMessage(selfUserId, mOtherUser.getId(), mOtherUser.getId(),
							mOtherUser.getNickname());
				}
				
				handler.postDelayed(mScrollToBottom, 150);
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mListView.setOnScrollListener(ChatDetailActivity.this);
					}
				}, 1000);
			}
		} else {
			// Later pages keep the reading position by selecting past the itemCount rows just
			// added, or go to the top after the badge's request.
			if (mScrollTop) {
				mScrollTop = false;
				mListView.setSelection(0);
			} else {
				mListView.setSelection(itemCount);
			}
		}
		
		pageNum += 1;
	}
	
	/**
	 * Key_Type: even codes for this user's own messages, odd for received. Text 0/1, photo 2/3,
	 * audio 4/5, invites 6/7; separators use 8. Other message types get no Key_Type.
	 */
	private HashMap<String, Object> getMessageMap(long messageTime, ChatMessage chatMessage) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Key_IsSender", selfUserId == chatMessage.getSenderUserId());
		map.put("Key_Time", messageTime);
		int messageType = chatMessage.getMessageType();
		
		if (messageType == ConstantUtil.MessageType.text.ordinal()) {
			map.put("Key_Type", selfUserId != chatMessage.getSenderUserId() ? 1
					: 0);
		} else if (messageType == ConstantUtil.MessageType.photo.ordinal()) {
			map.put("Key_Type", selfUserId != chatMessage.getSenderUserId() ? 3
					: 2);
		} else if (messageType == ConstantUtil.MessageType.audio.ordinal()) {
			map.put("Key_Type", selfUserId != chatMessage.getSenderUserId() ? 5
					: 4);
		} else if (messageType == ConstantUtil.MessageType.group_invite.ordinal() || messageType == ConstantUtil.MessageType.luck_invite.ordinal()) {
			map.put("Key_Type", selfUserId != chatMessage.getSenderUserId() ? 7
					: 6);
		}

		map.put("Key_Object", chatMessage);

		return map;
	}
	
	/**
	 * Separator row announcing that a member joined, with the nickname followed by the localized
	 * join text.
	 */
	private HashMap<String, Object> getMessageJoinSepMap(long chatMessageTime, String nickname, ChatMessage chatMessage) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("KeyIsSep", true);
		map.put("Key_JoinSep", false);
		map.put("Key_Time", chatMessageTime);
		map.put("Key_Type", 8);
		map.put("Key_Message", nickname + getString(R.string.chat_member_join));
		map.put("Key_Object", chatMessage);
		return map;
	}
	
	/**
	 * Time separator row; simpleTime picks the hour-minute format instead of the full date.
	 */
	private HashMap<String, Object> getMessageTimeSepMap(long messageTime, boolean simpleTime) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("KeyIsSep", true);
		map.put("Key_TimeSep", true);
		map.put("Key_Time", messageTime);
		map.put("Key_Type", 8);
		if(simpleTime) {
			map.put("Key_Message", Utils.longTimeToDatetime(messageTime, getString(R.string.date_format_hour_min_format1)));
		} else {
			map.put("Key_Message", Utils.longTimeToDatetime(messageTime, getString(R.string.date_format_full)));
		}
		return map;
	}

	@Override
	public void syncPushFresh(int type, int noticeType, ChatMessage chatMessage) {
		try {
			if (type == -5) {
				super.syncPushFresh(type, noticeType, chatMessage);
			} else {
			
				if (1 == type) {
					changeRelation(ConstantUtil.Relation.Followed.ordinal(), false);
				} else if (2 == type) {
					changeRelation(ConstantUtil.Relation.EachOtherFollow.ordinal(), false);
				} else if (7 == type) {
					showInputDialog(true);
					return;
				} else if (8 == type) {
					showInputDialog(false);
					return;
				} else if (9 == type
						|| 11 == type) {
					// 当前对话框不需要响应个中推送
					return;
				} else if (12 == type) {
					changeRelation(ConstantUtil.Relation.Blocked.ordinal(), false);
					handleRelation();
					setChatViews();
					return;
				} else if (13 == type) {
					changeRelation(ConstantUtil.Relation.Blocked.ordinal(), true);
					handleRelation();
					setChatViews();
					return;
				}
				
				// A chat from this peer is shown as a new row, and the typing hint is cleared.
				if (type == 5 && chatMessage != null
						&& chatMessage.getUserType() == ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal()
						&& chatMessage.getSenderUserId() == mChatMsg.getUserId()) {
					showInputDialog(false);
					mHasNewMessage = true;
					chatMessage.setSenderNickName(mChatMsg.getNickName());
					chatMessage.setUserId(chatMessage.getSenderUserId());
					ChatMessage tempMsg = new ChatMessage(chatMessage);
					HashMap<String, Object> map = getMessageMap(chatMessage.getChatDatetime() + dateTimeOffset, tempMsg);
					addChatMessageToList(map, true);

					// While the app is in the foreground, the global unread count goes down by one
					// and the stored message is marked read.
					if (!ConstantUtil.IS_BACKGROUND) {
						int chatNum = DouDouYouApp.getInstance().getChatNewMsg();
						DouDouYouApp.getInstance().setNewMsgCount(chatNum - 1, -1, -1);
						db.updateChatMessage(myUser.getId(), tempMsg.getSenderUserId(),
								ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the typing hint in the title, or the peer's nickname again.
	 */
	private void showInputDialog(boolean bShow) {
		if (bShow) {
			titleView.setText(R.string.chat_inputting);
		} else {
			titleView.setText(mChatMsg.getNickName());
		}
	}

	/**
	 * Examples: Block plus Blocked gives EachOtherBlock. Cancelling Blocked turns EachOtherBlock
	 * into Block and Blocked into All. Any other cancel leaves mRelation unchanged.
	 */
	private void changeRelation(int relation, boolean cancel) {
		if (!cancel) {//若取消命令为false则修改当前关系，如当前为hasBlocks则修改为两方拉黑
			if (mRelation == ConstantUtil.Relation.Block.ordinal() && relation == ConstantUtil.Relation.Blocked.ordinal()) {
				mRelation = ConstantUtil.Relation.EachOtherBlock.ordinal();
			} else {
				mRelation = relation;
			}
		} else {//取消命令为true，则修正当前状态
			if (mRelation == ConstantUtil.Relation.EachOtherBlock.ordinal() && relation == ConstantUtil.Relation.Blocked.ordinal()) {
				mRelation = ConstantUtil.Relation.Block.ordinal();
			} else if (mRelation == ConstantUtil.Relation.Blocked.ordinal() && relation == ConstantUtil.Relation.Blocked.ordinal()) {
				mRelation = ConstantUtil.Relation.All.ordinal();
			}
		}
	}

	/**
	 * Toasts only when this user is blocked by the peer, on either side of a mutual block.
	 */
	private void handleRelation() {
		if (mRelation == ConstantUtil.Relation.Blocked.ordinal() || mRelation == ConstantUtil.Relation.EachOtherBlock.ordinal()) {
			Utils.showToast(ChatDetailActivity.this, getString(R.string.chat_cue_you_blocked), Toast.LENGTH_LONG, -1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mIsExp) {
				mIsExp = false;
				mExpManager.setVisibility(false);
			} else {
				handleBackEvent();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops playback, and when anything changed, flags the main screen and returns RESULT_OK.
	 */
	private void handleBackEvent() {
		stopPlayer();  //停止播放

		if (mHasNewMessage) {
			MainActivity.getInstance().setHasNewMessage();
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Subtracts this conversation's unread count (read state 5) from the global count, never going
	 * below 0. Example: global 3, here 5: max(3 - 5, 0) = 0. Then it marks them read.
	 */
	private void updateNewMsgState() {  //更新新消息状态
		long newNum = db.findNewMessage(selfUserId, mOtherUser.getId(), 5, ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());
		if (newNum != 0) {
			int chatNum = DouDouYouApp.getInstance().getChatNewMsg();
			int i = ((int) (chatNum - newNum)) < 0 ? 0 : (int) (chatNum - newNum);
			DouDouYouApp.getInstance().setNewMsgCount(i, -1, -1);
			db.updateChatMessage(selfUserId, mOtherUser.getId(), ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());
		}
	}

	/**
	 * Item 0 opens the camera with imageFile as output, under request 20003. Other items pick from
	 * the album without cropping, into the same file.
	 */
	private void showSelectImageDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.upload_select_image_title).setItems(
				R.array.select_image_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							if (imageFile.exists()) {
								imageFile.delete();
							}
							Uri u = Uri.fromFile(imageFile);
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							intent.putExtra("orientation", 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent, 20003);
						} else {
							Utils.selectFromAlbumWithCrop(ChatDetailActivity.this, imageFile,
									CropImageActivity.CropType.cropno, false, 1);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 20003:
			case 20004:
				mHasNewMessage = true;
				Utils.saveBitmpaFromCamera(ChatDetailActivity.this);
				ChatMessage chatMessage = initChatMessage();
				chatMessage.setMessageRemark(imageFile.getAbsolutePath());
				chatMessage.setMessageType(ConstantUtil.MessageType.photo.ordinal());
				chatMessage.setMessageState(0);
				doSendChatMessageRequest(chatMessage);
				// As with audio, the message id travels with the upload.
				sendPhoto(false, chatMessage.getMessageId(), "");
				break;
			case 20006:
				handleRelation();
				setChatViews();
				break;
			}
		}
	}

	@Override
	public void transactionFinished(int httpStatus, int errorcode, String index) {
		super.transactionFinished(httpStatus, errorcode, index);
		if(index != null && !"".equals(index)) {
			try {
				int position = Integer.parseInt(index);
				ChatMessage chatMessage = (ChatMessage) mListData.get(position).get("Key_Object");
				int messageType = chatMessage.getMessageType();
				if(messageType == ConstantUtil.MessageType.photo.ordinal()){
					if(chatMessage.getMessageState() != -1) {
						chatMessage.setMessageState(-1);
						// The shared capture file is copied to a time-stamped path, and the remark
						// switches to it, so the next capture cannot overwrite what a resend
						// reads.
						cacheMedia(chatMessage);
						chatMessageDao.updateMessageState(selfUserId, chatMessage.getUserId(), chatMessage.getMessageId(), -1, String.valueOf(chatMessage.getMessageRemark()));
						mListAdapter.notifyDataSetChanged();
					}
				} else if(messageType == ConstantUtil.MessageType.audio.ordinal()){
					if(chatMessage.getMessageState() != -1) {
						chatMessage.setMessageState(-1);
						chatMessageDao.updateMessageState(selfUserId, chatMessage.getUserId(), chatMessage.getMessageId(), -1, String.valueOf(chatMessage.getMessageRemark()));
						mListAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Upload success. The result arrives as "<message id>_<json>", with the id of the uploaded
	 * message before the first underscore, and its row is found by that id. The row's remark is
	 * switched from the local path to the returned url. The message stays marked failed until the
	 * chat send in doResendChatMessage succeeds, and the local file is removed afterwards.
	 */
	@Override
	public void transactionFinished(Object result) {
		if (result != null) {
			try {
				String strResult = result.toString();
				// Example: "abc_{...}" gives the id abc and the json {...}.
				String messageId = strResult.substring(0, strResult.indexOf("_"));
				strResult = strResult.substring(strResult.indexOf("_") + 1, strResult.length());
				JSONObject obj = new JSONObject(strResult);
				String url = obj.optString("url");
				ChatMessage tempMsg = null;
				// Every row is scanned, and the last one with a matching id is the one used.
				for (HashMap<String, Object> row : mListData) {
					if (row.get("Key_Object") instanceof ChatMessage
							&& messageId.equals(((ChatMessage) row.get("Key_Object")).getMessageId())) {
						tempMsg = (ChatMessage) row.get("Key_Object");
					}
				}
				String oldFilePath = tempMsg.getMessageRemark();
				tempMsg.setMessageRemark(url);
				tempMsg.setMessageState(-1);
				// The store gets state 0 and the url at once. The in-memory row waits for the
				// service result in doResendChatMessage.
				chatMessageDao.updateMessageState(selfUserId, tempMsg.getUserId(), tempMsg.getMessageId(), 0, String.valueOf(url));
				doResendChatMessage(tempMsg);
				File file = new File(oldFilePath);
				if(file.exists()){
					file.delete();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	

	/**
	 * Reads the file into imgData, wraps it and uploads it with this pair's ids and the message
	 * id. On resend, url is the stored file path.
	 */
	private void sendPhoto(boolean isResend, String messageId, String url) {
		setPhotoImage(isResend, url);
		JSONObject jsonObj = getShowData("jpg");
		new UserDao(this).uploadChatMedium(this, selfUserId, mChatMsg.getUserId(), messageId, jsonObj, sessionToken);
	}

	private void sendAudio(String messageId, String url) {
		setMeidaData(url);
		JSONObject jsonObj = getShowData("mp3");
		// The audio upload passes 0 where the photo upload passes the peer id.
		new UserDao(this).uploadChatMedium(this, selfUserId, 0, messageId, jsonObj, sessionToken);
	}
	
	/**
	 * On resend the stored path is read; otherwise the shared temporary capture. If the file is
	 * missing or reading fails, imgData is left empty.
	 */
	private void setPhotoImage(boolean isResend, String url) {
		imgData = "";
		String path = "";
		if(isResend) {
			path = url;
		}
		else {
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg";
		}
		
		File tempFile = new File(path);
		if (tempFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(tempFile.getAbsolutePath());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				// The whole file is held in memory as bytes and again as base64. An
				// OutOfMemoryError leaves imgData empty, so the upload carries no data.
				imgData = Base64.encode(baos.toByteArray());

				baos.close();
				fis.close();
			} catch (OutOfMemoryError e) {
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
	 * Builds {"medium": {"mimeType": type, "data": imgData}}. With empty imgData, medium is an
	 * empty object. On a JSON error it returns null.
	 */
	private JSONObject getShowData(String type) {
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
	
	/**
	 * Copies the shared capture file to cache/image/<now in ms>.jpg in 1 KB blocks and points the
	 * message's remark at the copy.
	 */
	private void cacheMedia(ChatMessage chatMessage) {
		try {
			String path = Environment.getExternalStorageDirectory() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/";
			String newPath = path + System.currentTimeMillis() + ".jpg";
			
			String oldPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/" + "DDY-TEMP.jpg";

			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				int bytesum = 0;
				int byteread = 0;
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1024];
					while ((byteread = inStream.read(buffer)) != -1) {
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
	
	/**
	 * Restarts the current clip in the new audio mode. It runs only while playing and not
	 * recording, and, for MediaPlayer, only up to three quarters of the clip: for a 20000 ms clip,
	 * up to 15000 ms. Switching to the speaker also toasts.
	 */
	private void switchModePlayAudio(boolean isInCall){
		try {
			if(mIsPlaying && !mAllowRecord && (mMediaPlayer == null || mMediaPlayer.getCurrentPosition() <= (mMediaPlayer.getDuration() * 3/4))) {
				if(isInCall){		
					mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				} else {
					mAudioManager.setMode(AudioManager.MODE_NORMAL);
				}
				if(!isInCall) {
					Utils.showToast(ChatDetailActivity.this, R.string.chat_cue_switch_handsfree, Toast.LENGTH_SHORT, -1);
				}
				
				mIsPlaying = false;
				stopPlayer();
				playAudio(mPlayingPath, mPlayingView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays a stored audio file into the row's icon. Tapping the icon already playing does
	 * nothing. Another playing row is stopped, and its idle icon restored, first.
	 */
	public void playAudio(String path ,final ImageView imageView) {
		try {
			if (mIsPlaying) {
				if (mPlayingView == imageView) {
					return;
				} else {
					mIsPlaying = false;
					stopPlayer();
					if (!mIsPlayMyAudio) {
						mPlayingView.setImageResource(R.drawable.ico_9226);
					} else {
						mPlayingView.setImageResource(R.drawable.ico_9222);
					}
				}
			}

			mPlayingView = imageView;
			
			mPlayingPath = path;
			// The send or receive tag sets mIsPlayMyAudio, which picks the idle icon when this
			// playback is later replaced.
			Object obj = imageView.getTag();
			if(obj != null) {
				if("receive".equals(String.valueOf(obj))) {
					mIsPlayMyAudio = false;
				} else {
					mIsPlayMyAudio = true;
				}
			}

			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			// The player is reused, so reset returns it to the idle state before a new source.
			mMediaPlayer.reset();
			File file = new File(Utils.getMediaSDpath(path));
			FileInputStream fis = new FileInputStream(file);
			try {
				// The stream can be closed once setDataSource returns, since the player holds its
				// own reference to the descriptor.
				mMediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// On completion the player is released and set to null, and normal mode is restored
			// unless call mode is on.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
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

			// The app's ring volume is applied to both channels after start.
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
			// When MediaPlayer cannot read an aac file, the AAC decoder plays it instead; any
			// other failure just resets the icon.
			if(path.endsWith("aac")){
				playAacAudio(path, imageView);
			} else {
				colseAudioPlay(imageView);
			}
		}
	}
	
	/**
	 * Streams the file through AACPlayer with 80 ms of audio and 300 ms of decode buffer. One
	 * callback is reused, and each call points it at the new icon.
	 */
	private void playAacAudio(String path, ImageView imageView) {
		if(playerCallback == null){
			playerCallback = new MyPlayerCallback();
		}
		
		try{
			playerCallback.setCallbackView(imageView);
			mAacPlayer = new AACPlayer(playerCallback);
			mAacPlayer.setAudioBufferCapacityMs(80);
			mAacPlayer.setDecodeBufferCapacityMs(300);
			mAacPlayer.playAsync(Utils.getMediaSDpath(path));
			mIsPlaying = true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the stop event matters here: it clears the playing flag, restores the audio mode and
	 * the icon, and drops the view reference.
	 */
	private class MyPlayerCallback implements PlayerCallback {
		private ImageView imageView;
		public void setCallbackView(ImageView view){
			imageView = view;
		}
		@Override
		public void playerException(Throwable arg0) {}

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
			mIsPlaying = false;
			if (!mIsCallInMode) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}
			colseAudioPlay(imageView);
			imageView = null;
		}

		@Override
		public void playerMetadata(String arg0, String arg1) {}
		
	}

	/**
	 * Acts only when the icon is still animating. The idle icon is set through handler, so it
	 * lands on the main thread even when a player callback calls from elsewhere.
	 */
	private void colseAudioPlay(final ImageView imageView) {
		
		Drawable view = imageView.getDrawable();
		if(view != null && view instanceof AnimationDrawable){
			AnimationDrawable temp = (AnimationDrawable) view;
			temp.stop();
			final Object obj = imageView.getTag(); 
			if (obj != null) {
				handler.post(new Runnable() {
					public void run() {
						if ("receive".equals(String.valueOf(obj))) {
							imageView.setImageResource(R.drawable.ico_9226);
						} else {
							imageView.setImageResource(R.drawable.ico_9222);
						}
					}
				});
			}
		}
	}

	/**
	 * Same read as setPhotoImage, but from the media cache folder by file name. A missing file
	 * leaves imgData empty, and getShowData then sends an empty medium.
	 */
	private void setMeidaData(String url) {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/media/" + url;

		imgData = "";
		File tempFile = new File(path);
		if (tempFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(tempFile.getAbsolutePath());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				imgData = Base64.encode(baos.toByteArray());

				baos.close();
				fis.close();
			} catch (OutOfMemoryError e) {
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
	 * Runs only after resendClickListener has set both the message and its index. Text resends
	 * through the service; photo and audio upload their stored file again.
	 */
	private void resendMessage() {
		if(resendChatMessage != null && resendMessageIndex != -1) {
			int messageType = resendChatMessage.getMessageType();
			if(messageType == ConstantUtil.MessageType.text.ordinal()){
				doResendChatMessage(resendChatMessage);
			} else if(messageType == ConstantUtil.MessageType.photo.ordinal()){
				sendPhoto(true, resendChatMessage.getMessageId(), resendChatMessage.getMessageRemark());
			} else if(messageType == ConstantUtil.MessageType.audio.ordinal()){
				sendAudio(resendChatMessage.getMessageId(), resendChatMessage.getMessageRemark());
			}
		} 
	}
	
	private void showResendPopup(){
		new MyDialog.Builder(ChatDetailActivity.this). 
		setTitle(R.string.chat_alert_resend_title)
		.setMessage(R.string.chat_alert_resend_message).
		setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				resendMessage();
			}
		})
		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }) 
		.create().show();
	}
	
	/**
	 * Whole seconds only: 2300 ms shows as 2.
	 */
	private void updateRecordTime() {
		mViewRecord.setText(getString(R.string.chat_recording) + " "
				+ (mRecordTime / 1000) + getString(R.string.chat_second));
	}
	
	/**
	 * Selects the last row in mListData, scrolling the list down.
	 */
	private Runnable mScrollToBottom = new Runnable() {
		
		@Override
		public void run() {
			mListView.setSelection(mListData.size() - 1);
		}
	};
	
	/**
	 * Opens the emoji panel once; it is posted 100 ms after the keyboard is told to hide.
	 */
	private Runnable runExp = new Runnable() {
		@Override
		public void run() {
			mExpManager.setVisibility(true);
			handler.postDelayed(this, 0);
			handler.removeCallbacks(this);
		}
	};
	
	/**
	 * Inserts the emoji key at the cursor, redraws the text through Utils.toExpress, and moves the
	 * cursor past the key. Cursor 3 with a four-character key ends at 7.
	 */
	private ExpListManager.ExpCallback mImageCallback = new ExpListManager.ExpCallback() {
		@Override
		public void setImage(Drawable imageDrawable, String imageKey) {
			int cursor = mEditChat.getSelectionStart();
			mEditChat.getText().insert(cursor, imageKey);
			mEditChat.setText(Utils.toExpress(cursor, mEditChat.getText(), imageKey));
			mEditChat.setSelection(cursor + imageKey.length());
		}
	};
	
	/**
	 * A tag of three or more items offers copy and delete, with the last item as the copy text. Shorter
	 * tags (photo, audio) offer delete only. The second item is always the list index.
	 */
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			Object[] objs = (Object[]) v.getTag();
			if (objs == null)
				return true;
			else {
				if (objs.length >= 3)
					showDeleteRecordDlg(R.string.chat_select_title, R.array.chat_history_select,
							objs[objs.length - 1].toString(), objs[1].toString());
				else
					showDeleteRecordDlg(R.string.chat_select_title,
							R.array.chat_history_select_single, "", objs[1].toString());
			}
			return true;
		}
	};
	
	/**
	 * Only tags of exactly two items, index and message as set by setFailureState, open the resend
	 * dialog.
	 */
	private View.OnClickListener resendClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object[] tagObj = (Object[]) v.getTag();
			if(tagObj != null && tagObj.length == 2) {
				resendMessageIndex = Integer.parseInt(tagObj[0].toString());
				resendChatMessage = (ChatMessage) tagObj[1];
				showResendPopup();
			}
		}
	};
	
	/**
	 * Ticks every 500 ms and shows a new count only when more than one second has passed since the
	 * last shown value: offset 2300 with mRecordTime 1100 gives 1200 > 1000, so 2300 is shown. At
	 * one minute it stops and sends.
	 */
	private Runnable runRecording = new Runnable() {
		public void run() {
			long offset = System.currentTimeMillis() - mMediaDuration;
			if(offset < 1 * 60 *1000){ //录音不能超过1分钟
				if(offset - mRecordTime > 1000 && offset < 1 * 60 *1000) {
					mRecordTime = offset;
					updateRecordTime();
				}
				
				handler.postDelayed(this, 500);
			} else {
				handler.removeCallbacks(this);
				stopRecordAndSend();
			}
		}
	};
	
	/**
	 * mAllowRecord is checked again because the one-minute cap may have stopped and sent the
	 * recording during the 200 ms delay.
	 */
	private Runnable runStopRecord = new Runnable() {
		@Override
		public void run() {
			if (mAllowRecord) {
				stopRecordAndSend();
			}
		}
	};
	
	/**
	 * Deletes the stored message and its row, plus a time separator right above it. Example:
	 * [separator, message], deleting index 1 leaves the list empty, so paging restarts from now
	 * and the first page reloads.
	 */
	private void deleteRecord(int index) {
		try {
			if (index >= 0 && index < mListData.size()) {
				HashMap<String, Object> map = mListData.get(index);
				ChatMessage tempMsg = (ChatMessage) map.get("Key_Object");

				DataStoreProcess.getDataStoreInstance().deleteNewMessage(selfUserId, mOtherUser.getId(), tempMsg.getMessageId());

				mListData.remove(index);
				int sepIndex = index - 1;
				if (sepIndex >= 0 && sepIndex < mListData.size()) {
					map = mListData.get(sepIndex);
					if(map.get("Key_TimeSep") != null){
						mListData.remove(sepIndex);
					}
				}
				
				Utils.showToast(ChatDetailActivity.this, R.string.show_delete_successful, Toast.LENGTH_SHORT, -1);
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
	
	/**
	 * With copy text, item 0 copies and item 1 deletes. Without it, item 0 deletes.
	 */
	public void showDeleteRecordDlg(int title, int dlgItems, final String content,
			final String index) {
		new AlertDialog.Builder(this).setTitle(title).setItems(dlgItems,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (content != null && !"".equals(content)) {
							if (which == 0) {
								ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								clipBoard.setText(content);
								Utils.showToast(ChatDetailActivity.this, R.string.copy_successful, Toast.LENGTH_SHORT, -1);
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
	
	/**
	 * Message 0 reapplies the relation to the input bar. Runnables posted here run on the main
	 * thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					setChatViews();
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * -1 means no reading has been taken yet. Together with mCycle, these fields throttle sensor
	 * events to one per 100 ms.
	 */
	private long lastUpdate = -1;
	private long lastEvent = -1;
	/**
	 * Starts far from any real reading, so the first event always counts as a change.
	 */
	private float value = -999;
	private int mCycle = 100;
	/**
	 * 0 means any change in the reading counts.
	 */
	private float mAccuracy = 0.0f;
	private Sensor mAccSensor;
	private SensorManager mSensorMgr;
	
	/**
	 * A proximity reading below 1, something close to the sensor, switches playback to in-call
	 * mode; other readings switch it back. Without call mode the switch goes to
	 * switchModePlayAudio; with call mode set, readings are ignored.
	 */
	private SensorEventListener mSensorListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {

			try {
				if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
					long curTime = System.currentTimeMillis();
					if ((lastUpdate == -1) || (curTime - lastUpdate > mCycle)) {
						lastUpdate = curTime;
						float lastValue = value;
						value = event.values[0];
						if (((lastEvent == -1) || (curTime - lastEvent > mCycle))
								&& (Math.abs(value - lastValue) > mAccuracy)) {
							lastEvent = curTime;

							if (!mIsCallInMode) {
								if 	(value < 1) {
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
	};

	/**
	 * Once the list is scrolled near the top, within the first 20 positions, the badge hides and
	 * the unread count is cleared.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount,
			int totalItemCount) {
		
		if(mHistoryCountView != null && mHistoryCountView.getVisibility() == View.VISIBLE
				&& firstVisiableItem < 20) {
			historyCount = 0;
			mHistoryCountView.setVisibility(View.GONE);
			mHistoryCountView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_hide));
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/**
	 * Fetches the relation with the peer using the session token and the peer id. An unusable
	 * answer closes the screen; otherwise it sets mRelation and applies it to the input bar.
	 */
	class RelationTask extends AsyncTask<String, Void, String> {
		private Context context;

		public RelationTask(Context context) {
			this.context = context;
		}

		protected String doInBackground(String... params) {
			return new UserDao(context).getRelationWithUser(params[0], params[1]);
		}

		public void onPostExecute(String json) {
			try {
				if (ChatDetailActivity.this != null && !ChatDetailActivity.this.isFinishing()) {
					getOtherUser(json);
					if (mOtherUser == null) {
						finish();
					} else {
						mRelation = mOtherUser.getUserRelation();
						handleRelation();
						setChatViews();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
