/*
 * Sends analytics events to Firebase Analytics. Each event title is mapped to a Firebase event
 * name through the key loader, and the parameter map is copied into a Bundle according to each
 * value's type before logging. A title equal to "PURCHASE" takes the purchase path instead, which
 * requires both "value" and "currency" and always stores "value" as a double. Setting the user ID
 * passes only non-empty strings on to Firebase.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers.firebaseanalytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider

object NUIEventKeysFirebaseAnalytics: NUIEventKeysProvider()
{
    override fun setUserID(applicationContext: Context, userID: String)
    {
        // An empty ID never reaches setUserId, so whatever ID the Firebase instance already holds
        // stays unchanged.
        if(userID.isNotEmpty())
        {
            FirebaseAnalytics.getInstance(applicationContext).setUserId(userID)
        }
    }

    override fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>)
    {
        // A null or blank key means the title has no Firebase mapping; the event is then only
        // written to the debug log and never sent.
        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "fAKey")
        if(!eventKey.isNullOrBlank())
        {
            // The purchase check runs only after a key is found, so an unmapped "PURCHASE" is
            // dropped like any other title.
            if(eventTitle == "PURCHASE")
            {
                trackingPurchase(applicationContext, eventKey, parameters)
                return
            }

            // An empty map produces a null bundle, so the event is logged with no parameters
            // rather than with an empty Bundle.
            val bundle = when(parameters.isNotEmpty()) {
                true -> {
                    val bundle = Bundle()
                    parameters.forEach {
                        // Values of any other type, such as a list or a nested map, are left out
                        // of the bundle without notice. A Float is widened to a double, so 1.5f is
                        // stored as 1.5.
                        when (it.value) {
                            is String -> bundle.putString(it.key, it.value as String)
                            is Int -> bundle.putInt(it.key, it.value as Int)
                            is Double -> bundle.putDouble(it.key, it.value as Double)
                            is Float -> bundle.putDouble(it.key, (it.value as Float).toDouble())
                            is Long -> bundle.putLong(it.key, it.value as Long)
                            is Boolean -> bundle.putBoolean(it.key, it.value as Boolean)
                        }
                    }
                    bundle
                }
                else -> null
            }

            ToyLog.dd("[FirebaseAnalytics] tracking event - eventKey : $eventKey, parameters :\n$parameters")
            FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, bundle)
        }
        else
        {
            ToyLog.dd("[FirebaseAnalytics] trackingEvent failed : eventKey is empty.")
        }
    }

    override fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>)
    {
        // If either "value" or "currency" is missing, nothing is logged, not even as a plain
        // event.
        if(parameters.containsKey("value") && parameters.containsKey("currency"))
        {
            val bundle = Bundle()
            parameters.forEach {
                when
                {
                    // The key test comes before the type tests, so "value" always goes through
                    // getDoublePurchaseValue whatever its runtime type, and the type branches
                    // never see it.
                    it.key == "value" -> bundle.putDouble(it.key, getDoublePurchaseValue(it.value))
                    it.value is String -> bundle.putString(it.key, it.value as String)
                    it.value is Int -> bundle.putInt(it.key, it.value as Int)
                    it.value is Double -> bundle.putDouble(it.key, it.value as Double)
                    it.value is Float -> bundle.putDouble(it.key, (it.value as Float).toDouble())
                    it.value is Long -> bundle.putLong(it.key, it.value as Long)
                    it.value is Boolean -> bundle.putBoolean(it.key, it.value as Boolean)
                }
            }

            ToyLog.dd("[FirebaseAnalytics] tracking purchase - eventKey : $eventKey, parameters :\n$parameters")
            FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, bundle)
        }
    }
}
