package app.ime;

/** Input scheme. */
public enum InputScheme { BPMF, DT, NL, JQX, GKHZH }
