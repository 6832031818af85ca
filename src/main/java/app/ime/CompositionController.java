/*
 * Turns key events into an input-method composition. Key presses build an ordered list of pinyin
 * and English tokens. Each change reconverts the whole list through the segmenter into a
 * CandidateView and a CandidateBarModel, which are shown as pre-edit text and on the candidate
 * bar. Lookahead requests are then started or cancelled. Commit paths send text to the host
 * service and end in resetSession, which clears tokens, userEdits, lastResult and candidateState
 * and bumps revision. Because selection and commit code reads lastResult and candidateState,
 * updateCandidates must run after every token change before those are used. When the owner has
 * learning enabled, commits also launch background cache and suggestion writers.
 */
package app.ime;

import android.os.SystemClock;
import android.view.inputmethod.InputConnection;

import app.draw.DictSync;
import app.draw.TextUtilsKt;
import app.ime.task.CommitCacheUpdater;
import app.ime.task.IdleState;
import app.ime.task.KeyboardView;
import app.ime.task.ModelState;
import app.ime.task.StripView;
import app.ime.task.SuggestionWriter;
import com.telrira.typofree.ime.TypoFreeIME;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * Holds the state of one composition session and is driven through onKeyEvent or handleCharKey.
 * The fields context, debouncer, debounce, inputHost and imeOwner are never assigned here and are
 * null-checked at each use, so key tracking still works while they are unset.
 */
public final class CompositionController {

    // ── State ───────────────────────────────────────────────────────────────

    public final PinyinSegmenter engine;
    /**
     * Supplies respell for closed English tokens. Through its lexicon field it also supplies the
     * sorted key bytes and the key-to-spelling map that decide where a capitalized word ends.
     */
    public final EnglishSpeller lexicon;
    /**
     * Cast to the host service at each use, to show the language switch and the candidate bar.
     * resetSession also reads its candidate and keyboard views.
     */
    public final Marker renderer;
    /**
     * Maps a clause index (Integer) to the text the user chose for that clause. buildCandidateText
     * renders it, updateCandidates prunes it after each conversion, and commitCurrent turns it
     * into learned corrections.
     */
    public final HashMap userEdits = new HashMap();
    /**
     * Holds ChineseResult and EnglishResult tokens in typing order; an empty list means nothing is
     * composing. Every change is followed by updateCandidates or resetSession, so lastResult keeps
     * matching it.
     */
    public final ArrayList tokens = new ArrayList();
    // Words picked from the base or user dictionaries, handed on when the session resets
    public final ArrayList pendingEdits = new ArrayList();
    /**
     * Raised by one for each lookahead that requestSuggestions prepares, so every Snapshot carries
     * a new id.
     */
    public long sequence;
    /**
     * Id of the lookahead still awaited. It is set together with sequence and cleared by
     * cancelPendingTasks.
     */
    public Long pendingSeq;
    /**
     * Bumped by resetSession and by a partial commit in selectCandidate, and copied into each
     * Snapshot, so a request records the session count it was made in.
     */
    public long revision;
    /**
     * Latest engine conversion of tokens, written only by updateCandidates and nulled by
     * resetSession. The commit and selection methods read it, and they return or fall back to the
     * raw keys while it is null.
     */
    public CandidateView lastResult;
    public ImeEngine context;
    /**
     * Candidate bar model built by updateCandidates and replaced by moveSelection on a page
     * change. selectCandidate and moveSelection return at once while it is null.
     */
    public CandidateBarModel candidateState;
    public Marker inputHost;
    public Tagged imeOwner;
    public Debouncer debouncer;
    public DebounceController debounce;
    /**
     * Minimum selectionEnd for a lookahead to start and for the first slot to show Computing. At
     * 1, any selectionEnd of 1 or more qualifies.
     */
    public final int minCandidateLength = 1;
    /**
     * Invoked for a fresh BoostTable on each conversion and each lookahead Snapshot.
     */
    public Function0 boostProvider = new PinyinDataProvider(1);
    /**
     * Must return a Boolean when invoked. The polish slot is active only when this is true,
     * debounce is non-null and selectionEnd is at least 6.
     */
    public Function0 polishEnabled = new PinyinDataProvider(2);
    /**
     * Must return a Boolean when invoked. The completion slot is active only when this is true,
     * debouncer is non-null and selectionEnd is at least 4.
     */
    public Function0 completionEnabled = new PinyinDataProvider(2);

    // The last token is a raw English token still being typed
    public boolean rawComposing;

    // Smart quotes: each kind starts open, then alternates close/open
    public final QuoteState quoteState;

    /** Whether [ and ] page through the candidates while composing. */
    public final boolean allowBrackets = true;

    // Last committed character
    public Character lastChar;
    // A '.' or ':' that backspace just removed
    public Character prevChar;

    // Shift-tap detector state
    public int lastMetaState;
    /**
     * Set when shift goes down with no other modifier, and cleared by any key press or other
     * modifier change. Only a press and release with nothing in between counts as a tap.
     */
    public boolean shiftPending;
    // Toggled by a lone shift tap
    public boolean englishMode;

    // ── Construction ────────────────────────────────────────────────────────

    public CompositionController(PinyinSegmenter engine, EnglishSpeller lexicon, Marker renderer) {
        this.engine = engine;
        this.lexicon = lexicon;
        this.renderer = renderer;
        // Both quote kinds start open, so the first " or ' typed becomes an opening curly mark.
        QuoteState quotes = new QuoteState();
        quotes.doubleOpen = true;
        quotes.singleOpen = true;
        this.quoteState = quotes;
    }

    // ── Key handling ────────────────────────────────────────────────────────

    /** Handle a key event. Returns {@code true} if the event was consumed. */
    public final boolean onKeyEvent(KeyInput event) {
        // consumed starts true and is cleared by each path that lets the key reach the editor.
        // result stays false for the modifier-change and ordinal 2 branches, so those always
        // report the event as not consumed.
        boolean consumed = true;
        int ordinal = event.kind.ordinal();
        // Set by the capitalized-word test below to the number of leading characters to keep as
        // English; stays null when the typed letter should join the English token.
        Integer wordLength = null;
        int modifiers = event.modifiers;
        boolean result = false;
        // Ordinal 0 carries key presses and ordinal 1 modifier changes. Ordinal 2 commits any
        // composition and forgets both tracked characters. Any other ordinal throws.
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw new NoWhenBranchMatchedException();
                }
                if (isComposing()) {
                    commitInput();
                }
                lastChar = null;
                prevChar = null;
            } else {
                // Modifier change: a lone shift tap toggles the language
                int meta = modifiers & ~0x20;
                try {
                    if (meta == 1 && lastMetaState == 0) {
                        shiftPending = true;
                    } else if (meta == 0) {
                        if (shiftPending) {
                            // While composing, a tap commits the typed keys unconverted and leaves
                            // the language unchanged.
                            if (isComposing()) {
                                commitText(rawText());
                            } else {
                                boolean wasEnglish = englishMode;
                                englishMode = !wasEnglish;
                                Language language = !wasEnglish ? Language.ENGLISH : Language.CHINESE;
                                ((TypoFreeIME) renderer).showLanguage(language);
                            }
                        }
                        shiftPending = false;
                    } else {
                        shiftPending = false;
                    }
                } finally {
                    // The finally block keeps lastMetaState current even if a commit or the
                    // language display throws.
                    lastMetaState = meta;
                }
            }
        } else {
            // Any key press cancels a pending shift tap, so releasing shift after shift+letter
            // never toggles the language.
            shiftPending = false;
            // Modifier 8 lets the key pass through untouched
            boolean commandHeld = event.hasModifier(8);
            SpecialKey key = event.special;
            handled: {
                // With modifier bit 8, any composition is committed first so the key acts on
                // settled text, and the key is then passed on unconsumed.
                if (commandHeld) {
                    if (isComposing()) {
                        commitInput();
                    }
                    consumed = false;
                } else if (!englishMode || isComposing()) {
                    QuoteState quotes = quoteState;
                    fallback: {
                        if (key != null) {
                            switch (key) {
                                case SPACE:
                                    // Space with bit 2 or 4 commits any composition and is passed
                                    // on. A plain space with nothing composed is passed on as
                                    // well.
                                    if (!event.hasModifier(2) && !event.hasModifier(4)) {
                                        // Clearing rawComposing before updateCandidates makes the
                                        // last English token go through lexicon.respell, not
                                        // be shown raw, before it is committed.
                                        if (rawComposing) {
                                            rawComposing = false;
                                            updateCandidates();
                                            commitCurrent();
                                            break handled;
                                        }
                                        if (isComposing()) {
                                            commitCurrent();
                                            break handled;
                                        }
                                    } else if (isComposing()) {
                                        commitInput();
                                    }
                                    consumed = false;
                                    break handled;
                                case RETURN:
                                    // Return commits the keys exactly as typed, not their
                                    // conversion.
                                    if (isComposing()) {
                                        commitText(rawText());
                                        break handled;
                                    }
                                    break fallback;
                                case DELETE:
                                    if (isComposing()) {
                                        deleteLast();
                                        break handled;
                                    }
                                    break fallback;
                                case ESCAPE:
                                    if (isComposing()) {
                                        if (!isComposing()) {
                                            break handled;
                                        }
                                        // trackQuotes gets the whole raw text before resetSession
                                        // drops the tokens, just as deleteLast passes each key it
                                        // removes.
                                        quotes.trackQuotes(rawText());
                                        Marker host = inputHost;
                                        if (host != null) {
                                            ((TypoFreeIME) host).finishComposing();
                                        }
                                        resetSession();
                                        break handled;
                                    }
                                    break fallback;
                                case DOWN:
                                    // Bits 2, 4 and 8 (mask 0xe) must be clear. Otherwise the
                                    // arrow leaves the switch and continues through the checks
                                    // below, ending in the commit at the end.
                                    if (isComposing() && (modifiers & 0xe) == 0) {
                                        moveSelection(1);
                                        break handled;
                                    }
                                    break;
                                case UP:
                                    if (isComposing() && (modifiers & 0xe) == 0) {
                                        moveSelection(-1);
                                        break handled;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        boolean composing = isComposing();
                        String unmodified = event.charactersIgnoringModifiers;
                        // - and [ page back, = and ] page forward
                        if (composing && isUnmodified(event)) {
                            Integer offset = null;
                            // Paging ignores the key when shift is held. Example: while composing,
                            // '=' asks for the next page and '-' for the previous one, and
                            // moveSelection clamps the result.
                            if (!event.hasModifier(1) && unmodified != null) {
                                switch (unmodified) {
                                    case "-":
                                        offset = -1;
                                        break;
                                    case "=":
                                        offset = 1;
                                        break;
                                    case "[":
                                        if (allowBrackets) {
                                            offset = -1;
                                        }
                                        break;
                                    case "]":
                                        if (allowBrackets) {
                                            offset = 1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (offset != null) {
                                moveSelection(offset);
                                break handled;
                            }
                        }

                        // Raw English composing: digits belong to the token
                        if (rawComposing && isUnmodified(event)) {
                            // This runs before the candidate-digit check, so inside a raw English
                            // token "3" turns "Mp" into "Mp3" instead of picking a candidate.
                            Character typed = getNonShiftChar(event);
                            if (typed != null && '0' <= typed && typed <= '9') {
                                appendRawChar(typed);
                                break handled;
                            }
                        }
                        // Digits pick candidates; '0' is the first key
                        if (isComposing() && isUnmodified(event)) {
                            Integer digit = null;
                            if (!event.hasModifier(1) && unmodified != null && unmodified.length() == 1) {
                                char first = unmodified.charAt(0);
                                if ('0' <= first && first <= '9') {
                                    // Subtracting 47 maps '0' to 1 and '9' to 10; for example, '2'
                                    // gives 3. selectCandidate accepts only 1 to 9, so '9' is
                                    // consumed without effect.
                                    digit = first - 47;
                                }
                            }
                            if (digit != null) {
                                selectCandidate(digit);
                                break handled;
                            }
                        }

                        ArrayList tokens = this.tokens;
                        // Shift+letter starts a raw English token
                        if (!rawComposing) {
                            // Applies only when no raw token is open, so it can start a
                            // composition from nothing. The key must carry shift bit 1, and its
                            // characters (or, if absent, charactersIgnoringModifiers) must be a
                            // single A–Z.
                            Character capital = null;
                            if (isUnmodified(event)) {
                                Character typed = getNonShiftChar(event);
                                if (typed != null
                                        && (('a' <= typed && typed <= 'z') || ('A' <= typed && typed <= 'Z'))
                                        && event.hasModifier(1)) {
                                    String chars = event.characters != null ? event.characters : unmodified;
                                    if (chars != null && chars.length() == 1) {
                                        char first = chars.charAt(0);
                                        if ('A' <= first && first <= 'Z') {
                                            capital = first;
                                        }
                                    }
                                }
                            }
                            if (capital != null) {
                                tokens.add(new EnglishResult(String.valueOf(capital.charValue()), null));
                                rawComposing = true;
                                updateCandidates();
                                requestSuggestions();
                                break handled;
                            }
                        }

                        // Letters
                        if (isUnmodified(event)) {
                            Character letter = null;
                            if (unmodified != null && unmodified.length() == 1) {
                                // The unmodified key, lowercased, gives the pinyin letter used
                                // when no raw English token is open.
                                char lower = unmodified.toLowerCase(Locale.ROOT).charAt(0);
                                if ('a' <= lower && lower <= 'z') {
                                    letter = lower;
                                }
                            }
                            if (letter != null) {
                                Character typed = getNonShiftChar(event);
                                // Inside an open raw English token the typed character keeps its
                                // case. It either joins the token or, if the test below finds the
                                // word complete, starts pinyin.
                                if (rawComposing && typed != null) {
                                    char typedChar = typed;
                                    Object lastObject = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
                                    EnglishResult current = lastObject instanceof EnglishResult ? (EnglishResult) lastObject : null;
                                    // A capitalized English word that no dictionary word continues with the
                                    // typed letter: the letters after the word go on as pinyin.
                                    split: {
                                        // The test applies only to a token of one capital followed
                                        // by lowercase a–z letters, with a lowercase letter typed
                                        // next.
                                        if (current == null || !rawComposing) {
                                            break split;
                                        }
                                        String raw = current.raw;
                                        PinyinLookup words = this.lexicon.lexicon;
                                        Character first = raw.isEmpty() ? null : raw.charAt(0);
                                        if (first == null || first < 'A' || first > 'Z') {
                                            break split;
                                        }
                                        String rest = raw.substring(1);
                                        for (int k = 0; k < rest.length(); k++) {
                                            char ch = rest.charAt(k);
                                            if (ch < 'a' || ch > 'z') {
                                                break split;
                                            }
                                        }
                                        if (typedChar < 'a' || typedChar > 'z') {
                                            break split;
                                        }
                                        String lowered = raw.toLowerCase(Locale.ROOT);
                                        String withPrefix = lowered + typedChar;
                                        byte[] bytes = withPrefix.getBytes(StandardCharsets.UTF_8);
                                        // Lower-bound binary search: allKeyBytes must be sorted by
                                        // ByteComparator.compareBytes, or a matching key can be
                                        // missed. The first key not less than withPrefix is the
                                        // only one that needs checking for the prefix.
                                        byte[][] sortedKeys = words.allKeyBytes;
                                        // Does any dictionary key start with withPrefix?
                                        boolean hasPrefix = false;
                                        if (bytes.length == 0) {
                                            hasPrefix = sortedKeys.length != 0;
                                        } else {
                                            int low = 0;
                                            int high = sortedKeys.length;
                                            while (low < high) {
                                                int mid = (low + high) >>> 1;
                                                if (ByteComparator.compareBytes(sortedKeys[mid], bytes) < 0) {
                                                    low = mid + 1;
                                                } else {
                                                    high = mid;
                                                }
                                            }
                                            if (low < sortedKeys.length) {
                                                byte[] found = sortedKeys[low];
                                                if (found.length >= bytes.length) {
                                                    hasPrefix = true;
                                                    for (int k = 0; k < bytes.length; k++) {
                                                        if (found[k] != bytes[k]) {
                                                            hasPrefix = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Example: raw "Hello" with 'n' typed. If no key starts
                                        // with "hellon" and "hello" maps to another spelling,
                                        // wordLength is 5. Example: "Cats" with 'h' typed, where
                                        // "cats" maps to itself and "cat" is a key, gives 3. When
                                        // the lowered word is shorter than 2 or unknown,
                                        // wordLength stays null and the letter is appended.
                                        if (!hasPrefix) {
                                            int length = lowered.length();
                                            if (length >= 2) {
                                                Map known = (Map) words.keyToSpelling;
                                                if (known.containsKey(lowered)) {
                                                    String mapped = (String) known.get(lowered);
                                                    if (mapped != null && !mapped.equals(lowered)) {
                                                        wordLength = length;
                                                        break split;
                                                    }
                                                    char lastLetter = lowered.charAt(lowered.length() - 1);
                                                    if (lastLetter == 'd' || lastLetter == 's') {
                                                        String stem = lowered.substring(0, lowered.length() - 1);
                                                        if (stem.length() >= 2 && known.containsKey(stem)) {
                                                            wordLength = length - 1;
                                                            break split;
                                                        }
                                                    }
                                                    wordLength = length;
                                                    break split;
                                                }
                                            }
                                        }
                                    }
                                    // The token keeps the first splitAt characters as English. The
                                    // rest, lowercased and followed by the typed letter, becomes
                                    // pinyin through appendText; for "Cats" plus 'h' that is "Cat"
                                    // and "sh". An out-of-range split consumes the key with no
                                    // change.
                                    if (wordLength != null) {
                                        int splitAt = wordLength;
                                        if (current == null || !rawComposing || splitAt <= 0) {
                                            break handled;
                                        }
                                        String raw = current.raw;
                                        if (splitAt > raw.length()) {
                                            break handled;
                                        }
                                        String pinyin = raw.substring(splitAt).toLowerCase(Locale.ROOT) + typedChar;
                                        tokens.set(tokens.size() - 1, new EnglishResult(raw.substring(0, splitAt), null));
                                        rawComposing = false;
                                        appendText(pinyin);
                                        break handled;
                                    }
                                    // Without a split, the character is added to the raw English
                                    // token.
                                    appendRawChar(typed);
                                    break handled;
                                }
                                // Outside a raw token, the lowercased letter extends the trailing
                                // pinyin token or starts a new one.
                                appendText(letter.toString());
                                break handled;
                            }
                        }

                        // Punctuation
                        if (isUnmodified(event)) {
                            Character typed = getNonShiftChar(event);
                            if (typed != null) {
                                // A character needs an entry in fullWidthPunctuation, except " and
                                // ', which become curly quotes when unmapped. 8220/8221 are
                                // U+201C/U+201D and 8216/8217 are U+2018/U+2019, and each typing
                                // flips open/close in quoteState.
                                Map punctuation = (Map) PunctuationTables.fullWidthPunctuation;
                                char symbol = typed;
                                if (punctuation.containsKey(typed) || symbol == '"' || symbol == '\'') {
                                    String text = (String) punctuation.get(typed);
                                    if (text == null) {
                                        if (symbol == '"') {
                                            boolean open = quotes.doubleOpen;
                                            int quote = open ? 8220 : 8221;
                                            quotes.doubleOpen = !open;
                                            text = String.valueOf((char) quote);
                                        } else if (symbol == '\'') {
                                            boolean open = quotes.singleOpen;
                                            int quote = open ? 8216 : 8217;
                                            quotes.singleOpen = !open;
                                            text = String.valueOf((char) quote);
                                        } else {
                                            text = null;
                                        }
                                    }
                                    if (text == null) {
                                        break fallback;
                                    }
                                    // While composing, the punctuation is appended into the pinyin
                                    // keys and closes any raw English token, so it is converted
                                    // and committed with the rest.
                                    if (isComposing()) {
                                        rawComposing = false;
                                        appendText(text);
                                        break handled;
                                    }
                                    // After a digit, . and : stay ASCII unless just deleted and retyped
                                    if (symbol == '.' || symbol == ':') {
                                        // Example: after "3", typing '.' commits ASCII ".". If
                                        // backspace then removes it, prevChar is '.', so typing
                                        // '.' again gives the table form.
                                        Character deleted = prevChar;
                                        if (deleted == null || deleted != symbol) {
                                            Character previous = lastChar;
                                            if (previous != null && '0' <= previous && previous <= '9') {
                                                text = String.valueOf(symbol);
                                            }
                                        }
                                    }
                                    // Committed straight to the editor, bypassing the composition;
                                    // lastChar and prevChar are updated as commitText does, but
                                    // the session is not reset.
                                    Marker host = inputHost;
                                    if (host != null) {
                                        ((TypoFreeIME) host).commitText(text);
                                    }
                                    lastChar = text.length() == 0 ? null : Character.valueOf(text.charAt(text.length() - 1));
                                    prevChar = null;
                                    break handled;
                                }
                            }
                        }
                        // Any other key ends the composition with its conversion and is then
                        // passed to the editor.
                        if (isComposing()) {
                            commitInput();
                        }
                    }
                    consumed = false;
                } else {
                    consumed = false;
                }
            }
            // For keys the editor receives, the tracked characters follow the editor. A
            // passed-through delete after '.' or ':' stores that character in prevChar; any other
            // key records its own single character, or null.
            if (!consumed) {
                if (key == SpecialKey.DELETE) {
                    // Remember a '.' or ':' that backspace removes from the editor
                    Character previous = lastChar;
                    Character deleted;
                    if (previous != null && (previous == '.' || previous == ':')) {
                        deleted = lastChar;
                    } else {
                        deleted = null;
                    }
                    prevChar = deleted;
                    lastChar = null;
                } else {
                    lastChar = getNonShiftChar(event);
                    prevChar = null;
                }
            }
            result = consumed;
        }
        return result;
    }

    /**
     * Shift+letter therefore still counts as unmodified; callers test shift separately with
     * hasModifier(1).
     */
    public static boolean isUnmodified(KeyInput event) {
        // No modifier set apart from shift (1) and 0x20
        return (event.modifiers & 0x1e) == 0;
    }

    // The typed character, else the unmodified one; null unless it is a single char.
    public static Character getNonShiftChar(KeyInput event) {
        // characters takes priority over charactersIgnoringModifiers. A multi-character value such
        // as "ab" yields null without trying the other field.
        String text = event.characters;
        if (text == null) {
            text = event.charactersIgnoringModifiers;
            if (text == null) return null;
        }
        return text.length() == 1 ? Character.valueOf(text.charAt(0)) : null;
    }

    // ── Action handlers ────────────────────────────────────────────────

    public final void appendText(String chars) {
        // A trailing ChineseResult is replaced by one with the text appended, so "ni" plus "h"
        // gives a single token "nih". After an English token, a new ChineseResult starts. The
        // method then closes raw English, reconverts and requests a lookahead.
        ArrayList tokens = this.tokens;
        Input last = tokens.isEmpty() ? null : (Input) tokens.get(tokens.size() - 1);
        if (last instanceof ChineseResult) {
            ChineseResult prev = (ChineseResult) last;
            tokens.set(tokens.size() - 1, new ChineseResult(prev.keys + chars));
        } else {
            tokens.add(new ChineseResult(chars));
        }
        rawComposing = false;
        updateCandidates();
        requestSuggestions();
    }

    /**
     * Does nothing unless the last token is English and still raw, so a closed or pinned English
     * token is never extended.
     */
    public final void appendRawChar(char c) {
        Object last = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
        EnglishResult token = last instanceof EnglishResult ? (EnglishResult) last : null;
        if (token == null || !rawComposing) return;
        tokens.set(tokens.size() - 1, new EnglishResult(token.raw + c, null));
        updateCandidates();
        requestSuggestions();
    }

    /**
     * Removes one character from the last token. A removed pinyin key goes to trackQuotes. An
     * English token is reopened as raw, and its pinned word is dropped because the replacement has
     * pinned null; for example, pinned "Hello" becomes raw "Hell". When the last token disappears
     * the session ends; otherwise the tokens are reconverted.
     */
    public final void deleteLast() {
        Input last = tokens.isEmpty() ? null : (Input) tokens.get(tokens.size() - 1);
        if (last == null) return;

        if (last instanceof ChineseResult) {
            ChineseResult chinese = (ChineseResult) last;
            String keys = chinese.keys;
            if (keys.length() == 0) {
                tokens.remove(tokens.size() - 1);
            } else {
                char removedChar = keys.charAt(keys.length() - 1);
                quoteState.trackQuotes(String.valueOf(removedChar));
                String trimmed = keys.substring(0, keys.length() - 1);
                if (trimmed.length() == 0) tokens.remove(tokens.size() - 1);
                else tokens.set(tokens.size() - 1, new ChineseResult(trimmed));
            }
        } else {
            if (!(last instanceof EnglishResult)) {
                throw new NoWhenBranchMatchedException();
            }
            rawComposing = true;
            EnglishResult english = (EnglishResult) last;
            String raw = english.raw;
            String trimmedRaw = raw.isEmpty() ? raw : raw.substring(0, raw.length() - 1);
            if (trimmedRaw.length() == 0) {
                tokens.remove(tokens.size() - 1);
                rawComposing = false;
            } else {
                tokens.set(tokens.size() - 1, new EnglishResult(trimmedRaw, null));
            }
        }
        if (tokens.isEmpty()) {
            Marker host = inputHost;
            if (host != null) ((TypoFreeIME) host).finishComposing();
            resetSession();
        } else {
            updateCandidates();
            requestSuggestions();
        }
    }

    /**
     * Commits the text, records its last character and finishes composing. If the owner has
     * learning enabled, it also launches CommitCacheUpdater with the field key and target package.
     * It then calls resetSession, which clears lastResult and userEdits, so callers must read
     * those beforehand.
     */
    public final void commitText(String text) {
        Marker host = inputHost;
        if (host != null) ((TypoFreeIME) host).commitText(text);
        lastChar = text.length() == 0 ? null : Character.valueOf(text.charAt(text.length() - 1));
        prevChar = null;
        Marker host2 = inputHost;
        if (host2 != null) ((TypoFreeIME) host2).finishComposing();
        Tagged owner = imeOwner;
        if (owner != null) {
            TypoFreeIME ime = (TypoFreeIME) owner.payload;
            if (ime.learningEnabled) {
                DictSync.launchInScope(new CommitCacheUpdater(text, ime.fieldKey, ime.targetPackage));
            }
        }
        resetSession();
    }

    /**
     * Does nothing without a conversion. It collects (engine text, user text) pairs for edited
     * clauses that still exist, are not literal and differ; for example, clause 1 shown as "A" and
     * edited to "B" gives ("A","B"). The pairs are collected before commitText because its reset
     * clears both sources. They are sent with mode 0 only when learning is enabled.
     */
    public final void commitCurrent() {
        CandidateView result = lastResult;
        if (result == null) return;
        HashMap edits = userEdits;
        ArrayList pending = new ArrayList();
        // Corrections the user made to clauses that are not literal
        for (Object key : new ArrayList(edits.keySet())) {
            int index = ((Number) key).intValue();
            String recorded = (String) edits.get(index);
            Pair correction = null;
            if (recorded != null) {
                ArrayList clauses = result.candidates;
                if (index < clauses.size()) {
                    ClauseConversion candidate = (ClauseConversion) clauses.get(index);
                    if (!candidate.isLiteral) {
                        String text = candidate.text;
                        if (!Objects.equals(text, recorded)) {
                            correction = new Pair(text, recorded);
                        }
                    }
                }
            }
            if (correction != null) {
                pending.add(correction);
            }
        }
        String text = buildCandidateText(result);
        commitText(text);
        if (!pending.isEmpty()) {
            Tagged owner = imeOwner;
            if (owner != null) {
                TypoFreeIME ime = (TypoFreeIME) owner.payload;
                if (ime.learningEnabled) {
                    DictSync.launchInScope(new SuggestionWriter(pending, ime.targetPackage, 0));
                }
            }
        }
    }

    /**
     * pendingEdits is copied and cleared before the writer is launched, so the writer keeps the
     * picked words while the next session starts empty. Without an owner or with learning off, the
     * words are discarded. The method then clears the composition state, bumps revision and
     * cancels work. It switches a ModelState keyboard view to IdleState only when neither recorder
     * nor recognitionJob is set.
     */
    public final void resetSession() {
        ArrayList edits = pendingEdits;
        if (!edits.isEmpty()) {
            ArrayList snapshot = new ArrayList(edits);
            edits.clear();
            Tagged owner = imeOwner;
            if (owner != null) {
                TypoFreeIME ime = (TypoFreeIME) owner.payload;
                if (ime.learningEnabled) {
                    DictSync.launchInScope(new SuggestionWriter(snapshot, ime.targetPackage, 1));
                }
            }
        }
        tokens.clear();
        rawComposing = false;
        lastResult = null;
        candidateState = null;
        userEdits.clear();
        revision += 1L;
        cancelPendingTasks();
        TypoFreeIME ime = (TypoFreeIME) renderer;
        KeyboardView candidateView = ime.candidateView;
        if (candidateView != null) candidateView.setComposing(false);
        if (ime.recorder == null && ime.recognitionJob == null) {
            StripView keyboardView = ime.keyboardView;
            if ((keyboardView != null ? keyboardView.getMode() : null) instanceof ModelState) {
                StripView view = ime.keyboardView;
                if (view != null) {
                    view.setMode(IdleState.INSTANCE);
                }
            }
        }
    }

    /**
     * No-op when nothing is composing. It commits the rendered conversion, falling back to the
     * typed keys when there is no conversion or it renders empty.
     */
    public final void commitInput() {
        if (!isComposing()) return;
        CandidateView result = lastResult;
        if (result == null) { commitText(rawText()); return; }
        String fallback = buildCandidateText(result);
        if (fallback.length() == 0) fallback = rawText();
        commitText(fallback);
    }

    /**
     * Pinned words are ignored. Example: tokens [Chinese "ni", English "Hello"] give "niHello".
     */
    public final String rawText() {
        StringBuilder sb = new StringBuilder();
        for (Object o : tokens) {
            Input token = (Input) o;
            String chars;
            if (token instanceof ChineseResult) {
                chars = ((ChineseResult) token).keys;
            } else {
                if (!(token instanceof EnglishResult)) {
                    throw new NoWhenBranchMatchedException();
                }
                chars = ((EnglishResult) token).raw;
            }
            sb.append(chars);
        }
        return sb.toString();
    }

    /**
     * Besides clearing the ids, this cancels the running lookahead job and the pending work of
     * both debouncers.
     */
    public final void cancelPendingTasks() {
        // Clearing pendingSeq and activeRequestId means results from any earlier sequence no longer
        // match.
        pendingSeq = null;
        ImeEngine imeEngine = context;
        if (imeEngine != null) {
            Job job = imeEngine.job;
            if (job != null) {
                job.cancel((CancellationException) null);
            }
            imeEngine.job = null;
            imeEngine.activeRequestId = null;
        }
        if (debounce != null) debounce.cancelPending();
        if (debouncer != null) debouncer.cancelPending();
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    public final boolean isComposing() {
        return !tokens.isEmpty();
    }

    /**
     * Reads up to 200 characters before the cursor from the current InputConnection with flags 0,
     * then trims them with split.stripPrefix. The text is empty when there is no host, connection
     * or returned text. It becomes the context of a lookahead Snapshot.
     */
    public final String buildContext(PrefixSplit split) {
        String before = "";
        Marker host = inputHost;
        if (host != null) {
            InputConnection ic = ((TypoFreeIME) host).getCurrentInputConnection();
            if (ic != null) {
                CharSequence cs = ic.getTextBeforeCursor(200, 0);
                if (cs != null) {
                    String text = cs.toString();
                    if (text != null) before = text;
                }
            }
        }
        return split.stripPrefix(before);
    }

    /** Build the full candidate text from current render. */
    public final String buildCandidateText(CandidateView result) {
        // Clause text with userEdits applied, followed by the selected candidate's word, or
        // nothing for that part when there is none.
        String resultText = result.render(null, userEdits);
        Candidate candidate = result.selected;
        String candidateWord;
        if (candidate == null || (candidateWord = candidate.word) == null) {
            candidateWord = "";
        }
        return resultText.concat(candidateWord);
    }

    /** Update candidate bar after a string edit. */
    public final void updateCandidates() {
        // The previous conversion is kept to decide which user edits still apply after
        // reconversion.
        CandidateView previous = lastResult;
        ArrayList tokens = this.tokens;
        // 1. Convert tokens to segments
        ArrayList segments = new ArrayList(tokens.size());
        int index = 0;
        for (Object element : tokens) {
            Input token = (Input) element;
            Segment segment;
            if (token instanceof ChineseResult) {
                String chars = ((ChineseResult) token).keys;
                segment = new KeysSegment(chars);
            } else {
                if (!(token instanceof EnglishResult)) {
                    throw new NoWhenBranchMatchedException();
                }
                EnglishResult english = (EnglishResult) token;
                String pinned = english.pinned;
                if (pinned != null) {
                    segment = new LiteralSegment(pinned);
                } else {
                    // Only the last token, while raw, is shown as typed. Every earlier or closed
                    // English token goes through lexicon.respell before conversion.
                    boolean activeRaw = rawComposing && index == tokens.size() - 1;
                    String text;
                    if (activeRaw) {
                        text = english.raw;
                    } else {
                        String raw = english.raw;
                        text = lexicon.respell(raw);
                    }
                    segment = new LiteralSegment(text);
                }
            }
            segments.add(segment);
            index++;
        }

        // 2. Convert via engine
        CandidateView result = engine.convert(segments, (BoostTable) boostProvider.invoke(), 0);
        lastResult = result;

        // 3. Prune stale user edits
        int lastIndex = result.candidates.size() - 1;
        Map kept = new LinkedHashMap();
        for (Map.Entry e : (Set<Map.Entry>) userEdits.entrySet()) {
            int pos = ((Number) e.getKey()).intValue();
            if (pos < lastIndex && previous != null && pos < previous.candidates.size()
                    && ((ClauseConversion) previous.candidates.get(pos)).keys.equals(((ClauseConversion) result.candidates.get(pos)).keys)
                    && Objects.equals(((ClauseConversion) previous.candidates.get(pos)).text, ((ClauseConversion) result.candidates.get(pos)).text)) {
                kept.put(e.getKey(), e.getValue());
            }
        }
        userEdits.clear();
        userEdits.putAll(kept);

        // 4. Build bar model
        ImeEngine imeEngine = context;
        // Slot 1 shows Computing when a lookahead can run. Otherwise it shows LandedCorrection
        // with the current text if edits remain, and is Hidden if not.
        boolean shouldComputeSuggestions = imeEngine != null && imeEngine.aiClient != null
                && result.selectionEnd >= minCandidateLength;
        TextUtilsKt slot1State;
        if (shouldComputeSuggestions) {
            String text = buildCandidateText(result);
            slot1State = new Computing(text);
        } else if (!userEdits.isEmpty()) {
            String text = buildCandidateText(result);
            slot1State = new LandedCorrection(text);
        } else {
            slot1State = VisibilityState.Hidden;
        }

        ArrayList words = new ArrayList(result.focusCandidates);
        Object lastTokenObj = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
        EnglishResult lastToken = lastTokenObj instanceof EnglishResult ? (EnglishResult) lastTokenObj : null;
        Candidate rawWord = null;
        // The raw spelling is offered as an extra word when the last English token is closed and
        // unpinned and respell changed it. It gets index focusCandidates.size() and source
        // ENGLISH; for example, 4 focus words put it at index 4, where selectCandidate pins it.
        if (lastToken != null && !rawComposing && lastToken.pinned == null) {
            String raw = lastToken.raw;
            if (!lexicon.respell(raw).equals(raw)) {
                rawWord = new Candidate(result.focusCandidates.size(), lastToken.raw, "", 0, 0,
                        0.0, DictionaryLevel.ENGLISH);
            }
        }
        if (rawWord != null) words.add(rawWord);

        Candidate tailCandidate = result.selected;
        String tailWord;
        if (tailCandidate == null || (tailWord = tailCandidate.word) == null) {
            tailWord = "";
        }
        // engineBest is the result's pinyin plus the tail word. A completion pick uses it as the
        // prefix when there is no corrected text.
        String engineBest = result.pinyin.concat(tailWord);

        // Each extra slot is pending/Loading when a lookahead will run and idle/Loaded otherwise.
        // It is None/Failed when its flag is off, its debouncer is null or selectionEnd is below 6
        // (polish) or 4 (completion).
        TextUtilsKt slot1PolishState = debounce != null && ((Boolean) polishEnabled.invoke()).booleanValue() && result.selectionEnd >= 6
                ? (shouldComputeSuggestions ? Verdict.pending : Verdict.idle) : Verdict.None;
        TextUtilsKt slot1CompletionState = debouncer != null && ((Boolean) completionEnabled.invoke()).booleanValue() && result.selectionEnd >= 4
                ? (shouldComputeSuggestions ? LoadState.Loading : LoadState.Loaded) : LoadState.Failed;

        CandidateBarModel state = new CandidateBarModel(
                slot1State, engineBest, words, tailWord, 0,
                slot1PolishState, slot1CompletionState);
        this.candidateState = state;

        // Update pre-edit: live engine-converted Chinese as setComposingText
        Marker host = inputHost;
        if (host != null) {
            // previousText becomes the composing text with cursor position 1, after the text.
            // lastCommitTime and the composing flag are updated only when a connection exists, but
            // the candidate bar is always redrawn.
            String preEdit = result.previousText;
            TypoFreeIME ime = (TypoFreeIME) host;
            InputConnection ic = ime.getCurrentInputConnection();
            if (ic != null) {
                ime.lastCommitTime = SystemClock.uptimeMillis();
                ic.setComposingText(preEdit, 1);
                ime.composing = preEdit.length() > 0;
            }
        }
        ((TypoFreeIME) renderer).showComposingState(state);
    }

    /** Start a lookahead for the current composition, or cancel pending work. */
    public final void requestSuggestions() {
        // A lookahead needs the engine context, a conversion and selectionEnd of at least
        // minCandidateLength; otherwise all pending work is cancelled. The Snapshot gets a copy of
        // userEdits, so later edits do not change a request already made.
        ImeEngine imeEngine = context;
        CandidateView result = lastResult;
        if (imeEngine != null && result != null && result.selectionEnd >= minCandidateLength) {
            long seq = sequence + 1L;
            sequence = seq;
            pendingSeq = seq;
            if (debounce != null) debounce.cancelPending();
            if (debouncer != null) debouncer.cancelPending();
            PrefixSplit split = new PrefixSplit(result.cursor, result.previousText);
            String resultText = buildContext(split);
            ArrayList clauses = result.candidates;
            Snapshot request = new Snapshot(
                    seq, resultText, clauses,
                    new HashMap(userEdits), revision, (BoostTable) boostProvider.invoke(), result.committed, split);
            Job job = imeEngine.job;
            if (job != null) {
                job.cancel((CancellationException) null);
            }
            imeEngine.activeRequestId = seq;
            // Sums the key lengths of all clauses; for example, clauses "ni" and "hao" give 5. A
            // job is launched only when the sum reaches getMinLookaheadKeys().
            int keyCount = 0;
            for (Object clause : clauses) {
                keyCount += ((ClauseConversion) clause).keys.length();
            }
            // Below minLookaheadKeys no job is started, but activeRequestId is still set to the new
            // sequence.
            if (keyCount >= imeEngine.getMinLookaheadKeys()) {
                imeEngine.job = BuildersKt.launch(imeEngine.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LookaheadTask(imeEngine, request, null));
            } else {
                imeEngine.job = null;
            }
            return;
        }
        cancelPendingTasks();
    }

    /**
     * Accepts only 1 to 9; anything else, and any slot that resolves to nothing, returns without a
     * change.
     */
    public final void selectCandidate(int index) {
        CandidateBarModel state = candidateState;
        if (state == null) return;
        WordFlag spare = WordFlag.spareFlag;
        WordFlag base = WordFlag.baseFlag;
        Token selected;
        // An index below pageCount picks buildFlags() at index−1. Higher indexes pick a word on
        // the current page, six per page. Example: pageCount 2, page 1, index 4 gives wordIdx 2
        // and absIndex 8.
        if (1 <= index && index < 10) {
            // Slot keys come first, then the words on the current page
            if (index < state.pageCount()) {
                selected = (Token) state.buildFlags().get(index - 1);
                // Without a first slot its key picks the spare
                if (Objects.equals(selected, base) && !state.hasSlot1) selected = spare;
            } else {
                int wordIdx = index - state.pageCount();
                if (wordIdx < 6) {
                    int absIndex = state.page * 6 + wordIdx;
                    if (absIndex >= 0 && absIndex < state.words.size()) {
                        selected = new WordRef(absIndex);
                    } else {
                        selected = null;
                    }
                } else {
                    selected = null;
                }
            }
        } else {
            selected = null;
        }
        if (selected == null) return;
        // The base flag commits the conversion and learns corrections. The spare flag commits the
        // same text without the corrections, falling back to the raw keys.
        if (selected.equals(base)) {
            commitCurrent();
        } else if (selected.equals(spare)) {
            CandidateView result = lastResult;
            if (result == null) return;
            String resultText = buildCandidateText(result);
            commitText(resultText.length() == 0 ? rawText() : resultText);
        } else if (selected.equals(WordFlag.polishFlag)) {
            TextUtilsKt polish = state.polish;
            Landed landed = polish instanceof Landed ? (Landed) polish : null;
            String chosen = null;
            if (landed != null) {
                String polished = landed.polished;
                if (polished != null && state.hasPolish && polished.length() > 0) {
                    chosen = polished;
                }
            }
            if (chosen != null) commitText(chosen);
        } else if (selected.equals(WordFlag.completionFlag)) {
            TextUtilsKt completion = state.completion;
            LandedCompletion landed = completion instanceof LandedCompletion ? (LandedCompletion) completion : null;
            String chosen = null;
            if (landed != null) {
                String suffix = landed.completion;
                if (suffix != null) {
                    if (!state.hasCompletion || suffix.length() <= 0) {
                        suffix = null;
                    }
                    if (suffix != null) {
                        TextUtilsKt slot1 = state.slot1;
                        LandedCorrection corrected = slot1 instanceof LandedCorrection ? (LandedCorrection) slot1 : null;
                        String prefix;
                        if (corrected == null || (prefix = corrected.corrected) == null) {
                            prefix = state.engineBest;
                        }
                        chosen = prefix + suffix;
                    }
                }
            }
            if (chosen != null) commitText(chosen);
        } else {
            if (!(selected instanceof WordRef)) {
                throw new NoWhenBranchMatchedException();
            }
            int wordIndex = ((WordRef) selected).index;
            CandidateView result = lastResult;
            if (result == null || !isComposing() || wordIndex < 0) return;
            CandidateBarModel frozen = candidateState;
            HashMap edits = userEdits;
            ArrayList tokens = this.tokens;
            ArrayList candidates = result.candidates;
            // A word with source ENGLISH pins the last English token to that word and keeps its
            // raw keys for deleting and rawText. If the last token is not English, everything but
            // the last clause is committed with the word appended.
            if (frozen != null) {
                List words = frozen.words;
                if (wordIndex < words.size() && ((Candidate) words.get(wordIndex)).source == DictionaryLevel.ENGLISH) {
                    Candidate frozenWord = (Candidate) words.get(wordIndex);
                    Input lastToken = tokens.isEmpty() ? null : (Input) tokens.get(tokens.size() - 1);
                    if (lastToken instanceof EnglishResult) {
                        tokens.set(tokens.size() - 1, new EnglishResult(((EnglishResult) lastToken).raw, frozenWord.word));
                        rawComposing = false;
                        updateCandidates();
                        requestSuggestions();
                        return;
                    }
                    commitText(result.render(candidates.size() - 1, edits) + frozenWord.word);
                    return;
                }
            }
            // Base and user-overlay words are queued in pendingEdits as a WordSpan over their key
            // count and are sent by the next resetSession.
            List focus = result.focusCandidates;
            if (wordIndex < focus.size()) {
                Candidate word = (Candidate) focus.get(wordIndex);
                int keyCount = word.keyCount;
                String lastClauseKeys = ((ClauseConversion) candidates.get(candidates.size() - 1)).keys;
                String prefix = result.render(candidates.size() - 1, edits);
                DictionaryLevel source = word.source;
                String text = word.word;
                if (source == DictionaryLevel.BASE || source == DictionaryLevel.USER_OVERLAY) {
                    pendingEdits.add(new WordSpan(0, word.keyCount, text, word.code));
                }
                String combined = prefix + text;
                // Example: last clause keys "nihao" and a word with keyCount 2. The earlier
                // clauses plus the word are committed, and composing continues with "hao". This
                // partial path repeats commitText's steps but skips finishComposing and
                // resetSession, so pendingEdits stays queued. It clears tokens and edits itself.
                if (keyCount >= lastClauseKeys.length()) {
                    commitText(combined);
                } else {
                    // The word covers only part of the last clause: commit it and keep composing the rest
                    Marker host = inputHost;
                    if (host != null) ((TypoFreeIME) host).commitText(combined);
                    lastChar = combined.length() == 0 ? null : Character.valueOf(combined.charAt(combined.length() - 1));
                    prevChar = null;
                    Tagged owner = imeOwner;
                    if (owner != null) {
                        TypoFreeIME ime = (TypoFreeIME) owner.payload;
                        if (ime.learningEnabled) {
                            DictSync.launchInScope(new CommitCacheUpdater(combined, ime.fieldKey, ime.targetPackage));
                        }
                    }
                    revision += 1L;
                    cancelPendingTasks();
                    edits.clear();
                    tokens.clear();
                    String remaining = lastClauseKeys.substring(keyCount);
                    tokens.add(new ChineseResult(remaining));
                    rawComposing = false;
                    updateCandidates();
                    requestSuggestions();
                }
            }
        }
    }

    /**
     * The new page is clamped to 0..lineCount()−1. Example: page 0 with delta −1 stays 0, so the
     * method returns without redrawing.
     */
    public final void moveSelection(int delta) {
        CandidateBarModel state = candidateState;
        if (state == null) return;
        int page = state.page;
        int newPage = RangesKt.coerceIn(delta + page, 0, state.lineCount() - 1);
        if (newPage == page) return;
        // The rebuilt model changes only the page; slot states, words and tail are carried over,
        // and the bar is redrawn.
        CandidateBarModel newState = new CandidateBarModel(
                state.slot1, state.engineBest, state.words, state.tail, newPage,
                state.polish, state.completion);
        newState.slot1 = state.slot1;
        newState.polish = state.polish;
        newState.completion = state.completion;
        candidateState = newState;
        ((TypoFreeIME) renderer).showComposingState(newState);
    }

    // ── Direct character input ──────────────────────────────────────────────

    /**
     * Feeds a typed character through the key handling as a key-down event
     * and commits it directly when the event is not consumed.
     *
     * @param c      the character to type.
     * @param shift  whether shift is held.
     */
    public final void handleCharKey(char c, boolean shift) {
        // Builds an event with shift bit 1 when shift is held and the character in both character
        // fields. It therefore follows the same rules as a real key, for letters, digits, paging
        // and punctuation.
        KeyInput ki = new KeyInput(
                EventKind.KEY_DOWN,
                null,               // no special key
                shift ? 1 : 0,
                String.valueOf(c),        // characters
                String.valueOf(c));       // charactersIgnoringModifiers
        // When the key is not consumed, for example in English mode with nothing composed, the
        // character is committed directly. lastChar and prevChar are updated as commitText does,
        // but the session is not reset.
        if (!onKeyEvent(ki)) {
            Marker host = inputHost;
            if (host != null) ((TypoFreeIME) host).commitText(String.valueOf(c));
            String text = String.valueOf(c);
            lastChar = text.length() == 0 ? null : Character.valueOf(text.charAt(text.length() - 1));
            prevChar = null;
        }
    }
}
