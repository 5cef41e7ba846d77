/*
 * Checks, after storeBank for the account zhangsan, that the stored bank holds at least 60
 * questions and that its first course is named 生活常识. It also checks that each Study tab button
 * starts its screen. The random and error buttons are told apart by the typeAnswer extra, 1 and 0.
 * That extra is read with -1 as default, so a missing extra fails the check.
 */
package com.renmero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renmero.MainActivity;
import com.renmero.R;
import com.renmero.StudyTestCase;
import com.renmero.activity.AnswerErrorQuestionActivityNew;
import com.renmero.activity.ArticleListActivity;
import com.renmero.activity.ClassifyTestActivity;
import com.renmero.activity.TestListActiivty2;

import org.junit.Test;

/** Question bank, and the Study tab's buttons. */
public class StudyFragmentTest extends StudyTestCase {

    @Test
    public void storesTheQuestionBankFromTheServer() {
        storeBank("zhangsan");
        assertTrue(bank.getQuestions().size() >= 60);
        assertEquals("生活常识", bank.getCourses().get(0).getName());
    }

    @Test
    public void buttonsOpenTheStudyScreens() {
        MainActivity main = storeBank("zhangsan");
        assertOpens(ArticleListActivity.class, main, R.id.btn_article);
        assertOpens(ClassifyTestActivity.class, main, R.id.btn_classify);
        assertOpens(TestListActiivty2.class, main, R.id.btn_test);
        Intent random = opened(main, R.id.btn_random);
        assertEquals(AnswerErrorQuestionActivityNew.class.getName(), random.getComponent().getClassName());
        assertEquals(1, random.getIntExtra("typeAnswer", -1));
        // For the error button only the extra is checked; its target class is not asserted here.
        assertEquals(0, opened(main, R.id.btn_error).getIntExtra("typeAnswer", -1));
    }
}
