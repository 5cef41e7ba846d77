/*
 * Binds a list of test-level items in which each row shows one of two image resources, chosen by
 * the matching level's state, and passes row clicks to a listener set from outside. Row i reads
 * its images from mapList and its state from dataList at the same index, so the two lists must
 * stay aligned.
 */
package com.renmero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renmero.OnRecyclerViewOnClickListener;
import com.renmero.R;
import com.renmero.activity.TestListActiivty2;
import com.renmero.bean.ExamLevelBean;

import java.util.List;
import java.util.Map;

public class TestLikstAdapter2 extends RecyclerView.Adapter {
    private Context context;
    /**
     * Each map holds Integer drawable ids under "images" and "imagesTwo". Its size sets the item
     * count, so dataList needs at least as many entries.
     */
    private List<Map<String, Object>> mapList;
    private List<ExamLevelBean.Data> dataList;

    public TestLikstAdapter2(TestListActiivty2 context, List<Map<String, Object>> mapList, List<ExamLevelBean.Data> dataList) {
        this.context = context;
        this.mapList = mapList;
        this.dataList = dataList;
    }

    private OnRecyclerViewOnClickListener onRecyclerViewOnClickListener;

    public void setItemOnClickListener(OnRecyclerViewOnClickListener onClickListener) {
        this.onRecyclerViewOnClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new VHolder(LayoutInflater.from(context).inflate(R.layout.item_test_list_two, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VHolder vHolder = (VHolder) holder;

            // A nonzero state picks the "imagesTwo" id and zero picks "images"; e.g. state 2 shows
            // the "imagesTwo" drawable.
            if(dataList.get(position).getState()!=0){
                vHolder.iv_test_item.setImageResource((Integer) mapList.get(position).get("imagesTwo"));
            }else {
                vHolder.iv_test_item.setImageResource((Integer) mapList.get(position).get("images"));
            }

        // The position captured here is the one at bind time. The listener must be set with
        // setItemOnClickListener before any row is tapped.
        vHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecyclerViewOnClickListener.OnItemClick(vHolder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mapList.size();
    }

    class VHolder extends RecyclerView.ViewHolder {

        private ImageView iv_test_item;

        public VHolder(View itemView) {
            super(itemView);
            iv_test_item = (ImageView) itemView.findViewById(R.id.iv_test_item);
        }
    }
}
