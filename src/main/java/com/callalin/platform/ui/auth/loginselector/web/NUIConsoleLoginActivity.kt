package com.callalin.platform.ui.auth.loginselector.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import com.callalin.core_ktx.core.log.ToyLog
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 웹 로그인을 위해 제공되는 액티비티입니다.
 * 해당 엑티비티는 커스텀 탭을 실행 시키고, onNewIntent 로 전달된 Uri 를 결과로 반환합니다.
 */
class NUIConsoleLoginActivity() : Activity() {

    private var customTabsPackageName: String? = null

    private var targetUrlString: String? = null

    /**
     * onResume 작업을 체이닝하여 실행하기 위해서 사용하는 Queue 입니다.
     */
    private val taskQueue: Queue<() -> Unit> = LinkedList<() -> Unit>().apply {
        add {
            launchCustomTabs()
        }
    }

    /** onNewIntent 로 호출되었는지 여부 */
    private var isCalledOnNewIntent = false

    companion object {

        /**
         *  실행 시킬 customTabsPackageName 의 키
         */
        internal const val KEY_PACKAGE_NAME = "CustomTabsPackageName"

        /**
         *  웹로그인 용도로 사용될 URL 정보
         */
        internal const val KEY_URL = "TargetURL"

        /**
         * onNewIntent Uri 정보를 onActivityResult 의 Intent 로 넘기기 위해서 사용되는 키
         */
        const val KEY_RESULT_URI = "ResultUri"
    }

    private fun handleUri(uri: Uri) {
        ToyLog.dd("NUIConsoleLoginActivity, return uri:$uri")
        val intent = Intent().apply {
            // The Uri goes back as its string form under KEY_RESULT_URI, and the caller parses it
            // again.
            putExtra(KEY_RESULT_URI, uri.toString())
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * CustomTabs 를 표시 합니다.
     */
    private fun launchCustomTabs() {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()

        // A null package name leaves the choice of browser to the system.
        customTabsIntent.intent.setPackage(customTabsPackageName)

        // A missing URL is parsed as an empty string instead of throwing.
        customTabsIntent.launchUrl(this, Uri.parse(targetUrlString ?: ""))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        customTabsPackageName = intent.getStringExtra(KEY_PACKAGE_NAME)
        targetUrlString = intent.getStringExtra(KEY_URL)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        isCalledOnNewIntent = true
        ToyLog.dd("NUIConsoleLoginActivity.onNewIntent intent:${intent?.data}")
        intent?.data?.let {
            handleUri(it)
        }
    }

    override fun onResume() {
        super.onResume()
        val task = taskQueue.poll()
        if (task != null) {
            task.invoke()
            return
        }
        // Coming back from the tab with no redirect within 500 ms is reported as RESULT_CANCELED
        // with an empty Intent.
        MainScope().launch {
            delay(500)
            if (isCalledOnNewIntent.not()) {
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
        }
    }
}
