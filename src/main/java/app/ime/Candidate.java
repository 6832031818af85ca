/*
 * Immutable value record for one input-method candidate: the word, its code, syllable and key
 * counts, a score and its dictionary level, with field-by-field equality, hashing and a readable
 * string form.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class Candidate {
	public final int id;
	public final String word;
	public final String code;
	public final int syllableCount;
	public final int keyCount;
	public final double score;
	public final DictionaryLevel source;

	public Candidate(int id, String word, String code, int syllableCount, int keyCount, double score, DictionaryLevel source) {
		// Only word and code are null-checked here; id, the counts and score are primitives, and
		// source is stored as given.
		Intrinsics.checkNotNullParameter(word, "word");
		Intrinsics.checkNotNullParameter(code, "code");
		this.id = id;
		this.word = word;
		this.code = code;
		this.syllableCount = syllableCount;
		this.keyCount = keyCount;
		this.score = score;
		this.source = source;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Candidate)) {
			return false;
		}
		Candidate candidate = (Candidate)other;
		if (this.id != candidate.id) {
			return false;
		}
		if (!Intrinsics.areEqual(this.word, candidate.word)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.code, candidate.code)) {
			return false;
		}
		if (this.syllableCount != candidate.syllableCount) {
			return false;
		}
		if (this.keyCount != candidate.keyCount) {
			return false;
		}
		// Double.compare rather than == makes two NaN scores equal and keeps 0.0 and -0.0 apart,
		// which matches Double.hashCode below.
		if (Double.compare(this.score, candidate.score) != 0) {
			return false;
		}
		return this.source == candidate.source;
	}

	@Override
	public final int hashCode() {
		// Folds the same seven fields as equals, in the same order, with multiplier 31, so equal
		// candidates always hash alike.
		int result = Integer.hashCode(this.id) * 31;
		result = (this.word.hashCode() + result) * 31;
		result = (this.code.hashCode() + result) * 31;
		result = (Integer.hashCode(this.syllableCount) + result) * 31;
		result = (Integer.hashCode(this.keyCount) + result) * 31;
		result = (Double.hashCode(this.score) + result) * 31;
		return this.source.hashCode() + result;
	}

	@Override
	public final String toString() {
		return "Candidate(id=" + this.id + ", word=" + this.word + ", code=" + this.code + ", syllableCount=" + this.syllableCount + ", keyCount=" + this.keyCount + ", score=" + this.score + ", source=" + this.source + ")";
	}
}
