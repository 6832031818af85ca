/*
 * Holds a BoostTable snapshot in a volatile field and changes it only by copy-on-write: each
 * method copies the outer map and the one inner word map it touches, then publishes a new
 * BoostTable. Readers thus see the old or the new table whole, while synchronized serializes
 * writers. Both methods need cache set beforehand.
 */
package app.ime;

import java.util.HashMap;
import java.util.Map;
import kotlin.collections.MapsKt;

public final class DictionarySnapshotHolder {
    public volatile BoostTable cache;

    /** Replaces the snapshot with a copy holding [update]'s score. */
    public final synchronized void applyUpdate(WordEntry update) {
        HashMap next = new HashMap<>((Map) cache.source);
        Map words = (Map) next.get(update.keySeq);
        // A missing keySeq starts from an empty word map; an existing inner map is copied, not
        // changed, since the old snapshot may still be read.
        HashMap builder = new HashMap<>(words != null ? words : (Map) MapsKt.emptyMap());
        // The score is narrowed to float before storing.
        builder.put(update.word, (float) update.score);
        next.put(update.keySeq, builder);
        cache = new BoostTable(next);
    }

    /** Replaces the snapshot with a copy without [word] under [keySeq]. */
    public final synchronized void removeWord(String keySeq, String word) {
        Map words = (Map) ((Map) cache.source).get(keySeq);
        // Unknown keySeq: the snapshot stays as it is and nothing is copied.
        if (words == null) return;
        HashMap next = new HashMap<>((Map) cache.source);
        HashMap builder = new HashMap<>(words);
        builder.remove(word);
        // Removing the last word drops the keySeq itself, so no empty inner map is left behind.
        if (builder.isEmpty()) {
            next.remove(keySeq);
        } else {
            next.put(keySeq, builder);
        }
        cache = new BoostTable(next);
    }
}
