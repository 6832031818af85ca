package app.ime;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class Context2 {
    public final ArrayList<NBestCandidate> candidates;
    public final String followingContext;
    public final String precedingContext;
    public final String surface;

    /**
     * topLevelPinyin is not stored. Only the two context strings pass through Intrinsics.checkNotNullParameter. surface and
     * candidates are kept as given.
     */
    public Context2(String precedingContext, String followingContext, String topLevelPinyin, String surface, ArrayList candidates) {
        Intrinsics.checkNotNullParameter(precedingContext, "precedingContext");
        Intrinsics.checkNotNullParameter(followingContext, "followingContext");
        this.precedingContext = precedingContext;
        this.followingContext = followingContext;
        this.candidates = candidates;
        this.surface = surface;
    }
}
