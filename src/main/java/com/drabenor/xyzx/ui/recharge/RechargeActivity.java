/*
 * Hosts the flow-plan recharge web page for the stored device, and holds a Handler that drives
 * in-app payment steps by message code. initViews builds the page URL from the user's uuid, the
 * app language, the HTTP token and the device ICCID, and loads it only when device info is saved.
 * Code 100 closes the loading dialog and runs PayTask.payV2 with payinfo on a worker thread, and
 * that thread posts 200 with a PayResult that picks a success, pending or failure toast. Code 300
 * sends payReq through mWxApi, and code 400 only closes the dialog. onDestroy clears pending
 * messages.
 */
package com.drabenor.xyzx.ui.recharge;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.bean.PayResult;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 流量充值
 */

public class RechargeActivity extends BaseActivity {
    private WebView recharge_web;
    private String iccid;
    private ProgressBar web_progress;
    private Device device;
    public LoadingDialog dialog;



    //微信支付
    private IWXAPI mWxApi;
    private String payinfo;
    private PayReq payReq = new PayReq();
    /**
     * The Handler is bound to the looper of the thread that builds the activity, so every case
     * runs on that thread and can touch the dialog, toasts and activity starts.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    dialog.close();
                    Runnable payRunnable = new Runnable() {//这里注意要放在子线程

                        @Override
                        public void run() {
                            // payV2 blocks until the payment flow returns, which is why it runs on
                            // a worker thread; the true argument asks the SDK to show its own
                            // loading UI.
                            PayTask alipay = new PayTask(RechargeActivity.this);//调用支付接口
                            Map<String, String> result = alipay.payV2(payinfo,true);

                            // The result is posted back through the handler so that case 200 shows
                            // toasts and starts activities on the handler's thread rather than on
                            // the worker.
                            Message msg = new Message();
                            msg.what = 200;
                            msg.obj = new PayResult(result);
                            handler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    break;

                case 200:
                    // Case 100's worker is the sender of message 200, and it always attaches a
                    // PayResult as obj.
                    PayResult payResult = (PayResult) msg.obj;
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Map<String,String> pm = new HashMap<>();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(RechargeActivity.this, getResources().getString(R.string.pay_success),
                                Toast.LENGTH_SHORT).show();

                        // On status 9000 the user goes on to PayFinishActivity, whose button leads
                        // back to MainActivity.
                        startActivity(new Intent(RechargeActivity.this, PayFinishActivity.class));
                        pm.put("type", "alipay success");


                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。

                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Status 8000 shows the pending message; every other status shows the
                            // failure message with the SDK's memo appended.
                            Toast.makeText(RechargeActivity.this,
                                    getResources().getString(R.string.pay_wait), Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(RechargeActivity.this,
                                    getResources().getString(R.string.pay_fail) + payResult.getMemo(), Toast.LENGTH_SHORT).show();

                        }
                        pm.put("type", "alipay error resultStatus=="+resultStatus);

                    }

                    break;
                case 300:
                    //微信支付
                    dialog.close();
                    // payReq is a single field instance, so its fields must be filled before
                    // message 300 is sent.
                    mWxApi.sendReq(payReq);
                    break;

                case 400:
                    dialog.close();
                    break;
            }
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }


    @Override
    protected void initViews() {


        titleView.setText(R.string.activity_recharge);
        recharge_web = findViewById(R.id.recharge_web);
        web_progress = findViewById(R.id.web_progress);

        // When no device info is saved, no URL is loaded and the WebView stays blank.
        device = SpUtils.getInstance().getDeviceInfo(this);
        if (device != null) {
            // The query carries the uuid, a fixed planType of HYFLOW, the app language, the HTTP
            // token and the stored device's ICCID.
            recharge_web.loadUrl("http://app.portal.example/carwalk/flow.html?uuid=" + getUuid()
                    + "&planType=HYFLOW&languageType=" + SpUtils.getInstance().getAppLanguage(this) + "&token="
                    + SpUtils.getHttpToken(this) + "&iccid=" + SpUtils.getInstance().getDeviceInfo(this).getIccid());
        }

        WebSettings webSettings = recharge_web.getSettings();
        //开启javascript
        webSettings.setJavaScriptEnabled(true);
        //开启dom storage功能
        webSettings.setDomStorageEnabled(true);

        recharge_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and shows again on any lower value, so each new navigation
                // brings it back.
                if (newProgress == 100) {
                    web_progress.setVisibility(View.GONE);
                } else {
                    web_progress.setVisibility(View.VISIBLE);
                    web_progress.setProgress(newProgress);

                }
            }
        });

        recharge_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each link in this same WebView and returning true keeps navigation
                // inside the activity instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes all queued messages and callbacks, so a 200 that the payment
            // thread posts late is dropped instead of being handled.
            handler.removeCallbacksAndMessages(null);
        }

    }
}
