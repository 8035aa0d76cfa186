/*
 * Plain View subclass; only passes the Context to View's constructor.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.view.View;

public class MainView extends View {

	public MainView(Context context) {
		super(context);
	}

}
