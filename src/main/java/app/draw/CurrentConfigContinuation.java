package app.draw;

import app.ime.Backend;
import coroutines.Continuation;
import functions.Callback;
import functions.Function2;
import runtime.Failure;
import runtime.Unit;
import scope.CoroutineScope;
import suspending.SuspendLambda;

/**
 * Runs the callback against the current DictSync.dictDb and returns its value. Returns null when
 * no backend is set yet or when the callback throws.
 */
public final class CurrentConfigContinuation extends SuspendLambda implements Function2 {
    public Object result;
    public final /* synthetic */ Callback callback;

    public CurrentConfigContinuation(Callback callback, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Unlike the sibling lambdas, this returns the body's result instead of Unit.
        return ((CurrentConfigContinuation) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // suspending.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        TextUtilsKt.throwIfFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.result;
        Backend obj2 = DictSync.dictDb;
        Object obj3 = null;
        if (obj2 != null) {
            Callback callback = this.callback;
            try {
                obj3 = callback.invoke(obj2);
            } catch (Throwable th) {
                obj3 = TextUtilsKt.wrapFailure(th);
            }
            // A failure collapses to null, so callers cannot tell a thrown callback from one that
            // returned null.
            if (obj3 instanceof Failure) {
                obj3 = null;
            }
        }
        return obj3;
    }

    @Override // suspending.SuspendLambda
    public final Continuation create(Continuation continuation, Object obj) {
        CurrentConfigContinuation continuationImpl = new CurrentConfigContinuation(callback, continuation);
        continuationImpl.result = obj;
        return continuationImpl;
    }
}
