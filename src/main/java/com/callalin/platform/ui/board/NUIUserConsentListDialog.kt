/*
 * Shows a dialog that lists user consent entries taken from a JSON string argument, and refreshes
 * toggle entries from the server before showing them in a RecyclerView. newInstance packs the
 * theme, title and JSON into the arguments. onCreate parses them, and activityCreated sets up the
 * title bar, queries each toggle's current agreement through NUIOperate, and then attaches the
 * adapter. The adapter reports link taps and switch changes through two callbacks; the switch
 * callback writes the new state and updates every row with the same placement code. A full-screen
 * progress overlay is shown during requests, and back presses and new switch changes are ignored
 * while it is showing.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.board.adapter.NUIUserConsentListAdapter
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiUserConsentListViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NUIUserConsentListDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    companion object {
        const val TAG = "NUIUserConsentListDialog"

        const val KEY_TITLE = "title"
        const val KEY_USER_CONSENT_INFO = "userConsentInfo"
        var titleName = ""

        /**
         * The userConsent string is expected to be a JSON array of UserConsentInfo objects, and
         * the "android:theme" entry carries the theme chosen by NUIDialogBase.getToyDefaultTheme.
         */
        fun newInstance(activity: Activity, title: String, userConsent: String): NUIUserConsentListDialog {
            return NUIUserConsentListDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                    putString(KEY_TITLE, title)
                    putString(KEY_USER_CONSENT_INFO, userConsent)
                }
            }
        }
    }

    /**
     * Created hidden and sized to fill its parent, so when it is made visible it covers the whole
     * list.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }
    }

    /**
     * Inflated without a parent, with the progress view added as the root's last child so it is
     * drawn above the list; the root must be a ViewGroup for the cast to succeed.
     */
    private val binding: NuiUserConsentListViewBinding by lazy {
        NuiUserConsentListViewBinding.inflate(LayoutInflater.from(activity), null, false).let {
            (it.root as ViewGroup).addView(progressView)
            it
        }
    }

    private lateinit var userConsentInfoList: List<UserConsentInfo>
    private lateinit var title: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title becomes an empty string.
        title = arguments.getString(KEY_TITLE, "")
        val userConsentInfo = arguments.getString(KEY_USER_CONSENT_INFO, "{}")

        // If fromObject returns null, the list is empty and the dialog shows no rows.
        userConsentInfoList = NXPJsonUtil.fromObject(
            userConsentInfo,
            TypeToken.getParameterized(List::class.java, UserConsentInfo::class.java).type
        ) ?: emptyList()

    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun activityCreated() {
        // The close button in the title bar dismisses the dialog.
        binding.userConsentListTitle.setCommonTitleBarInfo(
            NUICommonTitleBarInfo(
                title = title,
                gravity = 4,
                onCloseListener = object : NUIClickListener() {
                    override fun onSwallowClick(v: View) {
                        dismiss()
                    }
                }
            )
        )

        CoroutineScope(Dispatchers.Main).launch {
            showProgress()
            // Only entries with this button type are queried; all other entries keep their default
            // agreement of None.
            val toggleList = userConsentInfoList.filter {
                it.buttonType == "TOGGLE_SWITCH_BUTTON"
            }

            // Queried one by one; the first failure marks all toggles as unknown and stops the queries
            for (consentInfo in toggleList) {
                // Each suspend call finishes before the next one starts; on success the entry
                // stores the server's agreement status value.
                val result = NUIOperate.getUserConsentState(consentInfo.placementCode)
                result.onSuccess {
                    consentInfo.agreement = it.result.agreementStatus.value
                }
                val error = result.exceptionOrNull()
                if (error != null) {
                    // For example, if the second of three toggles fails, the first toggle's
                    // fetched value is overwritten to Unknown along with the other two, and one
                    // toast is shown.
                    toggleList.forEach {
                        it.agreement = NXPUserConsentAgreementStatus.Unknown.value
                    }
                    // Failures are treated as NXPError, and the toast text is chosen from the
                    // error code.
                    showErrorToast((error as NXPError).errorCode)
                    break
                }
            }
            // The list is still built after a failure, so its switches show the Unknown state.
            hideProgress()

            userConsentInfoList.let {
                binding.recyclerViewConsentList.apply {
                    // The adapter holds the same UserConsentInfo objects, so agreement values
                    // changed by the callbacks appear when a row is rebound.
                    adapter = NUIUserConsentListAdapter(
                        it,
                        openExternalLinkCallback(),
                        dataConsentStateCallback()
                    )
                    layoutManager = LinearLayoutManager(activity.applicationContext)
                    setHasFixedSize(true)
                    addItemDecoration(DividerItemDecoration(activity.applicationContext, DividerItemDecoration.VERTICAL))
                }
            }
        }
    }

    /**
     * Opens the link in any app that handles ACTION_VIEW; if starting the activity throws, for
     * example when no handler exists, the exception is logged and the dialog stays open.
     */
    private fun openExternalLinkCallback(): (link: String) -> Unit {
        return {
            try {
                val browser = Intent(Intent.ACTION_VIEW, Uri.parse(it)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                activity.startActivity(browser)
            } catch (e: Exception) {
                ToyLog.dd("Exception occurred while openExternalLink :$e")
                e.printStackTrace()
            }
        }
    }

    /**
     * The adapter calls this with the row's placement code, the requested state and the row
     * position; calls are dropped while isShowingProgress() returns true.
     */
    private fun dataConsentStateCallback(): (placementCode: String, isConsent: Boolean, position: Int) -> Unit {
        return { placementCode, isConsent, position ->
            if (!isShowingProgress()) {
                showProgress()
                CoroutineScope(Dispatchers.Main).launch {
                    NUIOperate.setUserConsentState(placementCode, isConsent).run {
                        // Progress is hidden before the result is handled, whether the request
                        // succeeded or failed.
                        hideProgress()
                        this.onSuccess { response ->
                            userConsentInfoList.forEachIndexed { index, consentInfo ->
                                if (consentInfo.placementCode == placementCode) {
                                    consentInfo.agreement = response.result.agreementStatus.value
                                    if (position != index) {
                                        binding.recyclerViewConsentList.adapter?.notifyItemChanged(index)
                                    }
                                }
                            }
                        }.onFailure {
                            // The tapped row's agreement was not changed, so rebinding it returns
                            // the switch to the stored state.
                            binding.recyclerViewConsentList.adapter?.notifyItemChanged(position)
                            showErrorToast((it as NXPError).errorCode)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the network message when NXPNetworkUtil classes the code as a network error, and a
     * generic failure message otherwise; both strings come from the localized context.
     */
    private fun showErrorToast(errorCode: Int) {
        NUIToastUtil.show(
            activity,
            if (NXPNetworkUtil.isNetworkError(errorCode)) NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_check_network) else NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_request_failed),
            Toast.LENGTH_LONG
        )
    }

    /**
     * Back presses are ignored while a request is running, so the dialog cannot be closed
     * mid-request.
     */
    override fun onBackPressed() {
        if (isShowingProgress()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * The visibility change runs as a new Main coroutine, so it takes effect on a later
     * main-thread turn rather than at the moment of the call.
     */
    override fun showProgress() {
        CoroutineScope(Dispatchers.Main).launch {
            progressView.visibility = View.VISIBLE
        }
    }

    override fun hideProgress() {
        CoroutineScope(Dispatchers.Main).launch {
            progressView.visibility = View.GONE
        }
    }

    /**
     * Gson maps each field from its snake_case key. agreement is mutable and holds an
     * NXPUserConsentAgreementStatus value, starting at None.
     */
    data class UserConsentInfo(
        @SerializedName("button_type")
        val buttonType: String,
        @SerializedName("external_button_name")
        val buttonName: String,
        @SerializedName("external_button_url")
        val buttonUrl: String,
        @SerializedName("sub_title")
        val subtitle: String,
        @SerializedName("consent_popup_no")
        val popupId: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("consent_popup_placement_code")
        val placementCode: String,
        var agreement: Int = NXPUserConsentAgreementStatus.None.value,
    )
}
