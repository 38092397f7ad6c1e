/*
 * Produces the user code sent for identification and works it out away from the caller's
 * coroutine. getEncryptedUserCode launches resolveUserCode in a shared scope on the Default
 * dispatcher and resumes the caller with its result. resolveUserCode either seals the code through
 * makeEncryptedCode or returns a token held by KmmIdentityManager, depending on the platform's
 * libsodium flag.
 */
package io.lorralor.sharedmodule.manager

import com.ionspin.kotlin.crypto.LibsodiumInitializer
import com.ionspin.kotlin.crypto.secretbox.SecretBox
import com.ionspin.kotlin.crypto.util.Base64Variants
import com.ionspin.kotlin.crypto.util.LibsodiumUtil
import com.ionspin.kotlin.crypto.util.encodeToUByteArray
import io.lorralor.constant.KmmEnvConstant
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.enum_.KmmSystemType
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object KmmUserCodeManager {

    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    private suspend fun resolveUserCode(userCode: String?): String? {
        // When libsodium is used, a null code or the APP system type gives null. When it is not,
        // the given code is ignored and the stored token is returned.
        return if (Platform().getUseLibsodium()) {
            if (userCode != null && KmmIdentityManager.systemType != KmmSystemType.APP) {
                makeEncryptedCode(userCode)
            } else {
                null
            }
        } else {
            KmmIdentityManager.nexon_np_token
        }
    }

    // Seals "<code>**<epoch seconds>" with SecretBox and returns it Base64 encoded.
    private suspend fun makeEncryptedCode(userCode: String): String {
        val key = KmmEnvConstant.instance.secretKey.encodeToUByteArray()
        val nonce = KmmEnvConstant.instance.apiKey.encodeToUByteArray()
        LibsodiumInitializer.initialize()
        val code =
            "${userCode}**${Clock.System.now().epochSeconds}".encodeToUByteArray()
        val encryptedCode = SecretBox.easy(code, key, nonce)
        return LibsodiumUtil.toBase64(encryptedCode, Base64Variants.ORIGINAL)
    }

    /**
     * Exceptions are printed and then still reach the caller, thrown again from the suspension
     * point.
     */
    suspend fun getEncryptedUserCode(rawCode: String): String? = suspendCoroutine { cont ->
        scope.launch {
            try {
                val userCode = resolveUserCode(rawCode)
                cont.resume(userCode)
            } catch (e: Throwable) {
                e.printStackTrace()
                cont.resumeWithException(e)
            }
        }
    }

}
