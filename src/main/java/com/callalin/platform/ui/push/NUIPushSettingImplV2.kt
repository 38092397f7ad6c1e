/*
 * Reads and writes push notification policies through requests sent by NXToyRequestPostman,
 * translating between server maps and NUIPushPolicies. getPolicy splits the response's push
 * section into the ad and night policies and its kind section into game policies, then caches the
 * ad and night flags in companion state. setPolicy needs that cache for validation, so while the
 * cache is empty it fetches policies first, then validates and posts on the main dispatcher.
 */
package com.callalin.platform.ui.push

import android.content.Context

import androidx.annotation.UiThread

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.push.request.v2.NXToyGetPolicyRequest
import com.callalin.core.push.request.v2.NXToyPostPolicyRequest
import com.callalin.core.push.result.v2.NXToyGetPolicyResult
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.toylog.ToyLog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.interfaces.NUIPushSetting

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NUIPushSettingImplV2: NUIPushSetting {

    /**
     * Companion state outlives any instance, so the cached flags are shared by every instance in
     * the process; they start null, and setPolicy treats a null adPushEnabled as not yet fetched.
     */
    companion object{
        const val RESPONSE_POLICIES = "policies"
        const val RESPONSE_NAME = "name"
        const val RESPONSE_ENABLE = "enable"
        const val RESPONSE_KIND = "kind"
        const val RESPONSE_PUSH = "push"

        /**
         * Keys in the push policy map: "1" goes to adPolicy and "2" to nightPolicy.
         */
        const val KEY_AD_PUSH_POLICY = "1"
        const val KEY_NIGHT_PUSH_POLICY = "2"

        // 로컬에 저장했던 policy 정보
        private var adPushEnabled: Boolean? = null
        private var nightPushEnabled: Boolean? = null
    }


    override fun getPolicy(context: Context, listener: ((NUIError?, pushPolicies:NUIPushPolicies?) -> Unit)?) {
        val locale = NXToyCommonPreferenceController.getInstance().locale
        val getPolicyRequest = NXToyGetPolicyRequest(locale)

        // On a non-success code the listener gets the error with no policies, and the cache is
        // left untouched.
        NXToyRequestPostman.getInstance()
            .postRequest(getPolicyRequest) { result: NXToyResult ->
                if (result.errorCode != NXToyErrorCode.SUCCESS.code) {
                    ToyLog.d("get policy failed. errorCode:${result.errorCode} " +
                            "message:${result.errorText}")
                    listener?.invoke(NUIError(result.errorCode, result.errorText, result.errorDetail), null)
                    return@postRequest
                }

                val policies = NUIPushPolicies()
                // The cast relies on a successful get-policy request yielding an
                // NXToyGetPolicyResult.
                val policyResult = (result as NXToyGetPolicyResult)

                policyResult.push?.let { push ->
                    push.policies?.let { policies_map->
                        policies_map.forEach {
                            val enable =  it.value.enable
                            val name = it.value.name
                            val policy = NUIPushPolicy(it.key,enable!!,name)

                            // Only keys "1" and "2" are kept; any other push entry is built and
                            // then dropped.
                            when(it.key){
                                KEY_AD_PUSH_POLICY -> {
                                    policies.adPolicy = policy
                                }
                                KEY_NIGHT_PUSH_POLICY->{
                                    policies.nightPolicy = policy
                                }
                            }
                        }
                    }
                }

                // Every kind entry becomes a game policy whatever its key, carrying its category.
                policyResult.kind?.let { kind ->
                    kind.policies?.let { policies_map->
                        policies_map.forEach {
                            val enable =  it.value.enable
                            val name = it.value.name
                            val category = it.value.category
                            val policy = NUIPushPolicy(it.key,enable!!,name,category!!)

                            policies.putGamePolicy(policy)
                        }
                    }
                }

                // Only the ad and night flags are cached; game policies are not.
                cachePushPolicies(policies)

                listener?.invoke(null, policies)
            }
    }

    override fun setPolicy(context: Context, policies: NUIPushPolicies, pushKey:String, listener: ((NUIError?) -> Unit)?) {
        // Built now but run later, so validation sees the cache as it stands after any fetch below
        // completes.
        val addSetPolicyRunnable = Runnable {
            // 정책을 설정하기 전 검사할 것들이 여기 들어갑니다.

            val validationError = validatePolicies(policies)
            if (validationError != null) {
                listener?.invoke(validationError)
                return@Runnable
            }

            val toyPolicyParam = makeToyPolicyParams(policies)
            val gamePolicyParam = makeGamePolicyParams(policies)
            val setPolicyRequest = NXToyPostPolicyRequest(toyPolicyParam,gamePolicyParam)

            NXToyRequestPostman.getInstance().postRequest(setPolicyRequest) { result: NXToyResult ->
                result.requestTag = NXToyRequestTag.SetPushPolicy.value
                if (result.errorCode == NXToyErrorCode.SUCCESS.code){
                    cachePushPolicies(policies) // 로컬에 셋팅된 policy들은 추후 로컬이나의 정보 비교에 사용됩니다.
                }

                // The listener receives an NUIError built from the result in every case, including
                // success, so callers read the code inside it.
                listener?.invoke(
                    NUIError(result.errorCode, result.errorText, result.errorDetail)
                )
            }
        }


        // With no cached ad flag, fetch first; the runnable runs once getPolicy answers, even if
        // that fetch failed and the cache is still null.
        if (adPushEnabled == null){
            getPolicy(context) { _, _ ->
                executeRunnable(addSetPolicyRunnable)
            }
        }else{
            executeRunnable(addSetPolicyRunnable)
        }
    }


    @UiThread
    private fun executeRunnable(setPolicyRunnable: Runnable) {
        // Launching on the main dispatcher moves validation and the request onto the main thread,
        // whatever thread the getPolicy callback arrives on.
        val main = CoroutineScope(Dispatchers.Main)

        main.launch {
            setPolicyRunnable.run()
        }
    }

    private fun cachePushPolicies(policies: NUIPushPolicies) {
        // An absent policy keeps the previously cached value rather than clearing it.
        if (policies.adPolicy != null){
            adPushEnabled = policies.adPolicy!!.enable
        }
        if (policies.nightPolicy != null){
            nightPushEnabled = policies.nightPolicy!!.enable
        }

        ToyLog.d("[cache Info] adPushEnabled:$adPushEnabled  nightPushEnabled:$nightPushEnabled")
    }


    // to api
    private fun makeToyPolicyParams(policies: NUIPushPolicies):MutableMap<String, Any>  {
        // LinkedHashMap keeps ad before night; for example ad "1" on and night "2" off gives
        // {"1"=true, "2"=false}.
        val setPolicyParams: MutableMap<String, Any> = LinkedHashMap()

        val actualAdPolicy = policies.adPolicy
        val actualNightPolicy = policies.nightPolicy

        ToyLog.dd("========  toyPush setting info ======")

        if (actualAdPolicy != null) {
            ToyLog.dd("adPolicy index:" + actualAdPolicy.key + " , isEnabled:" + actualAdPolicy.enable)
            setPolicyParams[actualAdPolicy.key] = actualAdPolicy.enable
        }

        if (actualNightPolicy != null) {
            ToyLog.dd("nightPolicy index:" + actualNightPolicy.key + " , isEnabled:" + actualNightPolicy.enable)
            setPolicyParams[actualNightPolicy.key] = actualNightPolicy.enable
        }

        return setPolicyParams
    }

    private fun makeGamePolicyParams(policies: NUIPushPolicies): MutableMap<String, Any> {
        val setPolicyParams: MutableMap<String, Any> = LinkedHashMap()
        val gamePolicyList = policies.getGamePolicyList()

        ToyLog.dd("========  gamePush setting info ======")

        for (policy in gamePolicyList) {
            ToyLog.dd("policy index:" + policy.key + " , isEnabled:" + policy.enable)
            setPolicyParams[policy.key] = policy.enable
        }

        return setPolicyParams
    }

    /**
     * Example: with cached ad true and the new ad off, night is forced off and validation passes;
     * with cached ad false or null, a new ad that is off or absent together with night on returns
     * the night violation error.
     */
    private fun validatePolicies(policies: NUIPushPolicies): NUIError? {
        val adPush = policies.adPolicy
        val nightPush = policies.nightPolicy

        if (adPushEnabled == true) {
            if (adPush != null && !adPush.enable) {
                // This mutates the caller's policies object, so the night flag that is sent, and
                // later cached, is false.
                policies.setEnableNightPolicy(false)
            }
            return null
        }

        if (isEmptyOrDisabled(adPush) && isEnabledPolicy(nightPush)) {
            val error = NUIPushErrorCode.PushSettingNightPushViolation
            return NUIError(error.value, error.message, error.message)
        }

        return null
    }

    private fun isEmptyOrDisabled(policy: NUIPushPolicy?): Boolean {
        return policy == null || !policy.enable
    }

    private fun isEnabledPolicy(policy: NUIPushPolicy?): Boolean {
        return policy != null && policy.enable
    }
}
