/*
 * Finds the last match by scanning forward with case-insensitive indexOf, one position past each
 * hit; overlapping matches count, and -1 means none.
 */
package com.callalin.platform.ui.push

import android.text.Spannable

fun Spannable.findLastIndexOfWord(word: String): Int {
    var lastIndex = -1
    var index = 0
    while (index <= this.length - word.length) {
        val foundIndex = this.indexOf(word, index, ignoreCase = true)
        if (foundIndex == -1) {
            break
        }
        lastIndex = foundIndex
        index = foundIndex + 1
    }
    return lastIndex
}
