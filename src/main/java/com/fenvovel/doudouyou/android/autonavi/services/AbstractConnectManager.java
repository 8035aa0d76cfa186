/*
 * Defines the base that connection managers extend: a subclass owns a Smack XMPP connection and
 * supplies the connect and reconnect logic, a service state flag, the authentication status,
 * conflict handling and an Android Handler. The base itself fixes only the resource id.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.os.Handler;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 连接类抽象类
 */
public abstract class AbstractConnectManager {

	protected final String mResourceId;

	public AbstractConnectManager() {
		mResourceId = "ddy";
	}

	public abstract void connect();
	
	public abstract boolean getServiceStateChange();

	public abstract void setServiceStateChange(boolean isserviceStateChange);

	public abstract void startReconnectionThread();

	public abstract XMPPConnection getConnection();

	public abstract ConnectionListener getConnectionListener();

	public abstract void onErrorConflict();

	public abstract boolean isAuthenticated();

	public abstract Handler getHandler();
}
