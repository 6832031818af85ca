/*
 * Contract for the word store behind the input method: lookups, deletion and storage keyed by a
 * word and a pos string, building entries from a query or a sentence pair, export, reset, and
 * merging user words with corrections.
 */
package app.ime;

import kotlin.Pair;
import java.util.ArrayList;
import java.util.List;

public interface Backend {
    WordEntry buildFromQuery(CandidateList query);

    WordEntry buildFromTemplate(SentencePair sentence);

    BoostTable dictionary();

    Pair exportAll();

    WordEntry lookupPair(String word, String pos);

    WordEntry lookupReverse(String word, String pos);

    void deleteWord(String word, String pos);

    WordEntry lookupFallback(String word, String pos);


    void reset();

    ArrayList candidates();

    void storeEntry(String word, String pos, String path, String delta);

    ArrayList combineLists(
            List<UserWord> combined,
            List<Correction> userEntries
    );
}
