/*
 * Shows a comment list whose rows are AllrowEntity objects. Each row has a name, formatted time,
 * content and head image. The name is the nickname when present, otherwise a masked username. The
 * content is prefixed with the mentioned nickname when there is one. Rows reuse views through a
 * ViewHolder that stores itself in the view tag. Any exception while binding a row is printed, and
 * the view is returned as far as it was filled.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.sqlite.pojo.AllrowEntity;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.TimeFormat;

import java.util.List;

/**
 * 评论列表信息适配器.
 */
public class CommentsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<AllrowEntity> mComments;

    public CommentsListAdapter(Context context, List<AllrowEntity> comments) {
        this.mContext = context;
        this.mComments = comments;
    }

    /**
     * Replaces the list reference without notifying the view; the caller calls
     * notifyDataSetChanged.
     */
    public void setComments(List<AllrowEntity> comments) {
        this.mComments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, but getItem and getView still assume a non-null list.
        return mComments == null ? 0 : mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<AllrowEntity> getmComments() {
        return mComments;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                // The ViewHolder constructor sets itself as the tag, so the getTag below works for
                // new and recycled views alike.
                convertView = View.inflate(mContext, R.layout.max_comment_listview_item, null);

                // ViewHolder 构造时把自身设置为 convertView 的标签
                new ViewHolder(convertView);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (mComments.get(position).getNickname() != null && !"".equals(mComments.get(position).getNickname())) {
                holder.nameTV.setText(mComments.get(position).getNickname());
            } else {
                // Falls back to a masked username when the nickname is null or empty.
                holder.nameTV.setText(setPhoneStr(mComments.get(position).getUsername()));
            }

            holder.timeTV.setText(TimeFormat.timeToString(mComments.get(position).getCtime()));

            if (!TextUtils.isEmpty(mComments.get(position).getAtnickname())) {
                // With a mentioned nickname the text reads "nickname:content"; otherwise only the
                // content is shown.
                holder.contentTV.setText(mComments.get(position).getAtnickname() + ":" + mComments.get(position).getDcontent());
            } else {
                holder.contentTV.setText(mComments.get(position).getDcontent());
            }


            // A new ImageLoader is built for every bound row, whereas the other adapters share
            // ImageLoader.getInstance.
            ImageLoader il = new ImageLoader(mContext);
            il.load(holder.headIV, mComments.get(position).getFaceurl(), R.drawable.icon_default_avatar_nor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private String setPhoneStr(String str) {
        // Keeps only characters 7 to 10, so "12345678901" becomes "******8901". A username shorter
        // than 11 characters throws StringIndexOutOfBoundsException, which getView's catch prints,
        // leaving the row partly bound.
        return "******" + str.substring(7, 11);
    }

    class ViewHolder {
        TextView nameTV;
        TextView timeTV;
        TextView contentTV;
        ImageView headIV;

        public ViewHolder(View view) {
            nameTV = (TextView) view.findViewById(R.id.item_comments_nameTV);
            timeTV = (TextView) view.findViewById(R.id.item_comments_timeTV);
            contentTV = (TextView) view.findViewById(R.id.item_comments_contentTV);
            headIV = (ImageView) view.findViewById(R.id.item_comments_headIV);
            //给VIEW设置标签
            view.setTag(this);
        }

    }
}
