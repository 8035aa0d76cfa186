/*
 * Launch screen: on first run it records a stored flag and broadcasts a launcher request for a
 * home-screen shortcut pointing back to this activity, then starts WelcomeActivity from a
 * background thread and finishes itself.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;

/**
 * 启动页
 *
 */
public class LaunchActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		createShortcut();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(LaunchActivity.this,
						WelcomeActivity.class);
				// Adds the new-task flag to the WelcomeActivity start.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LaunchActivity.this.startActivity(intent);
				LaunchActivity.this.finish();
			}
		}).start();
	}

	private void createShortcut()
	{
		// hasShortcut stores its flag before returning false, so the broadcast goes out once per
		// stored data.
		if( !hasShortcut() ) {
			Intent shortcutIntent = new Intent(); 
			shortcutIntent.setClassName(this, this.getClass().getName());
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// 用于接受Shortcut Intent 
			Intent launcherIntent = new Intent(); 
			launcherIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT"); 

			// Asks the launcher not to add a second copy of the shortcut.
			launcherIntent.putExtra("duplicate", false);
			launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); 
			launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name)); 
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon); 
			launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource); 
			sendBroadcast(launcherIntent); 
		}
	}
	
	private boolean hasShortcut() 
	{
		String sKey = "app_shortcut";
		// Only the exact value "true" counts; null or any other value stores "true" and returns
		// false.
		String hasInstall= ShareStoreProcess.getInstance().getCommonDataByKey(sKey);
		if(hasInstall != null && "true".equals(hasInstall))
			return true;
		else {
			ShareStoreProcess.getInstance().setCommonKeyAndValue(sKey, "true");
			return false;
		}
	}
}
