/*
 * Checks the Mine tab of the main screen for several accounts. It shows the user's name, real
 * name, phone, bank card, score, level and money. It opens the about, help and settings screens
 * and shows the withdraw dialog. Exit clears the stored key. A new nickname, and a new phone
 * confirmed with its SMS code, must show on the tab once each child screen's result is handed
 * back. An error page gives a toast through a shared helper.
 */
package com.renmero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.renmero.AppTestCase;
import com.renmero.MainActivity;
import com.renmero.R;
import com.renmero.activity.AboutActivity;
import com.renmero.activity.ChangeNickActivity;
import com.renmero.activity.ChangePhoneActivity;
import com.renmero.activity.HelpFeedbackActivity;
import com.renmero.activity.LoginActivity;
import com.renmero.activity.SettingActivity;
import com.renmero.until.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile, nickname, phone, about from the Mine tab. */
public class MineFragmentTest extends AppTestCase {

    /**
     * Opens the main screen for the account, selects the Mine tab and idles the main looper so the
     * tab can start loading.
     */
    private MainActivity mineTab(String account) {
        MainActivity main = openMain(account);
        ((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.rb_mine);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void showsTheUserInfo() {
        MainActivity main = mineTab("zhangsan");
        // Waits for the nickname first; the other fields are then read without waiting.
        waitForText(main, R.id.tv_name, "学霸小张");
        assertEquals("张三", textOf(main, R.id.tv_realname));
        assertEquals("13800000001", textOf(main, R.id.tv_phone));
        assertEquals("6222020200001111001", textOf(main, R.id.tv_bank_id));
        assertEquals("130", textOf(main, R.id.tv_score));
        assertEquals("3", textOf(main, R.id.tv_level));
        assertEquals("6", textOf(main, R.id.tv_money));
    }

    @Test
    public void opensItsScreensAndShowsTheWithdrawDialog() {
        MainActivity main = mineTab("zhangsan");
        assertOpens(AboutActivity.class, main, R.id.tv_about);
        assertOpens(HelpFeedbackActivity.class, main, R.id.tv_help);
        assertOpens(SettingActivity.class, main, R.id.rl_set);
        main.findViewById(R.id.tv_withdraw).performClick();
        // The withdraw button shows an alert dialog whose message is compared as plain text.
        assertEquals("提现申请已提交，等候管理员处理！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void exitClearsTheLoginAndOpensLogin() {
        MainActivity main = mineTab("zhangsan");
        assertOpens(LoginActivity.class, main, R.id.tv_exit);
        // Exit must remove lkey, so a later start has no stored login.
        assertFalse(SPUtils.contains(RuntimeEnvironment.getApplication(), "lkey"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newNicknameIsSavedAndShown() {
        MainActivity main = mineTab("wujiu");
        waitForText(main, R.id.tv_name, "吴九");
        // Returns the intent that clicking the nickname row started, which is then used to start
        // the child screen and to deliver its result.
        Intent request = opened(main, R.id.rl_nickname);
        ChangeNickActivity nick = start(ChangeNickActivity.class, request);

        // An empty nickname is refused at once with a toast and no request.
        nick.findViewById(R.id.tv_sure).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) nick.findViewById(R.id.et_nickname)).setText("吴九九");
        nick.findViewById(R.id.tv_sure).performClick();
        waitUntil(nick::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Delivers the nickname screen's result code to the main screen, which must then show the
        // new name.
        shadowOf(main).receiveResult(request, shadowOf(nick).getResultCode(), null);
        waitForText(main, R.id.tv_name, "吴九九");
    }

    @Test
    public void newPhoneIsSavedWithItsCode() {
        MainActivity main = mineTab("wujiu");
        waitForText(main, R.id.tv_phone, "13800000007");
        Intent request = opened(main, R.id.rl_phone);
        // Type 1 puts the phone screen into change mode, which its title confirms.
        assertEquals(1, request.getIntExtra("type", 0));
        ChangePhoneActivity phone = start(ChangePhoneActivity.class, request);
        assertEquals("更改手机号", textOf(phone, R.id.tv_title));

        ((EditText) phone.findViewById(R.id.et_nickname)).setText("13900000007");
        // The mark is taken just before the SMS request. The code passed to smsSince for the new
        // number is then typed as the validation code.
        int mark = consoleMark();
        phone.findViewById(R.id.tv_get_sms).performClick();
        ((EditText) phone.findViewById(R.id.et_validate_code)).setText(smsSince(mark, "13900000007", "code"));
        phone.findViewById(R.id.tv_sure).performClick();
        waitUntil(phone::isFinishing);
        // After the phone screen finishes, its result is handed back so the tab shows the new
        // number.
        shadowOf(main).receiveResult(request, shadowOf(phone).getResultCode(), null);
        waitForText(main, R.id.tv_phone, "13900000007");
    }

    @Test
    public void errorPageToasts() {
        // Runs the shared error-page check for this account on the Mine tab.
        tabToastsOnAnErrorPage("zhangsan", R.id.rb_mine);
    }
}
