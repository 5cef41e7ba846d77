/*
 * Shows a RecyclerView list of RankingListBean.Dir entries by name. A tap reports the row's
 * position to the OnRecyclerViewOnClickListener set through setItemOnClickListener. The item count
 * and click positions follow the order of dirList.
 */
package com.renmero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmero.OnRecyclerViewOnClickListener;
import com.renmero.R;
import com.renmero.activity.ArticleListActivity;
import com.renmero.bean.RankingListBean;

import java.util.ArrayList;

public class SpecialArticleAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<RankingListBean.Dir> dirList;
    private OnRecyclerViewOnClickListener onRecyclerViewOnClickListener;

    public SpecialArticleAdapter(ArticleListActivity activity, ArrayList<RankingListBean.Dir> dirList) {
        this.context = activity;
        this.dirList = dirList;
    }

    /**
     * This must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    public void setItemOnClickListener(OnRecyclerViewOnClickListener onClickListener) {
        this.onRecyclerViewOnClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHolder(LayoutInflater.from(context).inflate(R.layout.item_special_article_list, null));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VHolder vHolder = (VHolder) holder;
        RankingListBean.Dir dirItem = dirList.get(position);
        // The text is written only when the item is non-null and has a name. Otherwise the holder
        // keeps whatever text it already shows.
        if (dirItem != null && !TextUtils.isEmpty(dirItem.getName())) {
            vHolder.tv_special_article.setText(dirItem.getName());
        }
        vHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, not looked up again at click time.
                onRecyclerViewOnClickListener.OnItemClick(vHolder.itemView, position);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row its own view type. A holder is then reused only for
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return dirList.size();
    }

    /**
     * Caches the row's single TextView.
     */
    class VHolder extends RecyclerView.ViewHolder {
        private TextView tv_special_article;

        public VHolder(View itemView) {
            super(itemView);
            tv_special_article = (TextView) itemView.findViewById(R.id.tv_special_article);
        }
    }
}
