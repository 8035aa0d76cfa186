package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;

/**
 * Subclasses must assign mExpView before setVisibility is called, or it throws
 * NullPointerException.
 */
public class CustomerView {

	public View mExpView = null;
	public AbstractCommonActivity mParent = null;
	
	/**
	 * get the ExpView
	 * @return the ExpView
	 */
	public View getExpView() {
		return mExpView;
	}
	
	/**
	 * set the view visibility
	 * @param visibility true visible,false gone
	 */
	public void setVisibility(boolean visibility) {
		mExpView.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
}
