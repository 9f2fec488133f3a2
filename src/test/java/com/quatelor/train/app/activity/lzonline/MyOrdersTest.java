package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.addContacts;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.lastToast;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.open;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.placeOrder;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.requests;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.signIn;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.started;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.tap;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.text;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.type;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** My orders (both tabs, cancel), an order's detail and the refund form, against the portal. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /** In-progress and history come from the portal; a cancel reaches it and moves the order. */
    @Test
    public void tabsComeFromThePortalAndCancelMovesAnOrderToHistory() {
        signIn("13811000011");
        addContacts("钱一", "13911117777", "110101199001016789");
        String first = placeOrder("钱一");
        String second = placeOrder("钱一");
        final TrainOnMyOrderActivity orders = open(TrainOnMyOrderActivity.class, new Intent());
        try {
            waitFor("two orders in progress, none in history", () -> rows(orders, R.id.myorder_imlistView) == 2
                    && "您还没有订单，快去逛逛吧".equals(text(orders, R.id.exceptionTV)));
        } catch (AssertionError e) { // what the screen showed instead, and what the portal was asked
            throw new AssertionError(e.getMessage() + ": " + rows(orders, R.id.myorder_imlistView) + " rows, "
                    + (orders.findViewById(R.id.exceptionTV) == null ? "no notice" : text(orders, R.id.exceptionTV))
                    + ", " + requests("/order/list") + ", " + requests("/order/make").size() + " orders made");
        }

        cancelRow(orders, 0); // the newest first
        waitFor("one left in progress", () -> rows(orders, R.id.myorder_imlistView) == 1
                && rows(orders, R.id.myorder_historylistView) == 1);
        assertEquals(second, last(requests("/lzPayment/orderCancel")).get("orderNum"));
        assertEquals(first, order(orders, R.id.myorder_imlistView, 0));
        assertEquals(second, order(orders, R.id.myorder_historylistView, 0));
        orders.findViewById(R.id.myorder_historyBtn).performClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.myorder_historyLayout).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.myorder_imcompleteLayout).getVisibility());

        // its detail, opened from history, shows it cancelled
        row(orders, R.id.myorder_historylistView, 0).findViewById(R.id.history_item_detailBtn).performClick();
        final OrderDetailActivity detail = open(OrderDetailActivity.class, started(orders, OrderDetailActivity.class));
        waitFor("detail", () -> "已取消".equals(text(detail, R.id.order_status_tv)));
        assertEquals("已取消", text(detail, R.id.order_refund_bt));
    }

    /** A cancel the portal refuses says so and leaves the list as it was (it used to reload). */
    @Test
    public void refusedCancelSaysSo() {
        signIn("13811000012");
        addContacts("孙二", "13911118888", "110101199001017890");
        String orderNum = placeOrder("孙二");
        final TrainOnMyOrderActivity stale = open(TrainOnMyOrderActivity.class, new Intent());
        // the screen keeps its lists in static fields: the second one starts once the first is filled
        waitFor("order listed", () -> rows(stale, R.id.myorder_imlistView) == 1);
        final TrainOnMyOrderActivity fresh = open(TrainOnMyOrderActivity.class, new Intent());
        waitFor("order listed twice", () -> rows(stale, R.id.myorder_imlistView) == 1 && rows(fresh, R.id.myorder_imlistView) == 1);
        cancelRow(fresh, 0);
        waitFor("cancelled", () -> rows(fresh, R.id.myorder_historylistView) == 1);
        int lists = requests("/order/list").size();

        cancelRow(stale, 0);
        waitFor("refusal shown", () -> "取消订单失败".equals(lastToast()));
        List<Map<String, String>> cancels = requests("/lzPayment/orderCancel");
        assertEquals(orderNum, cancels.get(cancels.size() - 1).get("orderNum"));
        assertEquals(orderNum, cancels.get(cancels.size() - 2).get("orderNum"));
        assertEquals(lists, requests("/order/list").size());
        assertEquals(1, rows(stale, R.id.myorder_imlistView));
    }

    /** The detail page, opened from the list, shows the order's parts and its buttons. */
    @Test
    public void detailShowsTheOrdersParts() {
        signIn("13811000013");
        addContacts("李三", "13911119999", "110101199001018901");
        String orderNum = placeOrder("李三");
        final TrainOnMyOrderActivity orders = open(TrainOnMyOrderActivity.class, new Intent());
        waitFor("order listed", () -> rows(orders, R.id.myorder_imlistView) == 1);
        row(orders, R.id.myorder_imlistView, 0).findViewById(R.id.imcom_item_detailBtn).performClick();
        final OrderDetailActivity detail = open(OrderDetailActivity.class, started(orders, OrderDetailActivity.class));
        waitFor("detail", () -> "待付款".equals(text(detail, R.id.order_status_tv)));

        assertEquals("请尽快完成支付", text(detail, R.id.order_warm_prompt_tv));
        assertEquals(OrderTestSupport.GOODS_NAME, text(detail, R.id.order_commodity_title_tv));
        // the total the order screen sent: 99 less the 5 of the coupon
        assertEquals("[订单号：" + orderNum + ", 数量：1, 总价：94.00元]", lines(detail, R.id.order_info_first_layout).toString());
        assertEquals("[联系人：李三]", lines(detail, R.id.order_info_second_layout).toString());
        assertEquals("取消订单", text(detail, R.id.order_refund_bt));
        detail.findViewById(R.id.order_buy_again_bt).performClick(); // 立即支付
        assertEquals(orderNum, started(detail, WXPayEntryActivity.class).getStringExtra("orderNum"));
    }

    /** An order with no ticket holders (gold) has an empty part: it is hidden, the rest shown. */
    @Test
    public void emptyPartIsHidden() {
        signIn("13811000014");
        Intent recharge = new Intent(); // as the home page's gold button opens it
        recharge.putExtra("pageto", "main");
        recharge.putExtra("accountGold", "0");
        final GoldRechargeActivity gold = open(GoldRechargeActivity.class, recharge);
        final ListView prices = (ListView) gold.findViewById(R.id.goldrecharge_pricelistview);
        waitFor("gold prices", () -> prices.getAdapter() != null && prices.getAdapter().getCount() > 0);
        prices.performItemClick(prices.getAdapter().getView(0, null, prices), 0, 0);
        String orderNum = started(gold, WXPayEntryActivity.class).getStringExtra("orderNum");

        Intent show = new Intent(); // as the order list's detail button opens it
        show.putExtra("orderNum", orderNum);
        show.putExtra("userGuid", OrderTestSupport.prefs().getString("guid", ""));
        final OrderDetailActivity detail = open(OrderDetailActivity.class, show);
        waitFor("detail", () -> "待付款".equals(text(detail, R.id.order_status_tv)));
        assertEquals("金币充值", text(detail, R.id.order_commodity_title_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_info_first_layout).getVisibility());
        assertEquals(3, ((LinearLayout) detail.findViewById(R.id.order_info_first_layout)).getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.order_info_second_layout).getVisibility());
    }

    /** The refund form sends the order, the kind and the reason to the portal. */
    @Test
    public void refundRequestReachesThePortal() {
        signIn("13811000015");
        addContacts("周四", "13911110000", "110101199001019012");
        String orderNum = placeOrder("周四");
        Intent form = new Intent(); // as the detail page's refund button opens it
        form.putExtra("orderNum", orderNum);
        final ApplyForRefundActivity refund = open(ApplyForRefundActivity.class, form);
        refund.findViewById(R.id.refund_type_tv).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        kinds.findViewById(R.id.refund_all_money_tv).performClick();
        assertEquals("退全款", text(refund, R.id.refund_type_tv));
        type(refund, R.id.refund_explain_et, "行程有变");
        tap(refund, "提交");

        // the order is unpaid, so the portal turns the request down and the form stays open
        waitFor("portal's answer", () -> "提交失败，请重试！".equals(lastToast()));
        Map<String, String> sent = last(requests("/order/refund"));
        assertEquals(orderNum, sent.get("ordernum"));
        assertEquals("1", sent.get("refundType"));
        assertEquals("行程有变", sent.get("detail"));
        assertEquals(OrderTestSupport.prefs().getString("guid", ""), sent.get("username"));
        assertFalse(refund.isFinishing());
    }

    /** The orders a tab's list shows (its pull-to-refresh header not counted). */
    private static int rows(TrainOnMyOrderActivity a, int list) {
        ListView l = (ListView) a.findViewById(list);
        return l.getAdapter() == null || l.getVisibility() != View.VISIBLE ? -1 : orders(l).getCount();
    }

    private static View row(TrainOnMyOrderActivity a, int list, int position) {
        ListView l = (ListView) a.findViewById(list);
        return orders(l).getView(position, null, l);
    }

    private static ListAdapter orders(ListView l) {
        ListAdapter ad = l.getAdapter();
        return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
    }

    /** The order number behind a row (the adapters keep them in the screen's lists). */
    private static String order(TrainOnMyOrderActivity a, int list, int position) {
        return (list == R.id.myorder_imlistView ? TrainOnMyOrderActivity.imcompleteList : TrainOnMyOrderActivity.historyList)
                .get(position).get("orderNum");
    }

    /** Taps the row's cancel button and confirms in the dialog it opens. */
    private static void cancelRow(TrainOnMyOrderActivity a, int position) {
        row(a, R.id.myorder_imlistView, position).findViewById(R.id.imcom_item_cancleBtnTV).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否取消该订单", ((TextView) confirm.findViewById(R.id.dialogs_btn_Message_show)).getText().toString());
        confirm.findViewById(R.id.dialogs_btn_cancel_show).performClick(); // labelled 确定
        assertTrue(!confirm.isShowing());
    }

    private static List<String> lines(OrderDetailActivity a, int layout) {
        LinearLayout l = (LinearLayout) a.findViewById(layout);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < l.getChildCount(); i++) {
            out.add(((TextView) l.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static Map<String, String> last(List<Map<String, String>> l) {
        return l.get(l.size() - 1);
    }
}
