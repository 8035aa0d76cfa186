/*
 * Shows a list of radio options passed in through the launching Intent and returns the one picked,
 * either directly as an activity result or after saving it to the server as a user setting.
 * onCreate reads the title, option labels, optional key ids and a default, and turns each label
 * into a row map. The inner adapter renders those maps with the default row pre-checked. Tapping a
 * radio button records the row index and its key id in shared fields. Without saving, the activity
 * finishes at once; otherwise sendRequest sends a settings update, and transactionFinished copies
 * the value into the cached profile before returning the result.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Settings;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleChoiceActivity extends AbstractCommonActivity{

	/**
	 * Title string resource id; besides the header text it selects which server setting field
	 * sendRequest and transactionFinished write, so only the four titles handled there lead to a
	 * save.
	 */
	private int titleId = -1;
	/**
	 * Row shown checked at first; sendRequest also compares it with selectIndex so that picking
	 * the current choice again skips the server call.
	 */
	private int defaultIndex = 0;
	/**
	 * Key id of the tapped row, or -1 when that row carries no id.
	 */
	private int newValue = -1;
	
	private int selectIndex = -1;
	private boolean needSave = false;
	private LayoutInflater mLaoutInflater = null;
	private MyAdapter adapter = null;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleId = getIntent().getIntExtra("title", -1);
		// Without a title the activity ends before any layout is set up.
		if (titleId == -1) {
			finish();
			return;
		}
		
		initCustomerTitleView(R.layout.single_choice, titleId, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		mLaoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// "save_to_server" decides between returning the choice at once and updating it on the
		// server first.
		needSave = getIntent().getBooleanExtra("save_to_server", false);
		int[] keyIds = getIntent().getIntArrayExtra("keyIds");
		String[] arrayContent = getIntent().getStringArrayExtra("contents");
		int defaultId = getIntent().getIntExtra("defaultId", -1);
		// A matching id in keyIds decides the default; otherwise the "defaultLabel" text is
		// matched against the labels; with no match the first row stays the default. For example,
		// keyIds {3,5,7} with defaultId 5 gives index 1.
		if (defaultId != -1) {
			defaultIndex = 0;
			for (int i = 0; i < keyIds.length; i++) {
				if (defaultId == keyIds[i]) {
					defaultIndex = i;
					break;
				}
			}
		}else{
			defaultIndex = 0;
			String defaultValue = getIntent().getStringExtra("defaultLabel");
			if (defaultValue != null && !"".equals(defaultValue)){
				for (int i = 0; i < arrayContent.length; i++) {
					if (arrayContent[i].equals(defaultValue)) {
						defaultIndex = i;
						break;
					}
				}
			}
		}
		
		for (int i = 0; i < arrayContent.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// An entry may carry a hint text after the separator marker
			int index = arrayContent[i].indexOf("!@#$%^&*()_+");
			if (index == -1) {
				item.put("Key_Label", arrayContent[i]);
			}else{
				// For example, "Fast!@#$%^&*()_+saves data" gives the label "Fast" and the hint
				// "saves data"; the marker itself is dropped.
				item.put("Key_Label", arrayContent[i].substring(0, index));
				item.put("Key_Label_Hint", arrayContent[i].substring(index + "!@#$%^&*()_+".length()));
			}
			// Key ids may be absent or shorter than the labels; rows past their end get no Key_Id,
			// and tapping such a row yields newValue -1.
			if (keyIds != null && i < keyIds.length) {
				item.put("Key_Id", keyIds[i]);
			}
			listData.add(item);
		}
		
		ListView listView = (ListView) findViewById(R.id.item_list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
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
	
	/**
	 * Binds each listData map to an item_radio row: label, optional hint and a radio button whose
	 * click handler drives the selection.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Row views are recycled, so each bind resets the hint visibility and the checked
			// state as well as the texts.
			if (convertView == null) {
				view = mLaoutInflater.inflate(R.layout.item_radio, null);
			}else{
				view = convertView;
			}
			
			if (position < listData.size()) {
				HashMap<String, Object> item = listData.get(position);
				
				TextView label = (TextView) view.findViewById(R.id.label);
				label.setText(item.get("Key_Label").toString());
				Object labelHintText = item.get("Key_Label_Hint");
				TextView labelHint = (TextView) view.findViewById(R.id.label_hint);
				if (labelHintText == null) {
					labelHint.setVisibility(View.GONE);
				}else{
					labelHint.setText(labelHintText.toString());
					labelHint.setVisibility(View.VISIBLE);
				}
				RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_btn);
				// The position is kept as a string tag so the click handler can tell which row was
				// tapped.
				radioButton.setTag(String.valueOf(position));
				// The checked state follows defaultIndex, not the tap, since a tap ends the screen
				// or starts the save right away.
				radioButton.setChecked(defaultIndex == position);
				radioButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectIndex = Integer.parseInt(v.getTag().toString());
						Object value = listData.get(selectIndex).get("Key_Id");
						if (value != null) {
							newValue = Integer.parseInt(value.toString());
						}else{
							newValue = -1;
						}
						if (needSave) {
							sendRequest();
						}else{
							// Without saving, the result carries the label under "value" and the
							// key id under "id".
							Bundle result = new Bundle();
							result.putString("value", listData.get(selectIndex).get("Key_Label").toString());
							result.putInt("id", newValue);
							Intent intent = new Intent().putExtras(result );
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
			}
			return view;
		}
		
		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Sends {"user":{"settings":{field:newValue}}} through UserDao, with this activity receiving
	 * the reply callbacks; titleId picks the field name.
	 */
	private void sendRequest(){
		
		// Re-picking the default row closes the screen without a request.
		if (selectIndex == defaultIndex) {
			finish();
			return;
		}
		
		try {
			JSONObject paramJson = new JSONObject();
			switch (titleId) {
			case R.string.personal_setting_at_label:
				paramJson.put("atMe", newValue);
				break;
			case R.string.personal_setting_ftp_setting:
				paramJson.put("footprint", newValue);
				break;
			case R.string.personal_setting_sound_prompt:
				paramJson.put("alertMode", newValue);
				break;
			case R.string.more_save_traffic:
				paramJson.put("trafficControl", newValue);
				break;
			// A title with no matching server field just closes the screen.
			default:
				finish();
				return;
			}
			
			// The loading view appears only once a request is about to go out; the JSON error path
			// and both transactionFinished callbacks hide or follow it.
			setLoadingView();
			
			JSONObject settingsJson = new JSONObject();
			settingsJson.put("settings", paramJson);
			JSONObject userJson = new JSONObject();
			userJson.put("user", settingsJson);
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			UserDao dao = new UserDao(this);
			dao.updateUserInfo(this, profile.getUser().getId(), userJson, profile.getSessionToken());
			
		} catch (JSONException e) {
			hideLoadingView();
			e.printStackTrace();
		}
	}

	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		Utils.showToast(SingleChoiceActivity.this, getString(R.string.reset_profile_update_success_text), Toast.LENGTH_LONG, -1);
		Settings setting = DouDouYouApp.getInstance().getCurrentProfile().getUser().getSettings();
		switch (titleId) {
		case R.string.personal_setting_at_label:
			setting.setAtMe(newValue);
			break;
		case R.string.personal_setting_ftp_setting:
			setting.setFootprint(newValue);
			break;
		case R.string.personal_setting_sound_prompt:
			setting.setAlertMode(newValue);
			break;
		case R.string.more_save_traffic:
			setting.setTrafficControl(newValue);
			break;
		default:
			break;
		}
		Bundle result = new Bundle();
		result.putString("value", listData.get(selectIndex).get("Key_Label").toString());
		result.putInt("index", newValue);
		Intent intent = new Intent().putExtras(result );
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void transactionFinished(int transactionCode, int responseCode, String failMsg) {
		super.transactionFinished(transactionCode, responseCode, failMsg);
		finish();
	}
}
