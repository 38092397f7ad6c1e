/*
 * Keeps per-participant details, keyed by participant object ID, in a process-wide singleton, and
 * resolves a participant's campaign from several sources. `updateParticipant` inserts or refreshes
 * a `_ParticipantDetail`. `getCampaignObject` checks, in order, the stored detail, the
 * participants list, and the currently invited user from `KmmBYOUManager`, and returns the first
 * campaign it finds. `isMyLocaleLocalized` compares the device language against the config's
 * supported languages.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmAppTestBuildSetting
import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmCampaignItem
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmConfig
import io.lorralor.sharedmodule.model.KmmInterviewRequest
import io.lorralor.sharedmodule.model.KmmInviteSetting
import io.lorralor.sharedmodule.model.KmmMobileUX
import io.lorralor.sharedmodule.model.KmmMobileUXTask
import io.lorralor.sharedmodule.model.KmmMobileUXTaskComplete
import io.lorralor.sharedmodule.model.KmmParseObject
import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.utils.KmmUtility
import kotlinx.serialization.Serializable

object KmmThinkerDataManager {

    private var config: KmmConfig? = null
    private var participants: List<KmmCampaignParticipant>? = null
    /**
     * Starts as an empty map, so the null-safe calls below still store entries.
     */
    private var participantDetails: MutableMap<String, _ParticipantDetail>? = mutableMapOf() // <participantId, Detail>

    val kmmConfig get() = config
    val isMyLocaleLocalized: Boolean
        get() {
            // Keeps only the language part: "en_US" becomes "en". A locale with no '_' is used
            // whole.
            val language = Platform().fullLocale.substringBefore('_')
            // False when there is no config or no language list.
            return config?.supportedLanguages?.contains(language) == true
        }

    init {
        KmmUtility.printLog("MTKThinker DataManager initialized")
    }

    fun updateParticipant(participant: KmmCampaignParticipant?) {
        // Participants with a null participant or a null object ID are silently ignored.
        participant ?: return
        val participantId = participant.objectId ?: return

        var isRegistered = false
        participantDetails?.let {
            val detail = participantDetails?.get(participantId)
            detail?.let {
                // An existing detail is updated in place. Its other fields, such as campaign, are
                // kept.
                it.updateParticipant(participant)
                participantDetails?.set(participantId, it)
                isRegistered = true
            }
        }

        if(!isRegistered)
                // A new detail holds only the participant; its campaign stays null.
                participantDetails?.set(participantId, _ParticipantDetail(participant = participant))
    }

    fun getCampaignObject(participantId: String?): KmmCampaign? {
        if(participantId == null) return null
        // A detail created by `updateParticipant` has no campaign, so lookup falls through to the
        // later sources.
        return participantDetails?.get(participantId)?.campaign
            ?: participants?.firstNotNullOfOrNull { p -> if (p.objectId == participantId) p.campaign else null }
            ?: if (KmmBYOUManager.currentInvitedUser?.participantId == participantId) KmmBYOUManager.currentInvitedUser?.campaignObject
            else null
    }

    /**
     * Only `participant` can change after construction. Every field defaults to null.
     */
    @Serializable
    data class _ParticipantDetail(
        val campaign: KmmCampaign? = null,
        private var participant: KmmCampaignParticipant? = null,
        private val buildSetting: List<KmmAppTestBuildSetting>? = null,
        private val mobileUx: List<KmmMobileUX>? = null,
        private val mobileUxTasks: List<KmmMobileUXTask>? = null,
        private val mobileUxTaskComplete: List<KmmMobileUXTaskComplete>? = null,
        private val inviteSettings: List<KmmInviteSetting>? = null,
        private val interviews: List<KmmInterviewRequest>? = null,
        private val surveys: List<KmmSurveyPack>? = null,
        private val announcements: List<KmmCampaignItem>? = null,
        private val videoDiary: List<KmmParseObject>? = null
    ) {
        fun updateParticipant(cParticipant: KmmCampaignParticipant) { participant = cParticipant }
    }
}
