/*
 * Pairs a user message with an assistant reply as one example exchange, with value equality over
 * both texts.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PolishShot {
	public final String user;
	public final String assistant;
	public PolishShot(String user, String assistant) {
		Intrinsics.checkNotNullParameter(user, "user");
		this.user = user;
		this.assistant = assistant;
	}
	/** The user text without its "原句:" / "改写:" wrapping, trimmed. */
	public final String cleanRewrite() {
		String text = this.user;
		String unwrapped;
		// Only the ASCII-colon forms are matched; each label is three characters long, so
		// substring(3) and dropLast(3) remove exactly the label.
		if (StringsKt.startsWith(text, "原句:", false)) {
			text = text.substring(3);
			Intrinsics.checkNotNullExpressionValue(text, "substring(...)");
			unwrapped = text;
		} else {
			unwrapped = text;
		}

		// The "改写:" suffix is removed once, after any "原句:" prefix, so the two are dropped only in
		// that order.
		unwrapped = StringsKt.endsWith(unwrapped, "改写:", false) ? StringsKt.dropLast(unwrapped, 3) : unwrapped;
		// Example: 原句:今天好\n改写: loses its prefix, then its suffix, leaving 今天好\n, which trims to
		// 今天好.
		return StringsKt.trim((CharSequence) unwrapped).toString();
	}
	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof PolishShot)) {
			return false;
		}
		PolishShot shot = (PolishShot)other;
		if (!Intrinsics.areEqual(this.user, shot.user)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.assistant, shot.assistant)) {
			return false;
		}
		return true;
	}
	@Override
	public final int hashCode() {
		// Mixes user and assistant with multiplier 31, matching the two fields that equals
		// compares.
		return this.user.hashCode() * 31 + this.assistant.hashCode();
	}
	@Override
	public final String toString() {
		return "PolishShot(user=" + this.user + ", assistant=" + this.assistant + ")";
	}
}
