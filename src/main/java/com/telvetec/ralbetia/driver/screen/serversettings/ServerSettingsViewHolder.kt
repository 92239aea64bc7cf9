/*
 * Shows one server as a collapsible row: tapping the header shows or hides a detail block, which
 * holds a type spinner for a DefaultServer or a delete icon for a CustomServer. bindView runs
 * bindHeader before bindContent, so domain and url are set before the spinner listener rebuilds
 * the url from them. Each bind puts back every click and selection listener with the newly bound
 * server, so a recycled holder never acts on its old entry. Test, validate, delete and type-change
 * actions are only posted to the default EventBus, and subscribers update the row through the
 * public methods such as enableActiveMode, enableValidationButton and showLogInUser.
 */
package com.telvetec.ralbetia.driver.screen.serversettings

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.screen.serversettings.events.EventChangeType
import com.telvetec.ralbetia.driver.screen.serversettings.events.EventDeleteServerAction
import com.telvetec.ralbetia.driver.screen.serversettings.events.EventTestServerAction
import com.telvetec.ralbetia.driver.screen.serversettings.events.EventValidateServerAction
import com.telvetec.ralbetia.sdk.serversettings.ServerManager
import com.telvetec.ralbetia.sdk.serversettings.objects.CustomServer
import com.telvetec.ralbetia.sdk.serversettings.objects.DefaultServer
import com.telvetec.ralbetia.sdk.serversettings.objects.Server

import org.greenrobot.eventbus.EventBus

/**
 * ServerSettingsViewHolder - RecyclerView view holder for one server entry
 */
class ServerSettingsViewHolder(
    val container: View
) : RecyclerView.ViewHolder(container) {

    /**
     * Both values are read once, when the holder is built, and reused by every later bind.
     */
    private val scheme: String = ServerManager.getScheme()
    private val defaultTypeList: List<String> = ServerManager.getTypeList()
    private val headerView: ConstraintLayout = container.findViewById(R.id.block_ss_header)
    private val mTitle: TextView = headerView.findViewById(R.id.textView_ss_title)
    private val contentView: ConstraintLayout = container.findViewById(R.id.block_ss_content)
    private val mSpinnerType: Spinner = container.findViewById(R.id.spinner_ss_type)
    private val mTypeText: TextView = container.findViewById(R.id.textView_ss_title_type)
    private val mBtnDelete: ImageView = container.findViewById(R.id.ic_delete)
    private val mBtnTest: Button = container.findViewById(R.id.btn_ss_test)
    private val mBtnValidation: Button = container.findViewById(R.id.btn_ss_validation)
    private val mTextUrl: TextView = container.findViewById(R.id.TextView_ss_url)
    private val mLoggedIn: ImageView = container.findViewById(R.id.imageView_user_logged)
    private val mActiveLabel: TextView = container.findViewById(R.id.textView_active_label)

    private lateinit var domain: String
    /**
     * Set only by the spinner listener, and read only on the DefaultServer branch of the test
     * button.
     */
    private lateinit var type: String
    private var territory: String? = null
    private lateinit var url: String

    fun bindView(server: Server) {
        bindHeader(server)
        bindContent(server)
        // Every bind hides the active label, and only enableActiveMode shows it again.
        mActiveLabel.visibility = View.GONE
    }

    private fun bindHeader(server: Server) {
        domain = server.domain
        mTitle.text = server.name
        url = ServerManager.formatDomain(server)
        mTextUrl.text = url
        initView()
    }

    private fun bindContent(server: Server) {
        if (server is DefaultServer) {
            initDefaultServerView(server)
        } else {
            // Any server that is not a DefaultServer must be a CustomServer, or this cast throws
            // ClassCastException.
            initCustomServerView(server as CustomServer)
        }
        handleClickServerActions(server)
    }

    private fun initView() {
        headerView.visibility = View.VISIBLE
        // The delete icon is hidden and the detail block collapsed on every bind, and
        // enableDeleteMode shows the icon again for custom servers only.
        mBtnDelete.visibility = View.GONE
        contentView.visibility = View.GONE
        mLoggedIn.visibility = View.GONE
        // Also turns off the validation button, which stays off until enableValidationButton is
        // called.
        resetStateView()
        handleOnClickHeader()
    }

    private fun initDefaultServerView(defaultServer: DefaultServer) {
        // A recycled holder may come from a custom server row, which hid the type.
        mSpinnerType.visibility = View.VISIBLE
        mTypeText.visibility = View.VISIBLE
        initSpinnerType(defaultServer)
    }

    private fun initCustomServerView(customServer: CustomServer) {
        hideSpinnerType()
        enableDeleteMode(customServer)
    }

    private fun initSpinnerType(server: DefaultServer) {
        val adapter = ArrayAdapter(
                container.context,
                R.layout.support_simple_spinner_dropdown_item,
            defaultTypeList)
        mSpinnerType.adapter = adapter
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        // single throws unless server.type appears exactly once in the list; with the list ["a",
        // "b"] and the type "b", the selection index is 1.
        val selectableType = defaultTypeList.single { it == server.type }
        mSpinnerType.setSelection(defaultTypeList.indexOf(selectableType))
        handleActionOnSpinnerType(server)
    }

    /**
     * Reset View to Passive View
     */
    private fun resetStateView() {
        container.isEnabled = false
        mTitle.isEnabled = false
        mTextUrl.isEnabled = false
        // Uses the activated state, not the enabled one, so the icon changes look while staying
        // clickable.
        mBtnDelete.isActivated = false
        mBtnValidation.isEnabled = false
    }

    fun enableActiveMode() {
        container.isEnabled = true
        mTitle.isEnabled = true
        mTextUrl.isEnabled = true
        mBtnDelete.isActivated = true
        mActiveLabel.visibility = View.VISIBLE
    }

    fun enableValidationButton() {
        mBtnValidation.isEnabled = true
    }

    fun disableValidationButton() {
        mBtnValidation.isEnabled = false
    }

    private fun hideSpinnerType() {
        mSpinnerType.visibility = View.GONE
        mTypeText.visibility = View.GONE
    }

    fun showLogInUser(isLogged: Boolean) {
        mLoggedIn.visibility = if (isLogged) View.VISIBLE else View.GONE
    }

    private fun enableDeleteMode(server: Server) {
        mBtnDelete.visibility = View.VISIBLE
        mBtnDelete.isEnabled = true
        mBtnDelete.setOnClickListener {
            EventBus.getDefault().post(EventDeleteServerAction(server))
        }
    }

    /**
     * when the header is clicked it's toggle the visibility of the content
     */
    private fun handleOnClickHeader() {
        headerView.setOnClickListener {
            // Toggles the block: VISIBLE becomes GONE, and any other state becomes VISIBLE.
            contentView.visibility = if (contentView.visibility == View.VISIBLE)
                View.GONE
            else
                View.VISIBLE
        }
    }

    private fun handleClickServerActions(server: Server) {
        handleActionOnClickTestButton(server)
        handleActionOnClickValidationButton(server)
    }

    private fun handleActionOnClickTestButton(testingServer: Server) {
        mBtnTest.setOnClickListener {
            // A default server sends the type chosen in the spinner, and a custom server sends
            // null because it has no type.
            if (testingServer is DefaultServer) {
                EventBus.getDefault()
                    .post(EventTestServerAction(this, testingServer, type))
            } else {
                EventBus.getDefault()
                    .post(EventTestServerAction(this, testingServer, null))
            }
        }
    }

    private fun handleActionOnClickValidationButton(validatedServer: Server) {
        mBtnValidation.setOnClickListener {
            // Reads the title as shown at click time, from the same view as mTitle, not from the
            // bound server.
            val serverName: String =
                headerView.findViewById<TextView>(R.id.textView_ss_title).text.toString()
            EventBus.getDefault().post(EventValidateServerAction(serverName, validatedServer))
        }
    }

    private fun handleActionOnSpinnerType(server: DefaultServer) {
        mSpinnerType.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A type change disables validation, so the user must get it re-enabled before
                // validating the new address.
                mBtnValidation.isEnabled = false
                type = defaultTypeList[position]
                url = scheme + type + "." + domain
                mTextUrl.text = url
                // Sends this holder so that a subscriber can update this same row.
                EventBus.getDefault().post(EventChangeType(this@ServerSettingsViewHolder,
                    server, type))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // With nothing selected, the type falls back to the one stored on the server.
                type = server.type
            }
        }
    }
}
