package com.telvetec.ralbetia.driver.screen.serversettings.events

import com.telvetec.ralbetia.sdk.serversettings.objects.Server

/**
 * EventTestServerAction
 * Call from ServerSettingsViewHolder
 *
 * @see ServerSettingsViewHolder
 */
class EventTestServerAction(val sender: Any, val server: Server, val type: String?)
