/*
 * Hosts the LINE web login. On its first resume it opens the authorize URI from
 * NUILineWebOAuthDataHandler in a Custom Tab, and the redirect back arrives through onNewIntent.
 * The result Bundle is returned with code 200 when it holds both a token and an id, and with 400
 * otherwise. RESULT_CANCELED is returned when a later resume sees no new intent within 500 ms. The
 * opened flag survives recreation through the saved instance state.
 */
package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("ktlint:standard:property-naming")
internal class NUILineWebOAuthCustomTabActivity : Activity() {
    companion object {
        const val KEY_PACKAGE_NAME = "keyBrowserPackageName"
        const val KEY_CUSTOM_TAB_OPENED = "keyCustomTabOpened"
    }

    /**
     * Set once the tab is launched, and it decides whether onResume opens the browser or checks
     * for cancellation.
     */
    private var hasOpenedBrowserAlready = false
    private var isCalledOnNewIntent = false

    private var browserPackageName: String = ""

    private lateinit var dataHandler: NUILineWebOAuthDataHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty package leaves the Custom Tab intent without setPackage, so the system picks
        // the browser.
        browserPackageName = intent.getStringExtra(KEY_PACKAGE_NAME) ?: ""

        setTheme(R.style.ToyTheme_AppCompat_Translucent_NoActionBar_Fullscreen)
        ToyLog.dd("NUILineWebOAuthCustomTabActivity onCreate(), hashcode: ${this.hashCode()}")

        dataHandler = NUILineWebOAuthDataHandler(applicationContext)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        ToyLog.dd("NUILineWebOAuthCustomTabActivity onRestoreInstanceState(), hashcode: ${this.hashCode()}")

        hasOpenedBrowserAlready = savedInstanceState.getBoolean(KEY_CUSTOM_TAB_OPENED, false)
    }

    override fun onResume() {
        super.onResume()

        ToyLog.dd(
            "NUILineWebOAuthCustomTabActivity onResume(), hashcode: ${this.hashCode()}, " +
                "hasOpenedBrowserAlready: $hasOpenedBrowserAlready, packageName: $browserPackageName",
        )

        // 최초 resume 시 브라우저를 열고, 이후 resume 시 결과가 전달되지 않으면 취소 처리함.
        if (!hasOpenedBrowserAlready) {
            // Set before launching so that the resume after the tab closes takes the cancel-check
            // branch.
            hasOpenedBrowserAlready = true
            val intent = CustomTabsIntent.Builder().build()
            if (!browserPackageName.isBlank()) {
                intent.intent.setPackage(browserPackageName)
            }
            intent.launchUrl(this, dataHandler.createLoginUri())
        } else {
            // The 500 ms wait gives a redirect intent time to set isCalledOnNewIntent before the
            // activity gives up.
            CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                if (!isCalledOnNewIntent) {
                    setResult(RESULT_CANCELED, Intent())
                    finish()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Set even when the intent has no data, which stops the pending cancel check from
        // finishing the activity.
        isCalledOnNewIntent = true

        ToyLog.dd("NUILineWebOAuthCustomTabActivity onNewIntent(), hashcode: ${this.hashCode()}")

        intent?.data?.let { uri ->
            // line login 결과가 성공하였거나 실패하였거나 설정하여 Activity 를 종료함.
            val loginResult = dataHandler.createLoginResult(uri)
            // Both keys exist only on the success branch of createLoginResult, so an error flag or
            // a parse failure ends in 400.
            if (loginResult.containsKey("KEY_ACCESSTOKEN") &&
                loginResult.containsKey("KEY_ID")
            ) {
                val resultIntent = Intent()
                resultIntent.putExtra("bundle", loginResult)

                setResult(200, resultIntent)
                finish()
            } else {
                setResult(400, Intent())
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        ToyLog.dd("NUILineWebOAuthCustomTabActivity onSaveInstanceState(), hashcode: ${this.hashCode()}")

        outState.putBoolean(KEY_CUSTOM_TAB_OPENED, hasOpenedBrowserAlready)
    }
}
