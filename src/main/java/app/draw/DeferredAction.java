package app.draw;

import app.ime.Backend;
import app.ime.EditOp;
import app.ime.FixedOp;
import app.ime.HanziOp;
import app.ime.LearnedWord;
import app.ime.PinyinSegmenter;
import app.ime.TypoCorrector;
import app.ime.task.StripView;

import basics.NoWhenBranchError;
import basics.Pair;
import basics.Unit;

import cache.CachedResult;

import com.telrira.typofree.ime.TypoFreeIME;

import functions.Callback;

import runtime.Checks;

import java.net.HttpURLConnection;
import java.util.List;

public final class DeferredAction implements Callback {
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
                Checks.checkNotNullParameter(backend, "");
                Pair lists = (Pair) ((CachedResult) payload).value;
                return backend.combineLists((List) lists.first, (List) lists.second);
            }
            case 1: {
                Backend backend = (Backend) value;
                Checks.checkNotNullParameter(backend, "");
                for (LearnedWord learnedWord : (List<LearnedWord>) payload) {
                    backend.storeLearned(learnedWord.keySeq, learnedWord.word);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Backend backend = (Backend) value;
                Checks.checkNotNullParameter(backend, "");
                LearnedWord learnedWord = (LearnedWord) payload;
                backend.storeLearned(learnedWord.keySeq, learnedWord.word);
                return Unit.INSTANCE;
            }
            case 3: {
                EditOp op = (EditOp) value;
                Checks.checkNotNullParameter(op, "");
                String text;
                if (op instanceof FixedOp) {
                    text = ((FixedOp) op).text;
                } else {
                    if (!(op instanceof HanziOp)) {
                        throw new NoWhenBranchError();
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
                Callback callback = stripView.onLevel;
                if (callback != null) {
                    callback.invoke(dbA);
                }
                stripView.levels[stripView.scrollOffset] = floatValue;
                stripView.scrollOffset = (stripView.scrollOffset + 1) % stripView.levels.length;
                stripView.invalidate();
                return Unit.INSTANCE;
            }
            default: {
                if ((Throwable) value != null) {
                    ((HttpURLConnection) payload).disconnect();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
