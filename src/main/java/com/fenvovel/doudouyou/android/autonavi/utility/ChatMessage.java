package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

/**
 * A chat message as the chat screens show it and DataStoreProcess stores it. userId is the chat
 * partner (or the group) and userType tells which (ConstantUtil.CHAT_MESSAGE_USER_TYPE);
 * messageType is a ConstantUtil.MessageType ordinal. messageState is -1 when sending failed, and
 * messageReadState is the read state kept in the "type" column. duration is the length of an
 * audio or video clip. Only messages with needCache set are stored. The texts are null until
 * set, except the nicknames (stored in not-null columns) and description and eventId (no invite
 * card), which are "": a null messageId gets the packet id when the message is sent.
 */
public class ChatMessage implements Serializable, IUtility {
	private long loginUserId = -1;

	private long userId = -1;

	private String nickName = "";

	private String imageUrl;

	private int userType = 0;

	private long senderUserId = -1;

	private String senderNickName = "";

	private int gender = 0;

	private long chatDatetime = 0;

	private String messageId;

	private int messageType = 0;

	private String message;

	private String messageRemark;

	private int messageState = 0;

	private int messageReadState = 0;

	private long duration = 0;

	private String title;

	private String description = "";

	private String eventId = "";

	private int confirm = 0;

	private boolean needCache = true;

	public ChatMessage() {
	}

	/**
	 * A copy of every field of msg.
	 */
	public ChatMessage(ChatMessage msg) {
		this.loginUserId = msg.loginUserId;
		this.userId = msg.userId;
		this.nickName = msg.nickName;
		this.imageUrl = msg.imageUrl;
		this.userType = msg.userType;
		this.senderUserId = msg.senderUserId;
		this.senderNickName = msg.senderNickName;
		this.gender = msg.gender;
		this.chatDatetime = msg.chatDatetime;
		this.messageId = msg.messageId;
		this.messageType = msg.messageType;
		this.message = msg.message;
		this.messageRemark = msg.messageRemark;
		this.messageState = msg.messageState;
		this.messageReadState = msg.messageReadState;
		this.duration = msg.duration;
		this.title = msg.title;
		this.description = msg.description;
		this.eventId = msg.eventId;
		this.confirm = msg.confirm;
		this.needCache = msg.needCache;
	}

	public long getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(long loginUserId) {
		this.loginUserId = loginUserId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public long getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(long senderUserId) {
		this.senderUserId = senderUserId;
	}

	public String getSenderNickName() {
		return senderNickName;
	}

	public void setSenderNickName(String senderNickName) {
		this.senderNickName = senderNickName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public long getChatDatetime() {
		return chatDatetime;
	}

	public void setChatDatetime(long chatDatetime) {
		this.chatDatetime = chatDatetime;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageRemark() {
		return messageRemark;
	}

	public void setMessageRemark(String messageRemark) {
		this.messageRemark = messageRemark;
	}

	public int getMessageState() {
		return messageState;
	}

	public void setMessageState(int messageState) {
		this.messageState = messageState;
	}

	public int getMessageReadState() {
		return messageReadState;
	}

	public void setMessageReadState(int messageReadState) {
		this.messageReadState = messageReadState;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	public boolean isNeedCache() {
		return needCache;
	}

	public void setNeedCache(boolean needCache) {
		this.needCache = needCache;
	}
}
