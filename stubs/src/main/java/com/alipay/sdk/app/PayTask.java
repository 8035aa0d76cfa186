// Stand-in for the Alipay SDK (com.alipay.sdk) PayTask, billing: answers unpaid (resultStatus 6001, cancelled) unless a test set paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** A test's own call: whether a payment goes through. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String orderInfo) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={};result={}";
	}
}
