/*
 * Shows the terms a user must consent to before sign-in, lets them agree, and reports the outcome
 * once through Callback. newInstance builds the dialog with its terms list and cancel behaviour.
 * onViewCreated hands that list to NUITermsAgreementViewModel and registers one observer per
 * view-model field. The view model's LiveData then drives the lists, the buttons, progress,
 * guardian verification, web links, errors and the final result. Both exits clear the callback and
 * dismiss the dialog, and the observers are removed in onDestroyView so the longer-lived view
 * model stops touching the view.
 */
package com.callalin.platform.ui.auth.terms.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core.util.NXToastUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.iiv.NUIInsignIdentityVerification
import com.callalin.platform.ui.auth.terms.view.adapter.NUISimpleListHeaderAdapter
import com.callalin.platform.ui.auth.terms.view.adapter.NUITermsAdapter
import com.callalin.platform.ui.auth.terms.viewmodel.NUIObservableTermsItem
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsAgreementViewModel
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiRichContentTermsAgreementViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebInfo

internal class NUIRichContentTermsAgreementDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    companion object {

        /**
         * Bundle keys for the ticket and for whether cancelling asks for confirmation first.
         */
        private const val KEY_TICKET = "nxpTicketKey"
        private const val KEY_ALERT_WHEN_CANCEL = "nxpAlertWhenCancel"

        const val TAG = "NUIRichContentTermsAgreementDialog"

        /**
         * Puts the theme, the cancel-alert flag and the ticket into the arguments, and assigns the
         * terms list straight to the new instance's field.
         */
        @JvmStatic
        fun newInstance(
            activity: Activity,
            termsList: List<NXToyTerm>,
            alertWhenCancel: Boolean,
            ticket: String?
        ): NUIRichContentTermsAgreementDialog {
            return NUIRichContentTermsAgreementDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                    putBoolean(KEY_ALERT_WHEN_CANCEL, alertWhenCancel)
                    putString(KEY_TICKET, ticket ?: "")
                }
                this.termsList = termsList
            }
        }

    }

    /**
     * At most one of these is called per dialog, because both dispatch methods set callback to
     * null right after calling it.
     */
    interface Callback {
        fun onComplete(agreedTermsList: List<NXToyTerm>, accessToken: String?)
        fun onFailure(error: NUIError)
    }

    /**
     * All user-facing strings come from this context, so the text follows NUILocaleManager's
     * locale.
     */
    private val localizedContext: Context by lazy {
        NUILocaleManager.localizedContext(applicationContext)
    }

    /**
     * Non-null only between createView and onDestroyView; observers reach it through binding?.run,
     * so events outside that window do not touch views.
     */
    private var binding: NuiRichContentTermsAgreementViewBinding? = null
    var callback: Callback? = null

    private var alertWhenCancel = false
    private var termsList: List<NXToyTerm> = listOf()

    /**
     * Created with the dialog rather than the view, so it survives view recreation and is cleared
     * only in onDestroy.
     */
    private val termsViewModel: NUITermsAgreementViewModel = NUITermsAgreementViewModel()
    private val simpleHeaderAdapter = NUISimpleListHeaderAdapter()
    private val termsAdapter = NUITermsAdapter()

    /**
     * Built once and reused; createView moves it into each new root view, full size and hidden
     * until showProgress runs.
     */
    override val progressView: NUIProgressBar by lazy {
        val progressBar = NUIProgressBar(activity)
        progressBar.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        progressBar.visibility = View.GONE
        progressBar
    }

    /**
     * Uses the user-cancelled error code with the same localized text for both message fields;
     * back press and the cancel confirmation both report it.
     */
    private val cancelError: NUIError by lazy {
        val cancelMessage = localizedContext.getString(R.string.npres_logincancel)
        NUIError(
            NXToyErrorCode.LOGIN_USER_CANCELED.code,
            cancelMessage,
            cancelMessage
        )
    }

    /**
     * A View can have only one parent, so the shared progress bar is detached from any earlier
     * root before being added to this one.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = NuiRichContentTermsAgreementViewBinding.inflate(inflater, container, false)
        val rootView = binding!!.root
        (progressView.parent as? ViewGroup)?.removeView(progressView)
        (rootView as? ViewGroup)?.addView(progressView)
        return rootView
    }

    /**
     * Back is ignored while progress is showing; otherwise it either asks for confirmation or
     * fails straight away with cancelError.
     */
    override fun onBackPressed() {
        if (isShowingProgress()) {
            return
        }

        if (alertWhenCancel) {
            showCancelConfirmAlert()
            return
        }

        dispatchFailureResult(cancelError)
    }

    /**
     * Clears the view model before the base class finishes destroying the dialog.
     */
    override fun onDestroy() {
        termsViewModel.onCleared()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // This must mirror the registrations in onViewCreated. Otherwise the view model, which
        // lives until onDestroy, would keep calling the observers after the binding is gone.
        observeViewModel(false)
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        alertWhenCancel = arguments.getBoolean(KEY_ALERT_WHEN_CANCEL, false)
        binding?.run {
            with(termsViewModel) {
                // Observers are registered before initialize, so values that initialize sets reach
                // the adapters and buttons. The terms layout stays hidden until termsViewVisible
                // emits true.
                observeViewModel(true)

                termsVisibleLayout.visibility = View.GONE
                // The same list is passed both as the sign-up terms and as the subset needing
                // consent, filtered for sign-in.
                initialize(
                    applicationContext = applicationContext,
                    authenticationEnvironment = NXPService.authenticationEnvironment,
                    country = NUILocaleManager.country,
                    signUpTermsList = this@NUIRichContentTermsAgreementDialog.termsList,
                    subListOfRequiringConsent = this@NUIRichContentTermsAgreementDialog.termsList,
                    termsFilter = NUITermsAgreementViewModel.FILTER_FOR_SIGN_IN
                )

                // Exposes the view model to the layout's data-binding expressions.
                binding?.viewModel = this
            }

            headerView.setCommonTitleBarInfo(
                NUICommonTitleBarInfo(
                    title = localizedContext.getString(R.string.npterms_terms_header),
                    onCloseListener = clickHandler
                )
            )
            // No close button: leaving goes through back, which may ask first.
            headerView.closeBtn.visibility = View.INVISIBLE

            // The header list sits right above the terms list (the library here has no ConcatAdapter).
            headerRecyclerView.run {
                // Both lists scroll vertically, each with its own layout manager.
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                adapter = simpleHeaderAdapter
            }
            termsRecyclerView.run {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                adapter = termsAdapter
            }

            // The start button agrees to whatever is checked; its enabled state follows
            // didAgreeAllRequiringTerms.
            outlinedButton.run {
                text = localizedContext.getString(R.string.npterms_start_btn)
                setOnClickListener(clickHandler)
            }

            filledButton.run {
                text = localizedContext.getString(R.string.npterms_agree_all_and_start_btn)
                setOnClickListener(clickHandler)
                // Text auto-sizes from 3 to 14 sp in 1 sp steps; if the call throws, the failure
                // is logged and the button keeps its fixed text size.
                runCatching {
                    setAutoSizeTextTypeUniformWithConfiguration(3, 14, 1, TypedValue.COMPLEX_UNIT_SP)
                }.onFailure {
                    ToyLog.e(Policy.TERMS, "setAutoSizeTextTypeUniformWithConfiguration failed. error:${it.message}")
                }
            }
        }
    }

    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {

            when (view.id) {
                // The close button is hidden, but a click still goes through the same back-press
                // rules.
                R.id.closeBtn -> onBackPressed()

                R.id.outlinedButton -> {
                    // Interaction is turned off before agreeing and turned back on when
                    // isInProgress becomes false.
                    setUserInteractionEnabled(false)
                    termsViewModel.agree()
                }

                R.id.filledButton -> {
                    // If the consent list has no value yet, the click does nothing.
                    termsViewModel.listOfRequiringConsent.value?.let { viewModelItems ->
                        viewModelItems.forEach { item ->
                            item.checked = true
                        }

                        // The aggregate flag is read right after every item is checked; if it is
                        // still not true, the user gets a toast and nothing is sent.
                        if (termsViewModel.didAgreeAllRequiringTerms.value == true) {
                            setUserInteractionEnabled(false)
                            termsViewModel.agree()
                        } else {
                            showToast(localizedContext.getString(R.string.need_terms_agree))
                        }
                    }
                }
            }
        }
    }

    /**
     * One observer a view-model field, each registered in onViewCreated and removed in onDestroyView.
     */
    private val propertyChangeObservers: List<Pair<LiveData<*>, Observer<*>>> by lazy {
        // Built lazily once, so registration and removal use the same observer instances;
        // removeObserver only removes the instance that was registered.
        listOf(
            termsViewModel.didAgreeAllRequiringTerms to Observer<Boolean> { agreed ->
                binding?.run {
                    outlinedButton.isEnabled = agreed
                }
            },
            termsViewModel.headerDescriptionList to Observer<List<String>?> { descriptions ->
                simpleHeaderAdapter.submitList(descriptions ?: emptyList())
            },
            termsViewModel.listOfRequiringConsent to Observer<List<NUIObservableTermsItem>?> { items ->
                termsAdapter.submitList(items ?: emptyList())
            },
            termsViewModel.iivRequestParameter to Observer<Pair<String, String>?> { parameter ->
                parameter?.run {
                    // The pair's first value is the web token and the second is the state, in the
                    // order verifyParentalIdentity takes them.
                    verifyParentalIdentity(first, second)
                }
            },
            termsViewModel.termsViewVisible to Observer<Boolean> { visible ->
                binding?.run {
                    if (visible) {
                        termsVisibleLayout.visibility = View.VISIBLE
                    } else {
                        termsVisibleLayout.visibility = View.GONE
                    }
                }
            },
            termsViewModel.parentalIVConfirmDialogEvent to Observer<NUITermsAgreementViewModel.ViewModelEvent<Boolean>?> { event ->
                event?.run {
                    // The guardian prompt reports its answer through onResult; confirming sends
                    // true, while the negative button and cancelling both send false.
                    NUIAlertDialog(activity).apply {
                        setMessage(localizedContext.getString(R.string.npres_guardian_verification_alert_message))
                        setPositiveButton(localizedContext.getString(R.string.confirm)) {
                            onResult(true)
                        }
                        setNegativeButton(localizedContext.getString(R.string.npres_cancel)) {
                            onResult(false)
                        }
                        setOnCancelListener {
                            onResult(false)
                        }
                        show()
                    }
                }
            },
            termsViewModel.isInProgress to Observer<Boolean> { inProgress ->
                if (inProgress) {
                    // This pairs with the click handler: when progress ends, the progress bar is
                    // hidden and interaction is turned back on.
                    showProgress()
                } else {
                    hideProgress()
                    setUserInteractionEnabled(true)
                }
            },
            termsViewModel.error to Observer<NUIError?> { error ->
                error?.run {
                    // Network errors only show a toast and leave the dialog open for another try;
                    // any other error ends the dialog with a failure.
                    if (NXPNetworkUtil.isNetworkError(code)) {
                        showToast(localizedContext.getString(R.string.npres_check_network))
                    } else {
                        dispatchFailureResult(this)
                    }
                }
            },
            termsViewModel.agreementResult to Observer<Pair<List<NXToyTerm>, String?>?> { result ->
                result?.run {
                    // The pair carries the agreed terms and an access token, which may be null.
                    dispatchSuccessResult(first, second)
                }
            },
            termsViewModel.clickedLinkUrl to Observer<String?> { url ->
                url?.run {
                    showWeb(this)
                }
            },
        )
    }

    /**
     * The casts are consistent because each pair was built with an observer of its LiveData's own
     * value type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun observeViewModel(observe: Boolean) {
        propertyChangeObservers.forEach { (data, observer) ->
            if (observe) {
                (data as LiveData<Any?>).observeForever(observer as Observer<Any?>)
            } else {
                (data as LiveData<Any?>).removeObserver(observer as Observer<Any?>)
            }
        }
    }

    /**
     * Clearing the callback before dismissing means any later error or result finds no callback to
     * call.
     */
    private fun dispatchFailureResult(error: NUIError) {
        callback?.onFailure(error)
        callback = null
        dismiss()
    }

    private fun dispatchSuccessResult(termsList: List<NXToyTerm>, accessToken: String?) {
        callback?.onComplete(termsList, accessToken)
        callback = null
        dismiss()
    }

    /**
     * Only toggles the enabled flag on the terms container; the view model is not affected.
     */
    private fun setUserInteractionEnabled(isEnabled: Boolean) {
        binding?.run {
            termsVisibleLayout.isEnabled = isEnabled
        }
    }

    /**
     * Confirming fails with cancelError and closes the dialog; the negative button has no
     * listener, so only the alert closes and the terms stay open.
     */
    private fun showCancelConfirmAlert() {
        NUIAlertDialog(activity).apply {
            setMessage(localizedContext.getString(R.string.npres_term_cancel_confirm_msg))
            setPositiveButton(localizedContext.getString(R.string.confirm), object : NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    dispatchFailureResult(cancelError)
                }
            })
            setNegativeButton(localizedContext.getString(R.string.npres_cancel), null)
            show()
        }
    }

    /**
     * Shows long toasts unless a duration is passed; it uses the application context rather than
     * the localized one.
     */
    private fun showToast(message : String, duration : Int = Toast.LENGTH_LONG) {
        NXToastUtil.show(applicationContext, message, duration)
    }

    /**
     * Opens the clicked terms link in the platform web view over the current activity.
     */
    private fun showWeb(urlString: String) {
        NUIWeb.showWeb(activity, NUIWebInfo(urlString, false), true, null)
    }

    /**
     * On success the verification key goes back to the view model to continue agreeing; on failure
     * the reported error ends the dialog, and the non-null assertion throws if that error is null.
     */
    private fun verifyParentalIdentity(webToken: String, state: String) {
        NUIInsignIdentityVerification().showPage(
            activity,
            NUIInsignIdentityVerification.Target.PARENT,
            state,
            webToken,
            { iivKey ->
                termsViewModel.setIIVKey(iivKey)
            },
            {
                dispatchFailureResult(it!!)
            }
        )
    }
}
