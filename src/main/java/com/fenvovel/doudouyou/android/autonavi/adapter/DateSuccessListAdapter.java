/*
 * Binds each row of a list of matched pairs. The superclass getView supplies the row, and this
 * subclass tags both head images with the female and male user ids from that row's map. Clicks on
 * both heads go to one shared listener, which can read the clicked user's id back from the view
 * tag. The two name fields get a maximum width chosen from the screen width.
 */
package com.fenvovel.doudouyou.android.autonavi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.DateSuccessActivity;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateSuccessListAdapter extends ListAdapter {
	Context mContext = null;
	private int screenWidth;
	/**
	 * Shared by both head views of every row. Set it before rows are bound, because getView reads
	 * it on each call; while it is null, taps on the heads do nothing.
	 */
	private View.OnClickListener headIconClickListener;

	public DateSuccessListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, ListView listView) {
		super(context, data, resource, from, to,listView);
		mContext = context;
		// Read once here, so a screen width change after construction does not change the name
		// widths.
		screenWidth = DouDouYouApp.getInstance().getScreenWidth();
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Each data entry must be a HashMap; any other Map type throws ClassCastException at this
		// cast.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) mData.get(position);
		
		View femaleHeadView = v.findViewById(R.id.iv_female_head);
		View maleHeadView = v.findViewById(R.id.iv_male_head);
		// The tag carries the user id so the shared click listener can tell which user was tapped.
		femaleHeadView.setTag(map.get(DateSuccessActivity.femaleUserId));
		maleHeadView.setTag(map.get(DateSuccessActivity.maleUserId));
		femaleHeadView.setOnClickListener(headIconClickListener);
		maleHeadView.setOnClickListener(headIconClickListener);
		
		// Example: a screenWidth of 720 takes the 115 limit and 480 takes the 85 limit; each limit
		// goes through Utils.dip2px before it is applied.
		if(screenWidth >= 600){
			((TextView) v.findViewById(R.id.tv_female_name)).setMaxWidth(Utils.dip2px(115));
			((TextView) v.findViewById(R.id.tv_male_name)).setMaxWidth(Utils.dip2px(115));
		}else{
			((TextView) v.findViewById(R.id.tv_female_name)).setMaxWidth(Utils.dip2px(85));
			((TextView) v.findViewById(R.id.tv_male_name)).setMaxWidth(Utils.dip2px(85));
		}
		return v;
	}

	
	public View.OnClickListener getHeadIconClickListener() {
		return headIconClickListener;
	}
	public void setHeadIconClickListener(View.OnClickListener headIconClickListener) {
		this.headIconClickListener = headIconClickListener;
	}
}
