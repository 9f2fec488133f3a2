/*
 * Static helpers for files on external storage. They check that storage is mounted, create the
 * app's fixed directories, copy a stream or string into a file, read a whole file into memory,
 * delete or test a file, and start the system installer for an APK. Writing goes through
 * createDir, so each write first checks the mount state and ensures the Constants directories
 * exist. Results are reported as 1/0 codes, null or booleans rather than exceptions, except for
 * I/O errors during copying, which are rethrown.
 */
package com.quatelor.train.app.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * sdcard随身读写，包括写数据和读数据,需要在manifest添加读写权限
 * <p/>
 * android.permission.MOUNT_UNMOUNT_FILESYSTEMS android.permission.WRITE_EXTERNAL_STORAGE
 *
 */
public class SDCardFileManager {
    private static final String LOG_TAG = SDCardFileManager.class
            .getCanonicalName();

    /**
     * 检查sdcard状态
     *
     * @return 1表示sdcard处于可用状态，其他表示sdcard异常
     */
    public static int checkSDCardStatus() {
        // Starts at 0 so every state other than MEDIA_MOUNTED, such as removed or read-only,
        // counts as unavailable.
        int ret = 0;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            DebugLog.log(LOG_TAG, "未插sdcard");
        } else {
            ret = 1;
        }
        return ret;
    }

    /**
     * 向sdcard写文件
     *
     * @param dstPathFile
     * @param content
     * @return 写入成功返回1，否则返回0
     * @throws java.io.IOException
     */
    public static int writeStringToSDCard(String dstPathFile, String content)
            throws IOException {
        // String.getBytes uses the platform default charset, so the file's encoding follows the
        // device default.
        ByteArrayInputStream bis = new ByteArrayInputStream(content.getBytes());

        return writeFileToSDCard(dstPathFile, bis);
    }

    /**
     * 创建控制台输出文件目录
     */
    public static boolean createDir() {
        // 存储前判定SD卡是否存在
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            DebugLog.log(LOG_TAG, "未插sdcard");
            return false;
        }
        // Each of the four Constants directories is made only when missing; the result of mkdirs
        // is not checked.
        File file = new File(Constants.DATA_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        File file1 = new File(Constants.IMG_DIR);
        if (!file1.exists()) {
            file1.mkdirs();
        }

        File file2 = new File(Constants.XML_RESULT_DIR);
        if (!file2.exists()) {
            file2.mkdirs();
        }

        File file3 = new File(Constants.APK_DIR);
        if (!file3.exists()) {
            file3.mkdirs();
        }

        // True means only that storage was mounted when checked.
        return true;
    }

    /**
     * 写文件,覆写方式
     *
     * @param dstPathFile
     * @param reader
     * @return 若无法写到文件则返回0，否则返回1
     * @throws java.io.IOException
     */
    public static int writeFileToSDCard(String dstPathFile, InputStream reader)
            throws IOException {
        // Only the Constants directories are created, so the destination's parent must already
        // exist or FileOutputStream throws FileNotFoundException.
        File dstFile = new File(dstPathFile);
        // 存储前判定SD卡是否存在
        if (createDir()) {
            // Opening without append truncates any existing file, which gives the overwrite
            // behaviour.
            FileOutputStream fos = new FileOutputStream(dstFile);
            // 读写缓冲区
            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            int bytesRead;

            try {
                // Copies in 8192-byte chunks until read returns -1, writing only the bytesRead
                // actually filled.
                while ((bytesRead = reader.read(buffer, 0, bufferSize)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                // On a copy error both streams are closed, with the reader closed even if closing
                // the output throws, and the original exception is rethrown.
                try {
                    fos.close();
                } finally {
                    reader.close();
                }
                throw e;
            }
            // 写完关闭相关流
            fos.flush();
            // On success the caller's input stream is closed here as well, so it cannot be reused
            // afterwards.
            fos.close();
            reader.close();
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * 从sdcard读取文件
     *
     * @param srcPathFile 源文件完整路径名
     * @return 若文件不存在则返回null，否则返回读取的字节流
     * @throws java.io.IOException
     */
    public static byte[] readFileFromSDCard(String srcPathFile)
            throws IOException {
        // Null is returned for an empty path, unmounted storage or a missing file; a null path
        // throws NullPointerException at equals.
        byte[] resultArray = null;

        // 判断非法路径
        if (srcPathFile.equals(""))
            return resultArray;

        // 判定sdcard状态
        if (checkSDCardStatus() == 0) {
            return resultArray;
        }

        File srcFile = new File(srcPathFile);
        if (!srcFile.exists())
            return resultArray;

        FileInputStream fis = new FileInputStream(srcFile);

        // 读取数据,写到数组中
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // 读写缓冲区
        int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];
        int bytesRead;

        try {
            // The whole file is buffered in memory, so very large files cost their full size in
            // heap.
            while ((bytesRead = fis.read(buffer, 0, bufferSize)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            // Only the file stream needs closing here; the byte array stream holds no system
            // resource.
            fis.close();
            throw e;
        }

        // 返回缓冲区数据
        bos.flush();
        resultArray = bos.toByteArray();

        // 读完关闭输出流和输入流
        bos.close();
        fis.close();

        return resultArray;
    }

    /**
     * 删除SDCard文件
     *
     * @param path 文件完整路径
     */
    public static void DeleteFile(String path) {

        File file = new File(path);
        if (file.exists()) {

            // The return value of delete is ignored, so failure to delete passes silently.
            file.delete();

        }

    }

    /**
     * 测试SDcard上文件是否存在
     *
     * @param path 文件完整路径
     * @return
     */
    public static boolean isFileExists(String path) {

        boolean isExist = false;

        File file = new File(path);
        if (file.exists()) {

            isExist = true;

        }

        return isExist;

    }

    /**
     * 安装APK文件
     */
    public static void installApk(Context context, String localFilePath) {
        // A missing APK makes the call return without any error or notice.
        File apkfile = new File(localFilePath);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The new-task flag lets a non-activity context start the installer.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setApkData(context, i, apkfile);
        context.startActivity(i);
    }

    /**
     * Puts the APK on the installer's intent. From Android 7 a file URI may not leave the app, so
     * the file goes as a content URI of the app's FileProvider (res/xml/file_paths.xml) that the
     * installer is allowed to read; earlier versions take the file URI.
     */
    public static void setApkData(Context context, Intent intent, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority is the package name plus ".fileprovider" and must match the provider
            // declared in the manifest, or getUriForFile throws IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
    }
}
