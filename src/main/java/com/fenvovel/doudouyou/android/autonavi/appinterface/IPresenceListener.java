/*
 * Receives a presence status change for the named chat.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;

public interface IPresenceListener {
	public void statusChange (String chat, ConstantUtil.PersenceStatus status);
}
