/*
 * Shows the final screen of the account migration and reports success when the user confirms. The
 * account email, third-party email and provider code travel through the arguments and are handed
 * to a view model for display each time a view is created. onViewCreated hides the navigation back
 * button, so the confirm button is the only control this fragment wires.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiArenaAccountMigrationCompletionViewBinding
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIFragment

import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountMigrationCompletionViewModel

internal class NUIArenaAccountMigrationCompletionFragment : NUIFragment() {

    private var binding: NuiArenaAccountMigrationCompletionViewBinding? = null
    /**
     * Holds the displayed values; it is re-initialised from the arguments on every onViewCreated.
     */
    private var completionViewModel = NUIArenaAccountMigrationCompletionViewModel()

    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            when(view.id) {
                R.id.confirmBtn -> {
                    // The success result is dispatched only while a binding exists, so a click
                    // that arrives after onDestroyView is dropped.
                    binding?.let {
                        dispatchSuccessResult()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.nui_arena_account_migration_completion_view ,
                container,
                false
        )

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            it.viewModel = completionViewModel

            // Localization Process
            val localeManager = NXToyLocaleManager.getInstance(applicationContext)
            it.confirmBtn.text = localeManager.getString(com.callalin.platform.ui.R.string.confirm)
            it.confirmBtn.setOnClickListener(clickHandler)

            // The local copy is read once for all three values.
            val arguments = arguments
            // Missing strings fall back to empty, and a missing provider code reads as 0 through
            // Bundle.getInt's default.
            completionViewModel.initialize(arguments.getString("accountEmail") ?: "",
                    arguments.getString("tpaEmail") ?: "",
                    arguments.getInt("currentProviderCode"))

        }

        // Hide the back button on the completion screen
        navigationController?.setBackButtonVisibility(View.INVISIBLE)
    }

    companion object {

        /**
         * The argument keys must match the ones read in onViewCreated, or the view model receives
         * the fallback values.
         */
        fun newInstance(emailAccountID: String, tpaEmail : String, tpaProviderCode: Int):
                NUIArenaAccountMigrationCompletionFragment {

            val fragment = NUIArenaAccountMigrationCompletionFragment()
            val args = Bundle()
            args.putString("accountEmail", emailAccountID)
            args.putString("tpaEmail", tpaEmail)
            args.putInt("currentProviderCode", tpaProviderCode)
            fragment.arguments = args

            return fragment
        }

    }
}
