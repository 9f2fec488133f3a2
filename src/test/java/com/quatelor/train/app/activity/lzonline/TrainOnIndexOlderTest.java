/*
 * Robolectric tests that build the older train-online index and its city, merchant,
 * code-validation and code-history screens, then check what they show once the portal started by
 * TestPortal answers. Each test first starts that portal and joins the train WiFi, so every screen
 * built afterwards can reach it. The private helpers read a TextView's text by id, or click a view
 * and then idle the main looper so that any work the click posted has run before the next
 * assertion. The offline find test points the http.proxyPort property at a port with no listener
 * and puts the old value back in a finally block.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.db.sqlite.dao.impl.FindItemDaoImp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/**
 * The older train-online index (TrainOnIndexActivity) with its four tabs, and the merchant and
 * city screens of the same generation, against the stand-in portal.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainOnIndexOlderTest {

    /**
     * Runs before every test; the portal has to be up before openIndex builds a screen.
     */
    @Before
    public void setUp() {
        TestPortal.start();
        LzHomeSupport.joinTrainWifi();
        // A new app process: the "mine" tab loads the stored user on its first showing.
        TrainOnMineFragment.loadState = 2;
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * first requests are already sent when this returns.
     */
    private static TrainOnIndexActivity openIndex() {
        return Robolectric.buildActivity(TrainOnIndexActivity.class).setup().get();
    }

    /**
     * Casts to TextView, so this throws if the id is missing from the layout or names a view of
     * another kind.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up from the window's decor view, so views anywhere in the screen's window are
     * found.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void tap(Activity screen, int id) {
        tap(screen.getWindow().getDecorView(), id);
    }

    /**
     * performClick runs the listener at once; idling the main looper then runs anything it posted,
     * such as a fragment switch, before the caller asserts.
     */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Titles of the rows the find list shows. */
    private static String findTitles(TrainOnIndexActivity index) {
        // The loop re-reads the adapter on each pass, so a list with no adapter yet gives ""
        // instead of throwing.
        ListView list = (ListView) index.findViewById(R.id.find_content_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for a new row (null convertView) and reads that row's title, so the
            // result follows the adapter's data and not the rows on screen.
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.find_item_titleTV);
            b.append(t.getText()).append(';');
        }
        // Three rows "a", "b", "c" give "a;b;c;". split(";") drops the trailing empty piece, so
        // the callers' length checks count rows.
        return b.toString();
    }

    // ------------------------------------------------------------------ the four tabs

    @Test
    public void serviceTabShowsTheTrainAndAdsFromThePortal() {
        final TrainOnIndexActivity index = openIndex();
        // The train info arrives asynchronously, so the station assertions run only after the
        // train number has appeared.
        waitUntil("train info", () -> "列车次 D1001".equals(text(index, R.id.sv_trainNumTV)));
        assertEquals("甲城站", text(index, R.id.sv_start_stationTV));
        assertEquals("丁市站", text(index, R.id.sv_locationEndTV));
        assertEquals("乙镇站", text(index, R.id.sv_next_stationTV));
        waitUntil("music ads", () -> "音乐推荐一".equals(text(index, R.id.sv_musicAdNTV1)));
        waitUntil("read ads", () -> "阅读推荐一".equals(text(index, R.id.sv_readAdsCTV1)));
        waitUntil("movie ads", () -> "电影推荐一".equals(text(index, R.id.sv_movieAdsCTV1)));
        waitUntil("game ads", () -> "游戏推荐一".equals(text(index, R.id.sv_gameAdsCTV1)));
    }

    @Test
    public void findTabShowsThePortalsTypesAndStoresItsItems() {
        final TrainOnIndexActivity index = openIndex();
        tap(index, R.id.trainon_main_findBtn);
        waitUntil("find types", () -> "景点".equals(text(index, R.id.to_find_mapTV)));
        assertEquals("美食", text(index, R.id.to_find_disportTV));
        // Waits for four rows in the list, then checks that the same four items were also written
        // to the local table.
        waitUntil("find items", () -> findTitles(index).split(";").length == 4);
        assertEquals(4, new FindItemDaoImp(index).findAllItem().size());

        // The first type's tab lists the stored items of that type.
        tap(index, R.id.to_find_disportBtn);
        // After the type tab is tapped, the list holds just that type's single stored item.
        assertEquals("发现一：车站小吃;", findTitles(index));
    }

    @Test
    public void findTabOfflineShowsTheStoredTypesAndItems() throws Exception {
        final TrainOnIndexActivity online = openIndex();
        tap(online, R.id.trainon_main_findBtn);
        // The online pass only has to fill the tables; the offline pass below reads them back.
        waitUntil("find items stored", () -> new FindItemDaoImp(online).findAllItem().size() == 4);

        // The portal cannot be reached (nothing listens where the proxy points): the next index
        // shows the tabs and items from the tables.
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 makes the OS pick a free port; try-with-resources closes the socket, so nothing
        // listens on it afterwards.
        int dead;
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(dead));
        try {
            final TrainOnIndexActivity offline = openIndex();
            tap(offline, R.id.trainon_main_findBtn);
            waitUntil("stored types", () -> "景点".equals(text(offline, R.id.to_find_mapTV))
                    && "美食".equals(text(offline, R.id.to_find_disportTV)));
            waitUntil("stored items", () -> findTitles(offline).split(";").length == 4);
        } finally {
            // Restores the proxy port so that later tests reach the portal again.
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    @Test
    public void messageTabAsksForASignInThenShowsTheMessagePage() throws Exception {
        TrainOnIndexActivity index = openIndex();
        // Each getNextStartedActivity call removes one recorded intent; the loop empties the queue
        // so the assertion below sees the intent from the tap.
        while (shadowOf(index.getApplication()).getNextStartedActivity() != null) {
            // screens started while opening (the SMS login offered on the train WiFi)
        }
        tap(index, R.id.trainon_main_msgBtn);
        // Without a signed-in user, the message tab starts the SMS login screen.
        assertEquals(TrainOnlineSmsLoginActivity.class.getName(), LzHomeSupport.target(LzHomeSupport.started()));

        AccountFlows.signInBySms("13900000075");
        // A second index is built after the SMS sign-in, and its message tab shows the web page.
        final TrainOnIndexActivity again = openIndex();
        tap(again, R.id.trainon_main_msgBtn);
        final WebView page = (WebView) again.findViewById(R.id.train_game_webView);
        // The lambda checks page for null as well, so a layout without the WebView makes the wait
        // time out instead of throwing.
        waitUntil("message page", () -> page != null && shadowOf(page).getLastLoadedUrl() != null);
        // Only the URL prefix up to the sId parameter is checked.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://app.trainportal.example:81/message/index?sId="));
    }

    @Test
    public void mineTabShowsTheSignedInUserUntilLogout() throws Exception {
        AccountFlows.signInBySms("13900000076");
        final TrainOnIndexActivity index = openIndex();
        tap(index, R.id.train_main_mineBtn);
        // A hidden name hint means the signed-in user's details are shown.
        waitUntil("signed-in user", () -> index.findViewById(R.id.user_info_name_hint).getVisibility() == View.GONE);

        // The profile screen announces a new avatar (3): the user stays shown; then a logout (0).
        index.sendBroadcast(new Intent("com.quatelor.train.app.activity.lzonline.mine").putExtra("userlogin", 3));
        // The registered receiver runs on the main looper, so the looper is idled before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, index.findViewById(R.id.user_info_name_hint).getVisibility());
        assertEquals("设置昵称", text(index, R.id.user_info_name));
        index.sendBroadcast(new Intent("com.quatelor.train.app.activity.lzonline.mine").putExtra("userlogin", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the logout broadcast (userlogin 0), the name row goes back to the sign-in prompt.
        assertEquals("登录/注册", text(index, R.id.user_info_name));
    }

    // ------------------------------------------------------------------ city and merchant screens

    @Test
    public void chooseCityListsThePortalsCities() {
        final TrainOnChooseCityActivity city = Robolectric.buildActivity(TrainOnChooseCityActivity.class).setup().get();
        // Waits for the first city of the portal's list in the quick-choice row, then finds the
        // same city in the all-cities layout.
        waitUntil("cities", () -> "甲城".equals(text(city, R.id.trcity_fastchoosecityTV)));
        View all = city.findViewById(R.id.trcity_allCityLayout);
        assertEquals("甲城", text(all, R.id.trcity_allcitycsTV));
    }

    @Test
    public void storeManagerShowsTheStoreAndOpensCodeValidation() {
        final TrainOnStoreManagerActivity store = Robolectric.buildActivity(TrainOnStoreManagerActivity.class).setup().get();
        waitUntil("store", () -> "示例商户".equals(text(store, R.id.store_manager_nameTV)));
        assertEquals("甲城站候车厅", text(store, R.id.store_manager_addressTV));
        tap(store, R.id.store_manager_codeBtn);
        Intent next = LzHomeSupport.started();
        assertEquals(TrainOnCodeValidateActivity.class.getName(), LzHomeSupport.target(next));
        // The store screen passes its store id on to the validation screen as the "storeID" extra.
        assertEquals("1", next.getStringExtra("storeID"));
    }

    @Test
    public void codeIsLookedUpUsedOnceAndListedInTheHistory() {
        // The validation screen is given the store id the same way the store screen gives it.
        Intent start = new Intent(LzHomeSupport.app(), TrainOnCodeValidateActivity.class).putExtra("storeID", "1");
        final TrainOnCodeValidateActivity validate = Robolectric.buildActivity(TrainOnCodeValidateActivity.class, start).setup().get();
        ((EditText) validate.findViewById(R.id.code_validateEdit)).setText("88880000000002");
        // With a code typed in, the search button is expected to be clickable.
        assertTrue(validate.findViewById(R.id.code_validateSearchBtn).isClickable());
        tap(validate, R.id.code_validateSearchBtn);
        waitUntil("code found", () -> "示例商户代金券".equals(text(validate, R.id.codevalidate_nameTV)));
        assertEquals("到店消费满50元可用", text(validate, R.id.codevalidate_detailTV));

        tap(validate, R.id.codevalidate_valiBtn);
        // The result comes back as a dialog; ShadowDialog.getLatestDialog() returns the dialog
        // shown last.
        waitUntil("use result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("使用成功", ((TextView) done.findViewById(R.id.codevali_dialog_valiTV)).getText().toString());

        // The same code again: the portal says it was used.
        done.dismiss();
        // The dialog is dismissed first, then the same code is looked up again; the portal now
        // reports it as used, so the no-code view appears.
        tap(validate, R.id.code_validateSearchBtn);
        waitUntil("used code", () -> validate.findViewById(R.id.code_validate_nocodeTV).getVisibility() == View.VISIBLE);

        Intent history = new Intent(LzHomeSupport.app(), TrainOnCodeHistoryActivity.class).putExtra("storeID", "1");
        final TrainOnCodeHistoryActivity list = Robolectric.buildActivity(TrainOnCodeHistoryActivity.class, history).setup().get();
        // Checks only the prefix of the history count text, not the number after it.
        waitUntil("history count", () -> text(list, R.id.valihistory_countTV).startsWith("历史验证："));
        assertNotNull(list.findViewById(R.id.valihistory_listView));
    }
}
