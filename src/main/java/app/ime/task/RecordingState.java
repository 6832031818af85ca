package app.ime.task;

/**
 * Voice recording mode of the strip (cancel, timer, level bars, send). It holds no data, so one
 * instance serves every use.
 */
public final class RecordingState extends StripMode {

    public static final RecordingState INSTANCE = new RecordingState();
}
