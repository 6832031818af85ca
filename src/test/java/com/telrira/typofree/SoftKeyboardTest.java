/*
 * Drives the soft keyboard view with synthetic MotionEvents aimed at the centres, or edges, of its
 * keys and checks the text field and the candidate strip. Every key lookup lays the view out 1080
 * px wide and draws it, then reads the key rows through reflection so the key bounds are current.
 * The tests cover pinyin entry, touch correction, swipe decoding, shift and the symbol layers, the
 * language switch and its badge, the enter action, held backspace and password fields. Timed
 * behaviour is driven through Robolectric's main looper clock.
 */
package com.telrira.typofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import app.ime.task.KeyModel;
import app.ime.task.KeyType;
import app.ime.task.KeyboardView;
import app.ime.task.ShiftState;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 4: the soft keyboard, driven by touches at its key positions. */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {
    final Host host = new Host();
    /**
     * The same keyboard view is reused across every tap in a test, so layout and shift state carry
     * over between calls.
     */
    final KeyboardView kv = host.ime.candidateView;

    /** Lays a view out 1080 px wide, as on a phone, and draws it (the strip builds its tap regions there). */
    static void lay(View v) {
        // Height is left unspecified, so the view chooses its own height, which is then used for
        // layout and the bitmap.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        v.draw(new Canvas(Bitmap.createBitmap(1080, v.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void touch(View v, int action, float x, float y, long time) {
        // Down and event times are both set to time, and each event is followed by an idle so the
        // posted work runs before the next touch.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        Host.idle();
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y, SystemClock.uptimeMillis());
        touch(v, MotionEvent.ACTION_UP, x, y, SystemClock.uptimeMillis());
    }

    KeyModel key(KeyType type, char c) {
        lay(kv);
        // getRows is not public, so it is called through reflection after laying out, which fills
        // each key's bounds.
        List<List<KeyModel>> rows = ReflectionHelpers.callInstanceMethod(kv, "getRows");
        for (List<KeyModel> row : rows) {
            // For CHAR keys the character must also match; for any other type c is ignored and the
            // first key of that type is taken.
            for (KeyModel k : row) if (k.key == type && (type != KeyType.CHAR || k.code == c)) return k;
        }
        throw new AssertionError("no key " + type + " " + c);
    }

    void tap(KeyType type) {
        // The space only fills the char parameter; key() ignores it for non-CHAR types.
        KeyModel k = key(type, ' ');
        tap(kv, k.bounds.centerX(), k.bounds.centerY());
    }

    /** Taps letters and symbols; ' ' is the space bar. */
    void taps(String keys) {
        for (char c : keys.toCharArray()) {
            // A space in the string means the space bar; any other character must exist on the
            // current layer, or key() throws.
            KeyModel k = key(c == ' ' ? KeyType.SPACE : KeyType.CHAR, c);
            tap(kv, k.bounds.centerX(), k.bounds.centerY());
        }
    }

    @Test
    public void tapsTypePinyinAndSpaceCommitsIt() {
        host.open(InputType.TYPE_CLASS_TEXT);
        taps("nihc");
        // Four taps give the two-syllable abbreviation, and the strip's best candidate is shown
        // before anything is committed.
        assertTrue(host.strip().startsWith("best: 你好 |"));
        assertTrue(kv.composing);
        taps(" ");
        assertEquals("你好", host.text());
        assertFalse(kv.composing);
    }

    @Test
    public void touchBetweenKeysIsCorrectedByTheLanguageModel() {
        host.open(InputType.TYPE_CLASS_TEXT);
        taps("nih");
        KeyModel x = key(KeyType.CHAR, 'x');
        // On x, at its edge next to c: "nihx" is no word, "nihc" is 你好.
        tap(kv, x.bounds.right - 2, x.bounds.centerY());
        // Composing text shows the keys as typed, with syllable breaks marked by apostrophes.
        assertEquals("ni'hc", host.text());
        host.type("\u001b");
        // With touch correction off, the key touched is the key typed.
        host.ime.prefs.prefs.edit().putBoolean("touchCorrection", false).apply();
        host.open(InputType.TYPE_CLASS_TEXT);
        taps("nih");
        tap(kv, x.bounds.right - 2, x.bounds.centerY());
        assertEquals("ni'hx", host.text());
    }

    void swipe(String word) {
        long t0 = SystemClock.uptimeMillis(), t = t0;
        KeyModel a = key(KeyType.CHAR, word.charAt(0));
        touch(kv, MotionEvent.ACTION_DOWN, a.bounds.centerX(), a.bounds.centerY(), t0);
        for (char c : word.substring(1).toCharArray()) {
            KeyModel b = key(KeyType.CHAR, c);
            for (int s = 1; s <= 10; s++) {
                // Each leg between key centres is split into ten moves 15 ms apart, so a
                // four-letter word takes 30 events over 450 ms, all sharing down time t0. Integer
                // division places each step on whole pixels.
                kv.dispatchTouchEvent(MotionEvent.obtain(t0, t += 15, MotionEvent.ACTION_MOVE, a.bounds.centerX() + (b.bounds.centerX() - a.bounds.centerX()) * s / 10,
                        a.bounds.centerY() + (b.bounds.centerY() - a.bounds.centerY()) * s / 10, 0));
            }
            a = b;
        }
        // The looper is idled only after the lift, so decoding sees the whole gesture at once.
        kv.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_UP, a.bounds.centerX(), a.bounds.centerY(), 0));
        Host.idle();
    }

    @Test
    public void swipeTypesTheDecodedWordAndOneBackspaceDeletesIt() {
        host.open(InputType.TYPE_CLASS_TEXT);
        swipe("jbtm");
        assertEquals("jb'tm", host.text());
        assertTrue(host.strip().startsWith("best: 今天 |"));
        // One backspace removes the whole swiped word, not just its last key.
        tap(KeyType.BACKSPACE);
        assertEquals("", host.text());
        // In English mode a finger that moves from q onto w is a tap of w, not a swipe.
        tap(KeyType.LANG);
        KeyModel q = key(KeyType.CHAR, 'q'), w = key(KeyType.CHAR, 'w');
        long t = SystemClock.uptimeMillis();
        touch(kv, MotionEvent.ACTION_DOWN, q.bounds.centerX(), q.bounds.centerY(), t);
        // All three events share one timestamp, so no time passes between down and up.
        touch(kv, MotionEvent.ACTION_MOVE, w.bounds.centerX(), w.bounds.centerY(), t);
        touch(kv, MotionEvent.ACTION_UP, w.bounds.centerX(), w.bounds.centerY(), t);
        assertEquals("w", host.text());
    }

    @Test
    public void shiftAndTheSymbolLayerChangeWhatKeysType() {
        host.open(InputType.TYPE_CLASS_TEXT);
        tap(KeyType.SHIFT);
        // One tap arms shift for the next letter only, so "hi" becomes "Hi".
        assertEquals(ShiftState.ONCE, kv.shiftState);
        taps("hi");
        tap(KeyType.SHIFT);
        tap(KeyType.SHIFT);
        // A second tap in a row locks shift, so both letters of "ok" come out upper case.
        assertEquals(ShiftState.LOCK, kv.shiftState);
        taps("ok");
        assertEquals("HiOK", host.text());
        tap(KeyType.SHIFT);
        assertEquals(ShiftState.OFF, kv.shiftState);
        taps(" ");
        tap(KeyType.SYMBOLS);
        taps("1,\"\"");
        // On the Chinese symbol layer, the comma and the double quotes come out as full-width
        // punctuation, and the two quotes pair as opening and closing marks.
        assertEquals("HiOK1，“”", host.text());
        // The English symbol layer has '?' where the Chinese one has '\'.
        tap(KeyType.LANG);
        taps("?");
        tap(KeyType.SYMBOLS);
        // The second symbols tap returns to the letter layer, so the key found is the plain a.
        taps("a");
        assertEquals("HiOK1，“”?a", host.text());
    }

    @Test
    public void langKeySwitchesModesAndShowsTheBadge() {
        host.open(InputType.TYPE_CLASS_TEXT);
        taps("ni");
        tap(KeyType.LANG);
        // Switching language while composing commits the best candidate for the typed keys.
        assertEquals("你", host.text());
        assertTrue(host.ime.session.englishMode && kv.englishMode);
        lay(host.ime.keyboardView);
        // The badge is only read after a fresh layout and draw, which is why lay is called before
        // each check.
        assertEquals("英", host.ime.keyboardView.getToast());
        taps("ok ");
        assertEquals("你ok ", host.text());
        tap(KeyType.LANG);
        assertFalse(host.ime.session.englishMode || kv.englishMode);
        assertEquals("中", host.ime.keyboardView.getToast());
        // The badge goes after 900 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        lay(host.ime.keyboardView);
        assertNull(host.ime.keyboardView.getToast());
    }

    @Test
    public void enterShowsTheFieldsActionAndPerformsIt() {
        EditorInfo info = host.open(InputType.TYPE_CLASS_TEXT);
        info.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        // Restarting the input view with the changed imeOptions is what makes the keyboard relabel
        // enter.
        host.ime.onStartInputView(info, false);
        assertEquals("搜索", kv.enterLabel);
        int[] action = {0};
        // The listener records the action code and returns true for any non-zero code.
        host.field.setOnEditorActionListener((v, a, e) -> (action[0] = a) > 0);
        tap(KeyType.ENTER);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        // While composing, enter commits the keys as typed.
        taps("nihc");
        tap(KeyType.ENTER);
        assertEquals("nihc", host.text());
        info.imeOptions = EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        host.ime.onStartInputView(info, false);
        // IME_FLAG_NO_ENTER_ACTION overrides the send action, so enter is labelled and works as a
        // plain newline.
        assertEquals("换行", kv.enterLabel);
    }

    @Test
    public void backspaceRepeatsWhileHeld() {
        host.open(InputType.TYPE_CLASS_TEXT);
        taps("nihcwo");
        KeyModel bs = key(KeyType.BACKSPACE, ' ');
        touch(kv, MotionEvent.ACTION_DOWN, bs.bounds.centerX(), bs.bounds.centerY(), SystemClock.uptimeMillis());
        // The down alone deletes one key at once, before any repeat fires.
        assertEquals("ni'hc'w", host.text());
        // First repeat after 380 ms, then every 55 ms, until the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(380 + 60));
        assertEquals("ni'h", host.text());
        touch(kv, MotionEvent.ACTION_UP, bs.bounds.centerX(), bs.bounds.centerY(), SystemClock.uptimeMillis());
        // After the lift no more repeats fire, even 500 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("ni'h", host.text());
        // Outside composition a selection is deleted.
        taps("c ");
        host.field.setSelection(0, 1);
        tap(KeyType.BACKSPACE);
        assertEquals("好", host.text());
        // With no selection it sends the editor a delete key.
        host.field.setSelection(1);
        tap(KeyType.BACKSPACE);
        assertEquals("", host.text());
    }

    @Test
    public void secureFieldsTakeTheKeysAsTyped() {
        host.open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        taps("nihc ");
        assertEquals("nihc ", host.text());
        // In a password field no candidates are built, so the keys go straight into the field and
        // the strip stays idle.
        assertEquals("IdleState", host.strip());
    }
}
