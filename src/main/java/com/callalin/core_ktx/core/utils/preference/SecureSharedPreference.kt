/*
 * Public class built from a Context and a file name, with an empty body.
 */
package com.callalin.core_ktx.core.utils.preference

import android.content.Context

class SecureSharedPreference(context: Context, fileName: String) {
}
