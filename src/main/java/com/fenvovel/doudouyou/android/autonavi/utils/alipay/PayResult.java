/*
 * Splits a raw payment result on semicolons and keeps the braced values of resultStatus and
 * result; both stay empty strings when the input is null or their part is missing or malformed.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.alipay;

/**
 * The result string of an Alipay payment, "resultStatus={9000};memo={...};result={...}", split
 * into its parts.
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			int eq = part.indexOf("={");
			// A part such as resultStatus={9000} gives key resultStatus and value 9000; a part
			// without "={" or a closing brace is skipped.
			if (eq < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, eq).trim(), value = part.substring(eq + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
