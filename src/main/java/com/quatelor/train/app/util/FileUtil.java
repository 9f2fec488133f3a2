/*
 * Appends timestamped lines to two log files, one for exceptions with their stack traces and one
 * for user actions. The files live in a log folder on external storage when it is mounted, and in
 * the app's private folder otherwise. Both writers build the line and then go through one
 * synchronized append, which reopens the file in append mode on each call and swallows any write
 * failure after logging it. The class also deletes directory trees recursively and closes streams
 * while ignoring close errors.
 */
package com.quatelor.train.app.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件工具：异常日志、发送失败的用户行为日志、删除目录
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    private static final String EXCEPTION_LOG = "error.txt";
    private static final String USER_ACTION_LOG = "useraction.txt";

    /**
     * 把异常信息(可为null)连同时间写入SD卡的异常日志文件
     */
    public static void writeExceptionLog(String msg, Throwable e) {
        StringBuilder sb = new StringBuilder();
        // When both msg and e are null, the entry is only the timestamp and a space.
        sb.append(now()).append(' ');
        if (msg != null) {
            sb.append(msg);
        }
        if (e != null) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sb.append(sw.toString());
        }
        Log.e(TAG, sb.toString());
        // The entry goes to logcat as well as to the file, so it is still seen when the file write
        // fails.
        append(EXCEPTION_LOG, sb.toString());
    }

    /**
     * 发送失败的用户行为记录写入本地日志文件
     */
    public static void writeUserActionLog(String action) {
        append(USER_ACTION_LOG, now() + " " + action);
    }

    /**
     * 删除目录及其下全部文件，成功返回true
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are deleted first because a directory that still has entries cannot
                    // be deleted. A child that fails to delete leaves the directory non-empty, so
                    // the final delete returns false.
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }

    /** 关闭流或文件，为空或关闭出错时不做处理 */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 日志目录：有SD卡时为 SD卡/quatelor/log，否则为应用私有目录下的log */
    static File getLogDir() {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory().getPath() + "/quatelor/log");
        } else {
            dir = new File("/data/data/com.quatelor.train.app/log");
        }
        // The mkdirs result is not checked; if the folder cannot be made, opening the file in
        // append fails and is caught there.
        dir.mkdirs();
        return dir;
    }

    /**
     * Synchronized so that lines from different threads are not interleaved in one file; the true
     * flag opens the writer in append mode.
     */
    private static synchronized void append(String fileName, String text) {
        BufferedWriter output = null;
        try {
            output = new BufferedWriter(new FileWriter(new File(getLogDir(), fileName), true));
            output.write(text);
            output.newLine();
            output.flush();
        } catch (Exception ex) {
            Log.e(TAG, "写日志文件失败: " + ex.getMessage());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String now() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
        // gives a 24-hour timestamp to the second.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
