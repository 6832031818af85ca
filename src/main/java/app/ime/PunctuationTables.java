/*
 * Builds two static tables when the class loads. fullWidthPunctuation maps ASCII punctuation keys
 * to full-width punctuation strings. punctuationChars collects every character found in those
 * strings, plus four curly quotes and the ASCII comma, period, exclamation mark and question mark.
 */
package app.ime;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class PunctuationTables {
    public static final Object fullWidthPunctuation;
    public static final LinkedHashSet punctuationChars;

    static {
        // Two entries, for ^ and _, map to two-character strings, which matters when their
        // characters are collected below.
        Map pairs = MapsKt.mapOf(new Pair[]{
                new Pair(Character.valueOf(','), "，"),
                new Pair(Character.valueOf('.'), "。"),
                new Pair(Character.valueOf('?'), "？"),
                new Pair(Character.valueOf('!'), "！"),
                new Pair(Character.valueOf(';'), "；"),
                new Pair(Character.valueOf(':'), "："),
                new Pair(Character.valueOf('\\'), "、"),
                new Pair(Character.valueOf('('), "（"),
                new Pair(Character.valueOf(')'), "）"),
                new Pair(Character.valueOf('<'), "《"),
                new Pair(Character.valueOf('>'), "》"),
                new Pair(Character.valueOf('^'), "……"),
                new Pair(Character.valueOf('_'), "——"),
                new Pair(Character.valueOf('~'), "～"),
                new Pair(Character.valueOf('$'), "￥"),
                new Pair(Character.valueOf('['), "【"),
                new Pair(Character.valueOf(']'), "】"),
                new Pair(Character.valueOf('{'), "『"),
                new Pair(Character.valueOf('}'), "』"),
                new Pair(Character.valueOf('`'), "·")});
        fullWidthPunctuation = pairs;

        Set builder = SetsKt.createSetBuilder();
        Iterator<String> it = ((Map) fullWidthPunctuation).values().iterator();
        while (it.hasNext()) {
            // Characters are added one at a time, so each doubled string adds only one distinct
            // character to the set.
            String str = (String) it.next();
            int length = str.length();
            int i = 0;
            while (i < length) {
                builder.add(str.charAt(i));
                i++;
            }
        }
        // These quotes are not values in the map, so they are added by hand.
        builder.add('“');
        builder.add('”');
        builder.add('‘');
        builder.add('’');

        // build freezes the builder into a read-only set before it is copied.
        Set freeze = SetsKt.build(builder);
        Collection asList = SetsKt.setOf(new Character[]{',', '.', '!', '?'});
        Intrinsics.checkNotNullParameter(freeze, "<this>");

        // The ASCII four go in after the frozen set, so the LinkedHashSet iterates the full-width
        // characters first; all 28 characters are distinct.
        int size = asList.size();
        int capacity = MapsKt.mapCapacity(freeze.size() + size);
        LinkedHashSet destination = new LinkedHashSet(capacity);
        destination.addAll(freeze);
        CollectionsKt.addAll(destination, asList);
        punctuationChars = destination;
    }
}
