/*
 * Drives the settings screen through its rendered views and dialogs under Robolectric and checks
 * what ends up in SettingsStore and in the keyboard that reads it. A StandInServer is started
 * before each test, and its address goes into the typofree.api.url system property before the
 * activity opens, so the screen's network calls reach it. Small helpers find views by text or tag,
 * fill and confirm the style dialog, pick spinner rows, and run suspend calls on the test thread.
 * Several tests then start a Host keyboard to confirm a setting was picked up. One test replaces
 * the API address with its own scripted HttpServer to check how account replies are parsed.
 */
package com.telrira.typofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import app.ai.ApiClient;
import app.ai.ChatSettings;
import app.ai.LlmEndpoint;
import app.ai.SubscriptionState;
import app.draw.DictSync;
import app.draw.SettingsStore;
import app.ime.PolishStyle;
import app.ime.task.ImeSettingsSupplier;
import app.listeners.SettingsClickListener;
import com.sun.net.httpserver.HttpServer;
import com.telrira.typofree.ui.SettingsActivity;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.StandInServer;

/** The settings screen (GUIDE jobs 11-17), driven through its own views, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Fresh for each test and stopped in stop(). Its baseUrl is what the client and the custom
     * backend profile are pointed at.
     */
    StandInServer stand;
    /**
     * Reassigned by customBackendProfiles to a newly opened activity, so helpers that read screen
     * follow the latest instance.
     */
    SettingsActivity screen;
    SettingsStore prefs;

    @Before
    public void start() throws Exception {
        stand = new StandInServer(0);
        System.setProperty("typofree.api.url", stand.baseUrl());
        screen = open();
        prefs = new SettingsStore(screen);
    }

    @After
    public void stop() {
        stand.stop();
    }

    static SettingsActivity open() {
        // setup() drives the activity through create, start and resume, so its views exist when
        // the test looks for them.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    void click(Activity a, String text) {
        // Host.idle runs the main looper after the click, so toasts, dialogs and re-renders it
        // posts are visible to the next assertion.
        Host.find(a.getWindow().getDecorView(), text).performClick();
        Host.idle();
    }

    static EditText field(Activity a, String tag) {
        // Form fields are found by their view tag (for example "email", "code" or
        // "profile.<id>.base"). The result is null when the field is not rendered, which the
        // sign-in test relies on.
        return a.getWindow().getDecorView().findViewWithTag(tag);
    }

    List<String> texts() {
        return Host.texts(screen);
    }

    /** Runs a suspend call to its end on this thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T await(Function1<Continuation, Object> call) throws Exception {
        // runBlocking hands the coroutine's continuation to the lambda, which passes it to the
        // suspend function as its last argument. The cast to T is unchecked, so a wrong expected
        // type only fails where the caller uses the value.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> call.invoke((Continuation) c));
    }

    /** Fills the style editor dialog the last click opened and saves it. */
    static void saveStyleDialog(String name, String requirement, String examples) {
        // Works on the most recent dialog, so it must be called straight after the click that
        // opened the editor.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(d).getView();
        // Child 0 is the name, child 1 the requirement and child 2 the examples. A null argument
        // leaves the field's text as the editor filled it.
        if (name != null) ((EditText) form.getChildAt(0)).setText(name);
        if (requirement != null) ((EditText) form.getChildAt(1)).setText(requirement);
        if (examples != null) ((EditText) form.getChildAt(2)).setText(examples);
        // Pressing the positive button saves; idling afterwards lets the screen re-render with the
        // saved style.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    void pickStyle(int position) {
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            // Calls the selection listener directly on every touchable spinner instead of opening
            // its drop-down, so position is the row index in the style list.
            if (v instanceof Spinner) ((Spinner) v).getOnItemSelectedListener().onItemSelected((Spinner) v, null, position, 0);
        }
        Host.idle();
    }

    @Test
    public void keyboardStatusAndMicrophone() {
        assertTrue(texts().contains("○ 在系统设置里启用 TypoFree"));
        click(screen, "去启用");
        // The first click must launch the system input method settings; the intent is taken from
        // the shadow without any real activity starting.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Enabled and picked in system settings: coming back re-renders the status rows.
        InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(new InputMethodInfo(screen.getPackageName(),
                "com.telrira.typofree.ime.TypoFreeIME", "TypoFree", null)));
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                screen.getPackageName() + "/.ime.TypoFreeIME");
        // A window-focus change is what makes the screen re-read the enabled and default input
        // methods, standing in for the user returning from system settings.
        screen.onWindowFocusChanged(true);
        assertTrue(texts().containsAll(List.of("✓ 在系统设置里启用 TypoFree", "已启用（打开系统设置）", "✓ 切换到 TypoFree")));

        click(screen, "允许麦克风");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Denied for good: the screen offers the app's details page.
        screen.onRequestPermissionsResult(7, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A result of 0 is a grant, and it follows the shadow's grant so the screen's own
        // permission check agrees with the result.
        screen.onRequestPermissionsResult(7, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertTrue(texts().contains("✓ 允许使用麦克风（语音输入）"));
        assertFalse(texts().contains("允许麦克风"));
        // The keyboard's mic key opens the screen with request_mic when the permission is missing.
        shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        SettingsActivity asked = Robolectric.buildActivity(SettingsActivity.class,
                new android.content.Intent().putExtra("request_mic", true)).setup().get();
        assertNotNull(shadowOf(asked).getLastRequestedPermission());
    }

    @Test
    public void signInByCodeIsRefusedAndSignOut() throws Exception {
        field(screen, "email").setText("me.example.com");
        click(screen, "发送验证码");
        // Without an @ the address is refused locally: a toast appears and no code field is
        // rendered.
        assertEquals("邮箱格式不对", ShadowToast.getTextOfLatestToast());
        assertNull(field(screen, "code"));
        field(screen, "email").setText(" me@example.com ");
        click(screen, "发送验证码");
        Host.idleUntil(() -> field(screen, "code") != null);
        // The surrounding spaces are trimmed before sending, as the toast's address shows, and the
        // code field appears once the request succeeds.
        assertEquals("验证码已发到 me@example.com", ShadowToast.getTextOfLatestToast());
        assertTrue(texts().contains("重新发送验证码"));
        click(screen, "登录");
        // Pressing sign-in with an empty code is refused before any request is made.
        assertEquals("填一下验证码", ShadowToast.getTextOfLatestToast());
        field(screen, "code").setText("123456");
        click(screen, "登录");
        // The licence server refuses with its message: still signed out, no key stored, the code form stays.
        Host.idleUntil(() -> "验证码不对或已过期。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.licenseKey());
        assertNotNull(field(screen, "code"));
        assertFalse(texts().contains("退出登录"));
        // Sign-out (behind sign-in, so the button's action is started here): asks, then drops the
        // e-mail and the subscription flag.
        prefs.prefs.edit().putString("email", "me@example.com").apply();
        new SettingsClickListener(screen, 10).invoke();
        // The listener only opens a confirmation, so the e-mail is still stored until the positive
        // button is pressed.
        assertFalse(prefs.prefs.getString("email", "").isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(prefs.prefs.contains("email"));
        assertFalse(prefs.prefs.getBoolean("sub_active", true));
    }

    @Test
    public void accountStatusSignedOutAndParsing() throws Exception {
        // Signed out the screen shows no account status, only the sign-in card and the price link.
        assertFalse(texts().contains("刷新"));
        click(screen, "先看看价格");
        // The price link opens a view intent whose data is the pricing page address.
        assertEquals("https://typofree.example/pricing", shadowOf(screen).getNextStartedActivity().getDataString());
        // Behind sign-in: the stand-in's unpaid account.
        ApiClient api = new ApiClient();
        SubscriptionState unpaid = await(c -> api.getAccount("k", c));
        assertEquals("none", unpaid.subscription);
        assertEquals("", unpaid.plan);
        assertTrue(unpaid.checkout.isEmpty());
        // Removing a device without a licence the server issued is refused with its message.
        Object refused = await(c -> api.revokeDevice("k", "d1", c));
        // The refusal comes back as an ApiResult.ErrorResult carrying the server's error code, not
        // as an exception.
        assertEquals("license_unknown", ((app.ai.ApiResult.ErrorResult) refused).error.code);

        // An expired account, and the error replies, from a server that answers what it is given.
        String[] reply = {"{\"email\":\"a@b.c\",\"subscription\":\"expired\",\"current_period_end\":\"2024-05-01T00:00:00Z\","
                + "\"quota_chars\":100,\"used_chars\":7,\"license_key\":\"k2\",\"checkout\":{\"basic/monthly\":\"https://pay/1\",\"plus/yearly\":\"\"},"
                + "\"plans\":{\"basic\":300000,\"plus\":\"many\"},\"devices\":[{\"device_id\":\"d1\",\"name\":\"Pixel\",\"last_seen_at\":\"2024-04-30T10:00:00Z\",\"this_device\":true}]}"};
        // Held in one-element arrays so the handler lambda reads whatever status and body the test
        // sets later, without restarting the server.
        int[] status = {200};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = reply[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status[0], out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // ApiClient instances created from here on use this server, which is why a second client
        // is built instead of reusing api.
        System.setProperty("typofree.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        ApiClient other = new ApiClient();
        try {
            SubscriptionState expired = await(c -> other.getAccount("k", c));
            assertEquals("expired", expired.subscription);
            // The parsed state carries the e-mail in plan, the period end in checkoutUrl and the
            // licence key in checkoutId; the assertions pin that mapping.
            assertEquals("a@b.c", expired.plan);
            assertEquals("2024-05-01T00:00:00Z", expired.checkoutUrl);
            assertEquals(Integer.valueOf(7), expired.usedChars);
            assertEquals("k2", expired.checkoutId);
            // Checkout entries with an empty address are dropped, so only basic/monthly survives.
            assertEquals(java.util.Map.of("basic/monthly", "https://pay/1"), expired.checkout);
            // Quotas that are not numbers are dropped, so plus with "many" is missing.
            assertEquals(java.util.Map.of("basic", 300000), expired.planQuotas);
            ChatSettings device = expired.devices.get(0);
            // Each device entry lands in a ChatSettings, with id, name, last-seen time and the
            // this-device flag in baseUrl, model, apiKey and enabled.
            assertEquals("d1 Pixel 2024-04-30T10:00:00Z true", device.baseUrl + " " + device.model + " " + device.apiKey + " " + device.enabled);
            reply[0] = "{\"subscription\":\"active\"}";
            // A reply with only a subscription field gives UNKNOWN, not a partly filled state.
            assertEquals(SubscriptionState.UNKNOWN, await(c -> other.getAccount("k", c)));
            status[0] = 401;
            reply[0] = "{\"error\":{\"code\":\"license_unknown\",\"message\":\"x\"}}";
            // A 401 carrying license_unknown maps to NONE (no subscription). The following 503
            // with a non-JSON body maps to UNKNOWN, and an empty key gives NONE.
            assertEquals(SubscriptionState.NONE, await(c -> other.getAccount("k", c)));
            status[0] = 503;
            reply[0] = "down";
            assertEquals(SubscriptionState.UNKNOWN, await(c -> other.getAccount("k", c)));
            assertEquals(SubscriptionState.NONE, await(c -> other.getAccount("", c)));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound for later
            // tests.
            server.stop(0);
        }
    }

    @Test
    public void customBackendProfiles() throws Exception {
        Host host = new Host();
        click(screen, "自己的 OpenAI 兼容服务（如 Ollama）");
        assertEquals("custom", prefs.backend());
        field(screen, "profile.new.name").setText("stand");
        field(screen, "profile.new.base").setText(stand.baseUrl());
        field(screen, "profile.new.model").setText("m1");
        click(screen, "测试连接");
        // The test runs in the background and shows a placeholder until it finishes, so the test
        // waits for the result text to change.
        Host.idleUntil(() -> !screen.testResult.equals("正在测试…"));
        assertTrue(screen.testResult, screen.testResult.matches("✓ 连上了，用时 \\d+ 毫秒，模型回复：OK"));
        click(screen, "保存");
        // Saving makes the new profile current, and its generated id is what later field tags are
        // built from.
        String id = prefs.currentProfile().id;
        // The keyboard picks the saved profile up.
        host.open(InputType.TYPE_CLASS_TEXT);
        // A keyboard opened after saving has an AI client, which shows the saved custom backend
        // was read.
        assertNotNull(host.ime.aiClient);

        // After a restart the saved profile is shown; a bad address is reported.
        screen = open();
        assertEquals(stand.baseUrl(), field(screen, "profile." + id + ".base").getText().toString());
        field(screen, "profile." + id + ".base").setText("ftp://" + stand.baseUrl().substring(7));
        click(screen, "测试连接");
        Host.idleUntil(() -> !screen.testResult.equals("正在测试…"));
        assertEquals("✗ 地址无效", screen.testResult);
        assertTrue(texts().contains("✗ 地址无效"));

        // A new profile is saved at once under a numbered name and blank fields; saving edits it in place.
        click(screen, "新建一个");
        app.draw.BackendProfile made = prefs.currentProfile();
        // The name is numbered from the count of saved profiles, so this second profile is called
        // "新服务 2".
        assertEquals("新服务 2", made.name);
        assertEquals("", field(screen, "profile." + made.id + ".base").getText().toString());
        field(screen, "profile." + made.id + ".name").setText("two");
        click(screen, "保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("stand", "two"), List.of(prefs.profiles().get(0).name, prefs.profiles().get(1).name));
        // Deleting it leaves the first and a blank form.
        click(screen, "删除这个");
        assertEquals(1, prefs.profiles().size());
        // After the delete no profile is current, so the form falls back to the blank
        // "profile.new" fields.
        assertNull(prefs.currentProfile());
        assertEquals("", field(screen, "profile.new.name").getText().toString());

        click(screen, "关闭，只用本地引擎");
        assertEquals("off", prefs.backend());
        host.open(InputType.TYPE_CLASS_TEXT);
        // With the backend off, a newly opened keyboard has no AI client.
        assertNull(host.ime.aiClient);
    }

    @Test
    public void profileUrlValidation() {
        // Each row pairs a typed base address with the chat completions URL built from it, or null
        // when it is refused. Spaces are trimmed, a trailing slash is dropped, a bare host gains
        // /v1, and any other path only gains /chat/completions. A full URL is kept as it is. An
        // upper-case or non-HTTP scheme, a missing scheme or host, a space inside, or a blank
        // input gives null.
        String[][] cases = {
            {"http://localhost:11434", "http://localhost:11434/v1/chat/completions"},
            {" https://api.x.com/v1/ ", "https://api.x.com/v1/chat/completions"},
            {"https://x.com/openai", "https://x.com/openai/chat/completions"},
            {"https://x.com/v1/chat/completions", "https://x.com/v1/chat/completions"},
            {"HTTP://x.com", null}, {"ftp://x.com", null}, {"x.com:8080", null},
            {"http://", null}, {"http://a b", null}, {"  ", null},
        };
        for (String[] c : cases) {
            // c[0] doubles as the failure message, so a failing row names its input.
            assertEquals(c[0], c[1], new LlmEndpoint(c[0], "m", "", false).chatCompletionsUrl());
        }
    }

    @Test
    public void polishStylesAndSwitches() {
        click(screen, "新建风格");
        saveStyleDialog("口语", "改成口语", "您好 => 你好呀");
        PolishStyle made = prefs.activePolishStyle();
        assertEquals("口语", made.name);
        assertTrue(texts().contains("删除这个风格"));
        // The spinner picks the preset back.
        pickStyle(0);
        // Position 0 is the first preset, whose id is professional.
        assertEquals("professional", prefs.activePolishStyle().id);
        // Edit the preset, then reset it.
        click(screen, "编辑这个");
        saveStyleDialog("正式", null, null);
        assertEquals("正式", prefs.activePolishStyle().name);
        assertTrue(texts().contains("正式"));
        click(screen, "恢复默认");
        assertEquals("已恢复", ShadowToast.getTextOfLatestToast());
        // Resetting puts back the preset exactly, name included, so it equals PRESETS.get(0).
        assertEquals(PolishStyle.PRESETS.get(0), prefs.activePolishStyle());
        // The free tier's limit: a third style asks for a subscription and saves nothing.
        click(screen, "新建风格");
        // The limit is checked when the editor is asked for, so a dialog with the subscription
        // message opens and the list stays at two.
        assertEquals("免费版最多 2 个风格，订阅后不限。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, prefs.polishStyles().size());
        // Delete the made style.
        pickStyle(1);
        click(screen, "删除这个风格");
        assertEquals(List.of(PolishStyle.PRESETS.get(0)), prefs.polishStyles());

        // These clicks turn both the rewrite and completion features off, which a fresh keyboard's
        // settings supplier then reports as false.
        click(screen, "润色：打到 6 个字以上，候选条上多一行改写好的句子");
        click(screen, "续写：打到 4 个字以上，猜接下来的几个字");
        Host host = new Host();
        assertEquals(false, new ImeSettingsSupplier(host.ime, 2).invoke());
        assertEquals(false, new ImeSettingsSupplier(host.ime, 3).invoke());
    }

    @Test
    public void styleExampleParsingAndLimits() {
        // 600 characters, over the 500 the saved prompt is cut to.
        String longReq = "要".repeat(600);
        click(screen, "新建风格");
        // Lines without a source or target on both sides of => are skipped: "no arrow", " => 空",
        // "空 =>" and "=> x". That leaves seven valid pairs, of which only the first six are kept.
        saveStyleDialog("", longReq, "甲乙 => 甲乙丙\nno arrow\n => 空\n空 =>\n=> x\n一 => 一二三四五六七八九十十一\n"
                + "a => b\nc => d\ne => f\ng => h\ni => j");
        PolishStyle s = prefs.activePolishStyle();
        // A blank name is saved as "未命名" instead of being refused.
        assertEquals("未命名", s.name);
        assertEquals(500, s.systemPrompt.length());
        assertEquals(6, s.shots.size());
        assertEquals("甲乙", ((app.ime.PolishShot) s.shots.get(0)).cleanRewrite());
        // The widest rewrite (12 for 1) times 1.5, capped at 6.
        assertEquals(6.0, s.lengthMaxFactor, 0);
        assertEquals(16, s.lengthSlack);
        click(screen, "编辑这个");
        saveStyleDialog("二", "要求", "甲乙 => 甲乙丙");
        // One example widening 2 characters into 3 gives 1.5 × 1.5 = 2.25, which is saved as 2.3.
        assertEquals(2.3, prefs.activePolishStyle().lengthMaxFactor, 1e-9);
        click(screen, "编辑这个");
        saveStyleDialog("三", null, "");
        // With no examples the factor falls back to 2.5.
        assertEquals(2.5, prefs.activePolishStyle().lengthMaxFactor, 0);
        // An empty requirement saves nothing.
        click(screen, "编辑这个");
        saveStyleDialog("四", "", null);
        assertEquals("要求不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("三", prefs.activePolishStyle().name);
        assertEquals(2, prefs.polishStyles().size());
        // A preset keeps its limits while its examples, shown in the editor, are unchanged.
        pickStyle(0);
        click(screen, "编辑这个");
        saveStyleDialog("专业2", null, null);
        PolishStyle kept = prefs.activePolishStyle();
        assertEquals(1.4, kept.lengthMaxFactor, 0);
        assertEquals(4, kept.lengthSlack);
        // Renaming a preset keeps it marked as a preset, with its own 1.4 and 4 limits, because
        // its examples were left as shown.
        assertTrue(kept.isPreset);
    }

    @Test
    public void learningAndLocalDictionary() throws Exception {
        Host host = new Host();
        // The dictionary database opens in the background after the keyboard starts; typing before
        // that would have nowhere to learn into.
        Host.idleUntil(() -> DictSync.dictDb != null);
        host.open(InputType.TYPE_CLASS_TEXT);
        host.type("ta2ta2");
        // Typing the keys makes the keyboard store candidates, which the clear step below then
        // removes.
        Host.idleUntil(() -> !DictSync.dictDb.candidates().isEmpty());
        click(screen, "打开个人词库");
        assertEquals(com.telrira.typofree.ui.DictionaryActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Clearing asks first.
        click(screen, "清空本机词库");
        // Clearing only asks first; the entries stay until the positive button is pressed.
        assertFalse(DictSync.dictDb.candidates().isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> DictSync.dictDb.candidates().isEmpty());
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
        click(screen, "从我的选择和修改里学习");
        host.open(InputType.TYPE_CLASS_TEXT);
        // Turning learning off is read by the next keyboard session as learningEnabled false.
        assertFalse(host.ime.learningEnabled);
    }

    @Test
    public void keyboardSwitchesAndAbout() {
        // Each click turns off one on-by-default switch, checked below on the keyboard view of a
        // fresh keyboard.
        for (String s : new String[]{"按键震动", "双拼滑行输入", "按歪自动纠正"}) click(screen, s);
        Host host = new Host();
        host.open(InputType.TYPE_CLASS_TEXT);
        assertFalse(host.ime.candidateView.hapticsEnabled);
        assertFalse(host.ime.candidateView.swipeEnabled);
        assertFalse(host.ime.candidateView.touchGeometry);
        click(screen, "接了外接键盘也显示屏幕键盘");
        assertTrue(prefs.prefs.getBoolean("soft_with_hw", false));
        assertTrue(texts().contains("TypoFree for Android 1.0"));
    }
}
