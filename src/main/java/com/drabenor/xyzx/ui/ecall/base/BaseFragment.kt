/*
 * Base Fragment that inflates and initializes its layout once, then reuses that view each time the
 * fragment's view is recreated. It also forwards the fragment's resume, pause and destroy
 * callbacks to BaseCoroutineScope's scope hooks, and shows or hides a single loading dialog
 * through launchUI.
 */
package com.drabenor.xyzx.ui.ecall.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drabenor.xyzx.ui.ecall.ui.LoadingDialog

/**
 * 所有Fragment的基类
 *
 */
abstract class BaseFragment : Fragment(), BaseCoroutineScope {
    /**
     * 当前Fragment持有的布局视图
     */
    var contentView: View? = null

    override var loadingShowing = false

    override val tasks: MutableList<BaseCoroutineScope.JobWrapper> = ArrayList()

    /**
     * Created on first use, so the fragment must be attached then; requireContext throws
     * otherwise.
     */
    private val loadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    override fun showLoading() {
        launchUI {
            loadingDialog.show()
        }
    }

    override fun dismissLoading() {
        launchUI {
            loadingDialog.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // getLayoutView and initView2 run only once per instance, so a fragment coming back from
        // the back stack keeps its view state.
        if (contentView == null) {
            contentView = getLayoutView(inflater, container)
            initView2(contentView!!, savedInstanceState)
        }

        // The cached view may still sit in its previous container, and adding a view that already
        // has a parent throws.
        if (contentView!!.parent != null) {
            (contentView?.parent as ViewGroup).removeView(contentView)
        }

        return contentView
    }

    /**
     * 返回当前视图持有的布局视图。
     */
    abstract fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View

    /**
     * 初始化视图，请注意安全处理`android.support.v4.app`中的Fragment调用该函数时视图还未被初始化的情况。
     */
    protected abstract fun initView2(view: View, savedInstanceState: Bundle?)

    override fun onDestroy() {
        super.onDestroy()
        scopeDestroy()
    }

    override fun onResume() {
        super.onResume()
        scopeResume()
    }

    override fun onPause() {
        super.onPause()
        scopePause()
    }
}
