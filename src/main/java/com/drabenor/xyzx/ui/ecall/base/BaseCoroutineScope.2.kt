package com.drabenor.xyzx.ui.ecall.base

import com.drabenor.xyzx.ui.ecall.extension.reportException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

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
    // The block runs on the IO dispatcher in GlobalScope, so it is not bound to any lifecycle by
    // itself; the task is registered through putTask together with withLoading.
    val task =
        GlobalScope.async(Dispatchers.IO, block = asyncSurrounded(block,this))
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
        GlobalScope.async(Dispatchers.Main, block = asyncSurrounded(block,this))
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
        GlobalScope.launch(Dispatchers.Main, block = launchSurrounded(block,this))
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
    baseCoroutineScope: BaseCoroutineScope
): suspend CoroutineScope.() -> T {
    return {
        try {
            block()
        } catch (e: Exception) {
            reportException(this, e)
            e.printStackTrace()
            // Rethrowing after reporting means await() sees the same exception, not a normal
            // result.
            throw e
        } finally {
            // This runs on success, failure and cancellation alike.
            baseCoroutineScope.dismissLoading()
        }
    }
}

/**
 * 对不返回任何值的代码段进行异常处理，该函数已内嵌入上述基类方法，请勿使用。
 */
@PublishedApi
internal fun launchSurrounded(
    block: suspend CoroutineScope.() -> Unit,
    baseCoroutineScope: BaseCoroutineScope
): suspend CoroutineScope.() -> Unit {
    return {
        try {
            block()
        } catch (e: Exception) {
            // The exception is reported and not rethrown, so the Job completes without it.
            reportException(this, e)
            e.printStackTrace()
        } finally {
            baseCoroutineScope.notifyDismissLoading()
        }
    }
}
