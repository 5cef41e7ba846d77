/*
 * Tests the course tree built from the stored question bank. Each top row shows a course and its
 * question count, and folder rows expand and collapse their child courses. Tapping a course asks
 * whether to continue, then records a practice intent with the course id and start position. count
 * works out the expected number from the bank loaded by storeBank. The last test edits the stored
 * bank JSON to add a second folder before the tree is built.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmero.R;
import com.renmero.StudyTestCase;
import com.renmero.bean.QuestionBankBean;
import com.renmero.until.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Course tree. */
public class ClassifyTestActivityTest extends StudyTestCase {

    /**
     * Counts questions whose course or course2 equals the id. A question with the id in both
     * fields is counted once, so the total matches what the tree shows.
     */
    private int count(int course) {
        int n = 0;
        for (QuestionBankBean.Questions q : bank.getQuestions()) {
            n += q.getCourse() == course || q.getCourse2() == course ? 1 : 0;
        }
        return n;
    }

    @Test
    public void listsTopCoursesWithCountsAndFoldersExpand() {
        storeBank("zhangsan");
        ClassifyTestActivity tree = Robolectric.setupActivity(ClassifyTestActivity.class);
        RecyclerView rows = tree.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter() != null);
        // There are four top rows: courses 1, 2 and 3, then the 历史 folder at row 3.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("生活常识（" + count(1) + "道题）", text(item(rows, 0), R.id.tv_name));
        assertEquals("法律基础（" + count(3) + "道题）", text(item(rows, 2), R.id.tv_name));

        View folder = item(rows, 3);
        assertEquals("历史", text(folder, R.id.tv_name));
        RecyclerView children = folder.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, children.getVisibility());
        folder.performClick();
        assertEquals(View.VISIBLE, children.getVisibility());
        // Child rows show their label in tv_name_, not tv_name.
        assertEquals("中国近现代史（" + count(6) + "道题）", text(item(children, 1), R.id.tv_name_));
        folder.performClick();
        assertEquals(View.GONE, children.getVisibility());
    }

    @Test
    public void courseAsksToContinueAndOpensAtTheSavedOrFirstQuestion() {
        storeBank("zhangsan");
        // The saved position 4 belongs to course 2, which is on row 1.
        SPUtils.put(RuntimeEnvironment.getApplication(), "course2", 4);
        ClassifyTestActivity tree = Robolectric.setupActivity(ClassifyTestActivity.class);
        RecyclerView rows = tree.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter() != null);

        item(rows, 1).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("继续上次答题？", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        ask.findViewById(R.id.dialog_sure).performClick();
        Intent resume = shadowOf(tree).getNextStartedActivity();
        assertEquals(AnswerClassifyQuestionActivityNew.class.getName(), resume.getComponent().getClassName());
        assertEquals(2, resume.getIntExtra("id", 0));
        assertEquals(4, resume.getIntExtra("location", -1));

        item(rows, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancle).performClick();
        // Cancel starts at question 0 and ignores the saved position.
        assertEquals(0, shadowOf(tree).getNextStartedActivity().getIntExtra("location", -1));

        View folder = item(rows, 3);
        folder.performClick();
        item(folder.findViewById(R.id.recyclerView), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancle).performClick();
        // The folder's first child is course 5.
        assertEquals(5, shadowOf(tree).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void withoutASavedQuestionBankItSaysSoAndEndsItsSpinner() {
        // No bank is stored, so loading fails and the spinner must still hide.
        ClassifyTestActivity tree = Robolectric.setupActivity(ClassifyTestActivity.class);
        waitUntil(() -> "获取题库分类列表失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, tree.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void eachFolderOpensAndClosesByItself() {
        storeBank("zhangsan");
        // a second folder: 地理 (7) holds 中国近现代史 (6)
        JsonObject stored = JsonParser.parseString((String) SPUtils.get(RuntimeEnvironment.getApplication(), "responseText", "")).getAsJsonObject();
        JsonArray courses = stored.getAsJsonArray("courses");
        for (JsonElement course : courses) {
            if (course.getAsJsonObject().get("id").getAsInt() == 6) {
                course.getAsJsonObject().addProperty("parent", 7);
            }
        }
        courses.add(JsonParser.parseString("{\"id\":7,\"name\":\"地理\",\"parent\":0}"));
        // The edited JSON is written back before the tree is created, because the tree reads it at
        // setup.
        SPUtils.put(RuntimeEnvironment.getApplication(), "responseText", stored.toString());
        ClassifyTestActivity tree = Robolectric.setupActivity(ClassifyTestActivity.class);
        RecyclerView rows = tree.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter() != null);
        View history = item(rows, 3), geography = item(rows, 4);
        assertEquals("地理", text(geography, R.id.tv_name));

        // Both folders are opened, then 历史 is closed. 地理 stays open, which shows that each folder
        // keeps its own expanded state.
        history.performClick();
        geography.performClick();
        assertEquals(View.VISIBLE, geography.findViewById(R.id.recyclerView).getVisibility());
        history.performClick();
        assertEquals(View.GONE, history.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, geography.findViewById(R.id.recyclerView).getVisibility());
    }
}
