/*
 * Hosts the app's pages as embedded child activities. switchActivity and startActivity build an
 * intent, showPage asks the LocalActivityManager for that page's view and swaps it into the
 * container, and finishFromChild drops pages that finish. Through its static instance the activity
 * also serves unread counts, the matching state, the system menu, sign-out and exit. Lifecycle
 * callbacks are forwarded to the manager so that embedded pages resume, pause, stop and are
 * destroyed together with it.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.control.view.DrectoryViewMgr;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.SignOutHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.MainLinearLayout;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面: 左侧抽屉菜单(DrectoryViewMgr) 加上页面容器。页面是子Activity, 按key由自己的
 * LocalActivityManager启动并嵌入容器。
 */
public class MainActivity extends AbstractCommonActivity {
	/**
	 * Shown at start and whenever the current page finishes; finishing this page ends the whole
	 * activity.
	 */
	private static final String DEFAULT_PAGE = "autoLuckActivity";
	private static final int DIALOG_EXIT = 1001;
	/** Pages by the keys the drawer and the other callers use. */
	private static final HashMap<String, Class<?>> PAGES = new HashMap<String, Class<?>>();
	static {
		// The keys are also the LocalActivityManager ids of the running pages, as finishFromChild
		// relies on.
		PAGES.put("myActivity", MeActivity.class);
		PAGES.put("vipActivity", VipCenterActivity.class);
		PAGES.put("followActivity", FollowerActivity.class);
		PAGES.put("integralActivity", IntegralActivity.class);
		PAGES.put("settingActivity", SettingActivity.class);
		PAGES.put("autoLuckActivity", AutoLuckActivity.class);
		PAGES.put("messageActivity", MessageActivity.class);
		PAGES.put("notificationActivity", NotificationActivity.class);
		PAGES.put("visitorActivity", UserVisitorActivity.class);
		PAGES.put("giftActivity", GiftDetailActivity.class);
		PAGES.put("homeActivity", HomeActivity.class);
	}

	/**
	 * Set in onCreate, and cleared in onDestroy only if it still points at this activity.
	 */
	private static MainActivity instance = null;

	private LocalActivityManager localActivityManager = null;
	private DrectoryViewMgr drectoryViewMgr = null;
	private FrameLayout container = null;
	private String currentPage = null;
	private int findCount = 0;
	private long eventId = -1;
	private boolean matching = false;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A home page: the return-home broadcast leaves it open.
		super.onCreate(savedInstanceState, true);
		instance = this;
		// In single mode the manager keeps at most one embedded page resumed.
		localActivityManager = new LocalActivityManager(this, true);
		// dispatchCreate must run before any page is started; null means no saved state is
		// restored.
		localActivityManager.dispatchCreate(null);

		View layout = getLayoutInflater().inflate(R.layout.main, null);
		setContentView(layout);
		container = (FrameLayout) layout.findViewById(R.id.content);
		drectoryViewMgr = new DrectoryViewMgr(layout);
		drectoryViewMgr.reset();
		switchActivity(DEFAULT_PAGE, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the embedded pages are ending for good.
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		// Pages are destroyed first, before the instance is released.
		localActivityManager.dispatchDestroy(isFinishing());
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public LocalActivityManager getLocalActivityManager() {
		return localActivityManager;
	}

	public DrectoryViewMgr getDirectoryViewMgr() {
		return drectoryViewMgr;
	}

	/**
	 * Shows the page registered under key, reusing it if it is already running.
	 */
	public void switchActivity(String key, Bundle bundle) {
		// The key must be one of PAGES; the intent is addressed to that page's class.
		Intent intent = new Intent(this, PAGES.get(key));
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		showPage(key, intent);
	}

	/**
	 * Opens cls as a fresh page inside this activity, under its key if it has one.
	 */
	public void startActivity(Bundle bundle, Class<?> cls) {
		// A class not in PAGES runs under its full class name, while a registered class runs under
		// its key, so startActivity and switchActivity share one running page per class.
		String key = cls.getName();
		for (Map.Entry<String, Class<?>> page : PAGES.entrySet()) {
			if (page.getValue() == cls) {
				key = page.getKey();
			}
		}
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		showPage(key, intent);
	}

	private void showPage(String key, Intent intent) {
		View view = AppInfoUtils.activityToView(key, localActivityManager, intent);
		// Only one page sits in the container at a time: the old view is taken out before the new
		// one is added.
		container.removeAllViews();
		// A null view leaves the container empty, but currentPage still records the key.
		if (view != null) {
			container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		currentPage = key;
		// A page chosen in the menu shows with the menu closed: selectItem only clears its flag.
		View menu = findViewById(R.id.lay_container);
		if (menu.getVisibility() == View.VISIBLE && !drectoryViewMgr.isOpened()) {
			findViewById(R.id.faded_layout).setVisibility(View.GONE);
			((MainLinearLayout) menu.getParent()).hideMenu();
		}
	}

	/**
	 * A page that finishes is dropped, and the default page shows if it was the current one.
	 * Finishing the default page closes this one.
	 */
	@Override
	public void finishFromChild(Activity child) {
		// The child is matched to a key by asking the manager which running page it is; a page
		// outside PAGES keeps its class name, as startActivity registered it.
		String key = child.getClass().getName();
		for (String page : PAGES.keySet()) {
			if (localActivityManager.getActivity(page) == child) {
				key = page;
			}
		}
		if (DEFAULT_PAGE.equals(key)) {
			finish();
			return;
		}
		localActivityManager.destroyActivity(key, true);
		// A page that finishes in the background is destroyed, but the screen does not change.
		if (key.equals(currentPage)) {
			drectoryViewMgr.reset();
			switchActivity(DEFAULT_PAGE, null);
		}
	}

	/**
	 * 关闭所有非主页面
	 */
	public void sendCloseChildPageBroadCaseMsg() {
		// exitApp sends this before the sign-out request.
		sendBroadcast(new Intent("DOUDOUYOU_RETURN_HOME_RECEIVED"));
	}

	/**
	 * Item 2 returns to the home page; the home page itself has no items.
	 */
	public void createSystemMenu(Menu menu, boolean isHome) {
		// The menu is cleared first so that repeated calls never add the item twice.
		menu.clear();
		if (!isHome) {
			menu.add(0, 2, 0, R.string.menu_room);
		}
	}

	// ----------------------------------------------------------
	// unread counters, kept by DouDouYouApp
	// ----------------------------------------------------------
	public int getNewMsgCount() {
		// Each counter is read live from the application; only getFindCount is cached here.
		return DouDouYouApp.getInstance().getNewMsgCount();
	}

	public int getNoticeCount() {
		return DouDouYouApp.getInstance().getAtmeeNewMsg();
	}

	public int getChatCount() {
		return DouDouYouApp.getInstance().getChatNewMsg();
	}

	public int getGiftCount() {
		return DouDouYouApp.getInstance().getGiftNewMsg();
	}

	public int getVisitorCount() {
		return DouDouYouApp.getInstance().getVisiteNewMsg();
	}

	public int getFollowCount() {
		return DouDouYouApp.getInstance().getNoticeInviteNewMsg();
	}

	/**
	 * New moments as last read by updateNewMomentsFlag.
	 */
	public int getFindCount() {
		// Stays 0 until updateNewMomentsFlag is called.
		return findCount;
	}

	public void updateNewMomentsFlag() {
		findCount = DouDouYouApp.getInstance().getNewMonmentsNum();
	}

	/**
	 * The moments feed of this version is the "homeActivity" page.
	 */
	public void showMomentView(int page) {
		switchActivity("homeActivity", null);
	}

	/**
	 * A chat changed the unread counts.
	 */
	public void setHasNewMessage() {
		drectoryViewMgr.updateBadges();
	}

	// ----------------------------------------------------------
	// matching state of SelectGuestActivity
	// ----------------------------------------------------------
	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setMatching(boolean matching) {
		this.matching = matching;
	}

	// ----------------------------------------------------------
	// sign-out and exit
	// ----------------------------------------------------------
	/**
	 * Ends the session on the server; SignOutHandler then calls handleSignOut(bExit) whatever the
	 * answer.
	 */
	public void sendSignOutRequest(boolean bExit) {
		// The URL becomes e.g. "/sessions.cn.json?session=abc"; without a profile, the session
		// part is left off.
		StringBuffer url = new StringBuffer("/sessions").append(".cn.json");
		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		if (profile != null) {
			url.append("?session=").append(profile.getSessionToken());
		}
		IRequestHttpInterface request = new RequestHttp(new SignOutHandler(bExit));
		// Sent as an HTTP DELETE on the session, and the request is handed to
		// HttpConnectionRunnable, which this method does not keep.
		request.delete(url.toString());
		new HttpConnectionRunnable(this, request.getRequestInterface());
	}

	/**
	 * Exiting ends the process; signing out goes back to the guide screen.
	 */
	public void handleSignOut(boolean bExit) {
		hideLoadingView();
		// The order is: unbind the service, then the app's own sign-out handling, then exit or the
		// guide screen.
		DouDouYouApp.getInstance().unbindService();
		DouDouYouApp.getInstance().handleSignOut(bExit);
		if (bExit) {
			DouDouYouApp.getInstance().exitApp();
		} else {
			startActivity(new Intent(this, GuideActivity.class));
			// This page finishes so that the guide screen is not stacked above a signed-out main
			// page.
			finish();
		}
	}

	public void exitApp() {
		// Child pages are told to close, the loading view covers the screen, and then the sign-out
		// runs; handleSignOut hides the loading view again.
		sendCloseChildPageBroadCaseMsg();
		setLoadingView();
		sendSignOutRequest(true);
	}

	public void popupExitDialog() {
		// showDialog builds the dialog once through onCreateDialog and reuses it on later calls.
		showDialog(DIALOG_EXIT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_EXIT) {
			return new MyDialog.Builder(this)
					.setTitle(R.string.exit_app_title)
					.setMessage(R.string.exit_app_prompt)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// OK runs the full exit; Cancel has no action of its own.
									exitApp();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		return super.onCreateDialog(id);
	}
}
