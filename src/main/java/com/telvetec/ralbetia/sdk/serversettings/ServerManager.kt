/*
 * Keeps a catalogue of servers the app can point at: 32 built-in servers created in code, plus
 * servers stored in ServerPrefs as JSON keys whose values hold per-server token maps. Saved
 * entries are reparsed from prefs on nearly every call through initSavedServersList, so prefs hold
 * the real state and the activeServer field is a cache that getActiveServer refreshes. An active
 * server must be set first, through initActiveServer or initDefaultActiveServer, because
 * initServersList and getActiveServerName dereference it with !!. Choosing a server with setServer
 * moves its stored token into user preferences and, when the app is running, reinitializes the SDK
 * against that server.
 */
package com.telvetec.ralbetia.sdk.serversettings

import android.content.Context
import com.telvetec.ralbetia.sdk.RalbetiaSDK
import com.telvetec.ralbetia.sdk.User
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientCallback
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientManager
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest
import com.telvetec.ralbetia.sdk.serversettings.objects.CustomServer
import com.telvetec.ralbetia.sdk.serversettings.objects.DefaultServer
import com.telvetec.ralbetia.sdk.serversettings.objects.Server
import org.json.JSONObject
import java.util.LinkedList
import java.util.Locale

object ServerManager {
    /**
     * Passed as the second argument to User.UserPreferences.saveUser when a server's token becomes
     * the current user's token.
     */
    private var KEY_SERVER_MANAGER = "save-from-server-manager"
    /**
     * In-memory copy of the chosen server, set by setActiveServer and replaced by getActiveServer
     * from prefs; it is null until one of these runs.
     */
    private var activeServer: Server? = null

    /**
     * Builds the built-in servers in a fixed order, all with the same type; a null
     * defaultBuildType falls back to the TEST type value. Each call creates new objects, so a
     * caller that changes type affects only its own list.
     */
    private fun createDefaultServerList(defaultBuildType: String?): LinkedList<DefaultServer> {
        val default = defaultBuildType ?: DefaultServer.Type.TEST.value
        val network1 = DefaultServer("Network 1", "network1.example", default)
        val network2 = DefaultServer("Network 2", "network2." + "transit.example", default)
        val network3 = DefaultServer("Network 3", "network3." + "transit.example", default)
        val network4 = DefaultServer("Network 4", "network4." + "transit.example", default)
        val network5 = DefaultServer("Network 5", "network5." + "transit.example", default)
        val network6 = DefaultServer("Network 6", "network6." + "transit.example", default)
        val network7 = DefaultServer("Network 7", "network7." + "transit.example", default)
        val network8 = DefaultServer("Network 8", "network8." + "transit.example", default)
        val network9 = DefaultServer("Network 9", "network9." + "transit.example", default)
        val network10 = DefaultServer("Network 10", "network10." + "transit.example", default)
        val network11 = DefaultServer("Network 11", "network11." + "transit.example", default)
        val network12 = DefaultServer("Network 12", "network12." + "transit.example", default)
        val network13 = DefaultServer("Network 13", "network13." + "transit.example", default)
        val network14 = DefaultServer("Network 14", "network14." + "transit.example", default)
        val network15 = DefaultServer("Network 15", "network15." + "transit.example", default)
        val network16 = DefaultServer("Network 16", "network16." + "transit.example", default)
        val network17 = DefaultServer("Network 17", "network17." + "transit.example", default)
        val network18 = DefaultServer("Network 18", "network18." + "transit.example", default)
        val network19 = DefaultServer("Network 19", "network19." + "transit.example", default)
        val network20 = DefaultServer("Network 20", "network20." + "transit.example", default)
        val network21 = DefaultServer("Network 21", "network21." + "transit.example", default)
        val network22 = DefaultServer("Network 22", "network17." + "transit.example", default)
        val network23 = DefaultServer("Network 23", "network23." + "transit.example", default)
        val network24 = DefaultServer("Network 24", "network24." + "transit.example", default)
        val network25 = DefaultServer("Network 25", "network25." + "transit.example", default)
        val network26 = DefaultServer("Network 26", "network26." + "transit.example", default)
        val network27 = DefaultServer("Network 27", "network27." + "transit.example", default)
        val network28 = DefaultServer("Network 28", "network28." + "transit.example", default)
        val network29 = DefaultServer("Network 29", "network29." + "transit.example", default)
        val network30 = DefaultServer("Network 30", "network30." + "transit.example", default)
        val network31 = DefaultServer("Network 31", "network31." + "transit.example", default)
        val network32 = DefaultServer("Network 32", "network32." + "transit.example", default)

        return LinkedList<DefaultServer>().apply {
            add(network1)
            add(network2)
            add(network3)
            add(network4)
            add(network5)
            add(network6)
            add(network7)
            add(network8)
            add(network9)
            add(network10)
            add(network11)
            add(network12)
            add(network13)
            add(network14)
            add(network15)
            add(network16)
            add(network17)
            add(network18)
            add(network19)
            add(network20)
            add(network21)
            add(network22)
            add(network23)
            add(network24)
            add(network25)
            add(network26)
            add(network27)
            add(network28)
            add(network29)
            add(network30)
            add(network31)
            add(network32)
        }
    }

    /**
     * Returns the built-in servers minus those already among the saved entries, so initServersList
     * does not show them twice. Only saved entries parsed as DefaultServer, meaning their JSON had
     * a "type" field, are compared.
     */
    private fun initDefaultServerList(defaultBuildType: String?): LinkedList<DefaultServer> {
        val defaultServerList = createDefaultServerList(defaultBuildType)
        val savedServerList = initSavedServersList()

        // Default servers already saved (matched by name, or by domain within the saved name) are left out
        val defaultServerListToRemove = arrayListOf<DefaultServer>()

        if (savedServerList.isNotEmpty()) {
            savedServerList.forEach {
                if (it.key is DefaultServer) {
                    defaultServerList.forEach { defaultServer ->
                        if (it.key.name == defaultServer.name || it.key.name.contains(defaultServer.domain)) {
                            defaultServerListToRemove.add(defaultServer)
                        }
                    }
                }
            }
        }

        if (defaultServerListToRemove.isNotEmpty()) {
            defaultServerListToRemove.forEach {
                defaultServerList.remove(it)
            }
        }

        return defaultServerList
    }

    /**
     * Each pref key is a server JSON object and each value is the JSON string of its token map. A
     * key with a "type" field becomes a DefaultServer, and any other key becomes a CustomServer.
     * Because the result is a HashMap, its iteration order does not follow the order in which
     * entries were saved.
     */
    private fun initSavedServersList(): HashMap<Server, HashMap<String, String>> {
        val savedServerlist = hashMapOf<Server, HashMap<String, String>>()
        getSavedServers().forEach {
            val savedKeyServer = JSONObject(it.key)
            lateinit var keyServerLoaded: Server
            if (savedKeyServer.has("type")) {
                keyServerLoaded = DefaultServer(
                    savedKeyServer.getString("name"),
                    savedKeyServer.getString("domain"),
                    savedKeyServer.getString("type")
                )
            } else {
                keyServerLoaded =
                    CustomServer(savedKeyServer.getString("name"), savedKeyServer.getString("domain"))
            }

            val keyTokenLoaded: HashMap<String, String>
            // A stored value of "{}" means no tokens and gives an empty map without parsing. Each
            // token value is cast to String, so a non-string JSON value throws ClassCastException.
            if (it.value.toString() != "{}") {
                keyTokenLoaded = HashMap()
                val jsonTokens = JSONObject(it.value.toString())
                for (key in jsonTokens.keys()) {
                    keyTokenLoaded[key] = jsonTokens[key] as String
                }
            } else {
                keyTokenLoaded = hashMapOf()
            }

            savedServerlist[keyServerLoaded] = keyTokenLoaded
        }
        return savedServerlist
    }

    /**
     * Picks the built-in server whose domain equals domain, stamps it with type and makes it
     * active. If nothing matches, iActive stays 0 and the first built-in server is used. If
     * several match, the last one wins.
     */
    fun initDefaultActiveServer(domain: String, type: String): DefaultServer {
        var iActive = 0
        val defaultServers = createDefaultServerList(null)
        defaultServers.forEachIndexed { index, defaultServer ->
            if (defaultServer.domain == domain) iActive = index
        }
        defaultServers[iActive].type = type
        setActiveServer(defaultServers[iActive])
        return defaultServers[iActive]
    }

    /**
     * Builds the ordered list for display: the active server first, then the saved servers, then
     * the remaining built-in servers. The Boolean says whether a token is stored for that server.
     * activeServer must already be set, or the !! throws.
     */
    fun initServersList(defaultBuildType: String): LinkedHashMap<Server, Boolean> {
        val savedServerlist = initSavedServersList()
        val defaultServerList = initDefaultServerList(defaultBuildType)

        val serverList: LinkedHashMap<Server, Boolean> = LinkedHashMap()
        serverList[activeServer!!] = getToken(activeServer!!) != null

        if (savedServerlist.isNotEmpty()) {
            savedServerlist.forEach {
                // Entries are compared by name only, so a saved entry that shares the active
                // server's name is skipped even if its domain differs.
                if (it.key.name != activeServer!!.name) {
                    serverList[it.key] = it.value.isNotEmpty()
                }
            }
        }

        defaultServerList.forEach {
            if (it.name != activeServer!!.name) {
                // Built-in servers left by initDefaultServerList are not among the saved entries,
                // so they are marked false without a token lookup.
                serverList[it] = false
            }
        }

        return serverList
    }

    /**
     * Returns the three type values in the order TEST, PROD, TRAINING, the same set that
     * getActiveServerPref accepts.
     */
    fun getTypeList(): List<String> {
        return arrayListOf<String>().apply {
            add(DefaultServer.Type.TEST.value)
            add(DefaultServer.Type.PROD.value)
            add(DefaultServer.Type.TRAINING.value)
        }
    }

    private fun getSavedServers(): Map<String, *> {
        return ServerPrefs.instance.customServerPrefs.all
    }

    fun formatDomain(server: Server): String {
        return if (server is DefaultServer) {
            "${getScheme()}${server.type}.${server.domain}"
        } else {
            server.domain
        }
    }

    fun getScheme(): String {
        return "https://"
    }

    /**
     * Updates the cache, then clears the stored active server before saving the new one.
     */
    fun setActiveServer(activeServer: Server) {
        this.activeServer = activeServer
        ServerPrefs.instance.clearActiveServer()
        ServerPrefs.instance.saveActiveServer(activeServer)
    }

    /**
     * Parses the stored active-server JSON. An entry with "type" is accepted only if the type is
     * one of the three known values; otherwise null is returned, and callers act as if nothing
     * were stored. An entry without "type" becomes a CustomServer.
     */
    private fun getActiveServerPref(): Server? {
        val activeServerPref = ServerPrefs.instance.getActiveServer()
        if (activeServerPref == null) {
            return null
        } else {
            val savedKeyServer = JSONObject(activeServerPref as String)
            if (savedKeyServer.has("type")) {
                if (savedKeyServer.getString("type") == DefaultServer.Type.TEST.value
                    || savedKeyServer.getString("type") == DefaultServer.Type.PROD.value
                    || savedKeyServer.getString("type") == DefaultServer.Type.TRAINING.value
                ) {
                    return DefaultServer(
                        savedKeyServer.getString("name"),
                        savedKeyServer.getString("domain"),
                        savedKeyServer.getString("type")
                    )
                } else {
                    return null
                }
            } else {
                return CustomServer(savedKeyServer.getString("name"), savedKeyServer.getString("domain"))
            }
        }
    }

    /**
     * Finds the saved entry whose name equals the stored active server's name and returns that
     * saved object, with the saved domain and type. The last match wins. The result is null when
     * nothing is saved or nothing matches.
     */
    private fun getActiveServerFromSavedServers(): Server? {
        val savedServerlist = initSavedServersList()
        val activeServerPref = getActiveServerPref()
        var activeServerSaved: Server? = null
        savedServerlist.forEach {
            if (it.key.name == activeServerPref?.name) {
                activeServerSaved = it.key
            }
        }
        return activeServerSaved
    }

    /**
     * Prefers the matching saved entry over the bare active-server pref. Each branch runs its
     * lookup twice, so prefs are parsed again for the returned value.
     */
    fun getCustomActiveServer(): Server? {
        return if (getActiveServerFromSavedServers() != null) {
            getActiveServerFromSavedServers()
        } else if (getActiveServerPref() != null) {
            getActiveServerPref()
        } else {
            null
        }
    }

    /**
     * Resolves the active server at startup in three steps. First it tries the saved entry that
     * matches the stored active name, then the stored active server itself, then the built-in
     * server for defaultDomainIfNeeded with defaultTypeIfNeeded. The first two paths save again
     * through setActiveServer, so the cache and prefs agree.
     */
    fun initActiveServer(defaultDomainIfNeeded: String, defaultTypeIfNeeded: String): Server {
        val activeServerFromSavedServers = getActiveServerFromSavedServers()
        return if (activeServerFromSavedServers != null) {
            setActiveServer(activeServerFromSavedServers)
            activeServerFromSavedServers
        } else {
            val activeServerPref = getActiveServerPref()
            if (activeServerPref != null) {
                setActiveServer(activeServerPref)
                activeServerPref
            } else {
                initDefaultActiveServer(defaultDomainIfNeeded, defaultTypeIfNeeded)
            }
        }
    }

    /**
     * Prefs take precedence over the cache. A valid stored active server replaces activeServer;
     * otherwise the cached value is returned, which may be null.
     */
    fun getActiveServer(): Server? {
        val activeServerPref = getActiveServerPref()
        if (activeServerPref != null) {
            activeServer = activeServerPref
        }
        return activeServer
    }

    fun saveServer(server: Server, tokens: HashMap<String, String>?) {
        ServerPrefs.instance.saveServer(server, tokens)
    }

    fun deleteCustomServer(key: Server) {
        ServerPrefs.instance.deleteCustomServer(key)
    }

    /**
     * Replaces each saved entry that has server's name with server itself and keeps that entry's
     * tokens, so an edited domain or type is stored under the same name. Entries with other names
     * are not touched.
     */
    private fun updateServer(server: Server) {
        val savedServerList = initSavedServersList()

        savedServerList.forEach {
            if (it.key.name == server.name) {
                deleteCustomServer(it.key)
                if (it.value.isNotEmpty()) {
                    saveServer(server, it.value)
                } else {
                    saveServer(server, hashMapOf())
                }
            }
        }
    }

    /**
     * Adds token to the token map of the saved entry with the same name, keyed by type for a
     * default server and by domain for a custom one, then saves the server with that map. If no
     * servers are saved at all, a custom server is saved with an empty map.
     */
    fun storeToken(server: Server, token: String) {
        val savedServerList = initSavedServersList()
        var tokens = hashMapOf<String, String>()

        if (savedServerList.isNotEmpty()) {
            savedServerList.forEach {
                if (it.key.name == server.name) {
                    tokens = it.value
                    if (server is DefaultServer) tokens[server.type] = token
                    else tokens[server.domain] = token
                } else if (server is DefaultServer) {
                    tokens[server.type] = token
                }
            }
        } else {
            if (server is DefaultServer) {
                tokens[server.type] = token
            }
        }
        saveServer(server, tokens)
    }

    /**
     * Removes the active server's token from its saved entry. For a default server this is the
     * last key that contains its type; for a custom server it is the key equal to its domain. The
     * change is made on a copy of the map, which is then saved back. getActiveServer must return
     * non-null.
     */
    fun deleteCustomToken() {
        val savedServerList = initSavedServersList()
        val activeServerToDel = getActiveServer()
        var keyToDel = ""

        savedServerList.forEach {
            val tmpListTokens = HashMap(it.value)

            if (activeServerToDel!!.name == it.key.name) {
                if (activeServerToDel is DefaultServer) {
                    tmpListTokens.forEach { tokens ->
                        if (tokens.key.contains(activeServerToDel.type)) {
                            keyToDel = tokens.key
                        }
                    }
                } else {
                    tmpListTokens.forEach { tokens ->
                        if (tokens.key == activeServerToDel.domain) {
                            keyToDel = tokens.key
                        }
                    }
                }
                tmpListTokens.remove(keyToDel)

                saveServer(activeServerToDel, tmpListTokens)
            }
        }
    }

    /**
     * Points the REST client at server's formatted URL, sends the health request with callback,
     * then restores the URL that was set before.
     */
    fun testServerResponse(server: Server, callback: RalbetiaRestClientCallback) {
        val previousUrl = RalbetiaRestClientManager.getServerUrl()
        RalbetiaRestClientManager.setServerSettings(formatDomain(server))
        RalbetiaRestClientRequest.getHealthServer(callback)
        resetActiveServer(previousUrl)
    }

    /**
     * Stores any edits to the server through updateServer and moves its stored token, if there is
     * one, into user preferences. Only when appIsLaunched is true does it make the server active
     * and reinitialize the SDK with its URL, which is the raw domain for a CustomServer.
     */
    fun setServer(context: Context, server: Server, appIsLaunched: Boolean) {
        updateServer(server)

        val keyToken = getToken(server)
        if (keyToken != null) {
            setToken(keyToken)
        }

        if (appIsLaunched) {
            val domainLoaded: String
            if (server is CustomServer) domainLoaded = server.domain else domainLoaded =
                formatDomain(server)
            setActiveServer(server)
            RalbetiaSDK.initialize(context, RalbetiaSDK.getUserType(), domainLoaded, false)
        }
    }

    /**
     * Existing user data is cleared before the token is saved under KEY_SERVER_MANAGER.
     */
    private fun setToken(activeToken: String) {
        User.UserPreferences.getInstance().clearUserData()
        User.UserPreferences.getInstance().saveUser(activeToken, KEY_SERVER_MANAGER)
    }

    // Tokens are keyed by type for default servers and by domain for custom servers
    fun getToken(activeServer: Server): String? {
        // Only entries whose name equals the server's name are searched. For a default server, any
        // key that contains the type matches, by substring rather than equality, and the last
        // match found is returned. Null means no token is stored.
        var tokenFound: String? = null
        val savedServerList = initSavedServersList()

        savedServerList.forEach {
            if (activeServer is DefaultServer) {
                if (activeServer.name == it.key.name) {
                    val tmpListTokens = HashMap(it.value)
                    tmpListTokens.forEach { tokens ->
                        if (tokens.key.contains(activeServer.type)) {
                            tokenFound = tokens.value
                        }
                    }
                }
            } else {
                if (activeServer.name == it.key.name) {
                    val tmpListTokens = HashMap(it.value)
                    tmpListTokens.forEach { tokens ->
                        if (tokens.key == activeServer.domain) {
                            tokenFound = tokens.value
                        }
                    }
                }
            }
        }
        return tokenFound
    }

    fun hasToken(server: Server): Boolean {
        return getToken(server) != null
    }

    private fun resetActiveServer(previousUrl: String) {
        RalbetiaRestClientManager.setServerUrl(previousUrl)
    }

    /**
     * Builds a label from the cached field, not from prefs. A default server gives its name plus
     * the upper-cased type, so "Network 3" with type "t" gives "Network 3 T"; any other server
     * gives just its name. It throws if no active server has been set.
     */
    fun getActiveServerName(): String {
        return if (activeServer is DefaultServer) {
            "${(activeServer as DefaultServer).name} ${(activeServer as DefaultServer).type.uppercase(Locale.getDefault())}"
        } else {
            activeServer!!.name
        }
    }
}
