/*
 * Shows recommended commodities taken from CommodityInfo objects: an image, a title, a buyer
 * count, a struck-through original price and the current price. Views are recycled through a
 * Holder stored in each row's tag. The holder field is reassigned on every getView call, so it
 * only ever refers to the row being bound at that moment. Images go through the shared ImageLoader
 * obtained for the activity.
 */
package com.quatelor.train.app.game.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.pojo.CommodityInfo;
import com.quatelor.train.app.util.ImageLoader;

import java.util.List;

public class GuessYouLikeAdapter extends BaseAdapter{
	
	private Activity activity;
	private Holder holder;
	/**
	 * The list is kept by reference, so getCount and getView read its current contents.
	 */
	private List<CommodityInfo> list;	
	ImageLoader imageLoader;	

	public GuessYouLikeAdapter(Activity activity,List<CommodityInfo> list) {
		this.activity=activity;
		this.list=list;
		imageLoader = ImageLoader.getInstance(activity);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {	
		// Returns the position itself, boxed as an Integer, not the CommodityInfo object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and the five lookups happen only for new views; recycled ones give back their
		// Holder through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.recommend_commodities_item, null);
			holder = new Holder();
			holder.find_recommend_preferential_price_tv = (TextView) convertView.findViewById(R.id.find_recommend_preferential_price_tv);
			holder.find_recommend_commodity_iv = (ImageView) convertView.findViewById(R.id.find_recommend_commodity_iv);
			holder.find_recommend_count_tv = (TextView) convertView.findViewById(R.id.find_recommend_count_tv);
			holder.find_recommend_original_price_tv = (TextView) convertView.findViewById(R.id.find_recommend_original_price_tv);
			holder.find_recommend_title_tv = (TextView) convertView.findViewById(R.id.find_recommend_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		imageLoader.load(holder.find_recommend_commodity_iv, list.get(position).getProduct_img(), -1);
		
		holder.find_recommend_title_tv.setText(list.get(position).getName());
		// A ticket value of 12 displays as "已有：12人购买".
		holder.find_recommend_count_tv.setText("已有："+list.get(position).getTicket()+"人购买");
		holder.find_recommend_original_price_tv.setText("¥"+list.get(position).getOriginal_price());
		// setFlags replaces all of the paint's flags with strike-through plus anti-aliasing. It is
		// applied on every bind so recycled rows keep the same look.
		holder.find_recommend_original_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Both prices get a "¥" prefix, for example a price of 9.9 shows "¥9.9".
		holder.find_recommend_preferential_price_tv.setText("¥"+list.get(position).getPrice());
														
		return convertView;
	}
	
	/**
	 * Caches the four text views and the image view of one row.
	 */
	private class Holder {
		private TextView find_recommend_preferential_price_tv, find_recommend_count_tv, find_recommend_original_price_tv, find_recommend_title_tv;
		private ImageView find_recommend_commodity_iv;
	}

}
