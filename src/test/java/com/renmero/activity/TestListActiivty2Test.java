/*
 * Exercises the level list and the exam it opens, mostly on a question bank stored per account
 * through StudyTestCase. The list must show ten levels, with an image that depends on each level's
 * state. Tapping a level opens a dialog with its question count, required points and rewards; a
 * locked level or too few points gives a toast. Passing an exam unlocks the next level and adds
 * points and money on the Mine tab, while failing keeps the levels as they were. Error pages,
 * error statuses, missing questions and the exam's own per-question state are covered separately.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renmero.MainActivity;
import com.renmero.R;
import com.renmero.StudyTestCase;
import com.renmero.bean.QuestionBankBean;
import com.renmero.until.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Level list and level exam. */
public class TestListActiivty2Test extends StudyTestCase {

    /**
     * The list screen from the latest levelList call; later intents and results are read from it.
     */
    private TestListActiivty2 levels;

    /**
     * Builds the list screen and waits until its adapter holds all ten levels, so every position
     * can be scrolled to.
     */
    private RecyclerView levelList() {
        levels = Robolectric.setupActivity(TestListActiivty2.class);
        RecyclerView list = levels.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        return list;
    }

    /**
     * Scrolls first so the holder at that position is bound, then returns the resource id its
     * image was created from.
     */
    private static int image(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ImageView cell = item(list, position).findViewById(R.id.iv_test_item);
        return shadowOf(cell.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the level at the given position and returns the latest dialog, which should be that
     * level's detail dialog.
     */
    private static Dialog tapLevel(RecyclerView list, int position) {
        list.scrollToPosition(position);
        item(list, position).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Takes the exam opened from the level list, answering right all but the given question. */
    private AnswerExamQuestionActivityNew takeExam(Intent open, int missed) {
        AnswerExamQuestionActivityNew exam = start(AnswerExamQuestionActivityNew.class, open);
        ViewPager pager = exam.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        // The question count comes from the opening intent and defaults to 0, which makes the loop
        // below do nothing.
        int count = open.getIntExtra("questionCount", 0);
        assertEquals(count, pager.getAdapter().getCount());
        for (int i = 0; i < count; i++) {
            pager.setCurrentItem(i);
            // Each page is answered right unless its index equals missed; with missed as -1 every
            // answer is right.
            answer(page(pager, i), i != missed);
        }
        exam.findViewById(R.id.tv_submit).performClick();
        return exam;
    }

    private static Dialog result(AnswerExamQuestionActivityNew exam) {
        // Waits until the latest dialog is the result dialog, recognised by its iv_exam_result
        // view, because other dialogs come before it.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_exam_result) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheLevelsByStateAndAnswersLockedOrTooFewPoints() {
        storeBank("wangwu");
        RecyclerView list = levelList();
        // Positions 0, 2 and 4 stand for three level states, each with its own image.
        assertEquals(R.mipmap.a_cc, image(list, 0));
        assertEquals(R.mipmap.a_aa, image(list, 2));
        assertEquals(R.mipmap.b_b, image(list, 4));

        Dialog third = tapLevel(list, 2);
        assertEquals("第三关", text(third, R.id.tv_pass));
        assertEquals("（5道题）", text(third, R.id.tv_question_count));
        assertEquals("50积分", text(third, R.id.tv_need_score));
        assertEquals("20积分", text(third, R.id.tv_give_score));
        assertEquals("3点", text(third, R.id.tv_give_money));
        third.findViewById(R.id.tv_sure).performClick();
        // Only the start of the toast is compared; String.valueOf turns a missing toast into
        // "null" instead of throwing.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("积分不足"));

        // The fifth level is locked, so confirming its dialog must give the unlock toast.
        tapLevel(list, 4).findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> "当前关卡未解锁！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passingTheExamOpensTheNextLevelAndAddsPointsAndMoney() {
        MainActivity main = storeBank("zhaoliu");
        RecyclerView list = levelList();
        tapLevel(list, 0).findViewById(R.id.tv_sure).performClick();
        Intent open = nextStarted(levels);
        // Confirming the first level starts the exam with level_id 1.
        assertEquals(1, open.getIntExtra("level_id", 0));

        // Passes -1, so all three questions are answered right.
        AnswerExamQuestionActivityNew exam = takeExam(open, -1);
        Dialog passed = result(exam);
        assertEquals(R.mipmap.iv_pass_exam,
                shadowOf(((ImageView) passed.findViewById(R.id.iv_exam_result)).getDrawable()).getCreatedFromResId());
        // With three right and none wrong, the result reports 13 points and 1 point of money.
        assertEquals("本次共练习3题,其中答对3,答错0道，共获取积分：13分,获得点数1点.", text(passed, R.id.dialog_content));
        passed.findViewById(R.id.dialog_sure).performClick();
        // Hands the exam's result code back to the list, as if the exam had returned to it.
        shadowOf(levels).receiveResult(open, shadowOf(exam).getResultCode(), null);
        // After the pass, the second level's image must change to a_bb.
        waitUntil(() -> image(list, 1) == R.mipmap.a_bb);

        ((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.rb_mine);
        // The Mine tab must then show 13 points, 1 money and level 1; the score is awaited because
        // it loads after the tab is chosen.
        waitForText(main, R.id.tv_score, "13");
        assertEquals("1", textOf(main, R.id.tv_money));
        assertEquals("1", textOf(main, R.id.tv_level));
    }

    @Test
    public void failingTheExamKeepsTheLevel() {
        storeBank("qianduoduo");
        RecyclerView list = levelList();
        tapLevel(list, 1).findViewById(R.id.tv_sure).performClick();
        Intent open = nextStarted(levels);
        // Passes 0, so the first of the four questions is wrong and three are right; the result
        // gives 3 points and mentions no money.
        AnswerExamQuestionActivityNew exam = takeExam(open, 0);
        Dialog failed = result(exam);
        assertEquals(R.mipmap.iv_fail_exam,
                shadowOf(((ImageView) failed.findViewById(R.id.iv_exam_result)).getDrawable()).getCreatedFromResId());
        assertEquals("本次共练习4题,其中答对3,答错1道，共获取积分：3分.", text(failed, R.id.dialog_content));
        failed.findViewById(R.id.dialog_sure).performClick();
        shadowOf(levels).receiveResult(open, shadowOf(exam).getResultCode(), null);
        waitUntil(() -> true);
        // After the failure the second level keeps a_bb and the third keeps a_a.
        assertEquals(R.mipmap.a_bb, image(list, 1));
        assertEquals(R.mipmap.a_a, image(list, 2));
    }

    @Test
    public void aFailingServerEndsTheSpinnersWithTheirToasts() throws Exception {
        logIn("wangwu", "123456");
        RecyclerView list = levelList();
        // The error reply is set after the list has loaded, so only the level request that follows
        // meets it.
        serverReplies(502, ERROR_PAGE);
        tapLevel(list, 0).findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> "获取数据失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar must be hidden once the failure toast has appeared.
        assertEquals(View.GONE, levels.findViewById(R.id.progressBar).getVisibility());

        SwipeRefreshLayout refresh = levels.findViewById(R.id.refreshLayout);
        // Reads SwipeRefreshLayout's private mListener by reflection so the refresh callback can
        // be called directly, without a pull gesture.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        // Refreshing is switched on first, so the assertion below shows that the failure turned it
        // off again.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(refresh)).onRefresh();
        waitUntil(() -> "获取关卡失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void anErrorStatusWithoutLevelsShowsItsMsg() {
        // A 200 reply whose status is -10 and that has no levels must show its msg as a toast.
        serverReplies(200, "{\"status\":-10,\"msg\":\"服务器维护中\"}");
        Robolectric.setupActivity(TestListActiivty2.class);
        waitUntil(() -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anExamWithoutItsQuestionsSaysSoAndCanBeLeft() {
        logIn("wangwu", "123456");
        // The intent is built by hand for level 1 with 3 questions, so the exam starts with no
        // questions available.
        Intent open = new Intent().putExtra("level_id", 1).putExtra("questionCount", 3);
        AnswerExamQuestionActivityNew exam = start(AnswerExamQuestionActivityNew.class, open);
        exam.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> "获取失败,请刷新重试！".equals(ShadowToast.getTextOfLatestToast()));
        // Pressing back opens a confirm dialog; confirming it leads to a result that counts zero
        // questions and zero points.
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals("本次共练习0题,其中答对0,答错0道，共获取积分：0分.", text(result(exam), R.id.dialog_content));

        // Stores an empty question list under responseText, so a second exam finds fewer questions
        // than it asks for. The toasts are reset so the wait below needs a new toast.
        SPUtils.put(exam, "responseText", "{\"questions\":[]}");
        ShadowToast.reset();
        AnswerExamQuestionActivityNew tooFew = start(AnswerExamQuestionActivityNew.class, open);
        waitUntil(() -> "获取失败,请刷新重试！".equals(ShadowToast.getTextOfLatestToast()));
        tooFew.findViewById(R.id.iv_back).performClick();
        assertTrue(tooFew.isFinishing());
    }

    @Test
    public void examKeepsEachQuestionsOwnAnswerAndPicks() {
        storeBank("qianduoduo");
        RecyclerView list = levelList();
        tapLevel(list, 1).findViewById(R.id.tv_sure).performClick();
        // drawn from the whole bank, the exam holds several multiple choice questions
        Intent open = nextStarted(levels).putExtra("questionCount", bank.getQuestions().size());
        AnswerExamQuestionActivityNew exam = start(AnswerExamQuestionActivityNew.class, open);
        ViewPager pager = exam.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);

        // the second answered with a wrong option, then the first right: the second still shows its wrong pick
        swipeTo(pager, 1);
        View second = page(pager, 1);
        QuestionBankBean.Questions q = questionOn(second);
        int wrong = 0;
        // Walks the options until it reaches one whose check is not 1, giving the index of the
        // first wrong option.
        while (q.getOptions().get(wrong).getCheck() == 1) {
            wrong++;
        }
        pick(second, wrong);
        second.findViewById(R.id.tv_submit).performClick();
        swipeTo(pager, 0);
        answer(page(pager, 0), true);
        swipeTo(pager, 3);
        // Swiping to page 3 and back to 2 moves away from page 1 and then back beside it before
        // its mark is read.
        swipeTo(pager, 2);
        assertEquals(R.mipmap.ic_error, mark(page(pager, 1), wrong));

        // a pick left on one multiple choice does not count on another with as many options or fewer
        int[] at = new int[2], options = new int[2];
        // From page 4 onward, records the page and option count of the first two questions of type
        // 2; the loop stops once both are found.
        for (int i = 4, n = 0; n < 2; i++) {
            swipeTo(pager, i);
            q = questionOn(page(pager, i));
            if (q.getType() == 2) {
                at[n] = i;
                options[n++] = q.getOptions().size();
            }
        }
        // picked is the page with at least as many options as the other, and answered is the
        // remaining page. For example, pages 5 and 7 with 4 and 3 options give picked 5 and
        // answered 7.
        int picked = options[0] >= options[1] ? at[0] : at[1], answered = at[0] + at[1] - picked;
        swipeTo(pager, picked);
        pick(page(pager, picked), 0);
        swipeTo(pager, answered);
        View other = page(pager, answered);
        answer(other, true);
        // The other question's analysis stays hidden after a right answer, which shows that the
        // pick left on the first did not carry over.
        assertEquals(View.GONE, other.findViewById(R.id.tv_analysis).getVisibility());

        // Earlier requests are let finish with normal replies before the error page is set, so
        // only the next answer meets the error.
        requestsDone();
        serverReplies(502, ERROR_PAGE);
        swipeTo(pager, 2);
        answer(page(pager, 2), true);
        waitUntil(() -> "获取数据失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
