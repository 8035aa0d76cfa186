/*
 * Builds the request paths for the /trade endpoints and sends them. getProducts and
 * getTradeNoStatus send a GET through doHttpGetDaoRequest and parse the returned string on the
 * spot. They return null or 0 when there is nothing usable. The other methods build a JSON body or
 * a query string and hand it to a RequestHttp that carries a CommonHandler bound to the calling
 * activity. That request then goes to HttpConnectionRunnable, so these methods return nothing and
 * the reply reaches the activity through CommonHandler's transactionFinished call. Every path
 * begins with /trade, ends its resource part with .cn.json, and carries the session token as a
 * query parameter.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Product;
import com.fenvovel.doudouyou.android.autonavi.utility.Products;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeDao extends Dao {

	public TradeDao(Context context) {

		// Dao receives the simple class name, "TradeDao".
		super(TradeDao.class.getSimpleName());
	}

	/**
	 * Fetches one page of products of the given type. Returns null when the answer is empty, has
	 * no "product" entry of object or array type, or any step throws. Example: type 2, pageNum 1
	 * and pageSize 20 with a signed-in profile give
	 * /trade/products/2.cn.json?pageSize=20&pageNumber=1&session=<token>.
	 */
	public Products getProducts(int type, int pageNum, int pageSize) {
		try {
			// request json
			Products products = null;
			StringBuilder url = new StringBuilder();
			url.append("/trade");
			{
				url.append("/products");
				url.append("/").append(type).append(".cn.json");

				url.append("?").append("pageSize")
						.append("=").append(pageSize);
				url.append("&").append("pageNumber")
						.append("=").append(pageNum);
				Profile profile = DouDouYouApp.getInstance().getCurrentProfile();

				// Without a current profile the request goes out with no session parameter.
				if (profile != null) {
					url.append("&").append("session")
							.append("=").append(profile.getSessionToken());

				}
			}
			String result = doHttpGetDaoRequest(url.toString());

			if (result != null && !"".equals(result)) {
				// A Java field name cannot contain '@', so the key is renamed to let Gson match it
				// to a field named count.
				result = result.replace("@count", "count");
				JSONObject jsonObject = new JSONObject(result);
				if (null != jsonObject) {
					// opt returns null when "product" is absent; then neither branch below runs
					// and products stays null.
					Object product = jsonObject.opt("product");
					if (product instanceof JSONObject) {
						// a single product comes as an object, not as an array
						product = jsonObject.remove("product");
						Product productp = new Gson().fromJson(
								product.toString(), Product.class);

						List<Product> data = new ArrayList<Product>();

						data.add(productp);

						// The rest of the answer, without the product, is parsed; the list is the
						// one-element list built above.
						products = new Gson().fromJson(jsonObject.toString(), Products.class);

						products.setProduct(data);

					} else if (product instanceof JSONArray) {
						// An array already has the list shape, so the whole answer, with "@count"
						// renamed, is parsed in one step.
						products = new Gson().fromJson(result, Products.class);

					}

				}
			}
			return products;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Looks up an order by id with a GET to /trade/order/<id>.cn.json and returns its "status"
	 * value. The result is 0 when the answer is null or empty, has no integer status, or when the
	 * request or parsing throws. A returned 0 therefore cannot be told apart from a real status of
	 * 0.
	 */
	public int getTradeNoStatus(String id, String sessionToken) {
		int status = 0;
		try {
			// request json
			StringBuilder url = new StringBuilder();
			url.append("/trade");
			{
				url.append("/order");
				url.append("/").append(id).append(".cn.json");

				url.append("?").append("session")
						.append("=").append(sessionToken);
			}
			String result = doHttpGetDaoRequest(url.toString());

			if (result != null && !"".equals(result)) {
				JSONObject jsonObject = new JSONObject(result);

				status = jsonObject.optInt("status");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;

	}

	/**
	 * Posts {"order":{"productNum":productId,"type":type}} to /trade/order.cn.json, so productId
	 * travels under the key productNum. Only a JSONException from building the body is caught, and
	 * in that case nothing is sent.
	 */
	public void createTradeNo(AbstractCommonActivity currentActivity,
			String productId, String type, String sessionToken) {
		try {
			// request json
			JSONObject json = new JSONObject();
			json.put("productNum", productId);
			json.put("type", type);
			JSONObject params = new JSONObject();
			params.put("order", json);
			// insert session to url
			StringBuffer strBufrequest = new StringBuffer();

			{
				strBufrequest.append("/trade");
				strBufrequest.append("/order");
				strBufrequest.append(".cn.json");
				strBufrequest.append("?").append("session")
						.append("=").append(sessionToken);

			}

			// send request
			IRequestHttpInterface request = new RequestHttp(new CommonHandler(
					currentActivity));
			request.post(strBufrequest.toString(), params.toString());

			new HttpConnectionRunnable(currentActivity,
					request.getRequestInterface());
		} catch (JSONException e) // catch json exception
		{

			e.printStackTrace();
		}

	}

	/**
	 * Uses the same path as createTradeNo but sends with PUT. The body carries the order number
	 * and paymentId inside "order", and the reply reaches the activity through CommonHandler.
	 */
	public void updateOrderStatus(AbstractCommonActivity currentActivity,
			String tradeNo, String paymentId, String sessionToken) {
		try {
			// request json
			JSONObject json = new JSONObject();
			json.put("number", tradeNo);
			json.put("paymentId", paymentId);
			JSONObject params = new JSONObject();
			params.put("order", json);
			// insert session to url
			StringBuffer strBufrequest = new StringBuffer();

			{
				strBufrequest.append("/trade");
				strBufrequest.append("/order");
				strBufrequest.append(".cn.json");
				strBufrequest.append("?").append("session")
						.append("=").append(sessionToken);

			}

			// send request
			IRequestHttpInterface request = new RequestHttp(new CommonHandler(
					currentActivity));
			request.put(strBufrequest.toString(), params.toString());

			new HttpConnectionRunnable(currentActivity,
					request.getRequestInterface());
		} catch (JSONException e) // catch json exception
		{

			e.printStackTrace();
		}

	}

	/**
	 * Posts signedData and signature, as googleSignedData and googleSignature inside "order", to
	 * /trade/order/googlePlay.cn.json.
	 */
	public void updateGoogleOrderStatus(AbstractCommonActivity currentActivity,
			String signedData, String signature, String sessionToken) {
		try {
			// request json
			JSONObject json = new JSONObject();
			json.put("googleSignedData", signedData);
			json.put("googleSignature", signature);
			JSONObject params = new JSONObject();
			params.put("order", json);
			// insert session to url
			StringBuffer strBufrequest = new StringBuffer();

			{
				strBufrequest.append("/trade");
				strBufrequest.append("/order/googlePlay");
				strBufrequest.append(".cn.json");
				strBufrequest.append("?").append("session")
						.append("=").append(sessionToken);

			}

			// send request
			IRequestHttpInterface request = new RequestHttp(new CommonHandler(
					currentActivity));
			request.post(strBufrequest.toString(), params.toString());

			new HttpConnectionRunnable(currentActivity,
					request.getRequestInterface());
		} catch (JSONException e) // catch json exception
		{

			e.printStackTrace();
		}

	}

	/**
	 * Sends a POST with an empty body; the session and productNum travel only in the query string,
	 * so no JSON is built and no JSONException can occur here.
	 */
	public void createWechatTradeNo(AbstractCommonActivity currentActivity,
			String productId, String sessionToken) {

		// insert session to url
		StringBuffer strBufrequest = new StringBuffer();

		{
			strBufrequest.append("/trade");
			strBufrequest.append("/order/weChatUnifyOrder");
			strBufrequest.append(".cn.json");
			strBufrequest.append("?").append("session")
					.append("=").append(sessionToken);
			strBufrequest.append("&").append("productNum")
					.append("=").append(productId);

		}

		// send request
		IRequestHttpInterface request = new RequestHttp(new CommonHandler(
				currentActivity));
		request.post(strBufrequest.toString(), "");
		new HttpConnectionRunnable(currentActivity,
				request.getRequestInterface());

	}

	/**
	 * Posts an order whose productNum is vipNumber and whose type is fixed at 7 to
	 * /trade/vip.cn.json.
	 */
	public void exchangeVip(AbstractCommonActivity currentActivity,
			String vipNumber, String sessionToken) {
		try {
			// request json
			JSONObject json = new JSONObject();
			json.put("productNum", vipNumber);
			json.put("type", 7);
			JSONObject params = new JSONObject();
			params.put("order", json);
			// insert session to url
			StringBuffer strBufrequest = new StringBuffer();

			{
				strBufrequest.append("/trade");
				strBufrequest.append("/vip");
				strBufrequest.append(".cn.json");
				strBufrequest.append("?").append("session")
						.append("=").append(sessionToken);

			}

			// send request
			IRequestHttpInterface request = new RequestHttp(new CommonHandler(
					currentActivity));
			request.post(strBufrequest.toString(), params.toString());

			new HttpConnectionRunnable(currentActivity,
					request.getRequestInterface());
		} catch (JSONException e) // catch json exception
		{

			e.printStackTrace();
		}
	}

	/**
	 * Posts with an empty body to /trade/order/payWeChatQuery.cn.json, passing the order number in
	 * the query string after the session.
	 */
	public void checkWechatTradeResult(AbstractCommonActivity currentActivity,
			String number, String sessionToken) {
		// insert session to url
		StringBuffer strBufrequest = new StringBuffer();

		{
			strBufrequest.append("/trade");
			strBufrequest.append("/order/payWeChatQuery");
			strBufrequest.append(".cn.json");
			strBufrequest.append("?").append("session")
					.append("=").append(sessionToken);
			strBufrequest.append("&").append("number")
					.append("=").append(number);

		}

		// send request
		IRequestHttpInterface request = new RequestHttp(new CommonHandler(
				currentActivity));
		request.post(strBufrequest.toString(), "");
		new HttpConnectionRunnable(currentActivity,
				request.getRequestInterface());

	}
}
