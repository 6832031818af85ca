/*
 * Builds the input method's dictionaries in the background and hands them to waiting callers; two
 * small UI timer jobs share the class by tag. Tag 0 parses the English word list and memory-maps
 * the lexicon, bigram and readings files, checking their headers and bounds. It then builds the
 * segmenter with a fixed configuration, warms it up, publishes a ClientDependencies to
 * LexiconHolder and runs every queued callback. Format errors throw IllegalArgumentException or
 * IllegalStateException, which leave run unchecked, so the instance is never published.
 */
package app.draw;

import android.content.Context;

import app.ime.BinaryDictionary;
import app.ime.BoostTable;
import app.ime.Config;
import app.ime.PinyinLookup;
import app.ime.EnglishSpeller;
import app.ime.KeysSegment;
import app.ime.Lexicon;
import app.ime.PinyinDataHolder;
import app.ime.PinyinSegmenter;
import app.ime.PinyinTables;
import app.ime.PunctuationTables;
import app.ime.Tagged;
import app.ime.TypoCorrector;
import app.ime.task.ClickRegion;
import app.ime.task.StripView;
import app.ime.task.VoiceRecorder;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ByteStreamsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

/** Runs one of three jobs by tag: 0 loads the dictionaries, 1 fires a pending long press, others fire the voice timeout. */
public final class LexiconLoadTask implements Runnable {
    public final int tag;
    public final Object payload;

    public LexiconLoadTask(int tag, Object payload) {
        this.tag = tag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            switch (this.tag) {
                case 0: {
                    // The payload is the application context handed over by
                    // LexiconHolder.whenReady.
                    Context context = (Context) this.payload;
                    LexiconHolder lexiconHolder = LexiconHolder.INSTANCE;
                    Intrinsics.checkNotNull(context);
                    PinyinTables pinyinTables = (PinyinTables) PinyinDataHolder.pinyinData.getValue();
                    PinyinLookup emptyLexicon = PinyinLookup.DEFAULT;
                    // The whole word list is read into memory as UTF-8. closeFinally closes the
                    // stream whether reading succeeds or throws.
                    InputStream stream = context.getAssets().open("english_words.tsv");
                    String text;
                    try {
                        Intrinsics.checkNotNull(stream);
                        byte[] bytes = ByteStreamsKt.readBytes(stream);
                        Charset charset = Charsets.UTF_8;
                        text = new String(bytes, charset);
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } finally {
                            CloseableKt.closeFinally(stream, e);
                        }
                    }
                    CloseableKt.closeFinally(stream, null);
                    HashMap entries = new HashMap<>(60000);
                    HashMap frequencies = new HashMap<>(60000);
                    int lineNumber = 0;
                    // lineNumber counts every line, including blank and comment lines, so an error
                    // message names the actual line of the file.
                    for (String line : (List<String>) StringsKt.split(text, new char[]{'\n'}, false, 0)) {
                        lineNumber++;
                        // A trailing newline produces a final empty element from split, and this
                        // check skips it.
                        if (line.length() == 0 || StringsKt.startsWith(line, "#", false)) {
                            continue;
                        }
                        List columns = StringsKt.split(line, new char[]{'\t'}, false, 0);
                        // Each data line needs at least two tab-separated columns, with a
                        // non-empty word and a non-empty second column. Otherwise loading aborts.
                        if (columns.size() < 2) {
                            String message = ("malformed english line " + lineNumber).toString();
                            throw new IllegalArgumentException(message);
                        }
                        String word = (String) columns.get(0);
                        String secondColumn = (String) columns.get(1);
                        if (word.length() <= 0 || secondColumn.length() <= 0) {
                            String message = ("malformed english line " + lineNumber).toString();
                            throw new IllegalArgumentException(message);
                        }
                        // A repeated word keeps the second column of its last occurrence.
                        entries.put(word, secondColumn);
                        // The fourth column holds an optional frequency, and the third column is
                        // not read here. A fourth column that is present but not numeric aborts
                        // loading with IllegalStateException, unlike the IllegalArgumentException
                        // thrown for missing columns.
                        if (columns.size() >= 4) {
                            String frequencyText = (String) columns.get(3);
                            Intrinsics.checkNotNullParameter(frequencyText, "<this>");
                            Double frequency;
                            try {
                                if (StringsKt.toDoubleOrNull(frequencyText) != null) {
                                    frequency = Double.parseDouble(frequencyText);
                                } else {
                                    frequency = null;
                                }
                            } catch (NumberFormatException e) {
                                frequency = null;
                            }
                            if (frequency == null) {
                                String message = ("malformed english line " + lineNumber).toString();
                                throw new IllegalStateException(message);
                            }
                            frequencies.put(word, frequency);
                        }
                    }
                    PinyinLookup english = new PinyinLookup(entries, frequencies);
                    // lexicon.bin is mapped and passed to Lexicon together with the shared pinyin
                    // tables.
                    MappedByteBuffer lexiconBuffer = LexiconHolder.mapAsset(context, "lexicon.bin");
                    Lexicon lexicon = new Lexicon(lexiconBuffer, pinyinTables);
                    int noId = BinaryDictionary.NONE;
                    // Bigram file: 24-byte header, length-prefixed words, row offsets, targets, then 16-bit scores.
                    ByteBuffer bigram = LexiconHolder.mapAsset(context, "bigram.bin").duplicate().order(ByteOrder.LITTLE_ENDIAN);
                    // The full 24-byte header must fit before any header field is read.
                    if (bigram.limit() < 24) {
                        throw new IllegalArgumentException("bigram truncated");
                    }
                    // The first four bytes must equal fixed magic values, and the 16-bit version
                    // at offset 4 must be 1.
                    if (bigram.get(0) != 84 || bigram.get(1) != 70 || bigram.get(2) != 88 || bigram.get(3) != 80) {
                        throw new IllegalArgumentException("bigram bad magic");
                    }
                    if (bigram.getShort(4) != 1) {
                        throw new IllegalArgumentException("bigram unsupported version");
                    }
                    // The word count is at offset 8 and the pair count at offset 12.
                    int wordCount = bigram.getInt(8);
                    int pairCount = bigram.getInt(12);
                    bigram.getLong(16);
                    int[] wordOffsets = new int[wordCount];
                    int rowsOffset = 24;
                    // Walks the word records. Each record is one unsigned length byte followed by
                    // that many bytes, so a 5-byte word takes 6 bytes. wordOffsets keeps each
                    // record's start, and rowsOffset ends just past the last record, where the row
                    // table begins.
                    for (int index = 0; index < wordCount; index++) {
                        wordOffsets[index] = rowsOffset;
                        rowsOffset += (bigram.get(rowsOffset) & 0xff) + 1;
                    }
                    // The row table has wordCount + 1 four-byte entries. It is followed by
                    // pairCount four-byte targets and then pairCount two-byte scores. Example: 100
                    // words ending at byte 900 put the targets at 900 + 404 = 1304. With 50 pairs
                    // the scores start at 1504, so the file must be at least 1604 bytes long.
                    int targetsOffset = (wordCount + 1) * 4 + rowsOffset;
                    int scoresOffset = pairCount * 4 + targetsOffset;
                    if (pairCount * 2 + scoresOffset > bigram.limit()) {
                        throw new IllegalArgumentException("bigram truncated");
                    }
                    // The first row entry must be 0 and the entry at index wordCount must equal
                    // the header's pair count, so the row table is consistent with the number of
                    // targets.
                    if (bigram.getInt(rowsOffset) != 0 || bigram.getInt(wordCount * 4 + rowsOffset) != pairCount) {
                        throw new IllegalArgumentException("bigram malformed rows");
                    }
                    // BinaryDictionary receives the little-endian buffer, each word's record
                    // offset and the three section offsets computed above.
                    BinaryDictionary bigramModel = new BinaryDictionary(bigram, wordOffsets, rowsOffset, targetsOffset, scoresOffset);
                    // Readings file: a count at offset 6, then from offset 12 entries of a key and its length-prefixed readings.
                    ByteBuffer readings = LexiconHolder.mapAsset(context, "readings.bin").duplicate().order(ByteOrder.LITTLE_ENDIAN);
                    // Bytes 0 and 3 must hold fixed values, and the version at offset 4 must be 1.
                    // The entry count comes from offset 6.
                    if (readings.get(0) != 84 || readings.get(3) != 82) {
                        throw new IllegalArgumentException("readings bad magic");
                    }
                    if (readings.getShort(4) != 1) {
                        throw new IllegalArgumentException("readings unsupported version");
                    }
                    int entryCount = readings.getInt(6);
                    HashMap readingMap = new HashMap<>(entryCount * 2);
                    int position = 12;
                    // Each entry is a length-prefixed UTF-8 key, then a count byte, then that many
                    // length-prefixed UTF-8 readings. Every length and count byte is unsigned, so
                    // each ranges from 0 to 255. position always points at the next unread byte.
                    for (int entry = 0; entry < entryCount; entry++) {
                        int keyLength = readings.get(position) & 0xff;
                        int keyStart = position + 1;
                        byte[] keyBytes = new byte[keyLength];
                        for (int index = 0; index < keyLength; index++) {
                            keyBytes[index] = readings.get(keyStart + index);
                        }
                        int afterKey = keyStart + keyLength;
                        Charset keyCharset = Charsets.UTF_8;
                        // Only the key's first code point becomes the map key. If the key bytes
                        // yield no code points, first() throws and loading aborts.
                        String key = (String) CollectionsKt.first(TextUtilsKt.toCodePointStrings(new String(keyBytes, keyCharset)));
                        int valueCount = readings.get(afterKey) & 0xff;
                        ArrayList values = new ArrayList<>(valueCount);
                        position = afterKey + 1;
                        for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
                            int valueLength = readings.get(position) & 0xff;
                            int valueStart = position + 1;
                            byte[] valueBytes = new byte[valueLength];
                            for (int index = 0; index < valueLength; index++) {
                                valueBytes[index] = readings.get(valueStart + index);
                            }
                            position = valueStart + valueLength;
                            Charset valueCharset = Charsets.UTF_8;
                            values.add(new String(valueBytes, valueCharset));
                        }
                        // A later entry with the same first character replaces the earlier one.
                        readingMap.put(key, values);
                    }
                    Tagged readingTable = new Tagged(readingMap);
                    LinkedHashSet clauseBoundary = PunctuationTables.punctuationChars;
                    Intrinsics.checkNotNullParameter(clauseBoundary, "clauseBoundary");
                    // Fixed segmenter settings for beam search, candidate limits and word lengths.
                    // The separators take the punctuation character set.
                    Config config = new Config();
                    config.lengthWeight = 0.0;
                    config.bigramWeight = 1.0;
                    config.perWordPenalty = -1.0;
                    config.beamWidth = 8;
                    config.fallbackWeight = -4.0;
                    config.minSyllables = 2;
                    config.maxCandidates = 20;
                    config.maxAbbrevLength = 3;
                    config.maxWordLength = 8;
                    config.lookahead = 4;
                    config.singleCharAlternative = true;
                    config.minFrequency = 1;
                    config.separators = clauseBoundary;
                    // The segmenter combines the lexicon, pinyin tables, bigram model, this config
                    // and the English word lookup.
                    PinyinSegmenter segmenter = new PinyinSegmenter(lexicon, pinyinTables, bigramModel, config, english);
                    BoostTable overlay = BoostTable.defaultInstance;
                    Intrinsics.checkNotNullParameter(overlay, "overlay");
                    // Warm-up run so the first real lookup is fast.
                    segmenter.convert(CollectionsKt.listOf(new KeysSegment("")), overlay, 0);
                    Tagged codeTable = new Tagged(pinyinTables);
                    EnglishSpeller englishMatcher = new EnglishSpeller(english);
                    TypoCorrector corrector = new TypoCorrector(readingTable, codeTable);
                    // Bundles everything callers receive. The reading and code tables go both into
                    // the corrector and directly into the bundle.
                    final ClientDependencies deps = new ClientDependencies(corrector, segmenter, englishMatcher, lexicon, readingTable, codeTable);
                    ArrayList callbacks;
                    // Publishing and draining happen under the lock that whenReady holds. A
                    // concurrent caller therefore either sees the instance or has already been
                    // queued and is copied here.
                    synchronized (LexiconHolder.INSTANCE) {
                        LexiconHolder.instance = deps;
                        ArrayList pending = LexiconHolder.pending;
                        callbacks = new ArrayList<>(pending);
                        pending.clear();
                    }
                    // Callbacks run on the loader thread outside the lock, so a slow callback does
                    // not block whenReady. A callback that calls whenReady again gets its own
                    // callback run immediately.
                    for (Function1 callback : (ArrayList<Function1>) callbacks) {
                        callback.invoke(deps);
                    }
                    return;
                }
                case 1: {
                    // Fires a pending long press. Nothing happens unless a region is pressed and
                    // that region has a long-click action. When it does, moved is set and haptic
                    // feedback is given before the action runs.
                    StripView stripView = (StripView) this.payload;
                    ClickRegion clickRegion = stripView.pressed;
                    Function0 actionCallable = clickRegion != null ? clickRegion.onLongClick : null;
                    if (actionCallable != null) {
                        stripView.moved = true;
                        stripView.performHapticFeedback(0);
                        actionCallable.invoke();
                        return;
                    }
                    return;
                }
                default: {
                    ((VoiceRecorder) this.payload).config.invoke();
                    return;
                }
            }
        } catch (Throwable undeclared) {
            // Asset access can throw checked IOException, which run cannot declare. Routing every
            // throwable through rethrow lets it leave unchanged.
            throw rethrow(undeclared);
        }
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as-is. The RuntimeException
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
