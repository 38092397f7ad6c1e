/*
 * Maps the integer status values 1 to 4 onto trusted-device states. `from` looks a value up in a
 * table built once from the entries and returns null for any other value, such as 0.
 */
package kr.co.callalin.npaccount.security.device.internal

enum class TrustedDeviceStatusType(val value: Int) {
    REGISTERED(value = 1),

    NOT_REGISTERED_ANY_DEVICE(value = 2),

    NOT_REGISTERED_DEVICE(value = 3),

    CAN_NOT_REGISTER_ANYMORE(value = 4);


    companion object {

        private val CACHE = entries.associateBy { it.value }

        fun from(value: Int): TrustedDeviceStatusType? {
            return CACHE[value]
        }
    }
}
