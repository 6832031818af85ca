/*
 * An exception tagged with a kind string. userMessage maps each known kind to a Chinese message
 * for the user and falls back to a generic retry message for any other kind.
 */
package app.ai;

import java.util.Set;

public final class SpeechException extends Exception {
    /**
     * The four kinds treated as fatal; each of the four also has its own case in userMessage.
     */
    public static final Set FATAL_KINDS = kotlin.collections.SetsKt.setOf(new String[]{"no_license", "license_unknown", "device_revoked", "account_blocked"});
    public final String kind;

    public SpeechException(String kind) {
        super(kind);
        // super(kind) runs first, so the null check only throws after the Exception has been
        // built.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kind, "kind");
        this.kind = kind;
    }

    public final String userMessage() {
        switch (this.kind) {
            case "notSubscribed":
                return "云端识别要订阅，去 TypoFree 设置里登录账号";
            case "no_license":
                return "还没登录，去 TypoFree 设置里登录一下";
            case "device_revoked":
                return "这台手机的登录失效了，去 TypoFree 设置里重新登录";
            case "account_blocked":
                return "这个账号已停用，联系我们";
            case "noPermission":
                return "没有麦克风权限，去 TypoFree 设置里允许";
            case "noMic":
                return "打不开麦克风";
            case "tooLong":
                return "说得太长了，一次最多 5 分钟";
            case "quotaExhausted":
                return "这个月的语音额度用完了";
            case "offline":
                return "现在连不上网，云端识别用不了";
            // Shows the same text as device_revoked.
            case "license_unknown":
                return "这台手机的登录失效了，去 TypoFree 设置里重新登录";
            default:
                return "识别失败，稍后再试";
        }
    }
}
