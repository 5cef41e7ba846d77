/*
 * Lists articles in a RecyclerView, each row showing the item's name and a cover loaded with Glide
 * from API.SERVER plus the item's cover path. Row taps are forwarded with their position to the
 * listener set through setItemOnClickListener. Either of two activities can own the adapter, and
 * both are kept only as a Context.
 */
package com.renmero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmero.API;
import com.renmero.OnRecyclerViewOnClickListener;
import com.renmero.R;
import com.renmero.activity.ArticleListActivity;
import com.renmero.activity.SpecialArticleListActivity;
import com.renmero.bean.RankingListBean;

import java.util.List;

public class ArticleListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<RankingListBean.Data> dataList;

    private OnRecyclerViewOnClickListener onRecyclerViewOnClickListener;

    public ArticleListAdapter(ArticleListActivity context, List<RankingListBean.Data> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public ArticleListAdapter(SpecialArticleListActivity activity, List<RankingListBean.Data> dataList) {
        this.context = activity;
        this.dataList = dataList;
    }

    /**
     * Must be called before any row is tapped, because the row click handler calls this listener
     * without a null check.
     */
    public  void setItemOnClickListener(OnRecyclerViewOnClickListener onClickListener){
        this.onRecyclerViewOnClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new VHolder(LayoutInflater.from(context).inflate(R.layout.item_article_list, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VHolder vHolder = (VHolder) holder;
        final RankingListBean.Data item = dataList.get(position);
        // An empty cover path skips loading. web_fail is shown while loading and on error, and
        // DiskCacheStrategy.SOURCE caches the downloaded data itself.
        if (!TextUtils.isEmpty(item.getCover())) {
            Glide.with(context)
                    .load(API.SERVER +item.getCover())
                    .asBitmap()
                    .placeholder(R.mipmap.web_fail)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.web_fail)
                    .into(vHolder.iv_image);
        }
        // An empty name leaves the text as it is in the inflated row.
        if (!TextUtils.isEmpty(item.getName())) {
            vHolder.tv_name.setText(item.getName());
        }
        vHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time and passed on unchanged.
                onRecyclerViewOnClickListener.OnItemClick(vHolder.itemView,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type, and RecyclerView pools holders by type, so a holder is
        // reused only at its own position. This keeps a cover or name skipped above from showing
        // another row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    class VHolder extends RecyclerView.ViewHolder {
        private ImageView iv_image;
        private TextView tv_name;

        public VHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
