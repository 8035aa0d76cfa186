/*
 * Parses the reply as a Connect object, stores it on the current profile and reports success or
 * failure to parentActivity. Messages are handled only while the activity has bSendingRequest set.
 * The base handleMessage runs before the common check.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Connect;

/**
 * 联动信息连接Handler
 */
public class ConnectBindHandler extends MyAbstractHandler
{

    public ConnectBindHandler(AbstractCommonActivity activity)
    {
        parentActivity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (null != parentActivity && parentActivity.bSendingRequest)
        {
            super.handleMessage(msg);

            if (!super.handleCommMessage(msg))
            {
                parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
                                ERRORMSG);
            } else
            {
                switch (msg.what)
                {
                case 3:
                {
                    try
                    {
                        String strResult = (String) msg.obj;
                        // The reply goes to Gson as received, without the '@' handling done in the
                        // other handlers.
                        Connect info = new Gson().fromJson(strResult, Connect.class);
                        // A missing current profile throws here and, like a Gson parse error, is
                        // reported as a failure.
                        DouDouYouApp.getInstance().getCurrentProfile().setConnect(info);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
                                        ERRORMSG);
                        // Leaves the switch so the success call below is skipped.
                        break;
                    }

                    // Reported as success only when the parse and the profile update succeeded.
                    parentActivity.transactionFinished(null);

                }
                    break;
                default:
                {
                    parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
                                    ERRORMSG);
                }
                break;
                }
            }
        }

    }
}
