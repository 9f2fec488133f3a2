package com.quatelor.train.app.game.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quatelor.train.app.activity.cdstation.StationDevice;
import com.quatelor.train.app.db.sqlite.dao.impl.GameInfoDataDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.util.downInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The download queue: a finished download leaves it by its id; others stay as they were. */
@RunWith(RobolectricTestRunner.class)
public class AppDownServerTest {

    private Application app;

    @Before
    public void setUp() {
        app = StationDevice.setUp();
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
        dao.insert(game);

        Robolectric.buildService(AppDownServer.class).create();
        app.startService(new Intent(app, AppDownServer.class));
        AppDownServer.downInit(game.appurl, game.appname, app, 1, "1");
        StationDevice.waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/rockTemp/game-101.apk"));
        assertEquals(1, downInfoData.downGamelist.size());
        assertEquals(301, downInfoData.downGamelist.get(0).id);
        assertEquals(2, downInfoData.downGamelist.get(0).complete);
        List<GameInfoData> rows = dao.rawQuery("select * from gameinfodata where id=101", null);
        assertEquals(1, rows.get(0).complete);
        assertTrue(rows.get(0).filename, rows.get(0).filename.endsWith("game-101.apk"));
    }
}
