/*
 * Mutable record pairing a fixed signature with replaceable text and a committed flag.
 */
package app.ime;

public final class CandidateEntry {
    public boolean committed;
    public final String signature;
    public String text;

    public CandidateEntry(String signature, String text) {
        this.signature = signature;
        this.text = text;
    }
}
