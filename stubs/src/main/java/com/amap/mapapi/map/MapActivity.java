// Stand-in for the old AMap map SDK (com.amap.mapapi) MapActivity: the activity that hosts a MapView.
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
