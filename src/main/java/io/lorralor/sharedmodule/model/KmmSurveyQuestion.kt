/*
 * Wraps either one question or a grid of questions as a single survey item and copies their
 * settings into its own fields when it is built. The identity values passed to KmmParseObject come
 * from the single question, or else from the first grid question. If both are given, the grid
 * values win, because the grid block runs after the single-question block. Most settings come from
 * the first grid entry, but branch logic and the last question id come from the last entry.
 * Answers, numbering and local media start null and are left for other code to set.
 */
package io.lorralor.sharedmodule.model

class KmmSurveyQuestion(
    val question: KmmQuestion?,
    val gridQuestions: List<KmmQuestion>?
) : KmmParseObject(
    question?.objectId ?: gridQuestions?.firstOrNull()?.objectId,
    question?.createdAt ?: gridQuestions?.firstOrNull()?.createdAt,
    question?.updatedAt ?: gridQuestions?.firstOrNull()?.updatedAt,
    question?.className ?: gridQuestions?.firstOrNull()?.className
) {

  // MARK: Property
  var gridRule: KmmRule? = null
    private set
  var questionNumber: Int? = null
  var indexInDataObjects: Int? = null
  var answers: List<Any?>? = null
  var localImages: List<Map<String, Any?>>? = null
  var localRecording: KmmLocalRecording? = null
  var gridAnswers: Map<String, List<Any?>>? = null

  var isRequired: Boolean = true
    private set
  var questionType: String? = null
    private set
  private var sectionId: String? = null
  private var branchLogic: List<KmmBranchLogic>? = null
  private var lastGridQuestionId: String? = null
  private var attachedImageURL: String? = null
  private var attachedImageSize: List<Int>? = null
  private var attachedVideoURL: String? = null
  var customQuestionNumber: String? = null
    private set

  init {
    if (question != null) {
      val question = question
      this.questionType = question.questionType
      this.isRequired = question.required
      this.branchLogic = question.branchLogic
      this.sectionId = question.section?.objectId
      this.customQuestionNumber = question.customQuestionNumber
      this.attachedImageURL = question.attachedImageURL
      this.attachedImageSize = question.attachedImageSize
      this.attachedVideoURL = question.attachedVideoURL
    }

    gridQuestions?.also {
      // An empty grid list leaves the single-question values, or the defaults, unchanged.
      if (it.isNotEmpty()) {
        questionType = it.first().questionType
        isRequired = it.first().required
        // The first grid question must have a section, because a null section throws here; the
        // single-question path stores null instead.
        sectionId = it.first().section!!.objectId
        gridRule = it.first().gridRule
        customQuestionNumber = it.first().customQuestionNumber
        branchLogic = it.last().branchLogic
        lastGridQuestionId = it.last().objectId
        attachedImageURL = it.first().attachedImageURL
        attachedImageSize = it.first().attachedImageSize
        attachedVideoURL = it.first().attachedVideoURL
      }
    }
  }

  // MARK: CMP
  override fun equals(other: Any?): Boolean {
    // Only the two wrapped inputs are compared, so answers, numbering and other mutable fields
    // have no effect on equality, and hashCode matches this rule.
    if (this === other) return true
    if (other !is KmmSurveyQuestion) return false

    if (question != other.question) return false
    if (gridQuestions != other.gridQuestions) return false

    return true
  }

  override fun hashCode(): Int {
    var result = question?.hashCode() ?: 0
    result = 31 * result + (gridQuestions?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "KmmSurveyQuestion(question=$question, gridQuestions=$gridQuestions)"
  }
}
