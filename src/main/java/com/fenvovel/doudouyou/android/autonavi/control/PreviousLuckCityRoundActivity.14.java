package com.fenvovel.doudouyou.android.autonavi.control;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GiftDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.GiftGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveActivitys;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.MessageHistory;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utils.DiscussListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.HVListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.HorizontialListView;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {
	/**
	 * LuckCityRound entity
	 */
	private LoveCityRound mLoveRound;

	/**
	 * room's Event
	 */
	private RoomEvent mRoomEvent;

	private long mEventId;

	private long mRoundId;

	/** selected gift index */
	private int mSelectGiftIndex;

	/** discuss list page number */
	private int mCurrentPageNumber;

	private ArrayList<HashMap<String, Object>> mDiscussItems;

	/** head grid items */
	private ArrayList<HashMap<String, Object>> mItems;

	/**
	 * discuss message current page number
	 */
	private int currentMessagePageNum;

	// watching user
	private LoveUser mWatchingUser;

	/**
	 * pageviews
	 */
	private ArrayList<View> mPageViews;

	private ArrayList<View> mPageViewsFemale;

	/** page indicator images */
	private ImageView[] mImageViews;

	private ImageView[] mImageViewsFemale;

	/** personnel views */
	private RelativeLayout mlayoutStagePersonnel, mlayoutLeftShare;

	private MyListView mListQueue;

	/**
	 * Gift item's width and head grid item's width
	 */
	private int mGiftItemW, mGridItemWidth;

	private TypeBigPopView mTypeBigPop;

	private enum TypeBigPopView {
		credibility, favorite, none
	}

	/** userId 's detail */
	private long mUserId, mWatchUserId;

	/**
	 * Loads the room event for mEventId, then requests the round found in it. A stop request or an
	 * empty result closes the screen.
	 */
	class EventRoomTask extends AsyncTask<String, Void, RoomEvent> {
		private Context context;

		public EventRoomTask(Context context) {
			this.context = context;
		}

		@Override
		protected RoomEvent doInBackground(String... postId) {
			return bStopUpdate ? null : new LoveFateDao(context).getRoomEvent(mEventId);
		}

		@Override
		public void onPostExecute(RoomEvent roomEvent) {
			try {
				if (PreviousLuckCityRoundActivity.this == null || PreviousLuckCityRoundActivity.this.isFinishing()) {
					return;
				}

				// A null result also covers the case where bStopUpdate was set, since
				// doInBackground then skips the request. Either way the flag is cleared and the
				// screen closes.
				if (bStopUpdate || roomEvent == null) {
					hideLoadingView();
					bStopUpdate = false;
					finish();
					return;
				}

				mRoomEvent = roomEvent;

				// find roundId's index
				setRoundIndex();

				// If setRoundIndex leaves mRoundId at -1, no round is requested and the screen
				// closes.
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
	 * Loads one round by id. A running round (end time -1) switches to the live screen. An
	 * unstarted round (phase 0) only updates the switch buttons. Otherwise the finished round is
	 * shown.
	 */
	class LuckTask extends AsyncTask<String, Void, LoveCityRound> {
		private Context context;

		public LuckTask(Context context) {
			this.context = context;
		}

		@Override
		protected LoveCityRound doInBackground(String... postId) {
			// postId[0] must be a decimal round id, or Long.valueOf throws on the background
			// thread.
			return bStopUpdate ? null : new LoveFateDao(context).getLoveRound(Long.valueOf((postId[0])));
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

					// The live screen opens only when the room event is known. Otherwise this
					// screen stays open with the loading view hidden. The event is handed over
					// through the app's temp data, not the intent.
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
					// A round that has not started only updates the switch buttons. Views are not
					// reset, and mLoveRound keeps its previous value.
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

	class ChatRoomTask extends AsyncTask<String, Void, MessageHistory> {
		@Override
		protected MessageHistory doInBackground(String... siteId) {
			// Fetches 25 history messages per page for the current round. mLoveRound must already
			// be assigned.
			return PreviousLuckCityRoundActivity.this == null || bStopUpdate ? null : new LoveFateDao(
					PreviousLuckCityRoundActivity.this).getRoomHistory(mLoveRound.getId(), currentMessagePageNum, 25,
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

		@Override
		public void onPageSelected(int index) {
			// The selected indicator gets v450_bg_016 and every other indicator gets v450_bg_017.
			ImageView[] img = isMale ? mImageViews : mImageViewsFemale;
			for (int i = 0; i < img.length; i++) {
				img[index].setImageResource(R.drawable.v450_bg_016);

				if (index != i) {
					img[i].setImageResource(R.drawable.v450_bg_017);
				}
			}
		}

	}

	class MyPagerAdapter extends PagerAdapter {
		boolean isMale = true;

		public MyPagerAdapter(boolean isMale) {
			this.isMale = isMale;
		}

		@Override
		public int getCount() {
			if (isMale) {
				// The male pager shows its last page only when the watched user has friend
				// impressions, so 4 page views give 3 pages without them and 4 with them.
				return mWatchingUser != null && mWatchingUser.getApplicant().getFriendImpressions() != null
						&& mWatchingUser.getApplicant().getFriendImpressions().getImpression() != null ? mPageViews
						.size() : mPageViews.size() - 1;
			}

			return mPageViewsFemale.size();
		}

		/**
		 * Pages are never removed from the container here.
		 */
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

			// Positions past the end wrap around: with 3 views, position 5 maps to 2. Negative
			// positions are made positive.
			if (position >= pageView.size()) {
				int m = pageView.size();
				position = position % m;
			}

			if (position < 0) {
				position = -position;
			}

			// If adding the view fails, the error is ignored and the same view is still returned
			// to the pager.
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
			// No pager state is saved, and none is restored.
			return null;
		}
	}

	private enum TypeMaleLED {
		prepare, arrive, male_guest, open_light, disable_light, close_light, success
	}

	private boolean mIsClicked;

	private boolean mPauseMusic;

	private enum TypeLight {
		open, close, gone
	}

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
			// Both gift images share one square layout of mGiftItemW by mGiftItemW.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mGiftItemW, mGiftItemW);
			imgGift0.setLayoutParams(lp);

			ImageView imgGift1 = (ImageView) view.findViewById(R.id.img1);
			imgGift1.setLayoutParams(lp);

			((LinearLayout) view.findViewById(R.id.layout_img0)).setTag(position * 2);
			((LinearLayout) view.findViewById(R.id.layout_img0)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row holds two gifts. The left tag is row*2 and the right is row*2+1, so
					// row 3 selects gift 6 or 7.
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

					// Any value other than the string "false" counts as a friend, including a
					// missing value, which reads as "null".
					boolean friend = !"false".equals(String.valueOf(mDiscussItems.get(position).get("Have_Lovefate")));

					if (friend == false) {

						// Clicking one's own head does nothing. Other non-friends get the favorite
						// pop-up, and their id is kept in mWatchUserId for it.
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

					// Comment_Id must be stored as a Long, or the cast throws.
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
			// Requests 25 activities per page. mRoomEvent must be set before this task runs.
			return new LoveFateDao(context).getLoveActivitys(mRoomEvent.getId(), 25, mCurrentPageNumber, siteId[0]);
		}

		@Override
		public void onPostExecute(LoveActivitys list) {
			if (PreviousLuckCityRoundActivity.this == null || PreviousLuckCityRoundActivity.this.isFinishing()) {
				return;
			}

			// Clearing the click flag and the footer's loading state lets the next page be
			// requested.
			mIsClicked = false;

			updateFootViewStatus(false);

			showDiscussList(list);

			showWatchLoading(false);
		}
	}

	class MyAdapter extends HVListAdapter {
		Context mContext = null;

		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
				HorizontialListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each head cell is mGridItemWidth wide and 1.3 times as tall, so 100 px wide gives
			// 130 px.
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

					// The upper cell expects every item to carry KeyUserid.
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

					// The lower cell does nothing for items without a KeyUseridDown entry.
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

				// When no gift group arrives, the gift view is left unchanged, but loading is
				// still hidden.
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

		@Override
		public void loadMore() {
			// More discussion is requested only while the list still has a footer view.
			if (mListQueue.getFooterViewsCount() > 0) {
				setRequestDiscuss(false);
				updateFootViewStatus(true);
			}
		}
	}

	private enum TypeRequest {
		none, sendAudio, transmit, quaere, buyTessera, favorite
	}

	private enum TypeInfo {
		none, proInfo, live, feeling, fri
	}

	private enum TypeFemale {
		normal, waiting, heart, success, close, none
	}


}
