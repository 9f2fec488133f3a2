/*
 * Drives the movie player, the car-box movie player, the music player with its play list, and the
 * app hall under Robolectric, against the portal that TestPortal.start() serves through the proxy
 * settings. setUp grants permissions, fakes a connected WiFi named wifi_name, and gives every
 * media source a length of 95 minutes. Background replies are awaited with waitFor, which polls a
 * condition while idling the main looper. Screens are then checked through their text views, shown
 * dialogs and the intents they start. The music service is built once per test instance and kept
 * in a field, so repeated playMusic calls share it.
 */
package com.quatelor.train.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.activity.util.DownloadHelper;
import com.quatelor.train.app.service.MusicPlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The players and the app hall on the stand-in's data: the movie player's resume point, the music
 * player with its play list, and the game/app list with its ads.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /**
     * The Robolectric application, used for system services, strings and the queue of activities
     * the app starts.
     */
    private Application app;
    /**
     * Built on the first playMusic call and reused, so a second track plays in the same service as
     * the first.
     */
    private MusicPlayService service;

    @Before
    public void setUp() {
        // Later calls return at once, because the portal's port is already set.
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in quotes, the form WifiInfo.getSSID reports for a named network.
        shadowOf(info).setSSID("\"" + app.getString(R.string.wifi_name) + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected WiFi network, so the app's network checks pass and it goes on to
        // contact the portal.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The device's media: every stream plays, 95 minutes long.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(95 * 60 * 1000, 0));
    }

    /**
     * Tries up to 300 times, sleeping 50 ms and idling the looper between tries, which is about 15
     * s at most. The real sleep lets background threads progress. On timeout it returns without
     * failing, so the caller's next assertion reports the failure.
     */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300 && !cond.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if id is not a TextView, or NullPointerException if no view
        // under root has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Dialog shownDialog() {
        // ShadowDialog keeps the latest dialog even after it is dismissed, so it is returned only
        // while it is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The system makes the player's video surface once the screen shows. */
    private static <T extends android.app.Activity> T withSurface(T player) {
        SurfaceView surface = player.findViewById(R.id.videoSurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric does not create the surface by itself, so each callback the player
        // registered is told it now exists.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        return player;
    }

    /** As MainFragmentNew and GameListActivity start the movie player for "toapp:3,&lt;id&gt;". */
    private Intent movie(int id) {
        // The id goes in as an int extra and the type as the string "3".
        return new Intent(app, PlayMoviesActivity.class).putExtra("type", "3").putExtra("id", id);
    }

    /**
     * The movie player loads the portal's movie, plays it, and on leaving stores where it stopped;
     * the next visit asks to go on from there and plays from that point.
     */
    @Test
    public void movieResumesWhereItStopped() throws Exception {
        // setup() runs the whole lifecycle up to visible, so the player is on screen before its
        // surface is given.
        ActivityController<PlayMoviesActivity> first = Robolectric.buildActivity(PlayMoviesActivity.class, movie(1)).setup();
        PlayMoviesActivity player = withSurface(first.get());
        // movieInfo is set once the portal's reply for movie 1 arrives.
        waitFor(() -> player.movieInfo != null);
        assertEquals("示例电影一", text(player.getWindow().getDecorView(), R.id.movieNameTV));

        player.findViewById(R.id.movie_view_play).performClick();
        // Moves the looper clock 65 s forward so the playing media reaches 65000 ms; waitFor then
        // lets the seek bar catch up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        waitFor(() -> player.progressSeekBar.getProgress() >= 65000);
        // Leaving the screen in lifecycle order is where the stopping point gets stored for the
        // second visit to read.
        first.pause().stop().destroy();

        PlayMoviesActivity again = withSurface(Robolectric.buildActivity(PlayMoviesActivity.class, movie(1)).setup().get());
        waitFor(() -> shownDialog() != null);
        Dialog ask = shownDialog();
        assertNotNull("resume question", ask);
        // 65000 ms is shown as 00:01:05 in the question.
        assertEquals("上次播放到00:01:05\n是否继续播放？", text(ask.getWindow().getDecorView(), R.id.dialogsMessage_show));
        // Confirming resumes playback. The play tap then starts from the stored point, so the
        // position must lie in 65000..65999 ms.
        ask.findViewById(R.id.dialogsbtn_ok_show).performClick();
        again.findViewById(R.id.movie_view_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer mp = again.mediaPlayer;
        assertTrue(mp.isPlaying());
        assertTrue("at " + mp.getCurrentPosition(), mp.getCurrentPosition() >= 65000 && mp.getCurrentPosition() < 66000);
        again.findViewById(R.id.avrImageView).performClick(); // the QR avatar's prompt, on two lines
        assertEquals("扫一扫二维码\n关注签到有好礼", text(shownDialog().getWindow().getDecorView(), R.id.dialogMessage_sure));
    }

    /** On the car box's WiFi a movie opens the car player: it shows the box's movie page and plays its file. */
    @Test
    public void carBoxMoviePlaysFromTheBox() throws Exception {
        WifiInfo car = ShadowWifiInfo.newInstance();
        shadowOf(car).setSSID("\"" + app.getString(R.string.car_wifi_name) + "\"");
        // With car_wifi_name as the SSID, requestVideo picks the car player rather than
        // PlayMoviesActivity.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(car);
        new DownloadHelper(app, new Handler(Looper.getMainLooper())).requestVideo("1");
        // Pops the intent from the started queue; Robolectric does not run it, so it is built by
        // hand next.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayMoviesCarActivity.class.getName(), intent.getComponent().getClassName());
        PlayMoviesCarActivity player = withSurface(Robolectric.buildActivity(PlayMoviesCarActivity.class, intent).setup().get());
        waitFor(() -> player.movieInfo != null);
        View root = player.getWindow().getDecorView();
        assertEquals("示例电影一", text(root, R.id.movieNameTV));
        assertEquals("类型：动作", text(root, R.id.movieType));
        // 01:35:00 is 95 minutes (5,700,000 ms), the length setUp gives every stream.
        assertEquals("/01:35:00", text(root, R.id.totalTimeTV));
        // A hidden reload layout means the movie page loaded without error.
        assertEquals(View.GONE, player.findViewById(R.id.reloadLayout).getVisibility());

        player.findViewById(R.id.movie_view_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // DataSource compares by its address, so the player must have been handed the box's file
        // for movie 1.
        assertEquals(DataSource.toDataSource("http://carbox.example:7878/movies/1/1.mp4"), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(player.mediaPlayer.isPlaying());
    }

    /** The music player plays the portal's track, as the web shell and station pages start it. */
    @Test
    public void musicPlayerPlaysTrack() throws Exception {
        PlayMusicActivityNew player = playMusic(1);

        assertEquals("示例歌曲一", text(player.getWindow().getDecorView(), R.id.music_name));
        assertEquals("歌手甲", text(player.getWindow().getDecorView(), R.id.singer_name));
        // playingId is static, so it reflects the last track any player started.
        assertEquals(1, MusicPlayService.playingId);
    }

    private PlayMusicActivityNew playMusic(int id) throws Exception {
        // Building the service only once keeps the play list from the earlier track.
        if (service == null) {
            // the player starts the (unbound) play service; the system runs it
            service = Robolectric.buildService(MusicPlayService.class).create().get();
        }
        Intent intent = new Intent(app, PlayMusicActivityNew.class).putExtra("id", id).putExtra("newMusic", true);
        PlayMusicActivityNew player = Robolectric.buildActivity(PlayMusicActivityNew.class, intent).setup().get();
        // Waits for both the service's track and the name label, so callers get a filled screen.
        waitFor(() -> MusicPlayService.playingId == id && text(player.getWindow().getDecorView(), R.id.music_name).length() > 0);
        return player;
    }

    /** The play list shows the tracks played; picking one hands it back to the player, which plays it. */
    @Test
    public void playListPicksTrack() throws Exception {
        playMusic(1);
        // Playing track 1 and then track 2 leaves two tracks in the play list.
        PlayMusicActivityNew player = playMusic(2);
        player.findViewById(R.id.aboutListLayout).performClick();
        // The for-result request is kept, so the list's answer can be handed back by
        // receiveResult.
        Intent open = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(MusicListActivityNew.class.getName(), open.getComponent().getClassName());

        MusicListActivityNew list = Robolectric.buildActivity(MusicListActivityNew.class, open).setup().get();
        ListView lv = list.findViewById(R.id.music_listview);
        assertEquals(2, lv.getAdapter().getCount());
        // No row order is assumed: indexOf finds track 1's row, and that index serves as both
        // position and id for the click.
        int first = list.musicIds.indexOf(1);
        lv.performItemClick(lv.getChildAt(first), first, first);
        // 20 is the result code the list sets on a pick; the same code is handed to the player
        // below.
        assertEquals(20, shadowOf(list).getResultCode());

        // Separately built activities are not linked by Robolectric, so the list's result is
        // delivered to the player by hand.
        shadowOf(player).receiveResult(open, 20, shadowOf(list).getResultIntent());
        waitFor(() -> MusicPlayService.playingId == 1);
        waitFor(() -> "示例歌曲一".equals(text(player.getWindow().getDecorView(), R.id.music_name)));
        assertEquals("示例歌曲一", text(player.getWindow().getDecorView(), R.id.music_name));
    }

    /** The app hall lists the portal's apps and its ads; the "toapp:3,3" ad opens movie 3 in the player. */
    @Test
    public void appHallListsItemsAndAdOpensMovie() throws Exception {
        // Type 2 is what the home's app menu passes, as PortalScreensTest checks.
        Intent intent = new Intent(app, GameListActivity.class).putExtra("type", 2);
        GameListActivity hall = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
        // Waits for both the ads and more than one list row, because the first app is expected in
        // row 1.
        waitFor(() -> hall.adImageViews.size() > 0 && hall.gameListView.getAdapter() != null
                && hall.gameListView.getAdapter().getCount() > 1);

        assertTrue(hall.gameListView.getAdapter().getCount() > 1);
        assertTrue(org.robolectric.shadows.ShadowView.innerText(hall.gameListView.getAdapter().getView(1, null, hall.gameListView)).contains("示例应用一"));
        // the ads: the portal's four "app" ads, then its three "game" ads, the last "toapp:3,3"
        hall.adImageViews.get(6).performClick();
        // Index 6 is the seventh ad, the last of the game ads, whose "toapp:3,3" opens movie 3.
        Intent movie = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayMoviesActivity.class.getName(), movie.getComponent().getClassName());
        // The movie id arrives as an int extra, so a string "3" would read as -1.
        assertEquals(3, movie.getIntExtra("id", -1));
    }
}
