/*
 * Feeds a list view from two parallel string lists, one holding each row's content and one its
 * time. getCount follows contents alone, so times must hold at least as many entries or getView
 * fails on the extra rows. Rows are recycled: a ViewHolde stored in the row's tag keeps its two
 * TextViews, so only new rows are inflated and looked up.
 */
package com.renmero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmero.R;

import java.util.ArrayList;

/**
 * 系统消息列表适配器：每行显示内容和时间
 */
public class SystemNotifyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> contents;
    private ArrayList<String> times;

    public SystemNotifyAdapter(Context context, ArrayList<String> contents, ArrayList<String> times) {
        this.context = context;
        this.contents = contents;
        this.times = times;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an entry when the lists change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde viewHolde;
        if (convertView == null) {
            viewHolde = new ViewHolde();
            // Inflating with a null parent drops the layout parameters set on the row layout's
            // root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_notify, null);
            viewHolde.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolde.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            // Storing the holder in the tag lets a recycled row skip both findViewById lookups.
            convertView.setTag(viewHolde);
        } else {
            viewHolde = (ViewHolde) convertView.getTag();
        }
        viewHolde.tv_content.setText(contents.get(position));
        // Indexes times by the same position, which is where a shorter times list would throw.
        viewHolde.tv_time.setText(times.get(position));
        return convertView;
    }

    class ViewHolde {
        private TextView tv_content, tv_time;
    }
}
