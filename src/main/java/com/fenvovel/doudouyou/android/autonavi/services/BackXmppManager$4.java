/*
 * Logs each batch of items published to a pubsub node: first how many items the event holds, then
 * each item's string form on its own line under the "TEST" tag.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.util.Log;

import java.util.Iterator;

import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;

class BackXmppManager$4 implements ItemEventListener<Item> {
	public void handlePublishedItems(ItemPublishEvent<Item> items) {
		Log.i("TEST", "Item count: " + items.getItems().size());
		Iterator i = items.getItems().iterator();
		while (i.hasNext()) {
			Log.i("TEST", "item:" + ((Item) i.next()).toString());
		}
	}
}
