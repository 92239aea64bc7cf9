package io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview

/**
 * Told by a PlusOrMinusView when its value went down or up, with the new value.
 */
interface PlusOrMinusDelegate {
    fun onMinusClicked(newCurrentValue: Int)
    fun onPlusClicked(newCurrentValue: Int)
}
