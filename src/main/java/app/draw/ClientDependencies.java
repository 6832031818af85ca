package app.draw;

import app.ime.Lexicon;
import app.ime.PinyinSegmenter;
import app.ime.EnglishSpeller;
import app.ime.Tagged;
import app.ime.TypoCorrector;

/**
 * Dependency bundle installed as DictSync.session. The constructor order (client, events, config,
 * cache, clock, logger) differs from the field order.
 */
public final class ClientDependencies {
    public final Lexicon cache;
    public final TypoCorrector client;
    public final Tagged clock;
    public final PinyinSegmenter events;
    public final Tagged logger;
    public final EnglishSpeller config;

    public ClientDependencies(TypoCorrector typoCorrector, PinyinSegmenter pinyinSegmenter, EnglishSpeller pinyinSegmenter2, Lexicon lexicon, Tagged tagged, Tagged tagged2) {
        this.client = typoCorrector;
        this.events = pinyinSegmenter;
        this.config = pinyinSegmenter2;
        this.cache = lexicon;
        this.clock = tagged;
        this.logger = tagged2;
    }
}
