package com.telrira.typofree;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import app.ai.ApiResult;
import app.draw.DeferredAction;
import app.draw.DictSync;
import app.draw.ResultMapper;
import app.draw.SettingsStore;
import app.ime.LearnedWord;
import app.ime.UserWord;
import app.ime.WordEntry;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Jobs 9 and 10: learning from picks and corrections, and the cloud sync behind its checks. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {
    Host h;

    /** Runs a suspend call of DictSync; its tasks queue on the one dictionary thread, so this also waits for earlier ones. */
    static Object run(Function2<CoroutineScope, Continuation<Object>, Object> call) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The learned words the dictionary screen lists (count >= 2 or manual), sorted: "keys word count [manual]". */
    static String words() {
        List<String> out = new ArrayList<>();
        for (Object o : (List<?>) run((s, c) -> DictSync.INSTANCE.fetchWords(c))) {
            LearnedWord w = (LearnedWord) o;
            if (w.count >= 2 || w.isManual) out.add(w.keySeq + " " + w.word + " " + w.count + (w.isManual ? " manual" : ""));
        }
        Collections.sort(out);
        return out.toString();
    }

    /** Starts the keyboard as a device does and empties the user dictionary it opened. */
    static Host start() {
        Host h = new Host();
        Host.idleUntil(() -> DictSync.dictDb != null && DictSync.session != null);
        h.ime.onFinishInput();
        clear();
        return h;
    }

    @After
    public void clearAfter() {
        clear();
    }

    static void clear() {
        run((s, c) -> DictSync.INSTANCE.resetOverlay(c));
    }

    @Before
    public void open() {
        h = start();
        h.open(InputType.TYPE_CLASS_TEXT);
    }

    @Test
    public void picksAreLearnedAtTheSecondAndComeFirst() {
        h.type("ta");
        assertEquals("best: 他 | words: [他, 她]", h.strip());
        h.type("2");
        assertEquals("[]", words());
        h.type("ta");
        assertEquals("best: 他 | words: [他, 她]", h.strip());
        h.type("2");
        assertEquals("[ta 她 2]", words());
        h.type("ta");
        assertEquals("best: 她 | words: [她, 他]", h.strip());
        h.type(" ");
        assertEquals("她她她", h.text());
    }

    @Test
    public void correctionsInTheFieldAreLearned() {
        for (int i = 1; i <= 2; i++) {
            h.type("ta ");
            assertEquals("他", h.text());
            h.field.setText("她");
            h.ime.onUpdateSelection(1, 1, 1, 1, -1, -1);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            h.ime.onFinishInput();
            assertEquals(i == 1 ? "[]" : "[ta 她 2]", words());
            h.open(InputType.TYPE_CLASS_TEXT);
        }
        h.type("ta");
        assertEquals("best: 她 | words: [她, 他]", h.strip());
    }

    @Test
    public void syncMergesTheCloudCopyKeepingTheHigherCount() {
        SettingsStore store = new SettingsStore(h.ime);
        // Without a licence key the sync stops at its first check; opening a field started no daily sync.
        assertEquals("登录后才能同步。", run((s, c) -> DictSync.INSTANCE.doSync(store, c)));
        assertEquals(0L, store.prefs.getLong("dict_sync_at", 0L));
        // Behind the checks: the upload holds learned words only (count >= 2).
        h.type("ta1ta1wo1");
        Pair local = (Pair) run((s, c) -> DictSync.INSTANCE.runOnDictThread(new ResultMapper(0), c));
        UserWord up = (UserWord) ((List<?>) local.getFirst()).get(0);
        assertEquals("1 ta 他 2", ((List<?>) local.getFirst()).size() + " " + up.keySeq + " " + up.word + " " + up.frequency);
        // The merge keeps the higher count of each word; words it newly learned go to the overlay.
        List<UserWord> cloud = Arrays.asList(new UserWord(1, 5L, "ta", "他"), new UserWord(5, 5L, "ta", "她"), new UserWord(1, 5L, "ni", "你"));
        ApiResult.ValueResult got = new ApiResult.ValueResult(new Pair(cloud, Collections.emptyList()));
        List<?> learned = (List<?>) run((s, c) -> DictSync.INSTANCE.runOnDictThread(new DeferredAction(0, got), c));
        assertEquals("[ta 他 2, ta 她 5]", words());
        assertEquals(1, learned.size());
        DictSync.INSTANCE.getOverlayState().applyUpdate((WordEntry) learned.get(0));
        h.type("ta");
        assertEquals("best: 她 | words: [她, 他]", h.strip());
    }
}
