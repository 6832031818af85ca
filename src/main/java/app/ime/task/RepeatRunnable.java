/*
 * Repeats the held key: each run dispatches the keyboard's pendingKey again and reposts itself
 * after 55 ms.
 */
package app.ime.task;

public final class RepeatRunnable implements Runnable {
    public final KeyboardView keyboard;

    public RepeatRunnable(final KeyboardView keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final void run() {
        final KeyboardView keyboard = this.keyboard;
        final KeyModel pendingKey = keyboard.pendingKey;
        // Once pendingKey is null, nothing is reposted, which ends the repeat loop.
        if (pendingKey == null) {
            return;
        }
        KeyboardView.dispatchKey(keyboard, pendingKey, null, 4);
        keyboard.handler.postDelayed(this, 55L);
    }
}
