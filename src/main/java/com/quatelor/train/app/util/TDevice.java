/*
 * Helps with profile images. newCameraFile and openImageCrop create files under a head folder on
 * external storage and remember their paths in static fields. getReturnImagePath and
 * getCurrCropPath read those paths back when the activity results arrive. The caller must call
 * newCameraFile before launching the camera with REQUEST_CAMERA, and must use these request codes
 * so that getReturnImagePath can tell camera results from album results.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 设备相关：版本名，头像拍照/相册取图与裁剪的路径
 */
public class TDevice {

    /** 拍照的请求码 */
    public static final int REQUEST_CAMERA = 1;
    /** 相册选图的请求码 */
    public static final int REQUEST_ALBUM = 2;
    /** 裁剪的请求码 */
    public static final int REQUEST_CROP = 3;

    /** 裁剪后图片的边长(px) */
    private static final int CROP_SIZE = 300;

    /**
     * Shared by all callers; each new camera or crop file overwrites the previous path, so only
     * the latest request can be read back.
     */
    private static String currCameraPath = "";
    private static String currCropPath = "";

    /**
     * 应用版本名
     */
    public static String getVersionName() {
        Context context = CrashApplication.context();
        // Returns an empty string when the application context is not available yet.
        return context == null ? "" : GetUserInfo.getAppVersion(context);
    }

    /** 头像图片临时目录 SD卡/quatelor/head */
    private static File getHeadDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "quatelor/head");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 新建一个拍照输出文件并记下其路径，供 getReturnImagePath 取回
     */
    public static File newCameraFile() {
        File file = new File(getHeadDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        currCameraPath = file.getAbsolutePath();
        return file;
    }

    /**
     * 最近一次裁剪输出的图片路径
     */
    public static String getCurrCropPath() {
        return currCropPath;
    }

    /**
     * 拍照或相册返回后得到原图路径：拍照为拍照输出文件，相册为所选图片的文件路径
     */
    public static String getReturnImagePath(int requestCode, int resultCode, Intent data, Activity activity) {
        // A cancelled or failed result gives "" whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return "";
        }
        if (requestCode == REQUEST_CAMERA) {
            // Returns the remembered path without checking that the file exists; it is "" if
            // newCameraFile was never called.
            return currCameraPath;
        }
        if (data == null || data.getData() == null) {
            return "";
        }
        Uri uri = data.getData();
        // A file URI already holds the path; other URIs, such as content URIs, are looked up in
        // the media store's DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                return path == null ? "" : path;
            }
        } catch (Exception e) {
            // Query errors are logged and fall through to "".
            FileUtil.writeExceptionLog("获取相册图片路径异常：\n", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * 打开系统裁剪，把 path 的图片裁成正方形，结果写到新的裁剪文件(请求码3)
     */
    public static void openImageCrop(Activity activity, String path) {
        // An empty path returns before currCropPath changes, so the previous crop path stays.
        if (path == null || "".equals(path)) {
            return;
        }
        File out = new File(getHeadDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        // The path is stored before launching, so it changes even if no crop activity can be
        // started.
        currCropPath = out.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        // 1:1 aspect and 300x300 output; return-data false together with EXTRA_OUTPUT asks for the
        // result as a file at currCropPath rather than in the result intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            FileUtil.writeExceptionLog("打开图片裁剪异常：\n", e);
        }
    }
}
