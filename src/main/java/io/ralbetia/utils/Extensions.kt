package io.ralbetia.utils

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

/**
 * Extension helpers on views and numbers. The plain-function forms of show/remove are in
 * Views.kt (same JVM signature, so they cannot share this file).
 */

/** Makes the view visible. */
fun View.show() {
    visibility = View.VISIBLE
}

/** Hides the view and frees its space in the layout. */
fun View.remove() {
    visibility = View.GONE
}

fun Int.isEqualToZero(): Boolean {
    return this == 0
}

/** Draws the text in bold, keeping the current typeface family. */
fun TextView.setBoldText() {
    setTypeface(typeface, Typeface.BOLD)
}

/** Draws the text in bold capitals (the text itself is left as set). */
fun TextView.setUpperBoldText() {
    isAllCaps = true
    setBoldText()
}
