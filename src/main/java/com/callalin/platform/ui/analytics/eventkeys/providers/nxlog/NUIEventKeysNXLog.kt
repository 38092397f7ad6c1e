/*
 * Forwards analytics events to NXLog. Each title's NXLog key comes from the key loader, and the
 * parameter map is serialised to a JSON string with NXPJsonUtil. The titles "PURCHASE" and
 * "1stPurchase" both take the purchase path, which renames the price and currency fields before
 * sending. Titles without a key are dropped without any log line.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers.nxlog

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider

object NUIEventKeysNXLog: NUIEventKeysProvider()
{
    override fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>)
    {
        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "nxLogKey")
        if(eventKey.isNullOrBlank()) return

        if(eventTitle == "PURCHASE" || eventTitle == "1stPurchase")
        {
            trackingPurchase(applicationContext, eventKey, parameters)
            return
        }

        // An empty map sends null rather than an empty JSON object.
        val jsonParams = when(parameters.isNotEmpty()) {
            true -> NXPJsonUtil.toJsonString(parameters)
            else -> null
        }

        ToyLog.dd("[NXLog] tracking event - eventKey : $eventKey, parameters :\n$parameters")
        NXPNXLog.sendNXLog(eventKey, jsonParams)
    }

    override fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>)
    {
        // A purchase missing either field is dropped silently.
        if(parameters.containsKey("value") && parameters.containsKey("currency"))
        {
            // NXLog takes price and currency under its own key names
            val newParam = parameters.toMutableMap()
            // toString turns the price into text, so a Double 4.99 is sent as "4.99", while the
            // currency keeps its original type.
            newParam["itemunitprice"] = parameters["value"].toString()
            newParam["currencycode"] = parameters["currency"] as Any
            // Removing the originals leaves only the renamed fields. For example, {value=4.99,
            // currency=USD, item=x} becomes {item=x, itemunitprice="4.99", currencycode=USD}.
            newParam.remove("value")
            newParam.remove("currency")

            ToyLog.dd("[NXLog] tracking purchase - eventKey : $eventKey, parameters :\n$newParam")
            NXPNXLog.sendNXLog(eventKey, NXPJsonUtil.toJsonString(newParam))
        }
    }
}
