package com.callalin.platform.ui.base

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.callalin.platform.ui.R

/**
 * Base of the SDK's full-window dialogs. A subclass builds its content in createView, finishes
 * setting it up in activityCreated, and handles the back key in onBackPressed (dismiss by
 * default). The theme comes from the arguments under "android:theme" (see getToyDefaultTheme).
 */
abstract class NUIDialogBase : DialogFragment() {
    companion object {
        const val KEY_THEME = "android:theme"

        /**
         * The dialog theme for the activity: the fullscreen variant when the activity itself runs
         * fullscreen, so the dialog does not bring the status bar back.
         */
        @JvmStatic
        fun getToyDefaultTheme(activity: Activity): Int {
            val flags = activity.window?.attributes?.flags ?: 0
            return if (flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0) {
                R.style.ToyDialogTheme_Fullscreen
            } else {
                R.style.ToyDialogTheme
            }
        }
    }

    protected lateinit var applicationContext: Context

    /**
     * An inflater on the dialog's theme, for content built outside onCreateView.
     */
    val supportLayoutInflater: LayoutInflater
        get() = LayoutInflater.from(ContextThemeWrapper(activity ?: applicationContext, theme))

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View

    protected open fun activityCreated() {}

    open fun onBackPressed() {
        dismiss()
    }

    fun showDialog(activity: Activity, tag: String?) {
        applicationContext = activity.applicationContext
        show(activity.fragmentManager, tag)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        applicationContext = context.applicationContext
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themeId = arguments?.getInt(KEY_THEME, 0) ?: 0
        setStyle(STYLE_NO_TITLE, themeId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    // the fragment's, not the dialog's own (which would only cancel)
                    this@NUIDialogBase.onBackPressed()
                    true
                } else keyCode == KeyEvent.KEYCODE_BACK
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(inflater, container)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activityCreated()
    }
}
