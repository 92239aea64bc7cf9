package com.telvetec.ralbetia.driver.screen.serversettings.events

import com.telvetec.ralbetia.driver.screen.serversettings.ServerSettingsViewHolder
import com.telvetec.ralbetia.sdk.serversettings.objects.DefaultServer

/**
 * EventChangeType
 * Call from OnItemSelectedListener in ServerSettingsViewHolder
 *
 * @see com.telvetec.ralbetia.driver.screen.serversettings.ServerSettingsViewHolder
 */
class EventChangeType(val sender: ServerSettingsViewHolder, val server: DefaultServer, val type: String)
