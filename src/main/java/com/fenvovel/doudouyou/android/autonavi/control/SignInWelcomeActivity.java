/*
 * Runs a welcome screen built on a ViewPager whose pages are inflated views kept in pageViews and
 * served by MyPagerAdapter. initView builds only the third page, so the pager holds a single page
 * whose two images act as buttons. Tapping love_fate_image stores the current user as app temp
 * data and opens PreviewProfileLoveInfoActivity for a result. An OK result for request 20007, or a
 * tap on ignore_image, makes MainActivity switch to "myActivity" when the activity was started
 * with bFromRegister true, or to "autoLuckActivity" otherwise, and then this activity finishes.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;

import java.util.ArrayList;

public class SignInWelcomeActivity extends AbstractCommonActivity{
	/**
	 * Read once in onCreate from the "bFromRegister" extra, defaulting to false, and used by both
	 * exit paths (onActivityResult and the ignore click) to pick the target name passed to
	 * MainActivity.
	 */
	private boolean isFromRegister = false;
	private Animation bottomLeftAnimation = null;
	private Animation bottomRightAnimation = null;
	private Animation  upLeftAnimation = null;
	private Animation upRightAnimation =null;
	private ImageView bottomLeftImageView = null;
	private ImageView bottomRightImageView = null;
	private ImageView upLeftImageView = null;
	private ImageView upRightImageView = null;
	private ViewPager viewPager = null;
	/**
	 * Pages backing the adapter, where list index equals pager position; the adapter reads both
	 * count and views from this list, so pages are added before setAdapter is called in initView.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ImageView[] imageViews;
	private LayoutInflater layoutInflater = null;
	private View initFirstPageView() {
		View view = layoutInflater.inflate(R.layout.welcome_animo_page1, null);
		TextView labelView = (TextView) view.findViewById(R.id.label_view);
		labelView.setText(R.string.welcome_label);
		TextView promptView = (TextView) view.findViewById(R.id.prompt_view);
		promptView.setText(R.string.welcome_content);
		bottomLeftImageView= (ImageView) view.findViewById(R.id.bottom_left_image);
		bottomLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slideinleft);
		bottomLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				bottomLeftImageView.setImageResource(R.drawable.c01_3);
			}
		});
		bottomRightImageView= (ImageView) view.findViewById(R.id.bottom_right_image);
		bottomRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slideinright);
		bottomRightAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				bottomRightImageView.setImageResource(R.drawable.c01_4);
			}
		});
		upLeftImageView= (ImageView) view.findViewById(R.id.up_left_image);
		upLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slideinleft);
		upLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				upLeftImageView.setImageResource(R.drawable.c01_7);
			}
		});
		upRightImageView= (ImageView) view.findViewById(R.id.up_right_image);
		upRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slideinright);
		upRightAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				upRightImageView.setImageResource(R.drawable.c01_8);
			}
		});
		return view;
	}
	
	private View initSecondPageView() {
		View view = layoutInflater.inflate(R.layout.welcome_animo_page2, null);
		TextView labelView = (TextView) view.findViewById(R.id.label_view);
		labelView.setText(R.string.welcome_label2);
		TextView promptView = (TextView) view.findViewById(R.id.prompt_view);
		promptView.setText(R.string.welcome_content2);
		final ImageView imageView = (ImageView)view.findViewById(R.id.love_fate_image);
		imageView.setBackgroundResource(R.anim.welcome_animo_loveflag);
		imageView.post(new Runnable() {
			@Override
			public void run() {
				playSecondAnimo(imageView);
			}
		});
		return view;
	}
	
	private View initThirdPageView() {
		View view = layoutInflater.inflate(R.layout.welcome_animo_page3, null);
		// Both images route their taps to this activity's onClick, where the view id picks the
		// action.
		view.findViewById(R.id.love_fate_image).setOnClickListener(this);
		view.findViewById(R.id.ignore_image).setOnClickListener(this);
		return view;
	}
	private void initView(){
		
		// The inflater is fetched first because every page builder inflates its layout with it.
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 生成翻页视图
		View view3 = initThirdPageView();
		
		// Only the third page is added, so getCount returns 1 and that page sits at position 0.
		pageViews.add(view3);
		
		viewPager = (ViewPager) findViewById(R.id.viewPages);
		// The adapter and listener are attached after pageViews is filled, so the pager sees the
		// full count when the adapter is set.
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expression_view_pager);
		// Must run before initView so that clicks on the built page already see the right flag.
		isFromRegister = getIntent().getBooleanExtra("bFromRegister", false);
		initView();
	}

	private void playSecondAnimo(final ImageView imageView) {
		AnimationDrawable welcomeAnimo = (AnimationDrawable) imageView.getBackground();
		welcomeAnimo.setOneShot(true);
		if(welcomeAnimo.isRunning()) {
			welcomeAnimo.stop();
		}
		int animoLen = 0;
		for (int i = 0; i < welcomeAnimo.getNumberOfFrames(); i++) {
			animoLen += welcomeAnimo.getDuration(i);
		}
		Handler animoHandler = new Handler();
		animoHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playSecondAnimo(imageView);
			}
		} , animoLen + 150 );
		welcomeAnimo.start();
	}
	
	private void startFirstPageAnimation(){
		 
		bottomLeftImageView.setVisibility(View.GONE);
		bottomLeftImageView.startAnimation(bottomLeftAnimation);
		bottomLeftImageView.setVisibility(View.VISIBLE);
		
		bottomRightImageView.setVisibility(View.GONE);
		bottomRightImageView.startAnimation(bottomRightAnimation);
		bottomRightImageView.setVisibility(View.VISIBLE);
		
		upLeftImageView.setVisibility(View.GONE);
		upLeftImageView.startAnimation(upLeftAnimation);
		upLeftImageView.setVisibility(View.VISIBLE);
		
		upRightImageView.setVisibility(View.GONE);
		upRightImageView.startAnimation(upRightAnimation);
		upRightImageView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu fall through to return true, which consumes them so neither leaves or
		// changes the screen; every other key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 20007 acts here; a cancelled preview or any other request
		// code leaves this screen open.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 20007:
				if (isFromRegister) {
					// Same choice as the ignore branch in onClick: a start from registration goes
					// to "myActivity", anything else to "autoLuckActivity".
					MainActivity.getInstance().switchActivity("myActivity", null);
				}else{
					MainActivity.getInstance().switchActivity("autoLuckActivity", null);
				}
				// Finishing after the switch takes this welcome screen off the stack once the user
				// has moved on.
				finish();
				break;
			}
		}
	}
	
	@Override
	public void onClick(View view){
		super.onClick(view);
		switch (view.getId()) {
		case R.id.love_fate_image:
			// Puts the current profile's user in the app's temp slot, then launches the preview
			// with request code 20007, the code onActivityResult matches on return.
			DouDouYouApp.getInstance().setTempData(DouDouYouApp.getInstance().getCurrentProfile().getUser());
			Intent intentPreview = new Intent(this, PreviewProfileLoveInfoActivity.class);
			startActivityForResult(intentPreview, 20007);
			break;
		case R.id.ignore_image:
			// Leaves at once without the preview, choosing the same target as the OK path in
			// onActivityResult.
			if (isFromRegister) {
				MainActivity.getInstance().switchActivity("myActivity", null);
			}else{
				MainActivity.getInstance().switchActivity("autoLuckActivity", null);
			}
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Serves the prebuilt views in pageViews instead of creating new ones; instantiateItem adds
	 * the view for a position to the pager and returns that same view as its key.
	 */
	class MyPagerAdapter extends PagerAdapter{
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}
		@Override
		public void finishUpdate(View arg0) {
		}
		@Override
		public int getCount() {
			return pageViews.size();
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works because instantiateItem returns the page view itself as the key, so identity
			// comparison matches page to key.
			return arg0 == arg1;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state of its own across pager saves and
			// restores.
			return null;
		}
		@Override
		public void startUpdate(View arg0) {
		}
	}
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int currentPage) {
			if (currentPage == 0) {
				startFirstPageAnimation();
			}
			
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[currentPage]
						.setImageResource(R.drawable.s434_slideshow_0001);
				if (currentPage != i) {
					imageViews[i]
							.setImageResource(R.drawable.v433_coins_0009);
				}
			}
		}
	}
	
}
