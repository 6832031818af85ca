/*
 * Pairs a name with a value; the constructor does not store its third argument.
 */
package app.ai;

public final class SessionKey {
    public final String name;
    public final String value;

    public SessionKey(String name, String value, String extra) {
        this.name = name;
        this.value = value;
    }
}
