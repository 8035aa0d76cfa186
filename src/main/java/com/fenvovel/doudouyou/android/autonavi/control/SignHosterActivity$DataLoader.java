package com.fenvovel.doudouyou.android.autonavi.control;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;

/**
 * Fetches the next page when the list scrolls to its end.
 */
class SignHosterActivity$DataLoader implements IDataLoader {
	final SignHosterActivity activity;

	SignHosterActivity$DataLoader(SignHosterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		// A footer is present only after a full page or an empty result. Without one, nothing
		// further is requested.
		if(activity.listView.getFooterViewsCount() > 0){
			SignHosterActivity.loadUsers(activity, false);
			SignHosterActivity.showLoadMore(activity, true);	
		}		
	}
}
