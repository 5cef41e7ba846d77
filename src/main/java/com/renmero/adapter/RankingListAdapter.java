/*
 * Lists ranking entries in a BaseAdapter, one row per RankingListBean.Data, with rank, name, score
 * and level. The rows are recycled through a holder kept in each view's tag. The level is shown in
 * the tv_nick view. Every field falls back to an empty string, so reused rows never show stale
 * values.
 */
package com.renmero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmero.R;
import com.renmero.bean.RankingListBean;

import java.util.List;

/**
 * @description：有昵称的排行榜适配器
 */
public class RankingListAdapter extends BaseAdapter {
    private Context context;
    private List<RankingListBean.Data> dataList;

    public RankingListAdapter(Context context, List<RankingListBean.Data> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde viewHolde;
        // The first use of a row inflates item_rank_list and caches its four TextViews. Later
        // calls reuse the holder from the tag.
        if (convertView == null) {
            viewHolde = new ViewHolde();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank_list, null);
            viewHolde.tv_ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
            viewHolde.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolde.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
            viewHolde.tv_grand = (TextView) convertView.findViewById(R.id.tv_grand);
            convertView.setTag(viewHolde);
        } else {
            viewHolde = (ViewHolde) convertView.getTag();
        }

        // A null or empty rank shows "", which clears text left over from a recycled row. The
        // name, score and level below follow the same rule.
        if (!TextUtils.isEmpty(dataList.get(position).getRank())) {
            viewHolde.tv_ranking.setText(dataList.get(position).getRank());
        } else {
            viewHolde.tv_ranking.setText("");
        }

        if (!TextUtils.isEmpty(dataList.get(position).getName())) {
            viewHolde.tv_name.setText(dataList.get(position).getName());
        } else {
            viewHolde.tv_name.setText("");
        }

        if (!TextUtils.isEmpty(dataList.get(position).getScore())) {
            viewHolde.tv_grand.setText(dataList.get(position).getScore());
        } else {
            viewHolde.tv_grand.setText("");
        }

        // getLevel feeds the view named tv_nick.
        if (!TextUtils.isEmpty(dataList.get(position).getLevel())) {
            viewHolde.tv_nick.setText(dataList.get(position).getLevel());
        } else {
            viewHolde.tv_nick.setText("");
        }
        return convertView;
    }

    /**
     * Caches the four TextViews of one inflated row.
     */
    class ViewHolde {
        private TextView tv_ranking, tv_name, tv_nick, tv_grand;
    }
}
