/*
 * Version holds a list of ints through VersionBase. It can be read from a stream as a count
 * followed by that many ints, and is checked for compatibility against CURRENT.
 */
package versioning

import versions.VersionBase
import java.io.DataInputStream
import java.io.InputStream

class Version(vararg numbers: Int) : VersionBase(*numbers) {
    fun isCompatible(): Boolean = isCompatibleWith(CURRENT)

    companion object {
        // DataInputStream reads big-endian 4-byte ints. For example, the ints 3, 1, 0, 7 give
        // Version(1, 0, 7). A count of 0 or less yields an empty version, and a stream that ends
        // early throws EOFException.
        fun read(stream: InputStream): Version {
            val dataInputStream = DataInputStream(stream)
            val numbersCount = dataInputStream.readInt()
            val numbers =
                (1..numbersCount).map {
                    dataInputStream.readInt()
                }
            return Version(*numbers.toIntArray())
        }

        @JvmField
        val CURRENT = Version(1, 0, 7)

        @JvmField
        val EMPTY = Version()
    }
}
