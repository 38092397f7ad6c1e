/*
 * Hosts a stack of child fragments inside the dialog's own title, back, close and progress views.
 * createView inflates those views and wires the buttons, then activityCreated shows the root
 * fragment from onCreateRootFragment without a back-stack entry. navigate makes this dialog the
 * navigation and progress controller of each NUIFragment, so children call back, close and
 * showProgress here. back pops the child back stack, and only when the stack is empty does it
 * report a device-back close and defer to the parent's back handling.
 */
package com.callalin.platform.ui.base

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.CallSuper
import com.callalin.platform.ui.R
import com.callalin.platform.ui.interfaces.NUINavigation
import com.callalin.platform.ui.interfaces.NUIProgress

abstract class NUINavigationDialogBase : NUIDialogBase(), NUINavigation, NUIProgress {

    enum class CloseEventSource {
        DeviceBackButton,
        CloseButton,
        ChildFragment
    }

    /**
     * When true, the device back button is ignored while the progress bar is visible.
     */
    protected var ignoreDeviceBackEventWhenProgress: Boolean = true

    /**
     * Hook called before the dialog closes, with the close source and the fragment that asked; the
     * default does nothing.
     */
    open fun willCloseDialog(closeEventSource: CloseEventSource, fragment: Fragment? = null) {}

    private var titleTextView: TextView? = null
    /**
     * The setter attaches the shared click handler, so assigning the view in createView is enough
     * to wire it.
     */
    private var backBtn: View? = null
        set(value) {
            field = value
            value?.setOnClickListener(navigationUIClickHandler)
        }
    private var closeBtn: View? = null
        set(value) {
            field = value
            value?.setOnClickListener(navigationUIClickHandler)
        }
    private var progressBar: ProgressBar? = null

    @CallSuper
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        val mainView: View = inflater.inflate(R.layout.nui_navigation_dialog_base_view, container, false)

        titleTextView = mainView.findViewById(R.id.title)
        backBtn = mainView.findViewById(R.id.backBtn)
        closeBtn = mainView.findViewById(R.id.closeBtn)
        progressBar = mainView.findViewById(R.id.progressBar)

        return mainView
    }

    override fun onBackPressed() {
        // Only a visible bar blocks the press; a bar that is GONE after hideProgress, or a missing
        // bar, lets the press through to back.
        if (ignoreDeviceBackEventWhenProgress && progressBar != null && progressBar!!.visibility == View.VISIBLE) {
            return
        }

        back(this)
    }

    override fun activityCreated() {
        super.activityCreated()
        // The root fragment is not put on the back stack, so the back button starts INVISIBLE.
        navigate(onCreateRootFragment(arguments), false)
    }

    /**
     * Dispatches by view id, so only backBtn and closeBtn react.
     */
    private val navigationUIClickHandler = object : NUIClickListener() {
        override fun onSwallowClick(v: View) {
            when (v.id) {
                R.id.backBtn -> back(this@NUINavigationDialogBase)
                R.id.closeBtn -> close(this@NUINavigationDialogBase)
            }
        }
    }

    abstract fun onCreateRootFragment(arguments: Bundle?): NUIFragment

    override fun getBackButtonVisibility(): Int {
        return backBtn?.visibility ?: View.GONE
    }

    override fun setBackButtonVisibility(value: Int) {
        backBtn?.visibility = value
    }

    override fun getNavigationTitle(): String {
        return titleTextView?.text?.toString() ?: ""
    }

    override fun setNavigationTitle(value: String) {
        titleTextView?.text = value
    }

    override fun back(sender: Fragment?) {
        if (childFragmentManager.backStackEntryCount > 0) {
            // With one entry left, the pop returns to the root, so the button is hidden first. For
            // example, after root then A is pushed, the count is 1, and back hides the button and
            // pops A.
            if (childFragmentManager.backStackEntryCount == 1) {
                setBackButtonVisibility(View.INVISIBLE)
            }

            childFragmentManager.popBackStack()
        } else {
            // Reported as a device-back close even when it comes from backBtn or from a child's
            // back call.
            willCloseDialog(CloseEventSource.DeviceBackButton, sender)
            super.onBackPressed()
        }
    }

    override fun close(sender: Fragment?) {
        // The dialog itself as sender marks the close button; any other sender, including null,
        // counts as a child fragment.
        when(sender) {
            is NUINavigationDialogBase -> willCloseDialog(CloseEventSource.CloseButton, sender)
            else -> willCloseDialog(CloseEventSource.ChildFragment, sender)
        }

        dismiss()
    }

    @CallSuper
    override fun navigate(fragment: Fragment, addToBackStack: Boolean) {
        if (fragment is NUIFragment) {
            fragment.navigationController = this
            fragment.setProgressController(this)
        }

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerView, fragment, null)
        val backBtnVisibility: Int
        // Example: replacing with addToBackStack false while two entries are stacked keeps the
        // button VISIBLE, since back still has something to pop.
        if (addToBackStack) {
            transaction.addToBackStack(null)
            backBtnVisibility = View.VISIBLE
        } else {
            if (childFragmentManager.backStackEntryCount == 0) {
                backBtnVisibility = View.INVISIBLE
            } else {
                backBtnVisibility = View.VISIBLE
            }
        }
        setBackButtonVisibility(backBtnVisibility)
        // commitAllowingStateLoss lets navigation run even after state has been saved, at the cost
        // that the transaction may not survive a restore.
        transaction.commitAllowingStateLoss()
    }

    override fun showProgress() {
        progressBar?.visibility = View.VISIBLE
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach windows behind it
        // while progress shows; hideProgress clears the flag again.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
    }

    override fun hideProgress() {
        progressBar?.visibility = View.GONE
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
    }

    override fun isShowingProgress(): Boolean {
        return progressBar?.visibility == View.VISIBLE
    }
}
