/*
 * Shows a list of travel products, each a map of string fields, as rows with name, address, an
 * optional discount badge, a struck-through original price, a current price, an image and a
 * collect toggle. getView binds one row through a ViewHolder that the holder's constructor stores
 * as the row's tag, so recycled rows skip the view lookups. The collect icon and the row itself
 * are click targets: both first check the network, then either send a collect request whose result
 * reaches the shared Handler, or open the product detail screen.
 */
package com.quatelor.train.app.game.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.activity.lzonline.TravelSuggestActivity;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.activity.util.WxentrayUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelSuggestListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference from the caller, so changes the caller makes to this list show up after
	 * the adapter is notified.
	 */
	List<HashMap<String, String>> data;
	private static final int ADD_COLLECTION_SUCCESS = 10004;
	private static final int CANCEL_COLLECTION_SUCCESS = 10005;
	private ImageLoader imageLoader;
	private Handler mHandler;
	private AlertDialog dialog = null;

	public TravelSuggestListAdapter(Context context,
			List<HashMap<String, String>> datas, Handler handler) {

		this.mContext = context;
		this.data = datas;
		this.mHandler = handler;
		imageLoader = ImageLoader.getInstance(mContext);
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.travel_list_item, null);
			// The holder's constructor attaches itself with setTag, which the getTag cast below
			// depends on.
			new ViewHolder(convertView);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.nameTV.setText(data.get(position).get("name"));
		holder.city1TV.setText(data.get(position).get("address"));
		String isonsale=data.get(position).get("isonsale");
		// Only the exact value "1" shows the discount badge; null, empty or any other value hides
		// it.
		if(isonsale!=null&&!"".equals(isonsale)&&"1".equals(isonsale)){
			holder.zkLayout.setVisibility(View.VISIBLE);
			holder.zkTV.setText(data.get(position).get("onsale"));
		}else{
			holder.zkLayout.setVisibility(View.GONE);
		}
		holder.wTV.setText(data.get(position).get("typeTitle"));
		// A value that is exactly "¥" is shown as-is, any other non-null value gets "¥" prepended
		// (e.g. "128" shows "¥128"); a null value leaves the view's current text untouched.
		if(data.get(position).get("original_price")!=null&&"¥".equals(data.get(position).get("original_price"))){
			holder.priceTV.setText(data.get(position).get("original_price"));
		}else if(data.get(position).get("original_price")!=null&&!"¥".equals(data.get(position).get("original_price"))){
			holder.priceTV.setText("¥"+data.get(position).get("original_price"));
		}
		
		// Strikes through the original price so it reads as the pre-discount amount next to the
		// current price.
		holder.priceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG); 
		if(data.get(position).get("price")!=null&&"¥".equals(data.get(position).get("price"))){
			holder.newPriceTV.setText(data.get(position).get("price"));
		}else if(data.get(position).get("price")!=null&&!"¥".equals(data.get(position).get("price"))){
			holder.newPriceTV.setText("¥"+data.get(position).get("price"));
		}
		SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(mContext);
		// A stored showimg of 1 means images load only on WiFi; any other value, including the
		// default 0, always loads them.
		int accept = shaUtils.getValue("userinfo", "showimg", 0);
		// The divider is hidden on the first row only, so no line sits above the top item.
		if(position==0){
			holder.lineView.setVisibility(View.GONE);
		}else{
			holder.lineView.setVisibility(View.VISIBLE);
		}
		if (accept == 1 && !NetWorkUtils.isOpenWiFi(mContext)) {
			holder.contentIV.setImageResource(R.drawable.service_movie_d);
		} else {
			imageLoader.load(holder.contentIV,data.get(position).get("product_img"),R.drawable.service_movie_d);
		}
		String iscollet=data.get(position).get("iscollet");
		if(iscollet!=null&&!"".equals(iscollet)&&"1".equals(iscollet)){
			holder.collectIV.setImageResource(R.drawable.travel_collect);
		}else{
			holder.collectIV.setImageResource(R.drawable.travel_uncollect);
		}
		
		// This listener does not itself change iscollet or the icon; any change of state has to
		// come back through mHandler.
		holder.collectIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GetUserInfo getUserInfo = new GetUserInfo();
				boolean netState = getUserInfo.checkNet(mContext);
				if (!netState) {
					DialogUtils dialogUtils = new DialogUtils(mContext);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				} else {
					// A user who is not logged in is sent to the login screen, tagged with the
					// travellist page, instead of sending the request.
					if(!TrainOnlineLoginUtils.isUserLogin(mContext)){
						
						Intent i = new Intent();
						i.setClass(mContext, TrainOnlineAccountLoginActivity.class);
						i.putExtra("actionpage", "travellist");
						mContext.startActivity(i);
						
					}else{
						Map<String, String> map = new HashMap<String, String>();
						map.put("version", GetUserInfo.getVersionForNet(mContext));
						map.put("id", data.get(position).get("id"));
						map.put("username", shaUtils.getValue("userinfo", "phoneStr", ""));
						String iscollect=data.get(position).get("iscollet");
						// A row already collected ("1") sends isadd 0 to remove it; any other
						// value sends 1 to add it.
						int  isadd=0;
						if("1".equals(iscollect)){
							isadd = 0;
						}else{
							isadd = 1;
						}
						map.put("isadd", isadd+"");// 0取消收藏，1收藏
						// The handler message code tells the receiver which action finished: 10005
						// for a cancel, 10004 for an add; the row position travels with it.
						WxentrayUtil.setCollect(position, map, mHandler, mContext,"1".equals(iscollect) ? CANCEL_COLLECTION_SUCCESS: ADD_COLLECTION_SUCCESS,-1);// 收藏
					}
					
				}
				
			}
		});
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				GetUserInfo getUserInfo = new GetUserInfo();
				boolean netState = getUserInfo.checkNet(mContext);
				if (!netState) {
					DialogUtils dialogUtils = new DialogUtils(mContext);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				} else {
					Intent intent = new Intent();
					intent.putExtra("title", "商品详情");// 显示标题栏
					// The detail page is addressed by appending the product id as a query
					// parameter, e.g. id 57 gives GOODS_DETAIL_URL + "?id=57".
					intent.putExtra("url", Constants.GOODS_DETAIL_URL + "?id="
							+ data.get(position).get("id"));
					intent.putExtra("id", data.get(position).get("id"));
					intent.putExtra("viewtype", "3");
					intent.setClass(mContext, WXEntryActivity.class);
					// Needed when mContext is not an Activity, since starting an activity from
					// another kind of context requires a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The list screen's state is updated before the detail screen starts, and only
					// while a TravelSuggestActivity instance exists.
					if(TravelSuggestActivity.instance!=null){
						TravelSuggestActivity.instance.isAttach=false;
						TravelSuggestActivity.instance.getVisibleItem();
					}
					mContext.startActivity(intent);
				}
				
			}
		});
		return convertView;
	}
	/**
	 * Returns true when a connection is present; otherwise it shows the same open-network dialog
	 * as the click handlers and returns false.
	 */
	public boolean checkNetworkIsWork() {
		NetWorkUtils netUtil = new NetWorkUtils();
		netUtil.getWifiSSID(mContext);
		boolean net_state = true;

		boolean netState = NetWorkUtils.checkNet(mContext);
		if (!netState) {
			net_state = false;
			DialogUtils dialogUtils = new DialogUtils(mContext);
			dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
		}
		return net_state;
	}

	class ViewHolder {

		TextView nameTV, city1TV,wTV,zkTV, priceTV, newPriceTV;
		ImageView collectIV,contentIV;
		View lineView;
		LinearLayout zkLayout;

		LinearLayout itemLayout,wLayout;

		public ViewHolder(View view) {

			zkTV = (TextView) view.findViewById(R.id.travel_item_zkTV);
			wTV=(TextView)view.findViewById(R.id.travel_item_wTV);
			nameTV = (TextView) view.findViewById(R.id.travel_item_nameTV);
			city1TV = (TextView) view.findViewById(R.id.travel_item_city1TV);
			priceTV = (TextView) view.findViewById(R.id.travel_item_priceTV);
			newPriceTV = (TextView) view
					.findViewById(R.id.travel_item_newPriceTV);
			contentIV = (ImageView) view
					.findViewById(R.id.travel_item_imgView);
			collectIV=(ImageView) view.findViewById(R.id.travel_item_collectIV);
			lineView=view.findViewById(R.id.travel_item_view);
			zkLayout=(LinearLayout) view.findViewById(R.id.travel_item_zkLayout);
			wLayout=(LinearLayout)view.findViewById(R.id.travel_item_wLayout);
			itemLayout = (LinearLayout) view
					.findViewById(R.id.travellist_itemLayout);
			view.setTag(this);
		}
	}
}
