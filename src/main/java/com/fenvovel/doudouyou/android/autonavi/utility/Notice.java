/*
 * Holds one notice. Only sender and createTime can be replaced through setters, while id, type,
 * body and comment have getters only.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

/**
 * A notice of a novelty: its type, text (body), sender and, for comment notices, the comment.
 */
public class Notice implements Serializable, IUtility {
	private long id = -1;

	private int type = 0;

	private String body = "";

	/**
	 * Boxed Long, unlike the primitive id, so it stays null until set, and unboxing
	 * getCreateTime() without a null check throws.
	 */
	private Long createTime;

	private User sender = null;

	private Comment comment = null;

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getBody() {
		return body;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	public Comment getComment() {
		return comment;
	}
}
