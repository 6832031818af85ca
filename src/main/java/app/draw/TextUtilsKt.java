/*
 * Static helpers for a pinyin-style input method and its chat backend, with no shared state
 * between methods. The largest piece is a beam search over a lattice of candidate columns.
 * mapLatticeColumns orders each column, the dictionary assigns each node a word id, and each node
 * keeps a short best-first list of ScoredSpan states whose back pointers rebuild the winning
 * paths. The other helpers tokenize text and count code points, build and parse chat and settings
 * JSON, write little-endian integers, and draw a small keyboard icon. Methods that touch org.json
 * catch Throwable and rethrow it through sneakyThrow, so a checked JSONException escapes without
 * being declared.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.ime.BinaryDictionary;
import app.ime.CandidateList;
import app.ime.Candidate2;
import app.ime.Config;
import app.ime.DictionaryLevel;
import app.ime.OrderComparator;
import app.ime.OrderingComparator;
import app.ime.PinyinLookup;
import app.ime.PolishShot;
import app.ime.PolishStyle;
import app.ime.Ranked;
import app.ime.ScoredItems;
import app.ime.ScoredSpan;
import app.ime.KeyPiece;
import app.ime.Tagged;
import app.ime.WordSpan;

import app.ai.ChatSettings;
import app.ai.TextFile;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and keeps no fields.
 */
public abstract class TextUtilsKt {

    /**
     * Returns null both when the key is absent and when it maps to JSON null; any other value goes
     * through getString, and a failure from it is rethrown unchecked.
     */
    public static final String optNullableString(JSONObject object, String k) {
        try {
            return (!object.has(k) || object.isNull(k)) ? null : object.getString(k);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Extra transition cost for a pair of adjacent path nodes: with englishPenalty 2.0, two
     * consecutive ENGLISH_WORD nodes add -2.0, and any other pair adds 0.
     */
    public static double wordPairCost(Candidate2 previous, Candidate2 candidate, Config config) {
        DictionaryLevel level = DictionaryLevel.ENGLISH_WORD;
        return previous.level == level && candidate.level == level ? -config.englishPenalty : 0.0d;
    }

    /**
     * Returns a new outer list of the same length and order; each column after the first is
     * replaced by a sorted copy, while column 0 is added as the same list object.
     */
    public static ArrayList mapLatticeColumns(ArrayList columns, Config config) {
        OrderingComparator comp = new OrderingComparator(0, config);
        ArrayList mapped = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(columns, 10));
        Iterator iter = columns.iterator();
        int ix = 0;
        while (iter.hasNext()) {
            Object entry = iter.next();
            // The index counter is an int, so this check guards against wrapping past
            // Integer.MAX_VALUE.
            if (ix < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            List list = (List) entry;
            // The first column stays in its original order.
            if (ix != 0) {
                list = CollectionsKt.sortedWith(list, comp);
            }
            mapped.add(list);
            ix++;
        }
        return mapped;
    }

    /**
     * Keeps the input order and drops every ENGLISH_WORD candidate; each remaining candidate
     * becomes a WordSpan carrying its start, end, text and code.
     */
    public static ArrayList toSegmentNodes(ArrayList candidates) {
        ArrayList segments = new ArrayList<>();
        Iterator iter = candidates.iterator();
        while (iter.hasNext()) {
            Candidate2 c = (Candidate2) iter.next();
            WordSpan seg = c.level == DictionaryLevel.ENGLISH_WORD ? null : new WordSpan(c.start, c.end, c.text, c.code);
            if (seg != null) {
                segments.add(seg);
            }
        }
        return segments;
    }

    /**
     * Each separator closes the current piece and is stored with it, and the trailing text is
     * always added with a null separator. For example, "ab'c" with separator '\'' gives ("ab",
     * '\'') and ("c", null). An empty input gives a single ("", null) piece, and two separators in
     * a row give a piece with empty text.
     */
    public static ArrayList splitWithSeparators(String keys, Set separators) {
        ArrayList out = new ArrayList();
        StringBuilder cur = new StringBuilder();
        int length = keys.length();
        int i = 0;
        while (i < length) {
            char c = keys.charAt(i);
            if (separators.contains(Character.valueOf(c))) {
                Character chObj = c;
                String string = cur.toString();
                out.add(new KeyPiece(string, chObj));
                cur.setLength(0);
            } else {
                cur.append(c);
            }
            i++;
        }
        String rest = cur.toString();
        out.add(new KeyPiece(rest, null));
        return out;
    }

    /**
     * Compares two code-point sequences position by position and adds a CandidateList only when
     * every pair shares a reading that also has a split form. Sequences of different length, or
     * longer than 4, are ignored. Two empty lists pass both checks and add an entry whose phrase,
     * source and target are all empty.
     */
    public static void appendMatchedPhrase(List sourceChars, List targetChars, Tagged charLookup, Tagged splitLookup, ArrayList results) {
        if (sourceChars.size() != targetChars.size() || sourceChars.size() > 4) {
            return;
        }
        ArrayList matched = new ArrayList();
        StringBuilder sb = new StringBuilder();
        Iterator it = CollectionsKt.zip(sourceChars, targetChars).iterator();
        while (true) {
            // Reset for each pair, so a null value after the inner loop means this position found
            // no shared reading.
            Object found = null;
            if (!it.hasNext()) {
                String phrase = sb.toString();
                // The code points are turned back into strings; supplementary characters become
                // surrogate pairs again.
                String source = new String(CollectionsKt.toIntArray(sourceChars), 0, sourceChars.size());
                String target = new String(CollectionsKt.toIntArray(targetChars), 0, targetChars.size());
                results.add(new CandidateList(phrase, source, target, matched));
                return;
            }
            Pair pair = (Pair) it.next();
            int first = ((Number) pair.getFirst()).intValue();
            int second = ((Number) pair.getSecond()).intValue();
            List firstReadings = charLookup.lookupChar(codePointToChar(first));
            // Readings are tried in the order the lookup returns them for the second character,
            // and the first one the first character also has wins.
            Iterator readingIt = charLookup.lookupChar(codePointToChar(second)).iterator();
            while (true) {
                if (readingIt.hasNext()) {
                    Object next = readingIt.next();
                    String reading = (String) next;
                    if (firstReadings.contains(reading) && splitLookup.lookupSplit(reading) != null) {
                        found = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            String match = (String) found;
            // Without a shared reading for every pair, no phrase is produced.
            if (match == null) {
                return;
            }
            matched.add(match);
            sb.append(splitLookup.lookupSplit(match));
        }
    }

    /**
     * Does nothing for a successful value; a Failure's stored exception is rethrown as is, even
     * when it is checked.
     */
    public static final void throwIfFailure(Object obj) {
        try {
            if (obj instanceof Result.Failure) {
                throw ((Result.Failure) obj).exception;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Keeps the tokens whose lower-case form is not a key of english.keyToSpelling, in token order
     * and with their original casing.
     */
    public static ArrayList filterNonEnglishWords(String text, PinyinLookup english) {
        ArrayList words = tokenizeWords(text);
        ArrayList result = new ArrayList();
        Iterator it = words.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            String str = (String) next;
            // Locale.ROOT keeps the lower-casing independent of the device language, for example
            // of Turkish dotted and dotless i rules.
            Locale locale = Locale.ROOT;
            String lowerCase = str.toLowerCase(locale);
            if (!((Map) english.keyToSpelling).containsKey(lowerCase)) {
                result.add(next);
            }
        }
        return result;
    }

    /**
     * Always clears the buffer, whether or not the word is kept. Trailing '.', ':', '-' and '#'
     * are trimmed before the checks, so "hello." keeps "hello". "e.g." trims to "e.g", which still
     * holds a '.' and is dropped, and tokens that contain digits are dropped as well.
     */
    public static final void flushWord(StringBuilder sb, ArrayList words) {
        String string = sb.toString();
        String word = StringsKt.trimEnd(string, '.', ':', '-', '#');
        int length = word.length();
        // Only words of 3 to 20 ASCII letters are kept.
        if (3 <= length && length < 21) {
            boolean allLetters = true;
            int i = 0;
            while (true) {
                if (i >= word.length()) {
                    break;
                }
                char c = word.charAt(i);
                // The upper bounds are the characters just after 'z' and 'Z', so only a–z and A–Z
                // pass.
                if ('a' > c || c >= '{') {
                    if ('A' > c || c >= '[') {
                        allLetters = false;
                        break;
                    }
                }
                i++;
            }
            if (allLetters) {
                words.add(word);
            }
        }
        sb.setLength(0);
    }

    /**
     * ASCII letters, digits and the characters in "_@./:#-" build a token, and any other character
     * ends it. For example, "see foo.com now" yields the tokens "see", "foo.com" and "now";
     * flushWord then rejects "foo.com" because of its '.'.
     */
    public static ArrayList<String> tokenizeWords(String text) {
        ArrayList words = new ArrayList();
        StringBuilder sb = new StringBuilder();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (('a' <= c && c < '{') || (('A' <= c && c < '[') || ('0' <= c && c < ':') || "_@./:#-".indexOf(c, 0) >= 0)) {
                sb.append(c);
            } else {
                flushWord(sb, words);
            }
        }
        // Flushes the last token when the text does not end on a delimiter.
        flushWord(sb, words);
        return words;
    }

    /**
     * Gives one char for a BMP code point and a surrogate pair for a supplementary one; an invalid
     * code point makes Character.toChars throw IllegalArgumentException.
     */
    public static final String codePointToChar(int i) {
        char[] chars = Character.toChars(i);
        return new String(chars);
    }

    /**
     * Attaching a throwable to itself is skipped, because Throwable.addSuppressed rejects
     * self-suppression with IllegalArgumentException.
     */
    public static void addSuppressedCompat(Throwable th, Throwable exception) {
        try {
            if (th == exception) {
                return;
            }
            Integer version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
            // Older runtimes go through the reflected method instead.
            if (version != null && version.intValue() < 19) {
                // A failure of the reflective lookup or call reaches the catch below and is
                // rethrown unchecked.
                Method method = Throwable.class.getMethod("addSuppressed", Throwable.class);
                if (method != null) {
                    method.invoke(th, exception);
                    return;
                }
                return;
            }
            th.addSuppressed(exception);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Adds the node's text to a path under construction and adds nothing when node.isSingleChar()
     * is true; previous is null at the start of a path, so no space can come first.
     */
    public static void appendNodeText(Candidate2 node, Candidate2 previous, StringBuilder sb) {
        if (node.isSingleChar()) {
            return;
        }
        DictionaryLevel level = previous == null ? null : previous.level;
        DictionaryLevel level2 = DictionaryLevel.ENGLISH_WORD;
        // Two English words in a row are separated by a space.
        if (level == level2 && node.level == level2) {
            sb.append(' ');
        }
        sb.append(node.text);
    }

    /**
     * Maps each char to one byte and throws at the first char of 128 or above, naming it in the
     * message; an empty string gives an empty array.
     */
    public static byte[] toAsciiBytes(String keys) {
        byte[] blob = new byte[keys.length()];
        int n = keys.length();
        int i = 0;
        while (i < n) {
            if (keys.charAt(i) < 128) {
                blob[i] = (byte) keys.charAt(i);
                i++;
            } else {
                throw new IllegalArgumentException(("non-ASCII key " + keys.charAt(i) + " reached the lattice").toString());
            }
        }
        return blob;
    }

    /**
     * Serializes a non-streaming chat request with temperature 0; each TextFile's name becomes the
     * message role and its content the message text, in list order.
     */
    public static String buildChatRequestJson(String model, List messages, int maxTokens, String reasoningEffort) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("model", model);
            JSONArray ms = new JSONArray();
            Iterator iter = messages.iterator();
            while (iter.hasNext()) {
                TextFile message = (TextFile) iter.next();
                ms.put(new JSONObject().put("role", message.name).put("content", message.content));
            }
            payload.put("messages", ms);
            payload.put("max_tokens", maxTokens);
            payload.put("temperature", 0);
            payload.put("stream", false);
            // The reasoning_effort field is written only when a value is given.
            if (reasoningEffort != null) {
                payload.put("reasoning_effort", reasoningEffort);
            }
            String string = payload.toString();
            return string;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The bounds check runs first. So (5, 3, 2) throws IndexOutOfBoundsException because 3 > 2,
     * while (2, 1, 5) passes that check and throws IllegalArgumentException.
     */
    public static void checkRangeBounds(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException(Strings.concatMixed(fromIndex, toIndex, "fromIndex: ", " > toIndex: "));
        }
    }

    /**
     * Reads only the first 10 characters, which must split on '-' into exactly three integer
     * parts; otherwise the result is null.
     */
    public static String formatIsoDate(String iso) {
        List list;
        String date = StringsKt.take(iso, 10);
        String[] delimiters = new String[]{"-"};
        String delimiter = delimiters[0];
        // The delimiter here is "-", so the split always takes the else branch.
        if (delimiter.length() == 0) {
            Iterable ranges = SequencesKt.asIterable(StringsKt.splitToSequence(date, delimiters, false, 0));
            ArrayList parts = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranges, 10));
            Iterator it = ranges.iterator();
            while (true) {
                Iterator rangeIterator = it;
                if (!rangeIterator.hasNext()) {
                    break;
                }
                parts.add(rangeIterator.next());
            }
            list = parts;
        } else {
            list = StringsKt.split(date, delimiters, false, 0);
        }
        if (list.size() != 3) {
            return null;
        }
        Integer yearOrNull = StringsKt.toIntOrNull((String) list.get(0));
        if (yearOrNull == null) {
            return null;
        }
        int year = yearOrNull.intValue();
        Integer monthOrNull = StringsKt.toIntOrNull((String) list.get(1));
        if (monthOrNull == null) {
            return null;
        }
        // Parsing to int drops leading zeros, so a month part "03" is printed as 3.
        int month = monthOrNull.intValue();
        Integer dayOrNull = StringsKt.toIntOrNull((String) list.get(2));
        if (dayOrNull == null) {
            return null;
        }
        int day = dayOrNull.intValue();
        // The year is left out for dates in the current year.
        return year == Calendar.getInstance().get(1) ? month + " 月 " + day + " 日" : year + " 年 " + month + " 月 " + day + " 日";
    }

    /**
     * Steps by Character.charCount, so a surrogate pair becomes a single entry; an empty string
     * gives an empty list.
     */
    public static final ArrayList toCodePointList(String str) {
        ArrayList codePoints = new ArrayList();
        int i = 0;
        while (i < str.length()) {
            int codePoint = str.codePointAt(i);
            codePoints.add(Integer.valueOf(codePoint));
            i += Character.charCount(codePoint);
        }
        return codePoints;
    }

    /**
     * Same walk as toCodePointList but keeps each code point as a one- or two-char substring;
     * str.length() is an upper bound for the capacity.
     */
    public static final ArrayList toCodePointStrings(String str) {
        ArrayList pieces = new ArrayList(str.length());
        int i = 0;
        while (i < str.length()) {
            int end = Character.charCount(str.codePointAt(i)) + i;
            String piece = str.substring(i, end);
            pieces.add(piece);
            i = end;
        }
        return pieces;
    }

    /**
     * Reads choices[0].message.content and trims it. Null is returned for a JSON-null or blank
     * content and for any failure, such as malformed JSON, missing keys or an empty choices array.
     */
    public static String parseChatContent(String json) {
        Object result;
        try {
            JSONObject message = new JSONObject(json).getJSONArray("choices").getJSONObject(0).getJSONObject("message");
            if (!message.isNull("content")) {
                String content = StringsKt.trim(message.getString("content")).toString();
                result = content.length() == 0 ? null : content;
            } else {
                result = null;
            }
        } catch (Throwable th) {
            // The exception is wrapped so that the Failure check below can turn it into null.
            result = wrapFailure(th);
        }
        if (result instanceof Result.Failure) {
            result = null;
        }
        return (String) result;
    }

    /**
     * Counts code points, so a surrogate pair counts as one.
     */
    public static final int getCodePointCount(String str) {
        return str.codePointCount(0, str.length());
    }

    /**
     * Wraps the exception as a Kotlin Result failure value, the form that throwIfFailure and
     * parseChatContent test for.
     */
    public static final Result.Failure wrapFailure(Throwable exception) {
        return new Result.Failure(exception);
    }

    /**
     * Writes the low 16 bits in little-endian order, low byte first: 0x1234 becomes 0x34 then
     * 0x12, and higher bits are ignored.
     */
    public static final void writeShort(ByteArrayOutputStream byteArrayOutputStream, int i) {
        byteArrayOutputStream.write(i & 255);
        byteArrayOutputStream.write((i >>> 8) & 255);
    }

    /**
     * Writes four bytes, least significant first: 0x01020304 becomes 04 03 02 01.
     */
    public static final void writeInt(ByteArrayOutputStream byteArrayOutputStream, int i) {
        writeShort(byteArrayOutputStream, i & 65535);
        writeShort(byteArrayOutputStream, (i >>> 16) & 65535);
    }

    /**
     * Collects runs of ASCII digits and full-width digits and returns them sorted as strings, not
     * as numbers, so "10" comes before "9". Duplicates are kept, and every group is non-empty.
     */
    public static List extractDigitGroups(String text) {
        ArrayList groups = new ArrayList();
        StringBuilder cur = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int c = text.codePointAt(i);
            // ASCII and full-width digits.
            if (48 <= c && c < 58 || 65296 <= c && c < 65306) {
                cur.appendCodePoint(c);
            } else if (c != 65039 && c != 8419) {
                if (cur.length() > 0) {
                    groups.add(cur.toString());
                    cur.setLength(0);
                }
            } else {
                // A variation selector or keycap mark keeps the current group open.
                cur.length();
            }
            i += Character.charCount(c);
        }
        if (cur.length() > 0) {
            groups.add(cur.toString());
        }
        return CollectionsKt.sorted(groups);
    }

    /**
     * Draws, centred on (cx, cy), a 20 by 13 unit rounded frame, two rows of four dots and a bar
     * for the space key, with one unit equal to size pixels. New Paint and RectF objects are
     * created on each call. Paint flag 1 is ANTI_ALIAS_FLAG.
     */
    public static void drawKeyboardIcon(float cx, float cy, float size, int color, Canvas canvas) {
        Paint frame = new Paint(1);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(1.6f * size);
        frame.setColor(color);
        Paint key = new Paint(1);
        key.setColor(color);
        float halfWidth = 20 * size / 2;
        float halfHeight = 13 * size / 2;
        float left = cx - halfWidth;
        float top = cy - halfHeight;
        float bottom = cy + halfHeight;
        float radius = 2.5f * size;
        canvas.drawRoundRect(new RectF(left, top, halfWidth + cx, bottom), radius, radius, frame);
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 4; col++) {
                // The dots sit 4, 8, 12 and 16 units from the left edge, which centres them in the
                // 20-unit width; the rows are 3.8 and 7.0 units below the top.
                canvas.drawCircle(col * 4 * size + (4 * size + left), row * 3.2f * size + (3.8f * size + top), 0.9f * size, key);
            }
        }
        // The bar is 9 units wide and 3 units above the bottom edge, drawn with the frame's
        // stroke.
        float dash = 4.5f * size;
        float lineY = bottom - 3 * size;
        canvas.drawLine(cx - dash, lineY, cx + dash, lineY, frame);
    }

    /**
     * Missing fields become empty strings through optString. A missing or empty id is replaced by
     * a random UUID, so parsing the same object twice gives two different ids.
     */
    public static BackendProfile parseProfile(JSONObject object) {
        String id = object.optString("id");
        String profileId = id.length() == 0 ? UUID.randomUUID().toString() : id;
        String name = object.optString("name");
        String base = object.optString("base");
        String model = object.optString("model");
        String key = object.optString("key");
        return new BackendProfile(profileId, name, base, model, key);
    }

    /**
     * Only "id" is required; getString throws JSONException when it is absent. Missing shots give
     * an empty list, and the defaults are a lengthMaxFactor of 2.5, a lengthSlack of 16 and an
     * isPreset of false. Each shot must be a JSON object, and its missing user or assistant text
     * becomes an empty string.
     */
    public static PolishStyle parseStyleConfig(JSONObject object) throws JSONException {
        JSONArray shots = object.optJSONArray("shots");
        if (shots == null) {
            shots = new JSONArray();
        }
        String id = object.getString("id");
        String name = object.optString("name");
        String systemPrompt = object.optString("systemPrompt");
        IntRange range = RangesKt.until(0, shots.length());
        ArrayList shotObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator it = range.iterator();
        while (it.hasNext()) {
            shotObjects.add(shots.getJSONObject(((IntIterator) it).nextInt()));
        }
        ArrayList shotList = new ArrayList(CollectionsKt.collectionSizeOrDefault(shotObjects, 10));
        Iterator objIt = shotObjects.iterator();
        while (objIt.hasNext()) {
            JSONObject shot = (JSONObject) objIt.next();
            String user = shot.optString("user");
            String assistant = shot.optString("assistant");
            shotList.add(new PolishShot(user, assistant));
        }
        return new PolishStyle(id, name, systemPrompt, shotList, object.optDouble("lengthMaxFactor", 2.5d), object.optInt("lengthSlack", 16), object.optBoolean("isPreset"));
    }

    /**
     * Returns the same count as getCodePointCount.
     */
    public static final int countCodePoints(String str) {
        return str.codePointCount(0, str.length());
    }

    /**
     * Accepts 2 to 20 ASCII letters, one letter shorter than the 3-letter minimum that flushWord
     * keeps.
     */
    public static boolean isEnglishWord(String word) {
        int length = word.length();
        if (2 <= length && length < 21) {
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                if (('a' > c || c >= '{') && ('A' > c || c >= '[')) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false for an empty string and true only when every code point lies in one of the
     * listed ideograph ranges; a single letter or piece of punctuation makes the result false.
     */
    public static boolean isCjkText(String ch) {
        if (ch.length() == 0) {
            return false;
        }
        int i = 0;
        while (i < ch.length()) {
            int c = ch.codePointAt(i);
            // CJK ideograph blocks, extensions and compatibility ideographs.
            if ((13312 > c || c >= 19904) && ((19968 > c || c >= 40960) && ((63744 > c || c >= 64256) && ((131072 > c || c >= 173792) && ((173824 > c || c >= 191472) && (194560 > c || c >= 195104)))))) {
                return false;
            }
            i += Character.charCount(c);
        }
        return true;
    }

    // Beam search over the lattice columns up to column k, keeping at most beam paths per node.
    public static List findBestSegmentations(int k, ArrayList lattice, Config config, BinaryDictionary dict, int beam) {
        // A non-positive k or beam yields no results, before any work is done.
        if (k <= 0 || beam <= 0) {
            return CollectionsKt.emptyList();
        }
        // All node indexes below refer to this sorted order, so back pointers stay valid only
        // against these columns, not against the lattice passed in.
        ArrayList columns = mapLatticeColumns(lattice, config);
        int columnCount = CollectionsKt.collectionSizeOrDefault(columns, 10);
        // Each node's dictionary word id is looked up once here and reused for every transition; a
        // bigram boost is added only when both ids are non-negative.
        ArrayList intsCol = new ArrayList(columnCount);
        Iterator columnIt = columns.iterator();
        while (columnIt.hasNext()) {
            List col = (List) columnIt.next();
            int size = col.size();
            int[] wordCodesCol = new int[size];
            for (int i = 0; i < size; i++) {
                wordCodesCol[i] = dict.findWord(((Candidate2) col.get(i)).text);
            }
            intsCol.add(wordCodesCol);
        }
        int scoredCount = CollectionsKt.collectionSizeOrDefault(columns, 10);
        // Each column gets one list of ScoredSpan states per node. The lists of column 0 are never
        // filled.
        ArrayList scored = new ArrayList(scoredCount);
        Iterator scoredIt = columns.iterator();
        while (scoredIt.hasNext()) {
            List col = (List) scoredIt.next();
            int nodeCount = col.size();
            ArrayList[] column = new ArrayList[nodeCount];
            for (int i = 0; i < nodeCount; i++) {
                column[i] = new ArrayList();
            }
            scored.add(column);
        }
        // Columns 1 through k are processed in order, so columns must hold more than k entries or
        // get throws IndexOutOfBoundsException.
        if (1 <= k) {
            int columnIdx = 1;
            while (true) {
                Iterator it = ((Iterable) columns.get(columnIdx)).iterator();
                int j = 0;
                while (it.hasNext()) {
                    int nextJ = j + 1;
                    Candidate2 node = (Candidate2) it.next();
                    double unigram = node.score(config);
                    int startCol = node.start;
                    // A node starting at position 0 begins a path: its one state holds its unigram
                    // score and text, and -1, -1 as back pointers.
                    if (startCol <= 0) {
                        StringBuilder sb = new StringBuilder();
                        appendNodeText(node, null, sb);
                        ((ArrayList[]) scored.get(columnIdx))[j] = CollectionsKt.arrayListOf(new ScoredSpan[]{new ScoredSpan(unigram, sb.toString(), -1, -1)});
                    } else {
                        // The capacity is beam + 1 because one extra state is appended before the
                        // list is trimmed back.
                        ArrayList nextTop = new ArrayList(beam + 1);
                        int cur = ((int[]) intsCol.get(columnIdx))[j];
                        // The predecessors are all nodes of column node.start, and the backtrack
                        // below also moves to column node.start, so column c is treated as holding
                        // the nodes that end at c.
                        List prevCol = (List) columns.get(startCol);
                        int prevIdx = 0;
                        int startNodesSize = prevCol.size();
                        while (prevIdx < startNodesSize) {
                            int prevWord = ((int[]) intsCol.get(startCol))[prevIdx];
                            double bigramBoost = 0.0d;
                            if (cur >= 0 && prevWord >= 0) {
                                bigramBoost = dict.getFrequency(prevWord, cur) * config.bigramWeight;
                            }
                            // The pair cost depends only on the predecessor node, so it is
                            // computed once and shared by all of that node's states.
                            double pairCost = wordPairCost((Candidate2) prevCol.get(prevIdx), node, config) + bigramBoost;
                            Iterator prevScoresIt = ((ArrayList[]) scored.get(startCol))[prevIdx].iterator();
                            int prevK = 0;
                            while (prevScoresIt.hasNext()) {
                                Object next = prevScoresIt.next();
                                int prevKIdx = prevK + 1;
                                ScoredSpan prevState = (ScoredSpan) next;
                                // Path score is the predecessor's score plus the pair cost plus
                                // this node's unigram score; for example, 1.5 + (-0.5) + 2.0 =
                                // 3.0.
                                double newScore = prevState.score + pairCost + unigram;
                                // When the beam is full, a state must beat the current worst one
                                // strictly, so a tie with the last entry is dropped.
                                if (nextTop.size() != beam || newScore > ((ScoredSpan) nextTop.get(beam - 1)).score) {
                                    String prevText = prevState.text;
                                    StringBuilder textSb = new StringBuilder(prevText);
                                    appendNodeText(node, (Candidate2) prevCol.get(prevIdx), textSb);
                                    String string = textSb.toString();
                                    // The start and end fields of the new state hold the
                                    // predecessor node's index and the index of the predecessor's
                                    // state, which the backtrack follows.
                                    ScoredSpan ns = new ScoredSpan(newScore, string, prevIdx, prevK);
                                    Iterator beamIt = nextTop.iterator();
                                    int beamIdx = 0;
                                    while (true) {
                                        if (!beamIt.hasNext()) {
                                            beamIdx = -1;
                                            break;
                                        }
                                        if (((ScoredSpan) beamIt.next()).text.equals(ns.text)) {
                                            break;
                                        }
                                        beamIdx++;
                                    }
                                    // A path with the same text is replaced only by a better score.
                                    if (beamIdx >= 0 && ns.score > ((ScoredSpan) nextTop.get(beamIdx)).score) {
                                        nextTop.remove(beamIdx);
                                        beamIdx = -1;
                                    }
                                    // Insertion bubbles the new state toward the front while its
                                    // score is strictly higher, so the list stays sorted
                                    // descending and equal scores keep older states first. With
                                    // beam 2, the list [5.0, 3.0] and a new 4.0, the list becomes
                                    // [5.0, 4.0, 3.0] and is trimmed to [5.0, 4.0].
                                    if (beamIdx < 0) {
                                        nextTop.add(ns);
                                        int pos = nextTop.size() - 1;
                                        while (pos > 0) {
                                            if (!(((ScoredSpan) nextTop.get(pos)).score > ((ScoredSpan) nextTop.get(pos - 1)).score)) {
                                                break;
                                            }
                                            ScoredSpan tmp = (ScoredSpan) nextTop.get(pos);
                                            nextTop.set(pos, nextTop.get(pos - 1));
                                            nextTop.set(pos - 1, tmp);
                                            pos--;
                                        }
                                        if (nextTop.size() > beam) {
                                            nextTop.remove(nextTop.size() - 1);
                                        }
                                    }
                                }
                                prevK = prevKIdx;
                            }
                            prevIdx++;
                        }
                        ((ArrayList[]) scored.get(columnIdx))[j] = nextTop;
                    }
                    j = nextJ;
                }
                if (columnIdx == k) {
                    break;
                }
                columnIdx++;
            }
        }
        // Every state of every node in column k becomes a Ranked entry, with its insertion order,
        // node index and state index kept for backtracking.
        ArrayList rankedList = new ArrayList();
        int wordNodesSize = ((Collection) columns.get(k)).size();
        for (int nodeIdx = 0; nodeIdx < wordNodesSize; nodeIdx++) {
            Iterator spanIt = ((ArrayList[]) scored.get(k))[nodeIdx].iterator();
            int spanIdx = 0;
            while (spanIt.hasNext()) {
                ScoredSpan ss = (ScoredSpan) spanIt.next();
                double weight = ss.score;
                int order = rankedList.size();
                String text = ss.text;
                rankedList.add(new Ranked(weight, text, order, nodeIdx, spanIdx));
                spanIdx++;
            }
        }
        OrderComparator comp = new OrderComparator(2);
        CollectionsKt.sortWith(rankedList, new OrderingComparator(3, comp));
        List results = new ArrayList();
        HashSet seen = new HashSet();
        Iterator rIt = rankedList.iterator();
        while (rIt.hasNext()) {
            Ranked ranked = (Ranked) rIt.next();
            // At most beam paths are returned.
            if (results.size() >= beam) {
                break;
            }
            String label = ranked.pinyin;
            // The same text reached through different end nodes is kept only once, for its first
            // occurrence in the sorted order.
            if (seen.add(label)) {
                // Walk the back pointers from the last column to rebuild the path.
                ArrayList path = new ArrayList();
                // In Ranked, stem holds the end node's index in column k and rank holds the
                // state's index in that node's list.
                int startCharIdx = ranked.stem;
                int startPrevIdx = ranked.rank;
                int startLatticeIdx = k;
                // The walk stops when it reaches column 0 or below, which is where the start
                // states with -1 back pointers sit.
                while (startLatticeIdx > 0) {
                    Candidate2 node = (Candidate2) ((List) columns.get(startLatticeIdx)).get(startCharIdx);
                    path.add(node);
                    ScoredSpan prevStep = (ScoredSpan) ((ArrayList[]) scored.get(startLatticeIdx))[startCharIdx].get(startPrevIdx);
                    startLatticeIdx = node.start;
                    startCharIdx = prevStep.start;
                    startPrevIdx = prevStep.end;
                }
                // Nodes are collected from the end backward, so the path is reversed into
                // left-to-right order.
                Collections.reverse(path);
                double weight = ranked.value;
                results.add(new ScoredItems(weight, label, path));
            }
        }
        return results;
    }

    /**
     * For each example with a non-empty cleaned user side and a non-empty assistant text, the
     * ratio of their code-point lengths is taken, and the largest ratio sets the length factor.
     * For example, a largest ratio of 1.3 gives 1.95, which rounds up to 2.0. With no usable
     * example the result is (2.5, 16), and the second value is always 16.
     */
    public static Pair estimateLengthParams(List pairs) {
        ArrayList deltas = new ArrayList();
        Iterator it = pairs.iterator();
        Double ratio;
        while (true) {
            // The variable is reset on each pass, so after the loop it is null unless the max step
            // below sets it.
            ratio = null;
            if (!it.hasNext()) {
                break;
            }
            PolishShot example = (PolishShot) it.next();
            int user = countCodePoints(example.cleanRewrite());
            if (user > 0) {
                String str = example.assistant;
                if (str.length() != 0) {
                    ratio = (double) countCodePoints(str) / user;
                }
            }
            if (ratio != null) {
                deltas.add(ratio);
            }
        }
        Iterator it2 = deltas.iterator();
        if (it2.hasNext()) {
            double rMax = ((Number) it2.next()).doubleValue();
            while (it2.hasNext()) {
                rMax = Math.max(rMax, ((Number) it2.next()).doubleValue());
            }
            ratio = rMax;
        }
        if (ratio == null) {
            return new Pair(2.5d, 16);
        }
        double scaled = ratio.doubleValue() * 1.5d;
        // The factor is rounded up to one decimal and clamped to [0.2, 6.0], so a ratio of 5 gives
        // 7.5, which becomes 6.0.
        Double factor = RangesKt.coerceIn(Math.ceil(scaled * 10.0d) / 10.0d, 0.2d, 6.0d);
        return new Pair(factor, 16);
    }

    /**
     * A null array gives an empty list. Each element must be a JSON object; last_seen_at may be
     * absent or null, and this_device defaults to false.
     */
    public static List parseDeviceList(JSONArray devices) {
        try {
            if (devices == null) {
                return CollectionsKt.emptyList();
            }
            IntRange range = RangesKt.until(0, devices.length());
            ArrayList deviceObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator it = range.iterator();
            while (it.hasNext()) {
                deviceObjects.add(devices.getJSONObject(((IntIterator) it).nextInt()));
            }
            ArrayList deviceList = new ArrayList(CollectionsKt.collectionSizeOrDefault(deviceObjects, 10));
            Iterator objIt = deviceObjects.iterator();
            while (objIt.hasNext()) {
                JSONObject device = (JSONObject) objIt.next();
                String deviceId = device.optString("device_id");
                String name = device.optString("name");
                deviceList.add(new ChatSettings(deviceId, name, optNullableString(device, "last_seen_at"), device.optBoolean("this_device")));
            }
            return deviceList;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds a few-shot pair whose user side wraps the input between the two fixed labels and
     * whose assistant side is the rewrite.
     */
    public static PolishShot buildRewriteExample(String input, String rewrite) {
        return new PolishShot(Strings.concat3("原句:", input, "\n改写:"), rewrite);
    }

    /**
     * Returns null for an absent key or a JSON null; a value that getInt cannot read as an int
     * makes it throw, and that exception is rethrown unchecked.
     */
    public static final Integer optNullableInt(JSONObject object, String key) {
        try {
            return (object.has(key) && !object.isNull(key)) ? Integer.valueOf(object.getInt(key)) : null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Lets checked exceptions pass through methods that do not declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged and
        // the method never returns; its return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
