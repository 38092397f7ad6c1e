/*
 * Pairs a command ID with a filter and an action, all null until deserialized. getValidJob gives a
 * KmmJob built from the ID and action when matches accepts the log entry, and null otherwise.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmCommand {
    private var commandID: String? = null
    private var filter: KmmCommandFilterRes? = null
    private var action: KmmCommandAction? = null

    private fun matches(model: KmmNXLogModel?): Boolean {
        throw NullPointerException()
    }

    fun getValidJob(nxLog: KmmNXLogModel): KmmJob? =
            if(matches(nxLog))
                /**
                 * The job takes only commandID and action; the filter is not passed on.
                 */
                KmmJob(commandID, action)
            else null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        return if (o !is KmmCommand) false else commandID == o.commandID &&
                filter == o.filter &&
                action == o.action
    }

    override fun hashCode(): Int {
        // For a null field, Kotlin's nullable hashCode() gives 0, which matches the ?: 0 form used
        // by the other models.
        var result = commandID.hashCode()
        result = 31 * result + filter.hashCode()
        result = 31 * result + action.hashCode()
        return result
    }

    override fun toString(): String {
        return "KmmCommand(" +
                "commandID=" + commandID +
                ", filter=" + filter +
                ", action=" + action +
                ')'
    }

}
