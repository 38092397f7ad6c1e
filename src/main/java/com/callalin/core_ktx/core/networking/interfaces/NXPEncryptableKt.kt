package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil

fun NXPEncryptable.encryptData(data: Map<String, Any>): ByteArray {
    val jsonString = NXPJsonUtil.toJsonString(data)

    // cryptoKey must print as a whole number, or toLong throws NumberFormatException.
    return with(CipherUtil) {
        jsonString!!.toByteArray().encrypt(cryptoType, cryptoKey.toString().toLong())
    } ?: ByteArray(0)
}
