/*
 * Drives the competition tab of MainActivity and the screens it opens. It covers the contest list
 * with its state icons and live countdown, answering the running contest, its ranking, the
 * messages for a contest that is not running, and the failures when the server answers with an
 * error page. Most tests begin with competitionTab; tap and ranking then work on its rows by
 * position, so row 0 is the running contest, 1 the one to come and 2 the one over. A contest
 * screen is opened by starting the intent that a row click produced, and sumUp closes it through
 * the submit and summary dialogs.
 */
package com.renmero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renmero.AppTestCase;
import com.renmero.MainActivity;
import com.renmero.R;
import com.renmero.activity.AnswerCompetitionQuestionActivity;
import com.renmero.activity.CompetitionRankActivity;
import com.renmero.adapter.AnswerCompitionQuedtionAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Competitions, competition, competition ranking: on a screen tall enough for the three. */
@Config(qualifiers = "w360dp-h1000dp")
public class StudycircleFragmentTest extends AppTestCase {

    /**
     * Set by competitionTab and used by every helper that taps rows or waits for a started intent.
     */
    private MainActivity main;
    /**
     * The contest list found on the tab; rows are fetched from it by position through item.
     */
    private RecyclerView contests;

    /** The competition tab: contest 1 is running, 2 is to come, 3 is over. */
    private void competitionTab(String account) {
        main = openMain(account);
        ((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.rb_study_circle);
        shadowOf(Looper.getMainLooper()).idle();
        contests = main.findViewById(R.id.recyclerView);
        // The adapter is only there once the contests have arrived, so waiting for it means the
        // rows can be read.
        waitUntil(() -> contests.getAdapter() != null);
    }

    /**
     * Compares by the resource id the state icon's drawable was created from, which Robolectric's
     * shadow records, so assertions can name the R.mipmap image directly.
     */
    private static int state(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_game_state)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the given view inside the contest row at this position and returns the intent of the
     * activity this started, for start or for reading its extras.
     */
    private Intent tap(int contest, int id) {
        item(contests, contest).findViewById(id).performClick();
        return nextStarted(main);
    }

    private List<String> ranking(int contest) {
        // The ranking screen is started from the intent that tapping the row's ranking link
        // produced, then the test waits for its list adapter to be set.
        CompetitionRankActivity rank = start(CompetitionRankActivity.class, tap(contest, R.id.tv_ranking_list));
        ListView list = rank.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built with a null convertView and joined as rank, name and score
            // separated by single spaces, the form the tests compare, such as "1 孙七 20".
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.tv_ranking) + " " + text(row, R.id.tv_name) + " " + text(row, R.id.tv_grand));
        }
        return rows;
    }

    /** Answers rightly the true/false or single choice question on the page. */
    private static void answerRight(View page, int rightOption) {
        // rightOption indexes these four option rows from 0, so answerRight(page, 1) clicks the
        // second option.
        int[] options = {R.id.ll_answer_one, R.id.ll_answer_two, R.id.ll_answer_three, R.id.ll_answer_four};
        page.findViewById(options[rightOption]).performClick();
    }

    private static String sumUp(AnswerCompetitionQuestionActivity screen) {
        // Submit first asks for confirmation; confirming it brings up a second dialog with the
        // result text, which is read before that dialog is confirmed in turn.
        screen.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        Dialog sum = ShadowDialog.getLatestDialog();
        String text = text(sum.getWindow().getDecorView(), R.id.dialog_content);
        sum.findViewById(R.id.dialog_sure).performClick();
        // Confirming the summary must finish the contest screen, so every further pass needs a new
        // start.
        assertTrue(screen.isFinishing());
        return text;
    }

    @Test
    public void listsTheContestsByStateWithALiveCountdown() {
        competitionTab("sunqi");
        // Three rows are expected in the fixed order running, to come, over, which the row indexes
        // below rely on.
        assertEquals(3, contests.getAdapter().getItemCount());
        View running = item(contests, 0), coming = item(contests, 1), over = item(contests, 2);
        assertEquals("安全知识周赛", text(running, R.id.tv_nick));
        assertEquals(R.mipmap.game_going, state(running));
        assertEquals("已经开始啦！！！", text(running, R.id.tv_timer));
        assertEquals(R.mipmap.game_over, state(over));
        assertEquals("已经结束啦！！！", text(over, R.id.tv_timer));
        assertEquals(R.mipmap.game_not_going, state(coming));

        // On the row to come, tv_award holds the countdown as HH:MM:SS; it is parsed into seconds
        // so the clock can be moved relative to it.
        TextView clock = coming.findViewById(R.id.tv_award);
        assertEquals(View.VISIBLE, clock.getVisibility());
        String[] left = clock.getText().toString().split(":");
        int seconds = Integer.parseInt(left[0]) * 3600 + Integer.parseInt(left[1]) * 60 + Integer.parseInt(left[2]);
        // The contest to come must be more than 40 and at most 60 minutes away; the clock text
        // serves as the failure message.
        assertTrue(clock.getText().toString(), seconds > 40 * 60 && seconds <= 60 * 60);
        // Idles the looper up to 4 minutes before the start (for example, 2700 s left idles 2460
        // s), leaving the clock at 00:04:xx, when its text must be #e51c23.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds - 4 * 60));
        assertTrue(clock.getText().toString().startsWith("00:04:"));
        assertEquals(Color.parseColor("#e51c23"), clock.getCurrentTextColor());
        // Five more minutes pass the start by a minute; the clock must then stay at 00:00:00 and
        // the row's icon switch to the running one without reloading the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("00:00:00", clock.getText().toString());
        assertEquals(R.mipmap.game_going, state(coming));

        // Tapping the participants link of the running row must show a dialog.
        item(contests, 0).findViewById(R.id.tv_participator).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answersTheRunningContestScoringEachQuestionOnce() {
        competitionTab("sunqi");
        Intent open = tap(0, R.id.tv_start);
        // The start intent carries the contest id as the cid extra; 1 is the running contest in
        // row 0.
        assertEquals(1, open.getIntExtra("cid", 0));
        AnswerCompetitionQuestionActivity first = start(AnswerCompetitionQuestionActivity.class, open);
        assertEquals("安全知识周赛", textOf(first, R.id.tv_title));
        ViewPager pager = first.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(5, pager.getAdapter().getCount());
        TextView left = first.findViewById(R.id.customDigitalClock);
        assertEquals(View.VISIBLE, left.getVisibility());
        // The answer screen's countdown must show from 40:00 up to 50:59 minutes left.
        assertTrue(left.getText().toString(), left.getText().toString().matches("00:(4\\d|50):\\d\\d"));

        answerRight(page(pager, 0), 1);
        AnswerCompitionQuedtionAdapter scores = (AnswerCompitionQuedtionAdapter) pager.getAdapter();
        // The score arrives asynchronously, so the test waits for the adapter's TestScore to reach
        // 10, the points for one right answer, before submitting.
        waitUntil(() -> scores.TestScore() == 10);
        assertEquals("本次竞赛1题,其中答对1,答错0道，竞赛得分10分.", sumUp(first));

        // A second pass over the same contest: the first question is answered again, then the
        // second.
        AnswerCompetitionQuestionActivity again = start(AnswerCompetitionQuestionActivity.class, tap(0, R.id.tv_start));
        ViewPager pager2 = again.findViewById(R.id.viewpager);
        waitUntil(() -> pager2.getAdapter() != null);
        answerRight(page(pager2, 0), 1);
        pager2.setCurrentItem(1);
        answerRight(page(pager2, 1), 1);
        AnswerCompitionQuedtionAdapter scores2 = (AnswerCompitionQuedtionAdapter) pager2.getAdapter();
        // The wait uses at least 10, not 20, because the repeated first answer is expected to add
        // nothing.
        waitUntil(() -> scores2.TestScore() >= 10);
        // Two right answers but 10 points: the repeated question earns nothing the second time, so
        // only the second question scores.
        assertEquals("本次竞赛2题,其中答对2,答错0道，竞赛得分10分.", sumUp(again));
        // The ranking adds up both passes, 10 + 10 = 20, for the single participant.
        assertEquals(List.of("1 孙七 20"), ranking(0));
    }

    @Test
    public void contestToComeOrOverShowsItsMsg() {
        competitionTab("sunqi");
        // Starting the contest to come and the one that is over must each be refused with its
        // toast instead of an answer screen.
        item(contests, 1).findViewById(R.id.tv_start).performClick();
        waitUntil(() -> "比赛尚未开始".equals(ShadowToast.getTextOfLatestToast()));
        item(contests, 2).findViewById(R.id.tv_start).performClick();
        waitUntil(() -> "比赛已经结束".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rankingComesFromTheContestsAnswers() {
        competitionTab("lisi");
        // The contest in row 2 as seen by lisi; the two rows tied at 40 are pinned in this order.
        assertEquals(List.of("1 李四同学 50", "2 学霸小张 40", "3 王五 40"), ranking(2));
    }

    @Test
    public void errorPageToastsForTheList() {
        tabToastsOnAnErrorPage("sunqi", R.id.rb_study_circle);
    }

    @Test
    public void errorPageToastsForAStart() {
        competitionTab("sunqi");
        // From here the server is made to answer with a 502 error page, so the start request fails
        // although the list itself had loaded.
        serverReplies(502, ERROR_PAGE);
        item(contests, 0).findViewById(R.id.tv_start).performClick();
        waitUntil(() -> ShadowToast.showedToast("获取关卡失败！请重试！"));
    }

    @Test
    public void submittingBeforeTheQuestionsLoadAsksNothing() {
        // Started directly with cid 1 and one question id, without competitionTab first; the test
        // expects the question load to end in the failure toast.
        AnswerCompetitionQuestionActivity early = start(AnswerCompetitionQuestionActivity.class, new Intent()
                .putExtra("cid", 1).putStringArrayListExtra("ids", new ArrayList<>(List.of("1"))));
        // Submit is tried both while loading and after the failure toast, and neither time may
        // open a confirmation dialog.
        early.findViewById(R.id.tv_submit).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        waitUntil(() -> "加载失败，稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        early.findViewById(R.id.tv_submit).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anErrorPageInReplyToAnAnswerShowsTheFailure() {
        competitionTab("sunqi");
        AnswerCompetitionQuestionActivity contest = start(AnswerCompetitionQuestionActivity.class, tap(0, R.id.tv_start));
        ViewPager pager = contest.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        answerRight(page(pager, 0), 1);
        AnswerCompitionQuedtionAdapter scores = (AnswerCompitionQuedtionAdapter) pager.getAdapter();
        // The first answer is scored before the error page is set, so only the second answer meets
        // the failure.
        waitUntil(() -> scores.TestScore() == 10);

        serverReplies(502, ERROR_PAGE);
        pager.setCurrentItem(1);
        answerRight(page(pager, 1), 1);
        waitUntil(() -> "获取数据失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
