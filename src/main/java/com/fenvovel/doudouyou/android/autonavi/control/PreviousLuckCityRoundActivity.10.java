package com.fenvovel.doudouyou.android.autonavi.control;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.utility.Gift;
import com.fenvovel.doudouyou.android.autonavi.utility.GiftGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.Gifts;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveActivitys;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utils.HorizontialListView;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.wxapi.WXEntryActivity;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {

	private long mUserId;
	private String mFinalUserId;
	private int mCurrentPageNumber;
	private View mFooterView;
	private double mMyMoney;
	private long mMyIntegral;
	private Handler mHandler;
	private MediaPlayer mMediaPlayer;
	private SeekBar mSeekBar;
	private Button mBtnMore;
	private LinearLayout mLayoutFemaleGuestInfo;
	private MyListView mListQueue;
	private HorizontialListView mGuestGridview;
	private LinearLayout mLEDLeft;
	private View mLayoutBigPopView;
	private View mLayoutBottom;
	private RelativeLayout mLayoutGuestInfo;
	private LinearLayout mLayoutMore;
	private RelativeLayout mLayoutQueue;
	private LinearLayout mViewMale;
	private LinearLayout mViewTopGuest;
	private LinearLayout mViewTopMale;
	private LinearLayout mlayoutGifts;
	private RelativeLayout mlayoutGuests;
	private RelativeLayout mlayoutStagePersonnel;
	private DiscussAdapter mListAdapter;
	private boolean mIsNeedRefresh;
	private ArrayList<HashMap<String, Object>> mDiscussItems;
	View.OnClickListener mHideInfoOnClickListener;

	private boolean mIsMalePager;
	private ArrayList<View> mPageViewsFemale;
	private ViewPager mViewPagerFemale;


	/**
	 * The order of these values fixes the index of each page in the female info pager.
	 */
	private enum TypeInfo {
		none, proInfo, live, feeling, fri,
	}

	/**
	 * 播放器的进度条
	 */
	private void setSeekBarProgress() {
		try {
			int iMax = mMediaPlayer.getDuration();
			if (mMediaPlayer == null || !mMediaPlayer.isPlaying()
					|| iMax <= 0) {
				return;
			}
			try {
				int iProgress = mMediaPlayer.getCurrentPosition();
				// Within 200 ms of the end, the bar snaps to the maximum and polling stops.
				// Otherwise this re-posts itself every 20 ms.
				if (iMax - iProgress < 200) {
					mSeekBar.setProgress(iMax);
				} else {
					mSeekBar.setProgress(iProgress);
					mHandler.postDelayed(RunnalbleSeekBar, 20);
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable RunnalbleSeekBar;

	/**
	 * 设置上下翻轮次按钮
	 */
	private void setSwitchBtns(LoveCityRound data) {
		// A round id of -1 means there is no previous or next round. INVISIBLE hides the button
		// but keeps its layout space.
		if (data.getPrevRoundId() != -1)
			mlayoutStagePersonnel.findViewById(R.id.btn_switch_up).setVisibility(
					View.VISIBLE);
		else
			mlayoutStagePersonnel.findViewById(R.id.btn_switch_up).setVisibility(
					View.INVISIBLE);

		if (data.getNextRoundId() != -1)
			mlayoutStagePersonnel.findViewById(R.id.btn_switch_down).setVisibility(
					View.VISIBLE);
		else
			mlayoutStagePersonnel.findViewById(R.id.btn_switch_down).setVisibility(
					View.INVISIBLE);
	}

	/**
	 * 分享到微信
	 */
	private void shareToWX(boolean isTimeLine) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isTimeLine", isTimeLine);
		if (isTimeLine) {
			bundle.putString("url", DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
			bundle.putString("title", getString(R.string.invite_thirdpart_template));
			bundle.putString("description", getString(R.string.invite_thirdpart_template));
			bundle.putString("webpage",
					"http://share.example/d4");
		} else {
			bundle.putInt("send_type", 1);
			bundle.putString("webpage",
					MessageFormat.format("http://share.example/lovemagic/rounds/{0}?from={1}",
							mLoveRound.getRoundNo(), 5));

		}

		Intent intent = new Intent(PreviousLuckCityRoundActivity.this,
				WXEntryActivity.class);
		intent.putExtras(bundle);
		// Result code 8002 is what this share comes back with in onActivityResult. The timeline
		// share sends the invite image and fixed text, while the other path sends send_type 1 and
		// a page for this round's number with from set to 5.
		startActivityForResult(intent, 8002);
	}



	private void showAllGuest() {

		for (int i = 0; i < mMapGuestViews.size(); i++) {
			mMapGuestViews.get("" + i).findViewById(R.id.img_pose).setVisibility(
					View.VISIBLE);
		}
	}

	private void showBigPopView(String text, String textWithTime, int waittime,
								int type) {
		try {
			setBigPopView(text, textWithTime, waittime, type);
			// The countdown text is hidden after setBigPopView, so this pop view never shows a
			// countdown.
			mLayoutBigPopView.findViewById(R.id.text_cut_down_time)
					.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void showBottomMore(final boolean show) {
		TranslateAnimation animation = null;
		// Showing slides the panel up from one own-height below, and hiding slides it back down.
		// fillAfter keeps the end position until onAnimationEnd clears it and sets the final
		// visibility.
		if (show) {
			mLayoutMore.findViewById(R.id.layout_more0)
					.setVisibility(View.VISIBLE);
			mLayoutMore.findViewById(R.id.layout_more1)
					.setVisibility(View.GONE);
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					1f, Animation.RELATIVE_TO_SELF, 0f);
			mBtnMore.setBackgroundResource(R.drawable.bg_btn_luck_shrink);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 1f);
			mBtnMore.setBackgroundResource(R.drawable.bg_btn_luck_expand);
		}
		animation.setFillAfter(true);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutMore.clearAnimation();
				if (show)
					mLayoutMore.setVisibility(View.VISIBLE);
				else
					mLayoutMore.setVisibility(View.GONE);
			}
		});
		// The panel must be visible before the animation starts when showing. When hiding, it
		// stays visible until the slide ends.
		if (show)
			mLayoutMore.setVisibility(View.VISIBLE);
		mLayoutMore.startAnimation(animation);
	}

	private void showDiscussList(LoveActivitys data) {
		((TextView) mLayoutQueue.findViewById(R.id.text_title))
				.setText(R.string.auto_luck_activity);

		if (data != null && data.getComment() != null) {
			mLayoutQueue.findViewById(R.id.layout_noresult).setVisibility(
					View.GONE);
			mLayoutQueue.findViewById(R.id.layout_list).setVisibility(
					View.VISIBLE);

			// On a refresh the old comments are dropped once, before this page is appended. Later
			// pages append to the existing items.
			if (mIsNeedRefresh) {
				if (mListAdapter != null) {
					mListAdapter.setCurrentAllItem(0);
					mDiscussItems.clear();
				}
				mIsNeedRefresh = false;
				System.gc();
			}

			for (int i = 0; i < data.getComment().size(); i++) {
				addDiscussItme(data.getComment().get(i), false);
			}

			if (mListAdapter == null) {
				mListAdapter = new DiscussAdapter(this, mDiscussItems,
						R.layout.item_luck_discuss, new String[]{
						"Image_CreatorHeadIcon", "Text_CreatorName",
						"Text_Comment", "Text_CreateTime"}, new int[]{
						R.id.image_head, R.id.textview_name,
						R.id.comment, R.id.comment_time}, mListQueue);
				// The footer is attached before setAdapter, because older ListView versions reject
				// addFooterView after an adapter is set. It is then removed at once and re-added
				// only when needed.
				mListQueue.addFooterView(mFooterView, null, false);
				mListQueue.setAdapter(mListAdapter);
				mListQueue.setDataLoader(new DataLoader());
			}
			try {
				mListQueue.removeFooterView(mFooterView);
				// A page of 25 or more comments means more may follow. Only then does the footer
				// stay, and DataLoader.loadMore requests the next page only while a footer is
				// present.
				if (data.getComment().size() >= 25)
					mListQueue.addFooterView(mFooterView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mListAdapter.setIsNeedLoad(true);
			mListAdapter.setCurrentAllItem(mDiscussItems.size());

			// The list scrolls to the top only for the first page. Later pages keep the user's
			// scroll position.
			if (mCurrentPageNumber == 1)
				mListQueue.setSelection(0);
			mCurrentPageNumber++;
		} else if (mDiscussItems.size() <= 0) {
			((TextView) mLayoutQueue.findViewById(R.id.noresult))
					.setText(R.string.luck_no_discuss);
			mLayoutQueue.findViewById(R.id.layout_noresult).setVisibility(
					View.VISIBLE);
			mLayoutQueue.findViewById(R.id.layout_list).setVisibility(
					View.GONE);
		}
	}

	Handler mHandlerDiscuss;

	private void showDiscussView(final boolean show) {
		TranslateAnimation animation = null;
		if (show) {
			// The queue slides in from the right by its own width and slides out the same way.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f);
		}
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutQueue.clearAnimation();
				// The discussion items are cleared only after the slide-out ends. When showing,
				// the request for discussion is posted only after the slide-in ends.
				if (!show) {
					mLayoutQueue.setVisibility(View.GONE);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListAdapter != null) {
								mListAdapter.setCurrentAllItem(0);
								mDiscussItems.clear();
							}
							System.gc();
						}
					});
				} else {
					mHandlerDiscuss.post(new Runnable() {
						@Override
						public void run() {
							setRequestDiscuss(true);
						}
					});
				}
			}
		});
		mLayoutQueue.setVisibility(View.VISIBLE);
		mLayoutQueue.startAnimation(animation);
	}

	private void showFemaleGuestInfoPager(final LoveUser watcingUser) {
		if (mLayoutFemaleGuestInfo.getVisibility() == View.VISIBLE)
			return;

		mIsMalePager = false;
		mLayoutFemaleGuestInfo.setVisibility(View.VISIBLE);
		mViewPagerFemale.setCurrentItem(0);
		for (int i = 0; i < mPageViewsFemale.size(); i++) {
			// The values()[i].ordinal() lookup equals i. It also fails once the pager holds more
			// pages than TypeInfo has values. Page 0 shows guest info and every later page shows
			// friend impressions.
			View viewInfo = mPageViewsFemale.get(TypeInfo.values()[i]
					.ordinal());
			((View) viewInfo.findViewById(R.id.btn_close_info))
					.setOnClickListener(mHideInfoOnClickListener);

			if (i == 0)
				loadGuestInfo(viewInfo, mIsMalePager, watcingUser);
			else
				loadFriImpression(viewInfo, mIsMalePager, watcingUser);
		}
	}

	private void showFemaleInfoView(final LoveUser watcingUser) {

		// A null user does nothing. A user without friend impressions gets the single info view
		// instead of the pager.
		if (watcingUser != null) {
			if (watcingUser.getApplicant().getFriendImpressions() == null) {
				showFemaleGuestInfoView(watcingUser);
				return;
			} else {
				showFemaleGuestInfoPager(watcingUser);
				return;
			}
		}
	}

	private void showFemaleGuestInfoView(LoveUser watcingUser) {
		if (mLayoutGuestInfo.getVisibility() != View.VISIBLE) {
			mLayoutGuestInfo.setVisibility(View.VISIBLE);
			loadGuestInfo(mLayoutGuestInfo, false, watcingUser);
		}
	}

	private void showFinalResult(boolean result, String id) {
		try {
			if (result) {
				// Guest numbers start at 1 and pose indexes start at 0, so guest 3 maps to pose
				// index 2. An id missing from mMapGuests lands in the catch and leaves the views
				// unchanged.
				changeGuestPose(mMapGuests.get(id).getGuestNo() - 1, -1);
				mViewMale.setVisibility(View.INVISIBLE);
				mViewTopMale.setVisibility(View.VISIBLE);
				mViewTopGuest.setVisibility(View.VISIBLE);
			} else {
				mViewMale.setVisibility(View.INVISIBLE);
				mViewTopMale.setVisibility(View.VISIBLE);
				mViewTopGuest.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	private void showGiftsView(final GiftGroup giftGroup) {
		try {
			mMyIntegral = giftGroup.getCreditScore();
			mMyMoney = giftGroup.getBalance();
			// The new score and balance are written back to the current profile as well as shown
			// here. The money is shown as an integer.
			DouDouYouApp.getInstance().getCurrentProfile()
					.setCreditScore(mMyIntegral);
			DouDouYouApp.getInstance().getCurrentProfile().getUser()
					.setBalance(mMyMoney);
			((TextView) mlayoutGifts.findViewById(R.id.text_money))
					.setText("" + Utils.toInteger(mMyMoney));
			((TextView) mlayoutGifts.findViewById(R.id.text_integral))
					.setText("" + mMyIntegral);

			if (mGiftAdapter != null)
				mGiftAdapter.clearMemory();
			mlayoutGifts.setVisibility(View.VISIBLE);
			mGiftGroup = giftGroup;

			int iGiftNum = 0;
			for (int i = 0; i < giftGroup.getGiftGroup().size(); i++) {
				Gifts gift = giftGroup.getGiftGroup().get(i);
				iGiftNum += gift.getCount();
				// each list item holds up to two gift icons
				int j = 0;
				// Gift icons are packed two per row. A row left with only KeyImage0, even one from
				// an earlier group, is finished before a new row starts.
				while (j < gift.getGifts().size()) {

					Gift outGift = gift.getGifts().get(j);
					HashMap<String, Object> map = null;

					if (mGiftsItems.size() > 0
							&& !mGiftsItems.get(mGiftsItems.size() - 1)
							.containsKey("KeyImage1")) {
						map = mGiftsItems.get(mGiftsItems.size() - 1);
					} else {
						map = new HashMap<String, Object>();
					}

					if (map.size() == 0) {
						map.put("KeyImage0", outGift.getIcon());
						j++;
						if (j < gift.getGifts().size()) {
							map.put("KeyImage1", gift.getGifts().get(j).getIcon());
							j++;
						}
						mGiftsItems.add(map);
					} else {
						outGift = gift.getGifts().get(j);
						map.put("KeyImage1", outGift.getIcon());
						j++;
					}
				}
			}

			mGiftAdapter = new MyGiftAdapter(this, mGiftsItems,
					R.layout.item_luck_gift, new String[]{"KeyImage0",
					"KeyImage1"}, new int[]{R.id.img0, R.id.img1},
					mGiftGridview);
			mGiftGridview.setAdapter(mGiftAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showGuestGridView() {

		try {
			// The guest grid is rebuilt only while it is hidden. A visible grid keeps its current
			// rows.
			if (mlayoutGuests.getVisibility() == View.GONE) {
				if (mAdapter != null) {
					mAdapter.clearMemory();
				}
				mlayoutGuests.setVisibility(View.VISIBLE);
				mlayoutGuests.findViewById(R.id.text_cut_down_time)
						.setVisibility(View.GONE);
				// There are 8 seats. Seat i is keyed as the string "i" in mMapNoToUserId and shown
				// to the user as i + 1.
				int iAllGuest = 8;
				for (int i = 0; i < iAllGuest; i++) {

					if (mMapNoToUserId.containsKey("" + i)) {
						String userId = mMapNoToUserId.get("" + i);
						LoveUser user = mMapGuests.get(userId);
						if (user == null || user.getId() == mUserId)
							continue;
						// Each list row holds two guests, an upper and a lower one. A row that
						// still lacks KeyUseridDown gets its lower half filled before a new row is
						// started.
						HashMap<String, Object> map = null;
						if (mItems.size() > 0
								&& !mItems.get(mItems.size() - 1).containsKey(
								"KeyUseridDown")) {
							map = mItems.get(mItems.size() - 1);
						} else {
							map = new HashMap<String, Object>();
						}

						if (map.size() == 0) {
							String avatar = user.getApplicant().getAvatar();
							if (avatar != null && !"".equals(avatar)) {
								// This asks for the 200 size of the avatar: a path with
								// ".../origin/a.jpg" becomes ".../200/a.jpg".
								avatar = avatar
										.replace("origin", String.valueOf(200));

								map.put("KeyHeadUrl", avatar);

							}
							map.put("KeyIndex", "" + (i + 1));
							map.put("KeyName", user.getApplicant().getRealName());
							map.put("KeyDesc", getDescribeItem(user));
							map.put("KeyImage", R.drawable.v450_nvkuang_02);
							map.put("KeyUserid", userId);
							mItems.add(map);
							// This consumes the next seat for the lower half, so the outer loop
							// skips it. If that seat is empty or is the current user, the row is
							// left half full and the next valid guest fills its lower half through
							// the else branch.
							i++;
							if (i >= iAllGuest) {
								break;
							}
							userId = mMapNoToUserId.get("" + i);
							user = mMapGuests.get(userId);
							if (user == null || user.getId() == mUserId) {
								continue;
							}

							avatar = user.getApplicant().getAvatar();
							if (avatar != null && !"".equals(avatar)) {
								avatar = avatar.replace("origin",
										String.valueOf(200));

								map.put("KeyHeadUrlDown", avatar);

							}
							map.put("KeyIndexDown", "" + (i + 1));
							map.put("KeyNameDown", user.getApplicant()
									.getRealName());
							map.put("KeyDescDown", getDescribeItem(user));
							map.put("KeyImageDown", R.drawable.v450_nvkuang_02);
							map.put("KeyUseridDown", userId);
						} else {
							String avatar = user.getApplicant().getAvatar();
							if (avatar != null && !"".equals(avatar)) {
								avatar = avatar.replace("origin",
										String.valueOf(200));

								map.put("KeyHeadUrlDown", avatar);
							}
							map.put("KeyIndexDown", "" + (i + 1));
							map.put("KeyNameDown", user.getApplicant().getRealName());
							map.put("KeyDescDown", getDescribeItem(user));
							map.put("KeyImageDown", R.drawable.v450_nvkuang_02);
							map.put("KeyUseridDown", userId);
						}

					}
				}

				mAdapter = new MyAdapter(this, mItems, R.layout.item_luck_guest,
						new String[]{"KeyHeadUrl", "KeyDesc", "KeyIndex",
								"KeyName", "KeyImage", "KeyHeadUrlDown",
								"KeyDescDown", "KeyIndexDown", "KeyNameDown",
								"KeyImageDown"}, new int[]{R.id.img_head,
						R.id.text_desc, R.id.text_num, R.id.text_name,
						R.id.layout_luck_head_inside, R.id.img_head_down,
						R.id.text_desc_down, R.id.text_num_down,
						R.id.text_name_down, R.id.layout_luck_head_inside_down},
						mGuestGridview);
				mGuestGridview.setAdapter(mAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showIdentityTag() {
		mLayoutBottom.findViewById(R.id.img_identity).setVisibility(View.GONE);
		// The "previous" label shows only for phase 16 with a chosen final user. It is formatted
		// with the male guest's number and the chosen guest's number.
		if (mLoveRound.getPhase() == 16 && !"".equals(mFinalUserId)) {
			String label = MessageFormat
					.format(getString(R.string.luck_previous_bottom_label), mManGuest.getGuestNo(), mMapGuests.get(mFinalUserId).getGuestNo());
			((TextView) mLayoutBottom.findViewById(R.id.text_previous_label)).setText(label);

			((TextView) mLayoutBottom.findViewById(R.id.text_previous_label)).setVisibility(View.VISIBLE);
		} else {
			((TextView) mLayoutBottom.findViewById(R.id.text_previous_label)).setText("");
		}
	}

	private void showLeftLED() {

		// A null or empty sponsor logo hides the image.
		if (mLoveRound.getSponsorsLogo() == null
				|| "".equals(mLoveRound.getSponsorsLogo())) {
			mLEDLeft.findViewById(R.id.img_ad).setVisibility(View.INVISIBLE);
		} else
			loadBitmap((ImageView) mLEDLeft.findViewById(R.id.img_ad),
					mLoveRound.getSponsorsLogo(), R.drawable.s450_pic022);
	}


	private LoveUser mManGuest;
	private HashMap<String, String> mMapNoToUserId;
	private HashMap<String, View> mMapGuestViews;
	private HashMap<String, LoveUser> mMapGuests;

	private LoveCityRound mLoveRound;
	// 礼物列表
	private HorizontialListView mGiftGridview;
	private ArrayList<HashMap<String, Object>> mItems;
	private ArrayList<HashMap<String, Object>> mGiftsItems;
	private MyAdapter mAdapter;
	private MyGiftAdapter mGiftAdapter;
	private GiftGroup mGiftGroup;



	private class DataLoader implements IDataLoader {
		@Override
		public void loadMore() {
			if (mListQueue.getFooterViewsCount() > 0) {
				setRequestDiscuss(false);
				updateFootViewStatus(true);
			}
		}
	}



}
