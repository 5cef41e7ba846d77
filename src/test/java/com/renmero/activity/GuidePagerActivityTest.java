/*
 * Checks where the guide screen's right arrow leads. With no stored login, or with a stored key
 * that is no longer the latest, it leads to the login screen; after a fresh login it leads to the
 * main screen; and when the server answers with an error page it shows a failure toast. Each case
 * builds a new guide activity with Robolectric, clicks the arrow and reads either the next started
 * intent or the latest toast.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.renmero.AppTestCase;
import com.renmero.MainActivity;
import com.renmero.R;
import com.renmero.until.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launch. */
public class GuidePagerActivityTest extends AppTestCase {

    /**
     * Builds a fresh guide screen, clicks its arrow and returns the class name of the activity
     * that click started. Any login the case depends on must be stored before this is called.
     */
    private static String arrowOpens() {
        GuidePagerActivity guide = Robolectric.setupActivity(GuidePagerActivity.class);
        guide.findViewById(R.id.iv_right).performClick();
        return nextStarted(guide).getComponent().getClassName();
    }

    @Test
    public void arrowWithoutStoredLoginOpensLogin() {
        GuidePagerActivity guide = Robolectric.setupActivity(GuidePagerActivity.class);
        guide.findViewById(R.id.iv_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void arrowWithStoredLoginOpensMain() {
        logIn("wangwu", "123456");
        assertEquals(MainActivity.class.getName(), arrowOpens());
    }

    @Test
    public void staleLoginKeyOpensLogin() {
        Context app = RuntimeEnvironment.getApplication();
        logIn("wangwu", "123456");
        // Keeps the key saved by the first login. After the second login it is written back, so
        // the stored key no longer matches the newest one and the arrow has to fall back to the
        // login screen.
        String stale = (String) SPUtils.get(app, "lkey", "");
        logIn("wangwu", "123456");
        SPUtils.put(app, "lkey", stale);
        assertEquals(LoginActivity.class.getName(), arrowOpens());
    }

    @Test
    public void arrowToastsOnAnErrorPage() {
        logIn("wangwu", "123456");
        // The error reply is set only after logging in, so the login itself still succeeds and
        // only the arrow's request meets the 502 page.
        serverReplies(502, ERROR_PAGE);
        Robolectric.setupActivity(GuidePagerActivity.class).findViewById(R.id.iv_right).performClick();
        waitUntil(() -> "获取题库失败！稍后请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
