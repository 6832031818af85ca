/*
 * Finds the best-scoring way to split a run of key presses into words and to spell them, using a
 * dynamic program over even positions. Each segment covers one to maxSegment key pairs. Its
 * letters are the first choice of every key, optionally swapped for lower-ranked alternatives at a
 * penalty, and each spelling is scored by the model function, which returns null for unknown
 * words. Scores add along the path and the highest total wins; a single unknown pair falls back to
 * fallbackScore, so an unknown word does not break the path.
 */
package app.ime;

import kotlin.Pair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Viterbi-поиск  by cost. */
public final class Segmenter {
    /**
     * Multiplies both model scores and fallbackScore before they are added into a path total.
     */
    public final double lmWeight = 0.7;
    public final double unknownCost = 2.0;
    /**
     * Longest segment in key pairs, so a candidate word spans at most 8 key presses.
     */
    public final int maxSegment = 4;
    public final int maxCandidates = 16;
    /**
     * Called with a spelled candidate; a Double score means a known word and null means unknown.
     */
    public final Function1 model;
    public final double fallbackScore;

    public Segmenter(double fallbackScore, Function1 model) {
        this.model = model;
        this.fallbackScore = fallbackScore;
    }

    /** Viterbi по подпути [from, to) шагами по две клавиши; возвращает лучшую оценку и строку. */
    public final Pair segment(ArrayList entries, int from, int to, boolean withSubstitutions) {
        int total = to - from;
        // dp[i] is the best total for the first i keys of the range, and back[i] holds the letters
        // of that best path; negative infinity marks positions not yet reached.
        double[] dp = new double[total + 1];

        for (int i = 0; i <= total; ++i) {
            dp[i] = Double.NEGATIVE_INFINITY;
        }

        char[][] back = new char[total + 1][];
        dp[0] = 0.0;
        back[0] = new char[0];

        for (int pos = 0; pos < total; pos += 2) {

            // Unreached positions cannot start a segment, and that includes every odd one, since
            // segments always end on an even offset.
            if (Double.isInfinite(dp[pos])) continue;

            for (int pairs = 1; pairs <= this.maxSegment; ++pairs) {
                int end = pairs * 2 + pos;
                if (end > total) {
                    break;
                }
                // Keys are taken relative to from, so the range [from, to) of the shared list is
                // read in place.
                List keys = entries.subList(from + pos, from + end);
                int length = keys.size();
                char[] chars = new char[length];
                for (int k = 0; k < length; ++k) {
                    chars[k] = ((KeyPressSequence) keys.get(k)).firstChar();
                }
                ArrayList variants = CollectionsKt.arrayListOf(new Pair[]{new Pair(chars, 0.0)});

                if (withSubstitutions) {
                    ArrayList substitutions = new ArrayList<>();
                    Iterator keyIterator = keys.iterator();
                    int index = 0;
                    while (keyIterator.hasNext()) {
                        Object key = keyIterator.next();
                        int nextIndex = index + 1;
                        // Only reachable if the counter wraps past Integer.MAX_VALUE; it then
                        // throws rather than index with a negative value.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        // The first item of each key is the base letter, so only the later items
                        // become substitutions.
                        for (CharScore alternative : (List<CharScore>) CollectionsKt.drop(((KeyPressSequence) key).items, 1)) {
                            substitutions.add(new Substitution(index, alternative.key, alternative.weight));
                        }
                        index = nextIndex;
                    }

                    // Single substitutions
                    Iterator substitutionIterator = substitutions.iterator();
                    while (substitutionIterator.hasNext()) {
                        Substitution substitution = (Substitution) substitutionIterator.next();
                        char[] variant = Arrays.copyOf(chars, length);
                        variant[substitution.seqIndex] = substitution.letter;
                        Double penalty = substitution.weight;
                        variants.add(new Pair(variant, penalty));
                    }

                    // Pairs of substitutions that fall into different key pairs
                    int last = substitutions.size() - 1;
                    for (int first = 0; first < last; ++first) {
                        int count = substitutions.size();
                        for (int second = first + 1; second < count; ++second) {
                            Substitution firstSubstitution = (Substitution) substitutions.get(first);
                            Substitution secondSubstitution = (Substitution) substitutions.get(second);
                            int firstIndex = firstSubstitution.seqIndex;
                            int secondIndex = secondSubstitution.seqIndex;
                            // Index / 2 names the key pair: with substitutions at indices 1 and 2,
                            // 1/2 = 0 and 2/2 = 1, so they combine; indices 0 and 1 share pair 0
                            // and are skipped.
                            if (firstIndex / 2 != secondIndex / 2) {
                                char[] variant = Arrays.copyOf(chars, length);
                                variant[firstIndex] = firstSubstitution.letter;
                                variant[secondIndex] = secondSubstitution.letter;
                                Double penalty = firstSubstitution.weight + secondSubstitution.weight;
                                variants.add(new Pair(variant, penalty));
                            }
                        }
                    }
                }

                boolean found = false;
                Iterator variantIterator = variants.iterator();
                while (variantIterator.hasNext()) {
                    Pair variant = (Pair) variantIterator.next();
                    char[] variantChars = (char[]) variant.getFirst();
                    double penalty = ((Number) variant.getSecond()).doubleValue();
                    String word = new String(variantChars);
                    Double score = (Double) model.invoke(word);
                    if (score != null) {
                        // Example: score -2.0, dp[pos] -1.0 and penalty 0.5 give 0.7 * -2.0 - 1.0
                        // - 0.5 = -2.9.
                        double candidate = lmWeight * score + dp[pos] - penalty;
                        if (candidate > dp[end]) {
                            dp[end] = candidate;
                            char[] prefix = back[pos];
                            int prefixLength = prefix.length;
                            int variantLength = variantChars.length;
                            char[] joined = Arrays.copyOf(prefix, prefixLength + variantLength);
                            System.arraycopy(variantChars, 0, joined, prefixLength, variantLength);
                            back[end] = joined;
                        }
                        // Set for any known variant, even one that does not beat dp[end], so the
                        // fallback below only covers segments with no known spelling at all.
                        found = true;
                    }
                }

                // Unknown single pair: keep the raw keys with the fallback score
                if (pairs == 1 && !found) {
                    // No penalty applies here, and the raw letters are the same first-choice
                    // letters the base variant used.
                    double candidate = lmWeight * this.fallbackScore + dp[pos];
                    if (candidate > dp[end]) {
                        dp[end] = candidate;
                        char[] prefix = back[pos];
                        char[] raw = new char[2];
                        for (int k = 0; k < 2; ++k) {
                            raw[k] = ((KeyPressSequence) keys.get(k)).firstChar();
                        }
                        int prefixLength = prefix.length;
                        char[] joined = Arrays.copyOf(prefix, prefixLength + 2);
                        System.arraycopy(raw, 0, joined, prefixLength, 2);
                        back[end] = joined;
                    }
                }
            }
        }

        Double best = dp[total];
        char[] path = back[total];
        // No path reached the end, as with an odd length; best stays negative infinity and the
        // path is just the first-choice letters of every key.
        if (path == null) {
            path = new char[total];

            for (int k = 0; k < total; ++k) {
                KeyPressSequence key = (KeyPressSequence) entries.get(from + k);
                path[k] = key.firstChar();
            }
        }

        return new Pair(best, path);
    }
}
