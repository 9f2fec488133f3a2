/*
 * Tests the settings screen, which is opened directly with an explicit Intent after the portal
 * starts. One test fills the cache with a 3 KB file and checks both the clearing and the toast
 * that reports its size. The other test lowers the installed versionCode and runs VersionChecker
 * until the server version is stored under the "appversion" preferences. It then taps the version
 * row and expects the update service to start and the update dialog to show.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.AccountFlows.app;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.open;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.tap;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.activity.util.VersionChecker;
import com.quatelor.train.app.service.RhUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The settings screen (the "me" tab's settings button): clearing the cache, the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    @Before
    public void setUp() {
        TestPortal.start();
    }

    /**
     * A fresh screen is built for each call, so it reads the preferences as they stand at that
     * moment.
     */
    private static TrainOnlineUserInfoSettingActivity settings() {
        return open(TrainOnlineUserInfoSettingActivity.class,
                new Intent(app(), TrainOnlineUserInfoSettingActivity.class));
    }

    @Test
    public void clearCacheEmptiesTheCacheAndSaysHowMuch() throws Exception {
        // Writes 3 × 1024 = 3072 zero bytes under the cache's img folder; the toast reports 3072 /
        // 1024 = 3.00KB, so the size is given in units of 1024 with two decimals.
        File cached = new File(app().getCacheDir(), "img/face.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        TrainOnlineUserInfoSettingActivity screen = settings();

        tap(screen, R.id.user_info_setting_clearcache);

        // The tap deletes the file synchronously, since this assert runs with no wait.
        assertFalse(cached.exists());
        assertEquals("成功清除3.00KB空间", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An older build than the portal's is installed; after the start-up version check the
     * version row offers the update and starts the update service.
     */
    @Test
    public void versionCheckOffersThePortalsNewerVersion() throws Exception {
        PackageManager pm = app().getPackageManager();
        PackageInfo installed = pm.getPackageInfo(app().getPackageName(), 0);
        // Through the shadow PackageManager, the installed build becomes versionCode 0, which is
        // below the portal's version 1 that is stored as serverversion.
        installed.versionCode = 0;
        shadowOf(pm).installPackage(installed);
        // checkUpdate gets a main-looper Handler; waitFor idles that looper until the "appversion"
        // preferences hold serverversion 1.
        new VersionChecker(app()).checkUpdate(new Handler(Looper.getMainLooper()));
        waitFor("server version known", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getSharedPreferences("appversion", Context.MODE_PRIVATE).getInt("serverversion", 0) == 1;
            }
        });
        TrainOnlineUserInfoSettingActivity screen = settings();

        tap(screen, R.id.user_info_setting_versionlizi);

        // Tapping the version row must start RhUpdateService and also show the dialog offering the
        // new version.
        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull(service);
        assertEquals(RhUpdateService.class.getName(), service.getComponent().getClassName());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本啦！",
                ((TextView) offer.getWindow().findViewById(R.id.dialogs_btn_Message_show)).getText().toString());
    }
}
