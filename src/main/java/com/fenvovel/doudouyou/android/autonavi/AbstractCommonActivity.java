/*
 * Base Activity that app pages extend to share lifecycle handling, the title bar, the loading
 * dialog, status-bar notifications and common dialogs. Every onCreate overload goes through
 * initLayoutView, which sets window features before super.onCreate and registers the exit receiver
 * and home-key watcher that onDestroy later releases. onResume sets mIsTopPage and registers the
 * page with the application object, and onStop clears the flag, so home-key handling and the
 * login-conflict prompt only act while it is set. Network pages pair setLoadingView with
 * transactionFinished, showResponseInfo or showDelResponseInfo, which hide the dialog and reset
 * bSendingRequest. GroupInfoTask loads a group in the background, then opens the group card or the
 * group chat page, or shows an error toast.
 */
package com.fenvovel.doudouyou.android.autonavi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.event.EventBus;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAbstractActivity;
import com.fenvovel.doudouyou.android.autonavi.control.GroupCardActivity;
import com.fenvovel.doudouyou.android.autonavi.control.GroupChatDetailActivity;
import com.fenvovel.doudouyou.android.autonavi.control.MainActivity;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.HomeWatcher;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;

/**
 * Description:公共Activity基类，统一管理标题栏、loading、notification和对话框
 * 
 */
public abstract class AbstractCommonActivity extends Activity implements
		View.OnClickListener, IAbstractActivity {
	/**
	 * setLoadingView resets this to false; while it is true, GroupInfoTask drops a successful
	 * result without opening any page.
	 */
	public boolean bStopUpdate = false; // 停止刷新界面
	/**
	 * Set to true when the loading dialog is shown, and back to false by hideLoadingView and both
	 * transactionFinished overloads.
	 */
	public boolean bSendingRequest = false; // 是否有效loading
	/**
	 * When true, the return-home broadcast leaves this page open, while the exit broadcast still
	 * finishes it.
	 */
	protected boolean bHomePage = false; // 是否主页面,非主页面点击home退出
	protected boolean mIsTop = true; // 是否Title滚动到顶部
	/**
	 * True from onResume until onStop; home-key handling and syncPushFresh do nothing while it is
	 * false.
	 */
	protected boolean mIsTopPage = false; // 在页面顶部，便于xmmp判断是否显示dialog
	/**
	 * onResume calls eventBus.register without a null check, so this may only be true when
	 * eventBus was set, which only the three-argument onCreate does.
	 */
	protected boolean isRegisterEventBus = false; // 是否注册EventBus
	protected MyAbstractHandler myHandle = null;
	protected Button imageBtn_right = null;
	protected Button imageBtn_left = null;
	protected Button imageBtn_rightfront = null;
	protected MyDialog mDlgProgress = null;
	protected EventBus eventBus = null;
	/**
	 * Dialog id shown by syncPushFresh and built by onCreateDialog.
	 */
	public static final int REQUEST_LOGIN_CONFLICT = 1021;
	public static final int DIALOG_BACK_PROMPT = 1006;
	/**
	 * Created in initLayoutView, started in onResume and stopped in onDestroy.
	 */
	private HomeWatcher mHomeWatcher;

	/**
	 * Default path: bHomePage stays false and no EventBus is used.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initLayoutView(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState, boolean bHomePage) {
		this.bHomePage = bHomePage;
		initLayoutView(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState, boolean bHomePage,
			boolean isRegisterEventbus) {
		this.bHomePage = bHomePage;
		isRegisterEventBus = isRegisterEventbus;
		eventBus = EventBus.getDefault();
		initLayoutView(savedInstanceState);
	}

	/**
	 * 统一设置注册和去掉标题和音量右键键控制
	 * 
	 * @param savedInstanceState
	 */
	protected void initLayoutView(Bundle savedInstanceState) {
		// Makes the volume keys change the music stream while this page is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Registered for every instance because onDestroy unregisters exitReceiver
		// unconditionally.
		registerBroadcaseReceiver();
		// Window features must be requested before any content is set, so this runs before
		// super.onCreate and before initCustomerTitleView calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		registerHomeKeyListener();
		DouDouYouApp.getInstance().setPassWellCome(true);

		super.onCreate(savedInstanceState);

	}

	private void registerHomeKeyListener() {
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				// Home press puts the app into background mode; onRestart undoes these steps. Any
				// exception is swallowed, so a failure skips whichever later steps remain.
				if (mIsTopPage) {
					try {
						DouDouYouApp.getInstance().updateAppStatus(
								AbstractCommonActivity.this, 5, 1, -1);
						// onRestart reads this flag to decide whether to start the GPS service
						// again.
						ConstantUtil.IS_BACKGROUND = true;
						sendNotification(
								R.drawable.icon_status,
								getString(R.string.notification_ticker),
								getString(R.string.notification_title),
								getString(R.string.notification_message), false);
						DouDouYouApp.getInstance().startCloseAppTask();
						DouDouYouApp.getInstance().stopGpsService();
					} catch (SecurityException e) {
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onHomeLongPressed() {
			}
		});
	}

	/**
	 * Title text and buttons register this Activity as their click listener; subclasses override
	 * this to handle them.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void syncPushFresh(final int mininType, final int sessionType,
			final ChatMessage message) {
		// Only the visible page prompts, so the conflict dialog appears once and not on every page
		// in the back stack; other mininType values are ignored here.
		if (mIsTopPage) {
			// -5: 同一账号在其他地方登录
			if (mininType == -5) {
				showDialog(REQUEST_LOGIN_CONFLICT);
			}
		}
	}

	@Override
	public void syncPushChatRoomFresh(GroupMessage message) {

	}

	/**
	 * Both overloads only end the loading state; subclasses override them to use the result.
	 */
	public void transactionFinished(int httpStatus, int errorcode,
			String errorMsg) {
		bSendingRequest = false;
		hideLoadingView();
	}

	/**
	 * 网络请求返回后,刷新界面
	 */
	public void transactionFinished(Object obj) {
		bSendingRequest = false;
		hideLoadingView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// stop() runs after the framework's onStop so subclasses can hook in without overriding
		// onStop.
		stop();
	}

	/**
	 * 页面不可见时清除顶部页面标记
	 */
	public void stop() {
		mIsTopPage = false;
	}

	/**
	 * Hooks of a page: clearResource frees its images while hidden and resumeResource loads
	 * them again; the menu manager calls onLeave when another page is chosen, onMenuShow when the
	 * menu opens, and onBeforeRefresh then onRefresh when the page is to reload. A page overrides
	 * those it needs.
	 */
	public void clearResource() {
	}

	public void resumeResource() {
	}

	public void onLeave() {
	}

	public void onMenuShow() {
	}

	public void onBeforeRefresh() {
	}

	public void onRefresh() {
	}

	/**
	 * Calls Activity.onResume directly, so a subclass that uses this skips the home watcher,
	 * EventBus registration, analytics and top-page registration done below.
	 */
	protected void onOnlyResume() {
		super.onResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHomeWatcher != null)
			mHomeWatcher.startWatch();
		if (isRegisterEventBus)
			eventBus.register(this);
		// Stored as the string "true" in shared storage each time a page comes to the front.
		ShareStoreProcess.getInstance().setKeyAndValue("xmpp_is_fore_service",
				"true");

		MobclickAgent.onResume(this);
		mIsTopPage = true;
		// Keyed by class name, the same key onDestroy passes to removeCurrentActivity.
		DouDouYouApp.getInstance().registerCurrentActivity(getClass().getName(),
				this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Cancels the close task that the home-key handler started; GPS restarts only if that
		// handler had marked the app as in the background.
		DouDouYouApp.getInstance().cancelCloseAppTask();
		if (ConstantUtil.IS_BACKGROUND) {
			// Start Gps Service if these app was in background
			DouDouYouApp.getInstance().startGpsService();
		}
		ConstantUtil.IS_BACKGROUND = false;
		DouDouYouApp.getInstance().cancelNotification();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register call in onResume.
		if (isRegisterEventBus && eventBus != null)
			eventBus.unregister(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Empty handler for Activity events; pages that register with EventBus override it.
	 */
	public void onEventMainThread(Activity activity) {
	}

	@Override
	protected void onDestroy() {
		if (mHomeWatcher != null)
			mHomeWatcher.stopWatch();
		// Pairs with registerBroadcaseReceiver, called from initLayoutView.
		unregisterReceiver(exitReceiver);
		DouDouYouApp.getInstance().removeCurrentActivity(getClass().getName());
		super.onDestroy();
		// Only requests a collection after teardown; the VM may ignore it.
		System.gc();
	}

	/**
	 * 接受退出程序广播包监听器
	 */
	protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The exit action finishes every page that receives it; the return-home action
			// finishes all but pages created with bHomePage true.
			String action = intent.getAction();
			if ("DOUDOUYOU_EXIT_RECEIVED".equals(action)) {
				finish();
			} else if ("DOUDOUYOU_RETURN_HOME_RECEIVED".equals(action)) {
				if (!bHomePage) {
					finish();
				}
			}
		}
	};

	/**
	 * 注册广播监听器
	 */
	public void registerBroadcaseReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOUDOUYOU_EXIT_RECEIVED");
		filter.addAction("DOUDOUYOU_RETURN_HOME_RECEIVED");
		registerReceiver(exitReceiver, filter);
	}

	/**
	 * 
	 * @param rs
	 * @param noticeTitleMessage
	 * @param noticeTitleMessage_1
	 * @param noticeContentMessage
	 * @param playMusic
	 */
	public void sendNotification(int rs, String noticeTitleMessage,
			String noticeTitleMessage_1, String noticeContentMessage,
			boolean playMusic) {
		final long when = System.currentTimeMillis();
		// Copies this Activity's own launch intent, so tapping the notification reopens this page
		// with the same extras.
		Intent notificationIntent = new Intent(getIntent());
		PendingIntent ccontentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		// rs is the small icon and noticeTitleMessage the ticker text; noticeTitleMessage_1 and
		// noticeContentMessage become the title and body below.
		Notification n = new Notification(rs, noticeTitleMessage, when);
		// Auto-cancel removes the notification once it is tapped.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		if (playMusic) {
			n.defaults = Notification.DEFAULT_SOUND;
		}
		n.setLatestEventInfo(AbstractCommonActivity.this,
				noticeTitleMessage_1, noticeContentMessage, ccontentIntent);
		final String ns = Context.NOTIFICATION_SERVICE;
		final NotificationManager nm = (NotificationManager) getSystemService(ns);
		// The fixed id makes each new notification replace the previous one rather than stacking.
		nm.notify(998087, n);
	}

	/**
	 * 设置显示uiloading界面
	 */
	public void setLoadingView() {
		// Shows at most one dialog: an existing dialog that is not showing is shown again,
		// otherwise a new one is built. Exceptions, for example from showing on a finishing
		// window, are printed and ignored.
		try {
			if (mDlgProgress == null || !mDlgProgress.isShowing()) {
				bSendingRequest = true;
				bStopUpdate = false;
				if (mDlgProgress == null) {
					setProgressBarIndeterminateVisibility(true);
					mDlgProgress = getProgressDialog(getString(R.string.item_loading));
				}
				mDlgProgress.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置关闭uiloadingview
	 */
	public void hideLoadingView() {
		try {
			// mDlgProgress is always cleared, so the next setLoadingView builds a fresh dialog
			// even if this one was never shown.
			if (mDlgProgress != null && mDlgProgress.isShowing()) {
				setProgressBarIndeterminateVisibility(false);
				mDlgProgress.dismiss();
			}
			bSendingRequest = false;
			mDlgProgress = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建loading对话框,取消时停止加载动画
	 */
	public MyDialog getProgressDialog(final String message) {
		// The cancel listener only stops the frame animation; mDlgProgress and bSendingRequest
		// keep their values until hideLoadingView runs.
		final MyDialog dlgProgress = new MyDialog.Builder(this)
				.createProgress();
		dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				try {
					long downTime = SystemClock.uptimeMillis();
					KeyEvent keyEvent = new KeyEvent(downTime, downTime,
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
					ImageView imgLoading = (ImageView) dlgProgress
							.findViewById(R.id.img_loading);
					// The loading image's background must be an AnimationDrawable; otherwise the
					// cast fails and the exception is printed.
					AnimationDrawable frameAnimation = (AnimationDrawable) imgLoading
							.getBackground();
					frameAnimation.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return dlgProgress;
	}

	/**
	 * 判断titile是否滚动到最顶部
	 * 
	 * @param istop
	 */
	public void setScrollTopStaus(boolean istop) {
		mIsTop = istop;
	}

	public boolean getScroolTopStatus() {
		return mIsTop;
	}

	/*
	 * 获取输入框的内容
	 */
	public String getTextData(EditText editText) {
		// editText must not be null; the editable's text is returned as a plain String.
		return editText.getText().toString();
	}

	/**
	 * 初始化公共标题栏
	 * 
	 * @param iLayoutResID
	 * @param titleValue
	 * @param iImageBtnValue
	 * @param iLeftImageKey
	 * @param iRightImageKey
	 * @param iRightFrontImageKey
	 */
	public void initCustomerTitleView(int iLayoutResID, int titleValue,
			TitleBtnEnum iImageBtnValue, int iLeftImageKey, int iRightImageKey,
			int iRightFrontImageKey) {
		initCustomerTitleView(iLayoutResID, titleValue, iImageBtnValue,
				iLeftImageKey, iRightImageKey);
		// Passing -1 leaves the right-front button hidden.
		if (iRightFrontImageKey != -1) {
			showRightFrontTitleImageBtn(iRightFrontImageKey);
		}

	}

	/**
	 * 初始化公共标题栏
	 * 
	 * @param iLayoutResID
	 * @param titleValue
	 * @param iImageBtnValue
	 * @param iLeftImageKey
	 * @param iRightImageKey
	 */
	public void initCustomerTitleView(int iLayoutResID, int titleValue,
			TitleBtnEnum iImageBtnValue, int iLeftImageKey, int iRightImageKey) {
		// The layout must contain btn_right and text_titile, since both are used below without
		// null checks.
		setContentView(iLayoutResID);
		int height = DouDouYouApp.getInstance().getScreenHeight();
		if (imageBtn_right == null)
			imageBtn_right = (Button) findViewById(R.id.btn_right);
		TextView tv = (TextView) findViewById(R.id.text_titile);
		// Example: height 1000 gives a 17sp title and a 15sp right button; height 1280 only sets
		// the button to 19sp; 960 or less keeps the layout sizes.
		if (height > 960 && height <= 1024) {
			tv.setTextSize(17f);
			imageBtn_right.setTextSize(15f);
		} else if (height > 1024) {
			imageBtn_right.setTextSize(19f);
		}
		// Passing -1 keeps whatever title text the layout defines.
		if (titleValue != -1)
			tv.setText(getString(titleValue));
		tv.setOnClickListener(this);
		// TitleBtnEnum.None hits the default case and shows no button.
		switch (iImageBtnValue) {
		case Show_all:
			showAllTitleImageBtn(iLeftImageKey, iRightImageKey);
			break;
		case Show_left:
			showLeftTitleImageBtn(iLeftImageKey);
			break;
		case Show_right:
			showRightTitleImageBtn(iRightImageKey);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示左边按钮
	 * 
	 * @param iLeftImageKey
	 */
	protected void showLeftTitleImageBtn(int iLeftImageKey) {
		// Views are looked up once and cached. An OutOfMemoryError while loading the background is
		// swallowed, and the button then stays hidden and without a listener.
		try {
			if (imageBtn_left == null)
				imageBtn_left = (Button) findViewById(R.id.btn_left);
			imageBtn_left.setBackgroundResource(iLeftImageKey);
			imageBtn_left.setVisibility(View.VISIBLE);
			imageBtn_left.setOnClickListener(this);
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * 显示最右边按钮
	 * 
	 * @param iRightImageKey
	 */
	public void showRightTitleImageBtn(int iRightImageKey) {
		try {
			if (imageBtn_right == null) {
				imageBtn_right = (Button) findViewById(R.id.btn_right);
			}
			imageBtn_right.setBackgroundResource(iRightImageKey);
			imageBtn_right.setVisibility(View.VISIBLE);
			imageBtn_right.setOnClickListener(this);
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * 显示倒数第二按钮
	 * 
	 * @param iRightFrontImageKey
	 */
	public void showRightFrontTitleImageBtn(int iRightFrontImageKey) {
		try {
			if (imageBtn_rightfront == null) {
				imageBtn_rightfront = (Button) findViewById(R.id.btn_right_front);
			}
			imageBtn_rightfront.setBackgroundResource(iRightFrontImageKey);
			imageBtn_rightfront.setVisibility(View.VISIBLE);
			imageBtn_rightfront.setOnClickListener(this);
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * 显示左右按钮
	 * 
	 * @param iLeftImageKey
	 * @param iRightImageKey
	 */
	protected void showAllTitleImageBtn(int iLeftImageKey, int iRightImageKey) {
		showLeftTitleImageBtn(iLeftImageKey);
		showRightTitleImageBtn(iRightImageKey);
	}

	/**
	 * 隐藏所有按钮
	 */
	protected void hideAllTitleImageBtn() {
		hideLeftImageBtn();
		hideRightImageBtn();
		hideRightFrontImageBtn();
	}

	/**
	 * 隐藏最左边按钮
	 */
	protected void hideLeftImageBtn() {
		// The layout must contain btn_left; the same holds for btn_right and btn_right_front in
		// the two methods below.
		if (imageBtn_left == null)
			imageBtn_left = (Button) findViewById(R.id.btn_left);
		imageBtn_left.setVisibility(View.GONE);
	}

	/**
	 * 隐藏最右边按钮
	 */
	public void hideRightImageBtn() {
		if (imageBtn_right == null)
			imageBtn_right = (Button) findViewById(R.id.btn_right);
		imageBtn_right.setVisibility(View.GONE);
	}

	/**
	 * 隐藏倒数第二按钮
	 */
	public void hideRightFrontImageBtn() {
		if (imageBtn_rightfront == null)
			imageBtn_rightfront = (Button) findViewById(R.id.btn_right_front);
		imageBtn_rightfront.setVisibility(View.GONE);
	}

	protected void showNewMsgView() {
		// Runs only when logged in. Each unread count above zero shows the shared panel and
		// highlights its own row, so both rows can be shown together.
		if (DouDouYouApp.getInstance().getLoginState()) {
			if (DouDouYouApp.getInstance().getAtmeeNewMsg() > 0) {
				findViewById(R.id.layout_new_message).setVisibility(
						View.VISIBLE);
				findViewById(R.id.layout_atme).setOnClickListener(this);
				findViewById(R.id.layout_atme).setBackgroundColor(Color.BLUE);
			}
			if (DouDouYouApp.getInstance().getChatNewMsg() > 0) {
				findViewById(R.id.layout_new_message).setVisibility(
						View.VISIBLE);
				findViewById(R.id.layout_chat).setOnClickListener(this);
				findViewById(R.id.layout_chat).setBackgroundColor(Color.BLUE);
			}
		}
	}

	public void showCopyConfirmDlg(int title, int dlgItems,
			final String copyContent) {
		// dlgItems is an array resource. Only the first item copies copyContent and shows a toast;
		// any item closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(dlgItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							clipBoard.setText(copyContent);
							Utils.showToast(AbstractCommonActivity.this,
									getString(R.string.copy_successful),
									Toast.LENGTH_SHORT, -1);
						}
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 创建升级提示和登录冲突对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity caches managed dialogs by id, so the version text shown by ids 7 and 2 is read
		// only when the dialog is first created. Id 7 offers upgrade or ignore, id 2 offers only
		// upgrade, and any id not handled here returns null.
		if (id == 7) {
			SystemSettings systemSetting = DouDouYouApp.getInstance()
					.getSystemSettings();
			return new MyDialog.Builder(this)
					.setTitle(R.string.upgrade_detect)
					.setMessage(systemSetting.getVersionDescription())
					.setPositiveButton(R.string.alert_dialog_upgrade,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DouDouYouApp.getInstance().updateApp(
											AbstractCommonActivity.this);
								}
							})
					.setNegativeButton(R.string.alert_dialog_ignore,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Ignoring stores both the ignore flag and the current server
									// time in shared storage.
									ShareStoreProcess.getInstance()
											.setKeyAndValue("upgrade", "ignore");
									ShareStoreProcess
											.getInstance()
											.setKeyAndValue(
													"upgrade_date",
													String.valueOf(DouDouYouApp
															.getInstance()
															.getSystemSettings()
															.getServerTime()));
								}
							}).create();
		} else if (id == 2) {
			// 强制升级,只有升级按钮
			SystemSettings systemSetting = DouDouYouApp.getInstance()
					.getSystemSettings();
			return new MyDialog.Builder(this)
					.setTitle(R.string.upgrade_detect)
					.setMessage(systemSetting.getVersionDescription())
					.setPositiveButton(R.string.alert_dialog_upgrade,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DouDouYouApp.getInstance().updateApp(
											AbstractCommonActivity.this);
								}
							}).create();
		} else if (REQUEST_LOGIN_CONFLICT == id) {
			return new MyDialog.Builder(this)
					.setTitle(R.string.upgrade_detect)
					.setMessage(R.string.login_conflict_prompt)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The loading dialog is shown before the sign-out request, and
									// MainActivity's instance must exist at that point.
									setLoadingView();
									MainActivity.getInstance()
											.sendSignOutRequest(false);
								}
							}).create();
		}
		return null;
	}

	/**
	 * 显示打开gps dialog
	 */
	public void showOpenGpsDialog() {
		// Shown directly rather than through showDialog, so each call builds a new dialog.
		new MyDialog.Builder(this)
				.setTitle(R.string.gps_notification_title)
				.setMessage(R.string.gps_notification)
				.setPositiveButton(R.string.prompt_left_btn1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();

	}

	/**
	 * 显示网络返回结果
	 * 
	 * @param iResultKey
	 */
	public boolean showDelResponseInfo(final int iResultKey, String str) {
		// 防止部分页面多次请求
		hideLoadingView();
		// Shows nothing despite its name: hides loading, then returns true for 3, 200, 202, 401
		// and 404 and false for any other code.
		switch (iResultKey) {
		case 3:
			return true;
		case 200:
			return true;
		case 401:
			return true;
		case 404:
		case 202: {
			return true;
		}
		default:
			break;
		}
		return false;

	}

	/**
	 * 显示网络返回结果
	 * 
	 * @param iResultKey
	 */
	public boolean showResponseInfo(final int iResultKey, String str) {
		// 防止部分页面多次请求
		hideLoadingView();
		// 403 shows a toast and then falls into case 3, so it also returns true. True is returned
		// for 3, 201, 202, 401, 403 and 404; 200 returns false here, unlike in
		// showDelResponseInfo.
		switch (iResultKey) {
		case 403:
			Utils.showToast(AbstractCommonActivity.this,
					getString(R.string.network_forbidden), Toast.LENGTH_SHORT,
					-1);
		case 3:
			return true;
		case 201:
			return true;
		case 202: {
			return true;
		}
		case 401:
			return true;
		case 404:
			return true;
		default:
			break;
		}
		return false;
	}

	public enum TitleBtnEnum {
		Show_all, Show_left, Show_right, None
	}

	@Override
	public void finish() {
		// Leaving slides the page out to the right, the reverse of the forward transition used by
		// the two start methods below.
		super.finish();
		overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
	}

	/**
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys also step the app's ring volume by one, and the event still reaches the
		// framework through super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
			DouDouYouApp.getInstance().setRingVolumn(-1);
		else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
			DouDouYouApp.getInstance().setRingVolumn(1);
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvovel.doudouyou.android.autonavi.appinterface.IAbstractActivity
	 * #showUpdateDialog(int)
	 */
	@Override
	public void showUpdateDialog(int iDialogId) {
		// Ids 2 and 7 reach the upgrade dialogs in onCreateDialog.
		showDialog(iDialogId);

	}

	public void refreshSinaAccessToken(Oauth2AccessToken accessToken) {

	}

	public void qqShareComplete() {

	}

	public void sendNewNotice(int mCount) {
		try {

			// Any earlier notification is cleared first, so the count shown is replaced and never
			// added to. The count goes through MessageFormat, so a single quote in the resource
			// pattern would be read as quoting.
			DouDouYouApp.getInstance().cancelNotification();
			String notiMessage = MessageFormat.format(
					getString(R.string.notification_new_msg),
					String.valueOf(mCount));
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Reads the importance of the app's own process. Any failure here, such as a missing
			// list, is swallowed and no notification is posted.
			boolean isForeground = false;
			// The app counts as foreground if its process name matches the package name, ignoring
			// case, with foreground importance.
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if ("com.fenvovel.doudouyou.android.autonavi".equalsIgnoreCase(info.processName)
						&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					isForeground = true;
			}
			// 应用不在前台时才发送通知
			if (!isForeground) {
				// The same text is used for the ticker and the body.
				sendNotification(R.drawable.icon_status, notiMessage,
						getString(R.string.notification_title), notiMessage,
						false);
			}
		} catch (Exception e) {

		}
	}

	public void getGroupInfo(String groupId, String sessionToken) {
		// No history count is passed, so the chat page receives a null historyCount extra.
		getGroupInfo(groupId, sessionToken, null);
	}

	public void getGroupInfo(String groupId, String sessionToken,
			String historyCount) {
		// The loading dialog stays up until onPostExecute hides it; the array order groupId,
		// sessionToken, historyCount matches the params indexes the task reads.
		setLoadingView();
		String[] members = { groupId, sessionToken, historyCount };
		new GroupInfoTask().execute(members);
	}

	/**
	 * groupId, historyCount and groupDao are set in doInBackground and read in onPostExecute,
	 * which AsyncTask runs afterwards on the main thread.
	 */
	class GroupInfoTask extends AsyncTask<String, Void, Group> {
		private String groupId;
		private String historyCount;
		private GroupDao groupDao;

		@Override
		protected Group doInBackground(String... params) {
			// Skips the request when the page is finishing; onPostExecute repeats the check, so it
			// returns before reading groupDao.
			if (AbstractCommonActivity.this == null
					|| AbstractCommonActivity.this.isFinishing())
				return null;

			groupId = params[0];
			historyCount = params[2];
			groupDao = new GroupDao();
			Group groupInfo = groupDao.getGroupInfo(params[0], params[1]);
			return groupInfo;
		}

		@Override
		public void onPostExecute(Group object) {
			if (AbstractCommonActivity.this == null
					|| AbstractCommonActivity.this.isFinishing())
				return;
			hideLoadingView();

			// A member type of -1 opens the group card page. Any other value refreshes the cached
			// group's name and url, then opens the chat page for result with request code 20001.
			if (object != null && !bStopUpdate) {
				DouDouYouApp.getInstance().setTempData(object);
				if (object.getMemberType() == -1) {
					startActivity(new Intent(AbstractCommonActivity.this,
							GroupCardActivity.class));
				} else {
					Group group = DouDouYouApp.getInstance()
							.getGroupFromCachMap(object.getGroupId());
					if (group != null) {
						group.setName(object.getName());
						group.setUrl(object.getUrl());
					}
					Intent intent = new Intent(AbstractCommonActivity.this,
							GroupChatDetailActivity.class);
					intent.putExtra("historyCount", historyCount);
					startActivityForResult(intent, 20001);
					// 进入群聊后从已退出群列表中移除
					DouDouYouApp.getInstance().removeQuiteGroup(
							object.getGroupId());
				}
			} else if (object == null) {
				// Error 2131 parses groupId as a long, so a non-numeric id throws here. It sets
				// the cached group's member type to 3, adds the id to the quit list once and shows
				// the dissolved-group toast. Error 2134 shows the forbidden-group toast, and any
				// other code shows the network error toast.
				int errorCode = groupDao.getErrorCode();
				if (errorCode == 2131) {
					long groupIdFromGroupId = Long.parseLong(groupId);
					Group group = DouDouYouApp.getInstance()
							.getGroupFromCachMap(groupIdFromGroupId);
					if (group != null) {
						group.setMemberType(3);
					}
					if (!DouDouYouApp.getInstance().isQuiteFromGroup(
							groupIdFromGroupId)) {
						DouDouYouApp.getInstance().addQuiteGroup(
								groupIdFromGroupId);
					}
					Utils.showPopToast(AbstractCommonActivity.this, null,
							getString(R.string.group_has_dissolve));
					return;
				} else if (errorCode == 2134) {
					Utils.showPopToast(AbstractCommonActivity.this, null,
							getString(R.string.group_has_forbid));
					return;
				} else {
					Utils.showPopToast(AbstractCommonActivity.this, null,
							getString(R.string.network_error_invite));
				}

			}
		}
	}

}
