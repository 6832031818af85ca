package app.ime;

/** Marker interface. */
public interface Marker {
}
