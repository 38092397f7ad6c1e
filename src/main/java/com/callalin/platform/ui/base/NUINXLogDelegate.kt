/*
 * Holds one process-wide, settable log delegate; the class itself cannot be instantiated.
 */
package com.callalin.platform.ui.base

import com.callalin.core_ktx.core.utils.NXPNXLogDelegate

class NUINXLogDelegate private constructor() {
    companion object {
        var nxLogDelegate: NXPNXLogDelegate? = null
    }
}
