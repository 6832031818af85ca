/*
 * Mutable tracker fed with text through trackQuotes, keeping one open flag for curly double quotes
 * and one for curly single quotes.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

/** Tracks whether a curly double or single quote is open; starts closed. */
public final class QuoteState {
	public boolean doubleOpen;
	public boolean singleOpen;

	public final void trackQuotes(String discarded) {
		Intrinsics.checkNotNullParameter(discarded, "discarded");

		for (int index = 0; index < discarded.length(); ++index) {
			char ch = discarded.charAt(index);
			// Each U+2018 or U+2019 flips singleOpen and each U+201C or U+201D flips doubleOpen,
			// whatever its direction; “a” flips twice and leaves doubleOpen false.
			if (ch != '\u2018' && ch != '\u2019') {
				if (ch == '\u201c' || ch == '\u201d') {
					this.doubleOpen = doubleOpen ^ true;
				}
			} else {
				this.singleOpen = singleOpen ^ true;
			}
		}
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof QuoteState)) {
			return false;
		}
		QuoteState state = (QuoteState)other;
		// Equality and hash follow the two current flags, so both change whenever trackQuotes
		// flips one.
		if (this.doubleOpen != state.doubleOpen) {
			return false;
		}
		return this.singleOpen == state.singleOpen;
	}

	@Override
	public final int hashCode() {
		int result = Boolean.hashCode(this.doubleOpen) * 31;
		return result + Boolean.hashCode(this.singleOpen);
	}

	@Override
	public final String toString() {
		return "QuoteState(doubleOpen=" + doubleOpen + ", singleOpen=" + singleOpen + ")";
	}
}
