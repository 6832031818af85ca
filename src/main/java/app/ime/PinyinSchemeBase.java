/*
 * Outcome subtype with no fields or members of its own.
 */
package app.ime;

import app.core.Outcome;

public final class PinyinSchemeBase extends Outcome {
}
