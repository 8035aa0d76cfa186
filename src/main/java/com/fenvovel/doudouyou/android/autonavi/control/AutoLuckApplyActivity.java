/*
 * Drives the sign-up screen for one room event: a header with time, duration and applicant counts,
 * plus four tabs for event comments, female guests, male guests and a single game entry. initView
 * takes the profile and the RoomEvent from the app's temp data, may refresh the event with
 * RoomEventTask, and opens the comment tab. Each tab is built once, on first show, through
 * bInitated, and its pages are loaded by AsyncTasks using a per-tab pageNum and a page size of 25.
 * Applying and posting comments set requestType first, and transactionFinished branches on it.
 * updateApplyStatus keeps the apply button, the game tab, the title button and a calendar entry in
 * step with whether the user has applied.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommentHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.ApplyLoveUserInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.City;
import com.fenvovel.doudouyou.android.autonavi.utility.Comment;
import com.fenvovel.doudouyou.android.autonavi.utility.Creator;
import com.fenvovel.doudouyou.android.autonavi.utility.EventApplication;
import com.fenvovel.doudouyou.android.autonavi.utility.EventApplications;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveActivitys;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.SimpleLoveInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名Activity
 * 
 */
public class AutoLuckApplyActivity extends AbstractCommonActivity {
	/**
	 * Checked in lotItemClickListener against the opposite gender's applicant count: with 4 male
	 * applicants, a female user gets a toast and the game screen does not open.
	 */
	private final int MIN_GUEST_NUM_GAME = 5;// 最少嘉宾数量（达到这个数量才开启游戏）
	/**
	 * Id of the dialog built in onCreateDialog whose yes button calls applyLuck.
	 */
	private final int DIALOG_APPLY = 10000;// 确定报名信息对话框（不带提醒设置信息提示）
	private final int DIALOG_APPLY_SUCCESS = 10001;// 报名成功对话框
	private final int DIALOG_NULL_LUCK_INFO = 10002;// 爱情资料为空对话框
	/**
	 * Passed as the request code to startActivityForResult for ResetLoveInfoActivity and matched
	 * again in onActivityResult.
	 */
	private final int SET_LOVE_INFO = 10003;// 设置爱情资料
	private final int DIALOG_HOST_CANNOT_APPLY = 10004;// 房主不能报名对话框

	/**
	 * The ordinals 0 to 3 index bInitated and pageNum and are compared with curPageIndex, so the
	 * order here must match those four-slot arrays.
	 */
	private enum TabKey {
		ActivityTabKey, FemaleGuestTabKey, MaleGuestTabKey, LotTabKey
	}

	private boolean isFrist = true;// 标记是否第一次进入本界面
	private boolean enableApply = false;// 是否允许报名
	/**
	 * Each init*View method sets its slot to true, so showView builds a tab's adapter and first
	 * load only once.
	 */
	private boolean[] bInitated = { false, false, false, false };// 用来标识对应子Tab是否已经初始化
	/**
	 * emj_btn flips this value and touching the edit field resets it to 0; switchExpSoft reads it
	 * to decide which input to show.
	 */
	private int inputType = 0;// 记录当前输入方式,0系统键盘,1表情
	/**
	 * Row of activityListData drawn with a white background; clicking the same row again sets it
	 * back to -1.
	 */
	private int clickedIndex = -1;// 点击消息图标按中或进入子留言索引
	/**
	 * While this is not -1, sendComment posts to the reply path, and sendBtn's tag carries the id
	 * of the comment being answered.
	 */
	private int replyIndex = -1;// 回复留言索引
	/**
	 * Must be set before a request is sent, because transactionFinished parses the response as a
	 * Comment for 0 and as an EventApplication for 1.
	 */
	private int requestType = -1;// 记录网络请求类型，0发主贴或回复,1,报名
	private int curPageIndex = TabKey.ActivityTabKey.ordinal();// 用来标识当前页面索引
	/**
	 * Next page to request for each tab. Refresh and fresh loads reset it to 1, which also makes
	 * the update methods clear the list. It only goes up when a page actually returned items.
	 */
	private int[] pageNum = { 1, 1, 1, 1 };
	/**
	 * Added to every server time before display, comparison or calendar use. It comes from
	 * SystemSettings.getDatetime, or is 0 when there are no settings.
	 */
	private long timeOffset = 0;// 时间偏移量

	/**
	 * These three stay empty until initCalendar fills them; writeCalendar and cancelCalendar call
	 * it whenever any of them is still empty.
	 */
	private String calendarURL = "";// 日历账户URL
	private String calendarEventURL = "";// 日历事件URL
	private String calendarRemiderURL = "";// 日历提醒URL

	/**
	 * One view shared by the comment and guest lists as their empty-state footer; each
	 * enable*View(true) rewrites its text for the tab being shown.
	 */
	private RelativeLayout noResultLayout = null;// 无搜索结果
	private LayoutInflater layoutInflater = null;// 定义LayoutInflater对象
	/**
	 * Shared load-more footer. It is attached only when the last page came back full, and
	 * DataLoader.loadMore only fetches further pages while a footer is present.
	 */
	private View footerView = null;// 用于加载时显示
	/**
	 * Shows the user's own entry. It is added as a header only to the list matching the user's
	 * gender, and its content stays hidden until an own application is found.
	 */
	private View guestHeaderView = null;// 嘉宾列表头显示本人信息
	/**
	 * Its tag is the target id for sendComment: the room event id for a new post, or a comment id
	 * while replying.
	 */
	private View sendBtn = null;
	private View activityLayoutView = null;
	private ImageView leftImageView = null;// 左头像图
	private ImageView activityImg = null;// tab活动图
	private ImageView femaleGuestImg = null;// tab女嘉宾图
	private ImageView maleGuestImg = null;// tab男嘉宾图
	private ImageView lotImg = null;// tab抓阄图
	private TextView femaleCountView = null;// 女嘉宾数
	private TextView maleCountView = null;// 男嘉宾数
	private TextView activityView = null;// tab活动
	private TextView femaleGuestView = null;// tab女嘉宾
	private TextView maleGuestView = null;// tab男嘉宾
	private TextView lotView = null;// tab抓阄
	private EditText commentView = null;
	private Button inputTypeBtn;
	private Button applyBtn = null;
	private MyListView activityListView = null;
	private MyListView femaleGuestListView = null;
	private MyListView maleGuestListView = null;
	private MyListView lotListView = null;
	private ActivityAdapter activityListAdapter = null;
	private ListAdapter femaleGuestListAdapter = null;
	private ListAdapter maleGuestListAdapter = null;
	private ListAdapter lotListAdapter = null;
	private ExpListManager mExpManager = null;
	private Handler handler = new Handler();

	private Profile profile = null;// 当前玩家
	private RoomEvent roomEvent = null;// 线下活动房间消息
	/**
	 * Each map holds the keys written by addActivity and read by ActivityAdapter.
	 */
	private ArrayList<HashMap<String, Object>> activityListData = new ArrayList<HashMap<String, Object>>();// 橙果活动列表数据
	private ArrayList<HashMap<String, Object>> femaleGuestListData = new ArrayList<HashMap<String, Object>>();// 女嘉宾列表数据
	private ArrayList<HashMap<String, Object>> maleGuestListData = new ArrayList<HashMap<String, Object>>();// 男嘉宾列表数据
	private ArrayList<HashMap<String, Object>> lotListData = new ArrayList<HashMap<String, Object>>();// 抓阄列表项数据

	/**
	 * 添加嘉宾到列表
	 * 
	 * @param position
	 *            : 排名
	 * @param ea
	 *            : 嘉宾信息
	 * @return : Map<String, Object>
	 */
	private HashMap<String, Object> addGuest(int position, EventApplication ea) {
		// Returns null when the entry has no application info; updateGuestListView skips null
		// maps, so such entries get no row.
		HashMap<String, Object> data = null;
		ApplyLoveUserInfo alui = ea.getApplication();
		if (alui != null) {
			data = new HashMap<String, Object>();
			data.put("Key_Index", position);
			String headIcon = alui.getAvatar();
			// An empty avatar URL falls back to a built-in picture: avatar_m for gender 1 and
			// avatar_f for any other value.
			if ("".equals(headIcon)) {
				data.put("Key_HeadIcon", alui.getGender() == 1 ? R.drawable.avatar_m
						: R.drawable.avatar_f);
			} else {
				// Swaps the "origin" segment of the avatar URL for the text "100" before it is
				// stored for the row image.
				headIcon = headIcon.replace("origin", String.valueOf(100));
				data.put("Key_HeadIcon", headIcon);
			}

			// 添加的嘉宾是否有亲友印象
			if (ea.getIsHasFriendImpression() == 1) {
				data.put("Key_ImpressionFlag", R.drawable.s450_ico023);
			}

			data.put("Key_Name", alui.getRealName());
			// The apply time is shifted by timeOffset before formatting, the same way as in the
			// other time displays.
			String applyTime = Utils.TimeToShow(ea.getApplyTime()
					+ AutoLuckApplyActivity.this.timeOffset)
					+ getString(R.string.auto_luck_apply);
			data.put("Key_Time", applyTime);
			String info = Utils.getAge(ea.getBirthday()) + " "
					+ alui.getAddress();
			data.put("Key_Bottom", String.valueOf(info));
			data.put("Key_Sex", alui.getGender() == 1 ? R.drawable.ico_9006
					: R.drawable.ico_9005);
			// Favorer data is only set from a value of 400 upward, so for a value of 350 none of
			// the three favorer keys exists and those row views get no value from this map.
			if (ea.getFavorerValue() >= 400) {
				String favorerFlag = Utils.getFavorerFlag(
						ea.getFavorerValue(), false);
				if (favorerFlag.length() > 0) {
					data.put("Key_FavorerBlank", " ");
					data.put("Key_FavorerFlag", favorerFlag);
				}
				data.put("Key_FavorerCnt", String.valueOf(ea.getFavorerValue()));
			}
			// guestItemClickListener reads this key to open the tapped guest's profile.
			data.put("Key_UserId", alui.getId());
		}
		return data;
	}

	/**
	 * 点击头像显示玩家信息
	 * 
	 * @param uid
	 *            : 点击头像的玩家ID
	 */
	private void showUserProfile(String uid) {
		// The user id goes under "key_userid", the same key used by the head-image branch of
		// onClick.
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, UserProfileActivity.class);
		bundle.putString("key_userid", uid);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private ExpListManager.ExpCallback mImageCallback = new ExpListManager.ExpCallback() {

		@Override
		public void setImage(Drawable image, String name) {
			// Inserts the chosen expression name at the cursor, rebuilds the text through
			// Utils.toExpress, and then puts the cursor after the name. For example, a cursor at 3
			// and a name of length 4 end at 7.
			int selectIndex = commentView.getSelectionStart();
			// 插入某个位置 这也是一种插值的实现方式
			commentView.getText().insert(selectIndex, name);
			commentView.setText(Utils.toExpress(selectIndex,
					commentView.getText(), name));
			commentView.setSelection(selectIndex + name.length());
		}

	};

	private Runnable runExp = new Runnable() {
		public void run() {
			// Hides the header and the tab titles so the expression panel has room, and then shows
			// the panel.
			findViewById(R.id.layout_header).setVisibility(View.GONE);
			findViewById(R.id.layout_tab_title).setVisibility(View.GONE);
			mExpManager.setVisibility(true);
			// Posting itself and then removing its callbacks leaves no further run of this
			// Runnable queued.
			handler.postDelayed(this, 0);
			handler.removeCallbacks(this);
		}
	};

	/**
	 * 切换输入模式，表情或键盘
	 */
	private void switchExpSoft() {
		// Mode 1 shows the expression panel 100 ms later and hides the keyboard. Mode 0 brings the
		// keyboard back and hides the panel. In each mode the button shows the icon of the other
		// mode.
		if (1 == inputType) {
			handler.postDelayed(runExp, 100);
			inputTypeBtn.setBackgroundResource(R.drawable.btn_reply_keyboard);

			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		} else if (0 == inputType) {
			DouDouYouApp.getInstance().showSoftKeyBoard(this);
			mExpManager.setVisibility(false);
			inputTypeBtn.setBackgroundResource(R.drawable.btn_reply_emoji);
		}
	}

	/**
	 * 申请抓阄
	 */
	private void applyLuck() {
		// Setting requestType to 1 makes transactionFinished read the reply as the new
		// EventApplication.
		requestType = 1;
		setLoadingView();
		new LoveFateDao().applyLuck(this, roomEvent.getId(),
				profile.getSessionToken());
	}

	/**
	 * 取消报名
	 */
	private void cancelApplyLuck() {
		setLoadingView();
		// The task receives the event id and session token as strings and parses the id back to a
		// long in the background.
		String[] params = new String[] { String.valueOf(roomEvent.getId()),
				profile.getSessionToken() };
		new CancelApplyTask().execute(params);
	}

	/**
	 * 显示界面
	 * 
	 * @param index
	 *            : 页面索引
	 */
	private void showView(int index) {
		// curPageIndex is set before any init*View runs, because their startTask call chooses the
		// tab to load from curPageIndex.
		curPageIndex = index;
		// Each branch builds its tab on first visit and then makes that tab the only visible one,
		// with the active title colour and marker image.
		if (curPageIndex == TabKey.ActivityTabKey.ordinal()) {
			if (!bInitated[curPageIndex]) {
				initActivityView();
			}
			enableActivityView(true);
			enableFemaleGuestView(false);
			enableMaleGuestView(false);
			enableLotView(false);
		} else if (curPageIndex == TabKey.FemaleGuestTabKey.ordinal()) {
			if (!bInitated[curPageIndex]) {
				initFemaleGuestView();
			}
			enableActivityView(false);
			enableFemaleGuestView(true);
			enableMaleGuestView(false);
			enableLotView(false);
		} else if (curPageIndex == TabKey.MaleGuestTabKey.ordinal()) {
			if (!bInitated[curPageIndex]) {
				initMaleGuestView();
			}
			enableActivityView(false);
			enableFemaleGuestView(false);
			enableMaleGuestView(true);
			enableLotView(false);
		} else if (curPageIndex == TabKey.LotTabKey.ordinal()) {
			if (!bInitated[curPageIndex]) {
				initLotView();
			}

			enableActivityView(false);
			enableFemaleGuestView(false);
			enableMaleGuestView(false);
			enableLotView(true);
		}
	}

	/**
	 * 设置橙果会或舞会详细活动是否可用
	 * 
	 * @param flag
	 *            : true可用，false不可用
	 */
	private void enableActivityView(boolean flag) {
		// Because noResultLayout is shared, enabling a tab also rewrites the empty-state text for
		// that tab.
		activityLayoutView.setVisibility(flag ? View.VISIBLE : View.GONE);
		activityView.setTextColor(flag ? 0xff0fa3a0 : 0xff9a9a9a);
		activityImg.setVisibility(flag ? View.VISIBLE : View.GONE);
		if (flag) {
			TextView noResultView = ((TextView) noResultLayout
					.findViewById(R.id.noresult));
			noResultView.setText(R.string.auto_luck_no_activity);
		}
	}

	/**
	 * 设置女嘉宾是否可用
	 * 
	 * @param flag
	 *            : true可用，false不可用
	 */
	private void enableFemaleGuestView(boolean flag) {
		femaleGuestListView.setVisibility(flag ? View.VISIBLE : View.GONE);
		femaleGuestView.setTextColor(flag ? 0xff0fa3a0 : 0xff9a9a9a);
		femaleGuestImg.setVisibility(flag ? View.VISIBLE : View.GONE);
		if (flag) {
			TextView noResultView = ((TextView) noResultLayout
					.findViewById(R.id.noresult));
			noResultView.setText(R.string.auto_luck_no_female_guest);
		}
	}

	/**
	 * 设置男嘉宾是否可用
	 * 
	 * @param flag
	 *            : true可用，false不可用
	 */
	private void enableMaleGuestView(boolean flag) {
		maleGuestListView.setVisibility(flag ? View.VISIBLE : View.GONE);
		maleGuestView.setTextColor(flag ? 0xff0fa3a0 : 0xff9a9a9a);
		maleGuestImg.setVisibility(flag ? View.VISIBLE : View.GONE);
		if (flag) {
			TextView noResultView = ((TextView) noResultLayout
					.findViewById(R.id.noresult));
			noResultView.setText(R.string.auto_luck_no_male_guest);
		}
	}

	/**
	 * 设置抓阄可用
	 * 
	 * @param flag
	 *            : true可用，false不可用
	 */
	private void enableLotView(boolean flag) {
		lotListView.setVisibility(flag ? View.VISIBLE : View.GONE);
		lotView.setTextColor(flag ? 0xff0fa3a0 : 0xff9a9a9a);
		lotImg.setVisibility(flag ? View.VISIBLE : View.GONE);
		if (flag) {
			TextView noResultView = ((TextView) noResultLayout
					.findViewById(R.id.noresult));
			noResultView.setText(R.string.auto_luck_no_guest_for_game);
		}
	}

	/**
	 * 开始线下互动任务
	 */
	class RoomEventTask extends AsyncTask<String, Void, RoomEvent> {
		/**
		 * Refreshes the applicant counts and the user's own application for the current room
		 * event.
		 */
		private Context context;

		public RoomEventTask(Context context) {
			this.context = context;
		}

		@Override
		protected RoomEvent doInBackground(String... params) {
			RoomEvent re = null;
			// When bStopUpdate is set no request is made and null is returned, which onPostExecute
			// treats like a deleted room.
			if (!bStopUpdate) {
				LoveFateDao loveFateDao = new LoveFateDao();
				re = loveFateDao.getRoomEvent(roomEvent.getId());
			}
			return re;
		}

		@Override
		public void onPostExecute(RoomEvent result) {
			try {
				if (AutoLuckApplyActivity.this == null
						|| AutoLuckApplyActivity.this.isFinishing()) {
					return;
				}
				// Clears bStopUpdate on every completion that is not skipped, so later tasks fetch
				// again.
				bStopUpdate = false;
				// A null result shows the "room deleted" toast and closes the screen.
				if (result == null) {
					Utils.showToast(
							AutoLuckApplyActivity.this,
							getString(R.string.auto_luck_room_deleted),
							Toast.LENGTH_LONG, -1);

					AutoLuckApplyActivity.this.finish();
				} else {
					// Only the counts and the own application are copied into the existing
					// roomEvent; the rest of the object stays as it was. The title is rebuilt as
					// city name followed by room name.
					roomEvent
							.setLuckTitle(roomEvent.getRoom().getCity().getName()
									+ roomEvent.getRoom().getName());
					roomEvent.setApplicationFemaleSize(result
							.getApplicationFemaleSize());
					roomEvent.setApplicationMaleSize(result
							.getApplicationMaleSize());
					roomEvent.setCurrentApplication(result
							.getCurrentApplication());
					updateRoomEvent();
					// The presence of an own application decides the apply button, the game tab
					// and the calendar entry through updateApplyStatus.
					boolean hasApply = roomEvent.getCurrentApplication() == null ? false
							: true;
					updateApplyStatus(enableApply, hasApply);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始请求橙果会或舞会消息任务
	 */
	class ActivityTask extends AsyncTask<String, Void, LoveActivitys> {
		private Context context;

		public ActivityTask(Context context) {
			this.context = context;
		}

		@Override
		protected LoveActivitys doInBackground(String... params) {
			LoveActivitys loveActivitys = null;
			if (!bStopUpdate) {
				LoveFateDao loveFateDao = new LoveFateDao();
				// The params are, in order: event id, page size, page number and session token, as
				// built by startActivityTask.
				loveActivitys = loveFateDao.getLoveActivitys(
						Long.parseLong(params[0]), Integer.parseInt(params[1]),
						Integer.parseInt(params[2]), params[3]);
			}
			return loveActivitys;
		}

		@Override
		public void onPostExecute(LoveActivitys result) {
			if (AutoLuckApplyActivity.this == null
					|| AutoLuckApplyActivity.this.isFinishing()) {
				return;
			}
			// The footer spinner is stopped before anything else, so even a skipped result ends
			// the load-more state.
			updateFootViewStatus(false, TabKey.ActivityTabKey.ordinal());
			// When bStopUpdate was set the result is dropped, and only the loading view and
			// pull-to-refresh state are cleared.
			if (bStopUpdate) {
				bStopUpdate = false;
				hideLoadingView();
				activityListView.onRefreshComplete();
			} else {
				updateActivityListView(result);
			}
		}
	}

	/**
	 * 开始请求嘉宾数据任务
	 */
	class GuestTask extends AsyncTask<String, Void, EventApplications> {
		/**
		 * Defaults to the female tab and is only replaced from params[5] when doInBackground
		 * actually fetches, so a skipped run reports to the female list.
		 */
		private int tabIndex = TabKey.FemaleGuestTabKey.ordinal();
		private Context context;

		public GuestTask(Context context) {
			this.context = context;
		}

		@Override
		protected EventApplications doInBackground(String... params) {
			EventApplications ea = null;
			if (!bStopUpdate) {
				tabIndex = Integer.parseInt(params[5]);
				LoveFateDao loveFateDao = new LoveFateDao();
				// The params are, in order: event id, page size, page, gender filter query and
				// session token, as built by startGuestTask.
				ea = loveFateDao.getRoomEventGuest(Long.parseLong(params[0]),
						Integer.parseInt(params[1]),
						Integer.parseInt(params[2]), params[3], params[4]);
			}
			return ea;
		}

		@Override
		public void onPostExecute(EventApplications result) {
			if (AutoLuckApplyActivity.this == null
					|| AutoLuckApplyActivity.this.isFinishing()) {
				return;
			}
			updateFootViewStatus(false, tabIndex);
			if (bStopUpdate) {
				bStopUpdate = false;
				hideLoadingView();
				// Picks the list whose refresh must be completed when the result is dropped.
				MyListView view = femaleGuestListView;
				if (tabIndex == AutoLuckApplyActivity.TabKey.MaleGuestTabKey
						.ordinal()) {
					view = maleGuestListView;
				}
				view.onRefreshComplete();
			} else {
				// A live result goes to updateGuestListView together with the tab it was requested
				// for.
				updateGuestListView(result, tabIndex);
			}
		}
	}

	/**
	 * 取消报名任务
	 */
	private class CancelApplyTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... parameters) {
			LoveFateDao loveFateDao = new LoveFateDao();
			// Returns the DAO's success flag for cancelling the user's application to this event.
			return loveFateDao.cancelApplyLuck(Long.parseLong(parameters[0]),
					parameters[1]);
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (AutoLuckApplyActivity.this == null
					|| AutoLuckApplyActivity.this.isFinishing()) {
				return;
			}
			hideLoadingView();
			if (result) {
				// On success the local state is rolled back: the own application is cleared and
				// the count for the user's gender drops by one, for example 8 male applicants
				// become 7.
				roomEvent.setCurrentApplication(null);
				int tabIndex = TabKey.FemaleGuestTabKey.ordinal();
				// Gender 1 maps to the male tab and male count; any other value maps to the female
				// ones.
				if (profile.getUser().getGender() == 1) {
					tabIndex = TabKey.MaleGuestTabKey.ordinal();
					roomEvent.setApplicationMaleSize(roomEvent
							.getApplicationMaleSize() - 1);
				} else {
					roomEvent.setApplicationFemaleSize(roomEvent
							.getApplicationFemaleSize() - 1);
				}
				updateRoomEvent();
				boolean hasApply = roomEvent.getCurrentApplication() == null ? false
						: true;
				// With no application, updateApplyStatus hides the game tab and title button and
				// removes the calendar entry.
				updateApplyStatus(enableApply, hasApply);

				// The user's own guest list is reloaded from page 1 only if it has been built;
				// otherwise it loads fresh when first shown.
				if (bInitated[tabIndex]) {
					pageNum[tabIndex] = 1;
					startGuestTask(false, tabIndex);
				}
				// The game tab becomes hidden once the user is no longer applied, so a user
				// viewing it is moved to the comment tab.
				if (curPageIndex == TabKey.LotTabKey.ordinal()) {
					AutoLuckApplyActivity.this
							.showView(TabKey.ActivityTabKey.ordinal());
				}
			} else {
				Utils.showToast(AutoLuckApplyActivity.this,
						getString(R.string.send_failure_text),
						Toast.LENGTH_SHORT, -1);
			}
		}
	}

	/**
	 * 列表加载更多
	 */
	private class DataLoader implements IDataLoader {
		/**
		 * Tab ordinal this loader serves; the game tab has no pages, so its value matches no list.
		 */
		private int pageIndex;

		public DataLoader(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		@Override
		public void loadMore() {
			MyListView listView = null;
			if (pageIndex == TabKey.ActivityTabKey.ordinal()) {
				listView = activityListView;
			} else if (pageIndex == TabKey.FemaleGuestTabKey.ordinal()) {
				listView = femaleGuestListView;
			} else if (pageIndex == TabKey.MaleGuestTabKey.ordinal()) {
				listView = maleGuestListView;
			}
			// 有底部加载视图时才加载下一页
			if (listView != null && listView.getFooterViewsCount() > 0) {
				startTask(false, pageIndex);
				updateFootViewStatus(true, pageIndex);
			}
		}
	}

	/**
	 * 开始请求数据任务
	 * 
	 * @param isLoad
	 *            : 是否需要加载框
	 * @param tabIndex
	 *            : 子Tab索引
	 */
	private void startTask(boolean isLoad, int tabIndex) {
		// The choice is made from curPageIndex, so callers must have switched curPageIndex to the
		// tab they want to load.
		if (curPageIndex == TabKey.ActivityTabKey.ordinal()) {
			startActivityTask(isLoad);
		} else if (curPageIndex == TabKey.FemaleGuestTabKey.ordinal()
				|| curPageIndex == TabKey.MaleGuestTabKey.ordinal()) {
			startGuestTask(isLoad, curPageIndex);
		}
	}

	/**
	 * 开始请求活动消息线程
	 * 
	 * @param isLoad
	 *            : 是否需要显示加载框
	 */
	private void startActivityTask(boolean isLoad) {
		if (isLoad) {
			setLoadingView();
		}
		// The page size of 25 matches the cnt >= 25 test in updateActivityListView that decides
		// whether more pages exist.
		String[] params = new String[4];
		params[0] = String.valueOf(roomEvent.getId());
		params[1] = String.valueOf(25);
		params[2] = String.valueOf(pageNum[TabKey.ActivityTabKey.ordinal()]);
		params[3] = profile.getSessionToken();

		ActivityTask activityTask = new ActivityTask(this);
		activityTask.execute(params);
	}

	/**
	 * 开始请求嘉宾线程
	 * 
	 * @param isLoad
	 *            : 是否需要显示加载框
	 */
	private void startGuestTask(boolean isLoad, int tabIndex) {
		if (isLoad) {
			setLoadingView();
		}
		// For the female tab on page 2 this builds, in order: id, "25", "2",
		// "&pageFilter=gender==0", token, "1".
		String[] params = new String[7];
		params[0] = String.valueOf(roomEvent.getId());
		params[1] = String.valueOf(25);
		params[2] = String.valueOf(pageNum[tabIndex]);
		// The filter keeps only the requested gender: gender==0 for the female tab and gender==1
		// for the male tab.
		String femaleCondition = "gender==";
		if (tabIndex == TabKey.FemaleGuestTabKey.ordinal()) {
			femaleCondition += "0";// 获取女嘉宾时，过滤掉男嘉宾数据
		} else {
			femaleCondition += "1";// 获取男嘉宾时，过滤掉女嘉宾数据
		}
		params[3] = "&pageFilter=" + femaleCondition;
		params[4] = profile.getSessionToken();
		// The tab index travels with the request so GuestTask can update the right list when it
		// returns.
		params[5] = String.valueOf(tabIndex);

		GuestTask gTask = new GuestTask(this);
		gTask.execute(params);
	}

	private void initView() {
		try {
			// The RoomEvent comes from the app's temp data; any failure in this method, such as a
			// missing event, is printed and closes the screen.
			profile = DouDouYouApp.getInstance().getCurrentProfile();
			roomEvent = (RoomEvent) DouDouYouApp.getInstance().getTempData();
			SystemSettings systemSettings = DouDouYouApp.getInstance()
					.getSystemSettings();
			// A missing SystemSettings leaves the offset at 0, so server times are shown as they
			// are.
			timeOffset = systemSettings == null ? 0 : systemSettings
					.getDatetime();

			enableApply = Utils.canApply(roomEvent.getRoom());
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Both footers are created without a parent so they can be moved between lists with
			// add and remove.
			noResultLayout = (RelativeLayout) layoutInflater.inflate(
					R.layout.item_noresult, null);
			noResultLayout.findViewById(R.id.no_image).setVisibility(View.GONE);
			footerView = layoutInflater
					.inflate(R.layout.item_loading, null);
			// Marks the view as the load-more footer.
			footerView.setTag("load_more_tag");
			guestHeaderView = layoutInflater.inflate(R.layout.luck_guest_head,
					null);
			guestHeaderView.findViewById(R.id.layout_header_content)
					.setVisibility(View.GONE);

			applyBtn = (Button) findViewById(R.id.apply_button);

			applyBtn.setOnClickListener(this);

			// The title and list views must be looked up before showView, because the enable*View
			// methods and updateApplyStatus use them directly.
			initListTitle();
			initListView();

			// Callers can pass need_reload=false to skip the refresh; when the extra is absent the
			// event is reloaded.
			boolean need = getIntent().getBooleanExtra("need_reload", true);
			if (need) {
				new RoomEventTask(this).execute();
			}

			showView(TabKey.ActivityTabKey.ordinal());
			updateRoomEvent();
			// Uses the application already in the passed RoomEvent, and RoomEventTask may correct
			// it once its reply arrives.
			boolean isApply = roomEvent.getCurrentApplication() == null ? false
					: true;
			updateApplyStatus(enableApply, isApply);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * 初始化列表标题
	 */
	private void initListTitle() {
		// Each tab title routes its click to onClick, which calls showView only when that tab is
		// not already current.
		activityView = (TextView) findViewById(R.id.text_activity);
		activityView.setOnClickListener(this);
		activityImg = (ImageView) findViewById(R.id.img_activity);

		femaleGuestView = (TextView) findViewById(R.id.text_female_guest);
		femaleGuestView.setOnClickListener(this);
		femaleGuestImg = (ImageView) findViewById(R.id.img_female_guest);

		maleGuestView = (TextView) findViewById(R.id.text_male_guest);
		maleGuestView.setOnClickListener(this);
		maleGuestImg = (ImageView) findViewById(R.id.img_male_guest);

		lotView = (TextView) findViewById(R.id.text_lot);
		lotView.setOnClickListener(this);
		lotImg = (ImageView) findViewById(R.id.img_lot);
	}

	/**
	 * 初始化列表视图
	 */
	private void initListView() {
		activityLayoutView = findViewById(R.id.input_list_view);
		activityListView = (MyListView) findViewById(R.id.list_view);
		femaleGuestListView = (MyListView) findViewById(R.id.listView2);
		maleGuestListView = (MyListView) findViewById(R.id.listView3);
		// The game list is looked up here, before its tab is built, so updateApplyStatus can hide
		// or show it from the start.
		lotListView = (MyListView) findViewById(R.id.listView4);
	}

	/**
	 * 初始化橙果会或舞会消息列表
	 */
	private void initActivityView() {
		// Maps the four keys written by addActivity onto the row's head image, name, comment and
		// time views.
		activityListAdapter = new ActivityAdapter(
				AutoLuckApplyActivity.this,
				activityListData,
				R.layout.item_activity_comment,
				new String[] { "Image_CreatorHeadIcon", "Text_CreatorName",
						"Text_Comment", "Text_CreateTime" },
				new int[] { R.id.image_head, R.id.textview_name,
						R.id.comment, R.id.comment_time }, activityListView);

		activityListView.setAdapter(activityListAdapter);
		activityListView.setDividerHeight(1);
		activityListView
				.setDataLoader(new DataLoader(TabKey.ActivityTabKey.ordinal()));
		activityListView.setonRefreshListener(refreshListener);

		final View activityRootView = findViewById(R.id.root_layout);
		// A root-to-window height gap above 100 is taken as an open soft keyboard and hides the
		// header and tabs. With no gap they hide only while the expression panel is shown, and
		// otherwise come back.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) {
							findViewById(R.id.layout_header).setVisibility(
									View.GONE);
							findViewById(R.id.layout_tab_title).setVisibility(
									View.GONE);
						} else {
							if (mExpManager.getExpView().isShown()) {
								findViewById(R.id.layout_header).setVisibility(
										View.GONE);
								findViewById(R.id.layout_tab_title)
										.setVisibility(View.GONE);
							} else {
								findViewById(R.id.layout_header).setVisibility(
										View.VISIBLE);
								findViewById(R.id.layout_tab_title)
										.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		// The forward button of the shared input layout is not used on this screen.
		findViewById(R.id.forward_btn).setVisibility(View.GONE);

		inputTypeBtn = (Button) findViewById(R.id.emj_btn);
		inputTypeBtn.setOnClickListener(this);

		commentView = ((EditText) findViewById(R.id.comment_edit));
		// Touching the edit field while in expression mode switches back to keyboard mode.
		// Returning false lets the EditText still handle the touch.
		commentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.comment_edit) {
					if (inputType != 0) {
						inputType = 0;
						switchExpSoft();
					}
				} else {
					inputType = 1;
					if (v.getId() == R.id.keyboard_btn) {
						if (inputType != 0) {
							DouDouYouApp.getInstance().hideSoftKeyBoard(
									AutoLuckApplyActivity.this);
						}
					} else {
						mExpManager.setVisibility(false);
						DouDouYouApp.getInstance().hideSoftKeyBoard(
								AutoLuckApplyActivity.this);
					}
				}
				return false;
			}
		});

		sendBtn = findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		// By default the send button targets the room event itself, so a new post goes to the
		// event's trends.
		sendBtn.setTag(Long.valueOf(roomEvent.getId()));

		// The expression panel inserts into commentView through mImageCallback and is placed in
		// layout_addview.
		mExpManager = new ExpListManager(this, mImageCallback, commentView);
		((LinearLayout) findViewById(R.id.layout_addview)).addView(
				mExpManager.getExpView(), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Runs with a loading view; curPageIndex already equals the comment tab because showView
		// set it.
		startTask(true, TabKey.ActivityTabKey.ordinal());

		// The flag is set only after the first load has been started.
		bInitated[TabKey.ActivityTabKey.ordinal()] = true;
	}

	/**
	 * 初始化女嘉宾列表
	 */
	private void initFemaleGuestView() {
		// Rows bind rank, avatar, apply time, impression mark, name, sex icon, age and address,
		// and the favorer fields from addGuest.
		femaleGuestListAdapter = new MyAdapter(this, femaleGuestListData,
				R.layout.item_luck_person, new String[] { "Key_Index",
						"Key_HeadIcon", "Key_Time", "Key_ImpressionFlag",
						"Key_Name", "Key_Sex", "Key_Bottom", "Key_FavorerBlank",
						"Key_FavorerFlag", "Key_FavorerCnt" }, new int[] {
						R.id.text_ranking, R.id.img_head, R.id.text_top,
						R.id.impression_flag, R.id.text_name, R.id.img_sex,
						R.id.text_bottom, R.id.text_blank,
						R.id.text_favorer_flag, R.id.text_favorer },
				femaleGuestListView);

		// Only a female user (gender 0) gets the own-entry header on this list. It is added before
		// setAdapter, which older ListView versions require.
		if (profile.getUser().getGender() == 0) {
			femaleGuestListView.addHeaderView(guestHeaderView);
		}

		femaleGuestListView.setAdapter(femaleGuestListAdapter);
		femaleGuestListView.setDividerHeight(0);
		femaleGuestListView.setOnItemClickListener(guestItemClickListener);
		femaleGuestListView.setDataLoader(new DataLoader(
				TabKey.FemaleGuestTabKey.ordinal()));
		femaleGuestListView.setonRefreshListener(refreshListener);

		// The flag is set before the load starts.
		bInitated[TabKey.FemaleGuestTabKey.ordinal()] = true;
		startTask(true, TabKey.FemaleGuestTabKey.ordinal());
	}

	/**
	 * 初始化男嘉宾列表
	 */
	private void initMaleGuestView() {
		maleGuestListAdapter = new MyAdapter(this, maleGuestListData,
				R.layout.item_luck_person, new String[] { "Key_Index",
						"Key_HeadIcon", "Key_Time", "Key_ImpressionFlag",
						"Key_Name", "Key_Sex", "Key_Bottom", "Key_FavorerBlank",
						"Key_FavorerFlag", "Key_FavorerCnt" }, new int[] {
						R.id.text_ranking, R.id.img_head, R.id.text_top,
						R.id.impression_flag, R.id.text_name, R.id.img_sex,
						R.id.text_bottom, R.id.text_blank,
						R.id.text_favorer_flag, R.id.text_favorer },
				maleGuestListView);

		// Only a male user (gender 1) gets the own-entry header on this list, added before
		// setAdapter.
		if (profile.getUser().getGender() == 1) {
			maleGuestListView.addHeaderView(guestHeaderView);
		}

		maleGuestListView.setAdapter(maleGuestListAdapter);
		maleGuestListView.setDividerHeight(0);
		maleGuestListView.setOnItemClickListener(guestItemClickListener);
		maleGuestListView.setDataLoader(new DataLoader(
				TabKey.MaleGuestTabKey.ordinal()));
		maleGuestListView.setonRefreshListener(refreshListener);

		bInitated[TabKey.MaleGuestTabKey.ordinal()] = true;
		startTask(true, TabKey.MaleGuestTabKey.ordinal());
	}

	/**
	 * 初始化抓阄项
	 */
	private void initLotView() {
		// The game list has one fixed row built by updateLotListView and no paging or refresh.
		lotListAdapter = new MyAdapter(this, lotListData,
				R.layout.item_lot, new String[] { "Key_Image" },
				new int[] { R.id.imageView }, lotListView);

		lotListView.setAdapter(lotListAdapter);
		lotListView.setDividerHeight(0);
		lotListView.setOnItemClickListener(lotItemClickListener);

		bInitated[TabKey.LotTabKey.ordinal()] = true;
		updateLotListView();
	}

	/**
	 * Plain ListAdapter used for the guest and game lists.
	 */
	class MyAdapter extends ListAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}

	/**
	 * Adds per-row highlight, reply marker, click and copy handling on top of the base binding.
	 */
	class ActivityAdapter extends ListAdapter {

		Context mContext = null;

		public ActivityAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
			this.mContext = context;
		}

		/**
		 * 初始化消息项
		 * 
		 * @param commentView
		 *            : 当前消息项视图
		 * @param position
		 *            : 消息项索引
		 */
		private void initCommentView(View commentView, final int position) {
			// The position indexes activityListData directly, because the adapter was built over
			// that list.
			final Map<String, Object> data = (Map<String, Object>) activityListData
					.get(position);

			// Only the row at clickedIndex is white; every other row uses the grey background.
			if (position == clickedIndex) {
				commentView.setBackgroundColor(Color.WHITE);
			} else {
				commentView.setBackgroundColor(0xfff2f2f2);
			}

			ImageView promptView = (ImageView) commentView
					.findViewById(R.id.prompt_view);
			promptView.setVisibility(View.VISIBLE);
			// The row currently chosen as the reply target shows s450_btn007, and the others show
			// s450_btn006.
			promptView
					.setImageResource(position == replyIndex ? R.drawable.s450_btn007
							: R.drawable.s450_btn006);

			initData(data, commentView);

			// The position is stored as a tag on each clickable part so mOnclickListener can tell
			// which row was tapped.
			commentView.findViewById(R.id.textview_name).setTag(
					Integer.valueOf(position));
			commentView.findViewById(R.id.textview_name).setOnClickListener(
					mOnclickListener);

			commentView.findViewById(R.id.comment)
					.setTag(Integer.valueOf(position));
			commentView.findViewById(R.id.comment).setOnClickListener(
					mOnclickListener);

			commentView.findViewById(R.id.comment_time).setTag(
					Integer.valueOf(position));
			commentView.findViewById(R.id.comment_time).setOnClickListener(
					mOnclickListener);
			commentView.findViewById(R.id.layout_right).setTag(
					Integer.valueOf(position));
			commentView.findViewById(R.id.layout_right).setOnClickListener(
					mOnclickListener);
			commentView.findViewById(R.id.layout_parent).setTag(
					Integer.valueOf(position));
			commentView.findViewById(R.id.prompt_view).setTag(
					Integer.valueOf(position));
			commentView.findViewById(R.id.prompt_view).setOnClickListener(
					mOnclickListener);
			commentView.findViewById(R.id.top_layout).setTag(
					Integer.valueOf(position));
			commentView.findViewById(R.id.top_layout).setOnClickListener(
					mOnclickListener);

			// A click on the row itself reaches mOnclickListener with the row's own id, which its
			// switch does not handle.
			commentView.setOnClickListener(mOnclickListener);

			commentView.findViewById(R.id.textview_name)
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// Long press on the name offers to copy the comment body stored under
							// Text_Title.
							String title = activityListData.get(position)
									.get("Text_Title").toString();
							if (title != null && !"".equals(title)) {
								showCopyConfirmDlg(R.string.copy_title,
										R.array.copy_comment, title);
							}
							return false;
						}

					});

			commentView.findViewById(R.id.comment).setOnLongClickListener(
					new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// Long press on the second line copies the reply text, which only
							// replies have.
							String title = activityListData.get(position)
									.get("Text_Comment").toString();
							if (title != null && !"".equals(title)) {
								showCopyConfirmDlg(R.string.copy_title,
										R.array.copy_comment, title);
							}
							return false;
						}

					});

			// The head area carries the creator id, and the activity's onClick uses that tag to
			// open the creator's profile.
			View layoutHead = commentView.findViewById(R.id.layout_imghead);
			if (null != layoutHead) {
				layoutHead.setTag(data.get("Comment_CreatorId"));
				layoutHead.setOnClickListener(AutoLuckApplyActivity.this);
			}
		}

		/**
		 * 初始化数据
		 * 
		 * @param data
		 *            : 当前留言信息
		 * @param convertView
		 *            : 留言视图
		 */
		private void initData(Map<String, Object> data, View convertView) {
			Object obj = data.get("Image_CreatorHeadIcon");
			// An Integer means addActivity stored a built-in avatar. Otherwise the value is a URL:
			// avatar_f is shown first and Utils.loadImage is asked to load the URL into the same
			// view.
			if (null != obj && obj instanceof Integer) {
				((ImageView) convertView.findViewById(R.id.image_head))
						.setImageResource(Integer.parseInt(obj.toString()));
			} else {
				((ImageView) convertView.findViewById(R.id.image_head))
						.setImageResource(R.drawable.avatar_f);
				Utils.loadImage((ImageView) convertView
						.findViewById(R.id.image_head), obj.toString(), false,
						false);
			}
			((TextView) convertView.findViewById(R.id.textview_name)).setText(Html
					.fromHtml(data.get("Text_CreatorName").toString()));

			((TextView) convertView.findViewById(R.id.textview_name))
					.setFocusable(true);
			((TextView) convertView.findViewById(R.id.textview_name))
					.setMovementMethod(LinkMovementMethod.getInstance());
			((TextView) convertView.findViewById(R.id.textview_name)).setText(Utils
					.StringToCharSequence(((TextView) convertView
							.findViewById(R.id.textview_name)).getText(),
							mContext));

			// 没有回复或转发时，不显示第二文本
			obj = data.get("Text_Comment");
			// The second line is shown only for a non-empty Text_Comment, so plain posts have a
			// single line.
			if (null != obj && obj.toString().length() > 0) {
				String contentStr = obj.toString();
				((TextView) convertView.findViewById(R.id.comment)).setText(Utils
						.StringToCharSequence(contentStr));
				convertView.findViewById(R.id.comment).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.comment)
						.setVisibility(View.GONE);
			}

			((TextView) convertView.findViewById(R.id.comment_time)).setText(data
					.get("Text_CreateTime").toString());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			initCommentView(v, position);
			return v;
		}
	}

	/**
	 * 更新活动相关消息项
	 * 
	 * @param loveActivitys
	 */
	private void updateActivityListView(LoveActivitys loveActivitys) {
		try {
			// Page 1 means a fresh load or refresh, so the old comments are dropped before the new
			// page is appended.
			if (pageNum[TabKey.ActivityTabKey.ordinal()] == 1) {
				activityListData.clear();
			}

			if (null != loveActivitys && null != loveActivitys.getComment()
					&& loveActivitys.getComment().size() != 0) {
				List<Comment> lc = loveActivitys.getComment();
				// The page counter only advances when comments arrived, so an empty reply leaves
				// the same page to request again.
				pageNum[TabKey.ActivityTabKey.ordinal()]++;

				int cnt = lc.size();
				for (int i = 0; i < cnt; i++) {
					addActivity(lc.get(i), false);
				}
				activityListAdapter.setCurrentAllItem(activityListData.size());

				// Both footers are removed first so the list never holds both or holds one twice.
				activityListView.removeFooterView(footerView);
				activityListView.removeFooterView(noResultLayout);
				// Only a full page of 25 suggests more data and gets the load-more footer; 10
				// comments, for example, end paging.
				if (cnt >= 25) {
					activityListView.addFooterView(footerView);
				}
			} else {
				// An empty reply while connected means there is no more data, and the empty-state
				// footer appears only if this was the first page; without a connection a
				// load-failure toast is shown instead.
				if (DouDouYouApp
						.getInstance().getCurrentConnectState()) {
					try {
						activityListView.removeFooterView(footerView);
						activityListView.removeFooterView(noResultLayout);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (pageNum[TabKey.ActivityTabKey.ordinal()] == 1) {
						activityListView.addFooterView(noResultLayout, null,
								false);
					}
				} else {
					Utils.showToast(
							AutoLuckApplyActivity.this,
							getString(R.string.loading_failure),
							Toast.LENGTH_SHORT, -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block, so the item count, loading view and refresh state are reset
		// even when filling the list threw.
		activityListAdapter.setCurrentAllItem(activityListData.size());
		hideLoadingView();
		activityListView.onRefreshComplete();
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Removing the success dialog means the next showDialog builds it again in onCreateDialog,
		// with the current start time and the user's gender.
		case DIALOG_APPLY_SUCCESS:
			removeDialog(id);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新女嘉宾或男嘉宾列表
	 * 
	 * @param applications
	 *            : 报名列表
	 * @param tabIndex
	 *            : 子tab索引
	 */
	private void updateGuestListView(EventApplications applications,
			int tabIndex) {
		MyListView listView = null;
		ArrayList<HashMap<String, Object>> listData = null;
		ListAdapter listAdapter = null;
		boolean updated = false;
		// Picks the list, data and adapter for the tab; any other tab index returns at once and
		// changes nothing.
		if (tabIndex == TabKey.FemaleGuestTabKey.ordinal()) {
			listView = femaleGuestListView;
			listData = femaleGuestListData;
			listAdapter = femaleGuestListAdapter;
		} else if (tabIndex == TabKey.MaleGuestTabKey.ordinal()) {
			listView = maleGuestListView;
			listData = maleGuestListData;
			listAdapter = maleGuestListAdapter;
		} else {
			return;
		}

		// A first-page load clears the rows and resets the adapter count before the new page is
		// added.
		if (pageNum[tabIndex] == 1) {
			listData.clear();
			listAdapter.setCurrentAllItem(0);
		}

		if (null != applications && null != applications.getEventApplication()
				&& applications.getEventApplication().size() != 0) {
			// 第一页有自己的数据，更新自己的排名信息
			if (pageNum[tabIndex] == 1
					&& (profile.getUser().getGender() == 0
							&& tabIndex == TabKey.FemaleGuestTabKey.ordinal() || profile
							.getUser().getGender() == 1
							&& tabIndex == TabKey.MaleGuestTabKey.ordinal())) {
				if (applications.getCurrentUserApplication() != null) {
					roomEvent.setCurrentApplication(applications
							.getCurrentUserApplication());
					updated = true;

					initSelfGuest(applications.getCurrentUserApplication());
					guestHeaderView.findViewById(R.id.layout_header_content)
							.setVisibility(View.VISIBLE);
				} else {
					roomEvent.setCurrentApplication(null);
					guestHeaderView.findViewById(R.id.layout_header_content)
							.setVisibility(View.GONE);
				}
			}
			// Advances to the next page only when entries arrived.
			pageNum[tabIndex]++;
			List<EventApplication> data = applications.getEventApplication();
			int cnt = data.size();
			int position = listData.size();
			for (int i = 0; i < cnt; i++) {
				// Ranks continue across pages: with 25 rows already shown, the third entry of the
				// next page gets rank 28.
				HashMap<String, Object> map = addGuest(position + i + 1,
						data.get(i));
				if (null != map) {
					listData.add(map);
				}
			}

			// Sets the count to -1 first and then to the real size.
			listAdapter.setCurrentAllItem(-1);
			listAdapter.setCurrentAllItem(listData.size());

			try {
				listView.removeFooterView(footerView);
				listView.removeFooterView(noResultLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A full page of 25 adds the load-more footer as a non-selectable row.
			if (cnt >= 25) {
				listView.addFooterView(footerView, null, false);
			}
		} else {
			if (DouDouYouApp.getInstance()
					.getCurrentConnectState()) {
				try {
					listView.removeFooterView(footerView);
					listView.removeFooterView(noResultLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty list while connected shows the empty-state footer, and on the user's
				// own gender list it also clears the own application and hides the header.
				if (listData.size() == 0) {
					if (profile.getUser().getGender() == 0
							&& tabIndex == TabKey.FemaleGuestTabKey.ordinal()
							|| profile.getUser().getGender() == 1
							&& tabIndex == TabKey.MaleGuestTabKey.ordinal()) {
						roomEvent.setCurrentApplication(null);
						guestHeaderView.findViewById(R.id.layout_header_content)
								.setVisibility(View.GONE);
					}
					listView.addFooterView(noResultLayout, null, false);
					if (profile.getUser().getGender() == 0
							&& tabIndex == TabKey.FemaleGuestTabKey.ordinal()
							|| profile.getUser().getGender() == 1
							&& tabIndex == TabKey.MaleGuestTabKey.ordinal()) {
						roomEvent.setCurrentApplication(null);
					}
				}
			} else {
				// Without a connection the list is kept as it is and only a toast is shown.
				Utils.showToast(AutoLuckApplyActivity.this,
						getString(R.string.loading_failure), Toast.LENGTH_SHORT,
						-1);
			}
		}
		hideLoadingView();
		listView.onRefreshComplete();

		// Any non-null reply, even an empty one, overwrites the tab's applicant count with its
		// total and refreshes the header.
		if (null != applications) {
			if (tabIndex == TabKey.FemaleGuestTabKey.ordinal()) {
				roomEvent.setApplicationFemaleSize(applications.getCount());
			} else {
				roomEvent.setApplicationMaleSize(applications.getCount());
			}
			updateRoomEvent();
		}

		// When a new own application was found on the visible tab, showView runs again for that
		// tab.
		if (updated && curPageIndex == tabIndex) {
			showView(curPageIndex);
		}
	}

	/**
	 * 更新标题信息
	 */
	private void updateRoomEvent() {
		// Colour and icon used on an applicant count once that gender has reached its maximum.
		int defaultFlagIcon = R.drawable.v452_room_008;
		int defaultFlagColor = 0xfff26522;

		((TextView) findViewById(R.id.text_titile)).setText(roomEvent
				.getLuckTitle());
		leftImageView = ((ImageView) findViewById(R.id.img_head));
		Utils.loadImage(leftImageView, roomEvent.getRoom().getLogo(),
				100, true, false);

		((TextView) findViewById(R.id.text_top)).setText(Utils
				.getDayAway(roomEvent.getStartTime() + timeOffset)
				+ Utils.longTimeToDatetime(roomEvent.getStartTime()
						+ timeOffset, "H:mm"));
		TextView totalTimeView = (TextView) findViewById(R.id.text_mid);
		// Duration in whole minutes: an event from 0 to 5,400,000 ms shows 90.
		String totalTime = String.valueOf((roomEvent.getEndTime() - roomEvent
				.getStartTime()) / (1000 * 60));
		totalTimeView.setText(MessageFormat.format(
				DouDouYouApp.getInstance().getString(
						R.string.auto_luck_duration),
				totalTime + getString(R.string.time_minute_unit)));

		((TextView) findViewById(R.id.text_bottom)).setText(roomEvent.getRoom()
				.getDescription());

		// A gender counts as full when its applicants reach its maximum, for example 20 of 20.
		final boolean isFemaleFull = roomEvent.getApplicationFemaleSize() >= roomEvent
				.getMaxFemaleApplyNum();
		final boolean isMaleFull = roomEvent.getApplicationMaleSize() >= roomEvent
				.getMaxMaleApplyNum();
		femaleCountView = (TextView) findViewById(R.id.text_right_mid);
		femaleCountView.setTextColor(isFemaleFull ? defaultFlagColor
				: 0xff106233);
		femaleCountView.setText(MessageFormat.format(
				getString(R.string.auto_luck_applied_female_count), roomEvent
						.getApplicationFemaleSize()));
		femaleCountView.setCompoundDrawablesWithIntrinsicBounds(
				isFemaleFull ? defaultFlagIcon : 0, 0, 0, 0);

		maleCountView = (TextView) findViewById(R.id.text_right_bottom);
		maleCountView.setTextColor(isMaleFull ? defaultFlagColor : 0xff106233);
		maleCountView.setText(MessageFormat.format(
				getString(R.string.auto_luck_applied_male_count), roomEvent
						.getApplicationMaleSize()));
		maleCountView.setCompoundDrawablesWithIntrinsicBounds(isMaleFull ? defaultFlagIcon
				: 0, 0, 0, 0);

		final int gender = profile.getUser().getGender();
		TextView promptView = (TextView) findViewById(R.id.text_hint);
		// The hint shows only to a user who has not applied and whose own gender is full. Its text
		// depends on whether the limit is enforced.
		if (roomEvent.getCurrentApplication() == null
				&& (isFemaleFull && gender == 0 || isMaleFull

				&& gender == 1)) {
			promptView
					.setText(roomEvent.getIsEnableApplyLimit() == 1 ? R.string.apply_guest_too_much_forbid
							: R.string.apply_guest_too_much_hint);
			promptView.setVisibility(View.VISIBLE);
		} else {
			promptView.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新抓阄列表
	 */
	private void updateLotListView() {
		// The game list is rebuilt from scratch with a single fixed entry at index 0, which
		// lotItemClickListener acts on.
		lotListData.clear();
		try {
			// The empty-state footer is removed in case it had been left on this list.
			lotListView.removeFooterView(noResultLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HashMap<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("Key_Image", R.drawable.v450_game_0001);
		lotListData.add(map);
		lotListAdapter.setCurrentAllItem(lotListData.size());
	}

	/**
	 * 添加活动留言
	 * 
	 * @param comment
	 *            : 留言信息
	 * @param addTop
	 *            : 是否添加到顶部
	 */
	private void addActivity(Comment comment, boolean addTop) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// An empty creator URL falls back to a built-in avatar by gender; otherwise "origin" in
		// the URL is replaced with "64".
		String url = comment.getCreator().getUrl();
		if ("".equals(url)) {
			dataMap.put("Image_CreatorHeadIcon", comment.getCreator()
					.getGender() == 1 ? R.drawable.avatar_m
					: R.drawable.avatar_f);
		} else {
			url = url.replace("origin", String.valueOf(64));
			dataMap.put("Image_CreatorHeadIcon", url);
		}

		String title = "";
		Creator user = comment.getReplyUser();
		// For a reply, the name line is filled from the activity_comment_format string with the
		// replier, the replied-to user and the original body, and the reply text goes under
		// Text_Comment for the second line.
		if (null != user) {
			title = MessageFormat.format(getString(
					R.string.activity_comment_format),
					"<font color='#ab4658'>"
							+ htmlText(comment.getCreator().getNickame()) + "</font>",
					"<font color='#ab4658'>" + htmlText(user.getNickame()) + "</font>",
					" <font color='black'>" + htmlText(comment.getLuckActivityBody())
							+ "</font>");
			dataMap.put("Text_Comment", comment.getReplyBody());
		} else {
			// For a plain post the name line is the creator's nickname followed by the body.
			title = "<font color='#ab4658'>" + htmlText(comment.getCreator().getNickame())
					+ "</font>";
			title += "<font color='black'> " + htmlText(comment.getLuckActivityBody())
					+ "</font>";
		}

		// The names and bodies are HTML-escaped before being wrapped in font tags, so markup in
		// user text shows as text when Html.fromHtml renders it.
		dataMap.put("Text_CreatorName", title);
		// 获取留言人昵称，用于回复对话框上方显示
		dataMap.put("Text_NickName", comment.getCreator().getNickame());
		dataMap.put("Text_Title", comment.getLuckActivityBody());
		// Display time shifted by timeOffset, followed by the posting client's platform text.
		dataMap.put("Text_CreateTime", Utils.TimeToShow(comment.getCreateTime()
				+ timeOffset)
				+ " " + Utils.getPlatformType(comment.getFromClient()));
		dataMap.put("Comment_Id", comment.getId());
		// 获取留言人ID
		dataMap.put("Comment_CreatorId", comment.getCreator().getId());
		// addTop puts a comment the user just posted first; loaded pages are appended in server
		// order.
		if (addTop) {
			activityListData.add(0, dataMap);
		} else {
			activityListData.add(dataMap);
		}
	}

	/**
	 * 将文本转为HTML文本
	 * 
	 * @param text
	 *            : 文本
	 * @return : HTML编码后的文本
	 */
	private static String htmlText(String text) {
		// String.valueOf turns a null nickname or body into the text "null" instead of throwing.
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * 初始化自己的嘉宾信息
	 * 
	 * @param self
	 *            : 自己报名信息
	 */
	private void initSelfGuest(EventApplication self) {
		try {
			((TextView) guestHeaderView.findViewById(R.id.text_ranking))
					.setText(String.valueOf(self.getGuestRank()));
			ImageView imageView = (ImageView) guestHeaderView
					.findViewById(R.id.img_head);
			ApplyLoveUserInfo alui = self.getApplication();
			Utils.loadImage(imageView, alui.getAvatar(),
					100, true, false);
			((TextView) guestHeaderView.findViewById(R.id.text_top))
					.setText(Utils.TimeToShow(self.getApplyTime()
							+ AutoLuckApplyActivity.this.timeOffset)
							+ getString(R.string.auto_luck_apply));
			guestHeaderView.findViewById(R.id.impression_flag).setVisibility(
					self.getIsHasFriendImpression() == 1 ? View.VISIBLE
							: View.GONE);
			guestHeaderView.findViewById(R.id.impression_flag)
					.setBackgroundResource(R.drawable.s450_ico023);
			((TextView) guestHeaderView.findViewById(R.id.text_name)).setText(alui
					.getRealName());
			((TextView) guestHeaderView.findViewById(R.id.text_bottom))
					.setText(Utils.getAge(self.getBirthday()) + " "
							+ alui.getAddress());
			((ImageView) guestHeaderView.findViewById(R.id.img_sex))
					.setImageResource(alui.getGender() == 0 ? R.drawable.ico_9005
							: R.drawable.ico_9006);
			// The header never shows favorer data. It shows the clickable ranking-rules link,
			// which onClick opens as a web page.
			guestHeaderView.findViewById(R.id.layout_favorer).setVisibility(
					View.GONE);
			guestHeaderView.findViewById(R.id.text_ranking_introduce)
					.setOnClickListener(this);
			guestHeaderView.findViewById(R.id.text_ranking_introduce)
					.setVisibility(View.VISIBLE);
			guestHeaderView.findViewById(R.id.img_sep).setVisibility(
					View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * 更新报名按钮和抓阄项显示
	 * 
	 * @param isApply
	 *            : 是否允许报名
	 * @param hasApply
	 *            : 是否已报名
	 */
	private void updateApplyStatus(boolean isApply, boolean hasApply) {
		// Only hasApply is read here. It picks the button background, shows or hides the game list
		// and tab, and shows or hides the title button that onClick uses to cancel.
		applyBtn
				.setBackgroundResource(hasApply ? R.drawable.v452_room_010
						: R.drawable.v452_room_007);
		if (lotListView != null) {
			lotListView.setVisibility(hasApply ? View.VISIBLE : View.GONE);
		}
		lotView.setVisibility(hasApply ? View.VISIBLE : View.GONE);
		if (hasApply) {
			showRightTitleImageBtn(R.drawable.v451_btn_0001);
		} else {
			hideRightImageBtn();
		}

		// Each status update also syncs the calendar. writeCalendar does nothing when an entry is
		// already recorded for this event, and cancelCalendar does nothing when none is.
		if (hasApply) {
			writeCalendar();
		} else {
			cancelCalendar();
		}
	}

	/**
	 * 更新加载状态
	 * 
	 * @param isLoad
	 *            : 是否正在加载
	 * @param index
	 *            : 当前子Tab索引
	 */
	private void updateFootViewStatus(boolean isLoad, int index) {
		// The one shared footer's spinner is shown while loading and hidden when done.
		footerView.findViewById(R.id.foot_progressBar).setVisibility(
				isLoad ? View.VISIBLE : View.GONE);
		// When loading ends, the list for the given tab is told it finished; the game tab has no
		// list here and is skipped.
		if (!isLoad) {
			MyListView listView = null;
			if (index == TabKey.ActivityTabKey.ordinal()) {
				listView = activityListView;
			} else if (index == TabKey.FemaleGuestTabKey.ordinal()) {
				listView = femaleGuestListView;
			} else if (index == TabKey.MaleGuestTabKey.ordinal()) {
				listView = maleGuestListView;
			}

			if (listView != null) {
				listView.onLoadingFinish();
			}
		}
	}

	/**
	 * 设置回复标签视图
	 * 
	 * @param position
	 *            : 当前消息项索引
	 */
	private void initReplyLabel(int position) {
		HashMap<String, Object> commentData = activityListData
				.get(position);
		findViewById(R.id.layout_reply).setVisibility(View.VISIBLE);
		// The reply target is the tapped comment's id, which sendComment places in the reply path.
		long commentId = Long.parseLong(commentData.get("Comment_Id")
				.toString());
		sendBtn.setTag(Long.valueOf(commentId));

		((TextView) findViewById(R.id.reply_user))
				.setText(getString(R.string.show_detail_reply)
						+ commentData.get("Text_NickName").toString());
		// The close control clears the reply through mOnclickListener's close_reply case.
		findViewById(R.id.close_reply).setOnClickListener(mOnclickListener);
	}

	/**
	 * 发表留言
	 * 
	 * @param data
	 *            : 留言信息
	 * @param commentId
	 *            : 活动或回复对应的活动ID
	 */
	private void sendComment(String data, long commentId) {
		// Setting requestType to 0 makes transactionFinished parse the reply as the new Comment.
		requestType = 0;
		setLoadingView();
		try {
			// The body is sent as {"guestTrend":{"body":trimmed text}}.
			JSONObject activityContent = new JSONObject();
			JSONObject obj = new JSONObject();
			activityContent.put("body", Utils.trimString(data));
			obj.put("guestTrend", activityContent);
			String msgData = obj.toString();

			// The handler is created on the first send and reused for later ones.
			if (myHandle == null) {
				myHandle = new CommentHandler(AutoLuckApplyActivity.this);
			}
			StringBuffer buffer = new StringBuffer("/lovemagic");
			// A reply with target 42 posts to /lovemagic/trends/42/reply.cn.json; a new post for
			// event 42 goes to /lovemagic/events/42/trends.cn.json. Both carry the session token
			// as a query parameter.
			if (replyIndex != -1) {
				buffer.append("/trends/").append(commentId).append("/reply");
			} else {
				buffer.append("/events").append("/").append(commentId).append(
						"/trends");
			}
			buffer.append(".cn.json").append("?session=")
					.append(profile.getSessionToken());
			IRequestHttpInterface requestHttp = new RequestHttp(myHandle);
			requestHttp.post(buffer.toString(), msgData);
			new HttpConnectionRunnable(AutoLuckApplyActivity.this,
					requestHttp.getRequestInterface());

		} catch (JSONException e) {
			// A JSON build failure never reaches the network, so the loading view is removed here
			// and the failure is shown as a toast.
			hideLoadingView();
			e.printStackTrace();
			Utils.showToast(AutoLuckApplyActivity.this,
					getString(R.string.send_failure_text), Toast.LENGTH_SHORT,
					-1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Calls the base onCreate with an extra false flag, then sets up the title bar with only
		// the left back button before initView uses the layout's views.
		super.onCreate(savedInstanceState, false);
		initCustomerTitleView(R.layout.auto_luck_apply, R.string.title_lookforluck,
				TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);

		initView();
	}

	@Override
	public void transactionFinished(Object result) {
		hideLoadingView();
		// requestType tells which request this reply belongs to: 0 for a posted comment, 1 for an
		// application.
		switch (requestType) {
		case 0: {
			try {
				String response = result.toString();
				Comment comment = new Gson().fromJson(response, Comment.class);

				if (comment != null) {
					// For the first comment in an empty list, the empty-state footer is removed.
					if (activityListData.size() == 0) {
						try {
							activityListView.removeFooterView(noResultLayout);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addActivity(comment, true);
					activityListAdapter.setCurrentAllItem(activityListData
							.size());
					// Scrolls to the first row after any headers, where the new comment was
					// inserted.
					activityListView
							.setSelection(activityListView.getHeaderViewsCount());
					// After a successful post the reply and highlight state are reset, the input
					// is cleared and the send target goes back to the event.
					replyIndex = -1;
					clickedIndex = -1;
					commentView.setText("");
					// 移除回复标签
					findViewById(R.id.layout_reply).setVisibility(View.GONE);
					// 重置回复按钮
					sendBtn.setTag(Long.valueOf(roomEvent.getId()));
				}
			} catch (Exception e) {
			}
		}
			break;
		case 1: {
			String response = result.toString();
			EventApplication ea = new Gson().fromJson(response,
					EventApplication.class);

			// The returned application becomes the user's own, and the count for the user's gender
			// goes up by one.
			roomEvent.setCurrentApplication(ea);
			int tabIndex = TabKey.FemaleGuestTabKey.ordinal();
			if (profile.getUser().getGender() == 1) {
				tabIndex = TabKey.MaleGuestTabKey.ordinal();
				roomEvent.setApplicationMaleSize(roomEvent
						.getApplicationMaleSize() + 1);
			} else {
				roomEvent.setApplicationFemaleSize(roomEvent
						.getApplicationFemaleSize() + 1);
			}

			updateRoomEvent();
			boolean hasApply = roomEvent.getCurrentApplication() == null ? false
					: true;
			updateApplyStatus(enableApply, hasApply);

			// If the own gender tab exists it is reloaded from page 1 with a loading view;
			// otherwise showView builds it and starts its first load.
			if (bInitated[tabIndex]) {
				curPageIndex = tabIndex;
				pageNum[tabIndex] = 1;
				startGuestTask(true, tabIndex);
			} else {
				showView(tabIndex);
			}

			// Shown in every case once the application reply has been handled.
			showDialog(DIALOG_APPLY_SUCCESS);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 嘉宾列表项点击监听类
	 */
	private AdapterView.OnItemClickListener guestItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Rows added with addHeaderView report id -1 through the header-wrapping adapter, so a
			// tap on the own-entry header opens the user's own profile.
			if (id == -1) {// 头部视图
				showUserProfile(String.valueOf(profile.getUser().getId()));
			} else {
				ListView lv = null;
				List<HashMap<String, Object>> data = null;
				if (curPageIndex == TabKey.FemaleGuestTabKey.ordinal()) {
					lv = femaleGuestListView;
					data = femaleGuestListData;
				} else if (curPageIndex == TabKey.MaleGuestTabKey.ordinal()) {
					lv = maleGuestListView;
					data = maleGuestListData;
				} else {
					return;
				}
				// The header count is subtracted so the tapped position lines up with the data
				// list.
				HashMap<String, Object> guestItemMap = data.get(position
						- lv.getHeaderViewsCount());
				if (null != guestItemMap) {
					String uid = guestItemMap.get("Key_UserId").toString();
					showUserProfile(uid);
				}
			}
		}
	};

	/**
	 * 刷新监听类
	 */
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

		public void onRefresh() {
			// Pull-to-refresh restarts the current tab at page 1; on the game tab startTask loads
			// nothing.
			pageNum[curPageIndex] = 1;
			startTask(false, curPageIndex);
		}
	};

	/**
	 * 留言项点击监听类
	 */
	View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_right:
			case R.id.top_layout:
			case R.id.textview_name:
			case R.id.comment:
			// Tapping a comment's text or frame toggles its highlight. It also cancels any reply
			// in progress and resets the send target to the event.
			case R.id.comment_time: {
				Object tag = v.getTag();
				if (null != tag) {
					int clickIndex = Integer.parseInt(tag.toString());
					if (clickedIndex == clickIndex) {
						clickedIndex = -1;
					} else {
						clickedIndex = clickIndex;
					}
					replyIndex = -1;
					activityListAdapter.notifyDataSetChanged();
					sendBtn.setTag(roomEvent.getId());
					findViewById(R.id.layout_reply).setVisibility(View.GONE);
				}
			}
				break;
			case R.id.prompt_view: {
				Object tag = v.getTag();
				if (null != tag) {
					int position = Integer.parseInt(tag.toString());
					// Tapping the reply icon makes that comment the reply target, opens the
					// keyboard on the input and shows the reply label. Tapping the same target
					// again does nothing.
					if (replyIndex != position) {
						DouDouYouApp.getInstance().showSoftKeyBoard(
								AutoLuckApplyActivity.this);
						commentView.requestFocus();
						replyIndex = position;
						initReplyLabel(replyIndex);
						clickedIndex = -1;
						activityListAdapter.notifyDataSetChanged();
					}
				}
			}
				break;

			// Closing the reply clears the target, hides the label, keyboard and expression panel,
			// and sends future posts to the event again.
			case R.id.close_reply: {
				replyIndex = -1;
				findViewById(R.id.layout_reply).setVisibility(View.GONE);
				sendBtn.setTag(roomEvent.getId());
				DouDouYouApp.getInstance().hideSoftKeyBoard(
						AutoLuckApplyActivity.this);
				mExpManager.setVisibility(false);
				activityListAdapter.notifyDataSetChanged();
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click clears bStopUpdate so later tasks fetch again.
		bStopUpdate = false;
		Bundle bundle = new Bundle();

		switch (v.getId()) {

		case R.id.apply_button: {
			User user = profile.getUser();
			// A user with isHost 1 gets the "host cannot apply" dialog.
			if (user.getIsHost() == 1) {
				showDialog(DIALOG_HOST_CANNOT_APPLY);
			} else {
				if (roomEvent.getCurrentApplication() == null) {// 未报名
					// 检查报名功能是否可用
					if (!enableApply) {
						StringBuilder builder = new StringBuilder();
						ArrayList<City> allowCityList = DouDouYouApp
								.getInstance().getApplyableAreaList();
						int cityCnt = allowCityList.size();
						for (int i = 0; i < cityCnt; i++) {
							builder.append(allowCityList.get(i).getName())
									.append("、");
						}
						if (builder.length() > 0) {
							builder = builder.deleteCharAt(builder.length() - 1);
							Utils.showToast(AutoLuckApplyActivity.this,
									MessageFormat.format(getString(R.string.auto_luck_disable_apply_other_city),
												builder.toString().trim()),
												Toast.LENGTH_SHORT, -1);
						} else {
							Utils.showToast(AutoLuckApplyActivity.this,
									getString(R.string.network_error_invite),
									Toast.LENGTH_SHORT, -1);
						}
						return;
					}

					int loveApplyFlag = user.getApplicantStatus();
					// 是否已通过认证
					if (loveApplyFlag == 4
							|| user.getIsLoveFateAuthenticate() == 1) {
						SimpleLoveInfo applyInfo = user.getLoveFateApplicant();
						// All four love-profile texts must be non-empty; otherwise the user is
						// sent to fill them in through DIALOG_NULL_LUCK_INFO.
						if (applyInfo != null
								&& !"".equals(applyInfo.getDeclaration())
								&& !"".equals(applyInfo.getLifeHistory())
								&& !"".equals(applyInfo.getEmotionalHistory())
								&& !"".equals(applyInfo.getIdealMate())) {
							int selfGender = user.getGender();
							// 检查年龄是否符合当前活动房间要求
							final Room currentRoom = roomEvent.getRoom();
							// With the room's age limit on, the user's age must fall inside their
							// gender's range. For example, a 30-year-old man in a 22 to 28 range
							// only gets a toast.
							if (currentRoom.getApplicantAgeLimit() == 1) {
								int selfAge = Utils.getAge(user.getBirthday());
								if (selfGender == 1
										&& (selfAge < currentRoom
												.getMinMaleAge() || selfAge > currentRoom
												.getMaxMaleAge())
										|| selfGender == 0
										&& (selfAge < currentRoom
												.getMinFemaleAge() || selfAge > currentRoom
												.getMaxFemaleAge())) {
									Utils.showToast(
											AutoLuckApplyActivity.this,
											getString(R.string.cannot_apply_age_limited),
											Toast.LENGTH_SHORT, -1);
									return;
								}
							}

							// 检查嘉宾数量是否达上限
							if (roomEvent.getIsEnableApplyLimit() == 1
									&& (selfGender == 1
									&& (roomEvent.getApplicationMaleSize() >= roomEvent
											.getMaxMaleApplyNum()) || selfGender == 0
									&& (roomEvent.getApplicationFemaleSize() >= roomEvent
											.getMaxFemaleApplyNum()))) {
								Utils.showToast(
										AutoLuckApplyActivity.this,
										getString(R.string.apply_guest_too_much_forbid),
										Toast.LENGTH_SHORT, -1);
							} else {
								applyLuck();
							}
						} else {
							// 爱情资料为空
							showDialog(DIALOG_NULL_LUCK_INFO);
						}
					} else {
						int status = Integer
								.parseInt(String
										.valueOf(user.getApplicantStatus()));
						// Status 3 only shows a "being checked" toast; any other unverified status
						// opens PromptActivity with prompt_type 2 through MainActivity.
						if (status == 3) { // 认证中
							Utils.showToast(
									AutoLuckApplyActivity.this,
									getString(R.string.love_info_checking),
									Toast.LENGTH_SHORT, -1);
						} else {
							bundle.putInt("prompt_type", 2);
							MainActivity.getInstance().startActivity(bundle,
									PromptActivity.class);
						}
					}
				} else {// 已报名
					// An already applied user is taken to the invite screen, with the event passed
					// through the app's temp data.
					DouDouYouApp.getInstance().setTempData(roomEvent);
					startActivity(new Intent(this,
							InviteFriendParticipateLuckActivity.class));
				}
			}
		}
			break;
		case R.id.text_activity:
			if (curPageIndex != TabKey.ActivityTabKey.ordinal()) {
				showView(TabKey.ActivityTabKey.ordinal());
			}
			break;
		case R.id.text_female_guest:
			if (curPageIndex != TabKey.FemaleGuestTabKey.ordinal()) {
				showView(TabKey.FemaleGuestTabKey.ordinal());
			}
			break;
		case R.id.text_male_guest:
			if (curPageIndex != TabKey.MaleGuestTabKey.ordinal()) {
				showView(TabKey.MaleGuestTabKey.ordinal());
			}
			break;
		case R.id.text_lot:
			if (curPageIndex != TabKey.LotTabKey.ordinal()) {
				// The game tab opens only for a user who has applied.
				if (roomEvent.getCurrentApplication() != null) {
					showView(TabKey.LotTabKey.ordinal());
				}
			}
			break;
		case R.id.emj_btn: {
			if (0 == inputType) {
				inputType = 1;
			} else {
				inputType = 0;
			}
			switchExpSoft();
		}
			break;
		case R.id.send_btn: {
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			mExpManager.setVisibility(false);
			// The text is trimmed first, so input made only of spaces counts as empty and is not
			// sent.
			String msgData = commentView.getEditableText().toString().trim();
			if (msgData.length() == 0) {
				Utils.showToast(AutoLuckApplyActivity.this,
						getString(R.string.comment_null_message),
						Toast.LENGTH_SHORT, -1);
				return;
			}

			// The send button's tag holds the target id, either the event or the comment being
			// answered.
			sendComment(msgData,
					Long.parseLong(v.getTag().toString()));
		}
			break;
		case R.id.layout_imghead: {
			Object tag = v.getTag();
			bundle = new Bundle();
			Intent intent = new Intent(AutoLuckApplyActivity.this,
					UserProfileActivity.class);
			bundle.putString("key_userid", tag.toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}
			break;
		// Tapping the title scrolls the current tab's list back to its first row.
		case R.id.text_titile: {
			ListView listView = null;
			if (curPageIndex == TabKey.ActivityTabKey.ordinal()) {
				listView = activityListView;
			} else if (curPageIndex == TabKey.FemaleGuestTabKey.ordinal()) {
				listView = femaleGuestListView;
			} else if (curPageIndex == TabKey.MaleGuestTabKey.ordinal()) {
				listView = maleGuestListView;
			} else if (curPageIndex == TabKey.LotTabKey.ordinal()) {
				listView = lotListView;
			}
			if (listView != null) {
				listView.setSelection(0);
			}
		}
			break;
		case R.id.text_ranking_introduce:// 点击用户排行规则说明
			Utils.showWebView(AutoLuckApplyActivity.this,
					getString(R.string.web_title_hall_ranking_introduce),
					DouDouYouApp
							.getInstance().getSystemSettings().getRankGuideUrl(),
					0);
			break;
		case R.id.btn_left:
			AutoLuckApplyActivity.this.finish();
			break;
		case R.id.btn_right:
			// The right title button only appears after applying, and it cancels the application.
			if (roomEvent.getCurrentApplication() != null) {
				cancelApplyLuck();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of RESULT_OK from the love-profile screen continues the application.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SET_LOVE_INFO:// 设置爱情资料
				// 检查嘉宾数量是否达上限
				if (roomEvent.getIsEnableApplyLimit() == 1
						&& (1 == profile.getUser().getGender() && roomEvent
								.getApplicationMaleSize() >= roomEvent
								.getMaxMaleApplyNum()
						|| profile.getUser().getGender() == 0
						&& roomEvent.getApplicationFemaleSize() >= roomEvent
								.getMaxFemaleApplyNum())) {
					Utils.showToast(AutoLuckApplyActivity.this,
							getString(R.string.apply_guest_too_much_forbid),
							Toast.LENGTH_SHORT, -1);
				} else {
					applyLuck();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration that onResume made under the same simple class name.
		DouDouYouApp.getInstance().removeCurrentActivity(AutoLuckApplyActivity.class.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		DouDouYouApp
				.getInstance()
				.registerCurrentActivity(AutoLuckApplyActivity.class.getSimpleName(), this);

		// Skipped on the first resume, because initView has just loaded everything.
		if (!isFrist) {
			if (activityListAdapter != null) {
				// On later resumes each built adapter is asked to load again with its count reset
				// to -1, and the own-entry header is refilled from the stored application.
				activityListAdapter.setIsNeedLoad(true);
				activityListAdapter.setCurrentAllItem(-1);
			}

			if (femaleGuestListAdapter != null) {
				if (profile.getUser().getGender() == 0
						&& roomEvent.getCurrentApplication() != null) {
					initSelfGuest(roomEvent.getCurrentApplication());
				}
				femaleGuestListAdapter.setIsNeedLoad(true);
				femaleGuestListAdapter.setCurrentAllItem(-1);
			}

			if (maleGuestListAdapter != null) {
				if (profile.getUser().getGender() == 1
						&& roomEvent.getCurrentApplication() != null) {
					initSelfGuest(roomEvent.getCurrentApplication());
				}
				maleGuestListAdapter.setIsNeedLoad(true);
				maleGuestListAdapter.setCurrentAllItem(-1);
			}

			if (lotListAdapter != null) {
				lotListAdapter.setIsNeedLoad(true);
				lotListAdapter.setCurrentAllItem(-1);
			}
		}

		isFrist = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each built adapter has its clearListMap run when the screen stops; onResume then marks
		// it to load again.
		if (activityListAdapter != null) {
			activityListAdapter.clearListMap();
		}
		if (femaleGuestListAdapter != null) {
			femaleGuestListAdapter.clearListMap();
		}
		if (maleGuestListAdapter != null) {
			maleGuestListAdapter.clearListMap();
		}
		if (lotListAdapter != null) {
			lotListAdapter.clearListMap();
		}
	}

	/**
	 * 写入日历
	 */
	private void writeCalendar() {
		// Nothing happens when an entry for this event is already recorded in the cache.
		final long eventId = getEventId();
		if (eventId == -1) {
			Cursor cursor = null;
			try {
				if ("".equals(calendarURL) || "".equals(calendarEventURL)
						|| "".equals(calendarRemiderURL)) {
					initCalendar();
				}
				// 查询日历账户
				cursor = getContentResolver().query(Uri.parse(calendarURL), null, null, null, null);
				// The first calendar row returned supplies calendar_id; with no calendar account a
				// long toast is shown instead.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String calId = cursor.getString(cursor.getColumnIndex("_id"));
					ContentValues values = new ContentValues();

					values.put("title", getString(R.string.luck_share_mark1));// 日程标题
					values.put("description", getString(R.string.auto_luck_write_calendar_content));
					values.put("calendar_id", calId);
					// Event start and end use the same timeOffset shift as the header, and the
					// zone is the device default.
					values.put("dtstart", roomEvent.getStartTime() + timeOffset);
					values.put("dtend", roomEvent.getEndTime() + timeOffset);
					values.put("hasAlarm", 1);
					values.put("eventTimezone", TimeZone.getDefault().getID());
					values.put("hasAttendeeData", true);
					Uri uri = getContentResolver().insert(
							Uri.parse(calendarEventURL), values);
					long eid = Long.parseLong(uri.getLastPathSegment());
					ContentValues vals = new ContentValues();
					vals.put("event_id", eid);
					// Adds a reminder with method 1 that fires 10 minutes before the start.
					vals.put("method", 1);
					vals.put("minutes", 10 * 1);
					Uri r = getContentResolver().insert(
							Uri.parse(calendarRemiderURL), vals);
					// The pair is cached only when the reminder insert returned a URI. Pairs are
					// kept as "roomId-eventId" tokens separated by spaces, for example "12-345
					// 20-678", under calendar_cache plus the user id.
					if (null != r) {
						String cache = ShareStoreProcess.getInstance()
								.getCommonDataByKey(
										"calendar_cache"
												+ profile.getUser().getId());
						cache = cache + " " + roomEvent.getId() + "-" + eid
								+ " ";
						ShareStoreProcess.getInstance().setCommonKeyAndValue(
								"calendar_cache"
										+ profile.getUser().getId(),
								cache.trim());
					}
				} else {
					Utils.showToast(AutoLuckApplyActivity.this,
							getString(R.string.auto_luck_no_calendar_account),
							Toast.LENGTH_LONG, -1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed whether the insert succeeded, failed or found no account.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * 删除日历项
	 */
	private void cancelCalendar() {
		final long eventId = getEventId();
		if (eventId != -1) {
			try {
				if ("".equals(calendarURL) || "".equals(calendarEventURL)
						|| "".equals(calendarRemiderURL)) {
					initCalendar();
				}
				Uri deleteUri = null;
				// The event row is deleted by appending the stored event id to the events URI.
				deleteUri = ContentUris.withAppendedId(
						Uri.parse(calendarEventURL), eventId);
				getContentResolver().delete(deleteUri, null, null);
				// Padding with spaces lets the exact token be replaced. For room 12 with event
				// 345, " 12-345 20-678 " becomes " 20-678 " and is stored as "20-678".
				String cache = " "
						+ ShareStoreProcess.getInstance().getCommonDataByKey(
								"calendar_cache"
										+ profile.getUser().getId()) + " ";
				cache = cache.replace(" " + roomEvent.getId() + "-" + eventId
						+ " ", " ");
				ShareStoreProcess.getInstance().setCommonKeyAndValue(
						"calendar_cache" + profile.getUser().getId(),
						cache.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取日历事件ID
	 * 
	 * @return : ID
	 */
	private long getEventId() {
		// Returns -1 when the cache is empty or has no token for this room event.
		long eventId = -1;

		final String cache = ShareStoreProcess.getInstance()
				.getCommonDataByKey(
						"calendar_cache"
								+ profile.getUser().getId());
		if (!"".equals(cache)) {
			// Tokens are matched by the "roomId-" prefix. For room 20, "20-678" gives 678, while
			// "120-5" does not match because it starts with "120-".
			String[] pairs = (" " + cache + " ").split(" ");
			for (int index = 0; index < pairs.length; index++) {
				if (pairs[index].startsWith(roomEvent.getId() + "-")) {
					eventId = Long.parseLong(pairs[index].substring(pairs[index]
							.indexOf("-") + 1));
					break;
				}
			}
		}
		return eventId;
	}

	/**
	 * 初始化日历
	 */
	private void initCalendar() {
		// API level 8 and higher uses the com.android.calendar provider; older levels use the
		// calendar authority.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 8) {
			calendarURL = "content://com.android.calendar/calendars";
			calendarEventURL = "content://com.android.calendar/events";
			calendarRemiderURL = "content://com.android.calendar/reminders";
		} else {
			calendarURL = "content://calendar/calendars";
			calendarEventURL = "content://calendar/events";
			calendarRemiderURL = "content://calendar/reminders";
		}
	}

	private AdapterView.OnItemClickListener lotItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// After headers are subtracted, index 0 is the single game entry added by
			// updateLotListView.
			int index = position - lotListView.getHeaderViewsCount();
			if (index == 0) {
				// The game needs at least MIN_GUEST_NUM_GAME applicants of the opposite gender;
				// otherwise a toast is shown.
				if ((profile.getUser().getGender() == 0 && roomEvent
						.getApplicationMaleSize() < MIN_GUEST_NUM_GAME)
						|| (profile.getUser().getGender() == 1 && roomEvent
								.getApplicationFemaleSize() < MIN_GUEST_NUM_GAME)) {
					Utils.showToast(AutoLuckApplyActivity.this,
							getString(R.string.auto_luck_no_guest_for_game),
							Toast.LENGTH_SHORT, -1);
				} else {
					Intent intent = new Intent(AutoLuckApplyActivity.this,
							LuckQuickMatchActivity.class);
					// The event id is passed as the eventId extra to the quick-match screen.
					intent.putExtra("eventId", roomEvent.getId());
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public void transactionFinished(int transactionCode, int comCode,
			String desciption) {
		// The base class handles the failure first, and result code 2105 then adds its own toast.
		super.transactionFinished(transactionCode, comCode, desciption);
		if (comCode == 2105) {
			Utils.showToast(AutoLuckApplyActivity.this,
					getString(R.string.luck_cue_cannot_joinin_round),
					Toast.LENGTH_SHORT, -1);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case DIALOG_APPLY_SUCCESS: {
			StringBuilder builder = new StringBuilder();
			// The first part, naming the start time, is included only while the current time is
			// before the apply end time shifted by timeOffset.
			if (System.currentTimeMillis() < roomEvent.getApplyEndTime()
					+ timeOffset) {
				builder.append(MessageFormat.format(
						getString(R.string.auto_luck_apply_success_prompt),
						Utils.getDayAway(roomEvent.getStartTime() + timeOffset)
								+ Utils.longTimeToDatetime(roomEvent
										.getStartTime() + timeOffset, "H:mm")));
			}
			// The second part names the guest group that matches the user's gender.
			builder.append(MessageFormat.format(
					getString(R.string.auto_luck_apply_success_prompt2),
					getString(profile.getUser().getGender() == 0 ? R.string.luck_female_guest
							: R.string.luck_male_guest)));

			// The positive button only closes the dialog.
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.auto_luck_apply_success_title)
					.setMessage(builder.toString())
					.setPositiveButton(R.string.reset_profile_uncomplete_button2,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
		}
			break;
		case DIALOG_APPLY:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.auto_luck_apply)
					.setMessage(R.string.auto_luck_apply_need_money)
					.setPositiveButton(R.string.dialog_yes_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming here sends the application directly.
									applyLuck();
								}
							})
					.setNegativeButton(R.string.dialog_no_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();

			break;
		case DIALOG_NULL_LUCK_INFO:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.upgrade_detect)
					.setMessage(R.string.apply_have_not_love_info)
					.setPositiveButton(R.string.set_love_info_now,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Opens the love-profile editor for a result; onActivityResult
									// then continues the application.
									Intent intent = new Intent(
											AutoLuckApplyActivity.this,
											ResetLoveInfoActivity.class);
									startActivityForResult(intent,
											SET_LOVE_INFO);
								}
							})
					.setNegativeButton(R.string.luck_get_luckflag_no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();

			break;
		case DIALOG_HOST_CANNOT_APPLY:
			// The host dialog has only a button that closes it.
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.upgrade_detect)
					.setMessage(R.string.host_cannot_apply)
					.setNegativeButton(R.string.prompt_left_btn1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();

			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open expression panel and brings back the header and tabs, consuming the
		// key; any other key, or back with the panel closed, goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mExpManager.getExpView().isShown()) {
			mExpManager.setVisibility(false);
			findViewById(R.id.layout_header).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_tab_title).setVisibility(View.VISIBLE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
