/*
 * Converts _CompletedTask to and from any kotlinx.serialization format, mapping type, date and
 * fromUser to element indices 0, 1 and 2. The descriptor, childSerializers, serialize and
 * deserialize must all keep that order, or values land under the wrong name or property. Null
 * fields are left out unless the format asks for defaults, and decoding takes fields in any order,
 * leaving missing ones null.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object _CompletedTaskSerializer : GeneratedSerializer<_CompletedTask> {
    /**
     * Each element is marked optional, so input that omits a field still decodes instead of
     * failing as a missing field.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model._CompletedTask", this, 3).also {
        it.addElement("type", true)
        it.addElement("date", true)
        it.addElement("fromUser", true)
    }

    /**
     * Element serializers in descriptor order; each is nullable because every property may be
     * null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        Long.serializer().nullable,
        Boolean.serializer().nullable
    )

    override fun serialize(encoder: Encoder, obj: _CompletedTask) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        // A null field is written only when the format requests defaults; with type = null and
        // default settings, the output has no type key at all.
        if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 0) || obj.type != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), obj.type)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || obj.date != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 1, Long.serializer(), obj.date)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || obj.fromUser != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), obj.fromUser)
        compositeEncoder.endStructure(descriptor)

    }

    override fun deserialize(decoder: Decoder): _CompletedTask {
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Locals start as null so that any field absent from the input ends up null in the result.
        var local0 = null as String?
        var local1 = null as Long?
        var local2 = null as Boolean?
        loop@ while (true) {
            // The decoder reports fields in input order, so the loop takes them as they come until
            // DECODE_DONE; an index outside 0 to 2 throws UnknownFieldException.
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> {
                    break@loop
                }
                0 -> {
                    local0 = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer())
                }
                1 -> {
                    local1 = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, Long.serializer())
                }
                2 -> {
                    local2 = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, Boolean.serializer())
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)

        return _CompletedTask(
            type = local0,
            date = local1,
            fromUser = local2)
    }
}
