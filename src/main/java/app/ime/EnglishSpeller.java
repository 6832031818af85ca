/*
 * Respells a token of ASCII letters and digits through the lexicon's keyToSpelling map. The token
 * is cut into alternating letter and digit runs. Digit runs pass through, and each letter run is
 * either matched whole or split greedily into keys of at least two characters. Replacements that
 * contain capitals are collected and the pieces are rejoined with single spaces. If any letter run
 * cannot be fully split, or no replacement changes a piece, the token comes back unchanged.
 */
package app.ime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class EnglishSpeller {
    public final PinyinLookup lexicon;

    static {
        // Reading PinyinLookup.DEFAULT here initializes that class when EnglishSpeller itself is
        // initialized.
        new EnglishSpeller(PinyinLookup.DEFAULT);
    }

    public EnglishSpeller(PinyinLookup lexicon) {
        this.lexicon = lexicon;
    }

    public final String respell(String token) {
        if (token.length() == 0) {
            return token;
        }
        for (int i = 0; i < token.length(); i++) {
            char ch = token.charAt(i);
            // '{', '[' and ':' are the characters just after 'z', 'Z' and '9', so this rejects
            // anything outside ASCII letters and digits; "ab-c" is returned as is.
            if (('a' > ch || ch >= '{') && (('A' > ch || ch >= '[') && ('0' > ch || ch >= ':'))) {
                return token; // 如有非字母/数字，直接不处理
            }
        }
        List segments = new ArrayList();
        ArrayList segmentGroups = new ArrayList();
        final StringBuilder buffer = new StringBuilder();
        Boolean lastIsDigit = null;
        int len = token.length();
        int i = 0;
        while (i < len) {
            char ch2 = token.charAt(i);
            final boolean isDigit = Character.isDigit(ch2);
            // A change of kind closes the run held in the buffer; "abc12de" yields ("abc",
            // letters), ("12", digits) and ("de", letters).
            if (lastIsDigit != null && !lastIsDigit.equals(Boolean.valueOf(isDigit))) {
                String sample = buffer.toString();
                segmentGroups.add(new Pair(sample, lastIsDigit));
                buffer.setLength(0);
                buffer.append(ch2);
                lastIsDigit = isDigit;
            }
            else {
                buffer.append(ch2);
                lastIsDigit = isDigit;
            }
            i++;
        }
        // The final run is still in the buffer when the loop ends, so it has to be flushed here.
        if (lastIsDigit != null && buffer.length() > 0) {
            String sample = buffer.toString();
            segmentGroups.add(new Pair(sample, lastIsDigit));
        }
        boolean matchedRegistry = false;
        Iterator it = segmentGroups.iterator();
        while (it.hasNext()) {
            Pair segment = (Pair) it.next();
            String text = (String) segment.getFirst();
            boolean isDigit = ((Boolean) segment.getSecond()).booleanValue();
            if (isDigit) {
                segments.add(text); // 数字直接添加
                continue;
            }
            // 判断是否是整音节，否则按最长匹配切分
            PinyinLookup dict = lexicon;
            List parts = null;
            if (text.length() != 0) {
                String lower = text.toLowerCase(Locale.ROOT);
                // Keys are looked up in lower case, but the matched piece keeps the token's own
                // case.
                if (((Map) dict.keyToSpelling).containsKey(lower)) {
                    parts = CollectionsKt.listOf(text);
                } else {
                    ArrayList found = new ArrayList();
                    boolean complete = true;
                    int start = 0;
                    while (start < text.length()) {
                        int end = text.length();
                        // This shrinks the window from the right until it names a key; with keys
                        // "ni" and "hao", "nihao" splits into "ni" and "hao".
                        while (end - start >= 2 && !((Map) dict.keyToSpelling).containsKey(lower.substring(start, end))) {
                            end--;
                        }
                        // A leftover single letter, or a position where no key of two or more
                        // letters starts, fails the whole run.
                        if (end - start < 2) {
                            complete = false;
                            break;
                        }
                        found.add(text.substring(start, end));
                        start = end;
                    }
                    if (complete) {
                        parts = found;
                    }
                }
            }
            if (parts == null) {
                return token; // 如果没有，说明输入不是有效拼音，直接返回
            }
            for (Object part : parts) {
                String group = (String) part;
                String result = (String) ((Map) dict.keyToSpelling).get(group.toLowerCase(Locale.ROOT));
                // A missing or all-lowercase spelling keeps the original piece. Only a value
                // containing capitals is added, and it sets matchedRegistry just when it differs
                // from the piece as typed, so input already spelled that way changes nothing.
                if (result == null || result.equals(result.toLowerCase(Locale.ROOT))) {
                    segments.add(group); // 用原词
                } else {
                    segments.add(result);
                    if (matchedRegistry || !group.equals(result)) {
                        // 匹配到替换词，置 flag
                        matchedRegistry = true;
                    }
                }
            }
        }
        // Without a replacement that differs from its piece, the split is discarded, so splitting
        // alone never inserts spaces; a limit of -1 means joinToString never truncates.
        String result2 = !matchedRegistry ? token : CollectionsKt.joinToString(segments, " ", "", "", -1, "...", null);
        return result2;
    }
}
