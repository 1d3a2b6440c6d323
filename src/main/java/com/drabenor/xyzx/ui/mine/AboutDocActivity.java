package com.drabenor.xyzx.ui.mine;

import android.os.Bundle;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.recharge.WebActivity;

/**
 * The mine tab's "about" row: the about web page (the one the e-call WebViewActivity names) in the
 * titled web page screen.
 */
public class AboutDocActivity extends WebActivity {
    static final String ABOUT_URL = "http://app.service.example/pages/about.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getString(R.string.about_aiincar)).putExtra("url", ABOUT_URL);
        super.onCreate(savedInstanceState);
    }
}
