/*
 * Plays movies and music on fake media players against the test portal, with the device on the
 * train WiFi. openMovie starts the movie screen with an int id, tells it the video surface exists
 * and waits for the portal's detail. videoHostServes and the player's create hook give each source
 * a duration, so the progress bar and the saved play position have real numbers. The music tests
 * drive MusicPlayService, the queue screen and the favourites screen, checking the service's
 * static queue, the queue in QuateLorTrainDatabase and the portal's favourites list. pageLikesSong
 * posts a like to the portal directly.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.joinTrainWifi;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.service.MusicPlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import android.os.Looper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * The movie player (detail and episodes from the portal, the play position kept when the screen
 * closes) and the music player with its play queue (MusicPlayService, the queue screen).
 */
@RunWith(RobolectricTestRunner.class)
public class MoviesAndMusicTest {

    /**
     * The Robolectric application, taken fresh in setUp for every test.
     */
    private Application app;

    @Before
    public void setUp() {
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        // Each test starts on the train WiFi; the resume test moves to another SSID and then calls
        // this again.
        joinTrainWifi();
        // Registered before any screen is built, since players are given their blank source as
        // soon as they are created.
        MediaTestSupport.playersAnswerBeforeASource();
    }

    /** The video host serves a one-minute file at this address. */
    private static void videoHostServes(String url) {
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so the player is
        // prepared at once and reports one minute.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Opens a movie as its starters do (an int "movieid") and lets the device make the video surface. */
    private ActivityController<TrainOnlinePlayMoviesActivity> openMovie(int id) {
        // The id is put as an int, because a screen that reads it with getIntExtra would miss a
        // string extra.
        Intent intent = new Intent(app, TrainOnlinePlayMoviesActivity.class).putExtra("movieid", id);
        ActivityController<TrainOnlinePlayMoviesActivity> c = Robolectric.buildActivity(TrainOnlinePlayMoviesActivity.class, intent).setup();
        SurfaceView surface = findSurface((ViewGroup) c.get().findViewById(R.id.play_filmcar_videoviewFLayout));
        // The fake holder does not create a surface on its own, so each callback the screen
        // registered is told the surface was created, as a device does once the view is on screen.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        final TrainOnlinePlayMoviesActivity a = c.get();
        // A non-empty title means the portal's detail for this id has been applied to the screen.
        waitUntil("movie detail", () -> ((TextView) a.findViewById(R.id.movieNameTV)).getText().length() > 0);
        return c;
    }

    private static SurfaceView findSurface(ViewGroup group) {
        // Searches from the last child back, so the last SurfaceView added to the frame is the one
        // used. Having none is an AssertionError, which fails the test.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i) instanceof SurfaceView) {
                return (SurfaceView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no video surface");
    }

    @Test
    public void movieShowsItsDetailAndEpisodesAndPlaysTheChosenEpisode() {
        videoHostServes("http://video.host.example/movies/3/2.mp4");
        ActivityController<TrainOnlinePlayMoviesActivity> c = openMovie(3);
        final TrainOnlinePlayMoviesActivity a = c.get();

        assertEquals("示例剧集三", ((TextView) a.findViewById(R.id.movieNameTV)).getText().toString());
        assertEquals("导演  ：导演丙", ((TextView) a.findViewById(R.id.movieDirector)).getText().toString());
        LinearLayout episodes = (LinearLayout) a.findViewById(R.id.sectionnumLayout);
        // Movie 3 has three episodes, one child view each.
        assertEquals(3, episodes.getChildCount());
        waitUntil("the ad below the video", () -> a.findViewById(R.id.bottom_ad_image).getVisibility() == View.VISIBLE);

        // back on the screen (another app was in front): the detail is not loaded a second time
        c.pause().resume();
        MediaTestSupport.settle();
        // Still 3 after a pause and resume; the detail loaded a second time would change this
        // count.
        assertEquals(3, episodes.getChildCount());

        a.findViewById(102).performClick(); // episode 2
        // The hidden paused indicator and a bar maximum of 60000, the duration given to episode
        // 2's address, together show that episode is the one playing.
        waitUntil("episode 2 playing", () -> a.findViewById(R.id.isPlaying).getVisibility() == View.GONE
                && ((SeekBar) a.findViewById(R.id.progressBar1)).getMax() == 60000);

        // the ad below the video is an app: tapping it hands the download to the system
        a.findViewById(R.id.bottom_ad_image).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request reaches the download manager, so a single tap queues a single
        // download.
        assertEquals(1, downloads.getRequestCount());
        c.pause().stop().destroy();
    }

    @Test
    public void playPositionIsKeptWhenTheScreenCloses() {
        videoHostServes("http://video.host.example/movies/1/1.mp4");
        ActivityController<TrainOnlinePlayMoviesActivity> c = openMovie(1);
        final TrainOnlinePlayMoviesActivity a = c.get();

        a.findViewById(R.id.movie_view_play).performClick();
        // Seven seconds of main-looper time let the progress updates posted there run; the wait
        // below then sees the bar move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitUntil("progress", () -> ((SeekBar) a.findViewById(R.id.progressBar1)).getProgress() > 0);
        c.pause().stop().destroy();

        // After the screen is destroyed the database holds a record for movie 1, and record[1] is
        // the position the next two checks read.
        int[] record = QuateLorTrainDatabase.getInstance(app).getRecord(1);
        assertNotNull("the resume point is gone", record);
        assertTrue("no play position was saved", record[1] > 0);

        // opened again on another WiFi, yes to the offer shows the train WiFi notice
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("\"HomeWiFi\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
        ActivityController<TrainOnlinePlayMoviesActivity> away = openMovie(1);
        // On a WiFi that is not the train's, the screen first asks a question; its OK button leads
        // to the notice checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogsbtn_ok_show).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。",
                ((TextView) notice.findViewById(R.id.dialogs_btn_Message_show)).getText().toString());
        away.pause().stop().destroy();
        joinTrainWifi();

        // opened again, it offers the saved position and plays on from there
        final TrainOnlinePlayMoviesActivity again = openMovie(1).get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected text is built with the screen's own ShowTime, so the check does not depend
        // on how times are formatted.
        assertEquals("上次播放到" + again.ShowTime(record[1]) + "\n是否继续播放？",
                ((TextView) ask.findViewById(R.id.dialogsMessage_show)).getText().toString());
        ask.findViewById(R.id.dialogsbtn_ok_show).performClick();
        // The bar reaching the saved position shows playback went on from it rather than from the
        // start.
        waitUntil("resumed", () -> ((SeekBar) again.findViewById(R.id.progressBar1)).getProgress() >= record[1]);
    }

    @Test
    public void songPlaysThroughTheServiceAndTheQueueListsAndClearsIt() {
        // The music service runs (the system creates it when a screen starts it).
        Robolectric.buildService(MusicPlayService.class).create();
        // The song's address gets a duration of 200000 ms, so the service's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://res.music-host.example/files/musics/3.mp3"),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        Intent intent = new Intent(app, TrainOnlinePlayMusicActivity.class).putExtra("id", 3).putExtra("newMusic", true);
        ActivityController<TrainOnlinePlayMusicActivity> player = Robolectric.buildActivity(TrainOnlinePlayMusicActivity.class, intent).setup();
        final TrainOnlinePlayMusicActivity p = player.get();
        waitUntil("song", () -> "示例歌曲三".equals(((TextView) p.findViewById(R.id.music_name)).getText().toString()));
        assertEquals("歌手乙", ((TextView) p.findViewById(R.id.singer_name)).getText().toString());
        assertTrue(MusicPlayService.getMusicState());
        assertEquals(3, MusicPlayService.playingId);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted while the song plays.
        assertEquals(1, shadowOf(nm).size());
        assertTrue(QuateLorTrainDatabase.getInstance(app).getMusicIdList().contains(3));

        p.findViewById(R.id.aboutListLayout).performClick();
        // The queue screen is started for a result, so it is read from the result list and not
        // from the plain started list.
        Intent toList = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(TrainOnlineMusicListActivity.class.getName(), toList.getComponent().getClassName());
        ActivityController<TrainOnlineMusicListActivity> list = Robolectric.buildActivity(TrainOnlineMusicListActivity.class, toList).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.music_listview);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertTrue(rows.getAdapter().getCount() >= 1);

        list.get().findViewById(R.id.aboutDeleteLayout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialogsbtn_ok_show).performClick();
        // Confirming the delete empties the list on screen, the service's queue and the database's
        // queue, as the next two lines check.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.isNothing).getVisibility());
        assertTrue(MusicPlayService.getMusicIdList().isEmpty());
        assertArrayEquals(new Object[0], QuateLorTrainDatabase.getInstance(app).getMusicIdList().toArray());
        // next with the queue empty: the player says so
        p.findViewById(R.id.music_next).performClick();
        // With the queue cleared, next on the still-open player gives this toast instead of
        // playing.
        assertEquals("已经是最后一首了！", ShadowToast.getTextOfLatestToast());
        list.pause().stop().destroy();
        player.pause().stop().destroy();
    }

    /** What the portal's music page does when the member taps its heart on a song. */
    private static void pageLikesSong(String sid, int id) throws Exception {
        // The sId ties the like to the signed-in member, and ajax=1 is sent as the portal's music
        // page sends it.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://app.portal.example:81/music/appmyfavorite?ajax=1&sId="
                + sid + "&musicid=" + id).openConnection();
        conn.setRequestMethod("POST");
        assertEquals(200, conn.getResponseCode());
        // Closing the stream ends the exchange once the 200 status has been checked.
        conn.getInputStream().close();
    }

    @Test
    public void favouritesListPlaysASongAndIsCleared() throws Exception {
        // Signed in first, since the likes and the favourites screen need the member's sId.
        String sid = MediaTestSupport.signIn("13900000401");
        pageLikesSong(sid, 2);
        pageLikesSong(sid, 4);
        Robolectric.buildService(MusicPlayService.class).create();
        // as the music page's "my favourites" opens it
        ActivityController<TrainOnlineMusicLikeActivity> c = Robolectric.buildActivity(TrainOnlineMusicLikeActivity.class,
                new Intent(app, TrainOnlineMusicLikeActivity.class)).setup();
        final TrainOnlineMusicLikeActivity a = c.get();
        final ListView rows = (ListView) a.findViewById(R.id.music_listview);
        waitUntil("favourites", () -> rows.getAdapter().getCount() == 2);

        // Position 1 is the second favourite, expected to be song 4, which was liked second.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(TrainOnlinePlayMusicActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(4, play.getIntExtra("id", -1));
        assertTrue(play.getBooleanExtra("newMusic", false));
        assertTrue(MusicPlayService.getMusicIdList().contains(4));
        // The database queue holds both favourites, not only the one tapped.
        assertTrue(QuateLorTrainDatabase.getInstance(app).getMusicIdList().containsAll(java.util.Arrays.asList(2, 4)));

        a.findViewById(R.id.musicLike_DelBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialogs_btn_ok_show).performClick();
        // The list hidden and the empty view shown means the delete was answered and applied.
        waitUntil("cleared", () -> a.findViewById(R.id.isNothing).getVisibility() == View.VISIBLE
                && rows.getVisibility() == View.GONE);
        c.pause().stop().destroy();

        // the portal's list is empty now
        ActivityController<TrainOnlineMusicLikeActivity> again = Robolectric.buildActivity(TrainOnlineMusicLikeActivity.class,
                new Intent(app, TrainOnlineMusicLikeActivity.class)).setup();
        waitUntil("empty favourites", () -> again.get().findViewById(R.id.isNothing).getVisibility() == View.VISIBLE);
        // A new screen loads from the portal again, so no rows there means the delete reached the
        // portal and was not only cleared on screen.
        assertEquals(0, ((ListView) again.get().findViewById(R.id.music_listview)).getAdapter().getCount());
        again.pause().stop().destroy();
    }
}
