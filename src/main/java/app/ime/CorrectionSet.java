/*
 * Holds three values, corrections, oov and tag, in untyped fields that take either reflective
 * Method handles or lists with a tag, with optional defaults.
 */
package app.ime;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CorrectionSet {
	public final Object corrections;
	public final Object oov;
	public final Object tag;
	/**
	 * Stores the three Method objects directly; nothing is null-checked on this path.
	 */
	public CorrectionSet(Method corrections, Method oov, Method tag) {
		this.corrections = corrections;
		this.oov = oov;
		this.tag = tag;
	}

	/** Bits 1, 2 and 4 of defaults replace corrections and oov with the empty list and tag with null. */
	public CorrectionSet(ArrayList corrections, ArrayList oov, String tag, int defaults) {
		Object correctionList = corrections;
		Object oovList = oov;
		List empty = CollectionsKt.emptyList();
		if ((defaults & 1) != 0) {
			correctionList = empty;
		}
		if ((defaults & 2) != 0) {
			oovList = empty;
		}
		// The null checks run after the defaults are applied, so a null list is accepted when its
		// bit is set; defaults 3 yields two empty lists.
		Intrinsics.checkNotNullParameter(correctionList, "corrections");
		Intrinsics.checkNotNullParameter(oovList, "oov");
		String tagValue = (defaults & 4) != 0 ? null : tag;
		this.corrections = correctionList;
		this.oov = oovList;
		this.tag = tagValue;
	}
}
