/*
 * Tests the profile screens through the AccountFlows helpers. A test takes the me tab, signs in by
 * SMS and taps the head layout to start the profile. Every sub-screen is then opened from the
 * Intent the previous screen started. The results are read in three places: on the open screens,
 * in the stored preferences, and at the portal through portalUserInfo with the session id. Before
 * each test the portal is started, and after each one the countdowns are ended.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.AccountFlows.endCountdowns;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.meTab;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.open;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.portalUserInfo;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.prefs;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.signInBySms;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.started;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.tap;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.type;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The profile screen opened from the "me" tab: a new nickname and a new sex reach the portal and
 * show on the profile; the sex screen shows the current sex ticked; an unchanged nickname closes
 * the name screen without asking the portal (the name screen took the current nickname from the
 * "usersex" extra, so any nickname counted as a change). Logging out there ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    /**
     * Starts the portal before every test, so that sign-in and the profile requests get answers.
     */
    @Before
    public void setUp() {
        TestPortal.start();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After even when the test fails, so endCountdowns runs after every test.
        endCountdowns();
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, read through
     * Robolectric's shadow; comparing it with R.drawable.my_gou tells which sex row carries the
     * tick.
     */
    private static int tick(TrainOnlineSexActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nicknameAndSexReachThePortalAndTheProfile() throws Exception {
        // The me tab is taken before signing in, so that it sees the sign-in and loads the profile
        // into preferences; the wait below depends on that.
        TrainOnMeNewFragment me = meTab();
        signInBySms("13912340011");
        // The profile shows the stored nickname and sex, so both must be present before it opens.
        // As the assertions show, a new member is named 用户 plus the phone's last four digits (0011
        // here) and is male.
        waitFor("profile loaded by the me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs("nickname") != null && prefs("sexStr") != null;
            }
        });
        tap(me, R.id.trme_headLayout);
        TrainOnlineUserInfoModifyActivity profile = open(TrainOnlineUserInfoModifyActivity.class,
                started(TrainOnlineUserInfoModifyActivity.class));
        TextView name = (TextView) profile.findViewById(R.id.user_info_modify_nicknameText);
        TextView sex = (TextView) profile.findViewById(R.id.user_info_modify_sexText);
        assertEquals("用户0011", name.getText().toString());
        assertEquals("男", sex.getText().toString());

        tap(profile, R.id.user_info_modify_nicknameLayout);
        final TrainOnlineModifyNameActivity nameScreen = open(TrainOnlineModifyNameActivity.class,
                started(TrainOnlineModifyNameActivity.class));
        // The new name differs from the current one, so saving is a real change; waitFor idles the
        // looper until the name screen finishes.
        type(nameScreen, R.id.trainonline_nickNameET, "小李");
        tap(nameScreen, R.id.trainonline_nickSaveBtn);
        waitFor("name saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nameScreen.isFinishing();
            }
        });
        // The open profile's label changes without being reopened, so the saved name must reach
        // the profile that is already showing.
        assertEquals("小李", name.getText().toString());

        tap(profile, R.id.user_info_modify_sexLayout);
        final TrainOnlineSexActivity sexScreen = open(TrainOnlineSexActivity.class,
                started(TrainOnlineSexActivity.class));
        // The member is still male here, so the male row must carry the tick drawable.
        assertEquals(R.drawable.my_gou, tick(sexScreen, R.id.trainonline_maleImg));
        tap(sexScreen, R.id.trainonline_femaleBtn);
        tap(sexScreen, R.id.trainonlineSaveBtn);
        waitFor("sex saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sexScreen.isFinishing();
            }
        });
        assertEquals("女", sex.getText().toString());
        // The portal's reply holds its user data as a JSON string in "data", hence the second
        // parse; that data must contain both new values.
        JSONObject atPortal = new JSONObject(portalUserInfo(prefs("sId")).getString("data"));
        assertEquals("小李", atPortal.getString("nickname"));
        assertEquals("女", atPortal.getString("sex"));

        tap(profile, R.id.user_info_modify_sexLayout);
        TrainOnlineSexActivity sexAgain = open(TrainOnlineSexActivity.class, started(TrainOnlineSexActivity.class));
        // A freshly opened sex screen ticks female, so it reads the saved sex and not the sex from
        // before.
        assertEquals(R.drawable.my_gou, tick(sexAgain, R.id.trainonline_femaleImg));

        tap(profile, R.id.user_info_modify_nicknameLayout);
        TrainOnlineModifyNameActivity unchanged = open(TrainOnlineModifyNameActivity.class,
                started(TrainOnlineModifyNameActivity.class));
        // Typing the current nickname counts as no change. The click is followed by an assert with
        // no wait, so the screen must finish synchronously, before any request could answer.
        type(unchanged, R.id.trainonline_nickNameET, "小李");
        unchanged.findViewById(R.id.trainonline_nickSaveBtn).performClick();
        assertTrue("closes at once, nothing to send", unchanged.isFinishing());
    }

    /** Mended: a stored phone number shorter than eleven characters (here none) crashed the profile as it opened. */
    @Test
    public void profileShowsAShortStoredPhoneNumberAsItIs() throws Exception {
        // phoneStr is emptied after sign-in and the profile is opened directly by an explicit
        // Intent; its phone label must then show the empty string unchanged.
        signInBySms("13912340014");
        AccountFlows.app().getSharedPreferences("userinfo", android.content.Context.MODE_PRIVATE).edit().putString("phoneStr", "").commit();
        TrainOnlineUserInfoModifyActivity profile = open(TrainOnlineUserInfoModifyActivity.class,
                new Intent(AccountFlows.app(), TrainOnlineUserInfoModifyActivity.class));
        assertEquals("", ((TextView) profile.findViewById(R.id.user_info_modify_phoneText)).getText().toString());
    }

    /** A picture picked from the album and cropped is uploaded; the portal's address for it is kept. */
    @Test
    public void avatarUploadKeepsThePortalsPicture() throws Exception {
        TrainOnMeNewFragment me = meTab();
        signInBySms("13912340013");
        tap(me, R.id.trme_headLayout);
        TrainOnlineUserInfoModifyActivity profile = open(TrainOnlineUserInfoModifyActivity.class,
                started(TrainOnlineUserInfoModifyActivity.class));
        tap(profile, R.id.user_info_modify_faceLayout);
        // The photo menu is the PopupWindow held in the profile's private field "window", read
        // through ReflectionHelpers; if that field is renamed, this test breaks.
        PopupWindow menu = ReflectionHelpers.getField(profile, "window");
        menu.getContentView().findViewById(R.id.menu_pop_albumBtn).performClick();
        // A real 64×64 PNG is written to the cache directory, so the album result points to a file
        // the profile can read.
        File picked = new File(profile.getCacheDir(), "picked.png");
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        // The first result answers the album pick with the file's Uri; the profile then starts the
        // crop screen for a result.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent; // the system's crop screen writes its output
        // The crop Intent's EXTRA_OUTPUT Uri names where the profile expects the cropped picture.
        // Copying the picked file there stands in for the crop screen's output, before RESULT_OK
        // comes back with no data.
        Files.copy(picked.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload counts as done only when faceurl holds an http address from the portal
        // instead of a local path.
        waitFor("the portal's address kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs("faceurl").startsWith("http://");
            }
        });
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        assertEquals(new JSONObject(portalUserInfo(prefs("sId")).getString("data")).getString("face"), prefs("faceurl"));
    }

    @Test
    public void logoutEndsTheSessionAndLeavesTheMeTabSignedOut() throws Exception {
        TrainOnMeNewFragment me = meTab();
        signInBySms("13912340012");
        // The session id is kept so the portal can be asked afterwards whether that session still
        // holds.
        String session = prefs("sId");
        tap(me, R.id.trme_headLayout);
        final TrainOnlineUserInfoModifyActivity profile = open(TrainOnlineUserInfoModifyActivity.class,
                started(TrainOnlineUserInfoModifyActivity.class));

        tap(profile, R.id.user_info_modify_logout);
        // Logging out asks for confirmation in a dialog, and its OK button is clicked here.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogsbtn_ok_show).performClick();
        waitFor("signed out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.isFinishing();
            }
        });

        // After logout, phoneStr and sId are empty strings, the portal answers status -1 for the
        // old session, and the me tab shows the login-or-register label.
        assertEquals("", prefs("phoneStr"));
        assertEquals("", prefs("sId"));
        assertEquals(-1, portalUserInfo(session).getInt("status"));
        assertEquals(profile.getString(R.string.user_info_mine_loginorregister),
                ((TextView) me.getView().findViewById(R.id.trme_nameTV)).getText().toString());
    }
}
