/*
 * Wraps AES in ECB mode with PKCS5 padding behind byte-array extensions that pick a key by
 * NXPCryptoType. Every encrypt or decrypt path ends in cipherWithAES128, which fits any key to 16
 * bytes and turns any failure into a null result instead of an exception. The PRIVATE type builds
 * its key from a numeric npsn through makeNPSNAES128Key, which runs one AES encryption of its own
 * before the real one.
 */
package com.callalin.core.util

import android.annotation.SuppressLint
import com.callalin.core_ktx.core.extensions.hexStringToBytes
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPCryptoType
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.math.min

class CipherUtil {
    /**
     * Ties each direction to the javax.crypto mode constant that cipherWithAES128 passes to
     * Cipher.init.
     */
    enum class CipherMode(val value: Int) {
        ENCRYPT(Cipher.ENCRYPT_MODE),
        DECRYPT(Cipher.DECRYPT_MODE)
    }

    companion object {
        private const val COMMON_AES_KEY = "COMMON_AES_KEY_HEX_PLACEHOLDER"
        private const val NXCOM_SIGNUP_AES_KEY = "NXCOM_SIGNUP_AES_KEY_PLACEHOLDER"

        private const val ALGORITHM_AES = "AES"
        private const val TRANSFORMATION_AES_ECB = "AES/ECB/PKCS5Padding"

        private const val AES_KEY_SIZE_16 = 16

        // Derives a per-user key by encrypting one zero-padded form of the npsn with another.
        private fun makeNPSNAES128Key(npsn: Long): ByteArray? = try {
            // For npsn 123 the 19-digit form is 0000000000000000123, so aeskey keeps its last 15
            // digits and iv keeps its last 16.
            val aeskey: String = String.format(Locale.ENGLISH, "%019d", npsn).substring(4)
            val iv: String = String.format(Locale.ENGLISH, "%019d", npsn).substring(3)

            val kb: ByteArray = aeskey.toByteArray()
            // The 16-digit string serves as the AES key and the 15 digits as the plaintext, so
            // padding makes the derived key exactly 16 bytes.
            encryptWithAES128(iv, kb)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        @SuppressLint("GetInstance")
        fun cipherWithAES128(keyBytes: ByteArray, destBytes: ByteArray, mode: CipherMode): ByteArray? = try {
            val cipher: Cipher = Cipher.getInstance(TRANSFORMATION_AES_ECB)
            // Shorter keys are zero-filled and longer ones are cut to their first 16 bytes, so the
            // cipher always runs as AES-128.
            val key = ByteArray(AES_KEY_SIZE_16)
            System.arraycopy(keyBytes, 0, key, 0, min(keyBytes.size, AES_KEY_SIZE_16))

            val keySec = SecretKeySpec(key, ALGORITHM_AES)
            cipher.init(mode.value, keySec)
            // On decrypt, a wrong key or damaged ciphertext fails the padding check here; the
            // catch logs it and returns null.
            cipher.doFinal(destBytes)
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "exception in cipherWithAES128, mode:${mode} message:$e")
            null
        }

        /**
         * NONE hands back the same array untouched, PRIVATE yields null when key derivation fails,
         * and any thrown error also ends as null.
         */
        fun ByteArray.decrypt(decryptType: NXPCryptoType, privateKey: Long): ByteArray? {
            var decryptedData: ByteArray? = this
            try {
                when (decryptType) {
                    NXPCryptoType.NONE -> { /** no-op **/ }
                    NXPCryptoType.NXCOMSIGNUP -> {
                        // This key is used as the bytes of the string itself, whereas COMMON
                        // decodes its key from hex first.
                        decryptedData = decryptWithAES128(NXCOM_SIGNUP_AES_KEY, this)
                    }

                    NXPCryptoType.COMMON -> {
                        decryptedData = decryptWithAES128(COMMON_AES_KEY.hexStringToBytes(), this)
                    }

                    NXPCryptoType.PRIVATE -> {
                        decryptedData = makeNPSNAES128Key(privateKey)?.let {
                            decryptWithAES128(it, this)
                        }
                    }
                }
                return decryptedData
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "Catch exception. message is : ${e.message}")
                return null
            }
        }

        fun ByteArray.encrypt(encryptType: NXPCryptoType, privateKey: Long): ByteArray? {
            var encryptedData: ByteArray? = this
            try {
                when (encryptType) {
                    NXPCryptoType.NONE -> { /** no-op **/ }
                    // Signup data is only decrypted here, so encrypting it returns the input
                    // unchanged.
                    NXPCryptoType.NXCOMSIGNUP -> { /** no-op **/ }
                    NXPCryptoType.COMMON -> {
                        encryptedData = encryptWithAES128(COMMON_AES_KEY.hexStringToBytes(), this)
                    }

                    NXPCryptoType.PRIVATE -> {
                        encryptedData = makeNPSNAES128Key(privateKey)?.let {
                            encryptWithAES128(it, this)
                        }
                    }
                }
                return encryptedData
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "Catch exception. message is : ${e.message}")
                return null
            }
        }

        /**
         * The String-key overloads take the key's UTF-8 bytes before cipherWithAES128 fits them to
         * 16 bytes.
         */
        fun encryptWithAES128(key: String, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(key.toByteArray(), destBytes, CipherMode.ENCRYPT)
        }

        fun decryptWithAES128(key: String, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(key.toByteArray(), destBytes, CipherMode.DECRYPT)
        }

        fun decryptWithAES128(keyBytes: ByteArray, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(keyBytes, destBytes, CipherMode.DECRYPT)
        }

        fun encryptWithAES128(keyBytes: ByteArray, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(keyBytes, destBytes, CipherMode.ENCRYPT)
        }
    }
}
