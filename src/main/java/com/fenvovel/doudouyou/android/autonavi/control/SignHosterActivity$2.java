package com.fenvovel.doudouyou.android.autonavi.control;

import com.fenvovel.doudouyou.android.autonavi.utils.MyListView$OnRefreshListener;

/**
 * Pull-to-refresh starts again from the first page.
 */
class SignHosterActivity$2 implements MyListView$OnRefreshListener {
	final SignHosterActivity activity;

	SignHosterActivity$2(SignHosterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.backPressed = false;
		// With pageIndex at 1, showUsers clears the old rows before adding new ones.
		activity.pageIndex = 1;
		SignHosterActivity.loadUsers(activity, false);
	}
}
