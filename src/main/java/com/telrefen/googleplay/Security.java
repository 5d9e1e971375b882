/*
 * Keeps one RSA public key in a static field and checks the store's signed data against it. setPK
 * must run before verify. A failure on either side ends as no key or a false result, never an
 * exception.
 */
package com.telrefen.googleplay;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies the store's signed data with the app's public key.
 */
public class Security {
	private static final String TAG = "Security";

	// ===========================================================
	// Static members
	// ===========================================================
	private static PublicKey publicKey = null;

	/// Keeps the app's public key, Base64 X.509 RSA as the store gives it. A bad key keeps none.
	public static void setPK(String base64PublicKey) {
		try {
			byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
			// The decoded bytes must be X.509 SubjectPublicKeyInfo, the form PublicKey.getEncoded
			// gives, as the tests use.
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (Exception e) {
			Log.e(TAG, "bad public key", e);
			publicKey = null;
		}
	}

	/// True only where signature is the SHA1withRSA signature of signedData under the kept key.
	public static boolean verify(String signedData, String signature) {
		// Null or empty data or signature, or a missing key, is refused before any signature work.
		if (publicKey == null || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.w(TAG, "data is unsigned or there is no key");
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// Hashes the bytes of getBytes in the default charset, so the signer must have signed
			// those same bytes.
			sig.update(signedData.getBytes());
			// A signature that decodes to the wrong bytes, such as "forged" in the tests, yields
			// false either from verify or through the catch below.
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "signature verification failed", e);
			return false;
		}
	}
}
