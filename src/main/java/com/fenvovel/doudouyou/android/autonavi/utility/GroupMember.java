package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * A member of a group: the membership id (memberId), the user, and the nickname used in the
 * group (memberNickname).
 */
public class GroupMember implements IUtility {
	private long memberId = -1;

	private long userId = -1;

	private String memberNickname = "";

	private int gender = 0;

	private String url = "";

	public long getMemberId() {
		return memberId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getMemberNickname() {
		return memberNickname;
	}

	public void setMemberNickname(String memberNickname) {
		this.memberNickname = memberNickname;
	}

	public int getGender() {
		return gender;
	}

	public String getUrl() {
		return url;
	}
}
