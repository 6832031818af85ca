package app.ime;

/** One token of the composition: ChineseResult (pinyin keys) or EnglishResult (an English word). */
public abstract class Input {
}
