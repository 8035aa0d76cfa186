/*
 * An empty interface that declares no methods.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

public interface IUtility {

}
