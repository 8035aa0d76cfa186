/*
 * Lets other code ask an activity to show an update dialog, or to refresh after a pushed chat or
 * chat-room message.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;

public interface IAbstractActivity {
	public void showUpdateDialog(int flag);
	public void syncPushFresh(int msgType, int count, ChatMessage info);
	public void syncPushChatRoomFresh(GroupMessage info);
}
