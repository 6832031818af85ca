/*
 * A named piece of text content; the name may be null, but a null content is rejected.
 */
package app.ai;

public final class TextFile {
    public final String content;
    public final String name;

    public TextFile(String name, String content) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(content, "content");
        this.name = name;
        this.content = content;
    }
}
