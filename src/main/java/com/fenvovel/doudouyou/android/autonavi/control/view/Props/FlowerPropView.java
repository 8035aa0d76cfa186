/*
 * Draws a short falling-flower effect across the screen: 20 bitmaps move down 15 px per frame
 * while a Handler redraws the view every 50 ms until the set duration runs out. initView must come
 * first, because it loads the bitmaps, seeds the positions and drifts, and builds the handler.
 * showProp then starts the tick loop and the optional asset music. When the loop ends it hides the
 * view and calls stopProp, which frees the player, drops the bitmaps and tells the listener. The
 * Coordinate array is shared state and is rewritten in place on each onDraw.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view.Props;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.PropView;
import com.fenvovel.doudouyou.android.autonavi.appinterface.PropViewListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Random;

public class FlowerPropView extends View implements PropView {
	private final int TOTAL_FLOWERS_ON_SCREEN = 20;
	private final Random random = new Random();
	private final Paint mPaint = new Paint();

	/**
	 * Fallback size; each constructor replaces it with the default display's pixel size.
	 */
	private int width = 800;
	private int height = 700;

	/**
	 * Tick interval in ms. showProp reads it for the first tick and RefreshHandler reads it for
	 * each later one.
	 */
	protected static long timeSep = 50;
	// 属性展现的时候时间
	private long duration = 3000;

	/**
	 * Per-flower drift seed, which onDraw turns into a horizontal step.
	 */
	private int[] direction = new int[TOTAL_FLOWERS_ON_SCREEN];
	private Coordinate[] snows = new Coordinate[TOTAL_FLOWERS_ON_SCREEN];

	// raindrop refresh handler
	private RefreshHandler refreshHandler;
	private Bitmap[] bitmap_snows;
	// 接受道具的结束事件
	private PropViewListener viewListener;
	// 背景音乐文件
	private String bgMusicRes;
	// 道具效果图片资源
	private int[] imageRes;

	private MediaPlayer mediaPlayer;
	private AssetManager assets;

	/**
	 * Mutable position of one flower, moved in place by onDraw each frame.
	 */
	public class Coordinate {
		int x;
		int y;

		public Coordinate(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	public FlowerPropView(Context context) {
		super(context);
		getDefaultViewSize(context);
	}

	public FlowerPropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getDefaultViewSize(context);
	}

	public FlowerPropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getDefaultViewSize(context);
	}

	/**
	 * Besides reading the display size, this sets up the player and asset manager that playBgMusic
	 * later uses, so every constructor leaves the view ready for music.
	 */
	private void getDefaultViewSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
		mediaPlayer = new MediaPlayer();
		assets = context.getAssets();
	}

	@Override
	public void setPropViewImage(int imageRes) {
		// 单个道具图片
	}

	public void setPropViewImage(int[] imageRes) {
		this.imageRes = imageRes;
	}

	public void setBackgroundMusic(String bgMusic) {
		bgMusicRes = bgMusic;
	}

	/**
	 * With no custom array, eight built-in drawables are used; otherwise there is one bitmap per
	 * given id. Any error, including out-of-memory, is swallowed, which can leave bitmap_snows
	 * null or partly filled.
	 */
	public void loadImage() {
		Resources r = null;
		try {
			r = getContext().getResources();
			if (imageRes == null) {
				bitmap_snows = new Bitmap[8];
				bitmap_snows[0] = ((BitmapDrawable) r
						.getDrawable(R.drawable.v466_daoju_sahua_001)).getBitmap();
				bitmap_snows[1] = ((BitmapDrawable) r
						.getDrawable(R.drawable.v466_daoju_sahua_002)).getBitmap();
				bitmap_snows[2] = ((BitmapDrawable) r
						.getDrawable(R.drawable.v466_daoju_sahua_003)).getBitmap();
				bitmap_snows[3] = ((BitmapDrawable) r
						.getDrawable(R.drawable.v466_daoju_sahua_004)).getBitmap();
				bitmap_snows[4] = ((BitmapDrawable) r
						.getDrawable(R.drawable.v466_daoju_sahua_005)).getBitmap();
				bitmap_snows[5] = ((BitmapDrawable) r
						.getDrawable(R.drawable.v466_daoju_sahua_006)).getBitmap();
				bitmap_snows[6] = ((BitmapDrawable) r
						.getDrawable(R.drawable.v466_daoju_sahua_007)).getBitmap();
				bitmap_snows[7] = ((BitmapDrawable) r
						.getDrawable(R.drawable.v466_daoju_sahua_008)).getBitmap();

			} else {
				bitmap_snows = new Bitmap[imageRes.length];
				for (int i = 0; i < imageRes.length; i++) {
					bitmap_snows[i] = ((BitmapDrawable) r.getDrawable(imageRes[i]))
							.getBitmap();
				}
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {

		}
	}

	public void addRandomSnow() {
		for (int i = 0; i < TOTAL_FLOWERS_ON_SCREEN; i++) {
			// x lies in [100, width-101], so width must exceed 200 or nextInt throws. y divides
			// before it multiplies: height 700 gives at most 233*2 = 466, which is the upper two
			// thirds.
			snows[i] = new Coordinate(random.nextInt(width - 200) + 100, random.nextInt(height) / 3 * 2);
			// nextInt() can be negative, so number is in -179..179. Values up to 90 are negated,
			// giving a seed in -90..179: for example, -100 becomes 100, 50 becomes -50, and 120
			// stays 120.
			int number = random.nextInt() % 180;
			direction[i] = number <= 90 ? -number : number;
		}
	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 绘制飘落的雪花
		try {
			// Needs initView to have filled snows and bitmap_snows. Any failure is only logged and
			// leaves the frame partly drawn.
			for (int i = 0; i < TOTAL_FLOWERS_ON_SCREEN; i++) {
				// if the snow move at the bottom of screen. we recreate it and
				// put
				// on the top.
				if (snows[i].y >= height - 50) { //落到最后50就回到顶部
					snows[i].x = random.nextInt(width);
					snows[i].y = random.nextInt(100);
				}

				// Java's % keeps the dividend's sign, so seed -7 gives -2+1 = -1 px per frame and
				// seed 14 gives 5 px; steps range from -3 to 5.
				snows[i].x += direction[i] % 5 + 1; //水平偏移，不要让雪花都垂直下滑
				snows[i].y += 15;
				// Flowers cycle through the bitmaps: with 8 bitmaps, flowers 0 and 8 share one. A
				// missing or recycled bitmap is reloaded from imageRes at the same index.
				int bitmapIndex = i % bitmap_snows.length;
				Bitmap bmp = bitmap_snows[bitmapIndex];
				if (bmp == null || bmp.isRecycled()) {
					bitmap_snows[bitmapIndex] = ((BitmapDrawable) getContext().getResources()
							.getDrawable(imageRes[bitmapIndex])).getBitmap();
					bmp = bitmap_snows[bitmapIndex];
				}
				// draw the snow
				canvas.drawBitmap(bmp, snows[i].x, snows[i].y, mPaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * handler to refresh the page
	 */
	static class RefreshHandler extends Handler {
		/**
		 * Copy of the view's duration taken at construction, counted down by timeSep per tick.
		 */
		private long duration;

		private WeakReference<FlowerPropView> viewRef;

		public RefreshHandler(FlowerPropView view) {
			duration = view.getDuration();
			viewRef = new WeakReference<FlowerPropView>(view);
		}

		/**
		 * Each tick redraws and subtracts 50 ms. With 3000 ms the loop goes on while more than 50
		 * remain, so tick 59 (50 left) hides the view and calls stopProp. If the view has been
		 * collected, no further tick is queued.
		 */
		@Override
		public void handleMessage(Message msg) {
			FlowerPropView view = viewRef.get();
			if (view != null) {
				view.invalidate();
				duration -= timeSep;
				if (duration > timeSep) {
					// 控制飘雪花时间
					sleep(timeSep);
				} else {
					view.setVisibility(View.GONE);
					view.stopProp();
				}
			}
		};

		/**
		 * Removing pending what-0 messages first keeps only one tick queued, so repeated calls
		 * don't speed up the loop.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Must run before showProp, which uses the handler built here.
	 */
	@Override
	public void initView() {
		loadImage();
		addRandomSnow();
		refreshHandler = new RefreshHandler(this);
	}

	@Override
	public void initView(String headIcon, int defaultIcon, Rect rect) {

	}

	@Override
	public void showProp(PropViewListener listener, boolean playBgMusic) {
		// A null listener keeps any earlier one.
		if (listener != null) {
			viewListener = listener;
		}
		refreshHandler.sleep(timeSep);
		if(playBgMusic)
		if (bgMusicRes != null && !"".equals(bgMusicRes)) {
			playBgMusic(bgMusicRes);
		}
	}

	@Override
	public void stopProp() {
		releaseMediaPlayer();
		releaseImageRes();
		if (viewListener != null) {
			viewListener.onFinished();
		}
		System.gc(); //请求回收内存
	}

	/**
	 * Clears bitmap_snows, so a later onDraw has nothing to draw until loadImage runs again.
	 */
	private void releaseImageRes() {
		if (bitmap_snows != null) {
			for (Bitmap bitmap : bitmap_snows) {
			}
			bitmap_snows = null;
		}
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Reuses the player after a reset, or recreates it once stopProp has released it. The path
	 * names an asset, and the descriptor is closed once setDataSource has taken it. Volume is 0.4
	 * on both channels, and IO errors are only logged.
	 */
	private void playBgMusic(String musicRes) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			} else {
				mediaPlayer.reset();
			}
			AssetFileDescriptor fileDescriptor = assets.openFd(musicRes);
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setVolume(0.4f, 0.4f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nulling the field makes the next playBgMusic build a fresh player.
	 */
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
