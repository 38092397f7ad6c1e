package app.question.model

import time.DateParser
import kotlinx.serialization.Serializable

@Serializable
abstract class KmmModel(
    var objectId: String?,
    private val createdAt: String?,
    private val updatedAt: String?,
    private var className: String?
) {

    private var epochUpdated: Long = 0
    private var epochCreated: Long = 0
    private var klassName: String? = null

    /**
     * Timestamps stay 0 when their string is null; klassName takes the runtime subclass name, not
     * KmmModel.
     */
    init {
        createdAt?.let { epochCreated = DateParser.parse(it).toEpochMillis() }
        updatedAt?.let { epochUpdated = DateParser.parse(it).toEpochMillis() }
        klassName = this::class.simpleName
    }

}
