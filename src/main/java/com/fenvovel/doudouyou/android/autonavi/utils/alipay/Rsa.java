/*
 * Checks a Base64 signature over the UTF-8 bytes of content against a Base64 X.509 public key,
 * answering true only on a match.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks Alipay's RSA signature (SHA1withRSA, Base64) with Alipay's public key.
 */
public class Rsa {

	public static boolean verify(String content, String sign, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			// Any failure, such as a malformed key or signature, is logged and counts as not
			// verified, so callers get false instead of an exception.
			e.printStackTrace();
		}
		return false;
	}
}
