/*
 * Signs payment order requests by handing the sorted parameters and the payment secret to
 * ParamsSign without URL encoding. It also checks phone numbers against an 11-digit pattern.
 */
package com.quatelor.train.app.util;

import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * 支付订单工具：订单接口签名、手机号校验
 */
public class OrderUtils {

    /** 支付接口签名密钥(占位) */
    private static final String PAY_SIGN_SECRET = "YOUR_PAY_SIGN_SECRET";

    /**
     * Anchored at both ends: a leading 1, a second digit from 3 to 9, then exactly nine digits, 11
     * characters in all; a string whose second digit is 2 fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 支付订单接口的签名(同 ParamsSign.valueWithoutEncoder，支付密钥)
     */
    public static String getSign(TreeMap<String, String> params) {
        return ParamsSign.valueWithoutEncoder(params, PAY_SIGN_SECRET);
    }

    /**
     * 是否为11位大陆手机号
     */
    public static boolean isMobileNum(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
