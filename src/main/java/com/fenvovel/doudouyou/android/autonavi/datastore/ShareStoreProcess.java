/*
 * Stores login and app data in two private SharedPreferences files: "profile_info" holds account
 * credentials, OAuth tokens and upgrade markers, and "common_info" holds general values such as
 * CURRENT_CITY, which ErrorLog reads. One lazily created instance serves all callers. Writes use
 * commit, so they finish before returning and report success as a boolean.
 */
package com.fenvovel.doudouyou.android.autonavi.datastore;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataStoreManager;
import com.fenvovel.doudouyou.android.autonavi.utility.RegisterUserInfoData;

public class ShareStoreProcess implements IDataStoreManager
{

	public static final String PREFS_NAME = "com.fenvovel.doudouyou.android.autonavi.view.data.RegisterUserInfoData";

	public static ShareStoreProcess _instance = null;

	private SharedPreferences sharePreferences = null;
	private SharedPreferences commonPreferences = null;

	private ShareStoreProcess()
	{
		this.sharePreferences = DouDouYouApp.getInstance().getSharedPreferences("profile_info", Context.MODE_PRIVATE);
		this.commonPreferences = DouDouYouApp.getInstance().getSharedPreferences("common_info", Context.MODE_PRIVATE);
	}

	/**
	 * Creates the instance on first call, which requires the application object to exist by then.
	 */
	public static ShareStoreProcess getInstance()
	{
		if (_instance == null)
		{
			_instance = new ShareStoreProcess();
		}
		return _instance;
	}

	@Override
	public void close()
	{

	}

	public boolean setUserLoginInfo(RegisterUserInfoData userSignIn)
	{
		return sharePreferences.edit().putString("user_name", userSignIn.getUserName())
				.putString("password", userSignIn.getPassword()).putString("login_state", "true")
				.putString("login_type", String.valueOf(userSignIn.getLoginType())).commit();
	}

	public boolean setThirdPartLoginInfo(RegisterUserInfoData userSignIn)
	{
		// Blanks the user name and password so that a third-party login does not leave a previous
		// password login's credentials behind.
		return sharePreferences.edit().putString("user_name", "").putString("password", "")
				.putString("login_state", "true").putString("oauth_account", userSignIn.getOauthAccount())
				.putString("oauth_access_token", userSignIn.getOauthAccessToken())
				.putString("oauth_access_token_secret", userSignIn.getOauthAccessTokenSecret())
				.putLong("oauth_token_expire", userSignIn.getTokenExpire())
				.putString("oauth_refresh_access_token", userSignIn.getOauthRefreshToken())
				.putString("login_type", String.valueOf(userSignIn.getLoginType())).commit();
	}

	public RegisterUserInfoData getUserLoginInfo()
	{
		RegisterUserInfoData userSignIn = new RegisterUserInfoData();
		userSignIn.setUserName(sharePreferences.getString("user_name", ""));
		userSignIn.setPassword(sharePreferences.getString("password", ""));
		userSignIn.setUpgradeState(sharePreferences.getString("upgrade", ""));
		userSignIn.setOauthAccount(sharePreferences.getString("oauth_account", ""));
		userSignIn.setOauthAccessToken(sharePreferences.getString("oauth_access_token", ""));
		userSignIn.setOauthAccessTokenSecret(sharePreferences.getString("oauth_access_token_secret", ""));
		userSignIn.setOauthRefreshToken(sharePreferences.getString("oauth_refresh_access_token", ""));
		// -1 marks a missing expiry, in which case the object's own default expiry is kept.
		long tokenExpire = sharePreferences.getLong("oauth_token_expire", -1);
		if (tokenExpire != -1)
		{
			userSignIn.setTokenExpire(tokenExpire);
		}
		userSignIn.setLoginState(sharePreferences.getString("login_state", ""));
		String loginType = sharePreferences.getString("login_type", "");
		// A missing login type reads as "" and becomes 0, so an empty store gives type 0.
		if (!"".equals(loginType))
		{
			userSignIn.setLoginType(Integer.parseInt(loginType));
		}
		else
		{
			userSignIn.setLoginType(0);
		}
		return userSignIn;
	}

	@Override
	public boolean setKeyAndValue(String key, String value)
	{
		return sharePreferences.edit().putString(key, value).commit();
	}

	@Override
	public String getDataByKey(String key)
	{
		return sharePreferences.getString(key, "");
	}

	@Override
	public boolean clearUserLoginInfo()
	{
		// The three upgrade keys are read before the clear and written back afterwards, so logout
		// keeps upgrade state. The method returns true whether or not either commit succeeds.
		String upgrade = sharePreferences.getString("upgrade", "");
		String version = sharePreferences.getString("version", "");
		String upgradeDate = sharePreferences.getString("upgrade_date", "");
		sharePreferences.edit().clear().commit();
		sharePreferences.edit().putString("upgrade", upgrade).putString("version", version)
				.putString("upgrade_date", upgradeDate).commit();
		return true;
	}

	public static void main(String[] args)
	{
	}

	public boolean setCommonKeyAndValue(String key, String value)
	{
		return commonPreferences.edit().putString(key, value).commit();
	}

	public String getCommonDataByKey(String key)
	{
		// Missing keys read as "", which is why callers such as ErrorLog check for an empty string
		// as well as null.
		return commonPreferences.getString(key, "");
	}
}
