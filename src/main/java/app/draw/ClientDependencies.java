package app.draw;

import app.ime.Lexicon;
import app.ime.PinyinSegmenter;
import app.ime.EnglishSpeller;
import app.ime.Tagged;
import app.ime.TypoCorrector;

/**
 * Dependency bundle installed as DictSync.session. The constructor order (client, events, config,
 * cache, readingTable, codeTable) differs from the field order.
 */
public final class ClientDependencies {
    public final Lexicon cache;
    public final TypoCorrector client;
    public final Tagged readingTable;
    public final PinyinSegmenter events;
    public final Tagged codeTable;
    public final EnglishSpeller config;

    public ClientDependencies(TypoCorrector typoCorrector, PinyinSegmenter pinyinSegmenter, EnglishSpeller englishSpeller, Lexicon lexicon, Tagged tagged, Tagged tagged2) {
        this.client = typoCorrector;
        this.events = pinyinSegmenter;
        this.config = englishSpeller;
        this.cache = lexicon;
        this.readingTable = tagged;
        this.codeTable = tagged2;
    }
}
