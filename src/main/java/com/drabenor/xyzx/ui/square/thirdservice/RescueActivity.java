package com.drabenor.xyzx.ui.square.thirdservice;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.BaseActivity;

/**
 * 救援服务：救援服务处理流程页面
 */
public class RescueActivity extends BaseActivity {
    private static final String RESCUE_URL = "http://app.service.example/pages/about_rescue_service.html";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rescue;
    }

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.about_rescue_service));
        WebView webView = (WebView) findViewById(R.id.rescue_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(RESCUE_URL);
    }
}
