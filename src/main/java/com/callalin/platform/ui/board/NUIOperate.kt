/*
 * Companion-level entry points for operational screens: reading and sending user consent, fetching
 * and showing batch notices, building the batch-notice URL, and showing the consent list and
 * consent popup. Consent calls read the service id from the config manager and the user id from
 * the current valid session. showUserConsentPopup first checks for a session, then loads popup
 * info in the background. It either reports an existing agreement or opens a consent dialog with
 * the caller's callbacks. Any failure goes through getUserConsentStateErrorResult before reaching
 * failedCallback.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPUserConsentResponse
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.operate.batchnotice.NXPBatchNotice
import com.callalin.core_ktx.operate.userconsent.NXPUserConsent
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NUIOperate {
  companion object {
    const val BATCH_NOTICE_TAG = "NUIBatchNoticeDialog"
    const val BATCH_NOTICE_SCREEN_NAME = "batch_notice"
    const val PATH_BATCH_NOTICE_VIEW = "batch-notice"
    const val PATH_BATCH_NOTICE_LIST= "list"

    /**
     * Without a valid session the user id sent is an empty string, and the Result from
     * NXPUserConsent is returned unchanged.
     */
    suspend fun getUserConsentState(placementCode: String): Result<NXPUserConsentResponse> {
      return NXPUserConsent.getUserConsent(
          NXPApplicationConfigManager.getInstance().serviceId,
          NXToySessionManager.getInstance().validSession?.userId?:"",
          placementCode
      )
    }

    /**
     * Uses the same service id and user id fallback as getUserConsentState, plus the caller's
     * consent flag.
     */
    suspend fun setUserConsentState(placementCode: String, isConsent: Boolean): Result<NXPUserConsentResponse> {
      return NXPUserConsent.sendUserConsent(
          NXPApplicationConfigManager.getInstance().serviceId,
          NXToySessionManager.getInstance().validSession?.userId ?: "",
          placementCode,
          isConsent
      )
    }

    fun fetchBatchNotice(communityId: Long, callback: NXPNetworkCallback<NXPExistBatchNoticeResponse>) {
      NXPBatchNotice.fetchBatchNotice(communityId, callback)
    }

    /**
     * The caller's closeCallback is handed to the dialog, which is shown under BATCH_NOTICE_TAG.
     */
    fun showBatchNotice(activity: Activity, closeCallback: (screenName: String, requestTag: Int)->Unit) {
      val dialog = NUIBatchNoticeDialog.newInstance()
      dialog.setCloseListener(closeCallback)
      dialog.showDialog(activity, BATCH_NOTICE_TAG)
    }

    /**
     * Example: host H, urlPath "list", communityId "12" gives
     * H/batch-notice/list?gid=<serviceId>&locale=<localeCode>&commId=12. A null or empty urlPath
     * or communityId is left out.
     */
    fun getBatchNoticeUri(urlPath: String? = null, communityId: String? = null): Uri {
      val host = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.BatchNotice)
      val gid = NXPApplicationConfigManager.getInstance().serviceId
      val locale = NUILocaleManager.locale.localeCode

      // Segments are appended after any path the configured host already has.
      val builder = Uri.parse(host).buildUpon()
      builder.appendPath(PATH_BATCH_NOTICE_VIEW)
      if (!urlPath.isNullOrEmpty()) {
        builder.appendPath(urlPath)
      }
      builder.appendQueryParameter("gid", gid)
      builder.appendQueryParameter("locale", locale)
      if (!communityId.isNullOrEmpty()) {
        builder.appendQueryParameter("commId", communityId)
      }

      return builder.build()
    }

    fun showUserConsentList(activity: Activity, title: String, meta: String) {
      // With no valid session this returns silently and no dialog is shown.
      NXToySessionManager.getInstance().validSession ?: return
      val dialog = NUIUserConsentListDialog.newInstance(activity, title, meta)
      dialog.showDialog(activity, "NUIUserConsentListDialog")
    }

    fun showUserConsentPopup(
        activity: Activity,
        placementCode: String,
        userConsentStateCallback: (type: Int?, isoTime: String)->Unit,
        failedCallback: (NUIError)->Unit
    ) {
      // The session is read once here. If none exists, failedCallback runs synchronously with the
      // auth-not-valid code and a localized message, and no network call is made.
      val session = NXToySessionManager.getInstance().validSession
      if (session == null) {
        val errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code
        val errorMessage = NUILocaleManager.getString(activity.applicationContext, R.string.npres_get_userinfo_fail)
        return failedCallback.invoke(NUIError(errorCode, errorMessage, ""))
      }

      // Runs in a new scope on Dispatchers.Default, so both callbacks and the dialog's showDialog
      // are called from that background coroutine.
      CoroutineScope(Dispatchers.Default).launch {
        val result = NXPUserConsent.getConsentPopupInfo(
            NXPApplicationConfigManager.getInstance().serviceId,
            placementCode,
            session.userId,
            NUILocaleManager.country.countryCode,
            NUILocaleManager.locale.localeCode,
        )
        if (result.isSuccess) {
          // The cast assumes the success value is an NXPGetConsentPopupResponse.
          val resultData = (result.getOrNull() as NXPGetConsentPopupResponse).result
          // A status above None means the user has already answered: the callback gets the numeric
          // status and agreedAt, or an empty string. Otherwise the dialog is given the result
          // serialized to JSON, or "{}" if serialization returns null.
          if (resultData.agreementStatus.value > NXPUserConsentAgreementStatus.None.value) {
            userConsentStateCallback.invoke(resultData.agreementStatus.value, resultData.agreedAt ?: "")
          } else {
            val jsonData = NXPJsonUtil.toJsonString(resultData)
            val dialog = NUIUserConsentDialog.newInstance(activity, jsonData ?: "{}")
            dialog.userConsentStateCallback = userConsentStateCallback
            dialog.failedCallback = failedCallback
            dialog.showDialog(activity, "NUIUserConsentDialog")
          }
        }
        // Only reached with a value on failure; the exception is cast to NXPError before mapping.
        result.exceptionOrNull()?.let {
          failedCallback.invoke(getUserConsentStateErrorResult(activity.applicationContext, it as NXPError))
        }
      }
    }

    /**
     * A 401 maps to the auth-not-valid code with a localized message and empty detail. Any other
     * code passes through, with null text or detail replaced by empty strings.
     */
    fun getUserConsentStateErrorResult(context: Context, error: NXPError):NUIError {
      return if(error.errorCode == 401)
        NUIError(
            NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
            NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail),
            ""
        )
      else
        NUIError(
            error.errorCode,
            error.errorText ?: "",
            error.errorDetail ?: ""
        )
    }
  }
}
