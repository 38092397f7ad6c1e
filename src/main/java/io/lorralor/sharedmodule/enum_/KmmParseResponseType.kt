/*
 * Response shape constants: JSON object, JSON array, string, boolean or none.
 */
package io.lorralor.sharedmodule.enum_

enum class KmmParseResponseType {
    JSON_OBJECT,
    JSON_ARRAY,
    STRING,
    BOOLEAN,
    NONE
}
