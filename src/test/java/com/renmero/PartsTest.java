/*
 * Tests the helpers that screens share, each on its own without a full screen flow: the messages
 * OneThread posts, the dialog DialogUtil shows, the JSON bodies that GetJson and JsonUtil build,
 * and the lifecycle of BaseMusicActivity's player. Where a session is needed, uid and lkey are
 * written straight into SPUtils instead of logging in.
 */
package com.renmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.renmero.activity.BaseMusicActivity;
import com.renmero.thread.OneThread;
import com.renmero.until.DialogUtil;
import com.renmero.until.GetJson;
import com.renmero.until.JsonUtil;
import com.renmero.until.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The parts the app offers its screens. */
public class PartsTest extends AppTestCase {

    @Test
    public void oneThreadSendsFiveDownToMinusOne() throws Exception {
        List<Object> values = new ArrayList<>();
        // The handler records obj for messages whose what is 0x101 and null for any other, so a
        // stray message shows up as a null in the list.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> values.add(msg.what == 0x101 ? msg.obj : null));
        OneThread thread = new OneThread(handler);
        thread.start();
        // join waits until the thread has posted everything; idle then delivers the queued
        // messages on the main looper.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Seven values, 5 down to -1 inclusive, in order; a message with any other what would add
        // a null and fail the check.
        assertEquals(List.of(5, 4, 3, 2, 1, 0, -1), values);
    }

    @Test
    public void dialogUtilShowsItsDialogUntilConfirmed() {
        // A plain BaseMusicActivity serves as the window that hosts the dialog.
        BaseMusicActivity activity = Robolectric.setupActivity(BaseMusicActivity.class);
        DialogUtil.showDialog(activity, "提现申请已提交", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提现申请已提交", shadowOf(dialog).getMessage().toString());
        // Passing false makes the dialog not cancelable, so the positive button is the only way to
        // close it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void jsonPayloadsCarryTheSessionAndTheirFields() throws Exception {
        // GetJson takes the session values as arguments, so nothing has to be stored first.
        JSONObject given = new JSONObject(GetJson.getJson("uinfo", "7", "key7"));
        assertEquals("uinfo", given.getString("type"));
        assertEquals("7", given.getString("uid"));
        assertEquals("key7", given.getString("lkey"));

        // JsonUtil reads uid and lkey from preferences rather than from arguments, so both are
        // stored before its payloads are built.
        SPUtils.put(RuntimeEnvironment.getApplication(), "uid", "3");
        SPUtils.put(RuntimeEnvironment.getApplication(), "lkey", "stored");
        JSONObject answer = new JSONObject(JsonUtil.getJson("answer", 1, 12));
        assertEquals("answer", answer.getString("type"));
        assertEquals(1, answer.getInt("result"));
        assertEquals(12, answer.getInt("question_id"));
        assertEquals("3", answer.getString("uid"));
        assertEquals("stored", answer.getString("lkey"));

        // For the competition payload the test checks lkey but not uid.
        JSONObject contest = new JSONObject(JsonUtil.getJsonCompetition(2, 15, 0));
        assertEquals("contest_answer", contest.getString("type"));
        assertEquals(2, contest.getInt("cid"));
        assertEquals(15, contest.getInt("question_id"));
        assertEquals(0, contest.getInt("result"));
        assertEquals("stored", contest.getString("lkey"));
    }

    @Test
    public void baseMusicActivityPlaysItsMusic() {
        Robolectric.setupActivity(BaseMusicActivity.class);
        // player is a static field, so the test reads it through the class rather than through the
        // activity it just built.
        assertTrue(BaseMusicActivity.player.isPlaying());
    }

    @Test
    public void baseMusicActivityLetsItsMusicGoWhenClosed() {
        // Destroying the activity must release the player, which leaves the shadow player in its
        // END state.
        Robolectric.buildActivity(BaseMusicActivity.class).setup().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(BaseMusicActivity.player).getState());
    }
}
