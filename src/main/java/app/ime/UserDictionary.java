package app.ime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;

/**
 * In-memory user dictionary: use counts per (keySeq, word) pair, hit counts
 * per correction triple, pinned pairs and an event log.
 */
public final class UserDictionary implements Backend {

    /** Learned entries keyed by (keySeq, word) pair. */
    public final LinkedHashMap<Pair, LearnedWord> entries = new LinkedHashMap<>();

    /** Hit counts keyed by correction triple. */
    public final HashMap<Triple, Integer> pairCounts = new HashMap<>();

    /** (keySeq, word) pairs pinned by [lookupReverse]. */
    public final HashSet<Pair> pinned = new HashSet<>();

    /**
     * Each line reads "original:rewrite>keySeq", with a null rewrite or keySeq written as empty.
     */
    public final ArrayList<String> eventLog = new ArrayList<>();

    /** Entries with fewer hits are left out of [dictionary] and of updates. */
    private static final int THRESHOLD = 2;

    /** Update for a pair whose count reached [THRESHOLD], else null. */
    public static WordEntry createUpdate(String keySeq, String word, int count) {
        // For example, count 2 gives log 3 ≈ 1.10. Counts below 2 return null, which callers must
        // handle.
        return count >= THRESHOLD ? new WordEntry(keySeq, word, Math.log(count + 1.0)) : null;
    }

    /** Scores log(count + 1) of all entries at or above [THRESHOLD], by keySeq and word. */
    @Override
    public final BoostTable dictionary() {
        Map<String, Map<String, Float>> map = new HashMap<>();
        for (LearnedWord entry : this.entries.values()) {
            int count = entry.count;
            if (count >= THRESHOLD) {
                Map<String, Float> words = map.get(entry.keySeq);
                if (words == null) {
                    words = new HashMap<>();
                    map.put(entry.keySeq, words);
                }
                // The double score is narrowed to float here.
                words.put(entry.word, (float) Math.log(count + 1.0));
            }
        }
        return new BoostTable(map);
    }

    /**
     * Each template use adds one to the count, so an update appears only once the pair reaches
     * THRESHOLD.
     */
    @Override public final WordEntry buildFromTemplate(SentencePair rune) { String original = rune.original; String rewrite = rune.rewrite; return createUpdate(original, rewrite, bump(original, rewrite, 1)); }

    /** Exports the entries at or above [THRESHOLD] and all correction counts. */
    @Override
    public final Pair exportAll() {
        ArrayList<LearnedWord> kept = new ArrayList<>();
        for (LearnedWord entry : this.entries.values()) {
            if (entry.count >= THRESHOLD) {
                kept.add(entry);
            }
        }
        ArrayList<UserWord> words = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(kept, 10));
        for (LearnedWord entry : kept) {
            words.add(new UserWord(entry.count, entry.lastUsed, entry.keySeq, entry.word));
        }
        ArrayList<Correction> corrections = new ArrayList<>(this.pairCounts.size());
        for (Map.Entry<Triple, Integer> entry : this.pairCounts.entrySet()) {
            Triple key = entry.getKey();
            int count = entry.getValue();
            corrections.add(new Correction(count, (String) key.getFirst(), (String) key.getSecond(), (String) key.getThird()));
        }
        return new Pair(words, corrections);
    }

    /** All entries, newest use first, each marked whether it is pinned. */
    @Override
    public final ArrayList candidates() {
        Collection<LearnedWord> values = this.entries.values();
        // Kind 0 orders entries by lastUsed, newest first.
        Iterable sorted = CollectionsKt.sortedWith(values, new ScoreComparator(0));
        ArrayList<LearnedWord> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (LearnedWord entry : (Iterable<LearnedWord>) sorted) {
            boolean isPinned = this.pinned.contains(new Pair(entry.keySeq, entry.word));
            list.add(new LearnedWord(entry.keySeq, entry.word, entry.count, entry.lastUsed, isPinned));
        }
        return list;
    }

    /**
     * The floor of THRESHOLD means a single lookup is enough to emit an update.
     */
    @Override public final WordEntry lookupPair(String keySeq, String word) { return createUpdate(keySeq, word, bump(keySeq, word, THRESHOLD)); }

    /**
     * Merges imported words and corrections, keeping the higher counts. Returns
     * updates for words that reach [THRESHOLD] through the merge.
     */
    @Override
    public final ArrayList combineLists(List words, List pairs) {
        ArrayList<WordEntry> updates = new ArrayList<>();
        for (UserWord item : (List<UserWord>) words) {
            // Items with an empty keySeq or word are skipped.
            if (item.keySeq.length() == 0 || item.word.length() == 0) continue;
            LearnedWord known = this.entries.get(new Pair(item.keySeq, item.word));
            int previous = known == null ? 0 : known.count;
            int count = item.frequency;
            // An imported count equal to or below the known one is ignored entirely, and lastUsed
            // stays as it was.
            if (count <= previous) continue;
            String keySeq = item.keySeq;
            String word = item.word;
            Pair key = new Pair(keySeq, word);
            LearnedWord current = this.entries.get(new Pair(keySeq, word));
            long lastUsed = current == null ? 0L : current.lastUsed;
            long max = Math.max(item.timestamp, lastUsed);
            // The stored pinned flag is always false; pins live only in [pinned], which a merge
            // leaves unchanged.
            this.entries.put(key, new LearnedWord(keySeq, word, count, max, false));
            // An update is emitted only when the merge lifts the pair across THRESHOLD. Pairs
            // already above it emit nothing, even if their count grew.
            if (previous < THRESHOLD) {
                WordEntry update = createUpdate(item.keySeq, item.word, item.frequency);
                if (update != null) updates.add(update);
            }
        }
        for (Correction item : (List<Correction>) pairs) {
            // The key parts are ordered (original, wrong, right), as exportAll exports them.
            Triple key = new Triple(item.original, item.wrong, item.right);
            Integer known = this.pairCounts.get(key);
            int count = known == null ? 0 : known;
            // Taking the max rather than the sum means importing the same data twice changes
            // nothing.
            this.pairCounts.put(key, Math.max(count, item.position));
        }
        return updates;
    }

    /** Pins the pair and bumps its count to at least [THRESHOLD]. */
    @Override
    public final WordEntry lookupReverse(String keySeq, String word) {
        this.pinned.add(new Pair(keySeq, word));
        return createUpdate(keySeq, word, bump(keySeq, word, THRESHOLD));
    }

    /**
     * Clears all four stores: entries, correction counts, event log and pins.
     */
    @Override public final void reset() { this.entries.clear(); this.pairCounts.clear(); this.eventLog.clear(); this.pinned.clear(); }

    /** Removes a learned entry and its pin. */

    @Override public final void deleteWord(String keySeq, String word) { this.entries.remove(new Pair(keySeq, word)); this.pinned.remove(new Pair(keySeq, word)); }

    @Override
    public final WordEntry buildFromQuery(CandidateList c) {
        String engineBest = c.engineBest;
        // The first key part is built from c.candidates with a space separator, followed by pinyin and
        // the engine's best candidate.
        Triple key = new Triple(CollectionsKt.joinToString(c.candidates, " ", "", "", -1, "...", null), c.pinyin, engineBest);
        Integer known = this.pairCounts.get(key);
        int count = known == null ? 0 : known;
        // Each query adds one hit for its triple.
        this.pairCounts.put(key, count + 1);
        String keySeq = c.prompt;
        return createUpdate(keySeq, engineBest, bump(keySeq, engineBest, 1));
    }

        @Override public final void storeEntry(String original, String raw, String rewrite, String keySeq) { this.eventLog.add(original + ":" + (rewrite !=null ? rewrite: "") + ">" + (keySeq !=null ? keySeq: "")); }

    @Override public final WordEntry lookupFallback(String keySeq, String word) { return createUpdate(keySeq, word, bump(keySeq, word, 1)); }

        /** Increments the pair's count to at least [floor], stamps its last use in seconds, and returns the new count. */
    public final int bump(String pinyin, String word, int floor) {
        final Pair key = new Pair(pinyin, word);
        LearnedWord existing = entries.get(key);
        // Adds one, then applies the floor. For example, no entry with floor 2 gives 2, while an
        // existing count of 5 with floor 2 gives 6.
        int count = (existing != null ? existing.count : 0) + 1;
        count = Math.max(count, floor);
        // The entry is replaced by a new object, and lastUsed is in seconds. Replacing an existing
        // key keeps its place in the LinkedHashMap order.
        entries.put(key, new LearnedWord(pinyin, word, count, System.currentTimeMillis() / 1000, false));
        return count;
    }

}
