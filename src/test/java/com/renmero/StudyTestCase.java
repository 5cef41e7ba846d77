package com.renmero;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmero.bean.QuestionBankBean;
import com.renmero.until.HttpUtil;
import com.renmero.until.SPUtils;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

/** Study screens read the question bank that the Study tab stores. */
public abstract class StudyTestCase extends AppTestCase {

    protected QuestionBankBean bank;

    /** Logs in and opens the main screen, whose Study tab fetches and stores the bank. */
    protected MainActivity storeBank(String account) {
        MainActivity main = openMain(account);
        bank = new Gson().fromJson((String) SPUtils.get(main, "responseText", ""), QuestionBankBean.class);
        return main;
    }

    protected QuestionBankBean.Questions questionOn(View page) {
        String text = ((TextView) page.findViewById(R.id.tv_question)).getText().toString();
        for (QuestionBankBean.Questions q : bank.getQuestions()) {
            if (q.getQuestion().equals(text)) {
                return q;
            }
        }
        throw new AssertionError("no such question: " + text);
    }

    /**
     * Answers the question on a practice page (options in a list): rightly picks every right
     * option; wrongly picks a wrong one, or for multiple choice only the first right one.
     */
    protected QuestionBankBean.Questions answer(View page, boolean right) {
        QuestionBankBean.Questions q = questionOn(page);
        RecyclerView options = page.findViewById(R.id.recyclerView);
        boolean firstRightPicked = false;
        for (int i = 0; i < q.getOptions().size(); i++) {
            boolean isRight = q.getOptions().get(i).getCheck() == 1;
            boolean pick = q.getType() == 2
                    ? (right ? isRight : isRight && !firstRightPicked)
                    : (right == isRight);
            if (pick) {
                firstRightPicked |= isRight;
                item(options, i).performClick();
                if (q.getType() != 2) {
                    break;
                }
            }
        }
        if (q.getType() == 2) {
            page.findViewById(R.id.tv_submit).performClick();
        }
        return q;
    }

    /** The mark an option of a practice page shows (its letter, ic_right or ic_error). */
    protected static int mark(View page, int option) {
        ImageView mark = item(page.findViewById(R.id.recyclerView), option).findViewById(R.id.iv_answer_one);
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    /** Picks an option of a practice page without submitting it. */
    protected static void pick(View page, int option) {
        item(page.findViewById(R.id.recyclerView), option).performClick();
    }

    /** Swipes page by page to the given question, as a user does. */
    protected static void swipeTo(ViewPager pager, int index) {
        while (pager.getCurrentItem() != index) {
            pager.setCurrentItem(pager.getCurrentItem() + (index > pager.getCurrentItem() ? 1 : -1));
        }
    }

    /** Waits until no request is under way, so that none fails only because the server is swapped. */
    protected static void requestsDone() {
        waitUntil(() -> {
            try {
                Field client = HttpUtil.class.getDeclaredField("client");
                client.setAccessible(true);
                return ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount() == 0;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }
}
