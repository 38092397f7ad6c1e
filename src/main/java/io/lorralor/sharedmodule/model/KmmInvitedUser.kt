package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Adds no fields; its serialized state is whatever KmmParseObject declares.
 */
@Serializable
class KmmInvitedUser: KmmParseObject() {

}
