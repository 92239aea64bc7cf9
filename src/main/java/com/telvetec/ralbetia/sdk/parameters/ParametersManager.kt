/*
 * Holds three sets of parameters in one process-wide object: the server-wide parameters, the list
 * of territory parameters and the selected territory's parameters. init must be given a
 * ParametersDelegate before a fetch succeeds or a territory is selected, because both write
 * through it, and an unset lateinit throws. fetch asks for the parameters, saves the raw response
 * and parses its "regional" object and "locals" array. It can then narrow the list to one key, and
 * it selects the territory when exactly one remains before it passes the response on to the
 * caller. Selecting a territory saves its JSON and gives its key to RalbetiaRestClientManager; the
 * policy methods read only the selected territory.
 */
package com.telvetec.ralbetia.sdk.parameters

import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientCallback
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientManager
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode
import com.telvetec.ralbetia.sdk.http.json.model.JSONPopup
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError

import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters

import org.json.JSONArray
import org.json.JSONObject

/**
 *  Manage parameters fetched from API.
 */
object ParametersManager {

    ///EXTERNALS
    private lateinit var storage: ParametersDelegate

    private val TAG = ParametersManager::class.java.simpleName

    ///REGIONAL

    private var appParameters : PServerParameters        = PServerParameters()
    /**
     * Use this object to get all parameters
     * which apply to the enterprise
     */
    val serverParameters get() = this.appParameters


    /**
     * fetch, setTerritoryParameters and restrictToTerritoryParams replace or refill this list, and
     * territoryParameters returns the list itself rather than a copy.
     */
    private var territoryList = ArrayList<PTerritoryParameters>()
    /**
     * List of parameters for all territories
     */
    val territoryParameters : ArrayList<PTerritoryParameters> get() = this.territoryList


    ///TERRITORY

    /**
     * Parameters of the currently selected territory
     */
    private var currentTerritoryParameters : PTerritoryParameters = PTerritoryParameters()
    val currentTerritoryParams get() = this.currentTerritoryParameters


    /**
     * Must run before setCurrentTerritoryParams finds a match or fetch succeeds, because both of
     * those call storage.
     */
    fun init(storage : ParametersDelegate)
    {
        this.storage = storage
    }

    /**
     * Remove current territory specific parameters
     */
    fun clearCurrentTerritoryParams(){
        this.currentTerritoryParameters = PTerritoryParameters()
    }

    /**
     * Select and store the parameters of the territory matching the key (territory key or area name)
     */
    fun setCurrentTerritoryParams(@TerritoryKey territoryKey : String?) {
        // A null key, an empty list or a key with no match leaves the current selection unchanged.
        // Every match is applied in list order, so when several entries match, the last one wins,
        // but each match is still saved and sent to the client manager.
        territoryKey?.let {key ->
            if (territoryList.size > 0)
            {
                territoryList.forEach { params ->
                    if (params.territoryKey == key ||
                        params.geography.areaName == key) {
                        // A separate PTerritoryParameters is built from the entry's json instead
                        // of keeping the list element itself.
                        this.currentTerritoryParameters = PTerritoryParameters(params.json)
                        this.storage.saveCurrentTerritoryParameters(params.json)
                        RalbetiaRestClientManager.setServerTerritory(this.currentTerritoryParameters.territoryKey)
                    }
                }
            }
        }
    }


    fun fetch(@TerritoryKey restrictedTerritoryKey : String? = null,
              callback : RalbetiaRestClientCallback) {
        RalbetiaRestClientRequest.getParameters( object : RalbetiaRestClientCallback() {

            override fun onSuccess(response: JSONObject, popup: JSONPopup?) {

                storage.saveParameters(response)
                // getJSONObject and getJSONArray throw if their key is missing, and by then the
                // raw response has already been saved.
                setAppParameters(response.getJSONObject("regional"))
                setTerritoryParameters(response.getJSONArray("locals"))

                // Example: with locals for keys A and B and restrictedTerritoryKey B, the list
                // becomes [B], and the next step then selects B.
                restrictedTerritoryKey?.let {
                    restrictToTerritoryParams(it)
                }

                autoSetTerritoryParamsIfSingle()

                callback.onSuccess(response,popup)

            }
            // A failure changes no stored parameter; it is only passed on.
            override fun onFailed(code: RalbetiaRestErrorCode, error: String, serverResponse: JSONError?) {
                callback.onFailed(code, error, serverResponse)
            }

            override fun onAuthenticationFailed(error: JSONError) {
                callback.onAuthenticationFailed(error)
            }

        })
    }

    /**
     * This public overload takes an already-built object, while fetch uses the private JSON
     * overload below.
     */
    fun setAppParameters(params : PServerParameters)
    {
        this.appParameters = params
    }

    fun setTerritoryParameters(territoryParams : ArrayList<PTerritoryParameters>)
    {
        // The old list object is emptied in place, so lists got earlier from territoryParameters
        // become empty, unless the argument is that same list; the argument is kept as the new
        // list, not copied.
        if (territoryParams !== territoryList) territoryList.clear()
        territoryList = territoryParams
    }

    /**
     * A null JSON keeps the previous server parameters.
     */
    private fun setAppParameters(paramsJSON : JSONObject?)
    {
        if (paramsJSON != null) {
            this.appParameters = PServerParameters(paramsJSON)
        }
    }

    private fun setCurrentTerritoryParameters(currentParamsJSON : JSONObject?)
    {
        if (currentParamsJSON != null) {
            this.currentTerritoryParameters = PTerritoryParameters(currentParamsJSON)
        }
    }

    private fun setTerritoryParameters(paramsJSONArray : JSONArray?)
    {
        if (paramsJSONArray == null) return
        // The list is cleared in place and then refilled, so a list read earlier from
        // territoryParameters shows the new entries. A null array returns before this and keeps
        // the old entries.
        territoryList.clear()
        val size = paramsJSONArray.length()
        if (size > 0) {
            for (i in 0 until size) {
                // Each element is cast to JSONObject, so an element that is not an object throws
                // ClassCastException.
                val obj = paramsJSONArray[i] as JSONObject
                val parameters = PTerritoryParameters(obj)
                territoryList.add(parameters)
            }
        }
    }

    /**
     * Only a list with exactly one entry causes a selection; with zero or several entries the
     * current territory stays as it is.
     */
    internal fun autoSetTerritoryParamsIfSingle(){
        if (territoryList.size == 1) {
            setCurrentTerritoryParams(
                territoryList.first().territoryKey
            )
        }
    }


    /**
     * A new list is built here, so the old list object, and any list read earlier from
     * territoryParameters, keeps all of its entries.
     */
    fun restrictToTerritoryParams(forKey : String){
        val restrictedTerritory = arrayListOf<PTerritoryParameters>()
        territoryList.forEach { territory ->
            if (territory.territoryKey == forKey){
                restrictedTerritory.add(territory)
            }
        }
        // Keeps only the first match; a key with no match leaves the list empty.
        territoryList = ArrayList(restrictedTerritory.take(1))
    }




    /**
     * POLICIES TERRITORY PARAMS
     */
    fun isOnBoardPaymentEnabled() : Boolean {

        // This reads only the selected territory, so after clearCurrentTerritoryParams it reflects
        // a default PTerritoryParameters.
        return  currentTerritoryParameters
            .paymentFeatures
            .onBoard
            .isEnable
    }

    fun hasMultipleOnBoardPaymentModes() : Boolean {

        val modesList = currentTerritoryParameters
            .paymentFeatures
            .onBoard
            .onBoardPaymentModes

        // Null, empty and single-mode lists give false.
        return modesList != null && modesList.size > 1
    }


}
