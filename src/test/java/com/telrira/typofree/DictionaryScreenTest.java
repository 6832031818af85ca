/*
 * Drives the personal-dictionary activity under Robolectric on top of a running keyboard. Each
 * test starts from an empty user dictionary, opens a text field, then builds the activity and
 * works its views by the text they show. Every click or dialog button is followed by settle(),
 * which lets work hopping between the main thread and the dictionary thread finish before anything
 * is asserted. Results are read back in three ways: the screen's visible texts, the latest toast
 * or dialog, and the stored words or the keyboard strip for given keys.
 */
package com.telrira.typofree;

import static com.telrira.typofree.LearningTest.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import app.draw.DictSync;
import com.telrira.typofree.ui.DictionaryActivity;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 and 19: the personal-dictionary screen, opened after the keyboard service has started. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryScreenTest {
    /**
     * Keyboard host from LearningTest.start(); strip() types into its field.
     */
    Host h;
    /**
     * Set only by show(), so target, click and texts need show() to have run first.
     */
    DictionaryActivity a;

    @Before
    public void start() {
        // start() returns with the dictionary already emptied, so each test begins with no words.
        h = LearningTest.start();
        h.open(InputType.TYPE_CLASS_TEXT);
    }

    @After
    public void clear() {
        // DictSync keeps its state in static fields, so the dictionary is emptied again to keep
        // one test's words out of the next.
        LearningTest.clear();
    }

    void show() {
        // setup() takes the activity through create, start and resume; settle then waits for its
        // first word load.
        a = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        settle();
    }

    /** Lets the screen's work hop between the main thread and the dictionary thread until it is done. */
    static void settle() {
        // Four rounds, each idling the main looper and then blocking on fetchWords. Dictionary
        // tasks run in order on one thread, so the fetch returns only after any work queued before
        // it. The count of rounds bounds how many main-to-dictionary hops are covered.
        for (int i = 0; i < 4; i++) {
            Host.idle();
            LearningTest.run((s, c) -> DictSync.INSTANCE.fetchWords(c));
        }
        // Delivers results posted back to the main thread after the last fetch.
        Host.idle();
    }

    /** The view showing the text, or its nearest ancestor that takes touches. */
    View target(String text) {
        View v = Host.find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    void click(String text) {
        target(text).performClick();
        settle();
    }

    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        // Depth-first search in child order; the loop condition ends at once for a view that is
        // not a group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Types the word into the open word dialog and presses the given button. */
    static void save(String word, int button) {
        // Acts on whichever alert dialog was shown last, so the word dialog must be the newest
        // one.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        edit(d.getWindow().getDecorView()).setText(word);
        d.getButton(button).performClick();
        settle();
    }

    void add(String word) {
        click("＋ 添加词");
        // BUTTON_POSITIVE saves the word; the delete path below uses BUTTON_NEUTRAL instead.
        save(word, DialogInterface.BUTTON_POSITIVE);
    }

    List<String> texts() {
        return Host.texts(a);
    }

    /** What the strip offers for the keys. */
    String strip(String keys) {
        h.type(keys);
        String s = h.strip();
        // Char 27 is sent as KEYCODE_ESCAPE by Host.type.
        h.type("\u001b");
        return s;
    }

    @Test
    public void listsLearnedAndManualWordsWithFiltersAndSearch() {
        // ta2 picks the second candidate twice and ta1 the first once, so 她 reaches count 2 and is
        // listed while 他 stays at 1 and is not.
        h.type("ta2ta2ta1");
        show();
        add("GitHub");
        // 她 was picked twice (learned), 他 once (not yet).
        assertTrue(texts().containsAll(Arrays.asList("她", "GitHub")));
        assertFalse(texts().contains("他"));
        click("自动添加");
        assertTrue(texts().contains("她") && !texts().contains("GitHub"));
        click("手动添加");
        assertTrue(!texts().contains("她") && texts().contains("GitHub"));
        click("全部");
        // An upper-case query still matches GitHub, so search ignores case.
        edit(a.getWindow().getDecorView()).setText("GIT");
        assertTrue(!texts().contains("她") && texts().contains("GitHub"));
        edit(a.getWindow().getDecorView()).setText("xyz");
        assertTrue(texts().contains("没有找到「xyz」。"));
    }

    @Test
    public void addsEditsAndDeletesWords() {
        show();
        assertEquals("best: 他们 | words: [他, 他们, 她]", strip("tamf"));
        add("她们");
        assertEquals("已添加「她们」", ShadowToast.getTextOfLatestToast());
        // 乐 reads le or yue: the screen asks which, and saves the keys of the one picked.
        add("快乐");
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("「快乐」读哪个音？", shadowOf(pick).getTitle());
        assertEquals("[kuai le, kuai yue]", Arrays.toString(shadowOf(pick).getItems()));
        // Item 1 is "kuai yue"; its keys, kkyt, are what the word list below stores for 快乐.
        shadowOf(pick).clickOnItem(1);
        settle();
        add("GitHub");
        // Each manually added word is stored with count 2 and the manual flag.
        assertEquals("[github GitHub 2 manual, kkyt 快乐 2 manual, tamf 她们 2 manual]", words());
        assertEquals("best: 他们 | words: [他, 他们, 她, 她们]", strip("tamf"));
        assertEquals("best: 快乐 | words: [快, 快乐]", strip("kkyt"));
        // Edit: the new word replaces the old one.
        click("GitHub");
        assertEquals("编辑词", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        save("GitLab", DialogInterface.BUTTON_POSITIVE);
        assertEquals("已保存「GitLab」", ShadowToast.getTextOfLatestToast());
        // Delete one from its edit dialog.
        click("她们");
        // The neutral button of the edit dialog deletes the word being edited.
        save("她们", DialogInterface.BUTTON_NEUTRAL);
        assertEquals("已删除「她们」", ShadowToast.getTextOfLatestToast());
        assertEquals("[gitlab GitLab 2 manual, kkyt 快乐 2 manual]", words());
        assertEquals("best: 他们 | words: [他, 他们, 她]", strip("tamf"));
        // Selection mode by long press, select all, delete many after confirming.
        target("快乐").performLongClick();
        assertTrue(texts().contains("删除 1 个"));
        // Select all adds the two remaining words, 快乐 and GitLab, so the bar now reads 2.
        click("全选");
        click("删除 2 个");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除 2 个词？", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("已删除 2 个词", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", words());
        // Deleting from selection mode ends selection mode.
        assertFalse(a.selecting);
        assertTrue(texts().contains("还没有词。\n常用的词会自动出现在这里，也可以手动添加。"));
    }

    @Test
    public void rejectedWordsChangeNothingAndShowTheirError() {
        show();
        // Whitespace-only input shows no toast at all.
        add("  ");
        assertNull(ShadowToast.getTextOfLatestToast());
        add("龘");
        assertEquals("「龘」查不到读音。", ShadowToast.getTextOfLatestToast());
        add("他a");
        assertEquals("「a」不能和汉字混在一个词里。", ShadowToast.getTextOfLatestToast());
        // Seven hanzi, one over the six-character limit.
        add("一个大天人中国");
        assertEquals("中文词最多 6 个字，不收句子。", ShadowToast.getTextOfLatestToast());
        add("Git2");
        assertEquals("英文词只收 2–20 个字母，不含空格、数字和符号。", ShadowToast.getTextOfLatestToast());
        // None of the rejected inputs reached the dictionary.
        assertEquals("[]", words());
    }
}
