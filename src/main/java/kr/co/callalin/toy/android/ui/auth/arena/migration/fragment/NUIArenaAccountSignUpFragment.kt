/*
 * Drives an account sign-up screen that takes an email and password, hashes the password with
 * SHA-512 and asks NUIArenaSignUpViewModel to create or get the account. Every result comes back
 * through one shared property callback, which shows progress, routes an email-verification error
 * to a verification screen, links a reported pending user to the previous guid and member ID from
 * the arguments, and opens a completion screen once migration finishes. Build the fragment with
 * newInstance, because that is the only place currentUser is set. Callbacks are registered in
 * onViewCreated and removed in onDestroyView, and all view access goes through the nullable
 * binding.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.fragment

import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXByteUtil
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.extensions.toCharArray
import com.callalin.npaccount.databinding.NuiArenaAccountSignUpViewBinding
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.getAttributeData
import java.util.Arrays
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIMigrationNoticeInfo
import kr.co.callalin.toy.android.ui.auth.arena.migration.setErrorMessage
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaSignUpViewModel
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIPendingSignUpUser

class NUIArenaAccountSignUpFragment : NUIFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so callbacks that arrive after the view is
     * gone find null and do nothing.
     */
    private var binding: NuiArenaAccountSignUpViewBinding? = null

    /**
     * Assigned only in newInstance and read only when migration completes, where it supplies the
     * email and provider code for the completion screen.
     */
    private lateinit var currentUser: NUIMigrationNoticeInfo.NUICurrentUser

    /**
     * Overwritten on each create click; the verification screen, the user-info fetch and the
     * completion screen all reuse it, with an empty string standing in for null.
     */
    var emailCache: String? = null
    /**
     * Holds the SHA-512 result of the last create click for a retry after email verification; it
     * is cleared as soon as a pending sign-up user is reported.
     */
    var encryptedPasswordCache: String? = null

    private val signUpViewModel = NUIArenaSignUpViewModel()

    private val clickHandler = ClickHandler()

    /**
     * Runs clickAction first so the URI is already in the widget's tag, then passes the widget to
     * the shared clickHandler, whose non-button branch reads that tag to open the page.
     */
    private fun createClickableSpan(clickAction: (view: View) -> Unit): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickAction(widget)
                clickHandler.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
                // Draws link text underlined, in the theme's toyColorOnSurface colour, instead of
                // the default link style.
                ds.color = getAttributeData(activity, R.attr.toyColorOnSurface)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The local val shadows the field; the field is assigned in also so that later lifecycle
        // methods and callbacks can reach the view.
        val binding = DataBindingUtil.inflate<NuiArenaAccountSignUpViewBinding>(
            inflater, com.callalin.npaccount.R.layout.nui_arena_account_sign_up_view, container, false
        ).also {
            this.binding = it
        }

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The view model is a field that outlives the view, so detaching the observer stops
        // progress, navigation and error handling from running while no view exists.
        binding = null

        signUpViewModel.apply {
            isLoading.removeOnPropertyChangedCallback(propertyChangeObserver)
            error.removeOnPropertyChangedCallback(propertyChangeObserver)
            pendingSignUpUser.removeOnPropertyChangedCallback(propertyChangeObserver)
            didCompleteMigration.removeOnPropertyChangedCallback(propertyChangeObserver)
            arenaAccountLinkedGuid.removeOnPropertyChangedCallback(propertyChangeObserver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If onCreateView produced no binding, the observers are never attached and the screen is
        // not set up.
        binding?.let { binding ->
            signUpViewModel.apply {
                isLoading.addOnPropertyChangedCallback(propertyChangeObserver)
                error.addOnPropertyChangedCallback(propertyChangeObserver)
                pendingSignUpUser.addOnPropertyChangedCallback(propertyChangeObserver)
                didCompleteMigration.addOnPropertyChangedCallback(propertyChangeObserver)
                arenaAccountLinkedGuid.addOnPropertyChangedCallback(propertyChangeObserver)
            }

            // Hands the view model to the layout so its data-binding expressions can read its
            // state.
            binding.viewModel = signUpViewModel

            val localeManager = NXToyLocaleManager.getInstance(applicationContext)
            binding.titleTextView.text =
                localeManager.getString(R.string.npres_account_creation_text)
            binding.subTitleTextView.text =
                localeManager.getString(R.string.npres_nexon_account_creation_label_text)

            // Email
            binding.emailComponent.inputEditText.apply {
                hint = localeManager.getString(R.string.npres_auth_arena_email_hint)
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                imeOptions =
                    EditorInfo.IME_FLAG_FORCE_ASCII or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT

                // Gives the email field focus when the screen opens.
                requestFocus()
            }

            // Password
            binding.passwordComponent.inputEditText.apply {
                hint = localeManager.getString(R.string.npres_auth_arena_signup_password_hint)
                // The password variation masks the typed characters, and IME_ACTION_DONE on this
                // field ends input, whereas the email field moves on with NEXT.
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                imeOptions =
                    EditorInfo.IME_FLAG_FORCE_ASCII or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE
            }

            // Create button
            binding.createBtn.apply {
                setOnClickListener(clickHandler)
                text = localeManager.getString(R.string.npres_create_account_and_play_button_text)
            }

            // Terms of use / Privacy policy link
            binding.termsNoticeTextView.movementMethod = LinkMovementMethod.getInstance()
            // The link movement method set just above lets the spans receive taps. Each span
            // covers the first occurrence of its localized link text: for a full text of "Agree to
            // Terms and Privacy" with the link text "Terms", start is 9 and end is 14.
            binding.termsNoticeTextView.text = run {
                val spannableString = SpannableString(
                    localeManager.getString(R.string.npres_auth_arena_terms_privacy_policy_text)
                )

                val termsOfUse = localeManager.getString(R.string.npres_auth_arena_terms_of_use_link)
                spannableString.apply {
                    var start = indexOf(termsOfUse)
                    var end = start + termsOfUse.length
                    setSpan(
                        createClickableSpan { it.tag = Uri.parse(NXPArenaUtil.getTermURL()) },
                        start,
                        end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    val privacyPolicy =
                        localeManager.getString(R.string.npres_auth_arena_privacy_policy_link)
                    start = indexOf(privacyPolicy)
                    end = start + privacyPolicy.length
                    setSpan(
                        createClickableSpan { it.tag = Uri.parse(NXPArenaUtil.getPolicyURL()) },
                        start,
                        end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }

    /**
     * Opens the URL without a title bar through NXBoardManager, using the hosting activity.
     */
    fun showWeb(urlString: String) {
        NXPWebInfo(urlString).apply {
            setTitleBar(false)
        }.let {
            NXBoardManager.getInstance().showWeb(activity, it, true, null)
        }
    }

    /**
     * One callback serves all five observables and picks a branch by identity comparison with each
     * view-model field, so each field needs its own branch here.
     */
    private val propertyChangeObserver: Observable.OnPropertyChangedCallback =
        object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                if (sender === signUpViewModel.isLoading) {
                    // With no progress controller, loading changes are ignored.
                    progressController?.run {
                        val isLoading = (sender as ObservableBoolean).get()

                        if (isLoading) {
                            showProgress()
                        } else {
                            hideProgress()
                        }
                    }
                } else if (sender === signUpViewModel.error) {
                    val error = (sender as ObservableField<NUIError>).get() ?: return
                    // Only the email-verification code gets handling here; any other error falls
                    // through without action from this observer.
                    if (error.code == AuthErrorCode.ArenaAuthNeedEmailVerification.value) {
                        ToyLog.dd("move to NUIArenaAccountEmailVerificationFragment: $this")

                        // The lambda passed in returns to this screen, then retries by fetching
                        // user info with the cached email and hash plus both device UUIDs.
                        navigationController?.navigate(NUIArenaAccountEmailVerificationFragment.newInstance(
                            emailCache
                                ?: ""
                        ) {
                            navigationController?.back()

                            val preferenceController = NXToyCommonPreferenceController.getInstance()
                            ToyLog.dd("fetchUserInfo, emailLength:${emailCache?.length}, encryptedPWLength:${encryptedPasswordCache?.length}}")

                            // fetch user info
                            signUpViewModel.fetchUserInfo(
                                emailCache
                                    ?: "",
                                encryptedPasswordCache ?: "",
                                preferenceController.getUUID(),
                                preferenceController.getUUID2()
                            )
                        })
                        return
                    }
                } else if (sender === signUpViewModel.pendingSignUpUser) {
                    // A null value is ignored. Otherwise the hash is dropped and the new member ID
                    // is linked to prevGuid and prevMemberID, each defaulting to an empty string
                    // when absent.
                    val user = (sender as ObservableField<NUIPendingSignUpUser>).get() ?: return

                    encryptedPasswordCache = null

                    signUpViewModel.linkAccount(
                        user.memberID,
                        arguments.getString("prevGuid") ?: "",
                        arguments.getString("prevMemberID") ?: ""
                    )
                } else if (sender === signUpViewModel.didCompleteMigration) {
                    // Only a true value navigates, so resetting the flag to false does nothing.
                    if ((sender as ObservableBoolean).get()) {
                        navigationController?.run {
                            val prevEmail = emailCache ?: ""
                            // Passes the cached email, currentUser.email and
                            // currentUser.providerCode to the completion screen in that order.
                            val prevProvider = currentUser.email

                            navigate(
                                NUIArenaAccountMigrationCompletionFragment.newInstance(
                                    prevEmail,
                                    prevProvider,
                                    currentUser.providerCode
                                )
                            )
                        }
                    }
                } else if (sender === signUpViewModel.arenaAccountLinkedGuid) {
                    // Any non-null linked guid is treated as a failure to link, and the localized
                    // cannot-link message is shown in errorTextView.
                    if ((sender as ObservableField<*>).get() == null) return

                    binding?.run {
                        val localizedStringId =
                            NXToyLocaleManager.getInstance(applicationContext).getString(
                                R.string.npres_auth_arena_account_can_not_link_error_message
                            )
                        setErrorMessage(errorTextView, localizedStringId)
                    }
                }
            }
        }

    /**
     * Handles both the create button and the two policy links; anything other than createBtn is
     * treated as a link carrying a Uri tag.
     */
    private inner class ClickHandler : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            if (view.id == com.callalin.npaccount.R.id.createBtn) {
                binding?.run {
                    // Email
                    val email = emailComponent.inputEditText.text.toString().also {
                        emailCache = it
                    }

                    // Password
                    val charArray = passwordComponent.inputEditText.text.toCharArray()
                    passwordComponent.inputEditText.text.clear()

                    // Encrypted password using SHA-512
                    val encryptedPassword = NXByteUtil.charArrayToBytes(charArray).let {
                        val encryptedPassword = NXCrypto.sha512(it)
                        // Zeroes the byte copy of the password once the hash has been computed
                        // from it.
                        Arrays.fill(it, 0.toByte())
                        encryptedPassword
                    }.also {
                        encryptedPasswordCache = it
                    }

                    NXToyCommonPreferenceController.getInstance().apply {
                        // Sends the email, the hash, both device UUIDs and the stored locale; the
                        // outcome comes back through the observables watched by
                        // propertyChangeObserver.
                        signUpViewModel.createOrGet(
                            email,
                            encryptedPassword,
                            getUUID(), getUUID2(), locale
                        )
                    }
                }
            } else {
                // A view whose tag is not a Uri is ignored.
                val uri = view.tag as? Uri ?: return
                showWeb(uri.toString())
            }
        }
    }

    companion object {
        /**
         * prevGuid and prevMemberID go into the arguments Bundle, where the pending-user branch
         * reads them for linkAccount, while currentUser is assigned straight to the instance.
         */
        fun newInstance(
            prevGuid: String,
            prevMemberID: String,
            currentUser: NUIMigrationNoticeInfo.NUICurrentUser
        ): NUIArenaAccountSignUpFragment {
            return NUIArenaAccountSignUpFragment().apply {
                arguments = Bundle().apply {
                    putString("prevGuid", prevGuid)
                    putString("prevMemberID", prevMemberID)
                }

                this.currentUser = currentUser
            }
        }
    }
}
