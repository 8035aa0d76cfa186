/*
 * Reads the User from the app's temp data, builds four description lines through Utils and shows
 * the non-blank ones joined by newlines. A missing User closes the screen before the layout is
 * set.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

/**
 * The basic information of the user handed over through the app's temp data: age, height and
 * constellation, school, work and income, one line each; unknown items are left out.
 */
public class ProfileBasicInfoActivity extends AbstractCommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object data = DouDouYouApp.getInstance().getTempData();
		if (!(data instanceof User)) {
			finish();
			return;
		}
		User user = (User) data;
		initCustomerTitleView(R.layout.profile_basic_info, R.string.user_profile_basic_info, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		// A missing industry group, or one with id 1, gives an empty work name.
		String work = user.getIndustryGroup() == null || user.getIndustryGroup().getId() == 1 ? ""
				: user.getIndustryGroup().getName();
		StringBuilder info = new StringBuilder();
		for (String line : new String[] {
				Utils.getUserAgeDescription(user.getBirthday(), user.getHeight(), user.getConstellation(), null),
				Utils.getUserEducationDescription(Utils.getEducational(user.getEducation()), user.getCollege()),
				Utils.getUserWorkDescription(work, user.getCompany()),
				Utils.getUserIncoming(Utils.getIncoming(user.getIncome()), Utils.getWealth(user.getWealth())) }) {
			// Lines are trimmed and null or blank ones skipped; a newline goes only between kept
			// lines.
			if (line != null && !"".equals(line.trim())) {
				info.append(info.length() > 0 ? "\n" : "").append(line.trim());
			}
		}
		((TextView) findViewById(R.id.text_basic_info)).setText(info);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
