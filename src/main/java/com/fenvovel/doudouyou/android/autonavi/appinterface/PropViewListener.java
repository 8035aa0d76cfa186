/*
 * Called once a prop effect has finished.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

public interface PropViewListener {
	public void onFinished();
}
