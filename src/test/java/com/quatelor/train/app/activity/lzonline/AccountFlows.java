package com.quatelor.train.app.activity.lzonline;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quatelor.train.app.R;
import com.quatelor.train.app.config.Constants;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * What the account, profile, settings and money screen tests share: waiting for the portal's
 * replies, typing and tapping, the screens a tap opened, SMS codes (read from the portal, or
 * received as a text message), running out a code countdown, the "me" tab, and signing in by SMS
 * code through the SMS login screen.
 */
final class AccountFlows {

    private AccountFlows() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on it). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        View v = screen.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String prefs(String key) {
        return app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(key, null);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the app started that is one of ours, skipping system ones (settings). */
    static Intent started(final Class<? extends Activity> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i;
                while (found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits for the portal to have sent an SMS code to the phone other than the one given. */
    static String newSmsCode(final String phone, final String before) throws Exception {
        waitFor("SMS code to " + phone, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String c = PortalServer.state().lastSmsCode(phone);
                return c != null && !c.equals(before);
            }
        });
        return PortalServer.state().lastSmsCode(phone);
    }

    /**
     * Lets a code button's countdown run out. The screens count down on a thread that sleeps a
     * second per tick, which Robolectric's clock does not drive; an interrupted sleep ends at once
     * and the loop goes on to its tick (as the screens' comments say), so each interrupt plays one
     * second. Stops when the condition holds.
     */
    static void runCountdown(Class<? extends Activity> screen, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000 && !done.call(); i++) {
            wakeCountdowns(screen.getName() + "$");
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.call()) {
            fail("countdown of " + screen.getSimpleName() + " did not end");
        }
    }

    /**
     * Runs out the code countdowns the account and cash screens started, so that none ticks on
     * into a later test.
     */
    static void endCountdowns() throws Exception {
        for (int i = 0; i < 2000; i++) {
            boolean any = false;
            for (Class<?> screen : new Class<?>[] {TrainOnlineSmsLoginActivity.class, TrainOnlineRegisterActivity.class,
                    TrainOnlineForgetPassActivity.class, TrainOnlineCashValidPhoneActivity.class}) {
                any |= wakeCountdowns(screen.getName() + "$");
            }
            if (!any) {
                break;
            }
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Interrupts the sleeping threads that run code of the classes named so; true if any. */
    private static boolean wakeCountdowns(String classPrefix) {
        boolean any = false;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = e.getValue();
            if (e.getKey() == Thread.currentThread() || stack.length == 0 || !stack[0].getMethodName().startsWith("sleep")) {
                continue;
            }
            for (StackTraceElement f : stack) {
                if (f.getClassName().startsWith(classPrefix) && f.getClassName().contains("$")) {
                    e.getKey().interrupt();
                    any = true;
                    break;
                }
            }
        }
        return any;
    }

    /** The number the code service's messages come from (the screens fill in codes only from it). */
    static final String SMS_SENDER = "106900000000";

    /** The phone receives a text message: the system's ordered SMS_RECEIVED broadcast. */
    static void receiveSms(String from, String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {deliverPdu(from, text)});
        sms.putExtra("format", "3gpp");
        app().sendOrderedBroadcast(sms, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040) from the number, with a UCS-2 text. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81); // unknown type of number, ISDN numbering plan
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // UCS-2 text
        byte[] stamp = {0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x23};
        pdu.write(stamp, 0, stamp.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /**
     * The "me" tab of the home screen, as the user sees it before signing in. Signing in
     * refreshes it (the login screens call its refuseInformation), which loads the profile and
     * the rebate balance from the portal.
     */
    static TrainOnMeNewFragment meTab() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TrainOnMeNewFragment me = new TrainOnMeNewFragment();
        home.getFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        return me;
    }

    static void tap(TrainOnMeNewFragment me, int id) {
        me.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the portal answers now for the profile of the session (its status, and data). */
    static JSONObject portalUserInfo(String sid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.TRAINONLINE_USERINFO + "&sId=" + sid)
                .openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        } finally {
            c.disconnect();
        }
    }

    /** Signs in by SMS code through the SMS login screen, as a user would. */
    static void signInBySms(String phone) throws Exception {
        TrainOnlineSmsLoginActivity login = open(TrainOnlineSmsLoginActivity.class,
                new Intent(app(), TrainOnlineSmsLoginActivity.class));
        type(login, R.id.trainonline_smslphoneET, phone);
        String before = PortalServer.state().lastSmsCode(phone);
        tap(login, R.id.trainonline_smslCodeBtn);
        type(login, R.id.trainonline_smslpwdET, newSmsCode(phone, before));
        tap(login, R.id.trainonline_smslBtn);
        waitFor("session stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String sid = prefs("sId");
                return sid != null && !sid.isEmpty();
            }
        });
        assertNotNull(prefs("guid"));
    }
}
