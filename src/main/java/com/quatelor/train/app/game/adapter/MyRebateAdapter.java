/*
 * Binds a list of rebate records, each a map of string fields, to the rows of a list view. getView
 * reuses a recycled row through the ViewHolder stored in its tag and copies the row's fields into
 * text views. It also formats the rebate amount, loads the row's picture with a fallback drawable,
 * and switches labels, colours and visibility by the order status code.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.util.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class MyRebateAdapter extends BaseAdapter{

	/**
	 * One map per row, and getCount reports its size. getView reads the keys dataSource,
	 * createTime, name, number, desc, rebateMoney, orderStatus and pic with toString, so every row
	 * needs all of them or a NullPointerException is thrown.
	 */
	List<HashMap<String, String>> data;
	Context context;
	Handler mHandler;

	public MyRebateAdapter(Context context, 
			List<HashMap<String, String>> data,
			Handler mHandler) {
		this.context = context;
		this.data = data;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map, so a caller of getItem gets an
		// Integer and must look the record up in data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and searched with findViewById; the holder kept in the tag
		// lets a recycled row skip both steps.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myrebate_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.dataSourceTV = (TextView) convertView.findViewById(R.id.myrebate_item_sourceTV);
			viewHolder.timeTV = (TextView) convertView.findViewById(R.id.myrebate_item_timeTV);
			viewHolder.titleTV = (TextView) convertView.findViewById(R.id.myrebate_item_titleTV);
			viewHolder.numTV = (TextView) convertView.findViewById(R.id.myrebate_item_numTV);
			viewHolder.descTV = (TextView) convertView.findViewById(R.id.myrebate_item_descTV);
			viewHolder.priceTitleTV = (TextView) convertView.findViewById(R.id.myrebate_item_priceTitleTV);
			viewHolder.priceTV = (TextView) convertView.findViewById(R.id.myrebate_item_priceTV);
			viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.myrebate_item_statusTV);
			viewHolder.iconRIV = (ImageView) convertView.findViewById(R.id.myrebate_item_iconRIV);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.dataSourceTV.setText(data.get(position).get("dataSource").toString());
		viewHolder.timeTV.setText(data.get(position).get("createTime").toString());
		viewHolder.titleTV.setText(data.get(position).get("name").toString()+"：");
		viewHolder.numTV.setText("共"+data.get(position).get("number").toString()+"件");
		viewHolder.descTV.setText(data.get(position).get("desc").toString());
		// The pattern keeps two decimals and at least one integer digit, so rebateMoney "3.5"
		// shows as "3.50元" and "0" shows as "0.00元". A non-numeric value makes parseDouble throw
		// NumberFormatException.
		DecimalFormat df  = new DecimalFormat("######0.00");
		viewHolder.priceTV.setText(df.format(Double.parseDouble(data.get(position).get("rebateMoney").toString()))+"元");
		String status = data.get(position).get("orderStatus").toString();
		
		ImageLoader il = ImageLoader.getInstance(context);
		il.load(viewHolder.iconRIV, data.get(position).get("pic").toString(), R.drawable.platform_app_logo);
		
		// Status 1 shows the amount labelled as a paid rebate, and 2 shows it labelled as an
		// expected rebate. Status 3 hides the amount and its label and marks the order invalid.
		// Any other code changes none of these four views.
		if("1".equals(status)){
			viewHolder.priceTitleTV.setText("返利：");
			viewHolder.orderStatus.setText("已返利");
			viewHolder.priceTitleTV.setVisibility(View.VISIBLE);
			viewHolder.priceTV.setVisibility(View.VISIBLE);
			viewHolder.orderStatus.setTextColor(Color.rgb(64, 155, 228));
			viewHolder.priceTV.setTextColor(Color.rgb(233, 84, 84));
		}else if("2".equals(status)){
			viewHolder.priceTitleTV.setText("预计返利：");
			viewHolder.orderStatus.setText("待返利");
			viewHolder.priceTitleTV.setVisibility(View.VISIBLE);
			viewHolder.priceTV.setVisibility(View.VISIBLE);
			viewHolder.orderStatus.setTextColor(Color.rgb(233, 84, 84));
			viewHolder.priceTV.setTextColor(Color.rgb(233, 84, 84));
		}else if("3".equals(status)){
			viewHolder.priceTitleTV.setVisibility(View.GONE);
			viewHolder.priceTV.setVisibility(View.GONE);
			viewHolder.orderStatus.setText("失效");
			viewHolder.orderStatus.setTextColor(Color.rgb(138, 137, 137));
		}
		return convertView;
	}

	 /**
	  * Holds the row's views so a recycled row can be refilled without further findViewById calls;
	  * it lives in the row's tag.
	  */
	 class ViewHolder{
		TextView dataSourceTV; //数据来源
		TextView timeTV;//时间
		TextView titleTV;//订单标题
		TextView numTV;//共几件
		TextView descTV;//描述
		ImageView iconRIV;//图标
		TextView orderStatus;//订单状态
		TextView priceTV;//返利
		TextView priceTitleTV;//返利：
	}
}
