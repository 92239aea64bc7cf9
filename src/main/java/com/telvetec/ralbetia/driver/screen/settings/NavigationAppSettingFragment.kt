/*
 * Lets the driver pick one installed navigation app, either as a plain fragment or as an
 * AlertDialog that then starts navigation to a LatLng. The list comes from the app's navigation
 * app manager and is shown by NavigationAppAdapter, whose rows call back here. A switch change
 * updates the app's isUsed and the manager's chosen app, and turning one app on switches the other
 * rows off. onResume reloads the manager's list into the adapter, so inflateView must have run
 * before it.
 */
package com.telvetec.ralbetia.driver.screen.settings

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.telvetec.ralbetia.driver.DriverApp
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.objects.NavigationApp
import com.telvetec.ralbetia.driver.utility.IntentHelper

class NavigationAppSettingFragment : DialogFragment(), NavigationAppListener {
    private lateinit var mNavigationAppAdapter: NavigationAppAdapter

    /**
     * The string is parsed as a URI and opened with ACTION_VIEW, such as a store page for an app
     * that is not installed.
     */
    override fun onClickInstallApp(intent: String) {
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(intent))
        startActivity(viewIntent)
    }

    override fun onClickSwitchUseApp(app: NavigationApp, selected: Boolean, position: Int) {
        app.isUsed = selected
        manageAppSelection(app.name, selected, position)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = initNavigationAppDialog()
        manageOnShowDialog(dialog)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // In dialog mode the list view is already set on the AlertDialog built in onCreateDialog,
        // so the base view is returned; otherwise the list layout is inflated here.
        return if (showsDialog) super.onCreateView(inflater, container, savedInstanceState)
        else inflateView(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (showsDialog) super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        // The adapter exists by now because inflateView runs from onCreateDialog or onCreateView,
        // both before onResume.
        // The manager's list too: it decides whether a choice is kept, e.g. of an app just installed from the store.
        DriverApp.getNavigationAppManager().refreshApps()
        val navigationAppList = DriverApp.getNavigationAppManager().getClientNavigationAppList()
        // Rebinding resets each switch from the fresh isUsed values.
        mNavigationAppAdapter.refreshData(navigationAppList)
        super.onResume()
    }

    private fun inflateView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.fragment_navigation_app_settings, null, false)
        val navigationAppList = DriverApp.getNavigationAppManager().getClientNavigationAppList()
        // Each call makes a new adapter, and its rows call back to this fragment.
        this.mNavigationAppAdapter = NavigationAppAdapter(requireActivity(), navigationAppList, this)

        view.findViewById<RecyclerView>(R.id.recyclerView_navigation_apps).layoutManager = LinearLayoutManager(requireActivity())
        view.findViewById<RecyclerView>(R.id.recyclerView_navigation_apps).adapter = mNavigationAppAdapter

        return view
    }

    private fun manageOnShowDialog(dialog: AlertDialog) {
        // The dialog's buttons exist only once it is shown, so the positive button is styled and
        // given its handler here rather than in the builder.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setTextColor(resources.getColor(R.color.appThemePrimary))
            positiveButton.isAllCaps = true
            positiveButton.setOnClickListener {
                dialog.dismiss()
                // Needs the arguments set by newInstanceDialog, whose stored LatLng is the
                // navigation target.
                val placeNode = arguments!!.getParcelable<LatLng>(ARGS_PLACE_NODE)!!
                val selectedApp = DriverApp.getNavigationAppManager().getChosenNavigationApp()

                // With no chosen app, or no intent for it, the dialog still closes but nothing is
                // launched.
                selectedApp?.let {
                    val navigationAppIntent = IntentHelper.getNavigationAppIntent(it.name, placeNode)
                    if (navigationAppIntent != null) {
                        startActivity(navigationAppIntent)
                    }
                }

            }
        }
    }

    private fun initNavigationAppDialog(): AlertDialog {
        val layoutInflater = LayoutInflater.from(requireActivity())
        val view = inflateView(layoutInflater)

        return AlertDialog.Builder(requireActivity())
                .setView(view)
                .setTitle(R.string.alert_dialog_navigation_app_choice_title)
                .setMessage(R.string.alert_dialog_navigation_app_choice_message)
                .setPositiveButton(R.string.alert_dialog_navigation_app_ok, null)
                .create()
    }

    /**
     * Example: rows A at 0 and B at 1, with A chosen; turning B on saves B, then deselectAll(1)
     * turns A's switch off, which calls back with A unselected, and since A is no longer the
     * chosen name nothing is cleared.
     */
    private fun manageAppSelection(appName: String, appSelected: Boolean, clickedPosition: Int) {
        // 1 - unselect the app
        if (!appSelected) {
            val selectedApp = DriverApp.getNavigationAppManager().getChosenNavigationApp()
            // Turning off an app that is not the chosen one leaves the choice unchanged.
            if (appName == selectedApp?.name) {
                DriverApp.getNavigationAppManager().clearChosenApp()
            }
        }
        // 2 - select the new one
        else {
            DriverApp.getNavigationAppManager().saveChosenApp(appName)
            mNavigationAppAdapter.deselectAll(clickedPosition)
        }
    }

    companion object {

        //
        // Constants
        //
        private const val ARGS_PLACE_NODE = "args_place_node"
        //
        // Static methods
        //

        fun newInstance(): NavigationAppSettingFragment {
            return NavigationAppSettingFragment()
        }

        fun newInstanceDialog(latLng: LatLng): NavigationAppSettingFragment {
            val bundle = Bundle()
            // Read by the positive button handler as the destination.
            bundle.putParcelable(ARGS_PLACE_NODE, latLng)
            val navigationAppSettingFragment = NavigationAppSettingFragment()
            navigationAppSettingFragment.arguments = bundle
            return navigationAppSettingFragment
        }
    }
}
