package app.ime;

import java.util.ArrayList;

public final class Context2 {
    public final ArrayList candidates;
    public final String followingContext;
    public final String precedingContext;
    public final String surface;

    /**
     * topLevelPinyin is not stored. Only the two context strings pass through r.f_2.e. surface and
     * candidates are kept as given.
     */
    public Context2(String precedingContext, String followingContext, String topLevelPinyin, String surface, ArrayList candidates) {
        r.f_2.e(precedingContext, "precedingContext");
        r.f_2.e(followingContext, "followingContext");
        this.precedingContext = precedingContext;
        this.followingContext = followingContext;
        this.candidates = candidates;
        this.surface = surface;
    }
}
