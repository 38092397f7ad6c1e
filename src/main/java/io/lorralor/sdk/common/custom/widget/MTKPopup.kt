/*
 * Shows a configurable alert dialog and routes its button taps and its dismissal to
 * caller-supplied callbacks. The chained setters only store values in fields, so they must run
 * before the dialog is shown. onCreateDialog reads those fields once to build an AlertDialog, and
 * onStart later styles the buttons that now exist. Every button handler gives haptic feedback
 * where it applies, runs its callback, and then may dismiss the dialog. onDismiss runs the dismiss
 * callback whichever way the dialog closes.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spanned
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util

class MTKPopup: DialogFragment() {
    private var _title: String? = null
    private var _text: String? = null
    private var _spannedText: Spanned? = null
    /**
     * Each button callback is optional. A null one just skips the call, and the button still
     * works.
     */
    private var _confirmBlock: (() -> Unit)? = null
    private var _cancelBlock: (() -> Unit)? = null
    private var _thirdButtonBlock: (() -> Unit)? = null
    private var _dismissBlock: (() -> Unit)? = null

    private var thirdText: String? = null

    private var positive: String? = null
    private var positiveColor: Int? = null
    private var negative: String? = null   // DEFAULT 문자 지정. 아니면 커스텀하게
    private var negativeColor: Int? = null
    private var thirdColor: Int? = null

    /**
     * This flag drives two things: touches outside the dialog (set in onStart) and the button
     * handlers, which call dismiss themselves only when it is false.
     */
    private var outsideTapToDismiss = true

    private var debugFeature = false    // 디버깅 기능 필요할 때 true로 하기.

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = activity?.let {
            val builder = AlertDialog.Builder(it)

            _title?.let { title ->
                builder.setTitle(title)
            }

            // The body text takes priority. let returns the non-null builder, so the spanned text
            // is used only when _text is null.
            _text?.let { popupText ->
                builder.setMessage(popupText)
            }?: _spannedText?.let { spannedText ->
                builder.setMessage(spannedText)
            }

            positive?.let { text ->
                builder.setPositiveButton(text) { dialog, _ ->
                    val alertDialog = dialog as AlertDialog
                    val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    Util.addHaptic(button)

                    _confirmBlock?.invoke()
                    if(!outsideTapToDismiss) { dialog.dismiss() }
                }
            } ?: kotlin.run {
                val text: String? = context?.resources?.getString(R.string.common_text_ok)
                builder.setPositiveButton(text) { dialog, _ ->
                    val alertDialog = dialog as AlertDialog
                    val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    Util.addHaptic(button)

                    _confirmBlock?.invoke()
                    if(!outsideTapToDismiss) { dialog.dismiss() }
                }
            }

            negative?.let {
                // "DEFAULT"를 입력한 경우 임의의 cancel text를 붙여줌.
                val text: String? = context?.resources?.getString(R.string.common_text_cancel)
                // Any other string, even an empty one, becomes the label as given. A null negative
                // adds no negative button.
                val negativeButtonText = when(it) { "DEFAULT" -> text; else -> it }
                builder.setNegativeButton(negativeButtonText) { dialog, _ ->
                    _cancelBlock?.invoke()
                    if(!outsideTapToDismiss) { dialog.dismiss() }
                }
            }

            // The neutral button is added only when thirdText is set.
            thirdText?.let {
                builder.setNeutralButton(it) { dialog, _ ->
                    val alertDialog = dialog as AlertDialog
                    val button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                    Util.addHaptic(button)

                    _thirdButtonBlock?.invoke()
                    if(!outsideTapToDismiss) { dialog.dismiss() }
                }
            }

            builder.create()
        }

        // With no host activity (the fragment is not attached), creation fails with this exception
        // instead of returning a dialog.
        return dialog ?: throw IllegalAccessException("need")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The callback runs after the base class handles the dismissal.
        _dismissBlock?.invoke()
    }

    fun setTitleText(title: String): MTKPopup {
        _title = title
        return this
    }

    fun setBodyText(body: String): MTKPopup {
        _text = body
        return this
    }

    fun setConfirmBlock(confirm: () -> Unit): MTKPopup {
        _confirmBlock = confirm
        return this
    }

    /**
     * A context that is not a FragmentActivity is silently ignored, and the dialog is added under
     * an empty tag.
     */
    fun showWithContext(context: Context) {
        if(context is FragmentActivity) {
            show(context.supportFragmentManager, "")
        }
    }

    override fun onStart() {
        super.onStart()
        // super.onStart shows the dialog, and getButton needs a shown dialog, so colouring happens
        // here and not in onCreateDialog.
        positiveColor?.let {
            (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it)
        } ?: kotlin.run {
            // positive 색 없으면 그냥 primary색으로 고정.
            (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.primaryColor))
        }

        negativeColor?.let {
            (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(it)
        }

        thirdColor?.let {
            (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(it)
        }

        (dialog as AlertDialog).setCanceledOnTouchOutside(outsideTapToDismiss)

        if(debugFeature) {
            // 디버깅 힌트텍스트 기능 추가 ; 텍스트뷰 드래그 가능하게. 특히 아이디값 복사할 때 용이.
            val text: TextView? = dialog?.findViewById(android.R.id.message)
            text?.setTextIsSelectable(true)
            text?.textSize = 22f
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        // Allowing state loss keeps a call made after the activity saved its state from throwing,
        // but the dialog may then not be restored.
        ft.commitAllowingStateLoss()
    }
}
