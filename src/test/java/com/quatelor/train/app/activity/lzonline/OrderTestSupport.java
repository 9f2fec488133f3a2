package com.quatelor.train.app.activity.lzonline;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Shared steps of the order and payment screen tests (this package and wxapi): signing in, adding
 * a ticket holder and booking a product through the app's own screens, against the stand-in
 * portal.
 */
public final class OrderTestSupport {

    /** Product 1 of the portal's catalogue: 99 (was 129); coupons 满50减5 and 满100减15 apply. */
    public static final String GOODS_ID = "1";
    public static final String GOODS_NAME = "沿线景点一日游";

    private OrderTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(30);
            } catch (Exception e) {
                // what the condition reads is not there yet
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts, resumes and shows the screen. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(app(), type);
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The next start of a screen of this type (others started meanwhile are passed over). */
    public static Intent started(final Activity from, final Class<?> type) {
        final Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view that shows this label (buttons that the layout wires by android:onClick). */
    public static void tap(Activity a, String label) {
        View v = withText(a.getWindow().getDecorView(), label);
        if (v == null) {
            throw new AssertionError("no view labelled " + label);
        }
        v.performClick();
    }

    private static View withText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /** The requests the portal received so far at a path ending with pathEnd. */
    public static List<Map<String, String>> requests(String pathEnd) {
        return PortalServer.requests(pathEnd);
    }

    /** Starts the portal and signs the phone in with an SMS code on the SMS login screen. */
    public static void signIn(final String phone) {
        TestPortal.start();
        TrainOnlineSmsLoginActivity a = open(TrainOnlineSmsLoginActivity.class, new Intent());
        type(a, R.id.trainonline_smslphoneET, phone);
        final String before = PortalServer.state().lastSmsCode(phone);
        a.findViewById(R.id.trainonline_smslCodeBtn).performClick();
        waitFor("SMS code", () -> {
            String c = PortalServer.state().lastSmsCode(phone);
            return c != null && !c.equals(before);
        });
        type(a, R.id.trainonline_smslpwdET, PortalServer.state().lastSmsCode(phone));
        a.findViewById(R.id.trainonline_smslBtn).performClick();
        waitFor("session", () -> !prefs().getString("sId", "").isEmpty() && !prefs().getString("guid", "").isEmpty());
    }

    /**
     * Adds ticket holders (name, phone, ID number, ...) for a member who has none yet, the way a
     * user does: order screen, "choose holders", "add".
     */
    public static void addContacts(String... fields) {
        final TrainOnlineOrderEditActivity edit = open(TrainOnlineOrderEditActivity.class, buyIntent());
        waitFor("empty holder list", () -> "添加取票人".equals(text(edit, R.id.person_select_tv)));
        edit.findViewById(R.id.person_select_tv).performClick();
        SelectPersonActivity select = open(SelectPersonActivity.class, started(edit, SelectPersonActivity.class));
        for (int i = 0; i < fields.length; i += 3) {
            final int before = requests("/person/add").size();
            select.findViewById(R.id.add_person_tv).performClick();
            final AddPersonActivity add = open(AddPersonActivity.class, started(select, AddPersonActivity.class));
            type(add, R.id.person_name_et, fields[i]);
            type(add, R.id.phone_number_et, fields[i + 1]);
            type(add, R.id.id_number_et, fields[i + 2]);
            add.findViewById(R.id.sureLayout).performClick();
            waitFor("contact saved", () -> requests("/person/add").size() > before && add.isFinishing());
        }
        select.finish();
        edit.finish();
    }

    /** The Intent that the goods page's buy() builds for product 1 (limit 5). */
    public static Intent buyIntent() {
        Intent intent = new Intent();
        intent.putExtra("title", GOODS_NAME);
        intent.putExtra("originalPrice", "129");
        intent.putExtra("price", "99");
        intent.putExtra("startTime", "2026-01-01");
        intent.putExtra("endTime", "2099-12-31");
        intent.putExtra("id", GOODS_ID);
        intent.putExtra("goodsType", "1");
        intent.putExtra("goodsDetail", "无");
        intent.putExtra("limit", "5");
        intent.putExtra("timeLabel", "出行日期");
        return intent;
    }

    /** Opens the order screen as buy() does and waits until the default ticket holder shows. */
    public static TrainOnlineOrderEditActivity openOrderEdit(final String holder) {
        final TrainOnlineOrderEditActivity edit = open(TrainOnlineOrderEditActivity.class, buyIntent());
        waitFor("ticket holders", () -> holder.equals(text(edit, R.id.person_select_tv)));
        waitFor("coupon", () -> edit.findViewById(R.id.order_coupon_layout).isShown());
        return edit;
    }

    /**
     * Books one unit of product 1 for the signed-in member (whose first contact is the default
     * ticket holder) and returns the Intent the order screen opens the payment screen with.
     */
    public static Intent placeOrderForPayment(String holder) {
        final TrainOnlineOrderEditActivity edit = openOrderEdit(holder);
        edit.findViewById(R.id.submit_order_btn).performClick();
        Intent pay = started(edit, WXPayEntryActivity.class);
        assertNotNull(pay.getStringExtra("orderNum"));
        return pay;
    }

    /** As placeOrderForPayment; returns the order number. */
    public static String placeOrder(String holder) {
        return placeOrderForPayment(holder).getStringExtra("orderNum");
    }
}
