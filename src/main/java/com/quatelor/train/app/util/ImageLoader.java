/*
 * Shows remote images in ImageViews, or only fetches them into the cache, through
 * Universal-Image-Loader. Each display call first handles a missing view or a blank or "null"
 * address itself. It then builds display options from the placeholder, disk-cache flag and round
 * flag, and passes the work to the library instance returned by uil(). The ImageView overloads
 * differ only in name, and all of them end in the five-argument load.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 网络图片加载：显示到 ImageView(带占位图、内存和磁盘缓存)，或只下载进缓存。
 * 由 Universal-Image-Loader 完成，配置见 ImageLoaderUtil
 */
public class ImageLoader {

    /**
     * Created by the first getInstance call; later calls return it whatever context they pass.
     */
    private static ImageLoader instance;

    private final Context context;

    public ImageLoader(Context context) {
        // Keeps the application context when there is one, so the loader does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    private com.nostra13.universalimageloader.core.ImageLoader uil() {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // If the library is not yet set up and the app's context is available, the loader comes
        // from ImageLoaderUtil instead. Otherwise the library is initialized with its default
        // configuration on this context.
        if (!loader.isInited()) {
            if (CrashApplication.context() != null) {
                return ImageLoaderUtil.getImageLoaderConfig();
            }
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return loader;
    }

    /**
     * 加载、失败和地址为空时显示 defaultRes(小于等于0表示不显示占位图)
     */
    private static DisplayImageOptions options(int defaultRes, boolean cacheOnDisk, boolean round) {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha; EXACTLY
        // decodes the image down to the target size.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (defaultRes > 0) {
            builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
        }
        if (round) {
            builder.displayer(new RoundedBitmapDisplayer2());
        }
        return builder.build();
    }

    /**
     * 把 url 的图片显示到 imageView，defaultRes 为占位图(-1为无)
     */
    public void load(ImageView imageView, String url, int defaultRes) {
        load(imageView, url, defaultRes, "1", false);
    }

    /**
     * 同 load(imageView, url, defaultRes)；cacheType 为"1"时同时缓存到磁盘，round 为true时显示为圆形
     */
    public void load(ImageView imageView, String url, int defaultRes, String cacheType, boolean round) {
        if (imageView == null) {
            return;
        }
        // Blank or "null" addresses never reach the library. The placeholder is set directly, or
        // the view is left as it is when defaultRes is 0 or less.
        if (url == null || "".equals(url.trim()) || "null".equals(url)) {
            if (defaultRes > 0) {
                imageView.setImageResource(defaultRes);
            }
            return;
        }
        // Any cacheType other than "1", including null, keeps the image in the memory cache only.
        uil().displayImage(url, imageView, options(defaultRes, "1".equals(cacheType), round));
    }

    public void display(ImageView imageView, String url, int defaultRes) {
        load(imageView, url, defaultRes);
    }

    public void displayImage(ImageView imageView, String url, int defaultRes) {
        load(imageView, url, defaultRes);
    }

    public void displayImage(ImageView imageView, String url, int defaultRes, String cacheType, boolean round) {
        load(imageView, url, defaultRes, cacheType, round);
    }

    public void loadImage(ImageView imageView, String url, int defaultRes) {
        load(imageView, url, defaultRes);
    }

    /**
     * 只下载 url 的图片到缓存(如启动图)，稍后显示时直接读缓存
     */
    public void load(Context context, String url) {
        if (url == null || "".equals(url.trim())) {
            return;
        }
        // No placeholder and a null listener are used; the image is stored in both the memory and
        // disk caches.
        uil().loadImage(url, options(-1, true, false), null);
    }

    /**
     * 同 load(context, url)
     */
    public void downloadImage(Context context, String url) {
        load(context, url);
    }
}
