/*
 * Holds the description and attached image or video of a survey section, deserialized with
 * kotlinx.serialization. getLocalizedDesc gives the text to display, preferring the localized
 * strings over the plain description. Equality and hashing cover the seven constructor fields,
 * while indexInDataObjects is mutable state kept outside them.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmSectionAsset(
    private val section: KmmSurveySection? = null,
    private val desc: String? = null,
    private var localizedDesc: _LocalizedStrings? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,
    private val attachedImageSize: List<Int>? = null
): KmmParseObject() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmSectionAsset) return false
        if (section != other.section) return false
        if (desc != other.desc) return false
        if (localizedDesc != other.localizedDesc) return false
        if (attachedImageURL != other.attachedImageURL) return false
        if (attachedVideoURL != other.attachedVideoURL) return false
        if (attachedVideoThumbnailURL != other.attachedVideoThumbnailURL) return false
        if (attachedImageSize != other.attachedImageSize) return false
        return true
    }

    /**
     * Falls back to desc when localizedDesc is null or yields no string; the result is null only
     * when both are missing.
     */
    fun getLocalizedDesc(): String? {
        return localizedDesc?.getLocalizedString(cached = true) ?: desc
    }

    override fun hashCode(): Int {
        // section and desc are nullable yet called without a safe call; Kotlin resolves this to
        // Any?.hashCode, which returns 0 for null, the same value the elvis form gives the other
        // fields.
        var result = section.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + (localizedDesc?.hashCode() ?: 0)
        result = 31 * result + (attachedImageURL?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoURL?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoThumbnailURL?.hashCode() ?: 0)
        result = 31 * result + (attachedImageSize?.hashCode() ?: 0)
        return result
    }

    /**
     * Declared in the body rather than the constructor and left out of equals, hashCode and
     * toString, so assigning it never changes equality or the hash; it stays null until set.
     */
    var indexInDataObjects : Int? = null

    override fun toString(): String {
        return "KmmSectionAsset(section=$section, desc=$desc, localizedDesc=$localizedDesc, attachedImageURL=$attachedImageURL" +
                ", attachedVideoURL=$attachedVideoURL, attachedVideoThumbnailURL=$attachedVideoThumbnailURL, attachedImageSize=$attachedImageSize)"
    }

}
