/*
 * Callable reference that folds several one-argument functions into one class: the constructor
 * stores a kind, and invoke switches on it. Kinds 1 and 2 pass a String to CachedScorer.scoreOf on
 * the bound receiver, kind 0 maps a number to one of two sizes, and other kinds take a Throwable
 * and return Unit. Equality uses name, signature, flags, receiver and owner; toString prefers the
 * reflected callable when it differs from this object.
 */
package app.ime;

import app.draw.Strings;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.FunctionBase;
import kotlin.reflect.KCallable;

/** Function reference whose [kind] selects the wrapped call. */
public final class FunctionReference extends CallableReference implements Function1, FunctionBase, KCallable {
    /**
     * Fixed at construction, so one instance always runs the same branch of invoke.
     */
    public final int kind;
    /**
     * Always 0 here, yet still compared in equals.
     */
    public final int flags;

    @Override
    public final int getArity() { return 1; }
    public FunctionReference(Object object, Class cls, String name, String signature, int kind) {
        super(object, cls, name, signature, false);
        this.kind = kind;
        this.flags = 0;
    }

    /**
     * Returning itself makes toString fall through to its own name-based text.
     */
    protected final KCallable computeReflected() {
        return this;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0: {
                final int v3 = ((Number) p1).intValue();
                // Only values above 12 give 32: 13 gives 32, while 12 and 1 give 16.
                return ((v3 != 1) && (v3 > 12)) ? 32 : 16;
            }

            case 1: {
                final java.lang.String p = (String) p1;
                // receiver is the object bound in the constructor; it must be a CachedScorer or
                // the cast throws ClassCastException.
                return ((CachedScorer) this.receiver).scoreOf(p);
            }

            case 2: {
                final java.lang.String p = (String) p1;
                return ((CachedScorer) this.receiver).scoreOf(p);
            }

            default: {
                // The argument must be a Throwable or the cast throws; the result is Unit either
                // way.
                final java.lang.Throwable e = (Throwable) p1;
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FunctionReference)) {
            if (!(obj instanceof FunctionReference)) {
                return false;
            }
            KCallable e = compute();
            if (e == null) {
                e = computeReflected();
            }
            return obj.equals(e);
        }
        final FunctionReference functionReference = (FunctionReference) obj;
        String name = getName();
        // All five parts must match; receiver is dereferenced, so it must be non-null here.
        if (!name.equals(functionReference.getName()) || !getSignature().equals(functionReference.getSignature()) || flags != functionReference.flags || !receiver.equals(functionReference.receiver) || !getOwner().equals(functionReference.getOwner())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Receiver and flags are left out of the hash; equal references still hash alike, since
        // equals checks a superset of these parts.
        final int ownerAndName = (getOwner().hashCode() * 31) + getName().hashCode();
        return (ownerAndName * 31) + getSignature().hashCode();
    }

    @Override
    public final String toString() {
        // The reflected callable is computed once and kept by compute().
        KCallable e = compute();
        if (e == null) {
            e = computeReflected();
        }
        // When reflection yields another callable, its text is used instead.
        if (e != this) {
            return e.toString();
        }
        final String name = getName();
        if ("<init>".equals(name)) {
            return "constructor (Kotlin reflection is not available)";
        }
        return Strings.concat3("function ", name, " (Kotlin reflection is not available)");
    }
}
