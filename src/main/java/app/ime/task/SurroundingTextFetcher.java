/*
 * Runs as a coroutine body that reads text on both sides of the cursor from the IME's current
 * input connection. invoke builds a fresh instance through create and runs invokeSuspend at once.
 * The body never suspends, so the result is returned directly. The result is a SplitText of up to
 * beforeLength characters before the cursor and up to afterLength after it. When there is no
 * connection or no text before the cursor, the result is null instead.
 */
package app.ime.task;

import android.view.inputmethod.InputConnection;

import app.draw.TextUtilsKt;
import app.ime.SplitText;

import com.telrira.typofree.ime.TypoFreeIME;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SurroundingTextFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TypoFreeIME ime;
    public final int beforeLength;
    public final int afterLength;

    public SurroundingTextFetcher(final TypoFreeIME ime, final int beforeLength, final int afterLength, final Continuation continuation) {
        super(2, continuation);
        this.ime = ime;
        this.beforeLength = beforeLength;
        this.afterLength = afterLength;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        final int beforeLength = this.beforeLength;
        final int afterLength = this.afterLength;
        return new SurroundingTextFetcher(this.ime, beforeLength, afterLength, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final CoroutineScope scope = (CoroutineScope) o;
        // Each invocation gets its own copy bound to the given continuation, so instances are not
        // reused between calls.
        return ((SurroundingTextFetcher) this.create(scope, (Continuation) o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        // A failed Result passed in on resumption is rethrown here before any text is read.
        ResultKt.throwOnFailure(o);
        final InputConnection currentInputConnection = this.ime.getCurrentInputConnection();
        SplitText result = null;
        if (currentInputConnection != null) {
            // Flag 0 asks for plain text without styling spans.
            final CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(this.beforeLength, 0);
            if (textBeforeCursor != null) {
                final String string = textBeforeCursor.toString();
                if (string != null) {
                    final CharSequence textAfterCursor = currentInputConnection.getTextAfterCursor(this.afterLength, 0);
                    String string2;
                    // Text after the cursor is optional and becomes "" when unavailable, whereas
                    // missing text before the cursor makes the whole result null.
                    if (textAfterCursor == null || (string2 = textAfterCursor.toString()) == null) {
                        string2 = "";
                    }
                    result = new SplitText(string, string2);
                }
            }
        }
        return result;
    }
}
