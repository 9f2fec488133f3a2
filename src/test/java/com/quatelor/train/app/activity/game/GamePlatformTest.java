/*
 * Robolectric tests of the game platform's activities and services: catalogue sync into the
 * gameinfodata table, update detection against installed packages, the APK download and installer
 * hand-off, the info page's bridge, pushed notices, the about screen and the message switches.
 * Every test starts from StationDevice.setUp, reads rows through the DAO, calls page bridges
 * reflectively through "jsbridge", and takes portal request counts as baselines before checking
 * for new requests.
 */
package com.quatelor.train.app.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.cdstation.StationDevice;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.GameInfoDataDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.socket.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import portal.PortalServer;

/** The game platform: catalogue sync, update detection, APK download, detail page, about, settings. */
@RunWith(RobolectricTestRunner.class)
public class GamePlatformTest {

    /**
     * Set before each test by StationDevice.setUp and used for services, preferences and the DAO.
     */
    private Application app;

    /**
     * Runs before each test, so the download queue and the FileProvider cache start empty.
     */
    @Before
    public void setUp() {
        app = StationDevice.setUp();
    }

    /**
     * Returns the page's interface object; its methods are called through reflection.
     */
    private static Object bridge(WebView w) {
        return shadowOf(w).getJavascriptInterface("jsbridge");
    }

    /**
     * The clause is appended as is, so an empty string selects every row; no bind arguments are
     * passed.
     */
    private List<GameInfoData> rows(String where) {
        return new GameInfoDataDaoImpl(app).rawQuery("select * from gameinfodata " + where, null);
    }

    @Test
    public void syncsTheCatalogueFindsUpdatesAndDownloadsAnApk() throws Exception {
        // Installed at version 1 against the catalogue's version 7, so this is the single game the
        // update list should hold.
        StationDevice.install("com.example.game.two", "示例游戏二", 1); // the catalogue has version 7
        final TrainGameMainActivity main = Robolectric.buildActivity(TrainGameMainActivity.class, new Intent()).setup().get();
        // Seven catalogue rows must reach the table before the update list can be compared.
        StationDevice.waitUntil("the catalogue in gameinfodata", () -> rows("").size() == 7);
        StationDevice.waitUntil("the update list", () -> main.updatableGames.size() == 1);
        assertEquals("com.example.game.two", main.updatableGames.get(0).packagename);
        assertTrue(shadowOf(main.webView).getLastLoadedUrl().startsWith("http://portal.example/index/indexl"));

        // The download service must exist before the bridge asks for a download.
        Robolectric.buildService(AppDownServer.class).create(); // the download service runs
        Object page = bridge(main.webView);
        // Asks for game 102; the download finishes by starting a view intent for the APK from the
        // application context.
        page.getClass().getMethod("getDownloadDetail", String.class).invoke(page, "102");
        StationDevice.waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI from the FileProvider; setUp cleared its cached roots, so they match this
        // test's external storage.
        assertEquals("content", install.getData().getScheme()); // a file URI may not leave the app (Android 7+)
        // Reading through the content resolver proves the downloaded file exists and is not empty.
        assertTrue(install.getData().toString(), app.getContentResolver().openInputStream(install.getData()).readAllBytes().length > 0);
        GameInfoData row = rows("where id=102").get(0);
        // After the download the row for game 102 reads complete 1.
        assertEquals(1, row.complete);

        // opened again, the platform syncs the catalogue anew and lists each game once
        int asked = PortalServer.requests("/app/allapplist").size();
        // A second platform must fetch the catalogue again yet still hold seven rows and seven
        // listed games, with no duplicates.
        final TrainGameMainActivity again = Robolectric.buildActivity(TrainGameMainActivity.class, new Intent()).setup().get();
        StationDevice.waitUntil("the catalogue synced again",
                () -> PortalServer.requests("/app/allapplist").size() > asked && rows("").size() == 7);
        assertEquals(7, again.gameList.size());

        // its page fails to load: Back asks to leave, as the page's own exit does (called a returnBack() the error page lacks)
        shadowOf(again.webView).getWebViewClient().onReceivedError(again.webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://portal.example/index/indexl");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; after this error Back shows the exit prompt, and
        // the idle lets it appear.
        again.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("您即将退出应用", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogsMessage_show)).getText().toString());
    }

    @Test
    public void infoPageLoadsAndAnswersInstallChecks() throws Exception {
        // Sound is switched off before the notice test below, so no ringtone is played.
        new SharedPreferenceUtils(app).saveIntValue("messagenotify", "sounds", 0); // no ringtone here to play
        // Kept as a controller so the platform can be destroyed before the notice is opened.
        org.robolectric.android.controller.ActivityController<TrainGameMainActivity> platform =
                Robolectric.buildActivity(TrainGameMainActivity.class, new Intent()).setup();
        TrainGameInfoActivity info = Robolectric.buildActivity(TrainGameInfoActivity.class,
                new Intent().putExtra("URL", "/game/detail?id=101")).setup().get();
        WebView web = (WebView) info.findViewById(R.id.train_game_webView);
        // The relative URL extra is joined onto the game host.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://game.example/game/detail?id=101"));
        Object page = bridge(web);
        java.lang.reflect.Method check = page.getClass().getMethod("checkInstalled", String.class, String.class);
        // "0" before the install and "1" after it shows the check reads the package manager at
        // call time.
        assertEquals("0", check.invoke(page, "com.example.other", ""));
        StationDevice.install("com.example.other", "其他", 3);
        assertEquals("1", check.invoke(page, "com.example.other", ""));

        // a game message without a link: its notification opens the info page
        page.getClass().getMethod("notifyMessage", String.class, String.class).invoke(page, "新活动上线", "");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notice without a link still posts one notification, whose content intent opens the
        // info page.
        StationDevice.waitUntil("the message's notification", () -> shadowOf(nm).size() == 1);
        Intent opened = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Closing the platform first checks that an info page opened from the notice still works
        // without it.
        platform.pause().stop().destroy(); // the game platform is closed by then
        TrainGameInfoActivity fromMessage = Robolectric.buildActivity(TrainGameInfoActivity.class, opened).setup().get();
        assertNotNull(fromMessage.findViewById(R.id.train_game_webView));
        // its page's install check still answers (read the closed platform's game list: NPE)
        assertEquals("1", check.invoke(bridge((WebView) fromMessage.findViewById(R.id.train_game_webView)), "com.example.other", ""));
    }

    /** Mended: a second notice opened the first one's link, one without a link or view type was dropped, and switched-off vibration vibrated. */
    @Test
    public void pushedGameNoticesOpenTheirOwnPageAndKeepTheSwitches() throws Exception {
        // Both switches off; the vibrator state is checked at the end.
        new SharedPreferenceUtils(app).saveIntValue("messagenotify", "vibrators", 0);
        new SharedPreferenceUtils(app).saveIntValue("messagenotify", "sounds", 0);
        // Marks the push connection as up, so startCommand does not open one.
        ReflectionHelpers.setStaticField(MyService.class, "iread", 1); // its push connection is up (a fixed address: not dialled here)
        MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        // The service's handler is where pushed messages arrive; what value 2 carries a JSON
        // string with type msg and the notice as data.
        android.os.Handler pushed = ReflectionHelpers.getField(service, "handler");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String[] notices = {"{\"msg\":\"新游戏上线\",\"url\":\"/game/detail?id=101\",\"viewtype\":\"1\"}",
                "{\"msg\":\"版本更新\",\"url\":\"/game/detail?id=102\",\"viewtype\":\"1\"}", "{\"msg\":\"欢迎回来\"}"};
        String[] opens = new String[3]; // the page each notice opens when tapped
        // Every notice replaces notification 0, so the intent is read right after each post and
        // idle.
        for (int i = 0; i < 3; i++) {
            pushed.obtainMessage(2, new org.json.JSONObject().put("type", "msg").put("data", notices[i]).toString()).sendToTarget();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
            opens[i] = open.getComponent().getShortClassName() + " " + open.getStringExtra("URL");
        }
        // The first two notices open the info page with their own url joined onto the portal host.
        assertEquals(".activity.game.TrainGameInfoActivity http://portal.example/game/detail?id=101", opens[0]);
        assertEquals(".activity.game.TrainGameInfoActivity http://portal.example/game/detail?id=102", opens[1]);
        // The notice with no url and no view type opens the platform's main screen with no URL
        // extra.
        assertEquals(".activity.game.TrainGameMainActivity null", opens[2]);
        assertEquals("欢迎回来", shadowOf(shadowOf(nm).getNotification(0)).getContentText());
        assertFalse(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /**
     * With version code 0 the about screen shows the new-version mark, and tapping update raises
     * the new-version dialog.
     */
    @Test
    public void aboutOffersTheNewerVersion() {
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.versionCode = 0;
        TrainGameAboutActivity about = Robolectric.buildActivity(TrainGameAboutActivity.class, new Intent()).setup().get();
        assertEquals("火伴    1.0", ((TextView) about.findViewById(R.id.game_about_appVersionTextView)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.game_about_signiv).getVisibility());
        about.findViewById(R.id.game_about_updateLayout).performClick();
        assertEquals("发现新版本啦！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_Message_show))
                .getText().toString());
    }

    /**
     * One tap on the sound switch stores 0 under messagenotify/sounds and sends a broadcast whose
     * type extra is setmsg.
     */
    @Test
    public void messageSwitchIsStoredAndAnnounced() {
        TrainGameSetMessageActivity set = Robolectric.buildActivity(TrainGameSetMessageActivity.class, new Intent()).setup().get();
        set.findViewById(R.id.message_notification_soundBtn).performClick();
        assertEquals(0, new SharedPreferenceUtils(app).getValue("messagenotify", "sounds", 1));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken, as the switch's broadcast is the latest one sent.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.quatelor.traingame.RECEIVER", last.getAction());
        assertEquals("setmsg", last.getStringExtra("type"));
    }
}
