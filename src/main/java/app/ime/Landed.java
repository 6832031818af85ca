/*
 * Immutable value holding one polished string, with equality, hash and string form based on that
 * text alone.
 */
package app.ime;

import app.draw.TextUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class Landed extends TextUtilsKt {
	public final String polished;
	public Landed(String polished) {
		super();
		// Rejects a null text up front, which lets hashCode call polished.hashCode() without its
		// own check.
		Intrinsics.checkNotNullParameter(polished, "polished");
		this.polished = polished;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Landed)) {
			return false;
		}
		Landed landed = (Landed)other;
		if (!Intrinsics.areEqual(this.polished, landed.polished)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		return polished.hashCode();
	}

	@Override
	public final String toString() {
		return "Landed(polished=" + polished + ")";
	}
}
