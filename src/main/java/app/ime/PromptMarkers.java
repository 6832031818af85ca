/*
 * Lists the four prompt labels. Each appears twice, once with an ASCII colon and once with a
 * full-width colon, for eight entries.
 */
package app.ime;

import kotlin.collections.CollectionsKt;
import java.util.List;

public abstract class PromptMarkers {
    public static final List markers = CollectionsKt.listOf(new String[]{
        "续写:", "续写：",
        "已输入:", "已输入：",
        "上文:", "上文：",
        "输出:", "输出："
    });
}
