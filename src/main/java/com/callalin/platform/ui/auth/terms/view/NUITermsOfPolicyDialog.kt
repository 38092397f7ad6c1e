/*
 * Shows a terms-of-policy agreement dialog and reports the user's choice through Callback. The
 * dialog passes the two term lists given to newInstance to NUITermsAgreementViewModel and shows
 * the resulting rows. It then reacts only through LiveData observers, which are registered in
 * onViewCreated and removed in onDestroyView. Disagree or back reports a cancel error. Agree asks
 * the view model to validate and submit; the result or error comes back through the observers, and
 * either outcome ends in one callback call followed by dismiss.
 */
package com.callalin.platform.ui.auth.terms.view

import android.app.Activity
import android.os.Bundle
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
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.view.adapter.NUISimpleListHeaderAdapter
import com.callalin.platform.ui.auth.terms.view.adapter.NUITermsAdapter
import com.callalin.platform.ui.auth.terms.viewmodel.NUIObservableTermsItem
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsAgreementViewModel
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiRichContentTermsAgreementViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebInfo

class NUITermsOfPolicyDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {
    /**
     * Cleared after the first dispatch, so later results or errors reach no one; the dialog is
     * still dismissed.
     */
    var callback: Callback? = null

    private var binding: NuiRichContentTermsAgreementViewBinding? = null

    /**
     * Set only by newInstance, before the dialog is shown, and passed to the view model when the
     * view is created.
     */
    private var signupTermsList: List<NXToyTerm> = emptyList()
    private var termsOfPolicyList: List<NXToyTerm> = emptyList()

    /**
     * Created directly rather than through a ViewModelProvider, so it lives as long as the dialog
     * object and is cleared by hand in onDestroy.
     */
    private val termsViewModel = NUITermsAgreementViewModel()

    private val simpleHeaderAdapter = NUISimpleListHeaderAdapter()
    private val termsAdapter = NUITermsAdapter()

    /**
     * Lazy because applicationContext is only usable once the dialog is attached; the first use is
     * in onViewCreated or a later click.
     */
    private val localizedContext by lazy {
        NUILocaleManager.localizedContext(applicationContext)
    }

    /**
     * One instance is reused across view recreations; createView detaches it from any old parent
     * first, because a View can have only one parent.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            visibility = View.GONE
        }
    }

    /**
     * For example, a disagree tap calls onFailure once with LOGIN_USER_CANCELED and then nulls the
     * callback, so a second tap only repeats dismiss.
     */
    private fun dispatchFailureResult(error: NUIError) {
        callback?.onFailure(error)
        callback = null

        dismiss()
    }

    private fun dispatchSuccessResult(termsList: List<NXToyTerm>) {
        callback?.onComplete(termsList)
        callback = null

        dismiss()
    }

    /**
     * Built once, with the localized cancel text used for both message fields of the error.
     */
    private val cancelError by lazy {
        val message = localizedContext.getString(R.string.npres_logincancel)

        NUIError(NXToyErrorCode.LOGIN_USER_CANCELED.code, message, message)
    }

    /**
     * While the progress view is showing, back is ignored so a pending agreement cannot also be
     * reported as a cancel.
     */
    override fun onBackPressed() {
        if (isShowingProgress()) {
            return
        }

        dispatchFailureResult(cancelError)
    }

    /**
     * onComplete receives the term list from the view model's agreement result; onFailure receives
     * either the cancel error or the view model's error.
     */
    interface Callback {
        fun onComplete(signUpTermsList: List<NXToyTerm>)
        fun onFailure(error: NUIError)
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View {
        // Not attached here; the base class decides where the returned root goes.
        val binding = NuiRichContentTermsAgreementViewBinding.inflate(
            inflater,
            container,
            false,
        )

        this.binding = binding

        val view = binding.root
        (this.progressView.parent as? ViewGroup)?.removeView(this.progressView)
        (view as? ViewGroup)?.addView(this.progressView)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        this.binding = null

        // The observers use observeForever, which has no lifecycle, so without this step they
        // would keep firing into a dialog whose binding is null.
        observeViewModel(false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // No binding means createView did not run for this view, so setup is skipped.
        val binding = this.binding ?: return

        termsViewModel.apply {
            observeViewModel(true)

            // Which terms become rows is decided inside the view model from both lists and the
            // filter constant.
            initialize(
                applicationContext,
                NXPService.authenticationEnvironment,
                NUILocaleManager.country,
                signupTermsList,
                termsOfPolicyList,
                NUITermsAgreementViewModel.FILTER_FOR_POLICY,
            )

            // Gives the layout's data-binding expressions access to the view model.
            binding.viewModel = this
        }

        binding.headerView.commonTitleBarInfo = NUICommonTitleBarInfo(
            localizedContext.getString(R.string.npterms_terms_header),
        )
        // No close button: the disagree button or back leave the dialog.
        binding.headerView.closeBtn.visibility = View.INVISIBLE

        // The header adapter holds the single description string; its list sits right above the
        // terms rows (the library here has no ConcatAdapter).
        binding.headerRecyclerView.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = simpleHeaderAdapter
        }
        binding.termsRecyclerView.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = termsAdapter
        }

        // The header list always has exactly one item.
        simpleHeaderAdapter.submitList(listOf(localizedContext.getString(R.string.npres_terms_description_text)))

        binding.outlinedButton.apply {
            text = localizedContext.getString(R.string.npterms_disagree_btn)
            setOnClickListener(clickHandler)
        }
        binding.filledButton.apply {
            text = localizedContext.getString(R.string.npterms_agree_btn)
            setOnClickListener(clickHandler)
        }
    }

    /**
     * Both buttons share this handler, and it branches on the view id.
     */
    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            when (view.id) {
                R.id.outlinedButton -> {
                    dispatchFailureResult(cancelError)
                }

                R.id.filledButton -> {
                    with(termsViewModel) {
                        // On success, interaction stays disabled until the isInProgress observer
                        // sees false; the outcome arrives through the agreementResult or error
                        // observer, not as a return value.
                        if (validate(false)) {
                            this@NUITermsOfPolicyDialog.setUserInteractionEnabled(false)
                            agreeWithoutTokenUpdate()
                        } else {
                            // Validation failed, so the dialog stays open and only shows a toast.
                            this@NUITermsOfPolicyDialog.showToast(localizedContext.getString(R.string.need_terms_agree))
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Needed because the view model is not managed by a ViewModelStore, so nothing else calls
        // onCleared.
        termsViewModel.onCleared()
    }

    /**
     * One observer a view-model field, each registered in onViewCreated and removed in onDestroyView.
     */
    private val propertyChangeObservers: List<Pair<LiveData<*>, Observer<*>>> by lazy {
        // Lazy, so the same observer instances are used for both registering and removing.
        listOf(
            termsViewModel.listOfRequiringConsent to Observer<List<NUIObservableTermsItem>?> { list ->
                termsAdapter.submitList(list ?: emptyList())
            },
            termsViewModel.isInProgress to Observer<Boolean> { inProgress ->
                if (inProgress) {
                    showProgress()
                } else {
                    hideProgress()
                    setUserInteractionEnabled(true)
                }
            },
            termsViewModel.error to Observer<NUIError?> { error ->
                error?.let { dispatchFailureResult(it) }
            },
            termsViewModel.agreementResult to Observer<Pair<List<NXToyTerm>, String?>?> { result ->
                result?.let { dispatchSuccessResult(it.first) }
            },
            termsViewModel.clickedLinkUrl to Observer<String?> { url ->
                url?.let { this@NUITermsOfPolicyDialog.showWeb(it) }
            },
        )
    }

    /**
     * The list holds wildcard types, so each pair is cast to Any? to call observeForever or
     * removeObserver.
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
     * Changes only the enabled flag of this layout, and does nothing once the binding is cleared.
     */
    private fun setUserInteractionEnabled(enabled: Boolean) {
        binding?.termsVisibleLayout?.apply {
            isEnabled = enabled
        }
    }

    private fun showToast(
        message: String,
        duration: Int = Toast.LENGTH_LONG,
    ) {
        NXToastUtil.show(applicationContext, message, duration)
    }

    private fun showWeb(urlString: String) {
        NUIWeb.showWeb(activity, NUIWebInfo(urlString, false), true, null)
    }

    companion object {
        const val TAG = "NUITermsOfPolicyDialog"

        /**
         * The theme goes into the arguments under the "android:theme" key, while the two lists are
         * assigned straight to fields.
         */
        fun newInstance(activity: Activity, signupTermsList: List<NXToyTerm>, termsOfPolicyList: List<NXToyTerm>): NUITermsOfPolicyDialog = NUITermsOfPolicyDialog().apply {
            val args = Bundle()
            val theme = getToyDefaultTheme(activity)

            args.putInt(
                "android:theme",
                theme,
            )
            arguments = args

            this.signupTermsList = signupTermsList
            this.termsOfPolicyList = termsOfPolicyList
        }
    }
}
