/*
 * Robolectric tests for the travel product list and a discover post's comment screen, run against
 * the test portal with the device joined to the train wifi. Each test signs a phone number in,
 * opens an activity through an ActivityController, polls with waitUntil until the portal's
 * asynchronous replies have filled the list, acts by clicking views, then destroys the controller
 * and opens a fresh screen to check what the portal or the local comment store kept. rows()
 * unwraps header adapters so counts and positions cover data rows only, and headerText() reads
 * views that live in the list's headers.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.joinTrainWifi;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.signIn;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.db.sqlite.dao.impl.AllrowEntityDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.AllrowEntity;

import portal.PortalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Travel products with the favourite toggle; a discover post's likes and comments. */
@RunWith(RobolectricTestRunner.class)
public class TravelAndCommentTest {

    /**
     * Set in setUp for each test and used to build intents and DAO instances.
     */
    private Application app;

    @Before
    public void setUp() {
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        joinTrainWifi();
    }

    /**
     * Once headers are added, ListView wraps its adapter in a HeaderViewListAdapter. Unwrapping it
     * makes counts and positions cover data rows only: a list with one header and three products
     * reports 4 from getAdapter() but 3 here.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Blocks until the products have arrived, since the adapter is set or filled only after the
     * portal replies. The controller is returned so the caller can drive the rest of the
     * lifecycle.
     */
    private ActivityController<TravelSuggestActivity> openTravel() {
        ActivityController<TravelSuggestActivity> c = Robolectric.buildActivity(TravelSuggestActivity.class,
                new Intent(app, TravelSuggestActivity.class)).setup();
        final ListView list = (ListView) c.get().findViewById(R.id.travel_listview);
        // The null check comes first because the adapter may not be set yet when polling starts.
        waitUntil("travel products", () -> list.getAdapter() != null && rows(list).getCount() > 0);
        return c;
    }

    /**
     * Builds a new row view from the adapter's current data and returns the resource id its
     * collect icon's drawable was created from. Because each call renders the row again, repeated
     * calls track changes in the adapter's data.
     */
    private static int collectIcon(ListView list, int position) {
        View row = rows(list).getView(position, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.travel_item_collectIV)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void travelProductsListAndTheFavouriteToggleIsKeptByThePortal() {
        signIn("13900000201");
        ActivityController<TravelSuggestActivity> c = openTravel();
        final ListView list = (ListView) c.get().findViewById(R.id.travel_listview);
        assertEquals(3, rows(list).getCount());
        View first = rows(list).getView(0, null, list);
        assertEquals("沿线景点一日游", ((TextView) first.findViewById(R.id.travel_item_nameTV)).getText().toString());
        assertEquals(R.drawable.travel_uncollect, collectIcon(list, 0));

        first.findViewById(R.id.travel_item_collectIV).performClick();
        // Polling re-renders row 0 each time, so this ends once the adapter's data marks the
        // product as collected.
        waitUntil("favourite", () -> collectIcon(list, 0) == R.drawable.travel_collect);
        // The screen is destroyed before it is reopened, so the second screen's state can come
        // only from the portal's reply.
        c.pause().stop().destroy();

        // opened again, the portal remembers it
        ActivityController<TravelSuggestActivity> again = openTravel();
        ListView list2 = (ListView) again.get().findViewById(R.id.travel_listview);
        assertEquals(R.drawable.travel_collect, collectIcon(list2, 0));
        // Row 1 is still uncollected, so the toggle changed only the tapped product.
        assertEquals(R.drawable.travel_uncollect, collectIcon(list2, 1));
        again.pause().stop().destroy();
    }

    /** A discover post as a comment notification opens it. */
    private ActivityController<TrainOnlineCommentActivity> openPost(String id) {
        // These extras mirror what a comment notification supplies.
        Intent intent = new Intent(app, TrainOnlineCommentActivity.class).putExtra("id", id)
                .putExtra("nickName", "栗子编辑").putExtra("whereFrom", "notification");
        ActivityController<TrainOnlineCommentActivity> c = Robolectric.buildActivity(TrainOnlineCommentActivity.class, intent).setup();
        final ListView list = (ListView) c.get().findViewById(R.id.comment_maxpullListView);
        // The post text sits in a header that is filled after the portal replies. A non-empty text
        // is the sign that the post has loaded.
        waitUntil("post", () -> postText(list).length() > 0);
        return c;
    }

    /** The post's text, shown in the comment list's header. */
    private static String postText(ListView list) {
        return headerText(list, R.id.comment_contentTV);
    }

    /**
     * Renders each header in turn and returns the text of the first one that contains the given
     * view id, or "" when none does. The empty result keeps the waitUntil polls going until the
     * header is filled. The cast assumes the list has headers.
     */
    private static String headerText(ListView list, int id) {
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < all.getHeadersCount(); i++) {
            TextView t = (TextView) all.getView(i, null, list).findViewById(id);
            if (t != null) {
                return t.getText().toString();
            }
        }
        return "";
    }

    @Test
    public void commentIsSentToThePortalAndKeptInTheLocalStore() {
        String phone = "13900000202";
        signIn(phone);
        ActivityController<TrainOnlineCommentActivity> c = openPost("2");
        final TrainOnlineCommentActivity a = c.get();

        ((EditText) a.findViewById(R.id.comment_maxsendET)).setText("古镇的清晨真美");
        a.findViewById(R.id.comment_maxsendTV).performClick();
        // The stored comment is looked up by post id and phone number, so the count reaches 1 only
        // after this user's comment has been written.
        waitUntil("stored comment", () -> new AllrowEntityDaoImpl(app).findAllItem("2", phone).size() == 1);
        List<AllrowEntity> stored = new AllrowEntityDaoImpl(app).findAllItem("2", phone);
        assertEquals("古镇的清晨真美", stored.get(0).getContent());
        // the second comment a second later, so the two differ in time (whole seconds)
        final long firstSecond = System.currentTimeMillis() / 1000;
        // Spins until the wall clock moves on to the next whole second. Without this wait both
        // comments could share one stored second, and the newest-first order checked below would
        // be a tie.
        waitUntil("the next second", () -> System.currentTimeMillis() / 1000 > firstSecond);
        ((EditText) a.findViewById(R.id.comment_maxsendET)).setText("还想再去");
        a.findViewById(R.id.comment_maxsendTV).performClick();
        waitUntil("second comment", () -> new AllrowEntityDaoImpl(app).findAllItem("2", phone).size() == 2);
        c.pause().stop().destroy();

        // opened again, the post's two comments from the portal, sorted by their time (newest first)
        ActivityController<TrainOnlineCommentActivity> again = openPost("2");
        final ListView comments = (ListView) again.get().findViewById(R.id.comment_maxpullListView);
        // Here rows() excludes the post header, so 2 means exactly the two comments.
        waitUntil("comments", () -> rows(comments).getCount() == 2);
        assertEquals("还想再去", ((AllrowEntity) rows(comments).getItem(0)).getContent());
        assertEquals("古镇的清晨真美", ((AllrowEntity) rows(comments).getItem(1)).getContent());
        // the product the post recommends, with its kind
        waitUntil("recommended product", () -> headerText(comments, R.id.find_recommend_type_tv).length() > 0);
        assertEquals("【酒店】", headerText(comments, R.id.find_recommend_type_tv));

        // the header row (the post itself) tapped: no comment to reply to, nothing happens
        comments.performItemClick(null, 0, 0);
        // one's own comment tapped as the @ target: sending it is refused
        int sent = PortalServer.requests("/api/addcomment").size();
        // Position 0 is the post header, so position 1 is the first comment, which is the user's
        // own newest one.
        comments.performItemClick(null, 1, 0);
        ((EditText) again.get().findViewById(R.id.comment_maxsendET)).setText("回复自己");
        again.get().findViewById(R.id.comment_maxsendTV).performClick();
        // The toast uses a custom layout, so its text is read from that layout's message view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.common_toast_message);
        assertEquals("评论失败,@对象不能是自己", toast.getText().toString());
        // Pending work is let finish first, so any request sent late would still be counted.
        MediaTestSupport.settle();
        // An unchanged request count shows the app refused the reply before it contacted the
        // portal.
        assertEquals(sent, PortalServer.requests("/api/addcomment").size());
        again.pause().stop().destroy();
    }
}
