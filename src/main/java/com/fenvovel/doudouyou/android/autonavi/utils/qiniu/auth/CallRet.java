/*
 * Base callback whose init, progress and pause hooks do nothing; subclasses must handle the raw
 * success body and the failure.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.qiniu.auth;

import com.fenvovel.doudouyou.android.autonavi.utils.qiniu.utils.IOnProcess;

public abstract class CallRet implements IOnProcess {

    public void onInit(int code) {
    }

    public void onProcess(long current, long total) {
    }

    public void onPause(Object res) {
    }

    public abstract void onSuccess(byte[] body);

    public abstract void onFailure(Exception ex);

}
