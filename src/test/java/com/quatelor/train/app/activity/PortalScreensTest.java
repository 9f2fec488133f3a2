package com.quatelor.train.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;
import com.quatelor.train.app.activity.util.StartServiceUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

/**
 * The portal screens of app/activity on the stand-in's data: the chooser (SwitchActivity) with
 * its tiles and pop-up ad, the car-WiFi home (MainFragmentNew: ads, menu, update badge), the user
 * centre's password and SMS-code login, the web shell's entry pages and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalScreensTest {

    private Application app;
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + app.getString(R.string.wifi_name) + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300 && !cond.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent nextStarted() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next;
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    /** The chooser: the portal's orderby-4 entry pops up as an ad that opens its game page; tiles open screens. */
    @Test
    public void switchPopsUpAdAndTilesOpenScreens() throws Exception {
        SwitchActivity sw = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        waitFor(() -> shownDialog() != null);

        Dialog ad = shownDialog();
        assertNotNull("pop-up ad", ad);
        ad.findViewById(R.id.switch_ad_btn).performClick();
        Intent game = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("http://game.portal.example/game/group", game.getStringExtra("URL"));

        sw = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        sw.findViewById(R.id.switch_topIV).performClick();
        assertEquals(MainFragmentNew.class.getName(), nextStarted().getComponent().getClassName());
        sw = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        sw.findViewById(R.id.switch_middleIV).performClick();
        assertEquals(TrainGameMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The car home shows the portal's four ads by name; tapping one opens it in the web shell. */
    @Test
    public void homeShowsPortalAdsAndOpensThem() throws Exception {
        MainFragmentNew home = Robolectric.buildActivity(MainFragmentNew.class).setup().get();
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.main_Adv_textView4).length() > 0);

        assertEquals("车载首页广告一", text(home.getWindow().getDecorView(), R.id.main_Adv_textView1));
        assertEquals("车载首页广告四", text(home.getWindow().getDecorView(), R.id.main_Adv_textView4));
        home.findViewById(R.id.mainadv1).performClick();
        Intent web = nextStarted();
        assertEquals(SelectCityActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(R.id.mainadv1, web.getIntExtra("url", 0));
        assertTrue(web.getStringExtra("advurl"), web.getStringExtra("advurl").startsWith("http://app.portal.example:81/movie/index"));
    }

    /** Menu taps: on the train's WiFi they open the app hall; without a network they ask for settings. */
    @Test
    public void homeMenuOpensAppHallOrAsksForNetwork() throws Exception {
        MainFragmentNew home = Robolectric.buildActivity(MainFragmentNew.class).setup().get();
        home.findViewById(R.id.menu_app).performClick();
        Intent hall = nextStarted();
        assertEquals(GameListActivity.class.getName(), hall.getComponent().getClassName());
        assertEquals(2, hall.getIntExtra("type", 0));

        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.menu_movie).performClick();
        assertEquals("您好，请开启手机网络设置！", text(shownDialog().getWindow().getDecorView(), R.id.dialogsMessage_show));
    }

    /** The portal's app catalogue (as the start screen stores it) and an installed, older copy of its first app. */
    private void outdatedAppInstalled() throws Exception {
        new StartServiceUtil(new android.os.Handler(), app).updateAppList();
        waitFor(() -> com.quatelor.train.app.db.QuateLorTrainDatabase.getInstance(app).getAppCount() > 0);
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.app.one";
        old.versionCode = 1;
        old.applicationInfo = new android.content.pm.ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        shadowOf(app.getPackageManager()).installPackage(old);
    }

    /** An installed app older than the portal's version lights the home's update badge, which opens the manager. */
    @Test
    public void homeBadgeCountsOutdatedInstalledApp() throws Exception {
        outdatedAppInstalled();

        MainFragmentNew home = Robolectric.buildActivity(MainFragmentNew.class).setup().get();
        waitFor(() -> home.downloadCloudLayout.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, home.downloadCloudLayout.getVisibility());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", home.updateNumView.getText().toString()); // one outdated app, counted once
        home.downloadCloudLayout.performClick();
        assertEquals(DownloadManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The download manager lists the outdated installed app under "to update". */
    @Test
    public void downloadManagerListsUpdatableApp() throws Exception {
        outdatedAppInstalled();

        DownloadManagerActivity dm = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        waitFor(() -> DownloadManagerActivity.toUpdateApps != null && DownloadManagerActivity.toUpdateApps.size() > 0);

        assertEquals(View.VISIBLE, dm.haveUpdateText.getVisibility());
        android.widget.ListView list = dm.findViewById(R.id.toUpdateListView);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(org.robolectric.shadows.ShadowView.innerText(list.getAdapter().getView(0, null, list)).contains("示例应用一"));
    }

    /** Bulk update: "check all" and "update" in the manager page hand the apps back, and the download manager downloads them. */
    @Test
    public void bulkUpdateStartsDownloads() throws Exception {
        outdatedAppInstalled();
        DownloadManagerActivity dm = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        waitFor(() -> DownloadManagerActivity.toUpdateApps.size() > 0);
        dm.findViewById(R.id.aboutManagerLayout).performClick();
        Intent open = shadowOf(dm).getNextStartedActivityForResult().intent;

        DownloadManagerlistManagerActivity manager = Robolectric.buildActivity(DownloadManagerlistManagerActivity.class, open).setup().get();
        ((android.widget.CheckBox) manager.findViewById(R.id.checkAll)).setChecked(true);
        manager.findViewById(R.id.updateBtn).performClick();
        assertEquals("是否更新1个应用？", text(shownDialog().getWindow().getDecorView(), R.id.dialogsMessage_show));
        shownDialog().findViewById(R.id.dialogsbtn_ok_show).performClick();
        assertEquals(20, shadowOf(manager).getResultCode());

        shadowOf(dm).receiveResult(open, 20, null);
        assertEquals(0, DownloadManagerActivity.toUpdateApps.size());
        assertEquals(1, DownloadManagerActivity.downloadingApps.size());
        // the portal serves the package: the finished download moves to "updated"
        waitFor(() -> DownloadManagerActivity.updatedApps.size() == 1);
        assertEquals(0, DownloadManagerActivity.downloadingApps.size());
    }

    /** SMS-code login: the code the portal "sent" signs the user in and the session is stored. */
    @Test
    public void userCenterSmsCodeLogin() throws Exception {
        UserCenterFragmentNew uc = smsLogin("13800000001", "pass1234");

        assertTrue(uc.isFinishing());
        SharedPreferences s = app.getSharedPreferences("sessionID", Context.MODE_PRIVATE);
        assertEquals("13800000001", s.getString("userName", ""));
        assertTrue(app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("sId", "").length() > 0);
    }

    private UserCenterFragmentNew smsLogin(String phone, String pwd) throws Exception {
        UserCenterFragmentNew uc = Robolectric.buildActivity(UserCenterFragmentNew.class).setup().get();
        View root = uc.getWindow().getDecorView();
        uc.findViewById(R.id.to_newPass).performClick();
        type(root, R.id.userPhone_edittext, phone);
        uc.findViewById(R.id.getvercode).performClick();
        waitFor(() -> PortalServer.state().lastSmsCode(phone) != null);
        assertTrue(text(root, R.id.getvercode).startsWith("获取验证码("));
        String code = PortalServer.state().lastSmsCode(phone);
        type(root, R.id.vercode_edittext, "0000".equals(code) ? "1111" : "0000"); // a wrong code first: the portal's reason shows
        type(root, R.id.userPass_edittext, pwd);
        uc.findViewById(R.id.login_sign_button).performClick();
        waitFor(() -> text(root, R.id.login_showMsg).length() > 0);
        assertEquals("验证码错误", text(root, R.id.login_showMsg));
        type(root, R.id.vercode_edittext, code);
        uc.findViewById(R.id.login_sign_button).performClick();
        waitFor(uc::isFinishing);
        uc.countDownTimer.cancel(); // the code's 120 s countdown would tick on into a later test
        return uc;
    }

    /** The portal out of reach: asking for a code shows the app's network-failure dialog and frees the code button. */
    @Test
    public void userCenterPortalUnreachable() throws Exception {
        String port = System.getProperty("http.proxyPort");
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        String dead = String.valueOf(free.getLocalPort());
        free.close();
        System.setProperty("http.proxyPort", dead);
        try {
            // a password login, with no code asked for, shows the same dialog (crashed on the code countdown it never started)
            UserCenterFragmentNew login = Robolectric.buildActivity(UserCenterFragmentNew.class).setup().get();
            type(login.getWindow().getDecorView(), R.id.userName_edittext, "13800000009");
            type(login.getWindow().getDecorView(), R.id.pwd_edittext, "pass5678");
            login.findViewById(R.id.login_button).performClick();
            waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.dialogMessage_sure) != null);
            assertEquals("网络连接失败！请检查网络！", text(shownDialog().getWindow().getDecorView(), R.id.dialogMessage_sure));
            shownDialog().dismiss();

            UserCenterFragmentNew uc = Robolectric.buildActivity(UserCenterFragmentNew.class).setup().get();
            View root = uc.getWindow().getDecorView();
            uc.findViewById(R.id.to_newPass).performClick();
            type(root, R.id.userPhone_edittext, "13800000009");
            uc.findViewById(R.id.getvercode).performClick();
            waitFor(() -> shownDialog() != null);

            assertEquals("网络连接失败！请检查网络！", text(shownDialog().getWindow().getDecorView(), R.id.dialogMessage_sure));
            assertEquals("获取验证码", text(root, R.id.getvercode));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Password login: a wrong password shows the portal's message; the right one signs in. */
    @Test
    public void userCenterPasswordLogin() throws Exception {
        smsLogin("13800000002", "pass5678");
        app.getSharedPreferences("sessionID", Context.MODE_PRIVATE).edit().clear().commit();
        // phone state: the app never asks for it at run time
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

        UserCenterFragmentNew uc = Robolectric.buildActivity(UserCenterFragmentNew.class).setup().get();
        View root = uc.getWindow().getDecorView();
        type(root, R.id.userName_edittext, "13800000002");
        type(root, R.id.pwd_edittext, "wrong99");
        uc.findViewById(R.id.login_button).performClick();
        waitFor(() -> text(root, R.id.login_showMsg).length() > 0);
        assertEquals("用户名或密码错误", text(root, R.id.login_showMsg));

        type(root, R.id.pwd_edittext, "pass5678");
        uc.findViewById(R.id.login_button).performClick();
        waitFor(uc::isFinishing);
        assertTrue(uc.isFinishing());
        assertEquals("pass5678", app.getSharedPreferences("sessionID", Context.MODE_PRIVATE).getString("pwd", ""));
    }

    /** A page that fails to load leaves no returnBack() to call: Back closes the shell. */
    @Test
    public void webShellClosesOnBackAfterALoadError() {
        Intent intent = new Intent(app, SelectCityActivity.class).putExtra("url", R.id.menu_movie);
        SelectCityActivity web = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.selectCityWebView);
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(view).getLastLoadedUrl());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    /** The web shell opens each menu entry's portal page; the page's movie link and Back reach its bridge. */
    @Test
    public void webShellLoadsEntryPage() throws Exception {
        Intent intent = new Intent(app, SelectCityActivity.class).putExtra("url", R.id.menu_movie);
        SelectCityActivity web = Robolectric.buildActivity(SelectCityActivity.class, intent).create().get();

        WebView view = web.findViewById(R.id.selectCityWebView);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://app.portal.example:81/movie/index"));
        // a link to another site opens outside, not in the shell with its bridge
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/page");
        assertEquals("http://elsewhere.example/page", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(url, web.currentUrl);

        // the page's script, run against the screen's bridge: the first movie, then Back with no page history
        String page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        Object bridge = shadowOf(view).getJavascriptInterface("jsbridge");
        Matcher movie = Pattern.compile("onclick=\"call\\(([^\"]*)\\)\"").matcher(page);
        assertTrue(movie.find());
        runCall(bridge, movie.group(1));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayMoviesActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("id", -1));
        Matcher back = Pattern.compile("history.back\\(\\);}else\\{call\\(([^)]*)\\)").matcher(page);
        assertTrue(back.find());
        runCall(bridge, back.group(1));
        waitFor(web::isFinishing);
        assertTrue(web.isFinishing());
    }

    /** As the page's call(...) does: runs the first named method that the bridge has, with its arguments. */
    private static void runCall(Object bridge, String calls) throws Exception {
        Matcher m = Pattern.compile("'(\\w+)',\\[([^\\]]*)\\]").matcher(calls);
        while (m.find()) {
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(m.group(1)) && method.isAnnotationPresent(JavascriptInterface.class)) {
                    Object[] args = m.group(2).isEmpty() ? new Object[0] : m.group(2).replace("'", "").split(",", -1);
                    assertEquals(method.getParameterCount(), args.length);
                    method.setAccessible(true);
                    method.invoke(bridge, args);
                    return;
                }
            }
        }
        throw new AssertionError("the bridge has none of " + calls);
    }

    /** About: the installed version, and the portal's answer that it is the latest. */
    @Test
    public void aboutShowsVersionAndLatest() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("服务娱乐平台    1.0", text(about.getWindow().getDecorView(), R.id.appVersionTextView));
        about.findViewById(R.id.updateLayout).performClick();
        assertEquals("当前版本已经是最新的啦！", text(shownDialog().getWindow().getDecorView(), R.id.dialogMessage_sure));
    }

    /** The WiFi help screen: help shows its layer, back returns to the body, "check" opens the WLAN settings. */
    @Test
    public void wifiHelpScreen() throws Exception {
        WiFiEorrActivity help = Robolectric.buildActivity(WiFiEorrActivity.class).setup().get();
        help.findViewById(R.id.wifi_error_helpBtn).performClick();
        assertEquals(View.VISIBLE, help.helpLayout.getVisibility());
        assertNotNull(help.helpLayout.getDrawable());
        assertEquals(View.GONE, help.bodyLayout.getVisibility());

        help.onBackPressed();
        assertEquals(View.VISIBLE, help.bodyLayout.getVisibility());
        assertEquals("连接上网", help.titleText.getText().toString());
        help.findViewById(R.id.wifi_error_checkwifi_layout).performClick();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
    }

    /**
     * The web shell's page bridge: the page opens an order, and signs the user out after the
     * confirmation, which clears the session and returns to the home.
     */
    @Test
    public void webShellBridgeOpensOrderAndSignsOut() throws Exception {
        smsLogin("13800000003", "pass9012");
        Intent intent = new Intent(app, SelectCityActivity.class).putExtra("url", R.id.menu_profile_layout);
        SelectCityActivity web = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
        shadowOf(app).clearNextStartedActivities();
        SelectCityJsBridge page = (SelectCityJsBridge) shadowOf((WebView) web.findViewById(R.id.selectCityWebView))
                .getJavascriptInterface("jsbridge");

        page.openOrder("http://app.portal.example:81/order/index?url=http%3A%2F%2Fm.trainportal.example%2Forder%2Flist", "我的订单");
        Intent order = nextStarted();
        assertEquals(OrderWebviewActivity.class.getName(), order.getComponent().getClassName());
        OrderWebviewActivity orders = Robolectric.buildActivity(OrderWebviewActivity.class, order).setup().get();
        assertEquals("我的订单", text(orders.getWindow().getDecorView(), R.id.title_name));
        assertEquals("http://m.trainportal.example/order/list", shadowOf(orders.webView).getLastLoadedUrl());

        page.requestLogout();
        waitFor(() -> shownDialog() != null);
        assertEquals("您好，是否退出此次登录？", text(shownDialog().getWindow().getDecorView(), R.id.dialogsMessage_show));
        shownDialog().findViewById(R.id.dialogsbtn_ok_show).performClick();
        assertEquals(MainFragmentNew.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", app.getSharedPreferences("sessionID", Context.MODE_PRIVATE).getString("userName", "x"));
        assertEquals("", app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("sId", "x"));
    }

    /** Favourites: after sign-in, the track the portal page liked is listed. */
    @Test
    public void favouritesListLikedTrack() throws Exception {
        smsLogin("13800000004", "pass3456");
        String sid = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("sId", "");
        // the portal's web page likes track 2 for this session (its own request, through the proxy)
        java.net.HttpURLConnection like = (java.net.HttpURLConnection) new java.net.URL(
                "http://app.railmedia.example:81/music/appmyfavorite?ajax=1&musicid=2&sId=" + sid).openConnection();
        assertEquals(200, like.getResponseCode());
        like.disconnect();

        MusicLikeActivityNew likes = Robolectric.buildActivity(MusicLikeActivityNew.class).setup().get();
        waitFor(() -> likes.likeMusicList.size() > 0);
        android.widget.ListView list = likes.findViewById(R.id.music_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("示例歌曲二", text(list.getAdapter().getView(0, null, list), R.id.music_name));
    }

    /** The web shell's music pop-up (the page asks for it): "play" opens the music player on that track. */
    @Test
    public void webShellMusicPopupOpensPlayer() throws Exception {
        Intent intent = new Intent(app, SelectCityActivity.class).putExtra("url", R.id.sv_musicMoreBtn);
        SelectCityActivity web = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
        SelectCityJsBridge page = (SelectCityJsBridge) shadowOf((WebView) web.findViewById(R.id.selectCityWebView))
                .getJavascriptInterface("jsbridge");

        page.showMusicDialog("2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.findViewById(R.id.music_dialog_layout).getVisibility());
        web.findViewById(R.id.music_dialog_play).performClick();
        Intent play = nextStarted();
        assertEquals(PlayMusicActivityNew.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("id", -1));
    }
}
