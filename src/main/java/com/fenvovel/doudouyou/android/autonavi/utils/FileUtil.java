/*
 * Creates a directory path on demand, returning true if it already exists as a directory or if
 * mkdirs succeeds.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import com.android.pc.ioc.app.Ioc;

import java.io.File;

public class FileUtil {

	/**
	 * 创建文件夹
	 * 
	 * @param fileDir
	 *            文件夹路径
	 */
	public static boolean createFileDir(String fileDir) {

		boolean isSuccess = false;
		try {
			File dirFile = new File(fileDir);
			if (dirFile.exists() && dirFile.isDirectory()) {
				isSuccess = true;
			} else {
				// mkdirs gives false when a plain file holds the path or creation fails. Any
				// exception is logged and also yields false.
				isSuccess = dirFile.mkdirs();
			}
			if (isSuccess) {
				isSuccess = true;
			}
		} catch (Exception e) {
			Ioc.getIoc().getLogger()
					.d("create folder catch exception:" + e.getMessage());
			e.printStackTrace();
		}
		return isSuccess;
	}

}
