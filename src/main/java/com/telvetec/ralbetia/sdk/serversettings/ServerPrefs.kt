/*
 * Persists server selections in two private SharedPreferences files, looked up through the SDK
 * context on each access. The active server is saved as Gson JSON under one fixed key, while
 * custom servers use the server's JSON as the key and the token map's JSON as the value.
 */
package com.telvetec.ralbetia.sdk.serversettings

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.telvetec.ralbetia.sdk.RalbetiaSDK
import com.telvetec.ralbetia.sdk.serversettings.objects.Server

class ServerPrefs {
    private val KEY_SERVER_ACTIVE = "server-settings-active"
    private val KEY_SERVER_SETTINGS = "server-settings-prefs"
    private val KEY_ACTIVE = "active-server"

    private val activeServerPrefs: SharedPreferences
        get() = RalbetiaSDK.getContext().getSharedPreferences(KEY_SERVER_ACTIVE, Context.MODE_PRIVATE)

    /* Active-server-related functions ************************************************************************/
    fun saveActiveServer(server: Server) {
        val prefs = activeServerPrefs.edit()
        val json = Gson().toJson(server)
        prefs.putString(KEY_ACTIVE, json)
        prefs.apply()
    }

    fun getActiveServer(): Any? {
        val prefs = this.activeServerPrefs
        val map = prefs.all
        // Returns the raw stored JSON string, or null when nothing has been saved, so the caller
        // must parse it back into a server.
        return map[KEY_ACTIVE]
    }

    fun clearActiveServer() {
        val prefs = this.activeServerPrefs.edit()
        // Empties the whole active-server file, not just the active-server key.
        prefs.clear()
        prefs.apply()
    }

    /* Server-Settings-related functions ************************************************************************/

    val customServerPrefs: SharedPreferences
        get() {
            return RalbetiaSDK.getContext().getSharedPreferences(KEY_SERVER_SETTINGS, Context.MODE_PRIVATE)
        }

    fun saveServer(server: Server, tokens: HashMap<String, String>?) {
        val prefs = this.customServerPrefs.edit()
        val gson = Gson()
        val json_key = gson.toJson(server)
        val json_val = gson.toJson(tokens)

        prefs.putString(json_key, json_val)
        prefs.apply()
    }

    fun deleteCustomServer(key: Server) {
        val prefs = this.customServerPrefs.edit()
        val gson = Gson()
        // The removal matches only when this server serializes to exactly the same JSON as it did
        // when it was saved.
        val json_key = gson.toJson(key)

        prefs.remove(json_key)
        prefs.apply()
    }


    companion object {
        val instance = ServerPrefs()
    }

}
