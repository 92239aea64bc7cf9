package com.telvetec.ralbetia.driver.screen.serversettings.events

import com.telvetec.ralbetia.sdk.serversettings.objects.Server

/**
 * EventDeleteServerAction
 * Call from ServerSettingsViewHolder
 *
 * @see ServerSettingsViewHolder
 */
class EventDeleteServerAction(val server: Server)
