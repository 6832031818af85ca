package com.telrira.typofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import app.draw.BackendProfile;
import app.draw.DictSync;
import app.ime.Candidate;
import app.ime.CandidateBarModel;
import app.ime.Landed;
import app.ime.LandedCompletion;
import app.ime.task.ClickRegion;
import app.ime.task.SlotSelectTask;
import app.ime.task.WordSelectTask;
import app.ime.task.ImeActionTask;
import app.ime.task.ModelState;
import app.ime.task.StripView;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import stubs.StandInServer;

/** Job 5: the candidate strip, driven by touches on the regions it draws. */
@RunWith(RobolectricTestRunner.class)
public class StripTest {
    /**
     * Each test instance builds its own Host, and strip is that host's keyboard view, so no state
     * carries over between tests.
     */
    final Host host = new Host();
    final StripView strip = host.ime.keyboardView;

    /**
     * Runs a layout pass before reading the private hitRegions field, so the regions match the
     * current mode and page rather than an earlier draw.
     */
    List<ClickRegion> regions() {
        SoftKeyboardTest.lay(strip);
        return ReflectionHelpers.getField(strip, "hitRegions");
    }

    /**
     * Returns the first region, in the strip's own order, whose onClick object satisfies the
     * predicate. It fails the test when nothing matches, for example when a button is not drawn in
     * the current mode.
     */
    ClickRegion region(Predicate<Object> action) {
        for (ClickRegion r : regions()) if (action.test(r.onClick)) return r;
        throw new AssertionError("no such region");
    }

    /**
     * The touch goes to the strip at the centre coordinates, so the strip's own hit test decides
     * which action runs.
     */
    void tap(Predicate<Object> action) {
        ClickRegion r = region(action);
        SoftKeyboardTest.tap(strip, r.bounds.centerX(), r.bounds.centerY());
    }

    /**
     * Counts the drawn regions whose action is an instance of the class; for WordSelectTask this
     * is the number of candidate cells on the current page.
     */
    long count(Class<?> type) {
        return regions().stream().filter(r -> type.isInstance(r.onClick)).count();
    }

    /** Taps the candidate cell that shows the word. */
    void pick(String word) {
        // Finds the word's index in the model's full list. A word that is absent runs past the
        // end, and get then throws.
        int i = 0;
        while (!((Candidate) model().words.get(i)).word.equals(word)) i++;
        // Cells are addressed by their offset within a page, so index 6 on page 1 becomes offset
        // 0. The word must therefore be on the page currently shown.
        tap(word(i % 6));
    }

    static Predicate<Object> word(int i) {
        // Matches a candidate cell by its offset on the current page.
        return o -> o instanceof WordSelectTask && ((WordSelectTask) o).offset == i;
    }

    static Predicate<Object> action(int code) {
        // Matches a strip button by its action code. In these tests, 5 commits the best result, 6
        // and 7 turn the page back and forward, 3 and 8 are mic keys, and 0 is a pinned message.
        return o -> o instanceof ImeActionTask && ((ImeActionTask) o).action == code;
    }

    static Predicate<Object> chip(int ordinal) {
        // Matches a chip by its delta; below, 3 commits the completion and 2 the polished text.
        return o -> o instanceof SlotSelectTask && ((SlotSelectTask) o).delta == ordinal;
    }

    CandidateBarModel model() {
        // The cast holds only while the strip is in ModelState, that is, while candidates are
        // shown.
        return ((ModelState) strip.getMode()).model;
    }

    @Test
    public void tappingACandidateOrThePillCommitsIt() {
        host.open(InputType.TYPE_CLASS_TEXT);
        host.type("nihc");
        // Picking the whole word commits it and ends composition.
        pick("你好");
        assertEquals("你好", host.text());
        host.type("nihc");
        // 你 covers half the keys: it is committed and 好 stays to be picked.
        pick("你");
        // The committed 你 covers ni, so the remaining keys hc stay raw in the field while 好 is
        // offered.
        assertEquals("你好你hc", host.text());
        assertEquals("best: 好 | words: [好]", host.strip());
        // The pill commits the best result 好, and with nothing left to compose the strip returns
        // to idle.
        tap(action(5));
        assertEquals("你好你好", host.text());
        assertEquals("IdleState", host.strip());
    }

    @Test
    public void pagesHoldSixCandidatesAndThePagerTurnsThem() throws Exception {
        // split("") gives each character as its own string. Seven entries for "ce" overflow a page
        // of six, so page 0 holds six cells and page 1 the seventh. runBlocking waits for each
        // suspend save.
        for (String w : "测册侧策厕恻粣".split("")) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> DictSync.INSTANCE.saveEntry("ce", w, c));
        }
        try {
            host.open(InputType.TYPE_CLASS_TEXT);
            host.type("ce");
            assertEquals(7, model().words.size());
            assertEquals(6, count(WordSelectTask.class));
            // Turning back from page 0 keeps the page at 0; turning forward moves to page 1.
            tap(action(6));
            assertEquals(0, model().page);
            tap(action(7));
            assertEquals(1, model().page);
            // Page 1 holds only index 6, so a single cell is drawn, and pick maps that index to
            // offset 0.
            assertEquals(1, count(WordSelectTask.class));
            String last = ((Candidate) model().words.get(6)).word;
            pick(last);
            assertEquals(last, host.text());
        } finally {
            // Resets the shared dictionary overlay even when an assertion fails, so the added
            // entries do not reach other tests.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> DictSync.INSTANCE.resetOverlay(c));
        }
    }

    @Test
    public void polishAndCompletionChipsCommitTheirText() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl reports the chosen one, and the saved
        // profile points the custom engine at it.
        StandInServer stand = new StandInServer(0);
        try {
            host.ime.prefs.setEngine("custom");
            host.ime.prefs.saveProfiles(new java.util.ArrayList<>(java.util.List.of(new BackendProfile("stand", "stand", stand.baseUrl(), "m", ""))));
            host.open(InputType.TYPE_CLASS_TEXT);
            host.type("womfuivsgorf");
            // Both chips first: a chip landing between a tap's down and up drops the tap.
            Host.idleUntil(() -> host.strip().contains("polish") && host.strip().contains("completion"));
            // The expected text is built before the tap: the engine's best result followed by the
            // completion suffix.
            String completed = model().engineBest + ((LandedCompletion) model().completion).completion;
            tap(chip(3));
            assertEquals(completed, host.text());
            host.type("womfuivsgorf");
            Host.idleUntil(() -> host.strip().contains("polish") && host.strip().contains("completion"));
            String polished = ((Landed) model().polish).polished;
            tap(chip(2));
            // The second round appends the polished text after what the first round committed.
            assertEquals(completed + polished, host.text());
        } finally {
            stand.stop();
        }
    }

    @Test
    public void micKeyOpensTheVoicePanel() {
        host.open(InputType.TYPE_CLASS_TEXT);
        // Action 3 switches to voice input: the preference flag is set, the toolbar panel appears,
        // and both the candidate view and the strip are hidden.
        tap(action(3));
        assertTrue(host.ime.prefs.prefs.getBoolean("voice_input_mode", false));
        assertEquals(View.VISIBLE, host.ime.toolbarView.getVisibility());
        assertEquals(View.GONE, host.ime.candidateView.getVisibility());
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void withAHardwareKeyboardTheMicOpensSettingsAndMessagesGoAway() {
        // The configuration is edited in place, so the service sees a QWERTY hardware keyboard
        // that is not hidden.
        Configuration config = host.ime.getResources().getConfiguration();
        config.keyboard = Configuration.KEYBOARD_QWERTY;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        // Shows the keyboard's window, so that the strip's delayed long press can run.
        ReflectionHelpers.callInstanceMethod(host.ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        host.ime.showWindow(true);
        host.open(InputType.TYPE_CLASS_TEXT);
        // With a hardware keyboard the candidate view stays hidden, and the strip shows digits
        // without the mode buttons.
        assertEquals(View.GONE, host.ime.candidateView.getVisibility());
        assertTrue(strip.getShowDigits());
        assertFalse(strip.getModeButtons());
        // A long press on the mic opens the settings.
        ClickRegion mic = region(action(8));
        // Holds the touch down while the main looper advances 500 ms, so the delayed long-press
        // callback fires before the up event.
        SoftKeyboardTest.touch(strip, MotionEvent.ACTION_DOWN, mic.bounds.centerX(), mic.bounds.centerY(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SoftKeyboardTest.touch(strip, MotionEvent.ACTION_UP, mic.bounds.centerX(), mic.bounds.centerY(), 0);
        Intent settings = shadowOf(host.ime.getApplication()).getNextStartedActivity();
        assertEquals("com.telrira.typofree.ui.SettingsActivity", settings.getComponent().getClassName());
        // The long press opens settings without the request_mic extra, which the voice panel's own
        // tap does add.
        assertFalse(settings.hasExtra("request_mic"));
        // A tap without a signed-in account pins a message; tapping it opens the settings too.
        shadowOf(host.ime.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        tap(action(8));
        assertEquals("message: 语音输入要先登录 TypoFree 账号，点这里去登录", host.strip());
        // Tapping the message region clears it and starts the same settings component as the long
        // press.
        tap(action(0));
        assertEquals("IdleState", host.strip());
        assertEquals(settings.getComponent(), shadowOf(host.ime.getApplication()).getNextStartedActivity().getComponent());
        // A plain message goes without opening anything, on a tap or after 2.8 s.
        host.ime.showMessage("plain", false);
        tap(action(0));
        assertEquals("IdleState", host.strip());
        assertNull(shadowOf(host.ime.getApplication()).getNextStartedActivity());
        host.ime.showMessage("plain", false);
        // Advancing 2800 ms of looper time lets the plain message's timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertEquals("IdleState", host.strip());
    }
}
