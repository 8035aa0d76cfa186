/*
 * View that plays a prop effect. Set it up from an image path, width and mask, or with defaults.
 * Add images and background music, then start with showProp and a listener, and end with stopProp.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import android.graphics.Rect;

public interface PropView {
	public void initView(String imagePath, int viewWidth, Rect rectMask);
	public void initView();
	public void setPropViewImage(int id);
	public void setPropViewImage(int ids[]);
	public void showProp(PropViewListener propViewListener, boolean flag);
	public void stopProp();
	public void setBackgroundMusic(String bgResPath);
}
