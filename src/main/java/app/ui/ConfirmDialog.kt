/*
 * Shows a confirmation AlertDialog from a DialogFragment whose texts, colors and callbacks sit in
 * private fields filled by chained setters. onCreateDialog builds the title, message and buttons
 * from those fields, onStart styles the buttons once they exist, and the click handlers run the
 * stored actions. Fields are read only when the dialog is built and started, so they must be set
 * before showIn or show.
 */
package app.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spanned
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.lorralor.sdk.common.util.ViewUtils
import res.ColorRes
import res.StringRes2

class ConfirmDialog : DialogFragment() {

    private var title: String? = null
    private var body: String? = null
    private var spannedBody: Spanned? = null
    private var positiveText: String? = null
    @ColorInt private var positiveColor: Int? = null
    private var negativeText: String? = null
    @ColorInt private var negativeColor: Int? = null
    private var neutralText: String? = null
    @ColorInt private var neutralColor: Int? = null
    private var confirmAction: (() -> Unit)? = null
    private var cancelAction: (() -> Unit)? = null
    private var neutralAction: (() -> Unit)? = null
    private var dismissAction: (() -> Unit)? = null
    private var selectableMessage = false
    private var cancelableOnTouchOutside = true

    /**
     * A null cancelText stores DEFAULT, so a negative button is still added with the localized
     * cancel string; without this call negativeText stays null and no negative button appears.
     */
    fun setCancelText(cancelText: String?): ConfirmDialog {
        negativeText = cancelText ?: DEFAULT
        return this
    }

    fun setBody(body: String) : ConfirmDialog {
        this.body = body
        return this
    }

    fun setConfirmAction(confirm: () -> Unit) : ConfirmDialog {
        this.confirmAction = confirm
        return this
    }

    fun setTitle(title: String) : ConfirmDialog {
        this.title = title
        return this
    }

    /**
     * Does nothing when context is not a FragmentActivity, for example an application context.
     */
    fun showIn(context: Context) {
        if (context is FragmentActivity) {
            val fm = context.supportFragmentManager
            show(fm, "")
        }
    }

    /**
     * Throws IllegalAccessException when the fragment has no activity.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragment = this
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            title?.let { builder.setTitle(title) }
            // body wins over spannedBody; the spanned message is used only when body is null.
            body?.let { builder.setMessage(body) }
                ?: run { spannedBody?.let { builder.setMessage(it) } }
            // The positive button is always added, falling back to the confirm string when
            // positiveText is null.
            builder.setPositiveButton(positiveText ?: context?.resources?.getString(StringRes2.confirm)) { di, i ->
                onPositiveClick(fragment, di, i)
            }
            negativeText?.let {
                val defaultCancelText = context?.resources?.getString(StringRes2.cancel)
                // A stored DEFAULT is swapped for the resource text, so a cancel label that
                // literally reads DEFAULT cannot be shown.
                builder.setNegativeButton(if (it == DEFAULT) defaultCancelText else it) { di, i ->
                onNegativeClick(fragment, di, i)
            }}
            neutralText?.let { builder.setNeutralButton(it) { di, i ->
                onNeutralClick(fragment, di, i)
            }}
            builder.create()
        } ?: throw IllegalAccessException("need")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction?.invoke()
    }

    /**
     * Colors are applied here rather than in onCreateDialog because AlertDialog buttons exist only
     * once the dialog is shown.
     */
    override fun onStart() {
        super.onStart()
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveColor ?: requireContext().getColor(ColorRes.positiveButton))
        negativeColor?.let { (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(it) }
        neutralColor?.let { (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(it) }
        (dialog as AlertDialog).setCanceledOnTouchOutside(cancelableOnTouchOutside)
        // A selectable message is also enlarged to 22, which setTextSize(float) reads as scaled
        // pixels.
        if (selectableMessage) {
            val tv : TextView? = dialog?.findViewById(android.R.id.message)
            tv?.setTextIsSelectable(true)
            tv?.setTextSize(22f)
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host saved its state, where
     * commit would throw.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this,tag)
        ft.commitAllowingStateLoss()
    }

    private fun onPositiveClick(fragment: ConfirmDialog, di: DialogInterface, i: Int) {
        ViewUtils.performHaptic((di as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        fragment.confirmAction?.let { it() }
        // The explicit dismiss runs only when cancelableOnTouchOutside is false; all three
        // handlers follow this rule, and only the negative one skips haptic feedback.
        if (!fragment.cancelableOnTouchOutside) {
            di.dismiss()
        }
    }

    private fun onNegativeClick(fragment: ConfirmDialog, di: DialogInterface, i: Int) {
        fragment.cancelAction?.let { it() }
        if (!fragment.cancelableOnTouchOutside) {
            di.dismiss()
        }
    }

    private fun onNeutralClick(fragment: ConfirmDialog, di: DialogInterface, i: Int) {
        ViewUtils.performHaptic((di as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL))
        fragment.neutralAction?.let { it() }
        if (!fragment.cancelableOnTouchOutside) {
            di.dismiss()
        }
    }

    companion object {

        // Marks a negative button that shows the default cancel text.
        const val DEFAULT = "DEFAULT"

    }
}
