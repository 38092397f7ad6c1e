/*
 * Opens three base-plate screens for an Activity. Game info and the terms list are fetched through
 * the shared request postman, and account info is read straight from the session manager. Each
 * network path compares the error code with SUCCESS. On success it casts the result to its
 * concrete type and hands it to a dialog; on failure it logs the error and shows a one-button
 * alert with the error text. None of the functions report back to the caller.
 */
@file:JvmName("NPBasePlate")
@file:JvmMultifileClass

package kr.co.callalin.npaccount.plate

import android.app.Activity

import com.google.gson.Gson
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.log.model.Service
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager

import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult
import kr.co.callalin.npaccount.plate.request.NXToyGetGameInfoRequest
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog

//region 게임 정보 조회
internal fun showGameInfo(activity: Activity) {
    // The cast below assumes that a successful reply to this request is always an
    // NXToyGameInfoResult.
    NXToyRequestPostman.getInstance().postRequest(NXToyGetGameInfoRequest()) { result ->
        if (result.errorCode == NXToyErrorCode.SUCCESS.code) {
            val gson = Gson()
            NPGameInfoDialog.newInstance(
                activity, gson.toJson((result as NXToyGameInfoResult).result)
            ).showDialog(activity, "NPGameInfoDialog")
        } else {
            ToyLog.e(Service.GAME_INFO, "failed GetGameInfo. result:$result")
            // Building and showing the alert is posted to the activity's UI thread, whichever
            // thread delivers the callback.
            activity.runOnUiThread {
                val alertDialog = NUIAlertDialog(activity)
                alertDialog.setMessage(result.errorText)
                // With a null listener the button only closes the alert, and its label comes from
                // a locale-adjusted application context.
                alertDialog.setPositiveButton(
                    NUILocaleManager.localizedContext(activity.applicationContext)
                        .getString(R.string.confirm), null
                )
                alertDialog.show()
            }
        }
    }
}

//endregion 게임 정보 조회

//region app 계정 정보 보기
internal fun showMyAccount(activity: Activity, title: String) {
    val session = NXToySessionManager.getInstance()
    // When the session type equals the not-logged-in value, nothing is shown and the caller gets
    // no feedback.
    if (session.session.type == NXToyLoginType.LoginTypeNotLogined.value) {
        return
    } else {
        val data = session.session
        NPUserInfoDialog.newInstance(
            activity,
            title,
            data.type,
            data.displayName,
            data.npaCode
        ).showDialog(activity, "NPUserInfoDialog")
    }
}
//endregion app 계정 정보 보기

//region 약관 리스트 정보 조회
internal fun showTermsList(activity: Activity, title: String) {
    NXToyRequestPostman.getInstance()
        .postRequest(NXToyGetTermsListRequest("baseplate")) { result ->
            if (result.errorCode == NXToyErrorCode.SUCCESS.code) {
                // GDPR 약관이 포함되어 있으면 종료
                with((result as NXToyTermsListResult).result) {
                    // If any term has exposure type GDPR, the labeled return leaves the whole
                    // postRequest callback, so no dialog opens and nothing is logged. For example,
                    // three terms with the second marked GDPR show nothing.
                    terms.forEach {
                        if (it.exposureType == NXToyTerm.ExposureType.GDPR) {
                            return@postRequest
                        }
                    }
                    NPTermsListDialog.newInstance(activity, title).apply {
                        // this@with is the result set from the with block, since a plain this here
                        // would be the dialog from apply.
                        setTermsList(this@with.terms)
                    }.showDialog(activity, "NPTermsListDialog")
                }
            } else {
                ToyLog.e(
                    Policy.TERMS,
                    "failed GetTermsList. result:$result"
                )
                // The failure path mirrors the game-info one but logs under the terms policy tag.
                activity.runOnUiThread {
                    val alertDialog = NUIAlertDialog(activity)
                    alertDialog.setMessage(result.errorText)
                    alertDialog.setPositiveButton(
                        NUILocaleManager.localizedContext(activity.applicationContext)
                            .getString(R.string.confirm), null
                    )
                    alertDialog.show()
                }
            }
        }
}
//endregion 약관 리스트 정보 조회
