/*
 * Callbacks from the territory list for row selection and filter outcomes.
 */
package com.telvetec.ralbetia.driver.screen.parameters

interface TerritorySelectionDelegate {
    fun itemSelected(name: String, position: Int)
    fun itemDeselected()
    fun itemsFounds()
    fun noItemFound()
}
