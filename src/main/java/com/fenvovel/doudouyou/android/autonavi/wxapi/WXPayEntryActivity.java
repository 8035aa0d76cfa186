package com.fenvovel.doudouyou.android.autonavi.wxapi;

import com.fenvovel.doudouyou.android.autonavi.control.WechatChargeActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives WeChat's payment answers (WeChat hands them to this class of the package). A paid
 * answer lets WechatChargeActivity ask the server for the order when it shows again.
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		WechatChargeActivity.chargeResult = resp.errCode == BaseResp.ErrCode.ERR_OK;
	}
}
