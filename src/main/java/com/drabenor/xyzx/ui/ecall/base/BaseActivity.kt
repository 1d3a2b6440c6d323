/*
 * Base screen that fixes portrait orientation, applies the saved app language and status bar
 * styling, registers itself with AppManager, and ties the coroutine tasks of BaseCoroutineScope to
 * its lifecycle: onResume prunes finished jobs and onDestroy cancels every job. The loading dialog
 * is shown and hidden through launchUI, driven by the counting in BaseCoroutineScope. Taps outside
 * a focused EditText hide the keyboard. startForResultAsync turns a started activity's result into
 * a Deferred: each call takes a fresh request code and parks a CompletableDeferred in
 * requestArray, which onActivityResult completes with the result extras.
 */
package com.drabenor.xyzx.ui.ecall.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v7.app.AppCompatActivity
import android.util.SparseArray
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.content.Intent
import com.drabenor.xyzx.R
import com.drabenor.xyzx.manager.AppManager
import com.drabenor.xyzx.ui.ecall.ui.LoadingDialog
import com.drabenor.xyzx.utils.LocalUtils
import com.drabenor.xyzx.utils.SpUtils
import com.drabenor.xyzx.utils.StatusBarUtils
import java.io.Serializable
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 描述：基类Activity
 *
 */
abstract class BaseActivity : AppCompatActivity(), BaseCoroutineScope {

    /**
     * COMMON_REQUEST_CODE is a mutable counter shared by every instance, so request codes from all
     * screens come from one sequence.
     */
    companion object {
        /**
         * activity返回通用请求码
         */
        var COMMON_REQUEST_CODE = 100

        /**
         * Key under which the started screen must put its Serializable result in the returned
         * extras.
         */
        const val COMMON_KEY = "commonKey"
    }

    /**
     * loading框
     */
    private val loadingDialog by lazy {
        // Lazy, so the dialog is built on first use, after the activity exists.
        LoadingDialog(this)
    }

    /**
     * 禁止手动更改
     */
    override var loadingShowing = false

    override val tasks: MutableList<BaseCoroutineScope.JobWrapper> = mutableListOf()

    /**
     * launchUI uses the default withLoading = false, so these helper jobs never count toward the
     * dialog themselves.
     */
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

    /** Shows the language chosen in LanguageSelectedActivity, as the Java screens' base does. */
    override fun attachBaseContext(newBase: Context) {
        // The context is wrapped before it reaches super, so every resource lookup uses the saved
        // language.
        super.attachBaseContext(LocalUtils.attachBaseContext(newBase, SpUtils.getInstance().getAppLanguage(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        //全部透明
        StatusBarUtils.fullScreenAndTranslateStatusColor(this)
        StatusBarUtils.addStatusViewWithColor(this, R.color.main_stausbar_color)
        setTheme(R.style.AppTheme)
        AppManager.addActivity(this)
    }

    override fun onResume() {
        super.onResume()
        // Drops cancelled and completed wrappers so the task list does not keep growing.
        scopeResume()
    }

    override fun onPause() {
        super.onPause()
        scopePause()
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        // Jobs run in GlobalScope, so only this cancellation stops them when the screen goes away.
        scopeDestroy()
        AppManager.finishActivity(this)
    }

    /**
     * 点击输入框外关闭输入法，可通过覆盖该函数更改默认设置
     */
    open fun isKeyboardAutoDismissEvent(event: MotionEvent): Boolean {
        return true
    }

    /**
     * 点击输入框外关闭输入法
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        //按下位置在当前输入框之外时，清除焦点并隐藏输入法
        if (isKeyboardAutoDismissEvent(event) && event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val outRect = Rect()
                // Global visible rect and rawX/rawY are both screen coordinates, so the comparison
                // is direct.
                view.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    view.clearFocus()
                    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    manager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the tap still reaches whatever was touched.
        return super.dispatchTouchEvent(event)
    }

    val requestArray = SparseArray<CompletableDeferred<Bundle?>>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes with no registered deferred are ignored; a null Intent completes the deferred with
        // null.
        requestArray[requestCode]?.complete(data?.extras)
    }

    /**
     * 启动Activity，并接收返回值
     */
    inline fun <reified T : BaseActivity, reified R : Serializable> startForResultAsync(vararg params: Pair<String, Any>) =
        asyncUI<R?> {
            // Post-increment: the first call uses 100 and leaves 101 for the next.
            val currentRequestCode = COMMON_REQUEST_CODE++
            AnkoInternals.internalStartActivityForResult(this@BaseActivity, T::class.java, currentRequestCode, params)
            // This put and onActivityResult both run on the main thread, and nothing suspends
            // between starting the activity and registering, so the deferred exists before the
            // result can arrive; a missing or wrongly typed value casts to null.
            CompletableDeferred<Bundle?>().also {
                requestArray.put(currentRequestCode, it)
            }.await()?.getSerializable(COMMON_KEY) as? R
        }
}
