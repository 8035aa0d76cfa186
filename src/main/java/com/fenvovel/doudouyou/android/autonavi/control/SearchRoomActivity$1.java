package com.fenvovel.doudouyou.android.autonavi.control;

import com.fenvovel.doudouyou.android.autonavi.utils.MyListView$OnRefreshListener;

class SearchRoomActivity$1 implements MyListView$OnRefreshListener
{
    final SearchRoomActivity activity;
    
    SearchRoomActivity$1(SearchRoomActivity searchRoomActivity)
    {
        activity = searchRoomActivity;
    }

    @Override
    public void onRefresh()
    {
        // Clears any pending cancel and restarts at page 1, so the result replaces the list. No
        // loading dialog is shown.
        activity.isCanceled = false;
        activity.page = 1;
        SearchRoomActivity.access$3300(activity, false);
    }
}
