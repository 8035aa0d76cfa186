/*
 * Runs a QQ login through the Tencent SDK for an activity and hands the resulting open id, access
 * token and expiry to a listener. doAuthorize creates the SDK instance from the app id resource
 * and starts login with a fixed scope list. The activity must then pass its activity result to
 * onComplete, which forwards it to the SDK so the BaseUiListener callbacks fire. Errors are shown
 * as two toasts, and cancelling does nothing.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Intent;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQAuthorizeListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAuthorizeAgent
{
    private AbstractCommonActivity  parent             = null;
    private IQQAuthorizeListener authorizeInterface = null;
    private Tencent tencent = null;

    public QQAuthorizeAgent(AbstractCommonActivity parent, IQQAuthorizeListener authorizeInterface)
    {
        this.parent = parent;
        this.authorizeInterface = authorizeInterface;
    }

    public void doAuthorize()
    {
    	this.tencent = Tencent.createInstance(parent.getString(R.string.qq_app_id), parent);
    	this.tencent.login(parent,"get_simple_userinfo,add_share,add_t,get_fanslist,get_info", new BaseUiListener());
    }

    public void onComplete(int requestCode, int resultCode, Intent data)
    {
    	// Before doAuthorize has run there is no SDK instance, so any result passed here is
    	// ignored.
    	if(this.tencent != null)
    	{
    		this.tencent.onActivityResult(requestCode, resultCode, data);
    	}
    }

	private class BaseUiListener implements IUiListener
	{
		@Override
		public void onCancel()
		{
			
		}

		@Override
		public void onComplete(JSONObject values)
		{
			// optString gives an empty string for a missing key, so the listener may receive empty
			// values rather than null.
			String openid=values.optString("openid");
			String expires_in=values.optString("expires_in");
			String access_token=values.optString("access_token");
			// expires_in is read second but passed third, matching the callback's order of openid,
			// token, then expiry.
			authorizeInterface.callback(openid, access_token, expires_in);
		}

		@Override
		public void onError(UiError e)
		{
			Utils.showToast(parent,parent.getString(R.string.fail_author), Toast.LENGTH_LONG,-1);
			// The second toast shows the SDK's raw error code, message and detail.
			Utils.showToast(parent, "code:"+e.errorCode+", msg:"+e.errorMessage+", detail:"+e.errorDetail, Toast.LENGTH_LONG,-1);
		}
	}
}
