/*
 * Checks the login screen's submit button. Empty fields are refused at once with a toast. A wrong
 * pair toasts and stores no uid. A right pair stores uid and a 32-character key, opens the main
 * screen and finishes. A 502 error page toasts a failure and opens nothing.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.renmero.AppTestCase;
import com.renmero.MainActivity;
import com.renmero.R;
import com.renmero.until.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in. */
public class LoginActivityTest extends AppTestCase {

    /**
     * Holds the screen built by the latest submit, so later assertions look at that screen only.
     */
    private LoginActivity login;

    /**
     * Builds a new login screen on each call and types the account into the field with id
     * et_oldPwd and the password into et_password before pressing login.
     */
    private void submit(String account, String password) {
        login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_oldPwd)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void emptyAccountOrPasswordToasts() {
        // The empty-field toasts are read without waiting, so both checks must happen on the
        // screen before any request goes out.
        submit("", "123456");
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
        submit("zhangsan", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        // Only the second screen is checked here, since the field was reassigned by the second
        // submit.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPairToasts() {
        submit("zhangsan", "654321");
        // A wrong pair is only known after the server answers, so the case waits for any toast
        // before reading its text.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("账号或者密码输入有误，请重试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SPUtils.contains(RuntimeEnvironment.getApplication(), "uid"));
    }

    @Test
    public void rightPairStoresTheLoginAndOpensMain() {
        submit("zhangsan", "123456");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("1", SPUtils.get(app, "uid", ""));
        // The stored key must be exactly 32 characters long.
        assertEquals(32, ((String) SPUtils.get(app, "lkey", "")).length());
        assertTrue(login.isFinishing());
    }

    @Test
    public void errorPageToasts() {
        serverReplies(502, ERROR_PAGE);
        submit("zhangsan", "123456");
        waitUntil(() -> "获取数据失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
