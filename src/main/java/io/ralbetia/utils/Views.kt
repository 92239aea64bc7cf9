package io.ralbetia.utils

import android.view.View

/**
 * Plain-function forms of the View.show()/View.remove() extensions of Extensions.kt.
 */

fun show(view: View) {
    view.show()
}

fun remove(view: View) {
    view.remove()
}
