/*
 * Local message store queried by current user id, other user id and message type. It inserts chat
 * messages and counts or fetches new ones. It also pages through history, updates message state or
 * content, and deletes one conversation or all messages. close releases the store.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;

public interface IDataStore {
	public void close();

	public ArrayList<ChatMessage> findChatUsers(long userId, long targetUserId, int type);
	public long findChatUsersCount(long userId);

	public long insertNewMessage(ChatMessage message );

	/**
	 * Same name, different results: this overload returns a long, while the next one returns the
	 * matching messages.
	 */
	public long findNewMessage(long userId, long targetUserId, int type, int count);
	public ArrayList<ChatMessage> findNewMessage(long userId, long targetUserId, int type, int count, long createDate);
	public ArrayList<ChatMessage> findUnreadAtmeMessageByUserId(long userId, long targetUserId, int isLocal);
	public int findNewMsgCount(long userId, long targetUserId, int type);
	/**
	 * Both methods return integer counts in maps keyed by string.
	 */
	public HashMap<String, Integer> findGroupNewMsgCount(long userId);
	public HashMap<String, Integer> findUserNewMsgCount(long userId);

	public void deleteAllMessage(long userId);
	/**
	 * A conversation is deleted either by message type or, in the overload below, by a link name.
	 */
	public void deleteNewMessage(long userId, long targetUserId, int type);
	public void deleteNewMessage(long userId, long targetUserId, String linkName);
	public void updateChatMessage(long userId, long targetUserId, long msgId, String json);

	public void updateMessageState(long userId, long targetUserId, String id);
	public void updateMessageState(long userId, long targetUserId, String id, int msgState, String uid);

	public void updateChatMessage(long userId, long targetUserId, int isLocal);

	public ArrayList<ChatMessage> findHistoryByUserId(long userId, long targetUserId, int nIsLocal);
	/**
	 * The paged form adds a status, a creation date, a page count and a message id to the three
	 * filters of the shorter overload.
	 */
	public ArrayList<ChatMessage> findHistoryByUserId(long userId, long targetUserId, int nIsLocal, int nStatus, long createtDate, int pageCount, long msgId);
	public long findHistoryCountUserId(long userId, long targetUserId, int nIsLocal, int nStatus);
	public boolean existChatById(long userId, long targetUserId, String msgId);
}
