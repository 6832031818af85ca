package com.telrira.typofree;

import static org.junit.Assert.assertEquals;

import app.draw.TextUtilsKt;
import app.draw.ValidationResult;
import app.ime.Accepted;
import app.ime.LandedCompletion;
import app.ime.LoadState;
import app.ime.PolishGate;
import app.ime.PolishStyle;
import app.ime.Rejected2;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks that the model's rewrites and completions must pass before they are shown. */
@RunWith(RobolectricTestRunner.class)
public class PolishGateTest {
    /**
     * Folds a validation result into one string so a single assertEquals covers both outcomes: the
     * accepted text, or "rejected " plus the reason. Any result that is not Accepted is cast to
     * Rejected2.
     */
    static String polish(String out, String original, boolean multiLine) {
        ValidationResult r = PolishGate.validate(out, original, (PolishStyle) PolishStyle.PRESETS.get(0), multiLine);
        return r instanceof Accepted ? ((Accepted) r).text : "rejected " + ((Rejected2) r).reason;
    }

    @Test
    public void polishGateAcceptsCleanRewritesOnly() {
        // The label before the colon and the quotes around the sentence are stripped, so only the
        // sentence with its full stop is left.
        assertEquals("我们是中国人。", polish("改写：“原句:我们是中国人。”", "我们是中国人", false));
        assertEquals("rejected empty", polish("改写:「」", "好", false));
        assertEquals("rejected multiLine", polish("我们\n是", "我们是", false));
        // With multiLine set, a newline is allowed if the line count is kept: two lines in, two
        // lines out. The next case turns two lines into three and is rejected.
        assertEquals("我们\n是。", polish("我们\n是。", "我们\n是", true));
        assertEquals("rejected multiLine", polish("我\n们\n是", "我们\n是", true));
        // The professional style allows 3 * 1.4 + 4 = 8.2 code points for 3.
        assertEquals("好好好好好好好好", polish("好好好好好好好好", "我们是", false));
        // Nine code points are over the 8.2 limit worked out above.
        assertEquals("rejected tooLong", polish("好好好好好好好好好", "我们是", false));
        assertEquals("3点和3点", polish("3点和3点", "3点3点", false));
        // The digit runs of the original must come back. "3点3点" has two runs of 3 and so does the
        // output. "3点三点" has only one, so the output's second run is rejected.
        assertEquals("rejected digitRuns", polish("3点和3点", "3点三点", false));
        // A symbol the original lacks counts as noise. In the next case # passes because the
        // original has it, and the emoji is accepted alongside it.
        assertEquals("rejected symbolNoise", polish("好#", "好", false));
        assertEquals("好#👍", polish("好#👍", "#好", false));
    }

    @Test
    public void completionGate() throws Exception {
        HttpServer server = AiTypingTest.fixed();
        Host host = AiTypingTest.typing("http://127.0.0.1:" + server.getAddress().getPort());
        String[][] cases = {
            {"续写：我们是中国人好的", "好的"}, // labels and an echo of the typed text are cut
            {"人好", "好"}, // so is the overlap with the typed text's end
            {"「中国」", null}, // repeats a pair of the typed text
            {"12", null}, {"好\n的", null}, {"好好好好好好好好好", null}, {"好x", null}};
        for (String[] c : cases) {
            AiTypingTest.answer = c[0];
            host.type("womfuivsgorf");
            // The completion arrives from a background call, so the test waits until it is no
            // longer Loading before reading it.
            Host.idleUntil(() -> AiTypingTest.model(host).completion != LoadState.Loading);
            TextUtilsKt got = AiTypingTest.model(host).completion;
            // c[0] doubles as the failure message. A null expectation means the gate let nothing
            // land.
            assertEquals(c[0], c[1], got instanceof LandedCompletion ? ((LandedCompletion) got).completion : null);
            // Escape clears the typed input so the next case starts from the same empty state.
            host.type("\u001b");
        }
        server.stop(0);
    }
}
