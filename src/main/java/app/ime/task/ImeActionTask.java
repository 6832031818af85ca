/*
 * Turns a strip action code into a call on the input method held as the strip's listener. The code
 * is fixed at construction, but invoke reads the owner's listener afresh on each call, so a
 * listener set or cleared later is seen. Most codes forward straight to one method of the input
 * method or of its composition session. Code 2 checks the current selection and may start an AI
 * rewrite on the input method's main scope.
 */
package app.ime.task;

import android.view.inputmethod.InputConnection;

import app.ai.PinyinAiClient;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.Unit;
import app.draw.SettingsStore;
import app.draw.TextUtilsKt;
import kotlin.jvm.functions.Function0;
import app.ime.CompositionController;
import app.ime.PolishStyle;
import kotlin.text.StringsKt;

import com.telrira.typofree.ime.TypoFreeIME;

/**
 * Runs one strip action selected by its code. Every branch does nothing when the owner has no
 * listener, and every branch returns Unit.
 */
public final class ImeActionTask implements Function0 {
    /**
     * Action code chosen at construction; codes 0 to 8 have their own branches and any other value
     * opens settings.
     */
    public final int action;
    /**
     * Strip whose listener is read on every invoke; a non-null listener must be the input method
     * class, or the cast throws ClassCastException.
     */
    public final StripView owner;

    public ImeActionTask(StripView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Object obj;
        switch (this.action) {
            case 0:
                ImeActionDispatcher apiError = this.owner.listener;
                if (apiError != null) {
                    ((TypoFreeIME) apiError).resetVoiceMode();
                }
                return Unit.INSTANCE;
            case 1:
                ImeActionDispatcher apiError2 = this.owner.listener;
                if (apiError2 != null) {
                    ((TypoFreeIME) apiError2).finishVoiceInput();
                }
                return Unit.INSTANCE;
            case 2:
                ImeActionDispatcher apiError3 = this.owner.listener;
                if (apiError3 != null) {
                    TypoFreeIME typoFreeIME = (TypoFreeIME) apiError3;
                    // Without an AI client the rewrite is skipped and no message is shown.
                    PinyinAiClient pinyinAiClient = typoFreeIME.aiClient;
                    if (pinyinAiClient != null) {
                        InputConnection ic = typoFreeIME.getCurrentInputConnection();
                        if (ic != null) {
                            // Flag 0 asks for the selection as plain text; a null result means
                            // nothing is selected.
                            CharSequence cs = ic.getSelectedText(0);
                            String selected = cs != null ? cs.toString() : null;
                            // An empty message means "do nothing silently".
                            String message = null;
                            // Null, empty or whitespace-only selections get the empty message, so
                            // nothing is shown and no job starts.
                            if (selected == null || selected.length() == 0 || StringsKt.isBlank(selected)) {
                                message = "";
                            } else if (TextUtilsKt.countCodePoints(selected) > 2000) {
                                // More than 2000 code points, for example 2001, yields the
                                // length-limit message; counting code points keeps a surrogate
                                // pair as one.
                                message = "选中的文字太长了，一次最多 2000 字";
                            }
                            // Any non-null message ends the action here; only a null message,
                            // meaning 1 to 2000 code points of non-blank text, goes on to the
                            // rewrite.
                            if (message != null) {
                                if (message.length() > 0) {
                                    typoFreeIME.showMessage(message, false);
                                }
                            } else {
                                SettingsStore settingsStore = typoFreeIME.prefs;
                                // The style is read once, before launch, and handed to the rewrite
                                // job.
                                PolishStyle style = settingsStore.activePolishStyle();
                                StripView stripView = typoFreeIME.keyboardView;
                                if (stripView != null) {
                                    // Polish-selection is switched off and a status text shown
                                    // before the job starts, so the strip reflects the rewrite
                                    // while it runs.
                                    stripView.setSelectionPolishAvailable(false);
                                }
                                StripView stripView2 = typoFreeIME.keyboardView;
                                if (stripView2 != null) {
                                    stripView2.setMode(new StatusState("润色中"));
                                }
                                // The launched job replaces whatever pendingJob held before.
                                typoFreeIME.pendingJob = BuildersKt.launch(typoFreeIME.mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SelectionRewriteJob(typoFreeIME, selected, pinyinAiClient, style, null));
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            case 3:
                obj = this.owner.listener;
                if (obj != null) {
                    TypoFreeIME typoFreeIME2 = (TypoFreeIME) obj;
                    CompositionController obj2 = typoFreeIME2.session;
                    // Any composition in progress is committed first so the typed text stays in
                    // the field when input switches to voice.
                    if (obj2 != null && obj2.isComposing()) {
                        obj2.commitInput();
                    }
                    SettingsStore settingsStore2 = typoFreeIME2.prefs;
                    // apply updates the in-memory preference at once and writes it to storage in
                    // the background.
                    settingsStore2.prefs.edit().putBoolean("voice_input_mode", true).apply();
                    typoFreeIME2.updateViewVisibility();
                }
                return Unit.INSTANCE;
            case 4:
                ImeActionDispatcher apiError4 = this.owner.listener;
                if (apiError4 != null) {
                    ((TypoFreeIME) apiError4).resetPending();
                }
                return Unit.INSTANCE;
            case 5:
                ImeActionDispatcher apiError5 = this.owner.listener;
                if (apiError5 != null) {
                    CompositionController compositionController = ((TypoFreeIME) apiError5).session;
                    if (compositionController != null) {
                        // Code 5 passes a fixed index of 1, independent of the current selection.
                        compositionController.selectCandidate(1);
                    }
                }
                return Unit.INSTANCE;
            case 6:
                ImeActionDispatcher apiError6 = this.owner.listener;
                if (apiError6 != null) {
                    CompositionController compositionController2 = ((TypoFreeIME) apiError6).session;
                    if (compositionController2 != null) {
                        // Codes 6 and 7 move the candidate selection by -1 and +1.
                        compositionController2.moveSelection(-1);
                    }
                }
                return Unit.INSTANCE;
            case 7:
                ImeActionDispatcher apiError7 = this.owner.listener;
                if (apiError7 != null) {
                    CompositionController compositionController3 = ((TypoFreeIME) apiError7).session;
                    if (compositionController3 != null) {
                        compositionController3.moveSelection(1);
                    }
                }
                return Unit.INSTANCE;
            case 8:
                ImeActionDispatcher apiError8 = this.owner.listener;
                if (apiError8 != null) {
                    ((TypoFreeIME) apiError8).startVoiceInput();
                }
                return Unit.INSTANCE;
            default:
                // Any code outside 0 to 8 lands here, so it opens settings instead of failing.
                ImeActionDispatcher apiError9 = this.owner.listener;
                if (apiError9 != null) {
                    ((TypoFreeIME) apiError9).openSettings(false);
                }
                return Unit.INSTANCE;
        }
    }
}
