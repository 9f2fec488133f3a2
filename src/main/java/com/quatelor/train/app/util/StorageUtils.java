/*
 * Picks the image cache directory. When storage is mounted it is a folder on external storage,
 * created if missing; otherwise it is a bare File whose directory is not created here.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储目录工具
 */
public class StorageUtils {

    /**
     * 图片等大数据缓存目录：有SD卡时为 SD卡/quatelor/imgCache；
     * 没有SD卡时返回相对路径 /quatelor/imgCache，由调用方(ImageLoaderUtil)接在应用files目录之后
     */
    public static File BigdataDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory(), "quatelor/imgCache");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
        return new File("/quatelor/imgCache");
    }
}
