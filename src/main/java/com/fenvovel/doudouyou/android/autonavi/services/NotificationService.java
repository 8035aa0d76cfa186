/*
 * Holds the main XMPP connection for the life of the service. onCreate registers a screen-on
 * receiver and creates both the XmppManager and the binder. Each onStart registers that binder
 * with DouDouYouApp, which is how ConnectionChangeReceiver finds the service. The ServiceBinder
 * passes every IService call, including chat, state and presence, to the manager. Turning the
 * screen on restarts reconnection when the connection is not authenticated. onDestroy closes the
 * connection and removes the binder from the app.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;

/**
 * notification service
 * 
 */
public class NotificationService extends Service {
    
    /**
     * Created in onCreate, so, unlike in LuckService, it exists for the whole life of the service;
     * it is cleared in onDestroy.
     */
    private XmppManager mXmppManager;
    
    private ServiceBinder mServiceBinder;
    
    PowerManager.WakeLock mWakeLock = null;
    
    public void onCreate() {
        registerBroadcaseReceiver();
        mXmppManager = new XmppManager(this);
        mServiceBinder = new ServiceBinder();
        
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Runs on every start request; repeated starts simply register the same binder again.
        DouDouYouApp.getInstance().setService(mServiceBinder);
    }
    
    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        if (mXmppManager != null) {
            mXmppManager.closeConnect();
        }
        mXmppManager = null;
        mServiceBinder = null;
        // Clearing the app's reference makes ConnectionChangeReceiver bind anew rather than
        // reconnect a destroyed service.
        DouDouYouApp.getInstance().setService(null);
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
     * Binder handed to clients and to DouDouYouApp; here the send and subscribe calls reach the
     * manager.
     */
    class ServiceBinder extends android.os.Binder implements IService {
        
        @Override
        public AbstractConnectManager getXmppManager() {
            return NotificationService.this.mXmppManager;
        }
        
        @Override
        public boolean sendState(long uid, int state) {
            // The result is whatever the manager reports for the send.
            return mXmppManager.sendState(uid, state);
        }
        
        @Override
        public boolean sendChat(ChatMessage msg) {
            return mXmppManager.sendChat(msg);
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
                mXmppManager.startReconnectionThread();
            }
        }
        
        @Override
        public boolean isAuthenticated() {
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
            NotificationService.this.mXmppManager.setServiceStateChange(isChange);
        }
        
        @Override
        public boolean getServiceStateChange() {
            return NotificationService.this.mXmppManager.getServiceStateChange();
        }
        
        @Override
        public void subscribePresence(long uid, boolean isSub) {
            NotificationService.this.mXmppManager.subscribePresence(uid, isSub);
        }
        
        @Override
        public String getServerName() {
            // Returns "NotificationService", which tells this binder apart from LuckService's.
            return NotificationService.class.getSimpleName();
        }
        
    }
    
    public static Intent getIntent() {
        // Explicit intent aimed at this class, built with the application context.
        return new Intent(DouDouYouApp.getInstance(), NotificationService.class);
    }
    
    /**
     * Whenever the screen turns on, it marks a reconnection and restarts it, but only when a
     * manager exists and is not authenticated; exceptions are printed and ignored.
     */
    protected BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // 监控屏幕点亮
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Log.i("TEST", "check service on screen on");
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
     * Called from onCreate; screen-on broadcasts reach only receivers registered at run time, and
     * onDestroy unregisters this one.
     */
    public void registerBroadcaseReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, iFilter);
    }
    
    /**
     * Creates and acquires a partial wake lock once; calls made while a lock is held do nothing.
     */
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm
                    .newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                            "NotificationService");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }
    
    /**
     * Releases the lock and clears the field so a later acquire creates a new lock.
     */
    private void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    
}
