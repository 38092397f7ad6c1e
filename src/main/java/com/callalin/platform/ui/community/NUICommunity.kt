/*
 * Shows the community dialog for the signed-in user and reports the community's new-record badge
 * count. showCommunity checks the session and fetches community info for the current country.
 * Depending on the result, it opens NUICommunityDialog, shows a region-change prompt before the
 * dialog, shows a maintenance dialog or a coming-soon popup, or reports the error to the failure
 * listener. The listeners passed in are kept in companion fields and attached to each new dialog,
 * so the latest call's listeners win. A per-country cache of community ids lets
 * getCommunityAlarmInfo skip the info fetch before it asks for the count.
 */
package com.callalin.platform.ui.community

import android.app.Activity
import android.content.Context
import android.view.View
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.android.NXPApplicationManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXActivityUtil
import com.callalin.core.util.NXCharUtil
import com.callalin.core.util.NXDateUtil
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.community.NXPCommunity
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Community
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.response.NXPNewRecordNumResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.security.NUISecurity
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no instance state; everything lives in the companion object, whose fields are shared by
 * all callers in the process.
 */
class NUICommunity {
    companion object {
        /**
         * startDate, endDate and content are read from the maintenance error detail JSON, while
         * date and content are the keys of the map that getMaintenanceInfo returns to the dialog.
         */
        const val KEY_MAINTENANCE_INFO_DATE = "date"
        const val KEY_MAINTENANCE_INFO_CONTENT = "content"
        const val KEY_MAINTENANCE_INFO_STARTDATE = "startDate"
        const val KEY_MAINTENANCE_INFO_ENDDATE = "endDate"

        /**
         * Possible keys of the metaData map; this class does not read them itself, it only
         * forwards the map to the info request and the new dialog.
         */
        const val KEY_META_BOARD_ID = "boardId"
        const val KEY_META_THREAD_ID = "threadId"

        // Callback functions
        var bannerClickListener: ((String) -> Unit)? = null
        /**
         * These are overwritten on every showCommunity call and read when a dialog is built.
         * regionChangeListener also uses failedListener, so it holds the most recent caller's
         * listener, not necessarily the listener of the call that opened the dialog.
         */
        var closeListener: ((String, Int) -> Unit)? = null
        var failedListener: ((NXPError) -> Unit)? = null

        /**
         * Shows the alert from a main-thread coroutine, so it can be called from any thread.
         * onClickListener runs from both the confirm button and cancellation.
         */
        fun showUnavailablePopup(activity: Activity, onClickListener: (() -> Unit)?) {
            CoroutineScope(Dispatchers.Main).launch {
                val alertDialog = NUIAlertDialog(activity, false, false)
                alertDialog.setMessage(NUILocaleManager.getString(
                    activity.applicationContext,
                    R.string.npres_community_error_in_baseplate
                ))
                alertDialog.setPositiveButton(
                    NUILocaleManager.getString(
                        activity.applicationContext,
                        R.string.confirm
                    )
                ) {
                    onClickListener?.invoke()
                }
                alertDialog.setOnCancelListener {
                    onClickListener?.invoke()
                }
                alertDialog.show()
            }
        }

        /**
         * Same as the full overload, with no metadata sent.
         */
        fun showCommunity(
            activity: Activity,
            bannerClick: ((String) -> Unit)?,
            closelistener: ((String, Int) -> Unit)?,
            failedlistener: ((NXPError) -> Unit)?
        ) {
            showCommunity(activity, emptyMap(), bannerClick, closelistener, failedlistener)
        }

        /**
         * Stores the listeners before anything else, so dialogs and regionChangeListener created
         * later use them. Session failures are reported synchronously; every other outcome arrives
         * from the asynchronous community info fetch.
         */
        fun showCommunity(
            activity: Activity,
            metaData: Map<String, String> = emptyMap(),
            bannerClick: ((String) -> Unit)?,
            closelistener: ((String, Int) -> Unit)?,
            failedlistener: ((NXPError) -> Unit)?,
        ) {
            bannerClickListener = bannerClick
            closeListener = closelistener
            failedListener = failedlistener

            val applicationContext = activity.applicationContext

            // The session may be missing (handled by the run block below) or of a type that
            // isValidLoginType rejects. Both cases report TOYSERVER_AUTH_NOT_VALID with the
            // localized user-info failure message.
            val currentSession = NXToySessionManager.getInstance().validSession
            currentSession?.let {
                if (NXToyLoginType.isValidLoginType(it.type).not()) {
                    val error = NXPError(
                        NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                        NUILocaleManager.localizedContext(applicationContext).getString(
                            R.string.npres_get_userinfo_fail
                        )
                    )
                    failedListener?.invoke(error)
                    // This only leaves the let block. let then yields Unit, which is non-null, so
                    // the ?: run branch does not also fire.
                    return@let
                }

                // Here community id 0 is sent, whereas regionChangeListener sends the id picked in
                // the dialog. The country code is read from NUILocaleManager at call time.
                NXPCommunity.fetchCommunityInfo(
                    null,
                    NUILocaleManager.country.countryCode,
                    0,
                    metaData,
                    object : NXPNetworkCallback<NXPGetCommunityResponse> {
                        override fun onSuccess(result: NXPGetCommunityResponse) {
                            // The response can arrive after the activity has finished. In that
                            // case the error is only logged; no dialog is shown and no listener is
                            // called.
                            if (NXActivityUtil.isNotRunningActivity(activity)) {
                                ToyLog.e(Community.COMMUNITY, "Failed showCommunity. Activity is not running.")
                                return
                            }
                            // Converts the response by round-tripping it through JSON. If the
                            // result is null, showDialog logs and returns without a dialog.
                            val communityInfo = NXPJsonUtil.fromObject<NUICommunityInfo>(result.toJsonString())
                            // With a stored previous community, a missing or empty
                            // regionChangeList and an alert not yet shown lead to the
                            // region-change popup first. Both of its buttons end in showDialog;
                            // the second one also clears lastAccessCommunityId and the shown flag.
                            // This path leaves the country cache untouched.
                            if (NXPCommunity.lastAccessCommunityId > 0) {
                                if (communityInfo?.regionChangeList.isNullOrEmpty() && !NXPCommunity.regionChangeAlertShown) {
                                    showRegionChangeAlertPopup(activity, communityInfo?.userTitle ?: "",
                                        {
                                            showDialog(activity, communityInfo = communityInfo, metaData = metaData)
                                        },
                                        {
                                            NXPCommunity.lastAccessCommunityId = 0
                                            NXPCommunity.regionChangeAlertShown = false
                                            showDialog(activity, communityInfo = communityInfo, metaData = metaData)
                                        })
                                } else {
                                    // Stores the id under the current country, or 0 when the info
                                    // is null, so getCommunityAlarmInfo can reuse it.
                                    cachedCommunityIdMap[NUILocaleManager.country.countryCode] = communityInfo?.communityId ?: 0L
                                    showDialog(activity, communityInfo = communityInfo, metaData = metaData)
                                }
                            } else {
                                cachedCommunityIdMap[NUILocaleManager.country.countryCode] = communityInfo?.communityId ?: 0L
                                showDialog(activity, communityInfo = communityInfo, metaData = metaData)
                            }
                        }

                        override fun onFailure(error: NXPError) {
                            // getMaintenanceInfo can return null. Then no dialog is shown and
                            // failedlistener gets the error instead.
                            if (error.errorCode == NUICommunityErrorCode.Maintenance.value) {
                                getMaintenanceInfo(error.errorDetail)?.let {
                                    showDialog(activity, maintenanceInfo = it)
                                } ?: failedlistener?.invoke(error)
                            } else if (error.errorCode == NUICommunityErrorCode.RestrictCountry.value) {
                                // For a restricted country, the error reaches failedlistener only
                                // after the coming-soon popup is confirmed or cancelled. This uses
                                // the parameter, not the companion field.
                                showComingSoonPopup(activity, false) {
                                    failedlistener?.invoke(error)
                                }
                            } else {
                                // Any other error code goes straight to the caller without UI.
                                failedlistener?.invoke(error)
                            }
                        }
                    })
            } ?: run {
                // Reached only when there is no valid session at all.
                val error = NXPError(
                    NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                    NUILocaleManager.localizedContext(applicationContext).getString(
                        R.string.npres_get_userinfo_fail
                    )
                )

                failedListener?.invoke(error)
            }
        }

        /**
         * Always passes false for isInnerCall.
         */
        fun showComingSoonPopup(activity: Activity, callback: (() -> Unit)? = null) {
            showComingSoonPopup(activity, false, callback)
        }

        /**
         * isInnerCall is passed through as NUIAlertDialog's third argument; only the region-change
         * flow passes true. callback runs on confirm and on cancel alike.
         */
        fun showComingSoonPopup(activity: Activity, isInnerCall: Boolean = false, callback: (() -> Unit)? = null) {
            CoroutineScope(Dispatchers.Main).launch {
                val dialog = NUIAlertDialog(activity, false, isInnerCall)
                dialog.setMessage(NUILocaleManager.getString(activity.applicationContext, R.string.npres_community_error_coming_soon))
                dialog.setPositiveButton(NUILocaleManager.getString(activity.applicationContext, R.string.confirm)) {
                    callback?.invoke()
                }
                dialog.setOnCancelListener {
                    callback?.invoke()
                }
                dialog.show()
            }
        }

        /**
         * Returns a map only when the parsed detail has all three of startDate, endDate and
         * content. If a key is missing, the JSON cannot be parsed, or any read or formatting step
         * throws, the result is null. A null result makes showCommunity call failedlistener and
         * makes regionChangeListener hand null to the dialog.
         */
        private fun getMaintenanceInfo(errorDetail: String?): HashMap<String, String>? {
            try {
                val result = HashMap<String, String>()
                val obj = NXPJsonUtil.fromJsonString(errorDetail)

                obj?.let {
                    if (it.has(KEY_MAINTENANCE_INFO_STARTDATE)
                        && it.has(KEY_MAINTENANCE_INFO_ENDDATE)
                        && it.has(KEY_MAINTENANCE_INFO_CONTENT)
                    ) {
                        // Any exception from these reads is caught below, and the method then
                        // returns null instead of a partial map.
                        val startDate = it.get(KEY_MAINTENANCE_INFO_STARTDATE).asString
                        val endDate = it.get(KEY_MAINTENANCE_INFO_ENDDATE).asString
                        val content = it.get(KEY_MAINTENANCE_INFO_CONTENT).asString

                        val maintenanceDateString = generateMaintenanceDateString(startDate, endDate)
                        val contentString = unescapeMaintenanceContentString(content)
                        // The raw start and end values are not kept; only the formatted date text
                        // and the unescaped content reach the dialog.
                        result[KEY_MAINTENANCE_INFO_DATE] = maintenanceDateString
                        result[KEY_MAINTENANCE_INFO_CONTENT] = contentString

                        return result
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Fetches the list of threads from a specified community board.
         *
         * @param boardId The unique identifier of the board from which to fetch threads.
         * @param callback The function to be invoked with the result, or with an empty response on failure.
         */
        fun fetchThreads(
            boardId: Long,
            callback: (NXPGetCommunityThreadsResponse) -> Unit
        ) {
            // This never passes an error to the caller. On failure it logs and hands over a
            // default-constructed response, so the callback alone cannot tell a failed request
            // from an empty one.
            NXPCommunity.fetchThreads(boardId, object : NXPNetworkCallback<NXPGetCommunityThreadsResponse> {
                override fun onFailure(error: NXPError) {
                    ToyLog.e(Community.COMMUNITY, "fetchThreads is failed : ${error.toJsonString(true)}")
                    callback.invoke(NXPGetCommunityThreadsResponse())
                }
                override fun onSuccess(result: NXPGetCommunityThreadsResponse) {
                    callback.invoke(result)
                }
            })
        }

        // Map to cache CommunityId for each country
        private val cachedCommunityIdMap: MutableMap<String, Long> = mutableMapOf()

        /**
         * Each new dialog gets this listener through showDialog. If the dialog's activity is still
         * running, it shows the dialog's progress indicator and fetches info for the chosen
         * community id. Success restarts the dialog with the new info. A maintenance error
         * restarts it with the parsed maintenance info. A restricted country dismisses the dialog
         * after the coming-soon popup and notifies failedListener.
         */
        private val regionChangeListener = { dialog: NUICommunityDialog, communityId: Long ->
            if(!NXActivityUtil.isNotRunningActivity(dialog.activity)) {
                dialog.showProgressDialog()

                NXPCommunity.fetchCommunityInfo(null, NUILocaleManager.country.countryCode, communityId, null,
                    object : NXPNetworkCallback<NXPGetCommunityResponse> {
                        override fun onFailure(error: NXPError) {
                            when (error.errorCode) {
                                NUICommunityErrorCode.Maintenance.value -> {
                                    dialog.setMaintenanceInfo(getMaintenanceInfo(error.errorDetail))
                                    dialog.restartDialog()
                                }

                                NUICommunityErrorCode.RestrictCountry.value -> {
                                    showComingSoonPopup(dialog.activity, true) {
                                        dialog.dismiss()
                                        failedListener?.invoke(error)
                                    }
                                }
                            }
                        }

                        override fun onSuccess(result: NXPGetCommunityResponse) {
                            // The id is stored before the restart, so the next showCommunity sees
                            // a previous community and may offer the region-change prompt.
                            NXPCommunity.lastAccessCommunityId = communityId

                            // This uses the class-based fromObject overload instead of the reified
                            // one, with the same JSON round trip as showCommunity.
                            dialog.setCommunityInfo(NXPJsonUtil.fromObject(result.toJsonString(), NUICommunityInfo::class.java))
                            dialog.restartDialog()
                        }
                    })
            }
        }

        /**
         * At least one of communityInfo or maintenanceInfo is required; otherwise it logs and
         * returns. When an existing dialog is passed, only maintenanceInfo is applied. No caller
         * here passes one, so every call builds a new NUICommunityDialog wired with the current
         * companion listeners.
         */
        private fun showDialog(
            activity: Activity,
            dialog:NUICommunityDialog? = null,
            communityInfo: NUICommunityInfo? = null,
            metaData: Map<String, String>? = null,
            maintenanceInfo: HashMap<String, String>? = null
        ) {
            if (communityInfo == null && maintenanceInfo == null) {
                ToyLog.e(Community.COMMUNITY, "At least 1 non null data required, communityInfo or maintenanceInfo")
                return
            }

            CoroutineScope(Dispatchers.Main).launch {
                if(dialog != null) {
                    dialog.setMaintenanceInfo(maintenanceInfo)
                    dialog.restartDialog()
                }
                else {
                    // The new dialog receives whichever listener values the companion fields hold
                    // when this coroutine runs, not when showDialog was called.
                    val dialog = NUICommunityDialog.newInstance(communityInfo, metaData, maintenanceInfo)
                    dialog.setBannerClickListener(bannerClickListener)
                    dialog.setCloseListener(closeListener)
                    dialog.setRegionChangeListener(regionChangeListener)
                    dialog.showDialog(activity, "")
                }
            }
        }

        /**
         * Formats communityName into the localized message and offers a remain button and a
         * not-remain button.
         */
        private fun showRegionChangeAlertPopup(
            activity: Activity,
            communityName: String,
            onConfirmListener: ((View?) -> Unit)?,
            onCancelListener: ((View?) -> Unit)?
        ) {
            CoroutineScope(Dispatchers.Main).launch {
                // The flag is set as soon as the popup launches, before the user answers. This
                // stops showCommunity from offering the popup again until the not-remain path
                // resets the flag.
                NXPCommunity.regionChangeAlertShown = true

                val alertDialog = NUIAlertDialog(activity, false, true)
                val okText = NUILocaleManager.getString(activity.applicationContext, R.string.npres_community_region_change_remain)
                val cancelText = NUILocaleManager.getString(activity.applicationContext, R.string.npres_community_region_change_not_remain)
                val message = String.format (
                    NUILocaleManager.getString(activity.applicationContext, R.string.npres_community_region_change_not_support_popup_message),
                    communityName)
                alertDialog.setMessage(message)

                // Each non-null listener is wrapped in the click lambda the button expects, and a
                // null listener stays null. A system cancel goes to onCancelListener with a null
                // view.
                alertDialog.setPositiveButton(okText, onClickListener = onConfirmListener?.let { listener -> { view -> listener.invoke(view) } })
                alertDialog.setNegativeButton(cancelText, onClickListener = onCancelListener?.let { listener -> { view -> listener.invoke(view) } })
                alertDialog.setOnCancelListener {
                    onCancelListener?.invoke(null)
                }
                alertDialog.show()
            }
        }

        /**
         * Produces three lines from the same start and end strings, for example "[KST] start -
         * end". The KST line uses the strings as given. The PST and EST lines pass each string to
         * NXDateUtil.changeHour with the pattern yyyy.MM.dd HH:mm and hour offsets of -17 and -14.
         */
        protected fun generateMaintenanceDateString(startDate: String, endDate: String): String {
            val kstString = String.format("[KST] %s - %s", startDate, endDate)
            val pstStartTimeString = NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -17)
            val pstEndTimeString = NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -17)
            val pstString = String.format("[PST] %s - %s", pstStartTimeString, pstEndTimeString)
            val estStartTimeString = NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -14)
            val estEndTimeString = NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -14)
            val estString = String.format("[EST] %s - %s", estStartTimeString, estEndTimeString)
            val retString = String.format("%s\n%s\n%s", kstString, pstString, estString)
            return retString
        }

        /**
         * The content is unescaped as a character array through NXCharUtil and rebuilt into a
         * String.
         */
        protected fun unescapeMaintenanceContentString(content: String): String {
            return String(NXCharUtil.unescape(content.toCharArray()))
        }

        /**
         * Checks whether there is update information on the community of ongoing games.
         *
         * @param context The context used for localized messages and for the SDK key.
         * @param callback A function to handle the response: the number of new records, and [NXPError], which contains any error if the request fails.
         */
        fun getCommunityAlarmInfo(
            context: Context,
            callback: ((Int, NXPError?) -> Unit)
        ) {
            // Uses the same session check as showCommunity. On failure the callback receives 0 and
            // the auth error instead of a count.
            val currentSession = NXToySessionManager.getInstance().validSession
            currentSession?.let {
                if (NXToyLoginType.isValidLoginType(it.type).not()) {
                    callback(0, NXPError(
                        NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                        NUILocaleManager.localizedContext(context).getString(
                            R.string.npres_get_userinfo_fail
                        )))
                } else {
                    val countryCode = NUILocaleManager.country.countryCode

                    // The id is chosen in this order: the cached id for the current country, then
                    // lastAccessCommunityId if it is positive, then 0. A cached 0 (stored when the
                    // info was null) is taken as-is and still leads to the fetch below.
                    var communityId = if (cachedCommunityIdMap[countryCode] != null) cachedCommunityIdMap[countryCode]!! else if (NXPCommunity.lastAccessCommunityId > 0) NXPCommunity.lastAccessCommunityId else 0L
                    // Neither a cached nor a last accessed community id exists, so the community info is fetched first.
                    if (communityId <= 0) {

                        // communityId is at most 0 here. On success the returned id is cached for
                        // this country before the count request, so later calls go straight to it.
                        NXPCommunity.fetchCommunityInfo(null, countryCode, communityId, null,
                            object : NXPNetworkCallback<NXPGetCommunityResponse> {
                                override fun onSuccess(result: NXPGetCommunityResponse) {
                                    communityId = result.communityId
                                    cachedCommunityIdMap.put(countryCode, communityId)
                                    getCommunityAlarmInfo(context, communityId, callback)
                                }

                                override fun onFailure(error: NXPError) {
                                    // If the info fetch fails, the chain stops there and the
                                    // caller receives 0 with that error.
                                    callback(0, error)
                                }
                            })
                    } else {
                        getCommunityAlarmInfo(context, communityId, callback)
                    }
                }
            } ?: run {
                callback(0, NXPError(
                    NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                    NUILocaleManager.localizedContext(context).getString(
                        R.string.npres_get_userinfo_fail
                    )))
            }
        }

        /**
         * The badge count of a community the screen already knows, with the SDK's application context.
         */
        fun getCommunityAlarmInfo(communityId: Long, callback: ((Int, NXPError?) -> Unit)) {
            // The SDK's application context must already be set, since the !! throws a
            // NullPointerException otherwise.
            getCommunityAlarmInfo(NXPApplicationManager.getInstance().applicationContext!!, communityId, callback)
        }

        /**
         * Sends the screen's NXLog entry (type and JSON data) through the SDK's NXLog.
         */
        fun sendNXLog(type: String, logData: String) {
            NXPNXLog.sendNXLog(type, logData)
        }

        /**
         * Gets the SDK key for "boara" from NUISecurity inside a main-dispatcher coroutine, then
         * requests the new-record count with it. The callback always gets a count, which is 0 on
         * any failure or when the response has no result.
         */
        protected fun getCommunityAlarmInfo(context: Context, communityId: Long, callback: ((Int, NXPError?) -> Unit)) {
            CoroutineScope(Dispatchers.Main).launch {
                val result = NUISecurity.getSdkKey(context, "boara")

                if (result.isSuccess) {
                    val sdkKey = result.getOrThrow()

                    NXPCommunity.fetchNewRecordNum(communityId, sdkKey, object : NXPNetworkCallback<NXPNewRecordNumResponse> {
                        // Take only the newRecordNum property from result(NXPNewRecordNumResponse) and pass it to the callback. Pass nxpError as is on failure.
                        override fun onSuccess(result: NXPNewRecordNumResponse) {
                            ToyLog.d(Community.COMMUNITY, "getCommunityAlarmInfo success, $result")
                            // A missing result object counts as 0 new records and still reports no
                            // error.
                            callback(result.result?.newRecordNum ?: 0, null)
                        }
                        override fun onFailure(error: NXPError) {
                            ToyLog.e(Community.COMMUNITY, "getCommunityAlarmInfo failure, $error")
                            callback(0, error)
                        }
                    })
                }
                // Failed to get the SDK key
                else result.exceptionOrNull()?.let {
                    // A failed key lookup skips the network request; its exception is passed on as
                    // an NXPError with a count of 0.
                    callback(0, it as NXPError)
                }
            }
        }
    }
}
