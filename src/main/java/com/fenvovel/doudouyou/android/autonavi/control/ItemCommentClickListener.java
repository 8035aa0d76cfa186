package com.fenvovel.doudouyou.android.autonavi.control;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

class ItemCommentClickListener implements View.OnClickListener {
  final MyAdapter adapter;

  ItemCommentClickListener(MyAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Finds the row the same way as ItemUserClickListener. openDetail does nothing for types that
   * have no detail screen.
   */
  @Override
  public void onClick(View v) {
    int index = Integer.valueOf(String.valueOf(v.getTag()));
    ArrayList<HashMap<String, Object>> items;
    if (adapter.activity.currentTab == TabKey.FollowTabKey.ordinal()) {
      items = adapter.activity.followItems;
    } else if (adapter.activity.currentTab == TabKey.NearbyTabKey.ordinal()) {
      items = adapter.activity.nearbyItems;

    } else if (adapter.activity.currentTab == TabKey.AllTabKey.ordinal()) {
      items = adapter.activity.allItems;
    } else {
      return;
    }
    adapter.activity.openDetail(index, items);
  }
}
