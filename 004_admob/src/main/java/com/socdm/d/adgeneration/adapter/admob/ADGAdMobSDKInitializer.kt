package com.socdm.d.adgeneration.adapter.admob

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.socdm.d.adgeneration.ADGLogger

/**
 * Shared, idempotent initialization for the Google Mobile Ads SDK.
 *
 * All concurrent callers share a single [MobileAds.initialize] call, and every
 * pending completion is notified of the result.
 */
internal class ADGAdMobSDKInitializer {

    companion object {
        val shared = ADGAdMobSDKInitializer()
    }

    private var initialized = false
    private var initializing = false

    private val pendingCompletions = mutableListOf<(Throwable?) -> Unit>()
    private val lock = Any()

    /**
     * Ensures the Google Mobile Ads SDK is initialized, returning a cancellation closure.
     * `MobileAds.initialize` is only called by the first caller; later callers join the
     * in-flight initialization.
     *
     * [completion] receives `null` once the SDK is initialized, or the [Throwable] thrown by
     * `MobileAds.initialize`.
     *
     * If the SDK is already initialized, [completion] is invoked immediately and the returned
     * closure is a no-operation. Otherwise the returned closure removes this caller's
     * [completion] from the pending completions.
     */
    internal fun initializeIfNeeded(
        context: Context,
        completion: (Throwable?) -> Unit,
    ): () -> Unit {
        // Decided under the lock but acted on after it, so neither the completion nor
        // MobileAds.initialize runs while the lock is held.
        val alreadyInitialized: Boolean
        val joinInFlight: Boolean
        synchronized(lock) {
            if (initialized) {
                alreadyInitialized = true
                joinInFlight = false
            } else {
                alreadyInitialized = false
                // Registered before the lock is released, so the drain by whichever caller started
                // initialization always includes it.
                pendingCompletions.add(completion)
                joinInFlight = initializing
                // Only the caller that flips initializing from false calls MobileAds.initialize; a
                // failed drain resets it, so a later caller retries.
                if (!joinInFlight) initializing = true
            }
        }

        if (alreadyInitialized) {
            invokeCompletionSafely(completion, null, "alreadyInitialized")
            return {}
        }

        // Cancelling only stops this caller's notification; an in-flight initialization still
        // runs.
        val cancelCompletion = { removeCompletion(completion) }

        if (!joinInFlight) {
            var completedSynchronously = false
            runCatchingSdk {
                MobileAds.initialize(context) {
                    // Set when the listener runs before initialize returns, so a throw after that
                    // does not drain a second time with an error.
                    completedSynchronously = true
                    drainPendingCompletions(succeeded = true, error = null)
                }
            }.onFailure { e ->
                if (completedSynchronously) {
                    // The completions were already drained by the listener, so only log.
                    ADGLogger.getInstance().logger.error(
                        "ADGAdMobSDKInitializer: initializeIfNeeded threw after completing synchronously.", e,
                    )
                } else {
                    drainPendingCompletions(succeeded = false, error = e)
                }
            }
        }

        return cancelCompletion
    }

    /**
     * Marks initialization as finished, recording success if [succeeded], and notifies every
     * pending completion with [error]. The completions are invoked outside the lock.
     */
    private fun drainPendingCompletions(
        succeeded: Boolean,
        error: Throwable?,
    ) {
        val completions =
            synchronized(lock) {
                if (succeeded) initialized = true
                initializing = false
                // Snapshot and clear in one critical section, so each completion is notified at
                // most once.
                pendingCompletions.toList().also { pendingCompletions.clear() }
            }

        completions.forEach { invokeCompletionSafely(it, error, "drainPendingCompletions") }
    }

    /**
     * Removes [completion] from the completions awaiting the SDK's initialization result, so the
     * caller is not notified. Completions already drained are unaffected.
     */
    private fun removeCompletion(completion: (Throwable?) -> Unit) {
        // Removes one equal entry; does nothing once the completion has been drained.
        synchronized(lock) { pendingCompletions.remove(completion) }
    }

    /**
     * Calls a single caller's [completion], isolating it from the others: a throwing completion
     * is logged instead of escaping. [stage] identifies the call site in the log.
     */
    private fun invokeCompletionSafely(
        completion: (Throwable?) -> Unit,
        error: Throwable?,
        stage: String,
    ) {
        runCatchingSdk { completion(error) }.onFailure { e ->
            ADGLogger.getInstance().logger.error(
                "ADGAdMobSDKInitializer: a completion ($stage) threw.", e,
            )
        }
    }
}
