/*
 * Pairs a command ID with the action it carries, as a serializable value whose equality and hash
 * use both fields.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmJob(private val commandID: String,
             val action: KmmCommandAction) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmJob) return false

        if (commandID != other.commandID) return false
        if (action != other.action) return false

        return true
    }

    /**
     * The hash is 31 times the ID's hash plus the action's hash, which matches the two fields
     * equals compares.
     */
    override fun hashCode(): Int {
        var result = commandID.hashCode()
        result = 31 * result + action.hashCode()
        return result
    }

    override fun toString(): String {
        return "KmmJob(commandID=$commandID, action=$action)"
    }


}
