package com.fenvovel.doudouyou.android.autonavi.control;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;

class DataLoader implements IDataLoader {
  final HomeActivity activity;

  DataLoader(HomeActivity activity) {
    this.activity = activity;
  }

  /**
   * Loads the next page only while the current list has a footer, and the load-more footer is
   * added only after a full page of 25.
   */
  @Override
  public void a() {
    MyListView listView = activity.allList;
    if (activity.currentTab == TabKey.FollowTabKey.ordinal()) {
      listView = activity.followList;
    } else if (activity.currentTab == TabKey.NearbyTabKey.ordinal()) {
      listView = activity.nearbyList;
    }

    if (listView.getFooterViewsCount() > 0) {
      activity.loadData(false);
      activity.setLoadMoreVisible(true);
    }
  }
}
