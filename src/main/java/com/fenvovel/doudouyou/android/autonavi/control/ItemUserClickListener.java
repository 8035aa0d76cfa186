package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

class ItemUserClickListener implements View.OnClickListener {
  final MyAdapter adapter;

  ItemUserClickListener(MyAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * The tag is the row position set in MyAdapter.getView. The list is chosen by currentTab at
   * click time, not by the adapter that built the row. Opens UserProfileActivity with the sender
   * id as a String.
   */
  @Override
  public void onClick(View v) {
    int index = Integer.valueOf(String.valueOf(v.getTag()));
    ArrayList<HashMap<String, Object>> items = null;
    if (adapter.activity.currentTab == TabKey.FollowTabKey.ordinal()) {
      items = adapter.activity.followItems;
    } else if (adapter.activity.currentTab == TabKey.NearbyTabKey.ordinal()) {
      items = adapter.activity.nearbyItems;

    } else if (adapter.activity.currentTab == TabKey.AllTabKey.ordinal()) {
      items = adapter.activity.allItems;
    } else {
      return;
    }
    String id = String.valueOf(items.get(index).get("KeyUserId"));
    Bundle bundle = new Bundle();
    bundle.putString("key_userid", id);
    Intent intent = new Intent(adapter.activity, UserProfileActivity.class);
    intent.putExtras(bundle);
    adapter.activity.startActivity(intent);

  }
}
