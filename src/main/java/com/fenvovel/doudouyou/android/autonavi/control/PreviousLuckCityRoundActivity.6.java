package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utils.HorizontialListView;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.MarqueeText;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import java.util.Date;
import java.util.HashMap;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {

    private int mScreenWidth, mScreenHeight;// 屏幕宽高
    /**
     * 顶部信息条
     */
    private LinearLayout mLayoutHead;

    private TextView mCurrentTimeView;// 打赏消息跑道中的实时时间
    private LinearLayout mScrollList;// 打赏消息队列容器
    private ScrollView mScrollView;// 打赏消息滚动加载视图
    private LinearLayout mLayoutMessage, mLayoutHeadList;// 消息队列，别名队列
    private View mFooterView, mMessageFooterView;// 讨论列表加载更多视图；消息列表加载更多视图
    /**
     * 底部选择区
     */
    private View mLayoutBottom;
    private View mBottomPhotoView;// 底部显示动态的容器
    private LinearLayout mLayoutMore;
    private Button mBtnMore, mBtnMoreGift, mBtnCloseMusic, mBtnExit, mBtnFollow, mBtnPro, mBtnGift;
    private Button mBtnBigPopLeft, mBtnBigPopRight;
    private View mLayoutRecord;
    private TextView mViewRecord;
    /**
     * 其他
     */
    private View mLayoutPopView, mLayoutBigPopView;
    private LoveUser mManGuest;// 男嘉宾
    private MyListView mListQueue;// 讨论列表
    private RelativeLayout mLayoutQueue, mlayoutGuests, mlayoutStagePersonnel, mlayoutLeftShare;// 讨论区容器等
    /**
     * 弹出框、讨论区、消息区等尺寸
     */
    private int mPopW, mPopH, mDiscussWidth, mMessageW, mCutDownTopMargin, mBottomHeight, mStagePersonalBgWarm;
    // 背景id: 普通，死场
    private int mStagePersonalBgNormal, mStagePersonalBgDead;
    private SeekBar mSeekBarPhase;// 底部阶段
    private MarqueeText mTextGiftNews;// 送花的消息跑道
    private LinearLayout mLEDLeft, mLEDRight, mLEDModerator;// 主持人信息板
    private TextView mTextPhase;// 阶段提示文字
    /**
     * 底部男嘉宾信息区容器
     */
    private LinearLayout mViewMaster, mViewMale;
    /**
     * 主持人、嘉宾信息
     */
    private RelativeLayout mLayoutMasterInfo, mLayoutGuestInfo;
    private PopupWindow mPopWindow;// 点击说话布局对象
    /**
     * 赠送礼物布局视图
     */
    private LinearLayout mlayoutGifts;
    private HorizontialListView mGuestGridview, mGiftGridview;
    /**
     * 赠送礼物宽高
     */
    private int mGiftViewW, mGiftViewH;
    /**
     * 房间信息
     */
    private LoveCityRound mLoveRound;
    private HashMap<String, LoveUser> mMapGuests;//嘉宾列表
    private RoomEvent mRoomEvent;

    private LayoutInflater mLayoutInflater;

    View.OnClickListener mInfoOnClickListener;


    private void initViewSize() {
        mLayoutQueue.findViewById(R.id.layout_singin_queue_inside).getLayoutParams().width = mDiscussWidth;
        // 底部余量设置
        mLayoutMessage.setPadding(0, 0, 0, mBottomHeight - 10);
        // 设置跑道大小
        mLayoutMessage.findViewById(R.id.layout_luck_message_inside).getLayoutParams().height = mScreenHeight
                - mCutDownTopMargin;
        mLayoutMessage.findViewById(R.id.layout_luck_message_inside).getLayoutParams().width = mMessageW;

        // 主持人信息条调整
        initMasterInfoSize(mLayoutMasterInfo);
        // 用户信息条调整
        initGuestInfoSize(mLayoutGuestInfo);
        // 用户tab框大小调整
        LinearLayout.LayoutParams params_user_info_outside = (LinearLayout.LayoutParams) mLayoutPopView
                .findViewById(R.id.layout_guest_info_inside).getLayoutParams();
        params_user_info_outside.height = mPopH;
        params_user_info_outside.width = mPopW;
        // 赠送礼物布局大小
        LinearLayout.LayoutParams params_gifts = (LinearLayout.LayoutParams) mlayoutGifts.findViewById(
                R.id.layout_luck_select_gift_inside).getLayoutParams();
        params_gifts.height = mGiftViewH;
        params_gifts.width = mGiftViewW;
    }

    private void initViews() {
        // 获取屏幕尺寸
        mScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // Called after the screen width and height are read and before any view lookup.
        adjustViewSize();
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //顶部信息条
        mLayoutHead = (LinearLayout) findViewById(R.id.layout_luck_head);
        mTextGiftNews = (MarqueeText) mLayoutHead.findViewById(R.id.text_gift_news);
        mLayoutHeadList = (LinearLayout) mLayoutHead.findViewById(R.id.layout_luck_head_list);
        mCurrentTimeView = (TextView) mLayoutHead.findViewById(R.id.text_current_time);
        //显示消息区域的scrollView
        mLayoutMessage = (LinearLayout) findViewById(R.id.layout_luck_message);
        mScrollList = (LinearLayout) mLayoutMessage.findViewById(R.id.scroll_list);
        mScrollView = (ScrollView) mLayoutMessage.findViewById(R.id.scrollview);

        // The message footer is inflated without a parent, so it is not shown until it is added to
        // a list.
        mMessageFooterView = mLayoutInflater.inflate(R.layout.item_loading_message, null);
        mMessageFooterView.setOnClickListener(this);
        //底部视图容器
        mLayoutBottom = findViewById(R.id.layout_luck_bottom);
        mLayoutBottom.findViewById(R.id.btn_expand).setOnClickListener(this);
        mBtnMore = (Button) mLayoutBottom.findViewById(R.id.btn_show_more);
        mBtnMore.setOnClickListener(this);
        mBottomPhotoView = mLayoutBottom.findViewById(R.id.layout_item_photo);

        mLayoutMore = (LinearLayout) findViewById(R.id.layout_luck_more);
        mBtnMoreGift = (Button) mLayoutMore.findViewById(R.id.btn_more_gift);
        mBtnCloseMusic = (Button) mLayoutMore.findViewById(R.id.btn_close_music);
        mBtnExit = (Button) mLayoutMore.findViewById(R.id.btn_setting);
        mLayoutMore.findViewById(R.id.btn_more_discuss).setOnClickListener(this);
        // Both sign-in lists are always hidden in this activity.
        mLayoutMore.findViewById(R.id.layout_signin_girls).setVisibility(View.GONE);
        mLayoutMore.findViewById(R.id.layout_signin_boys).setVisibility(View.GONE);

        mBtnMoreGift.setOnClickListener(this);
        mBtnCloseMusic.setOnClickListener(this);
        mBtnExit.setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_share).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_back).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_shareweixin).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_sharefris).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_sharesina).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_sharetecent).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_shareqq).setOnClickListener(this);
        mLayoutMore.findViewById(R.id.btn_more_discuss).setOnClickListener(this);

        // 讨论区容器
        mLayoutQueue = (RelativeLayout) findViewById(R.id.layout_luck_watcher_discuss);
        mLayoutQueue.setOnClickListener(this);
        mLayoutQueue.findViewById(R.id.btn_discuss).setOnClickListener(this);
        mLayoutQueue.findViewById(R.id.layout_watch_progress).setOnClickListener(this);
        mListQueue = (MyListView) mLayoutQueue.findViewById(R.id.listDiscuss);
        // Turning off scroll container lets the discussion list keep its size when the soft
        // keyboard opens, instead of being resized.
        mListQueue.setScrollContainer(false);
        mListQueue.setItemsCanFocus(true);

        mFooterView = mLayoutInflater.inflate(R.layout.item_loading_discuss, null);
        mFooterView.setTag("load_more_tag");//设置加载更多视图的Tag
        // 房间主要信息提示栏
        mlayoutStagePersonnel = (RelativeLayout) findViewById(R.id.layout_luck_stage_personnel);
        ((RelativeLayout.LayoutParams) mlayoutStagePersonnel.getLayoutParams()).setMargins(0, -mBottomHeight, 0, 0);
        mSeekBarPhase = (SeekBar) mlayoutStagePersonnel.findViewById(R.id.progress_phase);
        mTextPhase = (TextView) mlayoutStagePersonnel.findViewById(R.id.text_phase);
        mLEDModerator = (LinearLayout) mlayoutStagePersonnel.findViewById(R.id.layout_master);
        mLEDModerator.setOnClickListener(this);
        mlayoutStagePersonnel.findViewById(R.id.btn_switch_up).setOnClickListener(this);
        mlayoutStagePersonnel.findViewById(R.id.btn_switch_down).setOnClickListener(this);

        //分享条
        mlayoutLeftShare = (RelativeLayout) findViewById(R.id.layout_luck_left_share);
        // The queue entry of the share bar is always hidden here.
        mlayoutLeftShare.findViewById(R.id.text_left_queue).setVisibility(View.GONE);
        mlayoutLeftShare.findViewById(R.id.text_left_share).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.text_left_discuss).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.text_left_gift).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_back).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_weixi).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_fris).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_sina).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_tecent).setOnClickListener(this);
        mlayoutLeftShare.findViewById(R.id.btn_left_qq).setOnClickListener(this);
        showShareIntegral();
        // 主持人信息
        mLayoutMasterInfo = (RelativeLayout) findViewById(R.id.layout_luck_master_info);
        mLayoutMasterInfo.findViewById(R.id.btn_close_master_info).setOnClickListener(this);
        mLayoutMasterInfo.findViewById(R.id.btn_master_follow).setOnClickListener(this);
        mLayoutMasterInfo.findViewById(R.id.btn_master_profile).setOnClickListener(this);

        mLayoutMasterInfo.setOnClickListener(this);
        // 用户信息
        mLayoutGuestInfo = (RelativeLayout) findViewById(R.id.layout_luck_guest_info);
        mLayoutGuestInfo.findViewById(R.id.btn_close_info).setOnClickListener(this);
        mLayoutGuestInfo.setOnClickListener(this);
        // mInfoOnClickListener is read when this line runs. It must already be assigned before
        // initViews, or these views and the three tab buttons below get a null listener.
        mLayoutGuestInfo.findViewById(R.id.img_head).setOnClickListener(mInfoOnClickListener);
        mLayoutGuestInfo.findViewById(R.id.img_photo0).setOnClickListener(mInfoOnClickListener);
        mLayoutGuestInfo.findViewById(R.id.img_photo1).setOnClickListener(mInfoOnClickListener);
        mLayoutGuestInfo.findViewById(R.id.img_photo2).setOnClickListener(mInfoOnClickListener);
        mLayoutGuestInfo.findViewById(R.id.img_photo3).setOnClickListener(mInfoOnClickListener);
        ((TextView) mLayoutGuestInfo.findViewById(R.id.text_name)).getPaint().setFakeBoldText(true);
        // 用户属性tab:关注
        mBtnFollow = (Button) mLayoutGuestInfo.findViewById(R.id.btn_follow);
        mBtnFollow.setVisibility(View.VISIBLE);
        mBtnFollow.setOnClickListener(mInfoOnClickListener);
        // 个人专页
        mBtnPro = (Button) mLayoutGuestInfo.findViewById(R.id.btn_profile);
        mBtnPro.setVisibility(View.VISIBLE);
        mBtnPro.setOnClickListener(mInfoOnClickListener);
        // 用户属性tab:赠送礼物
        mBtnGift = (Button) mLayoutGuestInfo.findViewById(R.id.btn_gift);
        mBtnGift.setVisibility(View.VISIBLE);
        mBtnGift.setOnClickListener(mInfoOnClickListener);
        // 为大家送花
        mlayoutGuests = (RelativeLayout) findViewById(R.id.layout_luck_select_guest);
        mGuestGridview = (HorizontialListView) mlayoutGuests.findViewById(R.id.gridview);
        ((Button) mlayoutGuests.findViewById(R.id.btn_select_heart)).setText(R.string.luck_give_gift_to_all);
        ((Button) mlayoutGuests.findViewById(R.id.btn_select_heart)).setOnClickListener(this);
        ((Button) mlayoutGuests.findViewById(R.id.btn_select_close)).setVisibility(View.VISIBLE);
        ((Button) mlayoutGuests.findViewById(R.id.btn_select_close)).setOnClickListener(this);
        // 赠送礼物布局
        mlayoutGifts = (LinearLayout) findViewById(R.id.layout_luck_select_gift);
        mlayoutGifts.setOnClickListener(this);
        mlayoutGifts.findViewById(R.id.btn_to_integral).setOnClickListener(this);
        mGiftGridview = (HorizontialListView) mlayoutGifts.findViewById(R.id.gridview);
        // 男嘉宾,女嘉宾,用户tab赠送礼物popView
        mLayoutPopView = findViewById(R.id.layout_luck_popview);
        mLayoutBigPopView = findViewById(R.id.layout_luck_big_popview);
        mBtnBigPopLeft = (Button)mLayoutBigPopView.findViewById(R.id.btn_big_yes);
        mBtnBigPopRight = (Button)mLayoutBigPopView.findViewById(R.id.btn_big_no);
        mBtnBigPopLeft.setOnClickListener(this);
        mBtnBigPopRight.setOnClickListener(this);
        // 讨论区关闭和刷新
        mLayoutQueue.findViewById(R.id.btn_close).setOnClickListener(this);
        mLayoutQueue.findViewById(R.id.btn_refresh).setOnClickListener(this);
        // 阶段嘉宾视图
        setPeopleView();
        // 在setPeopleView()后调整控件尺寸
        initViewSize();

        // 添加监听事件
        mlayoutGuests.setOnClickListener(this);
        mlayoutGifts.setOnClickListener(this);

        mLayoutPopView.findViewById(R.id.btn_yes).setOnClickListener(this);
        mLayoutPopView.findViewById(R.id.btn_no).setOnClickListener(this);
        mLEDRight.setOnClickListener(this);
        mLEDLeft.setOnClickListener(this);
        // 点击说话布局对象
        View view_mic = mLayoutInflater.inflate(R.layout.chat_mic, null);
        mViewRecord = ((TextView) view_mic.findViewById(R.id.text_record));
        mLayoutRecord = view_mic.findViewById(R.id.layout_mic);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes itself to the mic layout.
        mPopWindow = new PopupWindow(view_mic, -2, -2);

        // 初始化嘉宾信息（视图）
        initMaleInfoView();
        initFemaleInfoView();

        initBottomFor640();// 更加小屏幕处理

        // 未登录模式隐藏切换按钮
        if (!DouDouYouApp.getInstance().getLoginState()) {
            mBtnMore.setBackgroundResource(R.drawable.bg_btn_luck_bottom_exit);
            mlayoutStagePersonnel.findViewById(R.id.layout_btns_switch_man).setVisibility(View.GONE);
        } else {
            mlayoutStagePersonnel.findViewById(R.id.layout_btns_switch_man).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The image may come back from the cache right away or later through the callback, so both
     * paths apply the same rule. A null bitmap falls back to defaltImage, and -1 means no default,
     * so the view keeps its current background.
     */
    private void loadBitmap(final ImageView imageView, String imageUrl, final int defaltImage) {
        Bitmap bitmap = ImageLoader.getInstance().loadBitmap(imageUrl, new ImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    BitmapDrawable drawable = new BitmapDrawable(imageDrawable);
                    imageView.setBackgroundDrawable(drawable);
                } else {
                    if (defaltImage != -1) {
                        imageView.setBackgroundResource(defaltImage);
                    }
                }

            }
        }, false);

        if (bitmap != null) {
            imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            if (defaltImage != -1) {
                imageView.setBackgroundResource(defaltImage);
            }
        }
    }

    /**
     * Only male_guest and success are passed to showRightLED in this class.
     */
    private enum TypeMaleLED {
        prepare, arrive, male_guest, open_light, disable_light, close_light, success
    }


    /**
     * false表示无该id用户
     */
    private boolean isLegalUserId(long id) {
        boolean isLegal = false;
        // 判断是不是男嘉宾
        if (mManGuest != null && mManGuest.getId() == id) {
            isLegal = true;
            // 判断是不是女嘉宾
        } else if (mMapGuests.containsKey("" + id)) {
            isLegal = true;
            // 判断是不是主持人
        } else {
            // A moderator counts only when getModeratorUrl returns a non-empty URL.
            String url = getModeratorUrl(id);
            if (url != null && !"".equals(url)) {
                isLegal = true;
            } else {
                // A match on the system id list is checked last. Both the list and the id are
                // wrapped in commas so that only whole entries match: with "3,12", id 12 matches
                // ",3,12," but id 1 and id 2 do not.
                if (mLoveRound.getSystemId() != null
                        && ("," + mLoveRound.getSystemId() + ",").contains("," + id + ",")) {
                    isLegal = true;
                }
            }
        }
        return isLegal;
    }


    /**
     * 判断给定时间戳和当前时间是否是同一天
     */
    private boolean isSameDay(String dateString) {

        // A null or empty string always gives false.
        if (dateString != null && !"".equals(dateString)) {
            // dateString must hold epoch milliseconds as decimal digits. Any other non-empty text
            // makes Long.valueOf throw NumberFormatException, which this method does not catch.
            Date dateOld = new Date(Long.valueOf(dateString));
            Date dateNew = new Date(System.currentTimeMillis());
            // Year, month and day are read in the default time zone, so the same timestamp can
            // give a different answer on devices set to other zones.
            if (dateOld.getYear() == dateNew.getYear() && dateOld.getMonth() == dateNew.getMonth()
                    && dateOld.getDate() == dateNew.getDate()) {
                return true;
            }
        }
        return false;

    }

    private void judgePhase() {

        try {
            int phase = mLoveRound.getPhase();
            // Phase 16 is the only phase that shows the success LED. Every other phase, including
            // 0 and 15, shows the male guest LED.
            if (phase == 16) {
                showRightLED(TypeMaleLED.success);
            } else {
                showRightLED(TypeMaleLED.male_guest);
            }

            // The male guest area is shown only for phases 1 to 14. It is hidden for 0, 15, 16 and
            // negative phases.
            if (phase > 0 && phase < 15) {
                mViewMale.setVisibility(View.VISIBLE);
            } else {
                mViewMale.setVisibility(View.GONE);
            }

            // The master area is only ever made visible here and never hidden, so it stays as it
            // was for phase 0 or below.
            if (phase > 0) {
                mViewMaster.setVisibility(View.VISIBLE);
            }

            //热场、死场和普通背景展示
            try {
                // Phase 0 uses the warm background and phase 15 the dead one. Every other value
                // falls back to the normal background.
                if (phase == 0) {
                    mlayoutStagePersonnel.setBackgroundResource(mStagePersonalBgWarm);
                    ((ImageView) mlayoutStagePersonnel.findViewById(R.id.img_ddy_logo)).setBackgroundResource(R.drawable.v450_stage_cc);
                } else if (phase == 15) {
                    mlayoutStagePersonnel.setBackgroundResource(mStagePersonalBgDead);
                    ((ImageView) mlayoutStagePersonnel.findViewById(R.id.img_ddy_logo)).setBackgroundResource(R.drawable.v450_stage_bb);
                } else {
                    mlayoutStagePersonnel.setBackgroundResource(mStagePersonalBgNormal);
                    ((ImageView) mlayoutStagePersonnel.findViewById(R.id.img_ddy_logo)).setBackgroundResource(R.drawable.v450_stage_aa);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }

            showLeftLED();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到积分界面
     */
    private void jumpToIntegral() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("key_from", false);
        Intent intent = new Intent(this, IntegralActivity.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    // 背景音乐控制
    private void loadBgMisuc() {
        String bgMusicUrl = mRoomEvent.getRoom().getBgMusic();
        AsyncMediaLoader asyncMediaLoader = new AsyncMediaLoader();

        // An empty or missing URL still calls playBgAudio, passing an empty path.
        if (bgMusicUrl == null || "".equals(bgMusicUrl)) {
            playBgAudio("");
        } else {
            // Without wifi, music is played only if the file is already stored locally. Otherwise
            // the empty path is passed, so the track is never downloaded over a mobile network.
            if (Utils.isWifiNetworkState() == false && !asyncMediaLoader.existMediaResurce(bgMusicUrl)) {
                playBgAudio("");
            } else {
                // The callback delivers the local media location, which is handed to playBgAudio.
                // The parameter name imageUrl is kept as it stands.
                asyncMediaLoader.loadMedia(bgMusicUrl, new AsyncMediaLoader.MediaCallback() {
                    @Override
                    public void mediaLoaded(String imageUrl) {
                        playBgAudio(imageUrl);
                    }
                }, false);
            }
        }
    }
}
