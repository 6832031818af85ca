/*
 * Supplies values on demand for lazy holders, choosing by the id fixed at construction;
 * PinyinDataHolder uses id 0. Id 0 builds a fresh PinyinTables that maps single keys to initials
 * and finals, and it does so on each call, so any caching rests with the caller. Ids 1 and 2
 * return the shared BoostTable and TRUE. Id 4 returns the overlay cache of DictSync, while id 3
 * and all others return Unit.
 */
package app.ime;

import app.draw.DictSync;
import app.ime.task.StripView;
import com.telrira.typofree.ime.TypoFreeIME;
import com.telrira.typofree.ui.SettingsActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;

/**
 * Selects what invoke() returns by id; ids 3, 4 and above first read a static field so that field's
 * class is initialized before the value is returned.
 */
public final class PinyinDataProvider implements Function0 {
    public final int id;

    public PinyinDataProvider(int i) {
        this.id = i;
    }

    @Override
    public final Object invoke() {
        switch (id) {
            case 0:
                // Each key stands for one initial; 'v', 'i' and 'u' cover the two-letter initials
                // zh, ch and sh, so every initial takes one keystroke.
                Map initialKeys = MapsKt.mapOf(new Pair[]{new Pair('b', "b"), new Pair('p', "p"), new Pair('m', "m"), new Pair('f', "f"), new Pair('d', "d"), new Pair('t', "t"), new Pair('n', "n"), new Pair('l', "l"), new Pair('g', "g"), new Pair('k', "k"), new Pair('h', "h"), new Pair('j', "j"), new Pair('q', "q"), new Pair('x', "x"), new Pair('r', "r"), new Pair('z', "z"), new Pair('c', "c"), new Pair('s', "s"), new Pair('v', "zh"), new Pair('i', "ch"), new Pair('u', "sh")});
                InputScheme bpmf = InputScheme.BPMF;
                InputScheme dt = InputScheme.DT;
                InputScheme nl = InputScheme.NL;
                InputScheme jqx = InputScheme.JQX;
                InputScheme gkhzh = InputScheme.GKHZH;
                // Groups the initials into five schemes, each of which selects a finals table
                // below; zh, ch and sh share GKHZH with g, k, h, r, z, c and s.
                Map initialSchemes = MapsKt.mapOf(new Pair[]{new Pair("b", bpmf), new Pair("p", bpmf), new Pair("m", bpmf), new Pair("f", bpmf), new Pair("d", dt), new Pair("t", dt), new Pair("n", nl), new Pair("l", nl), new Pair("j", jqx), new Pair("q", jqx), new Pair("x", jqx), new Pair("g", gkhzh), new Pair("k", gkhzh), new Pair("h", gkhzh), new Pair("zh", gkhzh), new Pair("ch", gkhzh), new Pair("sh", gkhzh), new Pair("r", gkhzh), new Pair("z", gkhzh), new Pair("c", gkhzh), new Pair("s", gkhzh)});
                // These key meanings are shared by all five schemes. None of the scheme-specific
                // additions reuses one of these keys, so putAll only extends them and never
                // overrides them.
                Map commonFinals = MapsKt.mapOf(new Pair[]{new Pair('q', "iu"), new Pair('w', "ei"), new Pair('y', "un"), new Pair('p', "ie"), new Pair('d', "ai"), new Pair('f', "en"), new Pair('g', "eng"), new Pair('h', "ang"), new Pair('j', "an"), new Pair('z', "ou"), new Pair('c', "ao"), new Pair('b', "in"), new Pair('m', "ian"), new Pair('a', "a"), new Pair('e', "e"), new Pair('i', "i"), new Pair('u', "u")});
                // Copying into a fresh LinkedHashMap for each scheme leaves commonFinals unchanged
                // while that scheme adds its own keys.
                Map bpmfFinals = new LinkedHashMap(commonFinals);
                bpmfFinals.putAll(MapsKt.mapOf(new Pair[]{new Pair('o', "o"), new Pair('k', "ing"), new Pair('l', "uang"), new Pair('s', "ong"), new Pair('x', "ia"), new Pair('n', "iao")}));
                Map dtFinals = new LinkedHashMap(commonFinals);
                dtFinals.putAll(MapsKt.mapOf(new Pair[]{new Pair('o', "uo"), new Pair('r', "uan"), new Pair('k', "ing"), new Pair('l', "uang"), new Pair('s', "ong"), new Pair('x', "ia"), new Pair('n', "iao"), new Pair('v', "ui")}));
                Map nlFinals = new LinkedHashMap(commonFinals);
                // The same key can differ by scheme: 'l' is uang after the b, d and g groups, but
                // iang after n, l and j, q, x.
                nlFinals.putAll(MapsKt.mapOf(new Pair[]{new Pair('o', "uo"), new Pair('r', "uan"), new Pair('k', "ing"), new Pair('l', "iang"), new Pair('s', "ong"), new Pair('x', "ia"), new Pair('n', "iao"), new Pair('v', "ü"), new Pair('t', "üe")}));
                Map jqxFinals = new LinkedHashMap(commonFinals);
                jqxFinals.putAll(MapsKt.mapOf(new Pair[]{new Pair('r', "uan"), new Pair('k', "ing"), new Pair('l', "iang"), new Pair('s', "iong"), new Pair('x', "ia"), new Pair('n', "iao"), new Pair('t', "ue")}));
                Map gkhzhFinals = new LinkedHashMap(commonFinals);
                gkhzhFinals.putAll(MapsKt.mapOf(new Pair[]{new Pair('o', "uo"), new Pair('r', "uan"), new Pair('k', "uai"), new Pair('l', "uang"), new Pair('s', "ong"), new Pair('x', "ua"), new Pair('v', "ui")}));
                Map finalsByScheme = MapsKt.mapOf(new Pair[]{new Pair(bpmf, bpmfFinals), new Pair(dt, dtFinals), new Pair(nl, nlFinals), new Pair(jqx, jqxFinals), new Pair(gkhzh, gkhzhFinals)});
                // Syllables with no initial take two keys. These are a, e or o followed by a
                // second key, as in "aa" for a or "ah" for ang, or y or w followed by a final key,
                // as in "yj" for yan using 'j' = an.
                Map zeroInitialSyllables = MapsKt.mapOf(new Pair[]{new Pair("aa", "a"), new Pair("oo", "o"), new Pair("ee", "e"), new Pair("ai", "ai"), new Pair("ei", "ei"), new Pair("ao", "ao"), new Pair("ou", "ou"), new Pair("an", "an"), new Pair("en", "en"), new Pair("ah", "ang"), new Pair("eg", "eng"), new Pair("er", "er"), new Pair("yi", "yi"), new Pair("ya", "ya"), new Pair("ye", "ye"), new Pair("yc", "yao"), new Pair("yz", "you"), new Pair("yj", "yan"), new Pair("yb", "yin"), new Pair("yh", "yang"), new Pair("yk", "ying"), new Pair("ys", "yong"), new Pair("yu", "yu"), new Pair("yr", "yuan"), new Pair("yt", "yue"), new Pair("yy", "yun"), new Pair("wu", "wu"), new Pair("wa", "wa"), new Pair("wo", "wo"), new Pair("wd", "wai"), new Pair("ww", "wei"), new Pair("wj", "wan"), new Pair("wf", "wen"), new Pair("wh", "wang"), new Pair("wg", "weng")});
                // The first set holds exactly the leading keys a, e, o, w and y of the
                // zero-initial codes above.
                return new PinyinTables(SetsKt.setOf(new Character[]{'a', 'e', 'o', 'w', 'y'}), initialKeys, initialSchemes, finalsByScheme, zeroInitialSyllables);
            case 1:
                return BoostTable.defaultInstance;
            case 2:
                return Boolean.TRUE;
            case 3:
                // reading the field initializes its class
                Object stripState = StripView.Companion;
                return Unit.INSTANCE;
            case 4:
                // reading the field initializes its class
                int flags = TypoFreeIME.DEFAULT_FLAGS;
                // Returns the cache field of the current overlay state, read after the TypoFreeIME
                // class has been initialized.
                return DictSync.INSTANCE.getOverlayState().cache;
            default:
                // reading the field initializes its class
                List plans = SettingsActivity.plans;
                return Unit.INSTANCE;
        }
    }

}
