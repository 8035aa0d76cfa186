package com.fenvovel.doudouyou.android.autonavi.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;

/**
 * Upgrade of the app, once the user has agreed to it: when the version the server announced is
 * newer than the installed one, the app's page in the store opens so the new version can be
 * installed.
 */
public class UpdateManager {

	private Activity mActivity;

	public UpdateManager(Activity activity) {
		mActivity = activity;
	}

	public void updateApp() {
		SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
		if (settings == null || compareVersion(settings.getVersion(), AppInfoUtils.getAppVersionName(mActivity)) <= 0) {
			return;
		}
		String id = mActivity.getPackageName();
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException e) {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}

	/** Compares dotted versions part by part as numbers: "4.10" is newer than "4.9". */
	private static int compareVersion(String a, String b) {
		String[] pa = a == null ? new String[0] : a.split("\\."), pb = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? parse(pa[i]) : 0, vb = i < pb.length ? parse(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
