package com.callalin.platform.ui.auth.accountmenu.implement

import android.content.Context
import android.view.View
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.auth.accountmenu.view.NUIAccountMenuPlayNowView

/**
 * Represents the PlayNow state of the NUI account menu.
 * Responsible for creating and managing the PlayNow view.
 */
class NUIAccountMenuPlayNowState : NUIAccountMenuState {
    
    // Reference to the PlayNow view.
    private lateinit var playNowView: NUIAccountMenuPlayNowView

    /**
     * Creates the PlayNow view and sets up its initial configuration and interactions.
     * @param dialog The NUIAccountMenuDialog instance.
     */
    override fun createView(dialog: NUIAccountMenuDialog): View {
        // Inflate the PlayNow menu layout.
        playNowView = dialog.supportLayoutInflater.inflate(R.layout.nui_account_menu_play_now, null) as NUIAccountMenuPlayNowView

        // Hide the back button in the PlayNow state.
        playNowView.findViewById<View>(R.id.backBtn)?.visibility = View.INVISIBLE

        // Set OnClickListener for the "Change Account" button.
        playNowView.setOnClickListener {
            // Only the change-account button is handled, and every other click is ignored.
            if (it.id == R.id.account_menu_playnow_change_account) {
                dialog.changeState(NUIAccountMenuChangeState())
            }
        }

        // The view is kept in playNowView so later configuration changes and close-listener calls
        // can reach it.
        return playNowView
    }

    /**
     * Handles back button presses for the PlayNow state.
     * @param dialog The NUIAccountMenuDialog instance.
     */
    override fun onBackPressed(dialog: NUIAccountMenuDialog) {
        // Back closes the dialog because this state hides its back button and has no earlier
        // state.
        dialog.dismissDialog()
    }

    /**
     * Handles configuration changes for the PlayNow state.
     * Notifies the PlayNow view about the configuration change.
     * @param context The context to pass to the view.
     */
    fun onConfigurationChanged(context: Context) {
        // If this is called before createView, the unset lateinit playNowView throws.
        playNowView.onConfigurationChanged(context)
    }

    /**
     * Sets an OnClickListener for the close button in the PlayNow view.
     * @param listener The OnClickListener to be set.
     */
    override fun setCloseButtonClickListener(listener: View.OnClickListener) {
        // This must come after createView for the same reason, since playNowView is lateinit.
        playNowView.setCloseButtonClickListener(listener)
    }
}
