/*
 * One static check decodes the key, builds an RSA verifier and feeds it the UTF-8 bytes of the
 * data. Every failure path logs and returns false instead of throwing.
 */
package com.dallerio.android.googleinapp.util;

import android.text.TextUtils;
import android.util.Base64;

import com.dallerio.android.utils.DalleRioLogUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks Google Play's purchase signature: SHA1withRSA over the purchase JSON against the app's
 * base64 X.509 RSA public key.
 */
public class Security {
	private static final String TAG = "IabSecurity";

	/**
	 * True only when the key, data and signature are all present and the signature verifies.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			DalleRioLogUtil.e(TAG, "Purchase verification failed: missing key, data or signature.");
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The bytes must match exactly what was signed, so the string is encoded as UTF-8 with
			// no trimming or reformatting.
			sig.update(signedData.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
			DalleRioLogUtil.e(TAG, "Signature verification failed.");
		} catch (Exception e) {
			// Bad base64, a malformed key or an unknown algorithm all land here and end in false.
			DalleRioLogUtil.e(TAG, "Signature verification error: " + e);
		}
		return false;
	}
}
