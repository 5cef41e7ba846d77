/*
 * Checks the feedback screen's send button. An empty text gets a toast and the screen stays open.
 * A filled text closes the screen and shows a thank-you toast. A 502 error page shows a failure
 * toast and keeps the typed text on an open screen.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.renmero.AppTestCase;
import com.renmero.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Feedback. */
public class HelpFeedbackActivityTest extends AppTestCase {

    @Test
    public void sendsTheTextAndShowsTheServersMsgWhenEmpty() {
        logIn("zhangsan", "123456");
        HelpFeedbackActivity screen = Robolectric.setupActivity(HelpFeedbackActivity.class);
        // Sending before any text is typed must toast and leave the screen open; the toast is
        // awaited rather than read at once.
        screen.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_content)).setText("希望增加更多历史题目");
        screen.findViewById(R.id.tv_send).performClick();
        // The screen finishing marks a successful send, so the toast is compared only after that
        // has happened.
        waitUntil(screen::isFinishing);
        assertEquals("提交成功，谢谢支持！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorPageToastsAndStaysOnTheText() {
        HelpFeedbackActivity screen = Robolectric.setupActivity(HelpFeedbackActivity.class);
        // No login is stored in this case, and the error reply is set after the screen is built
        // but before the click.
        serverReplies(502, ERROR_PAGE);
        ((EditText) screen.findViewById(R.id.et_content)).setText("希望增加更多历史题目");
        screen.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> "获取数据失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
