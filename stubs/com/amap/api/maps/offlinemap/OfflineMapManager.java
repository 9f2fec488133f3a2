/*
 * Stand-in for the AMap SDK's OfflineMapManager, not the SDK: there are no offline maps here.
 * getDownloadOfflineMapCityList() reports nothing downloaded (an empty list), and as nothing is
 * ever downloaded, checked or removed, the listener is never called.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private final OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    /** The cities whose offline maps are downloaded: none. */
    public List<OfflineMapCity> getDownloadOfflineMapCityList() {
        return new ArrayList<OfflineMapCity>();
    }
}
