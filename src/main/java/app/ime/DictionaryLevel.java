/*
 * Names five dictionary tiers; their ordinals follow declaration order, BASE first.
 */
package app.ime;

public enum DictionaryLevel {
    BASE, USER_OVERLAY, FALLBACK, ENGLISH_WORD, ENGLISH;
}
