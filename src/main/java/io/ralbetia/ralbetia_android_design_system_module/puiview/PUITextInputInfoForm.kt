package io.ralbetia.ralbetia_android_design_system_module.puiview

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.telvetec.ralbetia.driver.R

/**
 * A PUITextInputForm with an info icon (imageView_text_input_form) at the end of the field; the
 * caller decides what a tap on it shows.
 */
class PUITextInputInfoForm(context: Context, parent: ViewGroup?) : PUITextInputForm(context, parent) {

    init {
        view.findViewById<View>(R.id.imageView_text_input_form)!!.visibility = View.VISIBLE
    }
}
