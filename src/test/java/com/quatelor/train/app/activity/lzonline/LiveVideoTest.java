/*
 * Covers the live video screens (room list, room, end page and gold recharge) under Robolectric
 * against the test portal. Each test opens a screen with the intent its caller would send, waits
 * for the portal's data, then follows the chain of started activities, checking each intent and
 * building the next screen from it. find and payButton reach views with no fixed id path: the
 * first visible view of a type, and the pay button in a dialog that is still showing. The two
 * tests that sign in each use their own phone number.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.joinTrainWifi;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.nextStarted;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.signIn;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Live video: the room list with its category tabs, a room whose stream can't play (the
 * ijkplayer stand-in) ending on the stream-ended page, a paid replay that stays locked without
 * payment, and buying gold (price list, order number, WeChat pay, unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {

    /**
     * Reset in setUp for each test; used for intents and for the shadow that records started
     * activities.
     */
    private Application app;

    @Before
    public void setUp() {
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        joinTrainWifi();
    }

    /**
     * Searches depth first, parent before children, and returns the first match that is itself
     * VISIBLE; a hidden match is skipped, but its children are still searched. Ancestors'
     * visibility is not checked.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * getShownDialogs also lists dialogs that were shown and then dismissed, so only one still
     * showing counts; null until such a dialog contains the pay button.
     */
    private static View payButton() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            View b = d.isShowing() ? d.findViewById(R.id.livevideo_paydialog_Btn) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Opens the live list as the home page does and taps the first (free) room. */
    private Intent openFirstRoom(ActivityController<LiveVideoListActivity> c) {
        final LiveVideoListActivity a = c.get();
        // Idling the main looper after the six tabs appear runs what their setup posted, before
        // the search for the room grid starts.
        waitUntil("category tabs", () -> ((TabLayout) a.findViewById(R.id.livevideolist_tabs)).getTabCount() == 6);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final View root = a.getWindow().getDecorView();
        // The grid is searched again on each poll because it may not exist yet; a count above zero
        // means the rooms have arrived.
        waitUntil("rooms", () -> find(root, GridView.class) != null && find(root, GridView.class).getAdapter().getCount() > 0);
        GridView rooms = find(root, GridView.class);
        // Clicks the first room at position 0 with a freshly built row view, as a tap on the grid
        // would.
        rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
        // peek leaves the intent queued, so nextStarted can still take it.
        waitUntil("room opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted();
    }

    private ActivityController<LiveVideoListActivity> openList() {
        // The "service" value of actionpage is what the home page passes when it opens the list.
        return Robolectric.buildActivity(LiveVideoListActivity.class,
                new Intent(app, LiveVideoListActivity.class).putExtra("actionpage", "service")).setup();
    }

    @Test
    public void liveListShowsSixCategoriesAndOpensARoom() {
        ActivityController<LiveVideoListActivity> c = openList();
        Intent room = openFirstRoom(c);
        assertEquals(LiveVideoActivity.class.getName(), room.getComponent().getClassName());
        // The room's stream address and id both travel as String extras.
        assertEquals("http://hls.example/live/1001.m3u8", room.getStringExtra("url"));
        assertEquals("1", room.getStringExtra("id"));
        c.pause().stop().destroy();
    }

    @Test
    public void roomThatCannotPlayEndsOnTheEndPageWhereAPaidReplayStaysLocked() {
        signIn("13900000301");
        ActivityController<LiveVideoListActivity> list = openList();
        Intent room = openFirstRoom(list);
        ActivityController<LiveVideoActivity> c = Robolectric.buildActivity(LiveVideoActivity.class, room).setup();
        // the device makes the video surface; the stand-in player reports that it can't play
        SurfaceView surface = find(c.get().findViewById(R.id.video_view), SurfaceView.class);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        waitUntil("end page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent end = nextStarted();
        assertEquals(LiveVideoEndActivity.class.getName(), end.getComponent().getClassName());
        // getIntExtra gives -1 if the balance is missing or was put as a String, so 0 here proves
        // an int extra.
        assertEquals(0, end.getIntExtra("accountGold", -1)); // the balance travels as an int

        ActivityController<LiveVideoEndActivity> e = Robolectric.buildActivity(LiveVideoEndActivity.class, end).setup();
        final GridView replays = (GridView) e.get().findViewById(R.id.lvideoend_gridview);
        // The end page must list exactly 3 replays before one is tapped.
        waitUntil("replays", () -> replays.getAdapter() != null && replays.getAdapter().getCount() == 3);
        // room 2 costs 10 gold; this member has none
        replays.performItemClick(replays.getAdapter().getView(1, null, replays), 1, 1);
        waitUntil("pay dialog", () -> payButton() != null);
        // With no gold, the dialog's button leads to recharge, marked with pageto "liveend" so the
        // recharge page knows where it was opened from.
        payButton().performClick();
        Intent next = nextStarted();
        assertEquals(GoldRechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("liveend", next.getStringExtra("pageto"));
        MediaTestSupport.settle();
        // After pending work has settled, nothing else may have started: the paid room must not
        // open.
        assertNull("the paid room opened without payment", shadowOf(app).peekNextStartedActivity());
        e.pause().stop().destroy();
        list.pause().stop().destroy();
    }

    @Test
    public void goldPackagesGiveAnOrderThatWeChatPayLeavesUnpaid() {
        signIn("13900000302");
        // Here the balance is a String extra, and pageto "main" makes the flow layout visible; the
        // recharge test below passes no pageto, and there it stays hidden.
        Intent intent = new Intent(app, GoldRechargeActivity.class).putExtra("pageto", "main").putExtra("accountGold", "0");
        ActivityController<GoldRechargeActivity> c = Robolectric.buildActivity(GoldRechargeActivity.class, intent).setup();
        final GoldRechargeActivity a = c.get();
        final ListView prices = (ListView) a.findViewById(R.id.goldrecharge_pricelistview);
        waitUntil("price list", () -> prices.getAdapter() != null);
        assertEquals(3, prices.getAdapter().getCount());
        assertEquals("0", ((TextView) a.findViewById(R.id.gold_rechargelist_banlanceGoldTV)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.goldlist_flowLayout).getVisibility());

        // The second price (position 1) places an order, which must open the pay screen with an
        // order number and liveType "1".
        prices.performItemClick(prices.getAdapter().getView(1, null, prices), 1, 1);
        waitUntil("order", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pay = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertNotNull(pay.getStringExtra("orderNum"));
        assertEquals("1", pay.getStringExtra("liveType"));

        ActivityController<WXPayEntryActivity> p = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
        // The pay handler is called directly with no view; without a completed payment it must end
        // on PayFailActivity.
        p.get().wxPayClick(null);
        waitUntil("payment result", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PayFailActivity.class.getName(), nextStarted().getComponent().getClassName());
        p.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void rechargeOpenedWithoutAPageShowsThePrices() {
        // the gift window opens the recharge page with the balance only
        Intent intent = new Intent(app, GoldRechargeActivity.class).putExtra("accountGold", "5");
        ActivityController<GoldRechargeActivity> c = Robolectric.buildActivity(GoldRechargeActivity.class, intent).setup();
        final ListView prices = (ListView) c.get().findViewById(R.id.goldrecharge_pricelistview);
        waitUntil("price list", () -> prices.getAdapter() != null && prices.getAdapter().getCount() == 3);
        // Without a pageto the 3 prices still load, but the flow layout stays hidden.
        assertEquals(View.GONE, c.get().findViewById(R.id.goldlist_flowLayout).getVisibility());
        c.pause().stop().destroy();
    }
}
