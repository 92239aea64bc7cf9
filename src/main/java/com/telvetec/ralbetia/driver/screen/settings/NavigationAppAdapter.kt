/*
 * Shows navigation apps in a RecyclerView, one row per NavigationApp, and passes row clicks to the
 * NavigationAppListener its owner supplies. It keeps the holders it binds, so turning one app on
 * can switch off the other rows. refreshData swaps in a new list and rebinds every row.
 */
package com.telvetec.ralbetia.driver.screen.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.objects.NavigationApp
import java.util.ArrayList

class NavigationAppAdapter(private val context: Context, private var gpsAppList: ArrayList<NavigationApp>, private val listener: NavigationAppListener) : RecyclerView.Adapter<NavigationAppVH>() {
    /**
     * Holders recorded by onBindViewHolder, in bind order; deselectAll walks all of them.
     */
    private val mNavigationAppViewList = ArrayList<NavigationAppVH>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationAppVH {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_navigation_app, parent, false)
        return NavigationAppVH(itemView, listener)
    }

    override fun onBindViewHolder(holder: NavigationAppVH, position: Int) {
        mNavigationAppViewList.add(holder)
        holder.bindView(gpsAppList[position])
    }

    override fun getItemCount(): Int {
        return gpsAppList.size
    }

    /**
     * Turns off the switch of each recorded holder whose current adapter position differs from
     * position, so the row to keep is matched by position, not by app.
     */
    fun deselectAll(position: Int) {
        for (navigationAppVH in mNavigationAppViewList) {
            if (navigationAppVH.getAdapterPosition() != position) {
                navigationAppVH.deselectUseAppSwitch()
            }
        }
    }

    fun refreshData(updatedNavAppList: ArrayList<NavigationApp>) {
        gpsAppList.clear()
        gpsAppList.addAll(updatedNavAppList)
        notifyDataSetChanged()
    }
}
