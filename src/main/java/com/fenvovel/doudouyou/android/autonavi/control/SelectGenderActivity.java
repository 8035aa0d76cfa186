/*
 * Lets the user pick a gender and saves it to the server. Tapping male or female stores 1 or 0 in
 * gender and calls updateGender, which shows the loading dialog and sends the update through
 * UserDao. When transactionFinished is called, the same field is copied into the cached profile,
 * RESULT_OK is set and the screen closes. The back button closes it with no result after clearing
 * the app's need-select-gender flag.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.os.Bundle;
import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity.TitleBtnEnum;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectGenderActivity extends AbstractCommonActivity
{
	/**
	 * 0:女,1:男
	 */private int gender;

	/**
	 * 更新用户性别
	 */
	private void updateGender(int gender)
	{
		// Sends {"user":{"gender":g}} for the current user. The loading dialog stays up until
		// transactionFinished runs, unless building the JSON fails.
		try
		{
			setLoadingView();
			JSONObject jsonObjectChild = new JSONObject();
			jsonObjectChild.put("gender", gender);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user", jsonObjectChild);
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			// The current profile's user id and session token identify whose record is updated.
			new UserDao(this).updateUserInfo(this, profile.getUser().getId(), jsonObject, profile.getSessionToken());
		} catch (JSONException e)
		{
			e.printStackTrace();
			hideLoadingView();
		}
	}

	/**
	 * result is not checked; the gender stored is the field value set when the button was tapped.
	 */
	@Override
	public void transactionFinished(Object result)
	{
		hideLoadingView();
		DouDouYouApp.getInstance().getCurrentProfile().getUser().setGender(gender);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
		case R.id.ll_title_left_button_view:
		{
			// Leaving without choosing still clears the need-select-gender flag.
			DouDouYouApp.getInstance().setNeedSelectGender(false);
			finish();
		}
			break;
		case R.id.iv_gender_male:
		{
			// The field is set before the request so transactionFinished can store the chosen value.
			gender = 1;
			updateGender(gender);
		}
			break;
		case R.id.iv_gender_female:
		{
			gender = 0;
			updateGender(gender);
		}
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.layout_select_gender,R.string.str_title_select_gender, AbstractCommonActivity.TitleBtnEnum.Show_left, R.drawable.back, -1);
		findViewById(R.id.iv_gender_male).setOnClickListener(this);
		findViewById(R.id.iv_gender_female).setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered under the simple class name, the same key onDestroy removes.
		DouDouYouApp.getInstance().registerCurrentActivity(SelectGenderActivity.class.getSimpleName(), this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		DouDouYouApp.getInstance().removeCurrentActivity(SelectGenderActivity.class.getSimpleName());
		System.gc();
	}
}
