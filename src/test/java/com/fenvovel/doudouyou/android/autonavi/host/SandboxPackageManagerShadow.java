package com.fenvovel.doudouyou.android.autonavi.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part for MainActivity's embedded pages: on SDK 35 LocalActivityManager asks the
 * package manager for the SDK sandbox package, which Robolectric's device does not answer.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class SandboxPackageManagerShadow extends ShadowApplicationPackageManager {

	@Implementation
	protected String getSdkSandboxPackageName() {
		return "com.android.sdksandbox";
	}
}
