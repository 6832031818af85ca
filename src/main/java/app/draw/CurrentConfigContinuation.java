/*
 * Coroutine body that applies a caller's callback to DictSync.dictDb and yields the callback's
 * value, or null when no backend is set or the callback throws.
 */
package app.draw;

import app.ime.Backend;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class CurrentConfigContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object result;
    public final /* synthetic */ Function1 callback;

    public CurrentConfigContinuation(Function1 callback, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Unlike the Unit-returning sibling bodies, this returns what invokeSuspend yields, so the
        // callback's value reaches the caller.
        return ((CurrentConfigContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // suspending.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        TextUtilsKt.throwIfFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.result;
        Backend obj2 = DictSync.dictDb;
        Object obj3 = null;
        // DictInitContinuation is what assigns dictDb here; while it is still null the callback is
        // never called and the result is null.
        if (obj2 != null) {
            Function1 callback = this.callback;
            try {
                obj3 = callback.invoke(obj2);
            } catch (Throwable th) {
                obj3 = TextUtilsKt.wrapFailure(th);
            }
            // A thrown error is wrapped as a Result failure and then turned into null, so callers
            // cannot tell a throw from a callback that returned null.
            if (obj3 instanceof Failure) {
                obj3 = null;
            }
        }
        return obj3;
    }

    @Override // suspending.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        CurrentConfigContinuation continuationImpl = new CurrentConfigContinuation(callback, continuation);
        // The scope passed to create is kept in result and read back as the coroutine scope in
        // invokeSuspend.
        continuationImpl.result = obj;
        return continuationImpl;
    }
}
