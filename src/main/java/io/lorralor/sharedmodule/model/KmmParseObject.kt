/*
 * Base for serializable records that carry an ID, a class name, and creation and update timestamps
 * as strings. In init it derives epoch seconds from the timestamps and records the runtime class
 * name.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
abstract class KmmParseObject(
    var objectId: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    var className: String? = null

) {

    @Transient
    private var epochUpdated: Long = 0
    @Transient
    private var epochCreated: Long = 0
    @Transient
    private var klassName: String? = null

    init {
        // A null timestamp leaves its epoch value at 0.
        createdAt?.let {
            epochCreated = Instant.parse(it).epochSeconds
        }
        updatedAt?.let {
            epochUpdated = Instant.parse(it).epochSeconds
        }
        // this::class is the concrete subclass, since this class is abstract, so klassName holds
        // that subclass's simple name.
        klassName = this::class.simpleName
    }
}
