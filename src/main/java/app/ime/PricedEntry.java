/*
 * Pairs a key's bytes with its canonical spelling and a log-probability cost. PinyinLookup builds
 * these, sorts them by bytes, then copies each field into its own array.
 */
package app.ime;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class PricedEntry {
    public final byte[] bytes;
    public final String canonical;
    public final double logProb;

    public PricedEntry(byte[] bArr, String str, double d) {
        this.bytes = bArr;
        this.canonical = str;
        this.logProb = d;
    }

    @Override
    public final boolean equals(Object obj) {
        PricedEntry entry; 
        
        if (this != obj) {
            if (!(obj instanceof PricedEntry)) return false;
            
            entry = (PricedEntry) obj;
            if (!Intrinsics.areEqual(this.bytes, entry.bytes)) return false;
            if (!Intrinsics.areEqual(this.canonical, entry.canonical)) return false;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
            if (Double.compare(this.logProb, entry.logProb) != 0) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(this.logProb) +
                ((this.canonical.hashCode() + (Arrays.hashCode(this.bytes) * 31)) * 31);
    }

    @Override 
    public final String toString() {
        // Arrays.toString prints each byte as a signed number, so bytes at or above 0x80 show as
        // negatives.
        return "Priced(bytes=" + Arrays.toString(this.bytes) + 
                ", canonical=" + this.canonical + 
                ", logProb=" + this.logProb + ")";
    }
}
