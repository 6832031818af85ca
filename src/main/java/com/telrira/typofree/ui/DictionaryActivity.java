/*
 * Shows the user's learned-word dictionary as a screen built entirely in code: a header, three
 * filter chips, a search field, a two-column word grid and a bottom action bar. rebuildContent
 * recreates the whole scrolling column from the fields words, filter, query, selecting and
 * selected. renderWordList and renderBottomBar redraw just the grid or the bar from that same
 * state. onResume launches a coroutine task on a main-dispatcher scope each time the screen comes
 * to the foreground, and onDestroy cancels that scope. Selection mode tracks chosen words by their
 * tabbed-string key so the bar can offer bulk select-all and delete.
 */
package com.telrira.typofree.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ime.LearnedWord;
import app.ime.task.KeyboardPalette;
import app.listeners.SelectAllOrNoneTask;
import app.listeners.DelegatingClickListener;
import app.listeners.DialogChoiceListener;
import app.listeners.DictionaryActionTask;
import app.listeners.DictionaryClickListener;
import app.listeners.DictionaryFilterWatcher;
import app.listeners.FilterMode;
import app.listeners.IconKind;
import app.listeners.IconView;
import app.listeners.RetainFrequentWordsTask;
import app.listeners.WordEditConfirmListener;
import app.listeners.WordLongClickListener;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.internal.ProgressionUtilKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public final class DictionaryActivity extends Activity {
    public static final int ZERO;
    public final CoroutineScope scope;
    /**
     * Assigned in onCreate before any view is built; every color and icon view reads from it, so
     * it must exist before rebuildContent runs.
     */
    public KeyboardPalette palette;
    public FrameLayout bottomBar;
    public LinearLayout content;
    /**
     * Null until the first rebuildContent, and renderWordList does nothing while it is null; each
     * rebuild replaces it with a new container.
     */
    public LinearLayout wordList;
    /**
     * Full unfiltered list; filterWords derives the visible subset from it on every render.
     */
    public List<LearnedWord> words;
    /**
     * filterWords maps the ordinal of this value 0, 1 and 2 to all words, non-manual words and
     * manual words.
     */
    public FilterMode filter;
    /**
     * Raw search text; it is trimmed and lowercased only when matching, and it is written back
     * into each rebuilt search field.
     */
    public String query;
    /**
     * While false, renderWordList draws nothing at all, not even the empty-state message.
     */
    public boolean ready;
    /**
     * Switches the header button, the bottom bar and the per-word check icons; a back press leaves
     * this mode before it can leave the screen.
     */
    public boolean selecting;
    /**
     * Holds toTabbedString keys rather than word objects, so membership is decided by string
     * equality even after words is replaced; insertion order is kept.
     */
    public final LinkedHashSet<String> selected;

    static {
        ZERO = 0;
    }

    public DictionaryActivity() {
        CompletableJob job = JobKt.Job(null);
        // Loads the dispatcher registry before the scope is created.
        CoroutineDispatcher registeredDispatcher = Dispatchers.getDefault();
        // A fresh Job combined with the main dispatcher: tasks launched here start on the UI
        // thread, and cancelling the scope in onDestroy cancels all of them together.
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain()));
        this.words = CollectionsKt.emptyList();
        this.filter = FilterMode.ALL;
        this.query = "";
        this.selected = new LinkedHashSet<>();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come first, because every view below takes its colors from the palette.
        this.palette = new KeyboardPalette(this);
        FrameLayout root = new FrameLayout((Context) this);
        KeyboardPalette keyboardPalette = this.palette;
        // A dark palette uses its own background; otherwise a fixed color is used. renderBottomBar
        // repeats the same choice so the bar matches the page.
        root.setBackgroundColor(keyboardPalette.dark ? keyboardPalette.background : -526086);
        root.setFitsSystemWindows(true);
        ScrollView scrollView = new ScrollView((Context) this);
        LinearLayout linearLayout = new LinearLayout((Context) this);
        linearLayout.setOrientation(1);
        // The large bottom padding lets the last rows scroll clear of the bottom bar, which is
        // overlaid in the same FrameLayout rather than stacked below the scroll view.
        linearLayout.setPadding(dp(20), dp(12), dp(20), dp(110));
        this.content = linearLayout;
        scrollView.addView((View) linearLayout);
        root.addView((View) scrollView, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout frameLayout = new FrameLayout((Context) this);
        frameLayout.setPadding(dp(20), dp(10), dp(20), dp(18));
        this.bottomBar = frameLayout;
        // Gravity 80 is BOTTOM: the bar spans the full width, wraps its height and sits over the
        // lower edge of the scroll view.
        root.addView((View) frameLayout, new FrameLayout.LayoutParams(-1, -2, 80));
        setContentView((View) root);
        // content and bottomBar must already be assigned, because the render methods write into
        // them without null checks; ready is still false here, so the first build shows no word
        // grid.
        rebuildContent();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to the foreground, so the word-loading
        // task is relaunched each time.
        loadWords();
    }

    @Override
    public final void onDestroy() {
        // Cancelling the scope cancels every coroutine launched on it, including a load still in
        // flight, before the activity is torn down.
        CoroutineScopeKt.cancel(this.scope, null);
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // In selection mode, back only exits selection and clears the chosen keys; the activity
        // stays open.
        if (this.selecting) {
            this.selecting = false;
            this.selected.clear();
            rebuildContent();
            return;
        }
        super.onBackPressed();
    }

    public final void loadWords() {
        // Launched with the default start on scope, so the task begins on the main dispatcher and
        // is cancelled along with the scope.
        RetainFrequentWordsTask task = new RetainFrequentWordsTask(this, null);
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
    }

    public final void rebuildContent() {
        // Focus must be read before removeAllViews discards the old views; only an EditText
        // carrying the "search" tag set below counts.
        View current = this.content.findFocus();
        EditText editText = current instanceof EditText ? (EditText) current : null;
        boolean hadSearchFocus = Intrinsics.areEqual(editText != null ? editText.getTag() : null, "search");
        this.content.removeAllViews();
        LinearLayout content3 = this.content;
        LinearLayout top = new LinearLayout((Context) this);
        top.setOrientation(0);
        top.setGravity(16);
        // Header row: a text button on the left, a weight-1 spacer, then either a cancel button in
        // selection mode or a select button when words is non-empty (no button when it is empty).
        top.addView((View) createTextButton("‹ 设置", new DictionaryActionTask(this, 2)));
        View spacer = new View(top.getContext());
        top.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1.0f));
        if (this.selecting) {
            top.addView((View) createTextButton("取消", new DictionaryActionTask(this, 3)));
        } else if (!((Collection<?>) this.words).isEmpty()) {
            top.addView((View) createTextButton("选择", new DictionaryActionTask(this, 4)));
        }
        content3.addView((View) top);
        LinearLayout content4 = this.content;
        TextView title = new TextView((Context) this);
        title.setText("个人词库");
        title.setTextSize(2, 26.0f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        KeyboardPalette keyboardPalette = this.palette;
        title.setTextColor(keyboardPalette.primaryText);
        title.setPadding(0, dp(6), 0, dp(4));
        content4.addView((View) title);
        LinearLayout content5 = this.content;
        TextView tip = new TextView((Context) this);
        tip.setText("TypoFree 会从你的打字里记住常用的词——人名、术语、英文词都算。打字和语音输入都会优先认出它们。");
        tip.setTextSize(2, 14.0f);
        tip.setLineSpacing(0.0f, 1.25f);
        KeyboardPalette keyboardPalette2 = this.palette;
        tip.setTextColor(keyboardPalette2.secondaryText);
        content5.addView((View) tip);
        LinearLayout content6 = this.content;
        LinearLayout segment = new LinearLayout((Context) this);
        segment.setOrientation(0);
        segment.setPadding(dp(4), dp(4), dp(4), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getDensity() * 22.0f);
        KeyboardPalette keyboardPalette3 = this.palette;
        background.setColor(keyboardPalette3.divider);
        segment.setBackground(background);
        // Each chip compares its own mode with filter to decide whether it is drawn active.
        addFilterChip(this, segment, FilterMode.ALL, "全部", (IconKind) null);
        addFilterChip(this, segment, FilterMode.AUTO, "自动添加", IconKind.SPARKLE);
        addFilterChip(this, segment, FilterMode.MANUAL, "手动添加", IconKind.FEATHER);
        content6.addView((View) segment, topMarginParams(18));
        LinearLayout content7 = this.content;
        EditText search = new EditText((Context) this);
        search.setHint("搜索");
        // Restoring query and placing the cursor at its end lets typing continue after each
        // rebuild.
        search.setText(this.query);
        search.setSingleLine();
        search.setInputType(1);
        search.setTag("search");
        search.setTextSize(2, 15.0f);
        KeyboardPalette keyboardPalette4 = this.palette;
        search.setTextColor(keyboardPalette4.primaryText);
        KeyboardPalette keyboardPalette5 = this.palette;
        search.setHintTextColor(keyboardPalette5.secondaryText);
        search.setPadding(dp(14), dp(10), dp(14), dp(10));
        GradientDrawable searchBackground = new GradientDrawable();
        searchBackground.setCornerRadius(getDensity() * 12.0f);
        KeyboardPalette keyboardPalette6 = this.palette;
        searchBackground.setColor(keyboardPalette6.panelBackground);
        int dp = dp(1);
        KeyboardPalette keyboardPalette7 = this.palette;
        searchBackground.setStroke(dp, keyboardPalette7.divider);
        search.setBackground(searchBackground);
        search.setSelection(this.query.length());
        // Attached after setText, so restoring the text above does not fire the watcher.
        search.addTextChangedListener(new DictionaryFilterWatcher(this));
        content7.addView((View) search, topMarginParams(12));
        LinearLayout linearLayout2 = new LinearLayout((Context) this);
        linearLayout2.setOrientation(1);
        // Replaced before renderWordList runs, because that method draws into whichever container
        // this field holds.
        this.wordList = linearLayout2;
        LinearLayout content8 = this.content;
        content8.addView((View) linearLayout2, topMarginParams(14));
        // Both renders come last because they read the new wordList and the current selection
        // state.
        renderWordList();
        renderBottomBar();
        // Only the new search field gets focus back; its cursor was already moved to the end of
        // query.
        if (hadSearchFocus) {
            LinearLayout content9 = this.content;
            EditText editText2 = content9.findViewWithTag("search");
            if (editText2 != null) {
                editText2.requestFocus();
            }
        }
    }

    /**
     * Redraws only the bar, so it can be called on its own without rebuilding the page.
     */
    public final void renderBottomBar() {
        FrameLayout frameLayout = this.bottomBar;
        frameLayout.removeAllViews();
        FrameLayout bar = this.bottomBar;
        KeyboardPalette keyboardPalette = this.palette;
        bar.setBackgroundColor(keyboardPalette.dark ? keyboardPalette.background : -526086);
        LinearLayout row = new LinearLayout((Context) this);
        row.setOrientation(0);
        if (this.selecting) {
            boolean allCurrentSelected;
            // True only when the filtered list is non-empty and every word in it is selected.
            if (!filterWords().isEmpty()) {
                allCurrentSelected = true;
                Iterator<LearnedWord> it = filterWords().iterator();
                while (it.hasNext()) {
                    if (!this.selected.contains(it.next().toTabbedString())) {
                        allCurrentSelected = false;
                        break;
                    }
                }
            } else {
                allCurrentSelected = false;
            }
            // The left button toggles: when every visible word is selected it shows 全不选 and the
            // task receives true, otherwise it shows 全选 and the task receives false. Both buttons
            // share the width equally at 48dp tall.
            row.addView((View) createActionButton(allCurrentSelected ? "全不选" : "全选", false, false, new SelectAllOrNoneTask(allCurrentSelected, this)), new LinearLayout.LayoutParams(0, dp(48), 1.0f));
            // The label counts the whole selected set, not just the visible words; for example,
            // three keys give 删除 3 个.
            TextView deleteButton = createActionButton(this.selected.isEmpty() ? "删除" : "删除 " + this.selected.size() + " 个", true, true, new DictionaryActionTask(this, 0));
            // With nothing selected the button is disabled and drawn at half opacity.
            deleteButton.setEnabled(!this.selected.isEmpty());
            deleteButton.setAlpha(this.selected.isEmpty() ? 0.5f : 1.0f);
            LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(0, dp(48), 1.0f);
            deleteParams.leftMargin = dp(10);
            row.addView((View) deleteButton, deleteParams);
        } else {
            // Outside selection mode the bar holds a single full-width accent button.
            row.addView((View) createActionButton("＋ 添加词", true, false, new DictionaryActionTask(this, 1)), new LinearLayout.LayoutParams(0, dp(48), 1.0f));
        }
        FrameLayout frameLayout2 = this.bottomBar;
        frameLayout2.addView((View) row);
    }

    /**
     * The cast truncates toward zero: at density 2.75, dp(1) is 2 and dp(20) is 55.
     */
    public final int dp(int value) {
        return (int) (getDensity() * value);
    }

    public final float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * Flat text link in the palette's successText color with no background; the click goes through
     * DelegatingClickListener with mode 0.
     */
    public final TextView createTextButton(String label, Function0 action) {
        TextView button = new TextView((Context) this);
        button.setText(label);
        button.setTextSize(2, 16.0f);
        KeyboardPalette keyboardPalette = this.palette;
        button.setTextColor(keyboardPalette.successText);
        button.setPadding(dp(4), dp(10), dp(4), dp(10));
        button.setOnClickListener(new DelegatingClickListener(action, 0));
        return button;
    }

    /**
     * Pill-shaped button whose fill color and text color come from the two flags; the click goes
     * through DelegatingClickListener with mode 1.
     */
    public final TextView createActionButton(String label, boolean accent, boolean danger, Function0 action) {
        TextView button = new TextView((Context) this);
        button.setText(label);
        button.setGravity(17);
        button.setTextSize(2, 16.0f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        KeyboardPalette keyboardPalette = this.palette;
        // danger is checked first and overrides accent, so the delete button (accent and danger
        // both true) gets the error fill and the fixed text color -1.
        int color = danger ? keyboardPalette.errorColor : accent ? keyboardPalette.successColor : keyboardPalette.panelBackground;
        KeyboardPalette keyboardPalette2 = this.palette;
        button.setTextColor(danger ? -1 : accent ? keyboardPalette2.onAccent : keyboardPalette2.primaryText);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getDensity() * 24.0f);
        background.setColor(color);
        // Only non-accent buttons get an outline, because the filled accent and danger pills
        // already stand out from the page.
        if (!accent) {
            int dp = dp(1);
            KeyboardPalette keyboardPalette3 = this.palette;
            background.setStroke(dp, keyboardPalette3.divider);
        }
        button.setBackground(background);
        button.setOnClickListener(new DelegatingClickListener(action, 1));
        return button;
    }

    /**
     * existing == null opens the dialog in add mode with an empty field; a non-null word opens it
     * in edit mode, prefilled, with an extra delete button.
     */
    public final void showWordDialog(LearnedWord existing) {
        EditText editText = new EditText((Context) this);
        editText.setHint("比如：张三丰、Jira");
        String str = "";
        // A missing word or a null word string both fall back to an empty field.
        if (existing != null && existing.word != null) {
            str = existing.word;
        }
        editText.setText(str);
        editText.setSingleLine();
        KeyboardPalette keyboardPalette = this.palette;
        editText.setTextColor(keyboardPalette.primaryText);
        KeyboardPalette keyboardPalette2 = this.palette;
        editText.setHintTextColor(keyboardPalette2.secondaryText);
        editText.setTextSize(2, 16.0f);
        // Puts the cursor after any prefilled text.
        editText.setSelection(editText.getText().length());
        TextView hint2 = new TextView((Context) this);
        hint2.setText("中文词最多 6 个字；英文词只收字母，大小写按你写的保留。");
        hint2.setTextSize(2, 13.0f);
        KeyboardPalette keyboardPalette3 = this.palette;
        hint2.setTextColor(keyboardPalette3.secondaryText);
        hint2.setPadding(0, dp(8), 0, 0);
        LinearLayout container = new LinearLayout((Context) this);
        container.setOrientation(1);
        container.setPadding(dp(22), dp(8), dp(22), 0);
        container.addView((View) editText, new LinearLayout.LayoutParams(-1, -2));
        container.addView((View) hint2);
        // A null negative listener just dismisses the dialog; saving is handed to
        // WordEditConfirmListener along with the EditText so it can read the text when pressed.
        AlertDialog.Builder negativeButton = new AlertDialog.Builder((Context) this).setTitle(existing == null ? "添加词" : "编辑词").setView((View) container).setPositiveButton("保存", new WordEditConfirmListener(this, existing, editText)).setNegativeButton("取消", null);
        // The delete button exists only when editing an existing word.
        if (existing != null) {
            negativeButton.setNeutralButton("删除", new DialogChoiceListener(this, existing, 0));
        }
        negativeButton.show();
    }

    /**
     * Clears and refills the grid from filterWords; it does nothing before the first
     * rebuildContent or while ready is false.
     */
    public final void renderWordList() {
        LinearLayout linearLayout = this.wordList;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            ArrayList<LearnedWord> filtered = filterWords();
            if (this.ready) {
                int index = 0;
                // Message priority: a non-blank query wins and echoes the trimmed query, then the
                // manual filter, then a generic message. The icon is a feather only under the
                // manual filter.
                if (filtered.isEmpty()) {
                    LinearLayout empty = new LinearLayout((Context) this);
                    empty.setOrientation(1);
                    empty.setGravity(1);
                    empty.setPadding(dp(20), dp(48), dp(20), dp(48));
                    LinearLayout linearLayout2 = empty;
                    IconKind iconKind = this.filter == FilterMode.MANUAL ? IconKind.FEATHER : IconKind.SPARKLE;
                    KeyboardPalette keyboardPalette = this.palette;
                    linearLayout2.addView((View) new IconView(linearLayout2.getContext(), iconKind, keyboardPalette, true), new LinearLayout.LayoutParams(dp(28), dp(28)));
                    TextView title = new TextView(linearLayout2.getContext());
                    title.setText(!StringsKt.isBlank(this.query) ? "没有找到「" + StringsKt.trim(this.query).toString() + "」。" : this.filter == FilterMode.MANUAL ? "还没有手动添加的词。\n点「添加词」把人名、术语或英文词加进来。" : "还没有词。\n常用的词会自动出现在这里，也可以手动添加。");
                    title.setGravity(17);
                    title.setTextSize(2, 14.0f);
                    title.setLineSpacing(0.0f, 1.3f);
                    KeyboardPalette keyboardPalette2 = this.palette;
                    title.setTextColor(keyboardPalette2.secondaryText);
                    title.setPadding(0, dp(12), 0, 0);
                    linearLayout2.addView((View) title);
                    linearLayout.addView((View) empty);
                    return;
                }
                // Words are laid out two per row.
                int last = ProgressionUtilKt.getProgressionLastElement(0, filtered.size() - 1, 2);
                // last is the largest even index not above size minus one: for 5 words it is 4,
                // giving rows at 0, 2 and 4. The list is non-empty here, so last is at least 0.
                if (last >= 0) {
                    while (true) {
                        LinearLayout row = new LinearLayout((Context) this);
                        row.setOrientation(0);
                        row.addView((View) createWordRow(filtered.get(index)), new LinearLayout.LayoutParams(0, -2, 1.0f));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        layoutParams.leftMargin = dp(10);
                        // With an odd count, the final row gets an empty View in the right slot,
                        // so the lone word keeps half the width instead of stretching.
                        row.addView(index + 1 < filtered.size() ? createWordRow(filtered.get(index + 1)) : new View((Context) this), layoutParams);
                        // The first row has no top margin; later rows are spaced 10dp apart.
                        linearLayout.addView((View) row, topMarginParams(index == 0 ? 0 : 10));
                        if (index == last) {
                            return;
                        }
                        index += 2;
                    }
                }
            }
        }
    }

    /**
     * Static helper that takes the activity explicitly; it draws one chip into the segmented
     * control and switches filter when tapped.
     */
    public static final void addFilterChip(DictionaryActivity activity, LinearLayout container, FilterMode item, String label, IconKind icon) {
        boolean active = activity.filter == item;
        LinearLayout chip = new LinearLayout((Context) activity);
        chip.setOrientation(0);
        chip.setGravity(17);
        chip.setPadding(activity.dp(10), activity.dp(8), activity.dp(10), activity.dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(activity.getDensity() * 18.0f);
        // Color 0 is fully transparent, so inactive chips show the segment's divider-colored
        // background; only the active chip gets a panel fill.
        int i = 0;
        if (active) {
            KeyboardPalette keyboardPalette = activity.palette;
            i = keyboardPalette.panelBackground;
        }
        background.setColor(i);
        chip.setBackground(background);
        if (icon != null) {
            Context context = chip.getContext();
            KeyboardPalette keyboardPalette2 = activity.palette;
            IconView iconView = new IconView(context, icon, keyboardPalette2, false);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(activity.dp(15), activity.dp(15));
            iconParams.rightMargin = activity.dp(6);
            chip.addView((View) iconView, iconParams);
        }
        TextView text = new TextView(chip.getContext());
        text.setText(label);
        text.setTextSize(2, 14.0f);
        KeyboardPalette keyboardPalette3 = activity.palette;
        text.setTextColor(active ? keyboardPalette3.primaryText : keyboardPalette3.secondaryText);
        if (active) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        chip.addView((View) text);
        chip.setOnClickListener(new DictionaryClickListener(activity, item, 0));
        // Chips with an icon get weight 1.1 and the plain chip gets 0.8, which leaves room for the
        // icon.
        container.addView((View) chip, new LinearLayout.LayoutParams(0, -2, icon == null ? 0.8f : 1.1f));
    }

    /**
     * Builds one grid cell; its selected look comes from checking the word's key in selected, so
     * it must be rebuilt whenever the selection changes.
     */
    public final LinearLayout createWordRow(LearnedWord word) {
        String key = word.toTabbedString();
        boolean isSelected = this.selected.contains(key);
        LinearLayout row = new LinearLayout((Context) this);
        row.setOrientation(0);
        row.setGravity(16);
        row.setPadding(dp(14), dp(14), dp(12), dp(14));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getDensity() * 14.0f);
        KeyboardPalette keyboardPalette = this.palette;
        // When selected, the fill keeps the RGB bits of successText and takes its alpha byte from
        // the constant, giving a tint that matches the 2dp successText border.
        background.setColor(isSelected ? (keyboardPalette.successText & 16777215) | 520093696 : keyboardPalette.panelBackground);
        int dp = dp(isSelected ? 2 : 1);
        KeyboardPalette keyboardPalette2 = this.palette;
        background.setStroke(dp, isSelected ? keyboardPalette2.successText : keyboardPalette2.divider);
        row.setBackground(background);
        // The check box is shown only in selection mode and reflects whether this key is in
        // selected.
        if (this.selecting) {
            Context context = row.getContext();
            IconKind iconKind = isSelected ? IconKind.CHECKED : IconKind.UNCHECKED;
            KeyboardPalette keyboardPalette3 = this.palette;
            IconView checkView = new IconView(context, iconKind, keyboardPalette3, false);
            LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(dp(18), dp(18));
            checkParams.rightMargin = dp(10);
            row.addView((View) checkView, checkParams);
        }
        Context context2 = row.getContext();
        IconKind iconKind2 = word.isManual ? IconKind.FEATHER : IconKind.SPARKLE;
        KeyboardPalette keyboardPalette4 = this.palette;
        IconView kindView = new IconView(context2, iconKind2, keyboardPalette4, false);
        LinearLayout.LayoutParams kindParams = new LinearLayout.LayoutParams(dp(15), dp(15));
        kindParams.rightMargin = dp(10);
        row.addView((View) kindView, kindParams);
        TextView label = new TextView(row.getContext());
        label.setText(word.word);
        label.setTextSize(2, 16.0f);
        KeyboardPalette keyboardPalette5 = this.palette;
        label.setTextColor(keyboardPalette5.primaryText);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        row.addView((View) label, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // Taps and long presses both carry the word itself, not its key.
        row.setOnClickListener(new DictionaryClickListener(this, word, 1));
        row.setOnLongClickListener(new WordLongClickListener(this, word));
        return row;
    }

    /**
     * Full-width, wrap-height params whose top margin is given in dp and converted through dp.
     */
    public final LinearLayout.LayoutParams topMarginParams(int topMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(topMarginDp);
        return params;
    }

    /**
     * Returns a new list of the words that match both the current filter mode and the search text,
     * in the order they appear in words.
     */
    public final ArrayList<LearnedWord> filterWords() {
        // Example: a query of "  JI " becomes "ji", which matches "Jira" because the word is
        // lowercased the same way.
        String normalizedQuery = StringsKt.trim(this.query).toString().toLowerCase(Locale.ROOT);
        ArrayList<LearnedWord> destination = new ArrayList<>();
        // words is held as a List and is cast to Iterable here and to Collection in
        // rebuildContent, so anything assigned to it, including the initial emptyList(), must
        // support both.
        Iterator<?> it = ((Iterable<?>) this.words).iterator();
        while (it.hasNext()) {
            LearnedWord candidate = (LearnedWord) it.next();
            // Only ordinals 0 to 2 are handled; any other value throws.
            int ordinal = this.filter.ordinal();
            boolean matchesFilter;
            if (ordinal == 0) {
                matchesFilter = true;
            } else if (ordinal == 1) {
                matchesFilter = !candidate.isManual;
            } else if (ordinal == 2) {
                matchesFilter = candidate.isManual;
            } else {
                throw new NoWhenBranchMatchedException();
            }
            boolean z = false;
            if (matchesFilter) {
                // A blank query, after trimming, matches every word that passed the filter.
                if (normalizedQuery.length() == 0) {
                    z = true;
                } else {
                    String word = candidate.word.toLowerCase(Locale.ROOT);
                    // Case-insensitive substring match, since both sides were lowercased with
                    // Locale.ROOT.
                    if (StringsKt.contains(word, normalizedQuery, false)) {
                        z = true;
                    }
                }
            }
            if (z) {
                destination.add(candidate);
            }
        }
        return destination;
    }
}
