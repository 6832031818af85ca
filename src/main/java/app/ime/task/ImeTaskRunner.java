/*
 * Runs one piece of deferred work, with the kind fixed at construction deciding how target and
 * payload are cast. ImeEventForwarder posts kinds 0 to 3 to the input method's main handler: kind
 * 0 builds the composition session from loaded dependencies, and kinds 1 to 3 apply commit
 * records, completion text and polish text to the candidate bar model, each dropped unless its
 * timestamp equals the session's pendingSeq. Any other kind is a recording loop that fills a
 * VoiceRecorder's growing sample buffer and posts level updates to the recorder's handler until
 * stopped or full.
 */
package app.ime.task;

import android.media.AudioRecord;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Job;
import kotlin.ranges.RangesKt;
import app.draw.ClientDependencies;
import app.draw.LexiconLoadTask;
import app.draw.TextUtilsKt;
import app.ime.ApplyRewriteCoroutine;
import app.ime.CandidateBarModel;
import app.ime.ClauseConversion;
import app.ime.CandidateView;
import app.ime.CommitRecord;
import app.ime.CompletionValidateCoroutine;
import app.ime.CompositionController;
import app.ime.Computing;
import app.ime.DebounceController;
import app.ime.Debouncer;
import app.ime.EnglishSpeller;
import app.ime.LoadState;
import app.ime.LandedCompletion;
import app.ime.LandedCorrection;
import app.ime.VisibilityState;
import app.ime.Landed;
import app.ime.PinyinDataProvider;
import app.ime.PrefixSplit;
import app.ime.PinyinSegmenter;
import app.ime.ChipRequest;
import app.ime.Tagged;
import app.ime.TimedText;
import app.ime.TimedPolish;
import app.ime.Verdict;

import com.telrira.typofree.ime.TypoFreeIME;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;

public final class ImeTaskRunner implements Runnable {
    /**
     * Chooses the branch in run; target and payload must have the types that branch casts them to,
     * or run throws ClassCastException.
     */
    public final int kind;
    /**
     * The event or object the branch acts on; in the recording branch it is the AudioRecord being
     * read.
     */
    public final Object payload;
    public final Object target;

    public ImeTaskRunner(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    TypoFreeIME ime = (TypoFreeIME) this.target;
                    ClientDependencies ready = (ClientDependencies) this.payload;
                    // The dependencies are kept on the input method, and their segmenter and
                    // speller seed the new session.
                    ime.engine = ready;
                    PinyinSegmenter client = ready.events;
                    EnglishSpeller config = ready.config;
                    CompositionController session = new CompositionController(client, config, ime);
                    // Every hook is set before the session is stored in ime.session, so code that
                    // finds the session sees it fully wired.
                    session.inputHost = ime;
                    session.boostProvider = new PinyinDataProvider(4);
                    // Polish and completion switches are suppliers read on each use, so a changed
                    // preference applies without rebuilding the session.
                    session.polishEnabled = new ImeSettingsSupplier(ime, 2);
                    session.completionEnabled = new ImeSettingsSupplier(ime, 3);
                    session.imeOwner = new Tagged(3, ime);
                    ime.session = session;
                    // Engines are refreshed only after the new session is stored.
                    ime.refreshEngines(true);
                    return;
                }
            case 1:
                {
                    TypoFreeIME ime = (TypoFreeIME) this.target;
                    CommitRecord event = (CommitRecord) this.payload;
                    CompositionController session = ime.session;
                    if (session != null) {
                        // pendingSeq marks the composition now waiting for results; while it is
                        // null every record is dropped.
                        Long seq = session.pendingSeq;
                        if (seq != null) {
                            long expected = seq;
                            // Events from an older composition are ignored.
                            if (event.timestamp == expected) {
                                CandidateBarModel model = session.candidateState;
                                // Nothing is updated unless both a candidate model and a last
                                // result exist.
                                if (model != null) {
                                    CandidateView result = session.lastResult;
                                    if (result != null) {
                                        // Clause edits are merged only for statuses with ordinal 0
                                        // or 1; other statuses go straight to the display update
                                        // with the edits already stored.
                                        int ordinal = event.status.ordinal();
                                        if (ordinal == 0 || ordinal == 1) {
                                            // Keys are candidate indexes and values are the edited
                                            // text for that clause.
                                            for (Map.Entry<?, ?> entry : ((Map<?, ?>) event.clauseTexts).entrySet()) {
                                                int index = ((Number) entry.getKey()).intValue();
                                                String value = (String) entry.getValue();
                                                // Indexes outside the candidate list are ignored;
                                                // with 3 candidates, keys 0 to 2 apply while 3 or -1
                                                // are skipped.
                                                if (index >= 0 && index < result.candidates.size()) {
                                                    // Only edits that differ from the candidate's own text are kept.
                                                    if (Objects.equals(value, ((ClauseConversion) result.candidates.get(index)).text)) {
                                                        // Matching the candidate's own text removes an
                                                        // earlier edit for that index, so reverting a clause
                                                        // clears it.
                                                        session.userEdits.remove(Integer.valueOf(index));
                                                        continue;
                                                    }
                                                    Integer key = index;
                                                    // A differing edit replaces any earlier one for the
                                                    // same index.
                                                    session.userEdits.put(key, value);
                                                }
                                            }
                                        }
                                        // An uncommitted record shows the text as still computing.
                                        // A committed one shows the edited text if any edit
                                        // survived; otherwise it shows one verdict, whatever the
                                        // status.
                                        if (!event.committed) {
                                            // While uncommitted, only the slot is refreshed; the
                                            // polish and completion jobs below start only for a
                                            // committed record.
                                            String text = session.buildCandidateText(result);
                                            model.slot1 = new Computing(text);
                                            ((TypoFreeIME) session.renderer).updateComposingModel(model);
                                        } else {
                                            TextUtilsKt status;
                                            // userEdits keeps edits from earlier records too, so
                                            // one surviving edited clause is enough for a landed
                                            // correction.
                                            if (!session.userEdits.isEmpty()) {
                                                String text = session.buildCandidateText(result);
                                                status = new LandedCorrection(text);
                                            } else {
                                                // The strip draws every verdict of the model alike.
                                                status = VisibilityState.Shown;
                                            }
                                            model.slot1 = status;
                                            ((TypoFreeIME) session.renderer).updateComposingModel(model);
                                            // Polish needs a debounce controller, the polish
                                            // switch on, a pending sequence and a selectionEnd of
                                            // at least 6.
                                            DebounceController polish = session.debounce;
                                            if (polish != null && (Boolean) session.polishEnabled.invoke()) {
                                                Long pending = session.pendingSeq;
                                                if (pending != null) {
                                                    long pendingValue = pending;
                                                    // For example selectionEnd 5 skips polish, while
                                                    // completion, which needs only 4, can still start.
                                                    if (result.selectionEnd >= 6) {
                                                        String text = session.buildCandidateText(result);
                                                        // An empty candidate text returns before the lock,
                                                        // so no job starts and any earlier job keeps
                                                        // running.
                                                        if (text.length() != 0) {
                                                            String source = result.previousText;
                                                            int offset = result.cursor;
                                                            // The context prefix is built from the cursor offset
                                                            // and the previous text of the last result.
                                                            String prefix = session.buildContext(new PrefixSplit(offset, source));
                                                            int length = result.selectionEnd;
                                                            // The request snapshot fixes length, sequence, text
                                                            // and prefix as they are now for the job to use.
                                                            ChipRequest snapshot = new ChipRequest(length, pendingValue, text, prefix);
                                                            // Under the controller's lock the previous job is
                                                            // cancelled before the new one is stored, so the
                                                            // stored job is the latest request.
                                                            synchronized (polish) {
                                                                Job job = polish.pendingJob;
                                                                if (job != null) {
                                                                    job.cancel((CancellationException) null);
                                                                }
                                                                // lastTime takes the sequence of this request.
                                                                polish.lastTime = pending;
                                                                if (length >= 6 && text.length() != 0) {
                                                                    polish.pendingJob = BuildersKt.launch(polish.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ApplyRewriteCoroutine(polish, snapshot, null));
                                                                } else {
                                                                    polish.pendingJob = null;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Completion repeats the same steps with the
                                            // debouncer, the completion switch and a minimum
                                            // selectionEnd of 4.
                                            Debouncer completion = session.debouncer;
                                            if (completion != null && (Boolean) session.completionEnabled.invoke()) {
                                                Long pending = session.pendingSeq;
                                                if (pending != null) {
                                                    long pendingValue = pending;
                                                    if (result.selectionEnd >= 4) {
                                                        String text = session.buildCandidateText(result);
                                                        if (text.length() != 0) {
                                                            String source = result.previousText;
                                                            int offset = result.cursor;
                                                            String prefix = session.buildContext(new PrefixSplit(offset, source));
                                                            int length = result.selectionEnd;
                                                            ChipRequest snapshot = new ChipRequest(length, pendingValue, text, prefix);
                                                            synchronized (completion) {
                                                                Job job = completion.pendingJob;
                                                                if (job != null) {
                                                                    job.cancel((CancellationException) null);
                                                                }
                                                                // pendingTime records the sequence this completion
                                                                // belongs to.
                                                                completion.pendingTime = pending;
                                                                if (length < 4) {
                                                                    completion.pendingJob = null;
                                                                } else {
                                                                    completion.pendingJob = BuildersKt.launch(completion.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CompletionValidateCoroutine(completion, snapshot, null));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            case 2:
                {
                    CompositionController session = ((TypoFreeIME) this.target).session;
                    if (session != null) {
                        // The completion slot changes only for the current sequence and only if
                        // the model has one.
                        TimedText event = (TimedText) this.payload;
                        Long seq = session.pendingSeq;
                        if (seq != null) {
                            long expected = seq;
                            if (event.timestamp == expected) {
                                CandidateBarModel model = session.candidateState;
                                if (model != null && model.hasCompletion) {
                                    String text = event.text;
                                    // A null text still ends loading, setting LoadState.Loaded in
                                    // place of a landed completion.
                                    model.completion = text != null ? new LandedCompletion(text) : LoadState.Loaded;
                                    TypoFreeIME renderer = (TypoFreeIME) session.renderer;
                                    renderer.updateComposingModel(model);
                                }
                            }
                        }
                    }
                    return;
                }
            case 3:
                {
                    CompositionController session = ((TypoFreeIME) this.target).session;
                    if (session != null) {
                        TimedPolish event = (TimedPolish) this.payload;
                        Long seq = session.pendingSeq;
                        if (seq != null) {
                            long expected = seq;
                            if (event.timestamp == expected) {
                                CandidateBarModel model = session.candidateState;
                                // Polish results need the model's polish slot, mirroring the
                                // completion branch.
                                if (model != null && model.hasPolish) {
                                    String text = event.text;
                                    // A null polish text resets the slot to Verdict.idle.
                                    model.polish = text != null ? new Landed(text) : Verdict.idle;
                                    TypoFreeIME renderer = (TypoFreeIME) session.renderer;
                                    renderer.updateComposingModel(model);
                                }
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    VoiceRecorder recorder = (VoiceRecorder) this.target;
                    AudioRecord record = (AudioRecord) this.payload;
                    // One reusable buffer of 480 16-bit samples is filled per read.
                    short[] buffer = new short[480];
                    // level carries across reads so the smoothing below can blend with the
                    // previous value.
                    float level = 0.0F;
                    // running is checked before each read, so clearing it ends the loop once the
                    // current read returns.
                    while (recorder.running) {
                        int i = 0;
                        int read = record.read(buffer, 0, 480);
                        // Reads of zero or less, which include AudioRecord error codes, are
                        // skipped and reading resumes.
                        if (read <= 0) {
                            continue;
                        }
                        // The recorder's lock covers growing and filling buffer and advancing
                        // sampleCount together.
                        synchronized (recorder) {
                            int needed = recorder.sampleCount + read;
                            float[] samples = recorder.buffer;
                            if (needed > samples.length) {
                                // Capacity doubles, or jumps to the exact need if doubling falls
                                // short; for example capacity 1000 holding 900 with 480 read grows
                                // to 2000, and capacity 0 with 480 read grows to 480.
                                float[] grown = Arrays.copyOf(samples, Math.max(samples.length * 2, recorder.sampleCount + read));
                                recorder.buffer = grown;
                            }
                            double sumSquares = 0.0;
                            for (; i < read; i++) {
                                // Dividing by 32768 maps 16-bit samples to the range -1 up to just
                                // under 1.
                                float sample = buffer[i] / 32768.0F;
                                recorder.buffer[recorder.sampleCount + i] = sample;
                                sumSquares += (double) (sample * sample);
                            }
                            recorder.sampleCount += read;
                            // Root mean square of this read alone; read is positive here, so the
                            // division never sees zero.
                            float rms = (float) Math.sqrt(sumSquares / read);
                            float scale = 20;
                            // The floor keeps log10 finite when a read is pure silence.
                            if (rms < 1e-05F) {
                                rms = 1e-05F;
                            }
                            // Level in dB mapped so that -55 dB is 0 and -10 dB is 1; falls off smoothly, rises at once.
                            float next = RangesKt.coerceAtLeast((scale * (float) Math.log10(rms) + 55.0F) / 45.0F, 0.0F);
                            // When falling, the new level keeps 60 percent of the old one; for
                            // example old 0.5 and raw 0 give 0.3.
                            if (!(next > level)) {
                                next = next * 0.4F + level * 0.6F;
                            }
                            level = next;
                        }
                        // The level is posted after the lock is released, one update per
                        // successful read.
                        recorder.handler.post(new AmplitudeRunnable(recorder, level));
                        // Reaching maxSamples posts a task to the recorder's handler and ends the
                        // loop even while running is still true.
                        if (recorder.sampleCount >= recorder.maxSamples) {
                            recorder.handler.post(new LexiconLoadTask(2, recorder));
                            break;
                        }
                    }
                    return;
                }
        }
    }
}
