package app.ime;

import app.draw.TextUtilsKt;

/**
 * The class adds no fields. FIRST, SECOND and THIRD are three distinct shared instances.
 */
public final class Verdict extends TextUtilsKt { public static final Verdict FIRST = new Verdict(); public static final Verdict SECOND = new Verdict(); public static final Verdict THIRD = new Verdict(); }
