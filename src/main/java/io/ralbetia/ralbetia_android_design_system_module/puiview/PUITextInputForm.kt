package io.ralbetia.ralbetia_android_design_system_module.puiview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.telvetec.ralbetia.driver.R

/**
 * Design-system text field: inflates pui_text_input_form (an outlined block_text_input holding
 * the input field) without attaching it; the caller adds getView() where it wants it. parent, if
 * given, only provides the layout parameters.
 */
open class PUITextInputForm(context: Context, parent: ViewGroup?) {

    val view: View = LayoutInflater.from(context).inflate(R.layout.pui_text_input_form, parent, false)
    val inputField: EditText = view.findViewById<EditText>(R.id.pui_text_input_field)!!

    init {
        val outline = GradientDrawable()
        outline.cornerRadius = context.resources.getDimension(R.dimen.pui_corner_radius)
        outline.setStroke(context.resources.getDimensionPixelSize(R.dimen.pui_stroke_width),
                ContextCompat.getColor(context, R.color.pui_field_stroke))
        view.findViewById<View>(R.id.block_text_input)!!.background = outline
    }

    /** The text typed, without surrounding spaces. */
    fun getTextValue(): String {
        return inputField.text.toString().trim()
    }

    /** The text exactly as typed. */
    fun getText(): String {
        return inputField.text.toString()
    }

    fun setHint(hint: String) {
        inputField.hint = hint
    }

    /** Removes the error shown on the input field, if any. */
    fun hideErrorContent() {
        inputField.error = null
    }
}
