/*
 * Drives the four screens of WXEntryActivity, chosen by the viewtype extra, against the local
 * portal that TestPortal.start launches, and checks what each one shows and sends. Type 1 is an
 * item's comment page, 2 the train map, 3 the goods detail page, and no viewtype gives the URL
 * page; a last test passes WeChat responses to onResp and reads the JavaScript URL the page then
 * loads. Results arrive later than the calls that trigger them, so waitUntil alternates idling the
 * main looper with short sleeps and retries conditions that throw while views are still being
 * built. Tests that need a session first sign in through the SMS login screen, and tearDown
 * presses Back on the static instance between tests.
 */
package com.quatelor.train.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.activity.lzonline.TrainOnlineOrderEditActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineSmsLoginActivity;
import com.quatelor.train.app.config.Constants;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * WXEntryActivity's four screens as their starters open them, against the stand-in portal: the
 * discover item's comment page, the live train map, the goods detail page and the "URL" page,
 * and WeChat's answer handed back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        // The device is on WiFi (the map screen asks for a network before it loads).
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // The user leaves the page (Back), which also forgets the WeChat return state it keeps.
        if (WXEntryActivity.instance != null) {
            WXEntryActivity.instance.onBackPressed();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // At most 400 rounds, each idling 20 ms of looper time and sleeping 30 ms, so it gives up
        // after about 12 seconds of real sleep and 8 seconds of looper time.
        for (int i = 0; i < 400; i++) {
            // Moves the main looper's clock forward so that posted and delayed callbacks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (RuntimeException e) {
                // what the condition reads is still being built
            }
            // The real sleep gives background threads time to finish their portal calls.
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private WXEntryActivity open(Intent intent) {
        // setup runs create, start, resume and visible, so each screen's loading has begun by the
        // time it returns.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private Intent page(String viewtype) {
        Intent intent = new Intent(app, WXEntryActivity.class);
        // A null viewtype leaves the extra out, which opens the default URL page.
        if (viewtype != null) {
            intent.putExtra("viewtype", viewtype);
        }
        return intent;
    }

    private static void tap(View v) {
        v.performClick();
        // Idles the main looper so that work posted by the click handler runs before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in by SMS code through the SMS login screen, as a user would. */
    private void signIn(final String phone) throws Exception {
        TrainOnlineSmsLoginActivity login = Robolectric.buildActivity(TrainOnlineSmsLoginActivity.class,
                new Intent(app, TrainOnlineSmsLoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.trainonline_smslphoneET)).setText(phone);
        // Keeps the previous code for this phone, so the wait below accepts only a code sent by
        // this tap and not one left from an earlier sign-in.
        final String before = PortalServer.state().lastSmsCode(phone);
        tap(login.findViewById(R.id.trainonline_smslCodeBtn));
        waitUntil("SMS code", () -> {
            String c = PortalServer.state().lastSmsCode(phone);
            return c != null && !c.equals(before);
        });
        ((EditText) login.findViewById(R.id.trainonline_smslpwdET)).setText(PortalServer.state().lastSmsCode(phone));
        tap(login.findViewById(R.id.trainonline_smslBtn));
        // Sign-in counts as done once a non-empty session id appears in the userinfo preferences.
        waitUntil("session stored", () -> !app.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
                .getString("sId", "").isEmpty());
    }

    /** The system web view inside the page's X5 web view, once the page has made it. */
    private static android.webkit.WebView webView(View root) {
        // Depth-first search that returns the first system WebView found, or null while the page
        // has not made one.
        if (root instanceof android.webkit.WebView) {
            return (android.webkit.WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.webkit.WebView w = webView(((ViewGroup) root).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static String loaded(WXEntryActivity page) {
        android.webkit.WebView w = webView(page.findViewById(R.id.pointsmall_x5_webLayout));
        // The last URL passed to loadUrl on that WebView; null until the WebView exists, which
        // lets waitUntil keep polling.
        return w == null ? null : shadowOf(w).getLastLoadedUrl();
    }

    private static int drawableRes(ImageView v) {
        // The resource id the drawable was created from, so icons can be compared by resource.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private Intent nextStarted(Class<?> screen) {
        Intent i;
        // Takes started intents in order and discards each one that does not target the given
        // class, until a match or the end of the queue.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The markers the stand-in map holds (it keeps them privately; nothing draws them). */
    @SuppressWarnings("unchecked")
    private static List<Object> markers(WXEntryActivity page) throws Exception {
        AMap map = ((MapView) page.findViewById(R.id.train_map_mapview)).getMap();
        Field f = AMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Object>) f.get(map);
    }

    /** Whether the comment list shows a row with this comment text. */
    private static boolean listed(ListView list, String content) {
        // Builds each row view through the adapter and compares its comment text; a null adapter
        // means there are no rows yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.comment_item_comentTV);
            if (text != null && content.equals(text.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ screen 1: comment page

    @Test
    public void commentPageShowsTheItemAndStoresALikeAndAComment() throws Exception {
        signIn("13900000071");
        // viewtype 1 opens the comment page for the item.
        final WXEntryActivity page = open(page("1"));
        waitUntil("the item's intro", () -> "列车沿途的风景与故事。"
                .equals(((TextView) page.findViewById(R.id.comment_contentTV)).getText().toString()));
        assertEquals("2024-05-05 10:00:00", ((TextView) page.findViewById(R.id.comment_TimeTV)).getText().toString());

        tap(page.findViewById(R.id.comment_zanBtn));
        // The like icon becomes R.drawable.zan only after the tap's request has come back.
        waitUntil("the like icon", () -> drawableRes((ImageView) page.findViewById(R.id.comment_zanView)) == R.drawable.zan);

        ((EditText) page.findViewById(R.id.comment_sendET)).setText("好看");
        tap(page.findViewById(R.id.comment_sendBtn));
        final ListView list = (ListView) page.findViewById(R.id.comment_pullListView);
        waitUntil("the comment listed", () -> listed(list, "好看"));
        // The input box is emptied once the comment has been sent.
        assertEquals("", ((EditText) page.findViewById(R.id.comment_sendET)).getText().toString());

        // Opened again, the page shows the face of who liked it and the comment, as the portal kept them.
        final WXEntryActivity again = open(page("1"));
        final LinearLayout faces = (LinearLayout) again.findViewById(R.id.comment_likeLayout);
        final ListView list2 = (ListView) again.findViewById(R.id.comment_pullListView);
        // One child in the likes row, the face of the single user who liked the item, along with
        // the comment, both read fresh by a new page.
        waitUntil("the like face and the comment", () -> faces.getChildCount() == 1 && listed(list2, "好看"));
    }

    // ------------------------------------------------------------------ screen 2: train map

    @Test
    public void trainMapShowsTheRouteFromThePortalAndSharesItsLink() throws Exception {
        // viewtype 2 with a train number and a starting position.
        final WXEntryActivity page = open(page("2").putExtra("trainno", "D1001")
                .putExtra("lat", "30.660").putExtra("lng", "104.065"));
        // Waits for the end station text, then checks the other route fields filled from the same
        // reply.
        waitUntil("the train's stations", () -> "丁市站".equals(((TextView) page.findViewById(R.id.train_map_endTV)).getText().toString()));
        assertEquals("甲城站", ((TextView) page.findViewById(R.id.train_map_startTV)).getText().toString());
        assertEquals("08:00", ((TextView) page.findViewById(R.id.train_map_stimeTV)).getText().toString());
        assertEquals("D1001", ((TextView) page.findViewById(R.id.train_map_titileTV1)).getText().toString());
        // start, end and the current station (the first)
        assertEquals(3, markers(page).size());

        tap(page.findViewById(R.id.train_map_shareBtn));
        // getLatestDialog gives the dialog shown last, here the share chooser opened by the tap.
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(share);
        assertTrue(share.isShowing());
        tap(share.findViewById(R.id.trainsharewxBtn));
        // No WeChat app is present on the test device, so sharing to a friend shows the
        // not-installed toast.
        assertEquals("您没有安装微信,无法分享到微信好友！", ShadowToast.getTextOfLatestToast());
        tap(share.findViewById(R.id.trainshare_copyBtn));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the train number given to the screen.
        assertEquals("http://share.train.example/train/stationmapshare?trainno=D1001", clip.getText().toString());
    }

    @Test
    public void mapShareBeforeTheTrainIsKnownTakesNoGoodsShareLink() throws Exception {
        // the service page opens the map with no train number while the train is not yet known
        WXEntryActivity page = open(page("2").putExtra("trainno", "").putExtra("lat", "").putExtra("lng", ""));
        tap(page.findViewById(R.id.train_map_shareBtn));
        Dialog share = ShadowDialog.getLatestDialog();
        // A fixed 20 rounds of 25 ms sleep and idle, about half a second, because there is no
        // visible change to wait for.
        for (int i = 0; i < 20; i++) { // what the tap asked the portal for comes back meanwhile
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(share.findViewById(R.id.trainshare_copyBtn));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // String.valueOf turns a null clip into text, and that also passes.
        assertFalse(String.valueOf(clip.getText()).startsWith("http://share.train.example/share"));
    }

    // ------------------------------------------------------------------ screen 3: goods detail

    @Test
    public void goodsPageLoadsCollectsAndBuys() throws Exception {
        signIn("13900000072");
        // The detail URL for goods 1, passed as the url extra; the screen must load exactly this
        // URL.
        String url = Constants.GOODS_DETAIL_URL + "?id=1";
        final WXEntryActivity page = open(page("3").putExtra("title", "商品详情").putExtra("url", url).putExtra("id", "1"));
        waitUntil("the page loaded", () -> url.equals(loaded(page)));
        assertEquals("商品详情", ((TextView) page.findViewById(R.id.pointsmal_title_name)).getText().toString());
        final ImageView star = (ImageView) page.findViewById(R.id.collection_iv);
        // collection2 is the icon for goods not collected, and collection1 the one for collected
        // goods.
        waitUntil("not collected yet", () -> drawableRes(star) == R.drawable.collection2);

        tap(page.findViewById(R.id.colletion_layout));
        waitUntil("collected", () -> drawableRes(star) == R.drawable.collection1);
        // the portal keeps it: a new page asks it and shows the goods collected
        final WXEntryActivity again = open(page("3").putExtra("title", "商品详情").putExtra("url", url).putExtra("id", "1"));
        final ImageView star2 = (ImageView) again.findViewById(R.id.collection_iv);
        // getDrawable is checked first, since the icon may stay empty until the portal answers.
        waitUntil("collected on a new page", () -> star2.getDrawable() != null && drawableRes(star2) == R.drawable.collection1);
        tap(again.findViewById(R.id.colletion_layout));
        waitUntil("uncollected", () -> drawableRes(star2) == R.drawable.collection2);

        // The page's "buy" button calls the jsbridge interface the screen gave it.
        Object bridge = shadowOf(webView(again.findViewById(R.id.pointsmall_x5_webLayout))).getJavascriptInterface("jsbridge");
        // buy is looked up with nine String parameters, the signature the bridge must have.
        Method buy = bridge.getClass().getMethod("buy", String.class, String.class, String.class, String.class, String.class,
                String.class, String.class, String.class, String.class);
        // Of these arguments only the third, 99, can be the value that must arrive as the price
        // extra of the order screen.
        buy.invoke(bridge, "沿线景点一日游", "129", "99", "", "", "1", "1", "1", "");
        // Skips any other starts and takes the intent for the order edit screen.
        Intent order = nextStarted(TrainOnlineOrderEditActivity.class);
        assertNotNull(order);
        assertEquals("1", order.getStringExtra("id"));
        assertEquals("99", order.getStringExtra("price"));

        // other goods opened over it (as the pay-success page's picks are) show their own page, not the first
        String other = Constants.GOODS_DETAIL_URL + "?id=2";
        // A third page opened on top with id 2 must load its own URL and not the first goods page.
        final WXEntryActivity third = open(page("3").putExtra("title", "商品详情").putExtra("url", other).putExtra("id", "2"));
        waitUntil("the other goods", () -> other.equals(loaded(third)));
    }

    // ------------------------------------------------------------------ default: URL page

    @Test
    public void urlPageLoadsItsUrl() throws Exception {
        final String url = "http://m.trainportal.example/game/index";
        final WXEntryActivity page = open(page(null).putExtra("URL", url));
        waitUntil("the page loaded", () -> url.equals(loaded(page)));
        // a link it follows to another site opens outside, not with the page's bridge
        android.webkit.WebView web = webView(page.findViewById(R.id.pointsmall_x5_webLayout));
        // Calls the client's override hook directly, as a tap on a link to another site would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
        // The web view's last loaded URL is unchanged, so the other site was not loaded inside the
        // page.
        assertEquals(url, loaded(page));
        // Instead, the link goes out as an activity start with that URL as its data.
        assertEquals("http://elsewhere.example/page", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void weChatAnswerIsHandedToThePage() throws Exception {
        final WXEntryActivity page = open(page(null).putExtra("URL", "http://m.trainportal.example/game/index"));
        // Waits for any load so that the web view exists before onResp uses it.
        waitUntil("the web view", () -> loaded(page) != null);
        // ERR_OK must produce wxCallBack(1), while a denied or cancelled answer both produce
        // wxCallBack(2).
        page.onResp(answer(BaseResp.ErrCode.ERR_OK));
        assertEquals("javascript:wxCallBack(1)", loaded(page));
        page.onResp(answer(BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertEquals("javascript:wxCallBack(2)", loaded(page));
        page.onResp(answer(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("javascript:wxCallBack(2)", loaded(page));
    }

    /** What WeChat hands back after a share (the stand-in WeChat never answers). */
    private static BaseResp answer(int code) {
        // An anonymous subclass supplies getType; between calls the test changes only errCode.
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return 2;
            }
        };
        resp.errCode = code;
        return resp;
    }
}
