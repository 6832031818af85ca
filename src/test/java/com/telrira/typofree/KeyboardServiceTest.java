/*
 * Starts the keyboard service through Host and checks what start-up builds: the engine and its
 * asset-backed cache, the session, and the three child views of the root. It then opens fields of
 * several input types and checks which keys the keyboard consumes, whether learning is on, and the
 * enter label it chooses from the field's options.
 */
package com.telrira.typofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import app.draw.DictSync;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the keyboard service starts, builds its session from the assets and sets up each field. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardServiceTest {
    @Test
    public void startBuildsSessionAndInputView() {
        Host h = new Host();
        // Shows the dictionary assets were loaded: jbtm looks up 今天 first.
        assertEquals("今天", h.ime.engine.cache.lookup("jbtm").get(0).word);
        assertSame(h.ime.engine.events, h.ime.session.engine);
        Host.idleUntil(() -> DictSync.dictDb != null && DictSync.session == h.ime.engine);
        // Keyboard, candidate strip and toolbar, in that order.
        assertEquals(3, h.ime.rootView.getChildCount());
        assertSame(h.ime.keyboardView, h.ime.rootView.getChildAt(0));
        assertSame(h.ime.candidateView, h.ime.rootView.getChildAt(1));
        assertSame(h.ime.toolbarView, h.ime.rootView.getChildAt(2));
        assertEquals(View.GONE, h.ime.toolbarView.getVisibility());
        h.open(InputType.TYPE_CLASS_TEXT);
        assertTrue(h.press(KeyEvent.KEYCODE_N, 0));
        // Built from the package name that Host.open puts in EditorInfo.
        assertEquals("com.example.notes|0|", h.ime.fieldKey);
        assertTrue(h.ime.learningEnabled);
    }

    @Test
    public void fieldsSetLabelLearningAndSecureKeys() {
        Host h = new Host();
        int text = InputType.TYPE_CLASS_TEXT;
        // Password, email, web-password, number and phone fields.
        for (int type : new int[]{text | InputType.TYPE_TEXT_VARIATION_PASSWORD, text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                text | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE}) {
            h.open(type);
            // In these fields the keyboard consumes neither digits nor the period, does not
            // produce 。, and turns learning off.
            assertFalse(h.press(KeyEvent.KEYCODE_1, 0));
            assertFalse(h.press(KeyEvent.KEYCODE_PERIOD, 0));
            assertFalse(h.text().contains("。"));
            assertFalse(h.ime.learningEnabled);
        }
        EditorInfo info = h.open(text); // a one-line EditText asks for "done"
        assertEquals("完成", h.ime.candidateView.getEnterLabel());
        // The search action changes the label, and the no-personalized-learning flag turns
        // learning off even in a plain text field.
        info.imeOptions = EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING;
        h.ime.onStartInput(info, true);
        h.ime.onStartInputView(info, true);
        assertEquals("搜索", h.ime.candidateView.getEnterLabel());
        assertFalse(h.ime.learningEnabled);
        // With IME_FLAG_NO_ENTER_ACTION set, the send action is not used and enter is labelled as
        // a line break.
        info.imeOptions = EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        h.ime.onStartInputView(info, true);
        assertEquals("换行", h.ime.candidateView.getEnterLabel());
    }
}
