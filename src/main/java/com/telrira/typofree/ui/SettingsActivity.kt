/*
 * Builds the whole settings screen in code inside one scrolling vertical layout, and rebuilds it
 * from scratch through render() whenever something changes. Rebuilds happen on resume, when focus
 * returns and the enable/select/microphone state differs, after a permission result, and after
 * picker, toggle or save actions. Small helpers turn text and callbacks into views styled from the
 * palette. Typed text is kept in inputValues under each field's tag, so drafts and focus survive
 * every rebuild. Account, device, dictionary and connection-test text is derived at render time
 * from the screen's fields, and settings are read and written through SettingsStore.
 */
package com.telrira.typofree.ui

import account.AccountService
import app.ai.SubscriptionState
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import app.draw.BackendProfile
import app.draw.SettingsStore
import app.draw.TextUtilsKt
import app.listeners.EmailSubmitListener
import app.listeners.LicenseSync
import app.listeners.RuleSaveListener
import app.listeners.SettingsClickListener
import app.listeners.SettingsProbeTask
import app.listeners.SettingsTask
import app.listeners.StyleCreator
import app.listeners.StyleRestoreTask
import app.listeners.ProfileSaveTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.ime.PolishShot
import app.ime.PolishStyle
import app.ime.task.KeyboardPalette
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * 设置页：启用/切换输入法、账号与订阅、纠错模型、润色和续写、词库学习、键盘、关于。
 */
class SettingsActivity : Activity() {

    /**
     * Assigned in onCreate before any render. Every section reads and writes settings through it,
     * both through its typed methods and through its raw preferences.
     */
    lateinit var prefs: SettingsStore
    /**
     * Supplies the colours for every helper view. Its dark flag also picks the root background in
     * onCreate.
     */
    lateinit var palette: KeyboardPalette
    /**
     * The single vertical container that render() empties and refills. findFocus and
     * findViewWithTag on it drive the focus restore.
     */
    lateinit var content: LinearLayout

    // 界面作用域协程，onDestroy 时取消。
    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val stateHolder = AccountService()

    /**
     * While this is null, render shows the checking-status line, no device section and the
     * no-links fallback card.
     */
    @JvmField
    var account: SubscriptionState? = null
    /**
     * Switches the signed-out card. Once true, the send button turns secondary and reads as
     * resend, and the code field and login button appear.
     */
    var codeSent: Boolean = false
    var loading: Boolean = false
    /**
     * When non-null, this text replaces the computed sync status line in the dictionary card.
     */
    var dictStatus: String? = null
    /**
     * When non-null, this text is shown in the error colour inside the signed-in account card.
     */
    var errorText: String? = null
    /**
     * Connection-test text for the custom engine. A leading ✗ renders it in the error colour;
     * anything else is shown as secondary text.
     */
    @JvmField
    var testResult: String? = null

    /**
     * Fallback value for the email field when there is no draft under the email key.
     */
    @JvmField
    var email: String = ""
    /**
     * Snapshot of keyboardState() taken at each render. onWindowFocusChanged compares against it
     * to skip needless rebuilds.
     */
    var lastKeyboardState: String = ""

    // 输入框草稿 —— render() 每次 removeAllViews + 新建 EditText，靠这里还原已经输入的内容。
    @JvmField
    val inputValues = HashMap<String, String>()

    // Spinner 已选订阅/计费周期。
    @JvmField
    var selectedPlan: String = "basic"
    /**
     * Together with selectedPlan, this forms the checkout key plan/cycle. render resets both to
     * the first available option when the links lack them.
     */
    @JvmField
    var selectedCycle: String = "monthly"

    /**
     * Builds only the empty scroll container. The sections are added by render(), which onResume
     * calls after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = SettingsStore(this)
        palette = KeyboardPalette(this)
        val root = ScrollView(this).apply {
            // The light theme uses a fixed light grey instead of the palette background.
            setBackgroundColor(if (palette.dark) palette.background else 0xFFF7F8FA.toInt())
            fitsSystemWindows = true
        }
        content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(24), dp(20), dp(40))
        }
        root.addView(content)
        setContentView(root)
        // When opened with the request_mic extra, the screen asks for RECORD_AUDIO at once unless
        // it is already granted. The request code here is the one onRequestPermissionsResult
        // matches.
        if (intent?.getBooleanExtra("request_mic", false) == true && !hasMicPermission()) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 7)
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Rebuilds every time the screen returns, so changes made in system settings or on other
     * screens show up. The account is refreshed only when a license key is stored.
     */
    override fun onResume() {
        super.onResume()
        render()
        if (prefs.hasLicenseKey()) refreshAccount()
    }

    // 从系统设置或输入法选择框回来时，启用/切换/麦克风状态变了就重建。
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Example: enabling the IME in system settings turns false|false|true into
        // true|false|true, so the screen rebuilds. An unchanged string skips the rebuild.
        if (hasFocus && keyboardState() != lastKeyboardState) {
            render()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When permission is denied and there is no rationale to show, the system prompt may no
        // longer appear. The dialog therefore offers the app details settings page instead.
        if (requestCode == 7
            && !hasMicPermission()
            && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
        ) {
            AlertDialog.Builder(this)
                .setMessage("麦克风权限被关掉了。去系统设置 › 权限 里打开「麦克风」，语音输入才能用。")
                .setPositiveButton("去设置") { _, _ ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
                }
                .setNegativeButton("取消", null)
                .show()
        }
        // Rebuilds after every result, so the microphone status row and its grant button reflect
        // the outcome.
        render()
    }

    /**
     * Rebuilds every section from the current fields and preferences, so callers only change state
     * and call this. The focused EditText must be read before removeAllViews, because afterwards
     * it is detached.
     */
    fun render() {
        // 重建前记下焦点所在输入框（按 tag）和选区，重建后还原。
        val focused = content.findFocus() as? EditText
        val focusedKey = focused?.tag as? String
        val selectionStart = focused?.selectionStart ?: 0
        val selectionEnd = focused?.selectionEnd ?: 0
        // Updated here so the next focus check compares against what is on screen.
        lastKeyboardState = keyboardState()
        content.removeAllViews()

        // 标题
        content.addView(TextView(this).apply {
            text = "TypoFree 输入法"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(palette.text)
            setPadding(0, 0, 0, dp(4))
        })
        content.addView(caption("小鹤双拼。空格上屏整句，数字选词，回车上屏字母，单按 Shift 切换中英。", true))

        // 开始使用
        content.addView(header("开始使用"))
        // Evaluated once per render. Enable is the primary button until the IME is enabled, and
        // the picker is primary only when it is enabled but not yet selected.
        val enabled = isImeEnabled()
        val selected = isImeSelected()
        val quickRow = card(
            statusRow("在系统设置里启用 TypoFree", enabled),
            button(if (enabled) "已启用（打开系统设置）" else "去启用", !enabled) {
                startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
            },
            statusRow("切换到 TypoFree", selected),
            button("选择输入法", enabled && !selected) {
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker()
            },
            statusRow("允许使用麦克风（语音输入）", hasMicPermission()),
        )
        // The grant button exists only while permission is missing. It is added with its own 10dp
        // top margin because it bypasses card().
        if (!hasMicPermission()) {
            quickRow.addView(
                button("允许麦克风", true) {
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 7)
                },
                LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(10) },
            )
        }
        content.addView(quickRow)

        // 试一下
        content.addView(header("试一下"))
        // Keyed "trial" so text typed here survives rebuilds triggered elsewhere on the screen.
        val trial = input(131073, "在这里打字试试", "", "trial").apply {
            setSingleLine(false)
            minLines = 2
        }
        content.addView(card(trial))

        // 账号
        content.addView(header("账号"))
        if (prefs.hasLicenseKey()) {
            val info = account
            // Shows the stored email, or info.plan when the email preference is empty, or nothing
            // when both are missing.
            val shown = (prefs.preferences.getString("email", "") ?: "").ifEmpty { info?.plan ?: "" }
            val emailView = caption(shown, false).apply { typeface = Typeface.DEFAULT_BOLD }
            val statusText: String = if (info != null) {
                val until = info.checkoutUrl
                // Each subscription value gets its own line. Any value other than none, expired or
                // active is shown as unreachable account state.
                when (info.subscription) {
                    "none" -> if (info.plan == null) "还没有登录。" else "已经登录了，还没有订阅。"
                    "expired" -> until?.let { "订阅在 ${TextUtilsKt.formatIsoDate(it) ?: it} 结束了，续订后可以接着用。" }
                        ?: "订阅已经结束，续订后可以接着用。"
                    "active" -> {
                        // 到期年份比今年晚 20 年以上的当作买断。
                        val state = if (until != null) {
                            // Takes the first four characters as the year. With N as the current
                            // year, an until starting with year N+25 reads as buyout, while N+1
                            // shows the formatted date. A non-numeric prefix falls through to the
                            // date line.
                            val untilYear = until.take(4).toIntOrNull()
                            if (untilYear != null && untilYear >= Calendar.getInstance().get(Calendar.YEAR) + 20) {
                                "已经买断，一直能用"
                            } else {
                                "订阅有效，到 " + (TextUtilsKt.formatIsoDate(until) ?: until)
                            }
                        } else {
                            "订阅有效"
                        }
                        val used = info.usedChars
                        val quota = info.quotaChars
                        // The quota line needs both numbers. %,d groups digits, so 1234567 prints
                        // as 1,234,567 in comma-grouping locales. If either number is missing,
                        // only the state sentence is shown.
                        if (used != null && quota != null) {
                            val reset = info.period
                            val resetLine = if (reset != null) "，${TextUtilsKt.formatIsoDate(reset) ?: reset} 重置" else ""
                            String.format("$state。本月云端模型用了 %,d 字，共 %,d 字$resetLine。", used, quota)
                        } else {
                            "$state。"
                        }
                    }
                    else -> "查不到账号状态，可能是网络不通。"
                }
            } else {
                "正在查账号状态…"
            }
            // Card order: identity, status, the refresh/sign-out row, the optional error, then the
            // subscription note.
            val accountViews = mutableListOf<View>(emailView, caption(statusText, true))
            accountViews.add(row(
                button("刷新", false, SettingsClickListener(this, 9)),
                // Any kind SettingsClickListener does not list asks before signing out.
                button("退出登录", false, SettingsClickListener(this, 10)),
            ))
            errorText?.let { error ->
                accountViews.add(caption(error, false).apply { setTextColor(palette.error) })
            }
            accountViews.add(caption("云端模型、润色、续写和语音输入都走这个账号的订阅。", true))
            content.addView(card(*accountViews.toTypedArray()))

            // Any subscription other than none, including expired and unrecognised values, labels
            // the section as renewal.
            val renewing = info != null && info.subscription != "none"
            content.addView(header(if (renewing) "续订" else "订阅"))
            // Without account info the map is empty, and the fallback card with the pricing link
            // is shown.
            val links = info?.checkout ?: emptyMap()
            if (links.isEmpty()) {
                content.addView(card(
                    caption("暂时拿不到购买链接，多半是连不上服务器。按上面的「刷新」再试一次。", false),
                    button("先看看价格", false) { openLink("https://typofree.example/pricing") },
                ))
            } else {
                // Keeps only plans that have at least one checkout key starting with their id and
                // a slash. Example: links containing only plus/yearly keep only plus.
                val plans = SettingsActivity.plans.filter { plan ->
                    links.keys.any { key -> key.startsWith("${plan.first}/") }
                }
                // Continuing the example, a selected basic is replaced by plus. If no plan
                // survives the filter, the old value stays and the URL lookup below finds nothing.
                if (plans.none { it.first == selectedPlan }) {
                    selectedPlan = plans.firstOrNull()?.first ?: selectedPlan
                }
                // Cycles are filtered for the selected plan only. In the plus/yearly example only
                // yearly remains, and selectedCycle moves to it.
                val cycles = CYCLES.filter { links["$selectedPlan/${it.first}"] != null }
                if (cycles.none { it.first == selectedCycle }) {
                    selectedCycle = cycles.firstOrNull()?.first ?: selectedCycle
                }

                // Plans without a quota entry are left out. With none at all, the sentence ends
                // with a bare full stop.
                val quotas = plans.mapNotNull { plan ->
                    info?.planQuotas?.get(plan.first)?.let { String.format("${plan.second} %,d 字", it) }
                }
                val quotaText = if (quotas.isEmpty()) "。" else "：${quotas.joinToString("，")}。"
                // A missing link for this pair leaves the buy button disabled, and its click does
                // nothing.
                val url = links["$selectedPlan/$selectedCycle"]

                // Each spinner callback stores the choice and rebuilds, which re-filters the
                // cycles for the new plan.
                content.addView(card(
                    row(
                        spinner(plans, selectedPlan) { value ->
                            selectedPlan = value
                            render()
                        },
                        spinner(cycles, selectedCycle) { value ->
                            selectedCycle = value
                            render()
                        },
                    ),
                    caption("两档功能完全一样，差别只有云端模型每月能用多少字${quotaText}润色风格、选中润色、词库同步两档都给。", true),
                    button(if (renewing) "去续订" else "去购买", true) {
                        url?.let { openLink(it) }
                    }.apply { isEnabled = url != null },
                    caption("会打开付款页面，价格在那里。邮箱已经带好了，不用再填一次——付款完回到这一页按「刷新」，订阅就到账了。", true),
                ))
            }

            // 已登录的设备。当前这台不显示「移除」。
            val devices = info?.devices
            // The device section appears only when the list is non-empty. Its header adds the
            // limit when deviceLimit is known.
            if (!devices.isNullOrEmpty()) {
                val cap = info?.deviceLimit
                val capHint = if (cap != null) "（最多 $cap 台）" else ""
                content.addView(header("已登录的设备$capHint"))
                // Each label is the model, plus a this-device mark when enabled is true, plus the
                // formatted apiKey value as last use.
                val deviceViews = devices.map { device ->
                    val lastUsed = device.apiKey?.let { " · 最后使用 " + (TextUtilsKt.formatIsoDate(it) ?: it) } ?: ""
                    val label = device.model + (if (device.enabled) "（这台）" else "") + lastUsed
                    // Entries with enabled true get a plain caption. The rest get a row whose
                    // remove button runs SettingsTask with mode 3.
                    if (device.enabled) {
                        caption(label, false)
                    } else {
                        row(
                            caption(label, false).apply { gravity = Gravity.CENTER_VERTICAL },
                            button("移除", false) { SettingsTask(this, device, 3).invoke() },
                        )
                    }
                }
                content.addView(card(*deviceViews.toTypedArray()))
            }
        } else {
            // Signed-out card. The email field starts from the email field value and the code
            // field starts blank, unless drafts exist under their keys.
            val emailInput = input(33, "邮箱", email, "email")
            val code = input(2, "邮件里的 6 位验证码", "", "code")
            val views = mutableListOf<View>(
                caption("用 macOS 版同一个邮箱登录，订阅可以共用。还没有订阅的话，先登录，登录后这里就能直接购买。", true),
                emailInput,
            )
            // Created with an empty action, then given EmailSubmitListener, which needs the button
            // itself as an argument.
            val sendCode = button(
                if (codeSent) "重新发送验证码" else "发送验证码",
                !codeSent,
            ) {}
            sendCode.setOnClickListener(EmailSubmitListener(emailInput, this, sendCode))
            views.add(sendCode)
            // The code field and login button appear only after a code has been sent. Login runs
            // SettingsTask with the code field and mode 0.
            if (codeSent) {
                views.add(code)
                views.add(button("登录", true) { SettingsTask(this, code, 0).invoke() })
            }
            views.add(button("先看看价格", false) { openLink("https://typofree.example/pricing") })
            content.addView(card(*views.toTypedArray()))
        }

        // 纠错模型
        content.addView(header("纠错模型"))
        val enginePicker = RadioGroup(this)
        val engineChoices = listOf(
            "cloud" to "TypoFree 云端模型（需要登录订阅）",
            "custom" to "自己的 OpenAI 兼容服务（如 Ollama）",
            "off" to "关闭，只用本地引擎",
        )
        // Radio ids are 1000 plus the index, so the change listener can map checkedId back to a
        // choice. isChecked is set before the listener is attached, so building the group writes
        // no preference.
        engineChoices.forEachIndexed { index, (value, label) ->
            enginePicker.addView(RadioButton(this).apply {
                id = 1000 + index
                text = label
                setTextColor(palette.text)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                isChecked = prefs.engine() == value
            })
        }
        // An id outside the three choices is ignored by getOrNull.
        enginePicker.setOnCheckedChangeListener { _, checkedId ->
            engineChoices.getOrNull(checkedId - 1000)?.let { choice ->
                prefs.setEngine(choice.first)
                render()
            }
        }
        val engineViews = mutableListOf<View>(
            enginePicker,
            caption("打字时把整句交给模型挑字和纠错，结果显示在候选条第一格（变成薄荷色就是模型改过的）。按空格上屏。", true),
        )
        // The custom engine shows the profile editor. With more than one profile, a spinner
        // switches the current one.
        if (prefs.engine() == "custom") {
            val profiles = prefs.profiles()
            val current = prefs.currentProfile()
            if (profiles.size > 1) {
                engineViews.add(spinner(profiles.map { it.id to it.name.ifEmpty { it.model } }, current?.id ?: profiles[0].id) { value ->
                    prefs.selectProfile(value)
                    render()
                })
            }
            // Draft keys are scoped by profile id, or by "new" when there is no current profile,
            // so switching profiles does not carry text across.
            val namespace = "profile.${current?.id ?: "new"}."
            val name = input(hint = "名字，如 家里的 Ollama", value = current?.name ?: "", key = namespace + "name")
            val base = input(17, "地址，如 https://api.deepseek.com/v1", current?.baseUrl ?: "", namespace + "base")
            val model = input(hint = "模型名，如 deepseek-chat", value = current?.model ?: "", key = namespace + "model")
            val key = input(129, "API 密钥（本地服务可留空）", current?.apiKey ?: "", namespace + "key")
            engineViews.add(name)
            engineViews.add(base)
            engineViews.add(model)
            engineViews.add(key)
            // Save passes the current profile, the full list and the four fields to
            // ProfileSaveTask, then rebuilds.
            engineViews.add(row(
                button("保存", true) {
                    ProfileSaveTask(this, current, profiles, name, base, model, key).invoke()
                    // Once saved, the new profile's drafts are its own; the next new one starts blank.
                    if (current == null) inputValues.keys.removeAll { it.startsWith("profile.new.") }
                    render()
                },
                button("测试连接", false) { SettingsProbeTask(this, name, base, model, key).invoke() },
            ))
            // Delete is disabled when there is no current profile. New and delete go through the
            // shared task classes with mode codes 1 and 2.
            engineViews.add(row(
                button("新建一个", false) { StyleCreator(profiles, this, 1).invoke() },
                button("删除这个", false) { StyleRestoreTask(current, this, profiles, 2).invoke() }.apply {
                    isEnabled = current != null
                },
            ))
            testResult?.let { result ->
                engineViews.add(caption(result, !result.startsWith("✗")).apply {
                    if (result.startsWith("✗")) setTextColor(palette.error)
                })
            }
            engineViews.add(caption(
                "填 OpenAI 兼容的地址（以 /v1 这类前缀结尾）、模型名和密钥。用自己的服务不需要订阅；建议用快的非推理模型。",
                true,
            ))
        }
        // Cloud mode without a license key gets a red reminder, but the chosen engine is kept.
        if (prefs.engine() == "cloud") {
            if (!prefs.hasLicenseKey()) {
                engineViews.add(caption("先在上面登录账号，云端模型才会生效。", true).apply { setTextColor(palette.error) })
            }
        }
        content.addView(card(*engineViews.toTypedArray()))

        // 润色 / 续写
        content.addView(header("润色和续写"))
        // The style spinner selects by id. Edit opens the dialog on the active style, and new goes
        // through StyleCreator with mode 0.
        val styles = prefs.polishStyles()
        val selectedStyle = prefs.activePolishStyle()
        val polishViews = mutableListOf<View>(
            toggle("润色：打到 6 个字以上，候选条上多一行改写好的句子", prefs.preferences.getBoolean("polish_on", true)) { on ->
                prefs.preferences.edit().putBoolean("polish_on", on).apply()
            },
            toggle("续写：打到 4 个字以上，猜接下来的几个字", prefs.preferences.getBoolean("completion_on", true)) { on ->
                prefs.preferences.edit().putBoolean("completion_on", on).apply()
            },
            caption("润色风格", true),
            spinner(styles.map { it.id to it.name }, selectedStyle.id) { value ->
                prefs.setPolishStyle(value)
                render()
            },
            row(
                button("编辑这个", false) { showStyleDialog(selectedStyle) },
                button("新建风格", false) { StyleCreator(styles, this, 0).invoke() },
            ),
        )
        // Preset styles can only be restored to default and custom ones can only be deleted. Both
        // use StyleRestoreTask, with modes 0 and 1.
        if (selectedStyle.isPreset) {
            polishViews.add(button("恢复默认", false) { StyleRestoreTask(selectedStyle, this, styles, 0).invoke() })
        } else {
            polishViews.add(button("删除这个风格", false) { StyleRestoreTask(selectedStyle, this, styles, 1).invoke() })
        }
        polishViews.add(caption("在别的 App 里选中一段文字，候选条上会出现「润色选中」，按一下就整段改写（需要订阅）。润色、续写都要用云端模型或你自己的服务。", true))
        content.addView(card(*polishViews.toTypedArray()))

        // 词库学习
        content.addView(header("词库学习"))
        // Each toggle writes its preference immediately with apply(). Learning defaults to on.
        val dictionaryViews = mutableListOf<View>(
            toggle("从我的选择和修改里学习", prefs.preferences.getBoolean("learning_on", true)) { on ->
                prefs.preferences.edit().putBoolean("learning_on", on).apply()
            },
            caption("TypoFree 会记住你常用的词，中文、英文都算，打字和语音输入都会优先认出它们。密码框不会学。", true),
        )
        dictionaryViews.add(button("打开个人词库", false) {
            startActivity(Intent(this, DictionaryActivity::class.java))
        })
        // Cloud dictionary controls need a license key. Sync is also disabled without an active
        // subscription, while deleting the cloud copy is not.
        if (prefs.hasLicenseKey()) {
            // A stored time of 0 means never synced and hides the last-sync part.
            val lastSync = prefs.preferences.getLong("dict_sync_at", 0L).takeIf { it > 0L }
                ?.let { SimpleDateFormat("M 月 d 日 HH:mm", Locale.CHINA).format(Date(it)) }
            // dictStatus, when set, wins over both computed lines.
            val status = dictStatus ?: if (prefs.isSubscriptionActive())
                "词库会和同一账号的其他设备同步${lastSync?.let { "，上次同步 $it" } ?: ""}。"
            else
                "订阅后词库可以在设备之间同步。"
            dictionaryViews.add(caption(status, true))
            dictionaryViews.add(row(
                button("立即同步", false, SettingsClickListener(this, 2)).apply { isEnabled = prefs.isSubscriptionActive() },
                button("删除云端词库", false, SettingsClickListener(this, 3)),
            ))
        }
        // Clearing the local dictionary is offered whether or not an account is present.
        dictionaryViews.add(button("清空本机词库", false, SettingsClickListener(this, 4)))
        content.addView(card(*dictionaryViews.toTypedArray()))

        // 键盘
        content.addView(header("键盘"))
        // Each switch writes its own preference key on change with apply(). All default to on
        // except showing the screen keyboard while a hardware keyboard is attached.
        val haptics = Switch(this).apply {
            text = "按键震动"
            isChecked = prefs.preferences.getBoolean("haptics", true)
            setTextColor(palette.text)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setOnCheckedChangeListener { _, on -> prefs.preferences.edit().putBoolean("haptics", on).apply() }
        }
        val swipeTyping = Switch(this).apply {
            text = "双拼滑行输入"
            isChecked = prefs.preferences.getBoolean("swipeTyping", true)
            setTextColor(palette.text)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setOnCheckedChangeListener { _, on -> prefs.preferences.edit().putBoolean("swipeTyping", on).apply() }
        }
        val touchCorrection = Switch(this).apply {
            text = "按歪自动纠正"
            isChecked = prefs.preferences.getBoolean("touchCorrection", true)
            setTextColor(palette.text)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setOnCheckedChangeListener { _, on -> prefs.preferences.edit().putBoolean("touchCorrection", on).apply() }
        }
        val softWithHardware = Switch(this).apply {
            text = "接了外接键盘也显示屏幕键盘"
            isChecked = prefs.preferences.getBoolean("soft_with_hw", false)
            setTextColor(palette.text)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setOnCheckedChangeListener { _, on -> prefs.preferences.edit().putBoolean("soft_with_hw", on).apply() }
        }
        content.addView(card(
            haptics,
            swipeTyping,
            touchCorrection,
            softWithHardware,
            caption("滑行：中文状态下一根手指依次划过一个词的双拼键位再抬手，比如「因为」划 y → b → w。按歪纠正：点在两个键之间时按前后文判断你想按的键，按准的字母不会被改。", true),
            caption("外接键盘时屏幕上只留底部一条：打字时显示候选，没在打字时是录音按钮。按住录音按钮可以打开这个设置页。", true),
        ))

        // 关于
        content.addView(header("关于"))
        // A failed lookup or a null versionName leaves the version text empty.
        val version = runCatching {
            packageManager.getPackageInfo(packageName, 0).versionName
        }.getOrNull() ?: ""
        content.addView(card(
            caption("TypoFree for Android $version", false),
            caption("词库和转换引擎与 macOS 版相同。", true),
        ))

        // 还原重建前的焦点和选区
        if (focusedKey != null) {
            // Clamps the old selection to the new text length. For example, a selection of 8..8 in
            // text that is now 5 long becomes 5..5.
            content.findViewWithTag<EditText>(focusedKey)?.let { restored ->
                restored.requestFocus()
                val length = restored.text.length
                restored.setSelection(min(selectionStart, length), min(selectionEnd, length))
            }
        }
    }

    /**
     * Secondary captions use the muted colour. All captions share 15sp text and 1.25 line spacing.
     */
    fun caption(text: String, secondary: Boolean): TextView {
        val view = TextView(this)
        view.text = text
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        view.setLineSpacing(0f, 1.25f)
        view.setTextColor(if (secondary) palette.secondaryText else palette.text)
        return view
    }

    /**
     * Primary buttons get the accent fill and onAccent text. Clearing stateListAnimator removes
     * the default pressed animation.
     */
    fun button(text: String, primary: Boolean, onClick: () -> Unit): Button {
        val button = Button(this)
        button.text = text
        button.isAllCaps = false
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        button.setTextColor(if (primary) palette.onAccent else palette.text)
        val drawable = GradientDrawable()
        // The 10dp corner radius is converted to pixels, e.g. 27.5px at density 2.75.
        drawable.cornerRadius = resources.displayMetrics.density * 10
        drawable.setColor(if (primary) palette.accentBackground else palette.buttonBackground)
        button.background = drawable
        button.stateListAnimator = null
        button.setOnClickListener { onClick() }
        return button
    }

    /**
     * Children fill the width and wrap their height, with 10dp above every child except the first.
     */
    fun card(vararg views: View): LinearLayout {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(dp(16), dp(14), dp(16), dp(14))
        val drawable = GradientDrawable()
        drawable.cornerRadius = resources.displayMetrics.density * 14
        drawable.setColor(palette.cardBackground)
        layout.background = drawable
        views.forEachIndexed { index, view ->
            val params = LinearLayout.LayoutParams(-1, -2)
            if (index > 0) {
                params.topMargin = dp(10)
            }
            layout.addView(view, params)
        }
        return layout
    }

    /**
     * A null style opens an empty new-style dialog. Fields here get no key, so their text is not
     * kept in inputValues and is lost if the dialog is dismissed.
     */
    fun showStyleDialog(style: PolishStyle?) {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(dp(20), dp(8), dp(20), 0)
        val name = input(hint = "风格名，如 口语", value = style?.name ?: "")
        val requirement = input(hint = "要求（最多 500 字）", value = style?.systemPrompt ?: "")
        requirement.setSingleLine(false)
        requirement.minLines = 3
        requirement.maxLines = 8
        // Examples are shown one per line as "original => rewrite". The raw text goes to
        // RuleSaveListener untrimmed.
        val examples = input(
            hint = "例子：每行一个「原句 => 改写」，最多 6 行",
            value = style?.shots?.joinToString("\n") { "${(it as PolishShot).cleanRewrite()} => ${it.assistant}" } ?: "",
        )
        examples.setSingleLine(false)
        examples.minLines = 3
        examples.maxLines = 10
        layout.addView(name)
        layout.addView(requirement)
        layout.addView(examples)
        // RuleSaveListener receives the three fields and the original style, so saving can tell
        // creating from editing.
        AlertDialog.Builder(this)
            .setTitle(if (style == null) "新建风格" else "编辑风格")
            .setView(layout)
            .setPositiveButton("保存", RuleSaveListener(name, requirement, this, examples, style))
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * A draft in inputValues wins over value, so after a rebuild the field shows what was typed,
     * not the stored setting. setText runs before the watcher is added, so the initial fill writes
     * no draft; only real edits do.
     */
    fun input(inputType: Int = InputType.TYPE_CLASS_TEXT, hint: String, value: String, key: String? = null): EditText {
        val text = EditText(this)
        text.hint = hint
        text.inputType = inputType
        text.setSingleLine()
        text.setText(key?.let { inputValues[it] } ?: value)
        if (key != null) {
            // The tag is the key render uses to find and refocus this field after a rebuild.
            text.tag = key
            text.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    inputValues[key] = s?.toString() ?: ""
                }
            })
        }
        text.setTextColor(palette.text)
        text.setHintTextColor(palette.secondaryText)
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        return text
    }

    /**
     * True when any enabled input method belongs to this package.
     */
    fun isImeEnabled(): Boolean {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.enabledInputMethodList.any { it.packageName == packageName }
    }

    fun isImeSelected(): Boolean {
        // The setting holds a package/class component name, so a prefix match with a trailing
        // slash tells whether this app's IME is the default. A missing value counts as not
        // selected.
        val current = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD) ?: return false
        return current.startsWith("$packageName/")
    }

    fun hasMicPermission(): Boolean =
        checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    /**
     * A failed launch, such as when no browser is present, shows a toast instead of throwing.
     */
    fun openLink(url: String) {
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            .onFailure { showToast("打不开浏览器") }
    }

    /**
     * The result is truncated: 20 at density 2.75 gives 55.
     */
    fun dp(value: Int): Int = (resources.displayMetrics.density * value).toInt()

    /**
     * The token is read at call time. LicenseSync runs in the screen scope, so it stops when
     * onDestroy cancels that scope.
     */
    fun refreshAccount() {
        val token = prefs.licenseKey()
        scope.launch { LicenseSync(this@SettingsActivity, token).run() }
    }

    /**
     * Each child gets zero width and weight 1, so the children share the width equally, with 8dp
     * between them.
     */
    fun row(vararg views: View): LinearLayout {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.HORIZONTAL
        views.forEachIndexed { index, view ->
            val params = LinearLayout.LayoutParams(0, -2, 1f)
            if (index > 0) {
                params.leftMargin = dp(8)
            }
            layout.addView(view, params)
        }
        return layout
    }

    /**
     * Section titles use the accent colour, with 22dp above and 8dp below.
     */
    fun header(title: String): TextView {
        val view = TextView(this)
        view.text = title
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        view.typeface = Typeface.DEFAULT_BOLD
        view.setTextColor(palette.accent)
        view.setPadding(dp(4), dp(22), 0, dp(8))
        return view
    }

    /**
     * Joins the three checks, e.g. true|false|true. It is used only to detect changes between
     * renders.
     */
    fun keyboardState(): String = "${isImeEnabled()}|${isImeSelected()}|${hasMicPermission()}"

    /**
     * Starts at the option whose key equals selected, or at the first option when none matches.
     */
    fun spinner(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit): Spinner {
        val spinner = Spinner(this)
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, options.map { it.second })
        spinner.setSelection(max(0, options.indexOfFirst { it.first == selected }))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The listener also fires for the initial selection, and comparing with selected
                // stops that from calling onSelect and rebuilding in a loop. If selected had no
                // match, the first option differs, so onSelect runs once for it.
                val value = options[position].first
                if (value != selected) onSelect(value)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        return spinner
    }

    /**
     * A check mark in the accent colour marks a done step; an open circle in normal text marks a
     * pending one.
     */
    fun statusRow(text: String, ok: Boolean): TextView {
        val view = caption((if (ok) "✓ " else "○ ") + text, false)
        view.setTextColor(if (ok) palette.accent else palette.text)
        return view
    }

    /**
     * The callback receives every checked change, including ones made by the user dragging the
     * switch.
     */
    fun toggle(text: String, checked: Boolean, onChange: (Boolean) -> Unit): Switch {
        val switch = Switch(this)
        switch.text = text
        switch.isChecked = checked
        switch.setTextColor(palette.text)
        switch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        switch.setOnCheckedChangeListener { _, isChecked -> onChange(isChecked) }
        return switch
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    // The settings tasks in app.listeners call these under their older names.
    fun rebuildUi() = render()

    fun openUrl(url: String) = openLink(url)

    /**
     * Runs the same account refresh as refreshAccount.
     */
    fun syncDictionary() = refreshAccount()

    companion object {
        // Keys are the plan part of the checkout keys. List order sets the spinner order and the
        // fallback choice.
        @JvmField
        val plans = listOf("basic" to "基础会员", "plus" to "高级会员")

        // Keys are the cycle part after the slash in the checkout keys. List order sets the
        // spinner order.
        @JvmField
        val CYCLES = listOf(
            "monthly" to "月付",
            "quarterly" to "季付",
            "yearly" to "年付",
            "buyout" to "买断，不再续费",
        )

        // Trims all four fields and builds the profile with the given id.
        @JvmStatic
        fun readProfile(name: EditText, base: EditText, model: EditText, key: EditText, id: String): BackendProfile =
            BackendProfile(
                id,
                name.text.toString().trim(),
                base.text.toString().trim(),
                model.text.toString().trim(),
                key.text.toString().trim(),
            )
    }
}

/** The keyboard palette's primary text and error colours, under the names this screen uses. */
private val KeyboardPalette.text: Int get() = primaryText
private val KeyboardPalette.error: Int get() = errorColor
