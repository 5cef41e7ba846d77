/*
 * Shows a web page in a WebView, built from the stored uid and lkey. onCreate reads both values
 * from SPUtils and builds an "observer_root" JSON request, Base64-encodes it onto API.NORMAL and
 * appends a sign parameter. Links that are followed stay inside the WebView. The hardware back key
 * steps back through page history before leaving the screen, while the back icon calls
 * onBackPressed directly.
 */
package com.renmero.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.R;
import com.renmero.until.Base64Util;
import com.renmero.until.GetJson;
import com.renmero.until.Md5Util;
import com.renmero.until.SPUtils;

public class MoreRanklistInforActivity extends AppCompatActivity {

    private ImageView iv_back;
    private WebView webView;
    /**
     * Read once in onCreate with an empty-string default, so with no saved login the request JSON
     * carries empty values rather than null.
     */
    private String uid;
    private String lkey;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_ranklist_infor);
        StatusBarCompat.setStatusBarColor(MoreRanklistInforActivity.this, 0xff4e7cff, true);
        uid = (String) SPUtils.get(this, "uid", "");
        lkey = (String) SPUtils.get(this, "lkey", "");
        webView = (WebView) findViewById(R.id.webView);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        // Any exception while building or loading the URL is only printed, and the page stays
        // blank; the listeners below are still installed.
        try {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // The request is signed with md5(lowercase(base64 data + key))
            webView.loadUrl(API.NORMAL + Base64Util.GetBase64(GetJson.getJson("observer_root", uid, lkey)) +
                    "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(GetJson.getJson("observer_root", uid, lkey)) + API.ONLY_KEY).toLowerCase()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loading the URL in this same view and returning true keeps every followed link inside
        // this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Acts only on ACTION_DOWN, so one press does not go back twice (once on key-down, once on
        // key-up); with no history it returns false and lets the activity handle the key.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed does not pass through onKeyDown below, so this icon leaves the
                // activity even when the page has history.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reached when the WebView's own key listener did not consume the key; with no history
        // left it falls through to the default handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
