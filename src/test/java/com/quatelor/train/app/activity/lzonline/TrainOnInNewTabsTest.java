/*
 * Tests TrainOnInNewActivity and its three tabs with the LzHomeSupport helpers. Before each test
 * the portal starts and the device joins the train Wi-Fi. Homes are built through home(), and the
 * tests idle the main looper or wait for portal answers. Assertions read the fragment manager for
 * the visible tab, a flattened string of the view tree's texts, and the requests the portal
 * recorded. Several tests send messages to the home fragment's mHandler to play a portal answer
 * directly.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.app;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.drainStarted;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.joinTrainWifi;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.runFor;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.setPassword;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.signIn;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.started;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.startedNow;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.target;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.userinfo;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import portal.PortalServer;

/**
 * The train-online home (TrainOnInNewActivity) and its three tabs: the home page (banner,
 * shortcuts, sections, daily ad dialog), the service page (tiles, city choice) and the me page
 * (profile, rebates, coupons, orders); with the slips mended there: the failed dialog-ad request
 * read as a banner tick, the chosen city that reloaded nothing, the coupon and store buttons
 * that had no listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainOnInNewTabsTest {

    @Before
    public void setUp() {
        TestPortal.start();
        joinTrainWifi();
    }

    /**
     * setup() runs create, start and resume; idling once more lets the work they posted run before
     * the test reads any views.
     */
    private static TrainOnInNewActivity home(Intent intent) {
        TrainOnInNewActivity a = Robolectric.buildActivity(TrainOnInNewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static TrainOnInNewActivity home() {
        return home(new Intent(app(), TrainOnInNewActivity.class));
    }

    /** The tab fragment of this type is added and shown, the others hidden. */
    private static boolean shows(Activity a, Class<? extends Fragment> tab) {
        // Any other fragment that is not hidden makes this false at once; otherwise the result is
        // whether the last fragment of the given type is added and not hidden.
        boolean shown = false;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                shown = f.isAdded() && !f.isHidden();
            } else if (!f.isHidden()) {
                return false;
            }
        }
        return shown;
    }

    /**
     * Appends each TextView's text followed by '|', depth-first in child order, hidden views
     * included; for example, four shortcut labels give "电影|音乐|游戏|发现|".
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /**
     * Returns the first TextView, depth-first, whose text equals the given string exactly, or
     * null; visibility is not checked.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void homeSwitchesBetweenItsThreeTabs() {
        // After each tab button the looper is idled, so the fragment transaction commits before
        // shows() reads the manager.
        TrainOnInNewActivity a = home();
        assertTrue(shows(a, TrainOnMainNewFragment.class));
        a.findViewById(R.id.trainonnew_main_serviceBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a, TrainOnServiceNewFragment.class));
        a.findViewById(R.id.trainonnew_main_meBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a, TrainOnMeNewFragment.class));
        // The selected tab's label must use the trainonnew_tab_text_sel color.
        assertEquals(a.getResources().getColor(R.color.trainonnew_tab_text_sel),
                ((TextView) a.findViewById(R.id.trainonnew_main_meTV)).getCurrentTextColor());
        a.findViewById(R.id.trainonnew_main_mainBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a, TrainOnMainNewFragment.class));
    }

    @Test
    public void homeLogsInAgainWithTheStoredPhoneAndPassword() {
        signIn("13910000001");
        // setPassword returns the session id that was in place before; the new home must log in
        // again with the stored phone and password, so sId must change and must not be empty.
        String before = setPassword("13910000001", "abc123");
        home();
        waitUntil("a new session", () -> !before.equals(userinfo().getString("sId", ""))
                && !"".equals(userinfo().getString("sId", "")));
    }

    @Test
    public void homeOpensTheFindPostOrTheMeTabItsStarterNames() {
        // With findid and actionpage set, the home starts the comment screen and copies findid
        // into its "id" extra and actionpage unchanged.
        home(new Intent(app(), TrainOnInNewActivity.class).putExtra("findid", "3").putExtra("actionpage", "ads"));
        Intent post = started();
        assertEquals(TrainOnlineCommentActivity.class.getName(), target(post));
        assertEquals("3", post.getStringExtra("id"));
        assertEquals("ads", post.getStringExtra("actionpage"));

        // With whereFrom naming the system-message page, the home opens on the me tab.
        TrainOnInNewActivity a = home(new Intent(app(), TrainOnInNewActivity.class).putExtra("whereFrom", "SysMsgDetailActivity"));
        assertTrue(shows(a, TrainOnMeNewFragment.class));
    }

    @Test
    public void homePageShowsBannerShortcutsAndSectionsFromThePortal() {
        TrainOnInNewActivity a = home();
        ViewPager banner = (ViewPager) a.findViewById(R.id.mainpager_viewpager);
        // The banner is awaited until its adapter holds two pages, and the shortcut row until it
        // holds four items.
        waitUntil("banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        LinearLayout shortcuts = (LinearLayout) a.findViewById(R.id.trmain_type_contentLayout);
        waitUntil("shortcuts", () -> shortcuts.getChildCount() == 4);
        assertEquals("电影|音乐|游戏|发现|", texts(shortcuts));
        View content = a.findViewById(R.id.mainnew_conentLayout);
        waitUntil("sections", () -> texts(content).contains("热门影视"));
        for (String section : new String[] {"趣味发现", "沿途旅游", "精品游戏"}) {
            assertTrue(section, texts(content).contains(section));
        }
        // Clears the starts recorded so far, so each startedNow() below returns the start caused
        // by the tap just before it.
        drainStarted();
        // Each tap opens its kind's screen: 电影 the movie list, a movie the player, a trip the travel list.
        ((View) findText(shortcuts, "电影").getParent()).performClick();
        // The tap goes to the parent of the 电影 label, since that container holds the click; the
        // movie list opens at /movie/index.
        Intent movies = startedNow();
        assertEquals(TrainOnlineListActivity.class.getName(), target(movies));
        assertEquals("/movie/index", movies.getStringExtra("URL"));
        // The list page's movie link (its bridge's downLE) opens that movie.
        TrainOnlineListActivity list = Robolectric.buildActivity(TrainOnlineListActivity.class, movies).setup().get();
        ((TrainOnlineListJsBridge) shadowOf((WebView) list.findViewById(R.id.list_webview)).getJavascriptInterface("jsbridge")).downLE("2");
        // Calling downLE("2") on the "jsbridge" interface does what the page's script would do;
        // the player gets movieid as an int, 2.
        Intent movie = startedNow();
        assertEquals(TrainOnlinePlayMoviesActivity.class.getName(), target(movie));
        assertEquals(2, movie.getIntExtra("movieid", -1));
        ((View) findText(content, "示例电影一").getParent().getParent()).performClick();
        // A movie item is tapped through its title's grandparent, and the player opens with
        // movieid 1.
        assertEquals(1, startedNow().getIntExtra("movieid", -1));
        ((View) findText(content, "古镇半日游").getParent()).performClick();
        assertEquals(TravelSuggestActivity.class.getName(), target(startedNow()));
    }

    @Test
    public void dailyAdDialogShowsOnceADayAndItsTapOpensTheAd() {
        TrainOnInNewActivity a = home();
        waitUntil("ad dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When the dialog shows, today's date as yyyy-MM-dd is stored under "mainads"; a later
        // home compares against it to show the dialog at most once a day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), userinfo().getString("mainads", ""));
        drainStarted();
        // The portal's dialog ad: action_type 2 (a movie), action_id 3.
        dialog.getWindow().findViewById(R.id.main_ads_dialogIV).performClick();
        assertFalse(dialog.isShowing());
        Intent next = startedNow();
        assertEquals(TrainOnlinePlayMoviesActivity.class.getName(), target(next));
        assertEquals(3, next.getIntExtra("movieid", -1));

        // The count is taken before a second home opens; that home waits for its banner and 500 ms
        // more, and must add no shown dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        TrainOnInNewActivity again = home();
        ViewPager banner = (ViewPager) again.findViewById(R.id.mainpager_viewpager);
        waitUntil("banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        runFor(500);
        assertEquals("the ad dialog came twice the same day", shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Counts occurrences by splitting with limit -1, which keeps empty trailing parts; for
     * example, "a|b|a|" split on "a" gives "", "|b|" and "|", three parts, so two occurrences. The
     * part is read as a regex.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    /**
     * Returns the first TrainOnMainNewFragment the manager holds, or null.
     */
    private static TrainOnMainNewFragment homePage(Activity a) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof TrainOnMainNewFragment) {
                return (TrainOnMainNewFragment) f;
            }
        }
        return null;
    }

    /** Mended: while the banner is missing each return to the home asks anew; the answers added every shortcut and section again, and the banner's rebuild crashed. */
    @Test
    public void homeAskedAgainShowsEachShortcutAndSectionOnce() {
        TrainOnInNewActivity a = home();
        View content = a.findViewById(R.id.mainnew_conentLayout);
        waitUntil("sections", () -> texts(content).contains("正在直播"));
        // Requests are counted before getData is called again, and the test waits for at least
        // three new /api/mainindex requests; after that, each shortcut and each section must still
        // appear exactly once.
        int asked = PortalServer.requests("/api/mainindex").size();
        homePage(a).getData(); // what onResume does while no banner has come
        waitUntil("the answers again", () -> PortalServer.requests("/api/mainindex").size() >= asked + 3);
        runFor(1000);
        assertEquals(4, ((LinearLayout) a.findViewById(R.id.trmain_type_contentLayout)).getChildCount());
        for (String section : new String[] {"趣味发现", "沿途旅游", "热门影视", "精品游戏", "正在直播"}) {
            assertEquals(section, 1, count(texts(content), section));
        }
    }

    /** Mended: each live section's items indexed the last section's list, so a paid room checked another room. */
    @Test
    public void paidRoomInTheFirstOfTwoLiveSectionsIsCheckedForItself() {
        signIn("13910000027");
        TrainOnInNewActivity a = home();
        View content = a.findViewById(R.id.mainnew_conentLayout);
        waitUntil("sections", () -> texts(content).contains("正在直播"));
        // The free room is derived from the paid one by string replacement. "\"2\"" becomes
        // "\"1\"", which changes id and gid; sid 1002 becomes 1001; the name changes; and is_pay
        // goes from 1 to 0. pnum "45" and price "10" stay unchanged.
        String paid = "{\"id\":\"2\",\"sid\":\"1002\",\"gid\":\"2\",\"adname\":\"付费直播间\",\"aname\":\"付费直播间\",\"img\":\"\","
                + "\"imgurl\":\"\",\"style\":\"1\",\"category_id\":\"1\",\"pnum\":\"45\",\"is_live\":\"1\",\"is_pay\":\"1\",\"price\":\"10\"}";
        String free = paid.replace("\"2\"", "\"1\"").replace("1002", "1001").replace("付费直播间", "免费直播间")
                .replace("\"is_pay\":\"1\"", "\"is_pay\":\"0\"");
        // the portal's content answer (message 7) with two live sections
        homePage(a).mHandler.obtainMessage(7, "{\"status\":1,\"data\":[{\"type\":\"5\",\"sortname\":\"付费直播\",\"data\":[" + paid
                + "]},{\"type\":\"5\",\"sortname\":\"免费直播\",\"data\":[" + free + "]}]}").sendToTarget();
        // Idling lets mHandler take message 7 and build both live sections before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        int asked = PortalServer.requests("/live/checkpay").size();
        ((View) findText(content, "付费直播间").getParent().getParent()).performClick();
        waitUntil("the pay check", () -> PortalServer.requests("/live/checkpay").size() > asked);
        // The pay check must name sid 1002, the room that was tapped, and not 1001 from the later,
        // free section.
        assertEquals("1002", PortalServer.requests("/live/checkpay").get(asked).get("sid"));
    }

    /** Mended: each resume started another 60 s traffic-check chain, and the chains outlived the home. */
    @Test
    public void trafficCheckRepeatsOnceAMinuteAndStopsWithTheHome() {
        signIn("13910000028");
        // Counts are relative to the requests already recorded. Setup adds one check and each of
        // the two pause-resume cycles adds one more, for three in all; only one further check may
        // come a minute later.
        int before = PortalServer.requests("/api/checkflow").size();
        ActivityController<TrainOnInNewActivity> c = Robolectric.buildActivity(TrainOnInNewActivity.class,
                new Intent(app(), TrainOnInNewActivity.class)).setup();
        waitUntil("the traffic check", () -> PortalServer.requests("/api/checkflow").size() == before + 1);
        c.pause().resume();
        c.pause().resume();
        waitUntil("a check for each resume", () -> PortalServer.requests("/api/checkflow").size() == before + 3);
        runFor(500); // their answers: plenty left (100), so each asks again in a minute
        // idleFor moves the main looper's clock forward 61 s, which runs any check posted for one
        // minute later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        runFor(1000);
        assertEquals(before + 4, PortalServer.requests("/api/checkflow").size());
        // After destroy, another 61 s must bring no new /api/checkflow request.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        runFor(1000);
        assertEquals(before + 4, PortalServer.requests("/api/checkflow").size());
    }

    /** Mended: the failed dialog-ad request posted the banner's tick (11) before any banner existed: a crash. */
    @Test
    public void homePageSurvivesAPortalThatCannotBeReached() throws Exception {
        // withPortalDown runs the block while the portal cannot be reached; the banner's parent
        // stays GONE and the home does not finish.
        LzHomeSupport.withPortalDown(() -> {
            TrainOnInNewActivity a = home();
            runFor(1500);
            assertEquals(View.GONE, ((View) a.findViewById(R.id.mainpager_viewpager).getParent()).getVisibility());
            assertFalse(a.isFinishing());
            // Mended: a first banner reply (message 1) that lists nothing refreshed an adapter never built.
            homePage(a).mHandler.obtainMessage(1, "{\"status\":1,\"data\":[]}").sendToTarget();
            // Idling lets the handler take the empty banner reply, and the home must still not be
            // finishing.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.isFinishing());
        });
    }

    @Test
    public void serviceTabShowsTilesAndTheChosenCitysPage() {
        TrainOnInNewActivity a = home();
        a.findViewById(R.id.trainonnew_main_serviceBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout tabs = (LinearLayout) a.findViewById(R.id.servicenew_tabLayout);
        // The service tab is awaited until it shows two tab labels; the travel area holds three
        // tiles.
        waitUntil("service tiles", () -> tabs.getChildCount() == 2);
        assertEquals("出行服务|生活服务|", texts(tabs));
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.servicnew_traveLayout)).getChildCount());
        drainStarted();
        // 列车时刻 (the first tab's first tile) and a trip open their pages.
        ((ViewGroup) a.findViewById(1000)).getChildAt(0).performClick();
        // The container is looked up by the literal id 1000, not by an R.id; its first child opens
        // the list screen at /train/timetable.
        Intent times = startedNow();
        assertEquals(TrainOnlineListActivity.class.getName(), target(times));
        assertEquals("/train/timetable", times.getStringExtra("URL"));
        ((ViewGroup) a.findViewById(R.id.servicnew_traveLayout)).getChildAt(0).performClick();
        // The first travel tile opens the goods detail URL for product 1.
        assertEquals("/goods/detail?id=1", startedNow().getStringExtra("URL"));

        a.findViewById(R.id.service_cityBtn).performClick();
        Intent choose = startedNow();
        assertEquals(TrainOnChooseCityActivity.class.getName(), target(choose));
        // The city screen is built from the captured Intent; choosing 乙镇 finishes it.
        Activity city = Robolectric.buildActivity(TrainOnChooseCityActivity.class, choose).setup().get();
        waitUntil("city list", () -> findText(city.findViewById(R.id.trcity_fastLayout), "乙镇") != null);
        ((View) findText(city.findViewById(R.id.trcity_fastLayout), "乙镇").getParent()).performClick();

        // After the choice, the service tab must load that city's page (title 乙镇旅游), show the
        // city's name, and keep exactly two tab labels.
        assertTrue(city.isFinishing());
        TextView travelTitle = (TextView) a.findViewById(R.id.servicnew_traveTV);
        // Mended: the chosen city was stored, but its page was never asked for.
        waitUntil("the city's page", () -> "乙镇旅游".contentEquals(travelTitle.getText()));
        assertEquals("乙镇", ((TextView) a.findViewById(R.id.service_cityTV)).getText().toString());
        assertEquals(2, tabs.getChildCount());
    }

    @Test
    public void meTabShowsTheSignedInProfileAndOpensItsScreens() {
        TrainOnInNewActivity a = home();
        a.findViewById(R.id.trainonnew_main_meBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) a.findViewById(R.id.trme_nameTV);
        // Before sign-in, the me tab must not yet show the member's name.
        assertNotEquals("用户0002", name.getText().toString());

        signIn("13910000002");
        // The open me tab picks up the sign-in without a reopen and then shows 0 points.
        waitUntil("profile", () -> "用户0002".contentEquals(name.getText()));
        assertEquals("积分：0", ((TextView) a.findViewById(R.id.trme_mypointTV)).getText().toString());
        drainStarted();

        a.findViewById(R.id.mine_myrebateBtn).performClick();
        Intent rebates = startedNow();
        assertEquals(TrainOnlineMyRebateActivity.class.getName(), target(rebates));
        // The rebate screen is started with dataStatus 0.
        assertEquals(0, rebates.getIntExtra("dataStatus", -1));
        a.findViewById(R.id.trme_orderBtn).performClick();
        assertEquals(TrainOnMyOrderActivity.class.getName(), target(startedNow()));
        // Mended: these two buttons had no listener.
        a.findViewById(R.id.trainon_mine_couponBtn).performClick();
        Intent coupons = startedNow();
        assertEquals(TrainOnlineListActivity.class.getName(), target(coupons));
        // The coupon list opens at a relative URL that carries the signed-in phone number as
        // username.
        assertEquals("my/coupon?username=13910000002", coupons.getStringExtra("URL"));
        a.findViewById(R.id.mine_storeBtn).performClick();
        // The store button must start TrainOnStoreManagerActivity.
        assertEquals(TrainOnStoreManagerActivity.class.getName(), target(startedNow()));
    }
}
