/*
 * Four shared WordFlag constants; CandidateBarModel.buildFlags puts baseFlag, polishFlag and
 * completionFlag into its list.
 */
package app.ime;

public final class WordFlag extends Token {
    public static final WordFlag completionFlag = new WordFlag();
    public static final WordFlag spareFlag      = new WordFlag();
    public static final WordFlag polishFlag     = new WordFlag();
    public static final WordFlag baseFlag       = new WordFlag();
}
