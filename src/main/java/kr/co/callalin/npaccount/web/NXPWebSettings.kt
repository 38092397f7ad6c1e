package kr.co.callalin.npaccount.web

import android.graphics.Rect

/**
 * The settings an engine sends (as JSON) to create an in-app web: margins and tag.
 */
data class NXPWebSettings(var margins: Rect = Rect(0, 0, 0, 0), var tag: String = "DefaultWeb")
