package app.draw;

import app.ime.Backend;
import app.ime.LearnedWord;
import app.ime.PolishShot;
import app.ime.SpellCorrector;
import app.ime.Syllable;
import app.ime.WordSpan;

import basics.Unit;

import collections.CollectionExtensions;

import com.telrira.typofree.ime.TypoFreeIME;
import com.telrira.typofree.ui.SettingsActivity;

import coroutines.Coroutines;

import functions.Callback;

import runtime.Checks;

import java.util.List;
import java.util.Set;

public final class ResultMapper implements Callback {
    public final int tag;

    public ResultMapper(int tag) {
        this.tag = tag;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.tag) {
            case 0: {
                Backend backend = (Backend) value;
                Checks.checkNotNullParameter(backend, "");
                return backend.getSettings();
            }
            case 1: {
                LearnedWord learnedWord = (LearnedWord) value;
                Checks.checkNotNullParameter(learnedWord, "");
                return learnedWord.word;
            }
            case 2: {
                String text = (String) value;
                Checks.checkNotNullParameter(text, "");
                return text.length() <= 32;
            }
            case 3: {
                ClientDependencies ready = (ClientDependencies) value;
                Checks.checkNotNullParameter(ready, "ready");
                Coroutines.launch(DictSync.scope, new SessionStartTask(ready, null));
                return Unit.INSTANCE;
            }
            case 4: {
                Backend backend = (Backend) value;
                Checks.checkNotNullParameter(backend, "");
                return backend.candidates();
            }
            case 5: {
                Backend backend = (Backend) value;
                Checks.checkNotNullParameter(backend, "");
                backend.reset();
                return Unit.INSTANCE;
            }
            case 6: {
                Syllable syllable = (Syllable) value;
                Checks.checkNotNullParameter(syllable, "");
                String pinyin = syllable.pinyin;
                return pinyin == null ? syllable.code : pinyin;
            }
            case 7: {
                WordSpan span = (WordSpan) value;
                Checks.checkNotNullParameter(span, "");
                return span.word;
            }
            case 8: {
                WordSpan span = (WordSpan) value;
                Checks.checkNotNullParameter(span, "");
                return span.code;
            }
            case 9: {
                SpellCorrector corrector = (SpellCorrector) value;
                int flags = TypoFreeIME.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(corrector, "");
                Set keys = corrector.pending.keySet();
                Checks.checkNotNullExpressionValue(keys, "<get-keys>(...)");
                for (String typo : (List<String>) CollectionExtensions.toList(keys)) {
                    corrector.resolvePending(typo, null, null);
                }
                return Unit.INSTANCE;
            }
            default: {
                PolishShot shot = (PolishShot) value;
                List plans = SettingsActivity.plans;
                Checks.checkNotNullParameter(shot, "");
                return shot.cleanRewrite() + " => " + shot.assistant;
            }
        }
    }
}
