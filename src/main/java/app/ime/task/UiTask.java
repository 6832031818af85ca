/*
 * Runnables the input method can post, with the kind fixed at construction. Kind 0 clears a
 * message from the strip and leaves other modes alone. Kind 1 gathers the focused field's text for
 * learning when no composition is active and passes it with the field key to DictSync. Any other
 * kind shows a status text while a recognition job exists.
 */
package app.ime.task;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import app.draw.DictSync;
import app.draw.ForwardAction;
import app.ime.CompositionController;

import com.telrira.typofree.ime.TypoFreeIME;

public final class UiTask implements Runnable {
    public final int kind;
    public final TypoFreeIME ime;

    public UiTask(TypoFreeIME typoFreeIME, int i) {
        this.kind = i;
        this.ime = typoFreeIME;
    }

    @Override
    public final void run() {
        String fieldText = null;
        TypoFreeIME typoFreeIME = this.ime;
        switch (this.kind) {
            case 0:
                {
                    StripView stripView = typoFreeIME.keyboardView;
                    // Only a MessageState is replaced, so a status or model shown in the meantime
                    // is kept.
                    if ((stripView != null ? stripView.getMode() : null) instanceof MessageState) {
                        StripView stripView2 = typoFreeIME.keyboardView;
                        if (stripView2 != null) {
                            stripView2.setMode(IdleState.INSTANCE);
                        }
                    }
                    return;
                }
            case 1:
                if (typoFreeIME.learningEnabled) {
                    InputConnection ic = typoFreeIME.getCurrentInputConnection();
                    if (ic != null) {
                        CompositionController session = typoFreeIME.session;
                        // Field text is sampled only between compositions, so partly composed text
                        // is not sent for learning.
                        if (session == null || !session.isComposing()) {
                            ExtractedTextRequest request = new ExtractedTextRequest();
                            // Asks for at most 2000 characters and 50 lines; both are hints the
                            // editor may ignore.
                            request.hintMaxChars = 2000;
                            request.hintMaxLines = 50;
                            ExtractedText extractedText = ic.getExtractedText(request, 0);
                            CharSequence text;
                            if (extractedText != null && (text = extractedText.text) != null) {
                                fieldText = text.toString();
                            } else {
                                // Falls back to the text around the cursor.
                                CharSequence before = ic.getTextBeforeCursor(2000, 0);
                                if (before != null) {
                                    String beforeText = before.toString();
                                    CharSequence after = ic.getTextAfterCursor(2000, 0);
                                    // Up to 2000 characters on each side; for example "ab" before
                                    // and null after gives "ab".
                                    fieldText = beforeText + String.valueOf(after == null ? "" : after);
                                }
                            }
                            // Launched even when no text was found, in which case fieldText is
                            // null.
                            DictSync.launchInScope(new ForwardAction(typoFreeIME.fieldKey, fieldText, 1));
                        }
                    }
                }
                return;
            default:
                // The status appears only if recognitionJob is still set when this runs on the
                // handler.
                if (typoFreeIME.recognitionJob != null) {
                    StripView stripView = typoFreeIME.keyboardView;
                    if (stripView != null) {
                        stripView.setMode(new StatusState("整理中"));
                    }
                }
                return;
        }
    }
}
