package com.telrira.typofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import app.draw.BackendProfile;
import app.ime.CandidateBarModel;
import app.ime.CommitRecord;
import app.ime.CommitStatus;
import app.ime.LandedCorrection;
import app.ime.TimedPolish;
import app.ime.VisibilityState;
import app.ime.task.ImeActionTask;
import app.ime.task.ImeEventForwarder;
import app.ime.task.ModelState;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StandInServer;

/** Jobs 6 and 7: AI while typing and selection polish, with the custom backend. */
@RunWith(RobolectricTestRunner.class)
public class AiTypingTest {
    /** What {@link #fixed()} answers to every chat request. */
    static volatile String answer = "";

    /** A chat server whose every answer is {@link #answer}, for the model's other choices and garbage. */
    static HttpServer fixed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] out = ("{\"choices\":[{\"message\":{\"content\":\"" + answer.replace("\n", "\\n") + "\"}}]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        return server;
    }

    /** The keyboard with the custom backend: a profile whose base URL is the given server. */
    static Host typing(String baseUrl) {
        Host host = new Host();
        host.ime.prefs.setEngine("custom");
        host.ime.prefs.saveProfiles(new java.util.ArrayList<>(java.util.List.of(new BackendProfile("test", "test", baseUrl, "test-model", ""))));
        host.open(InputType.TYPE_CLASS_TEXT);
        return host;
    }

    static CandidateBarModel model(Host host) {
        return ((ModelState) host.ime.keyboardView.getMode()).model;
    }

    @Test
    public void chipsFromTheStandInShowAndCommit() throws Exception {
        StandInServer stand = new StandInServer(0);
        try {
            Host host = typing(stand.baseUrl());
            host.type("womfuivsgorf");
            Host.idleUntil(() -> host.strip().endsWith("| polish: 我们是中国人。 | completion: 我"));
            assertSame(VisibilityState.Shown, model(host).slot1);
            host.type("1");
            assertEquals("我们是中国人。", host.text());
            host.type("womfuivsgorf");
            Host.idleUntil(() -> host.strip().contains("polish: ") && host.strip().contains("completion: "));
            host.type("2");
            assertEquals("我们是中国人。我们是中国人我", host.text());
        } finally {
            stand.stop();
        }
    }

    @Test
    public void theModelsAnswerChoosesTheCommittedSentence() throws Exception {
        HttpServer server = fixed();
        Host host = typing("http://127.0.0.1:" + server.getAddress().getPort());
        // Sentence polish: a homophone rewrite of 他很好 passes the check and is committed.
        answer = "她很好";
        host.type("tahfhc");
        Host.idleUntil(() -> model(host).slot1 instanceof LandedCorrection);
        host.type(" ");
        // Polish answered with no hanzi is rejected; the clause probe then picks option 2.
        answer = "2";
        host.type("tahfhc");
        Host.idleUntil(() -> model(host).slot1 instanceof LandedCorrection);
        host.type(" ");
        assertEquals("她很好她很好", host.text());
        // Garbage (wrong length, no number), then the server down: the engine's own conversion.
        // (Learning has by now raised 她很好, so the engine's best is read off the strip.)
        answer = "不行";
        host.type("tahfhc");
        Host.idleUntil(() -> model(host).slot1 == VisibilityState.Shown);
        String best = model(host).engineBest;
        host.type(" ");
        server.stop(0);
        host.type("tahfhc");
        Host.idleUntil(() -> model(host).slot1 == VisibilityState.Shown);
        best += model(host).engineBest;
        host.type(" ");
        assertEquals("她很好她很好" + best, host.text());
    }

    @Test
    public void staleResultsAreDropped() throws Exception {
        StandInServer stand = new StandInServer(0);
        try {
            Host host = typing(stand.baseUrl());
            host.type("womfuivsgorf");
            Host.idleUntil(() -> host.strip().contains("polish: ") && host.strip().contains("completion: "));
            long seq = host.ime.session.pendingSeq;
            new ImeEventForwarder(host.ime, 0).invoke(new TimedPolish(seq - 1, "旧的"));
            new ImeEventForwarder(host.ime, 2).invoke(new CommitRecord(seq - 1, "", Collections.singletonMap(0, "旧的"), CommitStatus.CORRECTED, true));
            Host.idle();
            assertTrue(host.strip().endsWith("| polish: 我们是中国人。 | completion: 我"));
            assertSame(VisibilityState.Shown, model(host).slot1);
            new ImeEventForwarder(host.ime, 0).invoke(new TimedPolish(seq, "新的"));
            Host.idle();
            assertEquals("新的", ((app.ime.Landed) model(host).polish).polished);
        } finally {
            stand.stop();
        }
    }

    @Test
    public void selectionPolishReplacesTheSelection() throws Exception {
        StandInServer stand = new StandInServer(0);
        try {
            Host host = typing(stand.baseUrl());
            host.field.setText("我们是中国人");
            host.field.setSelection(0, 6);
            host.ime.onUpdateSelection(6, 6, 0, 6, -1, -1);
            // The subscription check stays in force: no subscription, no polish button.
            assertFalse(host.ime.keyboardView.getSelectionPolishAvailable());
            // Behind the check: the button's own action.
            new ImeActionTask(host.ime.keyboardView, 2).invoke();
            assertEquals("status: 润色中", host.strip());
            Host.idleUntil(() -> host.ime.pendingJob == null);
            assertEquals("我们是中国人。", host.text());
            stand.stop();
            host.field.setSelection(0, 7);
            new ImeActionTask(host.ime.keyboardView, 2).invoke();
            Host.idleUntil(() -> host.ime.pendingJob == null);
            assertEquals("message: 润色没有成功，可能是网络不通或额度用完了", host.strip());
            assertEquals("我们是中国人。", host.text());
        } finally {
            stand.stop();
        }
    }
}
