package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

/**
 * An Arena account that is not linked to a game account yet: its e-mail (the sign-in id) and its global user number,
 * which is the member id the link uses.
 */
data class NUIPendingSignUpUser(val emailID: String, val globalUserNo: String) {
    val memberID: String
        get() = globalUserNo
}
