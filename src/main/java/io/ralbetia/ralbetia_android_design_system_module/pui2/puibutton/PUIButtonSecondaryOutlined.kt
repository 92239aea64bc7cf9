/*
 * Styles itself in code whichever constructor runs: a transparent rounded shape stroked in the
 * primary colour, with text in that colour.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.telvetec.ralbetia.driver.R

/**
 * Design-system secondary action button: transparent, outlined and written in the primary colour.
 */
class PUIButtonSecondaryOutlined : AppCompatButton {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        val primary = ContextCompat.getColor(context, R.color.pui_primary)
        val outline = GradientDrawable()
        outline.cornerRadius = resources.getDimension(R.dimen.pui_corner_radius)
        outline.setColor(Color.TRANSPARENT)
        // The stroke width is rounded to whole pixels; unlike the primary button, stroke and text
        // keep this colour when disabled.
        outline.setStroke(resources.getDimensionPixelSize(R.dimen.pui_stroke_width), primary)
        // Set after the super constructor, so it replaces any XML or style background.
        background = outline
        setTextColor(primary)
    }
}
