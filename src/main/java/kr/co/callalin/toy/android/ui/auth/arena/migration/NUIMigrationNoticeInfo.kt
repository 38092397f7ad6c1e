/*
 * Holds the current user, the previous user and the link string shown by the migration notice.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration

data class NUIMigrationNoticeInfo(
    val currentUser: NUICurrentUser,
    val prevUser: NUIPrevUser,
    val migrationNoticeLinkUrlString: String
) {
    /**
     * Email defaults to "" when not given.
     */
    data class NUICurrentUser(val providerCode: Int, val email: String = "")
    data class NUIPrevUser(val lastAccessDate: String)
}
