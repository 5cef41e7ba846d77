package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renmero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidePagerActivityTest {

    @Test
    public void arrowWithoutStoredLoginOpensLogin() {
        GuidePagerActivity activity = Robolectric.setupActivity(GuidePagerActivity.class);
        activity.findViewById(R.id.iv_right).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
