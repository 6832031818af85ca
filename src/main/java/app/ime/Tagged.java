/*
 * Wraps one payload under an integer kind, and each lookup casts the payload to the type it
 * expects, so it must only be called on a matching kind: lookupSyllable and lookupSplit need the
 * PinyinTables of kind 2, and lookupChar needs the HashMap of kind 1. lookupSyllable turns a
 * two-key code into a syllable and lookupSplit does the reverse, through matching initial and
 * final tables.
 */
package app.ime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import kotlin.collections.CollectionsKt;

public final class Tagged {
    public final int kind;
    public final Object payload;

    public Tagged(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kind 2: the payload is the keyboard scheme that lookupSyllable and lookupSplit read.
     */
    public Tagged(PinyinTables scheme) {
        this.kind = 2;
        this.payload = scheme;
    }

    /**
     * Kind 1: the payload maps a character to its list of pinyin values, as lookupChar reads it.
     */
    public Tagged(HashMap table) {
        this.kind = 1;
        this.payload = table;
        Iterable groups = table.values();
        ArrayList allEntries = new ArrayList<>();
        for (Iterable group : (Iterable<Iterable>) groups) {
            CollectionsKt.addAll(allEntries, group);
        }
    }

    /**
     * Kind 0: the payload is the items list.
     */
    public Tagged(String before, String after, ArrayList items) {
        this.kind = 0;
        this.payload = items;
    }

    /**
     * Kind 4: the payload is the matcher.
     */
    public Tagged(Matcher matcher, String text) {
        this.kind = 4;
        this.payload = matcher;
    }

    /** Decodes a two-key code into its pinyin syllable. */
    public String lookupSyllable(String pinyin) {
        // Codes are exactly two keys, the first for the initial and the second for the final.
        if (pinyin.length() != 2) {
            return null;
        } else {
            char firstKey = pinyin.charAt(0);
            PinyinTables scheme = (PinyinTables) this.payload;
            // A first key listed in scheme.keys sends the whole code to zeroEncodeTable instead of
            // the initial and final tables.
            if (scheme.keys.contains(firstKey)) {
                Map zeroTable = (Map) scheme.zeroEncodeTable;
                return (String) zeroTable.get(pinyin);
            } else {
                char secondKey = pinyin.charAt(1);
                // Chain: first key to initial, initial to its final group, group to a map from key
                // to final; a miss at any step returns null.
                String initial = (String) ((Map) scheme.keyToInitial).get(firstKey);
                if (initial == null) {
                    return null;
                } else {
                    Object finalGroup = ((Map) scheme.finalKeyByString).get(initial);
                    if (finalGroup == null) {
                        return null;
                    } else {
                        Map finalMap = (Map) ((Map) scheme.finalTable).get(finalGroup);
                        if (finalMap != null) {
                            String finalForm = (String) finalMap.get(secondKey);
                            if (finalForm != null) {
                                return initial.concat(finalForm);
                            }
                        }
                        return null;
                    }
                }
            }
        }
    }

    /** Encodes a pinyin syllable into its two-key code, trying a two-letter initial first. */
    public String lookupSplit(String pinyin) {
        PinyinTables scheme = (PinyinTables) this.payload;
        String zeroCode = (String) scheme.zeroDecodeTable.get(pinyin);
        if (zeroCode != null) {
            return zeroCode;
        }
        // Two-letter initials come first, so a syllable like zhang is tried as zh + ang before z +
        // hang.
        int[] initialLengths = {2, 1};
        for (int index = 0; index < 2; index++) {
            int initialLength = initialLengths[index];
            // Strictly longer, so the remaining final is never empty.
            if (pinyin.length() > initialLength) {
                String initial = pinyin.substring(0, initialLength);
                Character initialKey = (Character) scheme.initialToKey.get(initial);
                if (initialKey != null) {
                    char initKey = initialKey;
                    Object finalGroup = ((Map) scheme.finalKeyByString).get(initial);
                    if (finalGroup != null) {
                        Map finalMap = (Map) scheme.finalTables.get(finalGroup);
                        if (finalMap != null) {
                            String rest = pinyin.substring(initialLength);
                            Character finalKey = (Character) finalMap.get(rest);
                            if (finalKey != null) {
                                // The code is the initial's key followed by the final's key,
                                // always two characters.
                                return "" + initKey + finalKey.charValue();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Список пинyin-значений для символа. */
    public List lookupChar(String ch) {
        List result = (List) ((HashMap) this.payload).get(ch);
        // A missing character yields an empty list rather than null.
        return result == null ? CollectionsKt.emptyList() : result;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 5:
                // Only kind 5 gets a custom form, with its payload in angle brackets; every other
                // kind uses Object's toString.
                return "<" + (String) this.payload + ">";
        }
        return super.toString();
    }
}
