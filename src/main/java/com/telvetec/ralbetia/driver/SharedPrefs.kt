/*
 * Keeps parameter JSON in the app's default SharedPreferences under three string keys: server
 * parameters, current-territory parameters and territory parameters. Each saver turns a JSONObject
 * into its string form. The two ParametersDelegate getters parse that string back and return null
 * when the key is absent or the text is not valid JSON. Territory parameters are instead returned
 * as raw text, and the bundled asset file supplies the value when nothing has been saved.
 */
package com.telvetec.ralbetia.driver

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.telvetec.ralbetia.driver.utility.Helper
import com.telvetec.ralbetia.sdk.parameters.ParametersDelegate

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

object SharedPrefs : ParametersDelegate {
    private const val APP_SERVER_PARAMETERS = "app_server_parameters"
    private const val APP_CURRENT_TERRITORY_PARAMETERS = "app_current_territory_parameters"
    private const val TERRITORY_PARAMETERS = "territory-parameters"
    private const val JSON_FILENAME = "app-parameters.json"

    fun getPrefs(): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(DriverApp.getAppContext())

    /**
     * putString with null removes the key. After both apply() calls the key holds only the new
     * JSON string.
     */
    override fun saveParameters(jsonParameters: JSONObject) {
        clearParameters()
        getPrefs().edit().putString(APP_SERVER_PARAMETERS, jsonParameters.toString()).apply()
    }

    override fun saveCurrentTerritoryParameters(jsonCurrentTerritoryParams: JSONObject) {
        clearCurrentTerritoryParameters()
        getPrefs().edit()
                .putString(APP_CURRENT_TERRITORY_PARAMETERS, jsonCurrentTerritoryParams.toString())
                .apply()
    }

    /**
     * Returns null for a missing key and also for stored text that fails to parse. The
     * JSONException is printed, not rethrown, so callers cannot tell the two cases apart.
     */
    override fun getParameters(): JSONObject? =
            getPrefs().getString(APP_SERVER_PARAMETERS, null)?.let {
                try {
                    JSONObject(it)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            }

    override fun getCurrentTerritoryParameters(): JSONObject? =
            getPrefs().getString(APP_CURRENT_TERRITORY_PARAMETERS, null)?.let {
                try {
                    JSONObject(it)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            }

    /**
     * The asset is read before the lookup. Its text is returned only when no territory value has
     * been saved. An IOException while reading it makes the whole call return null.
     */
    fun loadTerritoryParameters(): String? {
        return try {
            val defaultParameters = Helper.readAssets(DriverApp.getAppContext(), JSON_FILENAME)
            getPrefs().getString(TERRITORY_PARAMETERS, defaultParameters)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Overwrites the key directly, without the clear step the other savers use. No JSON check
     * happens on load, because loadTerritoryParameters returns the string unparsed.
     */
    fun saveTerritoryParameters(params: JSONObject) {
        getPrefs().edit().putString(TERRITORY_PARAMETERS, params.toString()).apply()
    }

    /**
     * Passing null removes the key, so getCurrentTerritoryParameters then returns null.
     */
    private fun clearCurrentTerritoryParameters() {
        getPrefs().edit().putString(APP_CURRENT_TERRITORY_PARAMETERS, null).apply()
    }

    private fun clearParameters() {
        getPrefs().edit().putString(APP_SERVER_PARAMETERS, null).apply()
    }
}
