/*
 * Records one committed text in a SpellCorrector when invoked with that corrector. First, the
 * words that filterNonEnglishWords keeps are added as out-of-vocabulary words. Next, the
 * corrector's counter is advanced and used as a logical clock. Then the committed text is merged
 * into a pending map keyed by signature. The first commit for a signature creates an entry and may
 * evict the entry with the oldest clock value. A repeat commit for the same signature appends to
 * the existing entry and refreshes its clock value.
 */
package app.ime.task;

import app.draw.TextUtilsKt;
import app.ime.CandidateEntry;
import app.ime.PendingCorrection;
import app.ime.PinyinLookup;
import app.ime.SpellCorrector;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CommitCacheUpdater implements Function1 {
    public final String committed;
    public final String signature;
    public final String source;

    public CommitCacheUpdater(final String committed, final String signature, final String source) {
        this.committed = committed;
        this.signature = signature;
        this.source = source;
    }

    @Override
    public final Object invoke(final Object p0) {
        final SpellCorrector corrector = (SpellCorrector) p0;
        Intrinsics.checkNotNullParameter(corrector, "it");
        final String committed = this.committed;
        Intrinsics.checkNotNullParameter(committed, "committed");
        final String signature = this.signature;
        Intrinsics.checkNotNullParameter(signature, "signature");
        final String source = this.source;
        final PinyinLookup tokenizer = corrector.tokenizer;
        // Without a tokenizer, the out-of-vocabulary step is skipped, but the pending map is still
        // updated.
        if (tokenizer != null) {
            corrector.addOutOfVocab(source, TextUtilsKt.filterNonEnglishWords(committed, tokenizer));
        }
        // The counter rises by one on every commit, so a larger timestamp always means a more
        // recent touch.
        corrector.counter += 1L;
        final HashMap pending = corrector.pending;
        final PendingCorrection pendingCorrection = (PendingCorrection) pending.get(signature);
        if (pendingCorrection == null) {
            pending.put(signature, new PendingCorrection(committed, source, new CandidateEntry(signature, committed), corrector.counter));
            // The cap is never below 1, so a maxCandidates of 0 or less still keeps the newest
            // entry. For example, with a cap of 2 and three signatures, the one with the smallest
            // timestamp is removed.
            while (pending.size() > Math.max(1, corrector.maxCandidates)) {
                // Evict the entry with the oldest timestamp.
                final Iterator iterator = pending.entrySet().iterator();
                Object oldest;
                if (!iterator.hasNext()) {
                    oldest = null;
                } else {
                    oldest = iterator.next();
                    if (iterator.hasNext()) {
                        long timestamp = ((PendingCorrection) ((Map.Entry) oldest).getValue()).timestamp;
                        do {
                            final Object next = iterator.next();
                            final long timestamp2 = ((PendingCorrection) ((Map.Entry) next).getValue()).timestamp;
                            // A strict comparison means that, on equal timestamps, the first entry
                            // found in iteration order is the one evicted.
                            if (timestamp > timestamp2) {
                                oldest = next;
                                timestamp = timestamp2;
                            }
                        } while (iterator.hasNext());
                    }
                }
                final Map.Entry entry = (Map.Entry) oldest;
                // An empty map or a null key ends the loop instead of spinning without removing
                // anything.
                if (entry == null) {
                    break;
                }
                final String key = (String) entry.getKey();
                if (key == null) {
                    break;
                }
                pending.remove(key);
            }
        } else {
            // Repeat commits for one signature build up in order. For example, "ab" followed by
            // "c" gives "abc".
            final String merged = pendingCorrection.committed + committed;
            Intrinsics.checkNotNullParameter(merged, "<set-?>");
            pendingCorrection.committed = merged;
            // A null source keeps the previous finalText rather than clearing it.
            pendingCorrection.finalText = source == null ? pendingCorrection.finalText : source;
            pendingCorrection.timestamp = corrector.counter;
        }
        return Unit.INSTANCE;
    }
}
