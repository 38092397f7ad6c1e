/*
 * Holds one survey question as deserialized with kotlinx.serialization: its plain and localized
 * text, choices, per-type rules, branching data and attached media. Construction derives two lists
 * from the choices: a shuffled copy when the rank-order or multiple-choice rule asks for random
 * order, and the list of localized choice texts. Display code reads the text through
 * getLocalizedText, which prefers the localized strings over the plain text. It asks
 * shouldShowProfileQuestionToUser whether the question may appear, which reads shared state from
 * KmmSurveyDataManager and KmmThinkerDataManager. Equality, hashing and toString all cover the
 * same full set of constructor fields.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import kotlinx.serialization.Serializable

/**
 * Almost every property is nullable with a null default, so a payload may omit any of them; only
 * required (default true) and internalUse (default false) are non-null.
 */
@Serializable
class KmmQuestion(
        val section: KmmSurveySection? = null,
        val required: Boolean = true,
        var questionType: String? = null,
        private val text: String? = null,
        private var localizedText: _LocalizedStrings? = null,
        val rowText: String? = null,
        private var localizedRowText: _LocalizedStrings? = null,
        val choices: List<KmmChoice>? = null,
        var shuffledChoices: List<KmmChoice>? = null,
        private val surveyPack: KmmSurveyPack? = null,
        var multipleChoiceRule : KmmRule? = null,
        var rangeRule: KmmRule? = null,
        var rankOrderRule: KmmRule? = null,
        var openEndRule: KmmRule? = null,
        var gridRule: KmmRule? = null,
        var recordingRule: KmmRule? = null,
        var fillBlankRule: KmmRule? = null,
        private val createAt: String? = null,
        private var dependency: KmmDependency? = null,
        val branchLogic : List<KmmBranchLogic>? = null,
        val customQuestionNumber: String? = null,
        val attachedImageURL: String? = null,
        val attachedImageSize: List<Int>? = null,
        val attachedVideoURL: String? = null,
        val attachedVideoThumbnailURL: String? = null,
        var choiceTextArray: List<String>? = null,
        val sectionBranchLogic : List<KmmSectionSequence>? = null,
        private val internalUse: Boolean = false,
): KmmParseObject() {

    /**
     * Runs after all constructor arguments are assigned, so it sees the rules and choices passed
     * in and can overwrite the derived lists.
     */
    init {
        // Choices are shown in shuffled order when a random rule applies
        if(this.choices != null) {
            // The rank-order rule is checked first, and when it is random the multiple-choice rule
            // is not consulted; both branches shuffle the same way. If neither rule is random,
            // shuffledChoices keeps whatever value was passed in, which may be null. Each
            // construction shuffles afresh, and shuffledChoices takes part in equals and hashCode,
            // so two questions built from identical data can compare unequal.
            if (this.rankOrderRule != null && this.rankOrderRule!!.isRandomRule) {
                this.shuffledChoices = this.choices.shuffled()
            } else if (this.multipleChoiceRule != null && this.multipleChoiceRule!!.isRandomRule) {
                this.shuffledChoices = this.choices.shuffled()
            }
        }

        if(this.choices != null) {
            // mapNotNull drops choices whose localizedChoiceText is null, so positions need not
            // match choices: three choices with the second lacking text give a two-entry list
            // whose second item belongs to the third choice. Any choiceTextArray passed to the
            // constructor is replaced here.
            this.choiceTextArray = this.choices.mapNotNull {
                it.localizedChoiceText
            }
        }
    }

    /**
     * Checks identity first, then rejects anything that is not a KmmQuestion, then compares each
     * constructor property, private ones and derived lists included, returning false at the first
     * difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmQuestion) return false
        if (section != other.section) return false
        if (required != other.required) return false
        if (questionType != other.questionType) return false
        if (text != other.text) return false
        if (localizedText != other.localizedText) return false
        if (rowText != other.rowText) return false
        if (localizedRowText != other.localizedRowText) return false
        if (choices != other.choices) return false
        if (shuffledChoices != other.shuffledChoices) return false
        if (surveyPack != other.surveyPack) return false
        if (multipleChoiceRule != other.multipleChoiceRule) return false
        if (rangeRule != other.rangeRule) return false
        if (rankOrderRule != other.rankOrderRule) return false
        if (openEndRule != other.openEndRule) return false
        if (gridRule != other.gridRule) return false
        if (recordingRule != other.recordingRule) return false
        if (fillBlankRule != other.fillBlankRule) return false
        if (createAt != other.createAt) return false
        if (dependency != other.dependency) return false
        if (branchLogic != other.branchLogic) return false
        if (customQuestionNumber != other.customQuestionNumber) return false
        if (attachedImageURL != other.attachedImageURL) return false
        if (attachedImageSize != other.attachedImageSize) return false
        if (attachedVideoURL != other.attachedVideoURL) return false
        if (attachedVideoThumbnailURL != other.attachedVideoThumbnailURL) return false
        if (choiceTextArray != other.choiceTextArray) return false
        if (sectionBranchLogic != other.sectionBranchLogic) return false
        if (internalUse != other.internalUse) return false
        return true
    }

    /**
     * Falls back to the plain text both when localizedText is null and when getLocalizedString
     * yields null; the result is null only when both are missing.
     */
    fun getLocalizedText(): String? {
        return localizedText?.getLocalizedString(cached = true) ?: text
    }

    /**
     * Folds the same fields as equals with a multiply-by-31 step, using 0 for null, so equal
     * questions hash equally. Example: a null section starts at 0, then required = true gives 31 *
     * 0 + 1231 = 1231 before questionType is mixed in.
     */
    override fun hashCode(): Int {
        var result = section?.hashCode() ?: 0
        result = 31 * result + required.hashCode()
        result = 31 * result + (questionType?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (localizedText?.hashCode() ?: 0)
        result = 31 * result + (rowText?.hashCode() ?: 0)
        result = 31 * result + (localizedRowText?.hashCode() ?: 0)
        result = 31 * result + (choices?.hashCode() ?: 0)
        result = 31 * result + (shuffledChoices?.hashCode() ?: 0)
        result = 31 * result + (surveyPack?.hashCode() ?: 0)
        result = 31 * result + (multipleChoiceRule?.hashCode() ?: 0)
        result = 31 * result + (rangeRule?.hashCode() ?: 0)
        result = 31 * result + (rankOrderRule?.hashCode() ?: 0)
        result = 31 * result + (openEndRule?.hashCode() ?: 0)
        result = 31 * result + (gridRule?.hashCode() ?: 0)
        result = 31 * result + (recordingRule?.hashCode() ?: 0)
        result = 31 * result + (fillBlankRule?.hashCode() ?: 0)
        result = 31 * result + (createAt?.hashCode() ?: 0)
        result = 31 * result + (dependency?.hashCode() ?: 0)
        result = 31 * result + (branchLogic?.hashCode() ?: 0)
        result = 31 * result + (customQuestionNumber?.hashCode() ?: 0)
        result = 31 * result + (attachedImageURL?.hashCode() ?: 0)
        result = 31 * result + (attachedImageSize?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoURL?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoThumbnailURL?.hashCode() ?: 0)
        result = 31 * result + (choiceTextArray?.hashCode() ?: 0)
        result = 31 * result + (sectionBranchLogic?.hashCode() ?: 0)
        result = 31 * result + internalUse.hashCode()
        return result
    }

    // In a localized profile pack, only questions with localized text are shown
    fun shouldShowProfileQuestionToUser(): Boolean {
        // With no current pack the safe call gives a null packType, which is not "profile", so the
        // question is shown; only profile packs are filtered.
        return if (KmmSurveyDataManager.currentSurveyPack?.packType != "profile") {
            true
        } else {
            // Filtering needs both a non-null locale list on the pack and a localized locale for
            // the current user; then the question is shown only when localizedText exists and its
            // getuid() is non-null.
            if (KmmSurveyDataManager.currentSurveyPack?.localizedLocales != null && KmmThinkerDataManager.isMyLocaleLocalized) {
                this.localizedText?.getuid() != null
            } else {
                true
            }
        }
    }

    /**
     * Lists every constructor field in declaration order, the same set used by equals and
     * hashCode.
     */
    override fun toString(): String {
        return "KmmQuestion(section=$section, required=$required, questionType=$questionType, text=$text" +
                ", localizedText=$localizedText, rowText=$rowText, localizedRowText=$localizedRowText, choices=$choices" +
                ", shuffledChoices=$shuffledChoices, surveyPack=$surveyPack, multipleChoiceRule=$multipleChoiceRule, rangeRule=$rangeRule" +
                ", rankOrderRule=$rankOrderRule, openEndRule=$openEndRule, gridRule=$gridRule, recordingRule=$recordingRule" +
                ", fillBlankRule=$fillBlankRule, createAt=$createAt, dependency=$dependency, branchLogic=$branchLogic" +
                ", customQuestionNumber=$customQuestionNumber, attachedImageURL=$attachedImageURL, attachedImageSize=$attachedImageSize" +
                ", attachedVideoURL=$attachedVideoURL, attachedVideoThumbnailURL=$attachedVideoThumbnailURL, choiceTextArray=$choiceTextArray" +
                ", sectionBranchLogic=$sectionBranchLogic, internalUse=$internalUse)"
    }

}
