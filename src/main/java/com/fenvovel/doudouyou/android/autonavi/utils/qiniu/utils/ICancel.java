/*
 * One-method contract for cancelling work, taking a flag and returning a boolean.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.qiniu.utils;

public interface ICancel {
    boolean cancel(boolean stopNow);
}
