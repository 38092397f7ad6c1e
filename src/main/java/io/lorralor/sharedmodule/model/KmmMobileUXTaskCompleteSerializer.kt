/*
 * Gives KmmMobileUXTaskComplete a serializer that describes 13 optional elements but transfers
 * nothing: decoding returns a freshly constructed KmmMobileUXTaskComplete, and encoding writes no
 * output. The first seven element names are the KmmParseObject constructor fields plus its
 * transient epoch and class-name fields, the same prefix the other serializers here use.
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
object KmmMobileUXTaskCompleteSerializer: GeneratedSerializer<KmmMobileUXTaskComplete> {

    /**
     * The 13 passed here has to match the 13 addElement calls below, so adding or removing a name
     * means changing this count too.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmMobileUXTaskComplete", this, 13)
        .apply {
            addElement("objectId", true)
            addElement("createdAt", true)
            addElement("updatedAt", true)
            addElement("className", true)
            addElement("epochUpdated", true)
            addElement("epochCreated", true)
            addElement("klassName", true)
            addElement("transcriptions", true)
            addElement("mobileUx", true)
            addElement("completedTaskIds", true)
            addElement("isMobileUxEnd", true)
            addElement("participant", true)
            addElement("taskStatus", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf()
    }

    override fun deserialize(decoder: Decoder): KmmMobileUXTaskComplete {
        return KmmMobileUXTaskComplete()
    }

    override fun serialize(encoder: Encoder, value: KmmMobileUXTaskComplete) {
    }
}
