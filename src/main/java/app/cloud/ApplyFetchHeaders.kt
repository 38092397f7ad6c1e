package app.cloud

import app.runtime.AppRuntime
import io.ktor.http.HeadersBuilder

/**
 * Header builder for cloud requests.
 */
internal class ApplyFetchHeaders(
        private val userCode: String?
    ): (HeadersBuilder) -> Unit {

    override fun invoke(headers: HeadersBuilder) {
        applyHeaders(headers)
    }

    /**
     * Append request headers.
     * - User code (if available)
     * - Project name (if available)
     * - App system and version.
     * - Also appends the configured custom headers.
     */
    private fun applyHeaders(headers: HeadersBuilder) {
        // A null userCode or clientId omits that header. Custom headers go last and are appended,
        // so a repeated name adds a value rather than replacing it.
        userCode?.let { headers.append("user-code", it) }
        AppConfig.clientId?.let { headers.append("project-name", it) }
        headers.append("app-system", AppRuntime.appSystem())
        headers.append("app-version", AppRuntime.appVersion())
        AppConfig.appendExtraHeaders(headers)
    }
}
