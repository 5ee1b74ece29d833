package com.socdm.d.adgeneration.adapter.admob

import com.socdm.d.adgeneration.ADGLogger

/**
 * Invokes an AdMob SDK call and converts both a thrown [Exception] and a [LinkageError]
 * into [Result.failure]. [Error]s other than [LinkageError] (such as `OutOfMemoryError`)
 * are not caught.
 */
internal inline fun <T> runCatchingSdk(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Exception) {
        Result.failure(e)
    } catch (e: LinkageError) {
        // LinkageError, such as NoClassDefFoundError, is not an Exception; catching it turns a
        // missing or incompatible AdMob SDK class into a failure.
        Result.failure(e)
    }

/**
 * Runs [block] and, if it throws, logs the failure instead of letting it propagate.
 * [tag] is the calling type and [label] names the call being wrapped.
 */
internal inline fun invokeSafely(
    tag: String,
    label: String,
    block: () -> Unit,
) {
    runCatchingSdk { block() }.onFailure { e ->
        ADGLogger.getInstance().logger.error("$tag: $label threw.", e)
    }
}
