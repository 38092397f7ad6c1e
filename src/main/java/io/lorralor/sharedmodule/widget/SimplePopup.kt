/*
 * Shows an AlertDialog as a fragment, built from this class's fields, some of which are set
 * through chained setters. onCreateDialog reads the fields once to build the title, message,
 * buttons and click callbacks. onStart applies the button colors and the outside-touch setting
 * once the dialog exists, and onDismiss runs the dismiss callback. Setters therefore have to run
 * before the dialog is created. show adds the fragment with a commit that tolerates state loss.
 */
package io.lorralor.sharedmodule.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spanned
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.lorralor.sharedmodule.utils.KmmStrings
import java.lang.IllegalAccessException

class SimplePopup : DialogFragment() {
    private var title: String? = null
    private var bodyText: String? = null
    private var bodySpanned: Spanned? = null
    private var confirmButtonText: String? = null
    private var positiveButtonColor: Int? = null
    private var negativeButtonText: String? = null
    private var negativeButtonColor: Int? = null
    private var neutralButtonText: String? = null
    private var neutralButtonColor: Int? = null
    private var confirmBlock: (() -> Unit)? = null
    private var cancelBlock: (() -> Unit)? = null
    private var neutralBlock: (() -> Unit)? = null
    private var dismissBlock: (() -> Unit)? = null
    private var cancelableOnTouchOutside: Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog: AlertDialog? = activity?.let {
            // Use the Builder class for convenient dialog construction
            val builder = AlertDialog.Builder(it)

            title?.let { titleString ->
                builder.setTitle(titleString)
            }

            // setMessage returns the builder, so bodySpanned is used only when bodyText is null.
            bodyText?.let { bodyString ->
                builder.setMessage(bodyString)
            } ?: bodySpanned?.let { spannedString ->
                builder.setMessage(spannedString)
            }

            // A positive button always appears, labelled with the localized "common_text_ok"
            // string when no confirm text is set.
            confirmButtonText?.let { buttonText ->
                builder.setPositiveButton(buttonText) {di, i ->
                    confirmBlock?.invoke()
                    if(!cancelableOnTouchOutside) di.dismiss()
                }
            } ?: builder.setPositiveButton(KmmStrings.get(context,"common_text_ok")){di, i->
                confirmBlock?.invoke()
                if(!cancelableOnTouchOutside) di.dismiss()
            }


            // Without custom text, a negative button with the localized cancel label appears only
            // when a cancel block exists, so popups without one show no negative button.
            negativeButtonText?.let { buttonText ->
                builder.setNegativeButton(buttonText){di, i->
                    cancelBlock?.invoke()
                    if(!cancelableOnTouchOutside) di.dismiss()
                }
            } ?: cancelBlock?.let {cBlock->
                builder.setNegativeButton(KmmStrings.cancel(context)) {di, i->
                    cBlock()
                    if(!cancelableOnTouchOutside) di.dismiss()
                }
            }

            // The neutral button appears only when its text is set.
            neutralButtonText?.let { buttonText ->
                builder.setNeutralButton(buttonText){di, i->
                    neutralBlock?.invoke()
                    if(!cancelableOnTouchOutside) di.dismiss()
                }
            }

            builder.create()
        }

        // activity is null when the fragment is not attached, and then no dialog can be built, so
        // this throws instead.
        if(dialog == null)
            throw IllegalAccessException("need")

        return dialog
    }

    /**
     * Runs after every dismissal, whether it comes from a button, a cancel or a programmatic
     * dismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissBlock?.invoke()
    }

    override fun onStart() {
        // super.onStart shows the dialog, so getButton can return the buttons only after this
        // call; colors left null keep the default color.
        super.onStart()
        positiveButtonColor?.let {(dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it) }
        negativeButtonColor?.let {(dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(it) }
        neutralButtonColor?.let {(dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(it) }
        (dialog as AlertDialog).setCanceledOnTouchOutside(cancelableOnTouchOutside)
    }

    /**
     * Each setter stores its value and returns this for chaining, and the value takes effect at
     * the next onCreateDialog.
     */
    fun setBodyText(body: String?): SimplePopup {
        this.bodyText = body

        return this
    }

    fun setConfirmBlock(confirm: (() -> Unit)?): SimplePopup {
        this.confirmBlock = confirm

        return this
    }

    fun setConfirmButtonText(confirm: String?): SimplePopup {
        this.confirmButtonText = confirm

        return this
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // Unlike a plain commit, this does not throw if the host has already saved its state.
        ft.commitAllowingStateLoss()
    }

    fun showWithContext(context: Context) {
        (context as FragmentActivity).supportFragmentManager.let {
            this.show(it,"")
        }
    }
}
