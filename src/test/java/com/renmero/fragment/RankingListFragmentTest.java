/*
 * Checks the ranking tab for the account lisi. The week list has ten rows numbered from 1, with
 * scores that never rise and a row for this user with score 20. The overall list, under its own
 * title, puts this user first with 200. The more link opens a web page at an address under
 * API.NORMAL, and fetching that page must return a table naming the user. An error page gives a
 * toast through the shared helper.
 */
package com.renmero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.renmero.API;
import com.renmero.AppTestCase;
import com.renmero.MainActivity;
import com.renmero.R;
import com.renmero.activity.MoreRanklistInforActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Rankings and more ranking. */
public class RankingListFragmentTest extends AppTestCase {

    /**
     * Opens the main screen as lisi, selects the ranking tab and idles the main looper so the list
     * request starts.
     */
    private MainActivity rankingTab() {
        MainActivity main = openMain("lisi");
        ((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.rb_ranking_list);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The rows as "rank name level score". */
    private static List<String> rows(ListView list) {
        // Builds each row with no view to reuse and joins its rank, name, level and score with
        // single spaces, so split(" ") can take them apart again.
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.tv_ranking) + " " + text(row, R.id.tv_name) + " " + text(row, R.id.tv_nick)
                    + " " + text(row, R.id.tv_grand));
        }
        return rows;
    }

    /**
     * Each rank must equal its position plus one, and each score, the fourth field, must not
     * exceed the one above it. For example, "2 A 4 60" followed by "3 B 5 40" passes.
     */
    private static void assertRankedByScore(List<String> rows) {
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i).split(" ");
            assertEquals(String.valueOf(i + 1), row[0]);
            if (i > 0) {
                assertTrue(rows.toString(), Integer.parseInt(rows.get(i - 1).split(" ")[3]) >= Integer.parseInt(row[3]));
            }
        }
    }

    @Test
    public void showsTheWeekListThenTheOverallList() {
        MainActivity main = rankingTab();
        ListView list = main.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        List<String> week = rows(list);
        assertEquals(10, week.size());
        assertRankedByScore(week);
        // The week list must include this user's row, ending with level 5 and score 20.
        assertTrue(week.toString(), week.stream().anyMatch(r -> r.endsWith(" 李四同学 5 20")));

        ((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.rb_allRank);
        assertEquals("总排行榜", textOf(main, R.id.tv_title));
        // Switching to the overall list changes the title at once, but the rows are awaited until
        // this user is first with 200.
        waitUntil(() -> rows(list).contains("1 李四同学 5 200"));
        assertRankedByScore(rows(list));
    }

    @Test
    public void moreOpensTheFullRankingPage() throws Exception {
        MainActivity main = rankingTab();
        Intent more = opened(main, R.id.ll_more_information);
        MoreRanklistInforActivity page = start(MoreRanklistInforActivity.class, more);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The web view must have loaded an address that starts with API.NORMAL.
        assertTrue(url, url.startsWith(API.NORMAL));
        // Fetches the same address with java.net.URL and reads the whole body as UTF-8 to check
        // the page's contents.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("总排行榜") && html.contains("<td>李四同学</td>"));
        }
    }

    @Test
    public void errorPageToasts() {
        tabToastsOnAnErrorPage("lisi", R.id.rb_ranking_list);
    }
}
