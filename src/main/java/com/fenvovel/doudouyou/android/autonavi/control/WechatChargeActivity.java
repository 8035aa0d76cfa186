/*
 * Lists WeChat top-up products page by page and runs the payment for the one the user picks. A
 * background Task fetches pages of 15 products, and updateView turns them into row maps that
 * MyAdapter shows; a footer view and pull-to-refresh fetch further pages through pageNum. Tapping
 * a row's charge button asks TradeDao for a trade number, and transactionFinished then signs a
 * PayReq and sends it through the app's WeChat API. On resume, if chargeResult is set and an order
 * number is held, TradeDao checks that order; requestType tells transactionFinished which of the
 * two replies it is handling.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.TradeDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Product;
import com.fenvovel.doudouyou.android.autonavi.utility.Products;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WechatChargeActivity extends AbstractCommonActivity {

    private static final int SDK_PAY_FLAG = 1;

	/**
	 * Sent as the first parameter of every product request and parsed back to an int in Task.
	 */
	private final String tradeType = "9";
	/**
	 * Next page to fetch, starting at 1; updateView increments it after each non-empty page and
	 * clears the list when it is 1.
	 */
	private int pageNum = 1;
	/**
	 * 0 while a trade number is being created and 1 while a trade result is checked; at -1,
	 * transactionFinished only hides the loading view.
	 */
	private int requestType = -1;
	
	/**
	 * Row icons indexed by getPriceLevel, which returns 0 to 5, so each level has an entry.
	 */
	private final int[] valueImages = new int[]{
			R.drawable.v434_buy_0001,
			R.drawable.v434_buy_0002,
			R.drawable.v434_buy_0003,
			R.drawable.v434_buy_0004,
			R.drawable.v434_buy_0005,
			R.drawable.v434_buy_0006
	};
	
	/**
	 * Public and static; onResume acts on it only when an order number is held, and clears it on
	 * every resume.
	 */
	public static boolean chargeResult = false;
	/**
	 * Order number taken from the create-trade reply, so that onResume can check that order; each
	 * new charge tap clears it.
	 */
	private String wxTransationId = "";
	
	private LayoutInflater layoutInflater;
	private View footerView = null;
	private MyAdapter listAdapter = null;
	private MyListView listView = null;
	private ProgressDialog progress = null;
	
	private HashMap<String, Object> tradeInfo = null;
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.common_listview, R.string.charge_value_title, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		initView();
	}
	private void initView() {
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = layoutInflater.inflate(R.layout.item_loading, null, false);
		footerView.setTag("load_more_tag");
		footerView.setOnClickListener(this);
		
		// 第一次加载
		startTask(true);
		
		// The first task starts before the list is set up, but its result reaches updateView only
		// in onPostExecute on the main thread, after initView has returned.
		listView = (MyListView) findViewById(R.id.list_view);
		// Binds each row map's four keys to the row's views in order; Key_Price_Text goes on the
		// charge button, which MyAdapter also tags with the row's map.
		listAdapter = new MyAdapter(this, listData, R.layout.item_product, 
		        new String[] { "Key_Icon","Key_Value_Text","Key_Add_Text", "Key_Price_Text" }, 
		        new int[] { R.id.image_left,R.id.product_text,R.id.add_text, R.id.charge_btn }, listView);
		listView.setAdapter(listAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.img005));
		listView.setDividerHeight(1);
		listView.setonRefreshListener(mRefreshListener);
		listView.setDataLoader(new DataLoader());
		findViewById(R.id.title_layout).setOnClickListener(this);
	}
	
	private void startTask(boolean bShowLoadingView){
		if(bShowLoadingView){
			setLoadingView();
		}
		// Trade type, page number and page size are passed as strings and parsed back in
		// doInBackground; the size 15 must match the full-page check in updateView.
		String[] session = new String[]{
				String.valueOf(tradeType),
				String.valueOf(pageNum),
				String.valueOf(15)
		};
		new Task(this).execute(session);
	}
	
	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Clearing bStopUpdate lets the task fetch again, and pageNum 1 makes updateView
			// replace the list rather than append to it.
			bStopUpdate = false;
			pageNum = 1;
			startTask(false);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// requestType 1 makes transactionFinished show the success popup when the check reply
		// arrives.
		if(chargeResult && !"".equals(wxTransationId)){
			requestType = 1;
			TradeDao tradeDao = new TradeDao(this);
			tradeDao.checkWechatTradeResult(this, wxTransationId,
					DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
		}
		chargeResult = false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.charge_btn:
			chargeResult = false;
			wxTransationId = "";
			// The tag is the row's map, set in MyAdapter.getView; its Key_Number names the product
			// for the new trade.
			tradeInfo = (HashMap<String, Object>)v.getTag();
			if(tradeInfo != null){
				setLoadingView();
				requestType = 0;
				TradeDao tradeDao = new TradeDao(this);
				tradeDao.createWechatTradeNo(this, tradeInfo.get("Key_Number").toString(),
						DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
			} 
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}
	
	private void updateView(Products products) {
		if (pageNum == 1){
			listData.clear();
			listAdapter.setCurrentAllItem(0);
		}
		if (products == null || products.getProduct() == null 
				|| products.getProduct().size() == 0) {
		    // If nothing has loaded at all, the activity closes. An empty page while connected
		    // marks the end of the list, so the footer is removed and loadMore stops firing.
		    if (listData.size() == 0){
		        finish();
                return;
            }else{
                if(DouDouYouApp.getInstance().getCurrentConnectState()){
                    try {
                        listView.removeFooterView(footerView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
                }
            }
        } else {
        	// Advanced only when a page brought products, so a failed or empty fetch retries the
        	// same page.
        	pageNum++;
			StringBuilder strDescription = new StringBuilder();
			List<Product> list = products.getProduct();
			int iUserCount = list.size();
			for (int i = 0; i < iUserCount; i++) {
				strDescription.delete(0, strDescription.length());
				Product product = list.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The icon follows the product's face value, not its price: an origin value of 100
				// gives level 3, the fourth image.
				map.put("Key_Icon", valueImages[getPriceLevel(product.getOriginValue())]);
				map.put("Key_Number", product.getNumber());
				map.put("Key_Price", product.getPrice());
				map.put("Key_Type", product.getType());
				map.put("Key_Value_Text", trimZero(product.getOriginValue()) + getString(R.string.charge_value_unit));
				strDescription.append(map.get("Key_Value_Text").toString());
				String addValue = product.getPresentValue();
				// Extra text is added only for a non-empty present value above 0.001, so 0 or 0.0
				// gets none; a non-numeric value throws NumberFormatException here.
				if(!"".equals(addValue) && Double.parseDouble(addValue) > 0.001){
					map.put("Key_Add_Text", MessageFormat.format(
							getString(R.string.charge_value_vip_extra), trimZero(addValue)));
					strDescription.append(map.get("Key_Add_Text").toString());
				}
				map.put("Key_Price_Text", "\uffe5" + trimZero(product.getPrice()));
				map.put("Key_Description", strDescription.toString());
				listData.add(map);
			}
			listAdapter.setCurrentAllItem(listData.size());
			// The footer is removed first and added back only after a full page of 15, so the list
			// never holds more than one footer and a short page ends paging.
			try {
				listView.removeFooterView(footerView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (iUserCount >= 15) {
				listView.addFooterView(footerView, null, false);
			}
        }
		// Ends the pull-to-refresh state in every branch that does not close the activity.
		listView.onRefreshComplete();
	}
	
	private String trimZero(String value){
		// Drops only a literal trailing .0: 30.0 becomes 30, while 30.50 and 30 stay unchanged.
		return value.endsWith(".0") ? value.substring(0, value.length() - 2) : value;
	}
	
	/**
	 * Up to 12 gives 0, up to 25 gives 1, up to 68 gives 2, up to 168 gives 3, up to 388 gives 4,
	 * and anything higher gives 5; null or empty counts as 0.
	 */
	private int getPriceLevel(String price){
		int valueLevel = 0;
		double dPrice = 0;
		if(price != null && !"".equals(price)){
			dPrice = Double.parseDouble(price);
		}
		if(dPrice <= 12){
			valueLevel = 0;
		}else if(dPrice <= 25){
			valueLevel = 1;
		}else if(dPrice <= 68){
			valueLevel = 2;
		}else if(dPrice <= 168){
			valueLevel = 3;
		}else if(dPrice <= 388){
			valueLevel = 4;
		}else if(dPrice <= 618){
			valueLevel = 5;
		}else{
			valueLevel = 5;
		}
		return valueLevel;
	}
	
	class MyAdapter extends ListAdapter{
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to, ListView listView) {
            super(context, data, resource, from, to, listView);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View v = super.getView(position, convertView, parent);
        	if(v!=null){
        		//为每一列的提交按钮添加参数
        		v.findViewById(R.id.charge_btn).setTag(listData.get(position));
        		v.findViewById(R.id.charge_btn).setOnClickListener(WechatChargeActivity.this);
        	}
        	return v;
        }
	}
        
	class Task extends AsyncTask<String, Void, Products> {
		private Context context = null;
		public Task(Context context) {
			this.context = context;
			System.gc();
		}

		// 后台处理部分
		@Override
		protected Products doInBackground(String... params) {
			// When bStopUpdate is set, the network call is skipped and null is returned for
			// onPostExecute to handle.
			if (bStopUpdate){
			    return null;
			}
			TradeDao tradeDao = new TradeDao(context);
			return tradeDao.getProducts(
					Integer.parseInt(params[0]), 
					Integer.parseInt(params[1]), 
					Integer.parseInt(params[2]));
		}

		// 这里的products是上面doInBackground执行后的返回值，所以这里是Products类型
		@Override
		public void onPostExecute(Products products) {
			// 更新ui的代码
			if ((WechatChargeActivity.this == null) || WechatChargeActivity.this.isFinishing()) {
				return;
			}
			hideLoadingView();
			// Hides the footer spinner and tells the list that loading is done, whichever request
			// this was.
			updateFootViewStatus(false);
			if (bStopUpdate) {
				// With rows already shown, a stopped update keeps them and only ends the refresh;
				// with no rows, it is treated as an empty result, which closes the activity.
				if (listData.size() > 0) {
					listView.onRefreshComplete();
					return;
				}
				products = null;
			}
			updateView(products);
		}
	}

	@Override
	public void transactionFinished(Object obj) {
		if(requestType == 0){
			try {
				if(obj != null && !"".equals(obj.toString())){
					JSONObject response = new JSONObject(obj.toString());
					// Builds the pay request from the server's prepayId, with a fresh nonce and a
					// timestamp in seconds.
					PayReq req = new PayReq();
					req.appId = "YOUR_WECHAT_APP_ID";
					req.partnerId = "YOUR_WECHAT_PARTNER_ID";
					req.prepayId = response.optString("prepayId");
					req.packageValue = "Sign=WXPay";
					req.nonceStr = genNonceStr();
					req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
					
					// The sign fields are in ascending key order; genAppSign joins them in list
					// order, so this order is what gets signed.
					List<NameValuePair> signParams = new LinkedList<NameValuePair>();
					signParams.add(new BasicNameValuePair("appid", req.appId));
					signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
					signParams.add(new BasicNameValuePair("package", req.packageValue));
					signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
					signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
					signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
					req.sign = genAppSign(signParams);
					wxTransationId = response.optString("number");
					DouDouYouApp.getInstance().getWXApiInterface().sendReq(req);
				}
			} catch (Exception e) {
				// A malformed reply is only logged; no request is sent, and the loading view is
				// still hidden below.
				e.printStackTrace();
			}
		}else if(requestType == 1){
			Utils.showPopToast(this, "", getString(R.string.charge_value_successful));
		}
		hideLoadingView();
	}
	
	private class DataLoader implements IDataLoader{
		@Override
		public void loadMore() {
			// A footer exists only after a full page, so loadMore does nothing once a short last
			// page has arrived.
			if(listView.getFooterViewsCount() > 0){
				startTask(false);
				updateFootViewStatus(true);
			}
		}
	}
    
	
	private String genNonceStr() {
        Random random = new Random();
        // A random number below 10000 is hashed into a 32-character lowercase hex nonce.
        return getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }
	
	/**
	 * Joins the pairs as appid=A&noncestr=N&...&timestamp=T&key=K and returns the uppercase MD5
	 * hex of that string.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_API_KEY");
		String appSign = getMessageDigest(sb.toString().getBytes()).toUpperCase();
		return appSign;
	}
	
	/**
	 * Returns the MD5 of the bytes as 32 lowercase hex characters, or null if the digest throws.
	 */
	private String getMessageDigest(byte[] buffer) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest mdTemp;
			mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// High nibble first, then low nibble; >>> binds tighter than &, and the mask drops
				// the sign bits of the promoted byte, so 0xAB gives 'a' then 'b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
	
	
	// 刷新底部状态. 可以显示加载更多，也可以显示滑动进度条
	private void updateFootViewStatus(boolean bLoadingVisible) {
		// The progress bar shows while a page loads and is gone otherwise; only the hiding call
		// tells the list that loading has finished.
		int iVisibility = bLoadingVisible ? View.VISIBLE : View.GONE;
		footerView.findViewById(R.id.foot_progressBar).setVisibility(iVisibility);
		
		if(!bLoadingVisible){
			listView.onLoadingFinish();
		}
	}
}
