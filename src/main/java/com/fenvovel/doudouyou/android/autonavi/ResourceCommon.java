/*
 * Keeps image and media files cached on external storage, and decodes bitmaps from app resources
 * or from those cached files. The constructor builds the directory chain under the external
 * storage root and stores the image cache path in ddyDir. Several file methods rerun that setup
 * when ddyDir is empty or the media directory is gone. Image names map to files by lowercasing and
 * removing dots, slashes and colons. Writes and reads first pass checkSDCard, and cached decodes
 * downsample, falling back to coarser sampling after an out-of-memory condition.
 */
package com.fenvovel.doudouyou.android.autonavi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IAppResource;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class ResourceCommon implements IAppResource
{

	static ResourceCommon self = null;

	private HashMap<String, Bitmap> bitmapPoolMap = null;

	private Context context;

	private File sdDir = null;

	/**
	 * Image cache path with a trailing slash. It is left empty when that directory could not be
	 * created, and callers treat empty as a cue to call handlerSdCard again.
	 */
	private String ddyDir = "";

	public ResourceCommon(Context context)
	{
		this.context = context;
		bitmapPoolMap = new HashMap<String, Bitmap>();

		handlerSdCard();
	}

	private void handlerSdCard()
	{
		try
		{
			// File.mkdir creates only the last path element, so each ancestor directory is created
			// in turn before the cache subdirectories.
			sdDir = Environment.getExternalStorageDirectory();

			File tempDir = new File(sdDir + "/Android/");
			if (!tempDir.exists()) 
				tempDir.mkdir();

			tempDir = new File(sdDir + "/Android/data/");
			if (!tempDir.exists()) 
				tempDir.mkdir();

			tempDir = new File(sdDir + "/Android/data/com.fenvovel.doudouyou.android.autonavi/");
			if (!tempDir.exists()) 
				tempDir.mkdir();

			tempDir = new File(sdDir.getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/");
			if (!tempDir.exists()) 
				tempDir.mkdir();

			tempDir = new File(sdDir.getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/");
			if (!tempDir.exists()) 
				tempDir.mkdir();

			tempDir = new File(sdDir.getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/media/");
			if (!tempDir.exists()) 
				tempDir.mkdir();

			ddyDir = sdDir.getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/";
			tempDir = new File(ddyDir);
			if ((!tempDir.exists()))
			{
				// On a failed mkdir the path is cleared, so later calls retry setup instead of
				// building file names on a missing directory. An existing directory keeps the
				// path.
				if(!tempDir.mkdir())
				{
					ddyDir = "";
				}

			}

			// remove the obsolete image cache directory in the background
			new Thread()
			{
				public void run()
				{
					// The old directory's contents are removed recursively first, because
					// File.delete fails on a non-empty directory.
					File del = new File(sdDir.getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cacheimage/");
					if (del.exists())
					{
						deleteOldDirectory(del);
						del.delete();
					}
				}
			}.start();

		}
		catch (Exception e)
		{
		}

		if (!checkSDCard())
		{
		}
	}

	/**
	 * Decodes a drawable by resource id. An IllegalArgumentException or OutOfMemoryError is
	 * logged, any other exception is swallowed, and in every failure case the result is null.
	 */
	public Bitmap getBitmapResource(int iBitmapKey)
	{
		Bitmap bitmap = null;
		if (bitmapPoolMap.containsKey(iBitmapKey) == false)
		{
			try
			{
				bitmap = BitmapFactory.decodeResource(getResources(), iBitmapKey);
			}
			catch (IllegalArgumentException e)
			{
				Log.e("getBitmapResource", "Illegal argument exception.");
			}
			catch (OutOfMemoryError e)
			{
				Log.e("getBitmapResource", "Out of memory error :(");
			}
			catch (Exception e)
			{
			}

		}
		else
		{
			bitmap = bitmapPoolMap.get(iBitmapKey);
		}

		return bitmap;
	}

	public boolean isExistBitmapResurce(String url)
	{
		if ("".equals(ddyDir))
			handlerSdCard();

		String str = url.toLowerCase();
		final String STR_PATTERN = "\\.|/|:|";
		String imageFileName = ddyDir + str.replaceAll(STR_PATTERN, "");
		File fExist = new File(imageFileName);
		return fExist.exists();
	}

	public boolean isExistMediaResurce(String url)
	{
		// sdDir is set by handlerSdCard. Media names drop only slashes and keep their dots, so
		// "Audio/Clip.MP3" maps to "audioclip.mp3".
		String mediaPath = sdDir.getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/media/";

		File tempDir = new File(mediaPath);
		if (!tempDir.exists())
		{
			handlerSdCard();
		}

		String fileName = mediaPath + url.toLowerCase().replaceAll("/", "");
		File fExist = new File(fileName);
		return fExist.exists();
	}

	/**
	 * Renames only when the source exists. If renameTo fails, the target path is deleted, and the
	 * source is deleted in either case.
	 */
	public void renameMediaResurce(String originalName, String newNew)
	{
		try
		{
			String mediaPath = sdDir.getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/media/";

			File tempDir = new File(mediaPath);
			if (!tempDir.exists())
			{
				handlerSdCard();
			}

			String fileName = mediaPath + originalName.toLowerCase().replaceAll("/", "");
			File fExist = new File(fileName);
			if (fExist.exists())
			{
				String newPath = mediaPath + newNew.toLowerCase().replaceAll("/", "");

				File nweFile = new File(newPath);
				if (!fExist.renameTo(nweFile))
				{
					nweFile.delete();
				}

				fExist.delete();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Resources getResources()
	{
		return context.getResources();
	}

	/**
	 * Returns 0 for every key.
	 */
	public int getSoundsResource(int iSoundKey)
	{
		return 0;
	}

	public void deleteBitmapResource(String url)
	{
		if ("".equals(ddyDir))
			handlerSdCard();

		final String STR_PATTERN = "\\.|/|:|";
		String imageFileName = ddyDir + url.toLowerCase().replaceAll(STR_PATTERN, "");
		File fExist = new File(imageFileName);
		if (fExist.exists())
			fExist.delete();

	}

	/**
	 * Returns false for a null bitmap, a null or empty name, or unusable storage, and true only
	 * after the compressed image is written and the stream is closed.
	 */
	public boolean setBitmapResource(String nameFile, Bitmap myImage)
	{
		boolean result = false;
		if (myImage == null)
			return result;

		if ((nameFile == null) || ("".equals(nameFile)))
			return result;

		if (!checkSDCard())
			return result;

		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

		String str = nameFile.toLowerCase();
		// A name ending in ".jpg" selects JPEG. Any other name selects PNG with each ".png"
		// removed, so "Photo.PNG" gives file "photo", while "pic.gif" gives "picgif", still
		// written as PNG.
		if (str.endsWith(".jpg"))
		{
			str = str.replace(".jpg", "");
		}
		else
		{
			str = str.replace(".png", "");
			format = Bitmap.CompressFormat.PNG;
		}

		// The quality value applies to JPEG. PNG compression is lossless and ignores it.
		int quality = 60;

		try
		{
			if ("".equals(ddyDir))
				handlerSdCard();

			final String STR_PATTERN = "\\.|/|:|";
			String imageFileName = ddyDir + str.replaceAll(STR_PATTERN, "");
			File fExist = new File(imageFileName);
			// Any earlier file with the same derived name is removed before the new one is
			// written.
			if (fExist.exists())
				fExist.delete();

			FileOutputStream fileOutputStream = new FileOutputStream(imageFileName);
			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

			try
			{
				myImage.compress(format, quality, bos);
				bos.flush();
			}
			finally
			{
				bos.close();
			}

			result = true;
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}

		return result;
	}

	/**
	 * Saves raw bytes under the same derived name without choosing a format. Unlike the bitmap
	 * overload, the name is not checked for null or empty.
	 */
	public boolean setBitmapResource(String nameFile, InputStream inStream)
	{
		boolean result = false;
		if (!checkSDCard())
			return result;

		String str = nameFile.toLowerCase();

		try
		{
			if ("".equals(ddyDir))
				handlerSdCard();

			final String STR_PATTERN = "\\.|/|:|";
			String imageFileName = ddyDir + str.replaceAll(STR_PATTERN, "");
			File fExist = new File(imageFileName);
			if (fExist.exists())
				fExist.delete();

			FileOutputStream fileOutputStream = new FileOutputStream(imageFileName);
			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

			byte buffer[] = new byte[1024];

			// Copies the stream in 1024-byte chunks until read returns -1. The input stream is
			// closed whether or not the copy succeeds.
			try
			{
				while (true)
				{
					int len = inStream.read(buffer);
					if (len == -1)
						break;

					bos.write(buffer, 0, len);
				}

				bos.flush();
			}
			finally
			{
				try
				{
					bos.close();
				}
				finally
				{
					inStream.close();
				}
			}
			// Returns true once the copy completes. An IOException from reading or writing falls
			// through to return false.
			return true;
		}
		catch (FileNotFoundException e)
		{

		}
		catch (IOException e)
		{
		}

		return result;
	}

	private void popupToast(String messageData)
	{

		// Posting through a Handler on the main Looper runs the toast on the UI thread whatever
		// thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				if (!"".equals(messageData))
				{
					Utils.showToast(DouDouYouApp.getInstance(), messageData, Toast.LENGTH_SHORT, -1);
				}

			}
		});
	}

	/**
	 * Returns null for an empty name, unusable storage, a missing file or an undecodable file. A
	 * file that decodes to null is deleted, so later lookups treat it as absent.
	 */
	public Bitmap getBitmapResource(String nameFile)
	{
		Bitmap bitmap = null;
		if ((nameFile == null) || ("".equals(nameFile)))
			return bitmap;

		if (!checkSDCard())
			return bitmap;

		if ("".equals(ddyDir))
			handlerSdCard();

		try
		{
			String str = nameFile.toLowerCase();

			String imageFileName = ddyDir + str.replaceAll("\\.|/|:|", "");
			File fExist = new File(imageFileName);
			if (fExist.exists())
			{
				// The app-wide flag is cleared at once, so a flagged low-memory state triggers one
				// coarse decode and later calls go back to screen-based sampling.
				if (DouDouYouApp.getInstance().getOutofMemory())
				{
					DouDouYouApp.getInstance().setOutofMemory(false);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 8 keeps every eighth pixel in each direction, so a
					// 1600x1200 image decodes at 200x150. Names containing "_thumb" use 2 instead.
					options.inSampleSize = 8;

					if (str.contains("_thumb"))
					{
						options.inSampleSize = 2;
					}

					options.inJustDecodeBounds = false;
					options.inDither = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;

					bitmap = BitmapFactory.decodeFile(imageFileName, options);
					if (bitmap == null)
					{
						fExist.delete();
					}
				}
				else
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					// With inJustDecodeBounds set, decodeFile fills only the image dimensions in
					// options and allocates no pixels. The second decode then uses the sample size
					// computed from those dimensions.
					options.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeFile(imageFileName, options);
					// The target width is the screen width minus 40.
					options.inSampleSize = Utils.computeSampleSize(options, DouDouYouApp.getInstance().getScreenWidth() - 40);
					options.inJustDecodeBounds = false;
					options.inDither = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bitmap = BitmapFactory.decodeFile(imageFileName, options);
					if (bitmap == null)
					{
						fExist.delete();
					}
				}
			}

		}
		catch (OutOfMemoryError e)
		{
			try
			{
				Log.i("TEST", "OutOfMemoryError ResourceCommon");
				// After an out-of-memory error, the same file is decoded again with coarse
				// sampling. A null inPreferredConfig lets the decoder choose the pixel format, and
				// a second out-of-memory error returns whatever bitmap is held, normally null.
				System.gc();
				String str = nameFile.toLowerCase();
				String imageFileName = ddyDir + str.replaceAll("\\.|/|:|", "");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;

				if (str.contains("_thumb"))
				{
					options.inSampleSize = 2;
				}

				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inPreferredConfig = null;

				bitmap = BitmapFactory.decodeFile(imageFileName, options);
				if (bitmap == null)
				{
					File fExist = new File(imageFileName);
					fExist.delete();
				}
			}
			catch (OutOfMemoryError e1)
			{
				return bitmap;
			}
		}

		return bitmap;
	}

	/**
	 * Storage passes only when it is mounted, writable and reports at least 50 MiB free by
	 * getAvailableStore. The local sdDir here hides the field.
	 */
	public boolean checkSDCard()
	{
		boolean result = false;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			File sdDir = Environment.getExternalStorageDirectory();

			if ((sdDir.canWrite()) && (getAvailableStore(sdDir.getPath()) >= 50))
			{
				result = true;
			}
		}

		return result;
	}

	public long getAvailableStore(String filePath)
	{
		// 取得sdcard文件路径
		StatFs statFs = new StatFs(filePath);
		// 获取block的SIZE
		long blocSize = statFs.getBlockSize();
		// 可使用的Block的数量
		long availaBlock = statFs.getAvailableBlocks();

		// Block count divided by 1024 twice and multiplied by block size gives free space in MiB,
		// truncated by the cast. For example, 25600 blocks of 4096 bytes gives 100.
		long availableSpare = (long) ((availaBlock / 1024. / 1024.) * blocSize);
		return availableSpare;
	}

	class CompratorByLastModified implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			// The sign of the difference is returned rather than casting the long difference to
			// int, which could overflow and flip the order. Files sort oldest first.
			long diff = ((File) o1).lastModified() - ((File) o2).lastModified();
			if (diff > 0)
				return 1;
			else if (diff == 0)
				return 0;
			else
				return -1;
		}

		public boolean equals(Object obj)
		{
			return true;
		}
	}

	/**
	 * Files directly under cache are deleted. Subdirectories go through deleteDirectory, which
	 * empties them but leaves the directories themselves, so media and image survive as empty
	 * folders.
	 */
	public void removeSdCardImage()
	{
		if (!checkSDCard())
		{
			return;
		}

		try
		{
			String cachePath = Environment.getExternalStorageDirectory() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/";
			File cacheDir = new File(cachePath);
			if ((cacheDir == null) || (!cacheDir.exists()))
			{
				return;
			}

			File[] files = cacheDir.listFiles();
			if (files == null)
			{
				return;
			}

			for (int i = 0; i < files.length; ++i)
			{
				if (files[i].isFile())
				{
					files[i].delete();
					continue;
				}

				deleteDirectory(files[i]);
			}

		}
		catch (SecurityException e)
		{
			return;
		}
	}

	/**
	 * Returns false only for a null directory. Failures to delete individual entries are ignored,
	 * and unlike deleteDirectory each emptied subdirectory is removed too.
	 */
	private boolean deleteOldDirectory(File directory)
	{
		boolean result = true;
		if (directory == null)
		{
			result = false;
			return result;
		}
		else
		{

			File[] files = directory.listFiles();
			if (files == null)
				return result;

			for (int i = 0; i < files.length; ++i)
			{
				if (files[i].isFile())
				{
					files[i].delete();
					continue;
				}
				else
				{
					deleteOldDirectory(files[i]);
					files[i].delete();
				}
			}
			System.gc();
		}

		return result;
	}

	/**
	 * Recursively deletes files only, so the subdirectory tree below the given directory is kept.
	 */
	private boolean deleteDirectory(File directory)
	{
		boolean result = true;
		if (directory == null)
		{
			result = false;
			return result;
		}
		else
		{

			File[] files = directory.listFiles();
			if (files == null)
				return result;

			for (int i = 0; i < files.length; ++i)
			{
				if (files[i].isFile())
				{
					files[i].delete();
					continue;
				}
				else
				{
					deleteDirectory(files[i]);
				}
			}
			System.gc();
		}

		return result;
	}

	/**
	 * Compares year, month and day of the two times in the default time zone, so two times on the
	 * same calendar date with different hours count as the same day.
	 */
	private boolean isSameDay(long lastModified)
	{
		Date today = new Date(System.currentTimeMillis());
		Date temp = new Date(lastModified);
		if (today.getYear() != temp.getYear())
			return false;

		if (today.getMonth() != temp.getMonth())
			return false;

		if (today.getDate() != temp.getDate())
			return false;

		return true;
	}
}
