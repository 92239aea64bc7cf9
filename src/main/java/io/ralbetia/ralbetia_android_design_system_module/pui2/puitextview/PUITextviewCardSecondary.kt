/*
 * Card secondary text view: whichever constructor is used, the init block runs after the
 * superclass reads the XML attributes, so its size and secondary colour override any set in a
 * layout.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.telvetec.ralbetia.driver.R

/**
 * Design-system secondary text of a card (smaller, secondary colour).
 */
class PUITextviewCardSecondary : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // The dimension comes back in pixels, hence COMPLEX_UNIT_PX rather than scaling it again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.pui_text_size_card_secondary))
        setTextColor(ContextCompat.getColor(context, R.color.pui_text_secondary))
    }
}
