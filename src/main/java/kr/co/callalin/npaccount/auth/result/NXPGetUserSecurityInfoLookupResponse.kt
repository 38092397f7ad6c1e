/*
 * Result type for the security info lookup. The result starts as an empty ResultSet with
 * securityId null and securityState 0.
 */
package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
class NXPGetUserSecurityInfoLookupResponse(
    code: Int = 0,
    text: String = "",
    detail: String = ""
) : NXToyResult(
    code, text, detail
) {
    val result: ResultSet =
        ResultSet()

    class ResultSet : NXClassInfo() {
        var securityId: String? = null
        var securityState: Int = 0
    }
}
