/*
 * Calls named cloud functions through KmmNetworkManager.parseCloudKMM and decodes their
 * JSON-object replies into models with the shared json instance. The participant fetch stores the
 * decoded result in KmmThinkerDataManager before handing it to the callback, and lets failures
 * reach the caller. The interview-question fetch instead reports success and failure through its
 * callback, and replaces the survey data with a single numbered question.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmQuestion
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.utils.KmmCommonUtil
import io.lorralor.sharedmodule.utils.KmmUtility
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object KmmParseCloud {

    // Keeps only the entries whose value is not null
    fun <K, V> Map<K, V?>.filterNotNullValues(): Map<K, V> = filter { it.value != null } as Map<K, V>


    /**
     * A failed call, a reply that is not a JsonObject or a decoding failure is thrown to the
     * caller, and result then never runs.
     */
    suspend fun getCampaignParticipantObject(objectId: String, result:(participant: KmmCampaignParticipant) -> Unit){
        try {
            val resultObject = KmmNetworkManager.parseCloudKMM(
                "getCampaignParticipantObject",
                notNullParams(mapOf("objectId" to objectId)),
                KmmParseResponseType.JSON_OBJECT
            ) as JsonObject
            val participant: KmmCampaignParticipant =
                KmmNetworkManager.json.decodeFromJsonElement<KmmCampaignParticipant>(resultObject)
            KmmThinkerDataManager.updateParticipant(participant)
            result(participant)
        } catch (e: Throwable) {
            throw e
        }
    }

    suspend fun getSingleInterviewQuestion(
        params: Map<String, Any?>?,
        result: (dataObject: KmmQuestion?, error: Throwable?) -> Unit
    ) {
        // A reply that is not a JsonObject yields a no-result error; anything thrown inside the
        // try, including by result itself, is passed to result.
        try {
            (KmmNetworkManager.parseCloudKMM(
                "getSurveyQuestionObject",
                params,
                KmmParseResponseType.JSON_OBJECT
            ) as? JsonObject)?.let {
                val interviewChat: KmmQuestion? = KmmNetworkManager.json.decodeFromJsonElement<KmmQuestion>(it)
                val sq: KmmSurveyQuestion =
                    KmmSurveyQuestion(interviewChat, null)
                sq.questionNumber = 1
                // Leaves the survey state holding only this question and no section.
                KmmSurveyDataManager.also {
                    it.dataObjects = listOf(sq)
                    it.section = null
                }
                result(interviewChat, null)
            } ?: run{
                result(null, Throwable("getInterviewChatSession - no result"))
            }


        } catch (e: Throwable) {
            result(null, e)
        }


    }


    /**
     * Null input yields null; for example {a=1, b=null} becomes {a=1}.
     */
    fun notNullParams(params: Map<String, Any?>? = null): Map<String, Any>? =
        if (params == null) null else params.filterNotNullValues()

    /**
     * Does nothing for null; otherwise it logs the display message between rule lines, then prints
     * the stack trace.
     */
    fun printError(e: Throwable?) {
        if (e != null) {
            KmmUtility.printLog("=============================================================\n!!Error :\n${with(KmmCommonUtil) { e.getDisplayMessage() }}\n===========================================================")
            e.printStackTrace()
        }
    }

}
