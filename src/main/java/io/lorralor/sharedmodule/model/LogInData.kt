package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * What an app-test login left behind; kept by KmmRemoteAppTestDataManager.
 */
@Serializable
class LogInData
