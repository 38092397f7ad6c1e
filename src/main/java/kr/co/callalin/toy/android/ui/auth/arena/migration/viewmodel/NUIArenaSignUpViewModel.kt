/*
 * Runs an arena account sign-up and migration flow and reports every outcome through observable
 * fields that a bound UI reads. createOrGet tries a sign-up first, and on an already-existing ID
 * it falls back to requestUserInfo. updateUserInfoResult then turns that lookup into either
 * arenaAccountLinkedGuid or pendingSignUpUser. fetchUserInfo runs only the lookup step, and
 * linkAccount posts a membership link that sets didCompleteMigration on success. Each public call
 * launches on the Main dispatcher, clears error, sets isLoading, and does its blocking request on
 * the IO dispatcher. The two text listeners share cached input to keep canRequest current.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.toylog.ToyLog
import com.callalin.platform.ui.listener.NUITextViewChangeListener
import com.callalin.platform.ui.model.NUIError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kr.co.callalin.npaccount.auth.request.NXPArenaSignUpRequest
import kr.co.callalin.npaccount.auth.request.NXPGetGlobalUserNoByArenaLoginRequest
import kr.co.callalin.npaccount.auth.request.NXPLinkMembershipRequest
import kr.co.callalin.npaccount.auth.result.NXPArenaSignUpResponse
import kr.co.callalin.npaccount.auth.result.NXPGetGlobalUserNoByArenaLoginResponse

class NUIArenaSignUpViewModel {

    val isLoading = ObservableBoolean(false)
    val canRequest = ObservableBoolean(false)
    /**
     * Holds the guid returned by a lookup when it is non-empty; createOrGet and fetchUserInfo
     * reset it to null before requesting, but linkAccount does not.
     */
    val arenaAccountLinkedGuid = ObservableField<String?>()
    val error = ObservableField<NUIError?>()
    /**
     * Set only by updateUserInfoResult when the lookup returns a null or empty guid; no method
     * here clears it.
     */
    val pendingSignUpUser = ObservableField<NUIPendingSignUpUser?>()
    /**
     * Only ever set to true, after a link request returns the success code.
     */
    val didCompleteMigration = ObservableBoolean(false)

    // A request needs a non-empty email and a password of at least 8 characters.
    val emailTextChangeListener: NUITextViewChangeListener = object : NUITextViewChangeListener {
        override fun onTextViewChanged(sequence: CharSequence) {
            emailCache = sequence
            // Both caches are read, so whichever field changed last recomputes the flag; for
            // example, a password of exactly 8 characters gives a length of 8, which is greater
            // than 7.
            canRequest.set(emailCache.isNotEmpty() && passwordCache.length > 7)
        }
    }

    val passwordTextChangeListener: NUITextViewChangeListener = object : NUITextViewChangeListener {
        override fun onTextViewChanged(sequence: CharSequence) {
            passwordCache = sequence
            canRequest.set(emailCache.isNotEmpty() && passwordCache.length > 7)
        }
    }

    /**
     * Both caches start empty, so canRequest stays false until both listeners have fired with
     * valid input.
     */
    private var emailCache: CharSequence = ""
    private var passwordCache: CharSequence = ""

    private suspend fun requestSignUp(
        emailID: String,
        encryptedPassword: String,
        locale: String,
        uuid: String,
    ): Result<NUIPendingSignUpUser> {
        // postSyncRequest blocks, so it runs on the IO dispatcher and only the Result returns to
        // the caller's context.
        return withContext(Dispatchers.IO) {
            val response = NXToyRequestPostman
                .getInstance()
                .postSyncRequest(NXPArenaSignUpRequest(
                    emailID,
                    encryptedPassword,
                    locale,
                    uuid,
                ))
            val errorCode = response.errorCode
            // A response of an unexpected type also becomes a failure, even when its errorCode
            // equals the success value; the failure then carries that success code.
            if (errorCode != AuthErrorCode.Success.value ||
                response !is NXPArenaSignUpResponse
            ) {
                return@withContext Result.failure(NUIError(
                    code = errorCode,
                    message = response.errorText,
                ))
            }
            return@withContext Result.success(NUIPendingSignUpUser(
                emailID = emailID,
                globalUserNo = response.result.globalUserNo.orEmpty()
            ))
        }
    }

    private suspend fun requestUserInfo(
        emailID: String,
        encryptedPassword: String,
        uuid: String,
        uuid2: String,
    ): Result<NXPGetGlobalUserNoByArenaLoginResponse> {
        return withContext(Dispatchers.IO) {
            val response = NXToyRequestPostman
                .getInstance()
                .postSyncRequest(NXPGetGlobalUserNoByArenaLoginRequest(
                    emailID,
                    encryptedPassword,
                    uuid,
                    uuid2,
                ))
            val errorCode = response.errorCode
            if (errorCode != AuthErrorCode.Success.value ||
                response !is NXPGetGlobalUserNoByArenaLoginResponse
            ) {
                return@withContext Result.failure(NUIError(
                    code = errorCode,
                    message = response.errorText,
                ))
            }
            // Returns the whole response so updateUserInfoResult can read both guid and
            // globalUserNo.
            return@withContext Result.success(response)
        }
    }

    private fun updateUserInfoResult(
        emailID: String,
        userResult: Result<NXPGetGlobalUserNoByArenaLoginResponse>,
    ) {
        userResult.onSuccess { response ->
            val guid = response.result.guid
            // A null or empty guid is treated as no linked arena account, which yields a pending
            // sign-up user; any other guid is published as already linked.
            if (guid.isNullOrEmpty()) {
                pendingSignUpUser.set(NUIPendingSignUpUser(
                    emailID = emailID,
                    globalUserNo = response.result.globalUserNo.orEmpty()
                ))
            } else {
                arenaAccountLinkedGuid.set(guid)
            }
        }
        // Only NUIError failures reach the error field, copied into a new NUIError; other failures
        // are dropped without a log.
        userResult.exceptionOrNull()?.let { exception ->
            if (exception is NUIError) {
                error.set(NUIError(
                    code = exception.code,
                    message = exception.message
                ))
            }
        }
    }

    fun createOrGet(
        emailID: String,
        encryptedPassword: String,
        uuid: String,
        uuid2: String,
        locale: String,
    ) {
        // Runs on Main so each observable update happens on the main thread, while the request
        // helpers switch to IO themselves.
        CoroutineScope(Dispatchers.Main).launch {
            error.set(null)
            isLoading.set(true)
            arenaAccountLinkedGuid.set(null)
            val arenaSignUpResult = requestSignUp(
                emailID = emailID,
                encryptedPassword = encryptedPassword,
                locale = locale,
                uuid = uuid,
            )
            // A successful sign-up is reported through the error field with the email-verification
            // code and an empty message; return@launch skips the shared isLoading reset below, so
            // it is cleared here first.
            arenaSignUpResult.onSuccess {
                error.set(NUIError(
                    AuthErrorCode.ArenaAuthNeedEmailVerification.value,
                    "",
                ))
                isLoading.set(false)
                return@launch
            }
            val exception = arenaSignUpResult.exceptionOrNull()
            if (exception is NUIError) {
                when(exception.code) {
                    // An already-existing ID triggers a lookup with the same credentials, so an
                    // existing account can be linked or resumed instead of failing.
                    AuthErrorCode.ArenaAuthAlreadyExistID.value -> {
                        val userResult = requestUserInfo(
                            emailID = emailID,
                            encryptedPassword = encryptedPassword,
                            uuid = uuid,
                            uuid2 = uuid2,
                        )
                        updateUserInfoResult(emailID, userResult)
                    }
                    else-> {
                        error.set(exception)
                    }
                }
            } else {
                // A failure that is not an NUIError is only logged, so error stays null after this
                // call.
                ToyLog.e("unexpected arenaSignUpResult. original:$arenaSignUpResult")
            }
            isLoading.set(false)
        }
    }

    fun fetchUserInfo(
        emailID: String,
        encryptedPassword: String,
        uuid: String,
        uuid2: String,
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            error.set(null)
            isLoading.set(true)
            arenaAccountLinkedGuid.set(null)
            val userResult = requestUserInfo(
                emailID = emailID,
                encryptedPassword = encryptedPassword,
                uuid = uuid,
                uuid2 = uuid2,
            )
            updateUserInfoResult(emailID, userResult)
            isLoading.set(false)
        }
    }

    fun linkAccount(
        memberID: String,
        prevGuid: String,
        prevMemberID: String,
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            error.set(null)
            isLoading.set(true)
            // Unlike the private helpers, only errorCode is checked here, not the response type.
            val response = withContext(Dispatchers.IO) {
                NXToyRequestPostman
                    .getInstance()
                    .postSyncRequest(NXPLinkMembershipRequest(
                        memberID,
                        NXToyLoginType.LoginTypeNXArena.value,
                        prevGuid,
                        prevMemberID,
                    ))
            }
            // isLoading is cleared before the result is inspected, so observers see loading end
            // before didCompleteMigration or error changes.
            isLoading.set(false)
            val errorCode = response.errorCode
            if (errorCode == AuthErrorCode.Success.value) {
                didCompleteMigration.set(true)
            } else {
                error.set(NUIError(
                    code = errorCode,
                    message = response.errorText,
                ))
            }
        }
    }
}
