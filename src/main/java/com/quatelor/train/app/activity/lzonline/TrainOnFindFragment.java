/*
 * Shows a list of discovery items kept in a local SQLite table, with category tabs, loading data
 * from a server through CommentServiceUtil and reacting to its results in a message handler.
 * onCreateView creates the static item DAO and the static instance before initViews wires the
 * views and asks for categories, because later steps read both. onResume either redraws the
 * current list or calls loadVersion, which sends the stored version code. Handler messages then
 * replace or reuse the stored rows and call refreshList. refreshList picks the rows to show from
 * static flags on TrainOnIndexActivity and rebuilds the adapter.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.FindItemDaoImp;
import com.quatelor.train.app.db.sqlite.dao.impl.FindTypeDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.FindItem;
import com.quatelor.train.app.db.sqlite.pojo.FindType;
import com.quatelor.train.app.activity.util.CommentServiceUtil;
import com.quatelor.train.app.game.adapter.FindListAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DebugLog;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/*发现列表页*/
@SuppressLint("NewApi")
public class TrainOnFindFragment extends Fragment {
	/**
	 * Set in onCreateView; refreshList reads secondTypeId through this static reference, so it
	 * must be set before any list refresh.
	 */
	public static TrainOnFindFragment instance = null;
	private ListView listView = null;
	/**
	 * Rows currently shown; the handler, the tab listeners, queryByType and refreshList all
	 * reassign it, and refreshList hands it to a new adapter each time.
	 */
	public List<FindItem> items = null;
	private FindListAdapter adapter = null;
	Context context = null;
	Activity activity = null;
	/**
	 * Built in initViews around the handler, so the replies to getFindType and getFindData come
	 * back as handler messages.
	 */
	private CommentServiceUtil dataLoader = null;
	
	/**
	 * Filled from the first server category: its header row first, then its children; the fallback
	 * paths store only the child rows.
	 */
	List<FindType> topTypes = null;
	List<FindType> subTypes = null;
	private TextView titleText = null;
	private ImageView disportIcon = null;
	private ImageView mapIcon = null;
	private SharedPreferenceUtils config = null;
	public boolean refreshing = false;
	/**
	 * Stays true until a success message arrives; onResume reads it to decide between redrawing
	 * and requesting data again.
	 */
	public boolean usingLocalData = true;
	
 	/**
 	 * Static and recreated in every onCreateView; every item query and write in this class goes
 	 * through it.
 	 */
 	static FindItemDaoImp findDao = null;
 	public int sortMode = 0;
 	
 	/**
 	 * Set true in onCreateView. The food branch of refreshList keeps pendingFoodCategory on this
 	 * first pass and clears it on the next one. So a food request from the home page shows the
 	 * food list for two refreshes.
 	 */
 	private boolean firstShow = false;
 	/**
 	 * Ids of the first and second top-level categories, set only when the server category JSON
 	 * parses; otherwise they stay 0.
 	 */
 	public int firstTypeId = 0;
 	public int secondTypeId = 0;
 	/**
 	 * Parsed from TrainOnIndexActivity.pendingFindParam in refreshList; the third tab filters item
 	 * rows by it as mtype.
 	 */
 	public int cityId=0;
 	//底部按钮
 	RelativeLayout allListBtn,disportBtn,mapBtn;
 	TextView allListText,disportText,mapText;
 	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			 
			// Network failure: falls back to stored rows, reading the table only when nothing is
			// already in memory.
			if(msg.what==CommentServiceUtil.GET_FIND_FAILT){//加载本地数据
				usingLocalData = true;
				if(items == null||items.size()==0){
					items = findDao.findAllItem();
				}
				refreshList(false);
			}else if(msg.what ==CommentServiceUtil.SEND_LIKED_SUCCESS){//加载网络成功(点赞)
				DebugLog.print("点赞成功");
				updateLike(msg,"1");
				
			}else if(msg.what==CommentServiceUtil.SEND_LIKED_FAILT){//加载网络失败(点赞)
				updateLike(msg,"0");
				DebugLog.print("点赞成功");
			}else if(msg.what ==CommentServiceUtil.GET_FIND_SUCCESS_UPDATE){//静默更新
				items = (List<FindItem>) msg.obj;
				
				DebugLog.log("网络获取到的发现数据大小", ""+(items == null ? 0 : items.size()));
				if(items !=null && items.size() > 0){
					usingLocalData = false;
					findDao.deleteAllData();
					String version_code = items.get(0).getVersion();
					SharedPreferenceUtils config = new SharedPreferenceUtils(context);
					config.saveStringValue("findconfig", "versioncode", version_code);
					for(FindItem item:items){
						saveItem(item);
					}
				}
				refreshList(false);
			}else if(msg.what ==CommentServiceUtil.GET_FIND_SUCCESS_LOCAL){
				usingLocalData = false;
				if(items == null||items.size()==0){
					items = findDao.findAllItem();
				}
				refreshList(false);
			}else if(msg.what==107){
				//进入服务器分类
				String json = (String) msg.obj;
				try {
					DebugLog.log("发现类型",json);
					JSONObject object = new JSONObject(json);
					if(object.getInt("status")==1){
						FindTypeDaoImpl typeDao = new FindTypeDaoImpl(context);
						String sql = "delete from findtype";
						// The table is cleared first so rows from an earlier reply do not mix with
						// the new set.
						typeDao.rawQuery(sql, null);
						allListBtn.setEnabled(true);

						JSONArray array = new JSONArray(object.getString("data"));
						if(array!=null&&array.length()>0){
							JSONObject obj = (JSONObject) array.get(0);
							topTypes = new ArrayList<FindType>();

								FindType type = new FindType();
								type.setTypeId(0);
								firstTypeId = obj.getInt("id");
								type.setId(obj.getInt("id"));
								type.setName(obj.getString("name"));
								topTypes.add(type);
								typeDao.insert(type);
								
								// A JSON null name comes back from getString as the text "null",
								// so that case leaves the label and the button unchanged.
								if(obj.getString("name")!=null&&!"null".equals(obj.getString("name"))){
									disportText.setText(obj.getString("name"));
									disportBtn.setEnabled(true);
								}
							
								JSONArray subArray = new JSONArray(obj.getString("sub"));
								if(subArray!=null&&subArray.length()>0){
									for (int j = 0; j < subArray.length(); j++) {
										JSONObject subObj  = (JSONObject) subArray.get(j);
										FindType ft = new FindType();
										ft.setTypeId(obj.getInt("id"));
										ft.setId(subObj.getInt("id"));
										ft.setName(subObj.getString("name"));
										topTypes.add(ft);
										typeDao.insert(ft);
									}
								}

						}
						
						// The second category is optional; with only one element the third tab
						// button stays disabled and subTypes keeps its earlier value.
						if(array!=null&&array.length()>1){
							JSONObject obj = (JSONObject) array.get(1);
							subTypes = new ArrayList<FindType>();

								FindType type = new FindType();
								type.setTypeId(0);
								secondTypeId = obj.getInt("id");
								type.setId(obj.getInt("id"));
								
								type.setName(obj.getString("name"));
								subTypes.add(type);
								typeDao.insert(type);
								
								if(obj.getString("name")!=null&&!"null".equals(obj.getString("name"))){
									mapText.setText(obj.getString("name"));//设置分类名称  
									mapBtn.setEnabled(true);
								}
								
								JSONArray subArray = new JSONArray(obj.getString("sub"));
								if(subArray!=null&&subArray.length()>0){
									for (int j = 0; j < subArray.length(); j++) {
										JSONObject subObj  = (JSONObject) subArray.get(j);
										FindType ft = new FindType();
										ft.setTypeId(obj.getInt("id"));
										ft.setId(subObj.getInt("id"));//分类id
										ft.setName(subObj.getString("name"));//名
										subTypes.add(ft);
										typeDao.insert(ft);
									}
								}

						}
						
					}
				} catch (JSONException e) {
					// On a parse error, categories are rebuilt from the stored table, which must
					// hold both top-level rows (the first and the second tab).
					e.printStackTrace();
					FindTypeDaoImpl typeDao = new FindTypeDaoImpl(context);
					String sql = "select * from findtype where typeid=0";
					List<FindType> types = typeDao.rawQuery(sql, null);
					// Here the sub lists hold only child rows, without the header row that the
					// parsed path adds first.
					if(types!=null&&types.size()>1){
						allListBtn.setEnabled(true);
						disportBtn.setEnabled(true);
						mapBtn.setEnabled(true);

						disportText.setText(types.get(0).getName());
						sql = "select * from findtype where typeid="+types.get(0).getId();
						topTypes = typeDao.rawQuery(sql, null);
						mapText.setText(types.get(1).getName());
						sql = "select * from findtype where typeid="+types.get(1).getId();
						subTypes = typeDao.rawQuery(sql, null);
					}
				}
			}else if(msg.what==108){
				
				//进入本地分类
				FindTypeDaoImpl typeDao = new FindTypeDaoImpl(context);
				String sql = "select * from findtype where typeid=0";
				List<FindType> types = typeDao.rawQuery(sql, null);
				if(types!=null&&types.size()>1){
					allListBtn.setEnabled(true);
					disportBtn.setEnabled(true);
					mapBtn.setEnabled(true);
					
					disportText.setText(types.get(0).getName());
					sql = "select * from findtype where typeid="+types.get(0).getId();
					topTypes = typeDao.rawQuery(sql, null);
					mapText.setText(types.get(1).getName());
					sql = "select * from findtype where typeid="+types.get(1).getId();
					subTypes = typeDao.rawQuery(sql, null);
				}
				
			}else if(msg.what==8){
				// Records a page visit with fixed type, flag and page path; train details are
				// added only when the service fragment's static instance exists.
				UserActionGame params = new UserActionGame();

				params.setType("109");
				params.setFlag("0");
				params.setPageurl("/find/index");
				if (TrainOnServiceFragment.instance != null) {
					
					params.setAppkey(TrainOnServiceFragment.instance.carNo);
					params.setLocation((TrainOnServiceFragment.instance.trainNo));
				}
				
				UserActionUtil.sendUserActionGame(activity,params,6);
			}
		};
	};
	
 	/**
 	 * Inserts or updates by id, so an item repeated within one reply ends up stored once.
 	 */
 	private void saveItem(FindItem item){
		if(!findDao.isExist(item.getId())){
			findDao.insert(item);
		}else{
			findDao.update(item);
		}
	}
 	
 	private void bindInstance(){
 		instance = this;
 		
 	}
 	
			/**
			 * The stored version defaults to "0" and is reset to "0" on first launch, so that
			 * request asks for everything; the reply arrives at the handler.
			 */
			private void loadVersion(){
				SharedPreferenceUtils config = new SharedPreferenceUtils(TrainOnFindFragment.this.context);
				String version_code = config.getValue("findconfig", "versioncode", "0");
				dataLoader.getFindData(version_code, "1", "100", "", "", "");
			}
			/**
			 * Runs loadVersion on a new thread, while onResume calls it directly on the main
			 * thread.
			 */
			public void startLoading(){
				new Thread(new Runnable(){
					@Override
					public void run() {
						loadVersion();
					}
				}).start();
			}
			 
		/**
		 * Tab 1 highlights the second tab button and flips both arrow icons; any other value only
		 * resets that button's icon.
		 */
		public void selectTab(int tabId){
			
			if(tabId == 1){
				disportText.setTextColor(Color.rgb(64,155,228));
				mapText.setTextColor(Color.rgb(139,139,139));
				allListText.setTextColor(Color.rgb(139,139,139));
				disportIcon.setImageResource(R.drawable.find_up);
				mapIcon.setImageResource(R.drawable.find_down);
				
			}else{
				disportIcon.setImageResource(R.drawable.find_down);
			}
		}
		/**
		 * topId 0 means subId is a top-level id matched against mtype; otherwise rows must match
		 * both mtype and atype. For example, with secondTypeId 7, queryByType(0,7) sets isDrug.
		 * refreshList(true) then discards this result and reloads mtype 7 with city sorting.
		 */
		public void queryByType(int topId,int subId){
			boolean isDrug = false;
			if(topId==0){
				items = findDao.rawQuery("select * from finditem where mtype="+subId, null);
				DebugLog.print(secondTypeId+"   "+subId);
				if(secondTypeId==subId){
					isDrug = true;
				}
			}else{
				items = findDao.rawQuery("select * from finditem where mtype="+topId+" and atype="+subId, null);	
			}
			
			refreshList(isDrug);
		}
		/**
		 * msg.obj is the item id and arg1 picks the direction: 0 decrements the stored count and
		 * anything else increments it. Integer.parseInt throws on a non-numeric count. Afterwards
		 * the adapter gets all stored items, not the current tab's filter.
		 */
		protected void updateLike(Message msg, String state){
			String id = (String) msg.obj;
			if(id!=null){
				FindItem item = findDao.findById(id);
				if(msg.arg1 ==0){
					item.setLcount(""+(Integer.parseInt(item.getLcount())-1));
				}else{
					item.setLcount(""+(Integer.parseInt(item.getLcount())+1));
				} 
				//1成功  0失败
				item.setIsliked(msg.arg1);
				item.setState(state);
				findDao.update(item);
				items =  findDao.findAllItem();
				adapter.setData(items);
				adapter.notifyDataSetChanged();
			}
		}
		
		 
		private void initViews(View parent) {
			this.context = this.getActivity();
			config = new SharedPreferenceUtils(context);
			
			// The loader must exist before getFindType below, because its reply is delivered to
			// the same handler.
			this.dataLoader = new CommentServiceUtil(context, handler);
			listView = (ListView) parent.findViewById(R.id.find_content_list);
			

			disportBtn = (RelativeLayout) parent.findViewById(R.id.to_find_disportBtn);
			mapBtn = (RelativeLayout) parent.findViewById(R.id.to_find_mapBtn);

			disportText = (TextView) parent.findViewById(R.id.to_find_disportTV);
			mapText = (TextView) parent.findViewById(R.id.to_find_mapTV);
			
			disportIcon = (ImageView) parent.findViewById(R.id.to_find_disportIV);
			mapIcon = (ImageView) parent.findViewById(R.id.to_find_mapIV);
			titleText = (TextView) parent.findViewById(R.id.trainonline_findTitleTV);
			
			allListBtn= (RelativeLayout) parent.findViewById(R.id.to_find_allListBtn);
			allListText = (TextView) parent.findViewById(R.id.to_find_alTV);
			
			dataLoader.getFindType();
			
			// Each tab button stays disabled until a category message enables it.
			allListBtn.setEnabled(false);
			
			allListBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					allListText.setTextColor(Color.rgb(64,155,228));
					disportText.setTextColor(Color.rgb(139,139,139));
					mapText.setTextColor(Color.rgb(139,139,139));
					// The first tab filters rows by a fixed atype value rather than by a category
					// id.
					items= findDao.rawQuery("select * from finditem where atype =10", null);
					
					refreshList(false);
				}
			});
			
			
			disportBtn.setEnabled(false);
			disportBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					disportText.setTextColor(Color.rgb(64,155,228));
					mapText.setTextColor(Color.rgb(139,139,139));
					allListText.setTextColor(Color.rgb(139,139,139));
					
					// Uses firstTypeId, which is still 0 if the category JSON never parsed.
					items= findDao.rawQuery("select * from finditem where mtype ="+firstTypeId, null);
					DebugLog.print("美食数据:"+items.size());
					refreshList(false);
					
				}
			});
			mapBtn.setEnabled(false);
			mapBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					mapText.setTextColor(Color.rgb(64,155,228));
					disportText.setTextColor(Color.rgb(139,139,139));
					allListText.setTextColor(Color.rgb(139,139,139));
					
					// Filters by cityId, which is only set inside refreshList's first branch.
					items = findDao.rawQuery("select * from finditem where mtype="+cityId, null);//城市id下的数据
					
					refreshList(false);
				}
			});
			
			
			// First launch resets the stored version to "0" and empties both tables, so the next
			// load fetches everything. Later launches show the stored rows at once. The flag is
			// cleared even if the reset throws.
			if(config.getValue("userInfo", "isFirstLoadFind", true)){
				try {
					this.config.saveStringValue("findconfig", "versioncode", "0");
					this.findDao.deleteAllData();
					(new FindTypeDaoImpl(context)).rawQuery("delete from findtype", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(items == null||items.size()==0){
					items = findDao.findAllItem();
				}
				refreshList(false);
			}
			config.saveBooleanValue("userInfo", "isFirstLoadFind", false);
		
		}
		
		//当前地区的条目排在前面，其余条目排在后面
		private List<FindItem> mergeAndSort(List<FindItem> items){
			
			List<FindItem> arrayList = new ArrayList<FindItem>();
			
			Iterator<FindItem> it = items.iterator();
			DebugLog.log("list",items.size()+"");
			while(it.hasNext()){
			
				FindItem item = it.next();
				// A null pendingFindParam matches nothing, so the result is just the sorted input.
				if(TrainOnIndexActivity.pendingFindParam!=null&&TrainOnIndexActivity.pendingFindParam.equals(""+item.getRegion_id())){
					DebugLog.log("name",item.getTitle()+"  "+item.getAtype());
					arrayList.add(item);
					it.remove();
				}
			}
			DebugLog.log("arrayListSize",""+items.size());
			DebugLog.log("arrayListSize",""+arrayList.size());
			if(arrayList.size()>0){
				Collections.sort(arrayList, new Comparator<FindItem>(){

					@Override
					public int compare(FindItem arg0, FindItem arg1) {
						int x = (int)(arg0.getLongitude() * 1000000);
						int y = (int)(arg1.getLongitude() * 1000000);
						if (x < y) {
							return 1;
						} else if (x == y) {
							return 0;
						} else {
							return -1;
						}
					}
				});
			}
			
			if(items.size()>0){//排序
				Collections.sort(items, new Comparator<FindItem>(){

					@Override
					public int compare(FindItem arg0, FindItem arg1) {
						int x = (int)(arg0.getLongitude() * 1000000);
						int y = (int)(arg1.getLongitude() * 1000000);
						if (x < y) {
							return 1;
						} else if (x == y) {
							return 0;
						} else {
							return -1;
						}
					}
		});
			}
			
			arrayList.addAll(items);
			
			return arrayList;
		}
		
		public void setTitle(String str,int type){
			
			titleText.setText(str);
		}
		
		public void setTitle(String title){
			
			titleText.setText(title);
		}
		LoadingDialog loadingDialog = null;
		
		/**
		 * Three cases. A pending init or isAll reloads the second category, sorts it, and clears
		 * pendingFindInit so later calls skip that branch. A pending food request loads the food
		 * subset. Otherwise the current items are re-sorted by longitude.
		 */
		public void refreshList(boolean isAll){
			
			try {
				adapter = new FindListAdapter(context, items, handler);
				
				if(this.loadingDialog!=null){
					this.loadingDialog.cancel();
				}
				
				DebugLog.log("TrainOnIndexActivity.cityCode",TrainOnIndexActivity.pendingFindParam+"    "+TrainOnIndexActivity.pendingFindInit+"   "+isAll);
				if(TrainOnIndexActivity.pendingFindInit==true||isAll){
					mapText.setTextColor(Color.rgb(64,155,228));
					disportText.setTextColor(Color.rgb(139,139,139));
					allListText.setTextColor(Color.rgb(139,139,139));
					
					// An empty parameter defaults to "1" before parsing. A non-numeric parameter
					// makes parseInt throw, and the outer catch then leaves the list unchanged.
					if(TextUtils.isEmpty(TrainOnIndexActivity.pendingFindParam)){//参数为空时默认为1
						TrainOnIndexActivity.pendingFindParam="1";
						cityId = Integer.parseInt(TrainOnIndexActivity.pendingFindParam);
					}else{
						cityId = Integer.parseInt(TrainOnIndexActivity.pendingFindParam);
					}
					
			
					
					if(TextUtils.isEmpty(TrainOnIndexActivity.pendingFindParam)){
						TrainOnIndexActivity.pendingFindParam = "1";
					}
					// The title comes from the third tab label, which holds whatever the category
					// messages set.
					setTitle(mapText.getText().toString());
					items = findDao.rawQuery("select * from finditem where mtype="+instance.secondTypeId, null);
				
					// With the city flag set, the current region's items come first; otherwise
					// there is a plain descending longitude sort.
					if(WXEntryActivity.hasCityImage){
						items = mergeAndSort(items);
					}else{
						Collections.sort(items, new Comparator<FindItem>(){
							@Override
							public int compare(FindItem arg0, FindItem arg1) {
								int x = (int)(arg0.getLongitude() * 1000000);
								int y = (int)(arg1.getLongitude() * 1000000);
								if (x < y) {
									return 1;
								} else if (x == y) {
									return 0;
								} else {
									return -1;
								}
							}
						});
					}
							
				
					TrainOnIndexActivity.pendingFindInit = false;
				}else{
					if(TrainOnIndexActivity.pendingFoodCategory){
						
						DebugLog.log("从首页调到发现","美食");
						if(!this.firstShow){
							TrainOnIndexActivity.pendingFoodCategory=false;
						}
						this.firstShow=false;
						mapText.setTextColor(Color.rgb(64,155,228));
						disportText.setTextColor(Color.rgb(139,139,139));
						allListText.setTextColor(Color.rgb(139,139,139));
						// The food subset is the second category's rows with a fixed atype value.
						items = findDao.rawQuery("select * from finditem where mtype="+instance.secondTypeId+" and atype=8", null);
						DebugLog.log("美食条数",""+items.size());
						
						setTitle("美食");
					}else{
						
						// An empty or null list is left unsorted; Collections.sort would throw on
						// null.
						if(items!=null&&items.size()>0){
						Collections.sort(items, new Comparator<FindItem>(){

							@Override
							public int compare(FindItem arg0, FindItem arg1) {
								int x = (int)(arg0.getLongitude() * 1000000);
								int y = (int)(arg1.getLongitude() * 1000000);
								if (x < y) {
									return 1;
								} else if (x == y) {
									return 0;
								} else {
									return -1;
								}
							}
				});
						}
					}
				 
				
				}
					// When items is null, the list view keeps its previous adapter.
					if(items !=null){
						DebugLog.log("mData.size",""+items.size());
					adapter.setData(items);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
		
		/**
		 * 清除刷新状态
		 */
		public void clearLoading(){
			this.refreshing = false;
		}
		
		/**
		 * Mirror of selectTab for the third tab button and its icon.
		 */
		public void selectMapTab(int tabId){
			
			if(tabId == 1){
				mapText.setTextColor(Color.rgb(64,155,228));
				disportText.setTextColor(Color.rgb(139,139,139));
				allListText.setTextColor(Color.rgb(139,139,139));
				mapIcon.setImageResource(R.drawable.find_up);
				disportIcon.setImageResource(R.drawable.find_down);
			}else{
				mapIcon.setImageResource(R.drawable.find_down);
			}
		}

		@Override
		public void onAttach(Activity activity) {
			// Kept for sending the user action in the handler's code-8 branch.
			this.activity= activity;
			super.onAttach(activity);
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.trainonline_find, null);
			// The DAO's context is the index activity's static instance, so that activity must
			// already exist.
			findDao = new FindItemDaoImp(TrainOnIndexActivity.instance);
			firstShow=true;
			this.instance = this;
			bindInstance();
			
			// initViews needs findDao and instance set above, since it may read the table and call
			// refreshList.
			initViews(view);
			return view;
		}
		
		
		@Override
		public void onResume() {

			super.onResume();
		
			// With rows in memory or server data already used, it only redraws. Otherwise it
			// requests data and shows a blocking dialog, which the next refreshList cancels.
			if(items!=null&&items.size()!=0||!this.usingLocalData){
				refreshList(false); 
			}else{
			
				loadVersion();	
				
				// The dialog is created once and reused on later resumes.
				if(this.loadingDialog==null){
					this.loadingDialog = LoadingDialog.createDialog(getActivity());
					this.loadingDialog.setLoadingText("正在加载，请稍候...");
					this.loadingDialog.setCancelable(false);
				}
				this.loadingDialog.show();
				this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back dismisses the dialog even though it is not cancelable; returning
						// false lets the key event continue.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});
			}
			
		}
		
}
