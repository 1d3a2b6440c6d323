/*
 * Lets a screen run coroutines in GlobalScope while tracking each Job in tasks, and keeps one
 * loading dialog up while any task started with withLoading is active. asyncIO, asyncUI and
 * launchUI start a coroutine with a wrapped block and register it through putTask, which may show
 * the dialog; the wrapper's finally calls notifyDismissLoading. The implementer owns tasks and
 * loadingShowing and must call scopeResume and scopeDestroy from its lifecycle.
 */
package com.drabenor.xyzx.ui.ecall.base

import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException
import com.drabenor.xyzx.ui.ecall.extension.reportException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 描述：Activity的协程封装，可管理loading框、协程生命周期
 *
 */
interface BaseCoroutineScope {

    /**
     * 显示加载提示框
     */
    fun showLoading()

    /**
     * 隐藏加载提示框
     */
    fun dismissLoading()

    /**
     * 是否正显示此加载框
     */
    var loadingShowing: Boolean

    /**
     * 任务队列
     */
    val tasks: MutableList<JobWrapper>

    fun notifyDismissLoading() {
        // Called from a finishing task's finally, while that task still counts as active: with
        // loading tasks A and B running, A ending sees 2 and keeps the dialog, and B ending sees 1
        // and dismisses it.
        if (loadingShowing && tasks.count { it.withLoading && it.job.isActive } <= 1) {
            dismissLoading()
            loadingShowing = false
        }
    }

    fun notifyShowLoading() {
        // Equals 1 only when the task just added is the sole active loading task, so later loading
        // tasks leave the open dialog alone.
        if (!loadingShowing && tasks.count { it.withLoading && it.job.isActive } == 1) {
            showLoading()
            loadingShowing = true
        }
    }

    fun putTask(task: Job, withLoading: Boolean) {
        // Added before counting, so the new task is included in notifyShowLoading's count.
        tasks.add(JobWrapper(task, withLoading))
        if (withLoading) {
            notifyShowLoading()
        }
    }

    /**
     * onDestroy
     */
    fun scopeDestroy() {
        for (j in tasks) {
            // Cancelled jobs still run their wrapper's finally, which can close the dialog.
            j.job.cancel(CancellationException("canceled by life circle"))
        }
    }

    fun scopePause() {

    }

    /**
     * Returns whether any wrapper was removed.
     */
    fun scopeResume() = tasks.removeAll { it.job.isCancelled || it.job.isCompleted }

    /**
     * withLoading marks whether the job counts toward the loading dialog.
     */
    class JobWrapper(val job: Job, val withLoading: Boolean)
}

/**
 * 与协程有关的类。
 *
 */
/**
 * 在子线程中执行代码段，并返回一个延迟得到的值。
 */
fun <T> BaseCoroutineScope.asyncIO(
    withLoading: Boolean = false,
    block: suspend CoroutineScope.() -> T
): Deferred<T> {
    val task =
        GlobalScope.async(Dispatchers.IO, block = asyncSurrounded(block,this,withLoading))
    putTask(task, withLoading)
    return task
}

/**
 * 在UI中执行代码段，并返回一个延迟得到的值。
 */
fun <T> BaseCoroutineScope.asyncUI(
    withLoading: Boolean = false,
    block: suspend CoroutineScope.() -> T
): Deferred<T> {
    val task =
        GlobalScope.async(Dispatchers.Main, block = asyncSurrounded(block,this,withLoading))
    putTask(task, withLoading)
    return task
}

/**
 * 在UI线程执行代码段。
 */
fun BaseCoroutineScope.launchUI(
    withLoading: Boolean = false,
    block: suspend CoroutineScope.() -> Unit
): Job {
    val task =
        GlobalScope.launch(Dispatchers.Main, block = launchSurrounded(block,this,withLoading))
    putTask(task, withLoading)
    return task
}

/**
 * 对返回Deferred的代码段进行异常处理，该函数已内嵌入上述基类方法，请勿使用。
 */
@Suppress("DeferredIsResult")
@PublishedApi
internal fun <T> asyncSurrounded(
    block: suspend CoroutineScope.() -> T,
    baseCoroutineScope: BaseCoroutineScope,
    withLoading: Boolean
): suspend CoroutineScope.() -> T {
    return {
        try {
            block()
        } catch (e: Exception) {
            reportException(e)
            e.printStackTrace()
            // Rethrown after reporting, so await on the Deferred throws the same exception.
            throw e
        } finally {
            // This runs on success, failure and cancellation alike; only a loading task's end
            // may close the loading dialog.
            if (withLoading) baseCoroutineScope.notifyDismissLoading()
        }
    }
}

/**
 * 对不返回任何值的代码段进行异常处理，该函数已内嵌入上述基类方法，请勿使用。
 */
@PublishedApi
internal fun launchSurrounded(
    block: suspend CoroutineScope.() -> Unit,
    baseCoroutineScope: BaseCoroutineScope,
    withLoading: Boolean
): suspend CoroutineScope.() -> Unit {
    return {
        try {
            block()
        } catch (e: Exception) {
            // The exception is reported and swallowed, so the Job completes normally instead of
            // failing.
            reportException(e)
            e.printStackTrace()
        } finally {
            // Only a loading task's end may close the loading dialog.
            if (withLoading) baseCoroutineScope.notifyDismissLoading()
        }
    }
}
