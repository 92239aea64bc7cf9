package com.telvetec.ralbetia.driver.screen.serversettings.events

import com.telvetec.ralbetia.sdk.serversettings.objects.Server

/**
 * EventValidateServerAction
 * Call from ServerSettingsViewHolder
 *
 * @see ServerSettingsViewHolder
 */
class EventValidateServerAction(val serverName: String, val server: Server)
