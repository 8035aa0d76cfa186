/*
 * Shows the signed-in user's own profile screen: a header with a swipeable pager of video covers
 * and photos, profile sections, small gift and group grids, and below them a paged list of the
 * user's posted media. On the first resume, UserTask fetches the user's details. On success it
 * redraws every section through initProInfo and then starts UserActivityTask for one page of 15
 * items, which updateActivityView turns into row maps for MyAdapter. Later resumes redraw from the
 * profile held by the app, with no request. Refresh actions, some push notices and results from
 * child screens restart this chain. The inherited bStopUpdate flag lets a back press make running
 * tasks drop their results, and scrolling frees or reloads header bitmaps as their views leave or
 * re-enter the screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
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

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAppResource;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IOnScrollCallback;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Gift;
import com.fenvovel.doudouyou.android.autonavi.utility.Gifts;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.Groups;
import com.fenvovel.doudouyou.android.autonavi.utility.Impression;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Medium;
import com.fenvovel.doudouyou.android.autonavi.utility.Mediums;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Settings;
import com.fenvovel.doudouyou.android.autonavi.utility.SimpleLoveInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.Tag;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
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
 * Implements IOnScrollCallback so that the list view reports scrolling back to onScroll, which
 * frees and restores header images. All state lives in this activity and is read by its inner
 * adapters, tasks and listeners.
 */
public class MeActivity extends AbstractCommonActivity implements IOnScrollCallback
{	
	
	/**
	 * View id given to the image view inside every pager page, whether video cover or photo, so
	 * clearPhotoCache and updateImageView can find that image inside any page.
	 */
	private final int PHOTO_ID = 1000;
	/**
	 * Gap in pixels between grid cells; it is also subtracted when gridWidth is derived in
	 * showPresent and showGroup.
	 */
	private int GRID_SEP = 5;
	/**
	 * Both grids show at most this many items, so each grid fills a single row.
	 */
	private int GRID_COLUMN_COUNT = 3;
	/**
	 * True until the first reloadResource call; that call fetches from the network, and later
	 * calls only redraw from cached data.
	 */
	private boolean isFirst = true;
	
	/**
	 * Set by initVideoCoverViews and read by initBasicInfo to add a video icon next to the age, so
	 * initProInfo must build the pages before the basic info.
	 */
	private boolean hasVideo = false;
	/**
	 * These three flags remember which header parts had their bitmaps freed by onScroll, so
	 * freeing and reloading each happen once per exit and re-entry rather than on every scroll
	 * event.
	 */
	private boolean photoReleased = false;
	private boolean giftReleased = false;
	private boolean groupReleased = false;
	/**
	 * Set when a video is tapped and cleared by handleBackKey; showPreviewVideoView opens the
	 * player only while it is true, so a download that finishes after a back press does not open
	 * the player.
	 */
	private boolean isNeedPreviewVideo = false;
	
	/**
	 * One-based page of the media list to request next; it goes up after each non-empty page and
	 * is reset to 1 by refreshes.
	 */
	private int pageNum = 1;
	/**
	 * Raw ViewPager position of the current page, not reduced by the page count; users reduce it
	 * with the modulo of pageViews.size().
	 */
	private int pageIndex = 0;
	/**
	 * Side length in pixels of a square grid cell, shared by both grid adapters; it keeps
	 * whichever value showPresent or showGroup computed last.
	 */
	private int gridWidth = 100;
	/**
	 * Ordinal of the LOVE_INFO_KEY section last tapped, read by editTextUserInfo to pick which
	 * text to hand to the editor.
	 */
	private int resetLoveInfoType = -1;
	/**
	 * Number of video cover pages at the front of pageViews, used to turn a pager index into an
	 * index among photos only.
	 */
	private int videoCount = 0;
	
	/**
	 * Session token sent with every request and appended to the web pages opened from onClick; it
	 * is filled on the first reloadResource.
	 */
	private String currentSession = "";
	
	private User user = null;
	private Handler handler = null;
	
	/**
	 * Loading row appended to the list only when more pages may exist; DataLoader tests for its
	 * presence before asking for another page.
	 */
	private View footerView = null;
	/**
	 * Holds the page indicator dots over the photo pager.
	 */
	private ViewGroup viewGroup = null;
	private ImageView headiconView;
	private TextView nameView = null;
	private ViewPager viewPager = null;
	private MyGridView presentGridView = null;
	private MyGridView groupGridView = null;
	private MyListView listView = null;
	
	private LayoutInflater layoutInflater = null;
	private LinearLayout profileInfoLayout = null;
	
	/**
	 * The list adapter reads listData, and the grid adapters read presetListData and
	 * groupListData; these lists are cleared and refilled in place, then the adapter is notified.
	 */
	private MyAdapter listAdapter = null;
	private MyGridAdapter presentGridAdapter = null;
	private MyGridAdapter groupGridAdapter = null;
	
	private MyPagerAdapter pageAdapter = null;
	/**
	 * Pages of the infinite pager: video covers first, then photos. MyPagerAdapter maps any pager
	 * position onto this list by modulo.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * Indicator dots, one per page, created only when there are at least two pages.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> presetListData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> groupListData = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Larger bitmaps for pager images keyed by image tag; weak references let the bitmaps be
	 * collected, and clearPhotoCache recycles those still alive.
	 */
	private HashMap<String, WeakReference<Bitmap>> bigBitmapCache = new HashMap<String, WeakReference<Bitmap>>();
	
	/**
	 * Builds the title bar and all views, but requests no data here; loading starts from onResume
	 * through reloadResource.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.initCustomerTitleView(R.layout.userprofile, R.string.title_my, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.btn_refresh);
		
		// Takes the user from the app's current profile; requestUserDetail reads this user's id,
		// so it must be set before the first resume.
		this.user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
		this.initControl();
		
		// Used by syncPushFresh to delay a VIP view refresh.
		this.handler = new Handler();
	}
	
	/**
	 * Inflates the profile header, sizes the photo pager square, and wires the list, both grids
	 * and all click targets; the data in each view is filled later by initProInfo.
	 */
	private void initControl()
	{		
		this.findViewById(R.id.iv_publish_feeling).setVisibility(View.VISIBLE);
		
		this.layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated separately and later added to the list as a header view, so it
		// scrolls together with the media rows.
		this.profileInfoLayout = (LinearLayout)layoutInflater.inflate(R.layout.profile_head, null);
		
		this.pageAdapter = new MyPagerAdapter();
		this.viewPager = (ViewPager) this.profileInfoLayout.findViewById(R.id.viewPages);
		this.viewPager.setAdapter(this.pageAdapter);
		
		int screenWidth = DouDouYouApp.getInstance().getScreenWidth();
		int screenHeight = DouDouYouApp.getInstance().getScreenHeight();

		View photosLayout = this.profileInfoLayout.findViewById(R.id.layout_top);
		// Makes the photo area a square whose side is the shorter screen side, for example 1080 on
		// a 1080 by 1920 screen, so it fits in either orientation.
		photosLayout.getLayoutParams().width = Math.min(screenWidth, screenHeight);
		photosLayout.getLayoutParams().height = photosLayout.getLayoutParams().width;
		
		this.viewGroup = (ViewGroup)this.profileInfoLayout.findViewById(R.id.viewGroup);
		// The indicator row spans the full width and is pinned to the top of its RelativeLayout
		// parent.
		RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		groupParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		this.viewGroup.setLayoutParams(groupParams);
		this.viewGroup.setPadding(10, 5, 10, 5);
        
        this.listView = (MyListView)this.findViewById(R.id.list_view);
		// The key array and the id array are matched by position, so KeyHeadUrl goes to
		// image_head, KeyTitle to text_titile, and so on; both arrays must keep the same length
		// and order.
		this.listAdapter = new MyAdapter(this, this.listData, 
	    		R.layout.item_user_activity,
	    		new String[]{"KeyHeadUrl", "KeyTitle", "KeyContent", "KeyImgPhoto", "Key_Add_Photo", "KeyTextPhoto", "KeyForm", "KeyCommentNum"}, 
	    		new int[]{R.id.image_head, R.id.text_titile, R.id.text_content, R.id.img_photo, R.id.img_add_photo, R.id.text_photo, R.id.text_from, R.id.text_comment_num}, 
	    		listView);
		
		// Added with isSelectable false so taps on the header do not count as list item clicks;
		// the header must be added before setAdapter.
		this.listView.addHeaderView(this.profileInfoLayout, null, false);
		this.listView.setDivider(this.getResources().getDrawable(R.color.find_page_separate_line));
		this.listView.setDividerHeight(1);
		this.listView.setAdapter(listAdapter);
		// The list calls DataLoader when the user scrolls to the end, calls mRefreshListener on
		// pull-to-refresh, and reports scrolling to onScroll.
		this.listView.setDataLoader(new DataLoader());
		this.listView.setonRefreshListener(mRefreshListener);
		this.listView.setOnScrollCallback(this);
		
		this.listAdapter.setIsNeedLoad(true);
		
		// The footer is inflated once and added or removed in updateActivityView; its tag lets it
		// be told apart from data rows.
		this.footerView = this.layoutInflater.inflate(R.layout.item_loading, null);
		this.footerView.setTag("load_more_tag");
		
		// This lookup and the ones after it are on the activity because, once the header is added
		// to the list, it belongs to the activity's view tree.
		this.headiconView = (ImageView)this.findViewById(R.id.headicon_view);

        this.nameView = (TextView)this.findViewById(R.id.text_name);
        this.nameView.setOnClickListener(this);
        
        this.findViewById(R.id.onstage_sep_line).setVisibility(View.GONE);
        
        this.findViewById(R.id.tool_bar).setVisibility(View.GONE);
        this.findViewById(R.id.modify_headicon_button).setOnClickListener(this);
        
        this.findViewById(R.id.layout_favorer).setOnClickListener(this);
        this.findViewById(R.id.layout_host).setOnClickListener(this);
        
        // Each love info section carries its LOVE_INFO_KEY ordinal as a tag, and onClick reads it
        // to decide which text to edit.
        View loveInfoView = this.findViewById(R.id.layout_declare);
        loveInfoView.setTag(LOVE_INFO_KEY.DECLARE_KEY.ordinal());
        loveInfoView.setOnClickListener(this);
        loveInfoView = this.findViewById(R.id.layout_life);
        loveInfoView.setTag(LOVE_INFO_KEY.LIFE_KEY.ordinal());
        loveInfoView.setOnClickListener(this);
        loveInfoView = this.findViewById(R.id.layout_emotion);
        loveInfoView.setTag(LOVE_INFO_KEY.EMOTION_KEY.ordinal());
        loveInfoView.setOnClickListener(this);
        loveInfoView = this.findViewById(R.id.layout_ideal);
        loveInfoView.setTag(LOVE_INFO_KEY.IDEAL_KEY.ordinal());
        loveInfoView.setOnClickListener(this);
        
        this.findViewById(R.id.layout_frd_comment).setOnClickListener(this);
        this.findViewById(R.id.layout_signature).setOnClickListener(this);
        this.findViewById(R.id.layout_tag).setOnClickListener(this);
        
        this.findViewById(R.id.layout_present).setOnClickListener(this);
        this.findViewById(R.id.layout_group).setOnClickListener(this);
        
        this.findViewById(R.id.noresult_label).setVisibility(View.GONE);
        
        // The decoded drawable is used only for its width, so the flag columns of the luck info
        // and impression sections match the icon.
        Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v460_ico118);
        int leftFlagWidth = flagBitmap.getWidth();
        
        this.findViewById(R.id.layout_luck_info_flag).getLayoutParams().width = leftFlagWidth;
        this.findViewById(R.id.layout_impression_flag).getLayoutParams().width = leftFlagWidth;
        
        this.presentGridView = (MyGridView)findViewById(R.id.present_grid);
		// Gift grid rows show an image and a count; MyGridAdapter squares each cell to gridWidth.
		this.presentGridAdapter = new MyGridAdapter(this, this.presetListData, 
				R.layout.item_profile_present,
		    	new String[] {"Key_Image", "Key_Text"},
		    	new int[] {R.id.img, R.id.text},
		    	this.presentGridView);
		
		this.presentGridView.setHorizontalSpacing(this.GRID_SEP);
		this.presentGridView.setVerticalSpacing(this.GRID_SEP);
		this.presentGridView.setNumColumns(this.GRID_COLUMN_COUNT);
		// A fully transparent selector hides the default press highlight on grid cells.
		this.presentGridView.setSelector(new ColorDrawable(0));
		
		this.presentGridView.setAdapter(this.presentGridAdapter);
		
		this.groupGridView = (MyGridView)findViewById(R.id.group_grid);
		// Group cells map only an image, so the text view in the shared cell layout gets no data.
		this.groupGridAdapter = new MyGridAdapter(this, this.groupListData, 
				R.layout.item_profile_present,
		    	new String[] {"Key_Image"},
		    	new int[] {R.id.img},
		    	this.groupGridView);
		
		this.groupGridView.setHorizontalSpacing(this.GRID_SEP);
		this.groupGridView.setVerticalSpacing(this.GRID_SEP);
		this.groupGridView.setNumColumns(this.GRID_COLUMN_COUNT);
		this.groupGridView.setSelector(new ColorDrawable(0));
		
		this.groupGridView.setAdapter(this.groupGridAdapter);
    }
	
	/**
	 * Redraws every profile section from the user now held in the app profile. Order matters:
	 * initPageViews sets hasVideo and must run before initBasicInfo reads it.
	 */
	public void initProInfo()
	{
		// Re-read because UserTask may have stored a newly fetched user object in the profile.
		this.user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
		
		TextView titleView = (TextView)this.findViewById(R.id.text_titile);
		titleView.setText(this.getString(R.string.user_number_title) + " " + user.getNumber());
		
		// Each init method reads from this.user and shows or hides its own section, so any one of
		// them can run alone, as onActivityResult does with initLoveQuestionInfo.
		this.initPageViews();
		this.initBasicInfo();
		this.initVipView();
		this.initUserFavorer();
		this.initUserConsumption();
		this.initHostInfo();
		this.initLoveQuestionInfo();
		this.initFriendImpression();
		this.initLocationView();
		this.initOtherInfo();
		this.showTagView();
		this.showPresent();
		this.showGroup();
		
		// Re-enables image loading that clearImage turned off on stop; the value -1 given to
		// setCurrentAllItem is left to ListAdapter to interpret.
		if(this.listAdapter != null)
		{
			this.listAdapter.setIsNeedLoad(true);
			this.listAdapter.setCurrentAllItem(-1);
		}
	}
	
	/**
	 * Removes images from all pager pages and the head icon, then recycles any larger bitmaps
	 * still held, so a later page change or redraw has to load them again.
	 */
	private void clearPhotoCache()
	{
		int cacheSize = this.pageViews.size();
		
		for(int i = 0; i < cacheSize; i++)
		{
			// Pages without a view with PHOTO_ID yield null and are skipped.
			View view = this.pageViews.get(i).findViewById(PHOTO_ID);
			if(view != null)
			{
				((ImageView)view).setImageResource(0);
				((ImageView)view).setImageBitmap(null);
				((ImageView)view).setBackgroundResource(0);
				((ImageView)view).setBackgroundDrawable(null);
			}
		}
		
		// The head icon is cleared together with the pager, and onScroll restores both when the
		// pager comes back into view.
		this.headiconView.setImageResource(0);
		this.headiconView.setImageBitmap(null);
		this.headiconView.setBackgroundResource(0);
		this.headiconView.setBackgroundDrawable(null);
		
		//清除大图的缓存
		Collection<WeakReference<Bitmap>> values = this.bigBitmapCache.values();
		for(WeakReference<Bitmap> item: values)
		{
			// Entries whose bitmap has already been collected return null and are skipped; the map
			// entries stay in place.
			Bitmap bitmap = item.get();
			if(bitmap != null && !bitmap.isRecycled())
			{
				// Recycled bitmaps are checked again with isRecycled in updateImageView before
				// reuse.
				bitmap.recycle();
			}
		}
	}
	
	private void initPageViews()
	{
		try
		{
			//清除原有的页
			this.pageIndex = 0;
			// The old pages are emptied and the pager is told to drop them before new pages are
			// added, so no view from an earlier build stays in the pager.
			this.clearPhotoCache();
			
			this.pageViews.clear();
			this.pageAdapter.notifyDataSetChanged();
			
			this.imageViews.clear();
			// Removes the old indicator dots; initPageIndicator builds a new set matching the new
			// page count.
			this.viewGroup.removeAllViews();
			
			//初始化视频
			this.initVideoCoverViews();
			
			//初始化图片
			this.initUserPhotoViews();
			
			//初始化页索引
			this.initPageIndicator();

			// Pages are built in this order: video covers first, then photos, then dots. The photo
			// index passed in showLuckImagePage depends on videos coming first.
			this.viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			
			// Replaces the page change listener on every rebuild.
			int size = this.pageViews.size();
			
			// With two or more pages getCount is Integer.MAX_VALUE. Starting far from position 0
			// lets the user swipe backwards from the first page.
			if(size > 1)
			{
				// Example: with 4 pages and pageIndex reset to 0 this selects position 0 % 4 + 80
				// = 80, and 80 % 4 = 0 maps back to the first page.
				this.viewPager.setCurrentItem(this.pageIndex % size + size * 20);
			}
			else
			{
				this.viewPager.setCurrentItem(0);
			}
			
			// The second notify also calls updateImageView for the selected page, so its larger
			// image starts loading.
			this.pageAdapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one pager page per video whose status is Approved. The status, cover and download URL
	 * arrays are read by the same index, so they are expected to have the same length.
	 */
	private void initVideoCoverViews()
	{
		// Reset first because videoCount counts the cover pages in this build only.
		this.videoCount = 0;
		int[] videoStatus = this.user.getVideoStatus();
		String[] videoCoverUrls = this.user.getVideoPhotos();
		String[] videoDownUrls = this.user.getVideos();
		
		// Without statuses no video pages are added, and hasVideo keeps its value from the last
		// build.
		if(videoStatus == null)
		{
			return;
		}
		
		int size = videoStatus.length;
		
		boolean isHadApprovedVideo = false;
		
		for(int i = 0; i < size; i++)
		{
			int status = videoStatus[i];
			// Videos whose status is not Approved get no page and do not count toward videoCount.
			if(status == Medium.MediaStatus.Approved.ordinal())
			{
				isHadApprovedVideo = true;
				RelativeLayout layout = new RelativeLayout(this);
				
				RelativeLayout.LayoutParams videoCoverLayout = new RelativeLayout.LayoutParams(
	    				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				videoCoverLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				ImageView photoView = new ImageView(this);
				photoView.setId(PHOTO_ID);
				photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The cover URL is also stored as the tag, which updateImageView reads to load the
				// larger version.
				photoView.setTag(videoCoverUrls[i]);
				Utils.loadImage(photoView, videoCoverUrls[i], 100, false, false);

				layout.addView(photoView, videoCoverLayout);
				
				// A play icon is centred over the cover, which fills the page with center-crop
				// scaling.
				ImageView playButton = new ImageView(this);
				playButton.setImageResource(R.drawable.v464_video_play_button);
				
				RelativeLayout.LayoutParams playButtonLayout = new RelativeLayout.LayoutParams(
	    				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				playButtonLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				layout.addView(playButton, playButtonLayout);
				
				// The page layout carries the download URL, which videoClickListener reads back on
				// tap.
				layout.setTag(videoDownUrls[i]);
				layout.setOnClickListener(this.videoClickListener);
				
				this.pageViews.add(layout);
				this.pageAdapter.notifyDataSetChanged();
				
				this.videoCount += 1;
			}
		}
		
		// True if at least one approved video produced a page.
		this.hasVideo = isHadApprovedVideo;
	}
	
	/**
	 * Reads the download URL from the tapped page's tag, which initVideoCoverViews set.
	 */
	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			String videoDownUrl = v.getTag().toString();
			downVideoAndPlay(videoDownUrl);
		}
	};
	
	/**
	 * Opens the player at once if the video is already stored on the device; otherwise it shows
	 * the loading view, downloads the file, and opens the player from the download callback.
	 */
	private void downVideoAndPlay(final String videoDownUrl)
	{
		// Set before any download starts; handleBackKey clears it, and showPreviewVideoView checks
		// it before starting the player.
		this.isNeedPreviewVideo = true;
    	
		IAppResource resource = DouDouYouApp.getInstance().getResourceCommon();
		
		if (resource.isExistMediaResurce(videoDownUrl))
    	{
    		this.showPreviewVideoView(videoDownUrl);
    	}
    	else
    	{
    		this.setLoadingView();
    		
    		AsyncMediaLoader mediaLoader = new AsyncMediaLoader();
    		// The callback ignores its url argument and uses the captured videoDownUrl, so it
    		// refers to the video that was tapped.
    		mediaLoader.loadMedia(videoDownUrl, new AsyncMediaLoader.MediaCallback() {
				
    			@Override
    			public void mediaLoaded(String url)
    			{
    				showPreviewVideoView(videoDownUrl);
    			}
    		}, false);
    	}
	}
	
	/**
	 * Works out the local file path for the URL and starts VideoPreviewActivity with it, but only
	 * if the preview is still wanted.
	 */
	private void showPreviewVideoView(final String videoDownUrl)
	{
		// The loading view is hidden even when the preview is not started, so a cancelled download
		// does not leave the spinner showing.
		this.hideLoadingView();
    	String videoFilePath = Utils.getMediaSDpath(videoDownUrl);
    	
        Intent intent = new Intent(this, VideoPreviewActivity.class);
    	intent.putExtra(VideoPreviewActivity.INTENT_KEY_VIDEO_PATH, videoFilePath);
    	
    	if(this.isNeedPreviewVideo)
		{
			this.startActivity(intent);
		}	
	}
	
	/**
	 * Adds the photo pages after the video pages. The first page always uses the user's head icon
	 * URL, and each later index needs a non-empty URL and status 2.
	 */
	private void initUserPhotoViews()
	{
		String[] photos = this.user.getPhotos();
		
		if(photos == null)
		{
			// When the server sent no photos, five empty slots are written back to the user so
			// later code such as showLuckImagePage can index the arrays without a null check.
			photos = new String[]{"", "", "", "", ""};
			this.user.setPhotos(photos);
		}
		
		int[] photoStatus = this.user.getPhotoStatus();
		
		if(photoStatus == null)
		{
			// Default statuses are all 0, so none of the empty slots passes the status 2 test
			// below.
			photoStatus = new int[] { 0, 0, 0, 0, 0, };
			this.user.setPhotoStatus(photoStatus);
		}
		
		String url = "";
		int size = photos.length;
		for(int i = 0; i < size; i++)
		{
			// Index 0 takes user.getUrl() instead of photos[0], so the first page is added even
			// when the head icon URL is empty and then shows the default drawable.
			if(i == 0)
			{
				url = user.getUrl();
			}
			else if("".equals(photos[i]) || i >= photoStatus.length || photoStatus[i] != 2)
			{
				// Skips empty slots, slots without a matching status entry, and any status other
				// than 2. For example, photos {"a","","c"} with statuses {2,2,0} give only the
				// index 0 page.
				continue;
			}
			else
			{
				url = photos[i];
			}
			
			LinearLayout layout = new LinearLayout(this);
	        ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
	        ImageView photoView = new ImageView(this);
	        photoView.setId(PHOTO_ID);
	        // The tag holds the base URL; updateImageView later replaces the text "origin" in it
	        // with a size to load the larger or smaller image.
	        photoView.setTag(url);
	        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        // The default picture shows until loading finishes, and it stays if the URL is empty.
	        photoView.setImageResource(R.drawable.v460_profile_photo_default);
	        photoView.setOnClickListener(this.photoClickListener);
	        
	        if(!"".equals(url))
		    {
	        	Utils.loadImage(photoView, url, 100, false, false);
		    }
	        
			layout.addView(photoView, ltp);
			
			// Each page shares photoClickListener, which opens the photo viewer at the current
			// pager position.
			this.pageViews.add(layout);
			this.pageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Draws one dot per page only when there are at least two pages. The dot at pageIndex is the
	 * selected one, and the last dot also gets right padding to close the row.
	 */
	private void initPageIndicator()
	{
		int pageSize = this.pageViews.size();
		
		// The pageSize > 1 test is part of the loop condition, so with zero or one page no dots
		// are made and imageViews stays empty.
		for(int i = 0; i < pageSize && pageSize > 1; i++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if(i == pageSize - 1)
			{
				imageView.setPadding(10, 10, 10, 10);
			}
			else
			{
				imageView.setPadding(10, 10, 0, 10);
			}
			
			// label_0012 marks the selected page and label_0013 the others, matching
			// onPageSelected.
			imageView.setImageResource(i == this.pageIndex ? R.drawable.label_0012 : R.drawable.label_0013);
			this.imageViews.add(imageView);

			this.viewGroup.addView(imageView);
		}
	}
	
	/**
	 * Fills the name row, head icon, last login text and age line, and shows the room entry only
	 * when the user has a round id other than -1.
	 */
	private void initBasicInfo()
	{
		View toolLayout = this.findViewById(R.id.layout_tool);
		if (user.getRoundId() != -1)
        {
			toolLayout .setVisibility(View.VISIBLE);

			View enterRoomView = this.findViewById(R.id.onstage_view);
			// The user id stored here is parsed back with Long.parseLong in onClick to open the
			// room screen.
			enterRoomView.setTag(user.getId());
			enterRoomView.setOnClickListener(this);
        }
		else
		{
			toolLayout.setVisibility(View.GONE);
		}
		
		// The gender drawable is set as the background, so it shows behind or instead of the
		// loaded head icon; a gender of 0 picks the f avatar.
		this.headiconView.setBackgroundResource(this.user.getGender() == 0 ? R.drawable.avatar_f : R.drawable.avatar_m);
        String text = this.user.getUrl();
        if(text != null && !"".equals(text))
        {
        	Utils.loadImage(this.headiconView, text, 100, true, false);
        }
        
        SystemSettings setting = DouDouYouApp.getInstance().getSystemSettings();
		// The system settings value is added to every server timestamp shown, and 0 is used when
		// no settings are loaded, for example loginTime 1000 plus offset 50 is shown as 1050.
		long timeOffset = (setting == null ? 0 : setting.getDatetime());
        ((TextView)this.findViewById(R.id.text_logintime))
        	.setText(Utils.TimeToShow(this.user.getLoginTime() + timeOffset) + this.getString(R.string.title_signin));
        ((TextView)this.findViewById(R.id.text_logintime))
        	.setTextColor(Utils.getTimeColor(this.user.getLoginTime() + timeOffset));
        
        // The edit drawable on the right of the name marks it as tappable; onClick opens the name
        // screen.
        this.nameView.setText(user.getNickname());
        this.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
        		R.drawable.v464_profile_editor_002, 0);
        
        // The left icon follows gender, and the right icon shows only when hasVideo was set by the
        // page build.
        TextView ageView = (TextView)this.findViewById(R.id.text_age);
        ageView.setCompoundDrawablesWithIntrinsicBounds(
        		(this.user.getGender() == 1 ? R.drawable.s450_ico006 : R.drawable.s450_ico005), 0,
        		(this.hasVideo ? R.drawable.v464_profile_video_002 : 0), 0);
        ageView.setText(Utils.getUserAgeDescription(this.user.getBirthday(), this.user.getHeight(), 
        		this.user.getConstellation(), this.user.getLocation()));
	}
    
    /**
     * Shows the host row and its separator only when the user has a moderator record, filling in
     * the flag and the experience value.
     */
    private void initHostInfo()
    {
    	View sepView = this.findViewById(R.id.host_sep_line);
    	View hostLayout = this.findViewById(R.id.layout_host);
    	hostLayout.setOnClickListener(this);
    	
    	
    	if (this.user.getModerator() != null)
        {
            long expValue = this.user.getModerator().getExp();
            ((TextView)findViewById(R.id.text_host_flag)).setText(Utils.StringToCharSequence(Utils.getHostFlag(expValue)));
            ((TextView)findViewById(R.id.text_host)).setText(String.valueOf(expValue));
            
            hostLayout.setVisibility(View.VISIBLE);
        	sepView.setVisibility(View.VISIBLE);
        }
    	else
    	{
    		hostLayout.setVisibility(View.GONE);
        	sepView.setVisibility(View.GONE);
    	}
    }
	
	/**
	 * Fills the basic info section and the four love info sections, then sets the authentication
	 * flag and warning. The basic info text is built only when all seven checked profile fields
	 * are complete.
	 */
	private void initLoveQuestionInfo()
	{
		View parentView = this.findViewById(R.id.layout_basic_info);
		// notCompleteItems counts missing fields; a count above 0 leaves the text empty, so
		// initLuckInfoItem shows the prompt with the number of items still to fill in.
		int count = this.notCompleteItems();
		String text = "";
		
		if(count > 0)
		{
			text = "";
		}
		else
		{
			// Builds up to three lines: education, work, and income or a default text, joined with
			// newlines only between non-empty parts.
			StringBuilder strBasicInfo = new StringBuilder();
			
			String educational = Utils.getUserEducationDescription(Utils.getEducational(this.user.getEducation()), this.user.getCollege());
			if(!"".equals(educational))
			{
				strBasicInfo.append(educational);
			}
			
			// An industry group with id 1 is treated like no group, so only the company text is
			// passed on.
			String work = this.user.getIndustryGroup() == null ? "" : 
				this.user.getIndustryGroup().getId() == 1 ? "" : this.user.getIndustryGroup().getName();
			work = Utils.getUserWorkDescription(work, this.user.getCompany());
			if(!"".equals(work))
			{
				strBasicInfo.append(strBasicInfo.length() > 0 ? "\n" : "").append(work);
			}
			
			String incoming = Utils.getUserIncoming(Utils.getIncoming(this.user.getIncome()), 
					Utils.getWealth(this.user.getWealth()));
			if(!"".equals(incoming))
			{
				strBasicInfo.append(strBasicInfo.length() > 0 ? "\n" : "").append(incoming);
			}
			else
			{
				// When neither income nor wealth yields text, the line falls back to the default
				// string used elsewhere for empty fields.
				strBasicInfo.append(strBasicInfo.length() > 0 ? "\n" : "").append(this.getString(R.string.user_company_default));
			}
			
			text = strBasicInfo.toString().trim();
		}
		
		// A restCount of count is passed only for basic info; the love info sections pass -1
		// because their prompt has no count.
		this.initLuckInfoItem(parentView, text, LOVE_INFO_KEY.BASIC_INFO.ordinal(), count);
		
		// A null applicant makes all four love info texts empty, so each section shows its input
		// prompt.
		SimpleLoveInfo loveInfo = this.user.getLoveFateApplicant();
		
		parentView = this.findViewById(R.id.layout_declare);
		text = loveInfo == null ? "" : loveInfo.getDeclaration();
		this.initLuckInfoItem(parentView, text, LOVE_INFO_KEY.DECLARE_KEY.ordinal(), -1);
		
		parentView = this.findViewById(R.id.layout_life);
		text = loveInfo == null ? "" : loveInfo.getLifeHistory();
		this.initLuckInfoItem(parentView, text, LOVE_INFO_KEY.LIFE_KEY.ordinal(), -1);
		
		parentView = this.findViewById(R.id.layout_emotion);
		text = loveInfo == null ? "" : loveInfo.getEmotionalHistory();
		this.initLuckInfoItem(parentView, text, LOVE_INFO_KEY.EMOTION_KEY.ordinal(), -1);
		
		parentView = this.findViewById(R.id.layout_ideal);
		text = loveInfo == null ? "" : loveInfo.getIdealMate();
		this.initLuckInfoItem(parentView, text, LOVE_INFO_KEY.IDEAL_KEY.ordinal(), -1);
		
		// Authentication value 1 picks the filled flag and hides the warning; any other value
		// shows the warning.
		this.findViewById(R.id.layout_luck_info_flag).setBackgroundResource(
				this.user.getIsLoveFateAuthenticate() == 1 ? R.drawable.v460_ico017 : R.drawable.v460_ico117);
		this.findViewById(R.id.luck_info_warning).setVisibility(
				this.user.getIsLoveFateAuthenticate() == 1 ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Sets up one section row from its key and text. Empty text shows an italic grey prompt built
	 * from the section label, and non-empty text shows the label in small blue type with the text
	 * below it.
	 */
	private void initLuckInfoItem(View parentView, String loveInfo, int loveItemKey, int restCount)
	{	
		// The arrow is shown on every section because each row opens an editor or a detail screen.
		parentView.findViewById(R.id.arrow_view).setVisibility(View.VISIBLE);
    	TextView topView = (TextView)parentView.findViewById(R.id.text_top);
    	TextView midView = (TextView)parentView.findViewById(R.id.text_mid);
    	
        int resId = 0;
        
    	// The key is compared against enum ordinals; the ideal mate label depends on gender, so 0
    	// and any other value pick different question strings.
    	if(loveItemKey == LOVE_INFO_KEY.DECLARE_KEY.ordinal())
    	{
    		resId = R.string.reset_profile_intention_info_label;
    	}
    	else if(loveItemKey == LOVE_INFO_KEY.LIFE_KEY.ordinal())
    	{
    		resId = R.string.life_history_label;
    	}
    	else if(loveItemKey == LOVE_INFO_KEY.EMOTION_KEY.ordinal())
    	{
    		resId = R.string.emotion_history_label;
    	}
    	else if(loveItemKey == LOVE_INFO_KEY.IDEAL_KEY.ordinal())
    	{
    		if(this.user.getGender() == 0)
    		{
    			resId = R.string.reset_profile_question4;
    		}
    		else
    		{
    			resId = R.string.reset_profile_question3;
    		}
    	}
    	else if(loveItemKey == LOVE_INFO_KEY.BASIC_INFO.ordinal())
    	{
    		resId = R.string.user_profile_basic_info;
    	}
    	else
    	{
    		// An unknown key leaves the row untouched, including its tag and click listener.
    		return;
    	}
    	
    	// A null text is not equal to the empty string, so it takes the filled branch below.
    	if("".equals(loveInfo))
    	{
    		String labelStr = MessageFormat.format(this.getString(R.string.user_profile_input_luck_info), 
    				this.getString(resId));
    		
    		// Basic info replaces the generic label with its own label and adds a second line with
    		// the number of missing items.
    		if(loveItemKey == LOVE_INFO_KEY.BASIC_INFO.ordinal())
    		{
    			labelStr = MessageFormat.format(this.getString(R.string.user_profile_input_luck_info), 
    					this.getString(R.string.reset_profile_basic_info_label));
    			
    			String hintStr = MessageFormat.format(this.getString(R.string.user_profile_basic_info_uncomplete_hint), restCount);
    			SpannableString hintSpan = new SpannableString(labelStr + "\n" + hintStr);
    			// The span covers only the hint. For example, a label of 10 characters and a hint
    			// of 6 give a string of 17, and the span runs from 11 to 17 at 12 dip.
    			hintSpan.setSpan(new AbsoluteSizeSpan(12, true), hintSpan.length() - hintStr.length(), 
    					hintSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			topView.setText(hintSpan);
    		}
    		else
    		{
    			topView.setText(labelStr);
    		}
    		
        	// The prompt style overrides any style left from a filled state, because the same
        	// views are redrawn on each refresh.
        	topView.setTextSize(16);
        	topView.setTextColor(0xff959595);
        	topView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        	midView.setVisibility(View.GONE);
    	}
    	else
    	{
    		// Restores the normal label style so a section that was empty before shows correctly
    		// once filled.
    		topView.setText(resId);
    		topView.setTextSize(12);
    		topView.setTextColor(0xff0691eb);
    		topView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    		midView.setText(loveInfo);
    		midView.setVisibility("".equals(loveInfo) ? View.GONE : View.VISIBLE);
    	}
    	
    	// The tag is set again here, so sections redrawn after editing keep the key that onClick
    	// reads.
    	parentView.setTag(loveItemKey);
    	parentView.setOnClickListener(this);
	}
	
	/**
	 * Shows the location row from the user's location or, when the user has none, from the city
	 * and street kept in shared storage; a footprint setting of 2 hides the row.
	 */
	private void initLocationView()
	{
		LinearLayout locationLayout = (LinearLayout)this.findViewById(R.id.layout_location);
		ImageView separateLine = (ImageView)this.findViewById(R.id.location_sep_line);
		
		// A default Settings object is stored on the user so that getFootprint can be read without
		// a null check later on.
		if(this.user.getSettings() == null)
		{
			this.user.setSettings(new Settings());
		}
		
		if(this.user.getSettings().getFootprint() == 2)
		{
			locationLayout.setVisibility(View.GONE);
			if(separateLine != null)
			{
				separateLine.setVisibility(View.GONE);
			}
		}
		else
		{
			StringBuilder strBuf = new StringBuilder();
			Location location = this.user.getLocation();
			
			// City and street are joined with no separator; a location whose city is empty adds
			// nothing here.
			if(location != null && !"".equals(location.getCity()))
			{
				strBuf.append(location.getCity()).append(location.getStreet());
			}
			else if(location == null)
			{
				// Used only when the user has no location at all; each value is added only when it
				// is not empty.
				String city = ShareStoreProcess.getInstance().getCommonDataByKey("city");
				String street = ShareStoreProcess.getInstance().getCommonDataByKey("street");
				if(city.length() > 0)
				{
					strBuf.append(city);
				}
				if(street.length() > 0)
				{
					strBuf.append(street);
				}
			}
			
			// Any collected text makes the row visible; with no text the row stays visible only
			// when the location has a coordinate, and it then shows empty text.
			if(strBuf.length() > 0)
			{
				locationLayout.setVisibility(View.VISIBLE);
				((TextView)this.findViewById(R.id.text_location)).setText(strBuf.toString());
				if(separateLine != null)
				{
					separateLine.setVisibility(View.VISIBLE);
				}
			}
			else if(location == null || location.getCoordinate() == null)
			{
				locationLayout.setVisibility(View.GONE);
				if(separateLine != null)
				{
					separateLine.setVisibility(View.GONE);
				}
			}
			else
			{
				((TextView)this.findViewById(R.id.text_location)).setText("");
				locationLayout.setVisibility(View.VISIBLE);
				if(separateLine != null)
				{
					separateLine.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Fills the visitor count and the signature, using the default text when the signature is null
	 * or empty.
	 */
	private void initOtherInfo()
	{
		((TextView)findViewById(R.id.text_visit)).setText(MessageFormat.format(this.getString(R.string.user_visitor_count), 
				String.valueOf(user.getViewSize())));
		
		TextView signatureView = (TextView)findViewById(R.id.text_signature);
		// The signature is trimmed before conversion, so surrounding spaces do not show.
		if(this.user.getSignature() != null && !"".equals(this.user.getSignature()))
		{
			signatureView.setText(Utils.StringToCharSequence(this.user.getSignature().trim()));
		}
		else
		{
			signatureView.setText(R.string.user_company_default);
		}
	}
	
	/**
	 * Every photo page shares this listener, which opens the photo viewer at the current pager
	 * position.
	 */
	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			showLuckImagePage();
		}
	};
	
	//跳转到查看大头贴页面  
	  
    private void showLuckImagePage() {  
        //获取大头贴信息  
    	ArrayList<String> list = new ArrayList<String>();
    	// Gathers the same photo URLs that initUserPhotoViews showed, with index 0 taken from the
    	// head icon URL, and opens ImagePageActivity at the matching photo; nothing opens when the
    	// list is empty.
    	String[] photos = this.user.getPhotos();
    	int[] photoStatus = this.user.getPhotoStatus();
		
    	for(int i = 0; i < photos.length; i++)
    	{
    		// Unlike the page build, an empty head icon URL is left out of the list here.
    		if(i == 0)
    		{
    			if(!"".equals(this.user.getUrl()))
    			{
    				list.add(this.user.getUrl());
    			}
    		}
    		else if("".equals(photos[i]) || i >= photoStatus.length || photoStatus[i] != 2)
    		{
    			continue;
    		}
    		else
    		{
    			list.add(photos[i]);
    		}
    	}
    	
    	// The viewer gets the URL list under key_object and a start position under key_frist.
    	if(list.size() > 0)
    	{
	        Intent intent = new Intent(this, ImagePageActivity.class);  
	        //初始化绑定的图片数据  
	        Bundle data = new Bundle();  
	        // The start position takes the raw pager index modulo the page count and subtracts the
	        // video pages in front. For example, 2 videos and 3 photos at pageIndex 63 give 63 % 5
	        // = 3 and 3 - 2 = 1, the second photo.
	        data.putStringArrayList("key_object", list);  
	        //设置当前选中的项  
	        data.putInt("key_frist", this.pageIndex % this.pageViews.size() - this.videoCount);  
	          
	        intent.putExtras(data);  
	        // 启动新的activity  
	        this.startActivity(intent);  
    	}
    }  
	
    /**
     * Shows the VIP row and its separator only when getVip returns 1; syncPushFresh calls this
     * again after a delay.
     */
    private void initVipView()
    {
    	View vipLayout = this.findViewById(R.id.layout_vip);
    	vipLayout.setOnClickListener(this);
    	
   		// The favorer separator is toggled with the VIP row, so it belongs to the VIP row rather
   		// than the favorer row.
   		if (this.user.getVip() == 1)
        {
   			vipLayout.setVisibility(View.VISIBLE);
   			this.findViewById(R.id.favorer_sep_line).setVisibility(View.VISIBLE);
        }
   		else
		{
   			vipLayout.setVisibility(View.GONE);
   			this.findViewById(R.id.favorer_sep_line).setVisibility(View.GONE);
		}
    }
    
    /**
     * Shows the favorer grade flag in large size and the raw favorer value; the row opens a web
     * page from onClick.
     */
    private void initUserFavorer()
    {
    	long favorerSize = this.user.getFavorerValue();
    	
    	View favorerLayout = this.findViewById(R.id.layout_favorer);
    	favorerLayout.setOnClickListener(this);
    	
    	((TextView)this.findViewById(R.id.favorer_icon)).
    		setText(Utils.StringToCharSequence(Utils.getFavorerFlag(this.user.getFavorerGrade(), 
    				ConstantUtil.FlagSize.large), this));
    	((TextView)this.findViewById(R.id.text_favorer)).setText(String.valueOf(favorerSize));
    }
    
    /**
     * Shows the consumption grade flag and the raw consumption number; the row opens a web page
     * from onClick.
     */
    private void initUserConsumption()
	{
		int consumption = this.user.getConsumption();
		
		View consumptionLayout = this.findViewById(R.id.layout_consumption);
		consumptionLayout.setOnClickListener(this);
		
		((TextView)this.findViewById(R.id.consumption_icon))
			.setText(Utils.StringToCharSequence(Utils.getRicherFlag(this.user.getConsumptionGrade()), this));
		
		((TextView)this.findViewById(R.id.text_consumption)).setText(String.valueOf(consumption));
	}
	
	/**
	 * Joins all tag names with single spaces, trims the result, and shows the default text when
	 * there are no tags.
	 */
	private void showTagView()
	{
		TextView tagView = (TextView)this.findViewById(R.id.text_tag);
		
		List<Tag> tagList = this.user.getTag();
        if(tagList != null && tagList.size() > 0)
        {
        	StringBuilder tagBuilder = new StringBuilder();
        	int size = tagList.size();
        	for(int i = 0; i < size; i++)
        	{
        		tagBuilder.append(tagList.get(i).getName()).append(" ");
        	}
        	
        	tagView.setText(tagBuilder.toString().trim());
        }
        else
        {
        	tagView.setText(R.string.user_company_default);
        }
	}
	
	/**
	 * Shows the gift section when the user has any gifts, with the total count and up to
	 * GRID_COLUMN_COUNT gift icons in a grid sized from the section width.
	 */
	private void showPresent()
	{
		View sepLine = this.findViewById(R.id.present_sep_line);
		View presentLayout = this.findViewById(R.id.layout_present);
		
		Gifts gifts = this.user.getGifts();
		
		// A null Gifts, a null list or an empty list all hide the section and its separator.
		if (gifts == null || gifts.getGifts() == null ||
				gifts.getGifts().size() == 0)
        {
			presentLayout.setVisibility(View.GONE);
			sepLine.setVisibility(View.GONE);
        }
		else
		{
			presentLayout.setVisibility(View.VISIBLE);
			sepLine.setVisibility(View.VISIBLE);
			
			((TextView)this.findViewById(R.id.text_present)).setText(String.valueOf(gifts.getCount()));
			
			// The grid is as wide as the section minus 130 dip; this uses the section's current
			// measured width, so it depends on layout having already run.
			int width = presentLayout.getWidth() - Utils.dip2px(130);
			
			this.presentGridView.getLayoutParams().width = width;
			// Example: width 600 with a 5 pixel gap and 3 columns gives (600 - 2 * 5) / 3 = 196
			// pixels per square cell, after integer division.
			this.gridWidth = (width - (this.GRID_COLUMN_COUNT - 1) * this.GRID_SEP) / this.GRID_COLUMN_COUNT;
			
			List<Gift> giftList = gifts.getGifts();
			int presentCount = giftList.size();
			// Caps the number of shown gifts at the column count, for example 7 gifts show 3 cells
			// while the text still shows the full count.
			presentCount = presentCount >= this.GRID_COLUMN_COUNT ? this.GRID_COLUMN_COUNT : presentCount;
			
			// Clearing and refilling the same list keeps the adapter bound to it.
			this.presetListData.clear();
			
			for (int i = 0; i < presentCount; ++i)
	        {
	        	Gift gift = giftList.get(i);
	        	
	            HashMap<String, Object> map = new HashMap<String, Object>();  
	    		map.put("Key_Image", gift.getIconWithoutDescription());
	    		map.put("Key_Image_default", R.drawable.v433_loading_gift);
	    		map.put("Key_Text", String.valueOf(gift.getCount()));
	    		
	    		this.presetListData.add(map);
	        }
			
			// Loading is turned back on because onStop or onScroll may have turned it off when
			// freeing the bitmaps.
			this.presentGridAdapter.setIsNeedLoad(true);
			this.presentGridAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same layout logic as showPresent for groups. It runs after showPresent, so its gridWidth is
	 * the value both grids use afterwards.
	 */
	private void showGroup()
	{
		View sepLine = this.findViewById(R.id.group_sep_line);
		View groupLayout = this.findViewById(R.id.layout_group);
		
		Groups groups = this.user.getGroups();
		
		if (groups == null || groups.getGroups() == null ||
				groups.getGroups().size() == 0)
        {
			groupLayout.setVisibility(View.GONE);
			sepLine.setVisibility(View.GONE);
        }
		else
		{
			groupLayout.setVisibility(View.VISIBLE);
			sepLine.setVisibility(View.VISIBLE);
			
			((TextView)this.findViewById(R.id.text_group)).setText(String.valueOf(groups.getCount()));
			
			// Uses the group section's own width, which may differ from the gift section's width.
			int width = groupLayout.getWidth() - Utils.dip2px(130);
			
			this.groupGridView.getLayoutParams().width = width;
			// Cells are sized only when the grid's getView runs, which happens after the notify
			// below.
			this.gridWidth = (width - (this.GRID_COLUMN_COUNT - 1) * this.GRID_SEP) / this.GRID_COLUMN_COUNT;
			
			List<Group> groupList = groups.getGroups();
			int groupCount = groupList.size();
			// At most GRID_COLUMN_COUNT group icons are shown; the count text shows the full
			// number.
			groupCount = groupCount >= this.GRID_COLUMN_COUNT ? this.GRID_COLUMN_COUNT : groupCount;
			
			this.groupListData.clear();
			
			for (int i = 0; i < groupCount; ++i)
	        {
	        	Group group = groupList.get(i);
	        	
	            HashMap<String, Object> map = new HashMap<String, Object>();  
	    		String url = group.getUrl();
	    		if(url != null && !"".equals(url))
	    		{
	    			// The text origin in the group URL is replaced with 100 before loading, with a
	    			// default head drawable shown until then.
	    			map.put("Key_Image", url.replace("origin", String.valueOf(100)));
	    			map.put("Key_Image_default", R.drawable.v470_mr_tou);
	    		}
	    		else
	    		{
	    			// A group without a URL gets a drawable id instead of a URL under the same
	    			// key, and no default entry.
	    			map.put("Key_Image", R.drawable.v433_loading_img);
	    		}
	    		
	    		// The group id is kept in the row map, although tapping the section opens the
	    		// whole group list.
	    		map.put("Key_Id", group.getGroupId());
	    		this.groupListData.add(map);
	        }
			
			this.groupGridAdapter.setIsNeedLoad(true);
			this.groupGridAdapter.notifyDataSetChanged();
		}
	}
    
    
    /**
     * Shows the latest friend impression when the user has one, or otherwise a prompt with the
     * number of impressions still needed out of 5, and switches the flag and warning to match.
     */
    private void initFriendImpression()
    {
    	Impression impression = this.user.getLatestFriendImpression();
    	TextView relationLabel =  (TextView)this.findViewById(R.id.text_relation);
    	TextView commentLabel =  (TextView)this.findViewById(R.id.text_comment);
    	TextView relationCountLabel =  (TextView)this.findViewById(R.id.text_count);
    	View hintView = this.findViewById(R.id.text_impression_hint);
    	View warningView =  this.findViewById(R.id.impression_warning);
    	View flagView =  this.findViewById(R.id.layout_impression_flag);
    	
    	// Both the flag value 1 and a non-null impression are needed; either one missing shows the
    	// prompt.
    	if(this.user.getIsHasFriendImpression() == 1 && impression != null)
    	{
    		relationLabel.setTextSize(14);
    		relationLabel.setText(impression.getRelation() + " " + impression.getCreator());
    		commentLabel.setText(impression.getDescription());
    		commentLabel.setVisibility(View.VISIBLE);
    		// The count line is empty when the impression count is 0.
    		relationCountLabel.setText(this.user.getFriendImpressionSize() > 0 ?
    				MessageFormat.format(this.getString(R.string.user_comment_count_hint), this.user.getFriendImpressionSize()) : "");
    		hintView.setVisibility(View.GONE);
    		warningView.setVisibility(View.GONE);
    		flagView.setBackgroundResource(R.drawable.v460_ico018);
    	}
    	else
    	{
    		relationLabel.setTextSize(14);
    		relationLabel.setText(R.string.user_comment_null_hint);
    		commentLabel.setVisibility(View.GONE);
    		// The missing number is 5 minus the impression count, for example 2 impressions give
    		// 3.
    		relationCountLabel.setText(MessageFormat.format(this.getString(
    				R.string.user_comment_count_not_enough_hint), 5 - this.user.getFriendImpressionSize()));
    		hintView.setVisibility(View.VISIBLE);
    		warningView.setVisibility(View.VISIBLE);
    		flagView.setBackgroundResource(R.drawable.v460_ico118);
    	}
    }
	
    /**
     * Loads or redraws the profile each time the screen comes back; exceptions from either step
     * are printed rather than thrown.
     */
    @Override
    protected void onResume()
    {
    	try
	    {
    		super.onResume();
    		this.reloadResource();
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
    }

    /**
     * Sets the list back to its first page and empties its rows before a full reload.
     */
    private void resetInit()
    {
        this.pageNum = 1;
        this.listData.clear();
    }

    /**
     * The first call takes the session and user from the app profile and requests fresh details,
     * which then chain to the media list. Later calls only redraw from memory after a 50 ms delay.
     */
    public void reloadResource()
    {
        // Without a profile the session is an empty string, and the request still goes out with
        // the user read in onCreate.
        if (isFirst)
        {
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            if (profile != null)
            {
            	this.currentSession = profile.getSessionToken();
                this.user = profile.getUser();
            }
            else
            {
            	this.currentSession = "";
            }
            
            // Scrolls to the top before the rows are cleared, so the list does not stay at a
            // position past the new data.
            this.listView.setSelection(0);
            resetInit();
            this.requestUserDetail(true);
        }
        else 
        {
        	// The redraw is posted 50 ms later rather than run inside onResume.
        	Handler handler = new Handler();
        	handler.postDelayed(new Runnable() {
				
				@Override
				public void run()
				{
					initProInfo();
				}
			}, 50);
        }
        // Cleared after either branch, so only the very first resume hits the network.
        isFirst = false;
    }
	
	/**
	 * Frees images while the screen is hidden but keeps the adapters' data, so onResume can redraw
	 * without a new request.
	 */
	@Override
	protected void onStop()
	{
		this.clearImage(false);
		super.onStop();
	}
	
	/**
	 * Frees list, grid and pager images. With isExit true the adapters release everything; with
	 * false they drop only cached bitmaps so they can reload later.
	 */
	private void clearImage(boolean isExit)
	{
		if(this.listAdapter != null)
		{
			this.listAdapter.setIsNeedLoad(false);
			
			// clearMemory on exit and clearListMap on stop are ListAdapter methods; their
			// difference is decided there.
			if(isExit)
			{
				this.listAdapter.clearMemory();
			}
			else
			{
				this.listAdapter.clearListMap();
			}
		}
		
		if(this.presentGridAdapter != null)
		{
			if(isExit)
			{
				this.presentGridAdapter.releaseAll();
			}
			else
			{
				this.presentGridAdapter.releaseBitmapCache();
			}
		}
		
		if(this.groupGridAdapter != null)
		{
			if(isExit)
			{
				this.groupGridAdapter.releaseAll();
			}
			else
			{
				this.groupGridAdapter.releaseBitmapCache();
			}
		}
		
		// Pager and head icon images are freed in both cases.
		this.clearPhotoCache();
	}

	/**
	 * Frees all adapter memory before the activity is torn down.
	 */
	@Override
	protected void onDestroy()
	{
		this.clearImage(true);
		super.onDestroy();
	}
    
	/**
	 * Adds one page of media rows returned by UserActivityTask, resets the list on page 1, and
	 * decides whether the load-more footer stays; it always ends by hiding the spinners.
	 */
	private void updateActivityView(Mediums mediums)
	{
		// Page 1 means a fresh load, so old rows are removed before new ones are added.
		if (this.pageNum == 1)
        {
            this.listData.clear();
            this.listAdapter.setCurrentAllItem(0);
        }

        // An empty page while connected removes the footer so no further pages are requested;
        // while offline a failure toast shows instead and the footer stays.
        if (mediums == null || mediums.getMediums() == null ||
        		mediums.getMediums().size() == 0)
        {
        	// pageNum is not increased for an empty page, so the next request asks for the same
        	// page again.
        	if(DouDouYouApp.getInstance().getCurrentConnectState())
        	{
        		try
    	        {
    	        	this.listView.removeFooterView(this.footerView);
    	        }
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        	else
        	{
        		Utils.showToast(this, this.getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
        	}
        }
        else
        {
    		List<Medium> mediumList = mediums.getMediums();
    		SystemSettings setting = DouDouYouApp.getInstance().getSystemSettings();
    		long timeOffset = (setting == null ? 0 : setting.getDatetime());
        	
            // Rows whose type has no title template or which fail to convert come back null from
            // getItemMap and are left out.
            for (int i = 0; i < mediumList.size(); ++i)
            {
                Medium medium = mediumList.get(i);
                HashMap<String, Object> map = this.getItemMap(medium, timeOffset);
                if(map != null)
                {
                	this.listData.add(map);
                }
            }
            
            // Removing before adding keeps at most one footer even when a page is loaded twice.
            try
	        {
            	this.listView.removeFooterView(this.footerView);
	        }
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
            
            // A full page of 15, the size requested in requestUserActivity, may mean more pages
            // exist; a shorter page ends paging.
            if(mediumList.size() >= 15)
            {
            	this.listView.addFooterView(this.footerView);
            }
            this.pageNum++;
        }

        // The adapter is told the new row count and loading is turned back on after a clearImage
        // call.
        this.listAdapter.setIsNeedLoad(true);
        this.listAdapter.setCurrentAllItem(this.listData.size());

        this.hideLoadingView();
        this.listView.onRefreshComplete();
	}
	
	/**
	 * Turns one media item into a row map for MyAdapter, filling title, avatar, time and source,
	 * and the keys for its type. It returns null for types without a template or when any step
	 * throws.
	 */
	private HashMap<String, Object> getItemMap(Medium medium, long timeOffset)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		try
		{
			int mediumType = medium.getMediumType();
			String temp = getShareTitle(mediumType);
			// An empty template means the type is not shown, and the row is dropped.
			if("".equals(temp))
			{
				map = null;
			}
			else
			{
				// The sender placeholder in the template is replaced with the nickname wrapped in
				// a font tag, so the list view renders it as markup.
				map.put("KeyTitle", temp.replace("{sender}", "<font color=\"0x2C2C2C\">" + this.user.getNickname() + "</font>"));
				map.put("KeyUserId", medium.getCreator().getId());
				String headIcon = medium.getCreator().getUrl();
		    	// A creator without a head URL gets a gender drawable id under KeyHeadUrl;
		    	// otherwise the URL, with origin replaced by 64, goes there, with the drawable as
		    	// fallback.
		    	if("".equals(headIcon))
		    	{
		    		map.put("KeyHeadUrl", medium.getCreator().getGender() == 1 ? 
		    				R.drawable.avatar_m : R.drawable.avatar_f);
		    	}
		    	else
		    	{
		    		map.put("KeyHeadUrl_default", medium.getCreator().getGender() == 1 ? 
		    				R.drawable.avatar_m : R.drawable.avatar_f);
		    		map.put("KeyHeadUrl", headIcon.replace("origin", String.valueOf(64)));
		    	}
		    	
		    	map.put("KeyImgPhoto_default", R.drawable.v433_loading_img);
		    	
		    	long createTime = medium.getCreateTime();
		    	// Time and source are added only for a positive create time; a missing city adds
		    	// an empty string at the end.
		    	if(createTime > 0)
		    	{
		    		String time = Utils.TimeToShow(createTime + timeOffset);
		    		String s = (medium.getLocation() == null || medium.getLocation().getCity() == null) ? "" : medium.getLocation().getCity();
		    		map.put("KeyForm", time + " " + 
		    				Utils.getPlatformType(medium.getFromClient()) + " " +
		    				s);
		    	}
		    	
		    	String commentNum = "";
		    	map.put("KeyType", mediumType);
		    	// Video and photo rows fill the image, description and counts; video rows also add
		    	// a play icon over the image.
		    	if(mediumType == Medium.MediumType.VIDEO.ordinal())
		    	{    		
		    		map.put("Key_Add_Photo", R.drawable.v464_video_play_icon);
		    		
		    		map.put("KeyImgPhoto", medium.getUrl() == null ? "" : medium.getUrl().replace("origin", String.valueOf(200)));
			    	map.put("KeyTextPhoto", medium.getDescription());
			    	map.put("KeyId", medium.getId());
			    	if(medium.getCommentsSize() > 0)
			    	{
			    		commentNum = MessageFormat.format(this.getString(R.string.event_comment_number), 
			    				String.valueOf(medium.getCommentsSize()));
			    	}
			    	
			    	if(medium.getFavorerSize() > 0)
			    	{
			    		commentNum += " " + MessageFormat.format(this.getString(R.string.event_favorite_number), 
				    			String.valueOf(medium.getFavorerSize()));
			    	}
			    	
			    	map.put("KeyCommentNum", commentNum);
		    	}
		    	else if(mediumType == Medium.MediumType.PHOTO.ordinal())
		    	{
		    		map.put("KeyImgPhoto", medium.getUrl() == null ? "" : medium.getUrl().replace("origin", String.valueOf(200)));
			    	map.put("KeyTextPhoto", medium.getDescription());
			    	map.put("KeyId", medium.getId());
			    	if(medium.getCommentsSize() > 0)
			    	{
			    		commentNum = MessageFormat.format(this.getString(R.string.event_comment_number), 
			    				String.valueOf(medium.getCommentsSize()));
			    	}
			    	
			    	if(medium.getFavorerSize() > 0)
			    	{
			    		commentNum += " " + MessageFormat.format(this.getString(R.string.event_favorite_number), 
				    			String.valueOf(medium.getFavorerSize()));
			    	}
			    	
			    	map.put("KeyCommentNum", commentNum);
		    	}
		    	else if(mediumType == Medium.MediumType.EMOTION.ordinal())
		    	{
		    		map.put("KeyContent", medium.getDescription());
			    	map.put("KeyId", medium.getId());
			    	
			    	if(medium.getCommentsSize() > 0)
			    	{
			    		commentNum = MessageFormat.format(this.getString(R.string.event_comment_number), 
			    				String.valueOf(medium.getCommentsSize()));
			    	}
			    	
			    	if(medium.getFavorerSize() > 0)
			    	{
			    		commentNum += " " + MessageFormat.format(this.getString(R.string.event_favorite_number), 
				    			String.valueOf(medium.getFavorerSize()));
			    	}
			    	
			    	map.put("KeyCommentNum", commentNum);
		    	}
		    	else
		    	{
		    		// Other types have a title but no layout here, so they are dropped as well.
		    		map = null;
		    	}
			}
		}
		catch(Exception e)
		{
			// On an exception the partly filled map is still returned, unless map was set to null
			// before the throw.
			e.printStackTrace();
		}
		
		return map;
	}
	
	/**
	 * Maps a media type to its title template by number; any other type returns an empty string,
	 * which makes getItemMap drop the row.
	 */
	private String getShareTitle(int type)
	{
		String shareTitle = "";
		if(type == Medium.MediumType.VIDEO.ordinal())
    	{
    		shareTitle = Utils.getMessageTemplate(40);
    	}
    	else if(type == Medium.MediumType.PHOTO.ordinal())
    	{
    		shareTitle = Utils.getMessageTemplate(4);
    	}
    	else if(type == Medium.MediumType.EMOTION.ordinal())
    	{
    		shareTitle = Utils.getMessageTemplate(5);
    	}
		else
		{
			shareTitle = "";
		}
		
		return shareTitle;
	}
	
	/**
	 * Handles taps from the title bar, header sections and list rows by view id after the parent
	 * class handles the tap first; it also clears bStopUpdate so requests that follow are not
	 * dropped.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		this.bStopUpdate = false;
		
		switch (v.getId())
        {
			case R.id.image_head:
			case R.id.text_titile:
				this.listView.setSelection(0);
				break;
			case R.id.text_name:
				Intent nameIntent = new Intent(this, NameActivity.class);  
		        nameIntent.putExtra("name", user.getName());  
		        this.startActivity(nameIntent);
				break;
			case R.id.btn_left:
				this.finish();
				break;
		    case R.id.btn_right:
		    	// A refresh while a request is already being sent is ignored, so two detail loads
		    	// do not race.
		    	if(!this.bSendingRequest)
		    	{
		    		this.listView.setSelection(0);
			    	this.bStopUpdate = false;
			    	resetInit();
			    	this.requestUserDetail(true);
		    	}
		        break;
		    case R.id.modify_headicon_button:
		    	Intent intent = new Intent(this, ResetLuckImageActivity.class);
		    	startActivity(intent);
		    	break;
		    case R.id.onstage_view:
		    	// The tag is the user id set in initBasicInfo, and it is parsed to a long for the
		    	// room screen.
		    	Object tag = v.getTag();
	    		if (tag != null)
    			{
	    			Bundle data = new Bundle();
	                data.putLong("key_userid", Long.parseLong(tag.toString()));
	                Intent roomIntent = new Intent(this, LuckCityActivity.class);
	                roomIntent.putExtras(data);
	                startActivity(roomIntent);
		    	}
	    		break;
		    case R.id.layout_vip:
		    	Intent vipIntent = new Intent(this, VipCenterActivity.class);
		    	vipIntent.putExtra("key_from", false);
		    	startActivity(vipIntent);
		    	break;
		    case R.id.layout_favorer:
		    	// The session token is appended to the page address so the web view opens as the
		    	// current user.
		    	Utils.showWebView(this, null, "https://pages.app.example/raiseup_pop?session=" + this.currentSession, 0);
		    	break;
		    case R.id.layout_consumption:
		    	Utils.showWebView(this, null, "https://pages.app.example/raiseup_ranking?session=" + this.currentSession, 0);
		    	break;
		    case R.id.layout_present:
		    	Intent presentIntent = new Intent(this, GiftDetailActivity.class);
		    	presentIntent.putExtra("key_userid", this.user.getId());
		    	this.startActivity(presentIntent);
		    	break;
		    case R.id.layout_group:
		    	Bundle param = new Bundle();
		        param.putLong("key_userid", this.user.getId());
		        
		    	Intent groupIntent = new Intent(this, UserGroupActivity.class);
		    	groupIntent.putExtras(param);
		    	this.startActivity(groupIntent);
		    	break;
		    case R.id.layout_host:
		    	Utils.showWebView(this, null, "https://pages.app.example/raiseup_exp?session=" + this.currentSession, 0);
		    	break;
		    case R.id.layout_basic_info:
		    	// The whole user object is handed through the app's temporary data slot instead of
		    	// the intent.
		    	DouDouYouApp.getInstance().setTempData(this.user);
		    	this.startActivity(new Intent(this, ProfileBasicInfoActivity.class));
				break;
		    case R.id.layout_declare:
		    case R.id.layout_life:
		    case R.id.layout_emotion:
		    case R.id.layout_ideal:
		    	// The section's LOVE_INFO_KEY ordinal is read from its tag; a missing tag keeps
		    	// the previous type.
		    	Object tgKey = v.getTag();
		    	if(tgKey != null)
		    	{
			    	this.resetLoveInfoType = Integer.parseInt(tgKey.toString());
		    	}
		    	
		    	editTextUserInfo();
		        break;
		    case R.id.layout_frd_comment:
		    	Bundle impressionExtras = new Bundle();
		            
		        //获取好友印象  
		        Impression impression = this.user.getLatestFriendImpression();
		        
		        // Both branches open FriendsImpressionActivity with the same user id; without an
		        // impression the id goes straight into the intent and the method returns.
		        if (impression == null) {  
		            //没有最新的好友印象，则打开好友印象页面
		        	Intent intent1 = new Intent(this, FriendsImpressionActivity.class);
		        	intent1.putExtra("key_userid", this.user.getId()); 
		        	this.startActivity(intent1);
		            return;  
		        }  
            	impressionExtras.putLong("key_userid", this.user.getId());
	        	Intent intent1 = new Intent(this, FriendsImpressionActivity.class);
	        	intent1.putExtras(impressionExtras); 
	        	this.startActivity(intent1);
		    	break;
		    case R.id.layout_signature:
		    	Bundle signatureExtras = new Bundle();
		    	signatureExtras.putString("signature", this.user.getSignature());
		    	Intent intent2 = new Intent(this, ResetSignatureActivity.class);
		    	intent2.putExtras(signatureExtras);
		        this.startActivity(intent2);
		    	break;
		    case R.id.layout_tag:
		    	this.startActivity(new Intent(this, ResetTagActivity.class));
		    	break;
		    // Shows the loading view and sends a like through UserDao for the user id.
		    case R.id.like_view:
		    	this.setLoadingView();
		    	new UserDao(this).likeUser(this, user.getId(), this.currentSession);
		    	break;
		}
	}
	
	/**
	 * Request code 20005 makes a successful upload reload the first page of the media list in
	 * onActivityResult.
	 */
	public void onPublishFeelingClicked(View v)
	{
		Intent intent = new Intent(this, UploadShowActivity.class);
        this.startActivityForResult(intent, 20005);
	}
	
	/**
	 * Starts UserTask with the session token at index 0 and the user id at index 1; on success the
	 * task redraws the profile and requests the media list.
	 */
	public void requestUserDetail(boolean bShowLoadingView)
    {
        if (bShowLoadingView)
        {
            this.setLoadingView();
        }

        String[] session = new String[2];
        session[0] = this.currentSession;
        session[1] = String.valueOf(user.getId());

        UserTask task = new UserTask(this);
        task.execute(session);
    }
	
	/**
	 * Starts UserActivityTask for the page in pageNum; the four strings are the user id, the page
	 * number, the page size of 15 and the session, which the task parses back in that order.
	 */
	private void requestUserActivity(boolean bShowLoadingView)
	{
		if (bShowLoadingView)
        {
            this.setLoadingView();
        }

        String[] session = new String[4];
        session[0] = String.valueOf(user.getId());
        session[1] = String.valueOf(this.pageNum);
        session[2] = String.valueOf(15);
        session[3] = currentSession;

        UserActivityTask task = new UserActivityTask(this);
        task.execute(session);
	}
	
	/**
	 * Opens the editor for the last tapped love info section, passing its type and current text;
	 * with no applicant the text is empty, and its result comes back under request code 20011.
	 */
	private void editTextUserInfo()
	{
		SimpleLoveInfo loveInfo = this.user.getLoveFateApplicant();
		
		Bundle param = new Bundle();
    	param.putInt("loveInfoType", this.resetLoveInfoType);
    	// A type that matches none of the four keys puts no option text into the bundle.
    	if(loveInfo == null)
    	{
    		param.putString("option", "");
    	}
    	else 
    	{
    		if(this.resetLoveInfoType == LOVE_INFO_KEY.DECLARE_KEY.ordinal())
    		{
    			param.putString("option", loveInfo.getDeclaration());
    		}
    		else if(this.resetLoveInfoType == LOVE_INFO_KEY.LIFE_KEY.ordinal())
    		{
    			param.putString("option", loveInfo.getLifeHistory());
    		}
    		else if(this.resetLoveInfoType == LOVE_INFO_KEY.EMOTION_KEY.ordinal())
    		{
    			param.putString("option", loveInfo.getEmotionalHistory());
    		}
    		else if(this.resetLoveInfoType == LOVE_INFO_KEY.IDEAL_KEY.ordinal())
    		{
    			param.putString("option", loveInfo.getIdealMate());
    		}
    	}
    			
    	Intent resetLoveInfoIntent = new Intent(this, ResetLoveInfoActivity.class);
    	resetLoveInfoIntent.putExtras(param);
    	this.startActivityForResult(resetLoveInfoIntent, 20011);
	}
	
	/**
	 * Called when back is pressed during loading: it hides the spinner, makes running tasks drop
	 * their results, and stops a pending video preview.
	 */
	public void handleBackKey()
	{
		this.hideLoadingView();
		this.bStopUpdate = true;
		this.isNeedPreviewVideo = false;
	}
	/**
     * 显示操作activity返回的数据
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 返回的数据
     */
    public void displayActivitResult(int requestCode, int resultCode, Intent data){
    	// Passes results delivered from outside through the same handling as onActivityResult.
    	this.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Only RESULT_OK is handled; cancelled child screens change nothing.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
            	// Results from the upload and detail screens reload the first page of the media
            	// list with the spinner.
            	case 20005:
                {
                	this.bStopUpdate = false;
                	this.pageNum = 1;
                    this.requestUserActivity(true);
                }
                break;
                // Request code 20010 reloads the details without the spinner, which chains to the
                // media list.
                case 20010:
                {
                	this.bStopUpdate = false;
                	this.requestUserDetail(false);
                }
                break;
                // After a love info edit only those sections are redrawn from the user in memory,
                // with no request.
                case 20011:
                {
                	this.initLoveQuestionInfo();
                }
            }
        }
    }
	
	/**
	 * Opens the detail screen for the tapped row according to its KeyType; rows without a type do
	 * nothing, and errors such as a bad index are printed.
	 */
	private void lookDetail(int index, final List<HashMap<String, Object>> items)
	{
		try
		{
			HashMap<String, Object> map = items.get(index);  
			// KeyType is stored as an Integer by getItemMap and parsed back from its string form
			// here.
			Object typeObj = map.get("KeyType");
			if(typeObj != null)
			{
				int type = Integer.parseInt(typeObj.toString());
				if (type == Medium.MediumType.VIDEO.ordinal())
				{
				    this.lookVideoDetail(map);
				}
				else if (type == Medium.MediumType.PHOTO.ordinal())
				{
					this.lookPhotoDetail(map);
				}
				else if (type == Medium.MediumType.EMOTION.ordinal())
				{
					this.lookEmotionDetail(map);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * Opens ShowDetailActivity for a video row with show type 2 and deletion enabled; an empty map
	 * or a missing id does nothing.
	 */
	private void lookVideoDetail(HashMap<String, Object> map)
    {
		if(map == null || map.size() == 0)
    	{
    		return;
    	}
		
		Object objKeyId = map.get("KeyId");
		if(objKeyId != null)
		{
			try
			{
				// The id is read through its string form, so any number type stored under KeyId
				// parses to a long.
				long keyId = Long.valueOf(objKeyId.toString());
				
				Bundle bData = new Bundle();
		        bData.putInt("show_type", 2);
		        bData.putBoolean("need_delete", true);
		        bData.putLong("medium_id", keyId);  
		        
		        Intent intent = new Intent(this, ShowDetailActivity.class);
		        intent.putExtras(bData);
		        this.startActivityForResult(intent, 20005);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
    	}
    }
	
	/**
	 * A row with an id opens ShowDetailActivity with show type 0; a row without one opens the
	 * upload screen instead. Both use request code 20005.
	 */
	private void lookPhotoDetail(HashMap<String, Object> map)
    {
        Bundle bData = null;
        if (map.get("KeyId") == null)
        {
            Intent intent = new Intent(this, UploadShowActivity.class);
            intent.putExtras(bData);
            this.startActivityForResult(intent, 20005);
        }
        else
        {
        	// The id is cast straight to Long, which matches the type getItemMap stores for photo
        	// rows.
        	Bundle bData1 = new Bundle();
        	bData1.putInt("show_type", 0);
        	bData1.putBoolean("need_delete", true);
        	bData1.putLong("medium_id", (Long)map.get("KeyId"));  

        	Intent intent = new Intent(this, ShowDetailActivity.class);
        	intent.putExtras(bData1);
            this.startActivityForResult(intent, 20005);
        }
    }
	
	/**
	 * Opens ShowDetailActivity with show type 1 for a text row; the id is cast to Long, so a row
	 * without one throws and lookDetail prints it.
	 */
	private void lookEmotionDetail(HashMap<String, Object> map)
    {
		Bundle bData = new Bundle();
    	bData.putInt("show_type", 1);
    	bData.putBoolean("need_delete", true);
    	bData.putLong("medium_id", (Long)map.get("KeyId"));  

    	Intent intent = new Intent(this, ShowDetailActivity.class);
    	intent.putExtras(bData);
        this.startActivityForResult(intent, 20005);
    }
	
	/**
	 * Reacts to pushed messages before passing them on to the parent class: type 16 reloads the
	 * details from page 1, type 6 reloads them for notice types 4, 8 and 9, and notice type 12
	 * redraws the VIP row.
	 */
	@Override
    public void syncPushFresh(final int msgType, final int noticeType,
            ChatMessage msg){
		if(msgType == 16){
			this.pageNum = 1;
        	this.requestUserDetail(false);
		}
		else if(msgType == 6)
		{
			if(noticeType == 4
					|| noticeType == 8
					|| noticeType == 9)
			{
				this.requestUserDetail(false);
			}
			else if(noticeType == 12)
			{
				// The VIP redraw runs 200 ms later on the handler made in onCreate.
				this.handler.postDelayed(new Runnable() {
					
					@Override
					public void run()
					{
						initVipView();
					}
				}, 200);
			}
		}
		
		super.syncPushFresh(msgType, noticeType, msg);
	}
	
	/**
	 * Shows or hides the footer spinner; hiding it also tells the list that loading has finished
	 * so it can ask for more again.
	 */
	private void updateFootViewStatus(boolean bLoadingVisible)
	{
		this.footerView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
    	if(!bLoadingVisible)
    	{
    		this.listView.onLoadingFinish();
    	}
	}
	
	/**
	 * Pull-to-refresh starts from page 1 with a detail request, which then chains to the media
	 * list.
	 */
	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
        public void onRefresh()
        {
        	bStopUpdate = false;
        	pageNum = 1;
        	requestUserDetail(false);
        }
    };
    
    /**
     * Called by the list at its end: another page is requested only while the footer is present,
     * that is, after the last page came back full.
     */
    private class DataLoader implements IDataLoader
    {
        public void loadMore()
        {
        	if(listView.getFooterViewsCount() > 0)
        	{
        		requestUserActivity(false);
        		updateFootViewStatus(true);
        	}
        }
    }
	
	/**
	 * Loads the user's details off the main thread. When bStopUpdate is set the request is
	 * skipped, and the result is ignored if the activity is finishing or the flag was set
	 * meanwhile.
	 */
	class UserTask extends AsyncTask<String, Void, User>
    {
	    private Context context = null;
	    
        public UserTask(Context context)
        {
            this.context = context;
        }

        protected User doInBackground(String... params)
        {
            // params[0] is the session and params[1] the user id, in the order requestUserDetail
            // fills them.
            return bStopUpdate ? null : new UserDao(this.context).getUserDetail(params[0], params[1]);
        }

        public void onPostExecute(User tempUser)
        {
        	try
	        {
        		// This check makes a back press during loading discard the result without
        		// redrawing.
        		if (MeActivity.this == null || MeActivity.this.isFinishing() || bStopUpdate)
	            {
	                return;
	            }

	            hideLoadingView();
	            listView.onRefreshComplete();
	            
	            if (tempUser != null)
	            {
	            	// The fetched user takes the location of the user already held before it
	            	// replaces the profile's user, so the location survives the refresh.
	            	tempUser.setLocation(user.getLocation());
	            	DouDouYouApp.getInstance().getCurrentProfile().setUser(tempUser);
	            }

	            // The redraw runs even when the fetch failed, using the user already stored; the
	            // media list request follows either way.
	            initProInfo();
	            requestUserActivity(false);
	        }
        	catch(Exception e)
    		{
    			e.printStackTrace();
    		}
        }
    }
	
	/**
	 * Loads one page of media off the main thread and hands it to updateActivityView, unless
	 * loading was stopped or the activity is finishing.
	 */
	class UserActivityTask extends AsyncTask<String, Void, Mediums>
    {
        private Context context = null;

        public UserActivityTask(Context context)
        {
            this.context = context;
        }

        /**
         * The four strings are parsed back in the order requestUserActivity put them in.
         */
        protected Mediums doInBackground(String... params)
        {
            return bStopUpdate ? null : new UserDao(this.context).getUserActivity(
                    Long.parseLong(params[0]), Integer.parseInt(params[1]), Integer
                            .parseInt(params[2]), params[3]);
        }

        public void onPostExecute(Mediums mediums)
        {
            //判断是否为空
            //activity 是否存在

            if (MeActivity.this == null || MeActivity.this.isFinishing())
            {
                // When the activity is finishing nothing is touched, not even the footer.
                return;
            }

            // The footer spinner is hidden before the stop check, so it does not keep spinning
            // after a cancelled load.
            updateFootViewStatus(false);

            // A stopped load only clears the spinners and keeps the current rows.
            if (bStopUpdate)
            {
                hideLoadingView();
                listView.onRefreshComplete();
                return;
            }
            updateActivityView(mediums);
        }
    }
	
	 /**
     * 滚动时按可见性释放或重新加载图片
     */
    public void onScroll(AbsListView view, int firstVisiableItem, 
    		int visibleItemCount, int totalItemCount)
    {
    	// Nothing runs until the list has items and both grids and their adapters exist.
    	if(totalItemCount == 0 || this.presentGridView == null || this.presentGridAdapter == null
    			|| this.groupGridView == null || this.groupGridAdapter == null)
    	{
    		return;
    	}
    	
    	// One array is reused for the three screen position checks below; index 1 is the top
    	// edge's y coordinate on screen.
    	int[] location = new int[2];
    	int screenHeight = DouDouYouApp.getInstance().getScreenHeight();
    	this.viewPager.getLocationOnScreen(location);
    	// A view counts as off screen when its top is below the screen bottom or its bottom is
    	// above the top. Example: screen height 1920, top at -700 and height 600 give -100, which
    	// is off screen.
    	if(location[1] > screenHeight || (location[1] + this.viewPager.getHeight() < 0))
    	{
    		if(!this.photoReleased)
        	{
        		this.photoReleased = true;
        		this.clearPhotoCache();
        	}
    	}
    	else
    	{
    		// When the pager comes back, the notify reloads the current page's image through
    		// updateImageView, and the head icon is loaded again because clearPhotoCache also
    		// cleared it.
    		if(this.photoReleased)
        	{
        		this.photoReleased = false;
        		this.pageAdapter.notifyDataSetChanged();
        		
        		this.headiconView.setBackgroundResource(this.user.getGender() == 0 ? R.drawable.avatar_f : R.drawable.avatar_m);
        		String text = this.user.getUrl();
                if(text != null && !"".equals(text))
                {
                	Utils.loadImage(this.headiconView, text, 100, true, false);
                }
        	}
    	}
    	
    	// The gift grid and the group grid each free their bitmap cache once when they leave the
    	// screen, and on return they turn loading back on and redraw their cells.
    	this.presentGridView.getLocationOnScreen(location);
    	if(location[1] > screenHeight || (location[1] + this.presentGridView.getHeight() < 0))
    	{
    		if(!this.giftReleased)
        	{
        		this.giftReleased = true;
        		this.presentGridAdapter.releaseBitmapCache();
        	}
    	}
    	else
    	{
    		if(this.giftReleased)
        	{
        		this.giftReleased = false;
        		this.presentGridAdapter.setIsNeedLoad(true);
        		this.presentGridAdapter.notifyDataSetInvalidated();
        	}
    	}
    	
    	this.groupGridView.getLocationOnScreen(location);
    	if(location[1] > screenHeight || (location[1] + this.groupGridView.getHeight() < 0))
    	{
    		if(!this.groupReleased)
        	{
        		this.groupReleased = true;
        		this.groupGridAdapter.releaseBitmapCache();
        	}
    	}
    	else
    	{
    		if(this.groupReleased)
        	{
        		this.groupReleased = false;
        		this.groupGridAdapter.setIsNeedLoad(true);
        		this.groupGridAdapter.notifyDataSetInvalidated();
        	}
    	}
    }
    
    /**
     * Counts the missing basic profile fields for the basic info prompt. Birthday, height,
     * industry, company, education and college each count once, and income and wealth together
     * count once only when both are -1, so the result ranges from 0 to 7.
     */
    private int notCompleteItems()
    {
    	int count = 0;
    	
    	if("".equals(this.user.getBirthday()))
    	{
    		count++;
    	}
    	
    	if(this.user.getHeight() == -1)
    	{
    		count++;
    	}
    	
    	if(this.user.getIndustryGroup() == null)
    	{
    		count++;
    	}
    	
    	if("".equals(this.user.getCompany()))
    	{
    		count++;
    	}
    	
    	if(this.user.getEducation() < 1)
    	{
    		count++;
    	}
    	
    	if("".equals(this.user.getCollege()))
    	{
    		count++;
    	}
    	
    	// Either an income or a wealth value is enough to treat this field as complete.
    	if(this.user.getIncome() == -1 && this.user.getWealth() == -1)
    	{
    		count++;
    	}
    	
    	return count;
    }
    
	// 滑动改变 图片
	private void updateImageView(int index) {
		// Puts the smaller image back on the page being left and shows the larger image on the
		// newly selected page. Any error, such as a page without an image view or no pages at all,
		// is caught and ignored.
		try{
			int count = this.pageViews.size();
			// pageIndex still holds the old position here, because onPageSelected updates it after
			// this call.
			int i = this.pageIndex % count;
				
			ImageView view = (ImageView) pageViews.get(i).findViewById(PHOTO_ID);
			String tagObj = view.getTag().toString();
			// The text origin in the tag is replaced with 100 for the page being left.
			ImageLoader.getInstance().displayImage(
					tagObj.replace("origin", String.valueOf(100)), 
					view);
			// The new position is reduced the same way, for example position 81 with 4 pages is
			// page 1.
			i = index % count;
			final ImageView iv = (ImageView) pageViews.get(i).findViewById(PHOTO_ID);
			
			tagObj = iv.getTag().toString();
			// A live, unrecycled bitmap in the cache is shown at once; otherwise the entry is
			// removed and the image is loaded with origin replaced by 400.
			WeakReference<Bitmap> bitmapRef = this.bigBitmapCache.get(tagObj);
			if (bitmapRef != null && bitmapRef.get() != null && !bitmapRef.get().isRecycled())
			{
				iv.setImageBitmap(bitmapRef.get());
			} else {
				
				final WeakReference<Bitmap> reference = this.bigBitmapCache.remove(tagObj);
				
				ImageLoader.getInstance().loadBitmap(String.valueOf(tagObj).replace("origin", String.valueOf(400)), 
						new ImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// The callback may come after the bitmap was recycled, so it checks before
						// caching and showing it.
						if(bitmap != null && !bitmap.isRecycled())
						{
							WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(bitmap);
							bigBitmapCache.put("imageUrl", bitmapRef);
							iv.setImageBitmap(bitmapRef.get());
						}
					}
				}, true, false);
			}

		} catch (Exception e) {
		}

	}
	
	/**
	 * Endless pager over pageViews: positions are reduced by modulo, and after each data change
	 * getItemPosition makes the pager drop all current pages so they are rebuilt.
	 */
	class MyPagerAdapter extends PagerAdapter {
		
		/**
		 * Number of POSITION_NONE answers still due after the last notify; it is set to the page
		 * count so every page held by the pager is dropped once.
		 */
		private int childCount = 0;
		
		/**
		 * Fewer than two pages give a count of 0 or 1; two or more give Integer.MAX_VALUE so
		 * swiping never reaches an end.
		 */
		@Override
		public int getCount() {
			return pageViews.size() < 2 ? pageViews.size() : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * Also swaps in the larger image for the current page before the pager refreshes.
		 */
		@Override
		public void notifyDataSetChanged() {
			this.childCount = pageViews.size();
			updateImageView(pageIndex);
			super.notifyDataSetChanged();
		}
		
		/**
		 * Answers POSITION_NONE up to childCount times after a notify, then falls back to the
		 * default answer.
		 */
		@Override
		public int getItemPosition(Object object) {
			if (childCount > 0) {
				childCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		/**
		 * With more than three pages the view at this position is removed. With three or fewer the
		 * same view can serve more than one nearby position, for example with 2 pages, positions
		 * 59 and 61 both map to page 1, so it is left attached.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			if (pageViews.size() > 3) {
				int index = position % pageViews.size();
				((ViewPager) container).removeView(pageViews.get(index));
			}
		}

		/**
		 * Returns null when there are no pages; otherwise it adds the page view at position modulo
		 * the page count and returns it as the key object.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			if (pageViews.size() == 0)
				return null;
			int index = position % pageViews.size();
			// Adding a view that is already attached throws, which happens when few pages share
			// nearby positions, so the exception is swallowed and the attached view is returned.
			try {

				((ViewPager) container).addView(pageViews.get(index), 0);

			} catch (Exception e) {
			}
			return pageViews.get(index);
		}
		
		/**
		 * State saving is turned off; the pages are rebuilt from the user data instead.
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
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
	 * Updates the indicator dots and the pager images when a new page settles.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int newPage) {
		}

		@Override
		public void onPageScrolled(int newPage, float arg1, int arg2) {
		}

		/**
		 * Marks every dot as selected and then unmarks all but the one at newPage modulo the dot
		 * count; with no dots the loop does not run, so the modulo is never taken.
		 */
		@Override
		public void onPageSelected(int newPage) {

			int count = imageViews.size();
			for (int i = 0; i < count; i++) {
				imageViews.get(i).setImageResource(R.drawable.label_0012);
				if (newPage % count != i) {
					imageViews.get(i).setImageResource(R.drawable.label_0013);
				}
			}
			// updateImageView must run before pageIndex is updated, because it reads pageIndex to
			// find the page being left.
			updateImageView(newPage);
			pageIndex = newPage;
		}
	}
	
	/**
	 * Grid adapter that makes each cell a square of gridWidth, using whatever value showPresent or
	 * showGroup stored last.
	 */
	class MyGridAdapter extends GridAdapter
    {
    	public MyGridAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to, GridView gridView)
    	{
            super(context, data, resource, from, to, gridView);
        }
    	
    	/**
    	 * The layout params are changed on the returned view, so recycled cells are resized too.
    	 */
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		View v = super.getView(position, convertView, parent);
    		v.getLayoutParams().width = gridWidth;
    		v.getLayoutParams().height = gridWidth;
    		
    		return v;
    	}
    }
	
	/**
	 * List adapter for media rows. Each row shows the current user's head icon, since every row
	 * belongs to this user, and tapping the row body opens its detail screen.
	 */
	class MyAdapter extends ListAdapter
    {
        /**
         * These fields hold only the values used by the latest getView call.
         */
        private String url = "";
        private ImageView headView = null;
        
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to, ListView listView)
        {
            super(context, data, resource, from, to, listView);
        }

        /**
         * The parent class binds the mapped keys, and this method sets the photo area's
         * visibility, the avatar and the click handlers.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	View v = super.getView(position, convertView, parent);
        	
        	this.setViewVisibility(v, position);
        	
            headView = (ImageView)v.findViewById(R.id.image_head);
            headView.setOnClickListener(headClickListener);
            // The avatar comes from this.user, not from the row's KeyHeadUrl, and falls back to
            // the gender drawable when the URL is empty.
            url = user.getUrl();
            headView.setImageResource(user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);

            if (url != null && !"".equals(url))
            {
            	Utils.loadImage(headView, url, 64, false, false);
            }
            
            v.findViewById(R.id.text_titile).setOnClickListener(headClickListener);
            
            // The row position is stored as a tag so the shared click handler can look up the row
            // in listData.
            v.findViewById(R.id.layout_inside2).setTag(position);
    		v.findViewById(R.id.layout_inside2).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v)
    			{
    				lookDetail(Integer.valueOf(String.valueOf(v.getTag())), listData);
    			}
    		});

            return v;
        }
        
        /**
         * Hides the photo block for text-only rows and shows it for all others; an index out of
         * range or a missing type is caught and printed.
         */
        private void setViewVisibility(View v, int index)
        {
        	try
        	{
	        	 // On an empty list the view keeps whatever visibility it was recycled with.
	        	 if(listData.size() != 0)
	             {
				 	int type = Integer.valueOf(String.valueOf(listData.get(index).get("KeyType")));
			    	
			    	if(type == Medium.MediumType.EMOTION.ordinal())
			    	{
			    		v.findViewById(R.id.layout_photo).setVisibility(View.GONE);
			    	}
			    	else
			    	{
			    		v.findViewById(R.id.layout_photo).setVisibility(View.VISIBLE);
			    	}
	             } 
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    }
	
	/**
	 * Tapping a row's avatar or title scrolls the list back to the top, where the profile header
	 * is.
	 */
	View.OnClickListener headClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			listView.setSelection(0);
		}
	};
	
	/**
	 * Section keys whose ordinals serve as view tags and as the loveInfoType extra for the editor,
	 * so reordering the constants changes the values sent.
	 */
	private enum LOVE_INFO_KEY
	{
		DECLARE_KEY,
		LIFE_KEY,
		EMOTION_KEY,
		IDEAL_KEY,
		BASIC_INFO
    }
}
