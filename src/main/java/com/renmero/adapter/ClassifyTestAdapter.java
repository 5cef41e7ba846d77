/*
 * Shows a numbered list of question-bank courses and, under each row, a nested list of that
 * course's child courses. Row i takes its name from sList1 and its course id from idList, and its
 * questions come from mapList under the key "course" plus that id. A row that has questions passes
 * the click to the listener given to setItemOnClickListener. A row without questions opens or
 * closes its nested list if its id is in parentList, and otherwise shows a no-permission toast.
 * Tapping a child opens a dialog that starts AnswerClassifyQuestionActivityNew with the child id,
 * a start location and the child's questions as JSON.
 */
package com.renmero.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmero.OnRecyclerViewOnClickListener;
import com.renmero.OnRecyclerViewOnClickListener2_2;
import com.renmero.R;
import com.renmero.activity.AnswerClassifyQuestionActivityNew;
import com.renmero.activity.ClassifyTestActivity;
import com.renmero.bean.QuestionBankBean;
import com.renmero.until.L;
import com.renmero.until.SPUtils;
import com.renmero.until.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description：分类题库目录适配器
 */
public class ClassifyTestAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The full course list. Each bind scans it for courses whose parent is the row's id.
     */
    private List<QuestionBankBean.Courses> coursesList;
    /**
     * sList1 gives each row its name and sets the row count. sList is rebuilt on every bind to
     * hold the current row's child names.
     */
    private List<String> sList, sList1;
    private ClassifyTestAdapter2 adapter2;
    /**
     * Question lists keyed by "course" plus the course id, for example "course12". Both the row
     * and the child lookups use this key.
     */
    private Map<String, List<QuestionBankBean.Questions>> mapList;
    private OnRecyclerViewOnClickListener2_2 onRecyclerViewOnClickListener;
    /**
     * idList holds the course id at each row position and must be index-aligned with sList1.
     * idList2 is replaced on every bind with the current row's child ids.
     */
    private List<Integer> idList,
            idList2;
    private List<Integer> couList;
    /**
     * Ids of the rows that are allowed to expand when they have no questions of their own.
     */
    private List<Integer> parentList;
    private int questionNumber = 0;

    /**
     * Keeps the caller's list and map references as given, so changes the caller makes to them
     * appear on the next bind. Every row id needs a key in mapList, because a missing key makes
     * get return null and the size check then throws.
     */
    public ClassifyTestAdapter(ClassifyTestActivity context, List<QuestionBankBean.Courses> coursesList,
                               Map<String, List<QuestionBankBean.Questions>> mList, List<String> sList1, List<Integer> idList, List<Integer> couList,
                               List<Integer> parentList) {
        this.context = context;
        this.coursesList = coursesList;
        this.mapList = mList;
        this.sList1 = sList1;
        this.idList = idList;
        this.couList = couList;
        this.parentList = parentList;
    }

    /**
     * This must be set before a row with questions is tapped, because the click calls it without a
     * null check.
     */
    public void setItemOnClickListener(OnRecyclerViewOnClickListener2_2 onClickListener) {
        this.onRecyclerViewOnClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new VHolder(LayoutInflater.from(context).inflate(R.layout.item_classify_test, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        questionNumber = 0;
        final VHolder vHolder = (VHolder) holder;
        // Row numbers start at 1, so position 0 shows "1".
        vHolder.tv_id.setText(position + 1 + "");
        QuestionBankBean.Courses courses = coursesList.get(position);
        String sItem = sList1.get(position);
        final List<QuestionBankBean.Questions> mItem = mapList.get("course" + String.valueOf(idList.get(position)));
        // A row with questions hides the arrow and shows its count, for example "name（15道题）", in
        // the plain styling. A row without questions shows the arrow and the folder styling.
        if (mItem.size() > 0) {
            vHolder.iv_select.setVisibility(View.GONE);
            vHolder.tv_name.setText(sItem + "（" + mItem.size() + "道题）");
            vHolder.tv_name.setTextSize(16);
            vHolder.tv_id.setTextSize(16);
            vHolder.tv_id.setTextColor(context.getResources().getColor(R.color.text_main));
            vHolder.tv_name.setTextColor(context.getResources().getColor(R.color.text_main));
        } else {
            vHolder.iv_select.setVisibility(View.VISIBLE);
            vHolder.tv_name.setText(sItem);
            vHolder.tv_name.setTextSize(18);
            vHolder.tv_id.setTextSize(20);
            vHolder.tv_id.setTextColor(context.getResources().getColor(R.color.up_down));
            vHolder.tv_name.setTextColor(context.getResources().getColor(R.color.up_down));
        }
        vHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mItem is captured when the row is bound, so the click uses that row's list even
                // after the holder is bound again.
                if (mItem.size() > 0) {
                    // The third argument is always 0 here.
                    onRecyclerViewOnClickListener.OnItemClick(vHolder.itemView, position, 0);
                } else {
                    // contains compares by equals, so a boxed id matches any equal Integer in
                    // parentList.
                    if (parentList.contains(idList.get(position))) {
                        // gone starts as true, so the first click shows the nested list with the
                        // down arrow, and the next click hides it with the right arrow.
                        if (vHolder.gone) {
                            vHolder.recyclerView.setVisibility(View.VISIBLE);
                            vHolder.iv_select.setImageResource(R.mipmap.icon_fold_down);
                        } else {
                            vHolder.recyclerView.setVisibility(View.GONE);
                            vHolder.iv_select.setImageResource(R.mipmap.icon_fold_right);
                        }
                        vHolder.gone = !vHolder.gone;
                    } else {
                        T.showShort(context, "对不起，您没有相关权限！");
                    }
                }
            }
        });

        // collect the child courses of this row
        sList = new ArrayList<String>();
        idList2 = new ArrayList<Integer>();
        for (int i = 0; i < coursesList.size(); i++) {
            // For example, a row with id 5 collects every course whose parent is 5, in coursesList
            // order. This keeps sList and idList2 index-aligned.
            if (idList.get(position) == coursesList.get(i).getParent()) {
                sList.add(coursesList.get(i).getName());
                idList2.add(coursesList.get(i).getId());
            }
        }
        // The field idList2 is replaced on the next bind, so the child click reads this local copy
        // of the row's own ids.
        final List<Integer> childIdList = idList2;
        // A fresh child adapter is built on every bind. The nested list always reflects the
        // current row.
        adapter2 = new ClassifyTestAdapter2(mapList, context, position, sList, idList2);
        L.d("PPP1PP", sList.toString() + sList.size() + "<<<<<<<<<<<<<<<");
        vHolder.recyclerView.setAdapter(adapter2);
        adapter2.setItemOnClickListener2(new OnRecyclerViewOnClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Here position is the child's index inside the nested list, not the row position.
                // It is mapped to a course id through childIdList.
                showTimeOutDialog(childIdList.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from sList1, so idList must have at least as many entries as sList1.
        return sList1.size();
    }

    /**
     * A non-static inner class, so its constructor can use the adapter's context for the layout
     * manager.
     */
    public class VHolder extends RecyclerView.ViewHolder {
        private TextView tv_id;
        private TextView tv_name;
        private RecyclerView recyclerView;
        private ImageView iv_select;
        /**
         * Each row keeps its own flag. A click on an expandable row flips that row's flag only.
         */
        private boolean gone = true;// 代表显示,true是gone，false是visible

        public VHolder(View itemView) {
            super(itemView);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            tv_id = (TextView) itemView.findViewById(R.id.tv_id);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            // A one-column grid lays the child courses out as a plain vertical list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }


    /**
     * Holds the location read by the last confirm click before it is put into the intent.
     */
    private int loca;

    /**
     * The JSON is built once when the dialog opens, and both buttons send the same id and JSON.
     * Confirm resumes from the saved location, and cancel starts at 0. Closing the dialog any
     * other way starts nothing.
     */
    protected void showTimeOutDialog(final int courseId, final int pos) {
        final Dialog builder = new Dialog(context, R.style.dialog);
        builder.setContentView(R.layout.dialog_my);
        TextView view = (TextView) builder.findViewById(R.id.dialog_title);
        TextView tv_dialog_content = (TextView) builder.findViewById(R.id.dialog_content);
        tv_dialog_content.setText("继续上次答题？");
        final Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        Button cancel_btn = (Button) builder.findViewById(R.id.dialog_cancle);
        Gson gson = new Gson();
        // For example, courseId 12 serializes mapList's "course12" list.
        String strJson = gson.toJson(mapList.get("course" + courseId));
        final String finalStrJson = strJson;
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume location is read from SPUtils under the same "course" plus id key. If
                // nothing is stored there, 0 is used.
                if (SPUtils.contains(context, "course" + courseId)) {
                    loca = (int) SPUtils.get(context, "course" + courseId, 0);
                } else {
                    loca = 0;
                }
                context.startActivity(new Intent(context, AnswerClassifyQuestionActivityNew.class)
                        .putExtra("id", courseId)
                        .putExtra("location", loca)
                        .putExtra("strJson", finalStrJson));
                builder.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AnswerClassifyQuestionActivityNew.class)
                        .putExtra("id", courseId)
                        .putExtra("location", 0)
                        .putExtra("strJson", finalStrJson));
                builder.dismiss();
            }
        });
        // Touching outside the dialog only dismisses it. No activity is started.
        builder.setCanceledOnTouchOutside(true);
        builder.show();
    }

    /**
     * The nested list for one row. Its child names and ids come from the outer bind and are
     * index-aligned.
     */
    private class ClassifyTestAdapter2 extends RecyclerView.Adapter {
        private Context context;
        private List<String> sList;
        private Map<String, List<QuestionBankBean.Questions>> mapList;
        private int pos;
        private OnRecyclerViewOnClickListener onRecyclerViewOnClickListener2;
        private List<Integer> idList2;

        public void setItemOnClickListener2(OnRecyclerViewOnClickListener onClickListener) {
            this.onRecyclerViewOnClickListener2 = onClickListener;
        }

        public ClassifyTestAdapter2(Map<String, List<QuestionBankBean.Questions>> mapList, Context context, int position, List<String> sList, List<Integer> idList2) {
            this.mapList = mapList;
            this.context = context;
            this.pos = position;
            this.sList = sList;
            this.idList2 = idList2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Inside this class, VHolder means the nested VHolder below, not the outer row holder.
            RecyclerView.ViewHolder holder = new VHolder(LayoutInflater.from(context).inflate(R.layout.item_classify_test_, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final VHolder vHolder = (VHolder) holder;
            vHolder.tv_id_.setText(position + 1 + "");
            // Questions are looked up the same way as for rows, so a child id with no "course" key
            // in mapList throws on size.
            final List<QuestionBankBean.Questions> mItem2 = mapList.get("course" + String.valueOf(idList2.get(position)));
            if (mItem2.size() > 0) {
                // For example, a child with 8 questions shows "name（8道题）".
                vHolder.tv_name_.setText(sList.get(position) + "（" + mItem2.size() + "道题）");
            } else {
                vHolder.tv_name_.setText(sList.get(position));
            }
            vHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports the child index, which the outer adapter turns into a course id.
                    onRecyclerViewOnClickListener2.OnItemClick(vHolder.itemView, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows idList2, which has one entry per child name in sList.
            return idList2.size();
        }

        /**
         * This holder has its own layout ids, which end in an underscore.
         */
        class VHolder extends RecyclerView.ViewHolder {
            private TextView tv_id_;
            private TextView tv_name_;

            public VHolder(View itemView) {
                super(itemView);
                tv_id_ = (TextView) itemView.findViewById(R.id.tv_id_);
                tv_name_ = (TextView) itemView.findViewById(R.id.tv_name_);
            }
        }
    }

}
