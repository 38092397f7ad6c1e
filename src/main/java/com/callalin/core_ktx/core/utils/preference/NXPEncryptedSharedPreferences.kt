/*
 * Internal class built from a Context and a file name, with an empty body.
 */
package com.callalin.core_ktx.core.utils.preference

import android.content.Context

internal class NXPEncryptedSharedPreferences(context: Context, fileName: String)  {
}
