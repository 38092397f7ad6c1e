package com.callalin.platform.ui.board

import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest

/**
 * What the in-app web screen is asked to do next (NUIInAppWeb publishes, NUIInAppWebFragment
 * carries it out); IDLE when nothing is pending.
 */
internal sealed class NUIINAppWebScreenAction {
    object IDLE : NUIINAppWebScreenAction()
    object CLOSE : NUIINAppWebScreenAction()
    object GO_BACK : NUIINAppWebScreenAction()
    object REFRESH : NUIINAppWebScreenAction()
    class LOAD(val request: NUIWebURLRequest) : NUIINAppWebScreenAction()
    class SETTING(val settings: NUIWebSettings) : NUIINAppWebScreenAction()
}
