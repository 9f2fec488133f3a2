package com.quatelor.train.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The push service's handling of what the socket server sends: a new system message is stored,
 * notified (opening its detail with the message's time) and announced to the train-online home;
 * an unread count of zero announces the sign-in count once.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainOnlineMessageServiceTest {

    private static final String USER = "13800000000";
    private Application app;
    private TrainOnlineMessageService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("phoneStr", USER).commit();
        // A device has a notification sound; the service plays it with each notification.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        service = Robolectric.buildService(TrainOnlineMessageService.class).create().get();
        // What a login screen sends through the socket after signing in; it loads the stored lists.
        TrainOnlineMessageService.getSocketLoginReq();
    }

    private List<Intent> homeBroadcasts() {
        List<Intent> result = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (TrainOnlineMessageService.SENDSOCKET.equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    @Test
    public void newSystemMessageIsStoredNotifiedAndAnnounced() {
        service.onMessage("{\"type\":\"FMessageSystemMsg\",\"data\":{\"id\":\"12\",\"title\":\"T1\","
                + "\"content\":\"C1\",\"ptime\":\"2026-01-02 10:00\",\"isread\":\"0\",\"mtype\":\"1\"}}");

        assertEquals("12", app.getSharedPreferences("sysMsgData", Context.MODE_PRIVATE)
                .getString("msgMaxId" + USER, null));
        assertEquals("2026-01-02 10:00", TrainOnlineMessageService.sysList.getFirst().get("time"));
        assertEquals("no", TrainOnlineMessageService.sysList.getFirst().get("isRead"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        assertEquals(1, notifications.size());
        Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertNotNull(opened.getComponent());
        assertEquals("com.quatelor.train.app.activity.lzonline.SysMsgDetailActivity", opened.getComponent().getClassName());
        assertEquals("C1", opened.getStringExtra("msgDetailContent"));
        assertEquals("2026-01-02 10:00", opened.getStringExtra("msgDetailTime"));

        List<Intent> home = homeBroadcasts();
        assertEquals(1, home.size());
        assertEquals("show", home.get(0).getStringExtra("state"));
    }

    @Test
    public void zeroUnreadCountAnnouncesSignCountOnce() {
        service.onMessage("{\"type\":\"FMessageNoReadMsgCount\",\"notreadcount\":\"0\",\"issigncount\":\"1\"}");

        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        List<Intent> home = homeBroadcasts();
        assertEquals(1, home.size());
        assertEquals("1", home.get(0).getStringExtra("issigncount"));
    }
}
