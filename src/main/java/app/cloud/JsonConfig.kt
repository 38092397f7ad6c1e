/*
 * Configures Json to skip unknown keys and accept lenient, non-strict input.
 */
package app.cloud

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfig : Function1<JsonBuilder, Unit> {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.isLenient = true
    }
}
