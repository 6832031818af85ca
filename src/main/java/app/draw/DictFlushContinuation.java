/*
 * Coroutine body that calls DictSync.buildConfig and, when that yields a SpellCorrector, hands it
 * to onResult. It always completes with Unit, whatever buildConfig or the callback does.
 */
package app.draw;

import app.ime.SpellCorrector;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class DictFlushContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final /* synthetic */ Function1 onResult;
    public Object result;

    public DictFlushContinuation(Function1 onResult, Continuation continuation) {
        super(2, continuation);
        this.onResult = onResult;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        DictFlushContinuation continuationImpl = (DictFlushContinuation) create(coroutineScope, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The fresh copy runs to completion here and its own return value is ignored.
        continuationImpl.invokeSuspend(unit);
        return unit;
    }

    @Override // suspending.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        TextUtilsKt.throwIfFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.result;
        SpellCorrector buildConfig = DictSync.buildConfig();
        Unit unit = Unit.INSTANCE;
        // A null from buildConfig skips the callback entirely.
        if (buildConfig == null) {
            return unit;
        }
        Function1 callback = this.onResult;
        // A throwing callback is wrapped and discarded, so its error never reaches the caller or
        // the coroutine scope.
        try {
            callback.invoke(buildConfig);
            return unit;
        } catch (Throwable th) {
            TextUtilsKt.wrapFailure(th);
            return unit;
        }
    }

    @Override // suspending.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        DictFlushContinuation continuationImpl = new DictFlushContinuation(onResult, continuation);
        continuationImpl.result = obj;
        return continuationImpl;
    }
}
