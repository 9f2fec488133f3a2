/*
 * Round trips through the annotation DAOs on the Robolectric application's SQLite database. One
 * test walks a saved-login record through insert, raw query, update, get and delete. The other
 * follows a comment's upload state from "0" to "1".
 */
package com.quatelor.train.app.db.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quatelor.train.app.db.sqlite.dao.impl.AllrowEntityDaoImpl;
import com.quatelor.train.app.db.sqlite.dao.impl.UsersRecordDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.AllrowEntity;
import com.quatelor.train.app.db.sqlite.pojo.UsersRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The annotation DAOs on real SQLite: insert, find, update and delete through DBHelper. */
@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {

    /**
     * JUnit creates a new instance for each test method, so this field is initialized again for
     * each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedLoginRoundTrip() {
        UsersRecordDaoImpl dao = new UsersRecordDaoImpl(context);
        UsersRecord record = new UsersRecord();
        record.setUsername("13800000000");
        record.setPwd("secret");
        record.setUserGuid("guid-1");
        record.setLogin_status("1");
        // insert returns the new row id, which is positive on success.
        long row = dao.insert(record);
        assertTrue(row > 0);

        // the lookup LoginServiceUtil makes for an automatic re-login
        List<UsersRecord> found = dao.rawQuery("select * from usesrecord where username=?",
                new String[]{"13800000000"});
        assertEquals(1, found.size());
        UsersRecord saved = found.get(0);
        assertEquals("secret", saved.getPwd());
        assertEquals("guid-1", saved.getUserGuid());

        saved.setPwd("changed");
        dao.update(saved);
        // Reading the record back by _id confirms that update wrote to the database.
        assertEquals("changed", dao.get(saved.get_id()).getPwd());

        dao.delete(saved.get_id());
        // Once the only row is deleted, find() returns an empty list.
        assertTrue(dao.find().isEmpty());
    }

    @Test
    public void commentWaitsForUploadUntilMarkedSent() {
        AllrowEntityDaoImpl dao = new AllrowEntityDaoImpl(context);
        AllrowEntity comment = new AllrowEntity();
        comment.setFid("51");
        comment.setUsername("13800000000");
        comment.setDcontent("你好");
        comment.setCtime("1700000000");
        // State "0" marks the comment as not uploaded. findNoUpload returns such a row, and
        // returns null once none is left.
        comment.setState("0");
        dao.insert(comment);
        assertNotNull(dao.findNoUpload());

        // TrainOnlineCommentActivity marks the stored comment as sent by its row id
        AllrowEntity stored = dao.findById(comment.get_id() + "");
        assertEquals("你好", stored.getDcontent());
        stored.setState("1");
        dao.update(stored);
        assertNull(dao.findNoUpload());
        // The count for the post still includes the comment after it is marked sent.
        assertEquals(1, dao.getCounts("51"));

        dao.deleteAllData("51");
        assertEquals(0, dao.getCounts("51"));
    }
}
