// Stand-in for android.support.multidex.MultiDex (the served AAR throws under Robolectric): one dex, nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
