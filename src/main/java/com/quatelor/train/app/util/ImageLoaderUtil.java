/*
 * Sets up the Universal Image Loader singleton once and hands out DisplayImageOptions for avatars
 * and other images. getImageLoaderConfig is the entry point: on its first call it builds a
 * configuration with a disk cache under StorageUtils.BigdataDir and passes it to ImageLoader.init,
 * and later calls return the same loader. Most options objects are created when first requested
 * and kept in static fields for later calls. The rounded avatar options are an exception:
 * getOptionsHeadRounded builds a new object on every call.
 */
package com.quatelor.train.app.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.quatelor.train.app.R;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtil
{
    /**
     * Preference key for the disk cache size in bytes; if nothing is stored, 200 * 1024 * 1024 =
     * 209715200 bytes (200 MB) is used.
     */
    private static String DiskSizeKey = "DiskSizeKey";
    private static ImageLoaderConfiguration otherConfig;
    private static DisplayImageOptions otherOptions;
    private static DisplayImageOptions otherCacheOptions;
    private static DisplayImageOptions headOptions;
    private static DisplayImageOptions headCacheOptions;

    public static ImageLoader getImageLoaderConfig()
    {
        // Because otherConfig is static, init runs only on the first call that finds no stored
        // config; later calls skip straight to returning the loader.
        if (otherConfig == null)
        {
            otherConfig = inItImgeLoader(StorageUtils.BigdataDir(CrashApplication.context()).getAbsolutePath());
            ImageLoader.getInstance().init(otherConfig);
        }
        return ImageLoader.getInstance();
    }

    /**
     * 初始化ImageLoaderConfiguration
     * 
     * @param filePath
     * @return
     */
    private static ImageLoaderConfiguration inItImgeLoader(String filePath)
    {
        File cacheFile = null;
        // With external storage mounted, the path is used as given; otherwise it is added as text
        // to the end of the internal files directory path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            cacheFile = new File(filePath);
        }
        else
        {
            cacheFile = new File(CrashApplication.context().getFilesDir().getPath() + filePath);
        }
        ImageLoaderConfiguration config = null;
        // The LruDiskCache constructor can throw IOException, which is why the builder is wrapped
        // here. Memory-cached bitmaps are limited to the screen's pixel size, LIFO loads the most
        // recent request first, and only one decoded size is kept in memory for each URI.
        try
        {
            // Falls back to the default configuration when the disk cache cannot be created.
            config = new ImageLoaderConfiguration.Builder(CrashApplication.context())
                    .memoryCacheExtraOptions(CrashApplication.context().getResources().getDisplayMetrics().widthPixels,
                            CrashApplication.context().getResources().getDisplayMetrics().heightPixels)
                    .threadPoolSize(3)
                    // 这个是用来设置线程优先级
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    // 任务处理顺序
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    // 用hashCode生成缓存文件名
                    .diskCache(new LruDiskCache(cacheFile, new HashCodeFileNameGenerator(), PreferenceUtils.getPrefInt(
                            CrashApplication.context(), DiskSizeKey, 200 * 1024 * 1024))).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .imageDownloader(new BaseImageDownloader(CrashApplication.context(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)
                    .writeDebugLogs()
                    .build();

        }
        catch (IOException e)
        {
            Log.e("info", "ImageLoaderUtil 创建文件自定义路径错误");
            // The default configuration has none of the custom settings above, such as the cache
            // directory, cache size or timeouts.
            config = ImageLoaderConfiguration.createDefault(CrashApplication.context());
        }
        return config;
    }

    /**
     * 获取头像图片DisplayImageOptions格式
     * 
     * @return
     */
    public static DisplayImageOptions getHeadOptions()
    {
        if (headOptions == null)
        {
            // Uses the same settings as getOtherOptions, including the disk cache, but is stored
            // as a separate object.
            headOptions = initOptions(R.drawable.morentouxiang80, R.drawable.morentouxiang80, R.drawable.morentouxiang80, true);
        }
        return headOptions;
    }

    /**
     * 
     * 获取圆形头像的DisplayImageOptions格式
     * 
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions getOptionsHeadRounded()
    {
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha.
        // resetViewBeforeLoading clears the previous image, so a recycled row does not briefly
        // show another user's avatar.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.icon_default_avatar_nor) // 加载中显示的图片
                .showImageForEmptyUri(R.drawable.icon_default_avatar_nor).showImageOnFail(R.drawable.icon_default_avatar_nor)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer2())
                .resetViewBeforeLoading(true)
                .build();

        return options;
    }

    /**
     * 加载其他不使用磁盘缓存的Options
     * 
     * @return
     */
    public static DisplayImageOptions getOtherNoCacheOptions()
    {
        if (otherOptions == null)
        {
            // Images loaded with these options stay in the memory cache only and are never written
            // to disk.
            otherOptions = initOptions(R.drawable.morentouxiang80, R.drawable.morentouxiang80,
                    R.drawable.morentouxiang80, false);
        }
        return otherOptions;
    }

    /**
     * 加载其他Options
     * 
     * @return
     */
    public static DisplayImageOptions getOtherOptions()
    {
        if (otherCacheOptions == null)
        {
            otherCacheOptions = initOptions(R.drawable.morentouxiang80, R.drawable.morentouxiang80,
                    R.drawable.morentouxiang80, true);
        }
        return otherCacheOptions;
    }

    /**
     * 初始DisplayImageOptions
     * 
     * @param dLoading 加载前图
     * @param dEmpty 加载空地址图
     * @param dFail 加载失败图
     * @param isOnDisk 是否启用磁盘缓存
     * @return DisplayImageOptions
     */
    private static DisplayImageOptions initOptions(int dLoading, int dEmpty, int dFail, boolean isOnDisk)
    {
        // EXACTLY scales the decoded image to the target view size, and all three placeholder
        // states use whichever drawable the caller passes in.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(dLoading) // 加载中显示的图片
                .showImageForEmptyUri(dEmpty).showImageOnFail(dFail).cacheInMemory(true).cacheOnDisk(isOnDisk)
                .imageScaleType(ImageScaleType.EXACTLY) // 缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 设置图片的解码类型
        return options;
    }

}
