/*
 * Holds the pinyin tables, built by PinyinDataProvider id 0 on first access.
 */
package app.ime;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class PinyinDataHolder {
    public static final Lazy pinyinData = LazyKt.lazy(new PinyinDataProvider(0));
}
