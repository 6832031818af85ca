/*
 * Holds the values behind one candidate bar: slot1, the engine's best string, a word list, a tail,
 * a page number, and polish and completion values. The constructor derives hasSlot1, hasPolish and
 * hasCompletion once from slot1, polish and completion. buildFlags turns the last two into a
 * WordFlag list, and pageCount is built on that list's size. equals, hashCode and toString cover
 * only the seven constructor arguments.
 */
package app.ime;

import app.draw.TextUtilsKt;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.builders.ListBuilder;

public final class CandidateBarModel {
    public final String engineBest;
    public final boolean hasCompletion;
    public final boolean hasPolish;
    public final boolean hasSlot1;
    public TextUtilsKt completion;
    public final int page;
    public TextUtilsKt polish;
    public TextUtilsKt slot1;
    public final String tail;
    public final List words;

    public CandidateBarModel(
            TextUtilsKt slot1,
            String engineBest,
            List words,
            String tail,
            int page,
            TextUtilsKt polish,
            TextUtilsKt completion) {
        Intrinsics.checkNotNullParameter(slot1, "slot1");
        Intrinsics.checkNotNullParameter(engineBest, "engineBest");
        Intrinsics.checkNotNullParameter(tail, "tail");
        Intrinsics.checkNotNullParameter(polish, "polish");
        Intrinsics.checkNotNullParameter(completion, "completion");
        this.slot1 = slot1;
        this.engineBest = engineBest;
        this.words = words;
        this.tail = tail;
        this.page = page;
        this.polish = polish;
        this.completion = completion;
        // The three booleans are computed here only, so assigning a new slot1, polish or
        // completion later does not change them. hasSlot1 is false only when slot1 equals
        // VisibilityState.Hidden.
        this.hasSlot1 = !slot1.equals(VisibilityState.Hidden);
        this.hasPolish = !Intrinsics.areEqual(polish, Verdict.None);
        this.hasCompletion = !Intrinsics.areEqual(completion, LoadState.Failed);
    }

    /**
     * Adds one to buildFlags().size(). The flag list always starts with baseFlag.
     */
    public final int pageCount() {
        // With both hasPolish and hasCompletion true the list holds three flags, so the result is
        // 4; with neither it is 2.
        return buildFlags().size() + 1;
    }

    public final int lineCount() {
        // Six words per line, rounded up, with at least one line: 13 words give (13 + 5) / 6 = 3,
        // and an empty list gives 1.
        return Math.max(1, (this.words.size() + 5) / 6);
    }

    // read-only list of the flag tokens shown in the bar
    public final List buildFlags() {
        ListBuilder flags = new ListBuilder(10);
        // The order is fixed: baseFlag, then polishFlag if hasPolish, then completionFlag if
        // hasCompletion.
        flags.add(WordFlag.baseFlag);
        if (this.hasPolish) {
            flags.add(WordFlag.polishFlag);
        }
        if (this.hasCompletion) {
            flags.add(WordFlag.completionFlag);
        }
        return flags.build();
    }

    @Override 
    public final boolean equals(Object other) {
        CandidateBarModel model;

        if (this != other) {
            if (!(other instanceof CandidateBarModel)) return false;
            model = (CandidateBarModel) other;
            // The derived booleans are not compared, since they follow from slot1, polish and
            // completion as passed to the constructor.
            if (!Intrinsics.areEqual(this.slot1, model.slot1)) return false;
            if (!Intrinsics.areEqual(this.engineBest, model.engineBest)) return false;
            if (!Intrinsics.areEqual(this.words, model.words)) return false;
            if (!Intrinsics.areEqual(this.tail, model.tail)) return false;
            if (this.page != model.page) return false;
            if (!Intrinsics.areEqual(this.polish, model.polish)) return false;
            if (!Intrinsics.areEqual(this.completion, model.completion)) return false;
        }
        return true;
    }

    @Override 
    public final int hashCode() {
        // Folds the fields in declaration order from slot1 to completion, multiplying the running
        // value by 31 before each addition, so slot1 ends up weighted by 31^6.
        return this.completion.hashCode() + 
                ((this.polish.hashCode() + 
                        ((Integer.hashCode(this.page) + 
                                ((this.tail.hashCode() + 
                                        ((this.words.hashCode() + 
                                                ((this.engineBest.hashCode() + (this.slot1.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "CandidateBarModel(slot1=" + this.slot1 + 
               ", engineBest=" + this.engineBest + 
               ", words=" + this.words + 
               ", tail=" + this.tail + 
               ", page=" + this.page + 
               ", polish=" + this.polish + 
               ", completion=" + this.completion + ")";
    }
}
