/*
 * Image helpers used before upload and for count labels. chatImageZoom reads only the bounds
 * first, decodes with a power-of-two sample size and then scales exactly. createNumBitmap draws a
 * label on a new bitmap.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：上传前压缩、生成数字图片
 */
public class BitmapUtil {

    /** 压缩后长边最大像素 */
    private static final int MAX_SIDE = 640;
    private static final int JPEG_QUALITY = 80;

    /**
     * 把 srcPath 的图片按比例缩小到长边不超过640像素，以JPEG保存到 dstPath，成功返回true
     */
    public static boolean chatImageZoom(String srcPath, String dstPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return false;
        }
        int sample = 1;
        // The sample doubles while the halved long side would still be at least 640, e.g.
        // 3000x2000 gives sample 4 and a 750x500 decode, while a long side of 1279 keeps sample 1.
        while (Math.max(w, h) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The 750x500 decode is scaled by 640/750 to 640x427; images already within 640 are only
        // re-encoded.
        if (longSide > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap may return the same bitmap, which must not be recycled while it
            // is still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        FileOutputStream out = null;
        try {
            File dst = new File(dstPath);
            if (dst.getParentFile() != null) {
                dst.getParentFile().mkdirs();
            }
            out = new FileOutputStream(dst);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (Exception e) {
            FileUtil.writeExceptionLog("压缩图片异常：\n" + srcPath + "\n", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            // Runs after compress has produced the return value, freeing the pixels on success and
            // failure alike.
            bitmap.recycle();
        }
    }

    /**
     * 生成一个灰色圆形、中间写着 num 的图片(点赞人数)，直径36dp
     */
    public static Bitmap createNumBitmap(Context context, String num) {
        int size = DisplayUtils.dip2px(context, 36);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, bg);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.parseColor("#666666"));
        text.setTextSize(DisplayUtils.dip2px(context, 12));
        text.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = text.getFontMetrics();
        // ascent is negative, so e.g. ascent -28 and descent 8 move the baseline 10 px below
        // center, which centers the glyphs vertically.
        float baseline = size / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(num == null ? "" : num, size / 2f, baseline, text);
        return bitmap;
    }
}
