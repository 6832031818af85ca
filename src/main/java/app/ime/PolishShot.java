package app.ime;

public final class PolishShot {
	public final String user;
	public final String assistant;
	public PolishShot(String user, String assistant) {
		r.f_2.e(user, "user");
		this.user = user;
		this.assistant = assistant;
	}
	/** The user text without its "原句:" / "改写:" wrapping, trimmed. */
	public final String cleanRewrite() {
		String text = this.user;
		r.f_2.e(text, "wrapped");
		String unwrapped;
		if (v.m_2.A(text, "原句:")) {
			// 3 is the length of "原句:", so exactly that prefix is removed, once.
			text = text.substring(3);
			r.f_2.d(text, "substring(...)");
			unwrapped = text;
		} else {
			unwrapped = text;
		}

		// The "改写:" prefix is removed once, after any "原句:" prefix, so the two are dropped only in
		// that order.
		unwrapped = v.m_2.y(unwrapped, "改写:") ? v.e_2.D(3, unwrapped) : unwrapped;
		return v.e_2.U((CharSequence) unwrapped).toString();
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
		if (!r.f_2.a(this.user, shot.user)) {
			return false;
		}
		if (!r.f_2.a(this.assistant, shot.assistant)) {
			return false;
		}
		return true;
	}
	@Override
	public final int hashCode() {
		// Requires a non-null assistant. Otherwise this throws NullPointerException.
		return this.user.hashCode() * 31 + this.assistant.hashCode();
	}
	@Override
	public final String toString() {
		return "PolishShot(user=" + this.user + ", assistant=" + this.assistant + ")";
	}
}
