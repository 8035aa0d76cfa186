/*
 * Shows a swipeable, full-screen list of images from a list of addresses passed in the intent
 * extras, starting at a given index and locked to portrait or landscape. One ImageView is built
 * per address up front. Each one first loads a variant address in which "origin" is replaced by
 * "100". When a page is selected, updateImageView loads the unmodified address for that page and
 * keeps the bitmap in mBitmap. The previous page is put back on its variant image and that bitmap
 * is recycled. An event-bus message closes the screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.model.EventBusMessage;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 显示大图片
 * 
 * 参数: "key_object" 图片地址列表, "key_frist" 起始位置, "key_type" 1为横屏
 */
public class ImagePageActivity extends AbstractCommonActivity {

	private ViewPager mViewPager = null;
	/**
	 * Filled once in initViews; the adapter never creates or removes views, only reuses these.
	 */
	private ArrayList<View> mPageViews = new ArrayList<View>();

	private ArrayList<String> mListUrl = null;
	/**
	 * Holds the bitmap from the unmodified address for the current page; it is recycled when
	 * another page is selected or in onDestroy.
	 */
	private Bitmap mBitmap = null;
	private int mIndex = 0;

	private int mType = 0;// 0竖向，1横向

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; a CloseVideoOrPhotoPreview event finishes
		// the screen.
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle bundle = getIntent().getExtras();
		mListUrl = bundle.getStringArrayList("key_object");
		// A single picture comes as key_url.
		if (mListUrl == null && bundle.getString("key_url") != null) {
			mListUrl = new ArrayList<String>();
			mListUrl.add(bundle.getString("key_url"));
		}
		mIndex = bundle.getInt("key_frist", 0);
		mType = bundle.getInt("key_type", 0);
		// A missing list or a start index past the end closes the screen before any view is set
		// up.
		if (mListUrl == null || mListUrl.size() <= mIndex) {
			finish();
		} else {
			initCustomerTitleView(R.layout.image_page, -1, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
			// The title bar is hidden, but initViews copies its height onto layout_top.
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			setTitle();
			initViews();
		}

	}

	@Override
	protected void onResume() {
		// Orientation is applied on every resume from key_type: 1 is landscape and anything else
		// is portrait.
		if (mType == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(EventBusMessage.CloseVideoOrPhotoPreview state) {
		finish();
	}

	private void initViews() {
		((RelativeLayout) findViewById(R.id.layout_top)).getLayoutParams().height = ((RelativeLayout) findViewById(R.id.title_layout))
				.getLayoutParams().height;
		findViewById(R.id.btn_back).setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewPages);

		for (int i = 0; i < mListUrl.size(); i++) {
			mPageViews.add(addImageView(mListUrl.get(i), i));
		}

		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setCurrentItem(mIndex);
		updateImageView(mIndex);
	}

	private View addImageView(String address, int position) {
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(param);
		// For example, ".../origin/a.jpg" becomes ".../100/a.jpg"; the unmodified address is
		// loaded only for the selected page.
		ImageLoader.getInstance().displayImage(address.replace("origin", String.valueOf(100)), iv);
		return iv;
	}

	private void setTitle() {
		TextView tvIndex = (TextView) findViewById(R.id.text_index);
		tvIndex.setText("" + (mIndex + 1));
		TextView tvCount = (TextView) findViewById(R.id.text_count);
		tvCount.setText("/" + mListUrl.size());
	}

	private void updateImageView(int index) {
		// mIndex still holds the previously shown page here, so this first half resets that page
		// to its variant image; on the first call both indexes are equal.
		final ImageView view = (ImageView) mPageViews.get(mIndex);
		view.setImageBitmap(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			if (view.getTag(view.getId()) != null && "big".equals(String.valueOf(view.getTag(view.getId())))) {
				view.setTag(view.getId(), "small");
				mBitmap.recycle();
			}
		}
		mBitmap = null;

		ImageLoader.getInstance().displayImage(mListUrl.get(mIndex).replace("origin", String.valueOf(100)), view);
		mIndex = index;
		final ImageView iv = (ImageView) mPageViews.get(index);
		// The default tag records the page index so the callback can tell whether its page is
		// still the selected one.
		iv.setTag(index + "");
		iv.setTag(iv.getId(), "small");
		ImageLoader.getInstance().loadBitmap(mListUrl.get(index), new ImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && !bitmap.isRecycled()) {
					// A bitmap arriving after the user has moved on is recycled, not shown; for
					// example, if page 2 is loaded but mIndex is already 3, page 2's tag "2" does
					// not match.
					if (iv.getTag() != null && String.valueOf(iv.getTag()).equals(mIndex + "")) {
						iv.setTag(iv.getId(), "big");
						mBitmap = bitmap;
						iv.setImageBitmap(bitmap);
					} else {
						bitmap.recycle();
					}
				}
			}
		}, true, false);
		setTitle();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@SuppressWarnings("deprecation")
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public MyOnPageChangeListener() {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {

			Log.i("TEST", "onPageSelected =" + arg0);
			// With the count equal to the list size, selected positions are already in range, and
			// the modulo keeps them there.
			arg0 = arg0 % mPageViews.size();
			updateImageView(arg0);
		}

	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageViews.size();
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
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// Positions past the end wrap around, so with 3 pages, position 4 maps to 1; negative
			// positions are negated.
			if (arg1 >= mPageViews.size()) {
				int index = arg1 % mPageViews.size();
				arg1 = index;
			} else if (arg1 < 0) {
				arg1 = -arg1;
			}
			// destroyItem never removes views, so adding one that is still attached throws; the
			// catch ignores this and the same view is returned.
			try {
				((ViewPager) arg0).addView(mPageViews.get(arg1), 0);
			} catch (Exception e) {
			}
			return mPageViews.get(arg1);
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

}
