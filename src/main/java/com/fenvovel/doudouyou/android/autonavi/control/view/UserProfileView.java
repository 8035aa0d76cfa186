/*
 * Builds and fills a user's profile screen inside the hosting profile activity. The constructor
 * inflates a header layout and attaches it as the header of the activity's paged activity list. It
 * also sets up a looping photo/video pager and two three-column grids. initProInfo must be called
 * with a User before anything that reads the user; it sends the first activity-page request and
 * fills every header section. The activity feed loads through an AsyncTask fifteen items at a
 * time, with pageNum advancing after each non-empty result and reset to 1 on refresh. Scroll
 * callbacks release pager and grid bitmaps once those sections leave the screen and reload them
 * once they return. The pager loads a larger bitmap for the selected page into a weak-reference
 * cache.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAppResource;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IOnScrollCallback;
import com.fenvovel.doudouyou.android.autonavi.control.AsyncMediaLoader;
import com.fenvovel.doudouyou.android.autonavi.control.ImagePageActivity;
import com.fenvovel.doudouyou.android.autonavi.control.ShowDetailActivity;
import com.fenvovel.doudouyou.android.autonavi.control.UserProfileActivity;
import com.fenvovel.doudouyou.android.autonavi.control.VideoPreviewActivity;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Gift;
import com.fenvovel.doudouyou.android.autonavi.utility.Gifts;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.Groups;
import com.fenvovel.doudouyou.android.autonavi.utility.Impression;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Medium;
import com.fenvovel.doudouyou.android.autonavi.utility.Mediums;
import com.fenvovel.doudouyou.android.autonavi.utility.Settings;
import com.fenvovel.doudouyou.android.autonavi.utility.SimpleLoveInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.Tag;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.GridAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyGridView;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works on views looked up in the host activity and in the inflated header rather than drawing
 * anything itself; the IOnScrollCallback hooks let it free and restore images as the list scrolls.
 */
public class UserProfileView extends View implements IOnScrollCallback {
    /**
     * Id given to every ImageView created for a pager page; clearPhotoCache and updateImageView
     * find the page's image through this id, so any view added to pageViews must contain a child
     * carrying it.
     */
    private final int PHOTO_ID = 1000;
    /**
     * Gap in pixels between grid cells, applied both as grid spacing and in the cell-width formula
     * (width - 2 * GRID_SEP) / 3 in showPresent and showGroup.
     */
    private final int GRID_SEP = 5;
    /**
     * The grids use three columns, matching the divisor 3 in the cell-width formula and the cap of
     * three items shown per grid.
     */
    private final int GRID_COLUMN_COUNT = 3;

    /**
     * Read once in init and sent with every activity-page request.
     */
    private String sessionToken;
    private UserProfileActivity mProActivity;
    private LayoutInflater mLayoutInflater;
    private View mProInfo;
    
    private MyListView listView;
    private MyAdapter listAdapter;
    private View mFooterView;
    private boolean mIsFri = false;

    /**
     * Release flags let onScroll free a section's bitmaps once when it leaves the screen and
     * reload them once when it returns, instead of on every scroll event.
     */
    private boolean photoReleased = false;
    private boolean giftReleased = false;
    private boolean groupReleased = false;

    /**
     * Set when an approved video page is built; initBasicInfo reads it to add the video icon, so
     * initPageViews must run before initBasicInfo, as it does in initProInfo.
     */
    private boolean hasVideo = false;
    /**
     * Set on each video tap and checked before the preview activity is started.
     */
    private boolean isNeedPreviewVideo = false;

    /**
     * Next activity page to request, starting at 1. Page 1 clears the old rows in
     * updateActivityView, a non-empty result increments it, and refresh paths set it back to 1.
     */
    public int pageNum = 1;
    /**
     * Last pager position reported by onPageSelected, stored raw and reduced modulo
     * pageViews.size() wherever a real page is needed.
     */
    private int pageIndex = 0;

    /**
     * Side length in pixels of each grid cell, shared by both grids and recomputed by showPresent
     * and showGroup; MyGridAdapter forces every cell to this size.
     */
    private int gridtWidth = 100;

    /**
     * Number of video pages at the front of pageViews; showLuckImagePage subtracts it to turn a
     * pager position into an index into the photo-only list.
     */
    private int videoCount = 0;

    private ViewPager viewPager = null;
    private MyGridView presentGridView = null;
    private MyGridAdapter presentGridAdapter = null;

    private MyGridView groupGridView = null;
    private MyGridAdapter groupGridAdapter = null;

    private MyPagerAdapter pageAdapter = null;
    private ImageView headiconView;

    private ViewGroup viewGroup;
    // 用户资料
    private User user = null;
    /**
     * One view per real page, videos first, then photos. MyPagerAdapter reuses these same
     * instances for every virtual position.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * Indicator dots, one per page, filled only when there is more than one page.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * Rows of the activity list; the keys must match the from-array given to MyAdapter in init.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

    /**
     * Backing rows for the present and group grids, rebuilt by showPresent and showGroup.
     */
    private ArrayList<HashMap<String, Object>> presetListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> groupListData = new ArrayList<HashMap<String, Object>>();

    /**
     * Larger page bitmaps keyed by the image view's tag URL. Weak references let the collector
     * reclaim them, and clearPhotoCache recycles any still reachable.
     */
    private HashMap<String, WeakReference<Bitmap>> bigBitmapCache = new HashMap<String, WeakReference<Bitmap>>();

    /**
     * Ordinals of these keys are passed as ints to initLuckInfoItem to choose each section's
     * label.
     */
    private enum LOVE_INFO_KEY {
        DECLARE_KEY, LIFE_KEY, EMOTION_KEY, IDEAL_KEY, BASIC_INFO
    };

    /**
     * The context is cast to UserProfileActivity, so any other context fails here. The activity's
     * layout must already be set, since init looks up list, grid and section views through it.
     */
    public UserProfileView(Context context) {
        super(context);
        mProActivity = (UserProfileActivity) context;
        this.init();
    }

    /**
     * Wires the header, list, pager and grids once. No user data is read here; initProInfo fills
     * everything later.
     */
    private void init() {
        // The current profile is dereferenced directly, so one must exist when the view is built.
        this.sessionToken = DouDouYouApp.getInstance().getCurrentProfile()
                .getSessionToken();
        mLayoutInflater = (LayoutInflater) mProActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it becomes the list header further down, which is why its
        // children are later found through mProInfo.
        mProInfo = (LinearLayout) mLayoutInflater.inflate(R.layout.profile_head,
                null);

        pageAdapter = new MyPagerAdapter();
        viewPager = (ViewPager) mProInfo.findViewById(R.id.viewPages);
        viewPager.setAdapter(pageAdapter);

        int screenWidth = DouDouYouApp.getInstance().getScreenWidth();
        int screenHeight = DouDouYouApp.getInstance().getScreenHeight();
        ViewGroup photosLayout = (ViewGroup) mProInfo
                .findViewById(R.id.layout_top);
        // The photo area is made square with the shorter screen side, e.g. a 720x1280 screen gives
        // a 720x720 area.
        photosLayout.getLayoutParams().width = Math
                .min(screenWidth, screenHeight);
        photosLayout.getLayoutParams().height = photosLayout.getLayoutParams().width;
        // 照片指示器
        viewGroup = (ViewGroup) mProInfo.findViewById(R.id.viewGroup);
        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so the dot indicator is pinned to the top of the photo area.
        groupParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        viewGroup.setLayoutParams(groupParams);
        viewGroup.setPadding(10, 5, 10, 5);

        headiconView = (ImageView) mProInfo.findViewById(R.id.headicon_view);
        mProInfo.findViewById(R.id.modify_headicon_button).setVisibility(
                View.GONE);

        listView = (MyListView) mProActivity.findViewById(R.id.list_view);
        // The from keys and to ids pair by index, e.g. "KeyHeadUrl" fills image_head and
        // "Key_Add_Photo" fills img_add_photo. getActivityItemMap must write rows with these same
        // keys.
        listAdapter = new MyAdapter(mProActivity, listData,
                R.layout.item_user_activity, new String[] {
                        "KeyHeadUrl", "KeyTitle",
                        "KeyContent", "KeyImgPhoto",
                        "KeyTextPhoto", "KeyForm",
                        "KeyCommentNum", "Key_Add_Photo" },
                new int[] { R.id.image_head, R.id.text_titile,
                        R.id.text_content, R.id.img_photo, R.id.text_photo,
                        R.id.text_from, R.id.text_comment_num,
                        R.id.img_add_photo }, listView);

        // The header is added before setAdapter, which older ListView versions require. Passing
        // false keeps the header from being selectable.
        listView.addHeaderView(mProInfo, null, false);
        listView.setDivider(mProActivity.getResources().getDrawable(
                R.color.find_page_separate_line));
        listView.setDividerHeight(1);
        listView.setAdapter(listAdapter);
        // The loader only fetches more while the footer is attached; see DataLoader.
        listView.setDataLoader(new DataLoader());
        listView.setonRefreshListener(mRefreshListener);
        listView.setOnScrollCallback(this);
        listAdapter.setIsNeedLoad(true);

        // Inflated but not attached here. updateActivityView attaches it after a full page, and
        // its presence signals that more pages may exist.
        mFooterView = mLayoutInflater.inflate(R.layout.item_loading, null);
        mFooterView.setTag("load_more_tag");

        mProInfo.findViewById(R.id.send_present_btn).setBackgroundResource(
                R.drawable.v460_profile_btn_2);
        // These header and section clicks go straight to the activity, which must implement
        // OnClickListener and tell them apart by view id.
        mProInfo.findViewById(R.id.send_present_btn).setOnClickListener(
                mProActivity);

        mProInfo.findViewById(R.id.add_friend_blank).setBackgroundResource(
                R.drawable.v460_profile_btn_2);
        mProInfo.findViewById(R.id.add_friend_blank).setOnClickListener(
                mProActivity);

        mProInfo.findViewById(R.id.chat_layout).setBackgroundResource(
                R.drawable.v460_profile_btn_3);
        mProInfo.findViewById(R.id.chat_layout).setOnClickListener(
                mProActivity);

        mProActivity.findViewById(R.id.layout_favorer).setOnClickListener(
                mProActivity);

        mProActivity.findViewById(R.id.layout_host).setOnClickListener(
                mProActivity);
        mProActivity.findViewById(R.id.layout_frd_comment).setOnClickListener(
                mProActivity);

        mProActivity.findViewById(R.id.layout_present).setOnClickListener(
                mProActivity);
        mProActivity.findViewById(R.id.layout_group).setOnClickListener(
                mProActivity);
        presentGridView = (MyGridView) mProActivity
                .findViewById(R.id.present_grid);

        // Each grid row maps "Key_Image" to the cell image and, for presents only, "Key_Text" to
        // the count label.
        presentGridAdapter = new MyGridAdapter(mProActivity, presetListData,
                R.layout.item_profile_present, new String[] {
                        "Key_Image", "Key_Text" },
                new int[] { R.id.img, R.id.text }, presentGridView);

        presentGridView.setHorizontalSpacing(GRID_SEP);
        presentGridView.setVerticalSpacing(GRID_SEP);
        presentGridView.setNumColumns(GRID_COLUMN_COUNT);
        presentGridView.setSelector(new ColorDrawable(0)); // 背景透明
        presentGridView.setAdapter(presentGridAdapter);

        groupGridView = (MyGridView) mProActivity.findViewById(R.id.group_grid);
        groupGridAdapter = new MyGridAdapter(mProActivity, groupListData,
                R.layout.item_profile_present,
                new String[] { "Key_Image" }, new int[] { R.id.img },
                groupGridView);
        groupGridView.setHorizontalSpacing(GRID_SEP);
        groupGridView.setVerticalSpacing(GRID_SEP);
        groupGridView.setNumColumns(GRID_COLUMN_COUNT);
        groupGridView.setSelector(new ColorDrawable(0)); // 背景透明
        groupGridView.setAdapter(groupGridAdapter);
    }

    /**
     * Installs a user and fills every section; calling it again overwrites each section's
     * visibility and contents. The user must be set before requestUserActivity, which reads its
     * id. initPageViews must precede initBasicInfo so the hasVideo flag is ready.
     */
    public void initProInfo(User tempUser) {
        this.user = tempUser;
        this.requestUserActivity(false);
        TextView tv = (TextView) mProActivity.findViewById(R.id.text_titile);
        tv.setText(mProActivity.getString(R.string.user_number_title) + " "
                + user.getNumber());
        initPageViews();
        initBasicInfo();
        initVipView();
        initUserFavorer();
        initUserConsumption();
        initHostInfo();
        initLoveQuestionInfo();
        initFriendImpression();
        initLocationView();
        initOtherInfo();
        showTagView();
        showPresent();
        showGroup();
        this.updateRalationView();
        // Re-enables image loading for list rows and resets the adapter's item count marker after
        // the header was rebuilt.
        if (listAdapter != null) {
            listAdapter.setIsNeedLoad(true);
            listAdapter.setCurrentAllItem(-1);
        }
    }

    /**
     * Detaches bitmaps from the head icon and every page image before recycling the cached large
     * bitmaps, so no view is left drawing a recycled bitmap. Cache entries stay in the map;
     * updateImageView checks isRecycled and reloads. Called from initPageViews, clearResource and
     * onScroll.
     */
    private void clearPhotoCache() {
        headiconView.setImageBitmap(null);
        headiconView.setImageResource(0);
        headiconView.setBackgroundResource(0);
        headiconView.setBackgroundDrawable(null);
        // Every page view must contain a PHOTO_ID child; both the video and photo builders add
        // one.
        int cacheSize = pageViews.size();
        for (int i = 0; i < cacheSize; i++) {
            ImageView imageView = (ImageView) pageViews.get(i).findViewById(
                    PHOTO_ID);
            imageView.setImageBitmap(null);
            imageView.setImageResource(0);
            imageView.setBackgroundDrawable(null);
            imageView.setBackgroundResource(0);
        }

        Collection<WeakReference<Bitmap>> values = bigBitmapCache.values();
        for (WeakReference<Bitmap> item : values) {
            Bitmap bitmap = item.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Rebuilds the pager from the current user. The old pages are cleared and the adapter notified
     * before refilling, so the pager drops its old children. Then video pages, photo pages and the
     * dots are added, and a starting position is chosen. Any exception is printed, leaving
     * whatever pages were built so far.
     */
    private void initPageViews() {
        try {
            this.clearPhotoCache();
            pageViews.clear();
            // Notifying while pageViews is empty makes the pager discard the previous user's page
            // views before new ones are created.
            pageAdapter.notifyDataSetChanged();
            imageViews.clear();
            viewGroup.removeAllViews();

            // add the videos
            initVideoCoverViews();

            initUserPhotoViews();

            initPageIndicator();
            viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
            // 设置第一次显示图片的位置
            int size = pageViews.size();
            if (size > 1) {
                // A position deep inside the virtual range leaves room to swipe left; e.g. 4 pages
                // and pageIndex 6 give 6 % 4 + 80 = 82, which maps to real page 2.
                viewPager.setCurrentItem((pageIndex % size) + size * 20);
            } else {
                viewPager.setCurrentItem(0);
            }
            // Recounts children so getItemPosition forces every attached page to be recreated from
            // the new list.
            pageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The status, cover and download arrays are read in parallel by index, with the status array
     * driving the loop, so the other two must be at least as long. Only approved entries become
     * pages, and each adds one to videoCount.
     */
    private void initVideoCoverViews() {
        videoCount = 0;
        int[] videoStatus = this.user.getVideoStatus();
        String[] videoCoverUrls = this.user.getVideoPhotos();
        String[] videoDownUrls = this.user.getVideos();
        if (videoStatus != null) {
            for (int i = 0, size = videoStatus.length; i < size; i++) {
                int status = videoStatus[i];
                if (status == Medium.MediaStatus.Approved.ordinal()) {// 判断视频状态，是否可用
                    hasVideo = true;
                    RelativeLayout layout = new RelativeLayout(mProActivity);
                    RelativeLayout.LayoutParams videoCoverLayout = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    videoCoverLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ImageView photoView = new ImageView(mProActivity);
                    photoView.setId(PHOTO_ID);
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // 视频封面地址存在tag里
                    photoView.setTag(videoCoverUrls[i]);
                    Utils.loadImage(photoView, videoCoverUrls[i], 100, false,
                            false);
                    layout.addView(photoView, videoCoverLayout);

                    ImageView playButton = new ImageView(mProActivity);
                    playButton
                            .setImageResource(R.drawable.v464_video_play_button);
                    RelativeLayout.LayoutParams playButtonLayout = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    playButtonLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.addView(playButton, playButtonLayout);
                    // 将视频的在服务器上的地址写到tag里
                    layout.setTag(videoDownUrls[i]);
                    // 加监听
                    layout.setOnClickListener(videoClickListener);
                    pageViews.add(layout);
                    pageAdapter.notifyDataSetChanged();
                    ++videoCount;
                }
            }
        }
    }

    /**
     * Reads the download URL stored on the tapped layout's tag; only video page layouts carry this
     * listener.
     */
    private OnClickListener videoClickListener = new OnClickListener() {
        public void onClick(View v) {
            // 获取之前存下来的视频在服务器上的地址然后放到videoDownUrl里面，然后开始下载视频
            String videoDownUrl = v.getTag().toString();
            downVideoAndPlay(videoDownUrl);

        }
    };

    /**
     * If the media resource already exists locally, the preview opens at once. Otherwise the
     * loading view is shown and the download runs, and the preview opens from the loader callback.
     * isNeedPreviewVideo is raised on every tap so showPreviewVideoView will start the activity.
     */
    private void downVideoAndPlay(final String videoDownUrl) {// 点开后显示正在下载控件并下载视频
        isNeedPreviewVideo = true;
        IAppResource resource = DouDouYouApp.getInstance().getResourceCommon();
        if (resource.isExistMediaResurce(videoDownUrl)) {
            showPreviewVideoView(videoDownUrl);
        } else {
            mProActivity.setLoadingView();
            new AsyncMediaLoader().loadMedia(videoDownUrl,
                    new AsyncMediaLoader.MediaCallback() {
                        public void mediaLoaded(String url) {
                            showPreviewVideoView(videoDownUrl);
                        }
                    }, false);
        }

    }

    /**
     * Hides the loading view in both paths, maps the download URL to a local file path and passes
     * that path to the preview activity under its intent key.
     */
    private void showPreviewVideoView(String videoDownUrl) {// 如果下载完成就在前端显示视频预览
        mProActivity.hideLoadingView();
        String videoFilePath = Utils.getMediaSDpath(videoDownUrl);
        Intent intent = new Intent(mProActivity, VideoPreviewActivity.class);
        intent.putExtra(VideoPreviewActivity.INTENT_KEY_VIDEO_PATH,
                videoFilePath);

        if (isNeedPreviewVideo) {
            mProActivity.startActivity(intent);
        }
    }

    /**
     * Page 0 always uses the avatar URL, even when it is empty. Later slots need a non-empty URL
     * and status 2. For example, photos {"x","a","","b"} with status {0,2,2,1} give pages avatar
     * and "a": the empty slot and the one with status 1 are skipped.
     */
    private void initUserPhotoViews() {
        String[] photos = user.getPhotos();
        if (photos == null) {
            // Placeholders are written back to the user so showLuckImagePage can read both arrays
            // without null checks.
            photos = new String[] { "", "", "", "", "" };
            user.setPhotos(photos);
        }

        int[] photoStatus = user.getPhotoStatus();
        if (photoStatus == null) {
            photoStatus = new int[] { 0, 0, 0, 0, 0 };
            user.setPhotoStatus(photoStatus);
        }

        for (int i = 0, size = photos.length; i < size; i++) {
            String url = "";
            if (i == 0) {
                url = user.getUrl();
            } else {
                if ("".equals(photos[i])) {
                    continue;
                }

                // 如果照片没有通过审核，不可见
                if (i >= photoStatus.length
                        || photoStatus[i] != 2) {
                    continue;
                }

                url = photos[i];
            }

            LinearLayout layout = new LinearLayout(mProActivity);
            ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView photoView = new ImageView(mProActivity);
            photoView.setId(PHOTO_ID);
            photoView.setTag(url);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The default drawable stays visible until a load replaces it, and it is all that
            // shows when the URL is empty.
            photoView.setImageResource(R.drawable.v460_profile_photo_default);
            photoView.setOnClickListener(photoClickListener);

            if (!"".equals(url)) {
                Utils.loadImage(photoView, url, 100, false, false);
            }

            layout.addView(photoView, ltp);
            pageViews.add(layout);
            pageAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Tapping any photo page opens the full-screen image pager built by showLuckImagePage.
     */
    private OnClickListener photoClickListener = new OnClickListener() {
        public void onClick(View v) {
            showLuckImagePage();
        }
    };

    /**
     * Creates one dot per page but keeps them only when there are at least two pages. Only the
     * last dot gets right padding, so dots are spaced evenly.
     */
    private void initPageIndicator() {
        int pageSize = pageViews.size();
        for (int i = 0; i < pageSize; i++) {
            ImageView imageView = new ImageView(mProActivity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (i == pageSize - 1) {
                imageView.setPadding(10, 10, 10, 10);
            } else {
                imageView.setPadding(10, 10, 0, 10);
            }
            if (pageSize > 1) {
                imageView
                        .setImageResource(i == pageIndex ? R.drawable.label_0012
                                : R.drawable.label_0013);

                imageViews.add(imageView);
                viewGroup.addView(imageView);
            }
        }
    }

    /**
     * Fills the top header: the room entry, avatar, login time with distance, the name and the age
     * line. The room entry carries the user id in its tag for the activity's click handler.
     */
    private void initBasicInfo() {
        View enterRoomView = mProInfo.findViewById(R.id.onstage_view);
        View onstageSepLine = mProInfo.findViewById(R.id.onstage_sep_line);

        // A round id of -1 means no room entry is shown.
        if (user.getRoundId() != -1) {
            onstageSepLine.setVisibility(View.VISIBLE);
            enterRoomView.setVisibility(View.VISIBLE);
            enterRoomView.setTag(user.getId());
            enterRoomView.setOnClickListener(mProActivity);
        } else {
            enterRoomView.setVisibility(View.GONE);
            onstageSepLine.setVisibility(View.GONE);
        }

        // The gender drawable is the background, so it shows behind or in place of the remote
        // avatar.
        headiconView.setBackgroundResource(user.getGender() == 0 ? R.drawable.avatar_f
                : R.drawable.avatar_m);
        String text = user.getUrl();
        if (text != null && !"".equals(text)) {
            Utils.loadImage(headiconView, text, 100, true, false);
        }

        SystemSettings setting = DouDouYouApp.getInstance()
                .getSystemSettings();
        // The server time offset from system settings, or 0 when none are loaded, is added to the
        // login timestamp before formatting and color selection.
        long timeOffset = 0;
        if (setting == null) {
            timeOffset = 0;
        } else {
            timeOffset = setting.getDatetime();
        }

        StringBuilder strBuilder = new StringBuilder();
        strBuilder
                .append(Utils.TimeToShow(user.getLoginTime() + timeOffset))
                .append(mProActivity
                        .getString(R.string.title_signin));

        strBuilder.append(" | ").append(
                Utils.getDistance(user.getDistance()));
        ((TextView) mProInfo.findViewById(R.id.text_logintime)).setText(strBuilder.toString().trim());
        ((TextView) mProInfo.findViewById(R.id.text_logintime)).setTextColor(Utils.getTimeColor(user.getLoginTime()+timeOffset));
        // Starts the name with the nickname; the activity can later call updateUserNote to replace
        // it with a note.
        this.updateUserNote(user.getNickname());

        TextView ageView = (TextView) mProInfo.findViewById(R.id.text_age);
        // Left drawable by gender, right drawable the video icon only when hasVideo was set by
        // initVideoCoverViews.
        ageView.setCompoundDrawablesWithIntrinsicBounds(user.getGender() == 1 ? R.drawable.s450_ico006
                : R.drawable.s450_ico005, 0, hasVideo ? R.drawable.v464_profile_video_002
                : 0, 0);
        ageView.setText(Utils.getUserAgeDescription(user.getBirthday(),
                user.getHeight(), user.getConstellation(), user.getLocation()));
    }

    /**
     * The VIP row and its separator are shown only when getVip() is 1; the click listener is
     * attached in both cases.
     */
    private void initVipView() {

        View vipLayout = mProInfo.findViewById(R.id.layout_vip);
        vipLayout.setOnClickListener(mProActivity);
        if (user.getVip() == 1) {
            vipLayout.setVisibility(View.VISIBLE);
            mProInfo.findViewById(R.id.favorer_sep_line).setVisibility(
                    View.VISIBLE);
        } else {
            vipLayout.setVisibility(View.GONE);
            mProInfo.findViewById(R.id.favorer_sep_line).setVisibility(
                    View.GONE);
        }
    }

    /**
     * Shows the favorer grade flag, converted to a CharSequence against the activity, next to the
     * raw favorer value.
     */
    private void initUserFavorer() {
        long favorerSize = user.getFavorerValue();
        View favorerLayout = mProInfo.findViewById(R.id.layout_favorer);
        favorerLayout.setOnClickListener(mProActivity);

        ((TextView) mProInfo.findViewById(R.id.favorer_icon))
                .setText(Utils.StringToCharSequence(Utils.getFavorerFlag(
                        user.getFavorerGrade(),
                        ConstantUtil.FlagSize.large), mProActivity));
        ((TextView) mProInfo.findViewById(R.id.text_favorer)).setText(String
                .valueOf(favorerSize));

    }

    /**
     * Same pattern as the favorer row, using the consumption grade flag and the raw consumption
     * value.
     */
    private void initUserConsumption() {
        int consumption = user.getConsumption();
        View consumptionLayout = mProInfo.findViewById(R.id.layout_consumption);
        consumptionLayout.setOnClickListener(mProActivity);
        ((TextView) mProInfo.findViewById(R.id.consumption_icon))
                .setText(Utils.StringToCharSequence(
                        Utils.getRicherFlag(user.getConsumptionGrade()),
                        mProActivity));
        ((TextView) mProInfo.findViewById(R.id.text_consumption)).setText(String
                .valueOf(consumption));

    }

    /**
     * The host row appears only when a moderator record exists; its experience value drives both
     * the flag text and the number.
     */
    private void initHostInfo() {
        View sepView = mProInfo.findViewById(R.id.host_sep_line);
        View hostLayout = mProInfo.findViewById(R.id.layout_host);
        hostLayout.setOnClickListener(mProActivity);
        if (user.getModerator() != null) {
            long expValue = user.getModerator().getExp();
            ((TextView) mProInfo.findViewById(R.id.text_host_flag))
                    .setText(Utils.StringToCharSequence(Utils
                            .getHostFlag(expValue)));
            ((TextView) mProInfo.findViewById(R.id.text_host)).setText(String
                    .valueOf(expValue));
            hostLayout.setVisibility(View.VISIBLE);
            sepView.setVisibility(View.VISIBLE);
        } else {
            hostLayout.setVisibility(View.GONE);
            sepView.setVisibility(View.GONE);
        }
    }

    /**
     * 交友宣言和过往经历。
     */
    private void initLoveQuestionInfo() {

        // Joins the education, work and income descriptions with newlines, skipping empty parts;
        // e.g. education "X" and work "Y" with no income give "X\nY".
        StringBuilder strBasicInfo = new StringBuilder();
        String educational = Utils.getUserEducationDescription(
                Utils.getEducational(user.getEducation()), user.getCollege());
        if (!"".equals(educational)) {
            strBasicInfo.append(educational);
        }

        // An industry group with id 1 contributes an empty name, the same as no group.
        String work = Utils.getUserWorkDescription(user.getIndustryGroup() == null ? ""
                : user.getIndustryGroup().getId() == 1 ? ""
                        : user.getIndustryGroup().getName(), user.getCompany());
        if (!"".equals(work)) {
            strBasicInfo.append(strBasicInfo.length() > 0 ? "\n" : "").append(
                    work);
        }

        String incoming = Utils.getUserIncoming(
                Utils.getIncoming(user.getIncome()),
                Utils.getWealth(user.getWealth()));
        if (!"".equals(incoming)) {
            strBasicInfo.append(strBasicInfo.length() > 0 ? "\n" : "").append(
                    incoming);
        }

        SimpleLoveInfo loveInfo = user.getLoveFateApplicant();
        // The whole block and its separator are hidden only when the joined basic text is blank
        // and there is no love info.
        if (strBasicInfo.toString().trim().length() == 0 && loveInfo == null) {
            mProActivity.findViewById(R.id.layout_question_info).setVisibility(
                    View.GONE);
            mProActivity.findViewById(R.id.question_sep_line).setVisibility(
                    View.GONE);
        } else {
            // Each row owns the separator below it, and lastSepView remembers the separator of the
            // last row shown. If the final row is missing, that trailing line is hidden.
            View lastSepView = null;
            View parentView = mProActivity
                    .findViewById(R.id.layout_basic_info);
            View sepView = mProActivity.findViewById(R.id.declare_sep_line);
            if (strBasicInfo.toString().trim().length() > 0) {
                lastSepView = sepView;
                initLuckInfoItem(parentView, sepView, strBasicInfo.toString()
                        .trim(), LOVE_INFO_KEY.BASIC_INFO.ordinal());
            } else {
                parentView.setVisibility(View.GONE);
                sepView.setVisibility(View.GONE);
            }

            parentView = mProActivity.findViewById(R.id.layout_declare);
            sepView = mProActivity.findViewById(R.id.life_sep_line);
            if (loveInfo != null && !"".equals(loveInfo.getDeclaration())) {
                lastSepView = sepView;
                initLuckInfoItem(parentView, sepView, loveInfo.getDeclaration(),
                        LOVE_INFO_KEY.DECLARE_KEY.ordinal());
            } else {
                parentView.setVisibility(View.GONE);
                sepView.setVisibility(View.GONE);
            }

            parentView = mProActivity.findViewById(R.id.layout_life);
            sepView = mProActivity.findViewById(R.id.emotion_sep_line);
            if (loveInfo != null && !"".equals(loveInfo.getLifeHistory())) {
                lastSepView = sepView;
                initLuckInfoItem(parentView, sepView,
                        loveInfo.getLifeHistory(),
                        LOVE_INFO_KEY.LIFE_KEY.ordinal());
            } else {
                parentView.setVisibility(View.GONE);
                sepView.setVisibility(View.GONE);
            }

            parentView = mProActivity.findViewById(R.id.layout_emotion);
            sepView = mProActivity.findViewById(R.id.ideal_sep_line);
            if (loveInfo != null
                    && !"".equals(loveInfo.getEmotionalHistory())) {
                lastSepView = sepView;
                initLuckInfoItem(parentView, sepView,
                        loveInfo.getEmotionalHistory(),
                        LOVE_INFO_KEY.EMOTION_KEY.ordinal());
            } else {
                parentView.setVisibility(View.GONE);
                sepView.setVisibility(View.GONE);
            }

            // The ideal-mate row is last, so it has no separator of its own.
            sepView = null;

            parentView = mProActivity.findViewById(R.id.layout_ideal);
            if (loveInfo != null && !"".equals(loveInfo.getIdealMate())) {
                initLuckInfoItem(parentView, sepView,
                        loveInfo.getIdealMate(), LOVE_INFO_KEY.IDEAL_KEY.ordinal());
            } else {
                parentView.setVisibility(View.GONE);
                // Trace: basic info and declaration present, all else absent. lastSepView ends as
                // life_sep_line, which the declaration row made visible. It is hidden here, so the
                // declaration row ends without a line.
                if (lastSepView != null) {
                    lastSepView.setVisibility(View.GONE);
                }
            }
            // The flag background depends on whether the authentication value is 1.
            mProActivity.findViewById(R.id.layout_luck_info_flag).setBackgroundResource((user.getIsLoveFateAuthenticate() == 1) ? R.drawable.v460_ico017
                    : R.drawable.v460_ico117);
        }
    }

    /**
     * Chooses the label for the section key and shows the row and its separator. An unknown key
     * returns before touching visibility. The ideal-mate label depends on gender 0 versus anything
     * else.
     */
    private void initLuckInfoItem(View parentView, View sepView, String str,
            int typeEmotion) {
        int labelID = 0;
        if (LOVE_INFO_KEY.DECLARE_KEY.ordinal() == typeEmotion) {
            labelID = R.string.reset_profile_intention_info_label;
        } else if (LOVE_INFO_KEY.LIFE_KEY.ordinal() == typeEmotion) {
            labelID = R.string.life_history_label;
        } else if (LOVE_INFO_KEY.EMOTION_KEY.ordinal() == typeEmotion) {
            labelID = R.string.emotion_history_label;
        } else if (LOVE_INFO_KEY.IDEAL_KEY.ordinal() == typeEmotion) {
            if (user.getGender() == 0) {
                labelID = R.string.reset_profile_question4;
            } else {
                labelID = R.string.reset_profile_question3;
            }
        } else if (LOVE_INFO_KEY.BASIC_INFO.ordinal() == typeEmotion) {
            labelID = R.string.user_profile_basic_info;
        } else {
            return;
        }
        parentView.setVisibility(View.VISIBLE);
        if (sepView != null) {
            sepView.setVisibility(View.VISIBLE);
        }
        TextView topView = (TextView) parentView.findViewById(R.id.text_top);
        TextView midView = (TextView) parentView.findViewById(R.id.text_mid);

        topView.setText(labelID);
        topView.setTextSize(12);
        topView.setTextColor(0xFF0691EB);

        midView.setText(str);
        // The text line collapses for an empty string, leaving only the label.
        midView.setVisibility("".equals(str) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows tag names joined by single spaces and trimmed; a null or empty list hides the section.
     */
    private void showTagView() {
        List<Tag> tagList = user.getTag();
        if (tagList == null || tagList.size() == 0) {
            mProActivity.findViewById(R.id.layout_tag).setVisibility(View.GONE);
        } else {
            mProActivity.findViewById(R.id.layout_tag).setVisibility(
                    View.VISIBLE);
            StringBuilder tagBuilder = new StringBuilder();
            for (int i = 0, size = tagList.size(); i < size; i++) {
                tagBuilder.append(tagList.get(i).getName()).append(" ");
            }

            ((TextView) mProActivity.findViewById(R.id.text_tag))
                    .setText(tagBuilder.toString().trim());
            mProActivity.findViewById(R.id.reset_tag_btn).setVisibility(
                    View.GONE);
        }
    }

    /**
     * Shows up to three gifts in the present grid. The number beside the section is
     * gifts.getCount(), not the list size. Cell size comes from the section width: e.g. a 500 px
     * layout with dip2px(130) = 195 leaves 305 px, so (305 - 10) / 3 = 98 px cells.
     */
    private void showPresent() {
        View sepLine = mProInfo.findViewById(R.id.present_sep_line);
        View presentLayout = mProInfo.findViewById(R.id.layout_present);
        Gifts gifts = user.getGifts();

        if (gifts == null || gifts.getGifts() == null
                || gifts.getGifts().size() == 0) {
            presentLayout.setVisibility(View.GONE);
            sepLine.setVisibility(View.GONE);
        } else {
            presentLayout.setVisibility(View.VISIBLE);
            sepLine.setVisibility(View.VISIBLE);
            ((TextView) mProInfo.findViewById(R.id.text_present)).setText(String
                    .valueOf(gifts.getCount()));

            int width = presentLayout.getWidth() - Utils.dip2px(130);
            presentGridView.getLayoutParams().width = width;
            gridtWidth = (width - 2 * GRID_SEP) / 3;
            List<Gift> giftList = gifts.getGifts();
            int presentCount = giftList.size();

            if (presentCount >= 3) {
                presentCount = 3;
            }

            // Cleared before refilling so a repeated initProInfo does not append to the previous
            // user's gifts.
            presetListData.clear();
            for (int i = 0; i < presentCount; i++) {
                Gift gift = giftList.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Key_Image_default",
                        R.drawable.v433_loading_gift);
                map.put("Key_Image", gift.getIconWithoutDescription());
                map.put("Key_Text",
                        String.valueOf(gift.getCount()));
                presetListData.add(map);
            }
            presentGridAdapter.setIsNeedLoad(true);
            presentGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same layout and sizing as showPresent but for groups. Each shown group stores its id under
     * "Key_Id" alongside its image.
     */
    private void showGroup() {
        View sepLine = mProInfo.findViewById(R.id.group_sep_line);
        View groupLayout = mProInfo.findViewById(R.id.layout_group);
        Groups groups = user.getGroups();

        if (groups == null
                || groups.getGroups() == null
                || groups.getGroups().size() == 0) {
            groupLayout.setVisibility(View.GONE);
            sepLine.setVisibility(View.GONE);
        } else {
            groupLayout.setVisibility(View.VISIBLE);
            sepLine.setVisibility(View.VISIBLE);
            ((TextView) mProInfo.findViewById(R.id.text_group)).setText(String
                    .valueOf(groups.getCount()));

            int width = groupLayout.getWidth() - Utils.dip2px(130);
            groupGridView.getLayoutParams().width = width;
            gridtWidth = (width - 2 * GRID_SEP) / 3;
            List<Group> groupList = groups.getGroups();
            int groupCount = groupList.size();

            if (groupCount >= 3) {
                groupCount = 3;
            }

            groupListData.clear();

            for (int i = 0; i < groupCount; i++) {
                Group group = groupList.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                String url = group.getUrl();
                // With a URL, "origin" is replaced by "100" and a default drawable is supplied;
                // without one, the drawable id itself goes under "Key_Image".
                if (url != null && !"".equals(url)) {
                    url = url.replace("origin",
                            String.valueOf(100));

                    map.put("Key_Image", url);
                    map.put("Key_Image_default",
                            R.drawable.v470_mr_tou);
                } else {
                    map.put("Key_Image",
                            R.drawable.v433_loading_img);
                }
                map.put("Key_Id", group.getGroupId());
                groupListData.add(map);
            }
            groupGridAdapter.setIsNeedLoad(true);
            groupGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The impression section shows only when the has-impression flag is nonzero and an impression
     * exists. The relation line joins the relation and creator with a space, and the count line
     * formats the impression total.
     */
    private void initFriendImpression() {
        Impression impression = user.getLatestFriendImpression();
        if (user.getIsHasFriendImpression() == 0 || impression == null) {
            mProActivity.findViewById(R.id.layout_frd_comment).setVisibility(
                    View.GONE);
            mProActivity.findViewById(R.id.impression_sep_line).setVisibility(
                    View.GONE);
        } else {
            mProActivity.findViewById(R.id.layout_frd_comment).setVisibility(
                    View.VISIBLE);
            mProActivity.findViewById(R.id.impression_sep_line).setVisibility(
                    View.VISIBLE);
            mProActivity.findViewById(R.id.text_impression_hint).setVisibility(
                    View.GONE);
            mProActivity.findViewById(R.id.impression_warning).setVisibility(
                    View.GONE);
            mProActivity.findViewById(R.id.layout_impression_flag)
                    .setBackgroundResource(R.drawable.v460_ico018);

            TextView relationLabel = (TextView) mProActivity
                    .findViewById(R.id.text_relation);
            relationLabel.setText(impression.getRelation() + " "
                    + impression.getCreator());
            relationLabel.setTextSize(14);

            TextView commentLabel = (TextView) mProActivity
                    .findViewById(R.id.text_comment);
            commentLabel.setText(impression.getDescription());
            commentLabel.setTextSize(14);

            TextView relationCountLabel = (TextView) mProActivity
                    .findViewById(R.id.text_count);
            relationCountLabel
                    .setText(MessageFormat.format(mProActivity
                            .getString(R.string.user_comment_count_hint),
                            user.getFriendImpressionSize()));
        }
    }

    /**
     * Ensures settings exist, then decides visibility from the footprint value and the relation.
     * Value 0 always shows the location. Value 4 shows it for Follow or EachOtherFollow. Value 1
     * shows it only for EachOtherFollow. Any other value hides it.
     */
    private void initLocationView() {
        LinearLayout locationLayout = (LinearLayout) mProInfo
                .findViewById(R.id.layout_location);
        View sepView = mProInfo.findViewById(R.id.location_sep_line);
        if (user.getSettings() == null) {
            user.setSettings(new Settings());
        }
        if (user.getSettings().getFootprint() == 0
                || ((user.getSettings().getFootprint() == 4) && (user
                        .getUserRelation() == ConstantUtil.Relation.Follow.ordinal() || user
                        .getUserRelation() == ConstantUtil.Relation.EachOtherFollow
                        .ordinal()))
                || ((user.getSettings().getFootprint() == 1) && user
                        .getUserRelation() == ConstantUtil.Relation.EachOtherFollow
                        .ordinal())) {
            StringBuffer strBuf = new StringBuffer();
            Location location = user.getLocation();
            // An empty city leaves the buffer empty, which hides the row below; distance text is
            // added only for positive distances.
            if (location != null && !"".equals(location.getCity())) {
                strBuf.append(location.getCity()).append(location.getStreet());
                if (user.getDistance() > 0) {
                    strBuf.append(" ").append(
                            MessageFormat.format(
                                    mProActivity
                                            .getString(R.string.show_distance),
                                    Utils.getDistance(user.getDistance())));
                }
            }
            if (strBuf.length() > 0) {
                locationLayout.setVisibility(View.VISIBLE);
                sepView.setVisibility(View.VISIBLE);
                ((TextView) mProInfo.findViewById(R.id.text_location))
                        .setText(strBuf.toString());
            } else {
                locationLayout.setVisibility(View.GONE);
                sepView.setVisibility(View.GONE);
            }
        } else {
            locationLayout.setVisibility(View.GONE);
            sepView.setVisibility(View.GONE);
        }
    }

    /**
     * Visitor count always shows; the signature section hides when the signature is null or empty.
     */
    private void initOtherInfo() {
        ((TextView) mProInfo.findViewById(R.id.text_visit))
                .setText(MessageFormat.format(mProActivity
                        .getString(R.string.user_visitor_count),
                        String.valueOf(user.getViewSize())));

        if (user.getSignature() == null || "".equals(user.getSignature())) {
            mProInfo.findViewById(R.id.layout_signature).setVisibility(
                    View.GONE);
        } else {
            ((TextView) mProInfo.findViewById(R.id.text_signature))
                    .setText(Utils.StringToCharSequence(user.getSignature()
                            .trim()));
            mProInfo.findViewById(R.id.reset_signature_btn).setVisibility(
                    View.GONE);
        }
    }

    /**
     * Rebuilds the photo URL list the same way as initUserPhotoViews, except the avatar is left
     * out when empty. It then maps the current pager page onto that list. Trace: one video, avatar
     * and two photos make 4 pages; pageIndex 83 gives 83 % 4 = 3, minus 1 video = 2, the second
     * photo. With an empty avatar, the list is [p1, p2], the same page gives 2, and the decrement
     * makes it 1.
     */
    private void showLuckImagePage() {
         ArrayList<String> list = new ArrayList<String>();
         String[] photos = user.getPhotos();
         int[] photoStatus = user.getPhotoStatus();
         for (int i = 0; i < photos.length; i++) {
             if (i == 0) {
                 if (!"".equals(user.getUrl())) {
                     list.add(user.getUrl());
                 }
             } else {
                 if ("".equals(photos[i])) {
                     continue;
                 }
                 // 如果照片没有通过审核，不可见
                 if (i >= photoStatus.length
                         || photoStatus[i] != 2) {
                     continue;
                 }
                 list.add(photos[i]);
             }
         }

         // No activity is started when there is nothing to show.
         if (list.size() > 0) {
             Intent intent = new Intent(mProActivity, ImagePageActivity.class);
             Bundle bundle = new Bundle();
             bundle.putStringArrayList("key_object", list);
             int first = pageIndex % pageViews.size() - videoCount;
             if ("".equals(user.getUrl()) && first > 0) {
                 first--;
             }
             bundle.putInt("key_frist", first);
             intent.putExtras(bundle);
             mProActivity.startActivity(intent);
         }
         }

    /**
     * 更新关注。
     */
    public void updateRalationView() {
        // Under 10000 followers the raw count is used; otherwise the count is divided by 10000 and
        // shown with one decimal, e.g. 12345 becomes "1.2". Follow and EachOtherFollow show the
        // remove text in grey; any other relation shows the add-friend style.
        int relationship = user.getUserRelation();
        TextView relationView = (TextView) mProActivity
                .findViewById(R.id.add_friend_blank);
        TextView relationCountView = (TextView) mProActivity
                .findViewById(R.id.text_follower);
        int followerSize = user.getFollowerSize();
        String followerStr = null;
        if (followerSize < 10000) {
            followerStr = AppInfoUtils.replaceString(mProActivity,
                    R.string.user_profile_follower1, followerSize);
        } else {
            followerStr = AppInfoUtils.replaceString(mProActivity,
                    R.string.user_profile_follower2,
                    String.format("%.1f", followerSize / 10000f));
        }
        relationCountView.setText(followerStr);
        if (relationship == ConstantUtil.Relation.Follow.ordinal()
                || relationship == ConstantUtil.Relation.EachOtherFollow
                        .ordinal()) {
            relationView.setText(R.string.user_pop_delete);
            relationView.setTextColor(0xFF959595);
            relationView.setBackgroundResource(R.drawable.v460_profile_btn_3);
        } else {
            relationView.setText(R.string.user_addfri);
            relationView.setTextColor(0xFFFFFFFF);
            relationView.setBackgroundResource(R.drawable.v460_profile_btn_1);
        }
    }

    /**
     * Undoes clearResource(false): reapplies the avatar, lets list and grids load images again and
     * notifies the pager, which reloads the current page's image through updateImageView. Does
     * nothing before a user is set.
     */
    public void reloadResource() {
        if (user != null) {
            headiconView.setBackgroundResource(user.getGender() == 0 ? R.drawable.avatar_f
                    : R.drawable.avatar_m);
            String text = user.getUrl();
            if (text != null && !"".equals(text)) {
                Utils.loadImage(headiconView, text, 100, true, false);
            }

            if (listAdapter != null) {
                listAdapter.setIsNeedLoad(true);
                listAdapter.setCurrentAllItem(-1);
            }
            if (presentGridAdapter != null) {
                presentGridAdapter.setIsNeedLoad(true);
                presentGridAdapter.notifyDataSetInvalidated();
            }
            if (groupGridAdapter != null) {
                groupGridAdapter.setIsNeedLoad(true);
                groupGridAdapter.notifyDataSetInvalidated();
            }
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Always stops list image loading and clears pager bitmaps. isExit selects full release of the
     * adapters; otherwise only their bitmap caches are dropped, so reloadResource can restore
     * them.
     */
    public void clearResource(boolean isExit) {
        if (listAdapter != null) {
            listAdapter.setIsNeedLoad(false);
            if (isExit) {
                listAdapter.clearMemory();
            } else {
                listAdapter.clearListMap();
            }
        }

        if (presentGridAdapter != null) {
            if (isExit) {
                presentGridAdapter.releaseAll();
            } else {
                presentGridAdapter.releaseBitmapCache();
            }
        }

        if (groupGridAdapter != null) {
            if (isExit) {
                groupGridAdapter.releaseAll();
            } else {
                groupGridAdapter.releaseBitmapCache();
            }
        }

        this.clearPhotoCache();
    }

    /**
     * Applies one page of activity results. Page 1 replaces earlier rows. The loading view and the
     * refresh indicator are ended on every path.
     */
    private void updateActivityView(Mediums mediums) {
        if (pageNum == 1) {
            listData.clear();
            listAdapter.setCurrentAllItem(0);
        }

        // Null or empty results while connected mean no more pages: the footer is removed and the
        // empty label shows if no rows exist. While disconnected, only a toast appears and pageNum
        // stays the same, so the same page is requested again.
        if (mediums == null || mediums.getMediums() == null
                || mediums.getMediums().size() == 0) {
            if (DouDouYouApp.getInstance().getCurrentConnectState() == true) {
                try {
                    // Any exception from removing the footer is printed and ignored so the rest of
                    // the update still runs.
                    listView.removeFooterView(mFooterView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listData.size() == 0) {
                    mProActivity.findViewById(R.id.noresult_label)
                            .setVisibility(View.VISIBLE);
                    ((TextView) mProActivity.findViewById(R.id.noresult_label))
                            .setText(R.string.user_no_activity);
                }
            } else {
                Utils.showToast(mProActivity, mProActivity.getString(R.string.loading_failure),
                        Toast.LENGTH_SHORT, -1);
            }
        } else {
            List<Medium> mediumList = mediums.getMediums();
            SystemSettings setting = DouDouYouApp.getInstance()
                    .getSystemSettings();
            long timeOffset = 0;
            if (setting == null) {
                timeOffset = 0;
            } else {
                timeOffset = setting.getDatetime();
            }

            for (int i = 0; i < mediumList.size(); i++) {
                Medium medium = mediumList.get(i);
                HashMap<String, Object> map = getActivityItemMap(medium,
                        timeOffset);
                // Items that map to null, such as unsupported types, are skipped without affecting
                // the page count.
                if (map != null) {
                    listData.add(map);
                }
            }

            listAdapter.setCurrentAllItem(listData.size());

            try {
                listView.removeFooterView(mFooterView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 15 is the page size sent in requestUserActivity, so a full page re-adds the footer
            // and keeps loadMore active. E.g. 15 items keep it, while 7 leave it off and stop
            // further loads.
            if (mediumList.size() >= 15) {
                listView.addFooterView(mFooterView);
            }
            mProActivity.findViewById(R.id.noresult_label).setVisibility(
                    View.GONE);
            pageNum++;
        }

        mProActivity.hideLoadingView();
        listView.onRefreshComplete();
    }

    /**
     * Converts one medium into a row map keyed for MyAdapter. Returns null for types without a
     * title template, for unsupported types, or on any exception, and the caller then skips the
     * row.
     */
    private HashMap<String, Object> getActivityItemMap(Medium medium,
            long timeOffset) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            int mediumType = medium.getMediumType();
            
            String temp = getShareTitle(mediumType);
            if ("".equals(temp)) {
                return null;
            }
            // The title template's {sender} placeholder is replaced by the profile owner's
            // nickname wrapped in a font tag.
            map.put("KeyTitle", temp.replace(
                    "{sender}", "<font color=\"0x2C2C2C\">" + this.user.getNickname() + "</font>"));
            map.put("KeyImgPhoto_default", R.drawable.v433_loading_img);

            map.put("KeyUserId", medium.getCreator().getId());
            String headIcon = medium.getCreator().getUrl();
            // With an empty head URL, the gender drawable id goes under "KeyHeadUrl" directly.
            // Otherwise the URL's "origin" segment becomes "64" and the drawable is supplied as
            // the "_default" entry.
            if ("".equals(headIcon)) {
                map.put("KeyHeadUrl",
                        medium.getCreator().getGender() == 1 ? R.drawable.avatar_m
                                : R.drawable.avatar_f);
            } else {
                map.put("KeyHeadUrl_default",
                        medium.getCreator().getGender() == 1 ? R.drawable.avatar_m
                                : R.drawable.avatar_f);
                map.put("KeyHeadUrl", headIcon.replace(
                        "origin",
                        String.valueOf(64)));
            }

            long createTime = medium.getCreateTime();
            // The source line is set only for a positive create time, as "time platform city",
            // with the city left empty when the location or its city is missing.
            if (createTime > 0) {
                String time = Utils.TimeToShow(createTime + timeOffset);
                String s = "";

                if (medium.getLocation() != null
                        && medium.getLocation().getCity() != null) {
                    s = medium.getLocation().getCity();
                }
                map.put("KeyForm", time + " "
                        + Utils.getPlatformType(medium.getFromClient()) + " "
                        + s);
            }

            String commentNum = "";
            map.put("KeyType", mediumType);
            // Each branch builds the counts text the same way: 3 comments and 0 favorites give
            // just the comment text, while 0 comments and 2 favorites give a leading space and
            // then the favorite text.
            if (mediumType == Medium.MediumType.VIDEO.ordinal()) {
                map.put("Key_Add_Photo",
                        R.drawable.v464_video_play_icon);
                map.put("KeyImgPhoto",
                        medium.getUrl() == null ? "" : medium.getUrl().replace(
                                "origin",
                                String.valueOf(200)));
                map.put("KeyTextPhoto", medium.getDescription());
                map.put("KeyId", medium.getId());

                if (medium.getCommentsSize() > 0) {
                    commentNum = MessageFormat.format(
                            mProActivity.getString(R.string.event_comment_number),
                            String.valueOf(medium.getCommentsSize()));
                }

                if (medium.getFavorerSize() > 0) {
                    commentNum += " "
                            + MessageFormat
                                    .format(mProActivity.getString(R.string.event_favorite_number),
                                            String.valueOf(medium
                                                    .getFavorerSize()));
                }

                map.put("KeyCommentNum", commentNum);
            } else if (mediumType == Medium.MediumType.PHOTO.ordinal()) {
                map.put("KeyImgPhoto",
                        medium.getUrl() == null ? "" : medium.getUrl().replace(
                                "origin",
                                String.valueOf(200)));
                map.put("KeyTextPhoto", medium.getDescription());
                map.put("KeyId", medium.getId());
                if (medium.getCommentsSize() > 0) {
                    commentNum = MessageFormat.format(
                            mProActivity.getString(R.string.event_comment_number),
                            String.valueOf(medium.getCommentsSize()));
                }
                if (medium.getFavorerSize() > 0) {
                    commentNum += " "
                            + MessageFormat
                                    .format(mProActivity.getString(R.string.event_favorite_number),
                                            String.valueOf(medium
                                                    .getFavorerSize()));
                }

                map.put("KeyCommentNum", commentNum);
            } else if (mediumType == Medium.MediumType.EMOTION.ordinal()) {
                map.put("KeyContent", medium.getDescription());
                map.put("KeyId", medium.getId());

                if (medium.getCommentsSize() > 0) {
                    commentNum = MessageFormat.format(
                            mProActivity.getString(R.string.event_comment_number),
                            String.valueOf(medium.getCommentsSize()));
                }

                if (medium.getFavorerSize() > 0) {
                    commentNum += " "
                            + MessageFormat
                                    .format(mProActivity.getString(R.string.event_favorite_number),
                                            String.valueOf(medium
                                                    .getFavorerSize()));
                }

                map.put("KeyCommentNum", commentNum);
            }
            else if(mediumType == 4){
                map.put("KeyImgPhoto",
                        medium.getUrl() == null ? "" : medium.getUrl().replace(
                                "origin",
                                String.valueOf(200)));
                map.put("KeyTextPhoto", medium.getDescription());
                map.put("KeyId", medium.getId());
                if (medium.getCommentsSize() > 0) {
                    commentNum = MessageFormat.format(
                            mProActivity.getString(R.string.event_comment_number),
                            String.valueOf(medium.getCommentsSize()));
                }
                if (medium.getFavorerSize() > 0) {
                    commentNum += " "
                            + MessageFormat
                                    .format(mProActivity.getString(R.string.event_favorite_number),
                                            String.valueOf(medium
                                                    .getFavorerSize()));
                }

                map.put("Key_Add_Photo", R.drawable.v464_profile_video_001);
                map.put("KeyCommentNum", commentNum);
            }else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }

    /**
     * Only VIDEO, PHOTO and EMOTION get a template; other types return "", which makes
     * getActivityItemMap drop the item.
     */
    private String getShareTitle(int type) {
        String shareTitle = "";
        if (type == Medium.MediumType.VIDEO.ordinal()) {
            shareTitle = Utils.getMessageTemplate(40);
        }
        else if (type == Medium.MediumType.PHOTO.ordinal()) {
            shareTitle = Utils.getMessageTemplate(4);
        } else if (type == Medium.MediumType.EMOTION.ordinal()) {
            shareTitle = Utils.getMessageTemplate(5);
        }

        return shareTitle;
    }

    /**
     * Restarts the activity list from page 1 without showing the loading view.
     */
    public void refreshUserActivity() {
        pageNum = 1;
        this.requestUserActivity(false);
    }

    /**
     * Packs the user id, page number, page size 15 and session token as strings; doInBackground
     * parses them back in that order. The user must already be set.
     */
    public void requestUserActivity(boolean bShowLoadingView) {
        if (bShowLoadingView) {
            mProActivity.setLoadingView();
        }
        String[] session = new String[] { String.valueOf(user.getId()),
                String.valueOf(pageNum), String.valueOf(15),
                sessionToken };
        new UserActivityTask(mProActivity).execute(session);
    }

    /**
     * Fetches one activity page off the main thread and applies it on the main thread. Results are
     * ignored once the activity is finishing.
     */
    class UserActivityTask extends AsyncTask<String, Void, Mediums> {
        private Context context;

        public UserActivityTask(Context context) {
            this.context = context;
        }

        @Override
        protected Mediums doInBackground(String... params) {
            // When the activity has stopped updates, no network call is made and null is returned.
            if (mProActivity.bStopUpdate) {
                return null;
            }
            return new UserDao(context).getUserActivity(
                    Long.parseLong(params[0]), Integer.parseInt(params[1]),
                    Integer.parseInt(params[2]), params[3]);
        }

        @Override
        public void onPostExecute(Mediums mediums) {
            if (mProActivity == null || mProActivity.isFinishing()) {
                return;
            }

            // The footer spinner is hidden before branching, so the load-more state ends even when
            // updates are stopped.
            updateFootViewStatus(false);

            if (mProActivity.bStopUpdate) {
                mProActivity.hideLoadingView();
                listView.onRefreshComplete();
            } else {
                updateActivityView(mediums);
            }
        }
    }

    public boolean getIsFri() {
        return mIsFri;
    }

    public void setIsFri(boolean isfri) {
        mIsFri = isfri;
    }

    public User getUser() {
        return user;
    }

    /**
     * Position 0 is the header, so this scrolls back to the profile header.
     */
    public void gotoTop() {
        listView.setSelection(0);
    }

    /**
     * Without a current profile, the sign-up dialog is shown instead. PHOTO opens the detail
     * screen with show_type 0, EMOTION with 1, and VIDEO is delegated with 2; other types do
     * nothing. Any exception, such as a KeyId that is not a Long, is printed.
     */
    private void lookDetail(int index, ArrayList<HashMap<String, Object>> items) {
        try {
            if(DouDouYouApp.getInstance().getCurrentProfile() == null){
                mProActivity.showDialog(mProActivity.DIALOG_SIGNUP);
            }
            else {
                HashMap<String, Object> map = items.get(index);
                Object typeObj = map.get("KeyType");
                int type = Integer.parseInt(typeObj.toString());
                
                if (type == Medium.MediumType.VIDEO.ordinal()) {

                    lookVideoDetail(map);
                } else if (type == Medium.MediumType.PHOTO.ordinal()) {
                    Bundle bData = new Bundle();
                    bData.putInt("show_type", 0);
                    bData.putLong("medium_id",
                            (Long) map.get("KeyId"));
                    Intent intent = new Intent(mProActivity,
                            ShowDetailActivity.class);
                    intent.putExtras(bData);
                    mProActivity.startActivityForResult(intent,
                            20005);
                } else if (type == Medium.MediumType.EMOTION.ordinal()) {
                    Bundle bData = new Bundle();
                    bData.putInt("show_type", 1);
                    bData.putLong("medium_id",
                            (Long) map.get("KeyId"));
                    Intent intent = new Intent(mProActivity,
                            ShowDetailActivity.class);
                    intent.putExtras(bData);
                    mProActivity.startActivityForResult(intent,
                            20005);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads KeyId through toString, so any numeric boxed type works. A missing map or id returns
     * quietly.
     */
    private void lookVideoDetail(HashMap<String, Object> map) {
        if (map == null || map.size() == 0) {
            return;
        }

        Object objKeyId = map.get("KeyId");
        if (objKeyId == null) {
            return;
        }

        try {
            long keyId = Long.valueOf(objKeyId.toString());
            Bundle bData = new Bundle();
            bData.putInt("show_type", 2);
            bData.putLong("medium_id", keyId);
            Intent intent = new Intent(mProActivity, ShowDetailActivity.class);
            intent.putExtras(bData);
            mProActivity.startActivityForResult(intent,
                    20005);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty note replaces the displayed name; otherwise the nickname is shown. The list is
     * notified so its rows rebind.
     */
    public void updateUserNote(String note) {
        TextView tv = (TextView) mProInfo.findViewById(R.id.text_name);
        if (note != null && note.length() > 0) {
            tv.setText(note);
        } else {
            tv.setText(user.getNickname());
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pull-to-refresh clears the activity's stop flag so task results are applied again, resets to
     * page 1 and asks the activity to reload the user detail.
     */
    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
        public void onRefresh() {
            mProActivity.bStopUpdate = false;
            pageNum = 1;
            mProActivity.requestUserDetail(false);
        }
    };

    /**
     * Adds per-row behavior on top of ListAdapter binding. Emotion rows hide the photo area, head
     * and title clicks scroll to the top, and content clicks open the detail for that row.
     */
    class MyAdapter extends ListAdapter {
        Context mContext = null;

        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to, ListView listView) {
            super(context, data, resource, from, to, listView);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            setViewVisibility(v, position);
            v.findViewById(R.id.image_head).setOnClickListener(headClickListener);
            v.findViewById(R.id.text_titile).setOnClickListener(headClickListener);
            View contentView = v.findViewById(R.id.layout_inside2);
            // The position is stored on the view's tag so the listener reads the current row even
            // after the view is recycled.
            contentView.setTag(position);
            contentView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    lookDetail(Integer.valueOf(String.valueOf(v.getTag())), listData);
                }
            });
            return v;
        }

        /**
         * The row's type decides whether the photo area shows. Any exception while reading it is
         * printed so binding still completes.
         */
        private void setViewVisibility(View v, int index) {
            try {
                if (listData.size() == 0) {

                } else {
                    int type = Integer
                            .valueOf(String.valueOf(listData.get(index).get(
                                    "KeyType")));
                    if (type == Medium.MediumType.EMOTION.ordinal()) {
                        v.findViewById(R.id.layout_photo).setVisibility(
                                View.GONE);
                    } else {
                        v.findViewById(R.id.layout_photo).setVisibility(
                                View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows or hides the footer spinner; hiding it also tells the list that loading has finished.
     */
    private void updateFootViewStatus(boolean bLoadingVisible) {
        mFooterView.findViewById(R.id.foot_progressBar).setVisibility(
                bLoadingVisible ? View.VISIBLE : View.GONE);
        if (!bLoadingVisible) {
            listView.onLoadingFinish();
        }
    }

    /**
     * Loads the next page only while the footer is attached, which updateActivityView does only
     * after a full page.
     */
    private class DataLoader implements IDataLoader {
        public void loadMore() {
            if (listView.getFooterViewsCount() > 0) {
                requestUserActivity(false);
                // 加载更多进度条，处理完再显示。控制加载
                updateFootViewStatus(true);
            }
        }
    }

    /**
     * Tapping a row's head icon or title scrolls the list back to the header.
     */
    OnClickListener headClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            listView.setSelection(0);
        }
    };

    /**
     * Makes the pager loop: with two or more pages, the count is Integer.MAX_VALUE and positions
     * are reduced modulo the real page count. With zero or one page, the real count is used. The
     * same view instances serve every matching position.
     */
    class MyPagerAdapter extends PagerAdapter {
        private int childCount = 0;

        @Override
        public int getCount() {
            return pageViews.size() < 2 ? pageViews.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Records the current page count so getItemPosition returns POSITION_NONE for that many
         * attached items, forcing the pager to recreate them. It also reloads the images of the
         * current page.
         */
        @Override
        public void notifyDataSetChanged() {
            this.childCount = pageViews.size();
            updateImageView(pageIndex);

            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Each call uses up one forced recreation; once childCount reaches zero, the default
            // position handling applies.
            if (childCount > 0) {
                --childCount;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // With three or fewer pages, neighbouring positions can map to the same view, so
            // removing it here could take away a page still on screen. instantiateItem re-parents
            // views instead.
            if (pageViews.size() > 3) {
                int index = position % pageViews.size();
                ((ViewPager) container).removeView(pageViews.get(index));
            }
        }

        /**
         * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (pageViews.size() == 0) {
                return null;
            }

            // E.g. position 82 with 4 pages gives index 2. A view can have only one parent, so it
            // is first detached from wherever it was before being added.
            int index = position % pageViews.size();
            try {
                View child = pageViews.get(index);
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                ((ViewPager) container).addView(child, 0);
            } catch (Exception e) {
            }
            return pageViews.get(index);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

    }

    /**
     * Forces every grid cell to a gridtWidth square after the base adapter binds it.
     */
    class MyGridAdapter extends GridAdapter {

        public MyGridAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to, GridView gridView) {
            super(context, data, resource, from, to, gridView);
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.getLayoutParams().width = gridtWidth;
            v.getLayoutParams().height = gridtWidth;
            return v;
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Every dot is set to the selected drawable, then all but index % count are switched back.
         * With no dots, count is 0 and the loop is skipped. updateImageView runs before pageIndex
         * changes, so it can still find the previous page and reset it to the smaller image.
         */
        @Override
        public void onPageSelected(int index) {
            int count = imageViews.size();
            for (int i = 0; i < count; i++) {
                imageViews.get(i).setImageResource(R.drawable.label_0012);
                if ((index % count) != i) {
                    imageViews.get(i).setImageResource(R.drawable.label_0013);
                }
            }
            updateImageView(index);
            pageIndex = index;
        }
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem,
            int visibleItemCount, int totalItemCount) {
        // Off-screen means the view's top is below the screen bottom or its bottom is above the
        // screen top. Each section releases its bitmaps once on leaving and reloads once on
        // returning, as tracked by its flag.
        if (totalItemCount == 0) {
            return;
        }
        int[] location = new int[2];
        int screenHeight = DouDouYouApp.getInstance().getScreenHeight();
        viewPager.getLocationOnScreen(location);

        if (location[1] > screenHeight || location[1] + viewPager.getHeight() < 0) {
            if (!photoReleased) {
                photoReleased = true;
                this.clearPhotoCache();
            }
        } else {
            if (photoReleased) {
                photoReleased = false;
                // Reloading the pager goes through notifyDataSetChanged, which calls
                // updateImageView. The avatar is restored the same way initBasicInfo sets it.
                pageAdapter.notifyDataSetChanged();
                headiconView.setBackgroundResource(user.getGender() == 0 ? R.drawable.avatar_f
                        : R.drawable.avatar_m);
                String text = user.getUrl();
                if (text != null && !"".equals(text)) {
                    Utils.loadImage(headiconView, text, 100, true, false);
                }
            }
        }

        presentGridView.getLocationOnScreen(location);
        if (location[1] > screenHeight
                || location[1] + presentGridView.getHeight() < 0) {
            if (!giftReleased) {
                giftReleased = true;
                presentGridAdapter.releaseBitmapCache();
            }
        } else {
            if (giftReleased) {
                giftReleased = false;
                presentGridAdapter.notifyDataSetInvalidated();
            }
        }

        groupGridView.getLocationOnScreen(location);
        if (location[1] > screenHeight
                || location[1] + groupGridView.getHeight() < 0) {
            if (!groupReleased) {
                groupReleased = true;
                groupGridAdapter.releaseBitmapCache();
            }
        } else {
            if (groupReleased) {
                groupReleased = false;
                groupGridAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * The page at pageIndex gets its URL with "origin" replaced by "100", and the page at index
     * gets a cached bitmap when one is alive and not recycled. Otherwise the stale entry is
     * dropped and the "400" variant is loaded, cached under the original tag and set on that
     * page's view. Any exception, including a modulo by zero when there are no pages, is
     * swallowed.
     */
    private void updateImageView(int index) {
        try {
            int count = pageViews.size();
            int i = pageIndex % count;
            ImageView view = (ImageView) pageViews.get(i).findViewById(
                    PHOTO_ID);
            String tagObj = view.getTag().toString();
            // 先加载一个小图
            ImageLoader.getInstance().displayImage(tagObj.replace(
                    "origin",
                    String.valueOf(100)), view);

            i = index % count;
            final ImageView iv = (ImageView) pageViews.get(i)
                    .findViewById(PHOTO_ID);
            tagObj = iv.getTag().toString();
            final String cacheKey = tagObj;

            WeakReference<Bitmap> bitmapRef = bigBitmapCache.get(tagObj);

            if (bitmapRef != null && bitmapRef.get() != null
                    && !bitmapRef.get().isRecycled()) {
                iv.setImageBitmap(bitmapRef.get());
            } else {
                // The stale or recycled entry is removed before reloading so it cannot be returned
                // again.
                WeakReference<Bitmap> reference = bigBitmapCache.remove(tagObj);
                ImageLoader.getInstance().loadBitmap(
                        String.valueOf(tagObj).replace(
                                "origin",
                                String.valueOf(400)),
                        new ImageLoader.ImageCallback() {
                            public void imageLoaded(Bitmap bitmap,
                                    String imageUrl) {
                                // The callback captures the target view and its tag, so a load
                                // that finishes after the user swipes away still fills the page it
                                // was started for.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(
                                            bitmap);
                                    bigBitmapCache.put(cacheKey, bitmapRef);

                                    iv.setImageBitmap(bitmapRef.get());
                                }
                            }
                        }, true, false);
            }
        } catch (Exception e) {
        }

    }
}
