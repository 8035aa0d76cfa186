/*
 * Subscribes to and unsubscribes from a publish-subscribe feed.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

public interface IPubsub {
	public void subscribePubsub();
	public void unsubscribePubsub();
}
