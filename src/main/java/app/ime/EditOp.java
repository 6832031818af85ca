package app.ime;

/** Base of a text piece: fixed text or Hanzi with its codes. */
public abstract class EditOp { }
