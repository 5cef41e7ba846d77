/*
 * Tests the screen that serves both random practice and the error book. The mode is chosen by the
 * main-screen button or by the "typeAnswer" extra on a direct start. open taps a button on main
 * and starts the screen from the intent that tap records. pagerOf waits until the pager has an
 * adapter, and questions visits every page to collect its question text. sumUp leaves through the
 * back button's summary dialog and returns the summary text. Each test sets main through storeBank
 * before it uses open, and the account chosen decides what the error book holds.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renmero.MainActivity;
import com.renmero.R;
import com.renmero.StudyTestCase;
import com.renmero.bean.QuestionBankBean;
import com.renmero.until.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** Random practice and error book. */
public class AnswerErrorQuestionActivityNewTest extends StudyTestCase {

    /**
     * Set by each test from storeBank; open taps its buttons, so it must be set before open is
     * called.
     */
    private MainActivity main;

    /**
     * Each call starts a new screen instance from the intent that the button tap recorded.
     */
    private AnswerErrorQuestionActivityNew open(int button) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return start(AnswerErrorQuestionActivityNew.class, intent);
    }

    private static ViewPager pagerOf(AnswerErrorQuestionActivityNew screen) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        return pager;
    }

    /**
     * Each page is shown before it is read, so its view exists. The set removes repeats, so a size
     * of 30 means 30 different questions.
     */
    private static Set<String> questions(ViewPager pager) {
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            texts.add(((TextView) page(pager, i).findViewById(R.id.tv_question)).getText().toString());
        }
        return texts;
    }

    /**
     * Leaving through dialog_cancel on the summary still finishes the screen, as asserted here.
     */
    private static String sumUp(AnswerErrorQuestionActivityNew screen) {
        screen.findViewById(R.id.iv_back).performClick();
        Dialog sum = ShadowDialog.getLatestDialog();
        String text = ((TextView) sum.findViewById(R.id.dialog_content)).getText().toString();
        sum.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(screen.isFinishing());
        return text;
    }

    /**
     * The first draw gives 30 questions. A second draw, started through the select-question
     * dialog's cancel button, gives 30 more that share none with the first. A third draw finds no
     * more questions and shows a toast.
     */
    @Test
    public void randomPracticeDrawsThirtyThenThirtyOthers() {
        main = storeBank("qianduoduo");
        AnswerErrorQuestionActivityNew random = open(R.id.btn_random);
        assertEquals("随机练习", textOf(random, R.id.tv_title));
        ViewPager pager = pagerOf(random);
        assertEquals(30, pager.getAdapter().getCount());
        Set<String> first = questions(pager);
        assertEquals(30, first.size());

        random.findViewById(R.id.tv_select_question).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        // The new draw loads asynchronously, so the test waits until page 0 shows a question
        // outside the first set.
        waitUntil(() -> !first.contains(((TextView) page(pager, 0).findViewById(R.id.tv_question)).getText().toString()));
        Set<String> second = questions(pager);
        assertEquals(30, second.size());
        // After retainAll only the questions common to both draws are left, and the set must be
        // empty.
        second.retainAll(first);
        assertTrue(second.isEmpty());

        random.findViewById(R.id.tv_select_question).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        waitUntil(() -> "暂无更多题目".equals(ShadowToast.getTextOfLatestToast()));

        pager.setCurrentItem(0);
        answer(page(pager, 0), true);
        // Only answered questions count in the summary: 1 practised and 1 right, even though 60
        // were shown.
        assertEquals("本次共练习1题,其中答对1,答错0道，共获取积分1分.", sumUp(random));
    }

    @Test
    public void wrongAnswersGoOnTheErrorBookAndRightOnesTakeThemOff() {
        // This account's error book starts empty, so opening it first gives the no-records toast.
        main = storeBank("chenxiaoming");
        open(R.id.btn_error);
        waitUntil(() -> "暂无错题记录！".equals(ShadowToast.getTextOfLatestToast()));

        AnswerErrorQuestionActivityNew random = open(R.id.btn_random);
        // A wrong answer in random practice is what adds the question to the error book.
        QuestionBankBean.Questions missed = answer(page(pagerOf(random), 0), false);
        sumUp(random);

        AnswerErrorQuestionActivityNew book = open(R.id.btn_error);
        assertEquals("错题本", textOf(book, R.id.tv_title));
        ViewPager pager = pagerOf(book);
        assertEquals(1, pager.getAdapter().getCount());
        View only = page(pager, 0);
        assertEquals(missed.getQuestion(), ((TextView) only.findViewById(R.id.tv_question)).getText().toString());
        answer(only, true);
        book.findViewById(R.id.iv_back).performClick();
        // Two dialogs come in turn after back, and both are confirmed before the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(book.isFinishing());

        // Toasts are reset so that the wait below cannot match the same toast shown earlier in
        // this test.
        ShadowToast.reset();
        open(R.id.btn_error);
        waitUntil(() -> "暂无错题记录！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void practiceWithoutEnoughQuestionsSaysSoAndAsksNothingBeforeTheyLoad() {
        // typeAnswer 1 is random practice. It is started with no stored bank, so there is nothing
        // to load.
        Intent random = new Intent().putExtra("typeAnswer", 1);
        AnswerErrorQuestionActivityNew empty = start(AnswerErrorQuestionActivityNew.class, random);
        empty.findViewById(R.id.tv_select_question).performClick();
        // Before questions load, the select-question button opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        waitUntil(() -> "获取失败,请刷新重试！".equals(ShadowToast.getTextOfLatestToast()));

        // A minimal two-question bank is stored. With it, a new random screen shows both questions
        // instead of 30.
        SPUtils.put(empty, "responseText", "{\"questions\":[{\"id\":1,\"question\":\"一\",\"options\":[]},"
                + "{\"id\":2,\"question\":\"二\",\"options\":[]}]}");
        assertEquals(2, pagerOf(start(AnswerErrorQuestionActivityNew.class, random)).getAdapter().getCount());

        // Mode 0 asks the server, and the 502 page ends it with the load-failure toast.
        serverReplies(502, ERROR_PAGE);
        start(AnswerErrorQuestionActivityNew.class, new Intent().putExtra("typeAnswer", 0));
        waitUntil(() -> "获取关卡失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void errorBookKeepsEachQuestionsOwnAnswerAndPicks() {
        // The trailing comment gives the book's order, and the page indexes below rely on it: page
        // 1 has four choices, page 2 is true/false and page 3 has five choices.
        main = storeBank("zhangsan"); // error book: 1002 (true/false), 1015 (4 choices), 1038 (true/false), 1063 (5 choices)
        AnswerErrorQuestionActivityNew book = open(R.id.btn_error);
        ViewPager pager = pagerOf(book);
        assertEquals(4, pager.getAdapter().getCount());

        // a pick left on one multiple choice does not count on the other
        swipeTo(pager, 3);
        pick(page(pager, 3), 0);
        swipeTo(pager, 1);
        View multiple = page(pager, 1);
        answer(multiple, true);
        assertEquals(View.GONE, multiple.findViewById(R.id.tv_analysis).getVisibility());

        // the third answered wrong, then the fourth right: the third still shows its wrong pick
        swipeTo(pager, 2);
        QuestionBankBean.Questions third = answer(page(pager, 2), false);
        swipeTo(pager, 3);
        answer(page(pager, 3), true);
        swipeTo(pager, 0);
        swipeTo(pager, 1);
        // For a true/false question, option 0's check flag is the index of the wrong option. If
        // option 0 is right (flag 1), option 1 is wrong; if it is wrong (flag 0), option 0 is.
        assertEquals(R.mipmap.ic_error, mark(page(pager, 2), third.getOptions().get(0).getCheck()));

        // The test waits for running requests before the swap, so that only this answer's request
        // gets the error page.
        requestsDone();
        serverReplies(502, ERROR_PAGE);
        swipeTo(pager, 0);
        answer(page(pager, 0), true);
        waitUntil(() -> "获取数据失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
