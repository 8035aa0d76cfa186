/*
 * Models a chat message with sender, receiver, media and timing fields plus a string map of extra
 * values. The map is filled either by setMap, which parses tagged text between ddyEvent markers,
 * or by setValue one entry at a time. The copy constructor duplicates the fields and gives the
 * copy its own map.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GroupMessage implements Serializable, IUtility {
    private int vip = 0;
    private int type = -1;
    private int gender = 0;
    private int messageType = 0;
    private long fromUserId = -1;
    private long toUserId = -1;
    private long creatTime = 0;
    private long duration = 0;
    private long loveFateId = 0;
    private long roundId = -1;
    private String url = "";
    private String imgUrl = "";
    private String message = "";
    private String nickName = "";
    private String messageRemark = "";

    private Map<String, String> map;

    public GroupMessage() {

    }

    /**
     * Copies each field through its getter; the map goes into a new HashMap, so later setValue
     * calls on either message leave the other alone, and it stays null when chatmsg has none.
     */
    public GroupMessage(GroupMessage chatmsg) {
        this.fromUserId = chatmsg.getFromUserId();
        this.nickName = chatmsg.getNickName();
        this.toUserId = chatmsg.getToUserId();
        this.message = chatmsg.getMessage();
        this.type = chatmsg.getType();
        this.loveFateId = chatmsg.getLoveFateId();
        this.roundId = chatmsg.getRoundId();
        if (chatmsg.getMap() != null)
            this.map = new HashMap<String, String>(chatmsg.getMap());
        this.messageType = chatmsg.getMessageType();
        this.messageRemark = chatmsg.getMessageRemark();
        this.duration = chatmsg.getDuration();
        this.imgUrl = chatmsg.getImgUrl();
        this.url = chatmsg.getUrl();
        this.gender = chatmsg.getGender();
        this.creatTime = chatmsg.getCreatTime();
        this.vip = chatmsg.getVip();
    }

    public long getRoundId() {
        return this.roundId;
    }

    public void setRoundId(long roundId) {
        this.roundId = roundId;
    }

    public long getLoveFateId() {
        return this.loveFateId;
    }

    public void setLoveFateId(long loveFateId) {
        this.loveFateId = loveFateId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long userId) {
        this.fromUserId = userId;
    }

    /**
     * The stored value passes through Utils.nullToString on every read; the field itself is left
     * as set.
     */
    public String getNickName() {
        return Utils.nullToString(nickName);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long userId) {
        this.toUserId = userId;
    }

    /**
     * Replaces a null message with an empty string in the field itself, so callers and the copy
     * constructor never receive null.
     */
    public String getMessage() {
        if (message == null) {
            message = "";
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * ss must contain both "<ddyEvent" and "</ddyEvent>", otherwise substring throws
     * StringIndexOutOfBoundsException. Empty text between them returns early and keeps any earlier
     * map; otherwise a fresh map replaces it.
     */
    public void setMap(String ss) {
        int start = ss.indexOf("<ddyEvent");
        int end = ss.indexOf("</ddyEvent>");
        String temp = ss.substring(start + "<ddyEvent".length(), end);
        if (temp == null || "".equals(temp))
            return;
        map = new HashMap<String, String>();
        // Each pass reads one <key>value</key> pair, then searches for "<" from end + value length
        // + 2, which passes over the "</" of the closing tag. Example: temp "><a>1</a><b>2</b>"
        // (the leading ">" is left over from the marker) gives a=1, finds the next "<" at index 9,
        // becomes "<b>2</b>", gives b=2, and finds no further "<".
        while (temp.contains("<")) {
            start = temp.indexOf("<");
            end = temp.indexOf(">", start);
            String key = temp.substring(start + 1, end);
            String value = temp.substring(end + 1, temp.indexOf("</" + key + ">", end));
            map.put(key, value);
            start = temp.indexOf("<", end + value.length() + 2);
            if (start == -1)
                break;
            temp = temp.substring(start, temp.length());
        }
    }

    public Map<String, String> getMap() {
        return map;
    }

    /**
     * Adds or overwrites one entry, creating the map if setMap has not run.
     */
    public void setValue(String key, String value) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        map.put(key, value);
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageRemark() {
        return messageRemark;
    }

    public void setMessageRemark(String messageRemark) {
        this.messageRemark = messageRemark;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imageUrl) {
        this.imgUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}
}
