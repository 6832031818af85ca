/*
 * Orders two byte arrays lexicographically by unsigned byte value; when one is a prefix of the
 * other, the shorter sorts first.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class ByteComparator {
    public static int compareBytes(byte[] a, byte[] b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        int rt = Math.min(a.length, b.length);
        for (int i = 0; i < rt; i++) {
            // Masking with 0xFF reads byte -128 as 128, so it sorts after 127.
            int cxA = a[i] & 0xFF;
            int cxB = b[i] & 0xFF;
            if (cxA != cxB) {
                return cxA - cxB;
            }
        }
        return a.length - b.length;
    }
}
