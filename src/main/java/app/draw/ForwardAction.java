/*
 * Forwards two stored strings, name and modeArg, to the argument selected by tag. Tag 0 runs a
 * reverse lookup on a Backend and returns its result. Any other tag resolves a pending correction
 * on a SpellCorrector and returns Unit.
 */
package app.draw;

import app.ime.Backend;
import app.ime.SpellCorrector;

import kotlin.Unit;

import com.telrira.typofree.ime.TypoFreeIME;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ForwardAction implements Function1 {
    public final int tag;
    public final String name;
    public final String modeArg;

    public ForwardAction(String name, String modeArg, int tag) {
        this.tag = tag;
        this.name = name;
        this.modeArg = modeArg;
    }

    @Override
    public final Object invoke(Object value) {
        String str = this.modeArg;
        String str2 = this.name;
        switch (this.tag) {
            case 0: {
                Backend backend = (Backend) value;
                Intrinsics.checkNotNullParameter(backend, "");
                return backend.lookupReverse(str2, str);
            }
            default: {
                SpellCorrector corrector = (SpellCorrector) value;
                int flags = TypoFreeIME.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(corrector, "");
                // name is passed as both of the first two arguments, and modeArg goes third.
                corrector.resolvePending(str2, str2, str);
                return Unit.INSTANCE;
            }
        }
    }
}
