/*
 * Runs the delayed reconnection loop for a connection manager, calling its connect method once per
 * pass. The threadDone flag controls the loop: the constructor sets it to true, so callers have to
 * call setDone(false) before start for any attempt to happen. Each pass ends only when threadDone
 * turns true, the thread is interrupted, or the attempt count reaches 10. An interrupt is reported
 * to the manager's connection listener as reconnectionFailed, posted through the manager's
 * handler.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.util.Log;

/**
 * Class for creating a thread that is used to handle reconnection to the XMPP server. Before each
 * attempt the thread waits 1, 5 or 10 seconds; it gives up after 10 attempts.
 * 
 */
public class ReconnectionThread extends Thread {
    private final AbstractConnectManager xmppManager;
    private int waiting;
    /**
     * True means the loop is not running or must stop; run exits at once while it is true.
     */
    private boolean threadDone = true;
    
    public ReconnectionThread(AbstractConnectManager xmppManager) {
        this.xmppManager = xmppManager;
        setDone(true);
    }
    
    public boolean getDone() {
        return threadDone;
    }
    
    public void setDone(boolean done) {
        // Marking the thread done also resets the attempt count, so the next run starts again with
        // the 1-second delay.
        if (done) {
            waiting = 0;
        }
        this.threadDone = done;
    }
    
    public void run() {
        try {
            while (!isInterrupted() && !threadDone) {
                Log.i("TEST", "thread start " + waiting);
                // Ten connect calls have been made; the loop stops and resets the count.
                if (waiting == 10) {
                    threadDone = true;
                    waiting = 0;
                    return;
                }
                // Delays per attempt are 1 s for the first, 5 s for the second to fourth and 10 s
                // for the fifth to tenth, which adds up to 76 s before giving up.
                Thread.sleep(waiting() * 1000l);
                xmppManager.connect();
                waiting++;
            }
        }
        catch (final InterruptedException e) {
            // The failure is delivered on the manager's handler thread rather than on this one.
            xmppManager.getHandler().post(new Runnable() {
                public void run() {
                    xmppManager.getConnectionListener().reconnectionFailed(e);
                }
            });
        }
        finally {
            // Whatever ends the loop, the thread is left marked as done.
            threadDone = true;
        }
    }
    
    private int waiting() {
        return waiting == 0 ? 1 : ((waiting > 3) ? 10 : 5);
    }
}
