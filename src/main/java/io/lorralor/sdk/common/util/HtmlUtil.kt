package io.lorralor.sdk.common.util

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView

object HtmlUtil {
    @JvmStatic
    fun setHTMLString(textView: TextView?, string: String?) {
        textView?.run {
            setAutoLinkMask(Linkify.ALL)
            movementMethod = LinkMovementMethod.getInstance()
            isClickable = true
            // A null string leaves the current text unchanged, but the link and click settings
            // above still apply.
            string?.let {
                // From Android N, list and paragraph tags are renamed first so TagHandler can
                // render them. Older versions parse the raw string with no handler.
                text =  if (SDK_INT >= Build.VERSION_CODES.N)
                    Html.fromHtml(getFormattedHTML(it), Html.FROM_HTML_MODE_COMPACT, null, TagHandler())
                else
                    Html.fromHtml(string)
            }
        }
    }

    fun getHTMLTextFromText(text: String?): Spanned? = text?.run {
        if (SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(getFormattedHTML(this), Html.FROM_HTML_MODE_COMPACT, null, TagHandler())
        else
            Html.fromHtml(this)
    }

    // Renames paragraph and list tags to custom tags handled by TagHandler
    private fun getFormattedHTML(str: String?): String? =
        str?.run {
            // "(?i)" matches tags in any case, and "[^>]*" drops any attributes on opening tags.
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
