package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.AccountFlows.app;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.endCountdowns;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.newSmsCode;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.open;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.SMS_SENDER;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.prefs;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.receiveSms;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.runCountdown;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.started;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.tap;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.type;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Signing up, in and back in: registration by SMS code and then a password, password login,
 * SMS-code login (the code filled in from the SMS), and a forgotten password reset by SMS code;
 * on the register and SMS login screens a second code once the first one's countdown ran out. Each test uses its own phone number, as accounts stay in the
 * stand-in portal for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() {
        TestPortal.start();
    }

    @After
    public void tearDown() throws Exception {
        endCountdowns();
    }

    /** Registers the phone through the register and set-password screens, as a new member does. */
    static void signUp(final String phone, String password) throws Exception {
        // The "register" link of the login screens starts it with no extras.
        TrainOnlineRegisterActivity register = open(TrainOnlineRegisterActivity.class,
                new Intent(app(), TrainOnlineRegisterActivity.class));
        type(register, R.id.trainonline_RegistphoneET, phone);
        tap(register, R.id.trainonline_RegistgetCodeBtn);
        type(register, R.id.trainonline_RegistcodeET, newSmsCode(phone, null));
        tap(register, R.id.trainonline_RegistBtn);

        TrainOnlineSetPassActivity setPass = open(TrainOnlineSetPassActivity.class,
                started(TrainOnlineSetPassActivity.class));
        type(setPass, R.id.trainonline_setpwd_passwdET, password);
        tap(setPass, R.id.trainonline_setpwd_submitBtn);
        waitFor("signed in after registering", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return phone.equals(prefs("phoneStr"));
            }
        });
        assertTrue("the login screens close once signed in", setPass.isFinishing() && register.isFinishing());
    }

    /** Nothing stored on this phone: the member signed up elsewhere or signed out. */
    private static void signedOut() {
        app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * The first SMS does not come; once the countdown has run out the code button asks again (it
     * used to answer with the "network anomaly" dialog), and the second code registers the phone.
     * The password screen then signs the new member in.
     */
    @Test
    public void registerBySmsCodeThenSetPassword() throws Exception {
        final String phone = "13912340001";
        TrainOnlineRegisterActivity register = open(TrainOnlineRegisterActivity.class,
                new Intent(app(), TrainOnlineRegisterActivity.class));
        final View codeBtn = register.findViewById(R.id.trainonline_RegistgetCodeBtn);
        type(register, R.id.trainonline_RegistphoneET, phone);
        tap(register, R.id.trainonline_RegistgetCodeBtn);
        String first = newSmsCode(phone, null);
        runCountdown(TrainOnlineRegisterActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codeBtn.isEnabled();
            }
        });
        tap(register, R.id.trainonline_RegistgetCodeBtn);
        type(register, R.id.trainonline_RegistcodeET, newSmsCode(phone, first));
        tap(register, R.id.trainonline_RegistBtn);

        Intent next = started(TrainOnlineSetPassActivity.class);
        assertEquals("1", next.getStringExtra("modes"));
        assertEquals(phone, next.getStringExtra("phones"));
        TrainOnlineSetPassActivity setPass = open(TrainOnlineSetPassActivity.class, next);
        type(setPass, R.id.trainonline_setpwd_passwdET, "secret12");
        tap(setPass, R.id.trainonline_setpwd_submitBtn);
        waitFor("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return phone.equals(prefs("phoneStr"));
            }
        });
        assertEquals("secret12", prefs("passwd"));
        assertFalse(prefs("sId").isEmpty());
        assertTrue("the login screens close", setPass.isFinishing() && register.isFinishing());
    }

    @Test
    public void passwordLoginStoresTheSession() throws Exception {
        final String phone = "13912340002";
        signUp(phone, "secret12");
        signedOut();

        final TrainOnlineAccountLoginActivity login = open(TrainOnlineAccountLoginActivity.class,
                new Intent(app(), TrainOnlineAccountLoginActivity.class));
        type(login, R.id.trainonline_alphoneET, phone);
        type(login, R.id.trainonline_alpwdET, "wrong99");
        tap(login, R.id.trainonline_alBtn);
        final TextView message = (TextView) login.findViewById(R.id.trainonline_logintmsgTV);
        waitFor("refusal shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.getText().length() > 0;
            }
        });
        assertEquals("用户名或密码错误", message.getText().toString());
        assertEquals(null, prefs("sId"));

        type(login, R.id.trainonline_alpwdET, "secret12");
        tap(login, R.id.trainonline_alBtn);
        waitFor("session stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs("sId") != null && !prefs("sId").isEmpty();
            }
        });
        assertEquals(phone, prefs("phoneStr"));
        assertEquals("secret12", prefs("passwd"));
        assertFalse(prefs("guid").isEmpty());
        assertTrue(login.isFinishing());
    }

    /**
     * The first SMS does not come; once the countdown has run out the code button asks again (it
     * used to answer with the "network anomaly" dialog), the second SMS fills in the code and it
     * signs in and the screen closes (it stayed open). The code is not kept as a password (it used
     * to be stored as "passwd").
     */
    @Test
    public void smsCodeLoginWithASecondCodeAfterTheCountdown() throws Exception {
        final String phone = "13912340003";
        TrainOnlineSmsLoginActivity login = open(TrainOnlineSmsLoginActivity.class,
                new Intent(app(), TrainOnlineSmsLoginActivity.class));
        final View codeBtn = login.findViewById(R.id.trainonline_smslCodeBtn);
        final TextView codeLabel = (TextView) login.findViewById(R.id.trainonline_smsCodeTV);
        type(login, R.id.trainonline_smslphoneET, phone);
        tap(login, R.id.trainonline_smslCodeBtn);
        String first = newSmsCode(phone, null);
        assertFalse(codeBtn.isEnabled());

        runCountdown(TrainOnlineSmsLoginActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codeBtn.isEnabled();
            }
        });
        assertEquals("获取验证码", codeLabel.getText().toString());
        tap(login, R.id.trainonline_smslCodeBtn);
        String second = newSmsCode(phone, first);
        assertFalse(codeBtn.isEnabled());

        receiveSms(SMS_SENDER, "验证码：" + second + "，请勿告诉他人。");
        assertEquals(second, ((TextView) login.findViewById(R.id.trainonline_smslpwdET)).getText().toString());
        tap(login, R.id.trainonline_smslBtn);
        waitFor("session stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs("sId") != null && !prefs("sId").isEmpty();
            }
        });
        assertEquals(phone, prefs("phoneStr"));
        assertEquals("", prefs("passwd"));
        assertTrue(login.isFinishing());
    }

    /**
     * From the login screen's "forgot" link: a code to the phone, then a new password, then the
     * new password signs in. The code is typed with a space ("12 34"): the screen checks
     * it without spaces and must send it so (it sent the raw text). Leaving to read the SMS and
     * coming back leaves the code button counting down (resuming re-enabled it).
     */
    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        final String phone = "13912340004";
        signUp(phone, "oldpass1");
        signedOut();
        TrainOnlineAccountLoginActivity login = open(TrainOnlineAccountLoginActivity.class,
                new Intent(app(), TrainOnlineAccountLoginActivity.class));
        tap(login, R.id.trainonline_al_forgetBtn);

        ActivityController<TrainOnlineForgetPassActivity> controller = Robolectric.buildActivity(
                TrainOnlineForgetPassActivity.class, started(TrainOnlineForgetPassActivity.class)).setup();
        TrainOnlineForgetPassActivity forget = controller.get();
        final TextView message = (TextView) forget.findViewById(R.id.trainonline_forgetmsgTV);
        type(forget, R.id.trainonline_forgetphoneET, phone);
        String before = PortalServer.state().lastSmsCode(phone);
        tap(forget, R.id.trainonline_forgetCodeBtn);
        String code = newSmsCode(phone, before);
        waitFor("code reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.getText().length() > 0;
            }
        });
        controller.pause().stop().restart().start().resume();
        assertFalse(forget.findViewById(R.id.trainonline_forgetCodeBtn).isEnabled());

        type(forget, R.id.trainonline_forgetcodeET, code.substring(0, 2) + " " + code.substring(2));
        tap(forget, R.id.trainonline_forgetBtn);
        Intent next = started(TrainOnlineSetPassActivity.class);
        assertEquals("2", next.getStringExtra("modes"));
        assertEquals(phone, next.getStringExtra("phones"));
        TrainOnlineSetPassActivity setPass = open(TrainOnlineSetPassActivity.class, next);
        type(setPass, R.id.trainonline_setpwd_passwdET, "newpass1");
        tap(setPass, R.id.trainonline_setpwd_submitBtn);

        ActivityController<TrainOnlineAccountLoginActivity> second = Robolectric.buildActivity(
                TrainOnlineAccountLoginActivity.class, started(TrainOnlineAccountLoginActivity.class)).setup();
        TrainOnlineAccountLoginActivity again = second.get();
        assertTrue(forget.isFinishing());
        type(again, R.id.trainonline_alphoneET, phone);
        type(again, R.id.trainonline_alpwdET, "newpass1");
        tap(again, R.id.trainonline_alBtn);
        waitFor("signed in with the new password", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return phone.equals(prefs("phoneStr"));
            }
        });
        assertNotEquals("", prefs("sId"));
        // the new login screen closes; the first one, still below it, opens sign-up (crashed: its shared handle was cleared)
        second.pause().stop().destroy();
        tap(login, R.id.trainonline_alRegistBtn);
        assertEquals(TrainOnlineRegisterActivity.class.getName(), started(TrainOnlineRegisterActivity.class).getComponent().getClassName());
    }
}
