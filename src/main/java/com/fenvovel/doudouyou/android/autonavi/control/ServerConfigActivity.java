/*
 * Lets the user switch the backend address the app talks to, either by ticking one of four preset
 * addresses or by typing one. On submit the choice is written to the shared store under
 * "server_url", the stored profile entry is blanked and the app is exited through MainActivity.
 * When the screen opens, the checkbox whose preset equals the app's current address is ticked. Row
 * clicks go through changeChecked so that only one box stays ticked.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

//Set the server url
public class ServerConfigActivity extends AbstractCommonActivity {
	/**
	 * The four presets are both the values that can be saved and the values compared with the
	 * current address when the screen opens.
	 */
	public static final String PRODUCTION_SERVER_URL = "https://sdk3.app-server.example/api";
	public static final String STAGE_SERVER_URL = "https://sdk.stage.app-server.example/api";
	public static final String QA_SERVER_URL = "https://sdk.qa.app-server.example/api";
	public static final String DEV_SERVER_URL = "https://sdk.dev.app-server.example/api";
	private CheckBox productionBtn = null;
	private CheckBox stageBtn = null;
	private CheckBox qaBtn = null;
	private CheckBox devBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.server_config, R.string.server_title,
				TitleBtnEnum.Show_all, R.drawable.bg_btn_back,
				R.drawable.title_submit);
		
		initView();
	}

	/**
	 * Each row forwards its clicks to this activity's onClick; if the current address matches no
	 * preset, every box starts unticked.
	 */
	private void initView() {
		String serverUrl = DouDouYouApp.getInstance().getServerUrl();
		
		findViewById(R.id.layout_production).setOnClickListener(this);
		productionBtn = (CheckBox)findViewById(R.id.production_chk);
		if (PRODUCTION_SERVER_URL.equals(serverUrl)) {
			productionBtn.setChecked(true);
		}
		
		findViewById(R.id.layout_stage).setOnClickListener(this);
		stageBtn = (CheckBox)findViewById(R.id.stage_chk);
		if (STAGE_SERVER_URL.equals(serverUrl)) {
			stageBtn.setChecked(true);
		}
		
		findViewById(R.id.layout_qa).setOnClickListener(this);
		qaBtn = (CheckBox)findViewById(R.id.qa_chk);
		if (QA_SERVER_URL.equals(serverUrl)) {
			qaBtn.setChecked(true);
		}
		
		findViewById(R.id.layout_dev).setOnClickListener(this);
		devBtn = (CheckBox)findViewById(R.id.dev_chk);
		if (DEV_SERVER_URL.equals(serverUrl)) {
			devBtn.setChecked(true);
		}
	}
	
	/**
	 * After this call only the box whose row id was passed stays ticked, and all others are
	 * cleared.
	 */
	private void changeChecked(int viewId) {
		productionBtn.setChecked(viewId == R.id.layout_production);
		stageBtn.setChecked(viewId == R.id.layout_stage);
		qaBtn.setChecked(viewId == R.id.layout_qa);
		devBtn.setChecked(viewId == R.id.layout_dev);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_right:
			// Any non-empty typed text is saved as it is and takes precedence over the checkboxes.
			String serverAddress = ((EditText)findViewById(R.id.editText)).getText().toString();
			if (serverAddress != null && serverAddress.length() > 0) {
				ShareStoreProcess.getInstance().setCommonKeyAndValue("server_url", serverAddress);
			} else {
				if (productionBtn.isChecked()) {
					ShareStoreProcess.getInstance().setCommonKeyAndValue("server_url", PRODUCTION_SERVER_URL);
				} else if (stageBtn.isChecked()) {
					ShareStoreProcess.getInstance().setCommonKeyAndValue("server_url", STAGE_SERVER_URL);
				} else if (qaBtn.isChecked()) {
					ShareStoreProcess.getInstance().setCommonKeyAndValue("server_url", QA_SERVER_URL);
				} else if (devBtn.isChecked()) {
					ShareStoreProcess.getInstance().setCommonKeyAndValue("server_url", DEV_SERVER_URL);
				} else {
					// With no typed text and no box ticked, nothing is saved and the screen stays
					// open.
					return;
				}
			}
			Utils.showToast(this, "restart...", Toast.LENGTH_SHORT, -1);
			// The saved address is written first, then the stored profile entry is set to empty,
			// and only after that does the app exit.
			SharedPreferences profileShare = getSharedPreferences("profile", Context.MODE_PRIVATE);
            profileShare.edit().putString("profile_info", "").commit();
			MainActivity.getInstance().exitApp();
			break;
		case R.id.layout_production:
		case R.id.layout_stage:
		case R.id.layout_qa:
		case R.id.layout_dev:
			// All four row ids share one path, passing the clicked row's id on so its box becomes
			// the only one ticked.
			changeChecked(v.getId());
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
}
