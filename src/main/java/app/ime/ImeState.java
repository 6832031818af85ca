/*
 * Immutable snapshot of input state: words, key sequence, word spans, cursor, composed text and
 * spans, the engine's best candidate and the raw input.
 */
package app.ime;

import java.util.List;

public final class ImeState {
    public final List words;
    public final String keySeq;
    /**
     * Each WordSpan ties a word to the code it consumed.
     */
    public final List<WordSpan> codes;
    public final int cursor;
    public final String text;
    public final List spans;
    public final Candidate engineResult;
    public final String rawInput;

    public ImeState(List words, String keySeq, List codes, int cursor, String text, List spans, Candidate engineResult, String rawInput) {
        this.words = words;
        this.keySeq = keySeq;
        this.codes = codes;
        this.cursor = cursor;
        this.text = text;
        this.spans = spans;
        this.engineResult = engineResult;
        this.rawInput = rawInput;
    }
}
