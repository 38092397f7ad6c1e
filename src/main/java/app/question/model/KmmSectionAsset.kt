package app.question.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under a fixed name; all base fields start null.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSectionAsset")
abstract class KmmSectionAsset protected constructor() :
    KmmModel(null, null, null, null)
