/*
 * Shows the ranking introduction layout under its title; the only action is back, which closes the
 * screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.os.Bundle;
import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;

/**
 * Explains how the rankings are made; opened from the ranking screens.
 */
public class PromptRankingActivity extends AbstractCommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.prompt_ranking_introduce, R.string.web_title_hall_ranking_introduce,
				TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
