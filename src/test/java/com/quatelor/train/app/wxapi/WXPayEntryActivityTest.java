package com.quatelor.train.app.wxapi;

import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.addContacts;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.open;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.placeOrderForPayment;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.requests;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.signIn;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.started;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.text;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.activity.UnpayActivity;
import com.quatelor.train.app.activity.lzonline.OrderTestSupport;
import com.quatelor.train.app.activity.lzonline.PayFailActivity;
import com.quatelor.train.app.util.OrderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Paying an order with WeChat, which the stand-in reports as not installed; the portal's payment
 * service (https, sdk.service.example) answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** The pay request reaches this run's portal, signed; its "unpaid" leads to the fail page. */
    @Test
    public void unpaidAnswerLeadsToThePayFailPage() {
        signIn("13811000031");
        addContacts("冯七", "13911131111", "110101199001013333");
        Intent order = placeOrderForPayment("冯七");
        String orderNum = order.getStringExtra("orderNum");
        int asked = requests("/lzPayment/orderPay").size();
        WXPayEntryActivity pay = open(WXPayEntryActivity.class, order);
        assertEquals(orderNum, text(pay, R.id.pay_order_num));
        assertEquals("94.00", text(pay, R.id.pay_product_prices));

        pay.findViewById(R.id.wxpay_btn).performClick();
        Intent failed = started(pay, PayFailActivity.class);
        assertEquals(orderNum, failed.getStringExtra("orderNum"));
        List<Map<String, String>> sent = requests("/lzPayment/orderPay");
        assertEquals("the pay request reached the portal", asked + 1, sent.size());
        Map<String, String> req = sent.get(sent.size() - 1);
        assertEquals("sdk.service.example", req.get("@host"));
        assertEquals(orderNum, req.get("orderNum"));
        assertEquals("PAY_WEIXIN", req.get("payType"));
        TreeMap<String, String> signed = new TreeMap<String, String>();
        signed.put("payType", "PAY_WEIXIN");
        signed.put("orderNum", orderNum);
        assertEquals(OrderUtils.getSign(signed), req.get("sign"));
        assertTrue("not reported as no network", WXPayEntryActivity.NETWORK_IS_OK);
        assertEquals(2, WXEntryActivity.isPay);
    }

    /** The UnionPay page's request (its jsbridge.unpay) gets the portal's plain page: not paid. */
    @Test
    public void unionPayPageSaysThePaymentWasNotCompleted() throws Exception {
        TestPortal.start();
        UnpayActivity unpay = open(UnpayActivity.class, new Intent().putExtra("data", "<html><body>银联支付</body></html>"));
        final WebView web = (WebView) unpay.findViewById(R.id.unpay_webView);
        Object bridge = shadowOf(web).getJavascriptInterface("jsbridge");
        Method pay = bridge.getClass().getMethod("unpay", String.class, String.class);
        pay.setAccessible(true);
        pay.invoke(bridge, "LZ100", "");
        waitFor("the portal's page", () -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("支付未完成"));
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        assertEquals("LZ100", requests("/unionpaywap/index").get(0).get("orderId"));
    }

    /** Without a network nothing is sent and the fail page says the network is down. */
    @Test
    public void withoutNetworkTheFailPageSaysSo() {
        signIn("13811000032");
        addContacts("陈八", "13911132222", "110101199001014444");
        Intent order = placeOrderForPayment("陈八");
        int asked = requests("/lzPayment/orderPay").size();
        WXPayEntryActivity pay = open(WXPayEntryActivity.class, order);
        ConnectivityManager cm = (ConnectivityManager) OrderTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        pay.findViewById(R.id.wxpay_btn).performClick();
        PayFailActivity fail = open(PayFailActivity.class, started(pay, PayFailActivity.class));
        assertFalse(WXPayEntryActivity.NETWORK_IS_OK);
        assertEquals(4, WXEntryActivity.isPay);
        assertEquals(asked, requests("/lzPayment/orderPay").size());
        assertEquals(View.VISIBLE, fail.findViewById(R.id.network_bad_layout).getVisibility());
        assertEquals(View.GONE, fail.findViewById(R.id.pay_fail_layout).getVisibility());
    }
}
