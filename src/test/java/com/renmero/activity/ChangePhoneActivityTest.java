/*
 * Tests the forgotten-password screen opened from the login screen. It checks the code button's
 * check for a missing phone, the countdown after sending, a wrong and a right code, and logging in
 * with the new password. The code and the new password come from smsSince, which reads from a
 * console mark taken just before each request, so a message from an earlier request is not picked
 * up. A second test checks that a failed request leaves the button enabled.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renmero.AppTestCase;
import com.renmero.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Forgotten password. */
public class ChangePhoneActivityTest extends AppTestCase {

    private static void type(ChangePhoneActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void resetsThePasswordWithTheCodeSentToThePhone() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Intent forgot = opened(login, R.id.tv_forget_pwd);
        // Type 0 is the forgotten-password mode, and the second test starts the screen directly
        // with this same extra.
        assertEquals(0, forgot.getIntExtra("type", -1));
        ChangePhoneActivity screen = start(ChangePhoneActivity.class, forgot);
        assertEquals("找回密码", textOf(screen, R.id.tv_title));

        screen.findViewById(R.id.tv_get_sms).performClick();
        // With no phone number the toast is checked at once, without a wait.
        assertEquals("请先填写手机号！", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_nickname, "13800000006");
        int mark = consoleMark();
        screen.findViewById(R.id.tv_get_sms).performClick();
        String code = smsSince(mark, "13800000006", "code");
        waitUntil(() -> "验证码已发送，请等待！".equals(ShadowToast.getTextOfLatestToast()));
        // One second after sending, the button reads 59s and is disabled, so the countdown began
        // at 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView button = screen.findViewById(R.id.tv_get_sms);
        assertEquals("59s", button.getText().toString());
        assertFalse(button.isEnabled());

        // This picks a code that always differs from the real one, so the wrong-code path runs.
        type(screen, R.id.et_validate_code, code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        type(screen, R.id.et_validate_code, code);
        mark = consoleMark();
        screen.findViewById(R.id.tv_sure).performClick();
        String password = smsSince(mark, "13800000006", "password");
        waitUntil(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The password that came by SMS now logs in the account tied to this phone.
        logIn("zhouba", password);

        // Idling 60 more seconds ends the countdown. The button resets even though the screen has
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void anErrorPageToastsAndLeavesTheCodeButtonFree() {
        ChangePhoneActivity screen = start(ChangePhoneActivity.class, new Intent().putExtra("type", 0));
        serverReplies(502, ERROR_PAGE);
        type(screen, R.id.et_nickname, "13800000006");
        screen.findViewById(R.id.tv_get_sms).performClick();
        waitUntil(() -> "获取数据失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The button stays enabled, so no countdown started for a request that failed.
        assertTrue(screen.findViewById(R.id.tv_get_sms).isEnabled());
    }
}
