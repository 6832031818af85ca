/*
 * Maps the integer kind given at construction to one settings action. The actions are opening a
 * page, another activity or a system screen, starting or refreshing a dictionary sync, or
 * requesting the microphone permission. The rest ask for confirmation before deleting the server
 * copy, wiping local data or logging out.
 */
package app.listeners

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import com.telrira.typofree.ui.DictionaryActivity
import com.telrira.typofree.ui.SettingsActivity
import kotlinx.coroutines.launch

/** Click actions wired up in [SettingsActivity]. */
class SettingsClickListener(private val activity: SettingsActivity, private val kind: Int) :
    () -> Unit {
    override fun invoke() {
        // Any kind outside 0 to 9 falls through to the logout confirmation.
        when (kind) {
            0 -> activity.openUrl("https://shop.example/#buy")
            1 -> activity.startActivity(Intent(activity, DictionaryActivity::class.java))
            2 -> {
                // Status and UI update first, so the syncing message shows before
                // DictionarySyncTask starts in the activity's scope.
                activity.dictStatus = "正在同步…"
                activity.rebuildUi()
                activity.scope.launch { DictionarySyncTask(activity).run() }
            }
            // These dialogs act only through the positive button, which runs
            // SettingsActionListener with code 2 here, 1 for the local wipe and 3 for logout.
            3 -> AlertDialog.Builder(activity).setMessage("删除服务器上的词库副本？本机的词不受影响。")
                .setPositiveButton("删除", SettingsActionListener(activity, 2))
                .setNegativeButton("取消", null).show()
            4 -> AlertDialog.Builder(activity).setMessage("清空这台手机上学到的所有词和改字记录？不能撤销。")
                .setPositiveButton("清空", SettingsActionListener(activity, 1))
                .setNegativeButton("取消", null).show()
            5 -> activity.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
            6 -> (activity.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager).showInputMethodPicker()
            7 -> activity.openUrl("https://shop.example/#buy")
            8 -> {
                // The permission is requested, with request code 7, only if not yet granted;
                // otherwise this click does nothing.
                if (!activity.hasMicPermission()) activity.requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    7,
                )
            }
            9 -> {
                activity.errorText = null
                activity.syncDictionary()
                activity.showToast("正在刷新")
            }
            else -> AlertDialog.Builder(activity).setMessage("退出后这台手机不能用云端模型和语音输入。退出登录不占名额，也不动你的风格和词库。")
                .setPositiveButton("退出", SettingsActionListener(activity, 3))
                .setNegativeButton("取消", null).show()
        }
    }
}
