/*
 * Shows one of two end screens, chosen by the boolean "finished" intent extra. Without the extra,
 * or with it false, the screen shows the incomplete texts and image and hides the top button; the
 * bottom button returns RESULT_OK and closes. When it is true, the top button closes with no
 * result set. The bottom button sends an update with applicant status 3 for the logged-in user,
 * and transactionFinished then shows a toast, returns RESULT_OK and closes. Back and menu presses
 * are consumed.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishLoveInfoActivity extends AbstractCommonActivity {

	private boolean finished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish_luck_info);
		initView();
	}

	private void initView() {
		// Defaults to false when the extra is absent, which selects the incomplete layout.
		finished = getIntent().getBooleanExtra("finished", false);
		findViewById(R.id.up_view).setVisibility(finished ? View.VISIBLE : View.INVISIBLE);
		TextView labelView = (TextView) findViewById(R.id.label_view);
		labelView.getPaint().setFakeBoldText(true);
		labelView.setText(finished ? R.string.reset_profile_complete_label : R.string.reset_profile_uncomplete_label);
		TextView promptView = (TextView) findViewById(R.id.prompt_view);
		promptView.setText(finished ? R.string.reset_profile_complete_text : R.string.reset_profile_uncomplete_text);
		ImageView imageView = (ImageView) findViewById(R.id.image_view);
		imageView.setBackgroundResource(finished ? R.drawable.s434_illustrate_012 : R.drawable.s434_illustrate_010);

		Button topBtn = (Button) findViewById(R.id.left_btn);
		topBtn.setOnClickListener(this);
		topBtn.setText(R.string.reset_profile_complete_button1);
		// GONE rather than INVISIBLE, so the top button takes no layout space in the incomplete
		// state.
		topBtn.setVisibility(finished ? View.VISIBLE : View.GONE);
		Button bottomButton = (Button) findViewById(R.id.right_btn);
		bottomButton.setBackgroundResource(finished ? R.drawable.s450_btn013: R.drawable.s450_btn014);
		bottomButton.setOnClickListener(this);
		bottomButton.setText(finished ? "" : getString(R.string.reset_profile_uncomplete_button2));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.right_btn:
				if (!finished) {
					setResult(RESULT_OK);
					finish();
				} else {
					// Setting the result and finishing are left to transactionFinished, once the
					// update completes.
					sendRequest();
				}
				break;
		}
	}

	private void sendRequest() {
		try {
			setLoadingView();
			JSONObject applicantJsonObject = new JSONObject();
			applicantJsonObject.put("status", 3);
			JSONObject jsonOBj = new JSONObject();
			// The body sent is {"applicant":{"status":3}}.
			jsonOBj.put("applicant", applicantJsonObject);
			Profile loginProfile = DouDouYouApp.getInstance().getCurrentProfile();
			LoveFateDao dao = new LoveFateDao();
			// Requires a current profile with a user. The activity itself is passed in as the
			// request's context.
			dao.updateLoveFateApplyInfo(this, jsonOBj, loginProfile.getUser().getId(), loginProfile.getSessionToken());
		} catch (JSONException e) {
			e.printStackTrace();
			// The loading view is hidden here only if building the body failed; otherwise
			// transactionFinished hides it.
			hideLoadingView();
		}
	}

	@Override
	public void transactionFinished(Object result) {
		// The result object is ignored; any completion is reported as success.
		hideLoadingView();
		Utils.showToast(this, getString(R.string.send_success_text), Toast.LENGTH_SHORT, -1);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu keys are swallowed on this screen
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
