package app.ime;

import java.util.Set;

/**
 * Settings of the conversion engine, read by PinyinSegmenter, Candidate2, OrderingComparator,
 * TextUtilsKt and TypoCorrector. LexiconLoadTask creates it and sets the fields of the first group;
 * the second group keeps the defaults written here.
 */
public final class Config {
    // Set by LexiconLoadTask.
    /** Score bonus per extra key of an edge (Candidate2.score). */
    public double lengthWeight;
    /** Scale of the bigram term. */
    public double bigramWeight;
    public double perWordPenalty;
    /** Beam width of TypoCorrector's path search. */
    public int beamWidth;
    /** Weight of a fallback edge: a syllable with no dictionary word, or a lone trailing key. */
    public double fallbackWeight;
    public int minSyllables;
    public int maxCandidates;
    public int maxAbbrevLength;
    /** Longest word, in characters (TypoCorrector). */
    public int maxWordLength;
    /** Clause keys needed before a lookahead starts (CompositionController.requestSuggestions). */
    public int lookahead;
    /** Offer the best single char for a trailing lone key. */
    public boolean singleCharAlternative;
    public int minFrequency;
    /** Clause separators: the keys are split into pieces at these characters. */
    public Set<Character> separators;

    // Not set by LexiconLoadTask.
    /** Added to every English edge; English edges are tried only while this is above -infinity. */
    public double englishBonus = 0.0;
    /** Subtracted between two adjacent English words. */
    public double englishPenalty = 0.0;
    /** Longest dictionary span of the lattice, in syllables (two keys each). */
    public int maxSyllables = 8;
    /** Longest dictionary word listed as a candidate, in syllables. */
    public int maxCandidateSyllables = 8;
    /** Edges kept per span of the lattice. */
    public int wordsPerSpan = 8;
    /** Shortest and longest English word tried, in keys (TextUtilsKt.isEnglishWord takes 2 to 20). */
    public int minEnglishLength = 2;
    public int maxEnglishLength = 20;
    /** Wide beam width and language-model weight of TypoCorrector. */
    public int candidateBeamWidth = 16;
    public double lmWeight = 1.0;
}
