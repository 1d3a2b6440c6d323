/*
 * Shows a device-warning web page for either the user's own device or another member's. When the
 * intent carries a VideoContact under "member", the title is that member's base64-decoded username
 * and the URL adds their uuid as owner. Otherwise the title is the stored device's buildModel and
 * only the user's uuid is sent. isMine records which case applies, and pull-to-refresh uses it.
 */
package com.drabenor.xyzx.ui.recorder;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.bean.VideoContact;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.SpUtils;

public class MyDeviceWarningActivity extends BaseActivity {

    private WebView mWebView;
    private SwipeRefreshLayout mSwipe;

    private String mDeviceWarnUrl = "http://app.portal.example/vdsw_inside/aiincar/#/device?";
    /**
     * This stays true unless initViews finds a member extra; the refresh listener reads it to
     * choose between rebuilding the URL and reloading.
     */
    private boolean isMine = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_warning_content;
    }

    @Override
    protected void initViews() {
        mWebView = findViewById(R.id.warning_web);
        mSwipe = findViewById(R.id.swipe_ref);
        WebSettings webSettings = mWebView.getSettings();
        //开启javascript
        webSettings.setJavaScriptEnabled(true);
        //开启dom storage功能
        webSettings.setDomStorageEnabled(true);

        // A non-null member extra switches the page to that member's warnings, and the member's
        // uuid is passed as owner.
        if (getIntent() != null && getIntent().getSerializableExtra("member") != null) {
            VideoContact videoContact = (VideoContact) getIntent().getSerializableExtra("member");
            titleView.setText(EncodeUtils.decodeBase64(videoContact.getUsername()));
            isMine = false;

            mWebView.loadUrl(mDeviceWarnUrl + "uuid=" + getUuid() + "&owner=" + videoContact.getUuid());
        } else {
            // This branch needs saved device info, since it reads buildModel straight from the
            // result.
            Device mDevice = SpUtils.getInstance().getDeviceInfo(this);
            titleView.setText(mDevice.buildModel);
            mWebView.loadUrl(mDeviceWarnUrl + "uuid=" + getUuid());

        }


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing is cleared at once, so the swipe spinner stops without waiting for
                // the page load.
                mSwipe.setRefreshing(false);
                if (isMine) {
                    // For the own device the base URL is loaded afresh, which also leaves any page
                    // reached by a link; for a member, reload repeats whatever page is current.
                    mWebView.loadUrl(mDeviceWarnUrl + "uuid=" + getUuid());
                } else {
                    mWebView.reload();
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
