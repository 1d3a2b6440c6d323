/*
 * Hosts the app's four bottom tabs in a FragmentTabHost built from a list of TabItem entries. The
 * selected tab is restored from and saved to App.getInstance().mCurrentTab, and TabItem.checked is
 * kept in step whenever the tab changes. onCreate may schedule a delayed update check on a
 * main-thread Handler, and onDestroy clears that Handler. onResume cancels the notifications
 * queued in MyReceiver.list, and back presses need a second press within two seconds to leave.
 */
package com.drabenor.xyzx

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentTabHost
import android.support.v7.widget.Toolbar
import com.drabenor.xyzx.bean.TabItem
import com.drabenor.xyzx.jpush.MyReceiver
import com.drabenor.xyzx.manager.update.CheckVersionManager
import com.drabenor.xyzx.ui.RecorderFragmentMain
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.module.main.fragment.MainFragment
import com.drabenor.xyzx.ui.mine.MineFragment
import com.drabenor.xyzx.ui.square.SquareFragment
import com.drabenor.xyzx.utils.L
import com.drabenor.xyzx.utils.SpUtils
import com.drabenor.xyzx.utils.ToastUtils

class MainActivity : BaseActivity() {
    companion object {

        const val KEY_SCAN= 101
        const val MAY_SWITCH_DEVCIE= 102
    }

    /**
     * Starts at 0, so the first back press always shows the toast instead of leaving.
     */
    private var exitTime: Long = 0
    private val REQUEST_PERMISSION_CODE = 1001
    private var itemList: MutableList<TabItem> = mutableListOf()
    private var mTabHost: FragmentTabHost? = null
    /**
     * Bound to the main looper, so the delayed update check runs on the UI thread; onDestroy
     * removes it if it has not fired.
     */
    private val handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initTabData()
        initTabHost()
        // As MainActivityOriginal: the update check runs 5 s after start unless the last refusal
        // is less than a day old (-1: none stored).
        val refused = SpUtils.getAppUpdateRefusedTime(this, "refused_time")
        // The day limit is 86,400,000 ms, which still fits in Int arithmetic before it is compared
        // with the Long difference.
        if (refused == -1L || System.currentTimeMillis() - refused > 24 * 60 * 60 * 1000) {
            handler.postDelayed({ CheckVersionManager().checkAppApdate(this) }, 5000)
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun initTabData() {
        itemList.add(TabItem(R.drawable.icon_video_recored_normal, R.drawable.icon_video_recored_pressed, R.string.intelligence, MainFragment::class.java, this))
        itemList.add(TabItem(R.drawable.icon_dashboard_normal, R.drawable.icon_dashboard_pressed, R.string.main_dashboard, RecorderFragmentMain::class.java, this))
        itemList.add(TabItem(R.drawable.icon_square_normal, R.drawable.icon_square_pressed, R.string.main_square, SquareFragment::class.java, this))
        itemList.add(TabItem(R.drawable.icon_mine_normal, R.drawable.icon_mine_pressed, R.string.main_mine, MineFragment::class.java, this))
    }


    private fun initTabHost() {
        mTabHost = findViewById(android.R.id.tabhost)
        mTabHost?.apply {
            setup(this@MainActivity, supportFragmentManager, android.R.id.tabcontent)
            tabWidget.apply {
                 //设置分割线透明
                    dividerDrawable = null
            }
        }
        // Each tab is tagged with its titleString, the same value the change listener below
        // matches against.
        itemList.forEachIndexed { index, tabItem ->
            kotlin.run {
                mTabHost?.let {
                    it.addTab(it.newTabSpec(tabItem.titleString).setIndicator(tabItem.view)
                            , tabItem.fragmentClass, null)
//                     设置Tab按钮的背景
                    it.tabWidget.getChildAt(index).setBackgroundColor(it.resources.getColor(android.R.color.white))
                    // If mCurrentTab matches no index, no TabItem is marked checked here.
                    if (index == App.getInstance().mCurrentTab) {
                        it.currentTab = index
                        tabItem.checked = true
                    }
                }
            }
        }
        // Checks the tapped tab, unchecks the rest and saves its index. If two titles were equal,
        // both would be checked and the later index saved.
        mTabHost?.setOnTabChangedListener {
            for (i in 0 until itemList.size) {
                val item = itemList[i]
                if (it == item.titleString) {
                    item.checked = true
                    App.getInstance().mCurrentTab = i
                } else {
                    item.checked = false
                }
            }
        }
    }

    fun getToolBar(): Toolbar? {
        return findViewById(R.id.toolbar)
    }

    override fun onResume() {
        super.onResume()
        L.e("Main", "onResume")
        // As MainActivityOriginal: cancels the notifications that MyReceiver recorded, once.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        MyReceiver.list.forEach { notificationManager?.cancel(it) }
        // The list is cleared even when the NotificationManager is null and nothing was cancelled.
        MyReceiver.list.clear()

    }

    override fun onBackPressed() {
        exit()
    }


    private fun exit() {
        // A press more than 2000 ms after the last recorded one only shows the toast and restarts
        // the window. A second press inside it falls through to the default back handling.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.showToast(getString(R.string.quit_our_application))
            exitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Returns null until onCreate has run initTabHost.
     */
    fun getFragmentTabHost(): FragmentTabHost? {
        return mTabHost

    }
}
