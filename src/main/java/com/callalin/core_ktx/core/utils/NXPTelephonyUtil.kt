/*
 * Reads SIM and network details from the system TelephonyManager. getMcc and getMnc both split the
 * SIM operator code: its first three characters are the country code and the rest is the network
 * code. The operator name and phone number come back as an empty string rather than null. A
 * missing phone-number permission is caught and logged, not thrown.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import android.telephony.TelephonyManager

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory

object NXPTelephonyUtil {

    fun getMcc(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val mccMnc = tm.simOperator
        var mcc: String? = null
        // An operator code shorter than 3 characters, such as the empty one given with no SIM,
        // yields null.
        if (mccMnc != null && mccMnc.length >= 3) {
            mcc = if (mccMnc.length == 3) {
                mccMnc
            } else {
                mccMnc.substring(0, 3)
            }
        }
        return mcc
    }

    fun getMnc(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val mccMnc = tm.simOperator
        var mnc: String? = null
        // Requires at least 5 characters, so "31026" gives "26" and a 3- or 4-character code gives
        // null.
        if (mccMnc != null && mccMnc.length >= 5) {
            mnc = mccMnc.substring(3)
        }
        return mnc
    }

    fun getNetworkOperatorName(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.networkOperatorName ?: ""
    }

    fun getPhoneNumber(context: Context): String {

        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var telephoneNumber: String = ""
        try {
            telephoneNumber = manager.line1Number ?: ""
        } catch (se: SecurityException) {
            ToyLog.e(
                DefaultCategory.COMMON,
                "SecurityException occurred while calling the getLine1Number method."
            )
        }
        ToyLog.dd("getPhoneNumber:${telephoneNumber}")
        return telephoneNumber
    }
}
