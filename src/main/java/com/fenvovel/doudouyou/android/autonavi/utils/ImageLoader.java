package com.fenvovel.doudouyou.android.autonavi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAppResource;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images in the background and keeps them in a memory cache and, through the app's
 * IAppResource, in the image folder on the SD card. An image is a local file path, a full URL, or
 * a path on the media server ("/upyun..." paths are on the cloud photo server). A cached bitmap is
 * returned at once; otherwise null is returned and the callback gets the bitmap on the main thread
 * once it has loaded. bNoMemoryCache leaves a bitmap out of the memory cache, for big pictures that
 * the caller keeps, and may recycle, itself.
 */
public class ImageLoader {

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	private static ImageLoader self = null;

	private final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The URL each ImageView is waiting for, so a recycled row never gets an older image. */
	private final Map<ImageView, String> pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (self == null)
			self = new ImageLoader();
		return self;
	}

	public Bitmap loadBitmap(String imageUrl, ImageCallback callback, boolean bNoMemoryCache) {
		return loadBitmap(imageUrl, callback, bNoMemoryCache, false);
	}

	public Bitmap loadBitmap(final String imageUrl, final ImageCallback callback, final boolean bNoMemoryCache,
			final boolean bRoundCorner) {
		if (imageUrl == null || imageUrl.length() == 0)
			return null;
		Bitmap bitmap = imageCache.get(imageUrl);
		if (bitmap != null && !bitmap.isRecycled())
			return bRoundCorner ? toRoundCorner(bitmap) : bitmap;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = fetch(imageUrl);
				if (loaded == null)
					return;
				if (!bNoMemoryCache)
					imageCache.put(imageUrl, loaded);
				final Bitmap result = bRoundCorner ? toRoundCorner(loaded) : loaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(result, imageUrl);
					}
				});
			}
		});
		return null;
	}

	/**
	 * For a share to WeChat, whose message is built at once: an image already in the image folder
	 * is read from there now; any other is loaded as loadBitmap does.
	 */
	public Bitmap loadBitmapForWX(String imageUrl, ImageCallback callback, boolean bNoMemoryCache) {
		IAppResource resource = DouDouYouApp.getInstance().getResourceCommon();
		if (imageCache.get(imageUrl) == null && resource.isExistBitmapResurce(imageUrl))
			return resource.getBitmapResource(imageUrl);
		return loadBitmap(imageUrl, callback, bNoMemoryCache);
	}

	public void displayImage(String imageUrl, ImageView view) {
		displayImage(imageUrl, view, false, false, false, false);
	}

	public void displayImage(String imageUrl, ImageView view, boolean bSetBackground, boolean bRoundCorner,
			boolean bCircinal) {
		displayImage(imageUrl, view, bSetBackground, bRoundCorner, bCircinal, false);
	}

	/** Shows the image as the view's picture, or as its background. */
	public void displayImage(final String imageUrl, final ImageView view, final boolean bSetBackground,
			final boolean bRoundCorner, final boolean bCircinal, boolean bNoMemoryCache) {
		pendingViews.put(view, imageUrl);
		Bitmap bitmap = loadBitmap(imageUrl, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String url) {
				if (url.equals(pendingViews.get(view)))
					show(view, imageBitmap, bSetBackground, bRoundCorner, bCircinal);
			}
		}, bNoMemoryCache);
		if (bitmap != null)
			show(view, bitmap, bSetBackground, bRoundCorner, bCircinal);
	}

	private void show(ImageView view, Bitmap bitmap, boolean bSetBackground, boolean bRoundCorner, boolean bCircinal) {
		if (bCircinal)
			bitmap = Utils.getCircileBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));
		else if (bRoundCorner)
			bitmap = toRoundCorner(bitmap);
		if (bSetBackground)
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		else
			view.setImageBitmap(bitmap);
	}

	private static Bitmap toRoundCorner(Bitmap bitmap) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = Utils.dip2px(6);
		new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return out;
	}

	/** Reads the image from its file, the image folder or the network (saving it to the folder). */
	private Bitmap fetch(String imageUrl) {
		try {
			if (new File(imageUrl).isFile())
				return BitmapFactory.decodeFile(imageUrl);
			IAppResource resource = DouDouYouApp.getInstance().getResourceCommon();
			if (!resource.isExistBitmapResurce(imageUrl)) {
				HttpURLConnection conn = (HttpURLConnection) new URL(getFullUrl(imageUrl)).openConnection();
				InputStream in = null;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						return null;
					in = conn.getInputStream();
					byte[] buffer = new byte[4096];
					for (int len; (len = in.read(buffer)) != -1;)
						out.write(buffer, 0, len);
				} finally {
					conn.disconnect();
					if (in != null)
						in.close();
				}
				byte[] data = out.toByteArray();
				// Without an SD card the image is only decoded, not kept.
				if (!resource.setBitmapResource(imageUrl, new ByteArrayInputStream(data)))
					return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			return resource.getBitmapResource(imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			DouDouYouApp.getInstance().setOutofMemory(true);
		}
		return null;
	}

	private static String getFullUrl(String path) {
		if (path.startsWith("http"))
			return path;
		SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
		return "http://" + (path.startsWith("/upyun") ? settings.getCloudPhotoServer() : settings.getMediaServer()) + path;
	}
}
