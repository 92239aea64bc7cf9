/*
 * Builds a filterable list from ParametersManager.territoryParameters and keeps at most one picked
 * area name. The adapter reports picks, deselections and empty or non-empty filter results back
 * through the TerritorySelectionDelegate methods. The Validate button is enabled only while a name
 * is picked. Validate looks that name up again in the same list, makes the matching territory
 * current and finishes with RESULT_OK.
 */
package com.telvetec.ralbetia.driver.screen.parameters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.activity.BaseActivity
import com.telvetec.ralbetia.sdk.parameters.ParametersManager

/**
 * Lets a driver working in several territories pick the one to work in: the territories of
 * ParametersManager are listed, filtered by what is typed, and the picked one becomes the current
 * territory (RESULT_OK).
 */
class TerritoryActivity : BaseActivity(), TerritorySelectionDelegate {

    private lateinit var territoriesAdapter: TerritoriesAutoCompleteAdapter
    private lateinit var buttonValidate: Button
    private lateinit var textViewNoResult: TextView

    /**
     * Area name of the picked territory, null while none is picked.
     */
    private var selectedTerritoryName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_territory)
        setSupportActionBar(findViewById<Toolbar>(R.id.app_bar))

        buttonValidate = findViewById(R.id.territory_button_validate)
        textViewNoResult = findViewById(R.id.territory_textView_no_result)

        territoriesAdapter = TerritoriesAutoCompleteAdapter(ParametersManager.territoryParameters, this, this)
        val recyclerView = findViewById<RecyclerView>(R.id.territory_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = territoriesAdapter

        // Filtering rebinds the rows unselected, so typing also drops the pick.
        findViewById<EditText>(R.id.territory_editText_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                itemDeselected()
                territoriesAdapter.filter.filter(s)
            }
        })

        // Validate starts disabled because nothing is picked yet; itemSelected is the only place
        // that enables it.
        buttonValidate.isEnabled = false
        buttonValidate.setOnClickListener { validateTerritory() }
    }

    override fun itemSelected(name: String, position: Int) {
        selectedTerritoryName = name
        territoriesAdapter.deselectAll(position)
        buttonValidate.isEnabled = true
    }

    override fun itemDeselected() {
        selectedTerritoryName = null
        buttonValidate.isEnabled = false
    }

    override fun itemsFounds() {
        textViewNoResult.visibility = View.GONE
    }

    override fun noItemFound() {
        textViewNoResult.visibility = View.VISIBLE
    }

    private fun validateTerritory() {
        // first returns the earliest territory whose area name matches, so when two territories
        // share an area name the earlier one wins. When nothing matches, it throws
        // NoSuchElementException.
        val territory = ParametersManager.territoryParameters.first { it.geography.areaName == selectedTerritoryName }
        // The territory key, not the area name, is what becomes current.
        ParametersManager.setCurrentTerritoryParams(territory.territoryKey)
        // RESULT_OK is set only on this path, so leaving with Back gives the caller the default
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * The intent carries no extras, because the screen reads its territories straight from
         * ParametersManager.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, TerritoryActivity::class.java)
        }
    }
}
