/*
 * Forwards one HTTP reply to parentActivity unchanged, except that '@' is removed where it follows
 * a quote.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

public class CommonHandler extends MyAbstractHandler
{

	public CommonHandler(AbstractCommonActivity activity)
	{
		parentActivity = activity;

	}

	@Override
	public void handleMessage(Message msg)
	{

		// Messages are ignored once the activity has set bStopUpdate or the handler has dropped
		// its activity.
		if (null != parentActivity && (!parentActivity.bStopUpdate)){

		    int iWhat = msg.what;

		    if (!super.handleCommMessage(msg)){

		        parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
		                ERRORMSG);
		    } else{

		        switch (iWhat){

		        case 3:{

		            String strResult = (String) msg.obj;
		            // Only an '@' directly after a double quote is removed, so "@count" becomes
		            // "count". This also affects string values that start with '@'.
		            strResult = strResult.replace("\"@", "\"");
		            parentActivity.transactionFinished(strResult);

		        } break;
		        default:{
		            parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
		                    ERRORMSG);
		        } break;
		        }
			// After the first message that passes the common check, the activity is dropped, so
			// later messages are ignored.
			parentActivity = null;
		    }

		}

	}
}
