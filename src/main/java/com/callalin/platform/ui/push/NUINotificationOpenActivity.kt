/*
 * Hands each click intent to NUINotificationActionProcessor, both at creation and on reuse through
 * onNewIntent, and finishes right after each one.
 */
package com.callalin.platform.ui.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * 이 Activity 는 푸시 알림을 클릭했을 때의 동작에 대한 처리를 담당합니다.
 */
internal class NUINotificationOpenActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NUINotificationActionProcessor.processFromContext(this, intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        NUINotificationActionProcessor.processFromContext(this, intent)
        finish()
    }
}
