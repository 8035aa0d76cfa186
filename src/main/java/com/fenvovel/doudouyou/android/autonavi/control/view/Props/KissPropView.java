/*
 * Plays a kiss-style prop as a chain of stages inside a RelativeLayout that holds one centered
 * ImageView. showProp shows the head icon with a preset animation and a fixed sound, hides it at
 * 1.3 s, and at 2 s flies a spinning icon toward the centre of rect. When that ends, a frame
 * animation plays at rect's corner, then a full-size frame animation with optional music, and
 * finally stopProp. Every stage is scheduled on one Handler and reuses the same ImageView, so each
 * stage clears the previous image and animation first. isShow decides whether loaded head icons
 * reach the screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view.Props;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.PropView;
import com.fenvovel.doudouyou.android.autonavi.appinterface.PropViewListener;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class KissPropView extends RelativeLayout implements PropView {
	private ImageView imageView;
	private String headUrl;
	/**
	 * Checked when a head icon arrives, so a bitmap loaded before showProp or after stopProp is
	 * not shown.
	 */
	private boolean isShow = false; //是否显示
	/**
	 * Stored by showProp and read later in showLastAnimation to decide whether bgMusicRes plays.
	 */
	private boolean playBgMusic = true; 
	/**
	 * Target area. Its centre is compared with window coordinates in showSecondaryAnimation, and
	 * its corner becomes layout margins in showThirdAnimation.
	 */
	private Rect rect; //头像的cell区域
	/**
	 * -1 means no custom image, so showLastAnimation uses the built-in frame animation.
	 */
	private int imageRes = -1;
	//背景音乐
	private String bgMusicRes;
	private Handler handler;
	private AssetManager assets;
	private MediaPlayer mediaPlayer;
	private PropViewListener viewListener;
	private Context context;

	public KissPropView(Context context) {
		super(context);
		this.context = context;
	}
	
	public KissPropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public KissPropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Builds the centered ImageView with 5 dp padding, plus the handler and player. Every later
	 * method uses these, so this must run before showProp.
	 */
	@Override
	public void initView() {
		int padding = Utils.dip2px(5);
		imageView = new ImageView(context);
		imageView.setPadding(padding, padding, padding, padding);
		LayoutParams lp =  new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(imageView, lp);
		handler = new Handler();
		mediaPlayer = new MediaPlayer();
		assets = context.getAssets();
	}
	
	/**
	 * Runs while isShow is still false, so the icon load here only sets the image if its callback
	 * comes back after showProp.
	 */
	@Override
	public void initView(String headIcon, int defaultIcon, Rect rect) {
		initView();
		headUrl = headIcon;
		this.rect = rect;
		loadHeadIcon(headUrl);
	}
	
	@Override
	public void setPropViewImage(int imageRes) {
		this.imageRes = imageRes;
	}
	
	@Override
	public void setPropViewImage(int[] imageRes) {
		
	}

	@Override
	public void setBackgroundMusic(String bgMusic) {
		bgMusicRes = bgMusic;
	}

	/**
	 * Timeline from this call: at 0 ms the head icon animation and sound start, at 1300 ms the
	 * icon is hidden and cleared, and at 2000 ms the flying stage begins.
	 */
	@Override
	public void showProp(PropViewListener listener, boolean playBgMusic) {
		isShow = true;
		if (listener != null) {
			viewListener = listener;
		}
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_scene_head_icon);
		loadHeadIcon(headUrl);
		playBgMusic("ddy_item_speller.m4a");
		imageView.setVisibility(View.VISIBLE);
		imageView.startAnimation(animation);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				imageView.setVisibility(View.INVISIBLE);
				resetImageView();
			}
		}, 1300);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showSecondaryAnimation();				
			}
		}, 2000);
		// Saved here because it is first read by showLastAnimation, well after this method
		// returns.
		this.playBgMusic = playBgMusic;
	}

	/**
	 * Clears context, so this instance can't be initialized again. The listener is told only after
	 * the player and views are gone.
	 */
	@Override
	public void stopProp() {
		isShow = false;
		releaseMediaPlayer();
		resetImageView();
		removeAllViews();
		if (viewListener != null) {
			viewListener.onFinished();
		}
		context = null;
		System.gc();
	}
	
	/**
	 * Every "origin" in the URL becomes "100", so ".../origin/a.jpg" loads ".../100/a.jpg". The
	 * bitmap may come back at once or later in the callback; either way it and the frame
	 * background are shown only while isShow is set. With no URL, only the frame is shown, or the
	 * background is cleared when not showing.
	 */
	protected void loadHeadIcon(String url) {
		if (url != null && !"".equals(url)) {
			Bitmap mainIcon = ImageLoader.getInstance().loadBitmap(
					url.replace("origin", String.valueOf(100)),
					new ImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							if (imageBitmap != null && isShow) {
								imageView.setImageBitmap(imageBitmap);
								imageView.setBackgroundResource(R.drawable.v466_renwukuangi_001);
							}
						}
					}, false);
			if (mainIcon != null && isShow) {
				imageView.setImageBitmap(mainIcon);
				imageView.setBackgroundResource(R.drawable.v466_renwukuangi_001);
			}
		} else if(isShow) {
			imageView.setBackgroundResource(R.drawable.v466_renwukuangi_001);
		}else {
			imageView.setBackgroundResource(0);
		}
	}
	
	/**
	 * Moves from the image's own centre to rect's centre in 500 ms. X moves linearly while Y
	 * accelerates, so the path curves, with three full turns and a slight grow and fade-in.
	 * Example: rect left 100 and width 80, with the image at window x 300 and width 120, give X =
	 * 100 + 40 - 300 - 60 = -220, so the icon moves 220 px left.
	 */
	private void showSecondaryAnimation() {
		imageView.setImageBitmap(null);
		imageView.setBackgroundResource(R.drawable.v466_scene_path_fly_icon);
		imageView.setVisibility(View.VISIBLE);   
		AlphaAnimation alpha = new AlphaAnimation(0.9f, 1.0f); 
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		int[] start_location = new int[2];
		imageView.getLocationInWindow(start_location);
		int X = rect.left + rect.width()/2 - start_location[0] - imageView.getWidth() / 2;
		int Y = rect.top + rect.height()/2 - start_location[1] - imageView.getHeight() / 2 ;
		TranslateAnimation translateAnimationX = new TranslateAnimation(0 , X , 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);//设置重复次数
		translateAnimationX.setFillAfter(false);
			
		TranslateAnimation translateAnimationY = new TranslateAnimation(0 , 0 , 0, Y);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);//设置重复次数
		translateAnimationX.setFillAfter(false);
		float toDegrees = 1080.0f; 
		
		RotateAnimation rotateAnimation = new RotateAnimation(0.f, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f); 
		// false keeps each child's own interpolator instead of one shared one.
		AnimationSet animationSet  = new AnimationSet(false);
		animationSet.addAnimation(alpha); 
		animationSet.addAnimation(scale); 
		animationSet.addAnimation(rotateAnimation); 
		animationSet.addAnimation(translateAnimationX);
		animationSet.addAnimation(translateAnimationY);
		animationSet.setDuration(500); 
		animationSet.setFillAfter(false);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override  
			public void onAnimationStart(Animation arg0) {  
				
			}  
				  
			@Override  
			public void onAnimationRepeat(Animation arg0) {  
				  
			}  
				  
			// Hides and clears the view before the next stage reuses it.
			@Override  
			public void onAnimationEnd(Animation arg0) {  
				imageView.setVisibility(View.INVISIBLE);
				resetImageView();
				showThirdAnimation();
			}  
		});
		 imageView.startAnimation(animationSet); 
	}
	
	/**
	 * After 100 ms the image loses its centering rule and is placed 15 dp above and to the left of
	 * rect's corner. A tall rect picks one frame animation; a wide or square rect picks the other.
	 */
	private void showThirdAnimation() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LayoutParams lp =  new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(lp);
				((LayoutParams)imageView.getLayoutParams()).leftMargin = rect.left - Utils.dip2px(15);
				((LayoutParams)imageView.getLayoutParams()).topMargin = rect.top - Utils.dip2px(15);
				imageView.setBackgroundResource(rect.width() < rect.height()? R.anim.v466_third_animation : R.anim.v466_third_animation_2);
				imageView.setVisibility(View.VISIBLE);
				// Hold time is 200 ms plus 100 ms per frame, so 10 frames keep it for 1200 ms.
				long stopTime = 200;
				Drawable mPokerFrames = imageView.getBackground(); 
				if( mPokerFrames instanceof AnimationDrawable ) {   
					AnimationDrawable animationDrawable  = (AnimationDrawable)mPokerFrames;
					animationDrawable.start();
					int number = animationDrawable.getNumberOfFrames();
					stopTime += 100 * number;
				}
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						imageView.setVisibility(View.INVISIBLE);
						resetImageView();
						// Restores the centered layout for the final stage.
						LayoutParams lp =  new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.addRule(CENTER_IN_PARENT);
						imageView.setLayoutParams(lp);
						showLastAnimation();
					}
				}, stopTime);
			}
		}, 100);
	}

	/**
	 * Background music plays only if showProp asked for it and a path is set.
	 */
	private void showLastAnimation() {
		if(playBgMusic)
		if (bgMusicRes != null && !"".equals(bgMusicRes)) {
			playBgMusic(bgMusicRes);
		}
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Hold time is 400 ms plus 200 ms per frame, so 8 frames give 2000 ms. If loading
				// fails, the error is swallowed and stopProp still runs after the base 400 ms.
				long stopTime = 400;
				try {
					// Tints the whole layout, not only the image, for this stage.
					setBackgroundColor(getResources().getColor(R.color.v463_date_phase_bg));
					imageView.setBackgroundResource(imageRes == -1 ? R.anim.v466_fangdian : imageRes);
					imageView.setVisibility(View.VISIBLE);
					Drawable mPokerFrames = imageView.getBackground(); 
					if( mPokerFrames instanceof AnimationDrawable ) {   
						AnimationDrawable animationDrawable  = (AnimationDrawable)mPokerFrames;
						animationDrawable.start();
						int number = animationDrawable.getNumberOfFrames();
						stopTime += 200*number;
					}
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
					
				}
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						imageView.setBackgroundResource(0);
						stopProp();
					}
				}, stopTime);

			}
		}, 100);
	}
	
	/**
	 * Children are measured with the parent's own specs before the layout measures itself.
	 */
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
	    measureChildren(widthMeasureSpec,heightMeasureSpec);
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * stop and reset let the one player take a second source; a released player is made again.
	 * Any exception is only logged.
	 */
	private void playBgMusic(String bgMusicName) {
		try {
			if (bgMusicName != null && !"".equals(bgMusicName)) {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.reset();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// The name is an asset path. The descriptor is closed as soon as setDataSource
				// returns, since the player no longer needs it open.
				AssetFileDescriptor fileDescriptor = assets.openFd(bgMusicName);
				mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				fileDescriptor.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setVolume(0.4f, 0.4f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reset then release frees the player; nulling the field lets playBgMusic create a new one.
	 */
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Runs between stages: cancels and detaches the current animation, then drops both the
	 * background and the image.
	 */
	private void resetImageView() {
		Animation animation = imageView.getAnimation();
		if(animation != null) {
		animation.cancel();
		}
		imageView.clearAnimation();
		releaseImageRes();
	}

	/**
	 * Clears by resource id and by object, so neither a drawable background nor a bitmap stays
	 * attached.
	 */
	private void releaseImageRes() {
		imageView.setBackgroundResource(0);
		imageView.setBackgroundDrawable(null);
		imageView.setImageResource(0);
		imageView.setImageBitmap(null);
	}
}
