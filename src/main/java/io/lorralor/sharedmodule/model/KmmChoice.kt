/*
 * Holds one answer choice, with plain and localized text and image values. The two readers at the
 * end prefer the localized value and fall back to the plain one. Equality, hashing and printing
 * cover all seven fields.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmChoice(
	val text: String? = null,
	private val image: String? = null,
	private val imageUrl: String? = null,
	private var localizedImageUrl: _LocalizedStrings? = null,
	private val imageSize: List<Int>? = null,
	private val forceInclude: Boolean = false,
	private var localizedText: _LocalizedStrings? = null) {

	override fun equals(o: Any?): Boolean {
		if (this === o) return true
		return if (o !is KmmChoice) false else text == o.text &&
				image == o.image &&
				imageUrl == o.imageUrl &&
				localizedImageUrl == o.localizedImageUrl &&
				imageSize == o.imageSize &&
				forceInclude == o.forceInclude &&
				localizedText == o.localizedText
	}

	override fun hashCode(): Int {
		// Seeded with the text hash rather than 0, so a choice with only text set hashes to that
		// text's hash times 31 to the sixth power, plus the forceInclude term.
		var result = text?.hashCode() ?: 0
		result = 31 * result + (image?.hashCode() ?: 0)
		result = 31 * result + (imageUrl?.hashCode() ?: 0)
		result = 31 * result + (localizedImageUrl?.hashCode() ?: 0)
		result = 31 * result + (imageSize?.hashCode() ?: 0)
		result = 31 * result + forceInclude.hashCode()
		result = 31 * result + (localizedText?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "KmmChoice(" +
				"text=" + text +
				", image=" + image +
				", imageUrl=" + imageUrl +
				", localizedImageUrl=" + localizedImageUrl +
				", imageSize=" + imageSize +
				", forceInclude=" + forceInclude +
				", localizedText=" + localizedText +
				')'
	}

	/**
	 * Uses localizedText's localizedString() when it returns a value, and otherwise text. A choice
	 * with no localized text still shows its plain text, and it is null only if both are absent.
	 */
	val localizedChoiceText: String?
		get() = localizedText?.localizedString() ?: text

	// A function, since the property name belongs to the serialized field
	fun getLocalizedImageUrl(): String? {
		// Goes from localizedImageUrl to imageUrl in the same way; the image field is never
		// consulted here.
		return localizedImageUrl?.localizedString() ?: imageUrl
	}
}
