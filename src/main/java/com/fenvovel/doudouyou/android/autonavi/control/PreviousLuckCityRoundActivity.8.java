package com.fenvovel.doudouyou.android.autonavi.control;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {

	private int mScreenHeight;
	private RelativeLayout mLayoutQueue;
	private LinearLayout mlayoutGifts;
	private View mLayoutPopView;
	private View mLayoutBigPopView;
	private View mBottomPhotoView;

	private LayoutInflater mLayoutInflater;

	private DiscussAdapter mListAdapter;
	private MyGiftAdapter mGiftAdapter;

	private ArrayList<HashMap<String, Object>> mDiscussItems;

	private ScrollView mScrollView;
	private LinearLayout mScrollList;
	private int mPlayingIndex;

	private LoveCityRound mLoveRound;

	private LoveUser mManGuest;
	private HashMap<String, String> mMapNoToUserId;
	private HashMap<String, LoveUser> mMapGuests;
	private HashMap<String, View> mMapHeadViews;
	private HashMap<String, View> mMapGuestViews;

	private int mItemHeight;
	private int mStartScrollY;

	private int mSelectGiftIndex;

	private MediaPlayer mMediaPlayer;
	private boolean mIsPlaying;

	private int currentMessagePageNum;

	private LinearLayout mLayoutHeadList;
	private RoomEvent mRoomEvent;

	private LinearLayout mViewMale;
	private LinearLayout mViewTopMale;
	private LinearLayout mViewTopGuest;
	private LinearLayout mLayoutMessage;
	private View mLayoutBottom;
	private int mBottomHeight;
	private RelativeLayout mlayoutStagePersonnel;
	private int mStageMargin;
	private int mGuestRightMargin;
	private int mOffset0;
	private int mOffset1;
	private int mOffset2;
	private int mOffset3;

	private Button mBtnBigPopLeft;
	private Button mBtnBigPopRight;

	private ArrayList<Integer> mChatHeightList;
	private int mHeadWidth;
	private int mHeadHeight;
	private int mHeadHeightMargin;

	private final int[] ARRAY_LIGHT_ON_POWER;
	private final int[] ARRAY_GUESTS0;
	private int mLightCount;

	private boolean mIsExpand;
	private boolean mIsWatcher;

	private int mHeadVPadding0;
	private int mHeadVPadding1;
	private int mHeadVPadding2;

	private boolean mSpeaking;

	private enum TypeRequest {
		none, sendAudio, transmit, quaere, buyTessera, favorite
	}

	private TypeRequest mRequestType;

	private enum TypeFemale {
		normal, waiting, heart, success, close, none
	}

	private enum TypeLight {
		open, close, gone
	}

	private String mHeartUserId;
	private String mFinalUserId;
	private String mOnlyOneUserId;
	private boolean mPauseMusic;

	View.OnClickListener mHeadOnClickListener;

	private Handler mHandlerAudio;

	// Advances to the next chat item, scrolling the list to keep it visible
	private void playNextAudio() {
		try {
			if (!mPauseMusic) {
				// After resetViews the index is -1, so the first call handles child 0.
				mPlayingIndex++;
				if (mPlayingIndex < mScrollList.getChildCount()) {

					View view = mScrollList.getChildAt(mPlayingIndex).findViewById(R.id.layout_audio);

					setMessageBottom(
							(GroupMessage) mScrollList.getChildAt(mPlayingIndex).getTag(),
							mPlayingIndex);

					// The stored offset is clamped to the list's measured height so the scroll
					// target cannot pass the content.
					int scrollY = mChatHeightList.get(mPlayingIndex);
					if (scrollY > mScrollList.getMeasuredHeight()) {
						scrollY = mScrollList.getMeasuredHeight();
					}
					// Despite the name, this is the viewport height minus half an item. For
					// example, a 800 px view with 100 px items gives 750.
					int halfItemHeight = mScrollView.getHeight()
							- mItemHeight / 2;
					// If the item straddles the current top edge, the present position becomes the
					// new reference for the closeness check below.
					if (scrollY < mScrollView.getScrollY()
							&& scrollY + mItemHeight > mScrollView.getScrollY()) {
						mStartScrollY = mScrollView.getScrollY();
					}
					if (view != null && view.getVisibility() == View.VISIBLE) {
						if (scrollY > mScrollView.getScrollY()
								+ halfItemHeight) {
							// Auto-scroll happens only while the scroll position stays near where
							// the last auto-scroll left it: from half of halfItemHeight above
							// mStartScrollY to one and a half halfItemHeight below it.
							if ((mStartScrollY - mScrollView.getScrollY() >= 0
									&& mStartScrollY - mScrollView.getScrollY() < halfItemHeight / 2)
									|| (mScrollView.getScrollY()
											- mStartScrollY > 0 && mScrollView
											.getScrollY() - mStartScrollY < halfItemHeight
											/ 2 + halfItemHeight)) {
								mStartScrollY = mScrollView.getScrollY();
								mScrollView.smoothScrollTo(0, scrollY
										- halfItemHeight / 2);
							}
						}
						// In expanded mode the next audio row is played at once. Rows without
						// visible audio instead post message 0 to mHandlerAudio after 2000 ms.
						if (mIsExpand) {
							responseOnClick((ImageView) mScrollList.getChildAt(
									mPlayingIndex)
									.findViewById(R.id.img_audio));
						}
					} else {
						if (scrollY > mScrollView.getScrollY()
								+ halfItemHeight) {
							if ((mStartScrollY - mScrollView.getScrollY() >= 0
									&& mStartScrollY - mScrollView.getScrollY() < halfItemHeight / 2)
									|| (mScrollView.getScrollY()
											- mStartScrollY > 0 && mScrollView
											.getScrollY() - mStartScrollY < halfItemHeight
											/ 2 + halfItemHeight)) {
								mStartScrollY = mScrollView.getScrollY();
								mScrollView.smoothScrollTo(0, mScrollView
										.getScrollY()
										+ mItemHeight);
							}
						}
						adjustBgVolume();
						mHandlerAudio.sendEmptyMessageDelayed(0, 2000);
					}
				} else {
					adjustBgVolume();
				}
				// This runs whether or not an item remained to play.
				loadNextScreen();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pleaseSpeak(long guestId, String guestName) {
		// The flag is not cleared here, so further calls return early until it is cleared
		// elsewhere.
		if (!mSpeaking) {
			mSpeaking = true;
		} else {
			return;
		}

		Bundle args = new Bundle();
		// A guestId of -1 targets the room event itself. Any other value targets that guest and
		// passes the name along.
		if (guestId == -1) {
			args.putLong("key_object", mRoomEvent.getId());
		} else {
			args.putLong("key_object", guestId);
			args.putString("key_name", guestName);
		}

		args.putInt("key_type", 1);
		Intent intent = new Intent(this, LuckCommentActivity.class);
		intent.putExtras(args);
		startActivityForResult(intent, 1000);
	}

	// Preloads the media and photos of the next few audio messages
	private void preLoadAudio(int index) {
		View layout = null;
		Object[] extraParam = null;
		View imgView = null;
		String extra = null;
		String photoUrl = null;
		int count = 0;
		for (int i = index + 1; i < mScrollList.getChildCount(); i++) {
			layout = mScrollList.getChildAt(i).findViewById(R.id.layout_audio);
			if (layout != null && layout.getVisibility() == View.VISIBLE) {
				imgView = layout.findViewById(R.id.img_audio);
				// These are the same tag entries responseOnClick reads: file name, index, photo
				// path.
				extraParam = (Object[]) imgView.getTag();
				if (extraParam != null) {
					extra = String.valueOf(extraParam[0]);
					// The callbacks are empty, so both loads run only for their loading side
					// effect.
					new AsyncMediaLoader().loadMedia(extra, new AsyncMediaLoader.MediaCallback() {
						public void mediaLoaded(String media) {
						}

					}, false);
					photoUrl = String.valueOf(extraParam[2]);
					// A null path arrives here as the string "null", because String.valueOf was
					// applied to it.
					if (photoUrl != null && !"".equals(photoUrl) && !"null".equals(photoUrl)) {
						ImageLoader
								.getInstance()
								.loadBitmap(
										photoUrl
												.replace(
														"origin",
														String
																.valueOf(300)),
										new ImageLoader.ImageCallback() {
											public void imageLoaded(Bitmap bmp,
													String path) {
											}
										}, false);
					}
				}
				// Only rows with a visible audio layout count toward the limit of five.
				count++;
			}
			if (count >= 5) {
				break;
			}
		}
	}

	private void resetViews() {
		try {
			mLayoutBottom.findViewById(R.id.text_msg).setVisibility(View.GONE);
			mLayoutBottom.findViewById(R.id.layout_left).setVisibility(
					View.INVISIBLE);
			mLayoutBottom.findViewById(R.id.layout_right).setVisibility(
					View.INVISIBLE);
			currentMessagePageNum = 1;
			mIsWatcher = false;
			mHeartUserId = "";
			mFinalUserId = "";
			mOnlyOneUserId = "";
			if (mLayoutHeadList != null) {
				for (int i = 0; i < mLayoutHeadList.getChildCount(); i++) {
					// Head backgrounds are dropped before the views are removed.
					mLayoutHeadList.getChildAt(i).findViewById(R.id.img_head)
							.setBackgroundDrawable(null);
				}
				mLayoutHeadList.removeAllViews();
			}
			mManGuest = null;
			mChatHeightList.clear();
			mMapNoToUserId.clear();
			mMapHeadViews.clear();
			mMapGuests.clear();
			// Resetting to -1 makes the next playNextAudio start again at the first row.
			mPlayingIndex = -1;
			mScrollList.removeAllViews();

			mViewMale.setVisibility(View.INVISIBLE);
			mViewTopMale.setVisibility(View.INVISIBLE);
			mViewTopGuest.setVisibility(View.INVISIBLE);
			hideLayoutGuestInfo();
			hideManGuestInfo();
			hideFemaleGuestInfo();
			mLayoutPopView.setVisibility(View.GONE);
			hideGuestsView();

			mlayoutGifts.setVisibility(View.GONE);

			if (mGiftAdapter != null) {
				mGiftAdapter.clearListMap();
			}
			// Discussion items are cleared only when an adapter exists.
			if (mListAdapter != null) {
				mListAdapter.setCurrentAllItem(0);
				mDiscussItems.clear();
			}
			mSelectGiftIndex = -1;

			mIsExpand = false;
			mLayoutMessage.setVisibility(View.GONE);
			mLayoutQueue.clearAnimation();
			mLayoutQueue.setVisibility(View.GONE);

			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void responseOnClick(final ImageView imgV) {
		try {
			// The tag holds [0] the media file name, [1] the row index, and [2] the photo path.
			Object[] extra = (Object[]) imgV.getTag();
			if (extra != null) {
				int index = Integer.valueOf(String.valueOf(extra[1]));
				// Tapping the row that is currently playing pauses it instead of restarting it.
				if (mPlayingIndex == index && mIsPlaying) {
					pausePlay(imgV);
				} else {

					View view;
					// Collapsed mode plays through the bottom bar's audio view; expanded mode uses
					// the tapped row's own view.
					if (!mIsExpand) {

						view = mLayoutBottom.findViewById(R.id.layout_audio);
					} else {

						view = mScrollList.getChildAt(index).findViewById(R.id.layout_audio);
					}

					if (view != null) {

						final String fileName = String.valueOf(extra[0]);
						if (DouDouYouApp.getInstance().getResourceCommon().isExistMediaResurce(fileName)) {
							// The existing player is resumed only for the same row. Anything else
							// builds a new playback view.
							if (mPlayingIndex == Integer.valueOf(String.valueOf(extra[1])) && mMediaPlayer != null) {
								mIsPlaying = true;
								imgV.setImageResource(R.drawable.v450_button_04);
								mMediaPlayer.start();
								moveSeekbar((SeekBar) view.findViewById( R.id.progress_audio));
							} else {
								setPlayAudioView(view, imgV, fileName);
							}
						} else {
							imgV.setImageResource(R.anim.anim_load_chat);
							// The loading animation is started in a posted runnable, because an
							// AnimationDrawable started before the view is attached may not run.
							view.post(new Runnable() {
								public void run() {
									Drawable drawble = imgV.getDrawable();
									if (drawble instanceof AnimationDrawable) {
										((AnimationDrawable) drawble).start();
									}
								}
							});
							final View audioView = view;
							new AsyncMediaLoader().loadMedia(fileName, new AsyncMediaLoader.MediaCallback() {
										public void mediaLoaded(String media) {
											if (imgV.getDrawable() instanceof AnimationDrawable) {
												((AnimationDrawable) imgV.getDrawable()).stop();
											}
											setPlayAudioView(audioView, imgV, media);
										}
									}, false);
						}

						if (!mIsExpand) {

							if (extra[2] != null && !"".equals(String.valueOf(extra[2]))) {
								String path = String.valueOf(extra[2]);
								mBottomPhotoView.setVisibility(View.VISIBLE);

								final ImageView photoView = (ImageView) mBottomPhotoView.findViewById(R.id.img_item_photo);
								photoView.setImageBitmap(null);
								Bitmap bitmap = ImageLoader
										.getInstance()
										.loadBitmap(
												path.replace(
														"origin",
														String
																.valueOf(300)),
												new ImageLoader.ImageCallback() {
													public void imageLoaded(
															Bitmap bmp,
															String path) {
														photoView
																.setImageBitmap(bmp);
													}
												}, false);
								// A non-null return is shown immediately. Otherwise the callback
								// sets the bitmap when loading finishes.
								if (bitmap != null) {
									photoView.setImageBitmap(bitmap);
								}
							} else {
								mBottomPhotoView.setVisibility(View.GONE);
							}
						}

						// The index moves to the tapped row even while its media is still loading
						// asynchronously.
						mPlayingIndex = Integer.valueOf(String.valueOf(extra[1]));
						preLoadAudio(mPlayingIndex);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendAddFriendRequest(long friendId) {
		// A friendId of -1 sends nothing.
		if (friendId != -1) {

			setLoadingView();
			// This records which request is outstanding before the call is issued.
			mRequestType = TypeRequest.favorite;
			Profile p = DouDouYouApp.getInstance().getCurrentProfile();
			new UserDao(this)
					.followUser(this, p.getSessionToken(), String.valueOf(p
							.getUser().getId()), friendId + "");
		}
	}

	private void setAllHeadViews() {
		RelativeLayout rlHead;
		// The eight slots are numbered 0 to 7. Only the last one gets no trailing margin padding.
		for (int i = 0; i < 8; i++) {
			try {
				rlHead = (RelativeLayout) mLayoutInflater.inflate( R.layout.item_luck_city_head, null);
				RelativeLayout.LayoutParams p;
				if (i != 7) {
					p = new RelativeLayout.LayoutParams(
							mHeadWidth + mHeadHeightMargin, mHeadHeight);
					rlHead.setPadding(0, 0, mHeadHeightMargin, 0);
				} else {
					p = new RelativeLayout.LayoutParams(mHeadWidth,
							mHeadHeight);
				}
				rlHead.setLayoutParams(p);
				rlHead.findViewById(R.id.layout_hot).setPadding(0, 0, 0,
						mHeadVPadding0);
				rlHead.findViewById(R.id.text_tag).setPadding(0, 0,
						mHeadVPadding1, mHeadVPadding2);

				if (mScreenHeight <= 640) {
					rlHead.findViewById(R.id.layout_hot_inside)
							.setBackgroundResource(R.drawable.v450_f_box_11_b2x);
				}

				final ImageView imgView = (ImageView) rlHead.findViewById(R.id.img_head);
				// The avatar is square, with each side equal to mHeadWidth minus
				// mHeadHeightMargin.
				imgView.getLayoutParams().width = mHeadWidth - mHeadHeightMargin;
				imgView.getLayoutParams().height = mHeadWidth - mHeadHeightMargin;
				imgView.setOnClickListener(mHeadOnClickListener);
				((TextView) rlHead.findViewById(R.id.text_tag)).setText(""
						+ (i + 1));
				// Slots are keyed by index as a string, and mMapNoToUserId maps a slot to a user
				// id that keys mMapGuests. mMapGuestViews must already hold all eight slots, which
				// setAllPeopleViews fills.
				if (mMapNoToUserId.containsKey("" + i)) {
					LoveUser guest = mMapGuests.get(String.valueOf(mMapNoToUserId.get("" + i)));
					if (guest.getGuestStatus() == 1) {
						// This counter is only incremented here, never reset.
						mLightCount++;
					}
					imgView.setTag("" + guest.getId());
					mMapGuestViews.get("" + i).findViewById(
							R.id.img_pose).setVisibility(View.VISIBLE);
					String path = guest.getApplicant().getAvatar();
					if (path != null && !"".equals(path)) {
						ImageLoader.getInstance().displayImage(path.replace(
								"origin",
								String.valueOf(100)), imgView,
								true, false, false);
					}
					Utils.setFavorerFlag(rlHead.findViewById(R.id.layout_hots),
							guest.getTotalFavorerValue());

					// State calls run in the order heart, close, success, so a selected guest gets
					// success applied last.
					if (guest.getHeartBeat() == 1) {
						mHeartUserId = String.valueOf(guest.getId());
						changeFemaleState(rlHead, TypeFemale.heart);
					}

					if (guest.getGuestStatus() != 1) {
						changeFemaleState(rlHead, TypeFemale.close);
					}

					if (guest.getSelect() == 1) {
						mFinalUserId = String.valueOf(guest.getId());
						changeFemaleState(rlHead, TypeFemale.success);
						showFinalResult(true, mFinalUserId);
					}

					// Lights are shown only from phase 1 on. Empty slots show waiting in phase 0
					// and none afterwards.
					if (mLoveRound.getPhase() >= 1) {
						if (guest.getGuestStatus() == 1) {
							changeGuestLight(i, TypeLight.open);
						} else {
							changeGuestLight(i, TypeLight.close);
						}
					}
				} else {
					if (mLoveRound.getPhase() == 0) {
						changeFemaleState(rlHead, TypeFemale.waiting);
					} else {
						changeFemaleState(rlHead, TypeFemale.none);
					}
					mMapGuestViews.get("" + i).findViewById(
							R.id.img_pose).setVisibility(View.INVISIBLE);
				}
				mLayoutHeadList.addView(rlHead);
				mMapHeadViews.put("" + i, rlHead);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure abandons the remaining slots, so the head list can end up with fewer
				// than eight entries.
				return;
			}
		}
	}

	private void setAllPeopleViews() {

		((RelativeLayout.LayoutParams) mlayoutStagePersonnel.findViewById(R.id.layout_luck_people).getLayoutParams()).bottomMargin = mBottomHeight;

		LinearLayout layoutPeople = (LinearLayout) mlayoutStagePersonnel.findViewById(R.id.layout_guest_left);
		layoutPeople.removeAllViews();
		((RelativeLayout.LayoutParams) layoutPeople.getLayoutParams()).leftMargin = mStageMargin;

		LinearLayout guestLayout;
		LinearLayout layoutRight = (LinearLayout) mlayoutStagePersonnel.findViewById(R.id.layout_guest_right);
		((RelativeLayout.LayoutParams) layoutRight.getLayoutParams()).rightMargin = mStageMargin;
		layoutRight.removeAllViews();

		// Slots 0 to 3 go into the left column and 4 to 7 into the right one. Both drawable arrays
		// therefore need at least eight entries.
		for (int i = 0; i < 8; i++) {
			guestLayout = (LinearLayout) mLayoutInflater.inflate(
					R.layout.luck_guest, null);
			guestLayout.findViewById(R.id.layout_guest_bottom);
			guestLayout.findViewById(R.id.img_pose).setBackgroundResource(ARRAY_GUESTS0[i]);
			guestLayout.findViewById(R.id.img_pose).setVisibility(View.INVISIBLE);
			guestLayout.findViewById(R.id.img_light).setBackgroundResource(ARRAY_LIGHT_ON_POWER[i]);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Guests are arranged symmetrically: outer ones get mOffset0, inner ones mOffset3
			int bottomHeight = 68;
			// Every slot from 0 to 7 matches one branch, so the initial 68 is always replaced.
			if ((i == 0) || (i == 7)) {
				bottomHeight = mOffset0;
			} else if ((i == 1) || (i == 6)) {
				bottomHeight = mOffset1;
			} else if ((i == 2) || (i == 5)) {
				bottomHeight = mOffset2;
			} else if ((i == 3) || (i == 4)) {
				bottomHeight = mOffset3;
			}

			if (i < 4) {
				lParams.rightMargin = mGuestRightMargin;
				guestLayout.setPadding(0, 0, 0, bottomHeight);
				guestLayout.setLayoutParams(lParams);
				layoutPeople.addView(guestLayout);
			} else {
				// Slot 7 is the outermost guest on the right and gets no right margin.
				if (i < 7) {
					lParams.rightMargin = mGuestRightMargin;
				}
				guestLayout.setPadding(0, 0, 0, bottomHeight);
				guestLayout.setLayoutParams(lParams);
				layoutRight.addView(guestLayout);
			}

			mMapGuestViews.put("" + i, guestLayout);
		}
	}

	private void setBigPopView(String title, String msg, int left, int right) {
		try {
			mLayoutBigPopView.setVisibility(View.VISIBLE);
			TextView text = null;
			if (title != null && !"".equals(title)) {
				text = (TextView) mLayoutBigPopView.findViewById(R.id.text_cue_title);

				text.setText(title);
				// Each text is set on a stroked view of width 5 and again on a plain view, so the
				// two copies render together.
				text.getPaint().setStyle(Paint.Style.STROKE);
				text.getPaint().setStrokeWidth(5);
				text = (TextView) mLayoutBigPopView
						.findViewById(R.id.text_cue_title1);
				text.setText(title);
			} else {
				((TextView) mLayoutBigPopView
						.findViewById(R.id.text_cue_title)).setText("");
				((TextView) mLayoutBigPopView
						.findViewById(R.id.text_cue_title1)).setText("");
			}

			if (msg != null && !"".equals(msg)) {
				text = (TextView) mLayoutBigPopView
						.findViewById(R.id.text_cue_msg);
				text.setText(msg);
				text.getPaint().setStyle(Paint.Style.STROKE);
				text.getPaint().setStrokeWidth(5);
				text = (TextView) mLayoutBigPopView
						.findViewById(R.id.text_cue_msg1);
				text.setText(msg);
			} else {
				((TextView) mLayoutBigPopView.findViewById(R.id.text_cue_msg))
						.setText("");
				((TextView) mLayoutBigPopView.findViewById(R.id.text_cue_msg1))
						.setText("");
			}

			((TextView) mLayoutBigPopView.findViewById(R.id.text_cue_msg2))
					.setText("");
			// Button labels are string resource ids, passed to setText(int). A value of -1 hides
			// the button.
			if (left != -1) {
				mBtnBigPopLeft.setVisibility(View.VISIBLE);
				mBtnBigPopLeft.setText(left);
			} else {
				mBtnBigPopLeft.setVisibility(View.GONE);
			}

			if (right != -1) {
				mBtnBigPopRight.setVisibility(View.VISIBLE);
				mBtnBigPopRight.setText(right);
			} else {
				mBtnBigPopRight.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
