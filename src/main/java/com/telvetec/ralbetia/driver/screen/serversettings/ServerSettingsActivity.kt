/*
 * Lists the servers from ServerManager in a RecyclerView and handles the row actions that arrive
 * over the default EventBus: changing a server's type, deleting it, testing it and validating it.
 * The activity is registered for these events only between onResume and onPause. Adding a server
 * goes through a dialog that saves a CustomServer and rebuilds the adapter from
 * ServerManager.initServersList. Testing shows a blocking loading dialog and then a snackbar with
 * the result. Validating a server, or deleting the active one, resets Driver and returns to
 * SplashActivity through restartActivity.
 */
package com.telvetec.ralbetia.driver.screen.serversettings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.telvetec.ralbetia.driver.BuildConfig
import com.telvetec.ralbetia.driver.Driver
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.activity.BaseActivity
import com.telvetec.ralbetia.driver.activity.SplashActivity
import com.telvetec.ralbetia.driver.screen.serversettings.events.EventChangeType
import com.telvetec.ralbetia.driver.screen.serversettings.events.EventDeleteServerAction
import com.telvetec.ralbetia.driver.screen.serversettings.events.EventTestServerAction
import com.telvetec.ralbetia.driver.screen.serversettings.events.EventValidateServerAction
import com.telvetec.ralbetia.driver.utility.AlertHelper
import com.telvetec.ralbetia.driver.utility.DLog
import com.telvetec.ralbetia.driver.utility.Helper
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientCallback
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode
import com.telvetec.ralbetia.sdk.http.json.model.JSONPopup
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError
import com.telvetec.ralbetia.sdk.serversettings.ServerManager
import com.telvetec.ralbetia.sdk.serversettings.objects.CustomServer
import com.telvetec.ralbetia.sdk.serversettings.objects.DefaultServer
import com.telvetec.ralbetia.sdk.serversettings.objects.Server

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class ServerSettingsActivity : BaseActivity() {

    companion object {
        /**
         * Builds an explicit intent for this screen, and callers start it themselves.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ServerSettingsActivity::class.java)
        }
    }

    /**
     * Set in initView, which onCreate calls before onResume registers for events. It is replaced
     * with a new adapter every time initView runs again.
     */
    private lateinit var serverAdapter: ServerSettingsAdapter
    private val TAG = "ServerSettingsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_settings)
        // The `!!` requires the theme to supply an action bar, and it throws if there is none.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initView()
    }

    override fun onResume() {
        super.onResume()
        subscribeToEvents()
    }

    override fun onPause() {
        super.onPause()
        unsubscribeToEvents()
    }

    private fun initView() {
        // Each server is mapped to a Boolean. The adapter splits this map into a list of keys and
        // a list of values, and the host prefix comes from the build configuration.
        val defaultServersList = ServerManager.initServersList(BuildConfig.BUILD_TYPE_HOST_PREFIX)
        serverAdapter = ServerSettingsAdapter(defaultServersList, this)
        // initView runs again after every add and every delete, so old row views are cleared
        // before the new adapter is attached.
        findViewById<RecyclerView>(R.id.recycler_ss_servers).removeAllViews()
        findViewById<RecyclerView>(R.id.recycler_ss_servers).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_ss_servers).adapter = serverAdapter
        // setOnClickListener replaces any previous listener, so running initView again does not
        // stack click handlers on the button.
        handleActionOnClickAddButton()
    }

    private fun handleActionOnClickAddButton() {
        findViewById<FloatingActionButton>(R.id.fab_ss_add).setOnClickListener {
            // The positive button is given a null listener and rewired after show(). With the
            // built-in listener the dialog would close even when validation fails.
            val dialog = AlertDialog.Builder(this)
                .setView(R.layout.dialog_edit_server)
                .setPositiveButton("AJOUTER", null)
                .setNegativeButton("CANCEL", null)
                .show()
            // getButton only returns the button once the dialog has been shown, so this must come
            // after show().
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val editTextTitle = dialog.findViewById<EditText>(R.id.editText_title)
            val editTextUrl = dialog.findViewById<EditText>(R.id.editText_url)
            positiveButton.setOnClickListener {
                val name = editTextTitle!!.text.toString()
                val url = editTextUrl!!.text.toString()
                if (name.isEmpty())
                    editTextTitle.error = "Ce champ ne peut pas être vide !"
                else if (url.length < 9)
                    editTextUrl.error = "URL non valide"
                else if (!url.contains("http"))
                    editTextUrl.error = "L'URL doit contenir le protocole http(s)"
                else {
                    val customServer = CustomServer(
                        name = name,
                        domain = url
                    )
                    // The new server is saved with an empty token map.
                    val tokens = HashMap<String, String>()
                    ServerManager.saveServer(customServer, tokens)
                    // Refreshes the current adapter, and then initView attaches a new adapter
                    // built from the same list.
                    serverAdapter.updateServerList(ServerManager.initServersList(BuildConfig.BUILD_TYPE_HOST_PREFIX))
                    initView()
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Returns the dialog so the caller can dismiss it when the request ends. Because
     * setCancelable(false) stops the user from closing it, every callback path has to dismiss it.
     */
    private fun showLoadingDialog(): android.app.AlertDialog {
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_custom_size, null)
        val animation = dialogView.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        animation.setAnimation("loading.json")
        animation.playAnimation()
        animation.setPadding(0, 0, 0, 0)
        animation.loop(true)
        val dialog = android.app.AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .show()
        // Fixes the window width at 400 pixels and lets the height wrap the content.
        dialog.window?.setLayout(400, LinearLayout.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    /**
     * Builds the snackbar but does not show it, so callers must call show(). Success gets a
     * success icon tinted with the accent colour and fixed text. Failure gets a fail icon tinted
     * with the alert colour and the error text.
     */
    fun showSnackBarMessage(isReponding: Boolean, error: String?): Snackbar {
        val snackBar = Snackbar.make(
            findViewById<ConstraintLayout>(R.id.server_settings_view),
            "",
            Snackbar.LENGTH_LONG
        )
        // Looks up Material's snackbar text view by its id so the colour and icon can be restyled.
        val snackTextView =
            snackBar.view.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        snackTextView.setTextColor(Color.parseColor("#FFFFFF"))
        val text: String
        if (isReponding) {
            snackTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success, 0, 0, 0)
            // The gap between the icon and the text reuses the snackbar text-size dimension.
            snackTextView.compoundDrawablePadding =
                resources.getDimensionPixelOffset(R.dimen.design_snackbar_text_size)
            // compoundDrawables holds the left, top, right and bottom slots. Only the left slot is
            // set, so the other three are null, which is why each one is checked.
            for (drawable in snackTextView.compoundDrawables) {
                if (drawable != null)
                    drawable.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(snackTextView.context, R.color.accent_material_light),
                        PorterDuff.Mode.SRC_IN
                    )
            }
            text = "Test réussi !"
        } else {
            // A null error becomes the text "null" through Kotlin's nullable toString.
            text = error.toString()
            snackTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail, 0, 0, 0)
            snackTextView.compoundDrawablePadding =
                resources.getDimensionPixelOffset(R.dimen.design_snackbar_text_size)
            for (drawable in snackTextView.compoundDrawables) {
                if (drawable != null)
                    drawable.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(snackTextView.context, R.color.appThemeAlert),
                        PorterDuff.Mode.SRC_IN
                    )
            }
        }
        // setText returns the same Snackbar, so the caller gets the styled instance.
        return snackBar.setText(text)
    }

    /**
     * The order is: reset the Driver instance, finish this activity, then launch the splash screen
     * with its log-out intent.
     */
    private fun restartActivity() {
        Driver.resetInstance()
        super.finish()
        startActivity(SplashActivity.createIntentLogOut(this))
    }


    private fun subscribeToEvents() {
        EventBus.getDefault().register(this)
    }

    private fun unsubscribeToEvents() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEventChangeTypeAction(eventChangeType: EventChangeType) {
        // The new type is set on the event's server object itself. The sending row then shows or
        // hides its logged-in state depending on whether ServerManager holds a token for that
        // server.
        val type = eventChangeType.type
        val server = eventChangeType.server
        server.type = type
        val sender = eventChangeType.sender
        DLog.v(TAG, "Change type of ${server.name} to $type")
        sender.showLogInUser(ServerManager.hasToken(server))
    }

    @Subscribe
    fun onEventDeleteServerAction(eventDeleteServerAction: EventDeleteServerAction) {
        val server = eventDeleteServerAction.server
        // Only the approve callback deletes anything. Cancel just dismisses the dialog.
        AlertHelper.showAlertDialog(this,
            title = "Supprimer ${server.name} ?",
            message = "Êtes-vous sûr(e) de vouloir supprimer ${server.name} ?",
            negativeActionApproveLabel = "Confirmer",
            negativeActionCancelLabel = "Annuler",
            onApproveClick = { _,_ ->
                Toast.makeText(
                    this,
                    "${server.name} a bien été supprimé",
                    Toast.LENGTH_SHORT
                ).show()
                ServerManager.deleteCustomServer(server)
                serverAdapter.updateServerList(ServerManager.initServersList(BuildConfig.BUILD_TYPE_HOST_PREFIX))
                if (server.name == ServerManager.getActiveServer()!!.name) {
                    // This runs only when the deleted server has the same name as the active
                    // server. getActiveServer()!! throws if there is no active server. A default
                    // active server is installed before the restart.
                    ServerManager.initDefaultActiveServer(
                        "server.example",
                        BuildConfig.BUILD_TYPE_HOST_PREFIX
                    )
                    // initView still runs after this call, on the activity that is finishing.
                    restartActivity()
                }
                initView()
            },
            onCancelClick = { dialogInterface, _ -> dialogInterface.dismiss() }
        )
    }

    @Subscribe
    fun onEventTestServerAction(eventTestServerAction: EventTestServerAction) {
        // The dialog is shown before the request starts, and each of the three callbacks dismisses
        // it.
        val loadingDialog = showLoadingDialog()
        val server = eventTestServerAction.server
        // The cast requires the sender to be a ServerSettingsViewHolder, and it throws otherwise.
        val sender = eventTestServerAction.sender as ServerSettingsViewHolder
        // The event's type is applied only to a DefaultServer, and only when the type is non-null.
        // Any other server is tested with the type it already has.
        if (server is DefaultServer && eventTestServerAction.type !== null)
            server.type = eventTestServerAction.type!!
        ServerManager.testServerResponse(
            server,
            object : RalbetiaRestClientCallback() {
                override fun onSuccess(response: JSONObject, popup: JSONPopup?) {
                    loadingDialog.dismiss()
                    showSnackBarMessage(isReponding = true, error = null).show()
                    // On success the row's validation button is enabled. On failure it is
                    // disabled.
                    sender.enableValidationButton()
                }

                override fun onFailed(
                    code: RalbetiaRestErrorCode?,
                    error: String?,
                    serverResponse: JSONError?
                ) {
                    loadingDialog.dismiss()
                    showSnackBarMessage(isReponding = false, error = error).show()
                    sender.disableValidationButton()
                }

                // The `!!` throws if error is null. This path logs out and opens the splash
                // screen, but unlike restartActivity it neither finishes this activity nor resets
                // Driver.
                override fun onAuthenticationFailed(error: JSONError?) {
                    loadingDialog.dismiss()
                    val that = this@ServerSettingsActivity
                    that.showSnackBarMessage(
                        isReponding = false,
                        error = error!!.jsonErrorDetail.message
                    ).show()
                    Helper.logOut()
                    that.startActivity(SplashActivity.createIntentLogOut(that))
                }
            }
        )
    }

    @Subscribe
    fun onEventValidateServerAction(eventValidateServerAction: EventValidateServerAction) {
        val server = eventValidateServerAction.server
        // The server is stored through ServerManager.setServer with appIsLaunched set to true, and
        // then the app restarts from the splash screen.
        ServerManager.setServer(this, server, appIsLaunched = true)
        restartActivity()
    }
}
