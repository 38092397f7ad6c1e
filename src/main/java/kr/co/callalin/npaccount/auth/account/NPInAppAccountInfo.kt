/*
 * Immutable value holding a signed-in account's ids, token, emails and login type.
 */
package kr.co.callalin.npaccount.auth.account

data class  NPInAppAccountInfo(
    val guid: String,
    val npToken: String,
    val email: String,
    val maskedEmail: String,
    val loginType: Int,
    val platformUserID: String
)
