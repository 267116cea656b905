/*
 * Creates a coroutine from a suspend function that takes one receiver argument, and fetches the
 * intercepted form of a continuation. Compiled suspend lambdas already extend BaseContinuationImpl
 * and build their own state machine through create. Any other function object is wrapped in a
 * three-state continuation that calls it as a Function2 on its first resume and finishes on its
 * second. The wrapper is a RestrictedContinuationImpl when the completion's context is
 * EmptyCoroutineContext, and a ContinuationImpl carrying that context otherwise. The file-level
 * Suppress makes the internal members of kotlin.coroutines.jvm.internal reachable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Creates a coroutine from this suspend function without intercepting it.
 *
 * Compiled suspend lambdas create their own continuation; any other function is wrapped
 * in a continuation that invokes it with [receiver] on the first resume.
 */
fun <R, T> (suspend (R) -> T).createCoroutineUnintercepted(
        receiver: R,
        completion: Continuation<T>
): Continuation<Unit> {
    // Both branches pass on the completion returned by this hook in place of the original.
    val probeCompletion = probeCoroutineCreated(completion)
    return if (this is BaseContinuationImpl) {
        create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        // The restricted base carries no context of its own, so it is chosen only for an empty
        // context. A ContinuationImpl keeps the context so that intercepted() can look up its
        // interceptor.
        if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                /**
                 * Progress marker: 0 means not started, 1 means the function was called and may
                 * have suspended, and 2 means completed.
                 */
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            0 -> {
                                // The label is set before the call, so a later resume after a
                                // suspension takes branch 1 rather than calling the function
                                // again.
                                label = 1
                                // An exception passed to the first resume is rethrown here, so the
                                // function is never called in that case. Otherwise the call
                                // returns either its value or the suspension marker.
                                result.getOrThrow()
                                (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>)
                                        .invoke(receiver, this)
                            }
                            1 -> {
                                // resumed after the function had suspended
                                label = 2
                                // The second resume carries the suspended function's outcome. It
                                // is returned as the final value, or its exception is thrown.
                                result.getOrThrow()
                            }
                            else -> throw IllegalStateException("This coroutine had already completed")
                        }
            }
        } else {
            // Same state machine as above, but bound to the completion's non-empty context.
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                result.getOrThrow()
                                (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>)
                                        .invoke(receiver, this)
                            }
                            1 -> {
                                // resumed after the function had suspended
                                label = 2
                                result.getOrThrow()
                            }
                            else -> throw IllegalStateException("This coroutine had already completed")
                        }
            }
        }
    }
}

/**
 * Returns the intercepted continuation when this is a [ContinuationImpl],
 * otherwise this continuation itself.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
        (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this
