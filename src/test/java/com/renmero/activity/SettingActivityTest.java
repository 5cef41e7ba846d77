/*
 * Checks the settings screen. It opens the notices, password, help and about screens, and the
 * about screen goes back when its back button is clicked. The music dialog sends stop and start
 * broadcasts. The night dialog switches the configuration's night flag and the night row's colour,
 * then switches both back. Exit removes the stored uid, opens login and finishes the settings
 * screen.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.renmero.AppTestCase;
import com.renmero.R;
import com.renmero.until.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Settings and about. */
public class SettingActivityTest extends AppTestCase {

    @Test
    public void opensNoticesPasswordHelpAndAbout() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        assertOpens(SystemNotrifyActivity.class, settings, R.id.tv_system);
        assertOpens(PasswordActivity.class, settings, R.id.tv_pwd);
        assertOpens(HelpFeedbackActivity.class, settings, R.id.tv_help);
        assertOpens(AboutActivity.class, settings, R.id.tv_about);
    }

    @Test
    public void aboutGoesBack() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void musicDialogSendsStopAndStartMusic() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.tv_music).performClick();
        // Positive is pressed on the first dialog and negative on the second, so the last two
        // broadcasts must be stop and then start, in that order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.tv_music).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last two broadcasts are compared, so earlier broadcasts from the app do not
        // matter.
        assertEquals("stopMusic", sent.get(sent.size() - 2).getAction());
        assertEquals("startMusic", sent.get(sent.size() - 1).getAction());
    }

    /**
     * Reads the night row's background colour, which must be a ColorDrawable for the cast to
     * succeed.
     */
    private static int rowColour(ActivityController<SettingActivity> controller) {
        return ((ColorDrawable) controller.get().findViewById(R.id.tv_night).getBackground()).getColor();
    }

    /**
     * Opens the night dialog, presses the given button and idles the main looper so the chosen
     * mode is applied before anything is read.
     */
    private static void chooseMode(ActivityController<SettingActivity> controller, int button) {
        controller.get().findViewById(R.id.tv_night).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nightDialogSwitchesNightModeAndTheLook() {
        // A controller is kept so that the look can be read through controller.get() again after
        // each choice.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        int day = rowColour(controller);
        chooseMode(controller, DialogInterface.BUTTON_POSITIVE);
        int uiMode = controller.get().getResources().getConfiguration().uiMode;
        // Masks off the other uiMode bits so that only the night flag is compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertNotEquals(day, rowColour(controller));
        chooseMode(controller, DialogInterface.BUTTON_NEGATIVE);
        // Choosing the negative button must restore the exact daytime colour recorded before the
        // first switch.
        assertEquals(day, rowColour(controller));
    }

    @Test
    public void exitClearsTheLoginAndOpensLogin() {
        // A uid is stored before the screen is built, so that exit has something to clear.
        SPUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        assertOpens(LoginActivity.class, settings, R.id.tv_exit);
        assertFalse(SPUtils.contains(RuntimeEnvironment.getApplication(), "uid"));
        assertTrue(settings.isFinishing());
    }
}
