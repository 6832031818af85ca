/*
 * Stateless one-argument mappings chosen by tag, for places that need a Function1. Some cases read
 * from a Backend: exportAll, candidates, or a reset that returns Unit. Others pick fields out of
 * learned words, syllables and word spans, or test a length limit. The rest schedule config work
 * once dependencies are ready, resolve every pending spelling correction, or format a polish shot
 * as text.
 */
package app.draw;

import app.ime.Backend;
import app.ime.LearnedWord;
import app.ime.PolishShot;
import app.ime.SpellCorrector;
import app.ime.Syllable;
import app.ime.WordSpan;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import com.telrira.typofree.ime.TypoFreeIME;
import com.telrira.typofree.ui.SettingsActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Set;

public final class ResultMapper implements Function1 {
    /**
     * Fixed at construction. The argument passed to invoke must have the type that its case casts
     * to.
     */
    public final int tag;

    public ResultMapper(int tag) {
        this.tag = tag;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.tag) {
            case 0: {
                Backend backend = (Backend) value;
                Intrinsics.checkNotNullParameter(backend, "");
                return backend.exportAll();
            }
            case 1: {
                LearnedWord learnedWord = (LearnedWord) value;
                Intrinsics.checkNotNullParameter(learnedWord, "");
                return learnedWord.word;
            }
            case 2: {
                String text = (String) value;
                Intrinsics.checkNotNullParameter(text, "");
                // Accepts strings of at most 32 UTF-16 chars: a length of 32 gives true, 33 gives
                // false.
                return text.length() <= 32;
            }
            case 3: {
                ClientDependencies ready = (ClientDependencies) value;
                Intrinsics.checkNotNullParameter(ready, "ready");
                // launch schedules the work on DictSync.scope and returns at once without waiting
                // for it.
                BuildersKt.launch(DictSync.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ConfigSetContinuation(ready, null));
                return Unit.INSTANCE;
            }
            case 4: {
                Backend backend = (Backend) value;
                Intrinsics.checkNotNullParameter(backend, "");
                return backend.candidates();
            }
            case 5: {
                Backend backend = (Backend) value;
                Intrinsics.checkNotNullParameter(backend, "");
                backend.reset();
                return Unit.INSTANCE;
            }
            case 6: {
                Syllable syllable = (Syllable) value;
                Intrinsics.checkNotNullParameter(syllable, "");
                String pinyin = syllable.pinyin;
                // Falls back to the syllable's code when it has no pinyin.
                return pinyin == null ? syllable.code : pinyin;
            }
            case 7: {
                WordSpan span = (WordSpan) value;
                Intrinsics.checkNotNullParameter(span, "");
                return span.word;
            }
            case 8: {
                WordSpan span = (WordSpan) value;
                Intrinsics.checkNotNullParameter(span, "");
                return span.code;
            }
            case 9: {
                SpellCorrector corrector = (SpellCorrector) value;
                int flags = TypoFreeIME.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(corrector, "");
                Set keys = corrector.pending.keySet();
                Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
                // The keys are copied into a list first, so the loop walks a snapshot even if
                // resolvePending changes the pending map.
                for (String typo : (List<String>) CollectionsKt.toList(keys)) {
                    corrector.resolvePending(typo, null, null);
                }
                return Unit.INSTANCE;
            }
            default: {
                PolishShot shot = (PolishShot) value;
                List plans = SettingsActivity.plans;
                Intrinsics.checkNotNullParameter(shot, "");
                // Formats the text as the cleaned rewrite, then an arrow, then the assistant text.
                return shot.cleanRewrite() + " => " + shot.assistant;
            }
        }
    }
}
