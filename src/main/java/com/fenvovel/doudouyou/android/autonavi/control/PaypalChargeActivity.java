/*
 * Loads the products for trade type "8" in a background Task and shows each product as a row with
 * a charge button. The adapter tags each button with its row map, so onClick reads the product
 * number from the tag and asks TradeDao to create an order, passing this activity. The
 * transactionFinished override hides the loading view and shows the failure message. A loading
 * view is shown before each background step and hidden when its answer arrives.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.TradeDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Product;
import com.fenvovel.doudouyou.android.autonavi.utility.Products;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PayPal top-up: lists the PayPal products and creates an order for the one tapped. No PayPal
 * payment can be made here, so the payment answers unpaid and the order is never confirmed.
 */
public class PaypalChargeActivity extends AbstractCommonActivity {

	/**
	 * Sent as text when an order is created, and parsed to an int when products are fetched.
	 */
	private final String tradeType = "8";

	private MyAdapter listAdapter = null;
	private MyListView listView = null;
	/**
	 * Each row holds Key_Number for the order plus the two display strings; the adapter and the
	 * button tags share these maps.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.common_listview, R.string.charge_value_title, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		listView = (MyListView) findViewById(R.id.list_view);
		listAdapter = new MyAdapter(this, listData, R.layout.item_product,
				new String[] { "Key_Value_Text", "Key_Price_Text" },
				new int[] { R.id.product_text, R.id.charge_btn }, listView);
		listView.setAdapter(listAdapter);
		setLoadingView();
		new Task(this).execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.charge_btn:
			// The tag is the row map set in getView; a button without a tag does nothing.
			HashMap<String, Object> tradeInfo = (HashMap<String, Object>) v.getTag();
			if (tradeInfo != null) {
				setLoadingView();
				new TradeDao(this).createTradeNo(this, tradeInfo.get("Key_Number").toString(), tradeType,
						DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	/**
	 * The order number has come back. The PayPal payment answers unpaid, so the order stays
	 * unconfirmed and the caller gets no RESULT_OK.
	 */
	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		Utils.showToast(this, getString(R.string.charge_value_fail), Toast.LENGTH_SHORT, -1);
	}

	class MyAdapter extends ListAdapter {
		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
				ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			if (v != null) {
				// Set on every call so that a reused row view carries the map of the row it now
				// shows.
				v.findViewById(R.id.charge_btn).setTag(listData.get(position));
				v.findViewById(R.id.charge_btn).setOnClickListener(PaypalChargeActivity.this);
			}
			return v;
		}
	}

	class Task extends AsyncTask<String, Void, Products> {
		private Context context = null;

		public Task(Context context) {
			this.context = context;
		}

		@Override
		protected Products doInBackground(String... params) {
			// When bStopUpdate is set, no request is made and the null result closes the screen.
			return bStopUpdate ? null : new TradeDao(context).getProducts(Integer.parseInt(tradeType), 1, 15);
		}

		@Override
		public void onPostExecute(Products products) {
			// Nothing is touched once the screen is closing.
			if (PaypalChargeActivity.this.isFinishing()) {
				return;
			}
			hideLoadingView();
			// Nothing to sell closes the screen, as the other top-up screens do.
			if (products == null || products.getProduct() == null || products.getProduct().size() == 0) {
				finish();
				return;
			}
			for (Product product : products.getProduct()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Key_Number", product.getNumber());
				map.put("Key_Value_Text", product.getOriginValue() + getString(R.string.charge_value_unit));
				// For example, price 9.99 shows as "$9.99", next to the origin value followed by
				// the unit string.
				map.put("Key_Price_Text", "$" + product.getPrice());
				listData.add(map);
			}
			// Passes the new row count to the inherited ListAdapter.
			listAdapter.setCurrentAllItem(listData.size());
		}
	}
}
