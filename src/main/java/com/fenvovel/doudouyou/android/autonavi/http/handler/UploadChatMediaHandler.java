/*
 * Reports the result of one chat media upload to parentActivity, tagged with index, which takes
 * the place of the error message on failure and prefixes the body on success.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

public class UploadChatMediaHandler extends MyAbstractHandler {

	private String index;
	public UploadChatMediaHandler(AbstractCommonActivity activity, String index){
		super();
		
		this.parentActivity = activity;
		this.index = index;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Nothing is reported once the activity is gone or bStopUpdate is set.
		if(parentActivity == null || parentActivity.bStopUpdate){
			return;
		}

		int iWhat = msg.what;
		
		if (!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, this.index);
			return;
		}

		switch (iWhat) {

		case 3:
			try{
				String strResult = (String) msg.obj;
				strResult = strResult.replace("\"@", "\"");
				// E.g. index "2" and body {"url":"x"} give "2_{"url":"x"}".
				strResult = index + "_" + strResult;
				parentActivity.transactionFinished(strResult);
			}catch(Exception e){
				parentActivity.hideLoadingView();
				parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, this.index);
			}
			
			break;

		default:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, this.index);
			break;

		}
	}
}
