/*
 * Lists live-video entries from maps, in one of two modes chosen at construction. Mode 0 uses the
 * full list layout with a category or pay icon and a "pnum" description; any other value uses the
 * end layout and binds only the name, image and live badge. Views are recycled through a Holder
 * stored in the tag, so that mode must stay the same for the adapter's lifetime. The image follows
 * a preference gate: if "showimg" is 1 and WiFi is off, a placeholder is shown; otherwise the
 * ImageLoader fetches "img".
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;

import java.util.HashMap;
import java.util.List;

public class LiveVideoPageAdapter extends BaseAdapter {

	/** 上下文 **/
	Context mContext;
	/** 直播数据列表 **/
	List<HashMap<String, String>> dataList;
	/** 图片加载类 **/
	private ImageLoader imageLoader;
	//0直播
	private int types =0;
	/**
	 * @Title  构造函数
	 * @param dataList 直播数据列表
	 * @param context 上下文
	 */
	public LiveVideoPageAdapter(List<HashMap<String, String>> dataList, Context context,int types) {
		imageLoader = ImageLoader.getInstance(context);
		this.dataList = dataList;
		this.mContext = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if( convertView == null ){
			// The layout is chosen only at inflation; recycled views keep the layout of the fixed
			// mode.
			if(types == 0)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.livevideo_list_item, null);
			else 
				convertView = LayoutInflater.from(mContext).inflate(R.layout.livevideo_end_item, null);
			holder = new Holder();
			holder.nameTV = (TextView) convertView.findViewById(R.id.livevideo_list_itemnameTV);
			holder.descTV = (TextView) convertView.findViewById(R.id.livevideo_list_itemdescTV);
			holder.zbIV = (ImageView) convertView.findViewById(R.id.livevideo_list_itemIV);
			if (types ==0)
				holder.typeIV=  (ImageView) convertView.findViewById(R.id.livevideo_list_itemtypeIV);
			holder.playingIV = (ImageView) convertView.findViewById(R.id.livevideo_list_itemlivingIV);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.nameTV.setText(dataList.get(position).get("aname"));
		String urlPath = dataList.get(position).get("img");
		//设置显示图片tag
		holder.zbIV.setTag(urlPath);
		//判断显示/隐藏远程图片
		int ret = new SharedPreferenceUtils(mContext).getValue("userinfo", "showimg", 0);
		// If showimg is 1 and there is no WiFi, the placeholder is used; in any other case the
		// loader is asked for the URL.
		if(ret == 1 && !(NetWorkUtils.isOpenWiFi(mContext))) {
			holder.zbIV.setImageResource(R.drawable.service_movie_d);
		}else {
			//异步设置下载的图片
			ImageView iv = holder.zbIV;
			imageLoader.load(iv, urlPath, R.drawable.service_movie_d);
		}
		// The live badge is shown only when "is_live" equals "1"; a missing key or any other value
		// hides it.
		if (dataList.get(position).get("is_live")!= null && "1".equals(dataList.get(position).get("is_live")))
			holder.playingIV.setVisibility(View.VISIBLE);
		else 
			holder.playingIV.setVisibility(View.GONE);
		if (types ==0) {
			String ctype = dataList.get(position).get("category_id");
			// When "is_pay" is "0", the icon follows category_id: "1" hot, "2" beautiful, "3"
			// funny, "4" punster, "5" imitation, and anything else, including missing, gives the
			// all-videos icon. If "is_pay" is any other value or is absent, the pay icon is used.
			if ("0".equals(dataList.get(position).get("is_pay"))) {
				if (ctype != null && "1".equals(ctype)) 
					holder.typeIV.setImageResource(R.drawable.icon_hotvideo_nor);
				else if (ctype != null && "2".equals(ctype)) 
					holder.typeIV.setImageResource(R.drawable.icon_beautifulvideo_nor);
				else if (ctype!= null && "3".equals(ctype))
					holder.typeIV.setImageResource(R.drawable.icon_funnyvideo_nor);
				else if (ctype!= null && "5".equals(ctype))
					holder.typeIV.setImageResource(R.drawable.icon_imitationvideo_nor);
				else if (ctype!= null && "4".equals(ctype))
					holder.typeIV.setImageResource(R.drawable.icon_punstervideo_nor);
				else 
					holder.typeIV.setImageResource(R.drawable.icon_allvideo_nor);
			}else {
				holder.typeIV.setImageResource(R.drawable.icon_pay_nor);
			}
			// The description is written only in mode 0; in the end layout, descTV keeps whatever
			// text it already had.
			holder.descTV.setText(dataList.get(position).get("pnum"));
		}
		
		return convertView;
	}
	/**
	 * nameTV, descTV, zbIV and playingIV are filled in both modes; typeIV is filled only in mode
	 * 0.
	 */
	private class Holder{
		TextView nameTV,descTV;
		ImageView zbIV,typeIV,playingIV;	
	}

}
