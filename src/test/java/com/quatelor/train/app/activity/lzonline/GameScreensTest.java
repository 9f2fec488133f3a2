/*
 * Drives the game screens under Robolectric against the test portal: each test builds a screen
 * from an intent like the one its caller sends, waits until the portal's replies have filled the
 * views, checks counts and visibilities, then taps a view and checks the intent that tap started.
 * openGameHome is the shared first step of three tests. The download manager test first fills the
 * local app catalogue and installs a package, then expects exactly one app to update. Every test
 * destroys the controllers it built, newest first, so no screen outlives its test.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.joinTrainWifi;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.nextStarted;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.activity.util.StartServiceUtil;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.view.SegmentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The game home (banner, gift packs, news), game news, the download centre (history and
 * recommended tabs) and the app download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    /**
     * Reset in setUp for each test; used both to build intents and to reach Robolectric's package
     * manager.
     */
    private Application app;

    @Before
    public void setUp() {
        // The portal and the train wifi are set up before any test builds a screen.
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        joinTrainWifi();
    }

    /** The game home as the home screen's game shortcut opens it. */
    private ActivityController<TrainOnlineGameIndexActivity> openGameHome() {
        // setup() runs the screen through create, start and resume, so its requests are already
        // sent when the wait below begins.
        Intent intent = new Intent(app, TrainOnlineGameIndexActivity.class).putExtra("type", 1);
        ActivityController<TrainOnlineGameIndexActivity> c = Robolectric.buildActivity(TrainOnlineGameIndexActivity.class, intent).setup();
        final TrainOnlineGameIndexActivity a = c.get();
        // Waits for all three parts together, so callers can read the banner adapter, the gift
        // grid and the news rows with no further waiting; a null adapter or an empty news layout
        // keeps the wait going.
        waitUntil("banner, gift packs and news", () -> ((ViewPager) a.findViewById(R.id.moviewvpager)).getAdapter() != null
                && ((GridView) a.findViewById(R.id.giftpack_gridview)).getAdapter() != null
                && ((LinearLayout) a.findViewById(R.id.gameindex_newsLayout)).getChildCount() > 0);
        return c;
    }

    @Test
    public void gameHomeShowsBannerGiftPacksAndNewsAndOpensANewsPage() {
        ActivityController<TrainOnlineGameIndexActivity> c = openGameHome();
        TrainOnlineGameIndexActivity a = c.get();
        // These counts follow the test portal's sample data: 7 banner pages, 2 gift packs and 4
        // news rows.
        assertEquals(7, ((ViewPager) a.findViewById(R.id.moviewvpager)).getAdapter().getCount());
        GridView packs = (GridView) a.findViewById(R.id.giftpack_gridview);
        assertEquals(2, packs.getAdapter().getCount());
        // Passing no recycled view makes the adapter build a fresh row, so the label can be read
        // without the grid having laid anything out.
        View firstPack = packs.getAdapter().getView(0, null, packs);
        assertEquals("示例游戏一新手礼包", ((TextView) firstPack.findViewById(R.id.game_giftpacklabel_tv)).getText().toString());
        LinearLayout news = (LinearLayout) a.findViewById(R.id.gameindex_newsLayout);
        assertEquals(4, news.getChildCount());

        news.getChildAt(0).performClick();
        Intent toNews = nextStarted();
        assertEquals(GameInformationActivity.class.getName(), toNews.getComponent().getClassName());
        ActivityController<GameInformationActivity> info = Robolectric.buildActivity(GameInformationActivity.class, toNews).setup();
        final ListView rows = (ListView) info.get().findViewById(R.id.game_information_list);
        waitUntil("game news rows", () -> rows.getAdapter() != null);
        // The list carries header views, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter counts only the 7 news rows, with headers excluded.
        assertEquals(7, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
        info.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void bannerForAMovieOpensThePlayerWithAnIntMovieId() {
        ActivityController<TrainOnlineGameIndexActivity> c = openGameHome();
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.moviewvpager);
        ((View) pager.getAdapter().instantiateItem(pager, 6)).performClick(); // "toapp:3,3"
        Intent toMovie = nextStarted();
        assertEquals(TrainOnlinePlayMoviesActivity.class.getName(), toMovie.getComponent().getClassName());
        // getIntExtra falls back to -1 when the id is missing or was put as a String, so 3 here
        // proves an int extra.
        assertEquals(3, toMovie.getIntExtra("movieid", -1));
        c.pause().stop().destroy();
    }

    @Test
    public void downloadCentreShowsRecommendedGamesAndAnEmptyHistory() {
        ActivityController<TrainOnlineGameIndexActivity> home = openGameHome();
        // This layout in the game home is the way into the download centre.
        home.get().findViewById(R.id.aboutDownloadLayout).performClick();
        Intent toCentre = nextStarted();
        assertEquals(GameDownloadHistoryActivity.class.getName(), toCentre.getComponent().getClassName());

        ActivityController<GameDownloadHistoryActivity> c = Robolectric.buildActivity(GameDownloadHistoryActivity.class, toCentre).setup();
        final GameDownloadHistoryActivity a = c.get();
        final ListView recommended = (ListView) a.findViewById(R.id.pullListView);
        waitUntil("recommended games", () -> recommended.getAdapter() != null && recommended.getAdapter().getCount() > 0);
        // The wait above counts the header-wrapped adapter; this checks the 4 recommended games
        // themselves.
        assertEquals(4, ((HeaderViewListAdapter) recommended.getAdapter()).getWrappedAdapter().getCount());
        // the recommended tab shows its list, not the empty history's "nothing here"
        assertEquals(View.VISIBLE, recommended.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.game_downnodataLayout).getVisibility());

        // The tab control is the first child of the segment layout; textView1 is its history tab.
        SegmentView tabs = (SegmentView) ((ViewGroup) a.findViewById(R.id.segmentLayout)).getChildAt(0);
        tabs.textView1.performClick(); // 历史下载
        assertEquals(View.VISIBLE, a.findViewById(R.id.game_downnodataLayout).getVisibility());
        assertEquals(View.GONE, recommended.getVisibility());
        c.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void downloadManagerListsAnInstalledAppWithANewerVersion() {
        // The start screen keeps the local catalogue of the portal's apps.
        new StartServiceUtil(new Handler(Looper.getMainLooper()), app).updateAppList();
        waitUntil("catalogue", () -> QuateLorTrainDatabase.getInstance(app).queryAppList("").size() > 0);
        // This device has game 101 at version 1; the portal offers version 3.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game.one";
        installed.versionCode = 1;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // The package name must match the catalogue entry for game 101, so the screen pairs the
        // installed version 1 with the portal's version 3.
        shadowOf(app.getPackageManager()).installPackage(installed);

        ActivityController<TrainOnlineDownloadManagerActivity> c = Robolectric.buildActivity(TrainOnlineDownloadManagerActivity.class,
                new Intent(app, TrainOnlineDownloadManagerActivity.class)).setup();
        final TrainOnlineDownloadManagerActivity a = c.get();
        final ListView toUpdate = (ListView) a.findViewById(R.id.toUpdateListView);
        // Exactly one row: only the installed app has a newer version.
        waitUntil("apps to update", () -> toUpdate.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.haveUpdateView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.isNothing).getVisibility());
        // toUpdateMap is static and keyed by the catalogue's app id, 101 here.
        assertTrue(TrainOnlineDownloadManagerActivity.toUpdateMap.containsKey(101));

        // With nothing downloading, the downloading tab shows the "nothing" view.
        a.findViewById(R.id.download_title_downloading).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloading_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.isNothing).getVisibility());
        c.pause().stop().destroy();
    }
}
