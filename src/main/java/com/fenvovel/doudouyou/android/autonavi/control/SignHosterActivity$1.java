package com.fenvovel.doudouyou.android.autonavi.control;

import android.view.View;
import android.widget.AdapterView;

/**
 * Turns list clicks into a host request for the clicked user.
 */
class SignHosterActivity$1 implements AdapterView.OnItemClickListener {
	final SignHosterActivity activity;

	SignHosterActivity$1(SignHosterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The position includes header rows, so they are subtracted to index userList.
		activity.selectedPosition = position - activity.listView.getHeaderViewsCount();
		activity.sendLoveFate(activity.selectedPosition);
	}
}
