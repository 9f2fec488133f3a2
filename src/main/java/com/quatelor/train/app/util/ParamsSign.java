/*
 * Builds request signatures. sign walks the TreeMap in key order, joins key=value pairs with '&',
 * appends the secret with no separator and returns md5 of the whole string. value and
 * valueWithoutEncoder differ only in whether each value is URL-encoded first.
 */
package com.quatelor.train.app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名：按键排序的 key=value 用&连接，末尾接上密钥，取MD5(32位小写十六进制)
 */
public class ParamsSign {

    /**
     * 值先做UTF-8 URL编码再签名
     */
    public static String value(TreeMap<String, String> params, String secret) {
        return sign(params, secret, true);
    }

    /**
     * 值不编码直接签名
     */
    public static String valueWithoutEncoder(TreeMap<String, String> params, String secret) {
        return sign(params, secret, false);
    }

    /**
     * For example {a: "x y", b: "2"} with secret "k" gives "a=x+y&b=2k" when encoding and "a=x
     * y&b=2k" when not. Null params hash just the secret, and a null secret adds nothing.
     */
    private static String sign(TreeMap<String, String> params, String secret, boolean encode) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values sign as empty, so a key mapped to null and the same key mapped to ""
                // produce the same signature.
                String v = entry.getValue() == null ? "" : entry.getValue();
                if (encode) {
                    try {
                        v = URLEncoder.encode(v, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported
                    }
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(v);
            }
        }
        sb.append(secret == null ? "" : secret);
        return md5(sb.toString());
    }

    /**
     * 字符串的MD5，32位小写十六进制
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x keeps a
                // leading zero, so each of the 16 digest bytes gives exactly two characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Also reached when text is null, since getBytes then throws inside the try.
            throw new IllegalStateException(e);
        }
    }
}
