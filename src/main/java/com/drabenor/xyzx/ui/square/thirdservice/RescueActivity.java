/*
 * Shows the rescue-service page by filling in the title and url extras that WebActivity reads.
 */
package com.drabenor.xyzx.ui.square.thirdservice;

import android.os.Bundle;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.recharge.WebActivity;

/**
 * 救援服务：救援服务处理流程页面（the titled web page screen）
 */
public class RescueActivity extends WebActivity {
    private static final String RESCUE_URL = "http://app.service.example/pages/about_rescue_service.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras go onto the launching intent before super.onCreate, so the parent's creation
        // already finds them.
        getIntent().putExtra("title", getString(R.string.about_rescue_service)).putExtra("url", RESCUE_URL);
        super.onCreate(savedInstanceState);
    }
}
