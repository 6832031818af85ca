/*
 * Makes named daemon threads for background learning work.
 */
package app.draw;

import java.util.concurrent.ThreadFactory;

/** Creates daemon threads for background learning. */
public final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "typofree-learn");
        // Daemon threads never keep the process alive at exit.
        thread.setDaemon(true);
        return thread;
    }
}
