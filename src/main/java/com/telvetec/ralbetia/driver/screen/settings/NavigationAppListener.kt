/*
 * Row callbacks: open an install link, or report a use-app switch change with its app, state and
 * position.
 */
package com.telvetec.ralbetia.driver.screen.settings

import com.telvetec.ralbetia.driver.objects.NavigationApp

interface NavigationAppListener {
    fun onClickInstallApp(intent: String)
    fun onClickSwitchUseApp(app: NavigationApp, selected: Boolean, position: Int)
}
