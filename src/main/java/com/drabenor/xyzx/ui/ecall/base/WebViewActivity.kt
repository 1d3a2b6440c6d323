/*
 * Shows a titled web page inside the app. Callers go through start or one of its preset helpers,
 * which put a title and a URL into the launching intent. onCreate reads both back to fill the
 * header and load the page, and the back button just finishes the activity.
 */
package com.drabenor.xyzx.ui.ecall.base

import android.content.Context
import android.os.Bundle
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.store.DeviceStore
import kotlinx.android.synthetic.main.activity_web_view.*
import org.jetbrains.anko.startActivity

/**
 * WebViewActivity
 * 网页页面统一使用此页面(用户协议,关于,救援服务处理流程等...)
 */
class WebViewActivity : BaseActivity() {

    /**
     * Lazy, so the intent is read on first use in onCreate rather than while the activity object
     * is being built; both extras use the private key constants below.
     */
    private val pageTitle by lazy {
        intent.getStringExtra(TITLE)
    }

    private val pageUrl by lazy {
        intent.getStringExtra(URL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        backIv.singleClick {
            finish()
        }

        titleTv.text = pageTitle

        webView.loadUrl(pageUrl)
    }

    companion object {
        private const val TITLE = "title"
        private const val URL = "url"

        /**
         * Every preset helper goes through here, and the two keys must match the ones the lazy
         * properties read back.
         */
        fun start(context: Context, title: String, url: String) {
            context.startActivity<WebViewActivity>(
                TITLE to title,
                URL to url
            )
        }

        fun startAiinCar(context: Context) {
            start(
                context,
                context.getString(R.string.about_aiincar),
                "http://app.service.example/pages/about.html"
            )
        }

        fun startUserAgreement(context: Context) {
            // Devices whose ecall flag is set get the rescue-service version of the agreement
            // page, all others the plain one, both under the same title.
            if (DeviceStore.device.ecall) {
                start(
                    context,
                    context.getString(R.string.user_agreement),
                    "http://app.service.example/pages/user_agreement_ecall.html"
                )
            } else {
                start(
                    context,
                    context.getString(R.string.user_agreement),
                    "http://app.service.example/pages/user_agreement.html"
                )
            }
        }

        /**
         * 救援服务处理流程
         */
        fun startRescueService(context: Context) {
            start(
                context,
                context.getString(R.string.about_rescue_service),
                "http://app.service.example/pages/about_rescue_service.html"
            )
        }
    }
}
