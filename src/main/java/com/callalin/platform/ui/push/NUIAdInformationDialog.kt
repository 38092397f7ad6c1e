/*
 * Shows a settings list of advertising-related switches: ad push, night push, phone number
 * collection, email collection and, on Android 12 and above, the exact-alarm permission. Each
 * switch becomes a server or permission request. activityCreated fetches the push policies through
 * NUIPush first. displayedAdInformationPolicies then asks policyManagerDelegate for the policy
 * list, maps each policy type to a row and sorts the rows by view order for the adapter. Taps
 * arrive in onClickItem, which flips the row's isChecked before routing to a per-row handler, and
 * every handler flips it back and refreshes that row when the change fails. policyManagerDelegate
 * and termsManagerDelegate must be assigned, and createView must have set the row titles, before
 * the policy callback builds rows.
 */
package com.callalin.platform.ui.push

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.push.NXPPolicy
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.base.setOnSwallowClickListener
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as its own progress host and as the adapter's click listener, so every switch tap in the
 * list lands in onClickItem.
 */
internal class NUIAdInformationDialog :
    NUIDialogBase(),
    NUIProgressView<NUIProgressBar>,
    NUIAdInformationListAdapter.ItemClickListener {
    /**
     * Built lazily with the activity, so the first access needs an attached activity. createView
     * adds it full-size on top of the list, and it starts hidden.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).also {
            it.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.visibility = View.GONE
        }
    }
    /**
     * Invoked only from onBackPressed, always with code 0 and empty strings, whether or not any
     * setting was changed.
     */
    var resultListener: ((error: NUIError) -> Unit)? = null
    /**
     * Read only by makeFormattedMessage to choose the company name shown in result messages.
     */
    var currentAuthenticationEnvironment: NXPAuthenticationEnvironment? = null
    /**
     * Must be set before activityCreated runs; reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var policyManagerDelegate: PolicyManagerDelegate
    lateinit var termsManagerDelegate: TermsManagerDelegate

    /**
     * Ad and night push flags from NUIPush.getPolicy; null until that callback. The ad and night
     * handlers edit this object in place and send it whole to setPushPolicy.
     */
    private var pushPolicies: NUIPushPolicies? = null
    /**
     * Server policies captured per type while rows are built. Their status (1 on, 2 off) is
     * rewritten after successful toggles, and for phone and email it decides between delete and
     * put.
     */
    private var adPushPolicy: NXPPolicy? = null
    private var nightPushPolicy: NXPPolicy? = null
    private var phoneNumberPolicy: NXPPolicy? = null
    private var emailPolicy: NXPPolicy? = null
    /**
     * Header text from the menu option, or empty when the option or its title is missing.
     */
    private var title: String = ""

    /**
     * Row labels, filled in createView from the menu option or localized defaults. Rows copy the
     * string when they are built, so these must be set before the policy callback runs.
     */
    private var adPushTitle = ""
    private var nightPushTitle = ""
    private var phoneNumberCollectionTitle = ""
    private var emailCollectionTitle = ""

    /**
     * Backing list for the rows. The adapter is built over this same list, and sortList assigns it
     * again as itemList after sorting.
     */
    private val adInformationItems = ArrayList<NUIAdInformationItem>()
    private val adInformationListAdapter: NUIAdInformationListAdapter by lazy {
        NUIAdInformationListAdapter(adInformationItems, this)
    }
    /**
     * Inflated lazily against the activity; its first use is in createView.
     */
    private val binding: NuiSimpleRecyclerViewBinding by lazy {
        NuiSimpleRecyclerViewBinding.bind(
            View.inflate(
                activity,
                R.layout.nui_simple_recycler_view,
                null,
            ),
        )
    }

    companion object {
        const val TAG = "NUIAdInformationDialog"
        /**
         * Bundle key for the NUIPushMenuOption that newInstance stores and createView reads back.
         */
        const val KEY_OPTIONS = "nxp_push_option"

        /**
         * Puts the default theme and the menu option into the arguments bundle, which is the only
         * way createView receives the option.
         */
        fun newInstance(
            activity: Activity,
            option: NUIPushMenuOption,
        ): NUIAdInformationDialog {
            return NUIAdInformationDialog().also {
                it.arguments =
                    Bundle().apply {
                        putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                        putParcelable(KEY_OPTIONS, option)
                    }
            }
        }
    }

    /**
     * The qualified super selects NUIProgressView's default implementation among the inherited
     * versions. The same applies to hideProgress and isShowingProgress below.
     */
    override fun showProgress() {
        super<NUIProgressView>.showProgress()
    }

    override fun hideProgress() {
        super<NUIProgressView>.hideProgress()
    }
    override fun isShowingProgress(): Boolean {
        return super<NUIProgressView>.isShowingProgress()
    }

    /**
     * Only 1 means on. 2, 0 or any other value reads as off, so an unknown status shows an
     * unchecked switch.
     */
    private fun checkPolicyStatus(status: Int): Boolean {
        return status == 1
    }

    /**
     * Sets isAgree to 1 on each login term whose termID appears in the policy's terms, mutating
     * those term objects in place and returning the same list. For example, login terms 10, 11 and
     * 12 with policy terms 11 mark only term 11. A null login list gives an empty list; a null
     * policy list leaves every term unchanged.
     */
    private fun changeTermsAgreementStatus(
        originalTermsList: List<NXToyTerm>?,
        policyTermsList: List<NXToyTerm>?,
    ): List<NXToyTerm> {
        val policyTermsMap = policyTermsList?.associateBy { it.termID }

        return originalTermsList?.onEach {
            if (policyTermsMap?.containsKey(it.termID) == true) {
                it.isAgree = 1
            }
        } ?: emptyList<NXToyTerm>()
    }

    /**
     * Runs once the push policies are known. On success it turns server policy types into rows; on
     * error it shows an alert that closes the dialog.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun displayedAdInformationPolicies() {
        // Without an attached activity there is no context for the request, so nothing is built.
        val activity = activity ?: run {
            ToyLog.dd("In displayedAdInformationPolicies, activity is null")
            return
        }
        showProgress()
        // Progress is hidden before any branch, so the alert or list update that follows is never
        // covered by the overlay.
        policyManagerDelegate.getPolicyListV2(activity.applicationContext) { error: NUIError, policyList: List<NXPPolicy> ->
            hideProgress()
            if (error.code == NXToyErrorCode.SUCCESS.code) {
                if (policyList.isNotEmpty()) {
                    policyList.forEach { policy: NXPPolicy ->
                        when (policy.type) {
                            // Policy type 1 maps to the phone number row with view order 3,
                            // checked from the server status.
                            1 -> {
                                this.phoneNumberPolicy = policy
                                val smsEnable = checkPolicyStatus(policy.status)
                                adInformationItems.add(
                                    NUIAdInformationItem(
                                        3,
                                        phoneNumberCollectionTitle,
                                        "",
                                        smsEnable,
                                    ),
                                )
                            }

                            // Policy type 2 maps to the email row with view order 4, checked from
                            // the server status.
                            2 -> {
                                this.emailPolicy = policy
                                val emailEnable = checkPolicyStatus(policy.status)
                                adInformationItems.add(
                                    NUIAdInformationItem(
                                        4,
                                        emailCollectionTitle,
                                        "",
                                        emailEnable,
                                    ),
                                )
                            }

                            // Type 4 maps to the ad push row with view order 1. Its status is
                            // overwritten from the push settings rather than kept from the server,
                            // e.g. adPolicy.enable true gives status 1 and a checked row, while a
                            // missing adPolicy gives 2.
                            4 -> {
                                this.adPushPolicy = policy
                                adPushPolicy?.status =
                                    if (pushPolicies?.adPolicy?.enable == true) 1 else 2
                                val adPushEnable = checkPolicyStatus(adPushPolicy?.status ?: 2)
                                adInformationItems.add(
                                    NUIAdInformationItem(
                                        1,
                                        adPushTitle,
                                        "",
                                        adPushEnable,
                                    ),
                                )
                            }

                            // Type 5 maps to the night push row with view order 2, and its status
                            // likewise comes from pushPolicies.nightPolicy.enable.
                            5 -> {
                                this.nightPushPolicy = policy
                                nightPushPolicy?.let {
                                    val night = pushPolicies?.nightPolicy
                                    it.status = if (night?.enable == true) 1 else 2
                                    val nightPushEnable = checkPolicyStatus(it.status)
                                    adInformationItems.add(
                                        NUIAdInformationItem(
                                            2,
                                            nightPushTitle,
                                            "",
                                            nightPushEnable,
                                        ),
                                    )
                                }
                            }
                        }
                    }

                    // Without a type 4 policy the ad push row is still added from the push
                    // settings, so a non-empty list always yields an ad push row. adPushPolicy
                    // stays null, which makes onClickAdPushButton skip its terms step.
                    if (adPushPolicy == null) {
                        val adPushEnable = checkPolicyStatus(if (pushPolicies?.adPolicy?.enable == true) 1 else 2)
                        adInformationItems.add(
                            NUIAdInformationItem(
                                1,
                                adPushTitle,
                                "",
                                adPushEnable,
                            ),
                        )
                    }

                    // Only an explicit false disables the night row. A null pushPolicies or
                    // adPolicy leaves it enabled. The row is found by view order, so working on
                    // the unsorted list is fine.
                    val isAdEnable = pushPolicies?.adPolicy?.enable
                    if (isAdEnable == false) {
                        setEnabledNightPushPolicy(false)
                    }

                    // permission (only api >= 31, android S)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Alarm row with view order 5, checked when the app may schedule exact
                        // alarms. Tapping it only flips the local flag; onResume re-reads the real
                        // permission.
                        val am = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        adInformationItems.add(
                            NUIAdInformationItem(
                                5,
                                NUILocaleManager.localizedContext(activity).getString(R.string.npres_exact_alarm_msg),
                                NUILocaleManager.localizedContext(activity).getString(R.string.npres_exact_alarm_permission_desc),
                                am.canScheduleExactAlarms(),
                            ),
                        )
                    }
                    // Sorting fixes the display order as ad push, night, phone, email, alarm,
                    // regardless of the order in which the server returned the policies.
                    sortList()
                } else {
                    // With no server policies, only the ad push row is shown. There is no alarm
                    // row, and sortList is not needed for a single row.
                    ToyLog.dd("policyList is empty. policyList:$policyList")
                    val adPushEnable = checkPolicyStatus(if (pushPolicies?.adPolicy?.enable == true) 1 else 2)
                    adInformationItems.add(
                        NUIAdInformationItem(
                            1,
                            adPushTitle,
                            "",
                            adPushEnable,
                        ),
                    )
                    adInformationListAdapter.notifyDataSetChanged()
                }
            } else {
                // On a failed request both the confirm button and cancelling close the dialog,
                // because showAlertDialog falls back to the click listener when no cancel listener
                // is given.
                showAlertDialog(
                    error.message,
                    { onBackPressed() },
                    null,
                )
            }
        }
    }

    /**
     * Loads the localized format string and passes the company name as the first argument and
     * today's date as "yyyy.MM.dd" as the second.
     */
    private fun makeFormattedMessage(stringResourcesId: Int): String {
        val formatStr = NUILocaleManager.localizedContext(activity).getString(stringResourcesId)
        val currentData = NXPDateUtil.getCurrentTimeFormat("yyyy.MM.dd")
        val companyName =
            if (NXPAuthenticationEnvironment.MIMETOR == currentAuthenticationEnvironment) {
                "Mimetor"
            } else {
                // The non-null assertion throws if the config manager returns null even with a
                // default supplied.
                NXPApplicationConfigManager.getInstance().getCompanyName(
                    NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_default_company_name),
                )!!
            }

        return NXStringUtil.formatString(formatStr, companyName, currentData)
    }

    /**
     * An empty list leads changeTermsAgreementStatus to return empty and getPolicyStatus to see no
     * agreed terms.
     */
    private fun loginTermsList(): List<NXToyTerm> {
        val session = NXToySessionManager.getInstance().session
        return if (session != null) session.loginTermsList else emptyList()
    }

    /**
     * Called after onClickItem has flipped isChecked, so the item already holds the requested new
     * state.
     */
    private fun onClickAdPushButton(adInformationItem: NUIAdInformationItem) {
        // agree ad terms
        adPushPolicy?.let {
            // get current login terms list
            val termsList = loginTermsList()

            // When the ad policy's terms are not fully agreed, it marks them agreed in the login
            // terms and sends them with a null callback. The push request below does not wait for
            // that result.
            if (policyManagerDelegate.getPolicyStatus(termsList, it) != 1) {
                // change current login terms to new login terms
                val newLoginTermsList =
                    changeTermsAgreementStatus(
                        termsList,
                        it.termsList,
                    )
                termsManagerDelegate.agreeTermsWithoutUpdateToyToken(applicationContext, newLoginTermsList, null)
            }
        }

        // if failed to change ad push policy, this prevPushPolicies json string can be used.
        val prevPushPoliciesJsonStr = pushPolicies.toString()

        // Without an ad policy in the push settings there is nothing to send, so the switch is
        // reverted immediately.
        if (pushPolicies?.adPolicy == null) {
            ToyLog.d(Push.PUSH, "Ad push policy is null")
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked // revert value
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            return
        }

        showProgress()
        // Changes the shared pushPolicies before the request, since setPushPolicy sends the whole
        // object.
        pushPolicies?.setEnableAdPolicy(adInformationItem.isChecked)
        policyManagerDelegate.setPushPolicy(activity, pushPolicies) { error: NUIError ->
            hideProgress()
            if (error.code == NXToyErrorCode.SUCCESS.code) {
                val policy = pushPolicies?.adPolicy
                // After a successful change the night row is enabled only while ad push is on.
                // Turning ad push off also unchecks the night row locally, without sending a night
                // push request.
                setEnabledNightPushPolicy(policy?.enable ?: false)

                adPushPolicy?.status = if (policy?.enable ?: false) 1 else 2

                val msgResId = if (policy?.enable ?: false) R.string.npres_push_receive_on else R.string.npres_push_receive_off
                val message = makeFormattedMessage(msgResId)

                showAlertDialog(message)
            } else {
                // Replaces pushPolicies with a fresh object parsed from the snapshot, which
                // discards every in-place edit made since the tap.
                pushPolicies = NXPJsonUtil.fromObject(prevPushPoliciesJsonStr, NUIPushPolicies::class.java)
                showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked // revert value
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            }
        }
    }

    /**
     * Same structure as the ad push handler: optional terms agreement, a local flag change, then
     * setPushPolicy with rollback on failure.
     */
    private fun onClickNightPushButton(adInformationItem: NUIAdInformationItem) {
        // agree night terms
        nightPushPolicy?.let {
            // get current login terms list
            val termsList = loginTermsList()

            if (policyManagerDelegate.getPolicyStatus(termsList, it) != 1) {
                // change current login terms to new login terms
                val newLoginTermsList =
                    changeTermsAgreementStatus(
                        termsList,
                        it.termsList,
                    )
                termsManagerDelegate.agreeTermsWithoutUpdateToyToken(applicationContext, newLoginTermsList, null)
            }
        }

        val nightPolicy = pushPolicies?.nightPolicy
        if (nightPolicy == null) {
            ToyLog.d(Push.PUSH, "Night push Policy is null")
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked // revert value
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            return
        }
        // Keeps the old flag for rollback and toggles nightPolicy in place. setEnableNightPolicy
        // below then sets the flag from the row's checked state, which onClickItem already
        // flipped.
        val prevPolicyIsEnabled = nightPolicy.enable // if failed to change night push policy, this value can be used.
        nightPolicy.enable = !prevPolicyIsEnabled

        showProgress()
        pushPolicies?.setEnableNightPolicy(adInformationItem.isChecked)
        policyManagerDelegate.setPushPolicy(activity, pushPolicies) { error: NUIError ->
            hideProgress()
            if (error.code == NXToyErrorCode.SUCCESS.code) {
                // The success message and the stored status both follow nightPolicy.enable as it
                // stands after the update.
                nightPushPolicy?.status = if (nightPolicy.enable) 1 else 2

                val msgResId =
                    if (nightPolicy.enable) R.string.npres_night_push_receive_on else R.string.npres_night_push_receive_off
                val message = makeFormattedMessage(msgResId)
                showAlertDialog(message)
            } else {
                // Rollback restores only the enable flag, read again through pushPolicies, rather
                // than reparsing a snapshot as the ad push handler does.
                val underOverMapField = pushPolicies?.nightPolicy
                underOverMapField?.enable = prevPolicyIsEnabled // overwrite field

                showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked // revert value
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            }
        }
    }

    /**
     * Turns email collection on or off. The listener stores the server's resulting status, where 1
     * selects the "on" message, and reverts the row on error.
     */
    private fun onClickEmailButton(adInformationItem: NUIAdInformationItem) {
        val emailCollectionListener: (NUIError, Int, Int, Int) -> Unit =
            { error: NUIError, status: Int, _: Int, _: Int ->
                hideProgress()
                ToyLog.dd("validate policy result : $error")
                if (error.code == NXToyErrorCode.SUCCESS.code) {
                    emailPolicy?.status = status
                    val formattedMessage =
                        makeFormattedMessage(
                            if (status == 1) R.string.npres_email_receive_on else R.string.npres_email_receive_off,
                        )

                    showAlertDialog(formattedMessage)
                } else {
                    showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))
                    val position = adInformationItems.indexOf(adInformationItem)
                    adInformationItem.isChecked = !adInformationItem.isChecked // revert value
                    adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                }
            }

        // Empty when there is no session or no email id, which blocks turning email collection on
        // further down.
        val email = NXToySessionManager.getInstance().session?.emailId ?: ""

        // Check existing policy (delete flow). If login terms is not using, go proceed delete
        if (emailPolicy?.status == 1) {
            showProgress()
            policyManagerDelegate.deleteEmailPolicy(email, emailCollectionListener)
            return
        }

        // Check the policy status to determine the process to handle.
        val termsList = loginTermsList()
        // The email row is only created in the type 2 branch, which also sets emailPolicy, so the
        // assertion holds for taps on that row.
        val policyStatus = policyManagerDelegate.getPolicyStatus(termsList, emailPolicy!!)
        // A status of 0 means the policy's terms are not in use: show a toast and revert the
        // switch.
        if (policyStatus == 0) {
            showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(R.string.npres_policy_terms_not_using_msg))
            // revert value
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            return
        }

        if (email.isEmpty()) {
            ToyLog.dd("No email to collect.")
            showToastWithPolicyEnabledError(
                NUILocaleManager.localizedContext(activity).getString(R.string.npres_email_can_not_activated_reception),
            )
            // revert value
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            return
        }

        // A status of 2 requires agreeing to the policy's terms first. The progress check rejects
        // a tap while another request is still running.
        if (policyStatus == 2) {
            if (isShowingProgress()) {
                // revert value
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                return
            }

            showProgress()
            // Narrows the login terms to those belonging to the email policy and stores them on
            // the policy before showing the agreement dialog.
            val policyAgreementList = policyManagerDelegate.getPolicyTermsListFromLoginTermsList(termsList, emailPolicy)
            emailPolicy?.termsList = policyAgreementList
            termsManagerDelegate.showTermsAgreementFromPolicyDialog(
                activity,
                emailPolicy?.termsList,
                termsList,
            ) { error: NUIError ->
                hideProgress()
                if (error.code == NXToyErrorCode.SUCCESS.code) {
                    // Progress is shown again after the call; emailCollectionListener hides it
                    // when the result arrives.
                    policyManagerDelegate.putEmailPolicy(email, emailCollectionListener)
                    showProgress()
                } else {
                    showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))
                    val position = adInformationItems.indexOf(adInformationItem)
                    adInformationItem.isChecked = !adInformationItem.isChecked
                    adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                }
            }
            return
        }
        // Any other status, such as terms already agreed, goes straight to registering the email.
        showProgress()
        policyManagerDelegate.putEmailPolicy(email, emailCollectionListener)
    }

    /**
     * Turns phone number collection on or off. Depending on the terms status and the runtime
     * permission, the flow may pass through a terms dialog, a permission notice and a phone number
     * lookup before the delete or put call.
     */
    private fun onClickSmsButton(adInformationItem: NUIAdInformationItem) {
        // True on API 29 and below, where READ_PHONE_STATE is checked; newer versions check
        // READ_PHONE_NUMBERS.
        val android = Build.VERSION.SDK_INT <= 29
        val hpePlatform = NXPGooglePlayGamesUtil.isHpePlatform(applicationContext)

        // On this platform the runtime permission is not supported, so the switch is reverted
        // before any request.
        if (hpePlatform) {
            ToyLog.dd("Not supported permission with GPG platform")
            showToastWithPolicyEnabledError(
                NUILocaleManager.localizedContext(activity).getString(R.string.npres_runtime_permission_not_supported_env),
            )
            // revert value
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            return
        }

        // Mirrors the email listener: stores the server status, shows the on or off message, or
        // reverts on error.
        val phoneNumberCollectionListener: (NUIError, Int, Int, Int) -> Unit =
            { error: NUIError, status: Int, _: Int, _: Int ->
                hideProgress()
                ToyLog.dd("validate policy result : $error")
                if (error.code == NXToyErrorCode.SUCCESS.code) {
                    phoneNumberPolicy?.status = status
                    val formattedMessage =
                        makeFormattedMessage(
                            if (status == 1) R.string.npres_phone_collect_on else R.string.npres_phone_collect_off,
                        )
                    showAlertDialog(formattedMessage)
                } else {
                    showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))
                    // revert value
                    val position = adInformationItems.indexOf(adInformationItem)
                    adInformationItem.isChecked = !adInformationItem.isChecked
                    adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                }
            }

        // Check the policy status to determine the process to handle.
        val termsList = loginTermsList()
        // The phone row is only created in the type 1 branch, which also sets phoneNumberPolicy,
        // so the assertion holds for taps on that row.
        val policyStatus = policyManagerDelegate.getPolicyStatus(termsList, phoneNumberPolicy!!)
        val isGrantedPermission =
            if (android) {
                NUIRuntimePermission.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE)
            } else {
                NUIRuntimePermission.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS)
            }

        // common phone number delete/put callback
        val callback: (NUIError, String) -> Unit = { error, newPhoneNumber ->
            hideProgress()
            if (error.code == NXToyErrorCode.SUCCESS.code) {
                if (phoneNumberPolicy?.status == 1) {
                    policyManagerDelegate.deletePhoneNumberPolicy(newPhoneNumber, phoneNumberCollectionListener)
                } else {
                    policyManagerDelegate.putPhoneNumberPolicy(newPhoneNumber, phoneNumberCollectionListener)
                }
                showProgress()
            } else {
                showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(R.string.npres_phone_number_not_using_msg))
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)

                NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(NXToySessionManager.getInstance().session.userId, false)
            }
        }

        // A null error or success fetches the number through the delegate. Any other code goes to
        // the shared callback with an empty number, so its failure branch reverts the row.
        val permissionListener: (NUIError?) -> Unit = permissionListener@{
            if (it != null) {
                if (it.code != NXToyErrorCode.SUCCESS.code) {
                    callback.invoke(it, "") // Handle permission denial
                    return@permissionListener
                }
            }
            showProgress()
            policyManagerDelegate.getPhoneNumberAfterGrantPermission(
                activity,
                callback,
            )
        }

        // Main logic to handle the different policy statuses.
        if (policyStatus == 0) {
            showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(R.string.npres_policy_terms_not_using_msg))
            // revert value
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            return
        }
        // A status of 2 shows the terms dialog. Success always continues to the permission notice,
        // even when the permission is already granted. FAILED_GET_PHONE_NUMBER shows a toast;
        // other errors show an alert, and both revert the row.
        if (policyStatus == 2) {
            if (isShowingProgress()) {
                // revert value
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                return
            }
            showProgress()
            val policyAgreementList = policyManagerDelegate.getPolicyTermsListFromLoginTermsList(termsList, phoneNumberPolicy)
            phoneNumberPolicy?.termsList = policyAgreementList
            termsManagerDelegate.showTermsAgreementFromPolicyDialog(
                activity,
                phoneNumberPolicy?.termsList,
                termsList,
            ) { error: NUIError ->
                hideProgress()
                if (error.code == NXToyErrorCode.FAILED_GET_PHONE_NUMBER.code) {
                    showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(R.string.npres_phone_number_not_using_msg))
                    // revert value
                    val position = adInformationItems.indexOf(adInformationItem)
                    adInformationItem.isChecked = !adInformationItem.isChecked
                    adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                } else if (error.code == NXToyErrorCode.SUCCESS.code) {
                    policyManagerDelegate.showPermissionNoticeDialog(activity, permissionListener)
                } else {
                    showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))
                    val position = adInformationItems.indexOf(adInformationItem)
                    adInformationItem.isChecked = !adInformationItem.isChecked
                    adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                }
            }
            return
        }

        // With terms in place but no permission, the notice dialog leads into permissionListener
        // and the lookup flow.
        if (!isGrantedPermission) {
            policyManagerDelegate.showPermissionNoticeDialog(activity, permissionListener)
            return
        }

        // This is the default case when all conditions are met.
        val phoneNumber = NXPTelephonyUtil.getPhoneNumber(applicationContext)

        // An empty number cannot be registered or removed, so the row is reverted. Otherwise the
        // current status chooses between delete and put.
        if (phoneNumber.isEmpty()) {
            val typeMsg = R.string.npres_phone_number_not_using_msg
            showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(typeMsg))
            // revert value
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
        } else {
            showProgress()
            if (phoneNumberPolicy?.status == 1) {
                policyManagerDelegate.deletePhoneNumberPolicy(phoneNumber, phoneNumberCollectionListener)
            } else {
                policyManagerDelegate.putPhoneNumberPolicy(phoneNumber, phoneNumberCollectionListener)
            }
        }
    }

    /**
     * Enables or disables the night push row, found by view order 2, and does nothing when that
     * row is absent. Disabling also unchecks it; enabling leaves the checked state as it was.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setEnabledNightPushPolicy(enabled: Boolean) {
        adInformationItems.firstOrNull { it.adInformationViewOrder == 2 }?.let {
            it.isEnabled = enabled

            if (!enabled) {
                it.isChecked = false
            }

            val itemPosition = adInformationListAdapter.itemList.indexOfFirst { item -> item.adInformationViewOrder == it.adInformationViewOrder }
            adInformationListAdapter.itemList[itemPosition] = it
            adInformationListAdapter.notifyItemChanged(itemPosition)
        }
    }

    /**
     * Posts the alert on the main dispatcher, so callers may come from any thread. It returns
     * silently when the dialog has no activity.
     */
    private fun showAlertDialog(
        resultMsg: String,
        onClickListener: View.OnClickListener? = null,
        onCancelListener: DialogInterface.OnCancelListener? = null,
    ) {
        val activity = activity ?: return
        CoroutineScope(Dispatchers.Main).launch {
            NUIAlertDialog(activity).apply {
                setMessage(resultMsg)
                setPositiveButton(NUILocaleManager.localizedContext(activity).getString(R.string.confirm)) {
                    onClickListener?.onClick(it)
                }
                // Without a cancel listener, cancelling runs the click listener with a null view,
                // so dismissing behaves like confirming.
                setOnCancelListener {
                    if (onCancelListener != null) {
                        onCancelListener.onCancel(it)
                    } else {
                        onClickListener?.onClick(null)
                    }
                }
            }.show()
        }
    }

    /**
     * An empty message shows no toast.
     */
    private fun showToastWithPolicyEnabledError(errorMessage: String) {
        if (errorMessage.isEmpty()) {
            return
        }
        NUIToastUtil.show(applicationContext, errorMessage, Toast.LENGTH_SHORT)
    }

    /**
     * Sorting is skipped for fewer than two rows. The list is then assigned to the adapter and
     * fully redrawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun sortList() {
        adInformationListAdapter.apply {
            if (adInformationItems.size > 1) {
                adInformationItems.sortBy { it.adInformationViewOrder }
            }
            itemList = adInformationItems
        }

        binding.simpleListView.adapter?.notifyDataSetChanged()
    }

    /**
     * Starting point of the data flow. An error shows an alert that closes the dialog. A null
     * error or success stores the policies, possibly null, and builds the rows.
     */
    override fun activityCreated() {
        showProgress()
        NUIPush.getInstance().getPolicy(activity) { error: NUIError?, policies: NUIPushPolicies? ->
            hideProgress()
            if (error != null && error.code != NXToyErrorCode.SUCCESS.code) {
                showAlertDialog(
                    NUILocaleManager.localizedContext(activity).getString(R.string.npres_request_failed),
                    { onBackPressed() },
                    null,
                )
                return@getPolicy
            }
            pushPolicies = policies
            displayedAdInformationPolicies()
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View {
        // Reads back the option stored by newInstance; a missing option leaves every label at its
        // default.
        val pushMenuOption: NUIPushMenuOption? = arguments.getParcelable(KEY_OPTIONS)
        title = pushMenuOption?.title ?: ""

        // Blank or missing labels fall back to localized default strings.
        adPushTitle =
            pushMenuOption?.pushLabelName?.takeIf { it.isNotBlank() }
                ?: NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_receive_on_off_setting_title)
        nightPushTitle =
            pushMenuOption?.nightPushLabelName?.takeIf { it.isNotBlank() }
                ?: NUILocaleManager.localizedContext(activity).getString(R.string.npres_night_push_receive_on_off_setting_title)
        phoneNumberCollectionTitle =
            pushMenuOption?.smsLabelName?.takeIf { it.isNotBlank() }
                ?: NUILocaleManager.localizedContext(activity).getString(R.string.npres_phone_collect_on_off_setting_title)
        emailCollectionTitle =
            pushMenuOption?.emailLabelName?.takeIf {
                it.isNotBlank()
            } ?: NUILocaleManager.localizedContext(activity).getString(R.string.npres_email_receive_on_off_setting_title)

        // The back button is INVISIBLE, so it keeps its space. Close goes through onBackPressed,
        // so the progress guard and resultListener still apply. The assertions throw if the layout
        // lacks these ids.
        binding.apply {
            topContainer.apply {
                findViewById<TextView>(R.id.title)!!.text = title
                findViewById<ImageButton>(R.id.backBtn)!!.visibility = View.INVISIBLE
                findViewById<View>(R.id.closeBtn)!!.setOnSwallowClickListener {
                    onBackPressed()
                }
            }
            simpleListView.apply {
                layoutManager =
                    LinearLayoutManager(applicationContext).also {
                        it.orientation = LinearLayoutManager.VERTICAL
                    }
                adapter = adInformationListAdapter
            }
        }

        (binding.root as ViewGroup).addView(progressView)

        // The root now holds the list with the progress overlay added above it.
        return binding.root
    }

    /**
     * Back is ignored while a request is in progress. Otherwise resultListener gets code 0 before
     * the dialog closes.
     */
    override fun onBackPressed() {
        if (isShowingProgress()) {
            return
        }

        resultListener?.invoke(NUIError(0, "", ""))
        super.onBackPressed()
    }

    /**
     * Ignores a call whose switch state already matches the item, except for the alarm row (order
     * 5). That row matches no branch in the when below and only has its flag flipped locally.
     */
    override fun onClickItem(
        v: CompoundButton?,
        adInformationItem: NUIAdInformationItem,
    ) {
        // If Switch State isn't changed, ignore the edge case.
        if (adInformationItem.adInformationViewOrder != 5 &&
            v?.isChecked == adInformationItem.isChecked
        ) {
            return
        }

        // Block push button tremble case
        v?.apply {
            // Disabling the switch for 600 ms blocks rapid repeated taps from starting overlapping
            // requests.
            isEnabled = false
        }

        // Alarm Permission Item is handled by onResume.
        adInformationItem.isChecked = !adInformationItem.isChecked
        // Routes by view order: 1 ad push, 2 night push, 3 phone, 4 email.
        when (adInformationItem.adInformationViewOrder) {
            1 -> onClickAdPushButton(adInformationItem)
            2 -> onClickNightPushButton(adInformationItem)
            3 -> onClickSmsButton(adInformationItem)
            4 -> onClickEmailButton(adInformationItem)
        }

        // Re-enables the switch after the delay on the main dispatcher, independent of whether the
        // request has finished.
        CoroutineScope(Dispatchers.Main).launch {
            delay(600L) // 0.6 sec delay
            v?.apply {
                isEnabled = true
            }
        }
    }

    /**
     * Re-reads the exact-alarm permission each time the dialog resumes, so returning from system
     * settings updates the alarm row.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Get SET_ALARM Permission state
            val am = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val permissionPos = adInformationListAdapter.itemList.indexOfFirst { it.adInformationViewOrder == 5 }
            // The alarm row is only added together with the ad push row (order 1), so after
            // sorting it never sits at index 0 and this test finds it whenever it exists.
            if (permissionPos > 0) {
                adInformationListAdapter.itemList[permissionPos].isChecked = am.canScheduleExactAlarms()
                adInformationListAdapter.notifyItemChanged(permissionPos)
            }
        }
    }
}
