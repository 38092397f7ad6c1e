package com.callalin.platform.ui.push

import android.app.Activity
import android.content.Context
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.model.NUIError

/**
 * What the push settings screen needs from the terms manager: agreeing to terms that a switch turns on, and the
 * agreement dialog for a policy's terms.
 */
interface TermsManagerDelegate {
    fun agreeTermsWithoutUpdateToyToken(context: Context, termsList: List<NXToyTerm>?, listener: ((NUIError) -> Unit)?)
    fun showTermsAgreementFromPolicyDialog(activity: Activity, policyTermsList: List<NXToyTerm>?, termsList: List<NXToyTerm>?, listener: (NUIError) -> Unit)
}
