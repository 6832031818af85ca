/*
 * Suppliers the composition session calls to read settings or trigger work on the input method,
 * with the kind fixed at construction. Kind 4 and above posts a UiTask of kind 2 instead of
 * running it inline.
 */
package app.ime.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.telrira.typofree.ime.TypoFreeIME;

public final class ImeSettingsSupplier implements Function0 {
    public final int kind;
    public final TypoFreeIME ime;

    public ImeSettingsSupplier(TypoFreeIME typoFreeIME, int i) {
        this.kind = i;
        this.ime = typoFreeIME;
    }

    @Override
    public final Object invoke() {
        TypoFreeIME typoFreeIME = this.ime;
        switch (this.kind) {
            case 0:
                return typoFreeIME.prefs.activePolishStyle();
            case 1:
                typoFreeIME.finishVoiceInput();
                return Unit.INSTANCE;
            case 2:
                // The default of true makes an unset preference count as on; kind 3 below does the
                // same for completion.
                return typoFreeIME.prefs.prefs.getBoolean("polish_on", true);
            case 3:
                return typoFreeIME.prefs.prefs.getBoolean("completion_on", true);
            default:
                typoFreeIME.mainHandler.post(new UiTask(typoFreeIME, 2));
                return Unit.INSTANCE;
        }
    }
}
