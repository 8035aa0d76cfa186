/*
 * Upload-screen callbacks: a blog-binding result by type, plus photo and location flags.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

public interface IUploadShow {
	public void judgeBindBlog(boolean isBind, int nType);
	public void setPhotoFlag(boolean flag);
	public void setLocationFlag(boolean flag);
	
}
