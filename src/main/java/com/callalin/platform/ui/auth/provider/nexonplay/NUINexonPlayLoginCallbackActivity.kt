/*
 * A translucent activity that receives the login redirect and converts the intent's data URI into
 * a result bundle through NUINexonPlayDataHandler. It sends that bundle as the "bundle" extra of a
 * local broadcast under KEY_BROADCAST_ACTION, then finishes. onCreate and onNewIntent both run the
 * same handling, so dataHandler is assigned in onCreate before the first handling.
 */
package com.callalin.platform.ui.auth.provider.nexonplay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.ui.R

internal class NUINexonPlayLoginCallbackActivity : Activity() {

    private lateinit var dataHandler: NUINexonPlayDataHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToyLog.dd("onCreate(), hashcode: ${this.hashCode()}")

        setTheme(R.style.ToyTheme_AppCompat_Translucent_NoActionBar_Fullscreen)

        dataHandler = NUINexonPlayDataHandler()
        handleLoginResult()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes handleLoginResult read the new redirect's data instead of the intent
        // that first started the activity.
        setIntent(intent)
        ToyLog.dd("onNewIntent(), hashcode: ${this.hashCode()}")

        handleLoginResult()
    }

    private fun handleLoginResult() {
        // Intent에서 전달 되는 값을 처리할 핸들러
        val loginResultBundle: Bundle = intent?.data?.let {
            dataHandler.createLoginResult(it)
        } ?: run {
            // An intent without a data URI still produces a broadcast, carrying only the error
            // flag.
            ToyLog.e(Authentication.AUTHENTICATION, "onNewIntent was called, but there was no data bundle.")
            bundleOf().apply {
                putBoolean("error", true)
            }
        }

        Intent().apply {
            action = NUINexonPlayDataHandler.KEY_BROADCAST_ACTION
            putExtra("bundle", loginResultBundle)
        }.also {
            // LocalBroadcastManager delivers only to receivers registered inside this app for the
            // same action.
            LocalBroadcastManager.getInstance(this).sendBroadcast(it)
        }

        // The activity finishes after every result, whether it is a success or an error.
        finish()
    }
}
