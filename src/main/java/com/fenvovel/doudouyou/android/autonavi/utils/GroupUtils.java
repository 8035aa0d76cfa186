package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Texts and list rows for groups.
 */
public class GroupUtils {

	/**
	 * Row of a group list (item_group): Key_Id, Key_Icon (100px icon, group placeholder), Key_Name,
	 * Key_Number (members, and the distance when bDistance) and Key_Notice.
	 */
	public static HashMap<String, Object> getGroupItemMap(Context context, Group group, boolean bDistance) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Key_Id", group.getGroupId());
		String url = group.getUrl();
		if (url != null && !"".equals(url)) {
			map.put("Key_Icon", url.replace("origin", String.valueOf(100)));
			map.put("Key_Icon_default", R.drawable.v470_mr_tou);
		} else {
			map.put("Key_Icon", R.drawable.v470_mr_tou);
		}
		map.put("Key_Name", group.getName());
		map.put("Key_Number", formatGroupMidDiscrib(context, group.getMemberCount(), group.getMaxUserSize(),
				bDistance ? group.getDistance() : 0));
		map.put("Key_Notice", group.getNotice());
		return map;
	}

	/** Members out of the maximum, then the distance when it is known (above 0). */
	public static String formatGroupMidDiscrib(Context context, int memberCount, int maxUserSize, double distance) {
		String text = MessageFormat.format(context.getString(R.string.group_menu_member_format),
				String.valueOf(memberCount), String.valueOf(maxUserSize));
		return distance > 0 ? text + "  " + Utils.getDistance(distance) : text;
	}

	/** Members out of the maximum, then the group number. */
	public static String formatGroupCardMidDiscrib(Context context, int memberCount, int maxUserSize, String number) {
		return formatGroupMidDiscrib(context, memberCount, maxUserSize, 0) + "  "
				+ context.getString(R.string.group_card_label) + ": " + number;
	}
}
