/*
 * Listens to a Smack XMPP connection on behalf of a connection manager and its IService. Most
 * callbacks only log. When the connection closes with an error, it starts the manager's
 * reconnection thread, but only if no reconnection is already marked, the connection is down or
 * unauthenticated, and Wi-Fi or mobile is connected. If there is no network, nothing happens here;
 * ConnectionChangeReceiver starts reconnection once a network appears.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * A listener class for monitoring the connection state.
 * 
 */
public class PersistentConnectionListener implements ConnectionListener {
    private static final String LOGTAG = "TEST";
    /**
     * The manager whose connection is inspected and whose reconnection thread is started.
     */
    private final AbstractConnectManager xmppManager;
    /**
     * May be null, in which case an error close never triggers a reconnection from here.
     */
    private final IService service;
    
    public PersistentConnectionListener(AbstractConnectManager xmppManager, IService service) {
        this.xmppManager = xmppManager;
        this.service = service;
    }
    
    @Override
    public void connectionClosed() {
        Log.d(LOGTAG, "connectionClosed()...");
    }
    
    @Override
    public void connectionClosedOnError(Exception e) {
        // The message may be null; string concatenation then logs "null".
        String error = e.getMessage();
        Log.d(LOGTAG, "connectionClosedOnError():" + error);
        // The service's state-change flag works as a guard: if a reconnection is already marked,
        // no second reconnection is started.
        if (service != null && !service.getServiceStateChange() && xmppManager.getConnection() != null
                && (!xmppManager.getConnection().isConnected() || !xmppManager.getConnection().isAuthenticated())) {
            ConnectivityManager connectivityManager = (ConnectivityManager) DouDouYouApp.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A reconnection is started only with a connected Wi-Fi or mobile network, since
            // connecting without one would fail.
            if ((activeInfo != null && activeInfo.isConnected()) || (mobInfo != null && mobInfo.isConnected())) {
                // The flag is set before the thread starts, so a further error close or a
                // connectivity change does not start another one.
                service.setServiceStateChange(true);
                xmppManager.startReconnectionThread();
            }
            
        }
    }
    
    @Override
    public void reconnectingIn(int seconds) {
        Log.d(LOGTAG, "reconnectingIn()...");
    }
    
    @Override
    public void reconnectionFailed(Exception e) {
        Log.d(LOGTAG, "reconnectionFailed()...");
    }
    
    @Override
    public void reconnectionSuccessful() {
        Log.d(LOGTAG, "reconnectionSuccessful()...");
    }
    
    /**
     * Authentication and connect events need no action here.
     */
    @Override
    public void authenticated(XMPPConnection arg0, boolean arg1) {
        
    }
    
    @Override
    public void connected(XMPPConnection arg0) {
    }
}
