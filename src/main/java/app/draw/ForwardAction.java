package app.draw;

import app.ime.Backend;
import app.ime.SpellCorrector;

import basics.Unit;

import com.telrira.typofree.ime.TypoFreeIME;

import functions.Callback;

import runtime.Checks;

public final class ForwardAction implements Callback {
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
                Checks.checkNotNullParameter(backend, "");
                return backend.lookupReverse(str2, str);
            }
            default: {
                SpellCorrector corrector = (SpellCorrector) value;
                int flags = TypoFreeIME.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(corrector, "");
                corrector.resolvePending(str2, str2, str);
                return Unit.INSTANCE;
            }
        }
    }
}
