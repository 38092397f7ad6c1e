// Stand-in for the Naver login SDK (com.navercorp.nid:oauth), which is not served: only the members the SDK calls.
package com.navercorp.nid

/** The user of this machine at Naver's login screen: approves the app, or gives up when a test says so. */
object StandInNaverUser {
    @JvmStatic
    var cancels: Boolean = false

    /** The Naver id and e-mail of the user of this machine. */
    val id: String get() = "naver-" + Integer.toHexString(System.getProperty("user.name", "player").hashCode())
    val email: String get() = System.getProperty("user.name", "player") + "@localhost"
}
