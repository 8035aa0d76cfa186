/*
 * Passes a reply to parentActivity for the user id the handler was built with, and does nothing
 * when there is no activity.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

public class AddFriendHandler extends MyAbstractHandler
{

	public AddFriendHandler(AbstractCommonActivity _currentActivity,
			String userid)
	{
		parentActivity = _currentActivity;
		mId = userid;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (parentActivity != null)
		{
			if (!super.handleCommMessage(msg))
			{

				// On a failed common check, the third argument is the user id rather than
				// ERRORMSG.
				parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, mId);
			} else
			{

				// showResponseInfo handles msg.what itself; a false return is reported as a
				// failure with ERRORMSG.
				if (!parentActivity.showResponseInfo(msg.what, mId))
				{

					parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
							ERRORMSG);
				}

			}

		}

	}
}
