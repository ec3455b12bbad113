package util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * kotlinx.coroutines' launch and cancel for the Java callers, which cannot call launch's default
 * arguments. defaults is launch's default mask: bit 1 set means no context is given.
 */
object CoroutineHelpers {

    @JvmStatic
    fun launchJob(
        scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Unit, defaults: Int
    ): Job = scope.launch(if (defaults and 1 != 0) EmptyCoroutineContext else context!!, block = block)

    @JvmStatic
    fun cancelJob(job: Job) = job.cancel()
}
