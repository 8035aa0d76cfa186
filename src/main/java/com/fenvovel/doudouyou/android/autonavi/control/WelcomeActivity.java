package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.AnonySignInHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.RegisterUserInfoData;

/**
 * 欢迎页: 显示启动图后, 已登录进入主页面, 未登录进入引导页
 *
 */
public class WelcomeActivity extends AbstractCommonActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Not signed in: an anonymous session (token and client settings) for the calls before sign-in.
		if (!DouDouYouApp.getInstance().getLoginState()) {
			IRequestHttpInterface request = new RequestHttp(new AnonySignInHandler(this));
			request.post("/sessions.cn.json?fields=client", RegisterUserInfoData.getAnonymityClient());
			new HttpConnectionRunnable(this, request.getRequestInterface());
		}

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The stored login state decides; a signed-in user is signed in again as after a
				// sign-in (XMPP service, counters, group cache).
				if (DouDouYouApp.getInstance().getLoginState()) {
					DouDouYouApp.getInstance().handleSignIn(true);
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				} else {
					startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
				}
				finish();
			}
		}, 1500);
	}
}
