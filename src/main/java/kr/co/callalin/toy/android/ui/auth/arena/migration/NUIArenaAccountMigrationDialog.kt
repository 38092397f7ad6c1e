/*
 * Runs the arena account migration flow as a navigation dialog that starts at a notice fragment
 * built from its arguments. It reports one outcome through Callback. Each NUIFragment shown gets
 * the shared fragmentCallback, which dispatches a result and then dismisses the dialog. Reaching
 * the completion fragment sets a flag, so a later close or back press counts as success instead of
 * a user cancel. Each dispatch clears callback, so only the first result reaches the listener
 * unless callback is set again.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import com.callalin.core.auth.AuthErrorCode
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.base.NUIFragmentCallback
import com.callalin.platform.ui.base.NUINavigationDialogBase
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.fragment.NUIArenaAccountMigrationCompletionFragment
import kr.co.callalin.toy.android.ui.auth.arena.migration.fragment.NUIArenaAccountMigrationNoticeFragment

class NUIArenaAccountMigrationDialog : NUINavigationDialogBase() {

    companion object {
        const val TAG = "NUIArenaAccountMigrationDialog"

        const val KEY_PREV_GUID: String = "prevGuid"
        const val KEY_PREV_MEMBER_ID: String = "prevMemberID"
        const val KEY_PREV_MEMBER_TYPE: String = "prevMemberType"

        const val KEY_MIGRATION_TOKEN: String = "migrationToken"
        const val KEY_CURRENT_PROVIDER_CODE: String = "currentProviderCode"

        const val KEY_ACCOUNT_EMAIL: String = "accountEmail"
        const val KEY_TPA_EMAIL: String = "tpaEmail"

        /**
         * Stores every value in the arguments bundle so that onCreateRootFragment can read them
         * back, together with the default theme under "android:theme".
         */
        @JvmStatic
        fun newInstance(
            activity: Activity,
            prevGuid: String,
            prevMemberID: String,
            prevMemberType: Int,
            token: String,
            currentProviderCode: Int
        ): NUIArenaAccountMigrationDialog {
            return NUIArenaAccountMigrationDialog().apply {
                arguments = Bundle().apply {
                    this.putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                    this.putString(KEY_PREV_GUID, prevGuid)
                    this.putString(KEY_PREV_MEMBER_ID, prevMemberID)
                    this.putInt(KEY_PREV_MEMBER_TYPE, prevMemberType)
                    this.putString(KEY_MIGRATION_TOKEN, token)
                    this.putInt(KEY_CURRENT_PROVIDER_CODE, currentProviderCode)
                }
            }
        }
    }

    interface Callback {
        fun onFailure(errorCode: Int, errorMessage: String?)
        fun onComplete()
    }

    var callback: Callback? = null

    /**
     * Set once the completion fragment is navigated to and never reset, so every later close or
     * back press reports success.
     */
    private var didCompleteMigration: Boolean = false

    private val fragmentCallback: NUIFragmentCallback = object : NUIFragmentCallback {
        override fun onFailure(error: NUIError) {
            // Dispatching before dismiss() clears callback, so a dispatch that runs later while
            // the dialog closes finds no listener.
            dispatchFailResult(error.code, error.message)
            dismiss()
        }

        override fun onSuccess(result: Any) {
            dispatchSuccessResult()
            dismiss()
        }
    }

    private fun dispatchFailResult(errorCode: Int, errorMessage: String?) {
        callback?.onFailure(errorCode, errorMessage)
        callback = null
    }

    private fun dispatchSuccessResult() {
        callback?.onComplete()
        callback = null
    }

    override fun onCreateRootFragment(arguments: Bundle?): NUIFragment {
        // Missing arguments fall back to an empty bundle, so absent strings become "" and absent
        // ints become 0 when passed to the notice fragment.
        val args = arguments ?: Bundle.EMPTY
        return NUIArenaAccountMigrationNoticeFragment.newInstance(
            prevGuid = args.getString(KEY_PREV_GUID) ?: "",
            prevMemberID = args.getString(KEY_PREV_MEMBER_ID) ?: "",
            token = args.getString(KEY_MIGRATION_TOKEN) ?: "",
            prevMemberType = args.getInt(KEY_PREV_MEMBER_TYPE),
            currentProviderCode = args.getInt(KEY_CURRENT_PROVIDER_CODE)
        )
    }

    override fun navigate(fragment: Fragment, addToBackStack: Boolean) {
        if (fragment is NUIFragment) {
            // Each NUIFragment shown here reports its result through the same fragmentCallback.
            fragment.setFragmentCallback(fragmentCallback)
        }
        if (fragment is NUIArenaAccountMigrationCompletionFragment) {
            // The flag is set before super.navigate, so the completion screen already counts as
            // success while it is being shown.
            didCompleteMigration = true
        }
        super.navigate(fragment, addToBackStack)
    }

    /**
     * Neither source nor fragment changes the result: only didCompleteMigration decides between
     * success and a UserCancel failure.
     */
    override fun willCloseDialog(source: NUINavigationDialogBase.CloseEventSource, fragment: Fragment?) {
        if (didCompleteMigration) {
            dispatchSuccessResult()
        } else {
            // The application context resolves the localized cancel message that is sent with the
            // UserCancel code.
            val appContext = this.applicationContext
            dispatchFailResult(
                AuthErrorCode.UserCancel.value,
                NUILocaleManager.getString(appContext, R.string.npres_logincancel)
            )
        }
    }

    override fun onBackPressed() {
        // After completion, back reports success and returns without the base back handling;
        // before completion, the base class handles it.
        if (didCompleteMigration) {
            dispatchSuccessResult()
            return
        }
        super.onBackPressed()
    }
}
