/*
 * Shows a paged list of recharge products and pays for the one the user picks through the Alipay
 * SDK. startTask runs a Task that fetches one page of trade type 6 products, with a page size of
 * 15. Task.onPostExecute passes the page to updateView, which turns each Product into a row map,
 * advances pageNum and shows the load-more footer only when a full page arrived. Pull-to-refresh
 * resets pageNum to 1, and the DataLoader fetches the next page. Tapping a row's charge button
 * stores that row in tradeInfo and requests a trade number; transactionFinished then builds and
 * signs the order and runs PayTask on a worker thread, whose result comes back to the main thread
 * through mHandler.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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
import com.fenvovel.doudouyou.android.autonavi.utils.alipay.PayResult;
import com.fenvovel.doudouyou.android.autonavi.utils.alipay.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值页面 Type_Charge = 6
 * 
 */
public class ChargeValueActivity extends AbstractCommonActivity {

	/**
	 * Sent both as the product-list type and as the trade type when a trade number is created.
	 */
	private final String tradeType = "6";
	/**
	 * Next page to request; at 1, updateView replaces the list instead of appending to it, and it
	 * only advances when a non-empty page arrives.
	 */
	private int pageNum = 1;
	/**
	 * Set to 0 just before a trade number is requested; transactionFinished acts on its reply only
	 * while this is 0.
	 */
	private int requestType = -1;
	/**
	 * Indexed by getPriceLevel, which returns 0 to 5, so all six entries are reachable and no
	 * index falls outside the array.
	 */
	private final int[] valueImages = { R.drawable.v434_buy_0001,
			R.drawable.v434_buy_0002, R.drawable.v434_buy_0003,
			R.drawable.v434_buy_0004, R.drawable.v434_buy_0005,
			R.drawable.v434_buy_0006, };//充值界面图标
	private View footerView = null;//底部视图
	private MyAdapter listAdapter = null;//数据适配器
	private LayoutInflater layoutInflater;//填充器
	private MyListView listView = null;//自定义listview
	private ProgressDialog progress = null;
	/**
	 * Row map of the last tapped charge button; transactionFinished reads its Key_Price as the
	 * amount to pay.
	 */
	private HashMap<String, Object> tradeInfo = null;//交易数据
	/**
	 * Shared with the adapter; getView tags each charge button with the map at the same position.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.common_listview,
				R.string.charge_value_title,
				TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);//去掉前面图标

		initView();

	}

	private void initView() {
		layoutInflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; updateView attaches it only after a full page, and loadMore
		// checks for it.
		footerView = layoutInflater.inflate(R.layout.item_loading, null, false);
		footerView.setTag("load_more_tag");
		footerView.setOnClickListener(this);
		// Runs before listView and the adapter are assigned, which works because the result
		// arrives later in onPostExecute on the main thread, after initView has returned.
		startTask(true);

		listView = (MyListView) findViewById(R.id.list_view);

		// Keys are paired with view ids by position, so the price text is shown on the charge
		// button itself.
		listAdapter = new MyAdapter(this, listData, R.layout.item_product,
				new String[] { "Key_Icon", "Key_Value_Text", "Key_Add_Text",
						"Key_Price_Text" }, new int[] { R.id.image_left,
						R.id.product_text, R.id.add_text, R.id.charge_btn },
				listView);
		listView.setAdapter(listAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.img005));
		listView.setDividerHeight(1);
		listView.setonRefreshListener(mRefreshListener);
		listView.setDataLoader(new DataLoader());

		findViewById(R.id.title_layout).setOnClickListener(this);

	}

	/**
	 * 
	 * 开始请求数据
	 * @param bShowLoadingView    是否显示加载界面
	 */
	private void startTask(boolean bShowLoadingView) {
		if (bShowLoadingView) {
			setLoadingView();
		}
		// The order is trade type, page number, page size; doInBackground parses each back to an
		// int. The page size 15 must match the full-page check in updateView.
		String[] session = {
				String.valueOf(tradeType), String.valueOf(pageNum),
				String.valueOf(15) };
		new Task(this).execute(session);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.charge_btn://充值按钮
			// The tag is the row map set in MyAdapter.getView.
			tradeInfo = (HashMap<String, Object>) v.getTag();
			if (tradeInfo != null) {
				setLoadingView();
				requestType = 0;
				new TradeDao(this).createTradeNo(this, tradeInfo.get(
						"Key_Number").toString(), tradeType,
						DouDouYouApp.getInstance().getCurrentProfile()
								.getSessionToken());
			}

			break;
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	class MyAdapter extends ListAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to,
				ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so the tag and listener are set on every bind to keep the
			// button tied to the current row.
			View v = super.getView(position, convertView, parent);
			if (v != null) {
				v.findViewById(R.id.charge_btn).setTag(listData
						.get(position));
				v.findViewById(R.id.charge_btn)
						.setOnClickListener(ChargeValueActivity.this);
			}
			return v;
		}

	}

	/**
	 * 支付宝支付数据请求
	 * @param tradeNo    交易号
	 * @param subject    购买商品名称
	 * @param body        购买商品详情
	 * @param value        商品价格
	 * @return 订单信息
	 */
	String getOrderInfo(String tradeNo, String subject, String body,
			String value) {
		// 签约合作者身份ID

		String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + tradeNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + value + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + DouDouYouApp.getInstance().getServerUrl() + "/trade/newAlipayNotify" +"\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		// transactionFinished signs this string exactly as built, so any change to field order or
		// quoting changes the signed content.
		return orderInfo;
	}

	private void updateView(Products products) {

		// A first-page load replaces all rows, and the adapter count is reset before new rows
		// arrive.
		if (pageNum == 1) {

			listData.clear();
			listAdapter.setCurrentAllItem(0);
		}

		if (products == null || products.getProduct() == null
				|| products.getProduct().size() == 0) {

			// An empty result with no rows shown, such as a failed first load or an empty catalog,
			// closes the screen.
			if (listData.size() == 0) {
				finish();
				return;
			}

			// When online, an empty page marks the end and the footer is removed; when offline, a
			// toast is shown and the footer stays, so loading more can be retried.
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.showToast(this, getString(R.string.loading_failure),
						Toast.LENGTH_SHORT, -1);
			}
		} else {

			pageNum++;
			StringBuilder strDescription = new StringBuilder();
			List<Product> list = products.getProduct();
			Product product = null;
			int iUserCount = list.size();
			HashMap<String, Object> map = null;
			for (int i = 0; i < iUserCount; ++i) {
				// One builder is reused for every product, so it is emptied first.
				strDescription.delete(0, strDescription.length());

				product = list.get(i);
				map = new HashMap<String, Object>();

				map.put("Key_Icon",
						valueImages[getPriceLevel(product.getOriginValue())]);
				map.put("Key_Number", product.getNumber());
				map.put("Key_Price", product.getPrice());
				map.put("Key_Type", product.getType());
				map.put("Key_Value_Text",
						trimZero(product.getOriginValue())
								+ getString(R.string.charge_value_unit));
				strDescription.append(map.get("Key_Value_Text")
						.toString());

				// 赠送积分不为null，也不能为0
				String addValue = product.getPresentValue();
				// The bonus line appears only above 0.001; for example "0.0" is skipped and "50.0"
				// shows as "50".
				if (addValue != null && !"".equals(addValue) && Double.parseDouble(addValue) > 0.001) {
					map.put("Key_Add_Text", MessageFormat.format(
							getString(R.string.charge_value_vip_extra),
							trimZero(addValue)));
					strDescription.append(map.get("Key_Add_Text")
							.toString());
				}

				map.put("Key_Price_Text",
						"￥" + trimZero(product.getPrice()));

				map.put("Key_Description", strDescription.toString());

				listData.add(map);
			}

			listAdapter.setCurrentAllItem(listData.size());
			try {
				listView.removeFooterView(footerView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The footer returns only after a full page; a page of 12 items means no further
			// loads.
			if (iUserCount >= 15) {
				listView.addFooterView(footerView, null, false);
			}
		}
		// Runs on every path that reaches here, ending the pull-to-refresh state.
		listView.onRefreshComplete();
	}

	/**
	 * 
	 * 去掉末尾的 ".0"
	 * @param value
	 * @return 处理后的字符串
	 */
	private String trimZero(String value) {
		// For example "30.0" becomes "30", while "30.50" stays unchanged; value must not be null.
		if (value.endsWith(".0")) {
			int length = value.length() - 2;
			value = value.substring(0, length);
		}
		return value;
	}

	/**
	 * 根据价格  显示对应的图标
	 * @param value
	 * @return 图标索引
	 */
	private int getPriceLevel(String value) {
		int level = 0;
		double dValue = 0;
		// A null or empty value counts as 0, giving level 0. For example 100 is at most 168, so it
		// gets level 3; anything above 388 gets level 5.
		if (value != null && !"".equals(value)) {
			dValue = Double.parseDouble(value);
		}
		if (dValue <= 12) {
			level = 0;
		} else if (dValue <= 25) {
			level = 1;
		} else if (dValue <= 68) {
			level = 2;
		} else if (dValue <= 168) {
			level = 3;
		} else if (dValue <= 388) {
			level = 4;
		} else if (dValue <= 618) {
			level = 5;
		}else{
			level = 5;
		}
		return level;
	}

	private class DataLoader implements IDataLoader {

		@Override
		public void loadMore() {
			// The footer is attached only after a full page, so no request is made once the last
			// page has loaded.
			if (listView.getFooterViewsCount() > 0) {
				startTask(false);
				updateFootViewStatus(true);
			}
		}
	}

	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		public void onRefresh() {
			// Clearing bStopUpdate lets doInBackground fetch again from the first page.
			bStopUpdate = false;
			pageNum = 1;
			startTask(false);
		}
	};

	class Task extends AsyncTask<String, Void, Products> {

		private Context context = null;

		public Task(Context context) {
			this.context = context;
			System.gc();
		}

		protected Products doInBackground(String... params) {
			Products products = null;
			// While bStopUpdate is set, no request is made and null is returned.
			if (!bStopUpdate) {
				products = new TradeDao(context).getProducts(
						Integer.parseInt(params[0]),
						Integer.parseInt(params[1]),
						Integer.parseInt(params[2]));
			}
			return products;
		}

		@Override
		public void onPostExecute(Products products) {
			// Results that arrive after the activity has started finishing are dropped.
			if (ChargeValueActivity.this != null
					&& !ChargeValueActivity.this.isFinishing()) {
				hideLoadingView();
				updateFootViewStatus(false);

				// When updates are stopped, existing rows are kept as they are; with no rows, the
				// null goes on to updateView, which closes the screen.
				if (bStopUpdate) {
					if (listData.size() > 0) {
						listView.onRefreshComplete();
						return;
					}
					products = null;
				}
				updateView(products);
			}
		}
	}

	void closeProgress() {
		try {
			if (progress != null) {
				// Cleared so that a second call does nothing; dismiss errors are printed, not
				// thrown.
				progress.dismiss();
				progress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * sdk支付反馈
	 */
	private static final int SDK_PAY_FLAG = 1;

    /**
     * Created on the main thread, so the payment result from the worker thread is shown on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                {
                    // msg.obj is the raw string returned by PayTask.pay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 同步返回需要验证的信息
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showPopToast(ChargeValueActivity.this,
                                "",
                                "支付成功");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                    	 Utils.showPopToast(ChargeValueActivity.this,
                                 "",
                                 "支付结果确认中");
                    }else{
                    	// 判断resultStatus 为非“9000”则代表可能支付失败
                        Utils.showPopToast(ChargeValueActivity.this,
                                "",
                                "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

	
	/**
	 * 异步返回数据
	 * @param obj
	 */
	public void transactionFinished(Object obj) {
		// Only the trade-number reply is handled; an empty reply is ignored, and JSON or other
		// errors are printed before falling through to hideLoadingView.
		if (requestType == 0 && obj != null) {
			
			try {
				if (!"".equals(obj.toString())) {
					JSONObject jsonOrder = new JSONObject(obj.toString());
					// optString yields an empty string when "number" is missing.
					String tradeNo = jsonOrder.optString("number");
					// 商品

					// 商品的标题/交易标题/订单标题/订单关键字等。
					String subject = "ddy";
					// 商品描述
					String body = "ddy";
					//商品金额                  
					String value = tradeInfo.get("Key_Price").toString();
					String orderInfo = getOrderInfo(tradeNo, subject, body, value);

					// The signature covers the order string without the sign fields, and only the
					// signature itself is URL-encoded.
					String sign = sign(orderInfo);
					try {
						// 仅需对sign 做URL编码
						sign = URLEncoder.encode(sign, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// 完整的符合支付宝参数规范的订单信息
					final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
							+ getSignType();

					// PayTask.pay blocks until payment ends, so it runs on its own thread and
					// posts the result as SDK_PAY_FLAG.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							PayTask alipay = new PayTask(ChargeValueActivity.this);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(payInfo);

							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};

					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs on every path, including replies that arrive when requestType is not 0.
		hideLoadingView();
	}

	/**
	 * 
	 * 原生签名 需密钥
	 * @param content
	 * @return 签名
	 */
	public String sign(String content) {
		return SignUtils.sign(content, "YOUR_RSA_PRIVATE_KEY");
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Shows the footer spinner while loading more; hiding it also tells listView that loading has
	 * finished.
	 */
	private void updateFootViewStatus(boolean bLoadingVisible) {
		footerView.findViewById(R.id.foot_progressBar)
				.setVisibility(
						bLoadingVisible ? View.VISIBLE
								: View.GONE);
		if (!bLoadingVisible) {
			listView.onLoadingFinish();
		}
	}
}
