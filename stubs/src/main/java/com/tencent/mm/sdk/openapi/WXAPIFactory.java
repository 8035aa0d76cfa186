// Stand-in for the WeChat SDK (com.tencent.mm.sdk) WXAPIFactory, sign-in and payment: WeChat answers cancelled and unpaid unless a test set otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {

	private static String authCode;
	private static boolean paid;

	private WXAPIFactory() {
	}

	/** A test's own call: the code a sign-in returns; null to cancel again. */
	public static void setAuthCode(String code) {
		authCode = code;
	}

	/** A test's own call: whether a payment goes through. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			/** WeChat's answer to the last request, handed on by the next handleIntent. */
			private BaseResp pending;

			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (req instanceof SendAuth.Req) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = authCode;
					auth.errCode = authCode != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
					pending = auth;
				} else {
					pending = new BaseResp();
					pending.errCode = req instanceof PayReq && paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				}
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = pending;
				pending = null;
				if (resp == null) {
					return false;
				}
				handler.onResp(resp);
				com.tencent.mm.sdk.openapi.BaseResp old = new com.tencent.mm.sdk.openapi.BaseResp();
				old.errCode = resp.errCode;
				handler.onResp(old);
				return true;
			}
		};
	}
}
