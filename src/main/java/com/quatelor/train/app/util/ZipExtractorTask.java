/*
 * Extracts every entry of a zip file into a target directory on a background thread, then reports
 * the outcome to a Handler. doInBackground runs unzip, which skips entries whose resolved path
 * leaves the target directory and creates directory entries. It also skips existing files unless
 * replacing is on, and copies the bytes of each remaining file. onPostExecute turns a non-negative
 * byte count into message what 0, and -1 into what 4, each with a text to show.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 后台解压zip(如离线地图包)到指定目录。完成后向 handler 发送 what 0(提示信息)，失败发送 what 4
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

    private final File mInput;
    private final File mOutput;
    private final Context mContext;
    /**
     * When false, files already on disk are left untouched and their bytes are not counted.
     */
    private final boolean mReplaceAll;
    private final Handler mHandler;

    /**
     * @param in         zip文件路径
     * @param out        解压到的目录
     * @param replaceAll 已存在的文件是否覆盖
     */
    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll, Handler handler) {
        mInput = new File(in);
        mOutput = new File(out);
        mContext = context;
        mReplaceAll = replaceAll;
        mHandler = handler;
        // The output directory is created as soon as the task is built, before execute is called.
        if (!mOutput.exists()) {
            mOutput.mkdirs();
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        return unzip();
    }

    @Override
    protected void onPostExecute(Long result) {
        // Without a handler the result is simply dropped.
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        // Zero counts as success, so an archive whose entries were all skipped still reports
        // completion.
        if (result != null && result >= 0) {
            msg.what = 0;
            msg.obj = "离线地图解压完成";
        } else {
            msg.what = 4;
            msg.obj = "离线地图解压失败";
        }
        mHandler.sendMessage(msg);
    }

    /**
     * 解压全部条目，返回写出的字节数；出错返回-1
     */
    private long unzip() {
        long extractedSize = 0L;
        ZipFile zip = null;
        try {
            zip = new ZipFile(mInput);
            // The trailing separator stops a sibling folder such as "maps2" from passing a prefix
            // check meant for "maps".
            String outRoot = mOutput.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File destination = new File(mOutput, entry.getName());
                // 不允许条目写到目标目录之外
                if (!destination.getCanonicalPath().startsWith(outRoot)) {
                    // Canonical paths resolve ".." segments, so an entry like "../x" lands outside
                    // outRoot and is skipped alone instead of failing the whole archive.
                    continue;
                }
                if (entry.isDirectory()) {
                    destination.mkdirs();
                    continue;
                }
                if (destination.exists() && !mReplaceAll) {
                    continue;
                }
                File parent = destination.getParentFile();
                // Parent folders are created here because the archive need not list a directory
                // entry before the files inside it.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Only the bytes actually written are added to the total.
                extractedSize += copy(zip.getInputStream(entry), destination);
            }
        } catch (Exception e) {
            // Any exception stops the remaining entries, logs the archive path and returns -1;
            // files already written stay on disk.
            FileUtil.writeExceptionLog("解压文件异常：\n" + mInput.getPath() + "\n", e);
            return -1L;
        } finally {
            // The archive is closed on every path, and errors from close are ignored so they
            // cannot change the result.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
        return extractedSize;
    }

    /**
     * Copies through an 8 KB buffer and returns the byte count. FileOutputStream overwrites an
     * existing file, and both streams are closed in finally even when a read or write throws.
     */
    private long copy(InputStream input, File output) throws Exception {
        byte[] buffer = new byte[8 * 1024];
        BufferedInputStream in = new BufferedInputStream(input, buffer.length);
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(output), buffer.length);
        long count = 0;
        try {
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return count;
    }
}
