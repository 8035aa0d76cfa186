/*
 * Shows the About screen with the app's version filled into a localized label, and closes it on
 * the title bar's left button. It also counts MENU presses in a rolling five-second window to open
 * ServerConfigActivity. keyRepeatCount and firstKeyDownTime keep that count between key events.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;

public class AboutActivity extends AbstractCommonActivity{
	
	/**
	 * MENU presses counted in the current window. Any other key resets it to zero.
	 */
	private int keyRepeatCount=0;
	/**
	 * Start of the current window in epoch milliseconds. The initial 0 makes the very first press
	 * always open a new window.
	 */
	private long firstKeyDownTime=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.about, R.string.about_title, AbstractCommonActivity.TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		resetVersionNameLabel();
	}
	
	public void resetVersionNameLabel(){
		String versionName = AppInfoUtils.getAppVersionName(this);
		TextView versionLabel=(TextView)findViewById(R.id.version_label);
		String versionInfo = AppInfoUtils.replaceString(this, R.string.about_app_version, versionName);
		versionLabel.setText(versionInfo);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing MENU more than ten times within five seconds opens the server configuration
		if(keyCode==KeyEvent.KEYCODE_MENU && event.getRepeatCount()<1){
			if((System.currentTimeMillis()-firstKeyDownTime)>(1000*5)){
				firstKeyDownTime=System.currentTimeMillis();
				keyRepeatCount=0;
			}
			keyRepeatCount++;
			// The eleventh press opens the screen, and each further press in the same window opens
			// it again. For example, presses at 0 s through 4 s all count, but a press at 6 s
			// restarts the count at 1.
			if(keyRepeatCount>10){
						Intent intent = new Intent(AboutActivity.this,
								ServerConfigActivity.class);
						startActivity(intent);
					}
				}
				else{
					// A held MENU key fails the repeatCount test and lands here too, so
					// auto-repeats reset the count instead of adding to it.
					keyRepeatCount=0;
				}
		return super.onKeyDown(keyCode, event);
	}

}
