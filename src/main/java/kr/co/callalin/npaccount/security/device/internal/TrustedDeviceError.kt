/*
 * Lists trusted-device failures, each with a numeric code and either a string resource or a
 * literal message. getMessage picks between them, so callers get display text either way.
 */
package kr.co.callalin.npaccount.security.device.internal

import androidx.annotation.StringRes
import com.callalin.core.locale.NXPStringResourceReader

enum class TrustedDeviceError(
    val code: Int,
    @StringRes private val messageResourceId: Int = -1,
    val message: String = ""
) {
    NEED_TO_LOGIN(code = 5001, messageResourceId = com.callalin.platform.ui.R.string.npres_common_need_to_login),
    CAN_NOT_REGISTER_ANYMORE(code = 9301, messageResourceId = com.callalin.platform.ui.R.string.npres_trusted_device_can_not_register_anymore),
    GUEST_UNSUPPORTED(code = 9302, messageResourceId = com.callalin.platform.ui.R.string.npres_trusted_device_does_not_support_guest_account),
    URL_ENCODING_FAILED(code = 9303, message = "Failed to URL encoding"),
    INTERNAL_ERROR(code = 9304, message = "Internal Error");

    fun getMessage(reader: NXPStringResourceReader) : String {
        // -1 marks an entry that has no resource. URL_ENCODING_FAILED therefore returns its
        // literal text, while NEED_TO_LOGIN is resolved through the reader.
        return if (messageResourceId == -1) {
            message
        } else {
            reader.getString(messageResourceId)
        }
    }
}
