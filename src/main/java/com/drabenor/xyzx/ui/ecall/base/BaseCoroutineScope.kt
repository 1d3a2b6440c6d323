package com.drabenor.xyzx.ui.ecall.base

import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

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
        // A count of one still dismisses, since the ending task may still count as active.
        if (loadingShowing && tasks.count { it.withLoading && it.job.isActive } <= 1) {
            dismissLoading()
            loadingShowing = false
        }
    }

    fun notifyShowLoading() {
        // Shows only when exactly one loading task is active, the one just added; later tasks
        // reuse the open dialog.
        if (!loadingShowing && tasks.count { it.withLoading && it.job.isActive } == 1) {
            showLoading()
            loadingShowing = true
        }
    }

    fun putTask(task: Job, withLoading: Boolean) {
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
            j.job.cancel(CancellationException("canceled by life circle"))
        }
    }

    fun scopePause() {

    }

    /**
     * Drops finished jobs; otherwise the list only grows.
     */
    fun scopeResume() = tasks.removeAll { it.job.isCancelled || it.job.isCompleted }

    class JobWrapper(val job: Job, val withLoading: Boolean)
}
