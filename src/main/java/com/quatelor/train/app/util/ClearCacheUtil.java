/*
 * Sizes and empties the app's cache directories. cacheDirs gives the fixed list, getCacheSize sums
 * it with getFolderSize and formats it with getFormatSize, and deleteCache clears each entry with
 * deleteFolderFile. All walks recurse through subdirectories, and a missing or null entry counts
 * as zero bytes and is skipped when deleting.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存清理：应用内外缓存目录与图片缓存目录的大小统计与删除
 */
public class ClearCacheUtil {

    private static File[] cacheDirs(Context context) {
        File external = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            external = context.getExternalCacheDir();
        }
        // The external entry is null when storage isn't mounted, and both callers allow for that.
        return new File[]{context.getCacheDir(), external, StorageUtils.BigdataDir(context)};
    }

    /**
     * 缓存总大小，格式如"0K"、"1.25MB"
     */
    public static String getCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return getFormatSize(size);
    }

    /**
     * 删除应用缓存(目录本身保留)
     */
    public static void deleteCache(Context context) {
        for (File dir : cacheDirs(context)) {
            if (dir != null) {
                deleteFolderFile(dir.getPath(), false);
            }
        }
    }

    /**
     * 删除 filePath 下的全部文件；deleteThisPath 为true时连同该目录(或文件)本身删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null || "".equals(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // Children are always removed themselves, so only the top path follows
                    // deleteThisPath.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        // A directory is deleted only after its contents, because File.delete fails on a non-empty
        // directory.
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * 文件或目录的总字节数
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数格式化为 K/MB/GB/TB，保留两位小数
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Anything under 1024 bytes, including zero, reads as 0K.
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // e.g. 1536 bytes gives 1.50KB.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            // e.g. 1,310,720 bytes gives 1280 KB and so 1.25MB; Double.toString supplies the short
            // decimal form, which is then rounded half up.
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
