/*
 * Builds a PolishStyle from the style dialog's three fields and stores it: name and instructions
 * are trimmed, the instructions capped and required, example lines parsed into at most six
 * PolishShot pairs, and length limits either estimated from those shots or kept from a preset. The
 * style then replaces the stored one with the same id or is appended, the list is saved through
 * SettingsStore, the style is selected and the UI rebuilt.
 */
package app.listeners;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** 轻润色「新建/编辑风格」弹窗的「保存」待办。 */
public final class RuleSaveListener implements android.content.DialogInterface.OnClickListener {
    public final android.widget.EditText nameInput;
    public final android.widget.EditText sourceInput;
    public final app.ime.PolishStyle existingRule;
    public final com.telrira.typofree.ui.SettingsActivity
            activity;
    public final android.widget.EditText pairsInput;

    public RuleSaveListener(android.widget.EditText nameInput,
                            android.widget.EditText sourceInput,
                            com.telrira.typofree.ui.SettingsActivity activity,
                            android.widget.EditText pairsInput,
                            app.ime.PolishStyle existingRule) {
        this.nameInput = nameInput;
        this.sourceInput = sourceInput;
        this.activity = activity;
        this.pairsInput = pairsInput;
        this.existingRule = existingRule;
    }

    @Override
    public final void onClick(android.content.DialogInterface d, int w) {
        java.util.List plans = com.telrira.typofree.ui.SettingsActivity.plans;
        String name = StringsKt.trim((CharSequence) nameInput.getText().toString()).toString();
        // A blank name falls back to a fixed placeholder instead of blocking the save.
        if (name.length() == 0) name = "未命名";

        String source = StringsKt.trim((CharSequence) sourceInput.getText().toString()).toString();
        // Trimming comes first, so the 500-character cap counts only real content; 620 characters
        // keep the first 500.
        source = StringsKt.take(source, 500);

        // An empty requirement shows a toast and returns before anything is parsed or saved.
        if (source.length() == 0) {
            activity.showToast("要求不能为空");
            return;
        }

        /* 解析改写范例：每行 "原句 => 改成这样"。 */
        String pairs = pairsInput.getText().toString();
        java.util.List mapped = StringsKt.lines(pairs);
        java.util.ArrayList<app.ime.PolishShot> shots = new java.util.ArrayList<app.ime.PolishShot>();
        java.util.Iterator it = mapped.iterator();
        
        while (it.hasNext()) {
            String line = (String) it.next();
            int idx = StringsKt.indexOf(line, "=>", 0, false);
            app.ime.PolishShot parsed = null;
            // idx > 0 needs text before the arrow, so lines without one or starting with it are
            // skipped; for "hi => hello" idx is 3, giving input "hi" and output "hello".
            if (idx > 0) {
                String input = StringsKt.trim((CharSequence) line.substring(0, idx)).toString();
                String output = StringsKt.trim((CharSequence) line.substring(idx + 2)).toString();
                // Both halves must be non-empty after trimming; the input is wrapped between two
                // fixed labels while the output stays bare.
                if (input.length() != 0 && output.length() != 0) parsed = new app.ime.PolishShot(app.draw.Strings.concat3("原句:", input, "\n改写:"), output);
            }
            if (parsed != null) {
                shots.add(parsed);
            }
        }

        // Only the first six valid pairs, in line order, are kept.
        java.util.List shotList = CollectionsKt.take(shots, 6);
        app.draw.SettingsStore prefs = activity.prefs;
        if (prefs != null) {
            java.util.List styles = prefs.polishStyles();
            app.ime.PolishStyle rule;
            
            // Editing a preset keeps its id and preset flag, and reuses its stored length factor
            // and slack only while the shot list equals the old one; changed shots get fresh
            // estimates.
            if (existingRule != null && existingRule.isPreset) {
                kotlin.Pair limits = app.draw.TextUtilsKt.estimateLengthParams(shotList);
                boolean sameShots = shotList.equals(existingRule.shots);
                double ratio = sameShots ? existingRule.lengthMaxFactor : ((Number) limits.getFirst()).doubleValue();
                int slack = sameShots ? existingRule.lengthSlack : ((Number) limits.getSecond()).intValue();
                rule = new app.ime.PolishStyle(existingRule.id, name, source, shotList, ratio, slack, existingRule.isPreset);
            } else {
                // Any other case yields a non-preset style: an edit keeps its id, a new style gets
                // a random UUID.
                String id = (existingRule != null) ? existingRule.id : java.util.UUID.randomUUID().toString();
                kotlin.Pair limits = app.draw.TextUtilsKt.estimateLengthParams(shotList);
                rule = new app.ime.PolishStyle(id, name, source, shotList, ((Number) limits.getFirst()).doubleValue(), ((Number) limits.getSecond()).intValue(), false);
            }

            String id = rule.id;
            // A new style goes through CollectionsKt.plus together with the existing styles. An edit rebuilds
            // the list in its stored order, swapping in the style with the same id at its old
            // position.
            java.util.List target = (existingRule == null)
                    ? CollectionsKt.plus(styles, rule)
                    : new java.util.ArrayList<app.ime.PolishStyle>(CollectionsKt.collectionSizeOrDefault(styles, 10));

            if (existingRule != null) {
                it = styles.iterator();
                while (it.hasNext()) {
                    app.ime.PolishStyle rulex = (app.ime.PolishStyle) it.next();
                    ((java.util.ArrayList) target).add(rulex.id.equals(id) ? rule : rulex);
                }
            }

            prefs.savePolishStyles((java.util.ArrayList) target);
            // Selection runs after the list is saved, making the saved or edited style the current
            // one.
            prefs.setPolishStyle(id);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // Reached only when prefs is set, since the other branch throws.
        activity.rebuildUi();
    }
}
