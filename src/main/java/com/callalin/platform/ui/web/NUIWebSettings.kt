package com.callalin.platform.ui.web

import android.graphics.Rect

/**
 * How an in-app web view sits on the game's screen: its margins from the screen's edges, in pixels,
 * and the tag of its fragment.
 */
class NUIWebSettings(val margins: Rect = Rect(0, 0, 0, 0), val tag: String = "DefaultWeb")
