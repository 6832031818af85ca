/*
 * Lists the kinds of key: a character key or one of six function keys.
 */
package app.ime.task;

public enum KeyType {

    CHAR, SHIFT, BACKSPACE, SYMBOLS, LANG, SPACE, ENTER;

    KeyType() {
    }

}
