/*
 * Checks the change-password screen. The four local field checks run in order: empty old password,
 * empty new one, empty repeat, then a mismatch. After those, a wrong old password that the server
 * rejects is checked, and then a successful change, which is confirmed by logging in with the new
 * password. Two more cases follow: the forgot-password link opens the phone reset screen filled
 * with the stored phone number, and an error page toasts a failure rather than a wrong password.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.renmero.AppTestCase;
import com.renmero.MainActivity;
import com.renmero.R;
import com.renmero.until.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change password. */
public class PasswordActivityTest extends AppTestCase {

    /**
     * Set by each case before submit is called, since submit fills and clicks this screen.
     */
    private PasswordActivity screen;

    /**
     * Fills the old password, the new one and its repeat on the current screen, then presses
     * confirm; repeated calls reuse the same screen.
     */
    private void submit(String old, String one, String two) {
        ((EditText) screen.findViewById(R.id.et_oldPwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_newPwdOne)).setText(one);
        ((EditText) screen.findViewById(R.id.et_newPwdTwo)).setText(two);
        screen.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void checksTheFieldsAndTheOldPasswordThenChangesIt() {
        logIn("zhengshi", "123456");
        screen = Robolectric.setupActivity(PasswordActivity.class);
        // Each of these four submits breaks exactly one rule, and its toast is read at once, so
        // these checks run before any request.
        submit("", "abc123", "abc123");
        assertEquals("原始密码不能为空！", ShadowToast.getTextOfLatestToast());
        submit("123456", "", "abc123");
        assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
        submit("123456", "abc123", "");
        assertEquals("请再次输入新密码！", ShadowToast.getTextOfLatestToast());
        submit("123456", "abc123", "abc124");
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());

        // Only the server can reject the old password, so this toast is awaited and the screen
        // must stay open.
        submit("wrong1", "abc123", "abc123");
        waitUntil(() -> "原始密码输入有误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        submit("123456", "abc123", "abc123");
        waitUntil(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password shows that the change reached the server.
        logIn("zhengshi", "abc123");
    }

    @Test
    public void forgotPasswordOpensTheResetForTheStoredPhone() {
        MainActivity main = openMain("zhangsan");
        ((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.rb_mine);
        Context app = RuntimeEnvironment.getApplication();
        // The Mine tab is opened first so that a phone number gets stored; the reset screen reads
        // it later.
        waitUntil(() -> SPUtils.contains(app, "phoneNumber"));

        screen = Robolectric.setupActivity(PasswordActivity.class);
        Intent reset = opened(screen, R.id.tv_forget_pwd);
        // Type 2 opens the phone screen in reset mode, whereas the Mine tab's phone row passes 1.
        assertEquals(2, reset.getIntExtra("type", -1));
        ChangePhoneActivity phone = start(ChangePhoneActivity.class, reset);
        // Idles the main looper so the reset screen can fill its number and button text before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000001", textOf(phone, R.id.et_nickname));
        assertEquals("重置密码", textOf(phone, R.id.tv_sure));
    }

    @Test
    public void anErrorPageToastsAFailureNotAWrongPassword() {
        screen = Robolectric.setupActivity(PasswordActivity.class);
        serverReplies(502, ERROR_PAGE);
        submit("123456", "abc123", "abc123");
        waitUntil(() -> "获取数据失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
