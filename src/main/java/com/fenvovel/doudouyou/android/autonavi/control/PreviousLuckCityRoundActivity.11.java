package com.fenvovel.doudouyou.android.autonavi.control;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.spoledge.aacdecoder.AACPlayer;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.History;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.MessageHistory;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.MarqueeText;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {
	
	private RelativeLayout mlayoutLeftShare;

	private MyListView mListQueue;

	private RelativeLayout mLayoutQueue;

	private View mFooterView;

	private boolean mIsPlaying;

	private TextView mCurrentTimeView;
	
	private MarqueeText mTextGiftNews;
	
	private HashMap<String, LoveUser> mMapGuests;
	private HashMap<String, View> mMapGuestViews;
	
	private HashMap<String, View> mMapHeadViews;

	private LinearLayout mScrollList;
	
    private View mMessageFooterView;
	
	private RelativeLayout mLayoutMasterInfo;
	
	private LinearLayout mLEDModerator;
	private LinearLayout mLEDRight;
	
	private ViewPager mViewPager;
	private ArrayList<View> mPageViews; 
	private LinearLayout mLayoutMaleGuestInfo;
	private View mLayoutPopView;
	
	private long mWatchUserId;
	
	private LoveCityRound mLoveRound;
	private RoomEvent mRoomEvent;
	private LoveUser mManGuest;
	private MediaPlayer mMediaPlayer;
	private AACPlayer mAacPlayer;
	private TypeRequest mRequestType;
	private int mSelectGiftIndex;
	private int mTotalScore;
	private boolean mIsMalePager;
	private int currentMessagePageNum;
	
	private Handler mHandlerAudio;

	View.OnClickListener mHideInfoOnClickListener;
	
	/**
	 * Ordinals match the male-guest info page indexes in mPageViews.
	 */
	private enum TypeInfo{
		none,
		proInfo,
		live,
		feeling,
		fri,
	};
	
	private void showLeftShare(final boolean isExpand) {
		Animation translateAnim ;
		if (isExpand) {
			// Expand slides the list in from one full width left (-1) to its place; collapse below
			// slides it back out.
			translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f);
		}else{
			translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0.0f);
		}
		// Fill-after holds the end position until onAnimationEnd clears the animation and fixes
		// the final visibility.
		translateAnim.setFillAfter(true);
		translateAnim.setDuration(200);
		translateAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 mlayoutLeftShare.findViewById(R.id.layout_left_share_list)
					.clearAnimation();
					// After a collapse the list is hidden and the collapsed share button is shown
					// again.
					if (!isExpand) {
						mlayoutLeftShare.findViewById(R.id.layout_left_share_list).setVisibility(View.GONE);
						mlayoutLeftShare.findViewById(R.id.layout_left_share).setVisibility(View.VISIBLE);					
					}
			}
		});

		// On expand the list must be visible before the animation starts, or the slide-in would
		// run on a hidden view.
		if (isExpand) {
			mlayoutLeftShare.findViewById(R.id.layout_left_share).setVisibility(View.GONE);
			mlayoutLeftShare.findViewById(R.id.layout_left_share_list).setVisibility(
					View.VISIBLE);
		}

		mlayoutLeftShare.findViewById(R.id.layout_left_share_list)
				.startAnimation(translateAnim);
	}
	
	private void showPopView(String msg,boolean isPopUp) {
	   mLayoutPopView.setVisibility(View.VISIBLE);
	   if(isPopUp){
		   mLayoutPopView.findViewById(R.id.layout_pop_up).setVisibility(View.VISIBLE);
		   mLayoutPopView.findViewById(R.id.text_content).setVisibility(View.GONE);
		   ((TextView)mLayoutPopView.findViewById(R.id.text_cue_msg)).setText(msg);
	   }else{
		   mLayoutPopView.findViewById(R.id.layout_pop_up).setVisibility(View.GONE);
		   mLayoutPopView.findViewById(R.id.text_content).setVisibility(View.VISIBLE);
		   ((TextView)mLayoutPopView.findViewById(R.id.text_content)).setText(msg);		   
	   }
	}
	
	/**
	 * Sets the right-hand LED for one male-guest state; every state except prepare and arrive
	 * reads mManGuest, which must be non-null.
	 */
	private void showRightLED(TypeMaleLED ledTag) {
		if (TypeMaleLED.prepare == ledTag) {
			mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
					R.drawable.v450_m_box_01);
			mLEDRight.findViewById(R.id.layout_male_head).setVisibility(View.GONE);
			mLEDRight.findViewById(R.id.layout_male_right).setVisibility(View.GONE);
			((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
					.setBackgroundResource(0);
		}else if (TypeMaleLED.arrive == ledTag) {
			mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
					R.drawable.v450_m_box_04);
			mLEDRight.findViewById(R.id.layout_male_head).setVisibility(View.VISIBLE);
			mLEDRight.findViewById(R.id.layout_male_right).setVisibility(View.VISIBLE);
			((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
					.setBackgroundResource(0);
			((ImageView) mLEDRight.findViewById(R.id.img_male_head))
			.setBackgroundResource(R.drawable.v450_m_box_23);
			mLEDRight.findViewById(R.id.text_male_num).setVisibility(View.GONE);
			mLEDRight.findViewById(R.id.text_male_name).setVisibility(View.GONE);
			mLEDRight.findViewById(R.id.text_male_hot).setVisibility(View.VISIBLE);
			TextView maletxt=(TextView)mLEDRight.findViewById(R.id.text_male_hot);
			maletxt.setText(R.string.luck_male_arivved);
			maletxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((TextView) mLEDRight.findViewById(R.id.text_male_num)).setText("");
		} else if (TypeMaleLED.success == ledTag) {
			mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
					R.drawable.v450_m_box_03);
			mLEDRight.findViewById(R.id.layout_male_head).setVisibility(View.VISIBLE);
			mLEDRight.findViewById(R.id.layout_male_right).setVisibility(View.GONE);
			((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
					.setBackgroundResource(R.drawable.v450_m_box_33);
			ImageView imv = (ImageView) mLEDRight.findViewById(R.id.img_male_head);
			// The "origin" part of the avatar URL is replaced with "64" to request that size.
			loadBitmap(imv, mManGuest.getApplicant().getAvatar()
					.replace("origin", String.valueOf(64)), R.drawable.bg_0021);
		} else {
			if (TypeMaleLED.male_guest == ledTag) {
				mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
						R.drawable.v450_m_box_04);
				((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
						.setBackgroundResource(R.drawable.v450_m_box_32);
			} else if(TypeMaleLED.open_light == ledTag) {
				mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
						R.drawable.v450_m_box_07);
				((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
						.setBackgroundResource(R.drawable.v450_m_box_32);
			}else if(TypeMaleLED.disable_light == ledTag){
				mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
						R.drawable.v450_m_box_07);
				((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
						.setBackgroundResource(R.drawable.v450_m_box_32);				
			}else if(TypeMaleLED.close_light == ledTag){
				mLEDRight.findViewById(R.id.layout_show_male_num).setBackgroundResource(
						R.drawable.v450_m_box_08);
				((ImageView) mLEDRight.findViewById(R.id.img_male_head_frame))
						.setBackgroundResource(R.drawable.v450_m_box_31);				
			}
			mLEDRight.findViewById(R.id.layout_male_head).setVisibility(View.VISIBLE);
			mLEDRight.findViewById(R.id.layout_male_right).setVisibility(View.VISIBLE);
			((TextView) mLEDRight.findViewById(R.id.text_male_num)).setText(""+mManGuest.getGuestNo()+getString(R.string.luck_number)+getString(R.string.luck_male_guest));
			((TextView) mLEDRight.findViewById(R.id.text_male_name)).setText(mManGuest
					.getApplicant().getRealName());
			mLEDRight.findViewById(R.id.text_male_num).setVisibility(View.VISIBLE);
			mLEDRight.findViewById(R.id.text_male_name).setVisibility(View.VISIBLE);
			mLEDRight.findViewById(R.id.text_male_hot).setVisibility(View.GONE);
			mLEDRight.findViewById(R.id.layout_hots).setVisibility(View.VISIBLE);
			Utils.setFavorerFlag(mLEDRight.findViewById(R.id.layout_hots),mManGuest.getTotalFavorerValue());
			ImageView imv = (ImageView) mLEDRight.findViewById(R.id.img_male_head);
			loadBitmap(imv,mManGuest.getApplicant().getAvatar()
					.replace("origin", String.valueOf(64)), R.drawable.v450_m_box_23);
		}
	}

	
	private void stopImageAnim(ImageView iv) {
		if (iv != null) {
			Drawable d = iv.getDrawable();
			if (d != null && d instanceof AnimationDrawable) {
				((AnimationDrawable) d).stop();
			}
		}
	}

	/**
	 * The MediaPlayer is released and cleared, so later playback has to create a new one; the
	 * AACPlayer is only stopped and dropped.
	 */
	private void stopPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mAacPlayer != null) {
			mAacPlayer.stop();
			mAacPlayer = null;
		}
		System.gc();
	}

	
	private void switchTimeOrGiftMsg(boolean isShowGiftMsg){
		mCurrentTimeView.setVisibility(View.VISIBLE);
		mTextGiftNews.setVisibility(View.GONE);
		 // An end time of -1 means the round has no time, and the label is cleared.
		 if(mLoveRound.getEndTime()!=-1){
			SimpleDateFormat formmonDay=new SimpleDateFormat(    
				DouDouYouApp.getInstance().getResources().getString(R.string.date_format_year_month_day));    
			 Date dt = new Date(mLoveRound.getEndTime());
			 SimpleDateFormat format = new SimpleDateFormat(
					  DouDouYouApp.getInstance().getResources().getString(R.string.date_format_hour_min_format1));   
			 Date dtStart=new Date(mRoomEvent.getStartTime());
			 Date dtEnd=new Date(mRoomEvent.getEndTime());
			 // The date comes from the round's end time and the hour range from the room event's
			 // start and end.
			 mCurrentTimeView.setText(getString(R.string.love_previous)+" "+formmonDay.format(dt)+" "+format.format(dtStart)+"-"+format.format(dtEnd));
		 }else{
			 mCurrentTimeView.setText(""); 
		 }
		 mTextGiftNews.stopScroll();

	}
	
	private void transmitToFris() {
		// Records the request kind before posting.
		mRequestType = TypeRequest.transmit;
		LoveFateDao dao=new LoveFateDao(this);
		dao.postTransmitToFris(this, mLoveRound.getId(),mLoveRound.getId());

	}

	
	private void toBuy() {
		Bundle data = new Bundle();
		data.putInt("key_type", 0);
		data.putLong("key_eventid",mLoveRound.getId());
		data.putLong("key_userid", mWatchUserId);

		// mSelectGiftIndex must point to an existing gift before this is called.
		data.putLong("key_object", getGift(mSelectGiftIndex).getId());
		data.putString("key_url", getGift(mSelectGiftIndex).getIcon());
		Intent intent = new Intent(this, GiveGiftActivity.class);
		intent.putExtras(data);
		// The result comes back under request code 1001.
		startActivityForResult(intent, 1001);

	}
	
	
	
	/**
	 * For each share channel the bonus is shown only if no share has been stored for today;
	 * otherwise that label's visibility is left as it was.
	 */
	private void showShareIntegral() {
		try {
			int score0=0;
			int score1=0;
			int score2=0;
			boolean isNewScore0=false;
			boolean isNewScore1=false;
			boolean isNewScore2=false;
			String timestap = ShareStoreProcess.getInstance().getDataByKey("time_share_to_weixin");						
			// An empty timestamp means this channel has never been shared to.
			if ("".equals(timestap) || !isSameDay(timestap)){						
				isNewScore0=true;
			}
			if(isNewScore0){
				score0=DouDouYouApp.getInstance().getSystemSettings().getShareWeiXinCircleCreditScore();		
				// A score of zero or less hides the label but keeps its space.
				if(score0>0){			
					((TextView)mlayoutLeftShare.findViewById(R.id.text_left_integral0)).setText(""+score0);
					mlayoutLeftShare.findViewById(R.id.text_left_integral0).setVisibility(View.VISIBLE);
				}else{
					mlayoutLeftShare.findViewById(R.id.text_left_integral0).setVisibility(View.INVISIBLE);
				}			
			}
			
			String timestap1 = ShareStoreProcess.getInstance().getDataByKey("time_share_to_sina");						
			if ("".equals(timestap1) || !isSameDay(timestap1)){						
				isNewScore1=true;
			}
			if(isNewScore1){
				score1=DouDouYouApp.getInstance().getSystemSettings().getShareSinaCreditScore();	
				if(score1>0){			
					((TextView)mlayoutLeftShare.findViewById(R.id.text_left_integral1)).setText(""+score1);
					mlayoutLeftShare.findViewById(R.id.text_left_integral1).setVisibility(View.VISIBLE);
				}else{
					mlayoutLeftShare.findViewById(R.id.text_left_integral1).setVisibility(View.INVISIBLE);
				}	
			}
			
			String timestap2 = ShareStoreProcess.getInstance().getDataByKey("time_share_to_qq");						
			if ("".equals(timestap2) || !isSameDay(timestap2)){						
				isNewScore2=true;
			}
			if(isNewScore2){
				score2=DouDouYouApp.getInstance().getSystemSettings().getShareQQSpaceCreditScore();			
				if(score2>0){			
					((TextView)mlayoutLeftShare.findViewById(R.id.text_left_integral2)).setText(""+score2);
					mlayoutLeftShare.findViewById(R.id.text_left_integral2).setVisibility(View.VISIBLE);
				}else{
					mlayoutLeftShare.findViewById(R.id.text_left_integral2).setVisibility(View.INVISIBLE);
				}	
			}
			
			mTotalScore=getShareTotalView(isNewScore0, isNewScore1, isNewScore2);
			
			if(mTotalScore>0){
				String regex=getString(R.string.luck_result_get_integral);
				// MessageFormat places the total into the string's first placeholder.
				String str=MessageFormat.format(regex, ""+mTotalScore);	
				((TextView)mlayoutLeftShare.findViewById(R.id.text_left_integral)).setText(str);
				mlayoutLeftShare.findViewById(R.id.text_left_integral).setVisibility(View.VISIBLE);
			}else{
				mlayoutLeftShare.findViewById(R.id.text_left_integral).setVisibility(View.INVISIBLE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void showSomeOneSignIn(String guestKey) {
		try {
			LoveUser user = mMapGuests.get(guestKey);
			user.setCheckIn(1);
			int guestNo = user.getGuestNo();
			// Guest views are keyed by guest number minus one, as a string; guest 3 uses key "2".
			mMapGuestViews.get("" + (guestNo - 1)).findViewById(R.id.img_pose).setVisibility(View.VISIBLE);
			View headView = mMapHeadViews.get("" + (user.getGuestNo() - 1));
			if (headView != null) {
				ImageView imgHead = (ImageView) headView.findViewById(R.id.img_head);
				String avatar = user.getApplicant().getAvatar();
				if (avatar != null && !"".equals(avatar)) {
					loadBitmap(imgHead, avatar.replace("origin", String.valueOf(64)), R.drawable.bg_0020);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showUserProfile() {
		// -1 means no user is being watched, so nothing opens.
		if (mWatchUserId != -1) {
			Bundle data = new Bundle();
			// The profile screen gets the id as a String, while toBuy passes it as a long under
			// the same key.
			data.putString("key_userid", "" + mWatchUserId);
			Intent intent = new Intent(this, UserProfileActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}
	
	/**
	 * Assumes the progress image background is an AnimationDrawable; a failed cast is caught and
	 * printed.
	 */
	private void showWatchLoading(boolean isShow) {
		try {
			if (isShow) {
				mLayoutQueue.findViewById(R.id.layout_watch_progress).setVisibility(View.VISIBLE);
				((AnimationDrawable) ((ImageView) mLayoutQueue.findViewById(R.id.img_watch_progress))
						.getBackground()).start();
			} else {
				mLayoutQueue.findViewById(R.id.layout_watch_progress).setVisibility(View.GONE);
				((AnimationDrawable) ((ImageView) mLayoutQueue.findViewById(R.id.img_watch_progress))
						.getBackground()).stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posting defers start() until the view has been attached and laid out; an AnimationDrawable
	 * started earlier may not run.
	 */
	private void startImageAnim(final ImageView iv) {
		iv.post(new Runnable() {
		     @Override
		     public void run() {
		     	 Drawable d = iv.getDrawable();
				if (d instanceof AnimationDrawable) {
					((AnimationDrawable) d).start();
				}
		     }
		});
		
	}

	private void updateFootViewStatus(boolean open) {

		mFooterView.findViewById(R.id.foot_progressBar).setVisibility(
				open ? View.VISIBLE : View.GONE);

		// Closing the footer also tells the list that loading has finished.
		if (!open) {
			mListQueue.onLoadingFinish();
		}
	}
	
	private void updateMessageView(MessageHistory messageHistory) {
		hideLoadingView();
		if (messageHistory != null && messageHistory.getHistory() != null) {
			// the footer is re-added after the new page when more pages may follow
			if (currentMessagePageNum > 1) {
				// On page 1 the footer has not been added yet, so only later pages remove it.
				mScrollList.removeView(mMessageFooterView);
			}
			for (int i = 0; i < messageHistory.getHistory().size(); i++) {
				History item = (History) messageHistory.getHistory().get(i);
				GroupMessage message = new GroupMessage();
				message.setFromUserId(item.getSenderId());
				message.setMessage(item.getBody());
				// Messages with a map whose type is not audio keep whatever message type
				// GroupMessage starts with.
				if (item.getMap() != null) {
					if (ConstantUtil.MessageType.audio.name().equals(item.getMap().get("type"))) {
						message.setMessageType(ConstantUtil.MessageType.audio.ordinal());
						// Throws NumberFormatException if "duration" is missing or not numeric,
						// and nothing here catches it.
						message.setDuration(Long.valueOf((String) item.getMap().get("duration")));
						message.setMessageRemark((String) item.getMap().get("url"));
						message.setImgUrl((String) item.getMap().get("imgurl"));
					}
				} else {
					message.setMessageType(ConstantUtil.MessageType.letter.ordinal());
				}
				View recordView = getChatMessageRecord(message);
				if (recordView != null) {
					mScrollList.addView(recordView);
				}
			}
			// A full page of 25 items means more may follow, so the footer goes back at the end;
			// 24 or fewer marks the last page and leaves it off.
			if (messageHistory.getHistory().size() >= 25) {
				mScrollList.addView(mMessageFooterView);
			}
			// Starts playback only when nothing is playing; the pending handler message 0 is
			// removed first so a queued play step cannot start a second one.
			if (!mIsPlaying) {
				mHandlerAudio.removeMessages(0);
				playNextAudio();
			}
			// The page number only advances after a non-null history, so a failed load asks for
			// the same page next time.
			currentMessagePageNum++;
		}
	}
	
	private void showMaleGuestInfoView(LoveUser loveUser){
		// Runs only while the panel is hidden, so repeated taps do not rebind the pages or reset
		// the pager to page 0.
		if(mLayoutMaleGuestInfo.getVisibility()!=View.VISIBLE){
			mIsMalePager=true;
			mLayoutMaleGuestInfo.setVisibility(View.VISIBLE);
			mViewPager.setCurrentItem(0);
			// Page 0 gets guest info, page 1 gets the extra male info, and every later page gets
			// friend impressions.
			for(int i=0;i<mPageViews.size();i++){
				// Each page index i equals TypeInfo.values()[i].ordinal(), so this needs
				// mPageViews.size() to be at most the five TypeInfo values, or values()[i] throws.
				mPageViews.get(TypeInfo.values()[i].ordinal()).findViewById(R.id.btn_close_info).setOnClickListener(mHideInfoOnClickListener);
				if (i == 0) {
					loadGuestInfo(mPageViews.get(TypeInfo.values()[i].ordinal()),
							true, loveUser);
				} else if (i == 1) {
					loadMaleInfoMore(mPageViews.get(TypeInfo
							.values()[i].ordinal()));
				} else {
					loadFriImpression(mPageViews.get(TypeInfo
							.values()[i].ordinal()), true, loveUser);
				}
			}
			
		}		
	}
	
	private void showMasterInfoView(){
		if(mLoveRound.getModerator()!=null){
			mLayoutMasterInfo.setVisibility(View.VISIBLE);
			loadMasterInfo();
		}

	}
	
	private void showModeratorLED(){
		// The LED is shown only for moderator types 0 and 1; any other type or a missing moderator
		// hides it.
		if(mLoveRound.getModerator()!=null&&(mLoveRound.getModerator().getModerator().getType() == 0 || mLoveRound.getModerator().getModerator().getType() == 1)){
			mLEDModerator.setVisibility(View.VISIBLE);
			TextView text = (TextView) mLEDModerator.findViewById(R.id.text_master_name);
			text.setText(mLoveRound.getModerator().getRealName());
			int genderDefaultImage = R.drawable.v450_pic_001; 
			// Gender 1 uses a different default image while the avatar loads or if it fails.
			if (mLoveRound.getModerator().getGender() == 1) {
				genderDefaultImage = R.drawable.v450_m_box_23;
			} else {
				genderDefaultImage = R.drawable.v450_pic_001;
			}	
			ImageView imgHead = (ImageView) mLEDModerator.findViewById(R.id.img_master_head);
			String headUrl = mLoveRound.getModerator().getUrl().replace("origin", String.valueOf(64));
			loadBitmap(imgHead, headUrl, genderDefaultImage);	
		}else{
			mLEDModerator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Kinds of request that can be pending.
	 */
	private enum TypeRequest {
		none, sendAudio, transmit, quaere, buyTessera, favorite,
		
	}
	
	/**
	 * States of the right-hand male-guest LED handled by showRightLED.
	 */
	private enum TypeMaleLED{
		prepare,
		arrive,
		male_guest,
		open_light,
		disable_light,
		close_light,
		success,
		
	}
}
