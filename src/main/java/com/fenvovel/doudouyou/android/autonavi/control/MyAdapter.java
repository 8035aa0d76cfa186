package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;

import java.util.List;

class MyAdapter extends ListAdapter {
  final HomeActivity activity;

  Context context = null;

  public MyAdapter(HomeActivity activity, Context context, List data,
      int resourceId, String[] keyString, int[] idValue, ListView listView) {
    super(context, data, resourceId, keyString, idValue, listView);
    this.activity = activity; 
    this.context = context;
  }

  /**
   * Styling runs on every call because rows are reused. Both clickable views get the row position
   * as a tag, which the click listeners use to find the row in the current tab's list.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = super.getView(position, convertView, parent);

    // 修改背景
    activity.styleItemView(v, position);

    v.findViewById(R.id.icon_iv).setTag(Integer.valueOf(position));
    v.findViewById(R.id.icon_iv).setOnClickListener(new ItemUserClickListener(this));

    v.findViewById(2131493052).setTag(Integer.valueOf(position));
    v.findViewById(2131493052).setOnClickListener(new ItemCommentClickListener(this));
    return v;
  }
}
