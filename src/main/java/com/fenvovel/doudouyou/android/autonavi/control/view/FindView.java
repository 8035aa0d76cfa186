/*
 * Runs the discovery screen with five entries, four that open activities and one that opens a web
 * page. onCreate must run first: it stores the activity, inflates the layout and wires the shared
 * listener, and until then getView returns null. Every click is passed to the parent activity's
 * onClick before this listener acts on it. The events entry builds its URL from the configured web
 * domain and the current profile's session token.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.EncounterActivity;
import com.fenvovel.doudouyou.android.autonavi.control.GuestOnStageActivity;
import com.fenvovel.doudouyou.android.autonavi.control.NearbyActivity;
import com.fenvovel.doudouyou.android.autonavi.control.NearbyGroupActivity;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class FindView {
	private AbstractCommonActivity parentActivity = null; //父页面
	private LayoutInflater layoutInflater = null; //从布局端返回的数据
	private View containerView = null; //对应的布局文件

	/**
	 * 初始化页面
	 * @param activity
	 */
	public void onCreate(AbstractCommonActivity activity) {
		parentActivity = activity;
		layoutInflater = LayoutInflater.from(parentActivity);
		containerView = layoutInflater.inflate(R.layout.find, null);
		initView();
	}

	/** 
	 * 得到Main的View 
	 * @return 
	 */  
	public View getView() {  
		return containerView;  
	}  

	/**
	 * 初始化对应的控件
	 */
	private void initView() {
		//监听各入口的点击
		containerView.findViewById(R.id.nearby_user).setOnClickListener(clickListener);
		containerView.findViewById(R.id.nearby_group).setOnClickListener(clickListener);
		containerView.findViewById(R.id.encounter).setOnClickListener(clickListener);
		containerView.findViewById(R.id.online_guest).setOnClickListener(clickListener);
		containerView.findViewById(R.id.events).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The parent sees every click first, whatever the ID, and the navigation below always
			// follows.
			parentActivity.onClick(v);
			switch (v.getId()) {
			case R.id.encounter:
				parentActivity.startActivity(new Intent(parentActivity, EncounterActivity.class));
				break;
			case R.id.nearby_user:
				parentActivity.startActivity(new Intent(parentActivity, NearbyActivity.class));
				break;
			case R.id.nearby_group:
				parentActivity.startActivity(new Intent(parentActivity, NearbyGroupActivity.class));
				break;
			case R.id.online_guest:
				parentActivity.startActivity(new Intent(parentActivity, GuestOnStageActivity.class));
				break;
			case R.id.events:
				// The URL is the configured web domain, a fixed path and a session query parameter
				// carrying the current profile's session token, which is appended as is, with no
				// encoding. The current profile must exist at click time.
				Utils.showWebView(parentActivity, 
						parentActivity.getString(R.string.title_events),
						DouDouYouApp.getInstance().getSystemSettings().getWebDomain() + "/wap/lovemagic/notices?session=" + DouDouYouApp.getInstance().getCurrentProfile().getSessionToken(),
						0);
				break;

			default:
				break;
			}
		}
	};
}
