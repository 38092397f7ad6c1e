/*
 * Shows one login button per integer login type in a RecyclerView. The constructor trims the
 * caller's list to the supported types, then sorts it in place by a priority table picked from the
 * environment: Mimetor or any other. Both steps change the very list passed in, which the adapter
 * then keeps as its data. Binding looks up each type's selector background and label, stores the
 * type in the button's tag and attaches the shared click listener.
 */
package com.callalin.platform.ui.auth.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.toylog.ToyLog
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.getLoginButtonDisplayText
import com.callalin.platform.ui.auth.util.getLoginSelectorResourceId

internal class NUILoginViewAdapter(
    membershipList: MutableList<Int>,
    private val onClickListener: View.OnClickListener,
    environment: NXPAuthenticationEnvironment,
) : RecyclerView.Adapter<NUILoginViewAdapter.ViewHolder>() {

    internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Throws when the holder is created if the inflated layout has no login_button; both
         * adapters inflate the layout that has it.
         */
        var button: Button = itemView.findViewById(R.id.login_button)!!
    }

    /**
     * Declared before the init block, so this filtering runs first and the init block sorts the
     * already filtered list.
     */
    private var membershipList: MutableList<Int> = filterDisplayableMembershipList(membershipList)

    init {
        if (NXPAuthenticationEnvironment.MIMETOR == environment) {
            // Example for Mimetor: [Guest, Naver, Google, Beanfun] maps to priorities 9999, 100,
            // 2, 0 and sorts to [Beanfun, Google, Naver, Guest].
            sortDisplayPriority(this.membershipList) { loginType1, loginType2 ->
                getDisplayPriorityForMimetorEnvironment(loginType1)
                    .compareTo(getDisplayPriorityForMimetorEnvironment(loginType2))
            }
        } else {
            // Beanfun has no entry in this table, so it gets 100 and lands after Email (11) but
            // before GameCenter (9998) and Guest (9999).
            sortDisplayPriority(this.membershipList) { loginType1, loginType2 ->
                getDisplayPriorityForIntegrationAccount(loginType1)
                    .compareTo(getDisplayPriorityForIntegrationAccount(loginType2))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.nui_login_select_view_button_light,
            parent,
            false
        )
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == membershipList.size) {
            // Empty view case.
            return
        }

        val membership = membershipList[position]
        val loginSelectorResourceId = membership.getLoginSelectorResourceId()
        // Types without a selector resource are skipped, so this call sets no tag, text,
        // background or listener on the button.
        if (loginSelectorResourceId == -1) {
            return
        }

        val loginButton: Button = holder.button
        // The tag carries the login type, the only per-button data the shared listener gets along
        // with the clicked view.
        loginButton.tag = membership
        loginButton.text =
            getLoginButtonDisplayText(loginButton.context, membership)
        loginButton.setBackgroundResource(loginSelectorResourceId)
        loginButton.setOnClickListener(onClickListener)
    }

    override fun getItemCount(): Int = membershipList.size

    /**
     * retainAll edits the argument in place and returns that same list, so the caller's list also
     * loses unsupported types. Duplicates of supported types stay, and the order is left unchanged
     * here.
     */
    private fun filterDisplayableMembershipList(membershipList: MutableList<Int>): MutableList<Int> {
        val displayableMembershipList = listOf(
                NXToyLoginType.LoginTypeFaceBook.value,
                NXToyLoginType.LoginTypeGoogle.value,
                NXToyLoginType.LoginTypeNaver.value,
                NXToyLoginType.LoginTypeApple.value,
                NXToyLoginType.LoginTypeNXCom.value,
                NXToyLoginType.LoginTypeNXArena.value,
                NXToyLoginType.LoginTypeTwitter.value,
                NXToyLoginType.LoginTypeNaverChannel.value,
                NXToyLoginType.LoginTypeEmail.value,
                NXToyLoginType.LoginTypeGameCenter.value,
                NXToyLoginType.LoginTypeGuest.value,
                NXToyLoginType.LoginTypeNXJapan.value,
                NXToyLoginType.LoginTypeLine.value,
                NXToyLoginType.LoginTypeBeanfun.value,
            )
        membershipList.retainAll(displayableMembershipList)

        return membershipList
    }

    private fun sortDisplayPriority(
        membershipList: MutableList<Int>,
        comparator: Comparator<Int>
    ) {
        ToyLog.d("setMembershipList :$membershipList")

        if (membershipList.isEmpty()) {
            ToyLog.d("membershipList is null")
            return
        }

        if (membershipList.size >= 2) {
            // sortWith is stable, so types with equal priority, such as two unknown types both at
            // 100, keep their input order.
            membershipList.sortWith(comparator)
        }
    }

    /**
     * Lower numbers sort first. Unlisted types, including Naver and Email, share 100, which places
     * them after the four listed ones and before Guest.
     */
    private fun getDisplayPriorityForMimetorEnvironment(loginType: Int): Int =
        when (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            NXToyLoginType.LoginTypeBeanfun -> 0
            NXToyLoginType.LoginTypeApple -> 1
            NXToyLoginType.LoginTypeGoogle -> 2
            NXToyLoginType.LoginTypeFaceBook -> 3
            NXToyLoginType.LoginTypeGuest -> 9999
            else -> 100 // Unknown
        }

    private fun getDisplayPriorityForIntegrationAccount(loginType: Int): Int =
        when (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            NXToyLoginType.LoginTypeFaceBook -> 0
            NXToyLoginType.LoginTypeGoogle -> 1
            NXToyLoginType.LoginTypeNaver -> 2
            NXToyLoginType.LoginTypeApple -> 3
            NXToyLoginType.LoginTypeTwitter -> 4
            NXToyLoginType.LoginTypeLine -> 5
            NXToyLoginType.LoginTypeNXCom -> 6
            NXToyLoginType.LoginTypeNXArena -> 7
            NXToyLoginType.LoginTypeNXJapan -> 8
            NXToyLoginType.LoginTypeNaverChannel -> 10
            NXToyLoginType.LoginTypeEmail -> 11
            NXToyLoginType.LoginTypeGameCenter -> 9998
            NXToyLoginType.LoginTypeGuest -> 9999
            else -> 100 // Unknown
        }
}
