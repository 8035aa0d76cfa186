/*
 * Speaks to the billing service through hand-built Binder transactions in call, callInt and
 * callBundle, so startSetup must have connected and stored mService before any query, purchase or
 * consume. Queries and consumes each run on a new thread and post their listener back through
 * mHandler. launchPurchaseFlow keeps the request code and listener that handleActivityResult later
 * takes and clears, so one purchase is pending at a time. Service errors and caught exceptions
 * reach listeners as IabResult codes.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.google_pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play in-app billing (API version 3). startSetup binds to the device's billing service
 * (the Play Store's IInAppBillingService) and asks whether in-app items are supported; where no
 * such service answers, setup reports billing unavailable, and then nothing is owned or bought.
 * The service is spoken to through its Binder interface; inventory queries and consumption run
 * in the background, and every listener is called on the main thread. Purchases are not
 * verified here: the screen sends their signed data to the app server.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	private static final String TAG = "IabHelper";
	private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	// methods of IInAppBillingService, in the order of its interface
	private static final int IS_BILLING_SUPPORTED = 0, GET_BUY_INTENT = 2, GET_PURCHASES = 3, CONSUME_PURCHASE = 4;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context mContext;
	/**
	 * Bound to the main looper, so listeners run on the main thread even when the work ran on a
	 * background thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set on connect and cleared on disconnect or dispose; call uses it unchecked, so a call
	 * without a connection throws and the caller reports an error result.
	 */
	private IBinder mService;
	private ServiceConnection mServiceConn;
	private boolean mDebugLog = false;
	/**
	 * Request code and listener of the one pending purchase; a new launch replaces them.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context) {
		mContext = context;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing service unavailable on device.");
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// No package answers the bind action, so setup fails at once with BILLING_UNAVAILABLE,
		// calling the listener on the caller's thread before returning.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			logDebug("No billing service.");
			listener.onIabSetupFinished(unavailable);
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Stored before the support query because callInt sends through mService.
				mService = service;
				IabResult result = unavailable;
				try {
					if (service != null) {
						// Asks whether API 3 in-app items are supported for this package; a
						// nonzero answer is kept as the response code, so isSuccess reports false.
						int response = callInt(IS_BILLING_SUPPORTED, API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
								: "In-app billing is not supported.");
					}
				} catch (RemoteException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while setting up in-app billing.");
				}
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// When bindService refuses, no connection callback will come, so unavailable is reported
		// now; clearing mServiceConn keeps dispose from unbinding it.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(unavailable);
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					// Owned items arrive in pages: each reply's continuation token goes into the
					// next GET_PURCHASES, starting from null, and the loop stops on a null or
					// empty token.
					String continueToken = null;
					do {
						Bundle owned = callBundle(GET_PURCHASES, API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
								continueToken);
						// A reply without a bundle becomes an empty Bundle in callBundle, which
						// reads as code 0 with no lists, adding nothing and ending the loop.
						int response = owned.getInt("RESPONSE_CODE");
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Error refreshing inventory (querying owned items).");
							break;
						}
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists are parallel: entry i of each belongs to
						// the same purchase.
						for (int i = 0; data != null && i < data.size(); i++) {
							inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						}
						continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (continueToken != null && continueToken.length() > 0);
				} catch (Exception e) {
					// Purchases added before an error stay in the inventory, so the listener can
					// get a partial inventory with a failure result.
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}.start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			Bundle buy = callBundle(GET_BUY_INTENT, API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// The outcome arrives in act's onActivityResult under requestCode and reaches the
			// listener only when passed on to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Cleared because the failure is reported right here, so a later result for the same
			// code is not delivered a second time.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to launch purchase flow: " + e), null);
		}
	}

	/** Takes the result of the purchase screen; false for any other request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so each purchase result is delivered at most once.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra counts as OK; a missing Intent counts as an error.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")));
			} catch (org.json.JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
			}
		} else {
			// For example, backing out gives RESULT_CANCELED and response 1; RESULT_OK with code 0
			// but no purchase data becomes 6, so a failure never carries the success code.
			if (resultCode == Activity.RESULT_CANCELED) {
				response = BILLING_RESPONSE_RESULT_USER_CANCELED;
			} else if (response == BILLING_RESPONSE_RESULT_OK) {
				response = BILLING_RESPONSE_RESULT_ERROR;
			}
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		// The single-purchase listener later receives element 0 of both purchases and results.
		consumeAsync(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsync(purchases, null, listener);
	}

	private void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) {
		new Thread() {
			@Override
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed in list order and each adds exactly one result, so
				// results line up with purchases index by index.
				for (Purchase purchase : purchases) {
					try {
						int response = callInt(CONSUME_PURCHASE, API_VERSION, mContext.getPackageName(), purchase.getToken());
						results.add(new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku "
								: "Error consuming sku ") + purchase.getSku()));
					} catch (Exception e) {
						results.add(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming sku " + purchase.getSku()));
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (singleListener != null)
							singleListener.onConsumeFinished(purchases.get(0), results.get(0));
						if (multiListener != null)
							multiListener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}.start();
	}

	/** One call to the billing service; the answer's exception, if any, is thrown here. */
	private Parcel call(int method, Object... args) throws RemoteException {
		// Both parcels come from the pool; data is recycled in finally, while reply is returned
		// and recycled by callInt or callBundle after reading.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			for (Object arg : args) {
				// Arguments are written in order: Integers as ints, all others as strings, so a
				// null continuation token goes out as a null string.
				if (arg instanceof Integer)
					data.writeInt((Integer) arg);
				else
					data.writeString((String) arg);
			}
			// The transaction code is FIRST_CALL_TRANSACTION plus the method index, e.g.
			// GET_PURCHASES gives FIRST_CALL_TRANSACTION + 3; a wrong index would invoke a
			// different service method.
			mService.transact(IBinder.FIRST_CALL_TRANSACTION + method, data, reply, 0);
			reply.readException();
			return reply;
		} finally {
			data.recycle();
		}
	}

	private int callInt(int method, Object... args) throws RemoteException {
		Parcel reply = call(method, args);
		int value = reply.readInt();
		reply.recycle();
		return value;
	}

	private Bundle callBundle(int method, Object... args) throws RemoteException {
		Parcel reply = call(method, args);
		// A Bundle result is preceded by a flag int: nonzero means a bundle follows, zero means
		// null, which becomes an empty Bundle.
		Bundle value = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : new Bundle();
		reply.recycle();
		return value;
	}
}
