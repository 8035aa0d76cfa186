/*
 * Builds the home-list row map for one user: avatar, badges, name, last login time, age with city,
 * gender icon and user id. Gender 1 selects the male drawables, and any other value selects the
 * female ones.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.User;

import java.util.HashMap;

public class UserUtils{

	/**
	 * 根据user 资料返回首页列表里用户item map;
	 * 
	 * @param context
	 * @param userData
	 * @param timeOffset 距离服务器的时间间隔
	 * @return HashMap
	 */
	public static HashMap<String, Object> getBasicUserItemMap(Context context,
			User userData,long timeOffset) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String iconUrl = userData.getUrl();
		// An empty URL puts the gender default avatar straight into Key_HeadIcon. Otherwise that
		// avatar becomes the placeholder, and the URL, with origin replaced by 100, goes into
		// Key_HeadIcon.
		if ("".equals(iconUrl)) {
			map.put("Key_HeadIcon",
					userData.getGender() == 1 ? R.drawable.avatar_m
							: R.drawable.avatar_f);
		} else {
			map.put("Key_HeadIcon_default",
					userData.getGender() == 1 ? R.drawable.avatar_m
							: R.drawable.avatar_f);
			map.put("Key_HeadIcon",
					iconUrl.replace("origin",
							String.valueOf(100)));
		}

		if (userData.getIsLoveFateAuthenticate() == 1) {
			map.put("Key_LoveFlag", R.drawable.s450_ico022);
		}
		if (userData.getVip() == 1) {
			map.put("Key_VipFlag", R.drawable.vip_flag);
			map.put("Key_Name",
					Utils.getVipNameColor(userData.getNickname()));
		} else {
			map.put("Key_Name", userData.getNickname());
		}

		// Login time is shown only when it is positive, and it is shifted by timeOffset; Key_Time
		// holds the text and KeyTimeValue holds the shifted number.
		if(userData.getLoginTime()>0){
			
			String time=Utils.TimeToShow(userData.getLoginTime()+timeOffset)+
					context.getString(R.string.fri_login);//"以前";
			map.put("Key_Time", time);
			map.put("KeyTimeValue", userData.getLoginTime()+timeOffset);
		}

		Location location = userData.getLocation();
		// The city follows the age only when a location exists and its city is not empty.
		if (location != null
				&& location.getCity().length() > 0) {
			map.put(
					"Key_Bottom",
					Utils.getAge(userData.getBirthday()) + " "
							+ location.getCity());
		} else {
			map.put("Key_Bottom",
					String.valueOf(Utils.getAge(userData.getBirthday()))
					);
		}
		map.put("Key_Sex", userData.getGender() == 1 ? R.drawable.ico_9006
				: R.drawable.ico_9005);
		map.put("KeyUserId", userData.getId());

		return map;
	}

}
