/*
 * Carries one amplitude reading and, when run, passes it to the owning recorder's callback, so the
 * reading can be handed on as a Runnable.
 */
package app.ime.task;

public final class AmplitudeRunnable implements Runnable {
    public final VoiceRecorder recorder;
    public final float amplitude;

    public AmplitudeRunnable(final VoiceRecorder recorder, final float amplitude) {
        this.recorder = recorder;
        this.amplitude = amplitude;
    }

    @Override
    public final void run() {
        this.recorder.callback.invoke(this.amplitude);
    }
}
