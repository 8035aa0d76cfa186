/*
 * Builds one text block from the four love-fate answers of the User in the app's temp data and
 * tracks whether every answer is non-blank. If the temp data is not a User, the screen closes
 * before any layout is set. The finished flag is computed once in onCreate and passed on with
 * every OK.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.SimpleLoveInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.User;

/**
 * Preview of the love-fate profile of the user in the app's temp data. OK goes on to
 * FinishLoveInfoActivity, told whether all four answers are filled in; when that screen returns
 * RESULT_OK, so does this one.
 */
public class PreviewProfileLoveInfoActivity extends AbstractCommonActivity {

	private static final int REQUEST_FINISH = 1;

	/**
	 * Starts true and is ANDed with each answer being non-blank, so a single empty answer makes it
	 * false.
	 */
	private boolean finished = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object data = DouDouYouApp.getInstance().getTempData();
		if (!(data instanceof User)) {
			finish();
			return;
		}
		User user = (User) data;
		initCustomerTitleView(R.layout.profile_love_info, R.string.love_preview, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		SimpleLoveInfo loveInfo = user.getLoveFateApplicant();
		int[] labels = new int[] { R.string.making_vows_label, R.string.life_history_label, R.string.emotion_history_label,
				user.getGender() == 0 ? R.string.reset_profile_question4 : R.string.reset_profile_question3 };
		// Without a love-fate record all four answers are null, so they show empty and finished
		// becomes false.
		String[] answers = loveInfo == null ? new String[4] : new String[] { loveInfo.getDeclaration(),
				loveInfo.getLifeHistory(), loveInfo.getEmotionalHistory(), loveInfo.getIdealMate() };
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < labels.length; i++) {
			String answer = answers[i] == null ? "" : answers[i].trim();
			finished &= !"".equals(answer);
			// Blocks are separated by a blank line, each as label, newline, answer; for example
			// "Label1\nAnswer1\n\nLabel2\n...".
			text.append(i > 0 ? "\n\n" : "").append(getString(labels[i])).append("\n").append(answer);
		}
		((TextView) findViewById(R.id.text_love_info)).setText(text);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_ok:
			startActivityForResult(new Intent(this, FinishLoveInfoActivity.class).putExtra("finished", finished),
					REQUEST_FINISH);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result leaves this screen open for another try.
		if (requestCode == REQUEST_FINISH && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
