/*
 * Draws a QWERTY keyboard with three layouts (letters, English symbols, Chinese symbols) and turns
 * multi-touch input into key actions on the input method's composition session. layoutKeys
 * converts each row's width weights into pixel bounds, and every geometric reading depends on
 * those bounds: keyAt hit-testing, drawing, and conversion to "key units", where one unit is the
 * letter-key pitch. onTouchEvent tracks per-pointer state in several maps keyed by pointer id. A
 * tap reaches dispatchKey when the finger lifts, or when another finger lands first. A
 * single-finger letter drag is recorded as a trail and decoded by decodeSwipe. Letter taps also
 * carry nearby-key alternatives, which feed pairwise touch correction through the IME's typedChars
 * list, and typedChars and lastSwipeLength are shared between taps, swipes and backspace.
 */
package app.ime.task;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.ime.CachedScorer;
import app.ime.CharCounter;
import app.ime.CharScore;
import app.ime.CharScore2;
import app.ime.CompositionController;
import app.ime.EventKind;
import app.ime.KeyInput;
import app.ime.KeyPressSequence;
import app.ime.Language;
import app.ime.FunctionReference;
import app.ime.Segmenter;
import app.ime.PrefixScorer;
import app.ime.PunctuationTables;
import app.ime.ScoreComparator;
import app.ime.SpecialKey;
import app.ime.Weights;

import com.telrira.typofree.ime.TypoFreeIME;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/** 中文／英文切替のQWERTYキーボードを描画し、タップとスワイプの入力をリスナーへ渡す。スペース・逗号・句点は常に表示。 */
public final class KeyboardView extends View {
    /**
     * Receives every key action. dispatchKey returns at once when this is null, and for every key
     * type except SHIFT and SYMBOLS it casts the listener to the input method service class, so
     * any other implementation fails those casts.
     */
    public KeyListener listener;
    public KeyboardPalette palette;
    /**
     * Only changes labels: while true the space key shows "选定" and the enter key shows "英文".
     * setComposing redraws only when the value actually changes.
     */
    public boolean composing;
    /**
     * One of several conditions that let a single-finger move on a letter key start collecting a
     * swipe trail. When false, moves can only slide the held key between character keys.
     */
    public boolean swipeEnabled = true;
    /**
     * When true, a letter tap made in letter mode with a known position gets up to three
     * nearby-key alternatives in its KeyPressSequence, instead of only the pressed letter.
     */
    public boolean touchGeometry = true;
    /**
     * Pointer id to latest pixel position, as a pair of Floats, written on down and on every move.
     * When a new finger lands, the position of an already held key is read from here to dispatch
     * it.
     */
    public final HashMap<Integer, Pair> pointerPositions = new HashMap<>();
    /**
     * Pixel position of each pointer at touch-down. On each move the distance from it is compared
     * with 0.9 key pitches to decide whether the pointer has become a swipe.
     */
    public final HashMap<Integer, Pair> pointerStartPositions = new HashMap<>();
    /**
     * Per-pointer trail in key units, with time in seconds (event time divided by 1000). It starts
     * with the down sample and grows on moves only while the pointer is swipe-eligible or already
     * swiping.
     */
    public final HashMap<Integer, ArrayList<Weights>> pointerTrails = new HashMap<>();
    /**
     * Pointers that have passed the swipe threshold. A pointer stays here until it lifts or the
     * gesture is cancelled; its held key is then decoded as a swipe and never dispatched as a tap.
     */
    public final HashSet<Integer> swipingPointers = new HashSet<>();
    /**
     * Set to the backspace key when it is pressed, together with posting longPressRunnable. It is
     * cleared, and the runnable removed, on release, on cancel, or when another finger commits it.
     */
    public KeyModel pendingKey;
    /**
     * Selects which symbol layout is shown, changes several labels, and disables swipe tracking
     * while true. dispatchKey's LANG case sets it through setEnglishMode.
     */
    public boolean englishMode;
    /**
     * All dimensions scale with display density; at density 3.0 a row is 150 px high, the key gap
     * is 15 px and the top padding is 18 px.
     */
    public final float density = getResources().getDisplayMetrics().density;
    public final float rowHeight = (50 * density);
    public final float keyGap = (5 * density);
    public final float rowPadding = (6 * density);

    /**
     * The letter layout. Besides being drawn, it is the only source of key pitch (getUnitX,
     * getUnitY) and of letter centres, whichever layout is currently shown.
     */
    public final List<List<KeyModel>> rows;
    public final List<List<KeyModel>> symbolRows;

    /**
     * Used in symbol mode when englishMode is false. In that mode onDraw shows its punctuation as
     * full-width forms where the punctuation table has one.
     */
    public final List<List<KeyModel>> chineseSymbolRows;

    public final Paint textPaint;
    public final Paint labelPaint;
    public final Paint fillPaint;
    public final Paint iconPaint;
    /**
     * Pointer id to the key that pointer currently holds. Every value is drawn in the pressed
     * colour, and sliding a finger replaces its entry with the new key.
     */
    public final HashMap<Integer, KeyModel> activeKeys = new HashMap<>();
    /**
     * Posts longPressRunnable on the main thread; removeCallbacks on this handler is how a pending
     * backspace repeat is cancelled.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RepeatRunnable longPressRunnable;

    /**
     * Uptime in milliseconds of the last SHIFT tap, used to detect a second tap within 350 ms.
     */
    public long lastShiftTime;
    /**
     * Toggled by the SYMBOLS key. While true, buildTouchPoints returns an empty list, taps carry
     * no alternatives, and moves never start a swipe.
     */
    public boolean symbolMode;
    /**
     * Label drawn on the enter key whenever no composition is in progress.
     */
    public String enterLabel = "换行";

    /**
     * Used only for swipe trails; onDrawForeground sets its colour and width each time it draws.
     */
    public final Paint strokePaint;
    /**
     * Cycles OFF, ONCE, LOCK under the SHIFT case of dispatchKey. ONCE drops back to OFF after one
     * character.
     */
    public ShiftState shiftState = ShiftState.OFF;

    public boolean hapticsEnabled = true;

    /**
     * Builds the three layouts as four rows each and prepares the paints. The key rows hold
     * KeyModel objects whose bounds are filled in later by layoutKeys, so none of them has a
     * usable position until the view is laid out or drawn.
     */
    public KeyboardView(TypoFreeIME ime) {
        super(ime);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint = paint;
        this.palette = new KeyboardPalette(ime);

        // Third letter row: SHIFT and BACKSPACE, each of weight 1.4, on either side of z to m.
        List shiftRow = CollectionsKt.plus(
            CollectionsKt.plus(CollectionsKt.listOf(new KeyModel(KeyType.SHIFT, '\0', 1.4f, null, 10)), charKeys("zxcvbnm")),
            new KeyModel(KeyType.BACKSPACE, '\0', 1.4f, null, 10));
        // Bottom row weights sum to 1.3 + 1.0 + 1.2 + 4.1 + 1.0 + 1.9 = 10.5, above the minimum of
        // 10 in layoutKeys, so this row spans the full content width. Example: 1080 px wide at
        // density 3 gives 1062 px of content, 101.1 px per unit and a space key of about 415 px.
        // The three layouts' bottom rows differ only in the SYMBOLS label.
        List bottomRow = CollectionsKt.listOf(new KeyModel[]{new KeyModel(KeyType.SYMBOLS, '\0', 1.3f, "123", 2), new KeyModel(KeyType.LANG, '\0', 1.0f, null, 10), new KeyModel(KeyType.CHAR, ',', 1.2f, null, 8), new KeyModel(KeyType.SPACE, '\0', 4.1f, null, 10), new KeyModel(KeyType.CHAR, '.', 1.0f, null, 8), new KeyModel(KeyType.ENTER, '\0', 1.9f, null, 10)});
        this.rows = CollectionsKt.listOf(new List[]{charKeys("qwertyuiop"), charKeys("asdfghjkl"), shiftRow, bottomRow});
        List symbolRow = CollectionsKt.listOf(new KeyModel[]{new KeyModel(KeyType.CHAR, '?', 1.0f, null, 8), new KeyModel(KeyType.CHAR, '!', 1.0f, null, 8), new KeyModel(KeyType.CHAR, '~', 1.0f, null, 8), new KeyModel(KeyType.CHAR, '%', 1.0f, null, 8), new KeyModel(KeyType.CHAR, '*', 1.0f, null, 8), new KeyModel(KeyType.CHAR, '#', 1.0f, null, 8), new KeyModel(KeyType.CHAR, '&', 1.0f, null, 8), new KeyModel(KeyType.CHAR, '_', 1.0f, null, 8), new KeyModel(KeyType.BACKSPACE, '\0', 1.6f, null, 10)});
        List symbolBottomRow = CollectionsKt.listOf(new KeyModel[]{new KeyModel(KeyType.SYMBOLS, '\0', 1.3f, "ABC", 2), new KeyModel(KeyType.LANG, '\0', 1.0f, null, 10), new KeyModel(KeyType.CHAR, ',', 1.2f, null, 8), new KeyModel(KeyType.SPACE, '\0', 4.1f, null, 10), new KeyModel(KeyType.CHAR, '.', 1.0f, null, 8), new KeyModel(KeyType.ENTER, '\0', 1.9f, null, 10)});
        this.symbolRows = CollectionsKt.listOf(new List[]{charKeys("1234567890"), charKeys("-/:;()@\"'"), symbolRow, symbolBottomRow});
        // The Chinese symbol layout differs from the English one in its second and third rows; its
        // third row is built by charKeys followed by a BACKSPACE of weight 1.6.
        this.chineseSymbolRows = CollectionsKt.listOf(new List[]{charKeys("1234567890"), charKeys("-/:;()$@\"'"), CollectionsKt.plus(charKeys("\\?!~^_<>"), new KeyModel(KeyType.BACKSPACE, '\0', 1.6f, null, 10)), CollectionsKt.listOf(new KeyModel[]{new KeyModel(KeyType.SYMBOLS, '\0', 1.3f, "ABC", 2), new KeyModel(KeyType.LANG, '\0', 1.0f, null, 10), new KeyModel(KeyType.CHAR, ',', 1.2f, null, 8), new KeyModel(KeyType.SPACE, '\0', 4.1f, null, 10), new KeyModel(KeyType.CHAR, '.', 1.0f, null, 8), new KeyModel(KeyType.ENTER, '\0', 1.9f, null, 10)})});
        // Single glyphs use the 21 dp textPaint; word labels and multi-character full-width forms
        // use the 15 dp labelPaint.
        Paint textP = new Paint(Paint.ANTI_ALIAS_FLAG);
        textP.setTextSize(21 * density);
        textP.setTextAlign(Paint.Align.CENTER);
        this.textPaint = textP;
        Paint labelP = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelP.setTextSize(15 * density);
        labelP.setTextAlign(Paint.Align.CENTER);
        this.labelPaint = labelP;
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint iconP = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconP.setStyle(Paint.Style.STROKE);
        iconP.setStrokeWidth(1.8f * density);
        iconP.setStrokeCap(Paint.Cap.ROUND);
        iconP.setStrokeJoin(Paint.Join.ROUND);
        this.iconPaint = iconP;
        this.longPressRunnable = new RepeatRunnable(this);
    }

    /**
     * Performs the action of one key press on the listener. Taps pass mask 2, so the given pixel
     * point is kept; the backspace press on touch-down passes mask 6, and bit 4 makes the point
     * null. Letter keys update the composition session and may trigger touch correction on the
     * typed history. The other keys change shift, symbol or language state, delete text, insert a
     * space or handle enter, each falling back to the editor's InputConnection when there is no
     * composition.
     */
    public static void dispatchKey(KeyboardView view, KeyModel key, Pair pair, int mask) {
        Pair point;
        if ((mask & 4) != 0) {
            point = null;
        } else {
            point = pair;
        }
        KeyListener keyListener = view.listener;
        if (keyListener == null) {
            return;
        }
        switch (key.key) {
            case CHAR: {
                // Only lowercase ASCII letters are uppercased ('{' is the character after 'z').
                // Digits and punctuation are sent unchanged even with shift on.
                boolean upper = view.shiftState != ShiftState.OFF && 'a' <= key.code && key.code < '{';
                char upperChar = upper ? Character.toUpperCase(key.code) : key.code;
                KeyPressSequence sequence;
                // Shifted letters carry no alternatives, and useCorrection is false for them, so
                // they are never recorded for correction.
                if (upper) {
                    sequence = null;
                } else if (view.touchGeometry && !view.symbolMode && point != null && isLetter(key)) {
                    // 触れた位置から近いキーを最大3つの候補にする
                    Pair unitKey = view.toKeyUnits(((Number) point.getFirst()).floatValue(), ((Number) point.getSecond()).floatValue());
                    // The touch point converted to key units, the same units as the letter centres
                    // from buildTouchPoints.
                    double touchedX = ((Number) unitKey.getFirst()).doubleValue();
                    double touchedY = ((Number) unitKey.getSecond()).doubleValue();
                    List letterPoints = view.buildTouchPoints();
                    if (!letterPoints.isEmpty()) {
                        ArrayList costs = new ArrayList(CollectionsKt.collectionSizeOrDefault(letterPoints, 10));
                        for (CharScore2 letterPoint : (List<CharScore2>) letterPoints) {
                            // Distances are scaled by 0.29 key units across and 0.23 down, and the
                            // cost is half the squared scaled distance. Example: a touch 0.3 units
                            // right of a key centre costs 0.5 × (0.3/0.29)² ≈ 0.54 for that key
                            // and 0.5 × (0.7/0.29)² ≈ 2.91 for the key 1.0 unit to its right.
                            double dx = (touchedX - letterPoint.x) / 0.29;
                            double dy = (touchedY - letterPoint.y) / 0.23;
                            Character ch = letterPoint.character;
                            Double cost = (dy * dy + dx * dx) * 0.5;
                            costs.add(new Pair(ch, cost));
                        }
                        // The order of scored comes from ScoreComparator(3), and the fallback
                        // below and the loop that collects alternatives both rely on it.
                        List scored = CollectionsKt.sortedWith(costs, new ScoreComparator(3));
                        Pair best = null;
                        // The pressed key's own entry is chosen when present, so the letter
                        // actually hit always heads the alternatives even if another centre is
                        // nearer; only if it is absent does the first sorted entry stand in.
                        for (Object candidate : scored) {
                            if (((Character) ((Pair) candidate).getFirst()).charValue() == key.code) {
                                best = (Pair) candidate;
                                break;
                            }
                        }
                        if (best == null) {
                            best = (Pair) scored.get(0);
                        }
                        // The chosen letter gets score 0 and each further letter gets its cost
                        // minus the chosen one's. A letter is kept only if that difference is at
                        // most 4.5, and the list stops at three entries. In the example above the
                        // right-hand key enters with 2.91 − 0.54 ≈ 2.37. A difference can be
                        // negative when another centre is nearer than the pressed key.
                        ArrayList alts = CollectionsKt.arrayListOf(new CharScore[]{new CharScore((Character) best.getFirst(), 0.0)});
                        for (Pair itPair : (List<Pair>) scored) {
                            char ch = (Character) itPair.getFirst();
                            double d = ((Number) itPair.getSecond()).doubleValue();
                            if (alts.size() >= 3) {
                                break;
                            }
                            if (ch != ((Character) best.getFirst()).charValue()) {
                                Number num = (Number) best.getSecond();
                                if (d - num.doubleValue() <= 4.5) {
                                    alts.add(new CharScore(ch, d - num.doubleValue()));
                                }
                            }
                        }
                        sequence = new KeyPressSequence(alts);
                    } else {
                        sequence = null;
                    }
                } else {
                    sequence = null;
                }
                TypoFreeIME ime = (TypoFreeIME) keyListener;
                CompositionController localSession = ime.session;
                // The composition path is used only with a session present and outside secure
                // fields.
                if (localSession != null && !ime.isSecureField) {
                    // Reset so that a backspace after a tap deletes one character, not the length
                    // of an earlier swipe.
                    ime.lastSwipeLength = 0;
                    // Only unshifted a–z letters typed in Chinese mode take part in correction;
                    // anything else clears the history on the next line.
                    boolean useCorrection = !upper && 'a' <= upperChar && upperChar < '{' && !localSession.englishMode;
                    ArrayList typedChars = ime.typedChars;
                    // The history stays valid only while isBufferMatching holds. It is cleared
                    // before this key is added, so a stale history never mixes with new input.
                    if (!useCorrection || !ime.isBufferMatching()) {
                        typedChars.clear();
                    }
                    // The session receives the character before it is recorded, so the
                    // isBufferMatching check that follows sees the buffer including it.
                    localSession.handleCharKey(upperChar, upper);
                    if (useCorrection) {
                        // Each entry pairs the candidate sequence with the character actually
                        // sent. A tap without alternatives records a single-candidate sequence of
                        // the sent letter at score 0.
                        typedChars.add(new Pair(sequence == null ? new KeyPressSequence(CollectionsKt.listOf(new CharScore(upperChar, 0.0))) : sequence,
                                Character.valueOf(upperChar)));
                        if (!ime.isBufferMatching()) {
                            typedChars.clear();
                        } else if (typedChars.size() % 2 == 0) {
                            CompositionController session = ime.session;
                            // The "touchCorrection" preference defaults to true when unset.
                            if (session != null && ime.prefs.prefs.getBoolean("touchCorrection", true)) {
                                // getLanguageModel runs before scorer is read, and its return
                                // value is discarded here.
                                ime.getLanguageModel();
                                Segmenter languageModelObj = ime.scorer;
                                if (languageModelObj != null) {
                                    ArrayList varList = new ArrayList(CollectionsKt.collectionSizeOrDefault(typedChars, 10));
                                    for (Pair pairItem : (ArrayList<Pair>) typedChars) {
                                        varList.add((KeyPressSequence) pairItem.getFirst());
                                    }
                                    // Because the history length is even at this point, evenSize
                                    // equals varList.size().
                                    int evenSize = varList.size() - varList.size() % 2;
                                    char[] corrected;
                                    // Labelled blocks: leaving noCorrection sets corrected to
                                    // null, while leaving correction keeps the corrected letters
                                    // built inside.
                                    correction: {
                                        noCorrection: {
                                            if (evenSize >= 2) {
                                                // The window covers the last maxCandidates entries,
                                                // with its start rounded down to an even index so it
                                                // aligns with letter pairs. Example: evenSize 10 and
                                                // maxCandidates 7 give start 3 and windowStart 2, so
                                                // indices 2 to 9 are considered.
                                                int start = Math.max(0, evenSize - languageModelObj.maxCandidates);
                                                int windowStart = start - start % 2;
                                                IntProgression indices = RangesKt.until(windowStart, evenSize);
                                                if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                                                    Iterator intIt = indices.iterator();
                                                    // 候補が複数あるキーが窓の中になければ補正しない
                                                    do {
                                                        // The loop stops at the first entry in the window
                                                        // with more than one candidate; reaching the end
                                                        // without one leaves noCorrection.
                                                        if (!((IntIterator) intIt).hasNext()) {
                                                            break noCorrection;
                                                        }
                                                    } while (((KeyPressSequence) varList.get(((IntIterator) intIt).nextInt())).items.size() <= 1);
                                                    // The two segment results are compared through their
                                                    // a fields. The corrected letters are accepted only
                                                    // when the second exceeds the first by at least
                                                    // unknownCost.
                                                    Pair resultPair = languageModelObj.segment(varList, windowStart, evenSize, false);
                                                    Pair varLast = languageModelObj.segment(varList, windowStart, evenSize, true);
                                                    if (!(((Number) varLast.getFirst()).doubleValue()
                                                            - ((Number) resultPair.getFirst()).doubleValue() < languageModelObj.unknownCost)) {
                                                        // letters holds the first candidate of every
                                                        // recorded sequence across the whole history, not
                                                        // only the window.
                                                        int size = varList.size();
                                                        char[] letters = new char[size];
                                                        for (int k = 0; k < size; k++) {
                                                            letters[k] = ((KeyPressSequence) varList.get(k)).firstChar();
                                                        }
                                                        // The corrected letters start as a copy of letters
                                                        // and are overwritten from windowStart onward with
                                                        // the characters returned by the second segment
                                                        // call.
                                                        corrected = Arrays.copyOf(letters, size);
                                                        char[] versionResult = (char[]) varLast.getSecond();
                                                        for (int charIdx = 0; charIdx < versionResult.length; charIdx++) {
                                                            corrected[windowStart + charIdx] = versionResult[charIdx];
                                                        }
                                                        // An overwrite that changes nothing falls through to
                                                        // the null assignment, the same as no correction.
                                                        if (!Arrays.equals(corrected, letters)) {
                                                            break correction;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        corrected = null;
                                    }
                                    // Without an accepted correction, corrected is rebuilt from
                                    // the first candidates, so the comparison below still runs
                                    // against the characters that were actually typed.
                                    if (corrected == null) {
                                        int size = varList.size();
                                        corrected = new char[size];
                                        for (int k = 0; k < size; k++) {
                                            corrected[k] = ((KeyPressSequence) varList.get(k)).firstChar();
                                        }
                                    }
                                    // Finds the first index where the corrected letter differs
                                    // from the character that was sent to the session.
                                    Iterator iteratorHit = new IntRange(0, typedChars.size() - 1).iterator();
                                    Integer firstIdx = null;
                                    while (true) {
                                        IntIterator intIt2 = (IntIterator) iteratorHit;
                                        if (!intIt2.hasNext()) {
                                            break;
                                        }
                                        Object next = intIt2.next();
                                        int idx = ((Number) next).intValue();
                                        if (corrected[idx] != ((Character) ((Pair) typedChars.get(idx)).getSecond()).charValue()) {
                                            firstIdx = (Integer) next;
                                            break;
                                        }
                                    }
                                    // Example: with four recorded letters and the first difference
                                    // at index 2, two characters are deleted and corrected[2] and
                                    // corrected[3] are retyped. Each entry keeps its sequence and
                                    // takes the new letter as its typed character.
                                    if (firstIdx != null) {
                                        int firstVal = firstIdx;
                                        int removeCount = typedChars.size() - firstVal;
                                        for (int k = 0; k < removeCount; k++) {
                                            session.deleteLast();
                                        }
                                        for (int j = firstVal; j < corrected.length; j++) {
                                            session.handleCharKey(corrected[j], false);
                                            typedChars.set(j, new Pair(((Pair) typedChars.get(j)).getFirst(), corrected[j]));
                                        }
                                        // Retyping can leave the buffer out of step with the
                                        // history; it is dropped in that case.
                                        if (!ime.isBufferMatching()) {
                                            typedChars.clear();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (localSession != null && !ime.isSecureField) {
                    localSession.handleCharKey(upperChar, upper);
                } else {
                    // Without a session, or in a secure field, the character goes straight to the
                    // editor.
                    InputConnection keyInputConnection = ime.getCurrentInputConnection();
                    if (keyInputConnection != null) {
                        keyInputConnection.commitText(String.valueOf(upperChar), 1);
                    }
                }
                // A one-shot shift returns to OFF after a single character, while LOCK persists.
                if (view.shiftState == ShiftState.ONCE) {
                    view.shiftState = ShiftState.OFF;
                    view.invalidate();
                }
                break;
            }
            case SHIFT: {
                long lastClickTimeInt = SystemClock.uptimeMillis();
                ShiftState goalState = view.shiftState;
                ShiftState nextState = ShiftState.ONCE;
                // Example: a tap at 1000 ms turns OFF into ONCE; a second tap at 1200 ms (200 <
                // 350) turns it into LOCK; the next tap returns to OFF. A second tap at 1500 ms
                // would instead turn ONCE into OFF.
                if (goalState == ShiftState.ONCE && lastClickTimeInt - view.lastShiftTime < 350L) {
                    nextState = ShiftState.LOCK;
                } else if (goalState != ShiftState.OFF) {
                    nextState = ShiftState.OFF;
                }
                view.shiftState = nextState;
                view.lastShiftTime = lastClickTimeInt;
                view.invalidate();
                break;
            }
            case BACKSPACE: {
                TypoFreeIME ime = (TypoFreeIME) keyListener;
                CompositionController session = ime.session;
                if (session != null && !ime.isSecureField && session.isComposing()) {
                    // After a swipe, one backspace removes the whole swiped word: a 5-letter swipe
                    // leaves lastSwipeLength 5, giving five deletions. After a tap it is 0, so
                    // max(1, 0) = 1.
                    int removeTimes = Math.max(1, ime.lastSwipeLength);
                    ime.lastSwipeLength = 0;
                    ArrayList typedChars;
                    int removed = 0;
                    while (true) {
                        typedChars = ime.typedChars;
                        if (removed >= removeTimes) {
                            break;
                        }
                        // isComposing is rechecked on each pass, so deletion stops once the
                        // composition is empty while the history is still trimmed.
                        if (session.isComposing()) {
                            session.deleteLast();
                        }
                        if (!typedChars.isEmpty()) {
                            typedChars.remove(typedChars.size() - 1);
                        }
                        removed++;
                    }
                    // The history is dropped if it no longer matches the shortened buffer.
                    if (!ime.isBufferMatching()) {
                        typedChars.clear();
                    }
                    break;
                }
                ime.lastSwipeLength = 0;
                InputConnection backConnection = ime.getCurrentInputConnection();
                if (backConnection == null) {
                    break;
                }
                // A non-empty selection is removed by committing an empty string; otherwise a
                // single delete key event is sent.
                CharSequence selection = backConnection.getSelectedText(0);
                if (selection != null && selection.length() != 0) {
                    backConnection.commitText("", 1);
                    break;
                }
                // 67 is KeyEvent.KEYCODE_DEL.
                ime.sendDownUpKeyEvents(67);
                break;
            }
            case SYMBOLS: {
                view.symbolMode ^= true;
                view.invalidate();
                break;
            }
            case LANG: {
                TypoFreeIME ime = (TypoFreeIME) keyListener;
                CompositionController session = ime.session;
                if (session == null) {
                    break;
                }
                // Any pending composition is committed before the mode flips, then the renderer is
                // told the new language.
                boolean english = session.englishMode;
                boolean englishWhen = !english;
                if (english != englishWhen) {
                    if (session.isComposing()) {
                        session.commitInput();
                    }
                    session.englishMode = englishWhen;
                    Language languageValue = !english ? Language.ENGLISH : Language.CHINESE;
                    ((TypoFreeIME) session.renderer).showLanguage(languageValue);
                }
                // The keyboard view held by the IME receives the new mode, so its layout and
                // labels follow it.
                KeyboardView keyboardView = ime.candidateView;
                if (keyboardView != null) {
                    keyboardView.setEnglishMode(session.englishMode);
                }
                break;
            }
            case SPACE: {
                TypoFreeIME ime = (TypoFreeIME) keyListener;
                CompositionController session = ime.session;
                // While composing, space is passed to the session as a key event instead of being
                // inserted as text.
                if (session != null && !ime.isSecureField && session.isComposing()) {
                    session.onKeyEvent(new KeyInput(EventKind.KEY_DOWN, SpecialKey.SPACE, 0, " ", " "));
                    break;
                }
                InputConnection spaceConnection = ime.getCurrentInputConnection();
                if (spaceConnection != null) {
                    spaceConnection.commitText(" ", 1);
                }
                // After a literal space is committed, the session's lastChar and prevChar are
                // cleared.
                if (session != null) {
                    session.lastChar = null;
                    session.prevChar = null;
                }
                break;
            }
            case ENTER: {
                TypoFreeIME ime = (TypoFreeIME) keyListener;
                CompositionController session = ime.session;
                // While composing, enter commits the raw composition text; the enter key is
                // labelled "英文" in that state.
                if (session != null && !ime.isSecureField && session.isComposing()) {
                    session.commitText(session.rawText());
                    break;
                }
                EditorInfo inputEditorInfo = ime.getCurrentInputEditorInfo();
                // imeOptions & 0xff is the editor action (IME_MASK_ACTION). A missing EditorInfo
                // is treated as action 1, IME_ACTION_NONE.
                int action = inputEditorInfo != null ? (inputEditorInfo.imeOptions & 0xff) : 1;
                // The editor action runs only when IME_FLAG_NO_ENTER_ACTION (0x40000000) is clear
                // and the action is neither NONE (1) nor UNSPECIFIED (0). Every other case sends
                // KEYCODE_ENTER (66).
                if (inputEditorInfo != null && (inputEditorInfo.imeOptions & 0x40000000) == 0 && action != 1 && action != 0) {
                    InputConnection enterConnection = ime.getCurrentInputConnection();
                    if (enterConnection != null) {
                        enterConnection.performEditorAction(action);
                    }
                    break;
                }
                ime.sendDownUpKeyEvents(66);
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * True only for CHAR keys whose code is a lowercase ASCII letter; '{' is the character right
     * after 'z'.
     */
    public static boolean isLetter(KeyModel keyModel) {
        if (keyModel.key == KeyType.CHAR) {
            char code = keyModel.code;
            if ('a' <= code && code < '{') {
                return true;
            }
        }
        return false;
    }

    /**
     * One CHAR key for each character of chars, in string order; a repeated character yields
     * separate keys.
     */
    public static ArrayList charKeys(String chars) {
        ArrayList list = new ArrayList<>(chars.length());
        for (int i = 0; i < chars.length(); i++) {
            list.add(new KeyModel(KeyType.CHAR, chars.charAt(i), 0.0f, null, 12));
        }
        return list;
    }

    /**
     * CHAR and SPACE keys count as typing keys. In keyAt only non-typing keys hand a touch near
     * their edge to a neighbouring typing key.
     */
    public static boolean isTypingKey(KeyModel keyModel) {
        return keyModel.key == KeyType.CHAR || keyModel.key == KeyType.SPACE;
    }

    private List<List<KeyModel>> getRows() {
        return this.symbolMode ? (this.englishMode ? this.symbolRows : this.chineseSymbolRows) : this.rows;
    }

    /**
     * Key pitch in pixels: the distance between the centres of the first two keys of the top
     * letter row, with width/10 as the fallback for a row shorter than two keys.
     */
    private float getUnitX() {
        List letterKeys = (List) this.rows.get(0);
        return letterKeys.size() > 1 ? ((KeyModel) letterKeys.get(1)).bounds.centerX() - ((KeyModel) letterKeys.get(0)).bounds.centerX() : (getWidth() / 10.0f);
    }

    /**
     * Row pitch: the vertical distance between the first keys of the top two letter rows, which
     * equals rowHeight once they are laid out.
     */
    private float getUnitY() {
        return ((KeyModel) ((List) this.rows.get(1)).get(0)).bounds.centerY() - ((KeyModel) ((List) this.rows.get(0)).get(0)).bounds.centerY();
    }

    /**
     * Returns the key under a pixel point, or null. A key qualifies when y lies within its bounds
     * widened by keyGap; among those, the smallest horizontal distance to its bounds wins. A
     * winner that is not a typing key can then give the touch to a typing key beside or above it,
     * so near-misses on the edges of function keys still type.
     */
    public final KeyModel keyAt(float x, float y) {
        KeyModel best = null;
        float closest = Float.MAX_VALUE;
        List<List<KeyModel>> rowIdx = this.getRows();
        int iterRow = 0;
        int rowIndex = -1;
        float gap = this.keyGap;
        for (List<KeyModel> rowList : rowIdx) {
            for (KeyModel key : rowList) {
                if (!(y < (key.bounds.top - gap)) && !(y > (key.bounds.bottom + gap))) {
                    float distance;
                    if (x < key.bounds.left) {
                        distance = (key.bounds.left - x);
                    } else if (x > key.bounds.right) {
                        distance = (x - key.bounds.right);
                    } else {
                        distance = 0.0f;
                    }
                    // Keys that contain x score 0. The comparison is strict, so on a tie the
                    // earlier key in row order wins.
                    if (distance < closest) {
                        best = key;
                        closest = distance;
                        rowIndex = iterRow;
                    }
                }
            }
            iterRow = iterRow + 1;
        }
        if (best == null) {
            return null;
        }
        if (isTypingKey(best)) {
            return best;
        }
        List<KeyModel> theRow = rowIdx.get(rowIndex);
        int theIndex = theRow.indexOf(best);
        // Edge slop is a quarter of the key width, capped at 10 dp. Example at density 3: a 120 px
        // key gives min(30, 30) = 30 px.
        float width2 = Math.min(best.bounds.width() * 0.25f, 10 * this.density);
        if (theIndex > 0 && isTypingKey(theRow.get(theIndex - 1)) && x - best.bounds.left < width2) {
            return theRow.get(theIndex - 1);
        }
        if (theIndex + 1 < theRow.size() && isTypingKey(theRow.get(theIndex + 1)) && (best.bounds.right - x) < width2) {
            return theRow.get(theIndex + 1);
        }
        // Near the top edge, within min(20% of the height, 8 dp), a typing key directly above
        // takes the touch. A 135 px tall key at density 3 gives min(27, 24) = 24 px.
        if (rowIndex > 0 && (y - best.bounds.top) < Math.min(best.bounds.height() * 0.2f, 8 * this.density)) {
            KeyModel above = null;
            for (KeyModel element : rowIdx.get(rowIndex - 1)) {
                // The key above is the first in that row whose bounds, widened by half a gap on
                // each side, contain x.
                if (x >= (element.bounds.left - (gap / 2)) && x < (element.bounds.right + (gap / 2))) {
                    above = element;
                    break;
                }
            }
            if (above != null && isTypingKey(above)) {
                return above;
            }
            return best;
        }
        return best;
    }

    /**
     * Sets bounds for every key of the current layout. Each row's unit width is the content width
     * divided by its weight sum, never by less than 10, so light rows are centred rather than
     * stretched. Row i is placed at i × rowHeight + rowPadding, and each key is inset by half a
     * gap on all sides. Example: the bottom row at 1080 px and density 3 has weight 10.5, unit
     * 101.1 px and a left offset of (1062 − 1062)/2 + 9 = 9 px.
     */
    public final void layoutKeys() {
        float contentW = getWidth() - (6 * this.density);
        int index = 0;
        for (List<KeyModel> row : getRows()) {
            float weightSum;
            // 2行目（記号モード以外）は10キー分の幅で割り付け、中央に寄せる
            if (index == 1 && !this.symbolMode) {
                weightSum = 10.0f;
            } else {
                double whash = 0.0;
                for (KeyModel key : row) {
                    whash += (double) key.widthWeight;
                }
                weightSum = (float) whash;
            }
            float unitW = contentW / Math.max(weightSum, 10.0f);
            double rowWeight = 0.0;
            for (KeyModel key : row) {
                rowWeight += (double) key.widthWeight;
            }
            // Centres the row within the content width and adds the 3 dp side margin removed from
            // the content width.
            float x = (contentW - (float) rowWeight * unitW) / 2 + (3 * this.density);
            float y = index * this.rowHeight + this.rowPadding;
            for (KeyModel key : row) {
                float layoutWidth = key.widthWeight * unitW;
                float left = this.keyGap / 2 + x;
                x = x + layoutWidth;
                // Bounds are inset by half the key gap on every side, leaving a full gap between
                // neighbours and between rows.
                key.bounds.set(left, this.keyGap / 2 + y, x - (this.keyGap / 2), y + this.rowHeight - (this.keyGap / 2));
            }
            index = index + 1;
        }
    }

    /**
     * Returns one CharScore2 per letter key, with its centre in key units. In symbol mode it
     * returns an empty list without laying out. Otherwise it lays out first, because centres are read
     * from bounds that only layoutKeys sets.
     */
    public final List buildTouchPoints() {
        if (this.symbolMode) {
            return CollectionsKt.emptyList();
        }
        layoutKeys();
        ArrayList allKeys = new ArrayList<>();
        // Reads the letter layout directly; this matches what layoutKeys just placed, because
        // symbol mode has already returned.
        for (Iterable row : (Iterable<Iterable>) (Iterable) this.rows) {
            CollectionsKt.addAll(allKeys, row);
        }
        ArrayList letterKeys = new ArrayList<>();
        for (Object item : allKeys) {
            if (isLetter((KeyModel) item)) {
                letterKeys.add(item);
            }
        }
        ArrayList collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(letterKeys, 10));
        for (KeyModel key : (ArrayList<KeyModel>) letterKeys) {
            // Centres are converted with the same pitches used for touch points, so distances
            // between them are measured in key units.
            Pair letter = toKeyUnits(key.bounds.centerX(), key.bounds.centerY());
            double touchedX = ((Number) letter.getFirst()).doubleValue();
            double touchedY = ((Number) letter.getSecond()).doubleValue();
            collection.add(new CharScore2(key.code, touchedX, touchedY));
        }
        return collection;
    }

    public final boolean getComposing() {
        return this.composing;
    }

    public final boolean getEnglishMode() {
        return this.englishMode;
    }

    public final String getEnterLabel() {
        return this.enterLabel;
    }

    public final boolean getHapticsEnabled() {
        return this.hapticsEnabled;
    }

    public final KeyListener getListener() {
        return this.listener;
    }

    public final KeyboardPalette getPalette() {
        return this.palette;
    }

    public final boolean getSwipeEnabled() {
        return this.swipeEnabled;
    }

    public final boolean getTouchGeometry() {
        return this.touchGeometry;
    }

    /**
     * Divides pixel coordinates by the column and row pitches. Example: a 100 px pitch and 150 px
     * rows map (250, 300) to (2.5, 2.0).
     */
    public final Pair toKeyUnits(float x, float y) {
        return new Pair((double) (x / getUnitX()), (double) (y / getUnitY()));
    }

    /**
     * Lays out again on every frame, so bounds always match the current layout and width before
     * drawing.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        KeyboardPalette colors = this.palette;
        canvas.drawColor(colors.background);
        layoutKeys();
        Set pressedKeys = CollectionsKt.toSet(this.activeKeys.values());
        for (List<KeyModel> row : getRows()) {
            for (KeyModel key : row) {
                KeyType type = key.key;
                boolean isFunctionKey = type != KeyType.CHAR && type != KeyType.SPACE;
                int fillColor;
                // Enter uses the accent fill. Other function keys use the muted fill, except SHIFT
                // while it is on, which keeps the normal key fill. Character and space keys also
                // use the normal key fill.
                if (type == KeyType.ENTER) {
                    fillColor = colors.accent;
                } else {
                    fillColor = colors.keyFill;
                    if ((type != KeyType.SHIFT || this.shiftState == ShiftState.OFF) && isFunctionKey) {
                        fillColor = colors.mutedFill;
                    }
                }
                RectF bounds = key.bounds;
                Paint fill = this.fillPaint;
                fill.setColor(colors.shadow);
                float shadowOffset = this.density * 1.2f;
                // The shadow is the key rectangle shifted down 1.2 dp and drawn before the key, so
                // only its lower edge shows.
                RectF shadow = new RectF(bounds.left, shadowOffset + bounds.top, bounds.right, shadowOffset + bounds.bottom);
                float radius = 6 * this.density;
                canvas.drawRoundRect(shadow, radius, radius, fill);
                // The pressed colour replaces whichever fill was chosen, after the shadow has
                // already been drawn.
                if (pressedKeys.contains(key)) {
                    fillColor = colors.keyPressed;
                }
                fill.setColor(fillColor);
                canvas.drawRoundRect(bounds, radius, radius, fill);
                int textColor;
                // Enter text uses the onAccent colour on dark palettes and -1 otherwise, which is
                // opaque white as an ARGB int.
                if (type == KeyType.ENTER) {
                    if (colors.dark) {
                        textColor = colors.onAccent;
                    } else {
                        textColor = -1;
                    }
                } else {
                    textColor = colors.primaryText;
                }
                Paint keyTextPaint = this.textPaint;
                keyTextPaint.setColor(textColor);
                Paint labelTextPaint = this.labelPaint;
                labelTextPaint.setColor(textColor);
                float centerY = bounds.centerY();
                Paint icon = this.iconPaint;
                switch (type) {
                    case CHAR: {
                        char code = key.code;
                        String labelText;
                        resolved: {
                            // In Chinese mode, symbol keys and the comma and period keys show
                            // full-width forms, and the two ASCII quotes show as pairs of curly
                            // quotes.
                            if (!this.englishMode && (this.symbolMode || code == ',' || code == '.')) {
                                if (code == '"') {
                                    labelText = "“”";
                                    break resolved;
                                }
                                if (code == '\'') {
                                    labelText = "‘’";
                                    break resolved;
                                }
                                // A character missing from the punctuation table falls through to
                                // its plain label.
                                labelText = (String) ((Map) PunctuationTables.fullWidthPunctuation).get(code);
                                if (labelText != null) {
                                    break resolved;
                                }
                            }
                            // Shows letters in upper case while shift is ONCE or LOCK, matching
                            // what dispatchKey will send.
                            if (this.shiftState != ShiftState.OFF && 'a' <= code && code < '{') {
                                code = Character.toUpperCase(code);
                            }
                            labelText = String.valueOf(code);
                        }
                        Paint paint = keyTextPaint;
                        // Labels longer than one character use the smaller label paint, except the
                        // curly quote pairs, which keep the large glyph paint.
                        if (labelText.length() > 1 && !labelText.equals("“”") && !labelText.equals("‘’")) {
                            paint = labelTextPaint;
                        }
                        // Ascent is negative and descent positive, so subtracting half their sum
                        // from the centre puts the middle of the glyph on the key's vertical
                        // centre.
                        canvas.drawText(labelText, bounds.centerX(), centerY - (paint.ascent() + paint.descent()) / 2, paint);
                        break;
                    }
                    // An upward arrow: the tip sits 8 dp above the centre, the head is 16 dp wide,
                    // and the stem is size/2.2 wide on each side and drops 0.8 × size below the
                    // centre.
                    case SHIFT: {
                        float x = bounds.centerX();
                        float y = bounds.centerY();
                        float size = 8 * this.density;
                        Path path = new Path();
                        path.moveTo(x, y - size);
                        path.lineTo(x + size, y);
                        float half = size / 2.2f;
                        path.lineTo(x + half, y);
                        path.lineTo(x + half, 0.8f * size + y);
                        path.lineTo(x - half, 0.8f * size + y);
                        path.lineTo(x - half, y);
                        path.lineTo(x - size, y);
                        path.close();
                        // When shift is on the arrow is filled with the accent colour; when off it
                        // is drawn as an outline in the text colour.
                        if (this.shiftState != ShiftState.OFF) {
                            fill.setColor(this.palette.accent);
                            canvas.drawPath(path, fill);
                        } else {
                            icon.setColor(textColor);
                            canvas.drawPath(path, icon);
                        }
                        // LOCK adds a bar 0.2 × size tall just below the arrow.
                        if (this.shiftState == ShiftState.LOCK) {
                            fill.setColor(this.palette.accent);
                            canvas.drawRect(x - half, y + size, x + half, size * 1.2f + y, fill);
                        }
                        break;
                    }
                    // Backspace is a left-pointing outline 22 dp wide and 15 dp tall, with an X of
                    // 3 dp arms centred 2.5 dp right of the key centre.
                    case BACKSPACE: {
                        float x = bounds.centerX();
                        float y = bounds.centerY();
                        float dx = 11 * this.density;
                        float dy = 7.5f * this.density;
                        icon.setColor(textColor);
                        Path path = new Path();
                        path.moveTo(x - dx, y);
                        path.lineTo(x - (dx / 2.5f), y - dy);
                        path.lineTo(dx + x, y - dy);
                        path.lineTo(dx + x, dy + y);
                        path.lineTo(x - (dx / 2.5f), dy + y);
                        path.close();
                        canvas.drawPath(path, icon);
                        float arm = 3 * this.density;
                        float cx = this.density * 2.5f + x;
                        canvas.drawLine(cx - arm, y - arm, cx + arm, y + arm, icon);
                        canvas.drawLine(cx - arm, y + arm, cx + arm, y - arm, icon);
                        break;
                    }
                    case SYMBOLS:
                    case LANG: {
                        String labelText;
                        // LANG shows "英" in English mode and "中" otherwise; in Chinese mode its
                        // label is drawn in the accent colour.
                        if (type == KeyType.LANG) {
                            if (this.englishMode) {
                                labelText = "英";
                            } else {
                                labelText = "中";
                            }
                        } else {
                            labelText = key.label;
                            if (labelText == null) {
                                labelText = "";
                            }
                        }
                        if (type == KeyType.LANG) {
                            labelTextPaint.setColor(this.englishMode ? colors.primaryText : colors.accent);
                        }
                        canvas.drawText(labelText, bounds.centerX(), centerY - (labelTextPaint.ascent() + labelTextPaint.descent()) / 2, labelTextPaint);
                        break;
                    }
                    case SPACE: {
                        labelTextPaint.setColor(colors.secondaryText);
                        // The space label is "选定" while composing, otherwise "space" or "空格"
                        // depending on the mode.
                        String labelText = this.composing ? "选定" : this.englishMode ? "space" : "空格";
                        canvas.drawText(labelText, bounds.centerX(), centerY - (labelTextPaint.ascent() + labelTextPaint.descent()) / 2, labelTextPaint);
                        break;
                    }
                    case ENTER: {
                        String labelText = this.composing ? "英文" : this.enterLabel;
                        canvas.drawText(labelText, bounds.centerX(), centerY - (labelTextPaint.ascent() + labelTextPaint.descent()) / 2, labelTextPaint);
                        break;
                    }
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
        }
    }

    /**
     * Draws each swiping pointer's trail above the keys, converting key units back to pixels with
     * the current pitches. Trails with fewer than two samples are skipped. The colour keeps the
     * accent's RGB with alpha 0x8c (140 of 255, about 55%), and the width is 6 dp.
     */
    @Override
    public final void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        Iterator<Integer> pointerIterator = this.swipingPointers.iterator();
        while (pointerIterator.hasNext()) {
            int pointerId = pointerIterator.next().intValue();
            ArrayList<Weights> trail = this.pointerTrails.get(pointerId);
            if (trail == null || trail.size() < 2) {
                continue;
            }
            Path path = new Path();
            int index = 0;
            for (Weights pt : trail) {
                float px = (float) (pt.x * this.getUnitX());
                float py = (float) (pt.y * (double) this.getUnitY());
                if (index == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
                index = index + 1;
            }
            Paint stroke = this.strokePaint;
            stroke.setColor(this.palette.accent & 0xffffff | 0x8c000000);
            stroke.setStrokeWidth(6 * this.density);
            canvas.drawPath(path, stroke);
        }
    }

    /**
     * Lays out again whenever the view is laid out, so bounds are ready before the first touch.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutKeys();
    }

    /**
     * The height is four rows plus top and bottom padding plus the view's bottom padding: at
     * density 3 that is 2 × 18 + 4 × 150 = 636 px before the bottom padding. The width is whatever
     * the parent offers.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * this.rowPadding + 4 * this.rowHeight);
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), getPaddingBottom() + height);
    }

    /**
     * Handles all pointers by masked action: 0 (DOWN) and 5 (POINTER_DOWN) run the code at the
     * end; 2 (MOVE) extends trails and slides keys; 3 (CANCEL) clears all state; 1 (UP) and 6
     * (POINTER_UP) dispatch or decode. Taps are sent on release, except backspace, which fires on
     * press. Every action is consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        int idxPid = e.getActionIndex();
        int pid = e.getPointerId(idxPid);
        int action = e.getActionMasked();
        if (action != 0 && action != 5) {
            if (action != 2) {
                if (action != 3) {
                    if (action == 1 || action == 6) {
                        // All per-pointer state is removed before acting, so nothing is left
                        // behind for this pointer id whichever branch runs.
                        KeyModel keyHit = this.activeKeys.remove(Integer.valueOf(pid));
                        ArrayList<Weights> trail = this.pointerTrails.remove(Integer.valueOf(pid));
                        this.pointerStartPositions.remove(Integer.valueOf(pid));
                        Float upX = e.getX(idxPid);
                        Float upY = e.getY(idxPid);
                        Pair upPosition = new Pair(upX, upY);
                        this.pointerPositions.remove(Integer.valueOf(pid));
                        if (this.swipingPointers.remove(Integer.valueOf(pid))) {
                            Pair letterPos = this.toKeyUnits(upX, upY);
                            double hitXLetter = ((Number) letterPos.getFirst()).doubleValue();
                            double hitYLetter = ((Number) letterPos.getSecond()).doubleValue();
                            if (trail != null) {
                                // The release point is appended, so the trail always ends where
                                // the finger lifted.
                                trail.add(new Weights(hitXLetter, hitYLetter, e.getEventTime() / 1000.0));
                            }
                            if (trail != null && this.listener != null) {
                                TypoFreeIME ime = (TypoFreeIME) this.listener;
                                CompositionController session = ime.session;
                                if (session != null && !ime.isSecureField) {
                                    CachedScorer model = ime.getLanguageModel();
                                    if (model != null) {
                                        KeyboardView keyboardView = ime.candidateView;
                                        if (keyboardView != null) {
                                            // The cached PrefixScorer is rebuilt when none exists
                                            // or when the keyboard width differs from the width it
                                            // was built for.
                                            if (ime.prefixScorer == null || ime.prefixScorerWidth != keyboardView.getWidth()) {
                                                List keyPoints = keyboardView.buildTouchPoints();
                                                // In symbol mode there are no letter centres, so the
                                                // swipe is dropped after a redraw.
                                                if (keyPoints.isEmpty()) {
                                                    invalidate();
                                                    return true;
                                                }
                                                FunctionReference logProb = new FunctionReference(model, CachedScorer.class, "logProb",
                                                        "logProb(Ljava/lang/String;)Ljava/lang/Double;", 2);
                                                ime.prefixScorer = new PrefixScorer(keyPoints, model.penalty, logProb);
                                                ime.prefixScorerWidth = keyboardView.getWidth();
                                            }
                                            PrefixScorer scorer = ime.prefixScorer;
                                            if (scorer != null) {
                                                List candidates = CollectionsKt.emptyList();
                                                if (trail.size() >= 2) {
                                                    candidates = decodeSwipe(scorer, trail);
                                                }
                                                // Only the first decoded candidate is used; nothing
                                                // is typed when there are none.
                                                String word = (String) CollectionsKt.firstOrNull(candidates);
                                                if (word != null) {
                                                    boolean matching = ime.isBufferMatching();
                                                    ArrayList typedChars = ime.typedChars;
                                                    if (!matching) {
                                                        typedChars.clear();
                                                    }
                                                    // Each letter is typed separately and recorded as a
                                                    // single-candidate sequence at score 0, so swiped
                                                    // letters offer no tap alternatives to later
                                                    // correction.
                                                    int length = word.length();
                                                    for (int i = 0; i < length; i++) {
                                                        char ch = word.charAt(i);
                                                        session.handleCharKey(ch, false);
                                                        KeyPressSequence single = new KeyPressSequence(CollectionsKt.listOf(new CharScore(ch, 0.0)));
                                                        typedChars.add(new Pair(single, Character.valueOf(ch)));
                                                    }
                                                    if (!ime.isBufferMatching()) {
                                                        typedChars.clear();
                                                    }
                                                    // Remembers the word length so the next backspace
                                                    // while composing removes the whole word.
                                                    ime.lastSwipeLength = word.length();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (keyHit != null) {
                            // Backspace already fired on press; releasing it only cancels the
                            // pending long-press runnable.
                            if (keyHit.key == KeyType.BACKSPACE) {
                                this.pendingKey = null;
                                this.handler.removeCallbacks(this.longPressRunnable);
                            } else {
                                // Taps are dispatched on release with the release position, mask
                                // 2.
                                dispatchKey(this, keyHit, upPosition, 2);
                            }
                        }
                        this.invalidate();
                        return true;
                    }
                    return true;
                }
                // A cancelled gesture drops all pointer state and any pending backspace repeat
                // without dispatching anything.
                this.activeKeys.clear();
                this.swipingPointers.clear();
                this.pointerTrails.clear();
                this.pointerPositions.clear();
                this.pointerStartPositions.clear();
                this.pendingKey = null;
                this.handler.removeCallbacks(this.longPressRunnable);
                this.invalidate();
                return true;
            }
            // A MOVE event carries every active pointer, so each held key is updated, not only the
            // action pointer.
            int nc = e.getPointerCount();
            for (int idx = 0; idx < nc; idx++) {
                int hitIdx = e.getPointerId(idx);
                KeyModel held = this.activeKeys.get(hitIdx);
                // A held backspace ignores movement; its position and trail are not updated.
                if (held != null && held.key != KeyType.BACKSPACE) {
                    Float moveX = e.getX(idx);
                    Float moveY = e.getY(idx);
                    Pair position = new Pair(moveX, moveY);
                    this.pointerPositions.put(hitIdx, position);
                    // A pointer already swiping always continues. A new swipe can start only in
                    // Chinese letter mode, with swipe enabled, shift off, exactly one held key,
                    // and that key a letter.
                    if (this.swipingPointers.contains(hitIdx)
                            || this.swipeEnabled && !this.englishMode && !this.symbolMode && this.activeKeys.size() == 1
                            && this.shiftState == ShiftState.OFF && isLetter(held)) {
                        Pair letterPos = this.toKeyUnits(moveX, moveY);
                        double touchedX = ((Number) letterPos.getFirst()).doubleValue();
                        double touchedY = ((Number) letterPos.getSecond()).doubleValue();
                        ArrayList<Weights> pointerTrail = this.pointerTrails.get(hitIdx);
                        if (pointerTrail != null) {
                            pointerTrail.add(new Weights(touchedX, touchedY, e.getEventTime() / 1000.0));
                        }
                        Pair startPos = this.pointerStartPositions.get(hitIdx);
                        // Swiping starts once the finger is more than 0.9 key pitches from its
                        // down point; with a 100 px pitch that is beyond 90 px.
                        if (!this.swipingPointers.contains(hitIdx) && startPos != null
                                && (float) Math.hypot(moveX - ((Number) startPos.getFirst()).floatValue(),
                                moveY - ((Number) startPos.getSecond()).floatValue()) > this.getUnitX() * 0.9f) {
                            this.swipingPointers.add(hitIdx);
                        }
                        // Swiping pointers only trigger a redraw of the trail; they never slide to
                        // another key.
                        if (this.swipingPointers.contains(hitIdx)) {
                            this.invalidate();
                            continue;
                        }
                    }
                    // Sliding replaces the held key only when both the old and the new key are
                    // CHAR keys, so function keys cannot be left by sliding.
                    KeyModel moved = this.keyAt(e.getX(idx), e.getY(idx));
                    if (moved != null && moved != held && held.key == KeyType.CHAR && moved.key == KeyType.CHAR) {
                        this.activeKeys.put(hitIdx, moved);
                        this.invalidate();
                    }
                }
            }
            return true;
        }
        // 新しい指が触れたら、スワイプ中でない他の指のキーを確定する
        int heldCount = this.activeKeys.size();
        // A copy of activeKeys is iterated, because committed entries are removed from activeKeys
        // inside the loop.
        Map heldKeys = heldCount != 0 ? (heldCount != 1 ? new LinkedHashMap<>(this.activeKeys) : (Map) MapsKt.toSingletonMap(this.activeKeys)) : (Map) MapsKt.emptyMap();
        for (Iterator heldIterator = heldKeys.entrySet().iterator(); heldIterator.hasNext();) {
            Map.Entry entry = (Map.Entry) heldIterator.next();
            int otherId = ((Number) entry.getKey()).intValue();
            KeyModel otherKey = (KeyModel) entry.getValue();
            // The new pointer itself and any swiping pointer are skipped; every other held key is
            // committed now instead of on its own release.
            if (otherId != pid && !this.swipingPointers.contains(otherId)) {
                this.activeKeys.remove(Integer.valueOf(otherId));
                if (otherKey.key == KeyType.BACKSPACE) {
                    this.pendingKey = null;
                    this.handler.removeCallbacks(this.longPressRunnable);
                    continue;
                }
                // The committed key uses the last known position of that finger, so touch
                // alternatives still apply.
                dispatchKey(this, otherKey, this.pointerPositions.get(otherId), 2);
            }
        }
        // A point outside every row records nothing for this pointer, so its later moves and
        // release are ignored.
        KeyModel picked = this.keyAt(e.getX(idxPid), e.getY(idxPid));
        if (picked == null) {
            return true;
        }
        this.activeKeys.put(pid, picked);
        Float downX = e.getX(idxPid);
        Float downY = e.getY(idxPid);
        Pair position = new Pair(downX, downY);
        this.pointerPositions.put(pid, position);
        this.pointerStartPositions.put(pid, position);
        Pair startPos = this.toKeyUnits(downX, downY);
        double hitXKey = ((Number) startPos.getFirst()).doubleValue();
        double hitYKey = ((Number) startPos.getSecond()).doubleValue();
        // The trail starts with the down sample, so every trail has at least two samples once the
        // release point is added.
        this.pointerTrails.put(pid, CollectionsKt.arrayListOf(new Weights[]{new Weights(hitXKey, hitYKey, e.getEventTime() / 1000.0)}));
        if (this.hapticsEnabled) {
            // Constant 3 is HapticFeedbackConstants.KEYBOARD_TAP.
            this.performHapticFeedback(3);
        }
        // Backspace deletes immediately on press, with mask 6 and no point, and the long-press
        // runnable is posted 380 ms later; release or cancel removes it first.
        if (picked.key == KeyType.BACKSPACE) {
            dispatchKey(this, picked, null, 6);
            this.pendingKey = picked;
            this.handler.postDelayed(this.longPressRunnable, 380L);
        }
        this.invalidate();
        return true;
    }

    /** スワイプ軌跡から候補の文字列を最大5件、良い順に返す。 */
    private static List decodeSwipe(PrefixScorer scorer, ArrayList<Weights> trail) {
        // 軌跡を0.15キー単位の間隔で再サンプリングする
        ArrayList samples = CollectionsKt.arrayListOf(new Weights[]{trail.get(0)});
        int trailSize = trail.size();
        // carry is the distance already covered since the last resample point, carried across
        // trail segments so the 0.15 spacing stays even along the path.
        double carry = 0.0;
        for (int i = 1; i < trailSize; i++) {
            Weights prev = trail.get(i - 1);
            Weights cur = trail.get(i);
            double dx = cur.x - prev.x;
            double dy = cur.y - prev.y;
            double length = Math.hypot(dx, dy);
            // A stationary step adds a sample only when more than 0.03 s have passed since the
            // last sample, so pauses stay visible in time without adding distance.
            if (length == 0.0) {
                if (cur.time - ((Weights) CollectionsKt.last(samples)).time > 0.03) {
                    samples.add(cur);
                }
            } else {
                double offset;
                // Example: with carry 0 and a step 0.4 units long, samples are placed at 0.15 and
                // 0.30 along it; the loop ends at 0.45 and carry becomes 0.4 − 0.30 = 0.10, so the
                // next step's first sample lies 0.05 into it.
                for (offset = 0.15 - carry; offset <= length; offset += 0.15) {
                    double ratio = offset / length;
                    samples.add(new Weights((cur.x - prev.x) * ratio + prev.x, dy * ratio + prev.y,
                            (cur.time - prev.time) * ratio + prev.time));
                }
                carry = length - (offset - 0.15);
            }
        }
        Weights last = (Weights) CollectionsKt.last(trail);
        // The exact last trail point is added unless resampling already ended on it.
        if (((Weights) CollectionsKt.last(samples)).x != last.x || ((Weights) CollectionsKt.last(samples)).y != last.y) {
            samples.add(last);
        }
        // 最寄りキーが同じ連続サンプルを1区間にまとめる
        ArrayList segments = new ArrayList<>();
        int sampleIndex = 0;
        for (Object sampleObj : samples) {
            Weights sample = (Weights) sampleObj;
            // Nearest key by squared distance over the scorer's own key points, which were built
            // from the letter centres.
            List keyPoints = (List) scorer.entries;
            char nearest = ((CharScore2) keyPoints.get(0)).character;
            double bestDistance = Double.POSITIVE_INFINITY;
            for (Object keyObj : keyPoints) {
                CharScore2 keyPoint = (CharScore2) keyObj;
                double dx = sample.x - keyPoint.x;
                double dy = sample.y - keyPoint.y;
                double distance = dy * dy + dx * dx;
                if (distance < bestDistance) {
                    nearest = keyPoint.character;
                    bestDistance = distance;
                }
            }
            // Consecutive samples with the same nearest key are merged into one run that records
            // its first and last sample index.
            if (!segments.isEmpty() && ((CharCounter) CollectionsKt.last(segments)).character == nearest) {
                ((CharCounter) CollectionsKt.last(segments)).end = sampleIndex;
            } else {
                segments.add(new CharCounter(nearest, sampleIndex, sampleIndex));
            }
            sampleIndex++;
        }
        if (segments.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        int sampleCount = samples.size();
        // Speed at each sample is a central difference over its neighbours, clamped at both ends,
        // in key units per second; a zero time span gives speed 0.
        double[] speeds = new double[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            int before = Math.max(0, i - 1);
            int after = Math.min(sampleCount - 1, i + 1);
            Weights afterPoint = (Weights) samples.get(after);
            Weights beforePoint = (Weights) samples.get(before);
            double dt = afterPoint.time - beforePoint.time;
            speeds[i] = dt > 0.0 ? Math.hypot(afterPoint.x - beforePoint.x, afterPoint.y - beforePoint.y) / dt : 0.0;
        }
        Double[] sortedSpeeds = new Double[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            sortedSpeeds[i] = speeds[i];
        }
        if (sortedSpeeds.length > 1) {
            Arrays.sort(sortedSpeeds);
        }
        // Index sampleCount/2 of the sorted speeds is used as the median: with four samples that
        // is the third smallest.
        double medianSpeed = ((Number) ArraysKt.asList(sortedSpeeds).get(sampleCount / 2)).doubleValue();
        // 中間の各区間について、そのキーを意図して通過した確率を曲がり・停止・距離から見積もる
        int segmentCount = segments.size();
        double[] passProbabilities = new double[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            double probability;
            // The first and last runs always get probability 1, since a swipe always starts and
            // ends on intended letters.
            if (i != 0 && i != segments.size() - 1) {
                CharCounter segment = (CharCounter) segments.get(i);
                LinkedHashMap keyByChar = scorer.byChar;
                Character character = segment.character;
                Object found = keyByChar.get(character);
                // The run's letter must be a key in byChar; a missing letter throws
                // NoSuchElementException.
                if (found == null && !keyByChar.containsKey(character)) {
                    throw new NoSuchElementException("Key " + character + " is missing in the map.");
                }
                CharScore2 keyPoint = (CharScore2) found;
                int end = segment.end;
                int start = segment.start;
                // Finds the sample in the run closest to the key centre. Ties keep the earlier
                // sample because the comparison is strict.
                IntIterator range = (IntIterator) new IntRange(start, end).iterator();
                Object closest;
                if (!range.hasNext()) {
                    closest = null;
                } else {
                    closest = range.next();
                    if (range.hasNext()) {
                        int closestIdx = ((Number) closest).intValue();
                        Weights closestPoint = (Weights) samples.get(closestIdx);
                        double closestDistance = Math.hypot(closestPoint.x - keyPoint.x, closestPoint.y - keyPoint.y);
                        do {
                            Object next = range.next();
                            Weights nextPoint = (Weights) samples.get(((Number) next).intValue());
                            double distance = Math.hypot(nextPoint.x - keyPoint.x, nextPoint.y - keyPoint.y);
                            if (Double.compare(closestDistance, distance) > 0) {
                                closestDistance = distance;
                                closest = next;
                            }
                        } while (range.hasNext());
                    }
                }
                int closestIndex = ((Number) closest).intValue();
                // Incoming and outgoing directions are measured four samples either side of that
                // point, about 0.6 key units at 0.15 spacing, clamped at the trail ends.
                int from = Math.max(0, closestIndex - 4);
                int to = Math.min(sampleCount - 1, closestIndex + 4);
                Weights center = (Weights) samples.get(closestIndex);
                Weights fromPoint = (Weights) samples.get(from);
                Weights toPoint = (Weights) samples.get(to);
                double inX = center.x - fromPoint.x;
                double inY = center.y - fromPoint.y;
                double outX = toPoint.x - center.x;
                double outY = toPoint.y - center.y;
                double inLength = Math.hypot(inX, inY);
                double outLength = Math.hypot(outX, outY);
                // The turn is the angle between the two directions divided by π: 0 for straight,
                // 0.5 for a right angle, 1 for a reversal. It is 0 when either direction has
                // near-zero length.
                double turn = inLength > 1e-06 && outLength > 1e-06
                        ? Math.acos(RangesKt.coerceIn((inY * outY + inX * outX) / (inLength * outLength), -1.0, 1.0)) / Math.PI
                        : 0.0;
                double duration = ((Weights) samples.get(segment.end)).time - ((Weights) samples.get(start)).time;
                IntIterator speedRange = (IntIterator) new IntRange(start, segment.end).iterator();
                if (!speedRange.hasNext()) {
                    throw new NoSuchElementException();
                }
                double minSpeed = speeds[speedRange.nextInt()];
                while (speedRange.hasNext()) {
                    minSpeed = Math.min(minSpeed, speeds[speedRange.nextInt()]);
                }
                // A turn of 0.35 (about 63°) or more scores 1. A right angle (0.5) scores 1; a 30°
                // bend (about 0.167) scores about 0.48.
                double turnScore = Math.min(1.0, turn / 0.35);
                // The pause score is the larger of dwell and slowdown. Dwell maps 0.1 s to 0 and
                // 0.25 s or more to 1. Slowdown is one minus the run's slowest speed over the
                // median speed, so half the median scores 0.5.
                double pauseScore = Math.max(RangesKt.coerceIn((duration - 0.1) / 0.15, 0.0, 1.0),
                        RangesKt.coerceIn(1 - minSpeed / (medianSpeed + 1e-09), 0.0, 1.0));
                double keyDistance = Math.hypot(center.x - keyPoint.x, center.y - keyPoint.y);
                // The stronger cue is used, scaled by 0.6 when the closest sample is 0.35 key
                // units or more from the key centre, and clamped to 0.03–0.97 so both hit and skip
                // keep finite costs. Example: a score of 1 at distance 0.5 gives 0.6.
                probability = RangesKt.coerceIn(Math.max(turnScore, pauseScore) * (keyDistance < 0.35 ? 1.0 : 0.6), 0.03, 0.97);
            } else {
                probability = 1.0;
            }
            passProbabilities[i] = probability;
        }
        // 区間ごとに文字を採る・飛ばす・重ねるのビーム探索（上位200件を保持）
        Pair[] initial = new Pair[1];
        Double zero = 0.0;
        // The beam starts from the empty prefix at cost 0 and maps each prefix to an accumulated
        // cost.
        initial[0] = new Pair("", zero);
        HashMap beam = new HashMap<>(MapsKt.mapCapacity(1));
        MapsKt.putAll(beam, initial);
        int segmentIndex = 0;
        for (Object segmentObj : segments) {
            CharCounter segment = (CharCounter) segmentObj;
            boolean inner = segmentIndex > 0 && segmentIndex < segments.size() - 1;
            // Costs are −2 ln p. At p = 0.97 hitting costs about 0.06 and skipping about 7.01; at
            // p = 0.5 both cost about 1.39.
            double hitCost = Math.log(passProbabilities[segmentIndex]) * -2;
            double skipCost;
            if (inner) {
                skipCost = Math.log(1 - passProbabilities[segmentIndex]) * -2;
            } else {
                // First and last runs cannot be skipped: their skip cost is infinite, and the
                // check below never offers it.
                skipCost = Double.POSITIVE_INFINITY;
            }
            // Doubling a letter costs 1.5, reduced to 0.45 when the run lasted more than 0.18 s,
            // since a long stop on one key fits a repeated letter.
            double doubleCost = 1.5 * (((Weights) samples.get(segment.end)).time
                    - ((Weights) samples.get(segment.start)).time > 0.18 ? 0.3 : 1.0);
            HashMap nextBeam = new HashMap<>();
            for (Map.Entry entry : (Set<Map.Entry>) beam.entrySet()) {
                String prefix = (String) entry.getKey();
                double cost = ((Number) entry.getValue()).doubleValue();
                if (!Double.isInfinite(skipCost)) {
                    PrefixScorer.relaxScore(scorer, nextBeam, prefix, cost + skipCost);
                }
                char ch = segment.character;
                String extended = prefix + ch;
                double extendedCost = cost + hitCost;
                // Every prefix is offered extended by the run's letter, at the hit cost, through
                // relaxScore.
                PrefixScorer.relaxScore(scorer, nextBeam, extended, extendedCost);
                // A doubled letter is always tried when the extended prefix has odd length. At
                // even length it is tried only when takeLast(extended, 2) is a key of
                // scorer.validPrefixes; otherwise this prefix stops after the plain hit.
                if (extended.length() % 2 != 1) {
                    String pair = StringsKt.takeLast(extended, 2);
                    if (!scorer.validPrefixes.contains(pair)) {
                        continue;
                    }
                }
                // The doubled form costs the hit plus the doubling cost.
                PrefixScorer.relaxScore(scorer, nextBeam, extended + ch, extendedCost + doubleCost);
            }
            // Only the first 200 prefixes after sorting by ScoreComparator(1) survive to the next
            // run, which bounds the beam's size.
            Iterable kept = CollectionsKt.take(CollectionsKt.sortedWith(nextBeam.entrySet(), new ScoreComparator(1)), 200);
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(kept, 10));
            if (capacity < 16) {
                capacity = 16;
            }
            Map trimmed = new LinkedHashMap<>(capacity);
            for (Map.Entry entry : (Iterable<Map.Entry>) kept) {
                trimmed.put(entry.getKey(), entry.getValue());
            }
            beam = new HashMap<>(trimmed);
            segmentIndex++;
        }
        ArrayList complete = new ArrayList<>();
        for (Object entryObj : beam.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            // Only even-length strings of at least two letters are scored as complete words.
            if (((String) entry.getKey()).length() >= 2 && ((String) entry.getKey()).length() % 2 == 0) {
                complete.add(entryObj);
            }
        }
        // 2文字ずつ区切った部分文字列の対数確率で文字列を採点する
        ArrayList scoredWords = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(complete, 10));
        for (Map.Entry entry : (ArrayList<Map.Entry>) complete) {
            String key = (String) entry.getKey();
            int length = key.length();
            // best[i] is the best log score for splitting the first i letters into pieces; odd
            // positions are never reached because pieces have even length.
            double[] best = new double[length + 1];
            for (int i = 0; i < length + 1; i++) {
                best[i] = Double.NEGATIVE_INFINITY;
            }
            best[0] = 0.0;
            for (int i = 0; i < length; i += 2) {
                if (!Double.isInfinite(best[i])) {
                    // Pieces span 2, 4, 6 or 8 characters. An unknown 2-character piece falls back
                    // to scorer.penalty, while an unknown longer piece is just not used, so every
                    // even-length string has at least one split.
                    for (int pairs = 1; pairs < 5; pairs++) {
                        int end = pairs * 2 + i;
                        if (end > length) {
                            break;
                        }
                        String piece = key.substring(i, end);
                        Double logProb = (Double) scorer.lookup.invoke(piece);
                        if (logProb == null) {
                            if (pairs == 1) {
                                logProb = scorer.penalty;
                            } else {
                                logProb = null;
                            }
                            if (logProb == null) {
                                continue;
                            }
                        }
                        double pieceLogProb = logProb;
                        // Each piece adds its log probability minus 1, which favours fewer, longer
                        // pieces. Example: two 2-letter pieces at −3 and −4 give −9, while one
                        // 4-letter piece at −6 gives −7, which wins.
                        best[end] = Math.max(best[end], best[i] + pieceLogProb - 1.0);
                    }
                }
            }
            // The split score minus the path cost from the beam, plus 3 per letter so longer words
            // are not penalised just for having more pieces.
            double score = 1.0 * best[length] - ((Number) entry.getValue()).doubleValue();
            Double total = 3.0 * ((String) entry.getKey()).length() + score;
            scoredWords.add(new Pair(total, entry.getKey()));
        }
        // The first five after sorting by ScoreComparator(2) are returned, as plain strings.
        Iterable top = CollectionsKt.take(CollectionsKt.sortedWith(scoredWords, new ScoreComparator(2)), 5);
        ArrayList words = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(top, 10));
        for (Pair pair : (Iterable<Pair>) top) {
            words.add((String) pair.getSecond());
        }
        return words;
    }

    /**
     * Redraws only on a real change, since composing changes the space and enter labels.
     */
    public final void setComposing(boolean value) {
        if (this.composing != value) {
            this.composing = value;
            this.invalidate();
        }
    }

    /**
     * Always redraws, because the mode changes labels and the symbol layout.
     */
    public final void setEnglishMode(boolean value) {
        this.englishMode = value;
        this.invalidate();
    }

    /**
     * Redraws so the enter key shows the new label.
     */
    public final void setEnterLabel(String value) {
        this.enterLabel = value;
        this.invalidate();
    }

    /**
     * Read only on touch-down, so no redraw is needed.
     */
    public final void setHapticsEnabled(boolean value) {
        this.hapticsEnabled = value;
    }

    public final void setListener(KeyListener value) {
        this.listener = value;
    }

    /**
     * Redraws so every key, shadow and trail picks up the new colours.
     */
    public final void setPalette(KeyboardPalette palette) {
        this.palette = palette;
        this.invalidate();
    }

    /**
     * Takes effect on the next move; a swipe already in progress continues.
     */
    public final void setSwipeEnabled(boolean value) {
        this.swipeEnabled = value;
    }

    /**
     * Read on each letter dispatch; nothing is redrawn.
     */
    public final void setTouchGeometry(boolean value) {
        this.touchGeometry = value;
    }
}
