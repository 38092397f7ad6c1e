/*
 * Converts HTML strings into styled text. On Android N and later, paragraph and list tags are
 * first renamed and parsed with a TagHandler; older versions parse the raw string. setHTMLString
 * also makes the TextView clickable with link movement and adds links to bare text without losing
 * the anchors from the HTML.
 */
package io.lorralor.sdk.common.util

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView

object HtmlUtil {
    @JvmStatic
    fun setHTMLString(textView: TextView?, string: String?) {
        textView?.run {
            // Turning off the view's own autolinking is needed because it would replace the anchor
            // spans on setText; links are added in linkifyKeepingSpans instead.
            setAutoLinkMask(0)
            movementMethod = LinkMovementMethod.getInstance()
            isClickable = true
            string?.let {
                // A null string leaves the view's current text unchanged.
                text =  linkifyKeepingSpans(if (SDK_INT >= Build.VERSION_CODES.N)
                    Html.fromHtml(getFormattedHTML(it), Html.FROM_HTML_MODE_COMPACT, null, TagHandler())
                else
                    Html.fromHtml(string))
            }
        }
    }

    /**
     * Returns null for null input.
     */
    fun getHTMLTextFromText(text: String?): Spanned? = text?.run {
        if (SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(getFormattedHTML(this), Html.FROM_HTML_MODE_COMPACT, null, TagHandler())
        else
            Html.fromHtml(this)
    }

    // Links bare URLs, emails and numbers while keeping the existing anchor URL spans
    private fun linkifyKeepingSpans(spanned: Spanned): Spannable {
        val spannable = SpannableString(spanned)
        // Linkify.addLinks removes any URLSpans already present before adding its own, so each
        // anchor's range and flags are saved here and re-attached afterwards. For example, an
        // anchor on "docs" at 0..4 would otherwise be lost.
        val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        val starts = spans.map { spannable.getSpanStart(it) }
        val ends = spans.map { spannable.getSpanEnd(it) }
        val flags = spans.map { spannable.getSpanFlags(it) }
        Linkify.addLinks(spannable, Linkify.ALL)
        spans.forEachIndexed { i, span -> spannable.setSpan(span, starts[i], ends[i], flags[i]) }
        return spannable
    }

    // Renames paragraph and list tags to custom tags handled by TagHandler
    private fun getFormattedHTML(str: String?): String? =
        str?.run {
            // The pattern is case-insensitive, and [^>]* drops attributes, so <P class="x">
            // becomes a bare <div>.
            replace(Regex("(?i)<p[^>]*>"), "<div>")
                .replace(Regex("(?i)</p>"), "</div>")
                .replace(Regex("(?i)<ul[^>]*>"), "<unordered>")
                .replace(Regex("(?i)</ul>"), "</unordered>")
                .replace(Regex("(?i)<ol[^>]*>"), "<ordered>")
                .replace(Regex("(?i)</ol>"), "</ordered>")
                .replace(Regex("(?i)<li[^>]*>"), "<list>")
                .replace(Regex("(?i)</li>"), "</list>")
        }
}
