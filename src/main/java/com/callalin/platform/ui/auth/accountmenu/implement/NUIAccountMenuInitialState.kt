package com.callalin.platform.ui.auth.accountmenu.implement

import android.app.Activity
import android.view.View
import androidx.databinding.DataBindingUtil
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.auth.accountmenu.view.NUIAccountMenuInitialView
import com.callalin.platform.ui.databinding.NuiAccountMenuInitialBinding
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

/**
 * Represents the initial state of the NUI account menu.
 * Responsible for creating and managing the initial view and its interactions.
 */
class NUIAccountMenuInitialState : NUIAccountMenuState {

    // Reference to the account menu dialog.
    private lateinit var accountMenuDialog : NUIAccountMenuDialog

    // Binding for the initial view.
    private lateinit var binding : NuiAccountMenuInitialBinding

    // Listener for result callbacks.
    private var listener : NUILegacyListener? = null

    /**
     * Signs out the user and dismisses the account menu dialog after the sign-out result is received.
     * @param activity The activity context for the sign-out operation.
     */
    private fun signOut(activity : Activity) {
        // The dialog is dismissed after any sign-out result, success or failure, once the result
        // has been forwarded.
        accountMenuDialog.loginViewDelegate.signOut(activity, object : NUILegacyListener {
            override fun onResult(result: NXToyResult) {
                // The listener is the one captured in createView. If it is null, only the dismiss
                // happens.
                listener?.onResult(result)
                accountMenuDialog.dismiss()
            }
        })
    }

    /**
     * Creates the initial view and sets up its initial configuration and interactions.
     * @param dialog The NUIAccountMenuDialog instance.
     */
    override fun createView(dialog: NUIAccountMenuDialog): View {
        // The activity is captured here and reused later when the sign-out button is clicked.
        val activity = dialog.activity
        accountMenuDialog = dialog
        listener = dialog.toyResultListener

        // Inflate the nui_account_menu_initial layout using DataBindingUtil.
        binding = DataBindingUtil.inflate(dialog.supportLayoutInflater, R.layout.nui_account_menu_initial, null, false)

        // Hide the back button in the initial state.
        binding.accountMenuTopContainer.findViewById<View>(R.id.backBtn)?.visibility = View.INVISIBLE

        // Get a reference to the actual custom view
        val initialView = binding.root as NUIAccountMenuInitialView

        // Retrieve session information and update the view's mode accordingly.
        val linkMode = NXToySessionManager.getInstance().session.type
        // The raw session type is used here, with no Beanfun remapping as in the Mimetor state.
        initialView.loginType = linkMode

        // Set OnClickListener for various buttons within the initial view.
        initialView.setOnClickListener {
            // Any other clicked id is ignored.
            if (it.id == R.id.account_menu_etc_link_account_btn) {
                dialog.changeState(NUIAccountMenuChangeState())
            } else if (it.id == R.id.account_menu_sign_out_btn) {
                signOut(activity)
            }
        }

        // Return the root view of the binding.
        return binding.root
    }

    /**
     * Handles back button presses for the initial state.
     * @param dialog The NUIAccountMenuDialog instance.
     */
    override fun onBackPressed(dialog: NUIAccountMenuDialog) {
        // Back closes the dialog, which fits the hidden back button in this starting state.
        dialog.dismissDialog()
    }

    /**
     * Sets an OnClickListener for the close button in the initial view.
     * @param listener The OnClickListener to be set.
     */
    override fun setCloseButtonClickListener(listener: View.OnClickListener) {
        // This requires createView to have run first. binding is lateinit and throws otherwise.
        val initialView = binding.root as NUIAccountMenuInitialView
        initialView.setCloseButtonClickListener(listener)
    }
}
