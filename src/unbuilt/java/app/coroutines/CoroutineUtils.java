/*
 * Starts coroutines on their dispatcher with cancellable resumption and reports any startup
 * failure in two ways. Each start method intercepts a continuation and resumes it with Unit; on a
 * throw, resumeWithException fails the completion with the cause and also rethrows it unchecked to
 * the caller.
 */
package app.coroutines;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineUtils {
    public static final void startCoroutineCancellable(Continuation continuation, Continuation fatalCompletion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.constructor_impl(Unit.INSTANCE));
        } catch (Throwable throwable) {
            resumeWithException(fatalCompletion, throwable);
        }
    }

    public static final void startCoroutineWithReceiver(Function2 block, Object receiver, Continuation completion) {
        try {
            // The block is bound to its receiver and completion as a new coroutine before
            // interception.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.constructor_impl(Unit.INSTANCE));
        } catch (Throwable throwable) {
            resumeWithException(completion, throwable);
        }
    }

    private static final void resumeWithException(Continuation completion, Throwable throwable) {
        if (throwable instanceof DispatchException) {
            // A DispatchException is replaced by its cause, so the completion sees the underlying
            // failure.
            throwable = ((DispatchException) throwable).getCause();
        }
        completion.resumeWith(Result.constructor_impl(ResultKt.createFailure(throwable)));
        // sneakyThrow always throws, so this throw only tells the compiler that the method ends
        // here.
        throw CoroutineUtils.<RuntimeException>sneakyThrow(throwable);
    }

    // Rethrows any throwable without declaring it as a checked exception.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
