/*
 * buildPrompt lays out an optional context line, then the typed input, then the continuation
 * label. examples pairs four such prompts with their expected continuations.
 */
package app.ime;

import app.draw.Strings;
import kotlin.collections.CollectionsKt;
import java.util.List;
import kotlin.Pair;

public abstract class PromptBuilder {
    public static final List<Pair<String, String>> examples = CollectionsKt.listOf(new Pair[]{
        new Pair(buildPrompt("我今天有点", ""), "不舒服"),
        new Pair(buildPrompt("明天下午三点开会,别忘了", ""), "带电脑"),
        new Pair(buildPrompt("东西我放你桌上了,记得", "你在哪"), "拿一下"),
        new Pair(buildPrompt("报告我发你邮箱了,有问题", "报告写完了吗"), "随时说")
    });

    public static String buildPrompt(String input, String context) {
        // An empty context leaves out the context line, so buildPrompt("我今天有点", "") gives
        // "已输入:我今天有点\n续写:".
        String contextPart = context.length() == 0 ? "" : Strings.concat3("上文:",
            context, "\n");
        return contextPart + "已输入:" + input + "\n续写:";
    }
}
