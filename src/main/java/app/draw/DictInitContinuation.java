/*
 * Coroutine body that opens the user dictionary and publishes it to DictSync. It tries a
 * WordLearningDatabase on the file userdict.sqlite, falls back to an in-memory UserDictionary when
 * that fails, stores the result as DictSync.dictDb, and then copies the backend's dictionary()
 * snapshot into the overlay holder under that holder's lock.
 */
package app.draw;

import android.content.Context;
import app.ime.Backend;
import app.ime.BoostTable;
import app.ime.DictionarySnapshotHolder;
import app.ime.UserDictionary;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Result;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class DictInitContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final /* synthetic */ Context appContext;
    public Object result;

    public DictInitContinuation(Context context, Continuation continuation) {
        super(2, continuation);
        this.appContext = context;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        DictInitContinuation continuationImpl = (DictInitContinuation) create(coroutineScope, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        continuationImpl.invokeSuspend(unit);
        return unit;
    }

    @Override // suspending.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        TextUtilsKt.throwIfFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.result;
        Context context = this.appContext;
        try {
            // A null context makes this check throw, which lands in the catch and so also selects
            // the in-memory fallback.
            Intrinsics.checkNotNull(context);
            WordLearningDatabase wordLearningDatabase = new WordLearningDatabase(context.getApplicationContext(), "userdict.sqlite", null, 2);
            obj = wordLearningDatabase;
            // Opening the database here means a failure to create or open it is caught now rather
            // than on first use.
            wordLearningDatabase.getWritableDatabase();
        } catch (Throwable th) {
            obj = TextUtilsKt.wrapFailure(th);
        }
        // Fall back to an in-memory dictionary when the database cannot be opened.
        if ((obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null) != null) {
            obj = new UserDictionary();
        }
        DictSync dictSync = DictSync.INSTANCE;
        // Set before the snapshot copy, so dictDb is in place even if dictionary() throws below.
        DictSync.dictDb = (Backend) obj;
        try {
            Backend backend = (Backend) obj;
            final DictionarySnapshotHolder dictionarySnapshotHolder = DictSync.INSTANCE.getOverlayState();
            BoostTable snapshot = backend.dictionary();
            // Locking the holder makes the cache swap a single step for any code that synchronizes
            // on the same holder.
            synchronized (dictionarySnapshotHolder) {
                dictionarySnapshotHolder.cache = snapshot;
            }
        } catch (Throwable th2) {
            // A failing snapshot read is dropped and the holder keeps its previous cache.
            TextUtilsKt.wrapFailure(th2);
        }
        return Unit.INSTANCE;
    }

    @Override // suspending.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        DictInitContinuation continuationImpl = new DictInitContinuation(appContext, continuation);
        continuationImpl.result = obj;
        return continuationImpl;
    }
}
