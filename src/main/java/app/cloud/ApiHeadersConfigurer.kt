/*
 * Appends API request headers: user-code and project-name only when non-null, app-system and
 * app-version always, then AppConfig's extra headers last.
 */
package app.cloud

import io.ktor.http.HeadersBuilder

class ApiHeadersConfigurer(
    private val userCode: String?,
) : Function1<HeadersBuilder, Unit> {
    override fun invoke(headers: HeadersBuilder) {
        userCode?.let { headers.append("user-code", it) }
        AppConfig.clientId?.let { headers.append("project-name", it) }
        headers.append("app-system", AppRuntime.appSystem)
        headers.append("app-version", AppRuntime.appVersion)
        AppConfig.appendExtraHeaders(headers)
    }
}
