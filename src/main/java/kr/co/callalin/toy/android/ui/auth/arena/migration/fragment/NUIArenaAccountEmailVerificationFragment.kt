/*
 * Shows a code-entry screen that verifies the account email passed in its arguments. Button clicks
 * send the email, the typed code and the stored uuid to the view model. Three observable booleans
 * on the view model then drive the progress indicator, a one-shot completion callback and a
 * resend-success alert. The shared observer is attached in onViewCreated and detached in
 * onDestroyView, so it fires only while a view exists. The completion block is set only by
 * newInstance and is not kept in the arguments, so a fragment built any other way has none.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.toylog.ToyLog
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiArenaAccountEmailVerificationViewBinding
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.common.NUIAlertDialog

import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountEmailVerificationViewModel

internal class NUIArenaAccountEmailVerificationFragment : NUIFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; click handling goes through binding?.let,
     * so a verify click after the view is torn down does nothing.
     */
    private var binding: NuiArenaAccountEmailVerificationViewBinding? = null
    /**
     * Created once per fragment instance rather than per view, so its observable state carries
     * over when the view is destroyed and rebuilt.
     */
    private val verificationViewModel = NUIArenaAccountEmailVerificationViewModel()
    /**
     * Runs at most once: the observer nulls it right after the first successful verification.
     */
    private var completionBlock: (() -> Unit)? = null

    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            // Read again on every click; a missing key becomes an empty string, which is still
            // passed to the view model.
            val accountEmail = arguments.getString("accountEmail") ?: ""

            when (view.id) {
                R.id.verifyBtn -> {
                    binding?.let {
                        // The code is sent exactly as typed, with no trimming or length check.
                        verificationViewModel.verifyCode(
                            accountEmail,
                            it.codeEditText.text.toString(),
                            NXToyCommonPreferenceController.getInstance().uuid
                        )

                        // The field is cleared as soon as the request is issued, before any result
                        // arrives, so a failed attempt also leaves it empty.
                        it.codeEditText.text.clear()
                    }
                }
                R.id.resendBtn -> {
                    val preferenceController = NXToyCommonPreferenceController.getInstance()
                    ToyLog.dd("locale:${preferenceController.locale},  uuid:${preferenceController.uuid} ")
                    verificationViewModel.resendCode(accountEmail, preferenceController.locale, preferenceController.uuid)
                }
                R.id.cancelClickableTextView -> {
                    navigationController?.close(this@NUIArenaAccountEmailVerificationFragment)
                }
            }
        }
    }

    /**
     * One callback serves all three observables and tells them apart by the sender; each cast
     * assumes that branch's observable is an ObservableBoolean.
     */
    private val propertyChangeObserver = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            when (sender) {
                verificationViewModel.isLoading -> {
                    if ((sender as ObservableBoolean).get()) {
                        progressController?.showProgress()
                    } else {
                        progressController?.hideProgress()
                    }
                }
                verificationViewModel.verifyResult -> {
                    if ((sender as ObservableBoolean).get()) {
                        // Reacts only to a change to true; a change back to false is ignored.
                        completionBlock?.invoke()
                        // Nulling here stops a later true value from completing the flow a second
                        // time.
                        completionBlock = null
                    }
                }
                verificationViewModel.didResendCode -> {
                    if ((sender as ObservableBoolean).get()) {
                        // Shown only when the flag turns true, so every successful resend raises a
                        // new alert.
                        val message = NXToyLocaleManager.getInstance(applicationContext).getString(com.callalin.platform.ui.R.string.npres_auth_arena_send_verification_code_success)
                        showAlertMessage(message)
                    }
                }
            }
        }
    }

    /**
     * The optional completion runs whether the user confirms or dismisses the dialog; the resend
     * alert passes none.
     */
    private fun showAlertMessage(message: String, completion: (() -> Unit)? = null) {
        val localeManager = NXToyLocaleManager.getInstance(applicationContext)

        NUIAlertDialog(activity).apply {
            setMessage(message)
            setPositiveButton(localeManager.getString(com.callalin.platform.ui.R.string.confirm)) {
                completion?.invoke()
            }
            setOnCancelListener {
                completion?.invoke()
            }
            show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.nui_arena_account_email_verification_view,
            container,
            false
        )

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Detaching here matches the attach in onViewCreated, so the observer stops touching
        // view-dependent controllers once the view is gone.
        verificationViewModel.isLoading.removeOnPropertyChangedCallback(propertyChangeObserver)
        verificationViewModel.verifyResult.removeOnPropertyChangedCallback(propertyChangeObserver)
        verificationViewModel.didResendCode.removeOnPropertyChangedCallback(propertyChangeObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers and listeners are set up only if inflation produced a binding.
        binding?.let {
            verificationViewModel.isLoading.addOnPropertyChangedCallback(propertyChangeObserver)
            verificationViewModel.verifyResult.addOnPropertyChangedCallback(propertyChangeObserver)
            verificationViewModel.didResendCode.addOnPropertyChangedCallback(propertyChangeObserver)

            // Gives the layout's binding expressions access to the view model's observables.
            it.viewModel = verificationViewModel

            // Localization Process
            val localeManager = NXToyLocaleManager.getInstance(applicationContext)

            it.descriptionTextView.text = localeManager.getString(com.callalin.platform.ui.R.string.npres_auth_arena_reset_password_verify_description)
            it.codeEditText.hint = localeManager.getString(com.callalin.platform.ui.R.string.npres_auth_arena_verify_code_hint)
            it.resendBtn.setOnClickListener(clickHandler)
            it.resendBtn.text = localeManager.getString(com.callalin.platform.ui.R.string.npres_auth_arena_reset_password_resend)
            it.verifyBtn.setOnClickListener(clickHandler)
            it.verifyBtn.text = localeManager.getString(com.callalin.platform.ui.R.string.npres_auth_arena_email_verify)
            it.cancelClickableTextView.setOnClickListener(clickHandler)
            it.cancelClickableTextView.text = localeManager.getString(com.callalin.platform.ui.R.string.npres_auth_arena_cancel)
        }

    }

    companion object {

        /**
         * The email goes into the arguments under the key the click handler reads; the callback is
         * stored directly on the instance.
         */
        fun newInstance(email: String, completionBlock: () -> Unit): NUIArenaAccountEmailVerificationFragment {
            val fragment = NUIArenaAccountEmailVerificationFragment()
            val args = Bundle()
            args.putString("accountEmail", email)
            fragment.arguments = args

            fragment.completionBlock = completionBlock

            return fragment
        }

    }

}
