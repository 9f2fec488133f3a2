/*
 * Fixes the signature format of ParamsSign by computing the expected MD5 in the test itself. The
 * keys come from a TreeMap, so they appear in ascending order as key=value pairs joined with "&",
 * and the secret is appended with no separator. value also URL-encodes each value while
 * valueWithoutEncoder does not, and OrderUtils.getSign must equal valueWithoutEncoder with the
 * payment secret.
 */
package com.quatelor.train.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TreeMap;

/**
 * The one signing function: MD5 of the sorted key=value pairs joined by "&", followed by the secret.
 */
public class ParamsSignTest {

    /**
     * Lowercase hex of the digest, zero-padded to 32 digits because BigInteger drops leading
     * zeros.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signsSortedPairsPlusSecret() throws Exception {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("time", "1700000000");
        params.put("orderId", "A1");
        // orderId sorts before time, which gives orderId=A1&time=1700000000 with SECRET appended
        // straight after it.
        assertEquals(md5("orderId=A1&time=1700000000SECRET"), ParamsSign.valueWithoutEncoder(params, "SECRET"));
    }

    @Test
    public void valueUrlEncodesTheValues() throws Exception {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("postUrl", "");
        params.put("userID", "a b");
        // The space in "a b" is encoded as +, and the empty postUrl still appears as "postUrl=".
        assertEquals(md5("postUrl=&userID=a+bKEY"), ParamsSign.value(params, "KEY"));
        // Encoding changes the input for this map, so the two variants must give different
        // signatures.
        assertNotEquals(ParamsSign.valueWithoutEncoder(params, "KEY"), ParamsSign.value(params, "KEY"));
    }

    @Test
    public void orderSignIsThePaymentSecretSignature() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("orderNum", "N100");
        params.put("payType", "PAY_UNIONPAY");
        assertEquals(ParamsSign.valueWithoutEncoder(params, "YOUR_PAY_SIGN_SECRET"), OrderUtils.getSign(params));
    }
}
