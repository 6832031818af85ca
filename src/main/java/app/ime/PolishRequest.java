package app.ime;

import app.draw.TextUtilsKt;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Inputs of one polish request.
 *
 * @param precedingContext text before the composition
 * @param pinyin           the composition's pinyin
 * @param engineBest       the engine's best candidate
 * @param rawText          the raw composition text
 * @param candidates       engine candidate list snapshot
 *
 * <p>maxLength is twice the code point count of engineBest plus 8, capped at 256.
 */
public final class PolishRequest {
	public final String precedingContext;
	public final String pinyin;
	public final String engineBest;
	public final String rawText;
	/**
	 * Stores the caller's list itself, so later changes to that list show here.
	 */
	public final List candidates;
	public final int maxLength;
	public final String suffix;
	public PolishRequest(String precedingContext, String pinyin, String engineBest, String rawText, ArrayList candidates) {
		Intrinsics.checkNotNullParameter(precedingContext, "precedingContext");
		Intrinsics.checkNotNullParameter(engineBest, "engineBest");
		// Always empty. Callers cannot set it through this constructor.
		this.suffix = "";
		this.precedingContext = precedingContext;
		this.pinyin = pinyin;
		this.engineBest = engineBest;
		this.rawText = rawText;
		this.candidates = candidates;
		// For example, a 5-code-point engineBest gives 5*2+8 = 18. At 124 code points the result
		// reaches the 256 cap.
		this.maxLength = Math.min(256, TextUtilsKt.getCodePointCount(engineBest) * 2 + 8);
	}
}
