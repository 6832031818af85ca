/*
 * Converts a string of two-key syllable codes into Chinese text, mixed with English words when an
 * English model or English boosts exist. buildLattice turns one run of keys into columns of edges
 * ending at each key position: dictionary words come from dictEdges, single-char fallbacks from
 * fallbackEdge and English words from matchPrefixes. convert splits each keys segment at
 * separators, runs a best-path DP over each piece's lattice and backtracks it into text,
 * syllables, spans and an apostrophe-joined key string. For the final piece it also asks
 * candidatesAt for a ranked candidate list. The methods share only the objects given to the
 * constructor, plus the BoostTable overlay passed to each call.
 */
package app.ime;

import app.draw.TextUtilsKt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Pinyin to Chinese conversion engine; its dictionaries, tables and settings are
 * passed to the constructor.
 */
public final class PinyinSegmenter {

    /**
     * Turns a base-10 log value into a natural log; matchPrefixes uses it for English words that
     * only have a boost.
     */
    public static final double LN_10 = Math.log(10.0);

    // Characters / composition
    // Each key is turned into a lattice of edges and resolved by a chart DP.

    public final Lexicon dictionary;
    public final PinyinTables scheme;
    public final BinaryDictionary codeTable;
    public final Config config;
    /**
     * Its keyToSpelling size and its lookup decide whether English edges are tried and how they
     * score.
     */
    public final PinyinLookup userModel;

    /** Maps a two-key slice to its Han char. */
    public final Tagged charToPinyin;
    /** Orders edges best-first. */
    public final OrderingComparator edgeCost;

    /**
     * Stores the given collaborators and derives two helpers from them: a syllable-to-char lookup
     * built on the scheme, and an edge comparator built on the config.
     */
    public PinyinSegmenter(Lexicon dictionary, PinyinTables scheme, BinaryDictionary codeTable, Config config, PinyinLookup userModel) {
        this.dictionary = dictionary;
        this.scheme = scheme;
        this.codeTable = codeTable;
        this.config = config;
        this.userModel = userModel;
        // Answers lookupSyllable for a two-key slice; fallbackEdge and the syllable list in
        // convert both use it.
        this.charToPinyin = new Tagged(scheme);
        this.edgeCost = new OrderingComparator(0, config);
    }

    // Building the lattice

    /**
     * Builds the lattice of a key: entry i holds the edges ending at key position i.
     * Positions are only extended when some edge ends there (or at the start).
     * Dictionary spans cover whole syllables; a one-syllable span without any
     * dictionary word gets a fallback edge, and the last key always closes the
     * lattice with a single-char fallback edge.
     */
    public ArrayList<ArrayList<Candidate2>> buildLattice(String key, byte[] keyBytes, BoostTable overlay, int wordsPerSpan) {
        // The key must not be empty, because the closing step reads key.charAt(n - 1).
        int n = key.length();
        // There are n + 1 columns: column 0 is the start, and column i holds edges whose end is i.
        ArrayList<ArrayList<Candidate2>> backward = new ArrayList<ArrayList<Candidate2>>(n + 1);
        for (int i = 0; i <= n; i++) backward.add(new ArrayList<Candidate2>());
        Config cfg = config;

        // English words are only tried when the English bonus is finite and there is
        // an English model or an English boost.
        boolean explicitEnglish = cfg.englishBonus > Double.NEGATIVE_INFINITY
            && (((Map) userModel.keyToSpelling).size() > 0 || !overlay.bestBoosts.isEmpty());

        for (int pos = 0; pos < n; pos++) {
            // A position is unreachable when no edge ends there, so no edge may start there;
            // position 0 is always tried.
            if (pos != 0 && backward.get(pos).isEmpty()) continue;
            // Integer division means an odd trailing key gets no syllable edge. For example, with
            // n = 5 and pos = 0, maxSyl is 2, giving spans 0..2 and 0..4; key 4..5 is covered only
            // by the closing fallback edge or an English edge.
            int maxSyl = Math.min(cfg.maxSyllables, (n - pos) / 2);
            // With fewer than two keys left, only English edges can start here.
            if (maxSyl >= 1) {
                for (int endSyl = 1; endSyl <= maxSyl; endSyl++) {
                    int end = pos + endSyl * 2;
                    String slice = key.substring(pos, end);

                    ArrayList<Candidate2> segEdges = dictEdges(pos, end, slice, overlay);
                    // Keep only the best wordsPerSpan edges of each span.
                    int keep = Math.max(1, wordsPerSpan);
                    ArrayList<Candidate2> selected = new ArrayList<Candidate2>(Math.min(keep, segEdges.size()));
                    for (Candidate2 edge : segEdges) {
                        // When the list is full, a new edge replaces the last (weakest) kept edge
                        // only if it ranks before it. For example, with keep = 2 and [A, B], an
                        // edge C that beats B but not A becomes [A, C] after the insertion step.
                        if (selected.size() == keep) {
                            int replaceIdx = keep - 1;
                            Candidate2 weakest = selected.get(replaceIdx);
                            if (!edge.ranksBefore(weakest, cfg)) continue;
                            selected.set(replaceIdx, edge);
                        } else {
                            selected.add(edge);
                        }
                        // Insertion step keeps the kept edges sorted best-first.
                        for (int ins = selected.size() - 1; ins > 0; ins--) {
                            Candidate2 cur = selected.get(ins);
                            Candidate2 prev = selected.get(ins - 1);
                            if (!cur.ranksBefore(prev, cfg)) break;
                            selected.set(ins, prev);
                            selected.set(ins - 1, cur);
                        }
                    }
                    // Only a one-syllable span with no words gets a fallback edge. Longer spans
                    // without words add nothing, so each syllable position that is reached still
                    // has an edge leaving it.
                    if (selected.isEmpty()) {
                        if (endSyl == 1) {
                            backward.get(end).add(fallbackEdge(pos, slice));
                        }
                    } else {
                        backward.get(end).addAll(selected);
                    }
                }
            }

            if (explicitEnglish) {
                // English edges can end at any position, including odd ones, which is how odd
                // positions become reachable.
                for (Candidate2 ew : matchPrefixes(pos, keyBytes, overlay)) {
                    ArrayList<Candidate2> targetCol = backward.get(ew.end);
                    // Skip a two-letter English word when an English word ending here
                    // plus this word spell a longer English word already in the lattice.
                    ArrayList<Candidate2> currentCol = backward.get(pos);
                    // For example, if pos 0 produced an English edge 0..4 and an English edge
                    // 0..2, then at pos 2 a two-key English edge 2..4 is skipped, because column 4
                    // already holds the longer word starting at 0.
                    boolean prefixOfLongerWord = ew.level == DictionaryLevel.ENGLISH_WORD
                        && ew.length() == 2
                        && targetCol.stream().anyMatch(other ->
                            other.level == DictionaryLevel.ENGLISH_WORD
                                && other.length() > 2
                                && currentCol.stream().anyMatch(current ->
                                    current.level == DictionaryLevel.ENGLISH_WORD && current.start == other.start));
                    if (prefixOfLongerWord) continue;
                    backward.get(ew.end).add(ew);
                }
            }
        }

        // Final-position single char, so the last entry is never empty.
        char finalCh = key.charAt(n - 1);
        // The edge spans n-1..n and uses the raw last key as both text and code. Its score is
        // fallbackWeight minus the dictionary log total, the same as fallbackEdge, and it keeps
        // column n from being empty.
        backward.get(n).add(new Candidate2(
            n - 1, n, String.valueOf(finalCh), String.valueOf(finalCh),
            cfg.fallbackWeight, cfg.fallbackWeight - dictionary.logTotal,
            DictionaryLevel.FALLBACK));
        return backward;
    }

    /**
     * All candidates starting at `pos`, ranked best-first; dictionary words span at
     * most config.maxCandidateSyllables syllables.
     */
    public List<Candidate> candidatesAt(int pos, String key, BoostTable overlay) {
        int n = key.length();
        // An out-of-range position gives an empty list rather than an exception.
        if (pos < 0 || pos >= n) return CollectionsKt.emptyList();

        byte[] keyBytes = TextUtilsKt.toAsciiBytes(key);
        ArrayList<Candidate2> edges = new ArrayList<Candidate2>();
        Config cfg = config;
        // The span limit here is maxCandidateSyllables, not the maxSyllables used for the lattice,
        // so candidates may be longer or shorter than path words.
        int maxSyl = Math.min(cfg.maxCandidateSyllables, (n - pos) / 2);
        for (int endSyl = 1; endSyl <= maxSyl; endSyl++) {
            int end = pos + endSyl * 2;
            String slice = key.substring(pos, end);
            // All words of each span are kept here; there is no wordsPerSpan cut as in
            // buildLattice.
            edges.addAll(CollectionsKt.sortedWith(dictEdges(pos, end, slice, overlay), edgeCost));
        }

        // The same condition as explicitEnglish in buildLattice.
        if (cfg.englishBonus > Double.NEGATIVE_INFINITY
            && (((Map) userModel.keyToSpelling).size() > 0 || !overlay.bestBoosts.isEmpty())) {
            edges.addAll(matchPrefixes(pos, keyBytes, overlay));
        }
        // Fallback edge for the next two keys unless a non-English edge already ends there.
        if (pos + 2 <= n) {
            boolean hasExit = false;
            for (Candidate2 de : edges) {
                // An English edge ending at pos + 2 does not count, so a two-key English word
                // still gets a fallback char beside it.
                if (de.end == pos + 2 && de.level != DictionaryLevel.ENGLISH_WORD) { hasExit = true; break; }
            }
            if (!hasExit) {
                String slice = key.substring(pos, pos + 2);
                edges.add(fallbackEdge(pos, slice));
            }
        }
        // The order of edges before this sort comes from span length first, then the comparator
        // within each span.
        CollectionsKt.sortWith(edges, edgeCost);
        int ci = 0;
        ArrayList<Candidate> out = new ArrayList<Candidate>(edges.size());
        for (Candidate2 e : edges) {
            // Each index is the rank after sorting, starting at 0.
            int idx = ci++;
            // English words report no syllables.
            int src = (e.level == DictionaryLevel.ENGLISH_WORD) ? 0 : e.length() / 2;
            out.add(new Candidate(idx, e.text, e.code, src, e.length(), e.score(cfg), e.level));
        }
        return out;
    }

    /**
     * Full composition: every key segment is split into pieces, each piece is resolved
     * by a chart DP over its lattice, and the clauses, syllables, spans and the
     * candidates of the final piece are collected into one view.
     */
    public CandidateView convert(List<? extends Segment> segments, BoostTable overlay, int topK) {
        List<? extends Segment> view = segments;
        // An empty segment list is processed as one empty keys segment, so the keys path below
        // still runs.
        if (view.isEmpty()) view = CollectionsKt.listOf(new KeysSegment(""));

        ArrayList<ClauseConversion> clauses = new ArrayList<ClauseConversion>();
        ArrayList<Syllable> words = new ArrayList<Syllable>();
        ArrayList<WordSpan> allSpans = new ArrayList<WordSpan>();
        List<Candidate> codes = CollectionsKt.emptyList();
        int strOffset = 0;
        ArrayList<String> rawParts = new ArrayList<String>();
        int globalCursor = 0;
        Candidate engineResult = null;

        Config cfg = config;
        int segLastIdx = 0;
        for (Segment ps : view) {
            int segIdx = segLastIdx;
            // Only the last segment can hold the final piece, which is the piece that gets
            // candidates.
            boolean isLast = segIdx == view.size() - 1;

            // A literal passes through unchanged as one clause with no key text, syllables or
            // cursor, flagged true in its last argument; its text also becomes its raw part.
            if (ps instanceof LiteralSegment) {
                String s = ((LiteralSegment) ps).text;
                clauses.add(new ClauseConversion("", s, CollectionsKt.emptyList(), 0, null, null, true));
                rawParts.add(((LiteralSegment) ps).text);
                segLastIdx++;
                continue;
            }
            // Any Segment subtype other than the two handled ones throws.
            if (!(ps instanceof KeysSegment)) throw new NoWhenBranchMatchedException();

            // Split the keys at separators; each piece is converted on its own.
            ArrayList<KeyPiece> sylsAll = TextUtilsKt.splitWithSeparators(((KeysSegment) ps).keys, cfg.separators);

            int pieceIdx = 0;
            for (KeyPiece ksy : sylsAll) {
                int pIdx = pieceIdx;
                boolean pLast = pIdx == sylsAll.size() - 1;
                // An empty trailing piece with no separator is dropped unless its segment is the
                // last one, so the gap between two segments does not make an empty clause.
                if (pLast && !isLast && ksy.keys.length() == 0 && ksy.separator == null) {
                    pieceIdx = pIdx + 1;
                    continue;
                }

                boolean isFinal = isLast && pLast;
                String sub = ksy.keys;
                // topK is passed to candidatesAt as the position, and only for the final piece; a
                // null here turns off both candidates and the alternative entry.
                Integer seedFromPos = isFinal ? Integer.valueOf(topK) : null;
                ImeState r;
                // An empty piece yields an empty state without building a lattice, which also
                // avoids the lattice's non-empty precondition.
                if (sub.length() == 0) {
                    r = new ImeState(CollectionsKt.emptyList(), "", CollectionsKt.emptyList(), 0, null,
                        CollectionsKt.emptyList(), null, "");
                } else {
                    ArrayList<ArrayList<Candidate2>> backward = buildLattice(sub, TextUtilsKt.toAsciiBytes(sub), overlay, cfg.wordsPerSpan);
                    int subLen = sub.length();
                    List<Candidate2> path = CollectionsKt.emptyList();
                    if (subLen > 0) {
                        // Chart DP: per edge the best score of a path ending with it and the
                        // index of its predecessor in the column where it starts. Word ids
                        // (-1 = unlisted) add the bigram score between listed words.
                        List<List<Candidate2>> lattice = TextUtilsKt.mapLatticeColumns(backward, cfg);
                        List<int[]> idArrays = new ArrayList<int[]>(lattice.size());
                        for (List<Candidate2> col : lattice) {
                            int[] arr = new int[col.size()];
                            for (int i = 0; i < arr.length; i++) {
                                arr[i] = codeTable.findWord(col.get(i).text);
                            }
                            idArrays.add(arr);
                        }
                        List<double[]> dp = new ArrayList<double[]>(lattice.size());
                        List<int[]> piEdge = new ArrayList<int[]>(lattice.size());
                        for (List<Candidate2> col : lattice) {
                            double[] d = new double[col.size()];
                            // Negative infinity marks an edge that no path reaches yet.
                            for (int i = 0; i < d.length; i++) d[i] = Double.NEGATIVE_INFINITY;
                            dp.add(d);
                            int[] bk = new int[col.size()];
                            // A value of -1 marks an edge with no predecessor, which ends the
                            // backtrack.
                            for (int i = 0; i < bk.length; i++) bk[i] = -1;
                            piEdge.add(bk);
                        }
                        // Columns are filled left to right. Every edge starts before it ends, so
                        // the scores of its start column are final before they are read.
                        for (int col = 1; col <= subLen; col++) {
                            List<Candidate2> cur = lattice.get(col);
                            for (int ei = 0; ei < cur.size(); ei++) {
                                Candidate2 edge = cur.get(ei);
                                double eMle = edge.score(cfg);
                                int st = edge.start;
                                // An edge starting at the beginning scores just its own edge
                                // score, with no predecessor.
                                if (st <= 0) {
                                    dp.get(col)[ei] = eMle;
                                    continue;
                                }
                                int wId = idArrays.get(col)[ei];
                                List<Candidate2> prevCol = lattice.get(st);
                                int plen = prevCol.size();
                                int best = -1;
                                double bestScore = Double.NEGATIVE_INFINITY;
                                double weszSharing = cfg.bigramWeight;
                                double[] dpp = dp.get(st);
                                for (int pi = 0; pi < plen; pi++) {
                                    double pScore = dpp[pi];
                                    // Unreachable predecessors are skipped, so they never carry
                                    // negative infinity forward.
                                    if (pScore == Double.NEGATIVE_INFINITY) continue;
                                    int prevWid = idArrays.get(st)[pi];
                                    // The bigram term is added only when both words are listed.
                                    // For example, with pScore -5, bigramWeight 0.5, frequency -2,
                                    // a pair cost of 0 and an edge score of -3, the total is -5 -
                                    // 1 + 0 - 3 = -9.
                                    double transition = (wId >= 0 && prevWid >= 0)
                                        ? (pScore + weszSharing * codeTable.getFrequency(prevWid, wId))
                                        : pScore;
                                    double s = transition + TextUtilsKt.wordPairCost(prevCol.get(pi), edge, cfg);
                                    if (s > bestScore) { bestScore = s; best = pi; }
                                }
                                // With no reachable predecessor, the edge stays at negative
                                // infinity and has no back pointer.
                                if (best >= 0) {
                                    dp.get(col)[ei] = bestScore + eMle;
                                    piEdge.get(col)[ei] = best;
                                }
                            }
                        }

                        int bestFinal = -1;
                        double bestFinScore = Double.NEGATIVE_INFINITY;
                        int fLen = lattice.get(subLen).size();
                        for (int i = 0; i < fLen; i++) {
                            // The strict comparison keeps the first of equal scores. If every
                            // final score is negative infinity, bestFinal stays -1 and the path
                            // stays empty.
                            if (dp.get(subLen)[i] > bestFinScore) {
                                bestFinScore = dp.get(subLen)[i];
                                bestFinal = i;
                            }
                        }
                        if (bestFinal >= 0) {
                            ArrayList<Candidate2> backPath = new ArrayList<Candidate2>();
                            int bc = subLen; int bi = bestFinal;
                            // Each step moves to the predecessor index in the edge's start column;
                            // an edge starting at 0 ends the walk.
                            while (bc > 0) {
                                Candidate2 kp = lattice.get(bc).get(bi);
                                backPath.add(kp);
                                bi = piEdge.get(bc)[bi];
                                bc = kp.start;
                            }
                            // Backtracking collects edges from last to first, so the list is
                            // reversed into key order.
                            Collections.reverse(backPath);
                            path = backPath;
                        }
                    }

                    // Path without its single-char edges.
                    ArrayList<Candidate2> all = new ArrayList<Candidate2>();
                        for (Candidate2 pk : path) {
                            if (pk.isSingleChar()) continue;
                            all.add(pk);
                        }
                    // Text of the last path edge when that edge is a single char.
                    Candidate2 lastEdge = CollectionsKt.lastOrNull(path);
                    // stashedHan is non-null only when the path's last edge is single-char; it
                    // later feeds the clause tail and the alternative entry.
                    String stashedHan = (lastEdge != null && lastEdge.isSingleChar()) ? lastEdge.text : null;

                    // Gather syllables (for the status bar).
                    ArrayList<Syllable> kept = new ArrayList<Syllable>();
                    for (Candidate2 e : all) {
                        if (e.level == DictionaryLevel.ENGLISH_WORD) continue;
                        int pos = e.start;
                        // The loop steps two keys at a time over each edge, and an odd leftover
                        // key yields no syllable.
                        while (pos + 2 <= e.end) {
                            String sq = sub.substring(pos, pos + 2);
                            String syl = charToPinyin.lookupSyllable(sq);
                            kept.add(new Syllable(sq, syl));
                            pos = pos + 2;
                        }
                    }

                    StringBuilder textSb = new StringBuilder();
                    Candidate2 prevEn = null;
                    for (Candidate2 e : all) {
                        if (e.isSingleChar()) continue;
                        // A space goes only between two adjacent English words; Chinese words and
                        // mixed neighbours join without one.
                        if (prevEn != null && prevEn.level == DictionaryLevel.ENGLISH_WORD && e.level == DictionaryLevel.ENGLISH_WORD) {
                            textSb.append(' ');
                        }
                        textSb.append(e.text);
                        prevEn = e;
                    }
                    String rawText = textSb.toString();

                    ArrayList<WordSpan> nodes = TextUtilsKt.toSegmentNodes(all);

                    // Cursor: count composing codepoints in the resolved spans.
                    int cursor = 0;
                    // Fallback and English edges add nothing to the cursor, so it counts only the
                    // codepoints of dictionary and overlay words.
                    for (Candidate2 e : all) {
                        if (e.level != DictionaryLevel.FALLBACK
                            && e.level != DictionaryLevel.ENGLISH_WORD) {
                            cursor = cursor + (TextUtilsKt.getCodePointCount(e.text));
                        }
                    }
                    // Candidates of the final piece at the requested position.
                    List<Candidate> dagCandidates;
                    if (seedFromPos != null) {
                        dagCandidates = candidatesAt(seedFromPos, sub, overlay);
                        // Moves the first two-key English candidate up to index 5 when it
                        // ranks lower, renumbering all candidates.
                        if (dagCandidates.size() > 6) {
                            Candidate modelTop = null;
                            int mi = -1;
                            for (int i = 0; i < dagCandidates.size(); i++) {
                                Candidate c = dagCandidates.get(i);
                                if (c.source == DictionaryLevel.ENGLISH_WORD && c.keyCount == 2) {
                                    modelTop = c; mi = i; break;
                                }
                            }
                            if (modelTop != null && mi >= 6) {
                                int intoTop4 = 5;
                                List<Candidate> reshuffled = CollectionsKt.toMutableList(dagCandidates);
                                reshuffled.add(intoTop4, reshuffled.remove(mi));
                                dagCandidates = new ArrayList<Candidate>(reshuffled.size());
                                int ri = 0;
                                for (Candidate c : reshuffled) {
                                    int p = ri++;
                                    dagCandidates.add(new Candidate(p, c.word, c.code, c.syllableCount,
                                        c.keyCount, c.score, c.source));
                                }
                            }
                        }
                    } else {
                        dagCandidates = CollectionsKt.emptyList();
                    }

                    // When enabled and the path ends with a single char, the best single-char
                    // reading among that char's keys becomes the alternative entry.
                    Candidate dagAltEntry;
                    // The alternative entry exists only for the final piece, and only when its
                    // path ends with a single-char edge.
                    if (seedFromPos == null) {
                        dagAltEntry = null;
                    } else if (stashedHan != null) {
                        Character firstChar = StringsKt.firstOrNull(stashedHan);
                        dagAltEntry = null;
                        if (firstChar != null && cfg.singleCharAlternative) {
                            // The codes listed for the char's first character are each checked for
                            // a one-codepoint reading, and the best reading across all codes wins
                            // by ranksBefore.
                            List<String> cands = (List<String>) scheme.candidatesByInitial.get(firstChar);
                            if (cands != null) {
                                Candidate2 best = null;
                                for (String cand : cands) {
                                    Map<String, Float> boosts = overlay.boostsByWord.get(cand);
                                    Candidate2 bestEdge;
                                    if (boosts == null || boosts.isEmpty()) {
                                        // Without boosts, the first one-codepoint word in lookup
                                        // order is taken, not the best scored one.
                                        WordScore single = null;
                                        for (WordScore ws : dictionary.lookup(cand)) {
                                            if (TextUtilsKt.getCodePointCount(ws.word) == 1) { single = ws; break; }
                                        }
                                        if (single == null) {
                                            bestEdge = null;
                                        } else {
                                            double w = single.score;
                                            // The edge is placed at 0..2, as if the code were one
                                            // syllable, and is scored like a base dictionary edge.
                                            bestEdge = new Candidate2(0, 2, single.word, cand, w, w - dictionary.logTotal,
                                                DictionaryLevel.BASE);
                                        }
                                    } else {
                                        ArrayList<Candidate2> boosted = dictEdges(0, 2, cand, overlay);
                                        ArrayList<Candidate2> oneCh = new ArrayList<Candidate2>();
                                        for (Candidate2 e : boosted) { if (TextUtilsKt.getCodePointCount(e.text) == 1) oneCh.add(e); }
                                        bestEdge = null;
                                        for (Candidate2 e : oneCh) {
                                            if (bestEdge == null || e.ranksBefore(bestEdge, cfg)) bestEdge = e;
                                        }
                                    }
                                    if (bestEdge != null && (best == null || bestEdge.ranksBefore(best, cfg))) best = bestEdge;
                                }
                                if (best != null) {
                                    // The entry has index 0, reports 0 syllables and 1 key, and
                                    // uses the first character as its code.
                                    dagAltEntry = new Candidate(0, best.text, String.valueOf(firstChar.charValue()), 0, 1, best.score(cfg), best.level);
                                }
                            }
                        }
                    } else {
                        dagAltEntry = null;
                    }

                    // Keys of the path joined with apostrophes: an English word stays one
                    // token, other edges are split into two-key syllables.
                    ArrayList<String> edgeBuf = new ArrayList<String>();
                    for (Candidate2 e : path) {
                        if (e.level == DictionaryLevel.ENGLISH_WORD) {
                            edgeBuf.add(sub.substring(e.start, e.end));
                        } else {
                            int s = e.start;
                            // For example, a non-English edge 0..4 over "abcd" gives "ab" and
                            // "cd"; Math.min lets a one-key closing edge such as 4..5 give "e", so
                            // the join reads ab'cd'e.
                            while (s < e.end) {
                                int sylded = Math.min(s + 2, e.end);
                                edgeBuf.add(sub.substring(s, sylded));
                                s = sylded;
                            }
                        }
                    }
                    // Keys are joined with apostrophes and nothing is truncated, since the limit
                    // is -1.
                    String coalescedPinyin = CollectionsKt.joinToString(edgeBuf, "'", "", "", -1, "...", null);

                    r = new ImeState(kept, rawText, nodes,
                        cursor, stashedHan, dagCandidates,
                        dagAltEntry,
                        coalescedPinyin);
                }
                // A piece before the final one also shows its trailing single char.
                String lastHan = r.text;
                // For a piece before the final one, its trailing single char is appended to the
                // clause text. The final piece keeps the char separately as the clause's
                // incomplete part.
                String tail = lastHan == null ? "" : lastHan;
                String segFull = isFinal ? r.keySeq : r.keySeq.concat(tail);
                String segInc = isFinal ? lastHan : null;
                clauses.add(new ClauseConversion(ksy.keys, segFull, r.words, r.cursor, segInc, ksy.separator, false));
                rawParts.add(r.rawInput);
                // Spans are shifted to their offset in the whole key.
                for (WordSpan sp : r.codes) {
                    // For example, if an earlier piece had 6 keys, a span 0..4 in this piece
                    // becomes 6..10.
                    int base = sp.start + strOffset;
                    int end = sp.end + strOffset;
                    allSpans.add(new WordSpan(base, end, sp.word, sp.code));
                }
                strOffset += sub.length();
                words.addAll(r.words);
                globalCursor += r.cursor;
                // Candidates come from the final piece only.
                if (isFinal) {
                    codes = r.spans;
                    engineResult = r.engineResult;
                }
                pieceIdx = pIdx + 1;
            }
            segLastIdx = segIdx + 1;
        }

        // Text of all clauses, each followed by its separator.
        StringBuilder textBuilder = new StringBuilder();
        // Each clause's text is followed by its separator, if it has one.
        for (Iterator<ClauseConversion> ci2 = clauses.iterator(); ci2.hasNext(); ) {
            ClauseConversion c = ci2.next();
            textBuilder.append(c.text);
            if (c.separator != null) textBuilder.append(c.separator.charValue());
        }
        // Raw parts joined with apostrophes, skipping empty ones; a separator starts a new run.
        StringBuilder rawSb = new StringBuilder();
        // For example, raw parts "ab", "" and "cd" with no separators give ab'cd. A separator is
        // appended as-is and resets needsQuote, so the next part gets no leading apostrophe.
        boolean needsQuote = false;
        for (int ri2 = 0; ri2 < clauses.size(); ri2++) {
            ClauseConversion c = clauses.get(ri2);
            String raw = rawParts.get(ri2);
            if (raw.length() > 0) {
                if (needsQuote) rawSb.append('\'');
                rawSb.append(raw);
                needsQuote = true;
            }
            if (c.separator != null) {
                rawSb.append(c.separator.charValue());
                needsQuote = false;
            }
        }
        String text = textBuilder.toString();
        // The flag is true when the composed text ends with one of the configured separator
        // characters.
        boolean anyAscii = text.length() > 0 && cfg.separators.contains(StringsKt.last(text));
        String rawText = rawSb.toString();
        // The length of the raw text is passed alongside the raw text itself.
        return new CandidateView(words, text, allSpans, codes, rawText,
            rawText.length(), globalCursor, anyAscii, clauses, engineResult);
    }

    /**
     * English word edges starting at `pos`, from the overlay's English boosts and
     * the English model, for every length the settings allow.
     */
    public List<Candidate2> matchPrefixes(int pos, byte[] keyBytes, BoostTable overlay) {
        Config cfg = config;
        // The upper length is limited both by the setting and by the keys left after pos.
        int maxTail = Math.min(cfg.maxEnglishLength, keyBytes.length - pos);
        HashMap<String, EnglishBoost> englishBoosts = overlay.bestBoosts;
        int len;
        if (englishBoosts.isEmpty()) {
            len = cfg.minEnglishLength;
        } else {
            // With English boosts present, lengths start at most at 2. For example, with
            // minEnglishLength 3, a two-key boosted word can match, but the model is not asked for
            // it.
            len = Math.min(cfg.minEnglishLength, 2);
        }
        if (maxTail < len) return CollectionsKt.emptyList();

        ArrayList<Candidate2> out = new ArrayList<Candidate2>();
        for (; len <= maxTail; len++) {
            int end = pos + len;
            // The key bytes between pos and end are decoded as UTF-8 to match the boost table's
            // keys.
            String key = new String(keyBytes, pos, len, Charsets.UTF_8);
            // The English model is only asked for words of at least the minimum length.
            CanonicalScore vc = len >= cfg.minEnglishLength ? userModel.lookup(keyBytes, pos, end) : null;
            EnglishBoost scoreS = null;
            if (!englishBoosts.isEmpty()) {
                scoreS = englishBoosts.get(key);
            }
            double v;
            String word;
            if (scoreS != null) {
                float i = scoreS.boost;
                if (vc != null) {
                    // With both a boost and a model score, the result is half the boost plus the
                    // model's log probability.
                    v = i * 0.5 + vc.logProb;
                } else {
                    // With only a boost, the boost plus 3.5 is capped at 5.5, shifted by -9 and
                    // converted from base 10. For example, a boost of 1 gives 4.5 - 9 = -4.5, or
                    // about -10.36; a boost of 3 or more hits the cap, giving -3.5, or about
                    // -8.06.
                    double g1 = Math.min(5.5, i + 3.5) - 9;
                    v = LN_10 * g1;
                }
                word = scoreS.word;
            } else {
                // With neither a boost nor a model hit, this length yields no edge and the next
                // length is tried.
                if (vc == null) continue;
                word = vc.canonical;
                v = vc.logProb;
            }
            // English edges carry a weight of 0 and a score of v plus the configured English
            // bonus.
            out.add(new Candidate2(pos, end, word, key, 0.0, v + cfg.englishBonus, DictionaryLevel.ENGLISH_WORD));
        }
        return out;
    }

    /**
     * Fallback edge for a two-key slice: its Han char, or the slice itself when no
     * char is mapped.
     */
    public Candidate2 fallbackEdge(int pos, String slice) {
        // A null result means no char is mapped to the slice; the edge then shows the raw keys.
        String han = charToPinyin.lookupSyllable(slice);
        String surface = (han != null) ? han : slice;
        double w = config.fallbackWeight;
        // The score is the fixed fallback weight normalised by the dictionary log total, as for
        // dictionary edges.
        double v = w - dictionary.logTotal;
        return new Candidate2(pos, pos + 2, surface, slice, w, v, DictionaryLevel.FALLBACK);
    }

    /**
     * Dictionary edges for the slice from `pos` to `end`. Words boosted by the overlay
     * get the boost added and the overlay level; boosted words missing from the
     * dictionary are added as well.
     */
    public ArrayList<Candidate2> dictEdges(int pos, int end, String slice, BoostTable overlay) {
        Lexicon dict = dictionary;
        List<WordScore> zhWords = dict.lookup(slice);
        Map<String, Float> boosts = overlay.boostsByWord.get(slice);
        double norm = dict.logTotal;
        // An empty boost map is treated the same as a missing one.
        if (boosts != null && !boosts.isEmpty()) {
            ArrayList<Candidate2> result = new ArrayList<>(zhWords.size() + boosts.size());
            HashSet<String> seen = new HashSet<>();
            for (WordScore s : zhWords) {
                Float bv = boosts.get(s.word);
                double prob = s.score;
                // For example, with a dictionary score of 5, a boost of 2 and a log total of 10,
                // the edge scores -3; the raw score 5 is kept as its weight.
                double score = prob + (bv != null ? bv : 0.0) - norm;
                DictionaryLevel level = bv != null ? DictionaryLevel.USER_OVERLAY : DictionaryLevel.BASE;
                result.add(new Candidate2(pos, end, s.word, slice, prob, score, level));
                // Recording each dictionary word keeps the loop below from adding a boosted word
                // twice.
                seen.add(s.word);
            }
            for (Map.Entry<String, Float> entry : boosts.entrySet()) {
                String word = entry.getKey();
                double i = entry.getValue().floatValue();
                // A boosted word absent from the dictionary gets weight 0 and a score of its boost
                // minus the log total.
                if (!seen.contains(word)) {
                    result.add(new Candidate2(pos, end, word, slice, 0.0, i - norm,
                        DictionaryLevel.USER_OVERLAY));
                }
            }
            return result;
        } else {
            // No boosts: every word keeps its dictionary weight.
            ArrayList<Candidate2> result = new ArrayList<>(zhWords.size());
            for (WordScore s : zhWords) {
                // The order of dictionary lookup results is kept; callers rank the edges
                // themselves.
                double w = s.score;
                double v = w - norm;
                result.add(new Candidate2(pos, end, s.word, slice,
                    w, v, DictionaryLevel.BASE));
            }
            return result;
        }
    }
}
