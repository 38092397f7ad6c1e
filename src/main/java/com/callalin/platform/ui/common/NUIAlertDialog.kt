package com.callalin.platform.ui.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.text.Spannable
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIAlertViewBase

/**
 * 알림창으로 타이틀, 메세지, 버튼을 설정 할 수 있습니다.
 * 활성화된 화면 위에 팝업 형식으로 표시됩니다.
 *
 * @see AlertDialog
 */
open class NUIAlertDialog @JvmOverloads constructor(
    context: Context,
    themeStyle: Int = R.style.ToyDialogTheme,
    enabledAutoSizeButtonText: Boolean = false,
    private val forceLightUI: Boolean = false
) : AlertDialog(context, themeStyle) {

    // createAlertView 호출 전에 초기화되어야 합니다.
    private val dialogGravity: Int = Gravity.CENTER

    /**
     * This initializer calls the open createAlertView while the object is still being built. An
     * override runs before its subclass's own fields are initialized.
     */
    protected var alertView: NUIAlertViewBase? = createAlertView(context, enabledAutoSizeButtonText)

    protected var positiveBtnClickListener: View.OnClickListener? = null
    protected var negativeBtnClickListener: View.OnClickListener? = null
    protected var cancelListener: DialogInterface.OnCancelListener? = null
    protected var dismissListener: DialogInterface.OnDismissListener? = null

    open fun createAlertView(context: Context,  enabledAutoSizeButtonText: Boolean): NUIAlertViewBase{
        window?.setGravity(dialogGravity)
        return (LayoutInflater.from(context).inflate(when{
            forceLightUI && enabledAutoSizeButtonText -> R.layout.nui_alert_dialog_with_auto_sizeable_button_light
            forceLightUI -> R.layout.nui_alert_dialog_light
            enabledAutoSizeButtonText -> R.layout.nui_alert_dialog_with_auto_sizeable_button
            else -> R.layout.nui_alert_dialog
        }, null, false)
                as NUIAlertViewBase).apply {
            // The wrappers read the stored listener at click time, so it can be set after
            // construction. The dialog is always dismissed, even when no listener is set.
            setPositiveButtonClickListener { view ->
                this@NUIAlertDialog.positiveBtnClickListener?.onClick(view)
                this@NUIAlertDialog.dismiss()
            }
            setNegativeButtonClickListener { view ->
                this@NUIAlertDialog.negativeBtnClickListener?.onClick(view)
                this@NUIAlertDialog.dismiss()
            }
        }
    }

    /**
     * Uses the default theme and the dark layout.
     */
    @JvmOverloads
    constructor(
        activity: Activity,
        isEnabledAutoSizeButtonText: Boolean
    ) : this(
        context = activity,
        enabledAutoSizeButtonText = isEnabledAutoSizeButtonText)

    @JvmOverloads
    constructor(
        activity: Activity,
        isEnabledAutoSizeButtonText: Boolean,
        forceLightUI: Boolean
    ) : this(
        context = activity,
        enabledAutoSizeButtonText = isEnabledAutoSizeButtonText,
        forceLightUI = forceLightUI)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alertView?.let { setContentView(it) }

        // The super setters are used because this class overrides both setters to only store the
        // listener. Forwarding is registered once, and the listener is looked up at event time, so
        // it may be set before or after showing.
        super.setOnCancelListener { dialog -> cancelListener?.onCancel(dialog) }
        super.setOnDismissListener { dialog -> dismissListener?.onDismiss(dialog) }
        // Tapping outside does not cancel. The back key can still cancel unless cancelable is
        // turned off.
        setCanceledOnTouchOutside(false)
    }

    /**
     * 알림창의 타이틀을 설정합니다.
     * @param title 타이틀 문자열을 설정
     */
    fun setTitle(title: String) {
        alertView?.setTitle(title)
    }

    /**
     * 알림창의 메세지를 설정합니다.
     * @param message 메세지 문자열을 설정
     */
    fun setMessage(message: String) {
        alertView?.setMessage(message)
    }

    /**
     * 알림창의 메세지에 서식이 적용된 문자열을 설정합니다.
     * @param spannable 굵게, 기울임 등의 서식이 적용된 메세지
     */
    fun setSpannable(spannable: Spannable) {
        alertView?.setSpannable(spannable)
    }

    /**
     * 부정 버튼 기능을 하는 버튼의 텍스트를 설정합니다.
     */
    fun setNegativeButtonText(buttonText: String?) {
        // A null text is shown as an empty string.
        alertView?.setNegativeButtonText(buttonText ?: "")
    }

    /**
     * 부정 버튼 기능을 하는 버튼을 클릭 시 동작을 설정합니다.
     */
    fun setNegativeButtonClickListener(onClickListener: View.OnClickListener?) {
        negativeBtnClickListener = onClickListener
    }

    /**
     * 부정 버튼 기능을 하는 버튼의 텍스트와 클릭 리스너를 설정합니다.
     */
    fun setNegativeButton(buttonText: String?, onClickListener: View.OnClickListener?) {
        setNegativeButtonText(buttonText)
        setNegativeButtonClickListener(onClickListener)
    }

    /**
     * 긍정 버튼 기능을 하는 버튼의 텍스트와 클릭 리스너를 설정합니다.
     */
    fun setPositiveButton(buttonText: String?, onClickListener: View.OnClickListener?) {
        setPositiveButtonText(buttonText)
        setPositiveButtonClickListener(onClickListener)
    }

    /**
     * 긍정 버튼 기능을 하는 버튼의 텍스트를 설정합니다.
     */
    fun setPositiveButtonText(buttonText: String?) {
        alertView?.setPositiveButtonText(buttonText ?: "")
    }

    /**
     * 긍정 버튼 기능을 하는 버튼을 클릭 시 동작을 설정합니다.
     */
    fun setPositiveButtonClickListener(onClickListener: View.OnClickListener?) {
        positiveBtnClickListener = onClickListener
    }

    /**
     * 다이얼로그 검은 배경 뒤에 있는 운영체제 소프트네비게이션바를 감춥니다.
     */
    fun hideSoftNavigation(){
        val hasNavigationBar =
            Resources.getSystem().getIdentifier(
                "config_showNavigationBar",
                "bool",
                "android").let { it > 0 && Resources.getSystem().getBoolean(it) }

        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        val hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)

        // A window that is not focusable gets no key input, so while it is set the back key does
        // not reach this dialog.
        if (hasNavigationBar || (hasBackKey && hasHomeKey)){
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * 알림창이 닫힐 때 호출되는 리스너를 지정합니다. 지정한 리스너는 내부적으로 등록된 리스너에서 호출됩니다.
     * @param listener 알림창이 닫힐 때 호출되는 리스너
     *
     * @see AlertDialog.setOnDismissListener
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        // Only stored here; the forwarder registered in onCreate calls it on dismiss.
        dismissListener = listener
    }

    /**
     * 알림창이 취소될 때 호출되는 리스너를 지정합니다. 지정한 리스너는 내부적으로 등록된 리스너에서 호출됩니다.
     * @param listener 알림창이 취소될 때 호출되는 리스너
     *
     * @see AlertDialog.setOnCancelListener
     */
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        cancelListener = listener
    }
}
