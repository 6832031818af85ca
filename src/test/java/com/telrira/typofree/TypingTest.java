/*
 * Drives the input service with simulated hardware keys through Host and checks both the field's
 * text and the strip's rendered state. The cases are pinyin shown with apostrophes between
 * syllables, space, digit, Enter, Escape and Backspace handling, paging with - and =, clauses
 * split at punctuation, and English mode toggled by a lone Shift tap. Each test calls open(),
 * sometimes more than once, to get a fresh Host with an empty field before reading the shared bar
 * model.
 */
package com.telrira.typofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import app.ime.Candidate;
import app.ime.CandidateBarModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 3: pinyin on hardware keys, English mode and punctuation, through the service. */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    /**
     * Set by open(); the helpers below read through it, so they fail if called before open().
     */
    private Host h;

    private Host open() {
        h = new Host();
        h.open(InputType.TYPE_CLASS_TEXT);
        h.ime.learningEnabled = false; // keeps picks from reordering later tests' candidates
        return h;
    }

    private CandidateBarModel bar() {
        // The session's candidate model, the same state the strip draws.
        return h.ime.session.candidateState;
    }

    private String word(int i) {
        return ((Candidate) bar().words.get(i)).word;
    }

    private void shiftTap() {
        // A lone left-Shift press; the tests show that it toggles English mode.
        h.press(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.META_SHIFT_ON);
    }

    @Test
    public void pinyinShowsCandidatesAndSpaceCommitsBest() {
        open().type("jbtmtmqi");
        assertEquals("jb'tm'tm'qi", h.text());
        assertTrue(h.strip().startsWith("best: 今天天气 | words: ["));
        h.type(" ");
        assertEquals("今天天气", h.text());
        assertEquals("IdleState", h.strip());
        // Each character of a listed word is a candidate of its own.
        h.type("xtxi");
        // The pattern accepts 学 only as a whole list entry, preceded by [ or a space and followed
        // by , or ].
        assertTrue(h.strip(), h.strip().matches("best: 学习 \\| words: .*[\\[ ]学[,\\]].*"));
    }

    @Test
    public void digitsBackspaceEscapeEnter() {
        open().type("nihc0");
        assertEquals("你好", h.text());
        h.type("nihc");
        String first = word(0);
        h.type("1");
        // Only the prefix is checked: 你好 and then the first candidate. Composition continues for
        // the keys that candidate did not cover.
        assertEquals("你好" + first, h.text().substring(0, 2 + first.length()));
        assertTrue(h.ime.session.isComposing());
        open().type("nihc\b");
        // One backspace removes one raw key: nihc becomes ni'h, and three more empty the
        // composition.
        assertEquals("ni'h", h.text());
        h.type("\b\b\b");
        assertFalse(h.ime.session.isComposing());
        assertEquals("IdleState", h.strip());
        // Escape drops the composing text; Enter commits the raw keys as they were typed.
        h.type("nihc\u001b");
        assertEquals("", h.text());
        h.type("nihc\n");
        assertEquals("nihc", h.text());
    }

    @Test
    public void pagingStaysWithinPages() {
        open().type("ui");
        // lineCount() is the number of pages, so last is the index of the final page.
        int last = bar().lineCount() - 1;
        assertTrue(last > 0);
        h.type("-");
        assertEquals(0, bar().page);
        // Turning forward past the last page stays there. For example, with last = 2, the pages
        // read 1, 2, 2.
        for (int i = 1; i <= last + 1; i++) {
            h.type("=");
            assertEquals(Math.min(i, last), bar().page);
        }
        h.type("-=");
        assertEquals(last, bar().page);
        // Digit 1 picks the first cell of the current page, which is index last * 6 in the full
        // list.
        String onLastPage = word(last * 6);
        h.type("1");
        assertTrue(h.text().startsWith(onLastPage));
    }

    @Test
    public void clausesSplitAtPunctuation() {
        open().type("nihc,womf");
        // The comma becomes a full-width comma and starts a new clause. Digit 1 then commits 你好，
        // together with 我, leaving mf composing.
        assertEquals("ni'hc，wo'mf", h.text());
        assertTrue(h.strip().startsWith("best: 你好，我们 | words: [我"));
        h.type("1");
        assertEquals("你好，我mf", h.text());
        open().type("nihc.jbtm?");
        assertTrue(h.strip().startsWith("best: 你好。今天？"));
        // Backspace removes the trailing ？, and space commits the best result of what remains.
        h.type("\b ");
        assertEquals("你好。今天", h.text());
    }

    @Test
    public void englishModeRawWordsAndPunctuation() {
        open();
        shiftTap();
        h.type("ok, ");
        assertEquals("ok, ", h.text());
        shiftTap();
        h.type("Jira ,\"\"3.");
        // After Shift turns English mode off, the comma, quotes and dot become full-width or
        // curly, except the dot right after the digit 3.
        assertEquals("ok, Jira，“”3.", h.text());
    }

    @Test
    public void englishPinyinSplit() {
        open().type("Jirajbtm");
        assertTrue(h.strip().startsWith("best: Jira今天 | words: [今天"));
        h.type(" Emailnihc Githubz Win10 Xyzni\n");
        // Capitalised words stay English, with some case fixed (Github becomes GitHub), while the
        // pinyin after them is converted. Enter leaves Xyzni raw.
        assertEquals("Jira今天Email你好GitHub在Win10Xyzni", h.text());
        h.type("Okk\b\b");
        assertEquals("best: O | words: []", h.strip());
        h.type("nihc");
        shiftTap();
        // Shift while composing commits the raw keys and leaves English mode off.
        assertEquals("Jira今天Email你好GitHub在Win10XyzniOnihc", h.text());
        assertFalse(h.ime.session.englishMode);
    }

    @Test
    public void quotesAlternateAndDotsAfterDigits() {
        open().type("\"1\"'2'nihc\"\b\"\u001b\"");
        assertEquals("“1”‘2’“", h.text());
        open().type("3.14:5 3.\b.:");
        // The dot typed right after a digit stays ASCII. Once deleted and retyped, it becomes 。,
        // and the colon after it becomes ：.
        assertEquals("3.14:5 3。：", h.text());
    }
}
