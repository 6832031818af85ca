/*
 * Coroutine body that installs a ClientDependencies bundle as DictSync.session and then calls
 * DictSync.buildConfig, so the rebuild runs after the new bundle is in place.
 */
package app.draw;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ConfigSetContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final /* synthetic */ ClientDependencies service;

    public ConfigSetContinuation(ClientDependencies clientDependencies, Continuation continuation) {
        super(2, continuation);
        this.service = clientDependencies;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Unit unit = Unit.INSTANCE;
        ((ConfigSetContinuation) create(coroutineScope, (Continuation) obj2)).invokeSuspend(unit);
        return unit;
    }

    @Override // suspending.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        TextUtilsKt.throwIfFailure(obj);
        DictSync dictSync = DictSync.INSTANCE;
        // Assigned before buildConfig so that call runs with this bundle already set.
        DictSync.session = service;
        DictSync.buildConfig();
        return Unit.INSTANCE;
    }

    @Override // suspending.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        // Each new instance carries the same captured bundle, so every run installs it.
        return new ConfigSetContinuation(service, continuation);
    }
}
