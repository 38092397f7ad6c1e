package com.callalin.platform.ui.policy.nexonopenapi.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.callalin.core.util.NXToastUtil
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiTopAppBarDataBinding
import com.callalin.platform.ui.push.PolicyManagerDelegate
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The open-API consent setting: a title bar and one switch. The switch shows the state the server
 * keeps; turning it on may first ask for the policy's terms, and a failure turns it back.
 */
internal class NUINexonOpenApiPolicyDialog : NUIDialogBase() {

    companion object {
        private const val KEY_TITLE = "nxpOpenApiTitle"
        private const val KEY_LABEL = "nxpOpenApiLabel"

        /**
         * The texts and the switch are the same in every authentication environment.
         */
        fun newInstance(
            activity: Activity,
            title: String,
            label: String,
            @Suppress("UNUSED_PARAMETER") authenticationEnvironment: NXPAuthenticationEnvironment
        ): NUINexonOpenApiPolicyDialog = NUINexonOpenApiPolicyDialog().apply {
            arguments = Bundle().apply {
                putInt(KEY_THEME, getToyDefaultTheme(activity))
                putString(KEY_TITLE, title)
                putString(KEY_LABEL, label)
            }
        }
    }

    private val viewModel = NUINexonOpenApiPolicyViewModel()
    private val scope = CoroutineScope(Dispatchers.Main.immediate + Job())
    private var policyManagerDelegate: PolicyManagerDelegate? = null
    private var policySwitch: Switch? = null

    fun setPolicyManagerDelegate(manager: PolicyManagerDelegate) {
        policyManagerDelegate = manager
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_nexon_open_api_policy_view, container, false)
        NuiTopAppBarDataBinding.bind(view.findViewById<View>(R.id.appBar)!!).commonTitleBarInfo =
            NUICommonTitleBarInfo(
                title = arguments?.getString(KEY_TITLE).orEmpty(),
                onCloseListener = { dismiss() }
            )
        view.findViewById<TextView>(R.id.openApiLabel)!!.text = arguments?.getString(KEY_LABEL).orEmpty()
        policySwitch = view.findViewById<Switch>(R.id.openApiSwitch)!!.apply {
            // A click is the user's; the state shown from the server is set without one.
            setOnClickListener {
                val manager = policyManagerDelegate ?: return@setOnClickListener
                val activity = activity ?: return@setOnClickListener
                if (isChecked) viewModel.enablePolicy(activity, manager) else viewModel.disablePolicy(activity, manager)
            }
        }
        return view
    }

    override fun activityCreated() {
        scope.launch {
            viewModel.uiState.collect { state -> show(state) }
        }
        viewModel.initPolicyState(applicationContext)
    }

    private fun show(state: NUINexonOpenApiUiState) {
        val switch = policySwitch ?: return
        switch.isEnabled = state != NUINexonOpenApiUiState.Loading
        when (state) {
            NUINexonOpenApiUiState.Loading -> Unit
            is NUINexonOpenApiUiState.Initial -> switch.isChecked = state.agreement.state
            is NUINexonOpenApiUiState.Update -> switch.isChecked = state.agreement.state
            is NUINexonOpenApiUiState.ToastError -> {
                switch.isChecked = state.origin.state
                NXToastUtil.show(applicationContext, state.message, Toast.LENGTH_SHORT)
            }
            is NUINexonOpenApiUiState.AlertDialogError -> {
                switch.isChecked = state.origin.state
                NUIAlertDialog(activity).apply {
                    setMessage(state.message)
                    setPositiveButton(NUILocaleManager.localizedContext(applicationContext).getString(R.string.confirm), null)
                    show()
                }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        viewModel.clear()
        super.onDestroy()
    }
}
