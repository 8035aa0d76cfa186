/*
 * Copies files through NIO channels, saves Bitmaps as quality-100 JPEGs, and creates or
 * recursively deletes files and directories, by default under a folder on external storage. Both
 * save methods first make sure the target directory exists, through initPath or createFile, which
 * both rely on createFileDir. I/O failures are printed or logged rather than thrown, so callers
 * learn of them from boolean or null results.
 */
package com.fenvovel.demo.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtil {

	private static final String TAG = "FileUtil";
	public static final File SD_ROOT = Environment.getExternalStorageDirectory();

	public static final String APP_FLAG = "SayCheese";
	public static final String SD_PATH = SD_ROOT + "/" + APP_FLAG + "/";

	/**
	 * Copies the whole source in one transfer from offset 0 and truncates any existing target;
	 * returns false if opening or transferring throws IOException.
	 */
	public static boolean nioTransferCopy(File source, File target) {
		boolean isTransferSuccess = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fis = new FileInputStream(source);
			fos = new FileOutputStream(target);
			in = fis.getChannel();// 得到对应的文件通道
			out = fos.getChannel();// 得到对应的文件通道
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
			isTransferSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each close is null-checked, so this cleanup also runs when an earlier open failed.
			close(fis);
			close(in);
			close(fos);
			close(out);
		}
		return isTransferSuccess;
	}

	public static void close(Closeable closable) {
		if (closable != null) {
			try {
				closable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Creates the save directory if needed and returns its path. */
	private static String initPath() {
		createFileDir(SD_PATH);
		return SD_PATH;
	}

	public static boolean saveBitmap(Bitmap b) {
		boolean result = true;

		// The directory result is ignored; if the directory could not be made, opening the stream
		// fails and false is returned.
		String path = initPath();
		long dataTake = System.currentTimeMillis();
		// The file name is the current time in milliseconds plus .jpg.
		String jpegName = path + dataTake + ".jpg";
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(jpegName);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} finally {
			close(fout);
		}

		return result;
	}

	public static boolean savePicture(Bitmap b, String folderPath, String fileName) {
		// Makes sure the folder exists and deletes any old file of that name; folderPath needs a
		// trailing separator because paths are joined by concatenation.
		createFile(folderPath, fileName, true);
		boolean result = true;

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(folderPath+fileName);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			Log.i(TAG, "saveBitmap success");
		} catch (IOException e) {
			result = false;
			Log.i(TAG, "saveBitmap fail");
			e.printStackTrace();
		} finally {
			close(fout);
		}

		return result;
	}

	/**
	 * remove file or directory
	 * 
	 * @param dirPath
	 */
	public static boolean removeFile(String dirPath) {
		File dirFile = new File(dirPath);
		return removeFile(dirFile);
	}

	/**
	 * remove file or directory, including its contents
	 * 
	 * @param dirFile
	 */
	public static boolean removeFile(File dirFile) {
		boolean flag = false;
		// Missing paths give false; a directory's children are removed first because File.delete
		// removes only empty directories, and the result reflects only the final delete.
		if (dirFile.exists()) {
			if (dirFile.isFile()) {
				flag = dirFile.delete();
			} else if (dirFile.isDirectory()) {
				File files[] = dirFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					removeFile(files[i]);
				}
				flag = dirFile.delete();
			}
		}
		return flag;
	}

	/***
	 * 
	 * create dir
	 * 
	 * @param filePath
	 *            directory path
	 * @return flag -- true, success, false, failed
	 */
	public static boolean createFileDir(String filePath) {
		boolean flag = false;
		try {
			File dir = new File(filePath);
			// A regular file at this path falls through to mkdirs, which then returns false.
			if (dir.exists() && dir.isDirectory()) {
				flag = true;
			} else {
				flag = dir.mkdirs();
				if (flag) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/***
	 * 
	 * create file
	 * 
	 * @param dirPath
	 * @param fileName
	 * @param delIfExist
	 *            If the file exist while delete it first, true-yes,false-no
	 */
	public static File createFile(String dirPath, String fileName, boolean delIfExist) {
		// Stays null when the directory cannot be made; otherwise the File is not created on disk.
		File file = null;
		if (createFileDir(dirPath)) {
			file = new File(dirPath + fileName);
			if (delIfExist) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
		return file;
	}

}
