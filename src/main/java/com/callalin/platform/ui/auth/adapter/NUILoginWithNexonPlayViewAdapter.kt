/*
 * Shows exactly one login button, always for the NexonPlay login type, reusing the other adapter's
 * ViewHolder and button layout. Binding ignores the position and fills the button the same way as
 * the multi-type adapter: selector background, label, the type as tag and the shared click
 * listener.
 */
package com.callalin.platform.ui.auth.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.getLoginButtonDisplayText
import com.callalin.platform.ui.auth.util.getLoginSelectorResourceId

internal class NUILoginWithNexonPlayViewAdapter(
    private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<NUILoginViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUILoginViewAdapter.ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.nui_login_select_view_button_light,
                parent,
                false
            )
        return NUILoginViewAdapter.ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: NUILoginViewAdapter.ViewHolder, position: Int) {
        val membership: Int = NXToyLoginType.LoginTypeNexonPlay.value
        val loginSelectorResourceId = membership.getLoginSelectorResourceId()
        // If NexonPlay has no selector resource, the single item stays as inflated, with no text
        // or listener set by this call.
        if (loginSelectorResourceId == -1) {
            return
        }

        val loginButton: Button = holder.button
        loginButton.tag = membership
        loginButton.text =
            getLoginButtonDisplayText(loginButton.context, membership)
        loginButton.setBackgroundResource(loginSelectorResourceId)
        loginButton.setOnClickListener(onClickListener)
    }

    /**
     * Fixed at one item, matching the bind method that ignores position.
     */
    override fun getItemCount(): Int = 1
}
