/*
 * Holds one navigation app's description as mutable fields. It can be built empty, from explicit
 * values, or from one asset JSON object. isInstalled and isUsed never come from JSON;
 * NavigationAppManager sets them after construction.
 */
package com.telvetec.ralbetia.driver.objects

import org.json.JSONObject

class NavigationApp {

    var name: String
    var displayName: String
    var icon: String
    var intent: String
    var marketIntent: String
    var isInstalled: Boolean
    var isUsed: Boolean

    constructor() {
        name = ""
        displayName = ""
        icon = ""
        intent = ""
        marketIntent = ""
        isInstalled = false
        isUsed = false
    }

    constructor(
            name: String,
            displayName: String,
            icon: String,
            intent: String,
            marketIntent: String,
            isInstalled: Boolean,
            isUsed: Boolean
    ) {
        this.name = name
        this.displayName = displayName
        this.icon = icon
        this.intent = intent
        this.marketIntent = marketIntent
        this.isInstalled = isInstalled
        this.isUsed = isUsed
    }

    /**
     * getString throws JSONException if any of the five keys is missing. deeplink_url fills intent
     * and play_store_url fills marketIntent.
     */
    constructor(jsonObject: JSONObject) {
        name = jsonObject.getString("name")
        displayName = jsonObject.getString("display_name")
        icon = jsonObject.getString("icon")
        intent = jsonObject.getString("deeplink_url")
        marketIntent = jsonObject.getString("play_store_url")
        isInstalled = false
        isUsed = false
    }
}
