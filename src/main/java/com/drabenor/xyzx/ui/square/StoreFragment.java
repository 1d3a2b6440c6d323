/*
 * Shows a store web page in a WebView, with a loading progress bar and pull-to-refresh. initData
 * builds the page address from a stored code, the user's id and the user type, loads it, enables
 * JavaScript and DOM storage, and installs clients for progress updates and link handling. Pulling
 * to refresh runs initData again, which reloads the page and reinstalls the clients.
 */
package com.drabenor.xyzx.ui.square;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;

public class StoreFragment extends BaseFragment {

    /**
     * The base address ends in '?', so the query parameters are appended directly with no
     * separator.
     */
    private static final String STORE_URL = "https://app.backend.example/vdsw_inside/vdcw_inside/#/store?";

    private WebView mWebContainer;
    private ProgressBar mBar;
    /**
     * Set to true once a non-empty stored code is found; nothing in this class sets it back to
     * false.
     */
    private boolean mLastBindInfo = false;
    private SwipeRefreshLayout mSwipe;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frament_store_wb, container, false);
    }

    @Override
    protected void bindViews(View view) {
        findView(view);
    }

    private void findView(View view) {
        mBar = view.findViewById(R.id.web_progress_store);
        mWebContainer = view.findViewById(R.id.store_wb_view);
        mSwipe = view.findViewById(R.id.swipe_refresh);
        // A refresh reruns the whole load and clears the spinner at once, so the indicator does
        // not wait for the page to finish.
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                mSwipe.setRefreshing(false);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Reads the stored code under the key returned by getMoveCodeKey.
        String code = SpUtils.getMoveCarInfo(getActivity(), getMoveCodeKey());
        User user = SpUtils.getInstance().getUser(getContext());
        // userType stays 0 when no user is stored.
        int userType = 0;
        if (user != null) {
            userType = user.getUserType();
        }
        if (!TextUtils.isEmpty(code)) mLastBindInfo = true;
        //需要拼接  code ,userId ,userType
        String webUrl = STORE_URL + "code=" + code + "&userId=" + getUuid() + "&userType=" + userType;
        mWebContainer.loadUrl(STORE_URL + "code=" + code + "&userId=" + getUuid() + "&userType=" + userType);
        L.e("webUrl=" + webUrl);
        WebSettings webSettings = mWebContainer.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mWebContainer.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mBar != null) {
                    // At 100 the bar is hidden; any lower value shows it at that progress, so 40
                    // shows the bar 40 percent filled.
                    if (newProgress == 100) {
                        mBar.setVisibility(View.GONE);
                    } else {
                        mBar.setVisibility(View.VISIBLE);
                        mBar.setProgress(newProgress);
                    }
                }
            }
        });
        mWebContainer.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView rather than passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
