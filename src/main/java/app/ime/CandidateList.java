/*
 * Holder that bundles a prompt, the pinyin, the engine's best text and its candidate list for one
 * lookup, all in final fields.
 */
package app.ime;

import java.util.ArrayList;

public final class CandidateList { public final String prompt; public final String pinyin; public final ArrayList candidates; public final String engineBest; public CandidateList(String prompt, String pinyin, String engineBest, ArrayList candidates) { this.prompt = prompt; this.pinyin = pinyin; this.engineBest = engineBest; this.candidates = candidates; } }
