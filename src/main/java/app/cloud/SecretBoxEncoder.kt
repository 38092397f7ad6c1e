/*
 * Produces a Base64 secret-box ciphertext of a token joined to the current timestamp, or a fixed
 * or null result in two early cases. Callers go through encryptWithin, which runs encrypt on the
 * shared scope and hands back its result or exception.
 */
package app.cloud

import app.crypto.CryptoKeys
import app.model.AppStatus
import app.network.HttpClientProvider
import app.time.ClockSource
import com.ionspin.kotlin.crypto.LibsodiumInitializer
import com.ionspin.kotlin.crypto.secretbox.SecretBox
import com.ionspin.kotlin.crypto.util.Base64Variants
import com.ionspin.kotlin.crypto.util.LibsodiumUtil
import com.ionspin.kotlin.crypto.util.encodeToUByteArray
import kotlinx.coroutines.J_2
import kotlinx.coroutines.X
import kotlinx.coroutines.launch
import kotlinx.coroutines.w0_2
import kotlin.coroutines.suspendCoroutine

/**
 * Encrypts a token with libsodium's secret box on its own coroutine scope.
 */
internal object SecretBoxEncoder {

    /**
     * Built once and shared by every encryptWithin call.
     */
    private val encryptionContext = J_2.a(w0_2.b(null, 1, null).plus(X.a()))

    private suspend fun encrypt(plain: String?): String? {
        // Checked first, so an unready client yields AppConfig.toyToken even for null input.
        if (!HttpClientProvider.isReady()) return AppConfig.toyToken
        if (plain == null || AppConfig.environment == AppStatus.APP) return null

        val decodedNonce = CryptoKeys.nonce().encodeToUByteArray()
        val decodedKey = CryptoKeys.key().encodeToUByteArray()

        // Must run before SecretBox.easy below.
        LibsodiumInitializer.initialize()
        // For plain "abc", these are the bytes of "abc**" followed by the timestamp text.
        val encryptedToken =
            (plain + "**" + ClockSource.now().timestamp()).encodeToUByteArray()
        val encryptedRawToken = SecretBox.easy(encryptedToken, decodedNonce, decodedKey)
        return LibsodiumUtil.toBase64(encryptedRawToken, Base64Variants.ORIGINAL)
    }

    /**
     * Suspends the caller until the launched job finishes; a thrown error is printed, then resumed
     * as the caller's exception.
     */
    suspend fun encryptWithin(plain: String?): String? =
        suspendCoroutine { continuation ->
            encryptionContext.launch {
                runCatching { encrypt(plain) }
                    .onSuccess { continuation.resumeWith(Result.success(it)) }
                    .onFailure {
                        it.printStackTrace()
                        continuation.resumeWith(Result.failure(it))
                    }
            }
        }
}
