/*
 * Shows the nearby filter as a form prefilled from the starting intent and, on OK, packs the form
 * back into a result intent. Blank numeric fields and unset choices map to fixed values: blank
 * numbers become 0, or -1 for login days, gender "all" becomes -1, an unchecked authentication box
 * -1, and constellation position 0 means all. Back finishes with no result.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

/**
 * Filter of the nearby list. It opens with NearbyActivity's values and hands the edited ones back
 * under the same keys. Ages and heights of 0 and login days of -1 mean no limit.
 */
public class NearbyFilterActivity extends AbstractCommonActivity {

	private EditText minAge, maxAge, minHeight, maxHeight, loginDays;
	private RadioGroup genderGroup, viewTypeGroup;
	private CheckBox authenticate;
	private Spinner constellation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.nearby_setting, R.string.title_nearby_filter, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		Intent intent = getIntent();
		// The defaults are the no-limit values, so a caller that passes nothing gets an empty
		// form.
		minAge = setNumber(R.id.edit_min_age, intent.getIntExtra("minAge", 0));
		maxAge = setNumber(R.id.edit_max_age, intent.getIntExtra("maxAge", 0));
		minHeight = setNumber(R.id.edit_min_height, intent.getIntExtra("minHeight", 0));
		maxHeight = setNumber(R.id.edit_max_height, intent.getIntExtra("maxHeight", 0));
		loginDays = setNumber(R.id.edit_login_days, intent.getIntExtra("loginDays", -1));
		genderGroup = (RadioGroup) findViewById(R.id.group_gender);
		int gender = intent.getIntExtra("gender", -1);
		// Gender 0 is female, 1 is male, and any other value selects all.
		genderGroup.check(gender == 0 ? R.id.radio_female : gender == 1 ? R.id.radio_male : R.id.radio_all);
		viewTypeGroup = (RadioGroup) findViewById(R.id.group_view_type);
		// viewType 1 selects the grid; any other value selects the list.
		viewTypeGroup.check(intent.getIntExtra("viewType", 0) == 1 ? R.id.radio_grid : R.id.radio_list);
		authenticate = (CheckBox) findViewById(R.id.check_authenticate);
		// The box is checked only for 1; on OK it returns 1 or -1.
		authenticate.setChecked(intent.getIntExtra("loveFateAuthenticate", -1) == 1);
		// Entry 0 is "all"; 1-12 are the constellations.
		String[] names = new String[13];
		names[0] = getString(R.string.home_all);
		for (int i = 1; i < names.length; i++) {
			names[i] = Utils.getConstellation(i);
		}
		constellation = (Spinner) findViewById(R.id.spinner_constellation);
		constellation.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		// A negative constellation, such as -1, selects entry 0, which is all.
		constellation.setSelection(Math.max(0, intent.getIntExtra("constellation", 0)));
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	/** A value of 0 or less shows as an empty field. */
	private EditText setNumber(int id, int value) {
		EditText edit = (EditText) findViewById(id);
		edit.setText(value > 0 ? String.valueOf(value) : "");
		return edit;
	}

	/**
	 * Blank text after trimming gives the caller's empty value; any other text is parsed as an
	 * int.
	 */
	private int getNumber(EditText edit, int empty) {
		String text = edit.getText().toString().trim();
		return "".equals(text) ? empty : Integer.parseInt(text);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_ok:
			Intent data = new Intent();
			data.putExtra("minAge", getNumber(minAge, 0));
			data.putExtra("maxAge", getNumber(maxAge, 0));
			data.putExtra("minHeight", getNumber(minHeight, 0));
			data.putExtra("maxHeight", getNumber(maxHeight, 0));
			data.putExtra("loginDays", getNumber(loginDays, -1));
			int checked = genderGroup.getCheckedRadioButtonId();
			// Mirrors the mapping used when opening: female 0, male 1, otherwise -1.
			data.putExtra("gender", checked == R.id.radio_female ? 0 : checked == R.id.radio_male ? 1 : -1);
			data.putExtra("viewType", viewTypeGroup.getCheckedRadioButtonId() == R.id.radio_grid ? 1 : 0);
			data.putExtra("loveFateAuthenticate", authenticate.isChecked() ? 1 : -1);
			// The spinner position is the constellation number, or 0 for all, since entry i holds
			// constellation i.
			data.putExtra("constellation", constellation.getSelectedItemPosition());
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
