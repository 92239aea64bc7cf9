/*
 * Builds the navigation apps this client offers. It reads app descriptions from a JSON array in
 * assets, marks each one installed (by an intent check) and used (by matching the saved choice),
 * then keeps only those whose names appear in the constructor's string array. The filtered list is
 * cached when the object is constructed and rebuilt only by refreshApps. getAppFromName and
 * getChosenNavigationApp search that cache. A saved choice naming an app found uninstalled is
 * cleared, both while the list is built and in getChosenNavigationApp.
 */
package com.telvetec.ralbetia.driver.manager

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.telvetec.ralbetia.driver.objects.NavigationApp
import com.telvetec.ralbetia.driver.utility.Helper
import com.telvetec.ralbetia.driver.utility.IntentHelper
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils

import org.json.JSONArray
import org.json.JSONObject

class NavigationAppManager(private val context: Context, stringNavigationAppList: Array<String>) {

    private val NAV_APP_FILENAME = "navigation-apps.json"
    private var mNavigationAppList: ArrayList<NavigationApp>
    private var mStringNavigationAppList: ArrayList<String> = getStringClientNavAppList(stringNavigationAppList)
    private val TAG = javaClass.simpleName

    /**
     * Property initializers and init blocks run in declaration order, so the file name and
     * mStringNavigationAppList are already set when this call reads them.
     */
    init {
        mNavigationAppList = getClientNavigationAppList()
    }

    /**
     * The default intent views the app's deeplink URL. GOOGLE_MAP instead gets a google.navigation
     * URI pinned to the Maps package, so the check targets that one app.
     */
    private fun setIsAppInstalled(app: NavigationApp) {
        var intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(app.intent))
        if (app.name == "GOOGLE_MAP") {
            val uri = Uri.parse("google.navigation:q=0,0&mode=d")
            intent = Intent(Intent.ACTION_VIEW, uri)
            intent.`package` = "com.google.android.apps.maps"
        }
        app.isInstalled = IntentHelper.isAppInstalled(context, intent)

        // Checking install state has a side effect here: it can erase the stored user choice.
        resetSavedNavigationChoice(app.name, app.isInstalled)
    }

    /**
     * With no saved choice, isUsed keeps its current value, which is false for apps built from
     * JSON.
     */
    private fun setIsAppUsed(app: NavigationApp) {
        val userChoice = SharedPrefUtils.getNavigationAppChoice()
        if (userChoice != null) {
            app.isUsed = userChoice == app.name
        }
    }

    private fun resetSavedNavigationChoice(appName: String, installed: Boolean) {
        if (!installed && appName == SharedPrefUtils.getNavigationAppChoice()) {
            SharedPrefUtils.clearNavigationAppChoice()
        }
    }

    /**
     * Malformed JSON throws from JSONArray and is not caught, so it escapes list building and the
     * constructor.
     */
    private fun parseJSONNavigationFile(): JSONArray {
        val json = Helper.readAssets(context, NAV_APP_FILENAME)
        return JSONArray(json)
    }

    private fun getStringClientNavAppList(arrayStringList: Array<String>): ArrayList<String> {
        val list = ArrayList<String>()
        list.addAll(arrayStringList)
        return list
    }

    private fun getAvailableNavAppsList(): ArrayList<NavigationApp> {
        val appList = ArrayList<NavigationApp>()

        val jsonArr = parseJSONNavigationFile()
        val appNumber = jsonArr.length()

        if (appNumber > 0) {
            for (i in 0 until appNumber) {
                // Every element must be a JSON object, or this cast throws.
                val appJson = jsonArr.get(i) as JSONObject
                val app = NavigationApp(appJson)
                setIsAppInstalled(app)
                setIsAppUsed(app)
                appList.add(app)
            }
        }

        return appList
    }

    /**
     * Order follows the client array, not the asset. For example, client names ["B","A"] with
     * asset apps A, B, C yield [B, A]. Names missing from the asset are dropped, and a repeated
     * name adds the same app twice. Each call rereads the asset and rechecks installs but leaves
     * the cache unchanged.
     */
    fun getClientNavigationAppList(): ArrayList<NavigationApp> {
        val availableApps = getAvailableNavAppsList()
        val appList = ArrayList<NavigationApp>()

        for (stringApp: String in mStringNavigationAppList) {
            availableApps.forEach { app ->
                if (stringApp == app.name) {
                    appList.add(app)
                }
            }
        }
        return appList
    }

    /**
     * Returns the saved app only if it is in the cache and was installed when the cache was built.
     * A saved name absent from the cache returns null and keeps the choice.
     */
    fun getChosenNavigationApp(): NavigationApp? {
        SharedPrefUtils.getNavigationAppChoice()?.let { app ->
            val appFromList: NavigationApp? = getAppFromName(app)
            appFromList?.let {
                if (it.isInstalled) {
                    return it
                }
                // The saved app is no longer installed
                SharedPrefUtils.clearNavigationAppChoice()
            }
            return null
        }
        return null
    }

    /**
     * Searches the cached list, not fresh data, and returns the first match.
     */
    fun getAppFromName(appName: String): NavigationApp? {
        mNavigationAppList.forEach { app ->
            if (app.name == appName) {
                return app
            }
        }
        return null
    }

    fun refreshApps() {
        mNavigationAppList = getClientNavigationAppList()
    }

    /**
     * The name is stored unchecked. Cached isUsed flags update only after refreshApps.
     */
    fun saveChosenApp(appName: String) {
        SharedPrefUtils.saveNavigationAppChoice(appName)
    }

    fun clearChosenApp() {
        SharedPrefUtils.clearNavigationAppChoice()
    }
}
