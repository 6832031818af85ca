/*
 * Applies one batch of user choices to a SpellCorrector when invoked with it, and kind selects how
 * items is read. Kind 0 treats items as pairs and passes each pair to correct, tagged with the
 * label and "accepted". Any other kind treats items as WordSpans. For these, it looks up a stored
 * entry for each span and records a "pick". For two or more spans it also handles the joined
 * phrase. Every entry found is then applied to the corrector's overlay.
 */
package app.ime.task;

import app.draw.ResultMapper;
import app.draw.TextUtilsKt;
import app.ime.SpellCorrector;
import app.ime.WordEntry;
import app.ime.WordScore;
import app.ime.WordSpan;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SuggestionWriter implements Function1 {
    public final int kind;
    public final ArrayList items;
    public final String label;

    public SuggestionWriter(final ArrayList items, final String label, final int kind) {
        this.kind = kind;
        this.items = items;
        this.label = label;
    }

    @Override
    public final Object invoke(final Object p0) {
        final int kind = this.kind;
        final SpellCorrector corrector = (SpellCorrector) p0;
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(corrector, "it");
                // The pair's first and second values become the first two arguments of correct, in
                // that order.
                for (final Pair pair : (ArrayList<Pair>) this.items) {
                    corrector.correct((String) pair.getFirst(), (String) pair.getSecond(), this.label, "accepted");
                }
                return Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(corrector, "it");
                final ArrayList items = this.items;
                final ArrayList list = new ArrayList();
                for (final Object item : items) {
                    final WordSpan span = (WordSpan) item;
                    // Spans with an empty code or an empty word are dropped. If none remain,
                    // nothing is stored or applied.
                    if (span.code.length() > 0 && span.word.length() > 0) {
                        list.add(item);
                    }
                }
                if (!list.isEmpty()) {
                    final ArrayList list2 = new ArrayList();
                    final Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        final WordSpan span = (WordSpan) iterator.next();
                        final String code = span.code;
                        final String word = span.word;
                        // A null lookup still lets the pick below be stored; only the overlay
                        // update is skipped for that span.
                        final WordEntry entry = corrector.store.lookupFallback(code, word);
                        if (entry != null) {
                            list2.add(entry);
                        }
                        corrector.store.storeEntry("pick", this.label, null, word);
                    }
                    // A single span makes no phrase, so only the per-span work above happens.
                    if (list.size() >= 2) {
                        // Both joins use no separator and a limit of -1, meaning no truncation. By
                        // how they are used below, the first join takes the word role and the
                        // second the code role.
                        final String joinToString = CollectionsKt.joinToString(list, "", "", "", -1, "...", new ResultMapper(7));
                        final String joinToString2 = CollectionsKt.joinToString(list, "", "", "", -1, "...", new ResultMapper(8));
                        // Long phrases are skipped. For example, three two-character words total 6
                        // code points and pass, while seven characters do not.
                        if (TextUtilsKt.countCodePoints(joinToString) <= 6) {
                            final List candidates = corrector.candidateIndex.lookup(joinToString2);
                            // A phrase the index already knows is looked up as a pick, otherwise as a new pair.
                            boolean known = false;
                            if (!candidates.isEmpty()) {
                                final Iterator iterator2 = candidates.iterator();
                                while (iterator2.hasNext()) {
                                    if (((WordScore) iterator2.next()).word.equals(joinToString)) {
                                        known = true;
                                        break;
                                    }
                                }
                            }
                            final WordEntry entry;
                            if (known) {
                                entry = corrector.store.lookupFallback(joinToString2, joinToString);
                            } else {
                                entry = corrector.store.lookupPair(joinToString2, joinToString);
                            }
                            if (entry != null) {
                                list2.add(entry);
                            }
                            corrector.store.storeEntry("phrase", this.label, null, joinToString);
                        }
                    }
                    // Overlay updates run only after every lookup is done: span entries first, in
                    // span order, and the phrase entry last.
                    for (final WordEntry entry : (ArrayList<WordEntry>) list2) {
                        corrector.overlay.applyUpdate(entry);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
