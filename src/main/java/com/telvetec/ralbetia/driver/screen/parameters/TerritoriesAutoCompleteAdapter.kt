/*
 * Backs a territory picker list. The constructor's territory list, minus the territory currently
 * set in ParametersManager, becomes the displayed list, and the Filter narrows that list by query.
 * Filter results pass through publishResults into refresh, which rewrites displayedTerritories in
 * place and redraws the list. Each bound holder is also recorded in viewList so that deselectAll
 * can clear the selection on rows other than the chosen one. Row clicks are handled by
 * TerritoryViewHolder and reported to the same delegate.
 */
package com.telvetec.ralbetia.driver.screen.parameters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.sdk.parameters.ParametersManager

import io.ralbetia.models.backend.parameters.PTerritoryParameters

internal class TerritoriesAutoCompleteAdapter

(
        private val territoryList: java.util.ArrayList<PTerritoryParameters>?,
        private val context: Context, private val listener: TerritorySelectionDelegate) : RecyclerView.Adapter<TerritoryViewHolder>(), Filterable {

    private var rawList: java.util.ArrayList<PTerritoryParameters>? = null
    // Backing list for getItemCount and onBindViewHolder; refresh mutates this same instance
    // rather than assigning a new one.
    private var displayedTerritories: java.util.ArrayList<PTerritoryParameters>
    // Every holder passed to onBindViewHolder is appended here, so a recycled holder can appear
    // more than once; deselectAll walks this list.
    private var viewList: java.util.ArrayList<TerritoryViewHolder> = ArrayList()

    init {
        this.rawList = territoryList
        displayedTerritories = parseTerritoryList(territoryList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TerritoryViewHolder {
        val v = LayoutInflater.from(this.context).inflate(R.layout.cell_territory, parent, false)
        return TerritoryViewHolder(v, listener)
    }

    override fun getItemCount(): Int {
        return displayedTerritories.size
    }

    override fun onBindViewHolder(holder: TerritoryViewHolder, position: Int) {
        if (displayedTerritories.size != 0) {
            holder.bindView(displayedTerritories[position].geography.areaName)
            // Recycled holders keep their selected state, so each bind starts the row unselected.
            holder.getView().isSelected = false
        }
        viewList.add(holder)
    }

    /**
     * Filters the territories (except the current one) whose area name or one of whose tags starts with the query.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android runs this off the main thread; it recomputes from the constructor list each
             * time, so a new query never depends on the previous result.
             */
            override fun performFiltering(filterQuery: CharSequence?): Filter.FilterResults {

                val query = filterQuery.toString()
                var filteredResults: ArrayList<PTerritoryParameters> = ArrayList()
                if (query.isEmpty()) {
                    filteredResults.clear()
                    filteredResults.addAll(parseTerritoryList(territoryList))

                } else {
                    filteredResults = ArrayList()
                    for (territory in parseTerritoryList(territoryList)) {
                        // Case-insensitive prefix match on the area name or any tag: the query
                        // "nor" keeps an area named "North Hill" or one tagged "Northern", but not
                        // "Snoring".
                        if (territory.geography.areaName.toLowerCase().startsWith(query.toLowerCase()) || territory.territoryTags.any { tag -> tag.toLowerCase().startsWith(query.toLowerCase()) }) {
                            filteredResults.add(territory)
                        }
                    }
                }

                val results = Filter.FilterResults()
                results.values = filteredResults
                results.count = filteredResults.size
                return results
            }

            /**
             * Runs on the main thread; the delegate learns whether the result is empty before the
             * rows are replaced.
             */
            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                if (results!!.count == 0) {
                    listener.noItemFound()
                } else {
                    listener.itemsFounds()
                }
                refresh(results.values as java.util.ArrayList<PTerritoryParameters>)
            }
        }
    }

    /**
     * Replaces the displayed territories with the given results.
     */
    fun refresh(results: java.util.ArrayList<PTerritoryParameters>) {
        displayedTerritories.clear()
        displayedTerritories.addAll(results)
        notifyDataSetChanged()
    }

    // Copies the given territories, dropping any whose area name equals the current territory's; a
    // null input yields an empty list.
    fun parseTerritoryList(allTeritories: java.util.ArrayList<PTerritoryParameters>?): java.util.ArrayList<PTerritoryParameters> {
        val currentTerritoryParams = ParametersManager.currentTerritoryParams
        val currentTerritoryName = if (currentTerritoryParams == null) "" else currentTerritoryParams.geography.areaName
        val territoryParameters = java.util.ArrayList<PTerritoryParameters>()
        allTeritories?.forEach {
            if (it.geography.areaName != currentTerritoryName) {
                territoryParameters.add(it)
            }
        }

        return territoryParameters
    }

    // Unselects each recorded holder except the one now at adapter position selectedItem, whose
    // state is left untouched.
    fun deselectAll(selectedItem: Int) {
        viewList.forEach {
            if (it.adapterPosition != selectedItem) {
                it.getView().isSelected = false
            }
        }
    }
}
