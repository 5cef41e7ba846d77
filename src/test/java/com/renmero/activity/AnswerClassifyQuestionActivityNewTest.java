/*
 * Drives the course practice screen from start to finish. openFirstCourse stores the question bank
 * through the main screen, taps the first course in the course tree and one of its dialog buttons,
 * and returns the practice intent that tap records. questionsOf parses that intent's "strJson"
 * extra into the course's questions in pager order. Each test starts practice from the intent and
 * waits for the pager adapter. It answers pages with the inherited answer helper and compares
 * marks, notes, text size, the summary and the saved position with what the question data
 * predicts. The second test waits for running requests, then swaps in an error reply, so its last
 * answer's request fails.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmero.R;
import com.renmero.StudyTestCase;
import com.renmero.bean.QuestionBankBean;
import com.renmero.until.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Course practice. */
public class AnswerClassifyQuestionActivityNewTest extends StudyTestCase {

    /**
     * Reports which drawable resource the option's mark image was created from: its letter, the
     * right mark or the error mark. This is the same lookup as the inherited mark helper.
     */
    private static int icon(View page, int option) {
        RecyclerView options = page.findViewById(R.id.recyclerView);
        ImageView mark = item(options, option).findViewById(R.id.iv_answer_one);
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the index of the first option whose check flag is 1, or -1 if there is none. For a
     * two-option question, 1 - rightOption(q) is the other option: if the right one is 0, the
     * wrong one is 1.
     */
    private static int rightOption(QuestionBankBean.Questions q) {
        for (int i = 0; i < q.getOptions().size(); i++) {
            if (q.getOptions().get(i).getCheck() == 1) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the course tree as qianduoduo, taps the first course and the dialog's button; returns the practice intent. */
    private Intent openFirstCourse(int button) {
        // The course tree reads the stored bank, and without one it only shows a failure toast, so
        // the bank is stored before the tree is set up.
        storeBank("qianduoduo");
        ClassifyTestActivity tree = Robolectric.setupActivity(ClassifyTestActivity.class);
        RecyclerView rows = tree.findViewById(R.id.recyclerView);
        // The tree sets its adapter only after it loads, so a row tapped earlier would not exist.
        waitUntil(() -> rows.getAdapter() != null);
        item(rows, 0).performClick();
        // The tap opens a dialog that asks whether to continue. dialog_sure resumes at the saved
        // position and dialog_cancle starts at question 0, as the course tree test checks.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Robolectric only records the intent here and starts nothing; each caller starts practice
        // itself from this intent.
        return shadowOf(tree).getNextStartedActivity();
    }

    /**
     * A TypeToken is needed because the extra is a JSON array of questions, not a single bean.
     */
    private static List<QuestionBankBean.Questions> questionsOf(Intent open) {
        return new Gson().fromJson(open.getStringExtra("strJson"),
                new TypeToken<List<QuestionBankBean.Questions>>() { }.getType());
    }

    /**
     * Three questions are answered: the first wrong, the second right and one multiple choice
     * wrong. The summary then reports 3 practised, 1 right, 2 wrong and 1 point.
     */
    @Test
    public void marksAnswersShowsNotesSumsUpAndSavesThePosition() {
        Intent open = openFirstCourse(R.id.dialog_sure);
        List<QuestionBankBean.Questions> course = questionsOf(open);

        // The screen is built through a controller so that the test can later run pause, stop and
        // destroy before it reads the saved position.
        ActivityController<AnswerClassifyQuestionActivityNew> controller =
                Robolectric.buildActivity(AnswerClassifyQuestionActivityNew.class, open).setup();
        AnswerClassifyQuestionActivityNew practice = controller.get();
        ViewPager pager = practice.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(course.size(), pager.getAdapter().getCount());
        assertEquals("分类练习", textOf(practice, R.id.tv_title));

        View first = page(pager, 0);
        QuestionBankBean.Questions wrong = answer(first, false);
        assertEquals(R.mipmap.ic_right, icon(first, rightOption(wrong)));
        // This assumes page 0 holds a two-option question, where the option other than the right
        // one gets the error mark after a wrong answer.
        assertEquals(R.mipmap.ic_error, icon(first, 1 - rightOption(wrong)));
        TextView note = first.findViewById(R.id.tv_analysis);
        assertEquals(View.VISIBLE, note.getVisibility());
        // An empty note shows the placeholder text; otherwise the note follows the analysis
        // prefix.
        assertEquals(wrong.getNote().isEmpty() ? "暂无解析！" : "解析：" + wrong.getNote(), note.getText().toString());

        pager.setCurrentItem(1);
        View second = page(pager, 1);
        QuestionBankBean.Questions right = answer(second, true);
        assertEquals(R.mipmap.ic_right, icon(second, rightOption(right)));
        // A right answer moves to the next page after a delay. Idling the main looper for one
        // second lets that happen, so page 1 becomes page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());

        // This finds the first multiple-choice question (type 2). If the course had none, get
        // would throw.
        int multiple = 0;
        while (course.get(multiple).getType() != 2) {
            multiple++;
        }
        pager.setCurrentItem(multiple);
        View choices = page(pager, multiple);
        assertEquals("多选题", ((TextView) choices.findViewById(R.id.tv_singleSelection)).getText().toString());
        // For multiple choice, a wrong answer picks only the first right option and then submits,
        // and that shows the note.
        answer(choices, false);
        assertEquals(View.VISIBLE, choices.findViewById(R.id.tv_analysis).getVisibility());

        TextView question = page(pager, multiple).findViewById(R.id.tv_question);
        // The question text starts at 60 px, and each size button moves it by 2. The page is
        // looked up again after each tap.
        assertEquals(60f, question.getTextSize(), 0.01f);
        practice.findViewById(R.id.iv_change_text_size).performClick();
        assertEquals(62f, ((TextView) page(pager, multiple).findViewById(R.id.tv_question)).getTextSize(), 0.01f);
        practice.findViewById(R.id.iv_change_text_size_).performClick();
        assertEquals(60f, ((TextView) page(pager, multiple).findViewById(R.id.tv_question)).getTextSize(), 0.01f);

        // Back first asks whether to end the session; confirming opens the summary, and confirming
        // that finishes the screen.
        practice.findViewById(R.id.iv_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您要结束本次答题吗？", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        ask.findViewById(R.id.dialog_sure).performClick();
        Dialog sum = ShadowDialog.getLatestDialog();
        assertEquals("本次共练习3题,其中答对1,答错2道，共获取积分1分.",
                ((TextView) sum.findViewById(R.id.dialog_content)).getText().toString());
        sum.findViewById(R.id.dialog_sure).performClick();
        assertTrue(practice.isFinishing());
        // Only after destroy is the position read. It is saved under "course1" and holds the index
        // of the last page shown, the multiple-choice page.
        controller.pause().stop().destroy();
        assertEquals(multiple, SPUtils.get(practice, "course1", -1));
    }

    /**
     * Checks that answers and leftover picks stay with their own question when the pager moves
     * away and back. A failing request after an answer is reported with a toast.
     */
    @Test
    public void eachQuestionKeepsItsOwnAnswerAndPicks() {
        // dialog_cancle starts at question 0, so pager indexes match the course list.
        Intent open = openFirstCourse(R.id.dialog_cancle);
        List<QuestionBankBean.Questions> course = questionsOf(open);
        AnswerClassifyQuestionActivityNew practice = start(AnswerClassifyQuestionActivityNew.class, open);
        ViewPager pager = practice.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);

        // the second question answered wrong, then the first right: the second still shows its wrong pick
        pager.setCurrentItem(1);
        QuestionBankBean.Questions second = answer(page(pager, 1), false);
        pager.setCurrentItem(0);
        answer(page(pager, 0), true);
        // The pager moves page by page out to page 3 and back to page 1. The wrong mark must still
        // be there after page 1 was left.
        swipeTo(pager, 3);
        swipeTo(pager, 1);
        assertEquals(R.mipmap.ic_error, mark(page(pager, 1), 1 - rightOption(second)));

        // a pick left on one multiple choice does not count on another with as many options
        int a = 0;
        while (course.get(a).getType() != 2) {
            a++;
        }
        // b is the next multiple-choice question after a that has as many options, so a pick left
        // at the same index could be mistaken for one of b's. The loop assumes such a question
        // exists.
        int b = a + 1;
        while (course.get(b).getType() != 2 || course.get(b).getOptions().size() != course.get(a).getOptions().size()) {
            b++;
        }
        pager.setCurrentItem(a);
        // Option 0 on a is picked but never submitted.
        pick(page(pager, a), 0);
        pager.setCurrentItem(b);
        View other = page(pager, b);
        answer(other, true);
        // A right answer keeps the note hidden; if a's leftover pick counted here, the answer
        // would be wrong and the note would show.
        assertEquals(View.GONE, other.findViewById(R.id.tv_analysis).getVisibility());

        // Running calls finish first, so that only the next answer's request meets the 502 error
        // page.
        requestsDone();
        serverReplies(502, ERROR_PAGE);
        pager.setCurrentItem(b + 1);
        answer(page(pager, b + 1), true);
        waitUntil(() -> "获取数据失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
