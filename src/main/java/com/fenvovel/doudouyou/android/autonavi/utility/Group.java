/*
 * Describes one group and the current user's place in it: display flags, ids, chat server
 * settings, location, owner and a GroupMembers holder. Member changes go through addMember,
 * removeMember and findMember, which delegate to or scan that holder. memberCount is kept here,
 * apart from the holder's own count.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.List;

public class Group implements IUtility {
    /**
     * The is* fields are stored as ints; the boolean getters treat exactly 1 as true and any other
     * value, including the default 0, as false.
     */
    private int isTop = 0;
    private int isDisturb = 0;
    private int isDisplay = 0;
    private int status = 0;
    private int groupType = 0;
    /**
     * -1 and the empty strings below serve as defaults until a setter runs; the getters return
     * values as set, so a setter given null makes its getter return null.
     */
    private int memberType = -1;
    private int maxUserSize = 0;
    private int memberCount = 0;
    private int mucServerPort = 0;
    private long groupId = -1;
    private long memberId = -1;
    private long createTime = -1;
    /**
     * isTopTime starts at -1 and is read and written only through its own accessor pair; isTop()
     * does not consult it.
     */
    private long isTopTime = -1;
    private double distance = 0;
    private String url = "";
    private String name = "";
    private String number = "";
    private String mucId = "";
    private String mucServer = "";
    private String mucDomain = "";
    private String xmppDomain = "";
    private String notice = "";
    private String description = "";
    private String memberNickname = "";
    private Location location;
    private GroupMember owner;
    /**
     * Stays null until setMembers or the first addMember call.
     */
    private GroupMembers members = null;
    
    
    public boolean isTop() {
    	return isTop == 1;
    }
    
    public void setTop(int value) {
    	isTop = value;
    }
    
    public boolean isDisturb() {
    	return isDisturb == 1;
    }

    public void setDisturb(int value) {
    	isDisturb = value;
    }
    
    public boolean isDisplay() {
    	return isDisplay == 1;
    }

    public void setDisplay(int value) {
    	isDisplay = value;
    }
        
    public String getMemberNickname() {
		return memberNickname;
	}

	public void setMemberNickname(String memberNickname) {
		this.memberNickname = memberNickname;
	}

	public GroupMembers getMembers() {
		return members;
	}

	public void setMembers(GroupMembers members) {
		this.members = members;
	}

	/**
	 * Lazily creates the holder so the first member can be added without a prior setMembers; the
	 * holder's count rises, while memberCount here does not.
	 */
	public void addMember(GroupMember memberItem) {
		if (members == null) {
			members = new GroupMembers();
		}
		members.addMember(memberItem);
	}

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getMaxUserSize() {
        return maxUserSize;
    }

    public void setMaxUserSize(int s) {
        this.maxUserSize = s;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Writes memberCount, the field that getMemberCount returns.
     */
    public void setApplySize(int s) {
        this.memberCount = s;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long id) {
        this.groupId = id;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long item) {
        createTime = item;
    }

    public double getDistance() {
    	return distance;
    }
    
    public void setDistance(double value) {
    	this.distance = value;
    }
    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMucId() {
        return mucId;
    }

    public void setMucId(String mucId) {
        this.mucId = mucId;
    }

    public String getMucServer() {
        return mucServer;
    }

    public void setMucServer(String mucServer) {
        this.mucServer = mucServer;
    }

    public int getMucServerPort() {
        return mucServerPort;
    }

    public void setMucServerPort(int mucServerPort) {
        this.mucServerPort = mucServerPort;
    }

    public String getMucDomain() {
        return mucDomain;
    }

    public void setMucDomain(String mucDomain) {
        this.mucDomain = mucDomain;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    public void setXmppDomain(String xmppDomain) {
        this.xmppDomain = xmppDomain;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GroupMember getOwner() {
        return owner;
    }

    public void setOwner(GroupMember owner) {
        this.owner = owner;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
    
    /**
     * Hands userId to GroupMembers.removeMember, which compares it with each member's getMemberId.
     * memberCount drops by one only when that call reports a removal, so a missing holder or an
     * unmatched id leaves it unchanged.
     */
    public void removeMember(long userId) {
    	if (members!=null && members.removeMember(userId)){
    		memberCount--;
    	}
    }
    
    /**
     * Linear scan comparing getUserId, returning the first match; null comes back when the holder,
     * its list or a match is missing.
     */
    public GroupMember findMember(long userId) {
    	if (members != null) {
    		List<GroupMember> memberList = members.getMembers();
    		if (memberList == null)
    			return null;
    		for (GroupMember member : memberList) {
				if (member.getUserId() == userId)
					return member;
			}
    	}
    	return null;
    }
    
	public long getIsTopTime() {
		return isTopTime;
	}

	public void setIsTopTime(long isTopTime) {
		this.isTopTime = isTopTime;
	}

}
