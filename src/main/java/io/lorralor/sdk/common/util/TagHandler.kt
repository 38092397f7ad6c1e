package io.lorralor.sdk.common.util

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * Renders the tags HtmlUtil renames paragraphs and lists to: "div" ends its block with a line
 * break, "unordered"/"ordered" open a list, and each "list" item starts a line with a bullet or
 * its number.
 */
class TagHandler : Html.TagHandler {
    // one entry per open list: -1 for a bulleted list, else the last number given
    private val lists = ArrayList<Int>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
        when (tag.lowercase()) {
            "unordered" -> if (opening) lists.add(-1) else if (lists.isNotEmpty()) lists.removeAt(lists.size - 1)
            "ordered" -> if (opening) lists.add(0) else if (lists.isNotEmpty()) lists.removeAt(lists.size - 1)
            "list" -> if (opening) {
                newLine(output)
                val last = lists.lastIndex
                if (last >= 0 && lists[last] >= 0) {
                    lists[last] = lists[last] + 1
                    output.append("${lists[last]}. ")
                } else {
                    output.append("\u2022 ")
                }
            }
            "div" -> if (!opening) newLine(output)
        }
    }

    private fun newLine(output: Editable) {
        if (output.isNotEmpty() && output[output.length - 1] != '\n') output.append('\n')
    }
}
