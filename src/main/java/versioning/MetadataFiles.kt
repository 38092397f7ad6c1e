/*
 * Reads a Version header from a stream. Only when that version is compatible with Version.CURRENT
 * does it go on to parse a ProtoMetadata message. The stream is closed afterwards in either case.
 */
package versioning

import proto.ProtoMetadata
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite
import java.io.InputStream

fun InputStream.readMetadata(): Pair<ProtoMetadata?, Version> =
    use {
        // The header has to be consumed first, so that parseFrom starts reading right after it on
        // the same stream.
        val version = Version.read(this)
        val metadata: ProtoMetadata? =
            if (version.isCompatible()) {
                val registry = ExtensionRegistryLite.newInstance()
                MetadataExtensions.registerAll(registry)
                ProtoMetadata.parseFrom(this, registry)
            } else {
                null
            }
        metadata to version
    }
