/*
 * Loads details of a conflicting earlier account for a migration notice. One request runs on the
 * IO dispatcher while isLoading is true, and the result is published either as migrationNoticeInfo
 * or as an NUIError.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.platform.ui.model.NUIError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.callalin.npaccount.auth.request.NXPConflictUserInfoRequest
import kr.co.callalin.npaccount.auth.result.NXPConflictUserInfoResponse
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIMigrationNoticeInfo
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIMigrationNoticeInfo.NUICurrentUser
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIMigrationNoticeInfo.NUIPrevUser

internal class NUIArenaAccountMigrationNoticeViewModel {
    val isLoading = ObservableBoolean(false)
    val error = ObservableField<NUIError>()
    val migrationNoticeInfo = ObservableField<NUIMigrationNoticeInfo>()

    /**
     * Only prevMemberType, prevGuid and token go into the request; currentProviderCode is never
     * sent and is only carried into the displayed info.
     */
    fun fetchMigrationNoticeInfo(prevGuid: String, prevMemberType: Int, currentProviderCode: Int, token: String) {
        CoroutineScope(Dispatchers.Main).launch {
            isLoading.set(true)
            val response = withContext(Dispatchers.IO) {
                val req = NXPConflictUserInfoRequest(prevMemberType, prevGuid, token)
                NXToyRequestPostman.getInstance().postSyncRequest(req)
            }
            isLoading.set(false)

            when {
                // Both checks must pass. A success code on a response of another type goes to the
                // error branch, and the type check is what allows response.result to be read.
                response.errorCode == AuthErrorCode.Success.value && response is NXPConflictUserInfoResponse -> {
                    // A null email, lastAccessedAt or noticeUrl becomes an empty string through
                    // orEmpty, so the view always receives non-null text.
                    migrationNoticeInfo.set(
                        NUIMigrationNoticeInfo(
                            NUICurrentUser(currentProviderCode, response.result.email.orEmpty()),
                            NUIPrevUser(response.result.lastAccessedAt.orEmpty()),
                            response.result.noticeUrl.orEmpty()
                        )
                    )
                }
                else -> {
                    error.set(NUIError(response.errorCode, response.errorText))
                }
            }
        }
    }
}
