/*
 * Exercises two services under Robolectric. RhUpdateService.downNewFile is called twice with
 * different ids: one download succeeds and must end in a content-URI install intent and the
 * removal of its id from the static download map; the other goes to a host that cannot be resolved
 * and must raise a failure toast, clear its map entry and drop its notification.
 * MusicPlayService's static play queue is saved, the first service is destroyed and a new one
 * created, and the queue must come back; after it is cleared, yet another create must find it
 * empty.
 */
package com.quatelor.train.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quatelor.train.app.activity.cdstation.StationDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The update download service (a download that arrives, a failed one) and the music service's play queue. */
@RunWith(RobolectricTestRunner.class)
public class StationServicesTest {

    private Application app;

    @Before
    public void setUp() {
        app = StationDevice.setUp();
    }

    @Test
    public void updateDownloadArrivesAndAFailedOneIsToldAndCanBeStartedAgain() throws Exception {
        Robolectric.buildService(RhUpdateService.class).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the portal's version file: Apache HTTP dials the host's port 80, where the stand-in answers
        RhUpdateService.downNewFile(app, "http://res.portal.example/files/apps/train-app.apk", 20016, "口袋栗子", 0);
        // Polls until the install intent is recorded, because the download finishes after
        // downNewFile has returned.
        StationDevice.waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme()); // a file URI may not leave the app (Android 7+)
        assertEquals("stand-in file /files/apps/train-app.apk\n",
                new String(app.getContentResolver().openInputStream(install.getData()).readAllBytes(), StandardCharsets.UTF_8));
        // Once the download has finished its id is gone from the map, so the map holds only
        // transfers still running.
        assertFalse(RhUpdateService.download.containsKey(20016));

        // a host that does not resolve: the transfer fails
        RhUpdateService.downNewFile(app, "http://files.unreachable.invalid/apps/train-app.apk", 20017, "口袋栗子", 0);
        // The id is in the map straight after the call, before the failure has arrived.
        assertTrue(RhUpdateService.download.containsKey(20017));
        StationDevice.waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the app name followed by the failure text for a transfer error.
        assertEquals("口袋栗子下载失败：文件传输异常", ShadowToast.getTextOfLatestToast());
        assertFalse(RhUpdateService.download.containsKey(20017)); // a new tap starts it again
        // The notification posted under id 20017 no longer exists after the failure.
        assertNull(shadowOf(nm).getNotification(20017));
    }

    @Test
    public void playQueueIsKeptInSqliteAcrossARestart() {
        ServiceController<MusicPlayService> first = Robolectric.buildService(MusicPlayService.class).create();
        Map<String, String> song = new HashMap<String, String>();
        song.put("music_name", "示例歌曲一");
        song.put("singer_name", "歌手甲");
        // Song id 1 is saved with its fields while the first service instance is alive.
        MusicPlayService.saveToMusicList(1, song);
        // The first instance is destroyed before the next is created, so the second create has to
        // read the queue back from storage.
        first.destroy();

        Robolectric.buildService(MusicPlayService.class).create(); // the app's next run
        assertTrue(MusicPlayService.getMusicIdList().contains(1));
        assertEquals("示例歌曲一", MusicPlayService.getMusicList().get(1).get("music_name"));
        // Clearing must also clear the stored copy, since the create that follows finds no ids.
        MusicPlayService.clearMusicList();
        Robolectric.buildService(MusicPlayService.class).create();
        assertTrue(MusicPlayService.getMusicIdList().isEmpty());
    }
}
