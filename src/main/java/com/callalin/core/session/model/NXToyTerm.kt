package com.callalin.core.session.model

/**
 * One term or policy of the terms list the server sends. isAgree is 1 when agreed, 2 when
 * declined and 0 when not answered; optional is 1 for an optional term. pTermsID and cTermsID link
 * a term to its parent and child terms; type names what the term is about (e.g. "parentaliv", "adToast").
 */
class NXToyTerm {
    @JvmField var termID: Int = 0
    @JvmField var title: String? = null
    @JvmField var type: List<String> = emptyList()
    @JvmField var isAgree: Int = 0
    @JvmField var optional: Int = 0
    @JvmField var pTermsID: Int = 0
    @JvmField var cTermsID: List<Int> = emptyList()
    @JvmField var parentTermsID: Int = 0
    @JvmField var adInformationViewOrder: Int = 0
    @JvmField var exposureType: ExposureType? = ExposureType.NORMAL

    /**
     * Parts of the title written as "#{target}" that are shown as replacement, linking to link.
     */
    @JvmField var titleReplacements: List<TitleReplacement>? = null

    fun getExposureType(): ExposureType? = exposureType

    enum class ExposureType {
        NORMAL,
        GDPR
    }

    data class TitleReplacement(
        var target: String = "",
        val replacement: String = "",
        val link: String = ""
    )
}
