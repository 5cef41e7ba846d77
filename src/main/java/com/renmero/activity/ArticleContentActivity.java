/*
 * Shows one article page in a WebView loaded from API.SERVER plus the textUrl extra, with the name
 * extra as its title. Back steps through the WebView history before leaving, and two buttons move
 * a level from 0 to 4 that maps to WebView text sizes from largest to smallest. The isPause and
 * isHome flags pause ArticleListActivity's music player when the screen is left and restart it on
 * return, checking the player for null first.
 */
package com.renmero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.renmero.API;
import com.renmero.R;
import com.renmero.until.L;
import com.renmero.until.SPUtils;

/**
 * 文章详细内容
 *
 */
public class ArticleContentActivity extends Activity {
    private ImageView iv_back;
    private WebView webView;
    private String textUrl;
    private int mCurrentItem = 2;//当前文字大小选项
    private String name;
    private TextView tv_name;
    /**
     * Text size level from 0 (largest) to 4 (smallest); 2 means normal.
     */
    private int textSizeLevel = 2;
    private ImageView iv_change_text_size_;
    private ImageView iv_change_text_size;
    String url = "file:///android_asset/lianjiezilv.pdf.html";

    /**
     * While true, onPause and onStop pause the shared player and mark isHome; the back paths set
     * it false so leaving does not pause the music.
     */
    private boolean isPause = true;
    private boolean isHome = false;
    private int mCurrentChooseItem;//弹出框选项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_content);
        StatusBarCompat.setStatusBarColor(this, -11633409, true);


        textUrl = getIntent().getStringExtra("textUrl");
        name = getIntent().getStringExtra("name");
        L.d("name", name + ">>>>>>>>>>>>>>>>>>>");
        webView = (WebView) findViewById(R.id.webView);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_change_text_size = (ImageView) findViewById(R.id.iv_change_text_size);
        iv_change_text_size_ = (ImageView) findViewById(R.id.iv_change_text_size_);
        tv_name.setText(name);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        try {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // textUrl is taken from the intent and added to the server base address as it is.
            webView.loadUrl(API.SERVER + textUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        /**
         *
         * onKey(View v, int keyCode, KeyEvent event) 作用：监听物理按键的事件
         * keyCode:代表按键的code event:具体的事件 如果点击的是返回按钮且网页可后退，则返回true
         * 否则交给父类处理，这样可以避免在返回上一页时一下子结束整个应用退出。
         */
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes a back press only when the page has history; otherwise the key passes
                // on to the activity.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)) { // 表示按返回键
                    if (webView.canGoBack()) { // 表示按返回键时的操作
                        webView.goBack(); // 后退
                        return true; // 已处理
                    }
                }
                return false;
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isPause is cleared after onBackPressed returns but before onPause runs, so the
                // music keeps playing as the screen closes.
                onBackPressed();
                isPause = false;

            }
        });
        setOnClicKListener();

    }

    /**
     * 设置点击事件
     */
    private void setOnClicKListener() {

        iv_change_text_size_.setOnClickListener(new View.OnClickListener() {// 文字减小

            @Override
            public void onClick(View v) {

                // Steps toward smaller text and stops at 4: from 2 one press gives SMALLER, a
                // second gives SMALLEST, and further presses stay there.
                if (textSizeLevel < 4) {
                    textSizeLevel = textSizeLevel + 1;

                }
                if (textSizeLevel <= 4) {
                    changeTextSize(textSizeLevel);
                }

            }
        });
        iv_change_text_size.setOnClickListener(new View.OnClickListener() {// 文字加大

            @Override
            public void onClick(View v) {
                // Steps toward larger text and stops at 0: from 2 two presses reach LARGEST.
                if (textSizeLevel > 0) {
                    textSizeLevel = textSizeLevel - 1;
                }
                if (textSizeLevel >= 0) {
                    changeTextSize(textSizeLevel);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ifBack = false;
        // 表示按返回键 时的操作

        // KeyEvent.KEYCODE_BACK:返回键的keyCode
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // 后退
            ifBack = true;
        } else {
            ifBack = super.onKeyDown(keyCode, event);
            // Clearing isPause here means leaving through this path keeps the music playing.
            isPause = false;
        }

        return ifBack;
    }

    @Override
    protected void onStart() {
        if (isHome) {
            // ArticleListActivity.player is checked for null before use, since this screen may run
            // without that player having been set.
            if (ArticleListActivity.player != null && (boolean) SPUtils.get(ArticleContentActivity.this, "isPlay", true)) {
                ArticleListActivity.player.start();
            }
        }
        isHome = false;
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (isHome) {
            if (ArticleListActivity.player != null && (boolean) SPUtils.get(ArticleContentActivity.this, "isPlay", true)) {
                ArticleListActivity.player.start();
            }
        }
        isHome = false;
        super.onResume();
    }


    @Override
    protected void onPause() {
        if (isPause) {
            if (ArticleListActivity.player != null) {
                ArticleListActivity.player.pause();
            }
            isPause = true;
            isHome = true;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (isPause) {
            if (ArticleListActivity.player != null) {
                ArticleListActivity.player.pause();
            }
            isPause = true;
            isHome = true;
        }
        super.onStop();
    }

    /**
     * 改变WebView中文字大小
     */
    private void changeTextSize(int level) {
        WebSettings settings = webView.getSettings();

        // Levels 0 to 4 map to LARGEST, LARGER, NORMAL, SMALLER and SMALLEST; any other value
        // leaves the size unchanged.
        if (level == 0) {
            settings.setTextSize(WebSettings.TextSize.LARGEST);
        } else if (level == 1) {
            settings.setTextSize(WebSettings.TextSize.LARGER);
        } else if (level == 2) {
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        } else if (level == 3) {
            settings.setTextSize(WebSettings.TextSize.SMALLER);
        } else if (level == 4) {
            settings.setTextSize(WebSettings.TextSize.SMALLEST);
        }

    }

}
