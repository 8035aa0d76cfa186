/*
 * Shows a stack of swipeable user cards loaded from the server and lets the user like or dislike
 * each one by swiping or by pressing a button. UserTask fetches a page in the background, and
 * updateView turns each User into a HashMap keyed by "Key_..." strings. Those maps go into
 * depositData, and at most three at a time move into listData, which backs the adapter.
 * removeTopView drops the front card, refills from depositData, and fetches again or closes when
 * both lists run out. The labels above the deck always show the front card, listData.get(0).
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.swipecard.SwipeCardAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.swipecard.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncounterActivity extends AbstractCommonActivity {
	private TextView fateView;
	private TextView addressView;
	private TextView ageView;
	private TextView tagView;
	private TextView roundFateView;
	private SwipeFlingAdapterView flingContainer;
	private boolean isFirst = true;
	/**
	 * Set in updateView when the last fetch returned a full page (at least pageSize users);
	 * removeTopView reads it to decide between fetching again and finishing.
	 */
	private boolean hasMore = false;
	/**
	 * Guards onClick against re-entry while a click is still being handled.
	 */
	private boolean clickHandling = false;
	/**
	 * Only the first like in this activity's lifetime shows the greeting toast.
	 */
	private boolean showLikeToast = true;
	private int pageNum = 1;
	private int pageSize = 15;
	private int itemWidth;
	private Profile profile;
	private String message;
	/**
	 * Vertical step between the top margins of stacked cards, used by MyAdapter.
	 */
	private int sep = Utils.dip2px(5);
	private int swipecardWidth;
	private MyAdapter listAdapter = null;
	/**
	 * Cards currently in the deck, shared with the adapter; after updateView it never holds more
	 * than three.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Backlog of converted users not yet on the deck; removeTopView moves them into listData one
	 * at a time.
	 */
	private ArrayList<HashMap<String, Object>> depositData = new ArrayList<HashMap<String, Object>>();
	/**
	 * A card tap opens the photo viewer with that card's Key_Photo array.
	 */
	private SwipeFlingAdapterView.OnItemClickListener itemClickListener = new SwipeFlingAdapterView.OnItemClickListener() {
		@Override
		public void onItemClicked(int itemPosition, Object dataObject) {
			Object[] photoObj = (Object[]) ((HashMap<String, Object>) dataObject)
					.get("Key_Photo");
			showLuckImagePage(photoObj);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.encounter, R.string.encounter_title,
				TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		initView();
	}

	private void initView() {
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		message = getString(R.string.encounter_say_hi);
		findViewById(R.id.dislike_btn).setOnClickListener(this);
		findViewById(R.id.like_btn).setOnClickListener(this);
		// Screen height picks the deck size: below 960 gives a 380dp deck and 240dp cards,
		// otherwise 450dp and 300dp.
		int height = DouDouYouApp.getInstance().getScreenHeight();
		
		View swipeCardLayout = findViewById(R.id.layout_swipe_card);
		if(height < 960){
			swipecardWidth = Utils.dip2px(380);
			itemWidth = Utils.dip2px(240);
		}else{
			swipecardWidth = Utils.dip2px(450);
			itemWidth = Utils.dip2px(300);
		}
		swipeCardLayout.getLayoutParams().height = swipecardWidth;
		flingContainer = (SwipeFlingAdapterView) findViewById(R.id.frame);
		flingContainer
				.setOnItemClickListener(itemClickListener);
		listAdapter = new MyAdapter(this, this.listData, R.layout.item_select_guest,
				new String[] { "Key_HeadIcon", "Key_PhotoCount","Key_Name","Key_Vip", "Key_Intro"},
				new int[] { R.id.headicon_view, R.id.photo_countView,R.id.name_view,R.id.vip_flag,R.id.info_view }, flingContainer);
		listAdapter.setImageProperty(true);
		flingContainer.setAdapter(listAdapter);
		// Fling callbacks are only attached on API 15 and above.
		if(Build.VERSION.SDK_INT >= 15)
		flingContainer
				.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
					@Override
					public void removeFirstObjectInAdapter() {
						removeTopView();
					}

					@Override
					public void onLeftCardExit(Object dataObject) {
						// Key_UserId is stored as an object and parsed back to a long through its
						// string form.
						dislikeUser(Long.parseLong(((HashMap<String, Object>) dataObject)
								.get("Key_UserId").toString()));
					}

					@Override
					public void onRightCardExit(Object dataObject) {
						if(dataObject != null)
							likeUser((HashMap<String, Object>) dataObject);
					}

					@Override
					public void onAdapterAboutToEmpty(int itemsInAdapter) {

					}
				});
		fateView = (TextView) findViewById(R.id.fate_view);
		fateView.getPaint().setFakeBoldText(true);
		addressView = (TextView) findViewById(R.id.address_view);
		ageView = (TextView) findViewById(R.id.age_view);
		tagView = (TextView) findViewById(R.id.tag_view);
		roundFateView = (TextView) findViewById(R.id.roundFate_view);
		// The first page is fetched with the loading view shown.
		startTask(true);
	}

	/**
	 * Example: with 3 cards and 5 in the backlog, the front card is removed and one backlog card
	 * is appended, leaving 3 and 4, and the labels show the new front. Does nothing when the deck
	 * is already empty.
	 */
	private void removeTopView() {
		int size = listData.size();
		if (size > 0) {
			listData.remove(0);
			if(depositData.size() > 0){
				listData.add(depositData.remove(0));
				updateInfoView(listData.get(0));
			}else if (listData.size() > 0) {
				updateInfoView(listData.get(0));
			}else{
				// When both lists are empty, either fetch another page or close; the early return
				// skips removing a view from a closing activity.
				if(hasMore){
					startTask(true);
				}else{
					finish();
					return;
				}
			}
			flingContainer.removeTopView();
		}
	}

	private void startTask(boolean bShowLoadingView) {
		if(bShowLoadingView)
			setLoadingView();
		// Argument order (page number, page size, session token) matches getEncounterUser's three
		// parameters.
		String[] ss = {String.valueOf(pageNum),String.valueOf(pageSize),
				profile.getSessionToken()};
		new UserTask().execute(ss);
	}

	class UserTask extends AsyncTask<String, Void, Users> {

		@Override
		protected Users doInBackground(String... params) {
			// Skips the network call and yields null when bStopUpdate is set.
			return (EncounterActivity.this != null && !bStopUpdate) ? new UserDao(EncounterActivity.this)
					.getEncounterUser(params[0], params[1], params[2]) : null;
		}

		@Override
		public void onPostExecute(Users result) {
			if (EncounterActivity.this != null && !isFinishing()) {
				// When updates are stopped and cards remain, the deck is kept as it is; with no
				// cards the result is forced to null, so updateView shows the "no match" toast and
				// closes.
				if (bStopUpdate) {
					if (listData.size() > 0) {
						hideLoadingView();
						return;
					}
					result = null;
				}
				updateView(result);
			}
		}
	}

	private void updateView(Users result) {
		hideLoadingView();
		// Only listData is cleared, so new users are appended after any backlog still in
		// depositData.
		listData.clear();
		if (result != null && result.getUsers() != null
				&& result.getUsers().size() >= 1) {
			StringBuilder describs = new StringBuilder();
			List<User> plist = result.getUsers();
			for (User user : plist) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String text = user.getUrl();
				// An empty avatar URL stores a drawable resource id chosen by gender (1 selects
				// the male avatar). Otherwise the URL has "origin" replaced by "300", and the
				// gender drawable is kept as a default.
				if ("".equals(text)) {
					map.put(
							"Key_HeadIcon",
							(user.getGender() == 1) ? R.drawable.avatar_m
									: R.drawable.avatar_f);
				} else {
					map.put(
							"Key_HeadIcon_default",
							(user.getGender() == 1) ? R.drawable.avatar_m
									: R.drawable.avatar_f);
					map.put("Key_HeadIcon",
							text.replace("origin", String.valueOf(300)));
				}
				map.put("Key_Name", user.getNickname());
				if(user.getVip() == 1)
					map.put("Key_Vip", R.drawable.vip_flag);
				// The intro reads "<gender> <age> <city> <constellation>". Age is omitted for an
				// empty birthday and the city for a null location, and trim only removes spaces at
				// the ends.
				describs.delete(0, describs.length());
				describs.append(
						getString((user.getGender() == 1) ? R.string.luck_gendr_man
								: R.string.luck_gendr_female)).append(" ");
				if (!"".equals(user.getBirthday())) {
					describs.append(Utils.getAge(user.getBirthday())).append(" ");
				}
				describs.append(
						(user.getLocation() == null) ? "" : user.getLocation()
								.getCity()).append(" ");
				describs.append(Utils.getConstellation(user.getConstellation()));
				map.put("Key_Intro", describs.toString().trim());
				map.put("Key_Fate", user.getFate());
				map.put("Key_DistanceFate", user.getDistanceFate());
				map.put("Key_AgeFate", user.getAgeFate());
				map.put("Key_HobbyFate", user.getHobbyFate());
				map.put("Key_RoundFate", user.getRoundFate());

				// The avatar URL, if any, comes first. Gallery entries start at index 1 and are
				// kept only when non-empty with status 2; e.g. statuses {0,2,1,2} add photos 1 and
				// 3.
				ArrayList<String> photoList = new ArrayList<String>();
				if (!"".equals(user.getUrl())){
					photoList.add(user.getUrl());
				}
				String[] photos = user.getPhotos();
				int[] photoStatus = user.getPhotoStatus();
				if (photos != null && photoStatus != null) {
					for (int i = 1; i < photos.length && i<photoStatus.length; i++) {
						if(!"".equals(photos[i]) && photoStatus[i] == 2)
							photoList.add(photos[i]);
					}
				}
				map.put("Key_Photo", photoList.toArray());
				// Count includes the avatar, so it matches the array the viewer receives.
				map.put("Key_PhotoCount", String.valueOf(photoList.size()));
				map.put("Key_UserId", user.getId());
				depositData.add(map);
			}
			// removeAll drops every backlog map equal to one of those moved to the deck.
			if(depositData.size() > 3){
				listData.addAll(depositData.subList(0, 3));
				depositData.removeAll(listData);
			}else{
				listData.addAll(depositData);
				depositData.clear();
			}
			flingContainer.refreshView();
			// listData is non-empty here, because the result held at least one user and each was
			// added to depositData.
			updateInfoView(listData.get(0));
			// With pageSize 15, a page of 15 or more users means another page may exist.
			hasMore = (plist.size() >= pageSize);
		} else {
			Utils.showToast(this,
					R.string.cannot_find_matched_encounter, Toast.LENGTH_SHORT, -1);
			finish();
		}
	}
	
	/**
	 * Photos are converted to strings, and the viewer is opened at index 0 only when there is at
	 * least one.
	 */
	private void showLuckImagePage(Object[] photos) {
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0;i<photos.length;i++){
			list.add(photos[i].toString());
		}
		if(list.size() > 0){
			Intent intent = new Intent(this, ImagePageActivity.class);
			Bundle args = new Bundle();
			args.putStringArrayList("key_object", list);
			args.putInt("key_frist", 0);
			intent.putExtras(args);
			startActivity(intent);
		}
	}
	
	/**
	 * Each of the five Key_* entries must be non-null, since toString is called on them.
	 */
	private void updateInfoView(HashMap<String, Object> map){
		fateView.setText(Html
				.fromHtml("<font color=\""
						+ "0x2C2C2C" + "\">"
						+ getString(R.string.encounter_fate_label)
						+ " </font>"
						+ "<font color=\"" + "0xFE0C25"
						+ "\">" + map.get("Key_Fate").toString() + "%</font>"));
		addressView.setText(map.get("Key_DistanceFate").toString());
		ageView.setText(map.get("Key_AgeFate").toString());
		tagView.setText(map.get("Key_HobbyFate").toString());
		roundFateView.setText(map.get("Key_RoundFate").toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFirst && flingContainer != null) {
			
		}
		isFirst = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (listAdapter != null) {
		}
	}

	@Override
	protected void onDestroy() {
		// The adapter's memory is released before the activity is torn down.
		if (listAdapter != null) {
			listAdapter.clearMemory();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
			if(clickHandling)
		return;
		clickHandling = true;
		
		super.onClick(v);
		// Any earlier stop request is cleared by a button press.
		bStopUpdate = false;
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.dislike_btn:
			if (listData.size() > 0){
				// When the top card has its own listener, the like or dislike is handed to it with
				// a 200dp distance and a value of 300. Otherwise the dislike and card removal run
				// directly here.
				if(flingContainer.getTopCardListener() != null){
					flingContainer.getTopCardListener().onSelected(true, Utils.dip2px(200), 300);
				}else{
					dislikeUser(Long.parseLong(listData.get(0)
							.get("Key_UserId").toString()));
					removeTopView();
				}
			}
			break;
		case R.id.like_btn:
			if (listData.size() > 0){
				if(flingContainer.getTopCardListener() != null){
					flingContainer.getTopCardListener().onSelected(false, Utils.dip2px(200), 300);
				}else{
					likeUser(listData.get(0));
					removeTopView();
				}
			}
			break;
		case R.id.headicon_view:
			if(listData.size() > 0){
				v.getTag();
			}
			
			break;
		default:
			break;
		}
		clickHandling = false;
	}

	private void likeUser(HashMap<String, Object> dataMap) {
		// The flag is cleared after the first like, so later likes show no toast.
		if (showLikeToast)
			Utils.showPopToast(this, "",
					getString(R.string.encounter_say_hi_toast));
		showLikeToast = false;
		long userId = Long.parseLong(dataMap.get("Key_UserId").toString());
		new UserDao(this).followUser(this, profile.getSessionToken(),
				String.valueOf(profile.getUser().getId()),
				String.valueOf(userId));
		// Key_HeadIcon is a String only when it holds a URL; a drawable id sends an empty image
		// URL instead.
		leaveMessage(userId, (dataMap.get("Key_HeadIcon") instanceof String) ? dataMap.get("Key_HeadIcon").toString() : "",
				dataMap.get("Key_Name").toString(), message);
	}

	private void dislikeUser(long userId) {
		new UserDao(this).dislikeEncounterUser(this, userId,
				profile.getSessionToken());
	}
	
	private void leaveMessage(long userId, String headicon, String nickName, String message) {
		User user = profile.getUser();
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setNeedCache(false);
		chatMessage.setLoginUserId(user.getId());
		chatMessage.setUserId(userId);
		chatMessage.setImageUrl(headicon);
		chatMessage.setNickName(nickName);
		chatMessage.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER
				.ordinal());
		chatMessage.setMessageType(ConstantUtil.MessageType.text.ordinal());
		chatMessage.setMessageState(0);
		chatMessage.setSenderUserId(user.getId());
		chatMessage.setSenderNickName(user.getNickname());
		// Chat time is the current time minus the settings' datetime, or 0 when no settings exist.
		// For example, a datetime of 5000 shifts the timestamp back 5 seconds.
		long datetime = 0;
		SystemSettings systemSettings = DouDouYouApp.getInstance()
				.getSystemSettings();
		if (systemSettings != null) {
			datetime = systemSettings.getDatetime();
		}
		chatMessage.setChatDatetime(System.currentTimeMillis() - datetime);
		chatMessage.setMessage(message);
		
		IService service = DouDouYouApp.getInstance().getService();
		// Without a bound service, binding is started and an error toast shown; this greeting is
		// not sent.
		if(service == null){
			DouDouYouApp.getInstance().bindServer();
			Utils.showToast(this, getString(R.string.network_error_invite), Toast.LENGTH_SHORT,
					Gravity.CENTER);
		}else{
			service.sendChat(chatMessage);
		}
	}
	
	/**
	 * Lays out the stacked cards so the deeper ones sit lower and narrower than the front card.
	 */
	class MyAdapter extends SwipeCardAdapter{
		private int offsetUnit = Utils.dip2px(10);
		
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to, SwipeFlingAdapterView swipeView) {
			super(context, data, resource, from, to, swipeView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View v = super.getView(position, convertView, parent);
			if(v != null){
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(v.getLayoutParams());
				// cards beyond the third share the third card's offset
				int index = position >= 2 ? 2 : position;
				// With offsetUnit 10dp and sep 5dp, the top margin is 5dp at position 0, 10dp at
				// position 1, and 15dp from position 2 onward.
				params.topMargin = offsetUnit + (index - 1) * sep;
				v.setLayoutParams(params);
				
				int margin = index * offsetUnit;
				// Content narrows by twice the margin. With 300dp cards, widths are 300dp, 280dp
				// and 260dp for indexes 0, 1 and 2.
				int titleWidth = itemWidth - (margin * 2);
				
				// Every card's head icon is as tall as the card width, whatever its position.
				v.findViewById(R.id.headicon_view).getLayoutParams().height = itemWidth;
				v.findViewById(R.id.layout_content).getLayoutParams().width = titleWidth;
			}
			return v;
		}
	}
}
