package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil

fun NXPEncryptable.encryptData(data: Map<String, Any>): ByteArray {
    val jsonString = NXPJsonUtil.toJsonString(data)

    // A missing key encrypts with 0, as the npparams header does.
    return with(CipherUtil) {
        jsonString!!.toByteArray().encrypt(cryptoType, cryptoKey ?: 0L)
    } ?: ByteArray(0)
}
