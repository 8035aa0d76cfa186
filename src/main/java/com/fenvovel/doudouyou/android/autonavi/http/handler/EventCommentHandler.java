package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

/**
 * EventComment HANDLER
 */
public class EventCommentHandler extends MyAbstractHandler {

    /**
     * Sets no activity, so it must be assigned before a message arrives because every path calls
     * it.
     */
    public EventCommentHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        int msgWhat = msg.what;
        if (!super.isSuccess(msg)) {
            activity.onRequestFinished(requestCode, requestId, failCode);
            return;
        }
        switch (msgWhat) {
            case 3:
                activity.onDataReceived(msg.obj);
                break;
            default:	
                // Any other code both reports failure and shows the generic data-error toast.
                activity.onRequestFinished(requestCode, requestId, failCode);
                String errMsg = activity.getString(R.string.handle_data_error);
                Utils.showToast(activity, errMsg, Toast.LENGTH_SHORT, -1);
                break;
        }
    }
    ;
}
