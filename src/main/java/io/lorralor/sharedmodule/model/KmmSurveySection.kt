/*
 * Serializable section data: layout, order number, next section id, text and attached media, with
 * a title and description that can come from localized strings.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmSurveySection(
    val sectionLayout: List<SectionLayout>? = null,
    val nextSectionId: String? = null,
    val sectionSequence: Int = 0,
    val title: String? = null,
    val desc: String? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,
    private val attachedImageSize: List<String>? = null,
    private var localizedTitle: _LocalizedStrings? = null,
    private var localizedDesc: _LocalizedStrings? = null
) : KmmParseObject() {

  fun getLocalizedDesc(): String? {
    // With no localized text for this device, the plain desc is returned.
    return localizedDesc?.getLocalizedString(cached = true) ?: desc
  }

  /**
   * Uses the cached localized title and falls back to the plain title when there is no localized
   * one or it gives null.
   */
  fun getLocalizedTitle(): String? {
    return localizedTitle?.getLocalizedString(cached = true) ?: title
  }
}
