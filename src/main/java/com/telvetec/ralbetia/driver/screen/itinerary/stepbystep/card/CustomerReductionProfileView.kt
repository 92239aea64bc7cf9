/*
 * Inflates the reduction profiles layout into the parent after removing the parent's existing
 * children. It then creates a CustomerReductionProfileVH for each entry and appends that chip to
 * the flexbox in list order. CustomerBookingVH uses it for pickups that have at least one profile.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.flexbox.FlexboxLayout
import com.telvetec.ralbetia.driver.R

import io.ralbetia.models.backend.PReductionInfo

class CustomerReductionProfileView(context: Context, parent: ViewGroup, reductionProfilesInfo: ArrayList<PReductionInfo>) {

    val view: View

    init {
        this.view = LayoutInflater.from(context).inflate(R.layout.view_customer_reduction_profile, parent, false)
        parent.removeAllViews()
        parent.addView(view)

        initView(context, reductionProfilesInfo)
    }

    private fun initView(context: Context, reductionProfilesInfo: ArrayList<PReductionInfo>) {
        setFieldsView(context, reductionProfilesInfo)
    }

    private fun setFieldsView(context: Context, reductionProfilesInfo: ArrayList<PReductionInfo>) {
        for (it in reductionProfilesInfo) {
            val profileVH = CustomerReductionProfileVH(context, it)
            // Each holder is discarded once its view is added; the flexbox keeps only the views.
            view.findViewById<FlexboxLayout>(R.id.flexBox_reduction_profiles).addView(profileVH.getView())
        }
    }
}
