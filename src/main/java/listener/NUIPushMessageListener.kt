package listener

import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.NUIPushPolicies

/**
 * Gets the push policies, or the error that kept them from being read.
 */
typealias NUIPushMessageListener = (NUIError?, NUIPushPolicies?) -> Unit
