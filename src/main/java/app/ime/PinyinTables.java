/*
 * Keeps five input maps and builds reverse and candidate tables from them in the constructor.
 * initialToKey, finalTables (one per InputScheme) and zeroDecodeTable invert keyToInitial, each
 * finalTable map and zeroEncodeTable, and each inversion throws IllegalArgumentException when two
 * entries share a value. candidatesByInitial lists, under each key char, the sorted strings that
 * start with it: that key joined with each final key of its scheme, plus every zeroEncodeTable key
 * beginning with that char.
 */
package app.ime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class PinyinTables {
    /**
     * The Object-typed fields hold the Map arguments as given and are cast back to Map where they
     * are read.
     */
    public final Object finalTable;
    public final Object zeroEncodeTable;
    public final HashMap zeroDecodeTable;
    public final Set keys;
    public final Object keyToInitial;
    public final HashMap initialToKey;
    public final Object finalKeyByString;
    public final HashMap finalTables;
    public final LinkedHashMap candidatesByInitial;

    public PinyinTables(
            Set keys,
            Map keyToInitial,
            Map finalKeyByString,
            Map finalTable,
            Map zeroEncodeTable) {
        this.keys = keys;
        this.keyToInitial = keyToInitial;
        this.finalKeyByString = finalKeyByString;
        this.finalTable = finalTable;
        this.zeroEncodeTable = zeroEncodeTable;

        HashMap reverseInitials = new HashMap();
        Iterator stringKeyIterator = keyToInitial.entrySet().iterator();
        while (stringKeyIterator.hasNext()) {
            Entry entry = (Entry) stringKeyIterator.next();
            char keyChar = ((Character) entry.getKey()).charValue();
            String initial = (String) entry.getValue();
            // Every stored value is a non-null Character, so any repeated initial throws: keys 'a'
            // and 'b' both mapping to "zh" fail with "keyToInitial not injective: zh".
            if (reverseInitials.get(initial) != null) {
                throw new IllegalArgumentException("keyToInitial not injective: " + initial);
            }
            reverseInitials.put(initial, Character.valueOf(keyChar));
        }
        this.initialToKey = reverseInitials;

        HashMap reverseFinalang = new HashMap();
        Iterator finalTableIterator = ((Map) this.finalTable).entrySet().iterator();
        while (finalTableIterator.hasNext()) {
            Entry entry = (Entry) finalTableIterator.next();
            InputScheme scheme = (InputScheme) entry.getKey();
            Map finals = (Map) entry.getValue();
            HashMap reverse = new HashMap();
            Iterator finalIterator = finals.entrySet().iterator();
            while (finalIterator.hasNext()) {
                Entry finalEntry = (Entry) finalIterator.next();
                char keyChar = ((Character) finalEntry.getKey()).charValue();
                String finalString = (String) finalEntry.getValue();
                // Injectivity is checked per scheme only, so one final string may map to different
                // keys in different schemes.
                if (reverse.get(finalString) != null) {
                    throw new IllegalArgumentException(
                            "finalTable[" + scheme + "] not injective: " + finalString);
                }
                reverse.put(finalString, Character.valueOf(keyChar));
            }
            // Every scheme in finalTable gets a reverse map here, including a scheme whose map is
            // empty.
            reverseFinalang.put(scheme, reverse);
        }
        this.finalTables = reverseFinalang;

        HashMap pinyinMap = new HashMap();
        Iterator keyInitialIterator = ((Map) this.keyToInitial).entrySet().iterator();
        while (keyInitialIterator.hasNext()) {
            Entry entry = (Entry) keyInitialIterator.next();
            char characterKey = ((Character) entry.getKey()).charValue();
            // finalKeyByString maps a key's initial string to the InputScheme whose final table
            // supplies the second key.
            InputScheme scheme =
                    (InputScheme) ((Map) this.finalKeyByString).get((String) entry.getValue());
            // A key whose initial has no scheme, or whose scheme has no final table, gets no
            // two-key candidates.
            if (scheme == null) {
                continue;
            }
            Map finals = (Map) ((Map) this.finalTable).get(scheme);
            if (finals == null) {
                continue;
            }
            Iterator finalKeyIterator = finals.keySet().iterator();
            while (finalKeyIterator.hasNext()) {
                char finalKeyChar = ((Character) finalKeyIterator.next()).charValue();
                // Sets are created on first use; with key 'v' and final keys 'a' and 'i', the set
                // for 'v' gains "va" and "vi".
                Object pinyinSet = pinyinMap.get(Character.valueOf(characterKey));
                if (pinyinSet == null) {
                    Object newSet = new HashSet();
                    pinyinMap.put(Character.valueOf(characterKey), newSet);
                    pinyinSet = newSet;
                }
                ((Set) pinyinSet).add("" + characterKey + finalKeyChar);
            }
        }

        Iterator zeroKeyIterator = ((Map) this.zeroEncodeTable).keySet().iterator();
        while (zeroKeyIterator.hasNext()) {
            String finalString = (String) zeroKeyIterator.next();
            // Zero-initial strings are filed under the Character that firstOrNull returns. A null
            // result skips the string.
            Character characterKey = StringsKt.firstOrNull(finalString);
            if (characterKey != null) {
                char keyChar = characterKey.charValue();
                // Zero-initial strings can land in the same set as two-key strings, and the set
                // drops exact duplicates.
                Object pinyinSet = pinyinMap.get(characterKey);
                if (pinyinSet == null) {
                    Object newSet = new HashSet();
                    pinyinMap.put(Character.valueOf(keyChar), newSet);
                    pinyinSet = newSet;
                }
                ((Set) pinyinSet).add(finalString);
            }
        }

        // The LinkedHashMap keeps pinyinMap's HashMap iteration order. Each set is converted
        // through CollectionsKt.sorted.
        LinkedHashMap pinyinByInitial =
                new LinkedHashMap(MapsKt.mapCapacity(pinyinMap.size()));
        Iterator pinyinMapIterator = pinyinMap.entrySet().iterator();
        while (pinyinMapIterator.hasNext()) {
            Entry entry = (Entry) pinyinMapIterator.next();
            // Each list follows String natural order, so "va" comes before "vi".
            pinyinByInitial.put(entry.getKey(), CollectionsKt.sorted((Iterable) entry.getValue()));
        }
        this.candidatesByInitial = pinyinByInitial;

        HashMap reverseZeroEncode = new HashMap();
        Iterator zeroEncodeIterator = ((Map) this.zeroEncodeTable).entrySet().iterator();
        while (zeroEncodeIterator.hasNext()) {
            Entry entry = (Entry) zeroEncodeIterator.next();
            String finalString = (String) entry.getKey();
            String pinyin = (String) entry.getValue();
            // Two zeroEncodeTable keys sharing one value throw, because the inverted map could
            // keep only one of them.
            if (reverseZeroEncode.get(pinyin) != null) {
                throw new IllegalArgumentException("zeroDecodeTable not injective: " + pinyin);
            }
            reverseZeroEncode.put(pinyin, finalString);
        }
        this.zeroDecodeTable = reverseZeroEncode;
    }
}
