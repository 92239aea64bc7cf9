package com.telvetec.ralbetia.sdk.parameters

import org.json.JSONObject

/**
 * Storage that ParametersManager writes the fetched parameters to, and from which the app reads
 * them back after a restart.
 */
interface ParametersDelegate {
    fun saveParameters(jsonParameters: JSONObject)
    fun saveCurrentTerritoryParameters(jsonCurrentTerritoryParams: JSONObject)
    fun getParameters(): JSONObject?
    fun getCurrentTerritoryParameters(): JSONObject?
}
