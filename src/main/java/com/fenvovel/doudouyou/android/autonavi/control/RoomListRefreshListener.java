package com.fenvovel.doudouyou.android.autonavi.control;

import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;

class RoomListRefreshListener implements MyListView.OnRefreshListener {
    private final JoinHandsBarActivity activity;

    RoomListRefreshListener(final JoinHandsBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1 without the progress dialog. The old rows are replaced when the
        // result arrives.
        activity.reloadFromFirstPage();
    }
}
