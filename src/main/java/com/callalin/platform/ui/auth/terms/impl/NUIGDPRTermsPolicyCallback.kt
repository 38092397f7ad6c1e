/*
 * Callback for the policy dialog that reports to an optional listener. On completion it sends a
 * plain NXToyResult, and on failure it sends one carrying the NUIError's code, message and detail.
 * With a null listener, both methods do nothing.
 */
package com.callalin.platform.ui.auth.terms.impl

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.auth.terms.view.NUITermsOfPolicyDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.model.NUIError

internal class NUIGDPRTermsPolicyCallback(
    private val listener: NUILegacyListener?
) : NUITermsOfPolicyDialog.Callback {

    override fun onComplete(signUpTermsList: List<NXToyTerm>) {
        if (listener != null) {
            // The agreed sign-up list is not passed on; only an NXToyResult with no error fields
            // set is sent.
            listener.onResult(NXToyResult())
        }
    }

    override fun onFailure(error: NUIError) {
        if (listener != null) {
            val result = NXToyResult()
            result.errorCode = error.code
            result.errorText = error.message
            result.errorDetail = error.detail
            listener.onResult(result)
        }
    }
}
