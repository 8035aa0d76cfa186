package com.fenvovel.doudouyou.android.autonavi.control;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;

class DataLoader implements IDataLoader {
    private final JoinHandsBarActivity activity;

    DataLoader(final JoinHandsBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void loadMore() {
        // Loads more only while the list has a footer. showRooms adds the load-more footer only
        // after a full page.
        if (activity.roomListView != null && activity.roomListView.getFooterViewsCount() > 0) {
            activity.loadRooms(false);
        }
    }
}
