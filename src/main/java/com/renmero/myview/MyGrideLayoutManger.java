/*
 * A grid layout manager whose vertical scrolling can be switched off; while the flag is false,
 * canScrollVertically reports false even when the grid has more rows than fit.
 */
package com.renmero.myview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 可关闭滚动的GridLayoutManager（选项列表嵌在答题页里，不自己滚动）
 */
public class MyGrideLayoutManger extends GridLayoutManager {

    private boolean isScrollEnabled = true;

    public MyGrideLayoutManger(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}
