/*
 * Robolectric tests that drive the booking screens and then check both what the screens show and
 * what reached the portal. Each test signs in with its own phone number through OrderTestSupport,
 * often adds contacts, opens TrainOnlineOrderEditActivity, and follows each started intent into
 * the select, add or payment screen with open(started(...)). Portal traffic is read back through
 * requests(path), a list of parameter maps in call order, so its last element is the newest call.
 * Loads that finish later are awaited with waitFor conditions instead of being read at once.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.addContacts;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.buyIntent;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.open;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.openOrderEdit;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.requests;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.signIn;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.started;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.text;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.type;
import static com.quatelor.train.app.activity.lzonline.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.quatelor.train.app.R;
import com.quatelor.train.app.view.MyDatePicker;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Booking a product: the order screen (count, trip date, ticket holders, coupon, making the
 * order), choosing ticket holders and adding one, against the stand-in portal.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderBookingTest {

    /** A contact added from the select screen reaches the portal and shows in both lists. */
    @Test
    public void addedContactReachesThePortalAndTheLists() {
        signIn("13811000001");
        final TrainOnlineOrderEditActivity edit = open(TrainOnlineOrderEditActivity.class, buyIntent());
        // The member has no contacts yet, so the holder field is expected to show the 添加取票人 prompt
        // once the contact load is done.
        waitFor("empty holder list", () -> "添加取票人".equals(text(edit, R.id.person_select_tv)));

        edit.findViewById(R.id.person_select_tv).performClick();
        SelectPersonActivity select = open(SelectPersonActivity.class, started(edit, SelectPersonActivity.class));
        select.findViewById(R.id.add_person_tv).performClick();
        AddPersonActivity add = open(AddPersonActivity.class, started(select, AddPersonActivity.class));
        type(add, R.id.person_name_et, "张三");
        type(add, R.id.phone_number_et, "13911112222");
        type(add, R.id.id_number_et, "110101199001011234");
        // The test then waits on the edit screen rather than the add screen: the name appearing in
        // person_select_tv shows the contact went through the select screen back to the order.
        add.findViewById(R.id.sureLayout).performClick();

        waitFor("holder shown on the order", () -> "张三".equals(text(edit, R.id.person_select_tv)));
        // The last map of /person/add is the newest add, the one this test just made.
        Map<String, String> sent = requests("/person/add").get(requests("/person/add").size() - 1);
        assertEquals("张三", sent.get("ticketGetterName"));
        assertEquals("13911112222", sent.get("phone"));
        assertEquals("110101199001011234", sent.get("papersNum"));
        // The member started with no contacts, so the select list holds exactly the one just
        // added.
        assertEquals(1, ((ListView) select.findViewById(R.id.persons_info_listview)).getAdapter().getCount());
        assertTrue(add.isFinishing());
    }

    /** Ticking a second holder and confirming shows both on the order; back drops a change. */
    @Test
    public void selectScreenConfirmKeepsAndBackDropsTheChoice() {
        signIn("13811000002");
        addContacts("甲", "13911113333", "110101199001012345", "乙", "13911114444", "110101199001013456");
        // Built with a controller instead of open so the test can later pause and resume the edit
        // screen; the buy intent is given the edit screen as its target class.
        ActivityController<TrainOnlineOrderEditActivity> ec = Robolectric
                .buildActivity(TrainOnlineOrderEditActivity.class, buyIntent().setClass(OrderTestSupport.app(), TrainOnlineOrderEditActivity.class))
                .setup();
        final TrainOnlineOrderEditActivity edit = ec.get();
        // With two contacts present, the first one, 甲, is preselected.
        waitFor("default holder", () -> "甲".equals(text(edit, R.id.person_select_tv)));

        SelectPersonActivity select = openSelect(edit);
        tickRow(select, 1);
        select.findViewById(R.id.sureLayout).performClick();
        assertTrue(select.isFinishing());
        // The edit screen is paused and resumed, as on returning from the select screen, before
        // its holder field is read.
        ec.pause().resume();
        assertEquals("甲,乙", text(edit, R.id.person_select_tv));

        select = openSelect(edit);
        tickRow(select, 1);
        // Ticking row 1 again would drop 乙, but back discards that change, so the field still
        // reads 甲,乙.
        select.onBackPressed();
        ec.pause().resume();
        assertEquals("甲,乙", text(edit, R.id.person_select_tv));
    }

    /** Count, trip date and holder go into the order the portal makes; payment opens with it. */
    @Test
    public void orderIsMadeAtThePortalAndPaymentOpens() throws Exception {
        signIn("13811000003");
        addContacts("王五", "13911115555", "110101199001014567");
        final TrainOnlineOrderEditActivity edit = openOrderEdit("王五");
        edit.findViewById(R.id.add_order_count_btn).performClick();
        assertEquals("2", text(edit, R.id.order_count_et));
        // Two at 99 each make 198; the 满100减15 coupon takes 15 off, giving 183.00.
        waitFor("coupon for two", () -> "183.00".equals(text(edit, R.id.total_price)));

        edit.findViewById(R.id.trip_time_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        MyDatePicker date = (MyDatePicker) picker.findViewById(R.id.datepicker_layout);
        // Child 0 of the date picker is the year wheel, so one step forward means the same day a
        // year later.
        spin((NumberPicker) date.getChildAt(0)); // a year later
        picker.findViewById(R.id.sure_tv).performClick();
        Calendar trip = Calendar.getInstance();
        trip.add(Calendar.YEAR, 1);
        String day = new SimpleDateFormat("yyyy年MM月dd日").format(trip.getTime());
        // Only the prefix is compared, as the field may carry more after the day; the first
        // argument prints the actual text on failure.
        assertTrue(text(edit, R.id.trip_time_tv), text(edit, R.id.trip_time_tv).startsWith(day));

        edit.findViewById(R.id.submit_order_btn).performClick();
        Intent pay = started(edit, WXPayEntryActivity.class);
        List<Map<String, String>> made = requests("/order/make");
        Map<String, String> order = made.get(made.size() - 1);
        assertEquals("1", order.get("goodsId"));
        assertEquals("2", order.get("goodsNum"));
        assertEquals(contactId("王五"), order.get("ticketId"));
        // goingTime is expected as whole seconds: the day string parses to midnight in the default
        // time zone, and the milliseconds are divided by 1000.
        long seconds = new SimpleDateFormat("yyyy年MM月dd日").parse(day).getTime() / 1000;
        assertEquals(String.valueOf(seconds), order.get("goingTime"));
        assertTrue(pay.getStringExtra("orderNum").startsWith("LZ"));
        assertEquals("沿线景点一日游", pay.getStringExtra("productName"));
        assertEquals("183.00", pay.getStringExtra("prices"));
    }

    /** The coupon comes off the subtotal of the current count (it used to replace the total). */
    @Test
    public void payableTotalIsTheSubtotalLessTheCoupon() {
        signIn("13811000004");
        addContacts("赵六", "13911116666", "110101199001015678");
        final TrainOnlineOrderEditActivity edit = openOrderEdit("赵六");
        // One at 99 with the 满50减5 coupon gives 94.00.
        waitFor("99 less 5", () -> "94.00".equals(text(edit, R.id.total_price)));
        assertEquals("满50减5", text(edit, R.id.order_coupon_nametv));

        edit.findViewById(R.id.add_order_count_btn).performClick();
        // Two at 99 make 198, which reaches the 满100减15 coupon, giving 183.00.
        waitFor("198 less 15", () -> "183.00".equals(text(edit, R.id.total_price)));
        assertEquals("满100减15", text(edit, R.id.order_coupon_nametv));

        edit.findViewById(R.id.lessen_order_count_btn).performClick();
        // Back at one the coupon changes back, so the total returns to 94.00.
        waitFor("back to 99 less 5", () -> "94.00".equals(text(edit, R.id.total_price)));
    }

    private static SelectPersonActivity openSelect(TrainOnlineOrderEditActivity edit) {
        edit.findViewById(R.id.person_select_tv).performClick();
        return open(SelectPersonActivity.class, started(edit, SelectPersonActivity.class));
    }

    /** Taps the tick of a row of the holder list. */
    private static void tickRow(SelectPersonActivity select, int row) {
        ListView list = (ListView) select.findViewById(R.id.persons_info_listview);
        // getChildAt indexes the rows laid out on screen, not adapter positions; with two contacts
        // both rows are laid out.
        list.getChildAt(row).findViewById(R.id.is_selected_iv).performClick();
    }

    /** Turns the wheel one step forward, as a flick does (the wheel reports it to its listener). */
    private static void spin(NumberPicker wheel) {
        // setValueInternal with true is a hidden NumberPicker method, called by reflection so the
        // value-change listener fires, which the public setValue does not trigger.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, wheel.getValue() + 1), ClassParameter.from(boolean.class, true));
    }

    /** The portal's id of the member's contact, as its contact list gives it to the app. */
    private static String contactId(String name) {
        // Searches the static contact list the edit screen keeps; the ticketId sent to the portal
        // is expected to equal the matching contact's user id as a string.
        for (com.quatelor.train.app.pojo.Person p : TrainOnlineOrderEditActivity.list) {
            if (name.equals(p.getName())) {
                return String.valueOf(p.getUserId());
            }
        }
        // A missing name fails the test with that name rather than letting a null reach the
        // assertion.
        throw new AssertionError("no contact " + name);
    }
}
