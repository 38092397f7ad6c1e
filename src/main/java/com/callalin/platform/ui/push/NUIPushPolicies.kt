/*
 * Holds a user's push subscription choices: an ad policy, a night policy and per-game policies
 * keyed by channel key. These are read from and written to JSON through NXPJsonUtil. Each setter
 * flips the enable flag of an existing policy in place, or creates a policy with the matching key
 * when none exists. This lets callers toggle a channel without checking for it first.
 */
package com.callalin.platform.ui.push

import com.callalin.core_ktx.core.utils.NXPJsonUtil
import java.util.ArrayList

public data class NUIPushPolicies (
    var adPolicy: NUIPushPolicy? = null,
    var nightPolicy: NUIPushPolicy? = null,
    val gamePolicies: MutableMap<String, NUIPushPolicy> = mutableMapOf()
) {
    companion object {
        @JvmStatic
        fun from(jsonString: String): NUIPushPolicies {
            // A null parse result falls back to empty policies instead of null.
            return NXPJsonUtil.fromObject(jsonString, NUIPushPolicies::class.java)
                ?: NUIPushPolicies()
        }

        const val AD_PUSH_KEY: String = "1"
        const val NIGHT_PUSH_KEY: String = "2"
    }

    fun getGamePolicy(key: String): NUIPushPolicy? {
        return gamePolicies[key]
    }

    fun getGamePolicyList(): List<NUIPushPolicy> {
        return if (gamePolicies.values.isEmpty()) {
            ArrayList<NUIPushPolicy>()
        } else {
            // The returned list is a copy of the values, so later map changes don't show in it.
            listOf(*gamePolicies.values.toTypedArray())
        }
    }

    internal fun putGamePolicy(policy: NUIPushPolicy?) {
        if (policy == null) return

        // A policy with a key already in the map replaces the stored one.
        gamePolicies.put(policy.key, policy)
    }

    fun setEnableAdPolicy(enable: Boolean) {
        adPolicy?.let {
            it.enable = enable
        } ?: run {
            adPolicy = NUIPushPolicy(AD_PUSH_KEY, enable)
        }
    }

    fun setEnableNightPolicy(enable: Boolean) {
        nightPolicy?.let {
            it.enable = enable
        } ?: run {
            nightPolicy= NUIPushPolicy(NIGHT_PUSH_KEY, enable)
        }
    }

    /**
     * Set whether the app will subscribe to the push service.
     *
     * @property key Push channel key.
     * @property enabled Whether the app will subscribe to the push service.
     */
    fun setGamePolicyEnable(key: String, enabled: Boolean) {
        gamePolicies[key]?.let {
            it.enable = enabled
        } ?: run {
            gamePolicies[key] = NUIPushPolicy(key, enabled)
        }
    }

    override fun toString(): String {
        return NXPJsonUtil.toJsonString(this) ?: "{}"
    }
}
