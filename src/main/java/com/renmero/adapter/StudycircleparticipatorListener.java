/*
 * Callback for a row tap, carrying the row view, its position and a control flag.
 */
package com.renmero.adapter;

import android.view.View;

public interface StudycircleparticipatorListener {
    void OnItemClick(View view, int pos, int flag);
}
