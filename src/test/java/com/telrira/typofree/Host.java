/*
 * Plays the Android host around the keyboard service under Robolectric. It builds TypoFreeIME,
 * waits for background start-up, then binds a detached EditText to it as the target field through
 * a wrapped InputConnection. press and type send hardware key events to the service, handing
 * unconsumed presses to the field. strip, texts and find read back what the keyboard and screens
 * show. Background work posts back to the main looper, so idle and idleUntil pump it; open must
 * run before press, type or text, which all use field.
 */
package com.telrira.typofree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;
import app.ime.Candidate;
import app.ime.CandidateBarModel;
import app.ime.Landed;
import app.ime.LandedCompletion;
import app.ime.task.MessageState;
import app.ime.task.ModelState;
import app.ime.task.StatusState;
import app.ime.task.StripMode;
import com.telrira.typofree.ime.TypoFreeIME;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host's part, as Android would do it: start the keyboard, open a field, press keys. */
public final class Host {
    public final TypoFreeIME ime;
    /**
     * Null until open(); each call to open() replaces it with a new, empty field.
     */
    public EditText field;

    public Host() {
        ime = Robolectric.buildService(TypoFreeIME.class).create().get();
        // The session and the DictSync database and session are set by background start-up, which
        // posts back to the main looper.
        idleUntil(() -> ime.session != null && app.draw.DictSync.dictDb != null && app.draw.DictSync.session != null);
        // Creates and installs the input view, as the framework does before first showing the
        // keyboard.
        ime.setInputView(ime.onCreateInputView());
    }

    /** Opens an editor with the given input type (InputType flags) and starts input in it. */
    public EditorInfo open(int inputType) {
        field = new EditText(RuntimeEnvironment.getApplication());
        field.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        info.inputType = inputType;
        // KeyboardServiceTest expects fieldKey to start with this package name.
        info.packageName = "com.example.notes";
        // The field is attached to no window, so the keys the keyboard sends go to it directly.
        InputConnection connection = new InputConnectionWrapper(field.onCreateInputConnection(info), true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return field.dispatchKeyEvent(event);
            }
        };
        // doStartInput is not public, so it is called by reflection with restarting false to bind
        // the connection and EditorInfo as a fresh start.
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
        idle();
        return info;
    }

    /** Presses and releases a key; returns whether the keyboard consumed the press. */
    public boolean press(int keyCode, int meta) {
        // The up event is always sent; only a press the service did not consume reaches the field,
        // and then only as a down event.
        boolean consumed = ime.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        ime.onKeyUp(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
        if (!consumed) {
            field.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        }
        idle();
        return consumed;
    }

    /** Types text as hardware keys: letters, digits, space, punctuation; \n is enter, \b backspace. */
    public void type(String keys) {
        for (char c : keys.toCharArray()) {
            if (c == '\n') press(KeyEvent.KEYCODE_ENTER, 0);
            else if (c == '\b') press(KeyEvent.KEYCODE_DEL, 0);
            else if (c == 27) press(KeyEvent.KEYCODE_ESCAPE, 0);
            else {
                // getEvents returns key-down/key-up pairs, with modifier presses wrapped around a
                // shifted character; index length/2-1 is the character's own down event. Example:
                // 'a' gives [down a, up a], so index 0; 'A' gives [shift down, A down, A up, shift
                // up], so index 1, carrying the shift meta state.
                KeyEvent[] events = android.view.KeyCharacterMap.load(-1).getEvents(new char[]{c});
                press(events[events.length / 2 - 1].getKeyCode(), events[events.length / 2 - 1].getMetaState());
            }
        }
    }

    public String text() {
        return field.getText().toString();
    }

    /** What the candidate strip shows, in one line. */
    public String strip() {
        StripMode mode = ime.keyboardView.getMode();
        if (mode instanceof MessageState) return "message: " + ((MessageState) mode).text;
        if (mode instanceof StatusState) return "status: " + ((StatusState) mode).text;
        // Any other mode is reported by its simple class name.
        if (!(mode instanceof ModelState)) return mode.getClass().getSimpleName();
        CandidateBarModel m = ((ModelState) mode).model;
        List<String> words = new ArrayList<>();
        for (Object w : m.words) words.add(((Candidate) w).word);
        String out = "best: " + m.engineBest + " | words: " + words;
        // Polish and completion are appended only once they have landed.
        if (m.polish instanceof Landed) out += " | polish: " + ((Landed) m.polish).polished;
        if (m.completion instanceof LandedCompletion) out += " | completion: " + ((LandedCompletion) m.completion).completion;
        return out;
    }

    /** Every text a screen shows, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Skips hidden subtrees (INVISIBLE or GONE), so only texts a user could see are returned.
        if (v.getVisibility() != View.VISIBLE) return;
        // Views with empty text are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first view below v that shows exactly this text, or null. */
    public static View find(View v, String text) {
        // Exact, case-sensitive match; a parent is checked before its children, and visibility is
        // not checked.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static void idle() {
        // Runs only tasks that are already due; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void idleUntil(BooleanSupplier done) {
        // Wall-clock limit of 20 seconds, after which the wait fails.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves the looper clock 10 ms so delayed posts fire, and the real sleep
            // gives background threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Flushes anything posted during the final check.
        idle();
    }
}
