package app.ime;

import app.core.Defaults;
import app.ime.task.StripView;
import com.telrira.typofree.ime.TypoFreeIME;
import com.telrira.typofree.ui.SettingsActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects what c() returns by id; ids 3, 4 and above first read a static field so that field's
 * class is initialized before the value is returned.
 */
public final class PinyinDataProvider implements q.a_2 {
    public final int id;

    public PinyinDataProvider(int i) {
        this.id = i;
    }

    @Override
    public final Object c() {
        switch (id) {
            case 0:
                // Initials keyed by the letter typed; each consonant maps to itself, and v, i and
                // u are reused for zh, ch and sh.
                Map initialKeys = g.s_2.y(new f.b_2[]{new f.b_2('b', "b"), new f.b_2('p', "p"), new f.b_2('m', "m"), new f.b_2('f', "f"), new f.b_2('d', "d"), new f.b_2('t', "t"), new f.b_2('n', "n"), new f.b_2('l', "l"), new f.b_2('g', "g"), new f.b_2('k', "k"), new f.b_2('h', "h"), new f.b_2('j', "j"), new f.b_2('q', "q"), new f.b_2('x', "x"), new f.b_2('r', "r"), new f.b_2('z', "z"), new f.b_2('c', "c"), new f.b_2('s', "s"), new f.b_2('v', "zh"), new f.b_2('i', "ch"), new f.b_2('u', "sh")});
                InputScheme bpmf = InputScheme.BPMF;
                InputScheme dt = InputScheme.DT;
                InputScheme nl = InputScheme.NL;
                InputScheme jqx = InputScheme.JQX;
                InputScheme gkhzh = InputScheme.GKHZH;
                // Covers the same 21 initials as initialKeys, so each typed initial resolves to
                // exactly one scheme and one finals table.
                Map initialSchemes = g.s_2.y(new f.b_2[]{new f.b_2("b", bpmf), new f.b_2("p", bpmf), new f.b_2("m", bpmf), new f.b_2("f", bpmf), new f.b_2("d", dt), new f.b_2("t", dt), new f.b_2("n", nl), new f.b_2("l", nl), new f.b_2("j", jqx), new f.b_2("q", jqx), new f.b_2("x", jqx), new f.b_2("g", gkhzh), new f.b_2("k", gkhzh), new f.b_2("h", gkhzh), new f.b_2("zh", gkhzh), new f.b_2("ch", gkhzh), new f.b_2("sh", gkhzh), new f.b_2("r", gkhzh), new f.b_2("z", gkhzh), new f.b_2("c", gkhzh), new f.b_2("s", gkhzh)});
                // Keys shared by every scheme; each scheme copies these and adds its own keys,
                // none of which repeat a key here.
                Map commonFinals = g.s_2.y(new f.b_2[]{new f.b_2('q', "iu"), new f.b_2('w', "ei"), new f.b_2('y', "un"), new f.b_2('p', "ie"), new f.b_2('d', "ai"), new f.b_2('f', "en"), new f.b_2('g', "eng"), new f.b_2('h', "ang"), new f.b_2('j', "an"), new f.b_2('z', "ou"), new f.b_2('c', "ao"), new f.b_2('b', "in"), new f.b_2('m', "ian"), new f.b_2('a', "a"), new f.b_2('e', "e"), new f.b_2('i', "i"), new f.b_2('u', "u")});
                // A fresh copy per scheme keeps commonFinals unchanged. The same key differs by
                // scheme: 'l' is uang or iang, 'v' is ui or ü, 'k' is ing or uai.
                Map bpmfFinals = new LinkedHashMap(commonFinals);
                bpmfFinals.putAll(g.s_2.y(new f.b_2[]{new f.b_2('o', "o"), new f.b_2('k', "ing"), new f.b_2('l', "uang"), new f.b_2('s', "ong"), new f.b_2('x', "ia"), new f.b_2('n', "iao")}));
                Map dtFinals = new LinkedHashMap(commonFinals);
                dtFinals.putAll(g.s_2.y(new f.b_2[]{new f.b_2('o', "uo"), new f.b_2('r', "uan"), new f.b_2('k', "ing"), new f.b_2('l', "uang"), new f.b_2('s', "ong"), new f.b_2('x', "ia"), new f.b_2('n', "iao"), new f.b_2('v', "ui")}));
                Map nlFinals = new LinkedHashMap(commonFinals);
                nlFinals.putAll(g.s_2.y(new f.b_2[]{new f.b_2('o', "uo"), new f.b_2('r', "uan"), new f.b_2('k', "ing"), new f.b_2('l', "iang"), new f.b_2('s', "ong"), new f.b_2('x', "ia"), new f.b_2('n', "iao"), new f.b_2('v', "ü"), new f.b_2('t', "üe")}));
                Map jqxFinals = new LinkedHashMap(commonFinals);
                jqxFinals.putAll(g.s_2.y(new f.b_2[]{new f.b_2('r', "uan"), new f.b_2('k', "ing"), new f.b_2('l', "iang"), new f.b_2('s', "iong"), new f.b_2('x', "ia"), new f.b_2('n', "iao"), new f.b_2('t', "ue")}));
                Map gkhzhFinals = new LinkedHashMap(commonFinals);
                gkhzhFinals.putAll(g.s_2.y(new f.b_2[]{new f.b_2('o', "uo"), new f.b_2('r', "uan"), new f.b_2('k', "uai"), new f.b_2('l', "uang"), new f.b_2('s', "ong"), new f.b_2('x', "ua"), new f.b_2('v', "ui")}));
                Map finalsByScheme = g.s_2.y(new f.b_2[]{new f.b_2(bpmf, bpmfFinals), new f.b_2(dt, dtFinals), new f.b_2(nl, nlFinals), new f.b_2(jqx, jqxFinals), new f.b_2(gkhzh, gkhzhFinals)});
                // Zero-initial syllables take two keys: a doubled vowel for a, o and e, or y/w
                // plus a final's key, e.g. "yh" gives yang because h is ang.
                Map zeroInitialSyllables = g.s_2.y(new f.b_2[]{new f.b_2("aa", "a"), new f.b_2("oo", "o"), new f.b_2("ee", "e"), new f.b_2("ai", "ai"), new f.b_2("ei", "ei"), new f.b_2("ao", "ao"), new f.b_2("ou", "ou"), new f.b_2("an", "an"), new f.b_2("en", "en"), new f.b_2("ah", "ang"), new f.b_2("eg", "eng"), new f.b_2("er", "er"), new f.b_2("yi", "yi"), new f.b_2("ya", "ya"), new f.b_2("ye", "ye"), new f.b_2("yc", "yao"), new f.b_2("yz", "you"), new f.b_2("yj", "yan"), new f.b_2("yb", "yin"), new f.b_2("yh", "yang"), new f.b_2("yk", "ying"), new f.b_2("ys", "yong"), new f.b_2("yu", "yu"), new f.b_2("yr", "yuan"), new f.b_2("yt", "yue"), new f.b_2("yy", "yun"), new f.b_2("wu", "wu"), new f.b_2("wa", "wa"), new f.b_2("wo", "wo"), new f.b_2("wd", "wai"), new f.b_2("ww", "wei"), new f.b_2("wj", "wan"), new f.b_2("wf", "wen"), new f.b_2("wh", "wang"), new f.b_2("wg", "weng")});
                // The characters a, e, o, w and y are exactly the first letters of every
                // zeroInitialSyllables key.
                return new PinyinTables(g.e_2.s(new Character[]{'a', 'e', 'o', 'w', 'y'}), initialKeys, initialSchemes, finalsByScheme, zeroInitialSyllables);
            case 1:
                return BoostTable.DEFAULT;
            case 2:
                return Boolean.TRUE;
            case 3:
                // reading the field initializes its class
                int stripState = StripView.NONE;
                return f.g_2.c;
            case 4:
                // reading the field initializes its class
                int flags = TypoFreeIME.DEFAULT_FLAGS;
                return Defaults.current.value;
            default:
                // reading the field initializes its class
                List plans = SettingsActivity.plans;
                return f.g_2.c;
        }
    }

}
