/*
 * Robolectric tests for the screens the home's tabs open: the message centre fed through the push
 * service, the daily sign-in, the portal web page with its session id, the task list, and an app's
 * detail page with its download. Every test starts the portal and joins the train WiFi first, and
 * most sign a user in through LzHomeSupport before building a screen. A test that starts
 * TrainOnlineMessageService keeps its controller in the push field. tearDown destroys that service
 * and waits until the socket client reports no socket, so no open socket carries over to the next
 * test. PortalServer.state() and PortalServer.requests() let tests add portal data and count the
 * requests the app made.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.app;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.drainStarted;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.joinTrainWifi;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.setPassword;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.signIn;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.startedNow;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.target;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.userinfo;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.util.UserDataManager;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.socket.TrainOnlineMessageService;
import com.quatelor.train.socket.TrainOnlienSocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import portal.PortalServer;

/**
 * The screens the home's tabs open: the message centre (fed by the push service), the daily
 * sign-in, the portal web page with the session id, the task list, and an app's detail page with
 * its download.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainOnMeScreensTest {

    /**
     * Stays null unless a test built the push service; tearDown only acts when it is set.
     */
    private ServiceController<TrainOnlineMessageService> push;

    @Before
    public void setUp() {
        TestPortal.start();
        joinTrainWifi();
    }

    @After
    public void tearDown() {
        // Destroys the service, then waits until isInitSocket turns false so the socket is down
        // before the next test.
        if (push != null) {
            push.destroy();
            waitUntil("push socket closed", () -> !TrainOnlienSocketClient.isInitSocket());
        }
    }

    /**
     * Builds a new message centre on each call, so a second one shows only what was stored, not
     * the first one's in-memory state.
     */
    private static TrainOnMessageActivity messageCentre() {
        return Robolectric.buildActivity(TrainOnMessageActivity.class).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void messageCentreShowsTheMessagesThePortalPushesWithTheirUnreadCount() {
        String phone = "13910000011";
        signIn(phone);
        TrainOnMessageActivity m = messageCentre();
        // A user just signed in has no system messages until the push service has logged in.
        assertEquals(0, m.sysAdapter.getCount());

        // The home starts the push service; its next start sends the socket login (the system's part).
        push = Robolectric.buildService(TrainOnlineMessageService.class).create().startCommand(0, 1);
        // The second start (startId 2) is sent only once the first has opened the socket.
        waitUntil("push socket", TrainOnlienSocketClient::isInitSocket);
        push.startCommand(0, 2);
        // The portal's welcome message arrives, is stored, and sets the unread badge to "1".
        waitUntil("the stored welcome message", () -> m.sysAdapter.getCount() == 1);
        assertEquals("1", text(m, R.id.message_sys_countTv));

        // Adding a message on the portal pushes it to the open centre, which brings the list and
        // the badge to 2.
        PortalServer.state().addSystemMessage(phone, "列车晚点通知", "本次列车预计晚点10分钟。");
        waitUntil("the pushed message", () -> m.sysAdapter.getCount() == 2 && "2".equals(text(m, R.id.message_sys_countTv)));
        assertEquals(View.VISIBLE, m.findViewById(R.id.message_sys_countTv).getVisibility());

        // A new centre rebuilt from storage shows both messages and the same count, with the
        // pushed message as the first item.
        TrainOnMessageActivity again = messageCentre();
        assertEquals(2, again.sysAdapter.getCount());
        assertEquals("2", text(again, R.id.message_sys_countTv));
        assertTrue(((ListView) again.findViewById(R.id.message_sys_listview)).getAdapter().getItem(0).toString().contains("列车晚点通知"));
    }

    /** A comment message opens its post with the sender as the reply's target. */
    @Test
    public void commentMessageOpensThePostToReplyToItsSender() {
        // The replier sends a comment on the author's post, so the author gets a comment message
        // naming the replier.
        String author = "13910000016", replier = "13910000017";
        signIn(replier); // replies to the author, as from the author's own comment message
        Intent toAuthor = new Intent(app(), TrainOnlineCommentActivity.class).putExtra("id", "2")
                .putExtra("nickName", "作者").putExtra("username", author);
        TrainOnlineCommentActivity post = Robolectric.buildActivity(TrainOnlineCommentActivity.class, toAuthor).setup().get();
        ((EditText) post.findViewById(R.id.comment_maxsendET)).setText("同去同去");
        post.findViewById(R.id.comment_maxsendTV).performClick();
        // Exactly one addcomment request means the reply reached the portal once.
        waitUntil("reply sent", () -> PortalServer.requests("/api/addcomment").size() == 1);

        signIn(author);
        push = Robolectric.buildService(TrainOnlineMessageService.class).create().startCommand(0, 1);
        waitUntil("push socket", TrainOnlienSocketClient::isInitSocket);
        push.startCommand(0, 2);
        // Comment messages are stored per user under the key "msgContent" plus the phone number in
        // the "commentMsgData" data.
        waitUntil("the stored comment message", () -> UserDataManager.getDatas(app(), "commentMsgData", "msgContent" + author).size() == 1);
        TrainOnMessageActivity m = messageCentre();
        m.findViewById(R.id.message_comment_tabBtn).performClick();
        ListView comments = (ListView) m.findViewById(R.id.message_comment_listview);
        assertEquals(1, comments.getAdapter().getCount());
        // Empties the queue of started intents so startedNow returns the one from the row click.
        drainStarted();
        comments.performItemClick(null, 0, 0);
        Intent open = startedNow();
        assertEquals(TrainOnlineCommentActivity.class.getName(), target(open));
        // The post opened from the message targets the replier, the message's sender, and not the
        // author.
        assertEquals(replier, open.getStringExtra("username"));
    }

    @Test
    public void dailySignInReachesThePortal() {
        signIn("13910000012");
        TrainOnInNewActivity home = Robolectric.buildActivity(TrainOnInNewActivity.class).setup().get();
        // The me tab must be shown, with the looper idled, before its sign button can be clicked.
        home.findViewById(R.id.trainonnew_main_meBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drainStarted();
        home.findViewById(R.id.trme_signBtn).performClick();
        Intent toSign = startedNow();
        assertEquals(TrainOnlineSignActivity.class.getName(), target(toSign));

        TrainOnlineSignActivity sign = Robolectric.buildActivity(TrainOnlineSignActivity.class, toSign).setup().get();
        // both start-up replies first: a late online-time reply would bring back the points before the sign-in
        waitUntil("sign data", () -> "0".equals(text(sign, R.id.sign_signDaysTv)) && !text(sign, R.id.sign_onlineTimeTv).isEmpty());
        sign.findViewById(R.id.sign_daySignBtn).performClick();
        waitUntil("signed", () -> "1".equals(text(sign, R.id.sign_signDaysTv)));
        // One sign-in gives one signed day and 5 points, and the button is disabled afterwards.
        assertEquals("5", text(sign, R.id.sign_pointsTv));
        assertFalse(sign.findViewById(R.id.sign_daySignBtn).isEnabled());

        // A new sign screen built from the same intent loads the signed state from the portal and
        // labels the button as signed.
        TrainOnlineSignActivity later = Robolectric.buildActivity(TrainOnlineSignActivity.class, toSign).setup().get();
        waitUntil("sign data", () -> "1".equals(text(later, R.id.sign_signDaysTv)));
        assertEquals("已签到", ((Button) later.findViewById(R.id.sign_daySignBtn)).getText().toString());
    }

    @Test
    public void webPageCarriesTheSessionIdAndTakesTheNewOneAfterALogin() {
        String phone = "13910000013";
        signIn(phone);
        // setPassword returns the session id current after the password is set; the page URL has
        // to carry it.
        String first = setPassword(phone, "abc123");
        // As the me tab's points button opens it.
        Intent points = new Intent(app(), TrainOnlineListActivity.class).putExtra("URL", "my/points");
        TrainOnlineListActivity page = Robolectric.buildActivity(TrainOnlineListActivity.class, points).setup().get();
        WebView web = (WebView) page.findViewById(R.id.list_webview);
        // The page URL is Constants.TRAIN_ONLINE, then the "URL" extra, then "?sId=" and the
        // stored session id.
        assertEquals(Constants.TRAIN_ONLINE + "my/points?sId=" + first, shadowOf(web).getLastLoadedUrl());

        // The page asks for a login (its jsbridge.toLogin()); the user logs in with the password.
        drainStarted();
        ((TrainOnlineListJsBridge) shadowOf(web).getJavascriptInterface("jsbridge")).toLogin();
        // The bridge's toLogin starts the password login screen, which is then built from that
        // intent.
        Intent toLogin = startedNow();
        assertEquals(TrainOnlineAccountLoginActivity.class.getName(), target(toLogin));
        TrainOnlineAccountLoginActivity login = Robolectric.buildActivity(TrainOnlineAccountLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.trainonline_alphoneET)).setText(phone);
        ((EditText) login.findViewById(R.id.trainonline_alpwdET)).setText("abc123");
        login.findViewById(R.id.trainonline_alBtn).performClick();
        // Waits until the stored sId differs from the first one, which shows that the login stored
        // a new session.
        waitUntil("new session", () -> !first.equals(userinfo().getString("sId", "")));

        String second = userinfo().getString("sId", "");
        // The open page reloads with the new sId; the activity is not built again.
        waitUntil("page reloaded", () -> (Constants.TRAIN_ONLINE + "my/points?sId=" + second).equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void taskListShowsTheTasksAndTakesATaskDoneElsewhere() {
        signIn("13910000014");
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ListView today = (ListView) tasks.findViewById(R.id.task_today_listview);
        ListView achievements = (ListView) tasks.findViewById(R.id.task_achievement_listview);
        // The portal gives two daily tasks and two achievements, and the points start at "0".
        waitUntil("tasks", () -> today.getAdapter().getCount() == 2 && achievements.getAdapter().getCount() == 2
                && "0".equals(text(tasks, R.id.task_pointsTv)));

        // A screen opened from task 2 ("观看一部影片", 10 points) reports it done, as the live video screen does.
        TaskListActivity.intance.finishTask("2", "1", 1);
        // Finishing task 2 adds its 10 points to the shown total.
        waitUntil("points of the done task", () -> "10".equals(text(tasks, R.id.task_pointsTv)));
    }

    @Test
    public void appDetailShowsThePortalsAppAndDownloadsIt() {
        // As the ad screens open an app: its id and type 1.
        Intent i = new Intent(app(), AppInfoDetailActivity.class).putExtra("id", "101").putExtra("type", 1);
        // Type 1 with id "101" makes the screen load that app's details from the portal.
        AppInfoDetailActivity detail = Robolectric.buildActivity(AppInfoDetailActivity.class, i).setup().get();
        waitUntil("detail", () -> "示例游戏一".equals(text(detail, R.id.app_detail_name)));
        assertEquals("12.5M", text(detail, R.id.app_detail_size));
        // Before the download starts, the button reads "下载".
        assertEquals("下载", text(detail, R.id.app_detail_download));

        detail.findViewById(R.id.app_detail_download).performClick();
        // The system creates the download service the screen started, before its progress arrives.
        Intent service = shadowOf(app()).getNextStartedService();
        // The click starts AppDownServer, and the recorded intent names that class.
        assertEquals(AppDownServer.class.getName(), service.getComponent().getClassName());
        // Robolectric records a started service but does not create it, so it is built here from
        // the same intent.
        Robolectric.buildService(AppDownServer.class, service).create();
        // The progress on the download button reaches "100%" when the download ends.
        waitUntil("download", () -> "100%".equals(text(detail, R.id.app_detail_download)));
        // (the installer step after a download is GamePlatformTest's)
    }
}
