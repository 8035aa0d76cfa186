/*
 * Watches connectivity broadcasts and reacts only when the Wi-Fi or mobile connection state
 * differs from the last state saved under "network_state". Each broadcast starts its own worker
 * thread. The thread reads both network states, compares them with the saved pair and, on a
 * difference, saves the new pair. If any network is up, it then tells the app the network type and
 * rebinds or reconnects the XMPP services through their IService binders. A class-level lock and
 * the static flags make overlapping threads compare and save the state one at a time.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;
import com.fenvovel.doudouyou.android.autonavi.control.LuckCityActivity;
import com.fenvovel.doudouyou.android.autonavi.control.MainActivity;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;

/**
 * Registered for connectivity broadcasts; every onReceive hands off to a background thread and
 * returns at once.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    
    private final String TAG = "TEST";
    private Context context;
    /**
     * Last known Wi-Fi and mobile state, shared by all receiver instances; both are reloaded from
     * storage on each run, so storage is the real source of truth and these start as false only
     * before anything is saved.
     */
    private static boolean mIsWifi = false;
    private static boolean mIsMobile = false;
    
    public ConnectionChangeReceiver() {
        
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because the worker thread started below reads it after onReceive has
        // returned.
        this.context = context;
        handleReceive();
    }
    
    private void handleReceive() {
        // The network checks, storage access and service calls run off the broadcast callback
        // thread; each broadcast gets a new thread.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    ConnectivityManager connectMgr = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The field is no longer needed once the system service is in hand; nothing
                    // below reads it.
                    context = null;
                    // Locking on the class object serializes threads from overlapping broadcasts,
                    // even across receiver instances, so two runs cannot both see a change and
                    // reconnect twice.
                    synchronized (ConnectionChangeReceiver.class) {
                    
                    NetworkInfo wifiInfo;
                    NetworkInfo mobInfo;
                    wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    mobInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    // A missing NetworkInfo, such as on a device without that radio, counts as not
                    // connected.
                    boolean wifiOn = wifiInfo != null && wifiInfo.isConnected();
                    boolean mobileOn = mobInfo != null && mobInfo.isConnected();
                    // stored as "<wifi>,<mobile>"
                    String temp = ShareStoreProcess.getInstance().getDataByKey(
                            "network_state");
                    
                    // Example: a stored "true,false" gives index 4, so substring(0, 4) is "true"
                    // (Wi-Fi on) and substring(5) is "false" (mobile off). A null or empty value
                    // leaves the flags as the previous run set them.
                    if (temp != null && !"".equals(temp)) {
                        int index = temp.indexOf(",");
                        mIsWifi = "true".equals(temp.substring(0, index));
                        mIsMobile = "true".equals(temp.substring(index + 1, temp.length()));
                    }
                    Log.i(TAG, "wifi state= " + wifiOn + " moblie state="
                            + mobileOn);
                    // Repeated broadcasts that report the same pair do nothing; only a change in
                    // either flag saves the state and may reconnect.
                    if (mIsWifi != wifiOn || mIsMobile != mobileOn) {
                        mIsWifi = wifiOn;
                        mIsMobile = mobileOn;
                        ShareStoreProcess.getInstance().setKeyAndValue(
                                "network_state", mIsWifi + "," + mIsMobile);
                        // With both networks down, only the new state is saved and no reconnection
                        // is tried.
                        if (mIsWifi || mIsMobile) {
                            if (mIsWifi) {
                                // Wi-Fi wins when both are connected: type 1 is passed. Type 0
                                // means only mobile is up.
                                DouDouYouApp.getInstance().changeNetworkType(1);
                            }
                            else {
                                DouDouYouApp.getInstance().changeNetworkType(0);
                                
                            }
                            IService s = DouDouYouApp.getInstance().getService();
                            String isFore = ShareStoreProcess.getInstance().getDataByKey(
                                    "xmpp_is_fore_service");
                            // Services are touched only when the stored flag is exactly "true" and
                            // the user is logged in; a null or other value skips all of it.
                            if ("true".equals(isFore) && DouDouYouApp.getInstance().getLoginState()) {
                                // With no service registered in the app, the service is bound anew
                                // instead of being reconnected.
                                if (s == null) {
                                    DouDouYouApp.getInstance().bindServer();
                                    if (LuckCityActivity.getInstance() != null) {
                                        LuckCityActivity.getInstance().bindService();
                                    }
                                }
                                else {
                                    // Reconnects when no reconnection is already marked, or when
                                    // the connection still reports authenticated. Setting the flag
                                    // first makes PersistentConnectionListener skip starting a
                                    // second reconnection on an error.
                                    if (!s.getServiceStateChange() || s.isAuthenticated()) {
                                        s.setServiceStateChange(true);
                                        s.reconnectService();
                                    }
                                    // The same rule applies to the luck service's binder, but only
                                    // while that service is running and has a binder.
                                    if (LuckService.getInstance() != null
                                            && LuckService.getInstance().getService() != null) {
                                        IService luckS = LuckService.getInstance().getService();
                                        if (!luckS.getServiceStateChange() || luckS.isAuthenticated()) {
                                            luckS.setServiceStateChange(true);
                                            luckS.reconnectService();
                                        }
                                    }
                                    // After the reconnects are started, the current directory view
                                    // is refreshed.
                                    MainActivity.getInstance().getDirectoryViewMgr().refreshCurrent();
                                    
                                }
                            }
                        }
                        
                    }
                    }
                }
                catch (Exception e) {
                    // Any failure is only printed; a state saved above stays saved, so the same
                    // change is not handled again.
                    e.printStackTrace();
                }
                
            }
        }).start();
    }
    
}
