// Stand-in for the Naver login SDK (com.navercorp.nid:oauth), which is not served: only the members the SDK calls.
package com.navercorp.nid.oauth

enum class NidOAuthErrorCode(val code: String) {
    NONE("none"),
    CLIENT_ERROR_NO_CLIENTID("no_client_id"),
    CLIENT_USER_CANCEL("user_cancel"),
    SERVER_ERROR_ACCESS_DENIED("access_denied"),
    ACTIVITY_IS_SINGLE_TASK("activity_is_single_task"),
}
