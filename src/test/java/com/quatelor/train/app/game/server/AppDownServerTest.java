/*
 * Drives the game download service under Robolectric along two paths and checks the installer
 * launch, the in-memory queue and the stored rows that result. The first test leaves the first 10
 * bytes of a file on disk with a paused database row, clears the static queue
 * downInfoData.downGamelist, and then starts the station screen, the service and the download
 * manager so that the row is put back and a tap on its button finishes the transfer. The second
 * test fills the shared queue directly and starts one download through AppDownServer.downInit,
 * expecting only that entry to leave. Both get the app from StationDevice.setUp and poll with
 * StationDevice.waitUntil, because the installer has not started by the time the triggering call
 * returns.
 */
package com.quatelor.train.app.game.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.cdstation.StationDownManagerActivity;
import com.quatelor.train.app.activity.cdstation.StationDevice;
import com.quatelor.train.app.activity.cdstation.StationMainActivity;
import com.quatelor.train.app.db.sqlite.dao.impl.GameInfoDataDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.util.downInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The download queue: a finished download leaves it by its id; others stay as they were; a paused
 * one put back after a restart downloads the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownServerTest {

    /**
     * Application from StationDevice.setUp; its shadow records the activities started, and its
     * content resolver opens the installed file.
     */
    private Application app;

    @Before
    public void setUp() {
        app = StationDevice.setUp();
    }

    @Test
    public void pausedDownloadRestoredAfterARestartIsResumedToTheInstaller() throws Exception {
        // Full content that the resumed download must end with; its length goes into lengthsize
        // while only its first 10 bytes are written below, so a resume has to fetch everything
        // after byte 10.
        byte[] whole = "stand-in file /files/apps/game-102.apk\n".getBytes(StandardCharsets.UTF_8);
        // The file sits in the rockTemp folder of external storage, the same folder the second
        // test expects a finished download to land in.
        File apk = new File(Environment.getExternalStorageDirectory(), "rockTemp/game-102.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), Arrays.copyOf(whole, 10)); // what came before the pause
        GameInfoData paused = new GameInfoData();
        paused.id = 102;
        paused.appid = "102";
        paused.appname = "示例游戏二";
        paused.appurl = "http://res.portal.example/files/apps/game-102.apk";
        paused.complete = 2;
        paused.isstop = true;
        // count 10 matches the 10 bytes already on disk, and complete 2 with isstop true is the
        // state the manager screen must show with the 继续 (continue) button.
        paused.count = 10;
        paused.lengthsize = whole.length;
        paused.filename = apk.getPath();
        new GameInfoDataDaoImpl(app).insert(paused);

        // With the static queue empty, the database row is the only place the paused entry can
        // come back from.
        downInfoData.downGamelist.clear(); // the app starts anew: the station puts the row back
        Robolectric.buildActivity(StationMainActivity.class, new Intent()).setup();
        Robolectric.buildService(AppDownServer.class).create();
        StationDownManagerActivity manager = Robolectric.buildActivity(StationDownManagerActivity.class, new Intent()).setup().get();
        // Switches the manager to its game-download list before the rows are read; row 0 is the
        // only entry.
        manager.findViewById(R.id.down_mamager_gameDown).performClick();
        ListView rows = (ListView) manager.findViewById(R.id.down_mamager_list);
        Button resume = (Button) rows.getAdapter().getView(0, null, rows).findViewById(R.id.down_mamager_item_layoutBtn);
        assertEquals("继续", resume.getText().toString());
        // Drains every activity start the station screen queued, so the next start seen after the
        // tap can only come from the resume.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the station started
        }
        resume.performClick();
        StationDevice.waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Uri installed = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("content", installed.getScheme()); // a file URI may not leave the app (Android 7+)
        // The bytes read back through the content URI must equal the whole file, so the resumed
        // transfer has to complete the 10 bytes that were already there.
        assertArrayEquals(whole, app.getContentResolver().openInputStream(installed).readAllBytes());
        // The toast is the app name followed by 下载完成 (download finished).
        assertEquals("示例游戏二下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedDownloadIsStoredAndLeavesTheQueueBehindAPausedOne() {
        GameInfoData paused = new GameInfoData(); // paused earlier, first in the queue
        paused.id = 301;
        paused.appid = "301";
        paused.appname = "暂停的游戏";
        paused.complete = 2;
        paused.isstop = true;
        downInfoData.downGamelist.add(paused);
        GameInfoData game = new GameInfoData(); // the game the platform page asked for
        game.id = 101;
        game.appid = "101";
        game.appname = "示例游戏一";
        game.appurl = "http://res.portal.example/files/games/game-101.apk";
        game.state = 1;
        game.complete = 2;
        downInfoData.downGamelist.add(game);
        GameInfoDataDaoImpl dao = new GameInfoDataDaoImpl(app);
        // Stored so the test can check afterwards that this row's complete and filename were
        // updated.
        dao.insert(game);

        Robolectric.buildService(AppDownServer.class).create();
        app.startService(new Intent(app, AppDownServer.class));
        AppDownServer.downInit(game.appurl, game.appname, app, 1, "1");
        StationDevice.waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/rockTemp/game-101.apk"));
        // One entry is left, and it is the paused 301 still at complete 2, so the finished
        // download is removed by its id and the other entry is left as it was.
        assertEquals(1, downInfoData.downGamelist.size());
        assertEquals(301, downInfoData.downGamelist.get(0).id);
        assertEquals(2, downInfoData.downGamelist.get(0).complete);
        List<GameInfoData> rows = dao.rawQuery("select * from gameinfodata where id=101", null);
        // In the stored row, complete goes from 2 to 1 once the download has finished.
        assertEquals(1, rows.get(0).complete);
        assertTrue(rows.get(0).filename, rows.get(0).filename.endsWith("game-101.apk"));
    }
}
