/*
 * Shows this app's download manager in two tabs. Tab "0" lists apps that can be updated and apps
 * that are installed or ready to install, and tab "1" lists apps being downloaded. Each list is a
 * static ConcurrentHashMap keyed by app id. The entries are the same inner string maps held in
 * appInfos, so a field written through one map is visible through the others. All list changes run
 * in the handler: message 0 carries a query-result JSON string that processQueryResult sorts into
 * a list, -11 and -12 move an entry through downloading to updated, and -13 reloads. onCreate must
 * create the maps before reloadData clears them, and DownloadManagerlistManagerActivity reads
 * toUpdateApps from here.
 */
package com.quatelor.train.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** *下载管理列表Activity
*/
public class DownloadManagerActivity extends Activity implements View.OnClickListener {

    /** 数据库连接 */
	QuateLorTrainDatabase dbHelper;
	
	/**
	 * Lists on tab "0". onCreate binds toUpdateListView to toUpdateApps and updatedListView to
	 * updatedApps.
	 */
	private MyListView toUpdateListView,		//可升级应用列表
	                   updatedListView;			//已安装应用列表
	
	/**
	 * The only list on tab "1". It shows downloadingApps through an adapter created with the last
	 * argument true.
	 */
	private ListView downloadingListView;

    /** 可更新的应用列表类型 */
    public static Map<Integer,Map<String,String>> toUpdateApps;

    /** 已更新的应用列表类型 */
    public static Map<Integer,Map<String,String>> updatedApps;

    /** 下载中的应用列表类型 */
    public static Map<Integer,Map<String,String>> downloadingApps;

    /** 应用信息集合 */
    public static Map<Integer,Map<String,String>> appInfos;

    /** 更新列表适配器 */
    DownloadListAdapter toUpdateAdapter,updatedAdapter,downloadingAdapter;

    /**
     * "0" selects the updates/installed tab and "1" the downloading tab. It is compared with
     * equals(), so onCreate must set it before refreshTabUi or any handler message uses it.
     */
    String currentTab;

    /**
     * onClick shows one of these layouts and hides the other.
     */
    private View downloadingLayout, downloadedLayout;

    /**
     * The titles act as the tab buttons. Message -12 also rewrites downloadingTitle with the live
     * download count.
     */
    private TextView downloadedTitle, downloadingTitle;
    /**
     * Section headers on tab "0", hidden whenever their map is empty.
     */
    TextView haveUpdateText,updatedText;
    /**
     * Shared by both tabs, so its visibility is recomputed from whichever tab is current.
     */
    View emptyView;

    /** 文件大小格式 */
    DecimalFormat sizeFormat;
    
    /**
     * Shown and dismissed through the MSG_SHOW_LOADING and MSG_DISMISS_LOADING handler messages,
     * so other threads can drive it.
     */
    LoadingDialog loadingDialog;
    
	/**
	 * 初始化页面控件
	 */
	public void initViews(){
		// Needs the layout from setContentView, so onCreate calls this only after setting the
		// content view.
		haveUpdateText = (TextView) findViewById(R.id.haveUpdateView);
		updatedText = (TextView) findViewById(R.id.updatedView);
		findViewById(R.id.aboutBackLayout).setOnClickListener(new DownloadManagerBackListener(this));
		findViewById(R.id.aboutManagerLayout).setOnClickListener(new DownloadManagerManageListener(this));
		downloadingLayout=findViewById(R.id.downloading_layout);
		downloadedLayout=findViewById(R.id.downloaded_layout);
		emptyView=findViewById(R.id.isNothing);
		downloadedTitle=(TextView) findViewById(R.id.download_title_downloaded);
		// Both titles route to onClick, which switches currentTab and the visible layout.
		downloadedTitle.setOnClickListener(this);
		downloadingTitle=(TextView) findViewById(R.id.download_title_downloading);
		downloadingTitle.setOnClickListener(this);
		toUpdateListView = (MyListView) findViewById(R.id.toUpdateListView);
		toUpdateListView.setOnItemClickListener(new ToUpdateItemClickListener(this));
		updatedListView = (MyListView) findViewById(R.id.updatedListView);
		updatedListView.setOnItemClickListener(new UpdatedItemClickListener(this));
		downloadingListView=(ListView) findViewById(R.id.downloadingListView);
		downloadingListView.setOnItemClickListener(new DownloadingItemClickListener(this));
	}

    /**
     * 处理查询结果并做出分类
     * @param result 查询结果JSON
     */
    public void processQueryResult(String result)
    {
        // Expects JSON with "id", "downcount" and "vernum". appInfos must already hold an entry
        // for that id, because every step below writes to or reads that entry.
        try {
            JSONObject idObject = new JSONObject(result);
            appInfos.get(Integer.parseInt(idObject.get("id").toString())).put("downcount", idObject.getString("downcount"));
            // The entry's "path" names the local package file. Whether that file exists decides
            // several of the branches below.
            File zipFile = new File(appInfos.get(Integer.parseInt(idObject.get("id").toString())).get("path").toString());
            // If the file exists but cannot be read as a package archive, the exception returns
            // early and the app joins neither list.
            if(zipFile.exists()) {
                int fileVerNum;
                try {
                    PackageInfo info = getPackageManager().getPackageArchiveInfo(appInfos.get(Integer.parseInt(idObject.get("id").toString())).get("path").toString(), PackageManager.GET_ACTIVITIES);
                    fileVerNum = info.versionCode;
                } catch (Exception e) {
                    return;
                }
            }

            // Installed with a different signature goes to toUpdateApps with sameSign "1".
            // Installed with the same signature goes to toUpdateApps only if it is older and has
            // no local file, otherwise to updatedApps. Not installed goes to updatedApps only if
            // the file exists.
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so the
                // code inside this try runs only for packages the package manager knows.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(appInfos.get(Integer.parseInt(idObject.get("id").toString())).get("package").toString(), 0);
                if (isPackageInstalled(appInfos.get(Integer.parseInt(idObject.get("id").toString())).get("package").toString()))
                {
                    String localSign = SignatureUtil.getSignature(this, appInfos.get(Integer.parseInt(idObject.get("id").toString())).get("package").toString());
                    String remoteSign = dbHelper.getAppSign(Integer.parseInt(idObject.getString("id")));
                    // sameSign defaults to "0" and changes to "1" on a mismatch. onActivityResult
                    // later passes it to AppDownloadService.startDownload as a string.
                    appInfos.get(Integer.parseInt(idObject.get("id").toString())).put("sameSign","0");
                    if(!localSign.equals(remoteSign)) {
                        appInfos.get(Integer.parseInt(idObject.getString("id"))).put("sameSign","1");
                        toUpdateApps.put(Integer.parseInt(idObject.getString("id")),appInfos.get(Integer.parseInt(idObject.getString("id"))));
                    }
                    else{
                        int packageNum = packageInfo.versionCode;
                        // Example: installed versionCode 5 with vernum "7" and no local file goes
                        // to toUpdateApps. With the file already downloaded, it goes to
                        // updatedApps instead.
                        int remoteVerNum = Integer.parseInt(idObject.getString("vernum"));
                        if (packageNum < remoteVerNum && !zipFile.exists()) {
                            toUpdateApps.put(Integer.parseInt(idObject.get("id").toString()), appInfos.get(Integer.parseInt(idObject.get("id").toString())));
                        } else {
                            updatedApps.put(Integer.parseInt(idObject.get("id").toString()), appInfos.get(Integer.parseInt(idObject.get("id").toString())));
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled app with a downloaded file counts as ready to install. Without a
                // file, it stays only in appInfos.
                if (zipFile.exists()) {
                    updatedApps.put(Integer.parseInt(idObject.get("id").toString()), appInfos.get(Integer.parseInt(idObject.get("id").toString())));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FileUtil.writeExceptionLog("downloadManager query json", e);
        }
    }

    /**
     *  刷新不同Tab页的显示
     * */
    public void refreshTabUi(){
        // Colours are ARGB: the selected title gets opaque black text and the other gets opaque
        // white.
        if(currentTab.equals("0")){
            downloadedTitle.setBackgroundResource(R.drawable.download_manager_title_left_select);
            downloadedTitle.setTextColor(0xFF000000);
            downloadingTitle.setBackgroundResource(R.drawable.download_manager_title_right_normal);
            downloadingTitle.setTextColor(0xFFFFFFFF);
        }else{
            downloadingTitle.setBackgroundResource(R.drawable.download_manager_title_right_select);
            downloadingTitle.setTextColor(0xFF000000);
            downloadedTitle.setBackgroundResource(R.drawable.download_manager_title_left_normal);
            downloadedTitle.setTextColor(0xFFFFFFFF);
        }

        // On tab "0" each header hides when its map is empty, and the empty view shows only when
        // both maps are empty. On tab "1" only downloadingApps decides. Handler cases 0 and -12
        // repeat this logic inline.
        if (currentTab.equals("0")) {
            if(toUpdateApps.size()==0&&currentTab.equals("0"))
            {
                haveUpdateText.setVisibility(View.GONE);
            }
            else {
                haveUpdateText.setVisibility(View.VISIBLE);
            }
            if(updatedApps.size()==0&&currentTab.equals("0"))
            {updatedText.setVisibility(View.GONE);}
            else {
                updatedText.setVisibility(View.VISIBLE);
            }
            if(updatedApps.size()==0&&toUpdateApps.size()==0)
            {
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (downloadingApps.size() == 0&&currentTab.equals("1"))
            {
            	emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * 检查指定package在设备中是否安装
	 * @param packageName package的名称
	 * @return 已安装返回true，否则返回false
	 */
	public boolean isPackageInstalled(String packageName) {
		// A null or empty name returns false without querying the package manager.
		boolean b = false;
        if (null != packageName) {
            if (!"".equals(packageName)) {
                try {
                	// Only the exception matters here. A successful lookup means the package is
                	// known, and the flag also matches packages uninstalled with their data kept.
                	getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);          
                	b = true;
                } catch (PackageManager.NameNotFoundException e) {
                	
                }
            }
        }
        return b;
    }

   
    
    /**下载状态Handler*/
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
            // This Handler is created while the activity is constructed on the UI thread. So every
            // map change and adapter notification below runs in order on that thread.
            int appId=0;
            Map<String,String> map;
			switch (msg.what) {
                // The query result can only change toUpdateApps and updatedApps, so only their
                // adapters are notified here.
                case 0: {
                    processQueryResult(msg.obj.toString());
                    if (currentTab.equals("0")) {
                        if (toUpdateApps.size() == 0 && currentTab.equals("0")) {
                            haveUpdateText.setVisibility(View.GONE);
                        } else {
                            haveUpdateText.setVisibility(View.VISIBLE);
                        }
                        if (updatedApps.size() == 0 && currentTab.equals("0")) {
                            updatedText.setVisibility(View.GONE);
                        } else {
                            updatedText.setVisibility(View.VISIBLE);
                        }
                        if (updatedApps.size() == 0 && toUpdateApps.size() == 0 && currentTab.equals("0")) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        if (downloadingApps.size() == 0 && currentTab.equals("1")) {
                            emptyView.setVisibility(View.VISIBLE);

                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                    toUpdateAdapter.notifyDataSetChanged();
                    updatedAdapter.notifyDataSetChanged();
                }
                break;
                // 开始下载
                case -11: {
                	// The Bundle must carry "id" as an Integer. The entry moves only if it is
                	// still in toUpdateApps, so a repeated -11 for the same id moves nothing.
                	// "downrate" starts at "0/0" until the first progress message arrives.
                	appId=(Integer)msg.getData().get("id");
                	map=toUpdateApps.get(appId);
                    if(map!=null){
                        downloadingApps.put(appId,map);
                        downloadingApps.get(appId).put("downrate","0/0");
                        toUpdateApps.remove(appId);
                    }
                    if(downloadingApps.size()==0&&currentTab.equals("1")){
                    	emptyView.setVisibility(View.VISIBLE);
                    }else{
                    	emptyView.setVisibility(View.GONE);
                    }
                    toUpdateAdapter.notifyDataSetChanged();
                    updatedAdapter.notifyDataSetChanged();
                    downloadingAdapter.notifyDataSetChanged();
                }
                break;
                // 下载进度
                case -12: {
                    // If an id appears in both toUpdateApps and downloadingApps, it is dropped
                    // from toUpdateApps so it is not listed twice.
                    appId=(Integer)msg.getData().get("id");
                    map=toUpdateApps.get(appId);
                    if(map!=null&&downloadingApps.get(appId)!=null){
                        toUpdateApps.remove(appId);
                    }
                    // The Bundle must hold "currentDown" and "length" as Long and "count" as
                    // Integer, or these casts throw.
                    long currentDown=(Long)(msg.getData().get("currentDown"));
                    long length=(Long)msg.getData().get("length");
                    int downloadingCount=(Integer)msg.getData().get("count");
                    // A count of 0 shows the bare label. A count of 2 appends "(2)".
                    if(downloadingCount==0){
                    	downloadingTitle.setText("正在下载");
                    }else{
                    	downloadingTitle.setText("正在下载"+"("+downloadingCount+")");
                    }
                    // Bytes are divided by 1024 twice and formatted with "#.#". Example: 5242880
                    // of 10485760 bytes gives "5MB/10MB", and 1572864 bytes gives "1.5MB".
                    String rate=(sizeFormat.format((float)currentDown / 1024 / 1024) + "MB/" + sizeFormat.format((float) length / 1024 / 1024 )+ "MB");
                    if (downloadingApps.get(appId)!=null){
                        downloadingApps.get(appId).put("downrate",rate);
                    }
                    // Completion is exact equality. The entry moves to updatedApps, and a message
                    // with length 0 and currentDown 0 counts as complete at once.
                    if(currentDown==length)
                    {
                        if (downloadingApps.get(appId)!=null) updatedApps.put(appId,downloadingApps.get(appId));
                        downloadingApps.remove(appId);
                        toUpdateAdapter.notifyDataSetChanged();
                        updatedAdapter.notifyDataSetChanged();
                    }
                    // Notified on every progress message so the displayed rate stays current.
                    downloadingAdapter.notifyDataSetChanged();

                    if (currentTab.equals("0")) {
                        if(toUpdateApps.size()==0&&currentTab.equals("0"))
                        {
                            haveUpdateText.setVisibility(View.GONE);
                        }
                        else {
                            haveUpdateText.setVisibility(View.VISIBLE);
                        }
                        if(updatedApps.size()==0&&currentTab.equals("0"))
                        {updatedText.setVisibility(View.GONE);}
                        else {
                            updatedText.setVisibility(View.VISIBLE);
                        }
                        if(updatedApps.size()==0&&toUpdateApps.size()==0&&currentTab.equals("0"))
                        {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        if (downloadingApps.size() == 0&&currentTab.equals("1"))
                        {
                        	emptyView.setVisibility(View.VISIBLE);
                        }
                        else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

                // Lets onResume and onActivityResult queue a full reload through the handler.
                case -13:{
                    reloadData();
                }
                break;
                // These labels are final int fields set from constants, so they work as case
                // labels. Their values 2 and 3 differ from 0, -11, -12 and -13.
                case MSG_SHOW_LOADING: {
					loadingDialog.show();
				}
				break;
				case MSG_DISMISS_LOADING: {
					loadingDialog.dismiss();
				}
				break;
			}
		}
	};
    final String detailUrl="http://app.example:81/app/detail?ajax=1";
    final int MSG_SHOW_LOADING=2;
    final int MSG_DISMISS_LOADING=3;
    /**
     * Clears only the two tab-0 maps, leaving downloadingApps and appInfos intact. It then loads
     * on a new thread and returns at once.
     */
    public void reloadData() {

        updatedApps.clear();
        toUpdateApps.clear();
        new Thread(new DownloadManagerLoadRunnable(this)).start();
        // In the first call from onCreate the adapters are still null, so only the empty view is
        // shown.
        if (appInfos.size() == 0) {
            if (toUpdateAdapter != null && updatedAdapter != null) {
                toUpdateAdapter.notifyDataSetChanged();
                updatedAdapter.notifyDataSetChanged();
            }
            emptyView.setVisibility(View.VISIBLE);
        }

    }
	
	
    /**
     * resultCode 20 starts downloads for the checked entries, and resultCode 11 just reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 20) {

            // Removing from a ConcurrentHashMap while iterating it does not throw
            // ConcurrentModificationException, because its iterators are weakly consistent.
            Set set = toUpdateApps.entrySet();
            Iterator iterator = set.iterator();
            while(iterator.hasNext()) {
                Map.Entry entry =(Map.Entry)iterator.next();
                Integer key = (Integer)entry.getKey();
                Map<String,String> val = (Map<String,String>)entry.getValue();
                // Each entry must hold "isChecked", "downurl", "id", "type", "sameSign" and
                // "package", or toString() throws. sameSign is set for every entry
                // processQueryResult adds to toUpdateApps.
                if(val.get("isChecked").toString().equals("true")) {
                    downloadingApps.put(key, val);
                    downloadingApps.get(key).put("downrate", "0/0");
                    // The download id passed on is the app id plus 20000, so id 15 becomes 20015.
                    toUpdateApps.remove(key);
                    //新建线程开始下载
                    AppDownloadService.startDownload
                            (val.get("downurl").toString(), Integer.parseInt(val.get("id").toString())+20000, val.get("app_name"), Integer.parseInt(val.get("type").toString()), handler, val.get("sameSign").toString(), val.get("package").toString());

                }
            }
            // The reload is queued on the handler, so it runs after the loop has moved every
            // checked entry.
            handler.sendEmptyMessage(-13);

        }
        if (resultCode == 11) {
            reloadData();
        }
    }

    /**
     * Switches the tab state and layouts first, so that refreshTabUi reads the new currentTab.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.download_title_downloaded:
                currentTab = "0";
                downloadedLayout.setVisibility(View.VISIBLE);
                downloadingLayout.setVisibility(View.GONE);
                break;
            case R.id.download_title_downloading:
                currentTab = "1";
                downloadedLayout.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.VISIBLE);
                break;
        }
        refreshTabUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_manager_layout);

        dbHelper = QuateLorTrainDatabase.getInstance(this);

        // Fresh maps replace the static references on each creation, and other activities reading
        // the statics then see these instances.
        appInfos=new ConcurrentHashMap<Integer,Map<String,String>>();
        toUpdateApps = new ConcurrentHashMap<Integer, Map<String, String>>();
        updatedApps = new ConcurrentHashMap<Integer, Map<String, String>>();
        downloadingApps = new ConcurrentHashMap<Integer, Map<String, String>>();


        //文件大小格式
        this.sizeFormat = new DecimalFormat("#.#");
        // The dialog cannot be cancelled, so only MSG_DISMISS_LOADING closes it.
        if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setLoadingText("正在加载，请稍候...");
			loadingDialog.setCancelable(false);
		}
        // The views must exist before reloadData, which may touch emptyView, and currentTab must
        // be set before any handler message.
        initViews();
        currentTab = "0";
        reloadData();

        // Each adapter receives the map instance itself, so notifyDataSetChanged is enough after
        // map changes.
        toUpdateAdapter = new DownloadListAdapter(this, toUpdateApps, "toUpdate",handler,false);
        updatedAdapter = new DownloadListAdapter(this, updatedApps, "updated",handler,false);
        downloadingAdapter = new DownloadListAdapter(this, downloadingApps, "downloading",handler,true);

        updatedListView.setAdapter(updatedAdapter);
        toUpdateListView.setAdapter(toUpdateAdapter);
        downloadingListView.setAdapter(downloadingAdapter);

        // Starts the download service and registers this activity's handler with it.
        startService(new Intent(this, AppDownloadService.class));
        AppDownloadService.setHandler(handler);
    }
    
    @Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The adapters exist only after onCreate, so this guard skips the reload until creation
        // has finished.
        if (toUpdateAdapter != null && updatedAdapter != null && downloadingAdapter != null) {

            handler.sendEmptyMessage(-13);
        }
    }
}
