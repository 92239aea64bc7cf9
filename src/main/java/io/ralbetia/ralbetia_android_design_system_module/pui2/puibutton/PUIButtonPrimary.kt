/*
 * Builds its look in code whichever constructor runs: a rounded fill whose colour follows the
 * enabled state, and fixed light text.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.telvetec.ralbetia.driver.R

/**
 * Design-system main action button: filled with the primary colour (grey when disabled), rounded,
 * light text.
 */
class PUIButtonPrimary : AppCompatButton {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        val fill = GradientDrawable()
        fill.cornerRadius = resources.getDimension(R.dimen.pui_corner_radius)
        // Disabled must come first: a state list uses the first matching set, and the empty set
        // matches every state, so grey shows only without state_enabled.
        fill.setColor(ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(ContextCompat.getColor(context, R.color.pui_disabled),
                        ContextCompat.getColor(context, R.color.pui_primary))))
        // Set after the super constructor, so it replaces any XML or style background.
        background = fill
        setTextColor(ContextCompat.getColor(context, R.color.pui_on_primary))
    }
}
