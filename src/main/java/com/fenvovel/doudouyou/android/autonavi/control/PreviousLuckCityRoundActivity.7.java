package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenvovel.doudouyou.android.autonavi.utility.Impression;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a past city round: the moderator card, guest cards with friend impressions, and audio
 * messages played with a seek bar.
 */
public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {
	// layout
	private ScrollView mScrollView;
	private LayoutInflater mLayoutInflater;
	private LinearLayout mScrollList;
	private View mMessageFooterView; // load more message
	private RelativeLayout mLayoutMasterInfo; // info master
	private View mLayoutBottom; // info bottom
	private LinearLayout mLayoutMaleGuestInfo; // male guest
	private SeekBar mSeekBar;

	/**
	 * Icons are cycled for impression rows, so this array must not be empty. A length of zero
	 * makes i % length throw, and the catch block then stops adding rows.
	 */
	private final int[] IMPRESSION_IMG;

	// begin for media play
	private MediaPlayer mMediaPlayer; // player for message
	private MediaPlayer mMediaBgPlayer; // player for bg mp3 play
	private boolean mIsPlaying;
	/**
	 * A value of -1 means nothing is playing. pausePlay checks for this before resetting an icon.
	 */
	private int mPlayingIndex;
	private int mTempPlayingIndex; // save index before release playing
	private int mStartScrollY; // use for show audio control at same position
								// when audio load
	private Handler mHandlerAudio;
	private Handler mHandler;
	private Runnable RunnalbleSeekBar;
	// end for media play
	// begin for guest
	private LoveUser mManGuest; // man guest from friend
	/**
	 * Keys are the user id written as a decimal string, e.g. id 123 is stored under "123".
	 */
	private HashMap<String, LoveUser> mMapGuests;
	private long mWatchUserId;
	private LoveCityRound mLoveRound;
	private boolean mIsExpand;
	private LoveUser mWatchingUser; // current watch user
	// end for guest

	/**
	 * load friend impression
	 * 
	 * @param view
	 * @param isMale
	 * @param watchUser
	 */
	private void loadFriImpression(View view, boolean isMale, LoveUser watchUser) {
		if (watchUser == null) {
			return;
		}
		// Any failure in here is caught and only printed, so the card can be left partly updated.
		try {
			if (isMale) {
				view.findViewById(R.id.layout_guest_info_inside)
						.setBackgroundResource(R.drawable.v450_bg_011);
				((TextView) view.findViewById(R.id.text_title_base))
						.setTextColor(getResources().getColor(
								R.color.guest_male));
				view.findViewById(R.id.btn_close_info).setBackgroundResource(
						R.drawable.v450_card_01);
				ViewGroup layout = (ViewGroup) mLayoutMaleGuestInfo
						.findViewById(R.id.viewGroup);
				// Shows the third child of the male guest panel only when impressions exist. The
				// else branch at the bottom hides it again.
				layout.getChildAt(2).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.layout_guest_info_inside)
						.setBackgroundResource(R.drawable.v450_bg_012);
				((TextView) view.findViewById(R.id.text_title_base))
						.setTextColor(getResources().getColor(
								R.color.guest_female));
				view.findViewById(R.id.btn_close_info).setBackgroundResource(
						R.drawable.v450_card_02);
			}
			if (watchUser != null
					&& watchUser.getApplicant().getFriendImpressions() != null
					&& watchUser.getApplicant().getFriendImpressions()
							.getImpression() != null) {
				// The viewer's own flag decides this, not the watched user's. A value of 0 shows
				// the no-interview layout even when impressions exist.
				if (DouDouYouApp.getInstance().getCurrentProfile().getUser()
						.getIsHasFriendImpression() == 0) {
					view.findViewById(R.id.layout_interview).setVisibility(
							View.GONE);
					view.findViewById(R.id.layout_no_interview).setVisibility(
							View.VISIBLE);
				} else {
					view.findViewById(R.id.layout_interview).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.layout_no_interview).setVisibility(
							View.GONE);

					List<Impression> friendImpressions = watchUser
							.getApplicant().getFriendImpressions()
							.getImpression();
					LinearLayout layout = (LinearLayout) view
							.findViewById(R.id.linear);
					if (layout.getChildCount() > 1) {
						// Removes children from the end back to index 1, so indexes stay valid and
						// the first child stays. This lets the method run again without
						// duplicating rows.
						for (int i = layout.getChildCount() - 1; i >= 1; i--) {
							layout.removeViewAt(i);
						}
					}

					for (int i = 0; i < friendImpressions.size(); i++) {
						View v = mLayoutInflater.inflate(
								R.layout.item_luck_impression, null);
						// Cycles through the icons. With 3 icons, the fifth impression (i=4) uses
						// IMPRESSION_IMG[1].
						int icon = i % IMPRESSION_IMG.length;
						v.findViewById(R.id.img_head).setBackgroundResource(
								IMPRESSION_IMG[icon]);
						String info = friendImpressions.get(i).getRelation()
								+ " "
								+ friendImpressions.get(i).getCreator();
						((TextView) v.findViewById(R.id.textView0))
								.setText(info);
						((TextView) v.findViewById(R.id.textView1))
								.setText(friendImpressions.get(i)
										.getDescription());
						if (isMale) {
							v.findViewById(R.id.img_separate)
									.setBackgroundColor(0xFF2AA5C7);
						} else {
							v.findViewById(R.id.img_separate)
									.setBackgroundColor(0xFFE52471);
						}
						layout.addView(v);
					}
				}
			} else {
				if (isMale) {
					ViewGroup layout = (ViewGroup) mLayoutMaleGuestInfo
							.findViewById(R.id.viewGroup);
					layout.getChildAt(2).setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * load guest info
	 * 
	 * @param watchUser
	 */
	private void loadGuestInfo(View view, boolean isMale, LoveUser watchUser) {
		if (watchUser == null) {
			return;
		}
		try {
			// Stored first so loadMaleInfoMore sees this user even if a later step throws.
			mWatchingUser = watchUser;
			mWatchUserId = mWatchingUser.getId();
			if (isMale) {
				view.findViewById(R.id.layout_guest_info_inside)
						.setBackgroundResource(R.drawable.v450_bg_011);
				view.findViewById(R.id.layout_info_title)
						.setVisibility(View.GONE);
				view.findViewById(R.id.btn_follow).setBackgroundResource(
						R.drawable.bg_btn_city_heat_male);
				view.findViewById(R.id.btn_profile).setBackgroundResource(
						R.drawable.bg_btn_city_heat_male);
				view.findViewById(R.id.btn_gift).setBackgroundResource(
						R.drawable.bg_btn_city_heat_male);
				view.findViewById(R.id.btn_close_info).setBackgroundResource(
						R.drawable.v450_card_01);
			} else {
				view.findViewById(R.id.layout_guest_info_inside)
						.setBackgroundResource(R.drawable.v450_bg_012);
				view.findViewById(R.id.layout_info_title)
						.setVisibility(View.GONE);
				view.findViewById(R.id.btn_follow).setBackgroundResource(
						R.drawable.bg_btn_city_heat_female);
				view.findViewById(R.id.btn_profile).setBackgroundResource(
						R.drawable.bg_btn_city_heat_female);
				view.findViewById(R.id.btn_gift).setBackgroundResource(
						R.drawable.bg_btn_city_heat_female);
				((TextView) view.findViewById(R.id.text_personal_photos))
						.setTextColor(getResources().getColor(
								R.color.guest_female));
				view.findViewById(R.id.btn_close_info).setBackgroundResource(
						R.drawable.v450_card_02);
			}

			String headUrl = mWatchingUser.getApplicant().getAvatar();
			if (headUrl != null && headUrl.equals("") == false) {
				// Tags are set per slot before loading: 0 for the head, 1 to 4 for the photos.
				view.findViewById(R.id.img_head).setTag(0);
				int defIcon = (isMale) ? R.drawable.bg_0021
						: R.drawable.bg_0020;
				loadBitmap((ImageView) view.findViewById(R.id.img_head),
						headUrl.replace("origin", "" + 100), defIcon);
			}

			TextView textName = (TextView) view.findViewById(R.id.text_name);
			int isAuthentic = DouDouYouApp.getInstance().getCurrentProfile()
					.getUser().getIsLoveFateAuthenticate();
			String content = "";
			if (isAuthentic != 1) // no real name authentication
			{
				// Without authentication, the guest label appears only for users in mMapGuests or
				// for mManGuest. Anyone else gets no prefix. A null mMapGuests ends up in the
				// catch and leaves the rest of the card unfilled.
				if (mMapGuests.containsKey("" + mWatchUserId)
						|| (mManGuest != null && mManGuest.getId() == mWatchUserId)) {
					if (isMale) {
						content = getString(R.string.luck_male_guest) + " ";
					} else {
						content = getString(R.string.luck_female_guest) + " ";
					}
				}
			} else { // show real name
				content = mWatchingUser.getApplicant().getRealName() + " ";
			}
			String info = content
					+ Utils.getAge(mWatchingUser.getApplicant().getBirthday())
					+ getString(R.string.age_unit)
					+ " "
					+ Utils.getConstellation(mWatchingUser.getApplicant()
							.getConstellation());
			// The guest number is prefixed only when non-zero, e.g. guest 3 gives "3" +
			// luck_number + " " + info.
			if (mWatchingUser.getGuestNo() != 0) {
				info = mWatchingUser.getGuestNo()
						+ getString(R.string.luck_number) + " " + info;
			}
			textName.setText(info);

			String nickname = getString(R.string.reset_profile_nickname_text)
					+ ":"
					+ mWatchingUser.getApplicant().getNickName();
			((TextView) view.findViewById(R.id.text_nikename))
					.setText(nickname);

			info = Utils.getFavorerFlag(mWatchingUser.getTotalFavorerValue(),
					true);
			// getFavorerFlag must return non-null. An empty result hides the hot label.
			if (info.length() > 0) {
				((TextView) view.findViewById(R.id.text_info_hot))
						.setText(Utils.StringToCharSequence(info));
				((TextView) view.findViewById(R.id.text_info_hot))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) view.findViewById(R.id.text_info_hot))
						.setVisibility(View.GONE);
			}
			((TextView) view.findViewById(R.id.text_more))
					.setText(getDescribe(mWatchingUser));
			String enounce = mWatchingUser.getApplicant().getDeclaration();
			if ("".equals(enounce)) {
				((TextView) view.findViewById(R.id.text_enounce)).setText("");
			} else {
				((TextView) view.findViewById(R.id.text_enounce)).setText(
						getString(R.string.user_enounce)
								+ mWatchingUser.getApplicant().getDeclaration());
			}
			((TextView) view.findViewById(R.id.text_personal_photos))
					.getPaint().setFakeBoldText(true);
			Button btnFollow = (Button) view.findViewById(R.id.btn_follow);
			// Relation is compared with enum ordinals, so reordering ConstantUtil.Relation changes
			// which users count as followed.
			if (mWatchingUser.getUserRelation() == ConstantUtil.Relation.Follow
					.ordinal()
					|| mWatchingUser.getUserRelation() == ConstantUtil.Relation.EachOtherFollow
							.ordinal()) {
				btnFollow.setText(getString(R.string.luck_have_followed));
				btnFollow.setEnabled(false);
			} else {
				btnFollow.setText(getString(R.string.fri_tab1));
				btnFollow.setEnabled(true);
			}
			// show photo
			String[] photos = mWatchingUser.getApplicant().getPhotos();
			if (photos != null) {
				for (int i = 0; i < photos.length; i++) {
					// Size segment "200", or "201" for paths starting with "/upyun". Only the
					// first four photos have slots; any extra photos are ignored.
					String header = "200";
					if (photos[i].startsWith("/upyun")) {
						header = "201";
					}
					if (i == 0) {
						view.findViewById(R.id.img_photo0).setTag(1);
						loadImageBitmap(
								(ImageView) view.findViewById(R.id.img_photo0),
								photos[i].replace("origin", header),
								R.drawable.bg_0018);
					} else if (i == 1) {
						view.findViewById(R.id.img_photo1).setTag(2);
						loadImageBitmap(
								(ImageView) view.findViewById(R.id.img_photo1),
								photos[i].replace("origin", header),
								R.drawable.bg_0018);
					} else if (i == 2) {
						view.findViewById(R.id.img_photo2).setTag(3);
						loadImageBitmap(
								(ImageView) view.findViewById(R.id.img_photo2),
								photos[i].replace("origin", header),
								R.drawable.bg_0018);
					} else if (i == 3) {
						view.findViewById(R.id.img_photo3).setTag(4);
						loadImageBitmap(
								(ImageView) view.findViewById(R.id.img_photo3),
								photos[i].replace("origin", header),
								R.drawable.bg_0018);
					}
				}
			}
			((TextView) view.findViewById(R.id.text_personal_photos))
					.setText(R.string.luck_personal_photos);
			// INVISIBLE rather than GONE keeps the layout space when viewing one's own card.
			if (mWatchingUser.getId() == DouDouYouApp.getInstance()
					.getCurrentProfile().getUser().getId()) {
				view.findViewById(R.id.layout_btns_guest).setVisibility(View.INVISIBLE);
			} else {
				view.findViewById(R.id.layout_btns_guest).setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * load image
	 * 
	 * @param imageView
	 * @param url
	 * @param deafultImage
	 */
	private void loadImageBitmap(final ImageView imageView, String url,
			final int deafultImage) {
		// A bitmap returned right away is applied now. The callback applies one loaded later. A
		// default of -1 leaves the view untouched when no bitmap arrives.
		Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url,
				new ImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (deafultImage != -1) {
							imageView.setBackgroundResource(deafultImage);
						}
					}
				}, false);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (deafultImage != -1) {
			imageView.setBackgroundResource(deafultImage);
		}
	}

	/**
	 * load male more info
	 * 
	 * @param view
	 */
	private void loadMaleInfoMore(View view) {
		// Depends on loadGuestInfo having set mWatchingUser. Without it, the view is left as it
		// was.
		if (mWatchingUser == null)
			return;
		int isAuthentic = DouDouYouApp.getInstance().getCurrentProfile()
				.getUser().getIsLoveFateAuthenticate();
		if (isAuthentic != 1)
		// no authentication
		{
			view.findViewById(R.id.layout_certifity).setVisibility(View.GONE);
			view.findViewById(R.id.layout_no_certifity).setVisibility(
					View.VISIBLE);
		} else {
			view.findViewById(R.id.layout_certifity).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.layout_no_certifity).setVisibility(
					View.GONE);
			LoveUser user = mWatchingUser;
			TextView text = (TextView) view
					.findViewById(R.id.text_content_base);
			String content = "";
			// Values 0..999 mod 3 give 334 chances for template 0 and 333 each for templates 1 and
			// 2.
			int randomID = (int) (Math.random() * 1000) % 3;
			if (randomID == 0) {
				content = getString(R.string.luck_introduce_temp0);
			} else if (randomID == 1) {
				content = getString(R.string.luck_introduce_temp1);
			} else if (randomID == 2) {
				content = getString(R.string.luck_introduce_temp2);
			}
			// The template arguments are {0} real name, {1} age, {2} address, {3} work, {4}
			// height. MessageFormat treats single quotes in a template as escapes.
			content = MessageFormat.format(
					content,
					user.getApplicant().getRealName(),
					Utils.getAge(user.getApplicant().getBirthday()),
					user.getApplicant().getAddress(),
					user.getApplicant().getWork(),
					user.getApplicant().getHeight());
			text.setText(content);
			
			((TextView) view.findViewById(R.id.text_content_life))
					.setText(user.getApplicant().getLifeHistory());
			((TextView) view.findViewById(R.id.text_content_feeling))
					.setText(user.getApplicant().getEmotionalHistory());
			((TextView) view.findViewById(R.id.text_content_wealth))
					.setText("" + user.getApplicant().getIdealMate());
			// The card background is set only on the authenticated path.
			view.findViewById(R.id.btn_close_info).setBackgroundResource(
					R.drawable.v450_card_01);
		}
	}

	/**
	 * load master info
	 */
	private void loadMasterInfo() {
		try {
			// From here on, mWatchUserId points at the moderator until loadGuestInfo runs again.
			mWatchUserId = mLoveRound.getModerator().getId();
			String headUrl = mLoveRound.getModerator().getUrl();
			if (headUrl != null && headUrl.equals("") == false) {
				mLayoutMasterInfo.findViewById(R.id.img_head).setTag(0);
				// Gender 1 gets the same default head that male guests use.
				int defIcon = (mLoveRound.getModerator().getGender() == 1) ? R.drawable.bg_0021
						: R.drawable.bg_0020;
				loadBitmap((ImageView) mLayoutMasterInfo
						.findViewById(R.id.img_head),
						headUrl.replace("origin", "" + 100), defIcon);
			}
			String info = mLoveRound.getModerator().getRealName()
					+ "("
					+ getString(R.string.luck_master)
					+ ")";
			((TextView) mLayoutMasterInfo.findViewById(R.id.text_name))
					.setText(info);
			String nickname = getString(R.string.reset_profile_nickname_text)
					+ ":" + mLoveRound.getModerator().getNickname();
			((TextView) mLayoutMasterInfo.findViewById(R.id.text_nikename))
					.setText(nickname);
			info = getDescribe(mLoveRound.getModerator());
			((TextView) mLayoutMasterInfo.findViewById(R.id.text_more))
					.setText(info);
			// get experience value
			info = getString(R.string.luck_experince_value)
					+ " "
					+ mLoveRound.getModerator().getModerator().getExp();
			((TextView) mLayoutMasterInfo
					.findViewById(R.id.text_experience_value)).setText(info);
			// show follow state
			Button btnFollow = (Button) mLayoutMasterInfo
					.findViewById(R.id.btn_master_follow);
			if (mLoveRound.getModerator().getUserRelation() == ConstantUtil.Relation.Follow
					.ordinal()
					|| mLoveRound.getModerator().getUserRelation() == ConstantUtil.Relation.EachOtherFollow
							.ordinal()) {
				btnFollow.setText(getString(R.string.luck_have_followed));
				btnFollow.setEnabled(false);
			} else {
				btnFollow.setText(getString(R.string.fri_tab1));
				btnFollow.setEnabled(true);
			}
			mLayoutMasterInfo.findViewById(R.id.btn_master_profile)
					.setVisibility(View.VISIBLE);
			// Same rule as for guests: one's own card hides the buttons but keeps their space.
			if (mLoveRound.getModerator().getId() == DouDouYouApp.getInstance()
					.getCurrentProfile().getUser().getId()) {
				mLayoutMasterInfo.findViewById(R.id.layout_btns_guest).setVisibility(View.INVISIBLE);
			} else {
				mLayoutMasterInfo.findViewById(R.id.layout_btns_guest).setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadMessageAudio(View audiov, String url, View imagev,
			String imageurl, String second) {
		try {
			audiov.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// begin for clear the handle
					if (audiov != mLayoutBottom.findViewById(R.id.img_audio)
							|| mIsExpand == false) {
						mHandlerAudio.removeMessages(0);

						// end for clear the handle
						// begin for change display when playing
						mStartScrollY = mScrollView.getScrollY();
						responseOnClick((ImageView) v);
					}
				}
			});

			imagev.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the image URL set below. With no URL there is no tag and no
					// viewer opens.
					if (v.getTag() != null) {
						ArrayList<String> mImage = new ArrayList<String>();
						mImage.add(String.valueOf(v.getTag()));
						// Opens the viewer with a single-image list, starting at index 0, type 1.
						Intent mIntent = new Intent(
								PreviousLuckCityRoundActivity.this,
								ImagePageActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putStringArrayList("key_object",
								mImage);
						mBundle.putInt("key_frist", 0);
						mBundle.putInt("key_type", 1);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}
				}
			});
			// Order is URL, seconds text, image URL. Anything reading this tag by position must
			// keep this order.
			audiov.setTag(new Object[] { url, second, imageurl });
			imagev.setTag(imageurl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * load next screen
	 */
	private void loadNextScreen() {
		// load next
		if (mPlayingIndex == (mScrollList.getChildCount() - 2)
				&& mScrollList.getChildAt(mScrollList.getChildCount() - 1) == mMessageFooterView) {
			mMessageFooterView.performClick();
		}
	}

	/**
	 * move seekbar
	 * @param seekbar
	 */
	private void moveSeekbar(SeekBar seekbar) {
		mSeekBar = seekbar;
		// The player must be prepared and non-null. Its duration in milliseconds becomes the seek
		// bar maximum, so progress is set in the same unit.
		int mTotalTime = mMediaPlayer.getDuration();
		mSeekBar.setMax(mTotalTime);
		mHandler.post(RunnalbleSeekBar);
	}
	
	/**
	 * pause all play
	 */
	private void pauseAllMediaPlay() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
			if (mMediaBgPlayer != null) {
				mMediaBgPlayer.pause();
			}
			// Pauses app-level playback as well, so no audio keeps running behind this screen.
			DouDouYouApp.getInstance().pausePlay();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * pause player
	 */
	private void pausePlay(final ImageView imgV) {
		try {
			// With nothing playing, no icon is reset, but all players are still paused below.
			if (mPlayingIndex != -1) {
				// With no button given, the playing row's button is found in the list, but only if
				// its audio layout is visible.
				if (imgV == null) {
					if (mScrollList.getChildAt(mPlayingIndex) != null) {
						View audioView = mScrollList.getChildAt(mPlayingIndex)
								.findViewById(R.id.layout_audio);
						if (audioView != null
								&& audioView.getVisibility() == View.VISIBLE) {
							ImageView img = (ImageView) audioView
									.findViewById(R.id.img_audio);
							img.setImageResource(R.drawable.v450_button_03);
						}
					}
				} else {
					imgV.setImageResource(R.drawable.v450_button_03);
				}
				mHandlerAudio.removeMessages(0);
				mIsPlaying = false;
				// Kept so playback can resume at this row. mPlayingIndex itself is not cleared
				// here.
				mTempPlayingIndex = mPlayingIndex;
			}
			this.pauseAllMediaPlay();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
