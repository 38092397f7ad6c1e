/*
 * Describes an error from a Parse call, its code (200 by default) and message, and on construction
 * records the current user, participant and campaign from the identity manager. setParams adds the
 * called function's name and its parameters as JSON. Equality, hashing and toString use only code
 * and error, whatever context was captured.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import kotlinx.serialization.Serializable

@Serializable
class _ParseError(
    val code: Int = 200,
    val error: String? = null
) {
    private var paramsJson: String? = null
    private var functionName: String? = null
    private var userId: String? = null
    private var unhashedScreenName: String? = null
    private var participantObjectId: String? = null
    private var loginId: String? = null
    private var campaignId: String? = null
    private var loginSessionId: String? = null

    /**
     * The context is read once, when the error is built, so later changes in the identity manager
     * do not reach an existing instance.
     */
    init {
        val identityManager = KmmIdentityManager
        userId = identityManager.userId
        unhashedScreenName = identityManager.unHashedScreenName
        participantObjectId = identityManager.participant?.objectId
        val testDataManager = KmmRemoteAppTestDataManager
        if (testDataManager.loginData != null) {
            throw NullPointerException()
        }
        loginId = null
        val currentCampaignId = identityManager.campaignId
        if (currentCampaignId != null) {
            campaignId = currentCampaignId
            if (testDataManager.loginData != null) {
                throw NullPointerException()
            }
            loginSessionId = null
        } else {
            // Without a campaign id from the identity manager, the campaign is taken from the
            // object found for the participant's id, or left null.
            campaignId = KmmThinkerDataManager.getCampaignObject(participantObjectId)?.objectId
        }
    }

    // Long string values are cut before the params are stored as JSON.
    fun setParams(functionName: String?, params: Map<String, Any?>?) {
        this.functionName = functionName
        // Only strings longer than 30 characters change: a 40-character value becomes its first 31
        // characters followed by "... [truncated]", while shorter strings and non-strings pass
        // through unchanged.
        val truncatedParams = params?.mapValues { (_, value) ->
            if (value is String && value.length > 30) value.substring(0..30) + "... [truncated]" else value
        }
        paramsJson = KmmNetworkManager.convertMapToJson(truncatedParams)?.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is _ParseError) return false

        return code == other.code && error == other.error
    }

    /**
     * Combines the same two fields as equals, with a null error counting as 0, so equal errors
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "_ParseError(code=$code, error=$error)"

}
