/*
 * Runs one of six one-argument actions chosen by tag, casting both the argument and the stored
 * payload to the types that case expects. Tags 0 to 2 act on a Backend: they merge two lists
 * carried by a successful result, or delete one or many learned words. Tag 3 turns an edit
 * operation into text. Tag 4 feeds a sound level into a strip view. Any other tag disconnects a
 * stored HTTP connection.
 */
package app.draw;

import app.ime.Backend;
import app.ime.EditOp;
import app.ime.FixedOp;
import app.ime.HanziOp;
import app.ime.LearnedWord;
import app.ime.PinyinSegmenter;
import app.ime.TypoCorrector;
import app.ime.task.StripView;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;

import app.ai.ApiResult.ValueResult;

import com.telrira.typofree.ime.TypoFreeIME;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.net.HttpURLConnection;
import java.util.List;

public final class DeferredAction implements Function1 {
    /**
     * Selects the case in invoke. A tag that does not fit the payload's actual type ends in a
     * ClassCastException.
     */
    public final int tag;
    public final Object payload;

    public DeferredAction(int tag, Object payload) {
        this.tag = tag;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object value) {
        Object payload = this.payload;
        switch (this.tag) {
            case 0: {
                Backend backend = (Backend) value;
                Intrinsics.checkNotNullParameter(backend, "");
                // The payload must be a ValueResult that wraps a Pair of two lists; the lists go
                // to combineLists in pair order.
                Pair lists = (Pair) ((ValueResult) payload).value;
                return backend.combineLists((List) lists.getFirst(), (List) lists.getSecond());
            }
            case 1: {
                Backend backend = (Backend) value;
                Intrinsics.checkNotNullParameter(backend, "");
                // Deletes each word by its key sequence and text. An empty list deletes nothing
                // and still returns Unit.
                for (LearnedWord learnedWord : (List<LearnedWord>) payload) {
                    backend.deleteWord(learnedWord.keySeq, learnedWord.word);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Backend backend = (Backend) value;
                Intrinsics.checkNotNullParameter(backend, "");
                LearnedWord learnedWord = (LearnedWord) payload;
                backend.deleteWord(learnedWord.keySeq, learnedWord.word);
                return Unit.INSTANCE;
            }
            case 3: {
                EditOp op = (EditOp) value;
                Intrinsics.checkNotNullParameter(op, "");
                String text;
                // Fixed ops carry their text directly. Hanzi ops hold codes that the stored
                // segmenter spells out. Any other op type throws.
                if (op instanceof FixedOp) {
                    text = ((FixedOp) op).text;
                } else {
                    if (!(op instanceof HanziOp)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    String codes = ((HanziOp) op).codes;
                    text = TypoCorrector.spellSegments((PinyinSegmenter) payload, codes);
                }
                return text;
            }
            case 4: {
                Float dbA = (Float) value;
                float floatValue = dbA;
                int flags = TypoFreeIME.DEFAULT_FLAGS;
                StripView stripView = (StripView) payload;
                Function1 callback = stripView.getOnLevel();
                if (callback != null) {
                    callback.invoke(dbA);
                }
                // Writes the level at the current index, then advances the index modulo the array
                // length, so the array works as a ring: with 4 slots, index 3 wraps to 0 and the
                // oldest level is overwritten next.
                stripView.getLevels()[stripView.getShifts()] = floatValue;
                stripView.setShifts((stripView.getShifts() + 1) % stripView.getLevels().length);
                stripView.invalidate();
                return Unit.INSTANCE;
            }
            default: {
                // Only a non-null throwable disconnects the connection; a null argument leaves it
                // untouched.
                if ((Throwable) value != null) {
                    ((HttpURLConnection) payload).disconnect();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
