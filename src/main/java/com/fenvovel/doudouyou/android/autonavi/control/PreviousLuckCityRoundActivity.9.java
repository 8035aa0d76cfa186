package com.fenvovel.doudouyou.android.autonavi.control;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GiftDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.FemaleGuest;
import com.fenvovel.doudouyou.android.autonavi.utility.GiftGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveActivitys;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.Round;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {
    private final int[] ARRAY_LIGHT_TRUN_OFF_OLD;
    private final int[] ARRAY_GUESTS0;
    private boolean mIsPlaying;
    private boolean mIsExpand;// 底部菜单展开
    private boolean mIsBuyGift;
    private boolean mPauseMusic;
    private int mCurrentPageNumber;
    private int mHeadHeight;

    private int mCutDownTopMargin;
    private int mTopManTopMargin;
    private int mBottomHeight;
    private int mHeadHeightMargin;
    private int mStageMargin;
    private int mStageLedMarginLeft;
    private int mStageLedMarginRight;
    private int mGuestRightMargin;

    private int mOffset0;
    private int mOffset1;
    private int mOffset2;
    private int mOffset3;
    private int mOffset4;
    private int mOffset5;
    private int mLightCount;

    private long mRoundId;
    private String mFinalUserId;

    private HashMap<String, LoveUser> mMapQueue; // 关注该轮的所有用户
    private HashMap<String, LoveUser> mMapGuests;// 嘉宾
    private HashMap<String, View> mMapGuestViews;
    private HashMap<String, View> mMapHeadViews;
    private HashMap<String, String> mMapNoToUserId;

    private ArrayList<Integer> mChatHeightList;
    private ExecutorService mExecutorService;

    private RoomEvent mRoomEvent;
    private LoveCityRound mLoveRound;
    private LoveUser mManGuest; // 男嘉宾

    private LinearLayout mLayoutHead;
    private LinearLayout mLayoutHeadList;
    private LinearLayout mViewMale;
    private LinearLayout mViewMaster;
    private LinearLayout mViewTopMale;
    private LinearLayout mViewTopGuest;

    private LinearLayout mLEDLeft;
    private LinearLayout mLEDRight;
    private LinearLayout mLEDModerator;

    private RelativeLayout mlayoutStagePersonnel;
    private RelativeLayout mlayoutLeftShare;
    private View mLayoutBottom;

    private View mBottomPhotoView;

    private LayoutInflater mLayoutInflater;

    View.OnClickListener mHeadOnClickListener;

    // 消息回调监听器
    Handler mHandlerDiscuss;

    /**
     * Stores running totals rather than single heights. Item heights 40, 30 and 50 give [40, 70,
     * 120]. On an empty list the first height is stored as it is.
     */
    private void setChatItemHeightInList(int height) {
        if (mChatHeightList.size() == 0) {
            mChatHeightList.add(height);
            return;
        }
        mChatHeightList.add(mChatHeightList.get(mChatHeightList.size() - 1) + height);
    }

    /**
     * Walks the guest list backwards so that removing the male guest does not shift an unvisited
     * entry into the current index. Gender 1 becomes mManGuest and leaves the list. Every other
     * guest is keyed by id string, and mMapNoToUserId maps the zero-based seat to that id, so
     * guest number 3 is stored under "2".
     */
    private void setGusetData() {
        try {
            FemaleGuest guests = mLoveRound.getGuests();
            if (guests != null) {
                // 先遍历 把男嘉宾删掉
                for (int i = guests.getGuests().size() - 1; i >= 0; i--) {
                    LoveUser user = (LoveUser) guests.getGuests().get(i);
                    if (user.getApplicant().getGender() == 1) {
                        mManGuest = user;
                        guests.getGuests().remove(i);
                    } else {
                        mMapGuests.put(user.getId() + "", user);
                        mMapNoToUserId.put((user.getGuestNo() - 1) + "", user.getId() + "");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setLuckHeadView() {
        try {
            if (mRoomEvent != null) {
                ((TextView) mLayoutHead.findViewById(R.id.text_luck_title))
                        .setText(mRoomEvent.getRoom().getCity().getName()
                                + mRoomEvent.getRoom().getName());
            }

            ((TextView) mLayoutHead.findViewById(R.id.text_watchers_count)).setText(mLoveRound
                    .getViewSize() + getString(R.string.luck_watcher));

            setSwitchBtns(mLoveRound);

            mLightCount = 0;

            // 设置嘉宾数据
            setGusetData();

            // Clears the old heads before either layout adds new ones, so a refresh does not
            // duplicate them.
            mLayoutHeadList.removeAllViews();

            // Exactly twelve female guests selects the older twelve-seat stage. This check depends
            // on setGusetData having filled mMapGuests first.
            if (mMapGuests.size() == 12) {// 旧版
                adjustOldPeopleSize();
                // 设置人数
                setOldAllPeopleViews();

                adjustOldHeadSize();

                setOldAllHeadViews();

            } else {
                // 设置人数
                setAllPeopleViews();

                setAllHeadViews();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMessageBottom(GroupMessage message, int index) {
        try {
            String url = "";
            boolean isGuest = false;
            long fromUserId = message.getFromUserId();
            final View viewReceive = mLayoutBottom.findViewById(R.id.item_receive);
            // Sender lookup order is male guest, then female guests, then moderator. Only the male
            // guest sets isGuest, so female guests share the moderator's head background.
            if (mManGuest != null && fromUserId == mManGuest.getId()) {

                url = mManGuest.getApplicant().getAvatar();

                ((TextView) viewReceive.findViewById(R.id.text_male_num)).setText(mManGuest
                        .getGuestNo() + "");
                ((TextView) viewReceive.findViewById(R.id.text_male_num)).setTextColor(Color.WHITE);
                ((ImageView) viewReceive.findViewById(R.id.img_head_frame))
                        .setBackgroundResource(R.drawable.v450_toolbar_avatar_c);

                isGuest = true;

            } else if (mMapGuests.containsKey(fromUserId + "")) {

                url = mMapGuests.get(fromUserId + "").getApplicant().getAvatar();

                ((TextView) viewReceive.findViewById(R.id.text_male_num)).setText(mMapGuests.get(
                        fromUserId + "").getGuestNo()
                        + "");
                ((TextView) viewReceive.findViewById(R.id.text_male_num)).setTextColor(Color.WHITE);
                ((ImageView) viewReceive.findViewById(R.id.img_head_frame))
                        .setBackgroundResource(R.drawable.v450_toolbar_avatar_b);
            } else {

                url = getModeratorUrl(fromUserId);

                // When no moderator avatar matches this sender, the round's small moderator image
                // is used.
                if ("".equals(url)) {
                    url = mLoveRound.getModeratorSmall();
                }

                ((TextView) viewReceive.findViewById(R.id.text_male_num))
                        .setText(R.string.luck_master_label);
                ((TextView) viewReceive.findViewById(R.id.text_male_num))
                        .setTextColor(Color.rgb(0x51, 0x51, 0x51));
                ((ImageView) viewReceive.findViewById(R.id.img_head_frame))
                        .setBackgroundResource(R.drawable.v450_toolbar_avatar_a);
            }

            final ImageView img_head = (ImageView) viewReceive.findViewById(R.id.img_head);
            // Tags the head with the sender id string, matching the tags that the head click
            // listener receives elsewhere.
            img_head.setTag(fromUserId + "");
            img_head.setBackgroundResource(isGuest ? R.drawable.bg_0021 : R.drawable.bg_0020);

            // Every "origin" in the avatar URL becomes "64". The same substitution with 300 is
            // used for the message photo.
            loadBitmap(img_head, url.replace("origin", 64 + ""), -1);

            final TextView textTemp = (TextView)mLayoutBottom.findViewById(R.id.text_msg);
            // Message types other than letter and audio update only the sender header. The text
            // view keeps its previous content.
            if (message.getMessageType() == ConstantUtil.MessageType.letter.ordinal()) {
                img_head.setImageResource(0);
                textTemp.setText(Utils.StringToCharSequence(Utils.trimString(message
                        .getMessage())));
                textTemp.setVisibility(View.VISIBLE);
                viewReceive.findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
                viewReceive.findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
            } else if (message.getMessageType() == ConstantUtil.MessageType.audio.ordinal()) {
                textTemp.setVisibility(View.GONE);

                viewReceive.findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
                viewReceive.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
                loadMessageAudio(viewReceive.findViewById(R.id.img_audio), message.getMessageRemark(), (ImageView)mBottomPhotoView.findViewById(R.id.img_item_photo), message.getImgUrl(), "" + index);
                
                // Playback and the photo preview start only while the bottom menu is collapsed.
                if (!mIsExpand) {
                	responseOnClick((ImageView)viewReceive.findViewById(R.id.img_audio));
                	
                	if(message.getImgUrl() != null && !"".equals(message.getImgUrl())) {
                		mBottomPhotoView.setVisibility(View.VISIBLE);
                		final ImageView imgV = (ImageView)mBottomPhotoView.findViewById(R.id.img_item_photo);
                		// Clears the previous photo so that an old image is not shown while the
                		// new one loads. A cached bitmap is set at once below, and a late load
                		// arrives through the callback.
                		imgV.setImageBitmap(null);
                		
                        Bitmap bitmap = ImageLoader.getInstance().loadBitmap(message.getImgUrl().replace("origin", String.valueOf(300)), new ImageLoader.ImageCallback() {
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                            	imgV.setImageBitmap(imageDrawable);
                            }
                        }, false);

                        if (bitmap != null) {
                        	imgV.setImageBitmap(bitmap);
                        }
                	}
                	else {
                		mBottomPhotoView.setVisibility(View.GONE);
                	}
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the twelve head slots in the bottom list. The badge text is one-based (i + 1), while
     * map keys stay zero-based. It needs mMapGuestViews to hold keys "0" to "11". A missing key
     * throws, the catch below swallows it, and the remaining slots are not built.
     */
    private void setOldAllHeadViews() {
        try {
            for (int i = 0; i < 12; i++) {
                RelativeLayout layout_item = (RelativeLayout) mLayoutInflater.inflate(
                        R.layout.luck_head, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mHeadHeight
                        + mHeadHeightMargin, mHeadHeight);

                // The last slot gets no right padding, so eleven gaps separate twelve heads.
                if (i != 11) {
                    layout_item.setPadding(0, 0, mHeadHeightMargin, 0);
                }

                layout_item.setLayoutParams(params);
                ((TextView) layout_item.findViewById(R.id.text_tag)).setText((i + 1) + "");

                // A seat shows its pose only when a guest occupies that zero-based seat number.
                if (mMapNoToUserId.containsKey(i + "")) {
                    final LoveUser user = mMapGuests.get(mMapNoToUserId.get(i + "") + "");
                    mMapGuestViews.get(i + "").findViewById(R.id.img_pose)
                            .setVisibility(View.VISIBLE);

                    ImageView img_head = (ImageView) layout_item.findViewById(R.id.img_head);
                    img_head.setTag(user.getId() + "");
                    img_head.setOnClickListener(mHeadOnClickListener);

                    String avatar = user.getApplicant().getAvatar();
                    if (avatar != null && !"".equals(avatar)) {
                        ImageLoader.getInstance().displayImage(avatar.replace("origin", 64 + ""),
                                img_head, true, false, false);
                    }

                    if (user.getHeartBeat() == 1) {
                        layout_item.findViewById(R.id.img_heart).setVisibility(View.VISIBLE);
                    }

                    // If more than one guest has select 1, the last one in seat order ends up in
                    // mFinalUserId, and showFinalResult runs once for each of them.
                    if (user.getSelect() == 1) {
                        mFinalUserId = user.getId() + "";
                        // 显示最终投票结果
                        showFinalResult(true, mFinalUserId);
                    }
                } else {
                    mMapGuestViews.get(i + "").findViewById(R.id.img_pose).setVisibility(View.INVISIBLE);
                }

                mLayoutHeadList.addView(layout_item);

                mMapHeadViews.put(i + "", layout_item);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seats 0 to 5 go into the left column and 6 to 11 into the right one.
     */
    private void setOldAllPeopleViews() {
        ((RelativeLayout.LayoutParams) mlayoutStagePersonnel.findViewById(R.id.layout_luck_people)
                .getLayoutParams()).bottomMargin = mBottomHeight;// 底部头像列表离底的距离

        LinearLayout layout_left = (LinearLayout) mlayoutStagePersonnel
                .findViewById(R.id.layout_guest_left);// 舞台左侧嘉宾位置
        layout_left.removeAllViews();
        ((RelativeLayout.LayoutParams) layout_left.getLayoutParams()).leftMargin = mStageMargin;

        LinearLayout layout_right = (LinearLayout) mlayoutStagePersonnel
                .findViewById(R.id.layout_guest_right);// 舞台右侧嘉宾位置
        ((RelativeLayout.LayoutParams) layout_right.getLayoutParams()).rightMargin = mStageMargin;
        layout_right.removeAllViews();

        for (int i = 0; i < 12; i++) {
            LinearLayout layout_item = (LinearLayout) mLayoutInflater.inflate(R.layout.luck_guest,
                    null);

            layout_item.findViewById(R.id.layout_guest_bottom);
            // Poses repeat every eight seats, so seat 8 reuses the pose of seat 0. The light array
            // is indexed directly and needs at least twelve entries.
            layout_item.findViewById(R.id.img_pose).setBackgroundResource(ARRAY_GUESTS0[i % 8]);
            layout_item.findViewById(R.id.img_pose).setVisibility(View.INVISIBLE);
            layout_item.findViewById(R.id.img_light).setBackgroundResource(
                    ARRAY_LIGHT_TRUN_OFF_OLD[i]);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The starting value of 68 is always replaced, because the branches below cover every
            // seat from 0 to 11.
            int offset = 68;

            // Offsets mirror around the centre: seat i and seat 11 - i share one value. Seats 0
            // and 11 use mOffset0, and seats 5 and 6 use mOffset5.
            if (i == 0 || i == 11) {
                offset = mOffset0;
            } else if (i == 1 || i == 10) {
                offset = mOffset1;
            } else if (i == 2 || i == 9) {
                offset = mOffset2;
            } else if (i == 3 || i == 8) {
                offset = mOffset3;
            } else if (i == 4 || i == 7) {
                offset = mOffset4;
            } else if (i == 5 || i == 6) {
                offset = mOffset5;
            }

            if (i < 6) {
                params.rightMargin = mGuestRightMargin;
                layout_item.setPadding(0, 0, 0, offset);
                layout_item.setLayoutParams(params);
                layout_left.addView(layout_item);
            } else {

                // Seat 11 is the outermost on the right and gets no right margin. Every left seat
                // keeps one.
                if (i < 11) {
                    params.rightMargin = mGuestRightMargin;
                }
                layout_item.setPadding(0, 0, 0, offset);
                layout_item.setLayoutParams(params);
                layout_right.addView(layout_item);
            }

            mMapGuestViews.put(i + "", layout_item);
        }

    }

    /**
     * Places the LED panels and stage figures. mLEDModerator must already be assigned before this
     * runs. The logo sits 5 dp below the countdown LED's top margin.
     */
    private void setPeopleView() {
        ((RelativeLayout.LayoutParams) mlayoutStagePersonnel.findViewById(R.id.layout_led_cut_down)
                .getLayoutParams()).topMargin = mCutDownTopMargin;// LED离顶的距离
        ((RelativeLayout.LayoutParams) mlayoutStagePersonnel.findViewById(R.id.img_ddy_logo)
                .getLayoutParams()).topMargin = mCutDownTopMargin + Utils.dip2px(5.0F);
        ((RelativeLayout.LayoutParams) mlayoutLeftShare.findViewById(R.id.layout_left_btns)
                .getLayoutParams()).topMargin = mCutDownTopMargin - mBottomHeight;// 左边按钮位置离顶的距离

        mLEDLeft = (LinearLayout) mlayoutStagePersonnel.findViewById(R.id.layout_luck_led_left);// 左边LED位置
        mLEDRight = (LinearLayout) mlayoutStagePersonnel.findViewById(R.id.layout_luck_led_right);// 右边LED位置
        ((RelativeLayout.LayoutParams) mLEDLeft.getLayoutParams()).leftMargin = mStageLedMarginLeft;// 离最左边的距离
        ((RelativeLayout.LayoutParams) mLEDRight.getLayoutParams()).rightMargin = mStageLedMarginRight;// 离最右边的距离
        ((RelativeLayout.LayoutParams) mlayoutStagePersonnel
                .findViewById(R.id.layout_led_cut_down).getLayoutParams()).rightMargin = mStageLedMarginRight;
        ((RelativeLayout.LayoutParams) mLEDModerator.getLayoutParams()).rightMargin = mStageLedMarginRight;

        LinearLayout layout_bottom_twomale = (LinearLayout) mlayoutStagePersonnel
                .findViewById(R.id.layout_bottom_twomale);
        // The bottom male and master figures are added hidden and shown later.
        mViewMale = (LinearLayout) mLayoutInflater.inflate(R.layout.luck_male, null);
        ((ImageView) mViewMale.findViewById(R.id.img_pose)).setBackgroundResource(R.drawable.img_04);
        mViewMale.setVisibility(View.GONE);
        layout_bottom_twomale.addView(mViewMale);
        mViewMaster = (LinearLayout) mLayoutInflater.inflate(R.layout.luck_male, null);
        ((ImageView) mViewMaster.findViewById(R.id.img_pose)).setBackgroundResource(R.drawable.img_03);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This margin is in raw pixels. Unlike the logo offset, it is not converted with dip2px.
        params2.leftMargin = 6;
        mViewMaster.setLayoutParams(params2);
        mViewMaster.setVisibility(View.GONE);
        layout_bottom_twomale.addView(mViewMaster);
        LinearLayout layout_top_twoperson = (LinearLayout) mlayoutStagePersonnel
                .findViewById(R.id.layout_top_twoperson);
        ((RelativeLayout.LayoutParams) layout_top_twoperson.getLayoutParams()).topMargin = mTopManTopMargin;// 上面两演员离顶部的距离
        mViewTopMale = (LinearLayout) mLayoutInflater.inflate(R.layout.luck_male, null);
        ((ImageView) mViewTopMale.findViewById(R.id.img_pose)).setBackgroundResource(R.drawable.guest_00);
        ((ImageView) mViewTopMale.findViewById(R.id.img_act)).setBackgroundResource(R.drawable.ico_01_5);
        ((ImageView) mViewTopMale.findViewById(R.id.img_act)).setVisibility(View.INVISIBLE);
        mViewTopMale.setVisibility(View.GONE);
        layout_top_twoperson.addView(mViewTopMale);
        mViewTopGuest = (LinearLayout) mLayoutInflater.inflate(R.layout.luck_male, null);
        ((ImageView) mViewTopGuest.findViewById(R.id.img_pose)).setBackgroundResource(R.drawable.guest_11);
        ((ImageView) mViewTopGuest.findViewById(R.id.img_act)).setBackgroundResource(R.drawable.ico_01_5);
        ((ImageView) mViewTopGuest.findViewById(R.id.img_act)).setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.leftMargin = 0;
        mViewTopGuest.setLayoutParams(params3);
        mViewTopGuest.setVisibility(View.GONE);
        layout_top_twoperson.addView(mViewTopGuest);
    }

    private void setPlayAudioView(View view_audio, ImageView imgv_audio, String audioUrl) {
        // Switches the icon to the stop image before playback begins.
        imgv_audio.setImageResource(R.drawable.v450_button_04);// 播放按钮变成停止
        playAudio(audioUrl, imgv_audio, (SeekBar) view_audio.findViewById(R.id.progress_audio));
    }

    /**
     * The request runs on the executor and asks for 25 items per page. mCurrentPageNumber and
     * mRoomEvent are read when the task runs, not when it is submitted. The result reaches
     * mHandlerDiscuss as msg.obj.
     */
    private void setRequestDiscuss(boolean showLoading) {

        showWatchLoading(showLoading);

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                LoveActivitys list = null;
                list = new LoveFateDao(PreviousLuckCityRoundActivity.this).getLoveActivitys(
                        mRoomEvent.getId(), 25, mCurrentPageNumber, DouDouYouApp.getInstance()
                                .getCurrentProfile().getSessionToken());

                Message msg = new Message();
                msg.obj = list;
                msg.setTarget(mHandlerDiscuss);
                mHandlerDiscuss.sendMessage(msg);
            }
        });
    }

    /**
     * 更新房间信息
     */
    private void setRequestEventRoom() {
        setLoadingView();
        EventRoomTask task = new EventRoomTask(this);
        task.execute(new String[0]);
    }

    private void setRequestGiftsParam() {
        // Set before the request starts, so gift handling can tell that a purchase flow is under
        // way.
        mIsBuyGift = true;
        setLoadingView();
        GiftTask task = new GiftTask(this);
        task.execute(new String[0]);
    }

    /**
     * Stops all media and clears the playing flag before a new round loads. The round id travels
     * to the task as a string.
     */
    private void setRequestParam(long round_id) {
        mPauseMusic = true;
        mIsPlaying = false;
        pauseAllMediaPlay();
        setLoadingView();
        LuckTask task = new LuckTask(this);
        task.execute("" + round_id);
    }

    /**
     * Goes to the network only when the user is in none of the queue, the female guests or the
     * male guest.
     */
    private void setRequestUser(String userId) {
        if (!mMapQueue.containsKey(userId) && // 判断在不在队列中
                !mMapGuests.containsKey(userId) && // 判断在不在嘉宾中
                (mManGuest == null || !userId.equals(mManGuest.getId() + ""))) { // 判断不在队列中 将会去网络请求

            setLoadingView();
            UserTask task = new UserTask(this);
            task.execute(userId);
        } else {

            // Local lookup order is female guests, male guest, then queue.
            LoveUser user = null;
            if (mMapGuests.containsKey(userId)) {
                user = mMapGuests.get(userId);
            } else if (mManGuest != null && userId.equals(mManGuest.getId() + "")) {
                user = mManGuest;
            } else {

                user = mMapQueue.get(userId);
            }

            // Gender 0 opens the female view. Any other value opens the male view.
            if (user.getApplicant().getGender() == 0) {
                showFemaleInfoView(user);
            } else {
                showMaleGuestInfoView(user);
            }
        }
    }

    private void setRoundIndex() {
        if (mRoomEvent != null && mRoomEvent.getRounds() != null
                && mRoomEvent.getRounds().getList() != null) {
            // Always takes the first round in the list, so the list must hold at least one entry.
            mRoundId = ((Round) mRoomEvent.getRounds().getList().get(0)).getId();
        }
    }

    class GiftTask extends AsyncTask<String, Void, GiftGroup> {
        private Context context;

        public GiftTask(Context context) {
            this.context = context;
        }

        @Override
        protected GiftGroup doInBackground(String... value) {
            // Skips the gift request entirely while updates are stopped. That produces a null
            // result.
            if (bStopUpdate) {
                return null;
            }
            GiftGroup mGiftGroup = null;
            GiftDao giftDao = new GiftDao(context);
            mGiftGroup = giftDao.getGifts();
            return mGiftGroup;
        }

        @Override
        public void onPostExecute(GiftGroup mGiftGroup) {
            try {
                // Views are touched only while the activity is not finishing.
                if (PreviousLuckCityRoundActivity.this != null
                        && !PreviousLuckCityRoundActivity.this.isFinishing()) {

                    if (mGiftGroup != null) {
                        showGiftsView(mGiftGroup);
                    }
                    // The loading view is hidden even when no gift group came back.
                    hideLoadingView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
