package com.fenvovel.doudouyou.android.autonavi.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for MainActivity's embedded pages: on a device a page that finishes hands
 * itself to its parent (Activity.finish calls the parent's finishFromChild); Robolectric's
 * activity only marks itself finished.
 */
@Implements(Activity.class)
public class EmbeddedActivityShadow extends ShadowActivity {

	@Implementation
	@Override
	protected void finish() {
		try {
			java.lang.reflect.Field field = Activity.class.getDeclaredField("mParent");
			field.setAccessible(true);
			Activity parent = (Activity) field.get(realActivity);
			if (parent != null) {
				parent.finishFromChild(realActivity);
				return;
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.finish();
	}
}
