/*
 * Runs the base handleMessage, then, when the common check passes, lets parentActivity's
 * showDelResponseInfo handle the reply for the stored user id.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

public class DeleteFriendHandler extends MyAbstractHandler
{

	public DeleteFriendHandler(AbstractCommonActivity _currentActivity,
			String userid)
	{
		parentActivity = _currentActivity;
		mId = userid;
	}

	@Override
	public void handleMessage(Message msg)
	{

		super.handleMessage(msg);

		if (!super.handleCommMessage(msg))
		{

			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
		} else
		{

			// A false return, like a failed common check, is reported as a failure with ERRORMSG.
			if (!parentActivity.showDelResponseInfo(msg.what, mId))
			{

				parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
						ERRORMSG);

			}

		}

	}
}
