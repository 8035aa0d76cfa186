/*
 * Handles the reply to a background-image upload on behalf of the activity that sent it. A message
 * is only acted on while that activity is marked as sending a request. The parent handler first
 * processes the message and decides whether it succeeded. A successful reply with what equal to 3
 * carries a JSON string whose "background" value replaces the current user's background, after the
 * old bitmap resource is deleted. Every other outcome is reported to the activity through
 * HTTPSTATUS, ERRORCODE and ERRORMSG.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBackgroundHandler extends MyAbstractHandler
{
    public UploadBackgroundHandler(AbstractCommonActivity parent)
    {
        this.parentActivity = parent;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // If there is no parent, or no request is pending, the reply is dropped and
        // transactionFinished is never called.
        if (this.parentActivity != null
                && this.parentActivity.bSendingRequest)
        {
            int msgID = msg.what;
            super.handleMessage(msg);
            
            // handleCommMessage decides whether the message is a success to parse here; when it
            // returns false, the else branch reports the failure instead.
            if (super.handleCommMessage(msg))
            {
                switch (msgID)
                {
                    case 3:
                    {
                        try
                        {
                            String strMsg = (String) msg.obj;
                            // Keys written as "@uri" and "@type" are renamed to "uri" and "type"
                            // across the whole string before parsing. replaceAll reads its first
                            // argument as a regex, but neither pattern contains special
                            // characters.
                            strMsg = strMsg.replaceAll("@uri", "uri").replaceAll("@type", "type");
                            
                            JSONObject jsonToParse = new JSONObject(strMsg);
                            String strBackgroundResource = jsonToParse.optString("background");
                            // optString returns an empty string for a missing key, so a reply
                            // without a usable background leaves the user unchanged.
                            if(null != strBackgroundResource && strBackgroundResource.length() > 0)
                            {
                                User user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
                                // The old background's cached bitmap is deleted before the name is
                                // overwritten, because afterwards the user no longer holds the old
                                // name.
                                DouDouYouApp.getInstance().getResourceCommon().
                                    deleteBitmapResource(user.getBackground());
                                
                                user.setBackground(strBackgroundResource);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // This is also reached after a JSONException, so the activity still learns
                        // that the transaction ended, with an empty message.
                        this.parentActivity.transactionFinished("");
                        break;
                    }
                    
                    default:
                        
                        this.parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
                        break;
                }
            }
            else
            {
                this.parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
            }
        }
    }
}
