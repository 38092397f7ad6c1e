/*
 * Builds the same headers as SurveySectionHeaders: user code and campaign id, each only when
 * non-null, then the shared SDK headers.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.http.HeadersBuilder

class SurveySectionRetryHeaders(private val userCode: String?): (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        userCode?.let { headers.append("user-code", it)}
        KmmIdentityManager.campaignId?.let { headers.append("project-name", it)}
        KmmIdentityManager.setToySdkHeaders(headers)
    }
}
