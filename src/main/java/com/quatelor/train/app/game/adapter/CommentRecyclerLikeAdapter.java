/*
 * Fills a horizontal strip of liker avatars under a comment from a list of CommentLiked entries.
 * When the total like count exceeds 17, the last cell shows that count as a generated bitmap
 * instead of an avatar. Other cells are hidden, loaded from their face URL or given the default
 * avatar. Clicks go through each ViewHolder to an optional MyItemClickListener that the adapter
 * hands over when it creates the holder.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.pojo.CommentLiked;
import com.quatelor.train.app.util.BitmapUtil;
import com.quatelor.train.app.util.ImageLoader;

import java.util.List;

/**
 * 评论点赞头像迷你适配器
 */
public class CommentRecyclerLikeAdapter extends RecyclerView.Adapter<CommentRecyclerLikeAdapter.ViewHolder> {
    private List<CommentLiked> dianzan;
    private MyItemClickListener mItemClickListener;
    private Context mContext;
    /**
     * Total like count, which can exceed the number of entries in dianzan.
     */
    private int numZan;
    /**
     * Neither setter notifies the RecyclerView, so the caller must call a notify method
     * afterwards.
     */
    public void setDianzan(List<CommentLiked> dianzan) {
        this.dianzan = dianzan;
    }

    public void setNumZan(int num){
        this.numZan=num;
    }
    /**
     * Only holders created after this call get the listener, since it is copied into each
     * ViewHolder at creation.
     */
    public void setItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public CommentRecyclerLikeAdapter(List<CommentLiked> dianzan,Context context,int num) {
        this.dianzan = dianzan;
        mContext=context;
        numZan=num;
    }

    @Override
    public CommentRecyclerLikeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.max_comment_content_recyclerview_item, null);
        return new CommentRecyclerLikeAdapter.ViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(CommentRecyclerLikeAdapter.ViewHolder holder, int position) {
        String s= dianzan.get(position).getFaceurl();
        // Example: with 18 entries and numZan 30, position 17 shows a bitmap reading "30"; with
        // numZan 17 every position shows its avatar.
        if (position==dianzan.size()-1&&numZan>17) { //赞数超过17时，最后一项显示为总赞数
            holder.iv.setImageBitmap(BitmapUtil.createNumBitmap(mContext, numZan+""));
            holder.iv.setVisibility(View.VISIBLE);
        } else{
            // A face URL of exactly "1" hides the cell, while null or empty falls through to the
            // default avatar.
            if (s != null&&"1".equals(s)) {//不显示
                holder.iv.setVisibility(View.GONE);
            } else if (s != null && !"".equals(s)) { //显示头像
                ImageLoader il = ImageLoader.getInstance(mContext);
                il.load(holder.iv, s, R.drawable.icon_default_avatar_nor, "1", true);
                holder.iv.setVisibility(View.VISIBLE);
            } else { //显示默认
                // The default image and VISIBLE are set explicitly because a recycled holder may
                // still show a previous avatar or be hidden.
                holder.iv.setImageResource(R.drawable.icon_default_avatar_nor);
                holder.iv.setVisibility(View.VISIBLE);
            }
        }
    }



    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iv;

        private MyItemClickListener mListener;

        public ViewHolder(View v, MyItemClickListener listener) {
            super(v);
            iv = (ImageView) v.findViewById(R.id.comment_like_item_head);
            mListener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The listener receives the holder's position at click time, not at bind time.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return dianzan.size();
    }

    public interface MyItemClickListener {
        public void onItemClick(View view, int postion);
    }
}
