/*
 * Keeps a per-user SQLite store of learned key-sequence/word pairs for an input method, plus
 * correction pairs, pending out-of-vocabulary counts, a capped event log and a set of manually
 * added words. Each learning call goes through upsertCount, which raises the stored count and
 * rewrites boost as ln(count + 1), then passes the new count to toScoredWord, which returns an
 * entry only once the count reaches 2. The read paths (dictionary, exportAll, candidates) apply
 * the same count >= 2 rule, so a pair seen once is stored but stays invisible. Writers lock on
 * this, the same monitor upsertCount holds, so each read-then-write of a count runs without
 * interleaving.
 */
package app.draw;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.ime.Backend;
import app.ime.BoostTable;
import app.ime.CandidateList;
import app.ime.Correction;
import app.ime.LearnedWord;
import app.ime.SentencePair;
import app.ime.UserWord;
import app.ime.WordEntry;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WordLearningDatabase extends SQLiteOpenHelper implements Backend {

    public WordLearningDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns the stored count for the exact pair, or 0 when no row exists; the cursor is closed
     * on the normal path and also when reading throws.
     */
    public static int queryCount(SQLiteDatabase db, String keySeq, String word) {
        int i;
        Cursor c = db.rawQuery("SELECT count FROM words WHERE key_seq = ? AND word = ?", new String[]{keySeq, word});
        try {
            if (c.moveToFirst()) {
                i = c.getInt(0);
            } else {
                i = 0;
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(c, th);
            }
        }
        CloseableKt.closeFinally(c, null);
        return i;
    }

    /**
     * Applies the visibility threshold: count 1 gives null, count 2 gives score ln 3 ≈ 1.099, and
     * count 3 gives ln 4 ≈ 1.386.
     */
    public static WordEntry toScoredWord(String keySeq, String word, int count) {
        if (count >= 2) {
            return new WordEntry(keySeq, word, Math.log(count + 1.0d));
        }
        return null;
    }

    /**
     * Uses a minimum of 1, so an unseen pair is stored with count 1 and returns null, and the next
     * call raises it to 2 and returns an entry. No outer block is needed because upsertCount takes
     * the lock itself.
     */
    @Override
    public final WordEntry lookupFallback(String keySeq, String word) {
        Intrinsics.checkNotNullParameter(keySeq, "keySeq");
        Intrinsics.checkNotNullParameter(word, "word");
        return toScoredWord(keySeq, word, upsertCount(keySeq, word, 1));
    }

    /**
     * A minimum of 2 makes the pair visible on its first call. The same lock also covers the
     * pending_oov increment, which starts at 1 and adds 1 on each repeat.
     */
    @Override
    public final WordEntry lookupPair(String keySeq, String word) {
        WordEntry validTuple;
        synchronized (this) {
            int count = upsertCount(keySeq, word, 2);
            getWritableDatabase().execSQL("INSERT INTO pending_oov (key_seq, word, count) VALUES (?, ?, 1) ON CONFLICT(key_seq, word) DO UPDATE SET count = count + 1", new String[]{keySeq, word});
            validTuple = toScoredWord(keySeq, word, count);
        }
        return validTuple;
    }

    /**
     * Also makes the pair visible at once, then records it in manual_words; INSERT OR IGNORE keeps
     * a single row per pair, and candidates reports that row as the manual flag.
     */
    @Override
    public final WordEntry lookupReverse(String keySeq, String word) {
        WordEntry scoredWord;
        Intrinsics.checkNotNullParameter(keySeq, "keySeq");
        Intrinsics.checkNotNullParameter(word, "word");
        synchronized (this) {
            scoredWord = toScoredWord(keySeq, word, upsertCount(keySeq, word, 2));
            getWritableDatabase().execSQL("INSERT OR IGNORE INTO manual_words (key_seq, word) VALUES (?, ?)", new String[]{keySeq, word});
        }
        return scoredWord;
    }

    /**
     * Appends one event row whose spans are cut to their first 40 characters, with created_at in
     * whole seconds since the epoch.
     */
    @Override
    public final void storeEntry(String kind, String appBundleId, String spanBefore, String spanAfter) {
        String str;
        ContentValues contentValues = new ContentValues();
        contentValues.put("kind", kind);
        contentValues.put("app_bundle_id", appBundleId);
        if (spanBefore != null) {
            str = StringsKt.take(spanBefore, 40);
        } else {
            str = null;
        }
        contentValues.put("span_before", str);
        contentValues.put("span_after", spanAfter != null ? StringsKt.take(spanAfter, 40) : null);
        contentValues.put("created_at", Long.valueOf(System.currentTimeMillis() / 1000));
        getWritableDatabase().insert("learning_events", null, contentValues);
        // Deleting ids up to MAX(id) - 2000 keeps at most the 2000 newest ids: with a highest id
        // of 2500, rows 1 to 500 go and 501 to 2500 remain.
        getWritableDatabase().execSQL("DELETE FROM learning_events WHERE id <= (SELECT MAX(id) FROM learning_events) - 2000");
    }

    /**
     * Removes the pair from the three tables keyed by key_seq and word; correction_pairs and
     * learning_events are keyed differently and are left alone.
     */
    @Override
    public final void deleteWord(String keySeq, String word) {
        Intrinsics.checkNotNullParameter(keySeq, "keySeq");
        Intrinsics.checkNotNullParameter(word, "word");
        synchronized (this) {
            getWritableDatabase().delete("words", "key_seq = ? AND word = ?", new String[]{keySeq, word});
            getWritableDatabase().delete("pending_oov", "key_seq = ? AND word = ?", new String[]{keySeq, word});
            getWritableDatabase().delete("manual_words", "key_seq = ? AND word = ?", new String[]{keySeq, word});
        }
    }

    /**
     * Empties all five tables under the lock. The table names come from the fixed list, so the
     * concatenated statement never carries outside input.
     */
    @Override
    public final void reset() {
        Iterator<String> it;
        synchronized (this) {
            SQLiteDatabase w = getWritableDatabase();
            it = CollectionsKt.listOf(new String[]{"words", "correction_pairs", "pending_oov", "learning_events", "manual_words"}).iterator();
            while (it.hasNext()) {
                w.execSQL("DELETE FROM " + it.next());
            }
            // A VACUUM failure is caught and handed to wrapFailure, after the deletions above have
            // already run.
            try {
                w.execSQL("VACUUM");
            } catch (Throwable th) {
                TextUtilsKt.wrapFailure(th);
            }
        }
    }

    /**
     * Groups visible rows into a map of key sequence to (word to boost), narrowing the stored REAL
     * to float. The composite primary key guarantees one boost per word within a key sequence.
     */
    @Override
    public final BoostTable dictionary() {
        HashMap m = new HashMap();
        Cursor c = getReadableDatabase().rawQuery("SELECT key_seq, word, boost FROM words WHERE count >= 2", null);
        try {
            while (c.moveToNext()) {
                String keySeq = c.getString(0);
                Map wm = (Map) m.get(keySeq);
                if (wm == null) {
                    wm = new HashMap();
                    m.put(keySeq, wm);
                }
                wm.put(c.getString(1), Float.valueOf((float) c.getDouble(2)));
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(c, th);
            }
        }
        CloseableKt.closeFinally(c, null);
        return new BoostTable(m);
    }

    /**
     * Merges imported words and corrections in one transaction and returns the words that this
     * merge made visible. A word with an empty key or word is skipped, and it is written only when
     * its imported frequency exceeds the stored count, with boost recomputed from that frequency.
     * For example, stored 1 and imported 3 writes the row and returns it with ln 4, while an
     * absent pair imported at 1 is written but not returned.
     */
    @Override // app.ime.Backend
    public final ArrayList<WordEntry> combineLists(List<UserWord> words, List<Correction> pairs) {
        Intrinsics.checkNotNullParameter(words, "words");
        Intrinsics.checkNotNullParameter(pairs, "pairs");
        synchronized (this) {
            SQLiteDatabase d = getWritableDatabase();
            ArrayList<WordEntry> newWords = new ArrayList<>();
            d.beginTransaction();
            try {
                for (UserWord userWord : words) {
                    if (userWord.keySeq.length() != 0 && userWord.word.length() != 0) {
                        int existing = queryCount(d, userWord.keySeq, userWord.word);
                        if (userWord.frequency > existing) {
                            // On conflict, last_used takes the later of the stored and imported
                            // timestamps rather than the imported one.
                            d.execSQL("INSERT INTO words (key_seq, word, boost, count, last_used) VALUES (?, ?, ?, ?, ?)\n                    ON CONFLICT(key_seq, word) DO UPDATE SET boost = excluded.boost, count = excluded.count,\n                    last_used = MAX(last_used, excluded.last_used)", new Object[]{userWord.keySeq, userWord.word, Double.valueOf(Math.log((double) (userWord.frequency + 1))), Integer.valueOf(userWord.frequency), Long.valueOf(userWord.timestamp)});
                            if (existing < 2 && userWord.frequency >= 2) {
                                newWords.add(new WordEntry(userWord.keySeq, userWord.word, Math.log((double) (userWord.frequency + 1))));
                            }
                        }
                    }
                }
                for (Correction pair : pairs) {
                    if (pair.wrong.length() != 0 && pair.right.length() != 0) {
                        // The correction's original goes into context_pinyin and its position into
                        // count; on conflict the larger count is kept, so re-importing the same
                        // data changes nothing.
                        d.execSQL("INSERT INTO correction_pairs (context_pinyin, wrong, right, count) VALUES (?, ?, ?, ?)\n                    ON CONFLICT(context_pinyin, wrong, right) DO UPDATE SET count = MAX(count, excluded.count)", new Object[]{pair.original, pair.wrong, pair.right, Integer.valueOf(pair.position)});
                    }
                }
                d.setTransactionSuccessful();
                // Returning inside try still runs endTransaction; having been marked successful,
                // it commits, and an exception before that point rolls everything back.
                return newWords;
            } finally {
                d.endTransaction();
            }
        }
    }

    @Override // app.ime.Backend
    public final Pair exportAll() {
        SQLiteDatabase d = getReadableDatabase();
        Cursor c = d.rawQuery("SELECT key_seq, word, count, last_used FROM words WHERE count >= 2", null);
        ArrayList words;
        try {
            words = new ArrayList();
            while (c.moveToNext()) {
                String string = c.getString(0);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                String string1 = c.getString(1);
                Intrinsics.checkNotNullExpressionValue(string1, "getString(...)");
                words.add(new UserWord(c.getInt(2), c.getLong(3), string, string1));
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(c, th);
            }
        }
        CloseableKt.closeFinally(c, null);
        Cursor c2 = d.rawQuery("SELECT context_pinyin, wrong, right, count FROM correction_pairs", null);
        ArrayList pairs;
        try {
            pairs = new ArrayList();
            while (c2.moveToNext()) {
                String string2 = c2.getString(0);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                String string3 = c2.getString(1);
                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                String string4 = c2.getString(2);
                Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                pairs.add(new Correction(c2.getInt(3), string2, string3, string4));
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(c2, th);
            }
        }
        CloseableKt.closeFinally(c2, null);
        return new Pair(words, pairs);
    }

    /**
     * New count = max(stored + 1, minCount): an absent pair with minimum 2 gets max(1, 2) = 2, and
     * a stored 5 gets 6. The row is written whole, replacing boost with ln(newCount + 1) and
     * last_used with the current time in seconds. Being synchronized, the read and the write
     * cannot interleave with another writer, and the nested synchronized(this) blocks in callers
     * re-enter the same lock.
     */
    public final synchronized int upsertCount(final String keySeq, String word, int minCount) {
        SQLiteDatabase d = getWritableDatabase();
        Intrinsics.checkNotNull(d);
        int newCount = Math.max(queryCount(d, keySeq, word) + 1, minCount);
        d.execSQL("INSERT INTO words (key_seq, word, count, boost, last_used) VALUES (?, ?, ?, ?, ?)\n            ON CONFLICT(key_seq, word) DO UPDATE SET count = excluded.count, boost = excluded.boost, last_used = excluded.last_used", new Object[]{keySeq, word, Integer.valueOf(newCount), Double.valueOf(Math.log((double) (newCount + 1))), Long.valueOf(System.currentTimeMillis() / 1000)});
        return newCount;
    }

    @Override
    public final ArrayList<LearnedWord> candidates() {
        // Lists visible words newest first; EXISTS yields 1 or 0 per row, which becomes the manual
        // flag.
        Cursor c = getReadableDatabase().rawQuery("SELECT w.key_seq, w.word, w.count, w.last_used,\n                EXISTS(SELECT 1 FROM manual_words m WHERE m.key_seq = w.key_seq AND m.word = w.word)\n            FROM words w WHERE w.count >= 2 ORDER BY w.last_used DESC", null);
        ArrayList<LearnedWord> learned;
        try {
            learned = new ArrayList<>();
            while (c.moveToNext()) {
                String keySeq = c.getString(0);
                Intrinsics.checkNotNullExpressionValue(keySeq, "getString(...)");
                String word = c.getString(1);
                Intrinsics.checkNotNullExpressionValue(word, "getString(...)");
                learned.add(new LearnedWord(keySeq, word, c.getInt(2), c.getLong(3), c.getInt(4) != 0));
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(c, th);
            }
        }
        CloseableKt.closeFinally(c, null);
        return learned;
    }

    /**
     * Counts (prompt, engineBest) with minimum 1 and bumps a correction pair whose context is the
     * candidates joined by spaces, with pinyin as the wrong side and engineBest as the right side.
     * The limit of -1 leaves the joined text untruncated.
     */
    @Override
    public final WordEntry buildFromQuery(CandidateList c) {
        WordEntry scoredWord;
        Intrinsics.checkNotNullParameter(c, "c");
        synchronized (this) {
            int count = upsertCount(c.prompt, c.engineBest, 1);
            getWritableDatabase().execSQL("INSERT INTO correction_pairs (context_pinyin, wrong, right, count) VALUES (?, ?, ?, 1)\n            ON CONFLICT(context_pinyin, wrong, right) DO UPDATE SET count = count + 1", new String[]{CollectionsKt.joinToString(c.candidates, " ", "", "", -1, "...", null), c.pinyin, c.engineBest});
            scoredWord = toScoredWord(c.prompt, c.engineBest, count);
        }
        return scoredWord;
    }

    /**
     * Counts the rewrite under the original sentence as its key with minimum 1, and bumps the same
     * pair in pending_oov under the same lock.
     */
    @Override
    public final WordEntry buildFromTemplate(SentencePair sentencePair) {
        WordEntry extracted;
        synchronized (this) {
            int count = upsertCount(sentencePair.original, sentencePair.rewrite, 1);
            getWritableDatabase().execSQL("INSERT INTO pending_oov (key_seq, word, count) VALUES (?, ?, 1) ON CONFLICT(key_seq, word) DO UPDATE SET count = count + 1", new String[]{sentencePair.original, sentencePair.rewrite});
            extracted = toScoredWord(sentencePair.original, sentencePair.rewrite, count);
        }
        return extracted;
    }

    /**
     * The composite primary keys are the conflict targets that the ON CONFLICT upserts elsewhere
     * rely on; SQLite rejects an upsert whose target matches no unique key.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE IF NOT EXISTS words (\n            key_seq TEXT NOT NULL, word TEXT NOT NULL,\n            boost REAL NOT NULL DEFAULT 0, count INTEGER NOT NULL DEFAULT 0,\n            last_used INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (key_seq, word))");
        db.execSQL("CREATE TABLE IF NOT EXISTS correction_pairs (\n            context_pinyin TEXT NOT NULL, wrong TEXT NOT NULL, right TEXT NOT NULL,\n            count INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (context_pinyin, wrong, right))");
        db.execSQL("CREATE TABLE IF NOT EXISTS pending_oov (\n            key_seq TEXT NOT NULL, word TEXT NOT NULL, count INTEGER NOT NULL DEFAULT 0,\n            PRIMARY KEY (key_seq, word))");
        db.execSQL("CREATE TABLE IF NOT EXISTS learning_events (\n            id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, app_bundle_id TEXT,\n            span_before TEXT, span_after TEXT, created_at INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS manual_words (\n            key_seq TEXT NOT NULL, word TEXT NOT NULL, PRIMARY KEY (key_seq, word))");
    }

    /**
     * Databases older than version 2 lack manual_words, so only that table is added; IF NOT EXISTS
     * makes a repeat run harmless.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS manual_words (\n            key_seq TEXT NOT NULL, word TEXT NOT NULL, PRIMARY KEY (key_seq, word))");
        }
    }
}
