/*
 * Tests three WebView screens: the portal page with its bridge, the page with a title bar, and the
 * dialog page. Each test builds the activity from intent extras, finds its WebView, and checks
 * through Robolectric's WebView shadow the last loaded url, the javascript interface registered as
 * "jsbridge", and WebViewClient callbacks called directly in place of real navigation. The session
 * id returned by signIn is expected as the sId query parameter, and nextStarted() shows which
 * activity or outside intent a step launched.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.joinTrainWifi;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.nextStarted;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The portal page shells: the "jsbridge" page, the page with a title bar and its reload, and the
 * dialog page with the signed-in session.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private Application app;

    @Before
    public void setUp() {
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        joinTrainWifi();
    }

    /**
     * Depth-first search that returns the first WebView under v, or null. The dialog page's
     * WebView is found inside the x5_webLayout container this way, not by an id of its own.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void portalPageLoadsWithTheSessionAndItsBridgeOpensTheDownloadManager() {
        String sid = signIn("13900000101");
        // as the "mine" page opens the points page
        Intent intent = new Intent(app, TrainOnlineWebviewActivity.class).putExtra("URL", "my/points");
        // Only create() runs here, so the url loaded during onCreate can be checked before the
        // rest of the lifecycle is driven.
        ActivityController<TrainOnlineWebviewActivity> c = Robolectric.buildActivity(TrainOnlineWebviewActivity.class, intent).create();
        WebView web = (WebView) c.get().findViewById(R.id.selectCityWebView);
        // The relative path from the intent is resolved against the portal host, with the
        // signed-in session appended.
        assertEquals("http://app.portal.example:81/my/points?sId=" + sid, shadowOf(web).getLastLoadedUrl());
        c.start().resume().visible();

        // the page's script calls the bridge
        Object bridge = shadowOf(web).getJavascriptInterface("jsbridge");
        assertNotNull(bridge);
        ((JsBridge) bridge).openDownloadManager();
        Intent opened = nextStarted();
        assertEquals(TrainOnlineDownloadManagerActivity.class.getName(), opened.getComponent().getClassName());
        // a link to another site opens outside, not with the bridge
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
        assertEquals("http://elsewhere.example/page", nextStarted().getDataString());
        c.pause().stop().destroy();
    }

    @Test
    public void titledPageShowsItsTitleAndReloadsAfterALoadError() {
        Intent intent = new Intent(app, TrainOnlineWithTitleBarWebViewActivity.class)
                .putExtra("url", "http://app.portal.example:81/pointsmall/index").putExtra("title", "积分商城");
        ActivityController<TrainOnlineWithTitleBarWebViewActivity> c = Robolectric.buildActivity(TrainOnlineWithTitleBarWebViewActivity.class, intent).setup();
        TrainOnlineWithTitleBarWebViewActivity a = c.get();
        assertEquals("积分商城", ((TextView) a.findViewById(R.id.title_name)).getText().toString());
        WebView web = (WebView) a.findViewById(R.id.thirdparty_webview);
        assertEquals("http://app.portal.example:81/pointsmall/index", shadowOf(web).getLastLoadedUrl());

        // the page fails to load: the reload panel replaces it; "reload" brings it back
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://app.portal.example:81/pointsmall/index");
        assertEquals(View.VISIBLE, a.findViewById(R.id.reloadLayout).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        a.findViewById(R.id.reloadBtn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.reloadLayout).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        // Exactly one reload, so the button triggers neither a double reload nor a fresh load.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        c.pause().stop().destroy();
    }

    @Test
    public void dialogPageCarriesTheSignedInSession() {
        String sid = signIn("13900000102");
        Intent intent = new Intent(app, TrainOnlineDialogWebViewActivity.class).putExtra("URL", "/activity/list");
        ActivityController<TrainOnlineDialogWebViewActivity> c = Robolectric.buildActivity(TrainOnlineDialogWebViewActivity.class, intent).setup();
        WebView web = findWebView(c.get().findViewById(R.id.x5_webLayout));
        assertNotNull(web);
        assertEquals("http://app.train-portal.example:81/activity/list?sId=" + sid, shadowOf(web).getLastLoadedUrl());
        // the page's script asks the app for the session
        assertEquals(sid, ((TrainOnlineDialogWebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("jsbridge")).getSId());
        // a link to another site leaves the page, with its session and bridge, for an outside app
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page"));
        assertEquals("http://elsewhere.example/page", nextStarted().getDataString());
        assertEquals("http://app.train-portal.example:81/activity/list?sId=" + sid, shadowOf(web).getLastLoadedUrl());
        // A link on the portal's own host stays in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.train-portal.example:81/activity/2");
        assertEquals("http://app.train-portal.example:81/activity/2", shadowOf(web).getLastLoadedUrl());
        c.pause().stop().destroy();
    }

    /** Mended: the page calls its bridge on the WebView's own thread; its dialog and its reload changed views there and threw. */
    @Test
    public void dialogPageBridgeShowsItsDialogAndReloadsFromThePagesThread() throws Exception {
        signIn("13900000103");
        Intent intent = new Intent(app, TrainOnlineDialogWebViewActivity.class).putExtra("URL", "/activity/list");
        ActivityController<TrainOnlineDialogWebViewActivity> c = Robolectric.buildActivity(TrainOnlineDialogWebViewActivity.class, intent).setup();
        WebView web = findWebView(c.get().findViewById(R.id.x5_webLayout));
        final TrainOnlineDialogWebViewActivity.JsBridge bridge =
                (TrainOnlineDialogWebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("jsbridge");
        final Throwable[] thrown = new Throwable[1];
        // A plain thread stands in for the WebView's own thread, off the main looper. Any
        // throwable is caught into the array because JUnit cannot see an exception thrown on
        // another thread. The test joins the thread before asserting.
        Thread page = new Thread(() -> {
            try {
                bridge.showDialog("活动已结束", "知道了");
                bridge.reloadView();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        page.start();
        page.join();
        // String.valueOf puts the caught exception into the failure message.
        org.junit.Assert.assertNull(String.valueOf(thrown[0]), thrown[0]);
        // Runs the work the bridge posted to the main thread, so the dialog exists before it is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("活动已结束", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialogs_btn_Message_show)).getText().toString());
        WebView reloaded = findWebView(c.get().findViewById(R.id.x5_webLayout));
        // The reload put a new WebView instance into the layout, so the old reference no longer
        // matches.
        assertTrue(reloaded != web);
        c.pause().stop().destroy();
    }

    @Test
    public void dialogPageSendsAnUnsignedUserToLoginWithThePage() {
        // No signIn here, so the bridge sees a user who is not signed in.
        Intent intent = new Intent(app, TrainOnlineDialogWebViewActivity.class).putExtra("URL", "/activity/list");
        ActivityController<TrainOnlineDialogWebViewActivity> c = Robolectric.buildActivity(TrainOnlineDialogWebViewActivity.class, intent).setup();
        WebView web = findWebView(c.get().findViewById(R.id.x5_webLayout));
        Object bridge = shadowOf(web).getJavascriptInterface("jsbridge");
        ((TrainOnlineDialogWebViewActivity.JsBridge) bridge).autoLoginForWeb();
        Intent login = nextStarted();
        assertEquals(TrainOnlineAccountLoginActivity.class.getName(), login.getComponent().getClassName());
        // The page path is handed to login without its leading slash.
        assertEquals("activity/list", login.getStringExtra("url"));
        c.pause().stop().destroy();
    }
}
