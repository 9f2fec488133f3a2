package com.quatelor.train.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.activity.lzonline.TrainOnlineSmsLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * The push connection end to end: the message service connects to the portal's push socket
 * (ws://push.example:7272), a sign-in tells the portal who listens, and a system message the
 * portal pushes is stored for the user and announced to the train-online home with the count.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainOnlinePushTest {

    private static final String PHONE = "13900000073";
    private Application app;
    private ServiceController<TrainOnlineMessageService> service;

    @Before
    public void setUp() {
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A device has a notification sound; the service plays it with each notification.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy(); // closes the socket, so the next run connects anew
            waitUntil("socket closed", () -> !TrainOnlienSocketClient.isInitSocket());
        }
    }

    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private boolean announced(String state) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (TrainOnlineMessageService.SENDSOCKET.equals(i.getAction()) && state.equals(i.getStringExtra("state"))) {
                return true;
            }
        }
        return false;
    }

    private String stored(String file, String key) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key + PHONE, "");
    }

    @Test
    public void signedInUserGetsThePortalsSystemMessage() throws Exception {
        // the train-online home starts the service
        service = Robolectric.buildService(TrainOnlineMessageService.class).create().startCommand(0, 1);
        waitUntil("push socket open", TrainOnlienSocketClient::isInitSocket);

        // signing in by SMS code tells the push socket who this is
        TrainOnlineSmsLoginActivity login = Robolectric.buildActivity(TrainOnlineSmsLoginActivity.class,
                new Intent(app, TrainOnlineSmsLoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.trainonline_smslphoneET)).setText(PHONE);
        login.findViewById(R.id.trainonline_smslCodeBtn).performClick();
        waitUntil("SMS code", () -> PortalServer.state().lastSmsCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.trainonline_smslpwdET)).setText(PortalServer.state().lastSmsCode(PHONE));
        login.findViewById(R.id.trainonline_smslBtn).performClick();
        // the portal answers with the messages so far (its welcome message) and the unread count
        waitUntil("history stored", () -> !"0".equals(TrainOnlineMessageService.sysMaxId) && !stored("sysMsgData", "msgMaxId").isEmpty());
        waitUntil("unread count announced", () -> announced("updatemsg"));
        assertTrue(stored("sysMsgData", "msgContent").contains("欢迎使用"));

        JSONObject pushed = PortalServer.state().addSystemMessage(PHONE, "列车通知", "前方到站乙镇站");
        waitUntil("pushed message stored", () -> pushed.getString("id").equals(stored("sysMsgData", "msgMaxId")));
        waitUntil("new message announced", () -> announced("show"));
        assertEquals("列车通知", TrainOnlineMessageService.sysList.getFirst().get("title"));
        assertEquals(pushed.getString("ptime"), TrainOnlineMessageService.sysList.getFirst().get("time"));
        assertTrue(stored("sysMsgData", "msgContent").contains("前方到站乙镇站"));
    }
}
