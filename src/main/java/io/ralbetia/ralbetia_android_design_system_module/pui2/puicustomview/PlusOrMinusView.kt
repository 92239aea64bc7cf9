package io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.telvetec.ralbetia.driver.R

/**
 * Counter with a minus and a plus button over container: the value shown stays between minValue
 * and maxValue, and each change is reported to delegate. The container either already holds the
 * pui_plus_or_minus content (an include) or is an empty ViewGroup it is inflated into once; a new
 * PlusOrMinusView over the same container reuses that content.
 */
class PlusOrMinusView(context: Context,
                      container: View,
                      private val minValue: Int,
                      private val maxValue: Int,
                      currentRequestedSeats: Int,
                      private val delegate: PlusOrMinusDelegate) {

    private var currentValue = currentRequestedSeats
    private val minusButton: Button
    private val plusButton: Button
    private val valueText: TextView

    init {
        if (container.findViewById<View>(R.id.pui_button_minus) == null) {
            LayoutInflater.from(context).inflate(R.layout.pui_plus_or_minus, container as ViewGroup, true)
        }
        minusButton = container.findViewById<Button>(R.id.pui_button_minus)!!
        plusButton = container.findViewById<Button>(R.id.pui_button_plus)!!
        valueText = container.findViewById<TextView>(R.id.pui_text_plus_or_minus_value)!!

        minusButton.setOnClickListener { decrease() }
        plusButton.setOnClickListener { increase() }
        refresh()
    }

    /** Blocks increases, e.g. while a limit shared with other counters is reached. */
    fun disablePlusButton() {
        plusButton.isEnabled = false
    }

    /** Allows increases again, as long as the value is below maxValue. */
    fun enablePlusButton() {
        plusButton.isEnabled = currentValue < maxValue
    }

    private fun decrease() {
        if (currentValue <= minValue) return
        currentValue--
        refresh()
        delegate.onMinusClicked(currentValue)
    }

    private fun increase() {
        if (currentValue >= maxValue) return
        currentValue++
        refresh()
        delegate.onPlusClicked(currentValue)
    }

    private fun refresh() {
        valueText.text = currentValue.toString()
        minusButton.isEnabled = currentValue > minValue
        plusButton.isEnabled = currentValue < maxValue
    }
}
