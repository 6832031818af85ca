package app.core;

/** Base of the small result values AcceptedCandidate, SentinelState and PinyinSchemeBase. */
public abstract class Outcome {
}
