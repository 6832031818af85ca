/*
 * Two distinct static Outcome instances, told apart only by reference identity.
 */
package app.ime;

import app.core.Outcome;

public final class SentinelState extends Outcome {
    public static final SentinelState first = new SentinelState();
    public static final SentinelState second = new SentinelState();
}
