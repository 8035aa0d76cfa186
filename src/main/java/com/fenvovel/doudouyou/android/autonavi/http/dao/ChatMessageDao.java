/*
 * Gives callers one object for chat data. Nearly every method passes its arguments unchanged to
 * the IDataStore returned by DataStoreProcess, which holds the local message records.
 * getChatPeople is the only method that goes over the network, using the GET inherited from Dao.
 * The store is fetched once in the constructor and shared by all calls on the instance. The
 * SharedPreferences file that Dao opens is named after this class.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataStore;
import com.fenvovel.doudouyou.android.autonavi.datastore.DataStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天数据访问类
 * 
 */
public class ChatMessageDao extends Dao {
	/**
	 * Set in the constructor and never replaced; every local query and update below goes through
	 * it.
	 */
	private IDataStore db = null;

	public ChatMessageDao() {
		super(ChatMessageDao.class.getSimpleName());
		db = DataStoreProcess.getDataStoreInstance();
	}

	/**
	 * 获取与我有聊天的用户列表
	 * 
	 * @return
	 */
	public ArrayList<ChatMessage> getChatUserList(long loginUserId, long start,
			int size) {
		// start and size are passed to the store as given, with no checks here.
		return db.findChatUsers(loginUserId, start, size);
	}

	/**
	 * 获取我的聊天总个数
	 * 
	 * @param loginUserId
	 * @return
	 */
	public long findChatUsersCount(long loginUserId) {
		return db.findChatUsersCount(loginUserId);
	}

	/**
	 * 获取未读的user
	 * 
	 * @param loginUserId
	 * @return
	 */
	public HashMap<String, Integer> getUserNewMsgCount(long loginUserId) {
		return db.findUserNewMsgCount(loginUserId);
	}

	/**
	 * 获取未读的group
	 * 
	 * @param loginUserId
	 * @return
	 */
	public HashMap<String, Integer> getGroupNewMsgCount(long loginUserId) {
		return db.findGroupNewMsgCount(loginUserId);
	}

	/**
	 * 获取新消息数目
	 * 
	 * @param loginUserId
	 * @param userId
	 * @param userType
	 * @return
	 */
	public int getNewMsgCount(long loginUserId, long userId, int userType) {
		return db.findNewMsgCount(loginUserId, userId, userType);
	}

	/**
	 * 获取聊天记录(b_userid,userType)
	 * 
	 * @param loginUserId
	 * @param userId
	 * @return
	 */
	public ArrayList<ChatMessage> getHistoryByUserId(long loginUserId,
			long userId, int messageStatue, int userType, long start, int size,
			long fromTime) {
		return db.findHistoryByUserId(loginUserId, userId, messageStatue,
				userType, start, size, fromTime);
	}

	/**
	 * 删除聊天用户
	 * 
	 * @param loginUserId
	 * @param userId
	 */
	public void deleteChatUser(long loginUserId, long userId, int userType) {
		db.deleteNewMessage(loginUserId, userId, userType);
	}

	/**
	 * 清空聊天记录
	 * 
	 * @param userid
	 */
	public void deleteAllMessage(long userid) {
		db.deleteAllMessage(userid);
	}

	/**
	 * 好友列表
	 * 
	 * @param request
	 * @return
	 */
	public Users getChatPeople(String request) {
		// Returns null when the request fails, when the body is null or empty, when "user" is
		// absent or is neither an object nor an array, or when parsing throws.
		Users users = null;
		try {
			String jsonResponse = doHttpGetDaoRequest(request);
			if (jsonResponse != null && !jsonResponse.equals("")) {
				// "@count" is renamed to a plain "count" before parsing, so Gson can map the total
				// when it reads the whole body into Users.
				jsonResponse = jsonResponse.replaceAll("@count", "count");
				JSONObject json = new JSONObject(jsonResponse);
				if (json != null) {
					Object user = json.opt("user");
					// One user may arrive as an object rather than a one-element array. A single
					// object is parsed on its own and wrapped in a new Users, while an array lets
					// Gson map the whole body.
					if (user instanceof JSONObject) {
						users = new Users();
						User u = new Gson().fromJson(user.toString(), User.class);
						users.addUser(u);
					} else if (user instanceof JSONArray) {
						users = new Gson().fromJson(jsonResponse, Users.class);
					}
				}
			}

		} catch (Exception e) {
			users = null;
		}
		return users;
	}

	/**
	 * 更新聊天记录为已读
	 * 
	 * @param loginUserId
	 * @param userId
	 * @param userType
	 */
	public void updateChatMessage(long loginUserId, long userId, int userType) {
		// Two overloads share this name. The store picks the update by argument list: partner type
		// here, sender id and nickname in the overload below.
		db.updateChatMessage(loginUserId, userId, userType);
	}

	/**
	 * 更新聊天记录的发送者信息
	 * @param loginUserId
	 * @param userId
	 * @param senderId
	 * @param senderNickname
	 */
	public void updateChatMessage(long loginUserId, long userId, long senderId,String senderNickname) {
		db.updateChatMessage(loginUserId, userId, senderId, senderNickname);
	}

	/**
	 * 更新消息发送状态
	 * 
	 * @param loginUserId
	 * @param userId
	 * @param messageId
	 * @param status
	 * @param dataUrl
	 */
	public void updateMessageState(long loginUserId, long userId,
			String messageId, int status, String dataUrl) {
		db.updateMessageState(loginUserId, userId, messageId, status, dataUrl);
	}

	/**
	 * 插入用户需要关注的消息
	 * 
	 * @param chatMessage
	 * @return
	 */
	public long insertNewMessage(ChatMessage chatMessage) {
		return db.insertNewMessage(chatMessage);

	}

	public ArrayList<ChatMessage> findUnreadAtmeMessageByUserId(long loginUserId, long userId,int userType) {
		return db.findUnreadAtmeMessageByUserId(loginUserId, userId,userType);
	}

}
