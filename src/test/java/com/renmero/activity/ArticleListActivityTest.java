/*
 * Tests the article list, the article page and the topic list. articles logs in and waits for the
 * list's adapter. The tests then read cells by position, follow taps through recorded intents, and
 * start the content and topic screens from those intents. Pull-to-refresh is driven by raw touch
 * events. The last test swaps in an error reply and then removes the active network, and expects
 * each load to end with a toast and a hidden progress bar.
 */
package com.renmero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.renmero.API;
import com.renmero.R;
import com.renmero.StudyTestCase;
import com.renmero.until.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Articles, article page, topic. */
public class ArticleListActivityTest extends StudyTestCase {

    /**
     * The list fills asynchronously, so the test waits for its adapter before any cell is read.
     */
    private ArticleListActivity articles() {
        logIn("zhangsan", "123456");
        ArticleListActivity list = Robolectric.setupActivity(ArticleListActivity.class);
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        waitUntil(() -> grid.getAdapter() != null);
        return list;
    }

    private static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Builds a MotionEvent with x fixed at 100, the given y, down time 0 and no meta state, and
     * sends it straight to the view.
     */
    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    @Test
    public void showsTheMainListWithTheTopicsInItsFooterAndRefreshesOnPullDown() {
        ArticleListActivity list = articles();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // There are five items: four articles at 0 to 3 and a footer at 4 that holds the topic
        // list.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("番茄工作法：专注学习的小技巧", name(item(grid, 0)));
        assertEquals("怎样做好读书笔记", name(item(grid, 3)));
        RecyclerView topics = item(grid, 4).findViewById(R.id.recyclerView_special);
        assertEquals(2, topics.getAdapter().getItemCount());
        assertEquals("安全教育专题", ((TextView) item(topics, 0).findViewById(R.id.tv_special_article)).getText().toString());

        // Dragging down by 300 px pulls to refresh. A reload installs a new adapter, so waiting
        // for a different adapter object shows the refresh finished.
        RecyclerView.Adapter before = grid.getAdapter();
        touch(grid, MotionEvent.ACTION_DOWN, 100);
        touch(grid, MotionEvent.ACTION_MOVE, 400);
        touch(grid, MotionEvent.ACTION_UP, 400);
        waitUntil(() -> grid.getAdapter() != before);
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    @Test
    public void musicButtonToggles() {
        ArticleListActivity list = articles();
        // The player is static, so its state is read from the class, not the instance. Each
        // SPUtils default is the opposite of the expected value, so a missing key fails the test.
        assertTrue(ArticleListActivity.player.isPlaying());
        list.findViewById(R.id.fab).performClick();
        assertFalse(ArticleListActivity.player.isPlaying());
        assertFalse((Boolean) SPUtils.get(list, "isPlay", true));
        list.findViewById(R.id.fab).performClick();
        assertTrue(ArticleListActivity.player.isPlaying());
        assertTrue((Boolean) SPUtils.get(list, "isPlay", false));
    }

    @Test
    public void articleOpensItsPageWithStepsOfTextSize() throws Exception {
        ArticleListActivity list = articles();
        item(list.findViewById(R.id.recyclerView), 1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        ArticleContentActivity page = start(ArticleContentActivity.class, open);
        assertEquals("二十四节气的由来", textOf(page, R.id.tv_name));
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(API.SERVER + "articles/2.html", url);
        // Fetches the loaded URL to check that the server really serves this article's text.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("二十四节气"));
        }

        // One step smaller gives SMALLER. Two steps larger then pass the size back through the
        // starting one and on to LARGER.
        page.findViewById(R.id.iv_change_text_size_).performClick();
        assertEquals(WebSettings.TextSize.SMALLER, web.getSettings().getTextSize());
        page.findViewById(R.id.iv_change_text_size).performClick();
        page.findViewById(R.id.iv_change_text_size).performClick();
        assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
    }

    @Test
    public void topicShowsOnlyItsArticles() {
        ArticleListActivity list = articles();
        RecyclerView topics = item(list.findViewById(R.id.recyclerView), 4).findViewById(R.id.recyclerView_special);
        item(topics, 1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        SpecialArticleListActivity topic = start(SpecialArticleListActivity.class, open);
        assertEquals("法治宣传专题", textOf(topic, R.id.tv_title));
        RecyclerView grid = topic.findViewById(R.id.recyclerView);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("认识我国宪法", name(item(grid, 0)));
    }

    /**
     * The toast resets after each check, so the next wait cannot match a toast from the screen
     * before.
     */
    private static void failsWith(Activity screen, String toast) {
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        ShadowToast.reset();
    }

    @Test
    public void anErrorPageOrNoNetworkEndsTheLoadingWithAToast() {
        // The same error page makes both the article list and a topic list stop loading with the
        // same toast.
        serverReplies(502, ERROR_PAGE);
        failsWith(Robolectric.setupActivity(ArticleListActivity.class), "获取关卡失败！请重试！");
        Intent topic = new Intent().putExtra("dir", 1).putExtra("name", "安全教育专题");
        failsWith(start(SpecialArticleListActivity.class, topic), "获取关卡失败！请重试！");
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the topic screen shows the network toast instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        failsWith(start(SpecialArticleListActivity.class, topic), "检查网络设置！");
    }
}
