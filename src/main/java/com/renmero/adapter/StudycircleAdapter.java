/*
 * Shows one row per CompetitionBean.Data, with its name, start text, duration, a countdown clock
 * and a state icon. On each bind, millisToStart is getRemainTime minus the current time, and that
 * value picks one of three states: not started, running or ended. The clock is given getRemainTime
 * as its end time, and its callbacks update the icon and text colour. The participant, ranking and
 * start views report the row position to StudycircleparticipatorListener with flags 1, 2 and 3.
 */
package com.renmero.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmero.R;
import com.renmero.bean.CompetitionBean;
import com.renmero.myview.CustomDigitalClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Competition list. Every row's state comes from its own start time and duration.
 */
public class StudycircleAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Map<String, Object>> mapList;
    private StudycircleparticipatorListener studycircleparticipatorListener;
    private ArrayList<CompetitionBean.Data> dList;
    /**
     * Milliseconds relative to the start. A positive value means not started yet. Between 0 and
     * minus the duration means running, and minus the duration or below means ended.
     */
    private long timer;

    /**
     * The list is kept by reference, so the caller's changes show on the next bind.
     */
    public StudycircleAdapter(FragmentActivity context, ArrayList<CompetitionBean.Data> dList, long timer) {
        this.context = context;
        this.dList = dList;
        this.timer = timer;
    }

    /**
     * This must be set before any of the three buttons is tapped, because their clicks call it
     * without a null check.
     */
    public void setItemOnClickListener(StudycircleparticipatorListener onClickListener) {
        this.studycircleparticipatorListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new VHolder(LayoutInflater.from(context).inflate(R.layout.item_study_circle, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final VHolder vHolder = (VHolder) holder;
        CompetitionBean.Data item = dList.get(position);
        // getRemainTime is treated as an absolute time in epoch milliseconds. For example, a value
        // 60000 ms ahead of now gives 60000, which means not started.
        long millisToStart = item.getRemainTime() - System.currentTimeMillis();
        vHolder.tv_nick.setText(item.getName());
        vHolder.tv_text.setText("开始:" + item.getBegin());
        vHolder.tv_time_out.setText("考试时长：" + item.getMinute() + "分钟");
        // Not started: the clock is visible in the normal colour, with the waiting icon.
        if (millisToStart > 0) {
            vHolder.tv_award.setVisibility(View.VISIBLE);
            vHolder.tv_timer.setText("距开始");
            vHolder.tv_award.setTextColor(context.getResources().getColor(R.color.text_main));
            vHolder.iv_game_state.setImageResource(R.mipmap.game_not_going);
        } else if (millisToStart <= 0 && millisToStart > (0 - (item.getMinute() * 60 * 1000))) {
            vHolder.tv_award.setVisibility(View.GONE);
            vHolder.tv_timer.setText("已经开始啦！！！");
            vHolder.tv_award.setTextColor(Color.parseColor("#e51c23"));
            vHolder.iv_game_state.setImageResource(R.mipmap.game_going);
        } else if (millisToStart <= (0 - (item.getMinute() * 60 * 1000))) {
            vHolder.tv_award.setVisibility(View.GONE);
            vHolder.tv_timer.setText("已经结束啦！！！");
            vHolder.iv_game_state.setImageResource(R.mipmap.game_over);
        }
        // The clock is set up on every bind, whatever branch ran above.
        vHolder.tv_award.setEndTime(item.getRemainTime());
        vHolder.tv_award.setClockListener(new CustomDigitalClock.ClockListener() {
            @Override
            public void timeEnd() {
                // When the countdown ends, the icon switches to the running state.
                vHolder.iv_game_state.setImageResource(R.mipmap.game_going);
            }

            @Override
            public void remainFiveMinutes() {
                // In the last five minutes of the countdown, the clock text turns red.
                vHolder.tv_award.setTextColor(Color.parseColor("#e51c23"));
            }
        });

        vHolder.tv_participator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flag 1 marks a tap on the participant view.
                studycircleparticipatorListener.OnItemClick(vHolder.itemView, position, 1);
            }
        });
        vHolder.tv_ranking_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flag 2 marks a tap on the ranking-list view.
                studycircleparticipatorListener.OnItemClick(vHolder.itemView, position, 2);
            }
        });
        vHolder.tv_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flag 3 marks a tap on the start view.
                studycircleparticipatorListener.OnItemClick(vHolder.itemView, position, 3);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dList.size();
    }

    class VHolder extends RecyclerView.ViewHolder {
        private TextView tv_nick, tv_text, tv_time_out, tv_participator, tv_ranking_list, tv_start, tv_timer;
        /**
         * The countdown clock; its visibility and colour depend on the state chosen in
         * onBindViewHolder.
         */
        private CustomDigitalClock tv_award;
        private ImageView iv_game_state;

        public VHolder(View itemView) {
            super(itemView);
            tv_nick = (TextView) itemView.findViewById(R.id.tv_nick);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            tv_award = (CustomDigitalClock) itemView.findViewById(R.id.tv_award);
            tv_time_out = (TextView) itemView.findViewById(R.id.tv_time_out);
            tv_participator = (TextView) itemView.findViewById(R.id.tv_participator);
            tv_ranking_list = (TextView) itemView.findViewById(R.id.tv_ranking_list);
            tv_start = (TextView) itemView.findViewById(R.id.tv_start);
            iv_game_state = (ImageView) itemView.findViewById(R.id.iv_game_state);
            tv_timer = (TextView) itemView.findViewById(R.id.tv_timer);
        }
    }

}
