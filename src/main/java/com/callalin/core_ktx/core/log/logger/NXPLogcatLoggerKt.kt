/*
 * Turns a map into single-line JSON text through org.json's JSONObject.
 */
package com.callalin.core_ktx.core.log.logger

import org.json.JSONObject

internal fun <K, V> Map<K, V>.toPrettyJsonString(): String = JSONObject(this as Map<*, *>).toString()
