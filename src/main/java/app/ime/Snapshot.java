/*
 * Immutable record of one snapshot: a title, entry list, property map, version, enabled flag, a
 * BoostTable overlay and a PrefixSplit source, all fixed at construction.
 */
package app.ime;

import java.util.ArrayList;
import java.util.HashMap;
import kotlin.jvm.internal.Intrinsics;

public final class Snapshot {
    public final long id;
    public final String title;
    public final ArrayList entries;
    public final HashMap properties;
    public final long version;
    public final BoostTable overlay;
    public final boolean enabled;
    public final PrefixSplit source;

    public Snapshot(long createdAt, String title, ArrayList entries, HashMap properties, long version, BoostTable overlay, boolean enabled, PrefixSplit source) {
        // Only overlay is null-checked, so every other reference argument may be stored as null.
        Intrinsics.checkNotNullParameter(overlay, "overlay");
        // The id field takes the createdAt argument unchanged.
        this.id = createdAt;
        this.title = title;
        this.entries = entries;
        this.properties = properties;
        this.version = version;
        this.overlay = overlay;
        this.enabled = enabled;
        this.source = source;
    }
}
