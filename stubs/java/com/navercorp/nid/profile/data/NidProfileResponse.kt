// Stand-in for the Naver login SDK (com.navercorp.nid:oauth), which is not served: only the members the SDK calls.
package com.navercorp.nid.profile.data

data class NidProfileResponse(val resultCode: String?, val message: String?, val profile: NidProfile?)

data class NidProfile(val id: String?, val email: String?)
