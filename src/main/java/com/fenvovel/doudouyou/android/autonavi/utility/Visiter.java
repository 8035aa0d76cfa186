/*
 * Holds one profile visitor: id, gender, VIP and authentication flags, visit statistics, birthday
 * and location. Most accessors are plain. getNickname prefers a locally stored note name for the
 * visitor's id. getLocation creates an empty Location on first read, so it never returns null.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class Visiter implements IUtility {
	private long id = -1;

	private int gender = 0;

	private int interestLevel = 0;

	private int visitCount = 0;

	private int isLoveFateAuthenticate = 0; // 是否缘分认证，0否，1是

	private int isHasFriendImpression = 0;
	
	private int vip = 0;

	private String nickname = "";

	private String url = "";

	/**
	 * -1 until set, like id.
	 */
	private long visitTime = -1;
	
	private String birthday = "";

	private Location location = null;

	public long getId() {
		return id;
	}

	// 优先返回备注名，没有备注时返回昵称
	public String getNickname() {
		// Looks up the note using the id as a string, so an unset id queries "-1". Only a null
		// result falls back to nickname; an empty note string is returned as it is.
		String noteName = Utils.getNoteValue(String.valueOf(id));
		if (noteName == null) {
			noteName = this.nickname;
		}
		return noteName;
	}

	public int getGender() {
		return gender;
	}
	
	public String getUrl() {
		return url;
	}

	public long getVisitTime() {
		return visitTime;
	}

	public void setId(long temp) {
		this.id = temp;
	}

	public void setNickname(String temp) {
		this.nickname = temp;
	}

	public void setGender(int temp) {
		this.gender = temp;
	}
	
	public void setUrl(String temp) {
		this.url = temp;
	}

	public void setVisitTime(long visitTime) {
		this.visitTime = visitTime;
	}

	public void setIsLoveFateAuthenticate(int isLoveFateAuthenticate) {
		this.isLoveFateAuthenticate = isLoveFateAuthenticate;
	}

	public int getIsLoveFateAuthenticate() {
		return isLoveFateAuthenticate;
	}

	public Location getLocation() {
		// A location cleared to null through setLocation is also replaced by a fresh one here.
		if (location == null) {
			location = new Location();
		}
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setInterestLevel(int interestLevel) {
		this.interestLevel = interestLevel;
	}

	public int getInterestLevel() {
		return this.interestLevel;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public int getVisitCount() {
		return this.visitCount;
	}

	public void setIsHasFriendImpression(int isHasFriendImpression) {
		this.isHasFriendImpression = isHasFriendImpression;
	}

	public int getIsHasFriendImpression() {
		return this.isHasFriendImpression;
	}

	public String getBirthday() {
		return this.birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}
}
