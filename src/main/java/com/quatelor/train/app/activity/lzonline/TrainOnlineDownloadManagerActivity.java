/*
 * Runs a download manager with two tabs: apps waiting for an update and apps already updated on
 * one, downloads in progress on the other. Four static ConcurrentHashMaps keyed by app id hold
 * per-app string maps, and each list adapter wraps one of them, so every change is followed by
 * notifyDataSetChanged. reloadLists clears the two classification maps and starts a
 * DownloadListLoader thread; message 0 on the handler passes one JSON result to handleQueryResult,
 * which files the app by signature and version. AppDownloadService is given the same handler;
 * messages -11 and -12 move entries into downloadingMap and, once complete, into updatedMap.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.game.adapter.DownloadListAdapter;
import com.quatelor.train.app.service.AppDownloadService;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.MyListView;
import com.quatelor.train.app.util.SignatureUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用下载管理
 */
public class TrainOnlineDownloadManagerActivity extends Activity implements View.OnClickListener{
    private MyListView toUpdateListView;
    private MyListView updatedListView;
    // 正在下载区域
    private ListView downloadingListView;
    /**
     * Each adapter holds one of the static maps; the handler changes the map first and then calls
     * notifyDataSetChanged on the matching adapter.
     */
    DownloadListAdapter toUpdateAdapter, updatedAdapter, downloadingAdapter;

    /**
     * Shared by both tabs; its visibility is recomputed from whichever maps belong to currentTab.
     */
    View emptyView;
    TextView haveUpdateView, updatedView;
    TextView downloadingTitleView;
    private TextView downloadedTitleView;
    // 标识切换标签标识符
    String currentTab;

    private View downloadingLayout, downloadedLayout;

    LoadingDialog loadingDialog;

    QuateLorTrainDatabase appDatabase;

    /**
     * Formats megabyte values with at most one decimal digit, e.g. 1572864 bytes gives 1.5 and
     * 10485760 gives 10.
     */
    DecimalFormat sizeFormat;

    final String detailUrl = "http://app.example:81/app/detail?ajax=1";

    /**
     * Message codes for showing and hiding the loading dialog; as constant final ints they can
     * serve as switch labels in the handler, and they must not collide with 0, -11, -12 or -13.
     */
    final int showLoadingWhat = 2;
    final int hideLoadingWhat = 3;

    /**
     * Needs setContentView to have run, since every lookup reads the inflated layout; both tab
     * titles share this activity as click listener and are told apart in onClick by view id.
     */
    public void initViews(){
        haveUpdateView = (TextView)findViewById(R.id.haveUpdateView);
        updatedView = (TextView)findViewById(R.id.updatedView);

        findViewById(R.id.aboutBackLayout).setOnClickListener(new BackClickListener(this));

        findViewById(R.id.aboutManagerLayout).setOnClickListener(new ManagerClickListener(this));

        downloadingLayout = findViewById(R.id.downloading_layout);
        downloadedLayout = findViewById(R.id.downloaded_layout);

        emptyView = findViewById(R.id.isNothing);

        // 初始化已下载标签
        downloadedTitleView = (TextView)findViewById(R.id.download_title_downloaded);
        downloadedTitleView.setOnClickListener(this);

        // 初始化正在下载标签
        downloadingTitleView = (TextView)findViewById(R.id.download_title_downloading);
        downloadingTitleView.setOnClickListener(this);

        toUpdateListView = (MyListView) findViewById(R.id.toUpdateListView);
        toUpdateListView.setOnItemClickListener(new ToUpdateItemClickListener(this));

        updatedListView = (MyListView) findViewById(R.id.updatedListView);
        updatedListView.setOnItemClickListener(new UpdatedItemClickListener(this));

        downloadingListView = (ListView) findViewById(R.id.downloadingListView);
        downloadingListView.setOnItemClickListener(new DownloadingItemClickListener(this));
    }

    /**
     * Takes one JSON result with id, downcount and vernum and files the matching appInfos entry.
     * Installed with a different signature: sameSign becomes "1" and the app goes to toUpdateMap.
     * Same signature: an installed versionCode of at least vernum, or an APK file still present,
     * goes to updatedMap, otherwise toUpdateMap. Not installed: updatedMap only if the APK file
     * exists, else nowhere. Example: installed 5, vernum 6, no file, so toUpdateMap.
     */
    public void handleQueryResult(String result){
        try {
            JSONObject jsonObj = new JSONObject(result);
            // The id must already be a key in appInfos; downcount is stored on that entry before
            // any classification.
            appInfos.get(Integer.parseInt(jsonObj.get("id").toString())).put("downcount",jsonObj.getString("downcount"));
            File apk = new File(appInfos.get(Integer.valueOf(Integer.parseInt(jsonObj.get("id").toString()))).get("path").toString());
            // The archive is parsed only when the file is there; presence is checked again when
            // choosing the list.
            boolean isExists = apk.exists();
            int apkVersionCode = 0;
            if(isExists){
                PackageManager pm = getPackageManager();
                try {
                    PackageInfo pinfo = pm.getPackageArchiveInfo(appInfos.get(Integer.valueOf(Integer.parseInt(jsonObj.get("id").toString()))).get("path").toString(), PackageManager.GET_ACTIVITIES);
                    apkVersionCode = pinfo.versionCode;
                } catch (Exception e) {
                    // Any failure while reading the archive, a null PackageInfo included, leaves
                    // the app out of both lists.
                    return;
                }
            }
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which jumps straight to the not-installed branch below.
            int installedVerCode = 0;
            try {
                PackageInfo installedPackageInfo = getPackageManager().getPackageInfo(appInfos.get(Integer.valueOf(Integer.parseInt(jsonObj.get("id").toString()))).get("package").toString(), 0);
                installedVerCode = installedPackageInfo.versionCode;
                if(isPackageInstalled(appInfos.get(Integer.valueOf(Integer.parseInt(jsonObj.get("id").toString()))).get("package").toString())){
                    String installedSign = SignatureUtil.getSignature(this, appInfos.get(Integer.parseInt(jsonObj.get("id").toString())).get("package").toString());
                    String apkSign = appDatabase.getAppSign(Integer.parseInt(jsonObj.getString("id")));
                    // Defaults to "0" so every installed app carries sameSign, which
                    // onActivityResult later passes to startDownload.
                    appInfos.get(Integer.parseInt(jsonObj.get("id").toString())).put("sameSign","0");
                    if(!installedSign.equals(apkSign)){
                        appInfos.get(Integer.parseInt(jsonObj.getString("id"))).put("sameSign","1");
                        toUpdateMap.put(Integer.parseInt(jsonObj.getString("id")), appInfos.get(Integer.parseInt(jsonObj.getString("id"))));
                        // A signature mismatch lists the app as to-update without looking at
                        // version numbers.
                        return;
                    }

                    // vernum is compared as an int with the installed version code.
                    if(installedVerCode >= Integer.parseInt(jsonObj.getString("vernum"))){
                        updatedMap.put(Integer.parseInt(jsonObj.get("id").toString()), appInfos.get(Integer.parseInt(jsonObj.get("id").toString())));
                    }
                    else if(!apk.exists()){
                        toUpdateMap.put(Integer.parseInt(jsonObj.get("id").toString()), appInfos.get(Integer.parseInt(jsonObj.get("id").toString())));
                    }else{
                        updatedMap.put(Integer.parseInt(jsonObj.get("id").toString()), appInfos.get(Integer.parseInt(jsonObj.get("id").toString())));
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                // Not installed: a downloaded APK still counts as updated; with no file the app
                // appears in neither list.
                if(apk.exists()){
                    updatedMap.put(Integer.parseInt(jsonObj.get("id").toString()), appInfos.get(Integer.parseInt(jsonObj.get("id").toString())));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is printed and written to the exception log, and the app stays
            // unclassified.
            e.printStackTrace();
            FileUtil.writeExceptionLog("downloadManager query json", e);
        }
    }

    /**
     * Styles the two tab titles from currentTab and recomputes section and empty-view visibility;
     * the handler branches for messages 0 and -12 repeat the same visibility rules. currentTab
     * must be set before this runs, since it is compared with equals.
     */
    public void updateTabViews(){
        int selectedColor = Color.BLACK;
        int unselectedColor = Color.WHITE;

        if(currentTab.equals("0")){
            downloadedTitleView.setBackgroundResource(R.drawable.download_manager_title_left_select);
            downloadedTitleView.setTextColor(selectedColor);

            downloadingTitleView.setBackgroundResource(R.drawable.download_manager_title_right_normal);
            downloadingTitleView.setTextColor(unselectedColor);
        }
        else{
            downloadingTitleView.setBackgroundResource(R.drawable.download_manager_title_right_select);
            downloadingTitleView.setTextColor(selectedColor);

            downloadedTitleView.setBackgroundResource(R.drawable.download_manager_title_left_normal);
            downloadedTitleView.setTextColor(unselectedColor);
        }

        if(currentTab.equals("0")){
            if(toUpdateMap.size() == 0 && currentTab.equals("0")){
                haveUpdateView.setVisibility(View.GONE);
            }
            else{
                haveUpdateView.setVisibility(View.VISIBLE);
            }
            if(updatedMap.size() == 0 && currentTab.equals("0")){
                updatedView.setVisibility(View.GONE);
            }
            else{
                updatedView.setVisibility(View.VISIBLE);
            }
            // Tab 0 counts as empty only when both classification maps are empty.
            if(updatedMap.size() == 0 && toUpdateMap.size() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }
            else{
                emptyView.setVisibility(View.GONE);
            }
        }
        else{
            if(downloadingMap.size() == 0 && currentTab.equals("1")){
                emptyView.setVisibility(View.VISIBLE);
            }
            else{
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty names return false without a lookup. GET_UNINSTALLED_PACKAGES lets the lookup
     * also match packages that were uninstalled but kept their data.
     */
    public boolean isPackageInstalled(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Clears only the two classification maps, so downloadingMap and its downloads survive a
     * reload; the loader thread then works on its own. The appInfos size check runs straight after
     * start() without waiting for that thread. On the first call from onCreate the adapters are
     * still null, so only the empty view is touched.
     */
    public void reloadLists(){
        updatedMap.clear();
        toUpdateMap.clear();
        new Thread(new DownloadListLoader(this)).start();
        if(appInfos.size() == 0){
            if(toUpdateAdapter != null && updatedAdapter != null){
                toUpdateAdapter.notifyDataSetChanged();
                updatedAdapter.notifyDataSetChanged();
            }
            emptyView.setVisibility(View.VISIBLE);
        }
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 20: every toUpdateMap entry whose isChecked is "true" moves to
        // downloadingMap with downrate reset to "0/0" and starts a download; unchecked entries
        // stay. Each entry must hold isChecked.
        if(resultCode == 20){
            for(Map.Entry<Integer, Map<String, String>> entry : toUpdateMap.entrySet()){
                Integer key = entry.getKey();
                Map<String, String> mapObj = entry.getValue();
                if(mapObj.get("isChecked").toString().equals("true")){
                    downloadingMap.put(key, entry.getValue());
                    downloadingMap.get(key).put("downrate","0/0");
                    // Removing inside the loop works because a ConcurrentHashMap iterator is
                    // weakly consistent and does not throw ConcurrentModificationException.
                    toUpdateMap.remove(key);
                    // The id is passed offset by 20000, so app 15 is sent as 20015; this
                    // activity's handler is passed along too.
                    AppDownloadService.startDownload(mapObj.get("downurl").toString(), Integer.parseInt(mapObj.get("id").toString())+20000,
                            mapObj.get("app_name"), Integer.parseInt(mapObj.get("type").toString()), handler,
                            mapObj.get("sameSign").toString(), mapObj.get("package").toString());
                }
            }
            // Once all checked entries are started, message -13 rebuilds the lists through
            // reloadLists.
            handler.sendEmptyMessage(-13);
        }
        else if(resultCode == 11){
            reloadLists();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate builds all three adapters, so this also fires on the first resume, adding a
        // reload after the one in onCreate.
        if(toUpdateAdapter!=null && updatedAdapter!=null && downloadingAdapter!=null){
            handler.sendEmptyMessage(-13);
        }
    }

    /**
     * Keyed by app id; each value is a string map with keys such as path, package, downurl, type,
     * app_name, isChecked, sameSign, downcount and downrate. Public static, and replaced with new
     * ConcurrentHashMaps by every onCreate.
     */
    public static Map<Integer, Map<String, String>> appInfos;
    public static Map<Integer, Map<String, String>> toUpdateMap;
    public static Map<Integer, Map<String, String>> updatedMap;
    public static Map<Integer, Map<String, String>> downloadingMap;

    /**
     * Created on the main thread along with the activity, so every branch runs there and may touch
     * views; codes other than 0, -11, -12, -13, 2 and 3 are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    handleQueryResult(msg.obj.toString());
                    if(currentTab.equals("0")){
                        if(toUpdateMap.size() == 0 && currentTab.equals("0")){
                            haveUpdateView.setVisibility(View.GONE);
                        }
                        else{
                            haveUpdateView.setVisibility(View.VISIBLE);
                        }
                        if(updatedMap.size() == 0 && currentTab.equals("0")){
                            updatedView.setVisibility(View.GONE);
                        }
                        else{
                            updatedView.setVisibility(View.VISIBLE);
                        }
                        if(updatedMap.size() == 0 && toUpdateMap.size() == 0 && currentTab.equals("0")){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        else{
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                    else{
                        if(downloadingMap.size() == 0 && currentTab.equals("1")){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        else{
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                    // Only these two adapters change here; classification never touches
                    // downloadingMap.
                    toUpdateAdapter.notifyDataSetChanged();
                    updatedAdapter.notifyDataSetChanged();
                    break;
                case -11:
                    // The app id arrives in the message data under "id" as an Integer.
                    int currentId = (Integer) msg.getData().get("id");
                    Map<String, String> obj1 = toUpdateMap.get(currentId);
                    // An id not in toUpdateMap is skipped, but the views are still refreshed.
                    if(obj1!=null){
                        downloadingMap.put(currentId, obj1);
                        downloadingMap.get(currentId).put("downrate","0/0");
                        toUpdateMap.remove(currentId);
                    }
                    // Checks only the downloading tab, so while tab 0 is shown this always hides
                    // the empty view.
                    if(downloadingMap.size() == 0 && currentTab.equals("1")){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else{
                        emptyView.setVisibility(View.GONE);
                    }
                    toUpdateAdapter.notifyDataSetChanged();
                    updatedAdapter.notifyDataSetChanged();
                    downloadingAdapter.notifyDataSetChanged();
                    break;
                case -12:
                    Integer tempKey = (Integer) msg.getData().get("id");
                    // If the app is already downloading, a leftover to-update entry for it is
                    // dropped.
                    if(toUpdateMap.get(tempKey)!=null){
                        if(downloadingMap.get(tempKey)!=null){
                            toUpdateMap.remove(tempKey);
                        }
                    }
                    // currentDown and length must be stored as longs and count as an int, or these
                    // casts throw.
                    long currentDown = (Long) msg.getData().get("currentDown");
                    long length = (Long) msg.getData().get("length");
                    // A count of 3 gives the title 正在下载(3); zero gives the plain title.
                    int downcount = (Integer) msg.getData().get("count");
                    if(downcount == 0){
                        downloadingTitleView.setText("正在下载");
                    }
                    else{
                        downloadingTitleView.setText("正在下载(" + downcount + ")");
                    }
                    // Example: currentDown 1572864 and length 10485760 give "1.5MB/10MB".
                    String downrate = sizeFormat.format(currentDown/1024f/1024f)+"MB/"+sizeFormat.format(length/1024f/1024f)+"MB";
                    if(downloadingMap.get(tempKey) != null){
                        downloadingMap.get(tempKey).put("downrate",downrate);
                    }
                    // Equal byte counts mean done: the entry moves to updatedMap and leaves
                    // downloadingMap; 0 of 0 also counts as done.
                    if(currentDown == length){
                        Map<String, String> doneObj = downloadingMap.get(tempKey);
                        if(doneObj != null){
                            updatedMap.put(tempKey, doneObj);
                        }
                        downloadingMap.remove(tempKey);
                        toUpdateAdapter.notifyDataSetChanged();
                        updatedAdapter.notifyDataSetChanged();
                    }
                    downloadingAdapter.notifyDataSetChanged();
                    if(currentTab.equals("0")){
                        if(toUpdateMap.size() == 0 && currentTab.equals("0")){
                            haveUpdateView.setVisibility(View.GONE);
                        }
                        else{
                            haveUpdateView.setVisibility(View.VISIBLE);
                        }
                        if(updatedMap.size() == 0 && currentTab.equals("0")){
                            updatedView.setVisibility(View.GONE);
                        }
                        else{
                            updatedView.setVisibility(View.VISIBLE);
                        }
                        if(updatedMap.size() == 0 && toUpdateMap.size() == 0 && currentTab.equals("0")){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        else{
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                    else{
                        if(downloadingMap.size() == 0 && currentTab.equals("1")){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        else{
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Sent after checked downloads start and on resume, to rebuild the classification
                // lists.
                case -13:
                    reloadLists();
                    break;
                case showLoadingWhat:{
                    loadingDialog.show();
                }
                break;
                case hideLoadingWhat:{
                    loadingDialog.dismiss();
                }
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The two tab ids set currentTab to "0" for downloaded or "1" for downloading and swap the
        // panels; any other view id only reruns updateTabViews.
        switch (v.getId()){
            case R.id.download_title_downloaded:{
                currentTab = "0";
                downloadedLayout.setVisibility(View.VISIBLE);
                downloadingLayout.setVisibility(View.GONE);
            }
            break;
            case R.id.download_title_downloading:{
                currentTab = "1";
                downloadedLayout.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.VISIBLE);
            }
            break;
        }
        updateTabViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_manager_layout);

        appDatabase = QuateLorTrainDatabase.getInstance(this);

        // The maps must exist before initViews and reloadLists, which clear and read them, and
        // before the adapters are built around these instances.
        appInfos = new ConcurrentHashMap<Integer, Map<String, String>>();
        toUpdateMap = new ConcurrentHashMap<Integer, Map<String, String>>();
        updatedMap = new ConcurrentHashMap<Integer, Map<String, String>>();
        downloadingMap = new ConcurrentHashMap<Integer, Map<String, String>>();

        sizeFormat = new DecimalFormat("#.#");

        if(loadingDialog == null){
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("正在加载，请稍候...");
            loadingDialog.setCancelable(false);
        }

        initViews();
        // Set before reloadLists so handler messages and updateTabViews never compare a null tab.
        currentTab = "0";
        reloadLists();

        // Built after reloadLists, so its first run skips notifyDataSetChanged.
        toUpdateAdapter = new DownloadListAdapter(this, toUpdateMap, "toUpdate", handler, false);
        updatedAdapter = new DownloadListAdapter(this, updatedMap, "updated", handler, false);
        downloadingAdapter = new DownloadListAdapter(this, downloadingMap, "downloading", handler, true);

        updatedListView.setAdapter(updatedAdapter);
        toUpdateListView.setAdapter(toUpdateAdapter);
        downloadingListView.setAdapter(downloadingAdapter);

        // Starts the service, then registers this handler with it so its messages reach these
        // lists.
        Intent startService = new Intent(this, AppDownloadService.class);
        startService(startService);

        AppDownloadService.setUiHandler(handler);
    }
}
