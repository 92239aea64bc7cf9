/*
 * Callback through which each payment mode row reports a tap, with that mode.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.payment

import io.ralbetia.models.backend.parameters.PTerritoryParameters.POnBoardPaymentMode

interface ChoosePaymentModeDelegate {

    fun onSelectPaymentMode(paymentMode: POnBoardPaymentMode)
}
