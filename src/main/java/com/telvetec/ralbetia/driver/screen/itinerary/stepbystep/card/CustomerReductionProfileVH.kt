/*
 * Builds one detached chip view for a reduction profile, labelled with the profile name plus a
 * count suffix when it applies to more than one passenger. The caller adds getView() to a
 * container.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.telvetec.ralbetia.driver.R

import io.ralbetia.models.backend.PReductionInfo

class CustomerReductionProfileVH(context: Context, reductionProfileInfo: PReductionInfo) {

    private val view: View

    init {
        // A null root means the layout params of the XML root are dropped; the container that
        // receives the view supplies default ones.
        this.view = LayoutInflater.from(context).inflate(R.layout.item_customer_reduction_profile, null)
        initView(reductionProfileInfo)
    }

    fun getView(): View {
        return view
    }

    private fun initView(reductionProfileInfo: PReductionInfo) {
        initReductionProfileText(reductionProfileInfo.reduction.name, reductionProfileInfo.passengersNumber)
    }

    private fun initReductionProfileText(reductionProfileName: String?, applicableReductionProfileNumber: Int) {
        // For example, name "Student" with count 3 gives "Student x3"; counts of 1 or less give
        // just "Student". A null name concatenates as "null".
        val passengersNumber = if(applicableReductionProfileNumber > 1) {
            " x" + applicableReductionProfileNumber
        } else {
            ""
        }
        view.findViewById<TextView>(R.id.tv_customer_reduction_profile_info).text = reductionProfileName + passengersNumber
    }
}
