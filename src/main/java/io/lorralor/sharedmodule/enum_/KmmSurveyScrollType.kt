/*
 * Serializable survey scroll modes; SerialName sets the descriptor name to the enum package, not
 * enum_, and constants serialize by name.
 */
package io.lorralor.sharedmodule.enum_

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.enum.KmmSurveyScrollType")
enum class KmmSurveyScrollType {
    HORIZONTAL_PAGING,

    VERTICAL_SCROLL,

    SINGLE
}
