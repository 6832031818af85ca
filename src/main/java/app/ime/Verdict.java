package app.ime;

import app.draw.TextUtilsKt;

/**
 * The class adds no fields. States of the polish slot: pending, idle and None (hidden).
 */
public final class Verdict extends TextUtilsKt { public static final Verdict pending = new Verdict(); public static final Verdict idle = new Verdict(); public static final Verdict None = new Verdict(); }
