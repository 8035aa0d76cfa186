package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Comment;
import com.fenvovel.doudouyou.android.autonavi.utility.GiftGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.MessageHistory;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a past luck city round, loaded by round id or by event id, with discussion, gift buying,
 * sharing rewards and background music.
 */
public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {

    private Button mBtnCloseMusic;

    private MyGiftAdapter mGiftAdapter;

    private LinearLayout mLayoutMore;

    private View mLayoutPopView;

    private MyListView mListQueue;

    private LoveUser mManGuest;

    private long mUserId;

    private long mWatchUserId;

    private LinearLayout mlayoutGifts;

    private RelativeLayout mlayoutLeftShare;

    private DiscussAdapter mListAdapter;

    private boolean mIsNeedRefresh;

    private boolean mIsClicked;

    private boolean mIsBuyGift;

    private boolean mCloseMusic;

    private boolean mSpeaking;

    private int mCurrentPageNumber;

    private int mTypeQueue;

    private int mSelectGiftIndex;

    private int mTotalScore;

    private TypeRequest mRequestType;

    private long mMyIntegral;

    private double mMyMoney;

    private int mBuyType;

    private long mRoundId;

    private long mEventId;

    private HashMap<String, LoveUser> mMapGuests;

    private LoveCityRound mLoveRound;

    private RoomEvent mRoomEvent;

    private LoveUser mWatchingUser;

    private ArrayList<HashMap<String, Object>> mDiscussItems;

    private MediaPlayer mMediaBgPlayer;

    private GiftGroup mGiftGroup;

    private Handler mHandler;

    /**
     * Kind of action waiting on the confirmation popup. none means nothing is pending.
     */
    private enum TypeRequest {
        none,
        sendAudio,
        transmit,
        quaere,
        buyTessera,
        favorite
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
        // The screen is full screen and kept on while this activity is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // -1 means the extra is absent. A round id takes priority over an event id.
        mEventId = getIntent().getLongExtra("key_eventid", -1);
        mRoundId = getIntent().getLongExtra("key_roundid", -1);
        init();
        if (mRoundId != -1) {
            // Shared temp data is used only when it holds a RoomEvent.
            if (DouDouYouApp.getInstance().getTempData() != null) {
                if ((DouDouYouApp.getInstance().getTempData() instanceof RoomEvent)) {
                    mRoomEvent = ((RoomEvent) DouDouYouApp.getInstance().getTempData());
                }
            }
            // The requests are posted, so they run after onCreate returns. The posts use mHandler,
            // so it has to be set by this point.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setRequestParam(mRoundId);
                }
            });
        } else if (mEventId != -1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setRequestEventRoom();
                }
            });
        }
        // Loads the invite share image ahead of time.
        Utils.loadImageFromUrl(DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added keeps an empty options menu.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Any exception in a branch, such as missing extras,
        // is printed instead of crashing the activity.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    // Request 2 is the registration screen opened from dialog 20004. On success
                    // this screen closes with an OK result.
                    case 2:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 1000:
                        mSpeaking = false;
                        String discuss = data.getExtras().getString("comment");
                        // With no comments shown yet, the first page is reloaded from the server
                        // instead of inserting the new comment by hand.
                        if (mDiscussItems.size() == 0) {
                            mIsNeedRefresh = true;
                            mCurrentPageNumber = 1;
                            setRequestDiscuss(false);
                        } else {
                            if (discuss != null && !"".equals(discuss)) {
                                Gson gson = new Gson();
                                // The returned comment is JSON. It is added at the top, and the
                                // list scrolls there.
                                Comment comment = gson.fromJson(discuss, Comment.class);
                                addDiscussItme(comment, true);
                                mListAdapter.setCurrentAllItem(mDiscussItems.size());
                                mListQueue.setSelection(0);
                            }
                        }
                        break;
                    case 1001:
                        // Buy type 0 means the gift was paid with integral. Any other type deducts
                        // money.
                        if (mBuyType == 0) {
                            int integral = getGift(mSelectGiftIndex).getPrice();
                            if (mWatchUserId == -1) {
                                // Guest map keys are user ids as strings, hence the concatenation
                                // with "".
                                if (mMapGuests.containsKey(mUserId + "")) {
                                    // A watched user id of -1 means the gift goes to every guest.
                                    // The user is left out when they are a guest themselves, e.g.
                                    // price 5 with 4 guests including the user costs 5 * 3 = 15.
                                    integral = integral * (mMapGuests.size() - 1);
                                } else {
                                    integral = integral * mMapGuests.size();
                                }
                            }
                            mMyIntegral = mMyIntegral - integral;
                            ((TextView) findViewById(R.id.text_integral)).setText(mMyIntegral + "");
                            DouDouYouApp.getInstance().getCurrentProfile().setCreditScore(mMyIntegral);
                        } else {
                            double money = 0;
                            // The gift index runs across two groups. Group 0 prices are in
                            // integral and are turned into money by the exchange rate. Group 1
                            // prices are already money.
                            if (mGiftGroup.getGiftGroup().get(0).getCount() > mSelectGiftIndex) {
                                money = mGiftGroup.getGiftGroup().get(0).getGifts().get(mSelectGiftIndex).getPrice() / mGiftGroup.getExchange();
                            } else {
                                // Index past group 0 is shifted into group 1, e.g. 6 gifts in
                                // group 0 and index 8 gives item 2 of group 1.
                                int temp = mSelectGiftIndex - mGiftGroup.getGiftGroup().get(0).getCount();
                                money = mGiftGroup.getGiftGroup().get(1).getGifts().get(temp).getPrice();
                            }
                            if (mWatchUserId == -1) {
                                if (mMapGuests.containsKey(mUserId + "")) {
                                    money = money * (mMapGuests.size() - 1);
                                } else {
                                    money = money * mMapGuests.size();
                                }
                            }
                            // Subtracting in thousandths keeps binary rounding from drifting the
                            // balance, e.g. 10.3 - 0.1 gives 10300 - 100 = 10200, so 10.2. Any
                            // digit past the third decimal is cut off by the long cast.
                            long temp = (long) (mMyMoney * 1000) - (long) (money * 1000);
                            mMyMoney = temp / 1000.0;
                            ((TextView) findViewById(R.id.text_money)).setText(Utils.toInteger(mMyMoney) + "");
                            DouDouYouApp.getInstance().getCurrentProfile().getUser().setBalance(mMyMoney);
                        }
                        Utils.showToast(PreviousLuckCityRoundActivity.this, getString(R.string.buy_gift_success), Toast.LENGTH_LONG, -1);
                        // -1 marks no gift as selected. The picker is closed and its selection
                        // cleared.
                        mSelectGiftIndex = -1;
                        mlayoutGifts.setVisibility(View.GONE);
                        if (mGiftAdapter != null) {
                            mGiftAdapter.clearListMap();
                        }
                        break;
                    case 8002:
                        findViewById(R.id.img_dimensional).setVisibility(View.GONE);
                        if (data != null) {
                            Bundle mBundle = data.getExtras();
                            if (mBundle.getBoolean("shareToSina", false)) {
                                mlayoutLeftShare.findViewById(R.id.text_left_integral1).setVisibility(View.INVISIBLE);
                                String saveTime = ShareStoreProcess.getInstance().getDataByKey("time_share_to_sina");
                                // An empty stored time means the user has never shared there.
                                // Otherwise the reward is counted only when the last share was on
                                // a different day, and the time is stored again.
                                if (!"".equals(saveTime)) {
                                    if (!isSameDay(saveTime)) {
                                        // mTotalScore counts the share score still to be earned,
                                        // so each rewarded share lowers it.
                                        mTotalScore = mTotalScore - DouDouYouApp.getInstance().getSystemSettings().getShareSinaCreditScore();
                                        ShareStoreProcess.getInstance().setKeyAndValue("time_share_to_sina", System.currentTimeMillis() + "");
                                        Utils.showToast(PreviousLuckCityRoundActivity.this, getString(R.string.luck_result_get_integral_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                                    }
                                } else {
                                    mTotalScore = mTotalScore - DouDouYouApp.getInstance().getSystemSettings().getShareSinaCreditScore();
                                    ShareStoreProcess.getInstance().setKeyAndValue("time_share_to_sina", System.currentTimeMillis() + "");
                                    Utils.showToast(PreviousLuckCityRoundActivity.this, getString(R.string.luck_result_get_integral_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                                }
                            }
                            if (mBundle.getBoolean("shareToTencent", false)) {
                                mlayoutLeftShare.findViewById(R.id.text_left_integral2).setVisibility(View.INVISIBLE);
                                String saveTime = ShareStoreProcess.getInstance().getDataByKey("time_share_to_qq");
                                if (!"".equals(saveTime)) {
                                    if (!isSameDay(saveTime)) {
                                        mTotalScore = mTotalScore - DouDouYouApp.getInstance().getSystemSettings().getShareQQSpaceCreditScore();
                                        ShareStoreProcess.getInstance().setKeyAndValue("time_share_to_qq", System.currentTimeMillis() + "");
                                        Utils.showToast(PreviousLuckCityRoundActivity.this, getString(R.string.luck_result_get_integral_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                                    }
                                } else {
                                    mTotalScore = mTotalScore - DouDouYouApp.getInstance().getSystemSettings().getShareQQSpaceCreditScore();
                                    ShareStoreProcess.getInstance().setKeyAndValue("time_share_to_qq", System.currentTimeMillis() + "");
                                    Utils.showToast(PreviousLuckCityRoundActivity.this, getString(R.string.luck_result_get_integral_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                                }
                            }

                            // The label text is only refreshed while some score is left. At zero
                            // it keeps its previous text.
                            if (mTotalScore > 0) {
                                String mShareGetIntegral = MessageFormat.format(getString(R.string.luck_result_get_integral), mTotalScore + "");
                                ((TextView) mlayoutLeftShare.findViewById(R.id.text_left_integral)).setText(mShareGetIntegral);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_setting) {
            finish();
        } else if (v.getId() == R.id.btn_show_more) {
            // Without a login, the more button closes the screen instead of opening the menu.
            if (!DouDouYouApp.getInstance().getLoginState()) {
                finish();
            } else if (mLayoutMore.getVisibility() == View.GONE) {
                showBottomMore(true);
            } else {
                showBottomMore(false);
            }
        } else if (v.getId() == R.id.btn_expand) {
            changeMessageScrollView();
        } else if (v.getId() == R.id.item_loading_message) {
            setLoadingView();
            ChatRoomTask task = new ChatRoomTask();
            task.execute();
        } else {
            // Every remaining action needs a login. Otherwise the sign-up dialog is shown.
            if (!DouDouYouApp.getInstance().getLoginState()) {
                showDialog(20004);
                return;
            }
            switch (v.getId()) {
                case R.id.layout_luck_select_gift:
                    mlayoutGifts.setVisibility(View.GONE);
                    if (mGiftAdapter != null) {
                        mGiftAdapter.clearListMap();
                    }
                    mSelectGiftIndex = -1;
                    break;
                case R.id.btn_big_yes:
                    handleBigPoPYes();
                    break;
                case R.id.btn_big_no:
                    handleBigPopNo();
                    break;
                case R.id.btn_close_info:
                    // -1 means no single guest is being watched, which also makes later gift
                    // purchases go to all guests.
                    mWatchUserId = -1;
                    mWatchingUser = null;
                    hideLayoutGuestInfo();
                    System.gc();
                    break;
                case R.id.text_left_share:
                    showLeftShare(true);
                    break;
                case R.id.btn_left_back:
                    showLeftShare(false);
                    break;
                case R.id.btn_left_fris:
                case R.id.btn_left_weixi:
                case R.id.btn_more_sharefris:
                case R.id.btn_more_shareweixin:
                    clickShareToWeixin(v);
                    break;
                case R.id.btn_left_qq:
                case R.id.btn_left_tecent:
                case R.id.btn_left_sina:
                case R.id.btn_more_shareqq:
                case R.id.btn_more_sharesina:
                case R.id.btn_more_sharetecent:
                    clickShareToOtherThird();
                    break;
                case R.id.text_left_discuss:
                case R.id.btn_more_discuss:
                    showBottomMore(false);
                    // mIsClicked blocks a second discuss request while it is set, so repeated taps
                    // do not stack requests.
                    if (!mIsClicked) {
                        mIsClicked = true;
                        mIsNeedRefresh = true;
                        // Queue type 2 and page 1 start the discussion list from the first page.
                        mTypeQueue = 2;
                        mCurrentPageNumber = 1;
                        showDiscussView(true);
                    }
                    break;
                case R.id.text_left_gift:
                case R.id.btn_more_gift:
                    showBottomMore(false);
                    showGuestGridView();
                    break;
                case R.id.btn_master_follow:
                    if (mLoveRound.getModerator() != null) {
                        sendAddFriendRequest(mLoveRound.getModerator().getId());
                    }
                    break;
                case R.id.btn_master_profile:
                    hideLayoutMedoratorInfo();
                    showUserProfile();
                    break;
                case R.id.btn_close_master_info:
                    mWatchUserId = -1;
                    hideLayoutMedoratorInfo();
                    break;
                case R.id.btn_more_share:
                    mLayoutMore.findViewById(R.id.layout_more0).setVisibility(View.GONE);
                    mLayoutMore.findViewById(R.id.layout_more1).setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_close_music:
                    showBottomMore(false);
                    // mCloseMusic tracks whether background music is paused. The button image and
                    // label swap to offer the opposite action.
                    if (!mCloseMusic) {
                        mBtnCloseMusic.setBackgroundResource(R.drawable.bg_btn_luck_open_music);
                        ((TextView) mLayoutMore.findViewById(R.id.text_close_music)).setText(R.string.luck_more_open_music);
                        mCloseMusic = true;
                        mMediaBgPlayer.pause();
                    } else {
                        mBtnCloseMusic.setBackgroundResource(R.drawable.bg_btn_luck_close_music);
                        ((TextView) mLayoutMore.findViewById(R.id.text_close_music)).setText(R.string.luck_more_clsoe_music);
                        mCloseMusic = false;
                        mMediaBgPlayer.start();
                    }
                    break;
                case R.id.btn_more_back:
                    mLayoutMore.findViewById(R.id.layout_more0).setVisibility(View.VISIBLE);
                    mLayoutMore.findViewById(R.id.layout_more1).setVisibility(View.GONE);
                    break;
                case R.id.btn_no:
                    // Dismissing the popup drops the pending request type.
                    mRequestType = TypeRequest.none;
                    mLayoutPopView.setVisibility(View.GONE);
                    break;
                case R.id.btn_select_heart:
                    mWatchUserId = -1;
                    setRequestGiftsParam();
                    hideGuestsView();
                    break;
                case R.id.btn_select_close:
                    hideGuestsView();
                    break;
                case R.id.layout_luck_led_left:
                    Utils.showWebView(this, getString(R.string.title_lookforluck), mLoveRound.getSponsorsUrl(), 1);
                    break;
                case R.id.layout_luck_led_right:
                    showMaleGuestInfoView(mManGuest);
                    break;
                case R.id.btn_switch_up:
                    // Switching rounds reloads the screen with the previous or next round id from
                    // the current round.
                    setRequestParam(mLoveRound.getPrevRoundId());
                    break;
                case R.id.btn_switch_down:
                    setRequestParam(mLoveRound.getNextRoundId());
                    break;
                case R.id.layout_master:
                    showMasterInfoView();
                    break;
                case R.id.btn_close:
                    showDiscussView(false);
                    break;
                case R.id.btn_refresh:
                    if (!mIsClicked) {
                        mIsClicked = true;
                        mIsNeedRefresh = true;
                        mCurrentPageNumber = 1;
                        setRequestDiscuss(true);
                    }
                    break;
                case R.id.btn_discuss:
                    pleaseSpeak(-1, "");
                    break;
                case R.id.btn_to_integral:
                    jumpToIntegral();
                    break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 20004) {
            dialog = new MyDialog.Builder(PreviousLuckCityRoundActivity.this).setTitle(R.string.signin_dialog_title)
                    .setMessage(R.string.signin_dialog_message)
                    .setPositiveButton(R.string.luck_signup_at_once, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent it = new Intent(PreviousLuckCityRoundActivity.this, PhoneRegisterActivity.class);
                            startActivityForResult(it, 2);
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
        } else if (id == 1019) {
            dialog = new MyDialog.Builder(PreviousLuckCityRoundActivity.this).setTitle(R.string.luck_exit_lovefate)
                    .setMessage(R.string.luck_exit_lovefate_msg)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
        } else if (id == 20002) {
            dialog = new MyDialog.Builder(PreviousLuckCityRoundActivity.this).setTitle(R.string.user_pop_title)
                    .setMessage(R.string.message_insufficient_balance)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            jumpToIntegral();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
        } else if (id == 20003) {
            // Android builds a managed dialog once per id and reuses it, so this message reflects
            // the state at the first showDialog(20003).
            String message = "";
            if (mIsBuyGift) {
                int integral = getGift(mSelectGiftIndex).getPrice();
                if (mWatchUserId == -1) {
                    if (mMapGuests.containsKey(mUserId + "")) {
                        integral = integral * (mMapGuests.size() - 1);
                    } else {
                        integral = integral * mMapGuests.size();
                    }
                }
                message = MessageFormat.format(getString(R.string.message_buy_by_menoy), integral / mGiftGroup.getExchange());
            } else {
                message = MessageFormat.format(getString(R.string.message_buy_by_menoy), mLoveRound.getLateApplyScore() / (mLoveRound.getExchange()));
            }
            dialog = new MyDialog.Builder(PreviousLuckCityRoundActivity.this).setTitle(R.string.user_pop_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mIsBuyGift) {
                                // The cost is worked out again at click time, so it follows the
                                // current selection and guest count rather than the dialog text.
                                int integral = getGift(mSelectGiftIndex).getPrice();
                                if (mWatchUserId == -1) {
                                    if (mMapGuests.containsKey(mUserId + "")) {
                                        integral = integral * (mMapGuests.size() - 1);
                                    } else {
                                        integral = integral * mMapGuests.size();
                                    }
                                }
                                // The money balance is turned into integral with the exchange rate
                                // before comparing, e.g. money 2.5 at exchange 10 covers up to 25.
                                if (mMyMoney * mGiftGroup.getExchange() < integral) {
                                    showDialog(20002);
                                } else {
                                    toBuy();
                                }
                            } else {
                                if (mMyMoney * (mLoveRound.getExchange()) < mLoveRound.getLateApplyScore()) {
                                    showDialog(20002);
                                    return;
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Loads one page of chat history for the current round, 25 messages per page. Nothing is
     * fetched once updates are stopped.
     */
    class ChatRoomTask extends AsyncTask<String, Void, MessageHistory> {

        @Override
        protected MessageHistory doInBackground(String... arg0) {
            if (PreviousLuckCityRoundActivity.this == null || bStopUpdate)
                return null;
            LoveFateDao loveFateDao = new LoveFateDao(PreviousLuckCityRoundActivity.this);
            return loveFateDao.getRoomHistory(mLoveRound.getId(), currentMessagePageNum, 25, "");
        }

        @Override
        public void onPostExecute(MessageHistory result) {
            // Results arriving after the activity has begun finishing are dropped, so views of a
            // closing screen are not touched.
            if (PreviousLuckCityRoundActivity.this == null || isFinishing())
                return;
            updateMessageView(result);
        }

    }

}
