/*
 * Learns from the gap between a committed text and the text finally kept. correct first sends
 * words from the final text that are not matched by tokens of the committed text to addOutOfVocab.
 * It then diffs the two texts code point by code point with Myers' algorithm and rejects diffs
 * that rewrite too much. Paired delete and insert runs become phrase corrections, and short
 * inserted CJK runs become new word candidates. Every outcome is written to the Backend store, and
 * the WordEntry results are applied to the overlay last. resolvePending waits on a stored
 * PendingCorrection until its candidate is finalized, then runs correct on it.
 */
package app.ime;

import app.draw.CompletionPayload;
import app.draw.TextUtilsKt;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.NoWhenBranchMatchedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import kotlin.text.StringsKt;

public final class SpellCorrector {
    public final Backend store;
    public final DictionarySnapshotHolder overlay;
    public final Tagged primaryLookup;
    public final Tagged secondaryLookup;
    public final Lexicon candidateIndex;
    public final int maxCandidates;
    public final PinyinLookup tokenizer;
    /**
     * Signature to PendingCorrection; resolvePending reads it and removes an entry when that entry
     * finalizes.
     */
    public final HashMap pending;
    public long counter;

    public SpellCorrector(Backend store, DictionarySnapshotHolder overlay, Tagged primaryLookup, Tagged secondaryLookup, Lexicon candidateIndex, PinyinLookup tokenizer) {
        this.store = store;
        this.overlay = overlay;
        this.primaryLookup = primaryLookup;
        this.secondaryLookup = secondaryLookup;
        this.candidateIndex = candidateIndex;
        this.maxCandidates = 5;
        this.tokenizer = tokenizer;
        this.pending = new HashMap();
    }

    public final void correct(String committed, String finalText, String signature, String kind) {
        // Identical texts carry nothing to learn, so nothing is stored.
        if (Objects.equals(committed, finalText)) return;
        PinyinLookup tokenizer = this.tokenizer;
        // With no tokenizer, the word pass is skipped and only the character diff runs.
        if (tokenizer != null) {
            // Multiset of committed tokens: each word from the final text uses up one matching
            // count. For example, committed tokens "a b" and final words "a a c" give result [a,
            // c], and the contains check keeps each word only once.
            HashMap counts = new HashMap();
            ArrayList tokens = TextUtilsKt.tokenizeWords(committed);
            for (String token : (ArrayList<String>) tokens) {
                Integer existing = (Integer) counts.get(token);
                int c = (existing != null ? existing.intValue() : 0) + 1;
                counts.put(token, c);
            }
            ArrayList result = new ArrayList();
            ArrayList words = TextUtilsKt.filterNonEnglishWords(finalText, tokenizer);
            for (String word : (ArrayList<String>) words) {
                Integer existing = (Integer) counts.get(word);
                int c = existing != null ? existing.intValue() : 0;
                if (c > 0) {
                    counts.put(word, c - 1);
                } else if (!result.contains(word)) {
                    result.add(word);
                }
            }
            // More than three new words is treated as a rewrite rather than new vocabulary, so an
            // empty list is passed and addOutOfVocab does nothing.
            int size = result.size();
            addOutOfVocab(signature, size > 3 ? CollectionsKt.emptyList() : result);
        }
        // Diffing by code point keeps surrogate pairs whole, so a character outside the Basic
        // Multilingual Plane counts as one unit in the length ratios below.
        ArrayList baseChars = TextUtilsKt.toCodePointList(committed);
        ArrayList finalChars = TextUtilsKt.toCodePointList(finalText);
        int n = baseChars.size();
        int m = finalChars.size();
        CorrectionSet corrSet;
        // An empty side is rejected with a tag before any diff runs, and a tagged set is later
        // stored as rejected.
        if (n == 0) {
            corrSet = new CorrectionSet(null, null, "emptyBase", 3);
        } else if (m == 0) {
            corrSet = new CorrectionSet(null, null, "emptyFinal", 3);
        } else {
            diff: {
                ArrayList ops = new ArrayList();
                ArrayList edits = new ArrayList();
                Pair o;
                if (n == 0) {
                    for (Number number : (ArrayList<Number>) finalChars) {
                        edits.add(new Pair(1, Integer.valueOf(number.intValue())));
                    }
                } else if (m == 0) {
                    for (Number number : (ArrayList<Number>) baseChars) {
                        edits.add(new Pair(2, Integer.valueOf(number.intValue())));
                    }
                } else {
                    // Myers shortest edit script: forward search, keeping a snapshot of every round
                    int max = n + m;
                    // v[max + k] holds the furthest x reached on diagonal k = x - y; k ranges from
                    // -max to max, hence 2 * max + 1 slots.
                    int width = (max * 2) + 1;
                    int[] v = new int[width];
                    ArrayList traceList = new ArrayList();
                    int d;
                    traceLoop: {
                        if (max >= 0) {
                            d = 0;
                            while (true) {
                                // The snapshot is taken before round d updates v, so traceList[d]
                                // holds the state left by round d - 1, which the backtrack needs
                                // to find each round's predecessor.
                                int[] snapshot = Arrays.copyOf(v, width);
                                traceList.add(snapshot);
                                int low = -d;
                                for (int k = low; k <= d; k += 2) {
                                    int x;
                                    // At the low edge the path steps down from diagonal k + 1,
                                    // which inserts a final character. At the high edge it steps
                                    // right from k - 1, which deletes a base character. Between
                                    // them it continues from whichever neighbour reached further,
                                    // and a tie goes to the deletion.
                                    if (k == low) {
                                        x = v[max + k + 1];
                                    } else if (k == d) {
                                        x = v[(max + k) - 1] + 1;
                                    } else {
                                        int left = v[(max + k) - 1];
                                        int right = v[max + k + 1];
                                        x = left < right ? right : left + 1;
                                    }
                                    int y = x - k;
                                    // Follows the run of equal code points along the diagonal as
                                    // far as it goes.
                                    while (x < n && y < m && ((Number) baseChars.get(x)).intValue() == ((Number) finalChars.get(y)).intValue()) {
                                        x++;
                                        y++;
                                    }
                                    v[max + k] = x;
                                    // Reaching (n, m) ends the search, and d is then the number of
                                    // inserts plus deletes.
                                    if (x >= n && y >= m) {
                                        break traceLoop;
                                    }
                                }
                                if (d == max) {
                                    break;
                                }
                                d++;
                            }
                        }
                        // Set only when the search ends without reaching (n, m); the backtrack
                        // then runs no steps.
                        d = -1;
                    }
                    // walk the snapshots backwards, collecting edits from the end of both texts
                    ArrayList returnEdits = new ArrayList();
                    // Each step undoes one edit. It picks the predecessor diagonal by the same
                    // rule as the forward pass and emits equal pairs back to that diagonal's end
                    // point. It then emits one insert if x did not move, or one delete otherwise.
                    // n and m serve as the backtrack cursor and end at 0, so later code uses the
                    // list sizes instead.
                    for (int step = d; step > 0; step--) {
                        Object histObj = traceList.get(step);
                        int[] hist = (int[]) histObj;
                        int k = n - m;
                        if (k != -step) {
                            if (k == step) {
                                k--;
                            } else if (hist[(max + k) - 1] < hist[max + k + 1]) {
                                k++;
                            } else {
                                k--;
                            }
                        } else {
                            k++;
                        }
                        // End point of the predecessor's furthest path after round step - 1.
                        int x4 = hist[max + k];
                        int y2 = x4 - k;
                        while (n > x4 && m > y2) {
                            n--;
                            m--;
                            o = new Pair(0, baseChars.get(n));
                            returnEdits.add(o);
                        }
                        if (n == x4) {
                            m--;
                            o = new Pair(1, finalChars.get(m));
                        } else {
                            n--;
                            o = new Pair(2, baseChars.get(n));
                        }
                        returnEdits.add(o);
                        n = x4;
                        m = y2;
                    }
                    // Equal run before the first edit, which round 0 covered.
                    while (n > 0 && m > 0) {
                        n--;
                        m--;
                        o = new Pair(0, baseChars.get(n));
                        returnEdits.add(o);
                    }
                    // Edits were gathered from the end backwards, so they are reversed into text
                    // order.
                    edits.addAll(CollectionsKt.asReversed(returnEdits));
                }
                // Adjacent edits with the same tag merge into one op. For example, base "ab" and
                // final "ac" trace to equal a, delete b, insert c. That gives Equal[a], Delete[b],
                // Insert[c], and the delete-insert pair later becomes a phrase correction.
                Iterator it = edits.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    Pair next2 = (Pair) next;
                    int tag = ((Number) next2.getFirst()).intValue();
                    int src = ((Number) next2.getSecond()).intValue();
                    DiffOp last = (DiffOp) CollectionsKt.lastOrNull(ops);
                    if (tag == 0 && (last instanceof EqualOp)) {
                        int i2 = ops.size() - 1;
                        List list = CollectionsKt.plus(((EqualOp) last).cs, src);
                        ops.set(i2, new EqualOp(list));
                    } else if (tag == 1 && (last instanceof InsertOp)) {
                        int i3 = ops.size() - 1;
                        List list2 = CollectionsKt.plus(((InsertOp) last).cs, src);
                        ops.set(i3, new InsertOp(list2));
                    } else if (tag == 2 && (last instanceof DeleteOp)) {
                        int i4 = ops.size() - 1;
                        List list3 = CollectionsKt.plus(((DeleteOp) last).cs, src);
                        ops.set(i4, new DeleteOp(list3));
                    } else if (tag == 0) {
                        List list4 = CollectionsKt.listOf(src);
                        ops.add(new EqualOp(list4));
                    } else if (tag == 1) {
                        List list5 = CollectionsKt.listOf(src);
                        ops.add(new InsertOp(list5));
                    } else {
                        List list6 = CollectionsKt.listOf(src);
                        ops.add(new DeleteOp(list6));
                    }
                }
                // reject edits that rewrite too much of a longer text
                if (baseChars.size() > 4) {
                    int inserted = 0;
                    int deleted = 0;
                    for (DiffOp op : (ArrayList<DiffOp>) ops) {
                        if (op instanceof DeleteOp) {
                            deleted += ((DeleteOp) op).cs.size();
                        } else if (op instanceof InsertOp) {
                            inserted += ((InsertOp) op).cs.size();
                        }
                    }
                    // Example: a 10-point base with 6 deleted points gives 6 / 10 = 0.6, which is
                    // over 0.5 and is rejected; texts of five points or fewer skip both checks.
                    if ((double) Math.max(deleted, inserted) / Math.max(baseChars.size(), Math.max(finalChars.size(), 1)) > 0.5) {
                        corrSet = new CorrectionSet(null, null, "editRatio", 3);
                        break diff;
                    }
                    // The length change is measured against the committed text; going from 10
                    // points to 17 gives 0.7, which is rejected.
                    if ((double) Math.abs(finalChars.size() - baseChars.size()) / Math.max(baseChars.size(), 1) > 0.6) {
                        corrSet = new CorrectionSet(null, null, "lengthDelta", 3);
                        break diff;
                    }
                }
                ArrayList out = new ArrayList();
                ArrayList outOfVocab = new ArrayList();
                // Equal runs, lone deletes and lone inserts are used up one op at a time. A delete
                // next to an insert, in either order, is used up as a pair and passed to
                // appendMatchedPhrase with out to collect the result.
                int idx = 0;
                while (idx < ops.size()) {
                    DiffOp current = (DiffOp) ops.get(idx);
                    int nextIndex = idx + 1;
                    DiffOp next = nextIndex < ops.size() && nextIndex >= 0 ? (DiffOp) ops.get(nextIndex) : null;
                    boolean handled = false;
                    if (current instanceof EqualOp) {
                        handled = true;
                    } else if (current instanceof DeleteOp) {
                        if (!(next instanceof InsertOp)) {
                            handled = true;
                        }
                    } else if (current instanceof InsertOp) {
                        if (!(next instanceof DeleteOp)) {
                            boolean prevExists = false;
                            if (idx > 0) {
                                int prevIdx = idx - 1;
                                if (ops.get(prevIdx) instanceof EqualOp) prevExists = true;
                            }
                            boolean nextExists = next instanceof EqualOp;
                            boolean handledInner = true;
                            // An insert becomes a new word candidate only if equal text sits on
                            // both sides, it has at most six code points, and every point is a CJK
                            // ideograph.
                            if (prevExists && nextExists) {
                                List list = ((InsertOp) current).cs;
                                if (list.size() <= 6) {
                                    boolean allCjk = true;
                                    if (!list.isEmpty()) {
                                        for (Object element : list) {
                                            int value = ((Number) element).intValue();
                                            // CJK unified ideographs, their extensions and compatibility blocks
                                            boolean isCjk = (13312 <= value && value < 19904)
                                                    || (19968 <= value && value < 40960)
                                                    || (63744 <= value && value < 64256)
                                                    || (131072 <= value && value < 173792)
                                                    || (173824 <= value && value < 191472)
                                                    || (194560 <= value && value < 195104);
                                            if (!isCjk) {
                                                allCjk = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (allCjk) {
                                        StringBuilder pinyinBuilder = new StringBuilder();
                                        for (Object element : list) {
                                            int value = ((Number) element).intValue();
                                            // Each character needs a reading: the first key from
                                            // primaryLookup that secondaryLookup can split is
                                            // appended. If no key splits, handledInner turns false
                                            // and the whole run is dropped.
                                            Object entry = this.primaryLookup.lookupChar(TextUtilsKt.codePointToChar(value));
                                            boolean parse = true;
                                            Iterator iterator = ((Iterable) entry).iterator();
                                            String result = null;
                                            while (iterator.hasNext()) {
                                                Object element2 = iterator.next();
                                                String key = (String) element2;
                                                result = this.secondaryLookup.lookupSplit(key);
                                                if (result != null) {
                                                    parse = false;
                                                    break;
                                                }
                                            }
                                            if (parse) {
                                                handledInner = false;
                                                break;
                                            }
                                            pinyinBuilder.append(result);
                                        }
                                        if (handledInner) {
                                            String pinyinStr = pinyinBuilder.toString();
                                            int[] chars = CollectionsKt.toIntArray(list);
                                            // The code points are rebuilt into the word text and
                                            // paired with the joined readings.
                                            String joinedChars = new String(chars, 0, list.size());
                                            outOfVocab.add(new SentencePair(pinyinStr, joinedChars));
                                        }
                                    }
                                }
                            }
                            handled = true;
                        }
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                    // handled is false only for a delete followed by an insert or an insert
                    // followed by a delete. One of the two branches below then advances idx, so
                    // the loop cannot stall.
                    if (handled) {
                        idx = nextIndex;
                    } else {
                        boolean isPair = current instanceof DeleteOp && next instanceof InsertOp;
                        boolean isReversePair = current instanceof InsertOp && next instanceof DeleteOp;
                        if (isPair) {
                            TextUtilsKt.appendMatchedPhrase(((DeleteOp) current).cs, ((InsertOp) next).cs, this.primaryLookup, this.secondaryLookup, out);
                            idx += 2;
                        } else if (isReversePair) {
                            TextUtilsKt.appendMatchedPhrase(((DeleteOp) next).cs, ((InsertOp) current).cs, this.primaryLookup, this.secondaryLookup, out);
                            idx += 2;
                        }
                    }
                }
                // No tag is set on this path, so both lists are non-null for the storage loops
                // below.
                corrSet = new CorrectionSet(out, outOfVocab, null, 4);
            }
        }
        String str = (String) corrSet.tag;
        Backend backend = this.store;
        // A tagged set stores a rejected record and returns, so nothing reaches the overlay.
        if (str != null) {
            // Both texts are cut to 20 by StringsKt.take before storing.
            backend.storeEntry("rejected", signature, StringsKt.take(committed, 20), StringsKt.take(finalText, 20));
            return;
        }
        // Every correction is stored under kind, and each one that buildFromQuery turns into a
        // WordEntry is collected for the overlay.
        ArrayList results = new ArrayList();
        Iterator it2 = ((List) corrSet.corrections).iterator();
        while (it2.hasNext()) {
            Object next3 = it2.next();
            CandidateList fix = (CandidateList) next3;
            WordEntry buildFromQuery = this.store.buildFromQuery(fix);
            if (buildFromQuery != null) {
                results.add(buildFromQuery);
            }
            this.store.storeEntry(kind, signature, fix.pinyin, fix.engineBest);
        }
        Iterator it3 = ((List) corrSet.oov).iterator();
        while (it3.hasNext()) {
            Object next4 = it3.next();
            SentencePair entry2 = (SentencePair) next4;
            WordEntry fallbackResult;
            String originalPinyin = entry2.original;
            String originalText = entry2.rewrite;
            // A word already listed under its reading in candidateIndex goes through
            // lookupFallback. Otherwise an entry is built from the template and an oov record is
            // stored.
            List candidates = this.candidateIndex.lookup(originalPinyin);
            boolean match = false;
            if (!candidates.isEmpty()) {
                Iterator it4 = candidates.iterator();
                while (it4.hasNext()) {
                    Object element = it4.next();
                    WordScore e2 = (WordScore) element;
                    boolean init = e2.word.equals(originalText);
                    if (init) {
                        match = true;
                        break;
                    }
                }
            }
            if (match) {
                fallbackResult = this.store.lookupFallback(entry2.original, originalText);
            } else {
                fallbackResult = this.store.buildFromTemplate(entry2);
                this.store.storeEntry("oov", signature, null, originalText);
            }
            if (fallbackResult != null) {
                results.add(fallbackResult);
            }
        }
        // Overlay updates are applied last, after all store writes for this call.
        Iterator it5 = results.iterator();
        while (it5.hasNext()) {
            Object next5 = it5.next();
            this.overlay.applyUpdate((WordEntry) next5);
        }
    }

    public final void resolvePending(String signature, String candidateSignature, String newText) {
        // An unknown signature is ignored.
        PendingCorrection pending = (PendingCorrection) this.pending.get(signature);
        if (pending == null) return;
        CandidateEntry state = pending.state;
        CompletionPayload outcome;
        // While the state is uncommitted, a matching candidate signature with non-empty text keeps
        // it pending and updates state.text if it changed. Any other input marks the state
        // committed and finalizes it. An already committed state always finalizes.
        if (!state.committed) {
            if (candidateSignature != null && newText != null && newText.length() != 0 && candidateSignature.equals(state.signature)) {
                if (newText.equals(state.text)) {
                    outcome = Outcome.UNCHANGED;
                } else {
                    state.text = newText;
                    outcome = new Updated();
                }
            } else {
                state.committed = true;
                outcome = Outcome.FINALIZE;
            }
        } else {
            outcome = Outcome.FINALIZE;
        }
        // Only FINALIZE gets past this check. The entry is removed from pending before correct
        // runs, and correct compares pending.committed against the candidate's current text.
        if (!outcome.equals(Outcome.UNCHANGED) && !(outcome instanceof Updated)) {
            if (!outcome.equals(Outcome.FINALIZE)) {
                throw new NoWhenBranchMatchedException();
            }
            this.pending.remove(signature);
            this.correct(pending.committed, state.text, pending.finalText, "correction");
        }
    }

    public final void addOutOfVocab(String signature, List words) {
        // An empty list does nothing; correct passes one when more than three words were found.
        if (words.isEmpty()) return;
        ArrayList results = new ArrayList();
        // Each word is looked up in lower case along with its original spelling, and an oov record
        // is stored whether or not a fallback entry is found; overlay updates follow after all the
        // stores.
        for (Object next : words) {
            String word = (String) next;
            String lower = word.toLowerCase(Locale.ROOT);
            WordEntry fallback = this.store.lookupFallback(lower, word);
            if (fallback != null) {
                results.add(fallback);
            }
            this.store.storeEntry("oov", signature, null, word);
        }
        Iterator update = results.iterator();
        while (update.hasNext()) {
            Object next = update.next();
            this.overlay.applyUpdate((WordEntry) next);
        }
    }
}
