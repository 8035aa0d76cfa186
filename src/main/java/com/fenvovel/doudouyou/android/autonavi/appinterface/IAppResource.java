package com.fenvovel.doudouyou.android.autonavi.appinterface;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * application resource,like image,sound or other
 *
 */
public interface IAppResource {
	/**
	 * 检测SDCARD是否可用
	 */
	public boolean checkSDCard();
	/**
	 * set bitmap to app's local sdcard
	 * @param strPath the path of the bitmap
	 * @param inputStream the inputstream of the bitmap
	 * @return if make sucessfully
	 */
	public boolean setBitmapResource(String strPath,InputStream inputStream);
	/**
	 * set bitmap to app's local sdcard
	 * @param strPath the path of the bitmap
	 * @param bitmap the bitmap will save
	 * @return if make sucessfully
	 */
	public boolean setBitmapResource(String strPath,Bitmap bitmap);
	/**
	 * get system's bitmap
	 * @param nImageId the bitmap's id
	 * @return the bitmap
	 */
	public Bitmap getBitmapResource(int nImageId);
	/**
	 * get app's local sdcard bitmap
	 * @param strPath the path of the bitmap
	 * @return the bitmap get
	 */
	public Bitmap getBitmapResource(String strPath);
	/**
	 * check if local has this bitmap in path file
	 * @param strPath the path of the bitmap
	 * @return if existes
	 */
	public boolean isExistBitmapResurce(String strPath);
	/**
	 * delete the image by the relative path
	 * @param strPath the path of the image
	 */
	public void deleteBitmapResource(String strPath);
	/**
	 * get sounds
	 * @param nId the id of the sounds
	 * @return the sound
	 */
	public int getSoundsResource(int nId);

	/**
	 * The three methods below have no javadoc; their names are kept as spelled.
	 */
	public boolean isExistMediaResurce(String strPath);

	public void renameMediaResurce(String path,String srcName);

	public void removeSdCardImage();


}
