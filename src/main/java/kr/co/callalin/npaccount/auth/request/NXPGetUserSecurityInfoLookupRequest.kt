/*
 * Builds a POST request for a user's security info lookup, signed with the session manager's auth
 * credential and using COMMON crypto in both positions. The four constructor values go into the
 * message body, and the reply is parsed into NXPGetUserSecurityInfoLookupResponse.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.requestpostman.constants.NXToyRequestMethod
import com.callalin.core.requestpostman.request.NXToyBoltRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXPGetUserSecurityInfoLookupResponse

class NXPGetUserSecurityInfoLookupRequest(
    authIdentifier : String ,
    deviceIdentifier : String ,
    securityId : String ,
    securityState : Int ,
) :NXToyBoltRequest (
    NXToySessionManager.getInstance().getAuthRequestCredential(),
    NXToyCryptoType.COMMON,
    NXToyCryptoType.COMMON,
) {

    init {
        addPathToHttpURL("/sdk/getUserSecurityInfoLookup.nx")
        // The body keys match the parameter names, and securityState is sent as a number.
        setMessageBody(
            mapOf(
                "authIdentifier" to authIdentifier,
                "deviceIdentifier" to deviceIdentifier,
                "securityId" to securityId,
                "securityState" to securityState
            ))
        setMethod(NXToyRequestMethod.POST)
        setResultClass(NXPGetUserSecurityInfoLookupResponse::class.java)
    }
}
