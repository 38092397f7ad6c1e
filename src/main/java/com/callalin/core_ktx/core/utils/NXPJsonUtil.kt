/*
 * Holds shared Gson setups and helpers for turning objects, JSON strings and Gson trees into one
 * another. One builder sets up the shared adapters, and three lazily built Gson instances are
 * derived from it: a default one that leaves out null fields, one that writes nulls and one that
 * also pretty-prints. The last two also read NXToySession through the legacy-aware deserializer at
 * the bottom. Most string helpers return their input, null or a fallback value instead of
 * throwing, but the plain fromObject overloads let Gson exceptions through.
 */
package com.callalin.core_ktx.core.utils

import androidx.collection.ArrayMap
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import java.lang.reflect.Type
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function4
import org.json.JSONException
import org.json.JSONObject

internal object NXPJsonUtil {
    
    @Suppress("MemberVisibilityCanBePrivate")
    fun defaultGsonBuilder(): GsonBuilder {
        // A fresh builder is made on each call, so callers can add settings without touching the
        // cached instances below. The two JSONObject adapters split the work: one reads and one
        // writes.
        return GsonBuilder()
            .registerTypeAdapter(JSONObject::class.java, JSONObjectDeserializer())
            .registerTypeAdapter(JSONObject::class.java, JSONObjectSerializer())
            .registerTypeAdapter(Function0::class.java, Function0InstanceCreator())
            .registerTypeAdapter(Function1::class.java, Function1InstanceCreator())
            .registerTypeAdapter(Function2::class.java, Function2InstanceCreator())
            .registerTypeAdapter(Function3::class.java, Function3InstanceCreator())
            .registerTypeAdapter(Function4::class.java, Function4InstanceCreator())
            .disableHtmlEscaping()
    }
    
    /**
     * Gson's default settings apply here, so fields whose value is null are left out of the
     * output.
     */
    private val defaultGson: Gson by lazy {
        defaultGsonBuilder().create()
    }
    
    val serializeNullsGson: Gson by lazy {
        defaultGsonBuilder()
            .registerTypeAdapter(NXToySession::class.java, NXPToySessionDeserializer())
            .serializeNulls()
            .create()
    }
    
    private val prettyGson: Gson by lazy {
        defaultGsonBuilder()
            .registerTypeAdapter(NXToySession::class.java, NXPToySessionDeserializer())
            .serializeNulls()
            .setPrettyPrinting()
            .create()
    }
    
    /**
     * Gives null for null input, for text that does not parse, and for valid JSON that is not an
     * object, such as [1] or "x".
     */
    fun fromJsonString(jsonString: String?): JsonObject? {
        val parser = JsonParser()
        
        return try {
            val jsonElement = parser.parse(jsonString ?: return null)
            
            if (jsonElement.isJsonObject && !jsonElement.isJsonNull) {
                jsonElement.asJsonObject
            } else {
                null
            }
        } catch (e: JsonParseException) {
            null
        }
    }
    
    @Suppress("BooleanMethodIsAlwaysInverted")
    fun isJsonString(jsonString: String): Boolean {
        return try {
            // Scalars such as 123 or "abc" parse without error but return false, because only
            // objects and arrays count.
            val element = JsonParser.parseString(jsonString)
            return element.isJsonObject || element.isJsonArray
        } catch (e: JsonSyntaxException) {
            false
        }
    }
    
    fun toDefaultJsonString(obj: Any?): String? {
        return defaultGson.toJson(obj)
    }
    
    /**
     * Re-serializes an object string through defaultGson, so HTML escaping is off and compact
     * output is used. Anything that fails, including arrays or invalid text, returns the input
     * unchanged.
     */
    fun toDefaultJsonString(jsonString: String?): String? {
        return try {
            val jsonElement: JsonObject = JsonParser().parse(jsonString).asJsonObject
            defaultGson.toJson(jsonElement)
        } catch (e: Exception) {
            jsonString
        }
    }
    
    fun toJsonString(obj: Any?): String? {
        return serializeNullsGson.toJson(obj)
    }
    
    /**
     * To Json String
     */
    fun toJsonString(obj: Any?, typeOfSrc: Type?): String? {
        return serializeNullsGson.toJson(obj, typeOfSrc)
    }
    
    /**
     *
     * Pretty Json 으로 반환
     */
    fun toPrettyPrintingJsonString(obj: Any?): String {
        return prettyGson.toJson(obj)
    }
    
    /**
     *
     * Pretty Json 으로 반환
     */
    @Suppress("unused")
    fun toPrettyPrintingJsonString(jsonString: String?): String? {
        return try {
            // asJsonObject throws on arrays and primitives, and the catch below then returns the
            // original string.
            val jsonElement: JsonObject = JsonParser().parse(jsonString).asJsonObject
            prettyGson.toJson(jsonElement)
        } catch (e: Exception) {
            jsonString
        }
    }
    
    /**
     * The anonymous TypeToken keeps the full reified type, so List<Foo> keeps its element type.
     * Any exception is logged with the source string and gives null.
     */
    inline fun <reified T> fromObject(jsonString: String): T? {
        return try {
            serializeNullsGson.fromJson(jsonString, object: TypeToken<T>() {}.type)
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$jsonString")
            null
        }
    }
    
    /**
     * 클래스 타입을 명시적으로 지정해서 return
     */
    fun <T> fromObject(json: String?, clazz: Class<T>?): T? {
        // Unlike the reified overload, this one and the three below do not catch parse errors.
        return serializeNullsGson.fromJson(json, clazz)
    }

    fun <T> fromObject(json: String?, typeOfT: Type?): T? {
        return serializeNullsGson.fromJson(json, typeOfT)
    }

    fun <T> fromObject(json: JsonElement, clazz: Class<T>): T? {
        return serializeNullsGson.fromJson(json, clazz)
    }

    fun <T> fromObject(json: JsonElement?, typeOfT: Type?): T? {
        return serializeNullsGson.fromJson(json, typeOfT)
    }
    
    /**
     * Gives -1 when the key is absent or its value cannot be read as an Int. For example,
     * {"a":"x"} triggers JsonSyntaxException and then -1. Callers cannot tell -1 apart from a
     * stored -1.
     */
    fun getIntFromJsonObject(jsonObject: JsonObject, key: String): Int {
        return jsonObject.get(key)?.let {
            try {
                fromObject<Int>(it, Int::class.java as Type)
            } catch (e: JsonSyntaxException) {
                null
            }
        } ?: -1
    }
    
    /**
     * Gives an empty string when the key is absent or the value cannot be read as a String. Gson's
     * string adapter also accepts numbers, so {"a":5} gives "5".
     */
    fun getStringFromJsonObject(jsonObject: JsonObject, key: String): String {
        return jsonObject.get(key)?.let {
            try {
                fromObject<String>(it, String::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        } ?: ""
    }
    
    /**
     * Gson JsonElement를 org.json JSONObject로 변환. 실패하면 빈 JSONObject 반환
     */
    internal class JSONObjectDeserializer : JsonDeserializer<JSONObject> {
        override fun deserialize(
            jsonElement: JsonElement,
            type: Type,
            jsonDeserializationContext: JsonDeserializationContext,
        ): JSONObject {
            // Rebuilds the object from the element's JSON text. Text that org.json rejects, such
            // as an array, gives an empty JSONObject.
            return try {
                JSONObject(jsonElement.toString())
            } catch (e: JSONException) {
                JSONObject()
            }
        }
    }
    
    internal class JSONObjectSerializer : JsonSerializer<JSONObject> {
        override fun serialize(
            jsonObject: JSONObject,
            type: Type,
            jsonSerializationContext: JsonSerializationContext
        ): JsonElement {
            return try {
                // A plain Gson reads the text into a map, so numbers become Double. For example,
                // {"n":1} is written as {"n":1.0}.
                val toMap = Gson().fromJson<ArrayMap<String, Any>>(
                    jsonObject.toString(),
                    object : TypeToken<ArrayMap<String, Any>?>() {}.type
                )
                // Serializing through the context applies the outer Gson's settings, such as null
                // handling, to the map.
                jsonSerializationContext.serialize(toMap)
            } catch (e: Exception) {
                jsonSerializationContext.serialize(ArrayMap<String, Any>())
            }
        }
    }
    
    internal class NXPToySessionDeserializer : JsonDeserializer<NXToySession>{
        /**
         * A plain Gson() is used in every branch. It has no adapter for NXToySession, so parsing
         * does not come back into this method.
         */
        override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): NXToySession {
            ToyLog.dd("jsonElement:$json")
            if(json == null || json.isJsonObject == false) {
                ToyLog.e(DefaultCategory.NONE, "jsonElement is not jsonObject.  json:$json")
                // Input that is null or not an object gives a default-constructed session instead
                // of failing.
                return NXToySession()
            }

            val jsonObj: JsonObject = json.asJsonObject
            
            // NXToySession에 맞는 JsonElement가 로드 되었다면 그대로 파싱.
            val userID: JsonElement? = jsonObj.get("userId")
            if(userID != null && userID.isJsonNull == false) {
                // An empty userId falls through to the legacy check instead of being accepted.
                if(userID.asString.isNotEmpty()) {
                   return Gson().fromJson(json.toString(), NXToySession::class.java)
                }
            }
            
            // JsonElement가 legacy session JsonElement 구조라면 파싱.
            val LegacyUserID: JsonElement? = jsonObj.get("npsn")
            if(LegacyUserID != null && LegacyUserID.isJsonNull == false) {
                // npsn is read as a number. A value of 0 is treated as absent, and the object is
                // then parsed unchanged by the last step.
                val toyUserId = LegacyUserID.asLong
                
                if(toyUserId != 0L) {
                    // This changes the incoming JsonObject in place. For example, {"npsn":123}
                    // gains "userId":"123" before parsing.
                    jsonObj.addProperty("userId", LegacyUserID.asString)
                    
                    return Gson().fromJson(jsonObj.toString(), NXToySession::class.java)
                }
            }
            
            // 이도 저도 아니라면 원본 그대로 파싱.
            return Gson().fromJson(json.toString(), NXToySession::class.java)
        }
    }
}
