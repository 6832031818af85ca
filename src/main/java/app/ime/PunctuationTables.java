package app.ime;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Maps ASCII punctuation to full-width forms. punctuationChars holds every character of those
 * forms, the four curly quotes, and the ASCII marks , . ! ?
 */
public abstract class PunctuationTables {
    public static final Object fullWidthPunctuation;
    public static final LinkedHashSet punctuationChars;

    static {
        Map pairs = g.s_2.y(new f.b_2[]{
                new f.b_2(Character.valueOf(','), "，"),
                new f.b_2(Character.valueOf('.'), "。"),
                new f.b_2(Character.valueOf('?'), "？"),
                new f.b_2(Character.valueOf('!'), "！"),
                new f.b_2(Character.valueOf(';'), "；"),
                new f.b_2(Character.valueOf(':'), "："),
                new f.b_2(Character.valueOf('\\'), "、"),
                new f.b_2(Character.valueOf('('), "（"),
                new f.b_2(Character.valueOf(')'), "）"),
                new f.b_2(Character.valueOf('<'), "《"),
                new f.b_2(Character.valueOf('>'), "》"),
                new f.b_2(Character.valueOf('^'), "……"),
                new f.b_2(Character.valueOf('_'), "——"),
                new f.b_2(Character.valueOf('~'), "～"),
                new f.b_2(Character.valueOf('$'), "￥"),
                new f.b_2(Character.valueOf('['), "【"),
                new f.b_2(Character.valueOf(']'), "】"),
                new f.b_2(Character.valueOf('{'), "『"),
                new f.b_2(Character.valueOf('}'), "』"),
                new f.b_2(Character.valueOf('`'), "·")});
        fullWidthPunctuation = pairs;

        h.i builder = new h.i();
        Iterator<String> it = ((Map) fullWidthPunctuation).values().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            int length = str.length();
            int i = 0;
            // Values such as "……" and "——" are two characters long, so every character is added,
            // not only the first.
            while (i < length) {
                builder.add(str.charAt(i));
                i++;
            }
        }
        builder.add('“');
        builder.add('”');
        builder.add('‘');
        builder.add('’');

        h.i freeze = g.e_2.c(builder);
        Collection asList = g.e_2.s(new Character[]{',', '.', '!', '?'});
        r.f_2.e(freeze, "<this>");

        int size = asList.size();
        int capacity = g.s_2.x(freeze.a() + size);
        // Capacity is sized for both sources together: the frozen characters plus the four ASCII
        // marks.
        LinkedHashSet destination = new LinkedHashSet(capacity);
        destination.addAll(freeze);
        // The LinkedHashSet keeps insertion order, so the full-width characters come before the
        // ASCII marks.
        g.m_2.E(asList, destination);
        punctuationChars = destination;
    }
}
