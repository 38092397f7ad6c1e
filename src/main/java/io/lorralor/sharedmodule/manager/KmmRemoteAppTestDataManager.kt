/*
 * Singleton holding app-test state: log-in data and an auth method fixed at declaration, plus
 * settable room info.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmAppTestAuthMethod
import io.lorralor.sharedmodule.model.KmmJanusRoomInfo
import io.lorralor.sharedmodule.model.LogInData

object KmmRemoteAppTestDataManager {

    val loginData: LogInData? = null

    private val appTestAuthMethod: KmmAppTestAuthMethod = KmmAppTestAuthMethod.USER_CODE

    var janusRoomInfo: KmmJanusRoomInfo?= null

}
