/*
 * Supplies a kotlinx.serialization serializer for KmmMobileUX that publishes a 21-element
 * descriptor but moves no data. deserialize builds a default KmmMobileUX without reading from the
 * decoder, and serialize writes nothing to the encoder. The descriptor's names begin with the
 * KmmParseObject fields, including its transient epoch and class-name fields, and are followed by
 * further names.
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
object KmmMobileUXSerializer: GeneratedSerializer<KmmMobileUX> {

    /**
     * The count passed here sets how many elements the descriptor holds, so it must equal the
     * number of addElement calls, 21. The true argument marks each element optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmMobileUX", this, 21)
        .apply {
            addElement("objectId", true)
            addElement("createdAt", true)
            addElement("updatedAt", true)
            addElement("className", true)
            addElement("epochUpdated", true)
            addElement("epochCreated", true)
            addElement("klassName", true)
            addElement("preSurvey", true)
            addElement("postSurvey", true)
            addElement("allowRedo", true)
            addElement("downloadAvailable", true)
            addElement("appIconURL", true)
            addElement("customName", true)
            addElement("originalName", true)
            addElement("tasks", true)
            addElement("testAppSetting", true)
            addElement("customURIScheme", true)
            addElement("appTypes", true)
            addElement("installationFileURL", true)
            addElement("transcriptionLocale", true)
            addElement("creator", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf()
    }

    override fun deserialize(decoder: Decoder): KmmMobileUX {
        return KmmMobileUX()
    }

    override fun serialize(encoder: Encoder, value: KmmMobileUX) {
    }
}
