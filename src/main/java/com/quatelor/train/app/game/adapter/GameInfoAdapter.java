/*
 * Shows GameInfoData rows in down_mamager_item views in one of two modes fixed by the constructor.
 * In update mode list and updateList are the same object; the manager mode lists downloads that
 * are running or finished. A click changes the tapped GameInfoData in place and the shared static
 * downInfoData.downGamelist, starts, installs or resumes through AppDownServer, then refreshes.
 * complete drives each row: 1 is finished and any other value is in progress, while in update mode
 * 2 means already queued. isstop marks a paused download.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.util.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 游戏下载管理的列表。
 * (context, list)：可更新的游戏，按钮“更新”把游戏加入下载队列并交给 AppDownServer。
 * (context, handler, list, updateList)：下载中和已完成的游戏。下载中的行显示进度，按钮在
 * “暂停”和“继续”（断点续传）之间切换；已完成的行按钮“安装”（在 updateList 中的显示“更新”），
 * 点击安装下载好的 APK。
 */
public class GameInfoAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private List<GameInfoData> list;
	private List<GameInfoData> updateList;
	/**
	 * Set only by the constructors: true for the two-argument form, which also leaves handler
	 * null, so refresh calls notifyDataSetChanged directly.
	 */
	private boolean isUpdateList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public GameInfoAdapter(Context context, List<GameInfoData> updateList) {
		this.context = context;
		this.list = updateList;
		this.updateList = updateList;
		this.isUpdateList = true;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
	}

	public GameInfoAdapter(Context context, Handler handler, List<GameInfoData> list, List<GameInfoData> updateList) {
		this.context = context;
		this.handler = handler;
		this.list = list;
		this.updateList = updateList;
		this.isUpdateList = false;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.down_mamager_item, parent, false);
			holder = new ViewHolder();
			holder.iconIV = (ImageView) convertView.findViewById(R.id.down_mamager_item_iconIV);
			holder.nameTV = (TextView) convertView.findViewById(R.id.down_mamager_item_nameTV);
			holder.sizeTV = (TextView) convertView.findViewById(R.id.down_mamager_item_sizeTV);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.down_mamager_item_progress);
			holder.progressTV = (TextView) convertView.findViewById(R.id.down_mamager_item_progressTV);
			holder.button = (Button) convertView.findViewById(R.id.down_mamager_item_layoutBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GameInfoData data = list.get(position);
		imageLoader.load(holder.iconIV, data.imgurl, R.drawable.list_none);
		holder.nameTV.setText(data.appname);
		holder.sizeTV.setText(data.filesize);
		if (isUpdateList) {
			holder.progressBar.setVisibility(View.GONE);
			holder.progressTV.setVisibility(View.GONE);
			// complete 2 marks a game queued from this list, so after a refresh its button still
			// reads 下载中.
			holder.button.setText(data.complete == 2 ? "下载中" : "更新");
		} else if (data.complete == 1) {
			holder.progressBar.setVisibility(View.GONE);
			holder.progressTV.setVisibility(View.VISIBLE);
			holder.progressTV.setText("下载完成");
			// A finished game whose package is in updateList is labelled 更新, but the click still
			// installs the downloaded file.
			holder.button.setText(inUpdateList(data) ? "更新" : "安装");
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(data.down_progress);
			holder.progressTV.setVisibility(View.VISIBLE);
			// Treats down_progress as a 0–100 value: 42 sets the bar to 42 and the text to 42%.
			holder.progressTV.setText(data.down_progress + "%");
			holder.button.setText(data.isstop ? "继续" : "暂停");
		}
		// Captured so the click can relabel this exact button and pass it to
		// AppDownServer.downInit.
		final Button button = holder.button;
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(data, button);
			}
		});
		return convertView;
	}

	private void onButtonClick(GameInfoData data, Button button) {
		if (isUpdateList) {
			// A game whose appurl is already downloading in the shared queue is ignored, so
			// repeated taps never queue it twice; a null appurl never matches.
			for (GameInfoData g : downInfoData.downGamelist) {
				if (g.appurl != null && g.appurl.equals(data.appurl) && g.complete == 2) {
					return;
				}
			}
			// Marks the item as downloading before it joins the queue, so the row reads 下载中 on the
			// next bind.
			data.state = 1;
			data.complete = 2;
			data.isstop = false;
			downInfoData.downGamelist.add(data);
			Intent service = new Intent(context, AppDownServer.class);
			service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(service);
			AppDownServer.downInit(data.appurl, data.appname, button, 1);
			button.setText("下载中");
		} else if (data.complete == 1) {
			File apk = new File(data.filename);
			// Nothing happens if the downloaded file is gone.
			if (apk.exists()) {
				AppDownServer.Instanll(apk, context);
			}
		} else if (!data.isstop) {
			// Pausing only sets isstop; this adapter makes no call to stop the transfer.
			data.isstop = true;
		} else {
			// Resuming needs the item's place in the shared queue; indexOf compares with equals,
			// and an item not found stays paused.
			int index = downInfoData.downGamelist.indexOf(data);
			if (index >= 0) {
				data.isstop = false;
				// Clears the pause and resets state to 0 before Breakpoint_downFile resumes with
				// the stored count, file name and queue index.
				data.state = 0;
				AppDownServer.Breakpoint_downFile(data.appurl, data.id, data.appname, data.count, data.filename,
						index, downInfoData.downGamelist);
			}
		}
		// Reached by every branch except the early return for a game already downloading.
		refresh();
	}

	/**
	 * Matches by package name only; a null packagename in updateList never matches.
	 */
	private boolean inUpdateList(GameInfoData data) {
		if (updateList == null) {
			return false;
		}
		for (GameInfoData g : updateList) {
			if (g.packagename != null && g.packagename.equals(data.packagename)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With a handler, the refresh is posted to that handler's looper, so a call made off the UI
	 * thread still updates the ListView there; without one, it runs at once on the caller's
	 * thread.
	 */
	private void refresh() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		} else {
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		ImageView iconIV;
		TextView nameTV;
		TextView sizeTV;
		ProgressBar progressBar;
		TextView progressTV;
		Button button;
	}
}
