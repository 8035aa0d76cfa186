/*
 * Builds an expression picker panel with three tabs, where the two filled tabs page through grids
 * of expression images and the third only switches its tab indicator. At construction it inflates
 * the layout, wires one shared click listener, shows the first tab, builds every page up front
 * from the Utils lists, and then attaches a ViewPager with a row of page dots to each tab. Tapping
 * an image passes its drawable and its string key (stored as the view tag) to the ExpCallback, and
 * the delete button sends a DEL key press to the given EditText. Each pager adapter and page
 * listener carries an ExpType, which selects the page list and dot array they share.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;

//@目的: 表情列表管理器
public class ExpListManager extends CustomerView {

	private Context mContext; //上下文
	/**
	 * LINE times ROW gives 21 images per page for both tabs.
	 */
	final int LINE = 7; //每行的显示数量
	final int ROW_DDY = 3; //每页的行数
	final int ROW_EMOJI = 3; //每页的行数

	/**
	 * One page dot per page, indexed by page position; filled by initDdyView and initEmojiView.
	 */
	ImageView[] mImageViewsDdy;
	ImageView[] mImageViewsEmoji;

	private LayoutInflater mLaoutInflater = null; //从布局端返回的数据

	/**
	 * Pages are built once in initExpressions and reused by the adapters, never rebuilt.
	 */
	ArrayList<View> mPageViewsEmoji = new ArrayList<View>(); //Emoji
	ArrayList<View> mPageViewsDdy = new ArrayList<View>(); //DDY

	public static enum ExpType{
		ddy,
		emoji,
		/**
		 * No pages or pager are built for dynamic; the page and dot lookups fall back to the ddy
		 * data for it.
		 */
		dynamic;
	}

	private ImageView mImgDDY;
	private ImageView mImgDynamic;
	private ImageView mImgEmoji;
	private View mLayoutDDY;
	private View mLayoutEmoji;
	private View mTextDDY;
	private View mTextDynamic;
	private View mTextEmoji;
	private EditText mEditText;

	/**
	 * Shared by the delete button, the three tab buttons and every expression image, so any view
	 * that is not one of the four known IDs is treated as an ImageView whose tag is the String key
	 * set in getPageView.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_detele){
				// With no EditText the delete button does nothing; only a key-down event is sent.
				if(mEditText != null)
				mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
			}else if(v.getId() == R.id.layout_exp_ddy){
				changeTabsView(ExpType.ddy);
			}else if(v.getId() == R.id.layout_exp_emoji){
				changeTabsView(ExpType.emoji);
			}else if(v.getId() == R.id.layout_exp_dynamic){
				changeTabsView(ExpType.dynamic);
			}else{
				imageCallback.setImage(((ImageView) v).getDrawable(),(String) v.getTag());
			}
		}
	};

	/**
	 * 构造函数
	 * @param context
	 */
	public ExpListManager(Context context,ExpCallback call,EditText et){
		mContext = context;
		// Assigned before init so that all needed state exists before any image view gets its
		// listener.
		imageCallback = call;
		mEditText = et;
		init();
	}

	/**
	 * Order matters here: the tab views must be looked up before changeTabsView uses them, and
	 * initExpressions must fill the page lists before the two pager setups size their dot arrays
	 * from them.
	 */
	private void init(){
		mLaoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mExpView = mLaoutInflater.inflate(R.layout.list_expression, null);

		mExpView.findViewById(R.id.btn_detele).setOnClickListener(mOnClickListener);

		mExpView.findViewById(R.id.layout_exp_ddy).setOnClickListener(mOnClickListener);
		mExpView.findViewById(R.id.layout_exp_emoji).setOnClickListener(mOnClickListener);
		mExpView.findViewById(R.id.layout_exp_dynamic).setOnClickListener(mOnClickListener);

		mImgDDY = (ImageView) mExpView.findViewById(R.id.img_ddy_top);
		mImgEmoji = (ImageView) mExpView.findViewById(R.id.img_emoji_top);
		mImgDynamic = (ImageView)mExpView.findViewById(R.id.img_dynamic_top);

		mLayoutDDY = mExpView.findViewById(R.id.layout_ddy);
		mLayoutEmoji = mExpView.findViewById(R.id.layout_emoji);

		changeTabsView(ExpType.ddy);
		initExpressions();

		initEmojiView();
		initDdyView();
	}

	/**
	 * get Motions to list
	 */
	private void initExpressions(){

		// The page count rounds up: 45 items at 21 per page leave a remainder of 3, giving 2 + 1 =
		// 3 pages, while 42 items give exactly 2. An empty list gives 0 pages, so no dots and an
		// empty pager.
		int size = Utils.getExpDDYArray().size();
		int pageCount = 0;
		if(size % (LINE * ROW_DDY) == 0)
			pageCount = size / (LINE * ROW_DDY);
		else
			pageCount = size /(LINE * ROW_DDY) + 1;

		for(int i = 0;i < pageCount;i++){
			mPageViewsDdy.add(getPageView(i,ROW_DDY,LINE,size,ExpType.ddy));
		}

		// The emoji count comes from the UTF-32 map's size, while positions below it are then
		// resolved through getExpArray in getExpressionKey and getExpressionResorce.
		size = Utils.getExpMapUTF32().size();
		if(size % (LINE * ROW_EMOJI) == 0)
			pageCount = size / (LINE * ROW_EMOJI);
		else
			pageCount = size /(LINE * ROW_EMOJI) + 1;

		for(int i = 0;i < pageCount;i++){
			mPageViewsEmoji.add(getPageView(i,ROW_EMOJI,LINE,size,ExpType.emoji));
		}
	}

	/**
	 * inflate the emoji view
	 * @param pageNum page index
	 * @param Row row count
	 * @param Line items per row
	 * @return pageView
	 */
	private View getPageView(int pageNum,int Row,int Line,int TotleSize,ExpType type){
		// Each page is a vertical stack of Row horizontal lines, each holding up to Line images
		// that share the width through weight 1.
		LinearLayout pageView = new LinearLayout(mContext);
		LinearLayout.LayoutParams PageViewParem = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pageView.setLayoutParams(PageViewParem);
		pageView.setOrientation(LinearLayout.VERTICAL);

		// Top padding per line is 15 for ddy and emoji and 10 for any other type.
		int top = 10;
		if(ExpType.ddy == type){
			top = 15;
		}else if(ExpType.emoji == type){
			top = 15;
		}else{
			top =10;
		}

		for(int mRow = 0;mRow < Row;mRow++){
			LinearLayout lineView = new LinearLayout(mContext);
			lineView.setPadding(0, top, 0, 0);
			LinearLayout.LayoutParams LineViewParem = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lineView.setLayoutParams(LineViewParem);
			lineView.setOrientation(LinearLayout.HORIZONTAL);

			for(int mLine = 0;mLine < Line;mLine++){
				// The position in the flat list runs across the pages: for example, page 1, row 2,
				// column 3 with 7 per line and 3 rows gives 21 + 14 + 3 = 38.
				int position = Line * Row * pageNum + mRow * Line + mLine;
				// On the last page the line stops at the final item, and any lines after it are
				// still added empty, keeping the page height the same.
				if(position >= TotleSize)
					break;
				ImageView imgv = new ImageView(mContext);
				LinearLayout.LayoutParams imgParem = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				imgParem.weight = 1;
				imgv.setLayoutParams(imgParem);
				// Both the resource and the key are looked up by the same flat position, so the
				// image and the key passed to the callback match.
				imgv.setImageResource(getExpressionResorce(type,position));
				imgv.setTag(getExpressionKey(type,position));
				imgv.setOnClickListener(mOnClickListener);
				lineView.addView(imgv);
			}

			pageView.addView(lineView);
		}

		return pageView;
	}

	/**
	 * For ddy, the key at the position is looked up in the ddy map. For emoji, the name from
	 * getExpArray is first mapped through the UTF-32 map, and the result is looked up in the emoji
	 * map. Dynamic returns 0. A key with no entry yields a null that throws NullPointerException
	 * on unboxing to int.
	 */
	private int getExpressionResorce(ExpType type,int id){
		int resorce = 0;
		if(type == ExpType.ddy){
			resorce = Utils.getExpDDYMap().get(Utils.getExpDDYArray().get(id));
		}else if(type == ExpType.emoji){
			resorce = Utils.getExpMap().get(Utils.getExpMapUTF32().get(Utils.getExpArray().get(id)));
		}else if(type == ExpType.dynamic){
		}
		return resorce;
	}

	/**
	 * The key becomes the image's tag and is handed to ExpCallback.setImage on a tap; it is empty
	 * for dynamic.
	 */
	private String getExpressionKey(ExpType type,int id){
		String key = "";
		if(type == ExpType.ddy){
			key = Utils.getExpDDYArray().get(id);
		}else if(type == ExpType.emoji){
			key = Utils.getExpArray().get(id);
		}else if(type == ExpType.dynamic){
		}
		return key;
	}

	// 从里面点击的表情，返回图片，和图片对应的key,用来在后续的过程中组成表情。
	public interface ExpCallback {
		/**
		 * Receives the tapped image's drawable and its key.
		 */
		public void setImage(Drawable d,String id);
	}

	private ExpCallback imageCallback; //表情接口，用于回调

	/**
	 * get the ExpView
	 * @return the ExpView
	 */
	@Override
	public View getExpView() {
		return mExpView;
	}

	private ViewPager mViewPagerEmoji; //需要滑动的页
	private ViewGroup mGroupEmoji; //包含各个点

	/**
	 * Both tab layouts use the same child IDs, so the lookups are scoped to the emoji layout to
	 * reach its own dot group and pager. Dots get 10-pixel left padding and only the last one adds
	 * right padding, keeping the gaps even, and the first dot starts in the selected drawable to
	 * match page 0.
	 */
	private void initEmojiView() {
		mGroupEmoji = (ViewGroup) mLayoutEmoji.findViewById(R.id.viewGroup);
		mImageViewsEmoji = new ImageView[mPageViewsEmoji.size()];
		mViewPagerEmoji = (ViewPager) mLayoutEmoji.findViewById(R.id.viewPages);
		for (int i = 0; i < mPageViewsEmoji.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (i == mPageViewsEmoji.size() - 1) {
				imageView.setPadding(10, 10, 10, 10);
			} else {
				imageView.setPadding(10, 10, 0, 10);
			}
			mImageViewsEmoji[i] = imageView;
			if (i == 0) {
				mImageViewsEmoji[i].setImageResource(R.drawable.v433_post_018);
			} else {
				mImageViewsEmoji[i].setImageResource(R.drawable.v433_post_019);
			}
			mGroupEmoji.addView(mImageViewsEmoji[i]);
		}
		mViewPagerEmoji.setAdapter(new MyPagerAdapter(ExpType.emoji));
		mViewPagerEmoji.setOnPageChangeListener(new MyOnPageChangeListener(ExpType.emoji));
	}

	private ViewPager mViewPagerDdy; //需要滑动的页
	private ViewGroup mGroupDdy; //包含各个点
	/**
	 * Mirrors initEmojiView for the ddy tab, looking up the same child IDs within the ddy layout.
	 */
	private void initDdyView() {
		mGroupDdy = (ViewGroup) mLayoutDDY.findViewById(R.id.viewGroup);
		mImageViewsDdy = new ImageView[mPageViewsDdy.size()];
		mViewPagerDdy = (ViewPager) mLayoutDDY.findViewById(R.id.viewPages);
		for (int i = 0; i < mPageViewsDdy.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (i == mPageViewsDdy.size() - 1) {
				imageView.setPadding(10, 10, 10, 10);
			} else {
				imageView.setPadding(10, 10, 0, 10);
			}
			mImageViewsDdy[i] = imageView;
			if (i == 0) {
				mImageViewsDdy[i].setImageResource(R.drawable.v433_post_018);
			} else {
				mImageViewsDdy[i].setImageResource(R.drawable.v433_post_019);
			}
			mGroupDdy.addView(mImageViewsDdy[i]);
		}
		mViewPagerDdy.setAdapter(new MyPagerAdapter(ExpType.ddy));
		mViewPagerDdy.setOnPageChangeListener(new MyOnPageChangeListener(ExpType.ddy));
	}

	/**
	 * Serves the prebuilt page views of one type: instantiateItem adds the stored view and returns
	 * that view itself, which is why isViewFromObject compares by identity. destroyItem removes
	 * the same view, so it can be added again later.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private ExpType type;

		public MyPagerAdapter(ExpType type){
			this.type = type;
		}

		@Override
		public int getCount() {
			return getPageViews(type).size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(getPageViews(type).get(position));
		}

		/**
		 * 每次滑动的时候生成的组件
		 */
		@Override
		public Object instantiateItem(View container, int position)	{
			((ViewPager) container).addView(getPageViews(type).get(position));
			return getPageViews(type).get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Keeps the dot row in step with the pager of the same type.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private ExpType type;

		public MyOnPageChangeListener(ExpType type){
			this.type = type;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * 滑动处理
		 */
		@Override
		public void onPageSelected(int position) {
			//设置底部小点选中状态
			for (int i = 0; i < getImageViews(type).length; i++) {
				getImageViews(type)[position].setImageResource(R.drawable.v433_post_018);
				if (position != i) {
					getImageViews(type)[i].setImageResource(R.drawable.v433_post_019);
				}
			}
		}
	}

	/**
	 * 把所有的需要的PageViews取出来
	 * 
	 * @param type
	 * @return
	 */
	private ArrayList<View> getPageViews(ExpType type){
		switch (type) {
		case ddy:
			return mPageViewsDdy;
		case emoji:
			return mPageViewsEmoji;
		default :
			return mPageViewsDdy;
		}
	}

	/**
	 * 把所有用的GroupViews取出来，
	 * @param type
	 * @return
	 */
	private ImageView[] getImageViews(ExpType type) {
		switch (type) {
		case ddy:
			return mImageViewsDdy;
		case emoji:
			return mImageViewsEmoji;
		default :
			return mImageViewsDdy;
		}
	}

	/**
	 * Shows only the chosen tab's indicator image and content layout. Dynamic hides both content
	 * layouts, because there is no dynamic content layout to show.
	 */
	private void changeTabsView(ExpType expType){
		switch (expType) {
		case ddy:{
			mImgDDY.setVisibility(View.VISIBLE);
			mImgEmoji.setVisibility(View.GONE);
			mImgDynamic.setVisibility(View.GONE);
			mLayoutDDY.setVisibility(View.VISIBLE);
			mLayoutEmoji.setVisibility(View.GONE);
			break;
		}
		case emoji:{
			mImgDDY.setVisibility(View.GONE);
			mImgEmoji.setVisibility(View.VISIBLE);
			mImgDynamic.setVisibility(View.GONE);
			mLayoutDDY.setVisibility(View.GONE);
			mLayoutEmoji.setVisibility(View.VISIBLE);
			break;
		}
		case dynamic:{
			mImgDDY.setVisibility(View.GONE);
			mImgEmoji.setVisibility(View.GONE);
			mImgDynamic.setVisibility(View.VISIBLE);
			mLayoutDDY.setVisibility(View.GONE);
			mLayoutEmoji.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}
}
