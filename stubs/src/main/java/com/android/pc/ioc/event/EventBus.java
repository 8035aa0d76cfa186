// Stand-in for the IoC framework (com.android.pc.ioc) EventBus: hands on to greenrobot EventBus 2.4 (onEvent/onEventMainThread subscribers).
package com.android.pc.ioc.event;

public class EventBus {

	private static final EventBus DEFAULT = new EventBus();

	private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	/** A subscriber already registered (e.g. by its superclass) stays registered once. */
	public void register(Object subscriber) {
		if (!bus.isRegistered(subscriber)) {
			bus.register(subscriber);
		}
	}

	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}
}
