/*
 * Shows a list of string items in a dialog fragment and reports which one the user taps. Title,
 * items and callback are stored by chained setters and only read when onCreateDialog builds the
 * AlertDialog, so they must be set before showing. A tap gives haptic feedback on the list, then
 * passes the index to the callback.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.lorralor.sdk.common.util.Util

class MTKSelectionDialog : DialogFragment() {

    private var _title: String? = null
    private var _items: Array<String>? = null
    private var _selectionBlock: ((Int) -> Unit)? = null

    private var outsideTapToDismiss = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            AlertDialog.Builder(it).apply {
                setTitle(_title)
                // index is the zero-based position in _items; with no callback set, a tap only
                // gives haptic feedback.
                setItems(_items) { dialog, index ->
                    val viewItem = (dialog as AlertDialog).listView
                    Util.addHaptic(viewItem)
                    _selectionBlock?.invoke(index)
                }
            }.create()
        } ?: throw IllegalAccessException("need")
    }

    fun setTitleText(title: String) : MTKSelectionDialog {
        this._title = title
        return this
    }

    fun setItems(items: Array<String>) : MTKSelectionDialog {
        this._items = items
        return this
    }

    fun setSelectionBlock(block: (Int) -> (Unit)) : MTKSelectionDialog {
        this._selectionBlock = block
        return this
    }

    fun showWithContext(context: Context) {
        (context as FragmentActivity).supportFragmentManager.let {
            show(it, "")
        }
    }

    // Tags a fragment as it is added to the fragment manager.
    override fun show(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().apply {
            add(this@MTKSelectionDialog, tag)
            // Allowing state loss lets this run after the activity has saved its state, where a
            // plain commit would throw.
            commitAllowingStateLoss()
        }
    }
}
