/*
 * Runs an Android input method that passes hardware key events, selection changes and voice
 * recordings to a composition controller, and shows its state on a strip view, a keyboard view and
 * a microphone toolbar. onCreate loads settings and waits for the shared lexicon, and
 * onCreateInputView builds the three views inside a bottom-inset layout. onStartInput classifies
 * the field and decides whether learning is allowed; onStartInputView rebuilds the AI-backed
 * engines when the backend settings change and resets per-field UI state. Key events reach the
 * controller only when the field is not excluded, a connection exists and no voice work is in
 * progress. Voice input records audio on its own thread and then hands the recording and the
 * preceding text to a coroutine on the main scope.
 */
package com.telrira.typofree.ime;

import app.draw.DeferredAction;
import app.draw.DictSync;
import app.draw.ClientDependencies;
import app.draw.SettingsStore;
import app.draw.BackendProfile;
import app.draw.LexiconHolder;
import app.draw.ResultMapper;
import app.draw.DictInitContinuation;
import app.draw.DictSyncContinuation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import app.ime.TypoCorrector;
import app.ime.CachedScorer;
import app.ime.EmbeddingTable;
import app.ime.Lexicon;
import app.ime.FunctionReference;
import app.ime.ImeEngine;
import app.ime.DebounceController;
import app.ime.Language;
import app.ime.ChineseResult;
import app.ime.Debouncer;
import app.ime.SpecialKey;
import app.ime.CompositionController;
import app.ime.PrefixScorer;
import app.ime.EventKind;
import app.ime.KeyInput;
import app.ime.Marker;
import app.ime.Segmenter;
import app.ime.CandidateBarModel;

import app.ime.task.BottomInsetLayout;
import app.ime.task.ActionListener;
import app.ime.task.MicButtonView;
import app.ime.task.VoiceRecorder;
import app.ime.task.KeyListener;
import app.ime.task.ShiftState;
import app.ime.task.KeyboardView;
import app.ime.task.ImeActionDispatcher;
import app.ime.task.MessageState;
import app.ime.task.RecordingState;
import app.ime.task.StatusState;
import app.ime.task.StripMode;
import app.ime.task.StripView;
import app.ime.task.ImeSettingsSupplier;
import app.ime.task.ImeTaskRunner;
import app.ime.task.UiTask;
import app.ime.task.ImeEventForwarder;
import app.ime.task.IdleState;
import app.ime.task.RewriteAndCommitJob;
import app.ime.task.ModeSwitchJob;
import app.ime.task.KeyboardPalette;
import app.ime.task.ValueSetter;
import app.ime.task.ModelState;

import com.telrira.typofree.ui.SettingsActivity;

import app.ai.LlmEndpoint;
import app.ai.PinyinAiClient;
import app.ai.SpeechException;

import java.util.ArrayList;
import java.util.HashSet;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

public final class TypoFreeIME extends InputMethodService implements Marker, ImeActionDispatcher, KeyListener, ActionListener {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Runs delayed UI work on the main thread: hiding messages and the debounced selection task.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The supervisor job keeps one failed child, such as a recognition job, from cancelling the
     * other jobs in this scope. onDestroy cancels the whole scope.
     */
    public final CoroutineScope mainScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));
    /**
     * Engine, debouncer and dictionary-session work is launched here, off the main thread. Like
     * mainScope, it is cancelled in onDestroy.
     */
    public final CoroutineScope defaultScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    public PinyinAiClient aiClient;

    // --- Engine & Selection State ---
    public CachedScorer languageModel;
    public Segmenter scorer;

    public PrefixScorer prefixScorer;
    public int prefixScorerWidth = 0;
    public int lastSwipeLength;

    /**
     * True while this service has composing text in the editor. finishComposing, commitText,
     * onStartInput and onFinishInput clear it.
     */
    public boolean composing;
    /**
     * Uptime of the last commit or finish. onUpdateSelection ignores selection callbacks that
     * arrive within 200 ms of it, because the editor reports the commit itself back.
     */
    public long lastCommitTime;
    public String targetPackage;

    public CompositionController session;
    // Key codes whose down event the engine consumed, so their up event is consumed too.
    public final HashSet pressedKeys = new HashSet<>();
    /**
     * Holds pairs whose second element is a Character. isBufferMatching compares these characters
     * with the last Chinese token's keys, and onStartInputView clears the list.
     */
    public final ArrayList typedChars = new ArrayList<>();

    // --- UI Components ---
    public BottomInsetLayout rootView;
    public StripView keyboardView;
    public KeyboardView candidateView;
    public MicButtonView toolbarView;

    /**
     * The pending task that hides the current message. showMessage removes it before posting a new
     * one, so a newer message is not cut short by an older timer.
     */
    public UiTask hideRunnable;

    /**
     * Posted with a 300 ms delay after each selection change when learning is enabled. Re-posting
     * it first removes the earlier copy, so only a pause in selection changes lets it run.
     */
    public final UiTask selectionRunnable = new UiTask(this, 1);

    // --- Infrastructure ---
    public SettingsStore prefs;
    /**
     * The last settings fingerprint built by refreshEngines. An equal fingerprint skips the
     * rebuild unless it is forced.
     */
    public String lastSettingsKey = "";

    public ClientDependencies engine;

    // --- Voice ---
    public VoiceRecorder recorder;
    /**
     * The running recognition coroutine. While it or recorder is set, key events bypass the
     * controller and composing UI updates are suppressed.
     */
    public Job recognitionJob;
    /**
     * resetPending and onStartInputView check this job, but nothing shown here assigns it.
     */
    public Job pendingJob;

    // --- Security & Privacy ---
    public boolean isSecureField;
    /**
     * Gates the debounced selection task. It needs a non-excluded field, the "learning_on"
     * setting, no no-personalized-learning flag from the editor, and an editor outside this app's
     * own package.
     */
    public boolean learningEnabled;
    /**
     * Identifies the current field as "package|fieldId|fieldName", built in onStartInput.
     */
    public String fieldKey = "";

    /**
     * Only the sign bit is set. Key characters with that bit set are not turned into strings in
     * onKeyDown.
     */
    public final int controlCharMask = Integer.MIN_VALUE;

    // Maps Android meta state bits to the engine's modifier flags.
    public static int toModifierFlags(int metaState) {
        // For example, metaState 0x1001 (shift and ctrl bits) gives flags 1 then 1|2 = 3. A
        // caps-lock bit of 0x100000 would add 0x20.
        int flags;
        if ((metaState & 1) != 0) {
            flags = 1;
        } else {
            flags = 0;
        }
        if ((metaState & 0x1000) != 0) {
            flags |= 2;
        }
        if ((metaState & 2) != 0) {
            flags |= 4;
        }
        if ((0x10000 & metaState) != 0) {
            flags |= 8;
        }
        if ((metaState & 8) != 0) {
            flags |= 0x10;
        }
        return (metaState & 0x100000) != 0 ? flags | 0x20 : flags;
    }

    /**
     * Stops every form of pending voice work: the pending job, the recorder thread and the
     * recognition job. The strip is reset to idle only if it still shows recording or status, so
     * an unrelated message or candidate model stays visible.
     */
    public final void resetPending() {
        Job job = this.pendingJob;
        if (job != null) {
            job.cancel(null);
        }
        this.pendingJob = null;
        VoiceRecorder voiceRecorder1 = this.recorder;
        if (voiceRecorder1 != null) {
            voiceRecorder1.stopRecording();
        }
        this.recorder = null;
        Job recoJob = this.recognitionJob;
        if (recoJob != null) {
            recoJob.cancel(null);
        }
        this.recognitionJob = null;
        StripView strip = this.keyboardView;
        if (strip != null && (strip.getMode() instanceof RecordingState || strip.getMode() instanceof StatusState)) {
            strip.setMode(IdleState.INSTANCE);
        }
    }

    /**
     * Clears the composing text before finishing it, so the uncommitted composition is dropped
     * instead of kept. The commit time is recorded even when nothing was composing.
     */
    public final void finishComposing() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        this.lastCommitTime = SystemClock.uptimeMillis();
        if (this.composing) {
            // Replaces the composing region with an empty string so finishComposingText leaves no
            // text behind.
            ic.setComposingText("", 1);
            ic.finishComposingText();
        }
        this.composing = false;
    }

    /**
     * Commits the text at the cursor, moving the cursor past it. This also ends composing, which
     * is why the flag is cleared afterwards.
     */
    public final void commitText(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        this.lastCommitTime = SystemClock.uptimeMillis();
        ic.commitText(text, 1);
        this.composing = false;
    }

    // Lazily builds the language model and the segmenter scoring with it.
    public final CachedScorer getLanguageModel() {
        // After the first successful build the cached model is returned, so the lexicon and
        // segmenter are created only once per service.
        CachedScorer lm = this.languageModel;
        if (lm != null) {
            return lm;
        }
        ClientDependencies eng = this.engine;
        if (eng == null) {
            // Returns null until the lexicon's client dependencies have been set, so callers must
            // handle a missing model.
            return null;
        }
        Lexicon lexicon = eng.cache;
        CachedScorer cachedScorer = new CachedScorer(lexicon);
        this.languageModel = cachedScorer;
        FunctionReference logProbRef = new FunctionReference(cachedScorer, CachedScorer.class, "logProb", "logProb(Ljava/lang/String;)Ljava/lang/Double;", 1);
        double penalty = cachedScorer.penalty;
        // The segmenter gets the model's penalty and a reference to its logProb method, so
        // segmentation scores words through the same cached model.
        this.scorer = new Segmenter(penalty, logProbRef);
        return cachedScorer;
    }

    /**
     * Shows a short toast on the strip, "英" for English and "中" otherwise, for 900 ms, and
     * switches the keyboard layout to match.
     */
    public final void showLanguage(Language language) {
        StripView strip = this.keyboardView;
        if (strip != null) {
            strip.setToast(language == Language.ENGLISH ? "英" : "中");
            strip.setToastUntil(SystemClock.uptimeMillis() + 900);
            strip.invalidate();
        }
        KeyboardView candidate = this.candidateView;
        if (candidate != null) {
            candidate.setEnglishMode(language == Language.ENGLISH);
        }
    }

    /**
     * Takes the current mode before resetting the strip to idle. A pinned message means tapping it
     * should lead to settings, as with the login prompt.
     */
    public final void resetVoiceMode() {
        StripView strip = this.keyboardView;
        StripMode m = strip != null ? strip.getMode() : null;
        MessageState message = m instanceof MessageState ? (MessageState) m : null;
        StripView strip1 = this.keyboardView;
        if (strip1 != null) {
            strip1.setMode(IdleState.INSTANCE);
        }
        if (message != null && message.pinned) {
            openSettings(false);
        }
    }

    /**
     * Ignores the request while a recording or recognition is already running, so there is never
     * more than one microphone session.
     */
    public final void startVoiceInput() {
        if (recorder != null || recognitionJob != null) {
            return;
        }
        // Without microphone permission, opens settings with the mic-request extra instead of
        // recording.
        if (checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            openSettings(true);
            return;
        }
        SettingsStore settingsStore = this.prefs;
        // Voice input requires a license key; the pinned message opens settings when tapped.
        if (!settingsStore.hasLicenseKey()) {
            showMessage("语音输入要先登录 TypoFree 账号，点这里去登录", true);
            return;
        }
        CompositionController controller = this.session;
        // Commits any composition first, so the recognized text is inserted after it and not into
        // the composing region.
        if (controller != null && controller.isComposing()) {
            controller.commitInput();
        }
        StripView strip = this.keyboardView;
        if (strip == null) {
            return;
        }
        DeferredAction action = new DeferredAction(4, strip);
        ImeSettingsSupplier supplier = new ImeSettingsSupplier(this, 1);
        VoiceRecorder voiceRecorder = new VoiceRecorder(action, supplier);
        if (!voiceRecorder.running) {
            // Asks for the minimum buffer at 16000 Hz; a non-positive result means the format is
            // not supported, which is reported as no microphone.
            int minBytes = AudioRecord.getMinBufferSize(16000, 16, 2);
            if (minBytes <= 0) {
                showMessage(new SpeechException("noMic").userMessage(), false);
                return;
            }
            AudioRecord record;
            try {
                // The buffer is at least 16000 bytes even when the reported minimum is smaller.
                record = new AudioRecord(6, 16000, 16, 2, Math.max(minBytes, 16000));
            } catch (Exception ignored) {
                showMessage(new SpeechException("noMic").userMessage(), false);
                return;
            }
            // Each failure after construction releases the AudioRecord before reporting, so the
            // microphone is not held by a failed attempt.
            if (record.getState() != 1) {
                record.release();
                showMessage(new SpeechException("noMic").userMessage(), false);
                return;
            }
            try {
                record.startRecording();
            } catch (Exception ignored2) {
                record.release();
                showMessage(new SpeechException("noMic").userMessage(), false);
                return;
            }
            if (record.getRecordingState() != 3) {
                record.release();
                showMessage(new SpeechException("noMic").userMessage(), false);
                return;
            }
            // The recorder's fields are filled only after recording has started, then the read
            // loop runs on a separate thread named "typofree-mic".
            voiceRecorder.audioRecord = record;
            voiceRecorder.sampleCount = 0;
            voiceRecorder.running = true;
            Runnable loop = new ImeTaskRunner(voiceRecorder, record, 4);
            Thread thread = new Thread(loop, "typofree-mic");
            thread.start();
            voiceRecorder.thread = thread;
            this.recorder = voiceRecorder;
            // The strip's mode change also updates the toolbar through the ValueSetter installed
            // in onCreateInputView.
            strip.setMode(RecordingState.INSTANCE);
        } else {
            this.recorder = voiceRecorder;
            strip.setMode(RecordingState.INSTANCE);
        }
    }

    /**
     * Clears recorder before stopping, so a second call returns at once and new voice input can
     * start.
     */
    public final void finishVoiceInput() {
        VoiceRecorder voiceRecorder1 = this.recorder;
        if (voiceRecorder1 == null) {
            return;
        }
        this.recorder = null;
        EmbeddingTable recording = voiceRecorder1.stopRecording();
        // The difference between the recording's two counts is treated as samples at 16000 per
        // second. For example, 8000 gives 500 ms, while anything under 6400 gives less than 400 ms
        // and is discarded.
        long durationMs = ((long) (recording.cols - recording.rows) * 1000) / 16000;
        if (durationMs < 400) {
            StripView strip = this.keyboardView;
            if (strip != null) {
                strip.setMode(IdleState.INSTANCE);
            }
        } else {
            StripView strip = this.keyboardView;
            if (strip == null) {
                return;
            }
            strip.setMode(new StatusState("识别中"));
            InputConnection ic = getCurrentInputConnection();
            String context = "";

            if (ic != null) {
                // Takes up to 200 characters before the cursor as context for recognition and
                // rewriting; it stays empty when there is no connection or the editor returns
                // null.
                CharSequence before = ic.getTextBeforeCursor(200, 0);
                if (before != null) {
                    context = before.toString();
                }
            }

            SettingsStore settingsStore = this.prefs;

            String licenseKey = settingsStore.licenseKey();
            TypoCorrector corrector = new TypoCorrector(licenseKey);
            // The job receives the license-keyed corrector, the recording and the context, and
            // runs on the main scope, so onDestroy or resetPending can cancel it.
            RewriteAndCommitJob job = new RewriteAndCommitJob(this, corrector, recording, context, null);
            this.recognitionJob = BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
        }
    }

    /**
     * The activity flag is required because a service has no task of its own to start an activity
     * in.
     */
    public final void openSettings(boolean forMic) {
        Intent intent = new Intent(this, SettingsActivity.class).addFlags(268435456);
        if (forMic) {
            intent.putExtra("request_mic", true);
        }
        startActivity(intent);
    }


    /**
     * Picks the AI client for the configured backend and rebuilds the controller's debouncers and
     * engine around it when the backend fingerprint changes or force is set.
     */
    public final void refreshEngines(boolean force) {
        ClientDependencies eng = this.engine;
        if (eng == null) {
            return;
        }
        CompositionController controller = this.session;
        if (controller == null) {
            return;
        }
        SettingsStore settingsStore = this.prefs;
        BackendProfile profile = settingsStore.activeProfile();
        SettingsStore settingsStore2 = this.prefs;

        // AI backend: the TypoFree cloud model or a custom endpoint.
        PinyinAiClient newDictClient = null;
        // "cloud" needs a license key. "custom" needs an active profile whose endpoint yields a
        // chat-completions URL and whose model is not blank. Otherwise the client stays null.
        String backend = settingsStore2.backend();
        if (backend.equals("cloud")) {
            SettingsStore preferences = this.prefs;
            if (preferences.hasLicenseKey()) {
                // Logged in — TypoFree cloud model.
                SettingsStore cloud = this.prefs;
                LlmEndpoint gate = new LlmEndpoint(System.getProperty("typofree.cloud.url", "https://api.keyboard-cloud.example"), "typofree-cloud", cloud.licenseKey(), true);
                newDictClient = new PinyinAiClient(gate);
            }
        } else if (backend.equals("custom") && profile != null) {
            PinyinAiClient pinyinAiClient = null;
            String baseUrl = profile.baseUrl;
            String model = profile.model;
            LlmEndpoint endpoint = new LlmEndpoint(baseUrl, model, profile.apiKey, false);
            LlmEndpoint endpoint1 = endpoint.chatCompletionsUrl() != null && !StringsKt.isBlank(model) ? endpoint : null;
            if (endpoint1 != null) {
                pinyinAiClient = new PinyinAiClient(endpoint1);
            }
            newDictClient = pinyinAiClient;
        }

        // Rebuild dictionary clients only when the AI config changes.
        SettingsStore extra = this.prefs;
        // Joins backend, license key, base URL, model and API key with "|"; a missing profile
        // contributes nulls, which join as "null". Any change in these values forces a rebuild.
        String backendProfileHash = CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{
                extra.backend(),
                extra.licenseKey(),
                (profile != null) ? profile.baseUrl : null,
                (profile != null) ? profile.model : null,
                (profile != null) ? profile.apiKey : null
        }), "|", "", "", -1, "...", null);
        // With an unchanged fingerprint, the existing engines and aiClient are kept.
        if (!force && backendProfileHash.equals(this.lastSettingsKey)) {
            return;
        }
        this.lastSettingsKey = backendProfileHash;
        PinyinAiClient dict = newDictClient;
        this.aiClient = newDictClient;
        // Cancels the old engine's job and drops its handler before replacing it, so results from
        // the previous backend do not reach the controller later.
        ImeEngine oldEngine = controller.context;
        if (oldEngine != null) {
            Job oldJob = oldEngine.job;
            if (oldJob != null) {
                oldJob.cancel(null);
            }
            oldEngine.job = null;
            oldEngine.handler = null;
        }
        // Both debouncers cancel their pending work, so queued requests built for the old client
        // are not sent.
        DebounceController debouncer = controller.debounce;
        if (debouncer != null) {
            debouncer.cancelPending();
        }
        Debouncer debouncer2 = controller.debouncer;
        if (debouncer2 != null) {
            debouncer2.cancelPending();
        }
        DebounceController newDictSession = null;
        if (dict != null) {
            ImeSettingsSupplier supplier = new ImeSettingsSupplier(this, 0);
            ImeEventForwarder forwarder = new ImeEventForwarder(this, 0);
            CoroutineScope scope = this.defaultScope;
            newDictSession = new DebounceController(dict, scope, supplier, forwarder);
        }
        // With no client, all three controller slots are set to null, which turns off the
        // AI-backed features.
        controller.debounce = newDictSession;
        Debouncer pinyinCache = null;
        if (dict != null) {
            ImeEventForwarder forwarder3 = new ImeEventForwarder(this, 1);
            CoroutineScope scope2 = this.defaultScope;
            pinyinCache = new Debouncer(dict, scope2, forwarder3);
        }
        controller.debouncer = pinyinCache;
        ImeEngine newEngine = null;
        if (dict != null) {
            newEngine = new ImeEngine(dict, eng.events, eng.client, this.defaultScope, new ModeSwitchJob(this, null), new ImeEventForwarder(this, 2));
        }
        controller.context = newEngine;
    }


    /**
     * Checks whether the typed characters still line up with the keys of the last Chinese token,
     * or, without such a token, whether nothing has been typed.
     */
    public final boolean isBufferMatching() {
        CompositionController activeController = this.session;
        ArrayList typedChars = this.typedChars;

        // 1. Try to match against the last Chinese token's keys
        if (activeController != null) {
            Object lastToken = CollectionsKt.lastOrNull(activeController.tokens);

            ChineseResult chineseResult = lastToken instanceof ChineseResult ? (ChineseResult) lastToken : null;
            String keysString = chineseResult != null ? chineseResult.keys : null;

            if (keysString != null) {
                int size = typedChars.size();
                char[] array = new char[size];
                for (int i = 0; i < size; i++) {
                    array[i] = (Character) ((Pair) typedChars.get(i)).getSecond();
                }
                String charString = new String(array);

                // Matches only when the keys end with the typed characters and the remaining
                // prefix has an even length. For example, keys "nihao" with typed "hao" leave 2
                // and match, while typed "ao" leaves 3 and does not.
                if (StringsKt.endsWith(keysString, charString, false)) {
                    int diff = keysString.length() - charString.length();
                    return (diff % 2) == 0;
                } else {
                    return false;
                }
            }
        }

        // 2. Fallback if controller is null or the last token is not a ChineseResult
        return typedChars.isEmpty();
    }


    /**
     * Composing candidates replace the strip contents only while no voice recording or recognition
     * is active, so they do not overwrite the recording or status display.
     */
    public final void showComposingState(CandidateBarModel model) {
        if (this.recorder == null && this.recognitionJob == null) {
            StripView strip = this.keyboardView;
            if (strip != null) {
                strip.setMode(new ModelState(model));
            }
            KeyboardView candidate = this.candidateView;
            if (candidate != null) {
                candidate.setComposing(true);
            }
        }
    }


    /**
     * Shows text on the strip and schedules its removal with a fresh UiTask.
     */
    public final void showMessage(String text, boolean isError) {
        UiTask task = this.hideRunnable;
        Handler handler = this.mainHandler;
        if (task != null) {
            handler.removeCallbacks(task);
        }
        StripView strip = this.keyboardView;
        if (strip != null) {
            strip.setMode(new MessageState(text, isError));
        }
        UiTask task2 = new UiTask(this, 0);
        this.hideRunnable = task2;
        // Errors stay 4.5 s and other messages 2.8 s.
        handler.postDelayed(task2, isError ? 4500L : 2800L);
    }

    /**
     * Chooses which of the three views are visible from the hardware keyboard state and two
     * settings.
     */
    public final void updateViewVisibility() {
        Configuration config = getResources().getConfiguration();
        // True only when a QWERTY hardware keyboard is attached and not hidden.
        boolean hasPhysicalKeys = (config.keyboard == 2 && config.hardKeyboardHidden == 1);

        boolean showCandidateBar = true;
        if (hasPhysicalKeys) {
            SettingsStore settingsStore = this.prefs;
            // With hardware keys, the on-screen keyboard is shown only if "soft_with_hw" is
            // enabled; otherwise it is always shown.
            showCandidateBar = settingsStore.prefs.getBoolean("soft_with_hw", false);
        }

        boolean voiceMode = false;
        if (showCandidateBar) {
            SettingsStore settingsStore2 = this.prefs;
            // Voice mode is read only when the on-screen keyboard would be shown. It hides the
            // keyboard and strip and shows the mic toolbar.
            voiceMode = settingsStore2.prefs.getBoolean("voice_input_mode", false);
        }

        View candidate = this.candidateView;
        if (candidate != null) {
            candidate.setVisibility(showCandidateBar && !voiceMode ? 0 : 8);
        }

        View keyboard = this.keyboardView;
        if (keyboard != null) {
            keyboard.setVisibility(voiceMode ? 8 : 0);
        }

        View toolbar = this.toolbarView;
        if (toolbar != null) {
            toolbar.setVisibility(voiceMode ? 0 : 8);
        }

        StripView strip = this.keyboardView;
        if (strip != null) {
            strip.setModeButtons(showCandidateBar);
        }
        StripView strip2 = this.keyboardView;
        if (strip2 != null) {
            // The strip shows digits when a hardware keyboard is in use.
            strip2.setShowDigits(hasPhysicalKeys);
        }
    }

    // --- InputMethodService Lifecycle ---

    @Override
    public final void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        View root = this.rootView;
        if (root == null) {
            return;
        }
        // Once laid out, the content inset is moved up to the visible top, so the app is resized
        // to sit above the whole input view.
        if (root.getHeight() > 0) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes visibility because attaching or removing a hardware keyboard arrives as a
        // configuration change.
        updateViewVisibility();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.prefs = new SettingsStore(this);
        // The class-wide flag under the lock makes dictionary initialization run once per process,
        // even if the service is created again.
        synchronized (DictSync.INSTANCE) {
            if (!DictSync.dictReady) {
                DictSync.dictReady = true;
                Context appContext = getApplicationContext();
                BuildersKt.launch(DictSync.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DictInitContinuation(appContext, null));

                LexiconHolder holder = LexiconHolder.INSTANCE;
                holder.whenReady(appContext, new ResultMapper(3));
            }
        }
        LexiconHolder holder = LexiconHolder.INSTANCE;
        // Every new service instance registers its own forwarder to be called when the lexicon is
        // ready.
        holder.whenReady(this, new ImeEventForwarder(this, 3));
    }


    @Override
    public final View onCreateInputView() {
        // One palette is shared by all three views so their colors match.
        KeyboardPalette p = new KeyboardPalette(this);

        StripView strip = new StripView(this);
        strip.listener = this;
        strip.setPalette(p);

        KeyboardView candidate = new KeyboardView(this);
        candidate.setListener(this);
        candidate.setPalette(p);

        MicButtonView toolbar = new MicButtonView(this);
        toolbar.setListener(this);
        toolbar.setPalette(p);

        // The toolbar follows the strip's mode and audio level through these setters.
        strip.setOnModeChanged(new ValueSetter(toolbar, 0));
        strip.setOnLevel(new ValueSetter(toolbar, 1));

        BottomInsetLayout root = new BottomInsetLayout(this);
        root.setOrientation(1);
        root.setBackgroundColor(p.background);

        // Vertical stack, each row full width and wrapping its own height: strip, keyboard, then
        // toolbar.
        root.addView(strip, new LinearLayout.LayoutParams(-1, -2));
        root.addView(candidate, new LinearLayout.LayoutParams(-1, -2));
        root.addView(toolbar, new LinearLayout.LayoutParams(-1, -2));

        this.keyboardView = strip;
        this.candidateView = candidate;
        this.toolbarView = toolbar;
        this.rootView = root;

        // Visibility is applied at creation because the views are new and have no state yet.
        updateViewVisibility();
        return root;
    }


    @Override
    public final void onDestroy() {
        VoiceRecorder voiceRecorder = this.recorder;
        if (voiceRecorder != null) {
            voiceRecorder.stopRecording();
        }
        // Cancelling both scopes stops recognition, engine and debouncer coroutines that belong to
        // this service.
        CoroutineScopeKt.cancel(this.mainScope, null);
        CoroutineScopeKt.cancel(this.defaultScope, null);
        super.onDestroy();
    }

    @Override
    public final boolean onEvaluateFullscreenMode() {
        // The input view is never drawn fullscreen, even in landscape.
        return false;
    }

    @Override
    public final boolean onEvaluateInputViewShown() {
        super.onEvaluateInputViewShown();
        // Always shows the input view, even when the platform would hide it because a hardware
        // keyboard is present; updateViewVisibility then decides which rows appear.
        return true;
    }

    @Override
    public final void onFinishInput() {
        // Leaving a field commits any composition and forgets the last characters, so the next
        // field does not continue the old context.
        CompositionController s = this.session;
        if (s != null) {
            if (s.isComposing()) {
                s.commitInput();
            }
            s.prevChar = null;
            s.lastChar = null;
        }
        this.composing = false;
        // Drops a pending selection task so it does not run after the field is gone.
        this.mainHandler.removeCallbacks(this.selectionRunnable);
        DictSync.launchInScope(new ResultMapper(9));
        super.onFinishInput();
    }

    @Override
    public final void onFinishInputView(boolean finishingInput) {
        // Hiding the input view stops recording and recognition.
        resetPending();
        super.onFinishInputView(finishingInput);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        CompositionController controller = this.session;
        // The controller sees keys only in non-excluded fields with a connection and while no
        // voice work runs; otherwise the platform handles the key.
        if (controller != null && !this.isSecureField && getCurrentInputConnection() != null && this.recorder == null && this.recognitionJob == null) {
            boolean isModifierKey = keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT
                    || keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
                    || keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT
                    || keyCode == KeyEvent.KEYCODE_CAPS_LOCK || keyCode == KeyEvent.KEYCODE_META_LEFT
                    || keyCode == KeyEvent.KEYCODE_META_RIGHT || keyCode == KeyEvent.KEYCODE_FUNCTION;

            if (isModifierKey) {
                // Modifier presses only update the engine's modifier state.
                if (event.getRepeatCount() == 0) {
                    int metaFlags = toModifierFlags(event.getMetaState());
                    int pressedModifier = 0;

                    if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                        pressedModifier = 1;
                    } else if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                        pressedModifier = 2;
                    } else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                        pressedModifier = 4;
                    } else if (keyCode == KeyEvent.KEYCODE_META_LEFT || keyCode == KeyEvent.KEYCODE_META_RIGHT) {
                        pressedModifier = 8;
                    } else if (keyCode == KeyEvent.KEYCODE_FUNCTION) {
                        pressedModifier = 16;
                    }

                    // The flags combine the current meta state with the modifier just pressed.
                    // Repeats are skipped so a held modifier is sent once.
                    controller.onKeyEvent(new KeyInput(pressedModifier | metaFlags));
                }
                // Modifier presses are still passed to the platform, so its own meta tracking
                // stays correct.
                return super.onKeyDown(keyCode, event);
            }

            // Home and Back always go to the platform, so the engine cannot block leaving the
            // field.
            if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }

            int eventKeyCode = event.getKeyCode();

            // Maps up, down, space, escape, enter or numpad enter, and delete to engine keys; any
            // other key has no special key and relies on its characters.
            SpecialKey specialKey = eventKeyCode != 19 ? eventKeyCode != 20 ? eventKeyCode != 62 ? eventKeyCode != 111 ? (eventKeyCode != 160 && eventKeyCode != 66) ? eventKeyCode != 67 ? null : SpecialKey.DELETE : SpecialKey.RETURN : SpecialKey.ESCAPE : SpecialKey.SPACE : SpecialKey.DOWN : SpecialKey.UP;
            int metaState = event.getMetaState();
            int unicodeChar = event.getUnicodeChar(metaState);
            // The second character keeps only the shift and caps-lock bits, so it is the key's
            // plain character without alt or ctrl changes.
            int unicodeCharWithoutModifiers = event.getUnicodeChar(metaState & 0x1000c1);

            EventKind eventKind = EventKind.KEY_DOWN;
            int metaFlags = toModifierFlags(metaState);
            int controlMask = this.controlCharMask;

            String char1 = null;
            String char2 = null;

            // Zero or sign-bit values produce no string, so the engine gets null for keys with no
            // printable character.
            if (unicodeChar > 0 && (unicodeChar & controlMask) == 0) {
                char[] chars = Character.toChars(unicodeChar);
                char1 = new String(chars);
            }

            if (unicodeCharWithoutModifiers > 0 && (unicodeCharWithoutModifiers & controlMask) == 0) {
                char[] chars = Character.toChars(unicodeCharWithoutModifiers);
                char2 = new String(chars);
            }

            KeyInput input = new KeyInput(eventKind, specialKey, metaFlags, char1, char2);
            boolean handled = controller.onKeyEvent(input);

            if (handled) {
                // Only consumed key codes are recorded, so onKeyUp swallows exactly their
                // releases.
                this.pressedKeys.add(keyCode);
                KeyboardView candidate = this.candidateView;
                if (candidate != null) {
                    candidate.setEnglishMode(controller.englishMode);
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        // Outside composing, Escape cancels active voice work.
        if (keyCode == KeyEvent.KEYCODE_ESCAPE && (this.recorder != null || this.recognitionJob != null)) {
            resetPending();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        CompositionController controller = this.session;
        // Modifier releases go to the controller under the same conditions as presses.
        if (controller != null && !this.isSecureField && getCurrentInputConnection() != null && this.recorder == null && this.recognitionJob == null) {
            boolean isModifierKey = keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT
                    || keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
                    || keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT
                    || keyCode == KeyEvent.KEYCODE_CAPS_LOCK || keyCode == KeyEvent.KEYCODE_META_LEFT
                    || keyCode == KeyEvent.KEYCODE_META_RIGHT || keyCode == KeyEvent.KEYCODE_FUNCTION;

            if (isModifierKey) {
                int metaState = event.getMetaState();

                int mappedMeta = toModifierFlags(metaState);
                int releasedModifiers = 0;

                if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                    releasedModifiers = 1;
                } else if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                    releasedModifiers = 2;
                } else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                    releasedModifiers = 4;
                } else if (keyCode == KeyEvent.KEYCODE_META_LEFT || keyCode == KeyEvent.KEYCODE_META_RIGHT) {
                    releasedModifiers = 8;
                } else if (keyCode == KeyEvent.KEYCODE_FUNCTION) {
                    releasedModifiers = 16;
                }

                // Clears the released modifier from the current flags. For example, releasing ctrl
                // with flags 3 gives 3 & ~2 = 1.
                int finalFlags = mappedMeta & ~releasedModifiers;

                KeyInput keyInput = new KeyInput(finalFlags);

                controller.onKeyEvent(keyInput);

                KeyboardView candidate = this.candidateView;
                if (candidate != null) {
                    candidate.setEnglishMode(controller.englishMode);
                }
            }
        }
        // A release is consumed when its press was consumed; the removal also clears the entry
        // either way.
        return this.pressedKeys.remove(keyCode) || super.onKeyUp(keyCode, event);
    }


    @Override
    public final void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);

        int variation = 0;
        boolean isSecureField = false;
        int type = 0;

        if (attribute != null) {
            type = attribute.inputType;
            // The low four bits of inputType select the input class and bits 4 to 11 its
            // variation, although the names here are the reverse.
            variation = type & 15;
            type &= 4080;

            // Fields where the engine stays off: numbers, phones, dates, passwords and e-mail addresses
            isSecureField = (variation == 2
                    || variation == 3
                    || variation == 4
                    || (variation == 1 && (type == 128 || type == 144 || type == 224 || type == 32 || type == 208)));
        }

        this.isSecureField = isSecureField;
        this.composing = false;

        String packageName = (attribute != null) ? attribute.packageName : null;
        this.targetPackage = packageName;

        String safePackage = (packageName != null) ? packageName : "";
        // fieldId is boxed so it can join the list; a missing EditorInfo gives 0 and an empty
        // package.
        Integer fieldId = (attribute != null) ? attribute.fieldId : 0;

        String fieldName = (attribute != null) ? attribute.fieldName : null;
        if (fieldName == null) {
            fieldName = "";
        }

        // For example, package "pkg", id 7 and no field name give "pkg|7|".
        this.fieldKey = CollectionsKt.joinToString(CollectionsKt.listOf(safePackage, fieldId, fieldName), "|", "", "", -1, "...", null);

        boolean isValidType = (attribute != null) && !this.isSecureField;

        boolean isPrivateIme = false;
        if (isValidType) {
            SettingsStore p = this.prefs;
            SharedPreferences sharedPreferences = p.prefs;
            // Learning defaults to on when the setting is absent.
            isPrivateIme = sharedPreferences.getBoolean("learning_on", true)
                    && (attribute.imeOptions & EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) == 0
                    && !Intrinsics.areEqual(packageName, getPackageName());
        }

        this.learningEnabled = isPrivateIme;
        // Key presses from a previous field are forgotten, so their releases are not swallowed
        // here.
        this.pressedKeys.clear();
    }


    @Override
    public final void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Not forced, so engines are rebuilt only if the backend settings changed since the last
        // field.
        refreshEngines(false);
        updateViewVisibility();

        if (this.candidateView != null) {
            String actionLabel;
            // The enter key gets the editor's action label unless the editor sets the
            // no-enter-action flag; unknown actions and the no-action case show "换行".
            if (info != null && (info.imeOptions & 0x40000000) == 0) {
                int imeAction = info.imeOptions & 255;
                actionLabel = switch (imeAction) {
                    case 2 -> "前往";
                    case 3 -> "搜索";
                    case 4 -> "发送";
                    case 5 -> "下一项";
                    case 6 -> "完成";
                    default -> "换行";
                };
            } else {
                actionLabel = "换行";
            }
            this.candidateView.setEnterLabel(actionLabel);
        }

        if (this.candidateView != null) {
            CompositionController s2 = this.session;
            this.candidateView.setEnglishMode(s2 != null && s2.englishMode);
        }
        if (this.candidateView != null) {
            SettingsStore p2 = this.prefs;
            this.candidateView.setHapticsEnabled(p2.prefs.getBoolean("haptics", true));
        }
        if (this.candidateView != null) {
            SettingsStore p3 = this.prefs;
            this.candidateView.setSwipeEnabled(p3.prefs.getBoolean("swipeTyping", true));
        }
        if (this.candidateView != null) {
            SettingsStore p4 = this.prefs;
            this.candidateView.setTouchGeometry(p4.prefs.getBoolean("touchCorrection", true));
        }
        // The typed buffer and prefix scorer start empty for each field.
        this.typedChars.clear();
        this.prefixScorer = null;
        KeyboardView cv = this.candidateView;
        // A one-shot shift from the previous field is turned off; a locked shift is kept.
        if (cv != null && cv.shiftState == ShiftState.ONCE) {
            cv.shiftState = ShiftState.OFF;
            cv.invalidate();
        }
        // The strip returns to idle only if no voice work is running, so an active recording
        // display survives a field switch.
        if (this.recorder == null && this.recognitionJob == null && this.pendingJob == null) {
            StripView sv = this.keyboardView;
            if (sv != null) {
                sv.setMode(IdleState.INSTANCE);
            }
        }
        StripView svPolish = this.keyboardView;
        if (svPolish != null) {
            // Polishing is offered again only after onUpdateSelection sees a non-empty selection.
            svPolish.setSelectionPolishAvailable(false);
        }
        SettingsStore st = this.prefs;
        // Sync the user dictionary at most once a day
        if (st.isSubscriptionActive() && st.licenseKey().length() != 0) {
            SharedPreferences sp = st.prefs;
            // The timestamp is written before the sync starts, so the next sync waits 24 hours
            // (86,400,000 ms) even if this one fails.
            if (System.currentTimeMillis() - sp.getLong("dict_sync_at", 0L) >= 86400000L) {
                sp.edit().putLong("dict_sync_at", System.currentTimeMillis()).apply();
                BuildersKt.launch(DictSync.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DictSyncContinuation(st, null));
            }
        }
    }


    @Override
    public final void onUpdateSelection(int oldSelectionStart, int oldSelectionEnd, int newSelectionStart, int newSelectionEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelectionStart, oldSelectionEnd, newSelectionStart, newSelectionEnd, candidatesStart, candidatesEnd);
        CompositionController controller = this.session;
        if (controller == null) {
            return;
        }

        // Each selection change postpones the learning task by another 300 ms.
        if (this.learningEnabled) {
            Handler handler = this.mainHandler;
            handler.removeCallbacks(this.selectionRunnable);
            handler.postDelayed(this.selectionRunnable, 300L);
        }

        StripView stripView = this.keyboardView;
        if (stripView != null) {
            boolean isPolishAvailable = false;
            // Polishing needs a non-empty selection, no composition, a non-excluded field, an AI
            // client and an active subscription.
            if (newSelectionStart != newSelectionEnd && !controller.isComposing() && !this.isSecureField) {
                PinyinAiClient pinyinClient = this.aiClient;
                if (pinyinClient != null) {
                    SettingsStore settingsStore = this.prefs;
                    isPolishAvailable = settingsStore.isSubscriptionActive();
                }
            }
            stripView.setSelectionPolishAvailable(isPolishAvailable);
        }

        if (!controller.isComposing()) {
            return;
        }

        // Ignores selection echoes within 200 ms of this service's own commit, which would
        // otherwise look like the user moving the cursor.
        if (SystemClock.uptimeMillis() - this.lastCommitTime < 200L) {
            return;
        }

        // A candidates start of -1 means the editor has no composing region anymore, so the
        // controller's session is reset without committing.
        if (candidatesStart == -1) {
            this.composing = false;
            if (controller.isComposing()) {
                controller.resetSession();
                return;
            }
            return;
        }

        // A caret inside the composing region keeps the composition, so the user can move within
        // it.
        if (newSelectionStart == newSelectionEnd && newSelectionEnd >= candidatesStart && newSelectionEnd <= candidatesEnd) {
            return;
        }

        // A selection or caret outside the composition commits it and forgets the last characters.
        controller.commitInput();
        controller.prevChar = null;
        controller.lastChar = null;
    }


    public final void updateComposingModel(CandidateBarModel model) {
        StripView stripView = this.keyboardView;
        if (stripView == null) {
            return;
        }
        // Only updates the candidates already shown; when the strip shows a message, recording or
        // idle state, the new model is not shown.
        if (stripView.getMode() instanceof ModelState) {
            stripView.setMode(new ModelState(model));
        }
    }
}
