/*
 * Adapts Android facilities for shared code: locale and time zone values, a Ktor client, JSON
 * unwrapping, a cached check for libsodium, SharedPreferences storage, a random generator and
 * main-thread posting. Context arrives as Any? and is cast with as?, so when it is not a Context,
 * reads return null and writes do nothing. Stored maps go through Gson as JSON strings, so writer
 * and reader must use the same preference name and key.
 */
package io.lorralor.sharedmodule

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import java.util.Locale
import kotlin.random.Random

class Platform {
    private val androidVersion = "Android ${Build.VERSION.SDK_INT}"

    private val timeZoneId: String = java.util.TimeZone.getDefault().id

    private val countryCode: String? = Locale.getDefault().country
    /**
     * Uses the English display name of the default locale's country, and falls back to "Unknown"
     * only when the country code is null.
     */
    private val countryName: String = countryCode?.let { Locale("en", it).getDisplayCountry(Locale("en", "US")) } ?: "Unknown"

    private val platformName = "android"
    private val languageName: String = Locale.getDefault().language

    val fullLocale: String = Locale.getDefault().toString()

    fun httpClient(): HttpClient {

        return HttpClient {
            install(ContentNegotiation) {
                json(KmmNetworkManager.json)
            }
            // Makes Ktor throw on non-2xx responses, so callers see an exception instead of an
            // error body.
            expectSuccess = true
        }
    }

    fun convertHttpResponse(response: Any?): Any? {
        return try {
            // If the response is not a String, the cast gives null, Gson returns null and the
            // response comes back unchanged; otherwise a JSON object such as {"result":[1]} yields
            // its "result" value, or the whole map when that key is absent or null.
            when (val json = Gson().fromJson(response as? String, HashMap::class.java)) {
                null -> response
                else -> json["result"] ?: json
            }
        } catch (ex: Throwable) {
            // Malformed or non-object JSON is swallowed here and reported as null.
            null
        }
    }

    /**
     * Null means the check has not run yet; after the first call it holds the cached answer.
     */
    private var libsodiumAvailable: Boolean? = null

    fun getUseLibsodium(): Boolean {
        if (libsodiumAvailable == null) {
            libsodiumAvailable = try {
                // Only the presence of the class on the classpath is tested; libsodium is not
                // loaded or initialised here.
                Class.forName("com.ionspin.kotlin.crypto.LibsodiumInitializer")
                true
            } catch(ex: Throwable) {
                false
            }
        }

        return libsodiumAvailable ?: false
    }

    private val primaryColorKey = "primaryColor"

    fun getPersistentStringOnDevice(context: Any?, preferenceName: String?, key: String): String? {
        return (context as? Context)?.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)?.getString(key, null)
    }

    fun setPersistentStringObjectOnDevice(
        context: Any?,
        preferenceName: String?,
        key: String?,
        value: Map<String, String>?
    ) {
        (context as? Context)?.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)?.edit().let {
            // A null map is written as the JSON text null, which reads back as null.
            val stringValue = Gson().toJson(value)
            it?.putString(key, stringValue)
            // commit writes synchronously, so the value is on disk when this returns.
            it?.commit()
        }
    }

    fun getPersistentStringObjectOnDevice(context: Any?, preferenceName: String?, key: String?): Map<String, String>? {
        return (context as? Context)?.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)?.getString(key, null)
            ?.let {
                // The anonymous TypeToken subclass keeps the Map<String, String> type at runtime
                // so Gson builds the right map.
                val typeToken = object : TypeToken<Map<String, String>>() {}
                Gson().fromJson<Map<String, String>>(it, typeToken.type)
            }
    }

    fun removePersistentDataOnDevice(context: Any?, preferenceName: String?, key: String?) {
        (context as? Context)
            ?.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            ?.let {
                it.edit().remove(key).let {
                    it.commit()
                }
            }
    }

    fun getRandomGenerator(): Random {
        // Below API 33 a new generator is seeded with the current milliseconds; from 33 on the
        // shared default instance is returned.
        return if (Build.VERSION.SDK_INT < 33) {
            Random(System.currentTimeMillis())
        } else {
            Random.Default
        }
    }

    /**
     * Main(UI) Thread에서 실행하기 위함.
     */
    fun runOnUiThread(callback: () -> Unit) {
        // Posting always queues the callback, so it runs later even when called from the main
        // thread.
        Handler(Looper.getMainLooper()).post {
            callback()
        }
    }
}
