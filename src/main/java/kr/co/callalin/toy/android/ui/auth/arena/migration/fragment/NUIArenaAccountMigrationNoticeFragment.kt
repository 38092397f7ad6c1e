/*
 * Shows the migration notice that leads to sign-up for a new account. Migration notice info is
 * fetched through the view model using the previous guid, member type, provider code and token
 * from the arguments. While the view exists, the view model's loading flag drives the progress
 * indicator and a non-null error becomes a failure result. The create button opens the sign-up
 * screen, built from the previous guid, member ID and the fetched info's currentUser. The guide
 * link opens the notice URL in a web view. The fetch runs in onViewStateRestored and is skipped
 * once info is present, so rebuilding the view does not fetch again.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

import com.callalin.core.toylog.ToyLog
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiArenaAccountMigrationNoticeViewBinding
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.model.NUIError

import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountMigrationNoticeViewModel

internal class NUIArenaAccountMigrationNoticeFragment : NUIFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    private var binding: NuiArenaAccountMigrationNoticeViewBinding? = null
    /**
     * Lives as long as the fragment, which is what lets the fetched info survive view recreation
     * and skip a refetch.
     */
    private val migrationViewModel = NUIArenaAccountMigrationNoticeViewModel()

    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            when(view.id) {
                R.id.createBtn -> {
                    val arguments = arguments
                    // If the notice info has not loaded yet, the return inside run leaves
                    // onSwallowClick entirely: it logs and does not navigate.
                    val fragment = NUIArenaAccountSignUpFragment.newInstance(
                        arguments.getString("prevGuid") ?: "",
                        arguments.getString("prevMemberID") ?: "",
                        (migrationViewModel.migrationNoticeInfo.get()
                            ?: run {
                                ToyLog.e("migrationNoticeInfo is null")
                                return
                            }).currentUser
                    )
                    navigationController?.navigate(fragment)
                }

                R.id.migrationGuideLinkTextView -> {
                    // A tap before the info loads is ignored without feedback.
                    migrationViewModel.migrationNoticeInfo.get()?.let {
                        showWeb(it.migrationNoticeLinkUrlString)
                    }
                }
            }
        }
    }

    private val propertyChangeObserver = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            when(sender) {

                migrationViewModel.isLoading -> {
                    // With no progress controller, loading changes are ignored.
                    progressController?.let {
                        if ((sender as ObservableBoolean).get()) {
                            it.showProgress()
                        } else {
                            it.hideProgress()
                        }
                    }
                }

                migrationViewModel.error -> {
                    // A null value, for example after the error is cleared, is ignored; each
                    // non-null error dispatches a failure with its code, message and detail.
                    val error = (sender as ObservableField<NUIError>).get() ?: return
                    dispatchFailureResult(error.code, error.message, error.detail)
                }

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.nui_arena_account_migration_notice_view,
            container,
            false
        )

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Mirrors the registrations in onViewCreated so callbacks stop once the view is gone.
        migrationViewModel.isLoading.removeOnPropertyChangedCallback(propertyChangeObserver)
        migrationViewModel.error.removeOnPropertyChangedCallback(propertyChangeObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            migrationViewModel.isLoading.addOnPropertyChangedCallback(propertyChangeObserver)
            migrationViewModel.error.addOnPropertyChangedCallback(propertyChangeObserver)

            it.viewModel = migrationViewModel

            it.createBtn.setOnClickListener(clickHandler)

            it.migrationGuideLinkTextView.setOnClickListener(clickHandler)

            // Localization Process
            val localeManager = NXToyLocaleManager.getInstance(applicationContext)
            it.createBtn.text = localeManager.getString(com.callalin.platform.ui.R.string.npres_auth_arena_account_creation_button_text)
            it.titleTextView.text = localeManager.getString(com.callalin.platform.ui.R.string.npres_auth_arena_account_migration_notice_title_text)

            // The underline spans the whole localized string, from 0 to its length.
            it.migrationGuideLinkTextView.text = SpannableString(localeManager.getString(com.callalin.platform.ui.R.string.npres_auth_arena_account_migration_guide_link_text)).apply {
                setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // The info is already loaded, so there is no second request when the view is rebuilt for
        // the same fragment.
        if (migrationViewModel.migrationNoticeInfo.get() != null) {
            return
        }

        val arguments = arguments

        // Missing strings become empty, and missing ints read as 0 through Bundle.getInt's
        // default.
        migrationViewModel.fetchMigrationNoticeInfo(
            arguments.getString("prevGuid") ?: "",
            arguments.getInt("prevMemberType"),
            arguments.getInt("currentProviderCode"),
            arguments.getString("migrationToken") ?: ""
        )

    }

    fun showWeb(urlString: String) {
        NXPWebInfo(urlString).apply {
            // The page opens without a title bar.
            setTitleBar(false)
            NXBoardManager.getInstance().showWeb(activity, this, true, null )
        }
    }

    companion object {

        /**
         * prevMemberID is stored only for the sign-up screen and is not used by the notice fetch;
         * the token is stored under the key migrationToken.
         */
        fun newInstance(
                prevGuid: String,
                prevMemberID: String,
                token: String,
                prevMemberType: Int,
                currentProviderCode: Int
        ): NUIArenaAccountMigrationNoticeFragment {

            val fragment = NUIArenaAccountMigrationNoticeFragment()
            val args = Bundle()
            args.putString("prevGuid", prevGuid)
            args.putInt("prevMemberType", prevMemberType)
            args.putInt("currentProviderCode", currentProviderCode)
            args.putString("migrationToken", token)
            args.putString("prevMemberID", prevMemberID)
            fragment.arguments = args

            return fragment
        }
    }
}
