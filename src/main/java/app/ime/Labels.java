/*
 * Holds HEADERS, a fixed list of two header strings.
 */
package app.ime;

import java.util.List;
import kotlin.collections.CollectionsKt;

public abstract class Labels {

    public static final List<String> HEADERS = CollectionsKt.listOf(new String[]{"以下是", "整理后"});

}
