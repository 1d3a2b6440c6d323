/*
 * Shows a general web page whose title and address arrive as the intent extras "title" and "url",
 * with a progress bar tracking the load. Links keep loading in the same WebView, and the bar hides
 * once progress reaches 100.
 */
package com.drabenor.xyzx.ui.recharge;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.umeng.R;
import com.drabenor.xyzx.ui.base.BaseActivity;

public class WebActivity extends BaseActivity {


    private WebView webView;
    private ProgressBar web_progress;


    @Override
    protected int getLayoutId() {
        return com.drabenor.xyzx.R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        // This view id comes from the imported com.umeng.R class, while the layout and
        // progress-bar ids are fully qualified to the app's own R.
        webView = findViewById(R.id.webView);
        web_progress = findViewById(com.drabenor.xyzx.R.id.web_progress);

        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        // Callers supply both extras when they start this activity; the page loads straight from
        // the "url" value.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        //开启javascript
        webSettings.setJavaScriptEnabled(true);
        //开启dom storage功能
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears with progress for each later page load.
                if (newProgress == 100) {
                    web_progress.setVisibility(View.GONE);
                } else {
                    web_progress.setVisibility(View.VISIBLE);
                    web_progress.setProgress(newProgress);

                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reloading the link here and returning true keeps followed links inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
