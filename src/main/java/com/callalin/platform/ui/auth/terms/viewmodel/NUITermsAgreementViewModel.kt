package com.callalin.platform.ui.auth.terms.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model for managing user terms agreement state; the dialogs observe its LiveData fields.
 *
 * This class handles the lifecycle of terms agreements by:
 * - Filtering and localizing the provided terms list into [listOfRequiringConsent].
 * - Selecting the initial checked state of terms based on their parent terms (`pTermsID`).
 * - Managing user interactions such as individual term checks and URL link clicks.
 * - Validating if all required terms are accepted.
 * - Tracking the network request lifecycle ([isInProgress]) during agreement submission via [agree].
 *
 * @property listOfRequiringConsent List of [NUIObservableTermsItem] to be displayed in the UI.
 * @property isInProgress Observable boolean indicating if an API request is currently running.
 * @property didAgreeAllRequiringTerms Observable boolean representing the validity of all mandatory checks.
 * @property iivRequestParameter Parameters required for identity verification after web token issuance.
 */
internal class NUITermsAgreementViewModel : NUIOnCheckedChangeListener, NUIObservableTermsItem.NUITermsItemClickListener {
    /**
     * Callback interface delivered to the view through [parentalIVConfirmDialogEvent].
     */
    interface ViewModelEvent<T> {
        fun onResult(result: T)
    }

    private var signUpTermsList: List<NXToyTerm> = emptyList()
    private var signupTermsMap: Map<Int, NXToyTerm> = emptyMap()
    val clickedTermsID = MutableLiveData<Int>()
    val clickedLinkUrl = MutableLiveData<String>()
    val termsViewVisible = MutableLiveData(true)
    val parentalIVConfirmDialogEvent = MutableLiveData<ViewModelEvent<Boolean>>()
    val listOfRequiringConsent = MutableLiveData<List<NUIObservableTermsItem>>()
    val headerDescriptionList = MutableLiveData<List<String>>()
    val didAgreeAllRequiringTerms = MutableLiveData(true)
    /**
     * Holds the web token and state issued by the server, which are needed
     * to request the identity verification.
     */
    val iivRequestParameter = MutableLiveData<Pair<String,String>>()
    val isInProgress = MutableLiveData(false)
    val error = MutableLiveData<NUIError>()
    /**
     * Result emitted upon successful agreement of the terms, containing the agreed list of
     * [NXToyTerm]s and the new npToken (null when the token is not updated).
     */
    val agreementResult = MutableLiveData<Pair<List<NXToyTerm>, String?>>()
    private var ticket: String? = null
    private var pendingIdentityVerificationCode: String? = null

    /**
     * Clears the listeners of all displayed terms items and
     * resets [listOfRequiringConsent].
     */
    fun onCleared() {
        // Nothing happens when the list was never set or was already cleared.
        listOfRequiringConsent.value?.let { listOfConsent ->
            listOfConsent.forEach { it.onCleared() }
            listOfRequiringConsent.value = null
        }
    }

    /**
     * Initializes the ViewModel with the provided terms, authentication environment, and locale.
     *
     * This function asynchronously maps the input terms, applies filters, creates localized
     * [NUIObservableTermsItem] lists, and sets up initial UI states based on the environment.
     *
     * @param applicationContext The application context used for generating localized strings.
     * @param authenticationEnvironment The current NXP authentication context (e.g., Arena).
     * @param country A required parameter determining country-specific text formation rules
     * (e.g., displaying "(Required)" or "(Optional)" markers in Korea).
     * @param signUpTermsList Full requested list of terms to sign up.
     * @param subListOfRequiringConsent Subset of terms that require explicit user consent.
     * @param termsFilter Predicate applied to select which terms are added to the UI.
     */
    fun initialize(
        applicationContext: Context,
        authenticationEnvironment: NXPAuthenticationEnvironment,
        country: NXPLocale.COUNTRY,
        signUpTermsList: List<NXToyTerm>,
        subListOfRequiringConsent: List<NXToyTerm>,
        termsFilter: (NXToyTerm) -> Boolean
    ) {
        // The items are built on Default, but every observable below is set on Main, after the
        // list is complete.
        CoroutineScope(Dispatchers.Main).launch {
            val items = withContext(Dispatchers.Default) {
                // The map must be filled before createObservableTermsItem runs below, because that
                // method looks up parent terms in it.
                this@NUITermsAgreementViewModel.signupTermsMap = signUpTermsList.associateBy { it.termID }
                this@NUITermsAgreementViewModel.signUpTermsList = signUpTermsList

                var hasParentID = false
                ToyLog.dd("subListOfRequiringConsent:$subListOfRequiringConsent")

                subListOfRequiringConsent.filter(termsFilter).map { item ->
                    if (item.pTermsID > 0) {
                        hasParentID = true
                    }
                    // This writes isAgree on the passed term object itself and is never undone. A
                    // later isAgree == 1 check on that same object, such as the parent lookup or
                    // needParentalIV, no longer sees it as agreed.
                    item.isAgree = 2

                    // The Korean context is used only to build the "(Required)"/"(Optional)"
                    // markers. Other countries get an empty title, so the language here does not
                    // matter for them.
                    createObservableTermsItem(
                        NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.KO_KR),
                        country,
                        item
                    ).apply {
                        termsItemClickListener = this@NUITermsAgreementViewModel
                        addCheckedChangeListener(this@NUITermsAgreementViewModel, NUIOnCheckedChangeListener.Priority.LOW)
                    }
                }.also { list ->
                    if (hasParentID) {
                        // Parents are looked up only among the displayed items. A child whose
                        // parent was filtered out gets no parent listener.
                        val map = list.associateBy { it.id }
                        list.forEach { item ->
                            if (item.parentTermsID > 0) {
                                map[item.parentTermsID]?.let {
                                    // Each parent notifies its child items at HIGH priority, while
                                    // the view-model listens on every item at LOW priority.
                                    it.addCheckedChangeListener(item, NUIOnCheckedChangeListener.Priority.HIGH)
                                }
                            }
                        }
                    }
                }
            }

            ToyLog.dd("displayList:$items")
            listOfRequiringConsent.value = items
            // This must run after listOfRequiringConsent is set, because validate reads the list
            // from that field.
            didAgreeAllRequiringTerms.value = validate(true)

            val localizedContext = NUILocaleManager.localizedContext(applicationContext)
            initHeaderDescription(localizedContext, items)
            setupInitialUIState(localizedContext, authenticationEnvironment, items)
        }
    }

    private fun setupInitialUIState(
        localizedContext:Context,
        authenticationEnvironment: NXPAuthenticationEnvironment,
        uiTermsList: List<NUIObservableTermsItem>,
    ) {
        // In Arena, parental-IV terms keep the terms view hidden until the user answers the
        // dialog. True issues a web token, and false reports UserCancel.
        if (authenticationEnvironment == NXPAuthenticationEnvironment.ARENA && isContainsParentalIVTerms(uiTermsList)) {
            termsViewVisible.value = false
            parentalIVConfirmDialogEvent.value = object : ViewModelEvent<Boolean> {
                override fun onResult(result: Boolean) {
                    if (result) {
                        issueWebToken()
                    } else {
                        error.value =
                            NUIError(
                                AuthErrorCode.UserCancel.value,
                                localizedContext.getString(R.string.npres_logincancel)
                            )
                    }
                }
            }
        } else {
            // Observers are told even when the value was already true.
            termsViewVisible.value = true
        }
    }

    private fun initHeaderDescription(localizedContext:Context, uiTermsList: List<NUIObservableTermsItem>) {
        val headerDescriptions = mutableListOf(
            localizedContext.getString(R.string.npres_terms_description_text)
        )

        // The parental-IV description is added after the general one, so it always comes second.
        if (isContainsParentalIVTerms(uiTermsList)) {
            headerDescriptions.add(
                localizedContext.getString(R.string.npres_terms_description_text_for_parental_iv)
            )
        }

        headerDescriptionList.value = headerDescriptions
    }

    /**
     * A null types list counts as containing no parental-IV type.
     */
    private fun isContainsParentalIVTerms(uiTermsList: List<NUIObservableTermsItem>) = uiTermsList.any {
        (it.types ?: emptyList()).contains("parentaliv")
    }

    private fun issueWebToken() {
        isInProgress.value = true
        NXPAuth.issueWebToken(object: NXPAuth.EncryptForIdentityVerificationCallback {
            override fun onComplete(state: String, webToken: String) {
                isInProgress.value = false
                iivRequestParameter.value = Pair(webToken,state)
            }

            override fun onFailure(error: NXPError) {
                isInProgress.value = false
                this@NUITermsAgreementViewModel.error.value =
                    NUIError(
                        error.errorCode,
                        error.errorText.orEmpty(),
                        error.errorDetail.orEmpty()
                    )
            }
        })
    }

    private fun createObservableTermsItem(krLocaleContext:Context, country: NXPLocale.COUNTRY, terms: NXToyTerm): NUIObservableTermsItem {
        val title = when (country) {
            NXPLocale.COUNTRY.Korea -> {
                if (terms.optional == 0) {
                    "(${krLocaleContext.getString(R.string.npterms_required)})"
                } else {
                    "(${krLocaleContext.getString(R.string.npterms_optional)})"
                }
            }
            else -> {
                ""
            }
        }

        // Child terms start checked only if their parent terms were already agreed
        val checked = if (terms.pTermsID > 0) {
            // A parent ID with no entry in the full sign-up list makes the child start unchecked.
            signupTermsMap[terms.pTermsID]?.isAgree == 1
        } else {
            true
        }

        return NUIObservableTermsItem(terms, checked, title)
    }

    override fun onCheckedChanged(item: NUIObservableTermsItem, isChecked: Boolean) {
        // Recalculate whether the user agreed to all requiring items whenever check status changes
        didAgreeAllRequiringTerms.value = validate(true)
    }

    /**
     * Maps a single term-page URL click event from the view layer.
     * Setting the same URL again is told to the observers again.
     */
    override fun onClickSpannableText(link: String) {
        ToyLog.dd("onClickSpannableText:$link")
        // Setting the same link again tells the observers again, so a second click opens it again.
        clickedLinkUrl.value = link
    }

    /**
     * Publishes the clicked terms ID to the view layer, forcing a change
     * notification when the same ID is clicked again.
     */
    override fun onClickTerms(termsID: Int) {
        ToyLog.dd("onClickTerms:$termsID")
        clickedTermsID.value = termsID
    }

    /**
     * Validates whether every requiring-consent item is checked.
     *
     * @param onlyRequiredTerms If true, only checks non-optional terms items.
     */
    fun validate(onlyRequiredTerms: Boolean): Boolean {
        var listOfConsent = listOfRequiringConsent.value ?: emptyList()
        if (onlyRequiredTerms) {
            // optional == 0 marks a required term.
            listOfConsent = listOfConsent.filter { it.optional == 0 }
        }

        listOfConsent.forEach {
            if (!it.checked) {
                return false
            }
        }

        // An empty or unset list validates as true.
        return true
    }

    /**
     * Submits the agreement, issuing a web token first when parental identity verification is needed.
     */
    fun agree(iivKey: String? = null) {
        CoroutineScope(Dispatchers.Main).launch {
            var key = iivKey

            // An explicitly passed key wins. The stored code is used only when none is given, and
            // it is consumed once.
            if (key == null && pendingIdentityVerificationCode != null) {
                // Use the code stored while the terms view was hidden
                key = pendingIdentityVerificationCode
                pendingIdentityVerificationCode = null
            }

            // With no usable key and an agreed parental-IV term, a token is issued instead of
            // submitting. The caller must come back through setIIVKey or agree with a key.
            if (needParentalIV(key)) {
                issueWebToken()
            } else {
                requestAgreement(ticket, key)
            }
        }
    }

    private fun needParentalIV(iivKey:String?): Boolean {
        // A blank key counts as no key.
        if (iivKey != null && iivKey.isNotBlank()) {
            return false
        }

        // This scans the full sign-up list, not only the displayed items, for parental-IV terms
        // marked agreed (isAgree == 1).
        signUpTermsList.forEach {
            val type = it.type ?: emptyList()
            if (type.contains("parentaliv") && it.isAgree == 1) {
                return true
            }
        }

        return false
    }

    fun setIIVKey(iivKey: String) {
        // While the view is hidden, the key is stored and the view is shown. Submission waits for
        // a later agree() call, which picks up the stored code.
        if (termsViewVisible.value == true) {
            agree(iivKey)
        } else {
            // Keep the code until the terms view becomes visible
            pendingIdentityVerificationCode = iivKey
            termsViewVisible.value = true
        }
    }

    fun agreeWithoutTokenUpdate() {
        CoroutineScope(Dispatchers.Main).launch {
            isInProgress.value = true
            // This submits the whole sign-up list, not only the displayed items. On success the
            // token half of the result is null.
            NXPTermsManager.getInstance().agreeTermsWithoutUpdateToyToken(signUpTermsList,
                object : NUILegacyListener {
                    override fun onResult(result: NXToyResult) {
                        isInProgress.value = false

                        if (result.errorCode == AuthErrorCode.Success.value) {
                            agreementResult.value =
                                Pair(
                                    signUpTermsList,
                                    null
                                )
                        } else {
                            error.value =
                                NUIError(
                                    result.errorCode,
                                    result.errorText,
                                    result.errorDetail
                                )
                        }
                    }
                })
        }
    }

    private fun requestAgreement(ticket: String?, iivKey: String?) {
        isInProgress.value = true
        // ticket is null unless setTicket was called first.
        NXPTermsManager.getInstance().agree(signUpTermsList, ticket, iivKey) { result ->
            isInProgress.value = false
            if (result.errorCode == AuthErrorCode.Success.value) {
                val npToken = result.result.npToken

                agreementResult.value = Pair(signUpTermsList, npToken)
            } else {
                // On failure the error is published instead of agreementResult. The callback
                // clears isInProgress in both cases.
                error.value = NUIError(result.errorCode, result.errorText, result.errorDetail)
            }
        }
    }

    fun setTicket(ticket:String) {
        this.ticket = ticket
    }

    companion object {
        /**
         * Sign-in shows only terms with isAgree == 0.
         */
        val FILTER_FOR_SIGN_IN: (NXToyTerm) -> Boolean = { it.isAgree == 0 }
        /**
         * Policy shows every term not yet agreed, including isAgree values other than 0, such as
         * the 2 written during initialize.
         */
        val FILTER_FOR_POLICY: (NXToyTerm) -> Boolean = { it.isAgree != 1 }
    }
}
