/*
 * Inflates the header of one place's reservation block and writes the node name into it. The view
 * is inflated detached from container, so the caller must add it using layoutParams. A null name
 * leaves the text empty.
 */
package com.telvetec.ralbetia.driver.screen.reservations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvetec.ralbetia.driver.R

class HeaderReservationStatusViewHolderNew(
    val container: LinearLayout,
    nodeName: String?
) : RecyclerView.ViewHolder(container) {

    val view: View =
        LayoutInflater.from(container.context).inflate(R.layout.cell_header_reservation_status,
            container, false)!!

    /**
     * Full container width, and height sized to the header's content.
     */
    val layoutParams: ViewGroup.LayoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    init {
        view.findViewById<TextView>(R.id.tv_node_name).text = nodeName
    }
}
