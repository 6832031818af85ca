/*
 * Validates one word typed by a user and returns a Pair of entries and an error message. The
 * result is either a non-empty list with a null message, or an empty list with a message. The
 * check requires DictSync.session to be loaded. Text with any non-ASCII char goes down the Chinese
 * path: each character must be an ideograph with known readings, up to 16 reading combinations are
 * coded through the code table, and duplicates are dropped. Otherwise the text must pass the
 * English word check and yields its lower-cased form.
 */
package app.draw;

import app.ime.BoostTable;
import app.ime.Tagged;
import app.ime.SplitText;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** Checks a user-entered word and builds its entries: double-pinyin codes for Chinese, the lower-cased form for English. */
public final class SpellingSuggestion extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String word;

    public SpellingSuggestion(String word, Continuation continuation) {
        super(2, continuation);
        this.word = word;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each start gets a fresh instance carrying the same word; the scope argument is not
        // stored.
        return new SpellingSuggestion(this.word, continuation);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        CoroutineScope coroutineScope = (CoroutineScope) first;
        // Starts the body directly, with Unit as the incoming result.
        return ((SpellingSuggestion) create(coroutineScope, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Throws if the incoming result is a failure. The body has no suspension points, so it
        // runs once from start to return.
        TextUtilsKt.throwIfFailure(result);
        ClientDependencies session = DictSync.session;
        List empty = CollectionsKt.emptyList();
        // Without loaded dependencies no check is possible, so an error message is returned at
        // once.
        if (session == null) {
            return new Pair(empty, "\u8bcd\u5e93\u8fd8\u5728\u52a0\u8f7d\uff0c\u7a0d\u7b49\u4e00\u4e0b\u518d\u8bd5\u3002");
        }
        String w = this.word;
        Tagged readings = session.readingTable;
        Tagged pinyinCodes = session.codeTable;
        // Surrounding whitespace is trimmed first, so blank input reaches the final empty-input
        // message.
        String trimmed = StringsKt.trim(w).toString();
        if (trimmed.length() != 0) {
            int index = 0;
            // Scans for the first char at or above 0x80. Finding one sends the whole word down the
            // Chinese path, so a Latin letter next to a Han character fails the ideograph check
            // below.
            while (index < trimmed.length()) {
                if (trimmed.charAt(index) < '\u0080') {
                    index++;
                    continue;
                }
                ArrayList codePoints = TextUtilsKt.toCodePointList(trimmed);
                // Counted in code points, so a character outside the Basic Multilingual Plane
                // counts as one. More than 6 characters are rejected.
                if (codePoints.size() > 6) {
                    return new Pair(empty, "\u4e2d\u6587\u8bcd\u6700\u591a 6 \u4e2a\u5b57\uff0c\u4e0d\u6536\u53e5\u5b50\u3002");
                }
                ArrayList syllableSets = new ArrayList<>();
                for (Number number : (ArrayList<Number>) codePoints) {
                    int codePoint = number.intValue();
                    // Anything outside the CJK ideograph blocks cannot be mixed into a Chinese word.
                    if ((13312 > codePoint || codePoint >= 19904) && (19968 > codePoint || codePoint >= 40960)
                            && (63744 > codePoint || codePoint >= 64256) && (131072 > codePoint || codePoint >= 173792)
                            && (173824 > codePoint || codePoint >= 191472) && (194560 > codePoint || codePoint >= 195104)) {
                        String message = Strings.concat3("\u300c", TextUtilsKt.codePointToChar(codePoint),
                                "\u300d\u4e0d\u80fd\u548c\u6c49\u5b57\u6df7\u5728\u4e00\u4e2a\u8bcd\u91cc\u3002");
                        return new Pair(empty, message);
                    }
                    // Each character needs at least one reading. Its list of readings becomes that
                    // position's option set.
                    List syllables = readings.lookupChar(TextUtilsKt.codePointToChar(codePoint));
                    if (syllables.isEmpty()) {
                        String message = Strings.concat3("\u300c", TextUtilsKt.codePointToChar(codePoint), "\u300d\u67e5\u4e0d\u5230\u8bfb\u97f3\u3002");
                        return new Pair(empty, message);
                    }
                    syllableSets.add(syllables);
                }
                // Expand every combination of readings, capped at 16.
                List combinations = CollectionsKt.listOf(empty);
                // Each pass appends every option to every prefix built so far. Once the expanded
                // list reaches 16 entries, the labelled loop breaks out entirely. Example: three
                // characters with 2, 3 and 4 readings give 2, then 6, then 16 combinations instead
                // of 24, and the ones kept follow the order of earlier prefixes.
                Iterator iterator = syllableSets.iterator();
                Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                    List options = (List) next;
                    ArrayList expanded = new ArrayList<>();
                    prefixes:
                    for (List prefix : (List<List>) combinations) {
                        Iterator optionIterator = options.iterator();
                        do {
                            if (!optionIterator.hasNext()) {
                                continue prefixes;
                            }
                            expanded.add(CollectionsKt.plus(prefix, (String) optionIterator.next()));
                        } while (expanded.size() < 16);
                        break;
                    }
                    combinations = expanded;
                }
                HashSet seen = new HashSet<>();
                ArrayList results = new ArrayList<>();
                Iterator combinationIterator = combinations.iterator();
                while (combinationIterator.hasNext()) {
                    Iterable syllableList = (List) combinationIterator.next();
                    int size = CollectionsKt.collectionSizeOrDefault(syllableList, 10);
                    ArrayList codes = new ArrayList<>(size);
                    for (String syllable : (Iterable<String>) syllableList) {
                        // A missing code becomes an empty string so the check below can find it.
                        String code = pinyinCodes.lookupSplit(syllable);
                        if (code == null) {
                            code = "";
                        }
                        codes.add(code);
                    }
                    // Drop the combination when any syllable has no code.
                    allCoded: {
                        // break allCoded leaves codes intact when every code is non-empty. Meeting
                        // an empty code ends the do-while and sets codes to null.
                        if (!codes.isEmpty()) {
                            Iterator codeIterator = codes.iterator();
                            do {
                                if (!codeIterator.hasNext()) {
                                    break allCoded;
                                }
                            } while (((String) codeIterator.next()).length() != 0);
                            codes = null;
                        }
                    }
                    if (codes != null) {
                        String joined = CollectionsKt.joinToString(codes, "", "", "", -1, "...", null);
                        // Different reading combinations can join to the same code. Only the first
                        // is kept, and its readings joined by spaces serve as the display form.
                        if (seen.add(joined)) {
                            String spelled = CollectionsKt.joinToString(syllableList, " ", "", "", -1, "...", null);
                            results.add(new SplitText(joined, spelled));
                        }
                    }
                }
                // The list is empty here only when every combination had a syllable without a
                // code.
                return results.isEmpty() ? new Pair(empty, "\u8fd9\u4e2a\u8bcd\u7f16\u4e0d\u51fa\u53cc\u62fc\u7801\u3002")
                        : new Pair(results, null);
            }
            BoostTable boosts = BoostTable.defaultInstance;
            // Pure ASCII text must pass isEnglishWord, or an error message is returned.
            if (!TextUtilsKt.isEnglishWord(trimmed)) {
                return new Pair(empty,
                        "\u82f1\u6587\u8bcd\u53ea\u6536 2\u201320 \u4e2a\u5b57\u6bcd\uff0c\u4e0d\u542b\u7a7a\u683c\u3001\u6570\u5b57\u548c\u7b26\u53f7\u3002");
            }
            // Locale.ROOT keeps lower-casing independent of the device language. The entry pairs
            // the lower-cased key with the text as typed.
            String lower = trimmed.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
            List list = CollectionsKt.listOf(new SplitText(lower, trimmed));
            return new Pair(list, null);
        }
        // Reached only when the trimmed input is empty.
        return new Pair(empty, "\u5148\u586b\u4e00\u4e2a\u8bcd\u3002");
    }
}
