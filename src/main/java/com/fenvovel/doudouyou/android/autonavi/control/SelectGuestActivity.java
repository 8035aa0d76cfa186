/*
 * Shows a swipeable stack of user cards of the other gender from the current profile, and records
 * a like or dislike for each card swiped or chosen with the yes/no buttons. UserTask fetches a
 * page in the background. populateCards turns each user into a map of head icon, intro text and up
 * to eight media tiles, putting at most three maps in the adapter list `cards` and queueing the
 * rest in `remainingCards`. removeTopCard refills the list from that queue, and reloads or shows
 * the no-more-users dialog once both are empty. MyAdapter sizes every card from the cell sizes
 * that initCardStack computes. A match event id held on MainActivity decides whether the
 * full-screen match dialog is shown.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyRelativeLayout;
import com.fenvovel.doudouyou.android.autonavi.utils.RoomListUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.swipecard.SwipeCardAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.swipecard.SwipeFlingAdapterView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SelectGuestActivity extends AbstractCommonActivity {

	/**
	 * Field list appended to the gender filter in initHeader; the combined string is sent as the
	 * query condition on every page request.
	 */
	private final String fieldsQuery = "&fields=id,nickname,gender,birthday,url,location_city,vip";
	/**
	 * Id passed to showDialog; onCreateDialog builds a dialog whose OK button finishes the
	 * activity.
	 */
	private final int noMoreUsersDialogId = 10001;
	/**
	 * Cards are laid out four tiles per row, and a card is columnCount cells wide.
	 */
	private final int columnCount = 4;

	/**
	 * Request code for ResetLuckImageActivity; onActivityResult reacts only to RESULT_OK with this
	 * code.
	 */
	private final int resetLuckRequestCode = 1001;
	/**
	 * loadUsers always sends this value and never advances it, so a reload asks for page 1 again.
	 */
	private final int pageStart = 1;
	private boolean firstLoad = true;
	/**
	 * Set only in populateCards, and true only when the last page came back full.
	 */
	private boolean hasMore = false;
	/**
	 * Set while onClick runs and cleared at its end, so a click dispatched during handling is
	 * ignored.
	 */
	private boolean clickLocked = false;

	/**
	 * Holds the match dialog. Null or not showing means no match dialog is up, and several paths
	 * check this before showing the no-more-users dialog so the two never stack.
	 */
	private Dialog loadingDialog;
	private int pageSize = 25;
	private PopupWindow popupWindow;
	private View anchorView;
	private LayoutInflater inflater;
	SwipeFlingAdapterView swipeView;
	private String filterParams;
	private Profile profile;
	/**
	 * Top margin in pixels of the second card: title bar height plus 5dp.
	 */
	int headerOffset;

	/**
	 * Pixels each deeper card is moved down and narrowed on each side.
	 */
	int stackOffset = Utils.dip2px(10.0F);
	int cellHeight;
	int cellWidth;
	/**
	 * Counts like/dislike decisions; the tip popup can appear from the fifth one.
	 * Integer.MIN_VALUE puts it about two billion increments below 5, which in practice turns the
	 * tip off.
	 */
	private int skipCount = 0;
	/**
	 * 0 while a profile fetch started by btn_profile is pending, -1 otherwise; either
	 * transactionFinished overload reads it and resets it.
	 */
	private int pendingToastType = -1;
	private MyAdapter adapter = null;
	/**
	 * Placeholder drawables for empty tiles on cards of users whose gender is not 1; pickHeadIcon
	 * alternates between the two.
	 */
	private final int[] genderZeroIcons = new int[] { R.drawable.default_girl_1,
			R.drawable.default_girl_3 };
	private final int[] genderOneIcons = new int[] { R.drawable.default_boy_1,
			R.drawable.default_boy_2 };
	/**
	 * Reassigned for each user in populateCards before that user's tiles are filled.
	 */
	private int[] defaultHeadIcons;

	/**
	 * Backing list of the adapter; index 0 is the top card. UserTask reads it directly.
	 */
	ArrayList<HashMap<String, Object>> cards = new ArrayList<HashMap<String, Object>>();
	/**
	 * Cards already built but not yet in the adapter list, consumed from the front by
	 * removeTopCard.
	 */
	private ArrayList<HashMap<String, Object>> remainingCards = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_select_guest);
		// initHeader must run first: loadUsers, reached from initCardStack, reads the profile and
		// filterParams that it sets.
		initHeader();
		initCardStack();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case noMoreUsersDialogId:
				return new MyDialog.Builder(this).setTitle(R.string.alert_title)
						.setMessage(R.string.alert_no_more_users)
						.setPositiveButton(R.string.button_ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// OK leaves the screen, since there is nothing left to swipe.
									finish();
								}
							}).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		// Releases adapter memory and dismisses both the match dialog and the popup so no window
		// outlives the activity.
		if (adapter != null) {
			adapter.clearMemory();
		}
		dismissMatchDialog();
		dismissFilterPopup();
		DouDouYouApp.getInstance().removeCurrentActivity(SelectGuestActivity.class.getSimpleName());
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Prevent back key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered under the simple class name; onDestroy removes the same key.
		DouDouYouApp.getInstance().registerCurrentActivity(SelectGuestActivity.class.getSimpleName(), this);
		if (!firstLoad) {
			if (swipeView != null) {
			}
		}
		// On every resume the match dialog follows MainActivity's event id: shown if an id other
		// than -1 is pending and the dialog is not already up, dismissed otherwise.
		long eventId = MainActivity.getInstance().getEventId();
		if (eventId != -1) {
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				showMatchDialog();
			}
		} else {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				dismissMatchDialog();
			}
		}

		firstLoad = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (adapter != null) {
		}
	}

	private void initHeader() {
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		int gender = profile.getUser().getGender();

		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.getPaint().setFakeBoldText(true);
		this.findViewById(R.id.ib_back).setOnClickListener(this);

		TextView tvGend = (TextView) this.findViewById(R.id.tv_gend);
		tvGend.getPaint().setFakeBoldText(true);
		anchorView = this.findViewById(R.id.img_filter);
		anchorView.setOnClickListener(this);
		// Profile gender 0 requests gender==1 users and any other gender requests gender==0, e.g.
		// "&pageFilter=gender==1" followed by fieldsQuery.
		if (gender == 0) {
			filterParams = "&pageFilter=gender==1" + fieldsQuery;
			tvTitle.setText(R.string.swipe_page_title_male);
		} else {
			filterParams = "&pageFilter=gender==0" + fieldsQuery;
			tvTitle.setText(R.string.swipe_page_title_female);
		}
	}

	private void initCardStack() {
		// Uses the shorter screen side so card size does not depend on orientation. Example:
		// 1080x1920 with dip2px(30)=90 gives width 990, title height 148, cell 247x247, and
		// headerOffset 163 if dip2px(5)=15.
		int width = Math.min(DouDouYouApp.getInstance().getScreenWidth(),
				DouDouYouApp.getInstance().getScreenHeight()) - Utils.dip2px(30.0F);
		this.findViewById(R.id.ll_title).getLayoutParams().height = (int) (width * 0.15);
		headerOffset = (int) (width * 0.15) + Utils.dip2px(5.0F);
		cellHeight = width / columnCount;
		cellWidth = cellHeight;

		inflater = LayoutInflater.from(this);

		findViewById(R.id.btn_no).setOnClickListener(this);
		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_profile).setOnClickListener(this);

		swipeView = (SwipeFlingAdapterView) findViewById(R.id.frame);

		// The from keys and the to view ids pair by index; the maps built in populateCards supply
		// the values under these keys.
		adapter = new MyAdapter(this, this, cards, R.layout.item_swipe_card, new String[] {
				"Key_HeadIcon", "Key_Intro", "Key_Title_Bg", "Key_Line1_Photo0", "Key_Line1_Play0",
				"Key_Line1_Photo1", "Key_Line1_Play1", "Key_Line1_Photo2", "Key_Line1_Play2",
				"Key_Line1_Photo3", "Key_Line1_Play3", "Key_Line2_Photo0", "Key_Line2_Play0",
				"Key_Line2_Photo1", "Key_Line2_Play1", "Key_Line2_Photo2", "Key_Line2_Play2",
				"Key_Line2_Photo3", "Key_Line2_Play3", }, new int[] { R.id.img_icon, R.id.txt_line1,
				R.id.ll_card_title, R.id.ll_photo_01, R.id.img_play_01, R.id.ll_photo_02, R.id.img_play_02,
				R.id.ll_photo_03, R.id.img_play_03, R.id.ll_photo_04, R.id.img_play_04,
				R.id.ll_photo_11, R.id.img_play_11, R.id.ll_photo_12, R.id.img_play_12,
				R.id.ll_photo_13, R.id.img_play_13, R.id.ll_photo_14, R.id.img_play_14 }, swipeView);
		adapter.setIsNeedLoad(true);
		swipeView.setAdapter(adapter);

		// The fling listener is registered only from API 15; without it, decisions and
		// removeTopCard are reached only through the yes/no buttons' fallback branch in onClick.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			swipeView.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
				@Override
				public void onRightCardExit(Object dataObject) {
					// The tip check runs on every decision so that skipCount counts all of them.
					if (shouldShowTip()) {
						showFilterPopup();
					}
					// Key_UserId is stored by populateCards from user.getId() and parsed back
					// through toString.
					likeUser(Long.parseLong(((HashMap<String, Object>) dataObject)
							.get("Key_UserId").toString()));
				}

				@Override
				public void onLeftCardExit(Object dataObject) {
					if (shouldShowTip()) {
						showFilterPopup();
					}
					if (dataObject != null) {
						dislikeUser(Long.parseLong(((HashMap<String, Object>) dataObject)
								.get("Key_UserId").toString()));
					}
				}

				@Override
				public void removeFirstObjectInAdapter() {
					removeTopCard();
				}

				@Override
				public void onAdapterAboutToEmpty(int itemsInAdapter) {
				}
			});
		}

		// Loads the first page; setLoadingView stays up until populateCards or onUsersLoaded hides
		// it.
		loadUsers(true);
	}

	/**
	 * Drops the top card and moves one card from the queue into the list, so the adapter never
	 * holds more than three. Only when both are empty does it reload (last page was full) or show
	 * the no-more-users dialog, unless the match dialog is up. Example: three visible and none
	 * queued; the third removal empties the list and triggers the reload or dialog.
	 */
	final void removeTopCard() {
		if (cards.size() > 0) {
			cards.remove(0);
			if (remainingCards.size() > 0) {
				cards.add(remainingCards.remove(0));
			} else if (cards.size() == 0) {
				if (hasMore) {
					loadUsers(true);
				} else {
					if (loadingDialog == null || !loadingDialog.isShowing()) {
						showDialog(noMoreUsersDialogId);
					}
				}
			}
			swipeView.removeTopView();
		}
	}

	private void showMatchDialog() {
		// Copies the activity's title bar height into the dialog so the headers line up; the
		// dialog's buttons are routed to this activity's onClick.
		View v = inflater.inflate(R.layout.dialog_match, null);
		v.findViewById(R.id.ll_title).getLayoutParams().height = findViewById(R.id.ll_title)
				.getLayoutParams().height;
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setText(R.string.loved_gender_label);

		v.findViewById(R.id.ib_back).setOnClickListener(this);
		TextView tvGend = (TextView) v.findViewById(R.id.tv_match_hint);
		tvGend.getPaint().setFakeBoldText(true);
		v.findViewById(R.id.btn_match).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);

		loadingDialog = new Dialog(this, R.style.DialogNoFrame);
		loadingDialog.setContentView(v);
		// Not cancelable, so it closes only through btn_match, btn_cancel, ib_back or onResume.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	private void dismissMatchDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Nulled after dismissing so the null checks in showMatchActivity, onResume and
		// removeTopCard see no dialog.
		loadingDialog = null;
	}

	/**
	 * Increments skipCount as a side effect, so it must be called once per decision. Example:
	 * after four decisions the fifth call makes it 5 and returns true if no popup is showing and
	 * needsMorePhotos holds; later calls stay true while the popup is closed.
	 */
	final boolean shouldShowTip() {
		skipCount++;
		return skipCount >= 5
				&& (popupWindow == null || !popupWindow.isShowing()) && needsMorePhotos();
	}

	final void showFilterPopup() {
		// The filter icon may have been hidden in onActivityResult, so it is made visible again
		// before anchoring.
		anchorView.setVisibility(View.VISIBLE);
		View v = inflater.inflate(R.layout.item_filter_popup_window, null);
		v.findViewById(R.id.btn_upload).setOnClickListener(this);
		((TextView) v.findViewById(R.id.btn_close)).setOnClickListener(this);
		// A new 150dp wide PopupWindow is built on each call and placed 8dp from the right and
		// 58dp from the top.
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(Utils.dip2px(150.0F));
		popupWindow.update();
		popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, Utils.dip2px(8.0F),
				Utils.dip2px(58.0F));
	}

	/**
	 * Returns true when the photo or video status array is null or holds at least two entries
	 * other than 2, the status populateCards shows. Example: photos {2,0,1} gives true; {2,2,0}
	 * has only one, so videos decide.
	 */
	private boolean needsMorePhotos() {
		int[] photoStatus = profile.getUser().getPhotoStatus();
		int unpublishedPhotoCount = 0;
		boolean morePhoto = false;
		if (photoStatus == null) {
			morePhoto = true;
		} else {
			for (int status : photoStatus) {
				if (status != 2) {
					if (unpublishedPhotoCount > 0) {
						morePhoto = true;
						break;
					}
					unpublishedPhotoCount++;
				}
			}
		}
		if (!morePhoto) {
			// Videos are checked only when the photos have not already decided.
			int unpublishedVideoCount = 0;
			int[] videoStatus = profile.getUser().getVideoStatus();
			if (videoStatus == null) {
				morePhoto = true;
			} else {
				for (int status : videoStatus) {
					if (status != 2) {
						if (unpublishedVideoCount > 0) {
							morePhoto = true;
							break;
						}
						unpublishedVideoCount++;
					}
				}
			}
		}
		return morePhoto;
	}

	private void dismissFilterPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = null;
	}

	private void showMatchActivity(long eventId) {
		// The event id is recorded first, so onResume can show the dialog again if the activity is
		// paused before it appears.
		MainActivity.getInstance().setEventId(eventId);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}
		showMatchDialog();
	}

	private void loadUsers(boolean isFirstPage) {
		if (isFirstPage) {
			// Only first-page loads raise the loading view.
			setLoadingView();
		}

		// Argument order pageSize, page, filter, token matches strings[0..3] in doInBackground.
		new UserTask(this).execute(String.valueOf(pageSize), String.valueOf(pageStart), filterParams,
				profile.getSessionToken());
	}

	/**
	 * Clears both lists, so a new page replaces every old card. A null or empty result shows the
	 * no-more-users dialog unless the match dialog is up; hideLoadingView runs in both branches.
	 */
	private void populateCards(Users users) {
		cards.clear();
		remainingCards.clear();

		if (users != null && users.getUsers() != null && users.getUsers().size() >= 1) {
			User user;
			HashMap<String, Object> card;
			String imgPath;
			LinkedList<HashMap<String, Object>> photoList = new LinkedList<HashMap<String, Object>>();
			int i = 0;
			int j = 0;
			int photoCount = 0;
			StringBuilder fullName = new StringBuilder();
			List<User> usersList = users.getUsers();
			imgPath = "";
			// photoCount is reused here as the user count and later decides hasMore.
			for (i = 0, photoCount = usersList.size(); i < photoCount; i++) {
				photoList.clear();

				user = usersList.get(i);
				card = new HashMap<String, Object>();

				// An empty url gives a drawable id; otherwise "origin" in the url becomes "100"
				// and a fallback drawable is stored under Key_HeadIcon_default, e.g.
				// ".../origin/a.jpg" becomes ".../100/a.jpg".
				imgPath = user.getUrl();
				if (user.getGender() == 1) {
					if ("".equals(imgPath)) {
						card.put("Key_HeadIcon", R.drawable.default_boy_head);
					} else {
						card.put("Key_HeadIcon_default", R.drawable.default_boy_head);
						card.put("Key_HeadIcon",
							imgPath.replace("origin", String.valueOf(100)));
					}
					card.put("Key_Title_Bg", R.drawable.swipe_title_bg_male);
					defaultHeadIcons = genderOneIcons;
				} else {
					if ("".equals(imgPath)) {
						card.put("Key_HeadIcon", R.drawable.default_girl_head);
					} else {
						card.put("Key_HeadIcon_default", R.drawable.default_girl_head);
						card.put("Key_HeadIcon",
							imgPath.replace("origin", String.valueOf(100)));
					}
					card.put("Key_Title_Bg", R.drawable.swipe_title_bg_female);
					defaultHeadIcons = genderZeroIcons;
				}

				// Intro is nickname, age plus the years label when a birthday is present, a
				// gendered friends label, and city; trim drops the trailing space when there is no
				// city.
				fullName.delete(0, fullName.length());
				fullName.append(user.getNickname()).append(" ");
				if (!"".equals(user.getBirthday())) {
					fullName.append(Utils.getAge(user.getBirthday())).append(getString(R.string.years))
							.append(" ");
				}
				fullName.append(
					getString(user.getGender() == 1 ? R.string.his_friends : R.string.her_friends))
						.append(" ");
				fullName.append(user.getLocation() == null ? "" : user.getLocation().getCity());
				card.put("Key_Intro", fullName.toString().trim());

				String[] _images = user.getPhotos();
				int[] _imgsStatus = user.getPhotoStatus();
				if (_images != null && _imgsStatus != null) {
					// A head url overwrites photo slot 0 and marks it status 2, so the head photo
					// is always the first tile. This writes into the arrays the user object
					// returned.
					if (!"".equals(imgPath)) {
						_images[0] = imgPath;
						_imgsStatus[0] = 2;
					}
					for (j = 0; j < _imgsStatus.length; j++) {
						// Only status 2 entries that lie inside both arrays and have a non-empty
						// url become tiles; urlSrc keeps the original for the full-size preview.
						if (_imgsStatus[j] == 2 && j < _images.length) {
							if (!"".equals(_images[j])) {
								HashMap<String, Object> img = new HashMap<String, Object>();
								img.put("urlSrc", _images[j]);
								img.put("url",
									_images[j].replace("origin", String.valueOf(100)));
								photoList.add(img);
							}
						}
					}
				}
				_images = user.getVideoPhotos();
				String[] _videos = user.getVideos();
				_imgsStatus = user.getVideoStatus();
				// Video tiles need all three arrays and are appended after the photos. They carry
				// a thumbnail, play icon and video url but no urlSrc, which onClick relies on to
				// tell them apart.
				if (_images != null && _imgsStatus != null && _videos != null) {
					for (j = 0; j < _imgsStatus.length; j++) {
						if (_imgsStatus[j] == 2) {
							if (j < _videos.length && j < _images.length) {
								if (!"".equals(_images[j])) {
									HashMap<String, Object> img = new HashMap<String, Object>();
									img.put("url", _images[j].replace("origin",
										String.valueOf(100)));
									img.put("play_icon", R.drawable.play_icon);
									img.put("video", _videos[j]);
									photoList.add(img);
								}
							}
						}
					}
				}

				int photoSize = photoList.size();
				for (j = 0; j < 8; j++) {
					int line = j / 4 + 1;
					int num = j % 4;
					String key = MessageFormat.format(getString(R.string.swipe_card_image_key),
						line, num);
					if (j < photoSize) {
						card.put(key, photoList.get(j).get("url"));
						card.put(key + "Src", photoList.get(j).get("urlSrc"));
						card.put(key + "_default", pickHeadIcon(line, num));
						card.put(MessageFormat.format(getString(R.string.swipe_card_play_icon_key),
							line, num), photoList.get(j).get("play_icon"));
						card
								.put(MessageFormat.format(getString(R.string.swipe_card_video_key),
									line, num), photoList.get(j).get("video"));
					} else {
						card.put(key, pickHeadIcon(line, num));
					}
				}
				// Read back for likes, dislikes and the profile request.
				card.put("Key_UserId", user.getId());
				remainingCards.add(card);
			}
			// Example: 25 users give three visible cards and 22 queued.
			if (remainingCards.size() > 3) {
				cards.addAll(remainingCards.subList(0, 3));
				remainingCards.removeAll(cards);
			} else {
				cards.addAll(remainingCards);
				remainingCards.clear();
			}

			swipeView.refreshView();

			// True only if the page returned at least pageSize (25) users.
			hasMore = photoCount >= pageSize;
		} else {
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				showDialog(noMoreUsersDialogId);
			}
		}
		hideLoadingView();
	}

	private int pickHeadIcon(int line, int num) {
		return defaultHeadIcons[(line + num) % defaultHeadIcons.length];
	}

	private void openImagePreview(int index, ArrayList<String> photoList) {
		// Passes the original urls and the starting index under the keys ImagePageActivity reads,
		// spelled as they stand.
		Intent intent = new Intent(this, ImagePageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("key_object", photoList);
		bundle.putInt("key_frist", index);
		bundle.putInt("key_type", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void openVideo(final String url) {
		// Cached media plays at once; otherwise the loading view shows until the download callback
		// plays the requested url.
		boolean isCached = DouDouYouApp.getInstance().getResourceCommon().isExistMediaResurce(url);
		if (isCached) {
			playVideo(url);
		} else {
			setLoadingView();
			new AsyncMediaLoader().loadMedia(url, new AsyncMediaLoader.MediaCallback() {
				@Override
				public void mediaLoaded(String resultUrl) {
					playVideo(url);
				}
			}, false);
		}
	}

	private void playVideo(String url) {
		// Hides the loading view raised by openVideo, then opens the local copy from
		// getMediaSDpath.
		hideLoadingView();
		String urlLocal = Utils.getMediaSDpath(url);
		Intent intent = new Intent(this, VideoPreviewActivity.class);
		intent.putExtra(VideoPreviewActivity.INTENT_KEY_VIDEO_PATH, urlLocal);
		startActivity(intent);
	}

	private void openUserProfile(long userId) {
		// The result comes back through a transactionFinished overload, which reads
		// pendingToastType.
		new UserDao(this).getUserInfo(this, userId, getString(R.string.fetching_user_info),
			profile.getSessionToken());
	}

	private void likeUser(long userId) {
		new LoveFateDao().likeGuest(this, userId, profile.getSessionToken());
	}

	private void dislikeUser(long userId) {
		new LoveFateDao().dislikeGuest(this, userId, profile.getSessionToken());
	}

	@Override
	public void syncPushFresh(int chatMode, int type, ChatMessage chatMessage) {
		// A push with chat mode 19 and a positive numeric event id shows the match dialog and
		// skips base handling; a non-numeric id is logged and falls through to super.
		if (chatMode == 19) {
			if (chatMessage != null) {
				try {
					long eventId = Long.parseLong(chatMessage.getEventId());
					if (eventId > 0) {
						showMatchActivity(eventId);
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		super.syncPushFresh(chatMode, type, chatMessage);
	}

	@Override
	public void transactionFinished(int chatMode, int type, String chatMessage) {
		super.transactionFinished(chatMode, type, chatMessage);
		// The String form of completion shows the fetch-error toast while a profile request is
		// pending, then resets the flag.
		if (pendingToastType == 0) {
			Utils.showToast(this, R.string.fetching_user_info_error, Toast.LENGTH_SHORT, -1);
		}
		pendingToastType = -1;
	}

	@Override
	public void transactionFinished(Object resultObj) {
		super.transactionFinished(resultObj);
		// The Object form shows the reset-luck success toast while the flag is 0, then resets it.
		if (pendingToastType == 0) {
			Utils.showToast(this, R.string.reset_luck_success, Toast.LENGTH_SHORT, -1);
		}
		pendingToastType = -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == resetLuckRequestCode) {
				// Still needing media keeps the filter icon visible; otherwise the tip is turned
				// off and the icon hidden.
				if (needsMorePhotos()) {
					anchorView.setVisibility(View.VISIBLE);
				} else {
					skipCount = Integer.MIN_VALUE;
					anchorView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!clickLocked) {
			clickLocked = true;
			super.onClick(v);
			// Clearing bStopUpdate lets the next UserTask fetch and apply its result.
			bStopUpdate = false;
			switch (v.getId()) {
				case R.id.ib_back:
					finish();
					break;
				case R.id.img_filter:
					if (popupWindow != null && popupWindow.isShowing()) {
						dismissFilterPopup();
					} else {
						showFilterPopup();
					}
					break;
				case R.id.rl_photo_01:
				case R.id.rl_photo_02:
				case R.id.rl_photo_03:
				case R.id.rl_photo_04:
				case R.id.rl_photo_11:
				case R.id.rl_photo_12:
				case R.id.rl_photo_13:
				case R.id.rl_photo_14: {
					if (cards.size() > 0) {
						// The tag is the tile index 0..7 from MyAdapter. Photos precede videos in
						// populateCards, so a position below imgs.size is a photo, else video
						// position minus imgs.size. Example: 3 photos and 2 videos; tag 4 opens
						// video 1.
						int position = Integer.parseInt(v.getTag().toString());
						String videoSrc;
						ArrayList<String> imgs = new ArrayList<String>();
						ArrayList<String> videos = new ArrayList<String>();
						String key;
						HashMap<String, Object> card = cards.get(0);
						for (int i = 0; i < 8; i++) {
							int line = i / 4 + 1;
							int num = i % 4;
							key = MessageFormat.format(getString(R.string.swipe_card_image_key),
								line, num) + "Src";
							videoSrc = MessageFormat.format(getString(R.string.swipe_card_video_key),
								line, num);
							if (card.get(videoSrc) != null) {
								videos.add(card.get(videoSrc).toString());
							} else if (card.get(key) instanceof String) {
								imgs.add(card.get(key).toString());
							}
						}

						if (position < imgs.size()) {
							openImagePreview(position, imgs);
						} else {
							if (videos.size() > position - imgs.size()) {
								openVideo(videos.get(position - imgs.size()));
							}
						}
					}
					break;
				}
				case R.id.btn_no: {
					if (cards.size() > 0) {
						// With a top card listener the card is animated off (first argument true
						// for no, false for yes) and the fling callbacks record the decision;
						// otherwise it is recorded and the card removed here.
						if (swipeView.getTopCardListener() != null) {
							swipeView.getTopCardListener().onSelected(true, Utils.dip2px(200.0F), 300);
						} else {
							if (shouldShowTip()) {
								showFilterPopup();
							}
							dislikeUser(Long.parseLong(cards.get(0).get("Key_UserId").toString()));
							removeTopCard();
						}
					}
					break;
				}
				case R.id.btn_yes: {
					if (cards.size() > 0) {
						if (swipeView.getTopCardListener() != null) {
							swipeView.getTopCardListener().onSelected(false, Utils.dip2px(200.0F), 300);
						} else {
							if (shouldShowTip()) {
								showFilterPopup();
							}
							likeUser(Long.parseLong(cards.get(0).get("Key_UserId").toString()));
							removeTopCard();
						}
					}
					break;
				}
				case R.id.btn_profile: {
					if (cards.size() > 0) {
						// Set before the request so the completion callback shows its toast.
						pendingToastType = 0;
						setLoadingView();
						openUserProfile(Long.parseLong(cards.get(0).get("Key_UserId").toString()));
					}
					break;
				}
				case R.id.btn_upload: {
					// Opening the upload screen turns the tip off as well as closing the popup.
					skipCount = Integer.MIN_VALUE;
					dismissFilterPopup();
					startActivityForResult(new Intent(this, ResetLuckImageActivity.class),
						resetLuckRequestCode);
					break;
				}
				case R.id.btn_close: {
					skipCount = Integer.MIN_VALUE;
					dismissFilterPopup();
					break;
				}
				case R.id.btn_match: {
					// With a pending event it marks matching and opens LuckCityActivity in Date
					// room type with that id; otherwise it shows a loading toast and closes the
					// dialog.
					skipCount = 0;
					MainActivity.getInstance().setMatching(true);
					long eventId = MainActivity.getInstance().getEventId();
					if (eventId != -1) {
						LuckCityActivity.roomType = RoomListUtil.RoomType.Date;
						Intent intent = new Intent(this, LuckCityActivity.class);
						intent.putExtra("key_eventid", eventId);
						startActivity(intent);
					} else {
						Utils.showToast(this, getString(R.string.loading), Toast.LENGTH_SHORT, -1);
						dismissMatchDialog();
					}
					break;
				}
				case R.id.btn_cancel: {
					// Clearing the event stops onResume from showing the dialog again. The
					// no-more-users dialog, held back while the match dialog was up, is shown now
					// if no cards remain.
					MainActivity.getInstance().setEventId(-1);
					dismissMatchDialog();
					if (cards.size() == 0) {
						showDialog(noMoreUsersDialogId);
					}
					break;
				}
			}
			clickLocked = false;
		}
	}

	/**
	 * Runs the fetch off the UI thread with arguments pageSize, page, filter, token; no request is
	 * made while bStopUpdate is set.
	 */
	class UserTask extends AsyncTask<String, Integer, Users> {

		final SelectGuestActivity activity;

		UserTask(SelectGuestActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Users doInBackground(String... strings) {
			Users result = null;
			if (activity != null && !activity.bStopUpdate) {
				int pageSize = Integer.parseInt(strings[0]);
				int page = Integer.parseInt(strings[1]);
				String condition = strings[2];
				String token = strings[3];
				LoveFateDao wsMatcher = new LoveFateDao();
				result = wsMatcher.getOnlineGuest(page, pageSize, condition, "", token);
			}
			return result;
		}

		public void onUsersLoaded(Users users) {
			// Drops the result if the activity is finishing. While bStopUpdate is set, existing
			// cards are kept; with none, the result counts as empty so the no-more-users dialog
			// appears.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (activity.bStopUpdate) {
				if (activity.cards.size() > 0) {
					activity.hideLoadingView();
					return;
				} else {
					users = null;
				}
			}
			activity.populateCards(users);
		}

		@Override
		public void onPostExecute(Users user) {
			onUsersLoaded(user);
		}
	}

	/**
	 * Lays out each card as a layer of an offset stack and routes tile clicks to the activity's
	 * onClick.
	 */
	static class MyAdapter extends SwipeCardAdapter {

		final SelectGuestActivity activity;

		public MyAdapter(SelectGuestActivity activity, Context context, List list, int resource,
				String[] from, int[] to, SwipeFlingAdapterView swipeView) {
			super(context, list, resource, from, to, swipeView);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = super.getView(position, convertView, parent);
			if (convertView != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						convertView.getLayoutParams());
				// Positions 2 and above share depth 2. Example with stackOffset 30 and cellWidth
				// 247: position 0 is 988 wide at headerOffset-30, position 1 is 928 at
				// headerOffset, deeper ones 868 at headerOffset+30; tiles are 247, 232 and 217.
				int layoutPosition = position >= 2 ? 2 : position;
				int xOffset = activity.stackOffset * layoutPosition;
				params.topMargin = activity.headerOffset + (layoutPosition - 1)
						* activity.stackOffset;
				convertView.setLayoutParams(params);

				int width = activity.cellWidth * activity.columnCount - 2 * xOffset;
				int itemWidth = activity.cellWidth - xOffset / 2;
				convertView.findViewById(R.id.ll_card_title).getLayoutParams().width = width;
				// The title strip is three quarters of a cell tall.
				convertView.findViewById(R.id.ll_card_title).getLayoutParams().height = (int) (activity.cellWidth * 0.75);
				convertView.findViewById(R.id.ll_photo_line1).getLayoutParams().width = width;
				convertView.findViewById(R.id.ll_photo_line1).getLayoutParams().height = activity.cellHeight;
				View photo;
				photo = convertView.findViewById(R.id.rl_photo_01);
				// Tags 0..7 follow the j order of populateCards and are read back in onClick; each
				// tile also gets the swipe view through setSwipeView.
				photo.setTag(0);
				photo.setOnClickListener(activity);
				photo.getLayoutParams().width = itemWidth;
				photo.getLayoutParams().height = activity.cellHeight;
				((MyRelativeLayout) photo).setSwipeView(activity.swipeView);
				photo = convertView.findViewById(R.id.rl_photo_02);
				photo.setTag(1);
				photo.setOnClickListener(activity);
				photo.getLayoutParams().width = itemWidth;
				photo.getLayoutParams().height = activity.cellHeight;
				((MyRelativeLayout) photo).setSwipeView(activity.swipeView);
				photo = convertView.findViewById(R.id.rl_photo_03);
				photo.setTag(2);
				photo.setOnClickListener(activity);
				photo.getLayoutParams().width = itemWidth;
				photo.getLayoutParams().height = activity.cellHeight;
				((MyRelativeLayout) photo).setSwipeView(activity.swipeView);
				photo = convertView.findViewById(R.id.rl_photo_04);
				photo.setTag(3);
				photo.setOnClickListener(activity);
				photo.getLayoutParams().width = itemWidth;
				photo.getLayoutParams().height = activity.cellHeight;
				((MyRelativeLayout) photo).setSwipeView(activity.swipeView);
				photo = convertView.findViewById(R.id.rl_photo_11);
				photo.setTag(4);
				photo.setOnClickListener(activity);
				photo.getLayoutParams().width = itemWidth;
				photo.getLayoutParams().height = activity.cellHeight;
				((MyRelativeLayout) photo).setSwipeView(activity.swipeView);
				photo = convertView.findViewById(R.id.rl_photo_12);
				photo.setTag(5);
				photo.setOnClickListener(activity);
				photo.getLayoutParams().width = itemWidth;
				photo.getLayoutParams().height = activity.cellHeight;
				((MyRelativeLayout) photo).setSwipeView(activity.swipeView);
				photo = convertView.findViewById(R.id.rl_photo_13);
				photo.setTag(6);
				photo.setOnClickListener(activity);
				photo.getLayoutParams().width = itemWidth;
				photo.getLayoutParams().height = activity.cellHeight;
				((MyRelativeLayout) photo).setSwipeView(activity.swipeView);
				photo = convertView.findViewById(R.id.rl_photo_14);
				photo.setTag(7);
				photo.setOnClickListener(activity);
				photo.getLayoutParams().width = itemWidth;
				photo.getLayoutParams().height = activity.cellHeight;
				((MyRelativeLayout) photo).setSwipeView(activity.swipeView);
			}
			return convertView;
		}
	}

}
