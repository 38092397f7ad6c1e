// Stand-in for the Naver login SDK (com.navercorp.nid:oauth), which is not served: only the members the SDK calls.
package com.navercorp.nid.oauth

import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.StandInNaverUser
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfile
import com.navercorp.nid.profile.data.NidProfileResponse

/** Naver's API with the signed-in user's token: the profile, and a token refresh. */
class NidOAuthLogin {
    fun callProfileApi(callback: NidProfileCallback<NidProfileResponse>) {
        if (NaverIdLoginSDK.getAccessToken() == null) {
            callback.onFailure(401, "Authentication failed")
            return
        }
        callback.onSuccess(NidProfileResponse("00", "success", NidProfile(StandInNaverUser.id, StandInNaverUser.email)))
    }

    /** The token stays good while the user is signed in. */
    suspend fun refreshToken(): Boolean = NaverIdLoginSDK.getAccessToken() != null
}
