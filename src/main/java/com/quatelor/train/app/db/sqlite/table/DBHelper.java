/*
 * Opens the app's SQLite database file at a path under the app's private files directory. It also
 * passes MyDBHelper the file name, schema version 1 and the nine entity classes the schema is
 * built from. The constructor fixes that path once for the whole process. openDatabase then
 * creates the directory if needed and opens or creates the file there.
 */
package com.quatelor.train.app.db.sqlite.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quatelor.train.app.db.sqlite.pojo.AllrowEntity;
import com.quatelor.train.app.db.sqlite.pojo.AppsDown;
import com.quatelor.train.app.db.sqlite.pojo.DownloadHistory;
import com.quatelor.train.app.db.sqlite.pojo.FindItem;
import com.quatelor.train.app.db.sqlite.pojo.FindType;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.db.sqlite.pojo.UserInformation;
import com.quatelor.train.app.db.sqlite.pojo.Users;
import com.quatelor.train.app.db.sqlite.pojo.UsersRecord;

import java.io.File;

public class DBHelper extends MyDBHelper {

    private static final int DBVERSION = 1;
    private static String DATABASE_PATH;
    private static String DATABASE_FILENAME = "systemconfignew.db";

    /**
     * Entity classes handed to MyDBHelper, so adding a table means adding its class here and, for
     * an existing install, raising DBVERSION.
     */
    private static final Class<?>[] clazz = new Class<?>[]{GameInfoData.class,
                    UsersRecord.class, DownloadHistory.class, AppsDown.class,
                    Users.class, FindItem.class, AllrowEntity.class,
                    UserInformation.class, FindType.class};

    public DBHelper(Context context) {
        super(context, DATABASE_FILENAME, null, DBVERSION, clazz);
        // The path is static and set only by the first constructor call, so later instances reuse
        // the directory derived from that first context.
        if (TextUtils.isEmpty(DATABASE_PATH)) {
            DATABASE_PATH = context.getFilesDir() + File.separator + "rock"
                            + File.separator + "database";
        }
    }

    public SQLiteDatabase openDatabase() {
        SQLiteDatabase database = null;
        try {
            // The full path is files dir, then rock, then database, then the file name, each
            // joined by the platform separator.
            String databaseFilename = DATABASE_PATH + File.separator
                            + DATABASE_FILENAME;
            File dir = new File(DATABASE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!(new File(databaseFilename)).exists()) {
            }
            // Creates the file when it is absent; the directory above must already exist, which
            // the mkdirs call ensures.
            database = SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH
                            + File.separator + DATABASE_FILENAME, null);
        } catch (Exception e) {
            // On any failure the message is printed and the method returns null, so callers must
            // check the result before use.
            System.out.println(e.getMessage());
        }
        return database;
    }

}
