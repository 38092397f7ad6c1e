package com.callalin.platform.ui.auth.accountmenu.implement

import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.auth.accountmenu.util.NUIAccountMenuDialogModel
import com.callalin.platform.ui.auth.accountmenu.view.NUIAccountMenuMimetorView
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

/**
 * Represents the Mimetor state of the NUI account menu.
 * Responsible for creating and managing the Mimetor view.
 */
class NUIAccountMenuMimetorState : NUIAccountMenuState {

    // Reference to the account menu dialog.
    private lateinit var accountMenuDialog: NUIAccountMenuDialog

    // Reference to the Mimetor view.
    private lateinit var mimetorView: NUIAccountMenuMimetorView

    // Listener for login result callbacks.
    private var listener: NUILegacyListener? = null

    // Dialog model for managing data and logic related to the Mimetor interaction.
    private val dialogModel = NUIAccountMenuDialogModel()

    // Observer for property changes in the dialog model's observable fields, such as login result and loading progress.
    private val propertyChangeObserver = object : Observable.OnPropertyChangedCallback() {
        // One observer serves both fields, so the branch is picked by which object fired. Any
        // other sender is ignored.
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // Check if the change is related to the loading progress.
            if (sender == dialogModel.isLoading) {
                val isProgress = (sender as ObservableBoolean).get()
                if (isProgress) {
                    accountMenuDialog.showProgress()
                } else {
                    accountMenuDialog.hideProgress()
                }
            }
            // Check if the change is related to the login result.
            else if(sender == dialogModel.loginResult) {
                // A null result is skipped, so clearing the field neither notifies the listener
                // nor closes the dialog.
                val result = (sender as ObservableField<*>).get() as ToyLoginResult?
                result?.let {
                    // Each non-null result ends the menu, because dispatchResult also dismisses
                    // the dialog.
                    dispatchResult(it)
                }
            }
        }
    }

    /**
     * Creates the Mimetor view and sets up its initial configuration and interactions.
     * @param dialog The NUIAccountMenuDialog instance.
     */
    override fun createView(dialog: NUIAccountMenuDialog): View {
        accountMenuDialog = dialog
        // These registrations are undone in onDestroyView. Without that, the model would keep
        // calling back into a dismissed dialog.
        dialogModel.isLoading.addOnPropertyChangedCallback(propertyChangeObserver)
        dialogModel.loginResult.addOnPropertyChangedCallback(propertyChangeObserver)
        dialogModel.loginViewDelegate = accountMenuDialog.loginViewDelegate
        listener = accountMenuDialog.toyResultListener

        // Inflate the Mimetor menu layout.
        mimetorView = dialog.supportLayoutInflater.inflate(R.layout.nui_account_menu_mimetor, null) as NUIAccountMenuMimetorView

        // Set OnClickListener for buttons.
        mimetorView.setOnClickListener {
            // Clicks from any other view id do nothing.
            when (it.id) {
                R.id.account_menu_link_beanfun_account_btn -> {
                    dialogModel.requestSignIn(accountMenuDialog.activity, NXToyLoginType.LoginTypeBeanfun)
                }
                R.id.account_menu_change_account_btn -> {
                    accountMenuDialog.changeState(NUIAccountMenuChangeState())
                }
            }
        }

        // Retrieve user session information and update the view accordingly.
        val session = NXToySessionManager.getInstance().session
        // The bound-guest check must come before the plain guest check, or bound guests would fall
        // into the guest branch. A bound guest is shown as Beanfun, and every non-guest type
        // passes through unchanged.
        val loginType = if (NXToyLoginType.LoginTypeGuest.value == session.type && session.isBindBeanfun) {
            //Guest user linked to a Beanfun account
            NXToyLoginType.LoginTypeBeanfun.value
        } else if (NXToyLoginType.LoginTypeGuest.value == session.type) {
            //Guest user
            NXToyLoginType.LoginTypeGuest.value
        } else {
            // Other login type
            session.type
        }
        mimetorView.loginType = loginType
        // The bind flag is passed on its own, so the view gets it for every login type, not just
        // guests.
        mimetorView.setIsBindBeanfunAccount(session.isBindBeanfun)
        
        return mimetorView
    }

    /**
     * Dispatches the login result to the registered listener and dismisses the account menu dialog.
     * @param result The result of the login attempt.
     */
    fun dispatchResult(result: NXToyResult) {
        // With no listener, the result is dropped but the dialog is still dismissed.
        listener?.onResult(result)
        accountMenuDialog.dismiss()
    }

    /**
     * Handles back button presses for the Mimetor state.
     * @param dialog The NUIAccountMenuDialog instance.
     */
    override fun onBackPressed(dialog: NUIAccountMenuDialog) {
        // Back closes the whole dialog instead of returning to an earlier state.
        dialog.dismissDialog()
    }

    /**
     * Cleans up resources when the Mimetor view is destroyed.
     */
    fun onDestroyView() {
        // This only works after createView. mimetorView is lateinit and throws if it was never
        // set.
        dialogModel.isLoading.removeOnPropertyChangedCallback(propertyChangeObserver)
        dialogModel.loginResult.removeOnPropertyChangedCallback(propertyChangeObserver)
        mimetorView.onDestroyView()
    }

    /**
     * Sets an OnClickListener for the close button in the Mimetor view.
     * @param listener The OnClickListener to be set.
     */
    override fun setCloseButtonClickListener(listener: View.OnClickListener) {
        // Calling this before createView throws, because mimetorView is not yet set.
        mimetorView.setCloseButtonClickListener(listener)
    }
}
