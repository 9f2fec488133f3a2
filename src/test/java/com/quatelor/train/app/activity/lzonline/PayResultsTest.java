/*
 * Checks three screens against the portal: the payment success page, the payment fail page and the
 * page of a pushed system message. The payment tests first sign in with a phone number of their
 * own, add one ticket holder and book product 1 through OrderTestSupport. They then open the
 * result page with the Intent the payment screen would send. The assertions read what the page
 * shows and also the requests the portal recorded, through requests(). The helper shown() finds
 * the home's visible tab fragment, and last() picks the newest recorded request.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.addContacts;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.open;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.placeOrder;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.placeOrderForPayment;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.requests;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.signIn;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.started;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.tap;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.text;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.util.OrderUtils;
import com.quatelor.train.app.wxapi.WXEntryActivity;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import portal.PortalServer;

/** The payment result pages and a pushed system message's page. */
@RunWith(RobolectricTestRunner.class)
public class PayResultsTest {

    /**
     * The success page, opened as the payment screen opens it after a paid order (payment never
     * succeeds here, so with that Intent): its signed call-back and the guess-you-like list.
     */
    @Test
    public void successPageShowsTheOrderAndGuessYouLike() {
        // Each test signs in with its own number, so the member starts with no ticket holders;
        // addContacts needs that, since it waits for the empty-holder label before adding.
        signIn("13811000021");
        addContacts("吴五", "13911121111", "110101199001011111");
        // placeOrder submits the order screen and returns the orderNum extra of the payment
        // screen's Intent; nothing is paid, so the order stays pending.
        String orderNum = placeOrder("吴五");
        Intent paid = new Intent(); // WXPayEntryActivity.paySuccess()
        paid.putExtra("orderNum", orderNum);
        paid.putExtra("goodsId", OrderTestSupport.GOODS_ID);
        // open() sets the component on the Intent itself, so this bare Intent only needs its two
        // extras.
        final PaySuccesActivity success = open(PaySuccesActivity.class, paid);
        final LinearLayout info = (LinearLayout) success.findViewById(R.id.order_info_layout);
        final ListView like = (ListView) success.findViewById(R.id.recommend_goods_list);
        // The order lines and the guess list come from two separate requests that answer on
        // background threads, so both are awaited together before anything is read.
        waitFor("order lines and guesses", () -> info.getChildCount() == 5 && like.getAdapter() != null);

        // Child 0 is the order-number line and child 4 is the status line; the status reads
        // pending (待付款) because the order was never paid.
        assertEquals("订单号：" + orderNum, ((TextView) info.getChildAt(0)).getText().toString());
        assertEquals("状态：待付款", ((TextView) info.getChildAt(4)).getText().toString());
        // last() takes the newest recorded call-back, so the assertions match the page that was
        // just opened.
        Map<String, String> call = last(requests("/payment/appPaySuccessCall"));
        assertEquals("sdk.payhost.example", call.get("@host"));
        assertEquals(orderNum, call.get("orderNum"));
        // The expected signature is rebuilt with OrderUtils.getSign over a sorted map holding only
        // orderNum, so the page must sign exactly that one field; signing any other field set
        // gives a different sign and fails here.
        TreeMap<String, String> signed = new TreeMap<String, String>();
        signed.put("orderNum", orderNum);
        assertEquals(OrderUtils.getSign(signed), call.get("sign"));
        // userGuid must be the guid that signIn waited for in the "userinfo" preferences.
        assertEquals(OrderTestSupport.prefs().getString("guid", ""), call.get("userGuid"));

        // The guess request carries the paid product's id, which the page takes from the goodsId
        // extra.
        assertEquals(OrderTestSupport.GOODS_ID, last(requests("/goods/guessyoulike")).get("productid"));
        assertEquals(View.VISIBLE, success.findViewById(R.id.guess_you_like_layout).getVisibility());
        assertEquals(3, like.getAdapter().getCount());
        // getView with a null convertView builds a fresh row straight from the adapter, so the row
        // text can be checked without a layout pass.
        View guess = like.getAdapter().getView(0, null, like);
        assertEquals("已有：128人购买", ((TextView) guess.findViewById(R.id.find_recommend_count_tv)).getText().toString());
        // performItemClick at position 1 runs the list's item listener; the goods page it starts
        // must carry the second guess's id, "2".
        like.performItemClick(like.getAdapter().getView(1, null, like), 1, 1);
        Intent goods = started(success, WXEntryActivity.class);
        assertEquals("2", goods.getStringExtra("id"));
    }

    /** After an unpaid payment: retry goes back, browse opens home's service tab, home closes all. */
    @Test
    public void failPageRetriesBrowsesAndGoesHome() {
        signIn("13811000022");
        addContacts("郑六", "13911122222", "110101199001012222");
        // Tapping the pay button cannot complete a payment in this test, so the payment screen
        // starts PayFailActivity; started() captures that Intent and passes over any other starts.
        WXPayEntryActivity pay = open(WXPayEntryActivity.class, placeOrderForPayment("郑六"));
        pay.findViewById(R.id.wxpay_btn).performClick();
        Intent failed = started(pay, PayFailActivity.class);

        // Each tap finishes the fail page, so every round opens a new page from a copy of the
        // captured Intent.
        PayFailActivity fail = open(PayFailActivity.class, new Intent(failed));
        assertEquals(View.VISIBLE, fail.findViewById(R.id.pay_fail_layout).getVisibility());
        assertEquals(View.GONE, fail.findViewById(R.id.network_bad_layout).getVisibility());
        // tap() finds the visible view showing this label and clicks it, which also reaches
        // handlers wired by android:onClick in the layout.
        tap(fail, "重新支付");
        assertTrue(fail.isFinishing());

        fail = open(PayFailActivity.class, new Intent(failed));
        tap(fail, "随便逛逛");
        assertTrue(fail.isFinishing() && pay.isFinishing());
        // The home is opened from the Intent the fail page started; waitFor idles the main looper
        // between checks until the service fragment is the one shown.
        final TrainOnInNewActivity home = open(TrainOnInNewActivity.class, started(fail, TrainOnInNewActivity.class));
        waitFor("service tab", () -> shown(home) instanceof TrainOnServiceNewFragment);

        fail = open(PayFailActivity.class, new Intent(failed));
        tap(fail, "首页");
        assertTrue(fail.isFinishing());
        // started() fails with a timeout unless the fail page records a start of
        // TrainOnInNewActivity.
        started(fail, TrainOnInNewActivity.class);
    }

    /** A pushed system message opens on its page; back from there leads to home's "me" tab. */
    @Test
    public void systemMessageShowsAndBackGoesHome() {
        // This test needs only the portal; no member is signed in.
        TestPortal.start();
        // addSystemMessage returns the stored message as JSON; its content ends with a space,
        // which is trimmed before it goes into the extra, so the page must show the trimmed text.
        JSONObject m = PortalServer.state().addSystemMessage("", "维护通知", "今晚22点系统维护。 ");
        Intent opened = new Intent(Intent.ACTION_MAIN); // as the push service's notification
        opened.addCategory(Intent.CATEGORY_LAUNCHER);
        opened.putExtra("msgDetailContent", m.getString("content").trim());
        opened.putExtra("msgDetailTime", m.getString("ptime"));
        opened.putExtra("msgDetailTitle", m.getString("title"));
        opened.putExtra("whereFrom", "notification");
        opened.setComponent(new ComponentName(OrderTestSupport.app(), SysMsgDetailActivity.class));
        SysMsgDetailActivity page = open(SysMsgDetailActivity.class, opened);

        assertEquals("维护通知", text(page, R.id.msg_detail_title_tv));
        assertEquals("今晚22点系统维护。", text(page, R.id.msg_detail_content_tv));
        assertEquals(m.getString("ptime"), text(page, R.id.msg_detail_time_tv));
        tap(page, "返回");
        assertTrue(page.isFinishing());
        // The home Intent's whereFrom names the message page; the tabs test shows that a home
        // started with this value opens on the me tab.
        assertEquals("SysMsgDetailActivity", started(page, TrainOnInNewActivity.class).getStringExtra("whereFrom"));
    }

    /**
     * Returns the first fragment, in the fragment manager's order, that is added and not hidden,
     * or null when there is none.
     */
    private static Fragment shown(TrainOnInNewActivity home) {
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /**
     * On an empty list, get(-1) throws IndexOutOfBoundsException, so a request that was never made
     * fails the test at this point.
     */
    private static Map<String, String> last(List<Map<String, String>> l) {
        return l.get(l.size() - 1);
    }
}
