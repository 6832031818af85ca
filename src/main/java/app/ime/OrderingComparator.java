/*
 * Single Comparator class whose compare branches on the kind fixed at construction and reads its
 * delegate either as a Config or as an OrderComparator to match.
 */
package app.ime;

import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 orders Candidate2 values by ranksBefore under a Config; the other kinds
 * delegate to an OrderComparator.
 */
public final class OrderingComparator implements Comparator {
	public final int kind;
	public final Object delegate;

	public OrderingComparator(int kind, Object delegate) {
		this.kind = kind;
		this.delegate = delegate;
	}

	@Override
	public final int compare(Object first, Object second) {
		switch (this.kind) {
			case 0:
			Candidate2 left = (Candidate2)first;
			Candidate2 right = (Candidate2)second;
			Intrinsics.checkNotNull(right);
			Config config = (Config)this.delegate;
			// Returns -1 when left ranks before right, 1 for the reverse, and 0 when neither ranks
			// before the other, so such pairs tie.
			return left.ranksBefore(right, config) ? -1 : (right.ranksBefore(left, config) ? 1 : 0);
			case 1:
			// Kinds 1, 2 and every other value all invoke the delegate and unbox its Number
			// result.
			return ((Number)((OrderComparator)this.delegate).invoke(first, second)).intValue();
			case 2:
			return ((Number)((OrderComparator)this.delegate).invoke(first, second)).intValue();
		}
		return ((Number)((OrderComparator)this.delegate).invoke(first, second)).intValue();
	}
}
