/*
 * Robolectric tests that drive the station build's main shell, its web tabs and its player,
 * download and update screens against the test portal server. Each test starts from
 * StationDevice.setUp, which grants permissions, sets the station meta-data, signature and WiFi,
 * and empties the download queue. A test then builds an activity, polls the main looper with
 * waitUntil because the portal answers on worker threads, and asserts on views, started intents,
 * dialogs, notifications and database rows. Page bridges are reached through the object registered
 * as "jsbridge" and called by reflection.
 */
package com.quatelor.train.app.activity.cdstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.GameInfoDataDaoImpl;
import com.quatelor.train.app.db.sqlite.dao.impl.UsersRecordDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.service.RhUpdateService;
import com.quatelor.train.socket.BootBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import portal.PortalServer;

/** Station mode (the station build on the station's WiFi): the four-tab shell and its screens. */
@RunWith(RobolectricTestRunner.class)
public class StationModeTest {

    /**
     * Set before each test by StationDevice.setUp; the tests use it for the package manager,
     * system services, preferences and DAOs.
     */
    private Application app;

    /**
     * Runs before each test, so a test that edits its own PackageInfo or seeds rows must do so
     * after this and before it starts an activity.
     */
    @Before
    public void setUp() {
        app = StationDevice.setUp();
    }

    /**
     * Runs create, start, resume and visible, then returns the instance; the portal's answers
     * arrive later, so callers wait on the views rather than reading them at once.
     */
    private StationMainActivity startMain() {
        return Robolectric.buildActivity(StationMainActivity.class, new Intent()).setup().get();
    }

    /**
     * A missing id or an unset view throws here; inside waitUntil that exception is swallowed and
     * polling goes on, so the helper doubles as a "not there yet" check.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getMethod on the returned object finds only public methods, which is how every bridge call
     * below reaches the page's interface.
     */
    private static Object bridge(WebView w) {
        return shadowOf(w).getJavascriptInterface("jsbridge");
    }

    @Test
    public void homeShowsTheTrainTheCarouselAndThePortalsSlots() {
        StationMainActivity main = startMain();
        final View root = main.getWindow().getDecorView();
        // Waiting for the train number first means the train response has been applied before the
        // station, next-stop and delay texts are read.
        StationDevice.waitUntil("the train", () -> "列车次 D1001".equals(text(root, R.id.sv_trainNumTV)));
        // The later assertions rely on all four slot texts and at least one carousel child being
        // filled, so the wait covers each of them rather than just one.
        StationDevice.waitUntil("the slots", () -> text(root, R.id.sv_readAdsCTV2).length() > 0
                && text(root, R.id.sv_musicAdsNTV2).length() > 0 && text(root, R.id.sv_gameAdsCTV2).length() > 0
                && text(root, R.id.sv_movieAdsCTV2).length() > 0
                && ((ViewGroup) root.findViewById(R.id.sv_TopAdsGroupView)).getChildCount() > 0);
        assertEquals("甲城站", text(root, R.id.sv_start_stationTV));
        assertEquals("丁市站", text(root, R.id.sv_locationEndTV));
        assertEquals("乙镇站", text(root, R.id.sv_next_stationTV));
        assertEquals("晚点 0", text(root, R.id.sv_lateTimeTV));
        // The carousel holds exactly two pages from the portal's top list.
        assertEquals(2, ((ViewPager) root.findViewById(R.id.sv_Toppager)).getAdapter().getCount());
        assertEquals("电影推荐二", text(root, R.id.sv_movieAdsCTV2));
        assertEquals("音乐推荐二", text(root, R.id.sv_musicAdsNTV2));
        assertEquals("游戏推荐二", text(root, R.id.sv_gameAdsCTV2));
        assertEquals("阅读推荐二", text(root, R.id.sv_readAdsCTV2));

        // getNextStartedActivity removes the intent it returns, so each later call sees the next
        // start: first the movie player, then the reader page, then the train list.
        root.findViewById(R.id.sv_movieAdsIV2).performClick();
        Intent movie = shadowOf(main).getNextStartedActivity();
        assertEquals(StationPlayMoviesActivity.class.getName(), movie.getComponent().getClassName());
        // The second movie slot passes movie id 2 and the train number shown on the screen.
        assertEquals(2, movie.getIntExtra("movieid", -1));
        assertEquals("D1001", movie.getStringExtra("trainno"));
        root.findViewById(R.id.sv_readAdsIV2).performClick();
        // Web screens get a relative path in the URL extra rather than a full address.
        assertEquals("reader/detail?novelid=2", shadowOf(main).getNextStartedActivity().getStringExtra("URL"));
        root.findViewById(R.id.sv_choosetrainBtn).performClick();
        assertEquals("train/trainlist", shadowOf(main).getNextStartedActivity().getStringExtra("URL"));
    }

    /**
     * An older install than the portal's version should raise the update dialog, start the update
     * service and, on confirm, post the download notification.
     */
    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() {
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Must be set before startMain, because the version check runs while the activity starts.
        own.versionCode = 0; // an older install than the portal's version 1
        StationMainActivity main = startMain();
        // Requiring the OK button tells the update dialog apart from any other dialog that might
        // be latest.
        StationDevice.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_show) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本啦！", text(dialog.getWindow().getDecorView(), R.id.dialogs_btn_Message_show));
        // The update service was started during startMain; Robolectric only records that start, so
        // the next line creates the service from the same intent.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(RhUpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(RhUpdateService.class, service).create(); // the system starts it

        ((Button) dialog.findViewById(R.id.dialogs_btn_ok_show)).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's notification is looked up by id 20016 and carries the app's name as
        // title.
        Notification n = shadowOf(nm).getNotification(20016);
        assertNotNull("the download's notification", n);
        assertEquals("口袋栗子", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /**
     * Rows seeded before startMain stand for leftovers; the complete 0 row stays out of the queue
     * while the paused complete 2 row returns, giving a queue of one.
     */
    @Test
    public void unfinishedDownloadsComeBackFromTheGameinfodataTable() {
        GameInfoDataDaoImpl dao = new GameInfoDataDaoImpl(app); // rows a previous run left
        GameInfoData catalogue = new GameInfoData();
        catalogue.id = 301;
        catalogue.packagename = "com.example.catalogue";
        catalogue.complete = 0;
        dao.insert(catalogue);
        GameInfoData paused = new GameInfoData();
        paused.id = 302;
        paused.packagename = "com.example.paused";
        paused.complete = 2;
        paused.isstop = true;
        dao.insert(paused);

        startMain();
        // setUp emptied this static list, so its size counts only what startMain restored.
        assertEquals(1, downInfoData.downGamelist.size());
        assertEquals("com.example.paused", downInfoData.downGamelist.get(0).packagename);
    }

    /**
     * The find, news and mine tabs each create their WebView on first click and load a page under
     * their own host.
     */
    @Test
    public void webTabsLoadTheirPagesAndTheirBridgesOpenScreens() throws Exception {
        StationMainActivity main = startMain();
        main.findViewById(R.id.station_main_findBtn).performClick();
        // The fragment's instance is static and its WebView appears only once the fragment's view
        // is built, hence the wait.
        StationDevice.waitUntil("the find tab", () -> FindFragment.instance.webView != null);
        WebView find = FindFragment.instance.webView;
        assertTrue(shadowOf(find).getLastLoadedUrl().startsWith("http://app.portal.example:81/find/index"));
        // Calling the client directly imitates a tapped link; a link to another host is handed to
        // an outside viewer intent instead of loading in place.
        shadowOf(find).getWebViewClient().shouldOverrideUrlLoading(find, "http://elsewhere.example/page"); // another site: outside
        assertEquals("http://elsewhere.example/page", shadowOf(main).getNextStartedActivity().getDataString());
        bridge(find).getClass().getMethod("openMovie", String.class).invoke(bridge(find), "1");
        // peekNextStartedActivity leaves the intent queued, so the assertion below can still take
        // it.
        StationDevice.waitUntil("the movie", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(StationPlayMoviesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.station_main_ctBtn).performClick();
        StationDevice.waitUntil("the news tab", () -> MessageFragment.currentInstance.webView != null);
        WebView news = MessageFragment.currentInstance.webView;
        assertTrue(shadowOf(news).getLastLoadedUrl().startsWith("http://app.railnews.example:81/news/index"));
        // The path given to openTrainList reappears unchanged as the started screen's URL extra.
        bridge(news).getClass().getMethod("openTrainList", String.class).invoke(bridge(news), "train/trainlist");
        StationDevice.waitUntil("the list", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("train/trainlist", shadowOf(main).getNextStartedActivity().getStringExtra("URL"));

        main.findViewById(R.id.station_main_mineBtn).performClick();
        StationDevice.waitUntil("the mine tab", () -> MineFragment.currentInstance.webView != null);
        assertTrue(shadowOf(MineFragment.currentInstance.webView).getLastLoadedUrl()
                .startsWith("http://app.railnews.example:81/Member/index"));
    }

    /**
     * Saving a login record adds one usesrecord row, and confirming logout empties both session
     * preferences and deletes that row.
     */
    @Test
    public void mineSavesTheLoginRecordAndLogoutClearsIt() throws Exception {
        // Stored before startMain, these two values make the app start as signed in.
        SharedPreferenceUtils prefs = new SharedPreferenceUtils(app); // signed in earlier
        prefs.saveStringValue("sessionID", "userName", "13800000001");
        prefs.saveStringValue("userinfo", "sId", "s-1");
        StationMainActivity main = startMain();
        main.findViewById(R.id.station_main_mineBtn).performClick();
        StationDevice.waitUntil("the mine tab", () -> MineFragment.currentInstance.webView != null);
        Object page = bridge(MineFragment.currentInstance.webView);
        page.getClass().getMethod("saveLoginRecord", String.class, String.class).invoke(page, "13800000001", "pw1");
        UsersRecordDaoImpl records = new UsersRecordDaoImpl(app);
        assertEquals(1, records.rawQuery("select * from usesrecord where username=?", new String[] {"13800000001"}).size());

        // The prompt's OK button does the logout; the wait on the user name covers its work
        // finishing before the other two checks.
        page.getClass().getMethod("sendShowLogoutDialog").invoke(page);
        StationDevice.waitUntil("the logout prompt", () -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogsbtn_ok_show).performClick();
        StationDevice.waitUntil("the logout", () -> "".equals(prefs.getValue("sessionID", "userName", "x")));
        assertEquals("", prefs.getValue("userinfo", "sId", "x"));
        assertEquals(0, records.rawQuery("select * from usesrecord where username=?", new String[] {"13800000001"}).size());
    }

    /**
     * Built with create only, so the page load and the outside link are checked before start and
     * resume run the page's timer.
     */
    @Test
    public void trainListLoadsThePortalPageAndPlaysAMovie() throws Exception {
        ActivityController<StationTrainListActivity> c = Robolectric.buildActivity(StationTrainListActivity.class,
                new Intent().putExtra("URL", "movie/index").putExtra("trainno", "D1001")).create();
        StationTrainListActivity list = c.get();
        WebView web = list.webView;
        // The relative URL extra is joined onto the train portal's host.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://app.train-portal.example:81/movie/index"));
        // a link to another site opens outside, not with the page's bridge
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
        assertEquals("http://elsewhere.example/page", shadowOf(list).getNextStartedActivity().getDataString());
        // The bridge call comes after resume so the page has reached its running state.
        c.start().resume(); // the page's timer starts (javascript:startCountTime())
        bridge(web).getClass().getMethod("playMovie", String.class).invoke(bridge(web), "1");
        StationDevice.waitUntil("the player", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(StationPlayMoviesActivity.class.getName(), play.getComponent().getClassName());
        // The movie id string "1" from the page arrives as the int extra 1.
        assertEquals(1, play.getIntExtra("movieid", -1));
    }

    /**
     * 65000 ms is 65 s, shown as 01:05 in the resume prompt; the prompt must appear once and the
     * detail must be fetched once, even after pause and resume.
     */
    @Test
    public void playerShowsTheDetailAndOffersTheResumePointOnce() throws Exception {
        QuateLorTrainDatabase.getInstance(app).saveRecord(1, 1, 65000); // watched earlier up to 1:05
        // A baseline, since the server's request log may already hold calls from earlier steps.
        int asked = PortalServer.requests("/api/movies").size();
        // ShadowMediaPlayer rejects a data source it has no media info for, so one is registered
        // and set on every player the moment it is created.
        DataSource none = DataSource.toDataSource("about:blank"); // a device's player answers before a source
        ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.doSetDataSource(none));
        ActivityController<StationPlayMoviesActivity> c = Robolectric.buildActivity(StationPlayMoviesActivity.class,
                new Intent().putExtra("movieid", 1).putExtra("trainno", "D1001")).setup();
        final StationPlayMoviesActivity player = c.get();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.videoSurfaceView);
        // Robolectric does not create the window's surface, so its callbacks are called by hand to
        // let the player go on.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder()); // the window's surface is made
        }
        StationDevice.waitUntil("the detail", () -> "示例电影一".equals(text(player.getWindow().getDecorView(), R.id.movieNameTV)));
        StationDevice.waitUntil("the resume prompt", () -> ShadowDialog.getLatestDialog().isShowing());
        String prompt = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogsMessage_show);
        assertTrue(prompt, prompt.startsWith("上次播放到") && prompt.contains("01:05"));
        // Cancel dismisses the prompt without seeking.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogbtn_cancel_show).performClick();

        // After pause and resume plus half a second of work, still only one detail request since
        // the baseline and no dialog shown means resuming neither reloads nor asks again.
        c.pause().resume();
        StationDevice.settle(500);
        assertEquals(1, PortalServer.requests("/api/movies").size() - asked);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The manager lists an installed app older than the catalogue as an update, and an install
     * broadcast removes a finished download from its list.
     */
    @Test
    public void downloadManagerListsUpdatesAndDropsAnInstalledDownload() throws Exception {
        // Installed at version 1 against the catalogue's version 9, so exactly this app counts as
        // updatable.
        StationDevice.install("com.example.app.two", "示例应用二", 1); // the catalogue has version 9
        GameInfoData paused = new GameInfoData(); // a download a previous run left paused
        paused.id = 203;
        paused.appname = "示例应用三";
        paused.packagename = "com.example.app.three";
        paused.complete = 2;
        paused.isstop = true;
        // Seeded before startMain so it comes back into the download queue as a paused download.
        new GameInfoDataDaoImpl(app).insert(paused);
        StationMainActivity main = startMain();
        // The manager is opened only after the catalogue has arrived in the service tab.
        StationDevice.waitUntil("the catalogue", () -> ServiceFragment.instance.gameList.size() > 0);
        main.findViewById(R.id.station_main_mineBtn).performClick();
        StationDevice.waitUntil("the mine tab", () -> MineFragment.currentInstance.webView != null);
        // The started intent is taken and built by hand, since Robolectric does not launch
        // activities on its own.
        MineFragment.currentInstance.openDownloadManager(); // the page's download-manager link
        Intent open = shadowOf(main).getNextStartedActivity();
        StationDownManagerActivity manager = Robolectric.buildActivity(StationDownManagerActivity.class, open).setup().get();
        assertEquals(1, manager.updateList.size());
        assertEquals("com.example.app.two", manager.updateList.get(0).packagename);
        // After the download button, the downloading list holds one entry.
        manager.findViewById(R.id.down_mamager_gameDown).performClick();
        assertEquals(1, manager.downloadingList.size());

        // the system hands the install to the manifest's package receiver, which tells the screen
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.app.three")));
        // The receiver runs on the test thread, but the screen learns of the install later, so the
        // list is polled until it empties.
        StationDevice.waitUntil("the installed download leaves the list", () -> manager.downloadingList.isEmpty());
    }
}
