/*
 * Hands engine events to the input method's main handler so their handling runs there rather than
 * on the calling thread; ImeTaskRunner does the work. The kind fixed at construction sets the
 * payload type expected and the runner kind it maps to. A payload of the wrong type throws
 * ClassCastException before anything is posted.
 */
package app.ime.task;

import kotlin.Unit;
import app.draw.ClientDependencies;
import kotlin.jvm.functions.Function1;
import app.ime.CommitRecord;
import app.ime.TimedText;
import app.ime.TimedPolish;

import com.telrira.typofree.ime.TypoFreeIME;

public final class ImeEventForwarder implements Function1 {
    /**
     * Payload kind 0, 1, 2 or other maps to runner kind 3, 2, 1 or 0.
     */
    public final int kind;
    public final TypoFreeIME ime;

    public ImeEventForwarder(TypoFreeIME typoFreeIME, int i) {
        this.kind = i;
        this.ime = typoFreeIME;
    }

    @Override
    public final Object invoke(Object obj) {
        TypoFreeIME typoFreeIME = this.ime;
        switch (this.kind) {
            case 0:
                TimedPolish event3 = (TimedPolish) obj;
                // Each branch only posts and returns, so the caller never waits for the handling.
                typoFreeIME.mainHandler.post(new ImeTaskRunner((Object) typoFreeIME, (Object) event3, 3));
                return Unit.INSTANCE;
            case 1:
                TimedText event2 = (TimedText) obj;
                typoFreeIME.mainHandler.post(new ImeTaskRunner((Object) typoFreeIME, (Object) event2, 2));
                return Unit.INSTANCE;
            case 2:
                CommitRecord event = (CommitRecord) obj;
                typoFreeIME.mainHandler.post(new ImeTaskRunner((Object) typoFreeIME, (Object) event, 1));
                return Unit.INSTANCE;
            default:
                ClientDependencies clientDependencies = (ClientDependencies) obj;
                typoFreeIME.mainHandler.post(new ImeTaskRunner((Object) typoFreeIME, (Object) clientDependencies, 0));
                return Unit.INSTANCE;
        }
    }
}
