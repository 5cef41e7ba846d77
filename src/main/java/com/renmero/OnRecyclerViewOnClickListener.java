/*
 * Callback for a click on a list item at a given position.
 */
package com.renmero;

import android.view.View;

public interface OnRecyclerViewOnClickListener {
    void OnItemClick(View view,int position);
}
