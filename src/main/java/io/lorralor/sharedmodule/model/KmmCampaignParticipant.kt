/*
 * Holds one user's membership in one campaign as a serializable record: its flags, answered
 * announcement and survey lists, forum identity, signature, room and completed tasks. Equality,
 * hashing and printing are written by hand over the same twenty-one constructor fields, in the
 * same order. A field added to the constructor must be added to all three, or equal records could
 * hash or print differently. None of the three calls the KmmParseObject versions, so only these
 * fields count.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * When a key is missing from the serialized data, it decodes to its default: null for the objects
 * and lists, true for canSeeProject and isValid, and false for the other three flags.
 */
@Serializable
class KmmCampaignParticipant(
	private var user: KmmUser? = null,
	private val screenName: String? = null,
	val campaign: KmmCampaign? = null,
	private val status: String? = null,
	private val canSeeProject: Boolean = true,
	private val announcementChecked: List<String>? = null,
	private val surveyCompleted: List<String>? = null,
	private val testUserCode: String? = null,
	private val isValid: Boolean = true,
	private val isPaid: Boolean = false,
	private val isInternalTester: Boolean = false,
	private val removedFromCampaign: Boolean = false,
	private val features: List<String>? = null,
	private val tags: List<String>? = null,
	private val forumNickName: String? = null,
	private val forumEmoji: String? = null,
	private var signature: KmmSignature? = null,
	private var janusRoomMobileUx: KmmJanusRoom? = null,
	private val completedOptionalTasks: List<_CompletedTask>? = null,
	private val completedRequiredTasks: List<_CompletedTask>? = null,
	private val pin: String? = null
): KmmParseObject() {
	override fun equals(o: Any?): Boolean {
		if (this === o) return true
		// Fields are compared with ==, so lists match element by element and nested model objects
		// use their own equals.
		return if (o !is KmmCampaignParticipant) false else user == o.user &&
				screenName == o.screenName &&
				campaign == o.campaign &&
				status == o.status && canSeeProject == o.canSeeProject &&
				announcementChecked == o.announcementChecked &&
				surveyCompleted == o.surveyCompleted &&
				testUserCode == o.testUserCode &&
				isValid == o.isValid &&
				isPaid == o.isPaid &&
				isInternalTester == o.isInternalTester &&
				removedFromCampaign == o.removedFromCampaign &&
				features == o.features &&
				tags == o.tags &&
				forumNickName == o.forumNickName &&
				forumEmoji == o.forumEmoji &&
				signature == o.signature &&
				janusRoomMobileUx == o.janusRoomMobileUx &&
				completedOptionalTasks == o.completedOptionalTasks &&
				completedRequiredTasks == o.completedRequiredTasks &&
				pin == o.pin
	}

	override fun hashCode(): Int {
		// Starts from 0, and a null field adds 0 before the multiply. For example, a null user
		// leaves hash at 0, and a screenName of "a" then gives 31 * 0 + 97 = 97.
		var hash = 0
		hash = 31 * hash + (user?.hashCode() ?: 0)
		hash = 31 * hash + (screenName?.hashCode() ?: 0)
		hash = 31 * hash + (campaign?.hashCode() ?: 0)
		hash = 31 * hash + (status?.hashCode() ?: 0)
		// The non-null flags hash without a null check, so true and false give different hashes
		// here.
		hash = 31 * hash + canSeeProject.hashCode()
		hash = 31 * hash + (announcementChecked?.hashCode() ?: 0)
		hash = 31 * hash + (surveyCompleted?.hashCode() ?: 0)
		hash = 31 * hash + (testUserCode?.hashCode() ?: 0)
		hash = 31 * hash + isValid.hashCode()
		hash = 31 * hash + isPaid.hashCode()
		hash = 31 * hash + isInternalTester.hashCode()
		hash = 31 * hash + removedFromCampaign.hashCode()
		hash = 31 * hash + (features?.hashCode() ?: 0)
		hash = 31 * hash + (tags?.hashCode() ?: 0)
		hash = 31 * hash + (forumNickName?.hashCode() ?: 0)
		hash = 31 * hash + (forumEmoji?.hashCode() ?: 0)
		hash = 31 * hash + (signature?.hashCode() ?: 0)
		hash = 31 * hash + (janusRoomMobileUx?.hashCode() ?: 0)
		hash = 31 * hash + (completedOptionalTasks?.hashCode() ?: 0)
		hash = 31 * hash + (completedRequiredTasks?.hashCode() ?: 0)
		hash = 31 * hash + (pin?.hashCode() ?: 0)
		return hash
	}

	override fun toString(): String {
		// Prints every field, including testUserCode and pin; nested objects print through their
		// own toString.
		return "KmmCampaignParticipant(" +
				"user=" + user +
				", screenName=" + screenName +
				", campaign=" + campaign +
				", status=" + status +
				", canSeeProject=" + canSeeProject +
				", announcementChecked=" + announcementChecked +
				", surveyCompleted=" + surveyCompleted +
				", testUserCode=" + testUserCode +
				", isValid=" + isValid +
				", isPaid=" + isPaid +
				", isInternalTester=" + isInternalTester +
				", removedFromCampaign=" + removedFromCampaign +
				", features=" + features +
				", tags=" + tags +
				", forumNickName=" + forumNickName +
				", forumEmoji=" + forumEmoji +
				", signature=" + signature +
				", janusRoomMobileUx=" + janusRoomMobileUx +
				", completedOptionalTasks=" + completedOptionalTasks +
				", completedRequiredTasks=" + completedRequiredTasks +
				", pin=" + pin +
				")"
	}


}
