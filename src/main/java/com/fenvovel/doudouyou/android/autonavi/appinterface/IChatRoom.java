/*
 * Chat-room contract. Join a named room with a listener for presence changes, send one-to-one or
 * group messages, leave or rejoin, and read the occupants as a string.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;

public interface IChatRoom {
	public void joinRoom(String roomName, IPresenceListener listener);
	public void sendMessage(ChatMessage message);	
	public void sendMessage(GroupMessage message); 
	
	public void leave();
	public void join();
	
	public String getRoomOccupants();
}
