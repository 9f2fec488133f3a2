/*
 * Fills a ListView with achievement tasks, where each row is a string map read from the caller's
 * list. getView reuses recycled row views through a Holder kept in the view tag. It sets title,
 * point text, icon and an arrow or done marker whose look depends on the complete and actiontype
 * values.
 */
package com.quatelor.train.app.game.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.util.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class AchievementTaskListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Each map supplies the keys title, point, icon, complete and actiontype; the list is kept by
     * reference, so caller changes show after notifyDataSetChanged.
     */
    private List<HashMap<String, String>> list;
    ImageLoader imageLoader;

    public AchievementTaskListAdapter(Activity activity,
                                      List<HashMap<String, String>> list2) {
        this.activity = activity;
        this.list = list2;
        // 初始化图片加载器
        this.imageLoader = ImageLoader.getInstance(activity);
    }

    @Override
    public int getCount() {
        return list.size();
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
        Holder holder;
        // A recycled view already carries its Holder in its tag, so inflation and lookups happen
        // only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.achievement_task_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.titleTv.setText(list.get(position).get("title"));
        // The point value is prefixed with a plus sign, so "20" shows as "+20", and a missing
        // value shows "+null".
        holder.integralTv.setText("+" + list.get(position).get("point"));
        imageLoader.load(holder.iconIv, list.get(position).get("icon"),
                R.drawable.service_movie_d);
        // Only the exact string "1" counts as complete, giving the done drawable and green points;
        // null or any other value gives the enter drawable and red points.
        if ("1".equals(list.get(position).get("complete"))) {
            holder.intoIv
                    .setBackgroundResource(R.drawable.wancheng3x);
            holder.integralTv.setTextColor(Color.parseColor("#6be688"));
        } else {
            holder.intoIv
                    .setBackgroundResource(R.drawable.jinru3x);
            holder.integralTv.setTextColor(Color.parseColor("#ff4f4f"));
        }

        // The marker is hidden only for actiontype "9" with complete exactly "0"; for example
        // actiontype "9" with complete null stays visible. Both branches set visibility because a
        // recycled row may carry the previous row's state.
        if ("9".equals(list.get(position).get("actiontype"))
                && "0".equals(list.get(position).get("complete"))) {
            holder.intoIv.setVisibility(View.GONE);
        } else {
            holder.intoIv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class Holder {
        public TextView       titleTv;
        public TextView       integralTv;
        public ImageView      iconIv;
        public ImageView      intoIv;

        public Holder(View view) {
            titleTv = (TextView) view.findViewById(R.id.item_title_tv);
            integralTv = (TextView) view.findViewById(R.id.item_integral_tv);
            iconIv = (ImageView) view.findViewById(R.id.item_icon_iv);
            intoIv = (ImageView) view.findViewById(R.id.item_into_iv);
        }
    }

}
