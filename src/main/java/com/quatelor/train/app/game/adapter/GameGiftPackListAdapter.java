/*
 * Binds a list of gift-pack maps to list rows, each showing the app name, the pack name and an
 * icon. Rows are recycled through a Holder stored in the view tag, so each view is inflated and
 * searched only once. The icon comes from the shared ImageLoader unless the stored "showimg"
 * preference is 1 and WiFi is not open; in that case a placeholder drawable is shown instead.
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

/** 
* @ClassName: GameGiftPackListAdapter 
* @Description: 游戏礼物包列表适配器
*/
public class GameGiftPackListAdapter extends BaseAdapter {
	/** 上下文**/
	Context mContext;
	/** 游戏礼物包列表 **/
	List<HashMap<String, String>> gameGiftPackList;
	/** 图片加载类 **/
	private ImageLoader imageLoader;
	/**
	 * @Title  构造函数
	 * @param gameGiftPackList 游戏礼物包列表
	 * @param context 上下文
	 */
	public GameGiftPackListAdapter(List<HashMap<String, String>> gameGiftPackList, Context context) {
		imageLoader = ImageLoader.getInstance(context);
		this.gameGiftPackList = gameGiftPackList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The row count follows the list size at the time of each call.
		return gameGiftPackList.size();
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
		// A view is inflated only when no recycled view is offered, and its Holder is stored as
		// the tag; a recycled view brings its Holder back through getTag.
		if( convertView == null ){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.game_giftpack_item, null);
			holder = new Holder();
			holder.gameGiftPackLabel = (TextView) convertView.findViewById(R.id.game_giftpacklabel_tv);
			holder.gameLabel = (TextView) convertView.findViewById(R.id.game_label_tv);
			holder.gameIcon = (ImageView) convertView.findViewById(R.id.game_icon_iv);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Row maps are read by the keys "appname", "name" and "imgurl"; a missing key gives null
		// text.
		holder.gameLabel.setText(gameGiftPackList.get(position).get("appname"));
		holder.gameGiftPackLabel.setText(gameGiftPackList.get(position).get("name"));
		String urlPath = gameGiftPackList.get(position).get("imgurl");
		//设置显示图片tag
		holder.gameIcon.setTag(urlPath);
		//判断显示/隐藏远程图片
		int ret = new SharedPreferenceUtils(mContext).getValue("userinfo", "showimg", 0);
		// If showimg is 1 and the device is on mobile data, the placeholder is shown and nothing
		// is loaded; if showimg is 0, or WiFi is open, the image is loaded.
		if(ret == 1 && !(NetWorkUtils.isOpenWiFi(mContext))) {
			holder.gameIcon.setImageResource(R.drawable.service_movie_d);
		}else {
			//异步设置下载的图片
			ImageView iv = holder.gameIcon;
			// The same placeholder drawable as in the other branch is handed to the loader.
			imageLoader.load(iv, urlPath, R.drawable.service_movie_d);
		}
		return convertView;
	}
	/**
	 * Caches the row's two labels and its icon, so binding needs no further findViewById calls.
	 */
	private class Holder{
		TextView gameGiftPackLabel, gameLabel;
		ImageView gameIcon;
	}

}
