/*
 * Shows the user's credit score, balance and recharge exchange rate, and opens the chosen payment
 * route. On create and on the refresh button, IntegralTask fetches an IntegralStatus through
 * GiftDao off the main thread. onPostExecute caches the result, copies score and balance into the
 * shared profile and redraws. onResume redraws from the cached value when the user returns from a
 * payment screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GiftDao;
import com.fenvovel.doudouyou.android.autonavi.utility.IntegralStatus;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;

import java.text.DecimalFormat;
import java.text.MessageFormat;

public class BuyDDYMoneyActivity extends AbstractCommonActivity {

	private TextView textMoney,textIntegral,textCharge;
	private IntegralStatus integralStatus;
	private long userId;
	/**
	 * Skips the redraw on the first onResume, because the fetch started in onCreate has not
	 * delivered integralStatus yet.
	 */
	private boolean isFirst=true;
	private Profile profile=null;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initCustomerTitleView(R.layout.buy_ddy_money,
				R.string.integral_recharge,TitleBtnEnum.Show_all,
				R.drawable.bg_btn_back,
				R.drawable.btn_refresh);
		initView();
	}
	private void initView() {
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		userId = profile.getUser().getId();
		textMoney=(TextView)findViewById(R.id.text_money);
		textIntegral=(TextView)findViewById(R.id.text_integral);
		textCharge=(TextView)findViewById(R.id.text_charge);
		findViewById(R.id.btn_recharge_alipay).setOnClickListener(this);
		findViewById(R.id.btn_recharge_xbao).setOnClickListener(this);
		findViewById(R.id.btn_recharge_google).setOnClickListener(this);
		findViewById(R.id.btn_recharge_paypal).setOnClickListener(this);
		
		startTask();
	}
	
	private void updateView(){
		// The exchange value fills the placeholder in the remark string through MessageFormat.
		textCharge.setText(MessageFormat.format(
				getString(R.string.integral_recharge_remark),
				String.valueOf(integralStatus.getExchange())));
		textIntegral.setText(String.valueOf(integralStatus.getCrediteScore()));
		// "#.##" shows at most two decimals and drops trailing zeros: 12.5 gives "12.5", 3.456
		// gives "3.46", 7.0 gives "7".
		DecimalFormat fnum = new DecimalFormat("#.##");  
		textMoney.setText(String.valueOf(
				fnum.format(integralStatus.getBalance())));
	}
	
	private void startTask() {
		setLoadingView();
		new IntegralTask(this).execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(!isFirst && integralStatus != null){
			updateView();
		}
		isFirst=false;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The inherited stop flag is cleared on each click so that a later fetch is not skipped.
		bStopUpdate = false;
		switch (v.getId()) {
		case R.id.btn_recharge_alipay:
			startActivity(new Intent(this,ChargeValueActivity.class));
			break;
		case R.id.btn_recharge_xbao:
			Uri uri = Uri.parse("https://payment.example/pay?session="
					+ profile.getSessionToken()); 
			Intent it = new Intent(Intent.ACTION_VIEW, uri); 
			startActivity(it); 
			break;
		case R.id.btn_recharge_google:
			startActivity(new Intent(this,GoogleChargeActivity.class));
			break;
		case R.id.btn_recharge_paypal:
			startActivity(new Intent(this,PaypalChargeActivity.class));
			break;
		case R.id.btn_right:
			startTask();
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}
	class IntegralTask extends
	AsyncTask<String, Void, IntegralStatus>{

private Context context;

public IntegralTask(Context context) {
	this.context = context;
}

@Override
protected IntegralStatus doInBackground(String... params) {
	// When the stop flag is set, the task returns null, and onPostExecute then closes the screen.
	if(bStopUpdate)return null;
	GiftDao giftDao = new GiftDao(context);
	return giftDao.getIntegralStatus(userId);
}

@Override
public void onPostExecute(IntegralStatus integral) {
	try {
		// Once the activity is finishing, the result is dropped and no views are touched.
		if (BuyDDYMoneyActivity.this == null
				|| BuyDDYMoneyActivity.this.isFinishing()) {
			return;
		}
		hideLoadingView();
		// A null result, from a failed fetch or the stop flag, closes the screen instead of
		// showing stale values.
		if (bStopUpdate||integral == null) {
			finish();
			return;
		}
		integralStatus = integral;
		// Writes the score and balance into the shared profile so other screens see the fetched
		// values.
		profile.setCreditScore(integralStatus.getCrediteScore());
		profile.getUser().setBalance(integralStatus.getBalance());
		updateView();
	} catch (Exception e) {
		e.printStackTrace();
	}
}
}
}
