/*
 * Runs a second XMPP connection, set up from the host, server names, port and MUC id carried in
 * the start intent's extras. onCreate publishes the static instance, registers a screen-on
 * receiver and creates the binder. Each start intent with "Key_Host" closes any previous manager
 * and builds a new XmppLuckManager. Other components reach the connection through the static
 * instance and its IService binder, as ConnectionChangeReceiver does. Turning the screen on
 * triggers a reconnection when the connection is not authenticated, and onDestroy closes the
 * connection and clears the instance.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;

/**
 * luck city service
 * 
 */
public class LuckService extends Service {
    /**
     * Action string that getIntent uses to build an implicit intent for this service.
     */
    public static final String SERVICE_NAME = "com.fenvovel.doudouyou.android.autonavi.services.LuckService";
    
    /**
     * Null until a start intent carries "Key_Host"; until then the binder methods that check for
     * null do nothing.
     */
    private XmppLuckManager mXmppManager;
    
    private ServiceBinder mServiceBinder;
    
    /**
     * Set in onCreate and cleared in onDestroy, so a null value means the service is not running.
     */
    private static LuckService mInstance = null;
    
    PowerManager.WakeLock mWakeLock = null;
    
    public static LuckService getInstance() {
        return mInstance;
    }
    
    public void onCreate() {
        // Published first so that code such as ConnectionChangeReceiver can find this service's
        // binder.
        mInstance = this;
        registerBroadcaseReceiver();
        mServiceBinder = new ServiceBinder();
        
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Each start with a host replaces the manager; the old connection is closed first so
            // only one stays open.
            if (bundle != null && bundle.containsKey("Key_Host")) {
                if (mXmppManager != null) {
                    mXmppManager.closeConnect();
                }
                mXmppManager = new XmppLuckManager(this, bundle.getString("Key_Host"),
                        bundle.getString("Key_XmppServerName"),
                        bundle.getString("Key_MucServerName"),
                        bundle.getInt("Key_Port"),
                        bundle.getString("Key_MucId"));
            }
            else {
                // A start intent without host extras stops the service; a null intent leaves the
                // current manager as it is.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // Matches the registerReceiver call made in onCreate.
        unregisterReceiver(screenReceiver);
        if (mXmppManager != null) {
            mXmppManager.closeConnect();
        }
        mXmppManager = null;
        mServiceBinder = null;
        mInstance = null;
        super.onDestroy();
    }
    
    public IService getService() {
        return mServiceBinder;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mServiceBinder;
    }
    
    /**
     * Binder handed to clients. Connection calls go to the current manager, while sendState and
     * sendChat return false and subscribePresence does nothing for this service.
     */
    class ServiceBinder extends android.os.Binder implements IService {
        
        @Override
        public AbstractConnectManager getXmppManager() {
            return LuckService.this.mXmppManager;
        }
        
        @Override
        public boolean sendState(long uid, int state) {
            return false;
        }
        
        @Override
        public boolean sendChat(ChatMessage msg) {
            return false;
        }
        
        @Override
        public void closeConnectService() {
            if (mXmppManager != null) {
                mXmppManager.closeConnect();
            }
        }
        
        @Override
        public void reconnectService() {
            if (mXmppManager != null) {
                // Reconnection is handed to the manager's reconnection thread rather than done on
                // the caller's thread.
                mXmppManager.startReconnectionThread();
            }
        }
        
        @Override
        public boolean isAuthenticated() {
            // With no manager yet, the connection counts as not authenticated.
            return mXmppManager != null ? mXmppManager.isAuthenticated() : false;
        }
        
        @Override
        public void runServiceTask() {
            if (mXmppManager != null) {
                mXmppManager.runTask();
            }
        }
        
        @Override
        public void setServiceStateChange(boolean isChange) {
            LuckService.this.mXmppManager.setServiceStateChange(isChange);
        }
        
        @Override
        public boolean getServiceStateChange() {
            return LuckService.this.mXmppManager.getServiceStateChange();
        }
        
        @Override
        public void subscribePresence(long uid, boolean isSub) {
            
        }
        
        @Override
        public String getServerName() {
            // Returns "LuckService", which tells this binder apart from NotificationService's.
            return LuckService.class.getSimpleName();
        }
        
    }
    
    /**
     * Implicit intent keyed by SERVICE_NAME rather than an explicit component.
     */
    public static Intent getIntent() {
        return new Intent(SERVICE_NAME);
    }
    
    /**
     * Whenever the screen turns on, it marks a reconnection and restarts it, but only if a manager
     * exists and is not authenticated; exceptions are printed and ignored.
     */
    protected BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // 监控屏幕点亮
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Log.i("TEST", "check luck service on screen on");
                    if (mXmppManager != null && !mXmppManager.isAuthenticated()) {
                        mXmppManager.setServiceStateChange(true);
                        mXmppManager.startReconnectionThread();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
        }
    };
    
    /**
     * Screen-on broadcasts are delivered only to receivers registered at run time, so this is done
     * in code from onCreate.
     */
    public void registerBroadcaseReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, iFilter);
    }
    
    /**
     * Creates and acquires a partial wake lock only once; later calls do nothing while a lock is
     * held.
     */
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "LuckService");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }
    
    /**
     * Releases the lock and clears the field, so a later acquireWakeLock creates a new one.
     */
    private void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    
}
