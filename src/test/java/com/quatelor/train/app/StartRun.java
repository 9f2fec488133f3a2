package com.quatelor.train.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README, "Start"): starts the stand-in portal (its direct ports 80, 81
 * and 7878 on, by the pom's argLine, for the app's Apache HTTP downloads), resolves each launcher
 * of the manifest (ACTION_MAIN + CATEGORY_LAUNCHER in the app's package), starts it under Robolectric
 * and lets the app's own start flow run: the main looper is idled and the clock advanced while
 * the app's threads and timers work; each activity the flow starts is started in turn, as the
 * system would. Prints the screen reached (activity, visible text, a shown dialog's text) and
 * saves a PNG of it to target/start-&lt;launcher&gt;.png (a 720x1280 phone screen).
 *
 * Not a test of a job: its name keeps it out of surefire's default includes, so `mvn test`
 * does not run it; only it uses NATIVE graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    private Application app;

    @Before
    public void setUp() {
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        // The device: on the train's WiFi (strings.xml wifi_name), connected.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + app.getString(R.string.wifi_name) + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void startActivity() throws Exception {
        run("StartActivity");
    }

    @Test
    public void trainOnlineStartActivity() throws Exception {
        run("TrainOnlineStartActivity");
    }

    /**
     * Launches the manifest's launcher whose class is simpleName and follows the start flow to
     * the screen it reaches. On a fresh install that is the launcher's guide: the run then passes
     * it as a user does (swipes to its last page, taps its start area) and follows on to the next
     * screen, saved as start-&lt;launcher&gt;-after-guide.png.
     */
    private void run(String simpleName) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        ComponentName component = null;
        for (ResolveInfo ri : launchers) {
            if (ri.activityInfo.name.endsWith("." + simpleName)) {
                component = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        if (component == null) {
            throw new AssertionError("no launcher " + simpleName + " in the manifest (found " + launchers.size() + ")");
        }
        Intent intent = Intent.makeMainActivity(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<String> path = new ArrayList<String>();
        Activity current = follow(start(intent), path);
        report(simpleName, current, path, "start-" + simpleName + ".png");

        ViewPager guide = find(current.getWindow().getDecorView(), ViewPager.class);
        if (current.getClass().getSimpleName().contains("Guide") && guide != null && guide.getAdapter() != null) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            int w = current.getResources().getDisplayMetrics().widthPixels;
            int h = current.getResources().getDisplayMetrics().heightPixels;
            float x = guide.getWidth() / 2f;
            float y = h * 6 / 7 - 50;
            long t = android.os.SystemClock.uptimeMillis();
            guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            path.add("(tap " + (int) x + "," + (int) y + " of " + w + "x" + h + " on its last page)");
            current = follow(current, path);
            report(simpleName, current, path, "start-" + simpleName + "-after-guide.png");
        }
    }

    /** Lets the flow run: idles the main looper and the clock, starts what the app starts. */
    private Activity follow(Activity current, List<String> path) throws Exception {
        if (path.isEmpty()) {
            path.add(current.getClass().getSimpleName());
        }
        long quietSince = System.currentTimeMillis();
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ComponentName target = next.getComponent();
                if (target == null || !app.getPackageName().equals(target.getPackageName())) {
                    path.add("(outside the app: " + next + ")");
                    continue;
                }
                current = start(next);
                path.add(current.getClass().getSimpleName());
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 6000) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    private void report(String simpleName, Activity current, List<String> path, String pngName) throws Exception {
        StringBuilder out = new StringBuilder();
        out.append("=== launcher ").append(simpleName).append(" ===\n");
        out.append("path: ").append(String.join(" -> ", path)).append('\n');
        out.append("screen: ").append(current.getClass().getName())
                .append(current.isFinishing() ? " (finishing)" : "").append('\n');
        out.append("text:\n");
        appendText(current.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && !dialog.isShowing()) {
            dialog = null;
        }
        if (dialog != null) {
            out.append("dialog:\n");
            appendText(dialog.getWindow().getDecorView(), out);
        }
        File png = new File("target", pngName);
        save(current, dialog, png);
        out.append("png: ").append(png.getAbsolutePath()).append('\n');
        System.out.println(out);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void appendText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof android.webkit.WebView) {
            // a WebView draws nothing here: name the page it holds
            out.append("  [WebView] ").append(((android.webkit.WebView) view).getUrl()).append('\n');
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  [").append(view.getClass().getSimpleName()).append("] ")
                        .append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendText(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen, and a shown dialog centred over it on a dimmed background. */
    private static void save(Activity activity, Dialog dialog, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        layout(decor, w, h, true);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            View dv = dialog.getWindow().getDecorView();
            layout(dv, w * 9 / 10, h, false);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
    }

    private static void layout(View v, int w, int h, boolean exactHeight) {
        int ws = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
        if (exactHeight) {
            ws = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        }
        int hs = View.MeasureSpec.makeMeasureSpec(h, exactHeight ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
        v.measure(ws, hs);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }
}
