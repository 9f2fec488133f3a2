/*
 * Binds completed order records, each a map of string fields, to the rows of a list view, and
 * opens an order's detail screen when the row's detail button is tapped. getView reuses recycled
 * rows through a ViewHolder tag, fills the texts and loads the goods image with a fallback
 * drawable. It shows the trade as successful only for status code 5. The click listener writes to
 * the static TrainOnMyOrderActivity.instance, so that activity must exist while this list can be
 * clicked.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.OrderDetailActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnMyOrderActivity;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.view.RoundZDYImageView;

import java.util.HashMap;
import java.util.List;

public class MyorderHistoryAdapter extends BaseAdapter{

	List<HashMap<String, String>> data;
	Context context;
	Handler mHandler;

	public MyorderHistoryAdapter(Context context, 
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myorder_historylist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.typeNameTV = (TextView) convertView.findViewById(R.id.history_item_typenameTV);
			viewHolder.resultTV = (TextView) convertView.findViewById(R.id.history_item_resultTV);
			viewHolder.nameTV = (TextView) convertView.findViewById(R.id.history_item_nameTV);
			viewHolder.datenameTV = (TextView) convertView.findViewById(R.id.history_item_datenameTV);
			viewHolder.dateTV = (TextView) convertView.findViewById(R.id.history_item_dateTV);
			viewHolder.numTV = (TextView) convertView.findViewById(R.id.history_item_numTV);
			viewHolder.priceTV = (TextView) convertView.findViewById(R.id.history_item_priceTV);
			viewHolder.iconRIV = (RoundZDYImageView) convertView.findViewById(R.id.history_item_iconRIV);
			ImageLoader il = ImageLoader.getInstance(context);
			il.load(viewHolder.iconRIV, data.get(position).get("goodsImageUrl").toString(), R.drawable.platform_app_logo);
			viewHolder.detailBtn = (RelativeLayout) convertView.findViewById(R.id.history_item_detailBtn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind because a holder outlives any one position. The
		// captured final position picks the record whose orderNum is sent, so a reused row opens
		// its current order.
		viewHolder.detailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetUserInfo getUserInfo = new GetUserInfo();
				// With no network, only a dialog is shown and no screen is opened; mHandler is
				// handed to DialogUtils for the dialog's buttons.
				if(!getUserInfo.checkNet(context)){
					DialogUtils dialogUtils = new DialogUtils(context);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}else{
					// Sets a flag on the static activity instance before the detail screen starts;
					// if that instance is null, this line throws NullPointerException.
					TrainOnMyOrderActivity.instance.isRefuse = 1;
					Intent intent = new Intent();
					SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(context);
					intent.putExtra("orderNum", data.get(position).get("orderNum").toString());
					// The user guid comes from the userinfo preferences and falls back to an empty
					// string when it has never been stored.
					intent.putExtra("userGuid", shaUtils.getValue("userinfo", "guid", ""));
					intent.setClass(context, OrderDetailActivity.class);
					context.startActivity(intent);
				}
			}
		});
		viewHolder.typeNameTV.setText(data.get(position).get("goodsStr").toString());
		viewHolder.nameTV.setText(data.get(position).get("goodsName").toString());
		viewHolder.datenameTV.setText(data.get(position).get("goingStr").toString()+"：");
		// Appending "" turns whatever StrToDate returns into text for the date view.
		viewHolder.dateTV.setText(GetUserInfo.StrToDate(data.get(position).get("goingTime").toString())+"");
		viewHolder.numTV.setText(data.get(position).get("goodsNum").toString());
		viewHolder.priceTV.setText(data.get(position).get("totalPrice").toString());
		// Runs on every bind, new or recycled, so a reused row shows the image of its current
		// position rather than the one loaded when the row was created.
		ImageLoader il = ImageLoader.getInstance(context);
		il.load(viewHolder.iconRIV, data.get(position).get("goodsImageUrl").toString(), R.drawable.platform_app_logo);
		// Code 5 is the only status shown as a successful trade, and every other code, including
		// unknown ones, shows as failed. Both branches set the text, so a recycled row never keeps
		// an earlier result.
		if("5".equals(data.get(position).get("orderStatus").toString())){
			viewHolder.resultTV.setText("交易成功");
		}else{
			viewHolder.resultTV.setText("交易失败");
		}
		return convertView;
	}

	 class ViewHolder{
		 	RoundZDYImageView iconRIV; //图标
		    TextView typeNameTV; //类型标题
		    TextView resultTV;//交易结果
		    TextView nameTV; //名称标题
		    TextView datenameTV;//日期标题
		    TextView dateTV;//日期
		    TextView numTV;//份数
		    TextView priceTV;//总价
		    RelativeLayout detailBtn;
	}
}
