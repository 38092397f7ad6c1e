/*
 * Wraps another NXPTerms and delegates every member to it except the two dialog methods overridden
 * here. show passes a JSON-made copy of the terms to a rich-content agreement dialog. On
 * completion it writes the agreed flags back onto the caller's own NXToyTerm objects by termID,
 * then notifies the listener. The policy method copies the sign-up list, picks out the entries
 * also named in the policy list, and passes results to NUIGDPRTermsPolicyCallback. Failures reach
 * the listener as results carrying the error code, text and detail.
 */
package com.callalin.platform.ui.auth.terms.impl

import android.app.Activity
import com.google.gson.reflect.TypeToken
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.auth.terms.interfaces.NXPTerms
import com.callalin.platform.ui.auth.terms.view.NUIRichContentTermsAgreementDialog
import com.callalin.platform.ui.auth.terms.view.NUITermsOfPolicyDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult

/**
 * nexon platform terms interface with nexon platform terms ui
 */
class NUIGDPRTerms constructor(
    private val terms: NXPTerms
) : NXPTerms by terms {

    override fun show(
        activity: Activity,
        termsList: List<NXToyTerm>,
        isCanceledConfirm: Boolean,
        ticket: String?,
        listener: NUILegacyListener?,
        updateCallback: NXPTerms.NXPUpdateNpTokenCallback?
    ) {
        // If serialization or parsing fails, the dialog gets an empty list rather than the
        // caller's objects.
        val json = NXPJsonUtil.toJsonString(termsList) ?: ""
        // 원본 목록이 변경되지 않도록 JSON 직렬화를 거쳐 복사본을 만든다.
        val originalTermsList: List<NXToyTerm> =
            try {
                // The TypeToken keeps the generic element type, so the parsed items are NXToyTerm
                // instances.
                NXPJsonUtil.serializeNullsGson.fromJson<List<NXToyTerm>>(
                    json,
                    object : TypeToken<List<NXToyTerm>>() {}.type
                )
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$json")
                null
            } ?: emptyList()

        // The dialog edits only the copy; termsList changes only when onComplete writes back.
        val dialog = NUIRichContentTermsAgreementDialog.newInstance(
            activity,
            originalTermsList,
            isCanceledConfirm,
            ticket
        )

        dialog.callback = object : NUIRichContentTermsAgreementDialog.Callback {
            override fun onComplete(agreedTermsList: List<NXToyTerm>, accessToken: String?) {
                // A new access token from the dialog reaches updateCallback before agreement state
                // is written and the listener is told.
                if (accessToken != null) {
                    updateCallback?.onUpdate(accessToken)
                }

                // With duplicate termIDs, associateBy keeps the last term.
                val agreedTermsMap = agreedTermsList.associateBy { it.termID }
                // This mutates the caller's termsList in place, so the caller sees the new isAgree
                // values.
                updateAgreementState(termsList, agreedTermsMap)

                if (listener != null) {
                    // The result is sent with no error fields set.
                    listener.onResult(NXToyAgreeTermResult())
                }
            }

            override fun onFailure(error: NUIError) {
                if (listener != null) {
                    val result = NXToyAgreeTermResult()
                    result.errorCode = error.code
                    result.errorText = error.message
                    result.errorDetail = error.detail
                    listener.onResult(result)
                }
            }
        }
        dialog.showDialog(activity, "NUIRichContentTermsAgreementDialog")
    }

    /**
     * 개인 정보 사용 동의, 정책 조회를 위해 호출 되는 함수 입니다.
     */
    override fun showTermsAgreementDialogForPolicy(
        activity: Activity,
        policyTermsList: List<NXToyTerm>,
        signUpTermsList: List<NXToyTerm>,
        listener: NUILegacyListener?
    ) {
        // Same copy-through-JSON step as in show, with an empty list on failure.
        val json = NXPJsonUtil.toJsonString(signUpTermsList) ?: ""
        val originalSignUpTermsList: List<NXToyTerm> =
            try {
                NXPJsonUtil.serializeNullsGson.fromJson<List<NXToyTerm>>(
                    json,
                    object : TypeToken<List<NXToyTerm>>() {}.type
                )
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$json")
                null
            } ?: emptyList()

        val mappedPolicyTermsList = mutableListOf<NXToyTerm>()
        // Mapped entries follow the order of policyTermsList but are taken from the sign-up copy,
        // and policy terms with no matching termID are dropped. For example, policy ids [3,1,9]
        // and sign-up ids [1,2,3] give [term 3, term 1].
        originalSignUpTermsList.associateBy { it.termID }.also {
            policyTermsList.forEach { policy ->
                it[policy.termID]?.let { signUpTerm ->
                    mappedPolicyTermsList.add(signUpTerm)
                }
            }
        }

        val dialog =
            NUITermsOfPolicyDialog.newInstance(activity, originalSignUpTermsList, mappedPolicyTermsList)
        dialog.callback = NUIGDPRTermsPolicyCallback(listener)
        dialog.showDialog(activity, "NUITermsOfPolicyDialog")
    }

    private fun updateAgreementState(
        originalList: List<NXToyTerm>,
        updatedTermsMap: Map<Int, NXToyTerm>
    ) {
        // Terms whose termID is absent from the map keep their current isAgree value.
        originalList.forEach { item ->
            updatedTermsMap[item.termID]?.let { agreedItem ->
                item.isAgree = agreedItem.isAgree
            }
        }
    }
}
