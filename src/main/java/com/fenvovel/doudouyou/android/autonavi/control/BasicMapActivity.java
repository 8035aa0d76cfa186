/*
 * Base map screen that its subclasses extend. It gives them title-bar helpers, a reusable loading
 * dialog, a notice popup with notice, chat and gift counts read from MainActivity, and a
 * full-screen popup listing the user's room events, which UserRoomEventTask fetches in the
 * background. onCreate sets up the gesture detector and the home-key watcher. onResume marks the
 * page as top, and onStop clears that mark. The mIsTopPage and mIsBackPage flags decide how home
 * presses and push updates from syncPushFresh are handled. Depending on its type, a push refreshes
 * the notice popup, reloads room events, or shows the login-conflict dialog.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAbstractActivity;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvents;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.HomeWatcher;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapterSep;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every gesture callback below does nothing and returns false, so the detector never consumes a
 * touch. Clicks on the title badge, the popup rows and the luck list all come to the single
 * onClick below.
 */
public class BasicMapActivity extends MapActivity implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnClickListener, IAbstractActivity {
	protected MapView mMapView = null;
	protected MapController mMapController = null;
	protected GeoPoint mCenter = null;
	protected GestureDetector mGestureScanner = null;
	protected ProgressDialog mDlgProgress = null;
	/**
	 * Notice popup. It is created on the first showNoticeDialog call and reused after that, so the
	 * width it was built with stays in place.
	 */
	private PopupWindow mPopupWindow = null;
	/**
	 * Non-null from showLuckDialog until closeLuckDialog runs. onPostExecute checks it so that a
	 * second luck popup never opens over the first.
	 */
	private PopupWindow luckWindow = null;
	private HomeWatcher mHomeWatcher;
	private View mPopView = null;
	protected int mZoom = 16;
	/**
	 * True from the end of onResume until onStop. Home presses and push updates act only while it
	 * is set.
	 */
	protected boolean mIsTopPage = false;
	/**
	 * Set when home is pressed while this page is top, and reset on each resume. syncPushFresh
	 * reads it to decide whether the login-conflict dialog may open while the app is in the
	 * background.
	 */
	protected boolean mIsBackPage = false;
	/**
	 * When true, the title helpers do nothing, notice rows open screens through
	 * MainActivity.startActivity, and push updates refresh the directory badges.
	 */
	protected boolean isHome = false; 
	/**
	 * Once true, the room-event task skips its request and onPostExecute drops any result.
	 */
	protected boolean bStopUpdate = false;
	public boolean	bSendingRequest = false;

	/**
	 * Copied from startMeRoomEventTask. It decides whether an empty room-event result still opens
	 * the popup with its no-result text.
	 */
	private boolean isShowEmptyView = false;
	
	protected Button imageBtn_right = null;
	protected Button imageBtn_left = null;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees each event before normal dispatch. Its callbacks return false, so
		// dispatch goes on unchanged.
		mGestureScanner.onTouchEvent(event);
		
		try {
			return super.dispatchTouchEvent(event);
		} catch (OutOfMemoryError e) {
			Log.i("TEST", "OutOfMemoryError BasicMapActivity OutOfMemoryError e");
			MainActivity.getInstance().popupExitDialog();
			
			return true;
		} catch (Exception e) {
			return true;
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}	
	
	public ProgressDialog getProgressDialog(String strTitle) {
		// ProgressDialog.show displays the dialog at once, so callers that only want an instance
		// must dismiss it, as onCreate does.
		ProgressDialog dialog = ProgressDialog.show(this, "", strTitle);		
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the progress dialog acts like pressing BACK
				long ticks = SystemClock.uptimeMillis();
				// Action 0 is ACTION_DOWN and both times are the same tick. Only a key-down is
				// delivered, which is enough for onKeyDown-based back handling in subclasses.
				KeyEvent event = new KeyEvent(ticks, ticks, 0, KeyEvent.KEYCODE_BACK, 0);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
			
		});
		dialog.setCancelable(true);
		// The window attributes are read and written back unchanged.
		Window windows = dialog.getWindow();
		WindowManager.LayoutParams lps = windows.getAttributes();
		windows.setAttributes(lps);
		return dialog;
	}
	
	/**
	 * Empty hook that subclasses can override.
	 */
	protected void initTitle() {
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before content is added, so subclasses must set their
		// layout after calling super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mGestureScanner = new GestureDetector(this);
		mGestureScanner.setOnDoubleTapListener(this);
		
		registerHomeKeyListener();
		
		// The dialog is built while the activity is created and hidden at once, so mDlgProgress is
		// ready for setLoadingView.
		mDlgProgress = getProgressDialog(getString(R.string.item_loading));
		mDlgProgress.dismiss();
	}
	
	private void registerHomeKeyListener() {
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				// A home press on the top page marks it as a back page, reports the app status,
				// raises the global background flag, posts the status-bar notification, starts the
				// app's close task and stops the GPS service. The order follows those calls.
				if(mIsTopPage){
					mIsBackPage = true;
				}
				if(mIsTopPage){
					Log.e("TEST","Abstract onHomePressed");
					// Exceptions are swallowed so that a home press never crashes the page. A
					// failure part-way leaves the later steps undone.
					try{
						DouDouYouApp.getInstance().updateAppStatus(
								BasicMapActivity.this, 5, 1, -1);
						ConstantUtil.IS_BACKGROUND = true;
						sendNotification(R.drawable.icon_status, 
								BasicMapActivity.this.getString(R.string.notification_ticker),
								BasicMapActivity.this.getString(R.string.notification_title), 
								BasicMapActivity.this.getString(R.string.notification_message),false);	
						DouDouYouApp.getInstance().startCloseAppTask();
						DouDouYouApp.getInstance().stopGpsService();
							
					} catch (SecurityException e){
						
					} catch (Exception e){
						
					}
					
				}
			}

			@Override
			public void onHomeLongPressed() {
			}

		});
	}
	
	/**
	 * Does nothing when isHome is set or the layout has no title view. Unlike the String variant,
	 * it also makes the new-message layout clickable, and onClick turns that into a notice-popup
	 * toggle.
	 */
	public void setSingleTitle(int resId) {
		if(!isHome){
			TextView textTitle = (TextView) findViewById(R.id.text_titile);
			if(textTitle != null){
				textTitle.setText(resId);
				textTitle.getPaint().setFakeBoldText(true);
				findViewById(R.id.layout_titlenew).setOnClickListener(this);
			}
		}
	}
	
	public void setSingleTitle(String strTitle) {
		if(!isHome){
			TextView textTitle = (TextView) findViewById(R.id.text_titile);
			if(textTitle != null){
				textTitle.setText(strTitle);
				textTitle.getPaint().setFakeBoldText(true);
				int color = getResources().getColor(R.color.title_textview_color);
				textTitle.setTextColor(color);
			}
		}
	}
	
	/**
	 * Sets bSendingRequest and shows the dialog. If hideLoadingView left mDlgProgress null, a new
	 * dialog is built first.
	 */
	public void setLoadingView(){
		try {
			bSendingRequest = true;
			setProgressBarIndeterminateVisibility(true);
			if(mDlgProgress == null){
				mDlgProgress = getProgressDialog(getString(R.string.item_loading));
			}
			mDlgProgress.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void hideLoadingView(){
		try {
			setProgressBarIndeterminateVisibility(false);
			if(mDlgProgress != null){
				if(mDlgProgress.isShowing()){
					mDlgProgress.dismiss();
				}
			}
			bSendingRequest = false;
			// The dialog is dropped after dismissal, so the next setLoadingView builds a fresh
			// one.
			mDlgProgress = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A textId of -1 clears the button text. The button is looked up once and then cached, and the
	 * layout must contain btn_left.
	 */
	public void showLeftTitleImageBtn(int drawableId, int textId) {
		if(imageBtn_left == null) {
			imageBtn_left = (Button) findViewById(R.id.btn_left);
		}
		
		imageBtn_left.setBackgroundResource(drawableId);
		if(textId == -1) {
			imageBtn_left.setText("");
		} else {
			imageBtn_left.setText(textId);
		}
		
		imageBtn_left.setVisibility(View.VISIBLE);
		imageBtn_left.setOnClickListener(this);
	}
	
	/**
	 * Same as the left button, with -1 meaning no text and the button cached after its first
	 * lookup.
	 */
	public void showRightTitleImageBtn(int drawableId, int textId) {
		if(imageBtn_right == null) {
			imageBtn_right = (Button) findViewById(R.id.btn_right);
		}
		
		imageBtn_right.setBackgroundResource(drawableId);
		if(textId == -1) {
			imageBtn_right.setText("");
		} else {
			imageBtn_right.setText(textId);
		}
		
		imageBtn_right.setVisibility(View.VISIBLE);
		imageBtn_right.setOnClickListener(this);
	}
	
	public void hideLeftTitleImageBtn() {
		if(imageBtn_left != null) {
			imageBtn_left.setVisibility(View.GONE);
		}
	}
	
	public void hideRightTitleImageBtn() {
		if(imageBtn_right != null) {
			imageBtn_right.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on each resume. With no new messages, it shows the plain title. Otherwise it shows the
	 * badge with the count and hides the notice popup, so a stale popup is not left open.
	 */
	private void changeTitleView(){
		if(MainActivity.getInstance() != null){
			if(MainActivity.getInstance().getNewMsgCount() == 0){
				if(findViewById(R.id.layout_titlenew)!= null){
					findViewById(R.id.layout_titlenew).setVisibility(View.GONE);
					findViewById(R.id.text_titile).setVisibility(View.VISIBLE);
				}
			} else {
				if(findViewById(R.id.layout_titlenew)!= null){
					findViewById(R.id.layout_titlenew).setVisibility(View.VISIBLE);
					findViewById(R.id.text_titile).setVisibility(View.GONE);
					TextView msgText = (TextView)findViewById(R.id.text_newnum);
					msgText.setText(MainActivity.getInstance().getNewMsgCount() + "");
					hideNoticeDialog();
				}
			}
		}
	}
	
	/**
	 * Updates the title badge, then shows the notice popup centred horizontally. Nothing happens
	 * when MainActivity is missing, the badge layout is absent or the new-message count is zero.
	 */
	public void showNoticeDialog(){
		try {
			View view = findViewById(R.id.layout_titlenew);
			if(MainActivity.getInstance()!= null && view!=null && MainActivity.getInstance().getNewMsgCount() != 0){
				findViewById(R.id.layout_titlenew).setVisibility(View.VISIBLE);
				findViewById(R.id.text_titile).setVisibility(View.GONE);
				TextView msgText = (TextView)view.findViewById(R.id.text_newnum);
				msgText.setText(String.valueOf(MainActivity.getInstance().getNewMsgCount()));
				
				// On the home page with the directory view open, only the badge is updated and no
				// popup is shown.
				if(MainActivity.getInstance().getDirectoryViewMgr().isOpened() && isHome){
					return;
				}
				// Popup width and top offset depend on the screen width
				int width = 700;
				int yOffSet = 100;
				DisplayMetrics dm = DouDouYouApp.getInstance().getResources().getDisplayMetrics();
				int widthPixels = dm.widthPixels;
				if (widthPixels > 0 && widthPixels <= 320) {
					width = 280;
					yOffSet = 60;
				} else if (widthPixels > 320 && widthPixels <= 480) {
					width = 440;
					yOffSet = 100;
				} else if (widthPixels > 480 && widthPixels <= 540) {
					width = 500;
				} else if (widthPixels > 540 && widthPixels <= 640) {
					width = 580;
					if (widthPixels == 600) {
						width = 540;
						yOffSet = 100;
					}
				} else if (widthPixels > 640 && widthPixels <= 720) {
					width = 660;
				} else {
					width = 680;
				}
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The layout is inflated and its click targets are wired only once, and later
				// calls reuse the same view.
				if (mPopView == null) {
					mPopView = inflater.inflate(R.layout.notice, null);
					TextView titleText = (TextView) mPopView.findViewById(R.id.text_noticetitle);
					titleText.getPaint().setFakeBoldText(true);
					mPopView.findViewById(R.id.btn_closedialog).setOnClickListener(this);
					mPopView.findViewById(R.id.text_notice).setOnClickListener(this);
					mPopView.findViewById(R.id.text_msg).setOnClickListener(this);
					mPopView.findViewById(R.id.text_gift).setOnClickListener(this);
				}
				if(mPopupWindow == null){
					mPopupWindow = new PopupWindow(mPopView, width,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// Each row is shown only when its count is above zero, and its text comes from a
				// MessageFormat pattern filled with that count.
				int notiSize = 0;
				TextView textView = (TextView)mPopView.findViewById(R.id.text_notice);
				notiSize = MainActivity.getInstance().getNoticeCount();
				if(notiSize > 0){
					textView.setText(MessageFormat.format(getString(R.string.notice_des),String.valueOf(notiSize)));
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
				
				textView = (TextView)mPopView.findViewById(R.id.text_msg);
				int chatSize = MainActivity.getInstance().getChatCount();
				if(chatSize > 0){
					textView.setText(MessageFormat.format(getString(R.string.notice_chat_des),String.valueOf(chatSize)));
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
				
				int giftSize = 0;
				giftSize = MainActivity.getInstance().getGiftCount();
				textView = (TextView)mPopView.findViewById(R.id.text_gift);
				if(giftSize > 0){
					textView.setText(MessageFormat.format(getString(R.string.gift_des),String.valueOf(giftSize)));
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
				
				// The first separator sits between the notice row and a following chat or gift
				// row. The second sits before the gift row when either earlier row is shown. For
				// example, notice 0, chat 3 and gift 1 hide the first separator and show the
				// second.
				View sepView = mPopView.findViewById(R.id.sep_line1);
				if(notiSize > 0 && (chatSize > 0 || giftSize > 0)){
					sepView.setVisibility(View.VISIBLE);
				} else {
					sepView.setVisibility(View.GONE);
				}
				
				sepView = mPopView.findViewById(R.id.sep_line2);
				if((notiSize > 0 || chatSize > 0) && giftSize > 0){
					sepView.setVisibility(View.VISIBLE);
				} else {
					sepView.setVisibility(View.GONE);
				}
				
				mPopupWindow.update();
				WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = manager.getDefaultDisplay();
				// The x position centres the popup: a 720-pixel display with width 660 gives x =
				// 30.
				mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (display.getWidth()-width)/2, yOffSet);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Tapping the notification reopens this activity with a copy of its launch intent. The
	 * notification clears itself when tapped, plays a sound only when isPhone is set, and carries
	 * the new-message count.
	 */
	public void sendNotification(int id,String nowStr,String title,String detailedInfo,boolean isPhone) {
		int icon = id;
		CharSequence tickerText = nowStr;
		long when = System.currentTimeMillis();
		PendingIntent titleIntent = PendingIntent.getActivity(this, 0,
				new Intent(getIntent()), 0);
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
		if (isPhone) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.setLatestEventInfo(this, title, detailedInfo, titleIntent);
		notification.number = MainActivity.getInstance().getNewMsgCount();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nowtofacation = (NotificationManager) getSystemService(ns);
		 // A fixed id means each call replaces the previous notification rather than adding
		 // another.
		 nowtofacation.notify(998087, notification);
	}

	protected void hideNoticeDialog(){
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each of the notice, chat and gift rows opens its screen with key_from false. On the home
		// page the screen opens through MainActivity. Otherwise a CLEAR_TOP intent is started from
		// here.
		case R.id.text_notice:
			Bundle bundle = new Bundle();
			bundle.putBoolean("key_from", false);
			if(isHome){
				MainActivity.getInstance().startActivity(bundle,NotificationActivity.class);
			} else {
				Intent intent = new Intent(this, NotificationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			hideNoticeDialog();
			break;
		case R.id.text_msg:
			Bundle bundle2 = new Bundle();
			bundle2.putBoolean("key_from", false);
			if(isHome){
				MainActivity.getInstance().startActivity(bundle2,MessageActivity.class);
			} else {
				Intent intent = new Intent(this, MessageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle2);
				startActivity(intent);
			}
			hideNoticeDialog();
			break;
		case R.id.text_gift:
			Bundle bundle3 = new Bundle();
			bundle3.putBoolean("key_from", false);
			if(isHome){
				MainActivity.getInstance().startActivity(bundle3,GiftDetailActivity.class);
			} else {
				Intent intent = new Intent(this, GiftDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle3);
				startActivity(intent);
			}
			hideNoticeDialog();
			break;
		// The title badge toggles the notice popup.
		case R.id.layout_titlenew: {
				if(mPopupWindow != null && mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
				} else {
					showNoticeDialog();
				}
			}
			break;
		case R.id.layout_noticedialog:
			Bundle bundleb = new Bundle();
			bundleb.putBoolean("key_from", false);
			Intent intent = new Intent(this,MessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundleb);
			startActivity(intent);
			hideNoticeDialog();
			mPopupWindow.dismiss();
			break;
		case R.id.btn_closedialog:
			mPopupWindow.dismiss();
			break;
			
		case R.id.layout_luck_parent:
		case R.id.close_btn:
			closeLuckDialog();
			break;
		
		// The row's tag holds the RoomEvent set by ApplyedLuckAdapter, and the event reaches the
		// next screen through the app's temp data. A status of 1 or lower opens the apply screen
		// with need_reload false. Any higher status opens LuckCityActivity.
		case R.id.layout_content:{
			RoomEvent event = (RoomEvent)v.getTag();
			if(event.getStatus() <= 1){
				DouDouYouApp.getInstance().setTempData(event);
				Intent lintent = new Intent(this,AutoLuckApplyActivity.class);
				lintent.putExtra("need_reload", false);
				startActivity(lintent);
			} else {
				DouDouYouApp.getInstance().setTempData(event);
				startActivity(new Intent(this,LuckCityActivity.class));
			}
			
			closeLuckDialog();
		}
		break;
		}
		// Any click other than the title badge also dismisses the notice popup, so only the badge
		// can keep it open.
		if(mPopupWindow != null){
			if(v.getId() != R.id.layout_titlenew){
				mPopupWindow.dismiss();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// MainActivity builds the menu, and onPrepareOptionsMenu calls it again, so the menu is
		// rebuilt each time it opens.
		MainActivity.getInstance().createSystemMenu(menu, isHome);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MainActivity.getInstance().createSystemMenu(menu, isHome);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Item 2 broadcasts the close-child-pages message and finishes this page. Every other item
		// goes to the HomeActivity that MainActivity's local activity manager hosts under
		// "homeActivity".
		switch (item.getItemId()) {
		case 2:
			MainActivity.getInstance().sendCloseChildPageBroadCaseMsg();
			finish();
			break;
		default:
			((HomeActivity)(MainActivity.getInstance().getLocalActivityManager().getActivity("homeActivity"))).onMenuItemSelected(featureId, item);
			break;
		}
		return true;
	}
	
	@Override
	public void showUpdateDialog(int dialogID){
		showDialog(dialogID);
	}
	
	/**
	 * Fetches room events off the main thread and, back on the main thread, turns them into the
	 * luck popup.
	 */
	class UserRoomEventTask extends AsyncTask<String, Void, RoomEvents>{
		private Context context;
		public UserRoomEventTask(Context context){
			this.context = context;
		}
		@Override
		protected RoomEvents doInBackground(String... arg0) {
			// Parameter positions are fixed by startMeRoomEventTask. Index 0 is read as a long,
			// indexes 1 and 2 as ints, and 3 and 4 are passed as strings.
			if(bStopUpdate) {
				return null;
			}
			RoomEvents eventList = new UserDao(context).getRoomEvents
			(Long.parseLong(arg0[0]),Integer.parseInt(arg0[1]),Integer.parseInt(arg0[2]),arg0[3],arg0[4]);
			return eventList;
		}

		@Override
		public void onPostExecute(RoomEvents events) {
			// The result is dropped once the activity is finishing or updates are stopped.
			if(BasicMapActivity.this == null || BasicMapActivity.this.isFinishing() || bStopUpdate) return;
			// The loading view is hidden before the luck-window check, so it closes even when a
			// popup is already showing.
			hideLoadingView();
			if(null != luckWindow) return;
			
			// A null view means there is nothing to show, so no popup opens.
			View view = initApplyedLuckDialog(events);
			
			if(view != null){
				hideNoticeDialog();
				showLuckDialog(findViewById(R.id.layout_titlenew), view);
			}
		}
	}
	
	/**
	 * Rows backing the luck list. Each build clears and refills this list, and the adapter reads
	 * it directly by position, so both must stay in step.
	 */
	private ArrayList<HashMap<String, Object>> applyedLuckListData = new ArrayList<HashMap<String,Object>>();
	/**
	 * Builds the luck-popup view from the fetched events. With no events, it returns a no-result
	 * view only when isShowEmptyView is set. Otherwise it resets the flag and returns null.
	 */
	private View initApplyedLuckDialog(RoomEvents roomEventList){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		//处理数据
		if(null == roomEventList || roomEventList.getRoomEvent() == null || roomEventList.getRoomEvent().size() == 0){
			if(isShowEmptyView){
				view = inflater.inflate(R.layout.applied_luck_dialog, null);
				view.setOnClickListener(this);
				view.findViewById(R.id.close_btn).setOnClickListener(this);
				view.findViewById(R.id.text_noResult).setVisibility(View.VISIBLE);
				view.findViewById(R.id.layout_content).setVisibility(View.GONE);
				return view;
			}
			isShowEmptyView = false;
			return null;
		}
		

		//显示界面
		view = inflater.inflate(R.layout.applied_luck_dialog, null);
		view.setOnClickListener(this);
		view.findViewById(R.id.close_btn).setOnClickListener(this);
		view.findViewById(R.id.text_noResult).setVisibility(View.GONE);
		view.findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
		applyedLuckListData.clear();
		List<RoomEvent> listData = roomEventList.getRoomEvent();
		// The settings datetime is added as an offset to every event time, and it stays 0 when no
		// settings are loaded.
		SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
		long diff = 0;
		if(settings != null){
			diff = settings.getDatetime();
		}
		
		TextView title = (TextView) view.findViewById(R.id.text_top);
		// Only events with status 2 or lower become rows, so the header counts the same set.
		int shownCount = 0;
		for (RoomEvent e : listData) {
			if (e.getStatus() <= 2) shownCount++;
		}
		title.setText(MessageFormat.format(this.getString(R.string.luck_applyed_title), String.valueOf(shownCount)));
		
		// startCalendar starts at the epoch, so the first shown event always gets a day separator.
		// After that it holds the day of the last separator, so events on days A, A and B produce
		// separator A, two rows, separator B and one row.
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(0);
		
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(0);
		String format = this.getString(R.string.date_format_hour_min_format1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0, size = listData.size(); i < size; i++) {
			sb.delete(0, sb.length());
			
			RoomEvent event = listData.get(i);
			// The title is set on every event, including ones skipped below, and the click
			// handlers later read it.
			event.setLuckTitle(event.getRoom().getCity().getName() + event.getRoom().getName());

			endCalendar.setTimeInMillis(event.getStartTime() + diff);
			// Events above status 2 are skipped before the day check, so they never move the
			// separator day.
			if(event.getStatus() > 2){
				continue;
			}
			if(!(endCalendar.get(Calendar.YEAR) == startCalendar.get(Calendar.YEAR) && endCalendar.get(Calendar.MONTH) == startCalendar.get(Calendar.MONTH) && endCalendar.get(Calendar.DAY_OF_YEAR) == startCalendar.get(Calendar.DAY_OF_YEAR))){
				//需要显示日期
				startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("KeyIsSep", "true");
				map.put("Key_Left", Utils.getDayAway(endCalendar.getTimeInMillis()));
				applyedLuckListData.add(map);
			}
			
			// endTime is one minute after the offset start time. The countdown and the bottom line
			// both start from it.
			long endTime = (event.getStartTime() + diff + 1000 * 60);
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("Key_Left", event.getCurrentApplication().getGuestRank());
			int status = event.getStatus();
			// For status 1 or lower, the remaining time is split into hours and minutes. For
			// example, 5,400,000 ms gives 90 minutes, so hour 1 and min 30 use the hour-and-minute
			// pattern, while 1,800,000 ms gives 0 hours and uses the minutes-only pattern.
			if(status <= 1){
				long left = endTime - System.currentTimeMillis();
				sb.append(getString(R.string.applyed_luck_top_line)).append(" <font color=\"0xF26522\">");
				
				long temp = left / 1000 / 60;
				long hour = temp / 60;
				long min = temp % 60;
				
				if(hour < 1){
					sb.append(MessageFormat.format(getString(R.string.date_format_hour_min_format3), min)).append("</font>");
				} else {
					sb.append(MessageFormat.format(getString(R.string.date_format_hour_min_format4), hour,min)).append("</font>");
				}
				
				map.put("Key_Top", sb.toString());
				// The hint shows female plus male applicants.
				map.put("Key_Hint", MessageFormat.format(this.getString(R.string.luck_status_has_applyed_count), String.valueOf(event.getApplicationFemaleSize() + event.getApplicationMaleSize())));
			} else if(status == 2){
				sb.append("<font color=\"0xDD011A\">").append(getString(R.string.luck_status_2)).append("</font>");
				map.put("Key_Top", sb.toString());
			} else {
				continue;
			}
			
			// The buffer is reused for the bottom line: endTime, then the event end time with the
			// offset, then the luck title.
			sb.delete(0, sb.length());
			sb.append(Utils.longTimeToDatetime(endTime, format));
			sb.append(" - ").append(Utils.longTimeToDatetime(event.getEndTime() + diff, format));
			sb.append(" ").append(event.getLuckTitle());
			
			map.put("Key_Bottom", sb.toString());
			
			// The event is stored so that the adapter can tag the row for onClick.
			map.put("Key_Object", event);
			applyedLuckListData.add(map);
		}
		
		
		ListView listView = (ListView)view.findViewById(R.id.list_view);
		// The four keys fill the left, top, bottom and hint views of a normal row. Separator rows
		// use item_event_sep.
		listView.setAdapter(new ApplyedLuckAdapter(this, applyedLuckListData, R.layout.item_applied_luck,
				new String[] { "Key_Left", "Key_Top", "Key_Bottom","Key_Hint" },
				new int[] { R.id.text_left, R.id.text_top, R.id.text_bottom,R.id.text_hint },R.layout.item_event_sep, new int[]{R.id.textView},listView));
		
		listView.setDivider(getResources().getDrawable(R.drawable.img005));
		listView.setDividerHeight(2);
		
		return view;
	}
	
	/**
	 * Adapter over applyedLuckListData that wires normal rows to onClick and gives separator rows
	 * their own background.
	 */
	class ApplyedLuckAdapter extends ListAdapterSep{
		public ApplyedLuckAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, int sepileResId, int[] sepTo,
				ListView listView) {
			super(context, data, resource, from, to, sepileResId, sepTo, listView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Position indexes the activity's list directly, so this adapter must only be built
			// over applyedLuckListData.
			HashMap<String,Object> map = applyedLuckListData.get(position);
			if(map.get("KeyIsSep") == null){
				// The RoomEvent in the tag is what onClick reads for layout_content.
				view.findViewById(R.id.layout_content).setTag(map.get("Key_Object"));
				
				view.findViewById(R.id.layout_content).setOnClickListener(BasicMapActivity.this);
			} else {
				view.setBackgroundResource(R.drawable.v450_hall_0009);
			}
			return view;
		}
		
		
	}
	
	/**
	 * Opens a new full-screen popup (-1 is MATCH_PARENT) centred over parentView. A null
	 * contentView leaves luckWindow unchanged.
	 */
	public void showLuckDialog(View parentView,View contentView){
		if(contentView != null){
			luckWindow = new PopupWindow(contentView, -1, -1);
			luckWindow.update();
			luckWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}
	
	public void closeLuckDialog(){
		if(luckWindow != null){
			if(luckWindow.isShowing()){
				luckWindow.dismiss();
			}
		}
		// The reference is cleared even when no popup was showing, so the next task result can
		// open a popup again.
		luckWindow = null;
	}
	
	/**
	 * Reads the current profile, so a profile must be loaded before this is called. The empty-view
	 * choice is stored first, because onPostExecute reads it later.
	 */
	public void startMeRoomEventTask(boolean bLoading, boolean showEmpty){
		isShowEmptyView = showEmpty;
		
		if(bLoading){
			setLoadingView();
		}
		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		// Passes the user id, the numbers 25 and 1, a status page filter and the session token, in
		// the order doInBackground parses them.
		new UserRoomEventTask(this).execute(profile.getUser().getId()+"",25+"",1+"","&pageFilter=status==progess",String.valueOf(profile.getSessionToken()));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registers under BasicMapActivity's simple name, so every subclass shares this one key.
		DouDouYouApp.getInstance().registerCurrentActivity(
				BasicMapActivity.class.getSimpleName(), this);
		
		if(mHomeWatcher != null ){
			mHomeWatcher.startWatch();
		}
		// The back-page mark is cleared and the title refreshed before the page is marked top
		// again.
		mIsBackPage = false;
		changeTitleView();
		mIsTopPage = true;
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Once hidden, this page ignores home presses and top-page push handling.
		mIsTopPage = false;
	}
	
	@Override
	protected void onDestroy() {
		// Both popups and the loading dialog are dismissed before super.onDestroy, so no window
		// stays attached to the finished activity.
		DouDouYouApp.getInstance().removeCurrentActivity(
				BasicMapActivity.class.getSimpleName());
		if(mHomeWatcher != null ){
			mHomeWatcher.stopWatch();
		}
		hideNoticeDialog();
		closeLuckDialog();
		if(mDlgProgress != null && mDlgProgress.isShowing()){
			mDlgProgress.dismiss();
		}
		
		super.onDestroy();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// 1001 asks before exiting and signs out with true. 1002 signs out with false and restarts
		// MainActivity with CLEAR_TOP. 7 offers upgrade or ignore, and ignore stores the flag and
		// the server time. 2 offers only the upgrade. The login-conflict id signs out with false.
		// Any other id returns null.
		switch (id) {
		case 1001: {// 询问退出吗
			final MyDialog dialog = new MyDialog.Builder(this)
			.setTitle(R.string.exit_app_title)
			.setMessage(R.string.exit_app_prompt)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					MainActivity.getInstance().sendCloseChildPageBroadCaseMsg();
					MainActivity.getInstance().setLoadingView();
					MainActivity.getInstance().sendSignOutRequest(true);
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			})
			.create();
			return dialog;
		}
		case 1002: {// 注销询问退出吗
			final MyDialog dialog = new MyDialog.Builder(this)
			.setTitle(R.string.exit_app_title)
			.setMessage(R.string.signout_account_prompt)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					MainActivity.getInstance().setLoadingView();
					MainActivity.getInstance().sendSignOutRequest(false);
					Intent intent2 = new Intent(getApplication(),MainActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent2);
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			})
			.create();
			return dialog;
		}
		case 7:{
			final SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
			final MyDialog dialog = new MyDialog.Builder(this)
			.setTitle(R.string.upgrade_detect)
			.setMessage(settings.getVersionDescription())
			.setPositiveButton(R.string.alert_dialog_upgrade, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					DouDouYouApp.getInstance().updateApp(BasicMapActivity.this);
				}
			})
			.setNegativeButton(R.string.alert_dialog_ignore, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					ShareStoreProcess.getInstance().setKeyAndValue("upgrade", "ignore");
					ShareStoreProcess.getInstance().setKeyAndValue("upgrade_date", String.valueOf(DouDouYouApp.getInstance().getSystemSettings().getServerTime()));
				}
			})
			.create();
			return dialog;
		}
		case 2:{
			final SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
			final MyDialog dialog = new MyDialog.Builder(this)
			.setTitle(R.string.upgrade_detect)
			.setMessage(settings.getVersionDescription())
			.setPositiveButton(R.string.alert_dialog_upgrade, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					DouDouYouApp.getInstance().updateApp(BasicMapActivity.this);
				}
			})
			.create();
			return dialog;
		}
		case AbstractCommonActivity.REQUEST_LOGIN_CONFLICT: {
			final MyDialog dialog = new MyDialog.Builder(this)
			.setTitle(R.string.upgrade_detect)
			.setMessage(R.string.login_conflict_prompt)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					
					MainActivity.getInstance().sendCloseChildPageBroadCaseMsg();
					MainActivity.getInstance().setLoadingView();
					MainActivity.getInstance().sendSignOutRequest(false);
				}
			})
			.create();
			return dialog;
		}
		}
		return null;
	}


	@Override
	public void syncPushFresh(int type, int memberType,ChatMessage rms) {
		// While in the background, a type -1 push shows the conflict dialog only if this page was
		// top when home was pressed, and it does nothing more.
		if(ConstantUtil.IS_BACKGROUND && type == -1){
			if(mIsBackPage) showDialog(AbstractCommonActivity.REQUEST_LOGIN_CONFLICT);
			return;
		}
		if(mIsTopPage){
			// Types 5, 6 and 16 show the notice popup, unless the luck popup is open. In that case
			// only the badge is updated, so the notice popup does not cover it.
			if(type == 5 ||
					type == 6 ||
					type == 16){
				if(luckWindow == null){
					showNoticeDialog();
				} else {
					View view = findViewById(R.id.layout_titlenew);
					if(MainActivity.getInstance() == null || view == null || MainActivity.getInstance().getNewMsgCount() == 0){
						return;
					}
					findViewById(R.id.layout_titlenew).setVisibility(View.VISIBLE);
					findViewById(R.id.text_titile).setVisibility(View.GONE);
					TextView msgText = (TextView)view.findViewById(R.id.text_newnum);
					msgText.setText(String.valueOf(MainActivity.getInstance().getNewMsgCount()));
				}
			} else if(type == 17){
				// Type 17 reloads room events with no loading view and no empty popup, and returns
				// before the badge refresh below.
				startMeRoomEventTask(false, false);
				return;
			} else if(type == -1){
				showDialog(AbstractCommonActivity.REQUEST_LOGIN_CONFLICT);
				return;
			} 
		}
		
		// On the home page, the directory badges are refreshed whenever its view is open.
		if(isHome){
			if(MainActivity.getInstance().getDirectoryViewMgr().isOpened()){
				MainActivity.getInstance().getDirectoryViewMgr().updateBadges();
			}
		}
	}

	@Override
	public void syncPushChatRoomFresh(GroupMessage message) {
		
	}
	
}
