package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * Adds styling and a profile tap target to each user row.
 */
class SignHosterActivity$MyAdapter extends ListAdapter {
	final SignHosterActivity activity;

	public SignHosterActivity$MyAdapter(SignHosterActivity activity, Context context, List<? extends Map<String, ?>> data,
	        int resource, String[] from, int[] to, ListView listView) {
		super(context, data, resource, from, to, listView);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		TextView tmpTextView = (TextView)view.findViewById(R.id.signlist_people_bianhao);
		if (tmpTextView != null) {
			tmpTextView.getPaint().setFakeBoldText(true);
			// Screens 600 or more wide give the name 100dp, smaller ones 85dp.
			if (activity.screenWidth >= 600) {
				tmpTextView.setMaxWidth(Utils.dipToPx(100.0F));
			} else {
				tmpTextView.setMaxWidth(Utils.dipToPx(85.0F));
			}
		}
		
		// The position indexes userList directly. A row without a time value gets the colour for
		// 0.
		Object val = activity.userList.get(position).get("KeyTimeValue");
		long loginTime = (val == null ? 0 : Long.valueOf(val.toString()));
		tmpTextView = (TextView)view.findViewById(R.id.signlist_item_time);
		tmpTextView.setTextColor(Utils.getTimeColor(loginTime));
		
		// The tag carries the user id that onClick passes to UserProfileActivity.
		view.findViewById(R.id.item_head_layout).setTag(activity.userList.get(position).get("Key_UserId"));
		view.findViewById(R.id.item_head_layout).setOnClickListener(activity);
		
		return view;
	}
}
