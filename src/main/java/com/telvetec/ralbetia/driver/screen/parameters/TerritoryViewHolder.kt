/*
 * Displays one territory name and toggles the row's selected state on each click. A selection is
 * reported to the delegate with the holder's current adapter position; a deselection is reported
 * without one.
 */
package com.telvetec.ralbetia.driver.screen.parameters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R

class TerritoryViewHolder(private val container: View, private val listener: TerritorySelectionDelegate) : RecyclerView.ViewHolder(container) {


    fun bindView(territoryName: String) {
        container.findViewById<TextView>(R.id.textView_name).text = territoryName
        manageClick(territoryName)
    }

    /**
     * Replaces the click listener on each bind, so it reports the most recently bound name.
     */
    private fun manageClick(territoryName: String) {
        this.container.setOnClickListener {
            container.isSelected = !container.isSelected
            if (container.isSelected) {
                listener.itemSelected(territoryName, adapterPosition)
            } else {
                listener.itemDeselected()
            }
        }
    }

    fun getView(): View {
        return container
    }
}
