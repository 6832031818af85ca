package app.ime;

/** What a candidate-bar key picks: a slot flag (WordFlag) or a word (WordRef). */
public abstract class Token {
}
