package com.telrira.typofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioRecord;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import app.ai.SpeechException;
import app.draw.DeferredAction;
import app.ime.EmbeddingTable;
import app.ime.TypoCorrector;
import app.ime.task.RecordingState;
import app.ime.task.ImeActionTask;
import app.ime.task.ImeSettingsSupplier;
import app.ime.task.ImeTaskRunner;
import app.ime.task.VoiceRecorder;
import com.sun.net.httpserver.HttpServer;
import com.telrira.typofree.ime.TypoFreeIME;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import stubs.StandInServer;

/** Job 8, voice input: the mic panel, the recorder fed by Robolectric's AudioRecord shadow, the speech stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private StandInServer stand;
    /** Refuses every call: /STATUS/TYPE/... answers STATUS with error type TYPE. */
    private HttpServer refuser;

    @Before
    public void up() throws Exception {
        // Port 0 picks a free port; baseUrl then includes the chosen port.
        stand = new StandInServer(0);
        System.setProperty("typofree.speech.url", stand.baseUrl());
        refuser = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // For a path such as /403/monthly_cap, split gives "", "403" and "monthly_cap", so seg[1]
        // is the status and seg[2] the error type. The request body is drained before the reply is
        // sent.
        refuser.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            String[] seg = ex.getRequestURI().getPath().split("/");
            byte[] body = ("{\"error\":{\"type\":\"" + seg[2] + "\"}}").getBytes("UTF-8");
            ex.sendResponseHeaders(Integer.parseInt(seg[1]), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refuser.start();
    }

    @After
    public void down() {
        // The shadow's source is static, so it is cleared to keep the next test from reading this
        // one's feed.
        ShadowAudioRecord.clearSource();
        stand.stop();
        refuser.stop(0);
    }

    private String refusing(String status) {
        // The status becomes the first path segment, and callers append the type, as in
        // refusing("429/busy").
        return "http://127.0.0.1:" + refuser.getAddress().getPort() + "/" + status;
    }

    /** The microphone gives this many samples of a loud tone, then nothing (an empty read every 5 ms). */
    private static void feed(int samples) {
        // A one-element array lets the anonymous source decrement the remaining count it captures.
        int[] left = {samples};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, left[0]);
                // A square wave: 20 samples at +6000 and then 20 at -6000, a 40-sample period.
                for (int i = 0; i < n; i++) data[offset + i] = (short) (i % 40 < 20 ? 6000 : -6000);
                left[0] -= n;
                // Once the feed is used up, each read waits 5 ms and returns 0, so the recorder
                // thread polls without spinning.
                if (n == 0) LockSupport.parkNanos(5_000_000);
                return n;
            }
        });
    }

    /** Starts recording as startVoiceInput does once its permission and licence checks have passed. */
    private static VoiceRecorder record(TypoFreeIME ime, int samples) {
        feed(samples);
        // Opened at 16000 Hz, so 16000 samples are one second of audio.
        AudioRecord audio = new AudioRecord(6, 16000, 16, 2, 16000);
        audio.startRecording();
        VoiceRecorder recorder = new VoiceRecorder(new DeferredAction(4, ime.keyboardView), new ImeSettingsSupplier(ime, 1));
        recorder.audioRecord = audio;
        recorder.running = true;
        // The recorder's fields are set before its thread starts, since the runner reads from this
        // recorder and audio.
        recorder.thread = new Thread(new ImeTaskRunner(recorder, audio, 4), "typofree-mic");
        recorder.thread.start();
        ime.recorder = recorder;
        // Puts the strip in the recording state, where a toolbar tap ends the recording.
        ime.keyboardView.setMode(RecordingState.INSTANCE);
        // Waits until the recorder has taken every fed sample, or maxSamples if that is smaller,
        // as it is for an endless feed.
        Host.idleUntil(() -> recorder.sampleCount >= Math.min(samples, recorder.maxSamples));
        return recorder;
    }

    private static void tap(View view) {
        // Both events land at (5, 5) with zero times; Host.idle() then runs the work they post.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idle();
    }

    @Test
    public void dictationCommitsTheCleanedTranscript() {
        Host host = new Host();
        host.open(InputType.TYPE_CLASS_TEXT);
        Application app = RuntimeEnvironment.getApplication();
        new ImeActionTask(host.ime.keyboardView, 3).invoke(); // the strip's mic key: the voice panel
        assertEquals(View.VISIBLE, host.ime.toolbarView.getVisibility());
        // Without the permission, the tap starts an activity that asks for the mic; once granted,
        // it reaches the sign-in check, which pins a message and creates no recorder.
        tap(host.ime.toolbarView);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("request_mic", false));
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        tap(host.ime.toolbarView);
        assertEquals("message: 语音输入要先登录 TypoFree 账号，点这里去登录", host.strip());
        assertNull(host.ime.recorder);

        record(host.ime, 3 * 16000);
        float loudest = 0;
        for (float level : host.ime.keyboardView.getLevels()) loudest = Math.max(loudest, level);
        // The loud tone must raise at least one strip level above 0.5.
        assertTrue(loudest > 0.5f);
        // Ending the recording starts recognition, which shows the status until the job clears
        // recognitionJob.
        tap(host.ime.toolbarView);
        assertEquals("status: 识别中", host.strip());
        Host.idleUntil(() -> host.ime.recognitionJob == null);
        assertEquals("语音3.0秒", host.text());
        assertEquals("IdleState", host.strip());
    }

    @Test
    public void shortEscapedCappedAndRefusedRecordings() {
        Host host = new Host();
        host.open(InputType.TYPE_CLASS_TEXT);
        TypoFreeIME ime = host.ime;
        // 3200 samples are 0.2 s; finishing such a clip returns to idle without starting a
        // recognition.
        record(ime, 3200);
        tap(ime.toolbarView);
        assertEquals("IdleState", host.strip());
        assertNull(ime.recognitionJob);

        Thread mic = record(ime, 16000).thread;
        // Escape during recording drops the recorder and ends its mic thread.
        host.type("\u001b");
        assertNull(ime.recorder);
        assertEquals("IdleState", host.strip());
        assertFalse(mic.isAlive());

        record(ime, 16000);
        ime.onFinishInputView(true);
        assertNull(ime.recorder);

        record(ime, 16000);
        tap(ime.toolbarView);
        assertEquals("status: 识别中", host.strip());
        // Escape during recognition cancels the job, and the strip returns to idle.
        host.type("\u001b");
        assertNull(ime.recognitionJob);
        assertEquals("IdleState", host.strip());

        // The refusing host answers 401, and that failure ends in the sign-in message.
        System.setProperty("typofree.speech.url", refusing("401/unauthorized"));
        record(ime, 16000);
        tap(ime.toolbarView);
        Host.idleUntil(() -> ime.recognitionJob == null);
        assertEquals("message: 云端识别要订阅，去 TypoFree 设置里登录账号", host.strip());

        // The 300 s cap finishes the recording by itself; the recognitions cancelled above commit nothing.
        System.setProperty("typofree.speech.url", stand.baseUrl());
        // An endless feed never runs out, so only the cap ends the recording: 300 s at 16 kHz is
        // 4,800,000 samples, and the transcript reports 300.0 s.
        record(ime, Integer.MAX_VALUE);
        Host.idleUntil(() -> ime.recorder == null && ime.recognitionJob == null);
        assertEquals("语音300.0秒", host.text());
    }

    private static Object run(Function2<CoroutineScope, Continuation<Object>, Object> block) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
        } catch (Exception e) {
            // runBlocking rethrows the failure; the cases here fail with SpeechException, whose
            // kind is returned.
            return ((SpeechException) e).kind;
        }
    }

    /** The kind of error that transcribing a clip of this many samples at this host gives. */
    private static Object kind(String base, int samples) {
        System.setProperty("typofree.speech.url", base);
        TypoCorrector corrector = new TypoCorrector("key");
        // A clip of the given number of zero samples, read from offset 0.
        EmbeddingTable clip = new EmbeddingTable(new float[samples], 0, samples);
        // Every case fails before the clean-up step, which is where the supplier would be called.
        return run((scope, k) -> corrector.transcribeAndPolish(clip, "", List.of(), new ImeSettingsSupplier(null, 2), k));
    }

    @Test
    public void transcriptionErrorsAndCleanup() {
        // Statuses map to kinds: 401, and 403 with an unlisted type, give notSubscribed; 403
        // monthly_cap and 429 rate_limit give quotaExhausted; 413 gives tooLong; other 429 replies
        // give http429; and 500 gives http500.
        assertEquals("notSubscribed", kind(refusing("401/x"), 16000));
        assertEquals("notSubscribed", kind(refusing("403/forbidden"), 16000));
        assertEquals("quotaExhausted", kind(refusing("403/monthly_cap"), 16000));
        assertEquals("tooLong", kind(refusing("413/x"), 16000));
        assertEquals("http429", kind(refusing("429/busy"), 16000));
        assertEquals("quotaExhausted", kind(refusing("429/rate_limit"), 16000));
        // The DEVICE_REVOKED type gives its own kind, device_revoked, rather than a status-based
        // one.
        assertEquals("device_revoked", kind(refusing("403/DEVICE_REVOKED"), 16000));
        assertEquals("http500", kind(refusing("500/x"), 16000));
        // Even against a host that answers 200, a clip of 4,800,016 samples, 16 over 300 s at 16
        // kHz, gives tooLong.
        assertEquals("tooLong", kind(refusing("200/x"), 4_800_016));
        // The clean-up call: the stand-in's cleaned text, or none when it is refused.
        System.setProperty("typofree.speech.url", refusing("500/x"));
        TypoCorrector cleaner = new TypoCorrector("key");
        // A refused clean-up gives null instead of throwing.
        assertEquals(null, run((scope, k) -> TypoCorrector.requestLlmCorrection(cleaner, "今天天气好", "上文", k)));
        System.setProperty("typofree.speech.url", stand.baseUrl());
        TypoCorrector cloud = new TypoCorrector("key");
        assertEquals("今天天气好", run((scope, k) -> TypoCorrector.requestLlmCorrection(cloud, "今天天气好", "上文", k)));
        // The port is read before the server stops, so the URL points at a closed port and the
        // call fails as offline.
        int closed = refuser.getAddress().getPort();
        refuser.stop(0);
        assertEquals("offline", kind("http://127.0.0.1:" + closed, 16000));
    }
}
