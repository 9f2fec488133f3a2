/*
 * Lists gold-coin recharge options, each row built from a map holding "gold" and "price" plus
 * extras that depend on the page mode. pageType, fixed at construction, picks the row layout and
 * which extra views the holder looks up. Mode 1 uses the WiFi layout with discount and flow text;
 * any other value uses the plain layout with a first-recharge marker, whose visibility is set only
 * when pageType is 0. A divider is shown under every row except the last.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatelor.train.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GoldRechargeAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<HashMap<String,String>> list;
	/**
	 * The mode never changes after construction, so every recycled view already has the layout and
	 * holder fields this mode needs.
	 */
	private int pageType;
	
	public GoldRechargeAdapter(Context context,ArrayList<HashMap<String,String>> list,int pageType) {
		this.context = context;
		this.list = list;
		this.pageType = pageType;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			if(pageType == 1) //十点我要WiFi
				convertView = LayoutInflater.from(context).inflate(R.layout.goldprice_list_itemwifi, null);
			else 
				convertView = LayoutInflater.from(context).inflate(R.layout.goldprice_list_item, null);
			// Both layouts share the count, price and divider ids; only the extra views differ.
			viewHolder.goldCountTV = (TextView)convertView.findViewById(R.id.goldprice_countTV);
			//是否是首次充值的金币，首次充值会返回该字段"first"->1 金币，非首次充值的(x倍)
			if(pageType != 1)
				viewHolder.goldFirstTV = (TextView)convertView.findViewById(R.id.goldprice_sizeTV);
			else {
				// In the WiFi layout, the goldprice_sizeTV id goes into its own field instead of
				// goldFirstTV.
				viewHolder.discountTV = (TextView)convertView.findViewById(R.id.goldprice_discountTV);
				viewHolder.goldprice_sizeTV = (TextView)convertView.findViewById(R.id.goldprice_sizeTV);		
			}
			viewHolder.priceTV = (TextView)convertView.findViewById(R.id.goldprice_itemTV);
			viewHolder.lineView = convertView.findViewById(R.id.goldprice_itemline);	
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		
		// For gold "100" and price "6", the row shows "100 金币" and "¥6元"; a missing key prints
		// "null".
		viewHolder.goldCountTV.setText(list.get(position).get("gold") + " 金币");
		viewHolder.priceTV.setText("¥" + list.get(position).get("price") + "元");
		// Only mode 0 uses the "first" flag: "1" shows the marker and "0" hides it.
		if(pageType == 0 && "1".equals(list.get(position).get("first"))) {
			viewHolder.goldFirstTV.setVisibility(View.VISIBLE);
		}else if(pageType == 0 && "0".equals(list.get(position).get("first"))) {
			viewHolder.goldFirstTV.setVisibility(View.GONE);	
		}else if(pageType == 1) {
			viewHolder.discountTV.setText(list.get(position).get("discount"));
			// For flow "50", the row shows "送50M铁路WiFi流量".
			viewHolder.goldprice_sizeTV.setText("送" + list.get(position).get("flow") + "M铁路WiFi流量");
		}
		// With three items, rows 0 and 1 show the divider and row 2 hides it. It is set on every
		// bind because recycled rows may come from other positions.
		if(position < list.size()-1) 
			viewHolder.lineView.setVisibility(View.VISIBLE);
		else 
			viewHolder.lineView.setVisibility(View.GONE);
		return convertView;
	}
	
	/**
	 * goldFirstTV is filled only for layouts other than mode 1; discountTV and goldprice_sizeTV
	 * are filled only for mode 1.
	 */
	class ViewHolder {
		TextView goldCountTV;
		TextView goldFirstTV;
		TextView priceTV;
		View lineView;
		TextView goldprice_sizeTV;
		TextView discountTV;
	}

}
