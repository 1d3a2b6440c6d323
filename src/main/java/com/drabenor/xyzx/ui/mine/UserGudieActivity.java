/*
 * Shows a fixed help page in a WebView with a progress bar. initViews sets the title and finds the
 * views, then loadContent starts the load, disables caching, enables JavaScript and DOM storage,
 * and routes progress updates and link clicks through the two clients.
 */
package com.drabenor.xyzx.ui.mine;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.L;

public class UserGudieActivity extends BaseActivity {
    private static final String TAG = "UserGudieActivity";
    /**
     * Fixed page address, fetched fresh on each visit because the cache mode is LOAD_NO_CACHE.
     */
    private static final String GUDIE_URL = "http://app.vendor.example/api/helpv3.html";
    private WebView mRescure;
    private ProgressBar mBar;

    @Override
    protected void initViews() {
        findView();
        loadContent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_guide_layout;
    }

    private void findView(){

        // Null-checked so that a layout without a title view leaves the title unset instead of
        // crashing.
        if (titleView != null) {
            titleView.setText(getString(R.string.user_guide_in));
        }

        mRescure = findViewById(R.id.web_of_rescure);
        mBar = findViewById(R.id.web_progress_rescure);
    }

    private void loadContent() {

        L.e(TAG, "guide_url="+GUDIE_URL);
        mRescure.loadUrl(GUDIE_URL);
        WebSettings webSettings = mRescure.getSettings();
        // LOAD_NO_CACHE makes the WebView skip its cache and always go to the network.
        mRescure.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // DOM storage lets the page use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);
        mRescure.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. Below 100 the bar is shown with that value, and at
                // 100 it is hidden, so a later navigation shows it again.
                if (mBar != null) {

                    if (newProgress == 100) {
                        mBar.setVisibility(View.GONE);
                    } else {
                        mBar.setVisibility(View.VISIBLE);
                        mBar.setProgress(newProgress);
                    }
                }
            }
        });

        mRescure.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // returning "true" causes the current WebView to abort loading the URL,
                // while returning "false" causes the WebView to continue loading the URL as usual.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
