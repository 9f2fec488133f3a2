/*
 * Shows one category of live videos in a pull-to-refresh grid. newInstance packs a page number and
 * an initial JSON string into the arguments. onCreate copies them into mPage and dataStr, and
 * onCreateView parses that JSON into list through initDatas and binds list to
 * LiveVideoPageAdapter. Pulling down or up runs GetDataTask, which feeds the server reply back
 * through initDatas, and the shared type field decides whether list is replaced or extended.
 * Tapping an item either loads the video or, for paid items, checks login and pay status through
 * LiveVideoUtil, which is given mHandler to receive the result messages that can lead to
 * showPayDialog and payMethod.
 */
package com.quatelor.train.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.GoldRechargeActivity;
import com.quatelor.train.app.activity.lzonline.LiveVideoActivity;
import com.quatelor.train.app.activity.lzonline.LiveVideoListActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.activity.util.LiveVideoUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.adapter.LiveVideoPageAdapter;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFragment extends Fragment {
	public static final String ARG_PAGE = "ARG_PAGE";
	private static PageFragment pageFragment = null;
	private static Context mContext;
	private int mPage;
	private PullToRefreshGridView mPullRefreshListView;
	private LiveVideoPageAdapter mAdapter;
	private List<HashMap<String, String>> list;
	/**
	 * Page number sent as "p". It starts at 1, a pull-up raises it, and a pull-up that gets no
	 * reply lowers it again.
	 */
	private int pageSize = 1;
	/**
	 * Holds the initial JSON handed in through newInstance; this instance only reads and writes
	 * slot mPage-1.
	 */
	private String[] dataStr = new String[6];
	private Dialog alertDialog;
	/**
	 * 0 means replace list (initial load and pull-down) and 1 means append (pull-up). It is read
	 * by initDatas and onPostExecute.
	 */
	private int type = 0;
	private View loadFailView;
	/**
	 * The item picked in isPay, kept so that payMethod and handler cases 161 and 163 can use it
	 * after the asynchronous pay check returns.
	 */
	private HashMap<String, String> payItem;
	
	/**
	 * page must be 1..6, because onCreate stores str at dataStr[page-1] in a six-slot array.
	 * mContext is static, so every instance uses the context from the most recent call or attach.
	 * pageFragment is also overwritten on each call.
	 */
	public static PageFragment newInstance(int page,Context context,String str) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		args.putString("dataStr", str);
		pageFragment = new PageFragment();
		pageFragment.setArguments(args);
		mContext = context;
		return pageFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must come from newInstance: without them getArguments() returns null and
		// this line throws.
		mPage = getArguments().getInt(ARG_PAGE);
		dataStr[mPage-1] = getArguments().getString("dataStr");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// rootView is inflated only once per instance and reused on later calls. isViewPrepared
		// lets setUserVisibleHint run onFragmentVisible once the view exists, and the isVisible
		// check here covers a hint that arrived before the view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.livevideolist_fragment_page, container, false);
			isViewPrepared = true;
            initView(rootView);
            if (isVisible) {
                onFragmentVisible();
            }
		}

		// A reused rootView can still be attached to its previous container, and adding a view
		// that already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        mPullRefreshListView = (PullToRefreshGridView) rootView.findViewById(R.id.livevideo_list_gridview);
        // list and pageSize are reset on every view creation, so the grid restarts from the
        // initial dataStr JSON rather than from pages fetched earlier.
        list = new ArrayList<HashMap<String,String>>();
        pageSize = 1;
        initDatas(dataStr[mPage-1]);
        initIndicator();
        mAdapter = new LiveVideoPageAdapter(list, mContext, 0);
		mPullRefreshListView.setAdapter(mAdapter);

	        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                mPullRefreshListView.getLoadingLayoutProxy();
                // Pull-down goes back to page 1, and type 0 makes initDatas clear list before
                // adding the fresh items.
                type = 0;
                pageSize = 1;
                new GetDataTask().execute();
            }

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-up asks for the next page and appends it. For example, pageSize 1 becomes 2
				// and "p" is sent as "2".
				pageSize ++;
				type = 1;
				new GetDataTask().execute();
			}
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only an is_pay of exactly "1" goes through the login and pay check. Any other
				// value, including a missing key, loads the video directly by id and sid.
				String isPay = list.get(position).get("is_pay");
				if(!(isPay==null || "".equals(isPay)) && "1".equals(isPay)){
					isPay(position);
				}else{
					LiveVideoUtil liveVideoUtil = new LiveVideoUtil(mContext, mHandler);
					liveVideoUtil.loadLiveVideo(list.get(position).get("id"),list.get(position).get("sid"));
				}
			}
		});
        
        // The empty-state view is added only when the initial data produced no items. Keeping it
        // in loadFailView means a reused rootView does not get a second copy.
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.livevideo_listPageLayout);
        if (list == null || list.size() == 0) {
        	mPullRefreshListView.setVisibility(View.GONE);
        	if (loadFailView == null) {
        		loadFailView = showLoadFailtIm(inflater);
        		layout.addView(loadFailView);
        	}
        } 
        
		return rootView;
	}
	
    /**
     * getLoadingLayoutProxy(true, false) addresses only the pull-down header and (false, true)
     * only the pull-up footer, so each label set applies to one end of the grid.
     */
    private void initIndicator() {

        ILoadingLayout startLabels = mPullRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放立即刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullRefreshListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 刷新时
        endLabels.setReleaseLabel("正在加载...");// 上拉达到一定距离时，显示的提示
    }

/**
 * Runs the request off the main thread, then merges the result into list and ends the refresh
 * indicator on the main thread.
 */
private class GetDataTask  extends AsyncTask<String, Integer, String> {


    @Override
    protected String doInBackground(String... params) {
        // Stays null when the request throws or returns nothing, and onPostExecute treats null as
        // a failed load.
        String str = null;
        try {
            NetConnect netConnect = new NetConnect(GetUserInfo.FmtUrl(mContext, Constants.GET_LIVEVIDEOLIST_URL));
            Map<String, String> map = new HashMap<String, String>();
            map.put("p", pageSize+"");
            // The category is the page number minus one, so page 1 asks for category 0 and page 6
            // for category 5.
            map.put("category", ((mPage-1))+"");
            Object object = netConnect.doPost(map);
            if (object != null) {
                str = object.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    @Override
    protected void onPostExecute(String result) {
        // A failed pull-up rolls the page back so the next pull-up asks for the same page. For
        // example, 2 becomes 3 on the pull, then returns to 2 on a null result. A failed pull-down
        // leaves pageSize at 1.
        if (result == null && type == 1) {
            pageSize--;
        }
        // initDatas ignores a null result, so the adapter refresh and onRefreshComplete still run
        // and the spinner stops.
        initDatas(result);

        mAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }


}

/**
 * Expects {"status":1,"data":"[...]"}. Any other status, an empty data string or an empty array
 * leaves list untouched, so a pull-down that returns no items keeps the old ones. Every object
 * must carry all eleven keys. A missing key throws JSONException, which is caught, and the items
 * parsed before it stay in list.
 */
private void initDatas(String intStr) {
	String str = intStr;
	
	if (str == null || "".equals(str)) {
		return;
	}
	
	try {
		JSONObject jsonObject = new JSONObject(str);
		int status = jsonObject.getInt("status");
		if (status == 1) {
			String dataStrs = jsonObject.getString("data");
			if(dataStrs == null || "".equals(dataStrs)){
				return;
			}
			JSONArray jsonArray = new JSONArray(dataStrs);
			if(jsonArray.length() > 0){
				
				// The clear happens only after a non-empty array has arrived, so a replace never
				// leaves the grid empty.
				if(type == 0){

					list.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonArray.get(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id",jsonObj.getString("id"));
					map.put("aname",jsonObj.getString("aname"));
					map.put("img",jsonObj.getString("img"));
					map.put("style",jsonObj.getString("style"));
					map.put("category_id",jsonObj.getString("category_id"));
					map.put("pnum",jsonObj.getString("pnum"));
					map.put("is_live",jsonObj.getString("is_live"));
					map.put("is_pay",jsonObj.getString("is_pay"));
					map.put("price",jsonObj.getString("price"));
					map.put("sid",jsonObj.getString("sid"));
					map.put("gid",jsonObj.getString("gid"));
					list.add(map);
				}
			}

		} else {
			return;
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
}

/**
 * Builds the empty-state view from nocontent_dialog_layout, with the no-data text and picture.
 */
private View showLoadFailtIm(LayoutInflater inflater){
	RelativeLayout funnyLayout = (RelativeLayout) inflater.inflate(R.layout.nocontent_dialog_layout, null);
	
	RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
	
	funnyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	TextView msgtv = (TextView) funnyLayout.findViewById(R.id.exceptionTV);
	msgtv.setText(getString(R.string.nodata_str));
	ImageView imageView = (ImageView) funnyLayout.findViewById(R.id.waiting);
	imageView.setImageResource(R.drawable.wuneirong_peitu_nor);
	
	return funnyLayout;
}

/**
 * One Dialog is kept and reused. Each call dismisses it, shows it again, and reinstalls the layout
 * and both click handlers, so the pay button always acts on the latest position.
 */
private void showPayDialog(final int position){

		if(alertDialog != null){
			alertDialog.dismiss();
		}
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(mContext).create();
		}
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
		alertDialog.setCanceledOnTouchOutside(false);

		Window window = alertDialog.getWindow();

		// A fully transparent window background, so only the custom layout's own drawing is
		// visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		window.setBackgroundDrawable(dw);
		// The content is replaced after show(), because AlertDialog installs its own layout when
		// it is first shown and would overwrite content set earlier.
		window.setContentView(R.layout.livevideo_paydialog);
		
		LinearLayout payBtn = (LinearLayout) window.findViewById(R.id.livevideo_paydialog_Btn);
		payBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Price, sid and gid come from payItem; position is only passed through to
				// liveVideoPay.
				payMethod(position);
				alertDialog.dismiss();
			}
		});
		
		LinearLayout closeBtn = (LinearLayout) window.findViewById(R.id.livevideo_payCloseBtn);
		closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				alertDialog.dismiss();
			}
		});
}

/**
 * A decimal price is truncated, so "12.9" gives 12 and "12" gives 12. The price must be numeric.
 * If LiveVideoListActivity.instance.goldCount covers the price, the payment is requested;
 * otherwise GoldRechargeActivity opens with the current gold count and "pageto" set to "livelist".
 */
private void payMethod(int position){
	int price;
	if(payItem.get("price").contains(".")){
		price = (int) Double.parseDouble(payItem.get("price"));
	}else{
		price = Integer.parseInt(payItem.get("price"));;
	}
	if(LiveVideoListActivity.instance.goldCount >= price){
		
		LiveVideoUtil liveVideoUtil = new LiveVideoUtil(mContext, mHandler);
		liveVideoUtil.liveVideoPay(position,payItem.get("sid"),payItem.get("gid"),new StringBuilder(String.valueOf(price)).toString(),1);
	}else{
		Intent intent=new Intent();
		intent.setClass(mContext, GoldRechargeActivity.class);
		intent.putExtra("accountGold", new StringBuilder(String.valueOf(LiveVideoListActivity.instance.goldCount)).toString());
		intent.putExtra("pageto", "livelist");
		startActivity(intent);
	}
}

/**
 * Login is judged by a non-empty "phoneStr" in the "userinfo" preferences. Without it the login
 * screen opens and payItem is left unchanged.
 */
private void isPay(int position){
		SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(mContext);
		String phoneStr = sharedPreferenceUtils.getValue("userinfo","phoneStr", "");
		if(phoneStr == null || "".equals(phoneStr)){
			
			Intent intent = new Intent();
			intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
			startActivity(intent);
		}else{
			LiveVideoUtil liveVideoUtil = new LiveVideoUtil(mContext, mHandler);
			// payItem must be set before the check is sent, since cases 161 and 163 read it when
			// the reply arrives.
			payItem = list.get(position);
			liveVideoUtil.liveVideoCheckPay(position,list.get(position).get("sid"));
		}
}

/**
 * Cases 161 and 163 use payItem, the item saved when the pay check was requested, not msg.arg1
 * as an index into the list as it is now.
 */
Handler mHandler = new Handler(){
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			// Each case parses the JSON string in msg.obj. An empty obj, or a status other than 1,
			// does nothing.
			switch (msg.what) {
			// live video address loaded: open the player
			case 154:
				String str = (String)msg.obj;
				if(str == null || "".equals(str)){
					return;
				}
				try {
					JSONObject obj = new JSONObject(str);
					int status = obj.getInt("status");
					// data is itself a JSON string carrying id, url, style and totime. A
					// user-action record with the video id is sent before LiveVideoActivity
					// starts, and the whole reply is also passed on as "dataStr".
					if(1 == status){
						JSONObject urlobj = new JSONObject(obj.getString("data"));
				        UserActionGame uag = new UserActionGame();
				    	uag.setType("1001");
				    	uag.setPid(urlobj.getString("id"));
				    	uag.setPageurl("/live/index");
				        UserActionUtil.sendUserActionGame(mContext, uag, 5);
					
						Intent intents = new Intent();
						intents.setClass(mContext, LiveVideoActivity.class);
						intents.putExtra("dataStr", str);
						intents.putExtra("url", urlobj.getString("url"));
						intents.putExtra("style", urlobj.getString("style"));
						intents.putExtra("totime", urlobj.getString("totime"));
						intents.putExtra("id", urlobj.getString("id"));
						// Reads the static LiveVideoListActivity.instance, so that activity must
						// exist when this message arrives.
						intents.putExtra("taskid", LiveVideoListActivity.instance.getIntent().getStringExtra("taskid"));
						mContext.startActivity(intents);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// pay check result: play if already paid, otherwise ask to pay
			case 161:
				
				String checkStr = (String)msg.obj;
				if(checkStr == null || "".equals(checkStr)){
					return;
				}
					JSONObject checkObj;
					try {
						checkObj = new JSONObject(checkStr);
					int status = checkObj.getInt("status");
					if(1 == status){
						JSONObject dataObj = new JSONObject(checkObj.getString("data"));
						// An is_pay of "1" in the reply means the video is already paid for, so it
						// plays from payItem. Otherwise the pay dialog opens for the position
						// carried in msg.arg1.
						if(dataObj!= null && "1".equals(dataObj.getString("is_pay"))){
							
							LiveVideoUtil liveVideoUtil = new LiveVideoUtil(mContext, mHandler);
							liveVideoUtil.loadLiveVideo(payItem.get("id"),payItem.get("sid"));
						}else{
							
							showPayDialog(msg.arg1);
						}
					}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that cannot be parsed is reported with the same payment-failure
						// toast as cases 162 and 164.
						ShowMessage.showToast(mContext,"付费失败，请重试");
					}
					
				break;
			case 162:
				
				ShowMessage.showToast(mContext,"付费失败，请重试");
				break;
			// payment succeeded: load the video
			case 163:
				
				LiveVideoUtil liveVideoUtil = new LiveVideoUtil(mContext, mHandler);
				liveVideoUtil.loadLiveVideo(payItem.get("id"),payItem.get("sid"));
				break;
			case 164:
				
				ShowMessage.showToast(mContext,"付费失败，请重试");
				break;
			default:
				break;
			}
			
		};
	};

	public View rootView;
	public boolean isViewPrepared = false;
    public boolean isVisible;

    /**
     * Tracks visibility. onFragmentVisible runs here only when rootView already exists, because
     * onCreateView calls it later otherwise. onFragmentInvisible runs on every hide, whether or
     * not the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            if (isViewPrepared) {
                onFragmentVisible();
            }
        } else {
            isVisible = false;
            onFragmentInvisible();
        }
    }

    /**
     * Empty hooks. initView runs once when rootView is first inflated, and onFragmentVisible runs
     * when the page is both visible and inflated.
     */
    protected void initView(View view) {
    }

    protected void onFragmentVisibleAndPrepared() {
    }
	
    protected void onFragmentVisible() {

    }

    protected void onFragmentInvisible() {

    }

}
