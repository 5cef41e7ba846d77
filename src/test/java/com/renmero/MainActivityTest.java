/*
 * Drives MainActivity under Robolectric against the test server that AppTestCase starts, logging
 * in first so the screen has a session. The tests check what a user meets on that screen: its
 * music and the broadcasts that toggle it, switching among the tab fragments, leaving by pressing
 * back twice, and the failure toasts shown when the server answers with an error page.
 */
package com.renmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.renmero.fragment.MineFragment;
import com.renmero.fragment.RankingListFragment;
import com.renmero.fragment.StudyFragment;
import com.renmero.fragment.StudycircleFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Main screen. */
public class MainActivityTest extends AppTestCase {

    @Test
    public void playsItsMusicAndTogglesItOnBroadcasts() {
        // Uses logIn rather than openMain, because this test does not need to wait for the
        // question bank to be stored.
        logIn("zhangsan", "123456");
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(MainActivity.player.isPlaying());
        // Broadcasts are delivered only when the main looper is idled, so every send is followed
        // by idle before the player is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("stopMusic"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.player.isPlaying());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("startMusic"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.player.isPlaying());
    }

    @Test
    public void radioGroupSwitchesAmongTheFourTabs() {
        MainActivity main = openMain("zhangsan");
        RadioGroup tabs = main.findViewById(R.id.radioGroup);
        // buttons and fragments are parallel arrays: checking the tab at index i must show the
        // fragment class at index i. Study is checked last, after the test has moved away from it.
        int[] buttons = {R.id.rb_ranking_list, R.id.rb_study_circle, R.id.rb_mine, R.id.rb_study};
        Class<?>[] fragments = {RankingListFragment.class, StudycircleFragment.class, MineFragment.class, StudyFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            tabs.check(buttons[i]);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            assertEquals(fragments[i], shown.getClass());
            // Waiting until each fragment's progress bar is gone lets its request finish before
            // the next tab starts another one.
            waitUntil(() -> shown.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
    }

    @Test
    public void leavesOnASecondBackPress() {
        logIn("zhangsan", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly rather than through key dispatch, so only the activity's
        // own handling is tested.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再点一次退出应用！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press follows at once with no clock advance, so it lands inside any exit
        // window the activity keeps.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void errorPageAtStartToastsForTheLevelsAndTheBank() {
        logIn("zhangsan", "123456");
        // The failing server must be in place before setup, so the requests MainActivity sends
        // while it starts all meet the error page.
        serverReplies(502, ERROR_PAGE);
        Robolectric.setupActivity(MainActivity.class);
        // Both toasts must appear, in either order, because showedToast looks through every toast
        // shown so far.
        waitUntil(() -> ShadowToast.showedToast("获取关卡失败！请重试！") && ShadowToast.showedToast("获取数据失败！请重试！"));
    }
}
