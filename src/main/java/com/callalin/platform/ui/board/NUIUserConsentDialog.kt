/*
 * Shows a consent popup whose content arrives as a JSON string in the fragment arguments. The
 * string is parsed in onCreate and bound to the view in activityCreated. A button tap shows a
 * progress bar, sends the agree or decline choice through NUIOperate, hides the progress, reports
 * the outcome through one of two callbacks and dismisses. Padding, maximum height and title margin
 * are set for the current orientation at creation and again on every configuration change.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiUserConsentViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class NUIUserConsentDialog:NUIDialogBase(),NUIProgressView<NUIProgressBar> {

    var failedCallback :((NUIError)->Unit)? = null
    /**
     * Receives the agreement status value and the agreed-at time, which is an empty string when
     * the response has none.
     */
    var userConsentStateCallback :((Int, String)->Unit)?= null
    /**
     * Set in onCreate, so reading it earlier throws.
     */
    private lateinit var userConsentResultSet : NXPGetConsentPopupResponse.ResultSet

    override fun activityCreated() {
        binding.consentPopupResultSet = userConsentResultSet
        binding.onClickListener = clickListener
        // A button type of "1" hides the negative button and gives the positive one the
        // single-button label; other types keep both buttons.
        val isSingleBtn = userConsentResultSet.button_type == BUTTON_TYPE_SINGLE
        if (isSingleBtn) {
            binding.btnNegative.visibility = View.GONE
            binding.btnPositive.text = userConsentResultSet.contents_info?.single_button_name ?: ""
        } else {
            binding.btnPositive.text = userConsentResultSet.contents_info?.confirm_button_name ?: ""
        }
        setChangedOrientation(resources.configuration.orientation)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setChangedOrientation(newConfig.orientation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to "{}" when the argument is absent; the !! throws if the parser returns
        // null.
        userConsentResultSet = NXPJsonUtil.fromObject(arguments.getString(KEY_CONSENT_POPUP_INFO,"{}"),NXPGetConsentPopupResponse.ResultSet::class.java)!!
    }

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
     * Inflated with no parent. The progress bar is added as the root's last child so it draws
     * above the content.
     */
    private val binding: NuiUserConsentViewBinding by lazy {
        NuiUserConsentViewBinding.inflate(
            LayoutInflater.from(activity),
            null,
            false
        ).apply {
            (root as ViewGroup).addView(progressView)
        }
    }

    private val clickListener = object : NUIClickListener(){
        override fun onSwallowClick(view: View) {
            // Ignores taps while a request is in flight, so one popup sends at most one request at
            // a time.
            if (isShowingProgress()) return

            CoroutineScope(Dispatchers.Main).launch {
                // Any view other than btnPositive counts as a decline.
                val isAgree = view.id == R.id.btnPositive
                showProgress()
                NUIOperate.setUserConsentState(
                    userConsentResultSet.placement_code ?: "",
                    isConsent = isAgree
                ).also {
                    // Runs before onSuccess and onFailure, so the progress bar is hidden on both
                    // paths before a callback fires.
                    hideProgress()
                }.onSuccess {
                    userConsentStateCallback?.invoke(it.result.agreementStatus.value, it.result.agreedAt ?: "")
                    dismiss()
                }.onFailure {
                    failedCallback?.invoke(
                        NUIOperate.getUserConsentStateErrorResult(
                            activity.applicationContext,
                            it as NXPError
                        )
                    )
                    dismiss()
                }
            }
        }
    }

    /**
     * For portrait this sets bottom padding to 30dp, maximum height to 394dp and title top margin
     * to 36dp; any other orientation uses 20dp, 300dp and 24dp. The top padding is 12dp in both.
     */
    private fun setChangedOrientation(orientation : Int) {
        binding.scrollViewContents.setPadding(0,12F.dpToPx().toInt(),0,if(orientation == Configuration.ORIENTATION_PORTRAIT) 30F.dpToPx().toInt() else 20F.dpToPx().toInt())
        binding.scrollViewContents.let { scrollView  ->
            (scrollView.layoutParams as ConstraintLayout.LayoutParams).let { layoutParams ->
                layoutParams.matchConstraintMaxHeight = if(orientation == Configuration.ORIENTATION_PORTRAIT) 394F.dpToPx().toInt() else 300F.dpToPx().toInt()
                // Assigning the params back makes the change take effect on the view.
                scrollView.layoutParams = layoutParams
            }
        }
        binding.tvTitle.let { title  ->
            (title.layoutParams as ConstraintLayout.LayoutParams).let { layoutParams ->
                layoutParams.topMargin = if(orientation == Configuration.ORIENTATION_PORTRAIT) 36F.dpToPx().toInt() else 24F.dpToPx().toInt()
                title.layoutParams = layoutParams
            }
        }
    }

    companion object {
        const val TAG = "NUIUserConsentDialog"
        private const val KEY_CONSENT_POPUP_INFO = "consentPopupInfo"
        private const val BUTTON_TYPE_SINGLE = "1"

        fun newInstance(activity: Activity, consentPopupInfo: String) : NUIUserConsentDialog {
            return NUIUserConsentDialog()
                .apply {
                    arguments = Bundle().apply {
                        // Supplies the dialog theme through the arguments bundle, next to the
                        // popup JSON.
                        putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                        putString(KEY_CONSENT_POPUP_INFO,consentPopupInfo)
                    }
                }
        }
    }


}
