package com.fenvovel.doudouyou.android.autonavi.http;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs the queued HTTP requests on their own threads, at most MAX_CONNECTIONS at a time; a
 * finished request reports back so the next one in the queue starts.
 */
public class ConnectionManager {
    public static final int MAX_CONNECTIONS = 5;

    private static ConnectionManager instance;

    private final LinkedList<Runnable> queue = new LinkedList<Runnable>();

    private final ArrayList<Runnable> active = new ArrayList<Runnable>();

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public synchronized void push(Runnable runnable) {
        queue.add(runnable);
        startNext();
    }

    public synchronized void didComplete(Runnable runnable) {
        active.remove(runnable);
        startNext();
    }

    private void startNext() {
        if (!queue.isEmpty() && active.size() < MAX_CONNECTIONS) {
            Runnable next = queue.removeFirst();
            active.add(next);
            new Thread(next).start();
        }
    }
}
