/*
 * Shows map pins for either one place passed in the intent or a user's footprints fetched in the
 * background. With a "lat" extra, it drops a single pin and centres on it. Otherwise it reads
 * "key_userid", shows a progress dialog and runs FootprintTask. showMarks turns that result into
 * one pin per footprint, adding a pin at the current GPS position when the user is the logged-in
 * one. It then zooms to fit the pins, steps one level out and animates to the centre of the
 * footprint bounding box. bStopUpdate, set on Back, makes the task skip both its fetch and its
 * result.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.FootPrints;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;

import java.util.ArrayList;
import java.util.List;

public class FootprintActivity extends BasicMapActivity {

	private Drawable markerMe = null;

	private Drawable[] markers = null;

	private OverItemT overItem = null;

	private FootPrints footPrints = null;

	/**
	 * Footprint bounding box in 1e6 degrees. It starts inverted, so the first point sets all four
	 * bounds.
	 */
	private int maxLat = Integer.MIN_VALUE;

	private int maxLon = Integer.MIN_VALUE;

	private int minLat = Integer.MAX_VALUE;

	private int minLon = Integer.MAX_VALUE;

	/**
	 * Stays -1 when no user id was supplied; init then closes the screen.
	 */
	private long userId = -1;

	protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("DOUDOUYOU_EXIT_RECEIVED") || intent.getAction().equals("DOUDOUYOU_RETURN_HOME_RECEIVED")) {
				finish();
			}
		}
	};

	/**
	 * Item overlay over a fixed list. populate() runs only after the list is assigned, because the
	 * base class reads items through size() and createItem().
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> GeoList = null;

		public OverItemT(Drawable defaultMarker, List<OverlayItem> list, Context context) {
			// Anchors the default marker at its bottom centre, so the pin tip sits on the point.
			super(boundCenterBottom(defaultMarker));
			if (list != null) {
				GeoList = list;
				this.populate();
			}
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// Marker bounds are re-anchored to the bottom centre on every draw, including the
			// viewer's own marker when there is one.
			for (int i = 0; i < markers.length; i++) {
				boundCenterBottom(markers[i]);
			}
			if (markerMe != null) {
				boundCenterBottom(markerMe);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBroadcaseReceiver();
		setContentView(R.layout.pinmap);
		initTitle();
		showLeftTitleImageBtn(R.drawable.bg_btn_back, -1);
		if (getIntent().getBooleanExtra("isFromHome", false)) {
			showRightTitleImageBtn(R.drawable.btn_023, -1);
		}
		this.setSingleTitle(R.string.title_footprint);
		
		mMapView = (MapView)findViewById(R.id.mapView);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		double[] lonAndlat = DouDouYouApp.getInstance().getCurrentGPS();
		// Degrees are scaled by 1e6 and truncated to int; for example, 39.9 becomes 39900000.
		mCenter = new GeoPoint((int) (lonAndlat[0] * 1e6), (int) (lonAndlat[1] * 1e6));
		mMapController.setCenter(mCenter);
		mMapController.setZoom(mZoom);
		
		// showMarks gives footprint i the marker markers[i], so it expects at most six footprints.
		markers = new Drawable[6];
		markers[0] = getResources().getDrawable(R.drawable.marker_001);
		markers[1] = getResources().getDrawable(R.drawable.marker_002);
		markers[2] = getResources().getDrawable(R.drawable.marker_003);
		markers[3] = getResources().getDrawable(R.drawable.marker_004);
		markers[4] = getResources().getDrawable(R.drawable.marker_005);
		markers[5] = getResources().getDrawable(R.drawable.marker_006);
		for (int i = 0; i < markers.length; i++) {
			// Bounds must be set before drawing; draw() then re-anchors them to the bottom centre.
			markers[i].setBounds(0, 0, markers[i].getIntrinsicWidth(), markers[i].getIntrinsicHeight());
		}
		
		mGestureScanner = new GestureDetector(this);
		mGestureScanner.setOnDoubleTapListener(this);

		init();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		// A place (lat/lon in 1e6 degrees) is shown as one pin; nothing is loaded.
		if (bundle.containsKey("lat")) {
			GeoPoint point = new GeoPoint(bundle.getInt("lat"), bundle.getInt("lon"));
			List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
			GeoList.add(new OverlayItem(point, "P1", ""));
			// draw() re-anchors markerMe as well whenever it is set.
			markerMe = markers[0];
			mMapView.getOverlays().add(new OverItemT(markers[0], GeoList, this));
			mMapController.setCenter(point);
			return;
		}
		// Dismissed in FootprintTask.onPostExecute.
		mDlgProgress.show();
		userId = bundle.getLong("key_userid", -1);
		// Also taken when the key is missing, since -1 is the default.
		if (userId == -1) {
			finish();
		} else {
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			// With no logged-in profile, the empty token is sent and markerMe stays null.
			String token = "";
			if (profile != null) {
				token = profile.getSessionToken();
				// Viewing one's own footprints adds the current-position pin in showMarks.
				if (profile.getUser().getId() == userId) {
					markerMe = getResources().getDrawable(R.drawable.marker_015);
					markerMe.setBounds(0, 0, markerMe.getIntrinsicWidth(), markerMe.getIntrinsicHeight());
				}
			}
			// The arguments arrive as params[0..2] and are passed through to getFootPrints in that
			// order.
			new FootprintTask(this).execute(token, String.valueOf(userId), "1");
		}
	}

	class FootprintTask extends AsyncTask<String, Void, FootPrints> {
		
		private Context context;
		
		public FootprintTask(Context context){
			this.context = context;
		}

		@Override
		protected FootPrints doInBackground(String... params) {
			// Back was already pressed, so the request is skipped.
			if (bStopUpdate) {
				return null;
			}
			UserDao userDao = new UserDao(context);
			return userDao.getFootPrints(params[0], params[1], params[2]);
		}

		@Override
		public void onPostExecute(FootPrints result) {
			// Results that arrive after finishing or after Back are dropped.
			if (FootprintActivity.this == null || FootprintActivity.this.isFinishing() || bStopUpdate) {
				return;
			}
			mDlgProgress.dismiss();
			footPrints = result;
			// A null result, or one with no list, leaves the map and its default centre unchanged.
			if (result != null && result.getFootPrints() != null) {
				showMarks();
			}
		}

	}

	private void showMarks() {
		List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		for (int i = 0; i < footPrints.getFootPrints().size(); i++) {
			Location footPrint = footPrints.getFootPrints().get(i);
			int lat = (int) (footPrint.getCoordinate().getLatitude() * 1E6);
			int lon = (int) (footPrint.getCoordinate().getLongitude() * 1E6);

			computeMaxAndMinLatLon(lat, lon);

			GeoPoint geoPoint = new GeoPoint(lat, lon);
			// The snippet is numbered by position, for example "footprint_2".
			OverlayItem overlayItem = new OverlayItem(geoPoint, "P1", "footprint_" + i);
			overlayItem.setMarker(markers[i]);
			GeoList.add(overlayItem);
		}

		if (markerMe != null) {
			double[] lonAndlat = DouDouYouApp.getInstance().getCurrentGPS();
			GeoPoint geoPoint = new GeoPoint((int) (lonAndlat[0] * 1e6), (int) (lonAndlat[1] * 1e6));
			OverlayItem overlayItem = new OverlayItem(geoPoint, "p1", "");
			overlayItem.setMarker(markerMe);
			GeoList.add(overlayItem);
		}

		// Empty only when there are no footprints and no current-position pin.
		if (GeoList.size() > 0) {
			overItem = new OverItemT(markers[0], GeoList, this);
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(overItem);
			// Fits the span of every item, including the current-position pin, then steps one
			// level out. Level 1 is left as is, because 1 - 1 is not above 0.
			mMapController.zoomToSpan(overItem.getLatSpanE6(), overItem.getLonSpanE6());
			if (mMapView.getZoomLevel() - 1 > 0) {
				mMapController.setZoom(mMapView.getZoomLevel() - 1);
			}
			// Centres on the midpoint of the footprint box only. For example, latitudes 30000000
			// and 32000000 give 31000000.
			if (footPrints.getFootPrints().size() > 0) {
				mMapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
			}
		} else {
			mMapView.getOverlays().clear();
			// Fallback zoom used when there is nothing to show.
			mMapController.setZoom(14);
		}
		mMapView.invalidate();
	}

	/**
	 * Widens the bounding box so it includes this point.
	 */
	private void computeMaxAndMinLatLon(int lat, int lon) {
		maxLat = maxLat < lat ? lat : maxLat;
		maxLon = maxLon < lon ? lon : maxLon;
		minLat = minLat <= lat ? minLat : lat;
		minLon = minLon <= lon ? minLon : lon;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Set before finishing so a running task discards its result.
			bStopUpdate = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		try {
			// Removes the receiver registered in onCreate.
			unregisterReceiver(exitReceiver);
			DouDouYouApp.getInstance().removeCurrentActivity(FootprintActivity.class.getSimpleName());
			mMapView.removeAllViews();
			mMapView = null;
			super.onDestroy();
		} catch (Exception e) {
		}
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered under the class's simple name, the same key onDestroy removes.
		DouDouYouApp.getInstance().registerCurrentActivity(FootprintActivity.class.getSimpleName(), this);
	}

	public void registerBroadcaseReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOUDOUYOU_EXIT_RECEIVED");
		filter.addAction("DOUDOUYOU_RETURN_HOME_RECEIVED");
		registerReceiver(exitReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// The right button is shown only with "isFromHome". The user id is passed on as a
			// String, while this screen reads it as a long.
			Intent intent = new Intent(this, UserProfileActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("key_userid", String.valueOf(userId));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
}
