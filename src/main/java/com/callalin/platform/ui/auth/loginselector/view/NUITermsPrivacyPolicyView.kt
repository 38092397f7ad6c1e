/*
 * Shows one localized sentence in which the terms-of-use and privacy-policy link texts become
 * tappable, underlined spans. show() builds a ClickableSpan for each link text, finds that text
 * inside the sentence, and sets the spanned text with LinkMovementMethod so that taps reach the
 * spans. A tapped span writes its link text into the view's tag and forwards the view to
 * linkClickListener, so a single listener can tell the two links apart by tag. Text color is set
 * separately through setTextColor or setTextColorByUI.
 */
package com.callalin.platform.ui.auth.loginselector.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIRelativeLayout
import com.callalin.platform.ui.util.NUILocaleManager

internal class NUITermsPrivacyPolicyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NUIRelativeLayout(context, attrs, defStyleAttr) {
    private var termsAndPrivacyPolicyTextView: TextView? = null
    /**
     * Marks only the first occurrence of each content string, because indexOf returns the first
     * match; for example, content "Terms" found at index 10 spans characters 10 to 15.
     */
    private fun makeSpannable(originalString: String, clickableSpans: List<NXClickableSpan>): Spannable {
        val spannableString = SpannableString(originalString)
        for (clickableSpan in clickableSpans) {
            val startIndex = originalString.indexOf(clickableSpan.content)
            val endIndex = startIndex + clickableSpan.content.length
            spannableString.setSpan(
                clickableSpan.clickableSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(Color.parseColor("#000000"), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    /**
     * Read at tap time rather than when the spans are built, so a listener set after show() still
     * receives clicks.
     */
    internal var linkClickListener: OnClickListener? = null
    override fun initView() {
        termsAndPrivacyPolicyTextView = findViewById(R.id.tvTermsAndPrivacyPolicyLink)
    }

    fun setButtonClickListener(listener: OnClickListener?) {
        linkClickListener = listener
    }

    fun setTextColor(@ColorInt textColor: Int) {
        termsAndPrivacyPolicyTextView?.let { textView ->
            textView.setTextColor(textColor)
            // Links get the same color as the plain text, so they stand apart only by their
            // underline.
            textView.setLinkTextColor(textColor)
        }
    }

    /**
     * Chooses the light or dark onSurface color and applies it through setTextColor.
     */
    fun setTextColorByUI(isLightUI: Boolean) {
        val color = if (isLightUI) {
            resources.getColor(R.color.toy_theme_light_onSurface)
        } else {
            resources.getColor(R.color.toy_theme_dark_onSurface)
        }
        setTextColor(color)
    }

    fun show() {
        // Returns at once when the view is already visible on screen, so a line that is already
        // showing is not rebuilt.
        if (isShown) {
            return
        }
        val clickableSpanList = arrayListOf<NXClickableSpan>()
        val termsOfUseLinkText = NUILocaleManager.localizedContext(context)
            .getString(R.string.npres_auth_arena_terms_of_use_link)
        val privacyPolicyLinkText = NUILocaleManager.localizedContext(context)
            .getString(R.string.npres_auth_arena_privacy_policy_link)
        clickableSpanList.add(
            NXClickableSpan(
                termsOfUseLinkText,
                object : ClickableSpan() {
                    override fun onClick(view: View) {
                        // The view passed to onClick is the TextView itself, so its tag holds
                        // whichever link was tapped last.
                        view.tag = termsOfUseLinkText
                        linkClickListener?.onClick(view)
                    }
                }
            )
        )
        clickableSpanList.add(
            NXClickableSpan(
                privacyPolicyLinkText,
                object : ClickableSpan() {
                    override fun onClick(view: View) {
                        view.tag = privacyPolicyLinkText
                        linkClickListener?.onClick(view)
                    }
                }
            )
        )

        termsAndPrivacyPolicyTextView?.let { textView ->
            textView.isClickable = true
            // A transparent highlight hides the tint that a tap on a link would otherwise draw.
            textView.highlightColor = Color.TRANSPARENT
            val text = NUILocaleManager.localizedContext(textView.context)
                .getString(R.string.npres_auth_arena_terms_privacy_policy_text)
            textView.text = makeSpannable(text, clickableSpanList)
            // Without LinkMovementMethod, the ClickableSpans would not receive taps.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }

        visibility = VISIBLE
    }

    /**
     * Pairs a link's text with the span to set over that text in the sentence.
     */
    class NXClickableSpan(
        var content: String,
        var clickableSpan: ClickableSpan
    )
}
