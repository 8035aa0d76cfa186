package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ApplyLoveUserInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {

	private boolean mIsFrist;
	private long mWatchUserId;
	private LoveUser mWatchingUser;
	private boolean mIsPlaying;
	private int mPlayingIndex;
	private MediaPlayer mMediaPlayer;
	private ImageView mPlayingView;
	private RelativeLayout mLayoutGuestInfo, mLayoutMasterInfo;
	private LinearLayout mLayoutMaleGuestInfo, mLayoutFemaleGuestInfo;
	private RelativeLayout mlayoutLeftShare, mlayoutStagePersonnel;
	private LinearLayout mlayoutGifts;
	private long mMyIntegral;
	private double mMyMoney;
	private View mLayoutBottom;
	private TypeRequest mRequestType;
	private HashMap<String, LoveUser> mMapGuests;
	private HashMap<String, View> mMapGuestViews;
	private ArrayList<View> mPageViews, mPageViewsFemale;
	private View mBottomPhotoView;
	private int mTotalScore;
	private LoveCityRound mLoveRound;

	private HashMap<String, String> mMapNoToUserId;
	private HashMap<String, View> mMapHeadViews;
	private HashMap<String, LoveUser> mMapQueue;
	private MediaPlayer mMediaBgPlayer;// 背景音乐
	private boolean mCloseMusic, mPauseMusic;

	private LinearLayout mScrollList;
	private LinearLayout mLayoutHeadList;

	private LinearLayout mLEDLeft;
	private LinearLayout mLEDRight;
	private int mStagePersonalBgWarm, mStagePersonalBgNormal,
			mStagePersonalBgDead;
	private Handler mHandler;
	private Runnable RunnalbleSeekBar;
	private int shareToWxType;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Errors during teardown are logged and not thrown out of onDestroy.
		try {
			DouDouYouApp.getInstance().pausePlay();
			// The seek-bar runnable is removed before the players are released.
			mHandler.removeCallbacks(RunnalbleSeekBar);
			if (mMediaBgPlayer != null) {
				mMediaBgPlayer.stop();
				mMediaBgPlayer.release();
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			// 舞台释放
			mlayoutStagePersonnel.setBackgroundResource(0);

			View tempView = null;
			if (mScrollList != null) {
				for (int i = 0; i < mScrollList.getChildCount(); i++) {
					tempView = mScrollList.getChildAt(i).findViewById(
							R.id.img_head);
					if (tempView != null) {
						tempView.setBackgroundDrawable(null);
					}
				}
				mScrollList.removeAllViews();
			}
			if (mLEDRight != null) {
				mLEDRight.findViewById(R.id.img_male_head).setBackgroundDrawable(
						null);
			}
			if (mLEDLeft != null) {
				mLEDLeft.findViewById(R.id.img_ad).setBackgroundDrawable(null);
			}

			hideLayoutGuestInfo();
			hideManGuestInfo();
			hideFemaleGuestInfo();

			if (mMapHeadViews != null) {
				for (Map.Entry<String, View> tmp : mMapHeadViews.entrySet()) {
					tmp.getValue().findViewById(R.id.img_head)
							.setBackgroundDrawable(null);
				}
			}

			if (mMapGuestViews != null) {
				for (Map.Entry<String, View> tmp : mMapGuestViews.entrySet()) {
					View v = tmp.getValue();
					((ImageView) v.findViewById(R.id.img_act))
							.setImageResource(0);
					v.findViewById(R.id.img_pose).setBackgroundResource(0);
					v.findViewById(R.id.img_light).setBackgroundResource(0);
					System.gc();
				}
			}
			// 舞台释放
			if (mlayoutStagePersonnel != null) {
				mlayoutStagePersonnel.setBackgroundDrawable(null);
			}
			DouDouYouApp.getInstance().removeCurrentActivity(
					PreviousLuckCityRoundActivity.class.getSimpleName());
			System.gc();
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.gc();
			System.gc();
		}
	}

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// While a request is pending, Back only cancels it. bStopUpdate makes UserTask drop
			// its result, and false lets the key go on. Otherwise Back is consumed and does
			// nothing.
			if (bSendingRequest) {
				hideLoadingView();
				bStopUpdate = true;
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void syncPushChatRoomFresh(GroupMessage groupMessage) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLayoutBottom != null) {
			// Mark the pause before stopping audio. A playing clip is stopped through the same
			// handler as a tap on the audio button.
			mPauseMusic = true;
			if (mIsPlaying) {
				responseOnClick((ImageView) mLayoutBottom
						.findViewById(R.id.img_audio));
			} else {
				pauseAllMediaPlay();
			}
		}
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// Remove the dialog so that every showDialog builds it anew through onCreateDialog.
		removeDialog(id);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		DouDouYouApp.getInstance().registerCurrentActivity(
				PreviousLuckCityRoundActivity.class.getSimpleName(), this);
		// mIsFrist is cleared at the end of every resume, so this block is skipped only on a
		// resume made while the flag is still set.
		if (!mIsFrist && DouDouYouApp.getInstance().getLoginState()) {
			mMyMoney = DouDouYouApp.getInstance().getCurrentProfile().getUser()
					.getBalance();
			mMyIntegral = DouDouYouApp.getInstance().getCurrentProfile()
					.getCreditScore();
			((TextView) mlayoutGifts.findViewById(R.id.text_integral))
					.setText("" + mMyIntegral);
			((TextView) mlayoutGifts.findViewById(R.id.text_money))
					.setText("" + Utils.toInteger(mMyMoney));
			resumeResource();
			if (DouDouYouApp.getInstance().getWxShareSuccess()) {
				try {
					if (shareToWxType != -1) {
						JSONObject shareObject = new JSONObject();
						shareObject.put("screenCaptureType", 1);
						shareObject.put("roundId", mLoveRound.getId());
						JSONObject connectObject = new JSONObject();
						// Type 0 is a share to friends. Any other value other than -1 is a circle
						// share, and only that kind carries the daily credit.
						if (shareToWxType == 0) {
							connectObject.put("weiXinFriendsStatus", 1);
						} else {
							connectObject.put("weiXinFriendsCircleStatus", 1);
							String lastShareTimeString = ShareStoreProcess
									.getInstance().getDataByKey(
											"time_share_to_weixin");
							// The circle-share credit is granted at most once per day. An empty
							// stored time means no earlier share. The credit is subtracted from
							// the remaining score, and the share time is saved at once.
							if ("".equals(lastShareTimeString)
									|| !isSameDay(lastShareTimeString)) {
								mTotalScore -= DouDouYouApp
										.getInstance()
										.getSystemSettings()
										.getShareWeiXinCircleCreditScore();
								ShareStoreProcess.getInstance().setKeyAndValue(
										"time_share_to_weixin",
										System.currentTimeMillis() + "");
								Utils.showToast(
										this,
										getString(R.string.luck_result_get_integral_success),
										Toast.LENGTH_SHORT, Gravity.CENTER);
							}
							if (mTotalScore > 0) {
								String getIntegralStr = MessageFormat
										.format(getString(R.string.luck_result_get_integral),
												mTotalScore + "");
								((TextView) mlayoutLeftShare
										.findViewById(R.id.text_left_integral))
										.setText(getIntegralStr);
							}
							mlayoutLeftShare.findViewById(
									R.id.text_left_integral0).setVisibility(
									View.INVISIBLE);
						}
						shareObject.put("connect", connectObject);
						JSONObject mediumObject = new JSONObject();
						mediumObject.put("medium", shareObject);
						MediumDao mediumDao = new MediumDao(this);
						mediumDao.postShareThirdpart(
								this,
								"/screenCapture",
								mediumObject,
								DouDouYouApp.getInstance().getCurrentProfile()
										.getSessionToken());
						// Reset the share type so a later resume does not post the same share
						// again.
						shareToWxType = -1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Clear the success flag so that one completed share is handled on only one
				// resume.
				DouDouYouApp.getInstance().setWxShareSuccess(false);
			}
			// Hide the remaining-credit text once the score is used up, including after the
			// deduction above.
			if (mTotalScore <= 0) {
				mlayoutLeftShare.findViewById(R.id.text_left_integral)
						.setVisibility(View.INVISIBLE);
			}
		}
		if (mLayoutBottom != null && !mIsFrist) {
			mPauseMusic = false;
			// Step the index back one so that the playNextAudio call below resumes at the clip
			// interrupted in onPause rather than skipping past it.
			mPlayingIndex--;
			playNextAudio();

			try {
				if (!mCloseMusic && mMediaBgPlayer != null) {
					mMediaBgPlayer.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mIsFrist = false;
	}

	@Override
	protected void onStop() {
		try {
			mlayoutStagePersonnel.setBackgroundResource(0);
			// Stage and seat images are released while stopped. resumeResource, which onResume
			// calls, loads them again.
			if (mMapHeadViews.size() <= 8) {
				for (int i = 0; i < mLayoutHeadList.getChildCount(); i++) {
					((ImageView) mLayoutHeadList.getChildAt(i).findViewById(
							R.id.img_head)).setBackgroundResource(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * 音频播放器
	 * 
	 * @param path
	 *            音频文件名称
	 * @param imgV
	 *            播放按钮
	 * @param mSeekBar
	 *            播放进度条
	 */
	public void playAudio(String path, final ImageView imgV,
			final SeekBar mSeekBar) {
		try {
			// Tapping the clip that is already playing does nothing. Another clip stops the
			// current one first and resets its button image.
			if (mIsPlaying) {
				if (mPlayingView == imgV) {
					return;
				}
				mIsPlaying = false;
				stopPlayer();
				mPlayingView.setImageResource(R.drawable.v450_button_03);// 返回原状
			}
			mPlayingView = imgV;
			mPlayingView.getTag();

			mMediaPlayer = new MediaPlayer();
			FileInputStream in = null;
			File file = new File(Utils.getMediaSDpath(path));
			in = new FileInputStream(file);
			in.getFD();
			mMediaPlayer.setDataSource(in.getFD());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer play) {
							mIsPlaying = false;
							mMediaPlayer.release();
							mMediaPlayer = null;
							mBottomPhotoView.setVisibility(View.GONE);
							closeAudioPlay(imgV);
							playNextAudio();
							System.gc();
						}
					});
			float floVol = DouDouYouApp.getInstance().getRingVolumn();

			mMediaPlayer.prepare();
			moveSeekbar(mSeekBar);
			mMediaPlayer.start();
			mIsPlaying = true;
			// The clip plays at the ring volume, and the background music is adjusted around it.
			mMediaPlayer.setVolume(floVol, floVol);

			adjustBgVolume();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			mIsPlaying = false;
			mMediaPlayer.release();
			mMediaPlayer = null;
			mBottomPhotoView.setVisibility(View.GONE);
			closeAudioPlay(imgV);
			playNextAudio();
			System.gc();
		}
	}

	/**
	 * 背景音乐
	 * 
	 * @param path
	 */
	public void playBgAudio(String path) {
		try {
			// The background player is built once and reused. A null or empty path falls back to
			// the bundled asset bgmusic.m4a.
			if (mMediaBgPlayer == null) {
				FileInputStream fis = null;
				if (path == null || "".equals(path)) {
					AssetFileDescriptor fd;
					fd = getAssets().openFd("bgmusic.m4a");// 读取Asset里面的audio资源
					mMediaBgPlayer = new MediaPlayer();
					mMediaBgPlayer.setDataSource(fd.getFileDescriptor(),
							fd.getStartOffset(), fd.getLength()); // 设置数据
				} else {
					mMediaBgPlayer = new MediaPlayer();
					File file = new File(Utils.getMediaSDpath(path));
					fis = new FileInputStream(file);
					mMediaBgPlayer.setDataSource(fis.getFD());
				}
				mMediaBgPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaBgPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (!mCloseMusic) {
									mMediaBgPlayer.start();
								}
							}
						});
				DouDouYouApp.getInstance().getRingVolumn();
				mMediaBgPlayer.prepare();
			}
			if (!mCloseMusic) {
				mMediaBgPlayer.start();
			}
			// Every call resets the background music to full volume.
			mMediaBgPlayer.setVolume(1f, 1f);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resumeResource() {
		try {
			// 舞台
			try {
				if (mLoveRound != null) {
					// Phase 0 uses the warm stage, phase 15 the dead stage, and every other phase
					// the normal one.
					int phase = mLoveRound.getPhase();
					if (phase == 0) {
						mlayoutStagePersonnel
								.setBackgroundResource(mStagePersonalBgWarm);
						((ImageView) mlayoutStagePersonnel
								.findViewById(R.id.img_ddy_logo))
								.setBackgroundResource(R.drawable.v450_stage_cc);
					} else if (phase == 15) {
						mlayoutStagePersonnel
								.setBackgroundResource(mStagePersonalBgDead);
						((ImageView) mlayoutStagePersonnel
								.findViewById(R.id.img_ddy_logo))
								.setBackgroundResource(R.drawable.v450_stage_bb);
					} else {
						mlayoutStagePersonnel
								.setBackgroundResource(mStagePersonalBgNormal);
						((ImageView) mlayoutStagePersonnel
								.findViewById(R.id.img_ddy_logo))
								.setBackgroundResource(R.drawable.v450_stage_aa);
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
			// Seat keys are the strings "0" to "7". mMapNoToUserId maps a seat number to a user
			// id, and that id keys mMapGuests.
			if (mMapHeadViews.size() <= 8) {
				View view = null;
				ImageView img = null;
				String url = "";
				for (int i = 0; i < 8; i++) {
					view = mMapHeadViews.get(i + "");
					if (view != null && mMapNoToUserId.containsKey(i + "")) {
						img = (ImageView) view.findViewById(R.id.img_head);
						// The default picture is set first, so a seat whose avatar URL is null or
						// empty keeps showing it.
						img.setBackgroundResource(R.drawable.v450_pic_001);
						url = mMapGuests.get(mMapNoToUserId.get(i + ""))
								.getApplicant().getAvatar();
						if (url != null && !"".equals(url)) {
							ImageLoader.getInstance()
									.displayImage(
											url.replace("origin",
													100 + ""),
											img, true, false, false);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private enum TypeRequest {
		none, sendAudio, transmit, quaere, buyTessera, favorite;
	}

	class UserTask extends AsyncTask<String, Void, ApplyLoveUserInfo> {

		private Context context;

		public UserTask(Context context) {
			this.context = context;
		}

		@Override
		protected ApplyLoveUserInfo doInBackground(String... params) {
			// A cancelled lookup is skipped before any network call.
			if (bStopUpdate) {
				return null;
			}
			LoveFateDao dao = new LoveFateDao(context);
			ApplyLoveUserInfo resultInfo = dao.getUserApplicant(Long
					.valueOf(params[0]));
			if (resultInfo != null) {
				// The returned info is given the id that was requested.
				resultInfo.setId(Long.valueOf(params[0]));
			}
			return resultInfo;
		}

		@Override
		public void onPostExecute(ApplyLoveUserInfo resultInfo) {
			try {
				if (!isFinishing()) {
					if (!bStopUpdate && resultInfo != null) {
						hideLoadingView();
						LoveUser loveUser = new LoveUser();
						loveUser.setApplicant(resultInfo);
						loveUser.setId(resultInfo.getId());

						// Cached under the id as a string. Gender 0 opens the female panel, and
						// any other value opens the male panel.
						mMapQueue.put(resultInfo.getId() + "", loveUser);
						if (resultInfo.getGender() == 0) {// 女
							showFemaleInfoView(loveUser);
						} else {
							showMaleGuestInfoView(loveUser);
						}
					} else {
						// A cancelled or empty result clears bStopUpdate, so the next lookup is
						// not dropped as well.
						hideLoadingView();
						bStopUpdate = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求后显示数据
	 */
	@Override
	public boolean showResponseInfo(int transactionId, String errStr) {
		hideLoadingView();
		switch (transactionId) {
		case 201:
			// 201 is a follow result. A null mWatchingUser means the moderator was the target. If
			// the watched id is not the moderator's, the pending watch state is dropped instead.
			if (mWatchingUser == null) {
				if (mLoveRound.getModerator() == null
						|| mWatchUserId != mLoveRound.getModerator().getId()) {
					if (mWatchUserId != -1) {
						mWatchUserId = -1;
						hideBigPopView();
						mRequestType = TypeRequest.none;
					}
					break;
				}
				mLoveRound.getModerator().setUserRelation(
						ConstantUtil.Relation.Follow.ordinal());
				if (mLayoutMasterInfo.getVisibility() == View.VISIBLE) {
					Button btn = (Button) mLayoutMasterInfo
							.findViewById(R.id.btn_master_follow);
					btn.setText(getString(R.string.luck_have_followed));
					btn.setEnabled(false);
				}
				break;
			}
			mWatchingUser.setUserRelation(ConstantUtil.Relation.Follow
					.ordinal());
			if (mLayoutMaleGuestInfo.getVisibility() == View.VISIBLE) {
				// The first page of the guest panel holds the follow button.
				View view = mPageViews.get(0);
				Button btn = (Button) view.findViewById(R.id.btn_follow);
				btn.setText(getString(R.string.luck_have_followed));
				btn.setEnabled(false);
			} else if (mLayoutFemaleGuestInfo.getVisibility() == View.VISIBLE) {
				View view = mPageViewsFemale.get(0);
				Button btn = (Button) view.findViewById(R.id.btn_follow);
				btn.setText(getString(R.string.luck_have_followed));
				btn.setEnabled(false);
			} else if (mLayoutGuestInfo.getVisibility() == View.VISIBLE) {
				Button btn = (Button) mLayoutGuestInfo
						.findViewById(R.id.btn_follow);
				btn.setText(getString(R.string.luck_have_followed));
				btn.setEnabled(false);
			}
			mRequestType = TypeRequest.none;
			break;
		case 202:

			break;

		default:
			return false;
		}

		return true;
	}

	@Override
	public void syncPushFresh(int freshType, int countSum, ChatMessage message) {
		// Only freshType -1 reaches the shared handling. Every other push is ignored on this
		// screen.
		if (freshType == -1) {
			super.syncPushFresh(freshType, countSum, message);
		}
	}

	@Override
	public void transactionFinished(int transactionId, int result, String errStr) {
		super.transactionFinished(transactionId, result, errStr);
		mRequestType = TypeRequest.none;
	}

	@Override
	public void transactionFinished(Object data) {
		try {
			hideLoadingView();
			mRequestType = TypeRequest.none;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
