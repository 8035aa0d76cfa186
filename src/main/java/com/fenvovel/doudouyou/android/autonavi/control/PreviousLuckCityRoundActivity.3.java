package com.fenvovel.doudouyou.android.autonavi.control;

import android.media.MediaPlayer;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.Comment;
import com.fenvovel.doudouyou.android.autonavi.utility.Creator;
import com.fenvovel.doudouyou.android.autonavi.utility.EventApplication;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {
	private int mPopW;
	private int mPopH;
	private int mGuestInfo_PhotoH;
	private int mGuestInfo_PhotoW;
	private int mItemLetterWidth;
	private int mGiftViewW;
	private int mGiftViewH;
	private int mGiftItemW;
	private int mQuestionTopLedMargin;
	private int mHeadVPadding0;
	private int mHeadVPadding1;
	private int mHeadVPadding2;

	private int mStageMargin;
	private int mStageLedMarginLeft;
	private int mStageLedMarginRight;

	private int mScreenHeight;
	private int mScreenWidth;
	private int mGuestRightMargin;
	private int mStartLightIndex;

	private int mGridHorizontalSpace;
	private int mGridVerticalSpace;
	private int mGridItemWidth;

	private int mBottomHeight;
	private int mHeadHeight;
	private int mHeadHeightMargin;

	private boolean mIsPlaying;
	private int mLightHeight;
	private int mMessageW;
	private int mGuestInfoW;
	private int mGuestInfoH;
	private int mMasterInfoH;
	private int mPersonnelHeight;
	private int mHeadWidth;

	private int mCutDownTopMargin;
	private int mTopManTopMargin;
	private int mItemHeight;
	private int mItemImgHeight;

	/**
	 * Old layout head offsets per column.
	 */
	private int mOffset0;
	private int mOffset1;
	private int mOffset2;
	private int mOffset3;
	private int mOffset4;
	private int mOffset5;

	private int mMessageLeft_LeftMargin;

	/**
	 * Width of the discussion list.
	 */
	private int mDiscussWidth;
	private MediaPlayer mMediaBgPlayer;
	private HashMap<String, LoveUser> mMapGuests;
	private ArrayList<HashMap<String, Object>> mDiscussItems;

	/**
	 * Writes only mHeadHeight and mHeadHeightMargin. adjustViewSize writes the same two fields, so
	 * whichever of the two methods runs last decides them.
	 */
	private void adjustOldHeadSize() {
		if (mScreenHeight > 0 && mScreenHeight <= 320) {
			mHeadHeight = 40;
			mHeadHeightMargin = 0;
		} else if (mScreenHeight > 320 && mScreenHeight <= 480) {
			mHeadHeight = 62;
			mHeadHeightMargin = 4;
		} else if (mScreenHeight > 480 && mScreenHeight <= 640) {
			mHeadHeight = 80;
			mHeadHeightMargin = 0;
		} else if (mScreenHeight > 640 && mScreenHeight <= 720) {
			mHeadHeight = 100;
			mHeadHeightMargin = 6;
		} else if (mScreenHeight == 1080) {
			mHeadHeight = 145;
			mHeadHeightMargin = 10;
		} else if (mScreenHeight > 720) {
			mHeadHeight = 100;
			mHeadHeightMargin = 6;
		}
	}

	/**
	 * Sizes are chosen by screen height band. Some branches do not assign every field:
	 * mItemImgHeight and mItemLetterWidth in the 480–640 and tall-generic bands, and the
	 * mHeadVPadding fields in the tall-generic band. Those fields keep whatever value they already
	 * had.
	 */
	private void adjustViewSize() {
		if (mScreenHeight > 0 && mScreenHeight <= 320) {
			mLightHeight = 112;
			mMessageW = 204 * 3;
			mGuestInfoW = 120 * 3;
			mGuestInfoH = 280;
			mMasterInfoH = 200;
			mGuestInfo_PhotoW = 60;
			mGuestInfo_PhotoH = 80;
			mPopW = 320;
			mPopH = 180;
			mPersonnelHeight = 190;
			mHeadWidth = 50;
			mHeadHeight = 65;
			mHeadHeightMargin = 8;
			mStageMargin = 30;
			mStageLedMarginLeft = 60;
			mStageLedMarginRight = 20;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 10;
			mGridVerticalSpace = 5;
			mGridItemWidth = 96 + 4;
			mGuestRightMargin = 10;
			mOffset0 = (int) (6 + 10);
			mOffset1 = 28;
			mOffset2 = 38;
			mOffset3 = 44;
			mQuestionTopLedMargin = 5;
			mMessageLeft_LeftMargin = 0;
			mItemHeight = 80;
			mItemImgHeight = 120;
			mItemLetterWidth = 100;
			mGiftViewW = 380;
			mGiftViewH = 280;
			mGiftItemW = 90;
			mBottomHeight = 45;
			// Depends on mBottomHeight and mHeadHeight set earlier in this branch. Here 45 + 30 +
			// 65 = 140, which makes mTopManTopMargin 186.
			mCutDownTopMargin = mBottomHeight + 30 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 46;
			mDiscussWidth = 300;
			mHeadVPadding0 = 5;
			mHeadVPadding1 = 1;
			mHeadVPadding2 = 11;
		} else if (mScreenHeight > 320 && mScreenHeight <= 480) {
			mLightHeight = 112;
			mMessageW = 204 * 3;
			mGuestInfoW = 520;
			mGuestInfoH = 430;
			mMasterInfoH = 260;
			mGuestInfo_PhotoW = 98;
			mGuestInfo_PhotoH = 120;
			mPopW = 460;
			mPopH = 270;
			mPersonnelHeight = 190;
			mHeadWidth = 80;
			mHeadHeight = 104;
			mHeadHeightMargin = 11;
			mStageMargin = 50;
			mStageLedMarginLeft = 110;
			mStageLedMarginRight = 50;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 20;
			mGridVerticalSpace = 20;
			mGridItemWidth = 150;
			mGuestRightMargin = 30;
			mOffset0 = 27;
			mOffset1 = 45;
			mOffset2 = 59;
			mOffset3 = 68;
			mQuestionTopLedMargin = 5;
			mMessageLeft_LeftMargin = 0;
			mItemHeight = 80;
			mItemImgHeight = 200;
			mItemLetterWidth = 150;
			mGiftViewW = 600;
			mGiftViewH = 420;
			mGiftItemW = 130;
			mBottomHeight = 65;
			mCutDownTopMargin = mBottomHeight + 30 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 75;
			mDiscussWidth = 500;
			mHeadVPadding0 = 8;
			mHeadVPadding1 = 1;
			mHeadVPadding2 = 18;
		} else if (mScreenHeight > 480 && mScreenHeight <= 640) {
			mLightHeight = 149;
			mMessageW = 650;
			// The float product is truncated: 272 * 2.5 = 680.
			mGuestInfoW = (int) (272 * 2.5f);
			mGuestInfoH = 540;
			mMasterInfoH = 340;
			mGuestInfo_PhotoW = 120;
			mGuestInfo_PhotoH = 150;
			mPopW = 560;
			mPopH = 320;
			mPersonnelHeight = 280;
			mHeadWidth = 102;
			mHeadHeight = 130;
			mHeadHeightMargin = 16;
			mStageMargin = 60;
			mStageLedMarginLeft = 150;
			mStageLedMarginRight = 60;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 40;
			mGridVerticalSpace = 50;
			mGridItemWidth = 190;
			mGuestRightMargin = 40;
			mOffset0 = 50;
			mOffset1 = 74;
			mOffset2 = 93;
			mOffset3 = 103;
			mQuestionTopLedMargin = 1;
			// Integer arithmetic, so it can go negative on narrow screens. For a width of 960:
			// (960 - 650) / 2 = 155, then 155 - 149 = 6, and 6 / 2 = 3. For a width of 800 the
			// result is -37.
			mMessageLeft_LeftMargin = (int) (((mScreenWidth - mMessageW) / 2 - mLightHeight) / 2);
			mItemHeight = 90;
			mGiftViewW = 720;
			mGiftViewH = 540;
			mGiftItemW = 170;
			mBottomHeight = 75;
			mCutDownTopMargin = mBottomHeight + 30 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 125;
			mDiscussWidth = 700;
			mHeadVPadding0 = 10;
			mHeadVPadding1 = 1;
			mHeadVPadding2 = 20;
		} else if (mScreenHeight > 640 && mScreenHeight <= 720) {
			mLightHeight = 149;
			mMessageW = 225 * 4;
			mGuestInfoW = 830;
			mGuestInfoH = 640;
			mMasterInfoH = 400;
			mGuestInfo_PhotoW = 160;
			mGuestInfo_PhotoH = 200;
			mPopW = 760;
			mPopH = 360;
			mPersonnelHeight = 385;
			mHeadWidth = 130;
			mHeadHeight = 170;
			mHeadHeightMargin = 20;
			mStageMargin = 140;
			// Centres a row of 8 heads with 7 gaps. For a width of 1280: 130*8 + 20*7 = 1180, then
			// (1280 - 1180) / 2 = 50, so the left margin is 140 and the right margin at the next
			// line is 80. This reads mHeadWidth and mHeadHeightMargin, so they must be assigned
			// first.
			mStageLedMarginLeft = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 90;
			mStageLedMarginRight = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 30;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 40;
			mGridVerticalSpace = 30;
			mGridItemWidth = 194;
			mGuestRightMargin = 50;
			mOffset0 = 56;
			mOffset1 = 80;
			mOffset2 = 95;
			mOffset3 = 105;
			mQuestionTopLedMargin = 15;
			mMessageLeft_LeftMargin = (int) (((mScreenWidth - mMessageW) / 2 - mLightHeight) / 2);
			mItemHeight = 100;
			mItemImgHeight = 350;
			mItemLetterWidth = 200;
			mGiftViewW = 900;
			mGiftViewH = 680;
			mGiftItemW = 240;
			mBottomHeight = 100;
			mCutDownTopMargin = mBottomHeight + 40 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 110;
			mDiscussWidth = 800;
			mHeadVPadding0 = 18;
			mHeadVPadding1 = 5;
			mHeadVPadding2 = 28;
		} else if (mScreenHeight == 1080) {
			mLightHeight = 149;
			mMessageW = 225 * 4;
			mGuestInfoW = 295 * 4;
			mGuestInfoH = 900;
			mMasterInfoH = 550;
			mGuestInfo_PhotoW = 220;
			mGuestInfo_PhotoH = 270;
			mPopW = 1000;
			mPopH = 560;
			mPersonnelHeight = 385;
			mHeadWidth = 180;
			mHeadHeight = 228;
			mHeadHeightMargin = 30;
			mStageMargin = 150;
			mStageLedMarginLeft = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 100;
			mStageLedMarginRight = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 30;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 40;
			mGridVerticalSpace = 30;
			mGridItemWidth = 260;
			mGuestRightMargin = 80;
			mOffset0 = 70;
			mOffset1 = 115;
			mOffset2 = 140;
			mOffset3 = 160;
			mQuestionTopLedMargin = 15;
			mMessageLeft_LeftMargin = (int) (((mScreenWidth - mMessageW) / 2 - mLightHeight) / 2);
			mItemHeight = 150;
			mItemImgHeight = 500;
			mItemLetterWidth = 200;
			mGiftViewW = 1180;
			mGiftViewH = 850;
			mGiftItemW = 280;
			mBottomHeight = 150;
			mCutDownTopMargin = mBottomHeight + 80 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 185;
			mDiscussWidth = 1100;
			mHeadVPadding0 = 20;
			mHeadVPadding1 = 5;
			mHeadVPadding2 = 40;
		} else if (mScreenHeight > 720) {
			mLightHeight = 149;
			// Integer result, for example 1280 * 2 / 3 = 853.
			mMessageW = mScreenWidth * 2 / 3;
			mGuestInfoW = 205 * 4;
			mGuestInfoH = 660;
			mMasterInfoH = 400;
			mGuestInfo_PhotoW = 160;
			mGuestInfo_PhotoH = 200;
			mPopW = 600;
			mPopH = 300;
			mPersonnelHeight = 285;
			mHeadWidth = 130;
			mHeadHeight = 170;
			mHeadHeightMargin = 20;
			mStageMargin = 115;
			mStageLedMarginLeft = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 100;
			mStageLedMarginRight = (mScreenWidth - (mHeadWidth * 8 + mHeadHeightMargin * 7)) / 2 + 30;
			mStartLightIndex = 0;
			mGridHorizontalSpace = 40;
			mGridVerticalSpace = 50;
			mGridItemWidth = 200;
			mGuestRightMargin = 32;
			mOffset0 = 47;
			mOffset1 = 60;
			mOffset2 = 73;
			mOffset3 = 80;
			mQuestionTopLedMargin = 15;
			mMessageLeft_LeftMargin = (int) (((mScreenWidth - mMessageW) / 2 - mLightHeight) / 2);
			mItemHeight = 100;
			mGiftViewW = 900;
			mGiftViewH = 680;
			mGiftItemW = 240;
			mBottomHeight = 100;
			mCutDownTopMargin = mBottomHeight + 40 + mHeadHeight;
			mTopManTopMargin = mCutDownTopMargin + 110;
			mDiscussWidth = 900;
		}
	}

	/**
	 * Adds a comment to the discussion list.
	 * 
	 * @param pComment the comment to show
	 * @param isFirst whether to insert it at the top of the list
	 */
	private void addDiscussItme(Comment pComment, boolean isFirst) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = pComment.getCreator().getUrl();
		// A null or empty avatar URL falls back to a bundled avatar. Gender 1 gets avatar_m and
		// any other value gets avatar_f, so the image entry is either a resource id or a String.
		if (url == null || "".equals(url)) {
			map.put("Image_CreatorHeadIcon",
					pComment.getCreator().getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
		} else
			map.put("Image_CreatorHeadIcon", (url.replace("origin",
    			     String.valueOf(64))));
		// Text_CreatorName
		String creatorName = "";
		Creator replyUser = pComment.getReplyUser();
		if (replyUser != null) {
			// The format pattern gets three arguments: creator, replied-to user and body.
			// Text_Comment is stored only for replies, so plain comments have no such key.
			creatorName = MessageFormat.format(getString(R.string.activity_comment_format), "<font color='#ab4658'>"
					+ pComment.getCreator().getNickame() + "</font>", "<font color='#ab4658'>"
					+ replyUser.getNickame() + "</font>", " <font color='#ffffff'>"
					+ pComment.getLuckActivityBody() + "</font>");
			map.put("Text_Comment", pComment.getReplyBody());
		} else {
			creatorName = "<font color='#ab4658'>" + pComment.getCreator().getNickame() + "</font>"
					+ "<font color='#ffffff'> " + pComment.getLuckActivityBody() + "</font>";
		}

		// badge markers in front of the name, depending on the creator's flags
		map.put("Have_Lovefate", "false");
		// At most one prefix is added, chosen from the two flags. When neither flag is 1, no
		// prefix is added. Have_Lovefate holds the strings "true"/"false", not Booleans.
		if (pComment.getCreator().getIsLoveFateAuthenticate() == 1) {
			map.put("Have_Lovefate", "true");
			if (pComment.getCreator().getIsHasFriendImpression() == 1) {
				creatorName = "(mark2130838238)" + creatorName;
			} else {
				creatorName = "(mark2130838236)" + creatorName;
			}
		} else {
			if (pComment.getCreator().getIsHasFriendImpression() == 1) {
				creatorName = "(mark2130838237)" + creatorName;
			}
		}
		map.put("Text_CreatorName", creatorName);
		// Text_NickName
		map.put("Text_NickName", pComment.getCreator().getNickame());
		// Text_CreateTime
		SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
		// When settings is null, the creation time is shown with no offset added.
		map.put(
				"Text_CreateTime",
            Utils.TimeToShow(pComment.getCreateTime()
						+ (settings == null ? 0 : settings.getDatetime())) + " "
        + Utils.getPlatformType(pComment.getFromClient()));
		// Comment_Id
		map.put("Comment_Id", pComment.getId());
		// Comment_CreatorId
		map.put("Comment_CreatorId", pComment.getCreator().getId());
		if (isFirst) {
			// Inserting at index 0 shifts all existing rows down by one.
			mDiscussItems.add(0, map);
		} else {
			mDiscussItems.add(map);
		}
	}

	/**
	 * Adds one applicant row to the list.
	 * 
	 * @param pEventApplication the application to show
	 */
	private void addDiscussItme(EventApplication pEventApplication) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The row is added before numbering, so KeyNum is the list size including this row. The
		// first row gets "01" and the tenth gets "10". Any rows already in mDiscussItems, such as
		// comment rows, shift the count.
		mDiscussItems.add(map);
		// KeyNum
		map.put("KeyNum", (mDiscussItems.size() < 10 ? "0" + mDiscussItems.size() : mDiscussItems.size() + ""));
		// KeyHeadUrl
		if (pEventApplication.getApplication().getAvatar() != null
				&& !"".equals(pEventApplication.getApplication().getAvatar()))
			map.put("KeyHeadUrl", (pEventApplication.getApplication().getAvatar().replace("origin",
					String.valueOf(64))));
		else {
			map.put("KeyHeadUrl", pEventApplication.getApplication().getGender() == 1 ? R.drawable.avatar_m
					: R.drawable.avatar_f);
		}
		// KeyName
		map.put("KeyName", pEventApplication.getApplication().getRealName());
		// KeyState
		if (mMapGuests.containsKey("" + (pEventApplication.getApplication().getId()))) {
			map.put("KeyState", getString(R.string.luck_applicant_state_doing));
		}
		// KeyUserId
		map.put("KeyUserId", (pEventApplication.getApplication().getId() + ""));
	}

	private void adjustBgVolume() {
		try {
			// While playing, the background player is held at 0.2 on both channels. Otherwise it
			// goes back to the app's ring volume. The app-wide adjustment runs even when
			// mMediaBgPlayer is null.
			if (mIsPlaying) {
				if (mMediaBgPlayer != null)
					mMediaBgPlayer.setVolume(0.2f, 0.2f);
				DouDouYouApp.getInstance().adjustPlayVolumn(true);
			} else {
				if (mMediaBgPlayer != null)
					mMediaBgPlayer.setVolume(DouDouYouApp.getInstance().getRingVolumn(), DouDouYouApp.getInstance()
							.getRingVolumn());
				DouDouYouApp.getInstance().adjustPlayVolumn(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mOffset4 and mOffset5 are set only here. For 1080 and other heights above 720, mStageMargin
	 * is left as it was.
	 */
	private void adjustOldPeopleSize() {
		if (mScreenHeight > 0 && mScreenHeight <= 320) {
			mOffset0 = (int) (6 + 10);
			mOffset1 = 30;
			mOffset2 = 40;
			mOffset3 = 48;
			mOffset4 = 55;
			mOffset5 = 60;
			mGuestRightMargin = 10;
			mStageMargin = 10;
		} else if (mScreenHeight > 320 && mScreenHeight <= 480) {
			mOffset0 = 18;
			mOffset1 = 36;
			mOffset2 = 50;
			mOffset3 = 60;
			mOffset4 = 70;
			mOffset5 = 75;
			mGuestRightMargin = 17;
			mStageMargin = 20;
		} else if (mScreenHeight > 480 && mScreenHeight <= 640) {
			mOffset0 = 36;
			mOffset1 = 59;
			mOffset2 = 77;
			mOffset3 = 93;
			mOffset4 = 103;
			mOffset5 = 107;
			mGuestRightMargin = 20;
			mStageMargin = 30;
		} else if (mScreenHeight > 640 && mScreenHeight <= 720) {
			mOffset0 = 24;
			mOffset1 = 49;
			mOffset2 = 67;
			mOffset3 = 83;
			mOffset4 = 95;
			mOffset5 = 102;
			mGuestRightMargin = 32;
			mStageMargin = 60;
		} else if (mScreenHeight == 1080) {
			mOffset0 = 46;
			mOffset1 = 76;
			mOffset2 = 98;
			mOffset3 = 118;
			mOffset4 = 132;
			mOffset5 = 140;
			mGuestRightMargin = 40;
		} else if (mScreenHeight > 720) {
			mOffset0 = 16;
			mOffset1 = 26;
			mOffset2 = 35;
			mOffset3 = 43;
			mOffset4 = 50;
			mOffset5 = 56;
			mGuestRightMargin = 10;
		}
	}

}
