/*
 * Contract for a connection service. It runs its task, reconnects or closes the connection, and
 * exposes the connection manager. It also subscribes to presence and sends state or chat messages,
 * each send returning a boolean. It reports the server name and authentication, and keeps a
 * state-changed flag with a setter and getter.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import com.fenvovel.doudouyou.android.autonavi.services.AbstractConnectManager;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;

public interface IService {
	public void runServiceTask();
	public void reconnectService();
	public void closeConnectService();
	public AbstractConnectManager getXmppManager();
	public void subscribePresence(long from, boolean isSubScribered);
	public boolean sendState(long uid, int state);
	public String getServerName();
	public void setServiceStateChange(boolean serviceStateChange);
	public boolean getServiceStateChange();
	public boolean sendChat(ChatMessage message);
	public boolean isAuthenticated();
}
