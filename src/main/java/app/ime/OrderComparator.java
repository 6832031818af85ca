/*
 * A Function2 whose comparison depends on the mode given to the constructor. Mode 0 compares
 * PricedEntry objects by their bytes, mode 1 compares byte arrays directly, and any other mode
 * orders Ranked objects. PinyinLookup passes modes 0 and 1, wrapped in OrderingComparator, to
 * sortedWith.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public final class OrderComparator implements Function2 {
    public final int compare;

    public OrderComparator(int i) {
        this.compare = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.compare) {
            case 0:
                final PricedEntry pricedEntry = (PricedEntry) obj;
                final PricedEntry pricedEntry2 = (PricedEntry) obj2;
                // touches PinyinLookup so its static state is initialized
                PinyinLookup pinyinLookup = PinyinLookup.DEFAULT;
                // Both byte modes return ByteComparator's unsigned difference, which can be any
                // int, not only -1, 0 or 1.
                return ByteComparator.compareBytes(pricedEntry.bytes, pricedEntry2.bytes);
            case 1:
                final byte[] leftBytes = (byte[]) obj;
                final byte[] rightBytes = (byte[]) obj2;
                PinyinLookup pinyinLookup2 = PinyinLookup.DEFAULT;
                Intrinsics.checkNotNull(leftBytes);
                Intrinsics.checkNotNull(rightBytes);
                return ByteComparator.compareBytes(leftBytes, rightBytes);
            default:
                final Ranked left = (Ranked) obj;
                final Ranked right = (Ranked) obj2;
                // For example, values 0.9 and 0.4 give -1, so 0.9 comes first.
                double weightL = left.value;
                double weightR = right.value;
                // A higher weight sorts first. Equal weights fall back to Intrinsics.compare on the two
                // ranks.
                return weightL == weightR
                    ? Intrinsics.compare(left.rank, right.rank)
                    : weightL > weightR ? -1 : 1;
        }
    }
}
