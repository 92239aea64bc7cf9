/*
 * Binds each server in the map to a row. The map's keys and values are copied into two parallel
 * lists in the map's iteration order. updateServerList replaces both lists and redraws every row.
 */
package com.telvetec.ralbetia.driver.screen.serversettings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.sdk.serversettings.ServerManager
import com.telvetec.ralbetia.sdk.serversettings.objects.Server

class ServerSettingsAdapter(
    private var serverList: Map<Server, Boolean>,
    val context: Context) :
    RecyclerView.Adapter<ServerSettingsViewHolder>() {

    /**
     * Row order follows the iteration order of the Map that the caller passes in.
     */
    private var serversList = ArrayList(serverList.keys)
    private var serversTokens = ArrayList(serverList.values)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerSettingsViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.cell_server_setting, parent, false)
        return ServerSettingsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ServerSettingsViewHolder, position: Int) {
        holder.bindView(serversList[position])
        // The active server is matched by name only, against the result of
        // ServerManager.initActiveServer with fixed arguments. Any server sharing that name is
        // also shown as active.
        if (serversList[position].name == ServerManager.initActiveServer("server.example", "release").name) {
            holder.enableActiveMode()
        }
        // The logged-in indicator comes from whether ServerManager returns a token for this
        // server, not from the map's Boolean value.
        holder.showLogInUser(ServerManager.getToken(serversList[position]) !== null)
    }

    override fun getItemCount(): Int {
        return serversList.size
    }

    fun updateServerList(updatedServerList: Map<Server, Boolean>) {
        this.serversList = ArrayList(updatedServerList.keys)
        this.serversTokens = ArrayList(updatedServerList.values)
        // notifyDataSetChanged rebinds every visible row against the new lists.
        notifyDataSetChanged()
    }
}
