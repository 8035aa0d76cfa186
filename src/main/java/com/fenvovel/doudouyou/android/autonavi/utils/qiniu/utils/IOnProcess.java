/*
 * Callback contract for progress given as current and total counts, and for failure.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.qiniu.utils;

public interface IOnProcess {

    public void onProcess(long current, long total);

    public void onFailure(Exception ex);

}
