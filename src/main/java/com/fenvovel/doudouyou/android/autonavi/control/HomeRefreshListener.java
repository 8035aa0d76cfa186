package com.fenvovel.doudouyou.android.autonavi.control;

import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;

/**
 * Pull-to-refresh: flags a refresh so loadData starts again at page 1 and replaces the list.
 */
class HomeRefreshListener implements MyListView.OnRefreshListener {
  final HomeActivity activity;

  HomeRefreshListener(HomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a() {
    activity.isRefreshing = true;
    activity.loadData(false);
  }
}
