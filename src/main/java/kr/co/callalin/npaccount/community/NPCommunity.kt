/*
 * Bridges the account SDK's community calls to NUICommunity. The public methods store the caller's
 * listeners in companion-level fields. They then pass fixed callback lambdas, which read those
 * fields when NUICommunity invokes them and wrap the raw values into NXToyCloseResult, NXToyResult
 * or NXPCommunityAlarmInfoResult objects. The listeners are shared static state, so each call
 * replaces those stored by the previous one, and later callbacks reach whichever listeners were
 * stored last.
 */
package kr.co.callalin.npaccount.community

import android.app.Activity
import android.content.Context
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.NUICommunity
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult
import kr.co.callalin.npaccount.listener.NPBannerClickListener
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener
import kr.co.callalin.toy.listener.NPListener

class NPCommunity {
    companion object {
        /**
         * Lateinit, so alarmInfoCallback would throw if it ran before getCommunityAlarmInfo first
         * assigned it; that method assigns it before handing the callback out.
         */
        private lateinit var alarmInfoListener: NXPCommunityAlarmInfoListener
        /**
         * This and the next two stay null when the caller passes null, and the matching callback
         * then does nothing.
         */
        private var bannerClickListener: NPBannerClickListener? = null
        private var closeListener: NPCloseListener? = null
        private var failedListener: NPListener? = null

        /**
         * Codes below 100, negative ones included, are shifted by adding COMMUNITY_NOT_AVAILABLE's
         * code; for example, raw code 3 becomes that code plus 3. Codes of 100 and above pass
         * through unchanged.
         */
        private fun convertForClientErrorCode(nxpError: NXPError): Int {
            if(nxpError.errorCode < 100){
                return nxpError.errorCode + NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code
            }else{
                return nxpError.errorCode
            }
        }

        /**
         * Built once, it reads closeListener only when invoked, so it reports to the most recently
         * stored listener.
         */
        private val closeCallback: (String, Int) -> Unit =
            { screenName, requestTag ->
                closeListener?.let {
                    val nxToyCloseResult = NXToyCloseResult()
                    nxToyCloseResult.screenName = screenName
                    nxToyCloseResult.requestTag = requestTag
                    it.onClose(nxToyCloseResult)
                }
            }

        private val bannerClickCallback: (String) -> Unit = { meta ->
            bannerClickListener?.let {
                it.onClickBanner(meta)
            }
        }

        /**
         * Takes a context so the localized auth-failure text can be resolved; showCommunity
         * supplies the application context.
         */
        private fun failedCallback(context: Context): (NXPError) -> Unit = { nxpError ->
            failedListener?.let {
                val nxToyResult = NXToyResult()
                nxToyResult.errorCode = convertForClientErrorCode(nxpError)
                // getErrorText tests the raw code, not the converted one, so the auth-not-valid
                // match happens before any offset is added.
                nxToyResult.errorText = getErrorText(context, nxpError)
                nxToyResult.errorDetail = nxpError.errorDetail ?: ""
                nxToyResult.requestTag = NXToyRequestTag.ShowCommunity.value
                it.onResult(nxToyResult)
            }
        }

        private fun getErrorText(context: Context, nxpError: NXPError): String {
            return if (nxpError.errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code) {
                NUILocaleManager.getString(context, R.string.npres_get_userinfo_fail)
            } else {
                nxpError.errorText.toString()
            }
        }

        /**
         * On error, the result is rebuilt from the error and newRecordNum is ignored; otherwise,
         * the default result only gets newRecordNum filled in.
         */
        private val alarmInfoCallback: (Int, NXPError?) -> Unit = { newRecordNum, error ->
            var result = NXPCommunityAlarmInfoResult()
            if (error != null) {
                result = NXPCommunityAlarmInfoResult(error.errorCode, error.errorText, error.errorDetail)
            } else {
                result.result.newRecordNum = newRecordNum
            }
            alarmInfoListener.onResult(result)
        }

        /**@brief 커뮤니티 알람 정보 조회 API
         * @param activity 호출을 하는 activity
         * @param listener 커뮤니티 알람 정보 조회 API 호출 후 정보 획득하는 Listener
         */
        fun getCommunityAlarmInfo(
            activity: Activity,
            listener: NXPCommunityAlarmInfoListener
        ) {
            alarmInfoListener = listener
            NUICommunity.getCommunityAlarmInfo(activity.applicationContext, alarmInfoCallback)
        }

        /**@brief 커뮤니티 화면 오픈
           @param activity 호출을 하는 activity
           @param bannerClickListener 배너 클릭 이벤트를 받는 listener
           @param closeListener 커뮤니티 close 이벤트를 받는 listener
           @param failedListener 실패 이벤트를 받는 listener
         */
        fun showCommunity(
            activity: Activity,
            bannerClickListener: NPBannerClickListener?,
            closeListener: NPCloseListener?,
            failedListener: NPListener?
        ) {
            // Delegates with an empty meta map, so both overloads share one path.
            showCommunity(
                activity = activity,
                meta = mapOf(),
                bannerClickListener = bannerClickListener,
                closeListener = closeListener,
                failedListener = failedListener
            )
        }

        /**@brief 커뮤니티 화면 오픈
         * @param activity 호출을 하는 activity
         * @param meta 커뮤니티 화면에 전달할 meta 정보
         * @param bannerClickListener 배너 클릭 이벤트를 받기 위한 listener
         * @param closeListener 커뮤니티 close 이벤트를 받기 위한 listener
         * @param failedListener 실패 이벤트를 받기 위한 listener
         */
        fun showCommunity(
            activity: Activity,
            meta: Map<String, String>,
            bannerClickListener: NPBannerClickListener?,
            closeListener: NPCloseListener?,
            failedListener: NPListener?
        ) {
            // Stored before the screen opens, so callbacks fired while it is shown find these
            // listeners.
            this.bannerClickListener = bannerClickListener
            this.closeListener = closeListener
            this.failedListener = failedListener

            // failedCallback is created fresh on each call, while the banner and close lambdas are
            // shared.
            NUICommunity.showCommunity(
                activity,
                meta,
                bannerClickCallback,
                closeCallback,
                failedCallback(activity.applicationContext)
            )
        }

    }
}
