/*
 * validate first cleans rewriter output with stripLabels, then runs its checks in a fixed order,
 * returning a Rejected2 with a short reason for the first failure or an Accepted holding the
 * cleaned text. The checks share three static tables: the label prefixes and quote pairs that
 * stripLabels removes, and the punctuation code points allowed anywhere. countLines serves the
 * multi-line check.
 */
package app.ime;

import app.draw.TextUtilsKt;
import app.draw.ValidationResult;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Checks a rewriter's output against the original sentence: strips echoed labels and
 * enclosing quotes, then rejects output that is empty, has extra lines, is too long,
 * adds digit runs, or brings in symbols that are neither CJK, punctuation, emoji nor
 * present in the original.
 */
public abstract class PolishGate {

	/**
	 * Labels come in ASCII and fullwidth colon forms; within one pass they are tried in this list
	 * order against the already shortened text.
	 */
	public static final List labelPrefixes = CollectionsKt.listOf(new String[]{"改写:", "改写：", "原句:", "原句：", "输出:", "输出："});
	public static final List quotePairs = CollectionsKt.listOf(new Pair[]{new Pair('\u201c', '\u201d'), new Pair('\u2018', '\u2019'), new Pair('\u300c', '\u300d'), new Pair('\u300e', '\u300f'), new Pair('"', '"'), new Pair('\'', '\'')});
	public static final Set punctuation = CollectionsKt.toSet(TextUtilsKt.toCodePointList("\uff0c\u3002\uff01\uff1f\u3001\uff1b\uff1a\u201c\u201d\u2018\u2019\uff08\uff09\u300a\u300b\u3008\u3009\u300c\u300d\u300e\u300f\u3010\u3011\u2026\u2014\uff5e\u301c\u00b7\uff0d,.!?;:\"'()-~ "));

	public static ValidationResult validate(String output, String original, PolishStyle style, boolean multiLine) {
		Intrinsics.checkNotNullParameter(style, "style");
		String cleaned = stripLabels(output, labelPrefixes);

		// Output made only of labels or a bare quote pair ends here; for example “” strips to the
		// empty string.
		if (cleaned.length() == 0) {
			return new Rejected2("empty");
		}

		// With multiLine the cleaned text may not have more non-empty lines than the original;
		// without it, any CR or LF rejects.
		if (multiLine) {
			if (countLines(cleaned) > countLines(original)) {
				return new Rejected2("multiLine");
			}
		} else {
			for (int index = 0; index < cleaned.length(); ++index) {
				char ch = cleaned.charAt(index);
				if (ch == '\n' || ch == '\r') {
					return new Rejected2("multiLine");
				}
			}
		}

		// Lengths are in code points: with factor 1.4 and slack 4, a 10-code-point original allows
		// 10 × 1.4 + 4 = 18, so 19 is rejected.
		if ((double)TextUtilsKt.countCodePoints(cleaned) > (double)TextUtilsKt.countCodePoints(original) * style.lengthMaxFactor + (double)style.lengthSlack) {
			return new Rejected2("tooLong");
		} else {
			// Every digit run of the output must be matched by one of the original.
			Map runCounts = new HashMap();
			// Counts each digit group of the original, then spends one count per matching output
			// group; if the original yields 12 and 5 but the output yields 12 and 12, the second
			// 12 finds zero.
			Iterator runs = TextUtilsKt.extractDigitGroups(original).iterator();

			int count;
			while (runs.hasNext()) {
				String run = (String)runs.next();
				Integer stored = (Integer)runCounts.get(run);
				count = stored != null ? stored.intValue() : 0;
				runCounts.put(run, count + 1);
			}

			runs = TextUtilsKt.extractDigitGroups(cleaned).iterator();

			while (runs.hasNext()) {
				String run = (String)runs.next();
				Integer stored = (Integer)runCounts.get(run);
				count = stored != null ? stored.intValue() : 0;
				if (count <= 0) {
					return new Rejected2("digitRuns");
				}

				runCounts.put(run, count - 1);
			}

			Set originalCodePoints = CollectionsKt.toSet(TextUtilsKt.toCodePointList(original));
			Iterator codePoints = TextUtilsKt.toCodePointList(cleaned).iterator();

			while (codePoints.hasNext()) {
				int codePoint = ((Number)codePoints.next()).intValue();
				// CJK ideograph blocks
				if (13312 <= codePoint && codePoint < 19904 || 19968 <= codePoint && codePoint < 40960 || 63744 <= codePoint && codePoint < 64256 || 131072 <= codePoint && codePoint < 173792 || 173824 <= codePoint && codePoint < 191472 || 194560 <= codePoint && codePoint < 195104) {
					// Ideographs in U+3400–U+4DBF, U+4E00–U+9FFF, U+F900–U+FAFF and the
					// supplementary spans from U+20000 pass without further checks; every upper
					// bound is exclusive.
					continue;
				}

				// Punctuation, emoji and their joiners/selectors/tags, and anything already in the original
				if (!punctuation.contains(codePoint) && codePoint != '\ufe0f' && codePoint != '\u200d' && (126976 > codePoint || codePoint >= 129792) && (9728 > codePoint || codePoint >= 10176) && (8960 > codePoint || codePoint >= 9216) && (11008 > codePoint || codePoint >= 11264) && (127462 > codePoint || codePoint >= 127488) && codePoint != 12336 && codePoint != 12349 && (917536 > codePoint || codePoint >= 917632) && !originalCodePoints.contains(codePoint) && codePoint != 10 && codePoint != 13) {
					// Reached only when every exemption misses; the exempt spans are 1F000–1FAFF,
					// 2600–27BF, 2300–23FF, 2B00–2BFF, 1F1E6–1F1FF and E0020–E007F, plus U+3030,
					// U+303D, LF, CR and any code point of the original.
					return new Rejected2("symbolNoise");
				}
			}

			return new Accepted(cleaned);
		}
	}

	/** Number of non-empty lines. */
	public static int countLines(String text) {
		// A line counts when a non-break character follows the start or a CR/LF, so CRLF pairs and
		// blank lines add nothing: a\r\n\r\nb gives 2.
		int length = text.length();
		boolean atLineStart = true;
		int lines = 0;

		for (int index = 0; index < length; ++index) {
			char ch = text.charAt(index);
			if (ch != '\n' && ch != '\r') {
				if (atLineStart) {
					++lines;
					atLineStart = false;
				}
			} else {
				atLineStart = true;
			}
		}

		return lines;
	}

	/** Repeatedly strips leading labels and one enclosing quote pair, at most 8 passes. */
	public static String stripLabels(String output, List labels) {
		Intrinsics.checkNotNullParameter(labels, "labels");
		// Example: 输出:“改写:你好” loses its label and quotes in pass one and 改写: in pass two; pass
		// three changes nothing, so 你好 is returned.
		String current = StringsKt.trim((CharSequence) output).toString();
		int pass = 0;

		while (pass < 8) {
			Iterator labelIterator = labels.iterator();
			String stripped = current;

			while (labelIterator.hasNext()) {
				String label = (String)labelIterator.next();
				if (StringsKt.startsWith(stripped, label, false)) {
					stripped = stripped.substring(label.length());
					Intrinsics.checkNotNullExpressionValue(stripped, "substring(...)");
				}
			}

			String trimmed = StringsKt.trim((CharSequence) stripped).toString();
			// Requiring at least two characters keeps a single quote character from counting as
			// both ends of a pair.
			if (trimmed.length() >= 2 && (quotePairs == null || !quotePairs.isEmpty())) {
				Iterator pairIterator = quotePairs.iterator();

				while (pairIterator.hasNext()) {
					Pair pair = (Pair)pairIterator.next();
					char open = ((Character)pair.getFirst()).charValue();
					if (trimmed.length() == 0) {
						throw new NoSuchElementException("Char sequence is empty.");
					}

					if (open == trimmed.charAt(0) && ((Character)pair.getSecond()).charValue() == StringsKt.last(trimmed)) {
						String inner = trimmed.substring(1, trimmed.length() - 1);
						Intrinsics.checkNotNullExpressionValue(inner, "substring(...)");
						trimmed = StringsKt.trim((CharSequence) inner).toString();
						// Only the first matching pair is removed per pass; nested quotes wait for
						// the next pass.
						break;
					}
				}
			}

			// A pass that changes nothing ends the loop; otherwise the text left after eight
			// passes is returned as it stands.
			if (Intrinsics.areEqual(trimmed, current)) {
				return trimmed;
			}

			++pass;
			current = trimmed;
		}

		return current;
	}

}
