/*
 * Builds an order token by computing EncryptionUtils' HMAC-SHA1 over fixed text joined with the
 * order id, returned as uppercase hex.
 */
package com.dalrilio.boutique;

import com.whty.apigateway.security.EncryptionUtils;

public class TokenGeneratorTest {
	public static String getToken(String orderId) {
        final String key = "YOUR_APP_SECRET";
        String signatureHexString = EncryptionUtils.bytesToHexString(EncryptionUtils.getHmacSHA1(key + orderId, "YOUR_SIGNATURE_KEY"));

        String digest = signatureHexString.toUpperCase();

        return digest;
    }
}
