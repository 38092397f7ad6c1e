/*
 * Serializer object for KmmMobileUXTask whose descriptor lists 12 optional element names.
 * deserialize only calls the no-argument KmmMobileUXTask constructor, and serialize leaves the
 * encoder untouched. childSerializers returns an empty array, so no element has a serializer
 * attached.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * This is just a dummy serializer.
 */
object KmmMobileUXTaskSerializer: GeneratedSerializer<KmmMobileUXTask> {

    /**
     * The element count of 12 matches the addElement calls below. The true argument flags each
     * element as optional, so none is required.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmMobileUXTask", this, 12)
        .apply {
            addElement("objectId", true)
            addElement("createdAt", true)
            addElement("updatedAt", true)
            addElement("className", true)
            addElement("epochUpdated", true)
            addElement("epochCreated", true)
            addElement("klassName", true)
            addElement("mobileUx", true)
            addElement("taskDescription", true)
            addElement("isDeleted", true)
            addElement("sequence", true)
            addElement("status", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf()
    }

    override fun deserialize(decoder: Decoder): KmmMobileUXTask {
        return KmmMobileUXTask()
    }

    override fun serialize(encoder: Encoder, value: KmmMobileUXTask) {
    }
}
