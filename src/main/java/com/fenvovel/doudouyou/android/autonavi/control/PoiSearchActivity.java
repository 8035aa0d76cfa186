/*
 * Runs one asynchronous AMap place search within 3000 metres of the app's current position and
 * lists each result's title and snippet. Results are appended to poiItems and to the adapter in
 * the same order, so a tapped row's position, minus header rows, indexes poiItems. The tap turns
 * that item into the result extras and closes the screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Places of the kind in "type" around the current position; "displayType" is the title. The place
 * tapped goes back to the caller as Key_Label, Key_Country, Key_Province, Key_City, Key_Lat and
 * Key_Lon.
 */
public class PoiSearchActivity extends AbstractCommonActivity implements PoiSearch.OnPoiSearchListener,
		AdapterView.OnItemClickListener {

	/**
	 * Kept in step with the adapter's rows.
	 */
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.common_listview, -1, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		((TextView) findViewById(R.id.text_titile)).setText(getIntent().getStringExtra("displayType"));
		ListView listView = (ListView) findViewById(R.id.list_view);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// getCurrentGPS() is latitude first, then longitude.
		double[] latAndLon = DouDouYouApp.getInstance().getCurrentGPS();
		try {
			PoiSearch.Query query = new PoiSearch.Query(getIntent().getStringExtra("type"), "", "");
			// Only one page, of at most 30 places, is requested.
			query.setPageSize(30);
			PoiSearch search = new PoiSearch(this, query);
			// The bound is a circle of radius 3000 around the current latitude and longitude.
			search.setBound(new PoiSearch.SearchBound(new LatLonPoint(latAndLon[0], latAndLon[1]), 3000));
			search.setOnPoiSearchListener(this);
			setLoadingView();
			search.searchPOIAsyn();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int code) {
		hideLoadingView();
		// A failed or empty search leaves the list as it is, with the loading view hidden.
		if (result == null || result.getPois() == null) {
			return;
		}
		for (PoiItem item : result.getPois()) {
			poiItems.add(item);
			adapter.add(item.getTitle() + "\n" + item.getSnippet());
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int code) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PoiItem item = poiItems.get(position - ((ListView) parent).getHeaderViewsCount());
		Intent data = new Intent();
		data.putExtra("Key_Label", item.getTitle());
		// Country is always the app's china string; the place supplies the province and city.
		data.putExtra("Key_Country", getString(R.string.china));
		data.putExtra("Key_Province", item.getProvinceName());
		data.putExtra("Key_City", item.getCityName());
		// Latitude and longitude go back as strings, not doubles.
		data.putExtra("Key_Lat", String.valueOf(item.getLatLonPoint().getLatitude()));
		data.putExtra("Key_Lon", String.valueOf(item.getLatLonPoint().getLongitude()));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
