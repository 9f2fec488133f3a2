/*
 * Runs the launch screen: it shows a start image, clears some stored values, reports the app open,
 * and then either counts down to the station main page or checks the app list and network before
 * logging in and moving on. Results arrive as numbered messages on one handler, which the login
 * and service helpers receive when they are created. Login failures are retried on the shared
 * loginRetryCount up to three times before the screen moves on anyway. navigateNext picks the next
 * screen from the wifi name, a "URL" intent extra and the wifi status. Each switch to another app
 * screen finishes this activity, while the settings screen opens over it.
 */
package com.quatelor.train.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.cdstation.StationMainActivity;
import com.quatelor.train.app.activity.game.TrainGameInfoActivity;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.CheckLoginDate;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.util.DeviceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 */
@SuppressLint("NewApi")
public class StartActivity extends Activity {

    private com.quatelor.train.app.util.NetWorkUtils networkUtil;

    com.quatelor.train.app.activity.util.StartServiceUtil loginLoader;

    com.quatelor.train.app.db.SharedPreferenceUtils preferences;

    private com.quatelor.train.app.util.DialogUtils dialogHelper;

    /**
     * The same requester is reused for every login retry counted by loginRetryCount.
     */
    com.quatelor.train.app.activity.util.LoginServiceUtil loginRequester;

    private Dialog dialog;

    /**
     * Created only in onResume's app-id branch; goToStationMain cancels it.
     */
    private TimerTask countdownTask;

    // 当登录失败时需要再次登录的次数。
    int loginRetryCount = 0;

    /**
     * A cancelled Timer cannot be scheduled again, so onPause's cancel is matched by a new Timer
     * in onResume's app-id branch.
     */
    private Timer timer = new Timer();

    /**
     * Read by case 5, which leaves for the station page only once the value has gone below zero.
     */
    int count = 3;

    /**
     * Bound to the main thread's looper, so navigation and dialogs below run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Case 1: a non-empty string in msg.obj counts as a working network; a null or
                    // empty one opens the settings dialog instead.
                    if (!"".equals((String) msg.obj) && (String) msg.obj != null) {
                        // The "first" flag in "isFirstEnterApp" defaults to true when nothing is
                        // stored, so a fresh install gets the shortcut and the guide.
                        if (preferences.getValue("isFirstEnterApp", "first", true)) {
                            createShortcut();// 建立快捷方式
                            startActivity(new Intent(StartActivity.this,
                                    GuideActivity.class));
                            finish();
                        }
                        else {
                            navigateNext();
                        }
                    }
                    else {
                        showNetworkSettingsDialog();
                    }
                    break;
                case 5:
                    if (count < 0) {
                        goToStationMain();
                    }
                    break;
                case 7:
                    // 处理登录返回结果
                    Bundle stringData = msg.getData();
                    // Case 7 carries the raw login reply under "Login_feedback".
                    String res = stringData.getString("Login_feedback");
                    handleLoginResponse(res);
                    break;
                case 8:
                    // 登录失败，重新再登录，直到失败3次之后跳转。
                    if (loginRetryCount < 3) {
                        loginRequester.doLogin();
                        loginRetryCount++;
                    }
                    else {
                        Intent intent = new Intent();
                        intent.setClass(StartActivity.this,
                                MainFragmentNew.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 9:
                    loginLoader.updateAppList();
                    break;
                case 10:
                    navigateNext();
                    break;
                case 30:// 跳转到系统网络设置
                    Intent myIntent = null;
                    // API levels above 10 open the main settings screen and older ones the
                    // wireless settings; this activity stays open under it.
                    if (Build.VERSION.SDK_INT > 10) {
                        myIntent = new Intent("android.settings.SETTINGS");
                    }
                    else { // 如果当前版本不大于10就进入无线设置页面
                        myIntent = new Intent(
                                "android.settings.WIRELESS_SETTINGS");
                    }
                    startActivity(myIntent);
                    break;
                case 31:// 跳转到引导页
                    // Case 31 repeats the first-launch check of case 1 without the network test.
                    if (preferences.getValue("isFirstEnterApp", "first", true)) {
                        createShortcut();// 建立快捷方式
                        startActivity(new Intent(StartActivity.this,
                                GuideActivity.class));
                        finish();
                    }
                    else {
                        navigateNext();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initialize() {

        // Each helper is created only if null, so calling initialize again keeps the existing
        // objects and their handler.
        if (dialogHelper == null) {
            dialogHelper = new com.quatelor.train.app.util.DialogUtils(
                    this);
        }
        if (loginLoader == null) {
            loginLoader = new com.quatelor.train.app.activity.util.StartServiceUtil(
                    handler, this);
        }
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
        }
        if (networkUtil == null) {
            networkUtil = new com.quatelor.train.app.util.NetWorkUtils();
        }
        if (preferences == null) {
            preferences = new com.quatelor.train.app.db.SharedPreferenceUtils(
                    StartActivity.this);
        }
        if (loginRequester == null) {
            loginRequester = new com.quatelor.train.app.activity.util.LoginServiceUtil(this, handler);
        }

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.startLayout);

        // A custom start image is used only when the app id metadata contains "10": the file named
        // under "sessionID"/"startimg" is decoded from external storage, and without a name the
        // built-in start image is shown.
        String ip = com.quatelor.train.app.util.GetUserInfo
                .getAppIdFromMetaData(StartActivity.this);
        if (!"".equals(ip) && ip != null && ip.contains("10")) {
            String startImg = new com.quatelor.train.app.db.SharedPreferenceUtils(StartActivity.this)
                    .getValue("sessionID", "startimg", "");
            if (startImg == null || "".equals(startImg)) {
                layout.setBackgroundResource(R.drawable.startimg);
            }
            else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and height, a quarter of the pixels, e.g.
                // 1080x1920 becomes 540x960.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(Environment
                        .getExternalStorageDirectory()
                        + "/quatelor/imgCache/" + startImg, options);
                layout.setBackground(new BitmapDrawable(bitmap));
            }
        }

        SharedPreferences.Editor edit = preferences.getEditor("userConfig");
        // Putting null through SharedPreferences.Editor removes the key, so each launch starts
        // without a stored gw_mac value.
        edit.putString("gw_mac", null);
        edit.commit();

        // When checkLogin(this, 1) is true, the loginDate keys "2" to "12", eleven entries, are
        // deleted.
        if (CheckLoginDate.checkLogin(this, 1)) {

            for (int i = 2; i < 13; i++) {
                preferences.detleteData("loginDate", i + "");
            }

        }

        UserActionUtil.sendUserNewAction(StartActivity.this, "open/pv");// 上报开机数

        // CAR_URL is a global that PlayMusicActivityNew later joins with car-mode paths, so it is
        // set here, with the box addresses on it, before any player opens.
        if (UserActionUtil.isCarWifi(StartActivity.this)) {
            Constants.setCarUrl(UserActionUtil.getNewIpAddress(DeviceUtil
                    .getWifiIP(StartActivity.this)));
        }
    }

    /**
     * 处理登录响应。
     *
     * @param response
     */
    @SuppressLint("SimpleDateFormat")
    final void handleLoginResponse(final String response) {
        // The reply must be JSON with an int "status" and a "data" field; status 1 means success,
        // where data is parsed again and its "sId" stored under "userinfo" before navigateNext,
        // and any other status goes to case 8.
        try {
            JSONObject jo = new JSONObject(response);
            int status_flag = jo.getInt("status");
            String result = jo.getString("data");

            // 处理status为1，表示请求数据成功。
            if (1 == status_flag) {
                JSONObject data = new JSONObject(result);

                // 存储sessionId

                preferences.saveStringValue("userinfo", "sId",
                        data.getString("sId"));

                navigateNext();
            }
            else {
                // 登录失败，重新再登录，直到失败3次之后跳转。
                handler.sendEmptyMessage(8);
            }
        }
        catch (JSONException e) {
            // A malformed reply retries directly rather than through case 8, and after three
            // retries calls navigateNext instead of opening MainFragmentNew.
            FileUtil.writeExceptionLog("登录返回值异常：\n", e);
            // 登录失败，重新再登录，直到失败3次之后跳转。
            if (loginRetryCount < 3) {
                loginRequester.doLogin();
                loginRetryCount++;
            }
            else {
                navigateNext();
            }
        }
    }

    /**
     * 跳转到站台选择主页面
     */
    final void goToStationMain() {
        // Relies on countdownTask from onResume; the task and the timer are both cancelled so the
        // countdown stops before leaving.
        countdownTask.cancel();
        timer.cancel();
        Intent intent = new Intent();
        intent.setClass(this, StationMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 创建快捷方式
     */
    final void createShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);
        // 不允许重复

        // 指定当前的Activity为快捷方式启动的对象:
        Intent intentShortcut = new Intent(Intent.ACTION_MAIN);
        // The shortcut opens this start activity, so launching from it runs the whole start flow
        // again.
        intentShortcut.setClassName(StartActivity.this, this.getClass().getName());
        intentShortcut.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentShortcut);

        // 快捷方式图标
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.platform_app_logo);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        sendBroadcast(shortcut);
    }

    /**
     * 弹出对话框显示设置
     */
    final void showNetworkSettingsDialog() {

        Intent myIntent = null;

        // The dialog receives handler; the handler's case 30 builds the same settings intent and
        // opens it.
        if (Build.VERSION.SDK_INT > 10) {
            myIntent = new Intent("android.settings.SETTINGS");
        }
        else { // 如果当前版本不大于10就进入无线设置页面
            myIntent = new Intent(
                    "android.settings.WIRELESS_SETTINGS");
        }

        dialogHelper.showDialog("您好，请开启手机网络设置!",
                "去设置", "取消", handler);
    }

    /**
     * 跳转到下一个页面
     */
    final void navigateNext() {
        // Checks run in order: a car wifi SSID opens MainFragmentNew; else a non-empty "URL" extra
        // is passed to TrainGameInfoActivity; else wifi status 3 sends a type "1", pid "2" report
        // and opens TrainGameMainActivity; else SwitchActivity opens.
        String url = getIntent().getStringExtra("URL");
        String ap = new NetWorkUtils().getWifiSSID(StartActivity.this);
        if (!"".equals(ap)
                && ap != null
                && ap.contains(getResources().getString(R.string.car_wifi_name))) {// 判断wifi是否是车载wifi
            Intent intent = new Intent();
            intent.setClass(this, MainFragmentNew.class);
            startActivity(intent);
            finish();
        }
        else if (url != null && !"".equals(url)) {
            Intent intent = new Intent();
            intent.putExtra("URL", url);
            intent.setClass(this, TrainGameInfoActivity.class);
            startActivity(intent);
            finish();
        }
        else if (new NetWorkUtils().getWiFiStatus(StartActivity.this) == 3) {
            UserActionGame p = new UserActionGame();
            p.setType("1");
            p.setPid("2");
            p.setPageurl("/start");
            UserActionUtil.sendUserActionGame(StartActivity.this,
                    p, 0);
            Intent intent = new Intent();
            intent.setClass(this, TrainGameMainActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            Intent intent = new Intent();
            intent.setClass(this, SwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Rect outRect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        // initialize needs the layout set first because it looks up startLayout.
        initialize();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The key is consumed, so the tip dialog stays up over this screen.
                dialogHelper.showAlertDialog(this, true, "温馨提示", "",
                        "您即将退出应用", null);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown and drops pending case 5 messages so a paused screen does not jump
        // to the station page.
        timer.cancel();
        handler.removeMessages(5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String ip = com.quatelor.train.app.util.GetUserInfo
                .getAppIdFromMetaData(StartActivity.this);
        // Same app-id test as initialize: with it, a one-second countdown and the skip button;
        // without it, the loader's app-list and network checks run, and they hold the handler to
        // report back.
        if (!"".equals(ip) && ip != null && ip.contains("10")) {
            timer = new Timer();
            countdownTask = new CountdownTask(this);
            timer.schedule(countdownTask, 0, 1000);
            LinearLayout passButton = (LinearLayout) findViewById(R.id.start_passBtn);
            passButton.setOnClickListener(new PassClickListener(this));
        }
        else {
            loginLoader.checkAppList(this);
            loginLoader.checkNetWork(this);
        }
    }

}
