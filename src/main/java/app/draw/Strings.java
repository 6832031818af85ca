/*
 * Two helpers build strings by appending their arguments, and requireNull throws
 * ClassCastException for any non-null argument.
 */
package app.draw;

/** String concatenation and cast-check helpers. */
public abstract class Strings {
    public static String concatMixed(int nReq, int res, String slot, String hanzi) {
        // The append order is slot, nReq, hanzi, res, which differs from the parameter order.
        return new StringBuilder(slot).append(nReq).append(hanzi).append(res).toString();
    }

    public static String concat3(String prefix, String cp, String homophone2) {
        return new StringBuilder(prefix).append(cp).append(homophone2).toString();
    }

    public static void requireNull(Object type) {
        if (type == null) {
            return;
        }
        throw new ClassCastException();
    }
}
