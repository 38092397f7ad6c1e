/*
 * Singleton holding a coroutine scope on the default dispatcher, a lazily computed log-in flag and
 * the invited user currently set.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmInvitedUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

object KmmBYOUManager {

    private val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)

    // Nexon requires log-in unless the config says otherwise
    private val forceNexonLogIn: Boolean by lazy {
        // Computed once on first read, so later platform or config changes are not seen; a missing
        // config value counts as required.
        if (KmmIdentityManager.isNexon()
            && (KmmThinkerDataManager.kmmConfig?.camera?.nexon?.byou?.logIn?.required ?: true)
        ) true else false
    }

    var currentInvitedUser: KmmInvitedUser? = null
}
