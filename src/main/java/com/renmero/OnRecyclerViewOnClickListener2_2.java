/*
 * Callback for a list item click with its position and a click-type code.
 */
package com.renmero;

import android.view.View;

/**
 * 作用:RecyclerView的点击事件
 */
public interface OnRecyclerViewOnClickListener2_2 {
    void OnItemClick(View view, int position,int clickType);
}
