package io.ralbetia.core

import android.content.Context
import android.content.SharedPreferences

import io.ralbetia.models.frontend.server.PClientServer

/**
 * Entry point of the Ralbetia SDK. initWith keeps the configuration that the app gives it (user
 * type, server, storage, app version); the app reads the server back with getServerUrl, which
 * needs initWith to have run. The requests are made by RalbetiaRestClient, not with these values.
 */
object Ralbetia {

    internal lateinit var context: Context
        private set
    internal lateinit var userType: RalbetiaUserType
        private set
    /** Territory the SDK is restricted to, null for none. */
    internal var territoryKey: String? = null
        private set
    internal var apiKey: String = ""
        private set
    internal lateinit var server: PClientServer
        private set
    internal lateinit var prefs: SharedPreferences
        private set
    internal var appVersion: String = ""
        private set

    fun initWith(context: Context,
                 userType: RalbetiaUserType,
                 territoryKey: String?,
                 apiKey: String,
                 serverUrl: String,
                 prefs: SharedPreferences,
                 appVersion: String,
                 environment: PClientServer.Environment) {
        this.context = context.applicationContext
        this.userType = userType
        this.territoryKey = territoryKey
        this.apiKey = apiKey
        this.server = PClientServer(serverUrl, environment)
        this.prefs = prefs
        this.appVersion = appVersion
    }

    /**
     * Base url of the server given to initWith. Throws UninitializedPropertyAccessException if
     * initWith has not run.
     */
    fun getServerUrl(): String {
        return server.url
    }
}
