/*
 * Binds one navigation-app row: its name, its icon, and either an install button or a use-app
 * switch, depending on whether the app is installed. The button sends the app's market string to
 * the NavigationAppListener, and the switch sends its new state and current position.
 * deselectUseAppSwitch lets the adapter turn the switch off from outside.
 */
package com.telvetec.ralbetia.driver.screen.settings

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.objects.NavigationApp

class NavigationAppVH(container: View, private val listener: NavigationAppListener) : RecyclerView.ViewHolder(container) {

    fun bindView(app: NavigationApp) {
        initDisplayName(app.displayName)
        initIcon(app.icon)
        initAppButton(app)
    }

    private fun initDisplayName(displayName: String) {
        itemView.findViewById<TextView>(R.id.tv_app_name).text = displayName
        itemView.findViewById<TextView>(R.id.tv_app_name).textSize = 20f
    }

    private fun initIcon(icon: String) {
        // The icon field is a drawable resource name looked up at run time in this package, so it
        // must name an existing drawable.
        val resId = itemView.context.resources.getIdentifier(icon, "drawable", itemView.context.packageName)
        val drawable = ContextCompat.getDrawable(itemView.context, resId)
        itemView.findViewById<ImageView>(R.id.imageView_app_icon).setImageDrawable(drawable)
    }

    private fun initAppButton(app: NavigationApp) {
        // Both views get an explicit visibility on every bind because a recycled holder may still
        // show the other one.
        if (app.isInstalled) {
            hideInstallButton()
            showUseAppSwitch(app)
        } else {
            hideUseAppSwitch()
            showInstallButton(app.marketIntent)
        }
    }

    private fun hideInstallButton() {
        itemView.findViewById<Button>(R.id.btn_download_app).visibility = View.GONE
    }

    private fun hideUseAppSwitch() {
        itemView.findViewById<Switch>(R.id.switch_select_app).visibility = View.GONE
    }

    private fun showInstallButton(marketIntent: String) {
        itemView.findViewById<Button>(R.id.btn_download_app).visibility = View.VISIBLE
        initInstallAppButton(marketIntent)
    }

    private fun initInstallAppButton(marketIntent: String) {
        itemView.findViewById<Button>(R.id.btn_download_app).text = itemView.context.getString(R.string.navigation_download)
        manageOnClickInstallAppButton(marketIntent)
    }

    private fun manageOnClickInstallAppButton(marketIntent: String) {
        itemView.findViewById<Button>(R.id.btn_download_app).setOnClickListener { listener.onClickInstallApp(marketIntent) }
    }

    private fun showUseAppSwitch(app: NavigationApp) {
        itemView.findViewById<Switch>(R.id.switch_select_app).visibility = View.VISIBLE
        // The listener of the app this holder showed before must not hear this bind's state.
        itemView.findViewById<Switch>(R.id.switch_select_app).setOnCheckedChangeListener(null)
        // Setting the state before the new listener is attached keeps this bind from firing a
        // callback.
        initUseAppSwitch(app.isUsed)
        manageOnClickSwitch(app)
    }

    private fun initUseAppSwitch(isUsed: Boolean) {
        itemView.findViewById<Switch>(R.id.switch_select_app).isChecked = isUsed
    }

    private fun manageOnClickSwitch(app: NavigationApp) {
        itemView.findViewById<Switch>(R.id.switch_select_app).setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.isChecked = isChecked
            // adapterPosition is read at click time, so it gives where the row is now rather than
            // where it was bound.
            listener.onClickSwitchUseApp(app, isChecked, adapterPosition)
        }
    }

    /**
     * The switch's listener stays attached, so turning off a checked switch calls
     * onClickSwitchUseApp with false, while an already unchecked switch fires nothing.
     */
    fun deselectUseAppSwitch() {
        initUseAppSwitch(false)
    }
}
