/*
 * Checks two simple screens. The system notices list must show eight rows, and the second row must
 * carry the expected text and date. The reminder dialog activity must finish when its mark is
 * tapped.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmero.AppTestCase;
import com.renmero.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** System notices and reminder. */
public class InfoScreensTest extends AppTestCase {

    @Test
    public void noticesListsEightNoticesWithDates() {
        SystemNotrifyActivity notices = Robolectric.setupActivity(SystemNotrifyActivity.class);
        ListAdapter adapter = ((ListView) notices.findViewById(R.id.listView)).getAdapter();
        assertEquals(8, adapter.getCount());
        // Asks the adapter for the row at position 1, the second notice, with no view to reuse and
        // no parent, so the row is built fresh from the adapter's data.
        View row = adapter.getView(1, null, null);
        assertEquals("系统于今晚维护，莫斯科对方能接受", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("17年03月16日", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void reminderClosesOnItsMark() {
        ReminderActivityDialog reminder = Robolectric.setupActivity(ReminderActivityDialog.class);
        reminder.findViewById(R.id.iv_error_mark).performClick();
        assertTrue(reminder.isFinishing());
    }
}
