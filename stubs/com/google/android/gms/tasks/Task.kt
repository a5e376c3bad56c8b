// Stand-in for Google Play services Tasks (not served here): a result that completes once and then calls its listeners.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Completed once by the stand-in that hands it out. Listeners added without an executor run on the
 * main thread: at once when added there to a completed task, otherwise posted to the main looper.
 */
open class Task<TResult> {
    private var complete = false
    private var value: TResult? = null
    private var failure: Exception? = null
    private val waiting = mutableListOf<() -> Unit>()

    val isComplete: Boolean get() = synchronized(this) { complete }

    /** No stand-in task is ever cancelled. */
    val isCanceled: Boolean get() = false

    val exception: Exception? get() = synchronized(this) { failure }

    /** Throws when the task is not complete or failed. */
    @Suppress("UNCHECKED_CAST")
    val result: TResult
        get() = synchronized(this) {
            check(complete) { "Task is not yet complete" }
            // The real Task throws RuntimeExecutionException here; this stub throws a plain
            // RuntimeException around the failure.
            failure?.let { throw RuntimeException(it) }
            value as TResult
        }

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> =
        whenDone(::onMainThread) { if (exception == null) listener.onSuccess(result) }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> =
        whenDone(::onMainThread) { exception?.let { listener.onFailure(it) } }

    /** Never called back: no stand-in task is ever cancelled. */
    fun addOnCanceledListener(@Suppress("UNUSED_PARAMETER") listener: OnCanceledListener): Task<TResult> = this

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TResult>): Task<TResult> =
        whenDone({ executor.execute(it) }) { listener.onComplete(this) }

    /** Ends the task with [result], or as failed when [error] is not null; later calls are ignored. */
    internal fun finish(result: TResult?, error: Exception? = null) {
        val toRun = synchronized(this) {
            if (complete) return
            value = result
            failure = error
            complete = true
            waiting.toList().also { waiting.clear() }
        }
        toRun.forEach { it() }
    }

    private fun whenDone(dispatch: (Runnable) -> Unit, action: () -> Unit): Task<TResult> {
        val call = { dispatch(Runnable(action)) }
        val completeNow = synchronized(this) {
            if (!complete) waiting.add(call)
            complete
        }
        if (completeNow) call()
        return this
    }

    private fun onMainThread(action: Runnable) {
        val main = Looper.getMainLooper()
        if (Looper.myLooper() == main) action.run() else Handler(main).post(action)
    }
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCanceledListener {
    fun onCanceled()
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
