/*
 * Reports the reply to an event-comment request. Code 3 passes the body object unchanged. Other
 * codes report the inherited error fields and then show a generic handle_data_error toast.
 */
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
     * Sets no activity, yet handleMessage dereferences parentActivity on every path, so it must be
     * assigned before any message.
     */
    public EventCommentHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        int msgWhat = msg.what;
        if (!super.handleCommMessage(msg)) {
            parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
            return;
        }
        switch (msgWhat) {
            case 3:
                parentActivity.transactionFinished(msg.obj);
                break;
            default:	
                parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
                String errMsg = parentActivity.getString(R.string.handle_data_error);
                Utils.showToast(parentActivity, errMsg, Toast.LENGTH_SHORT, -1);
                break;
        }
    }
    ;
}
