package com.telvetec.ralbetia.driver.screen.about

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.telvetec.ralbetia.driver.BuildConfig
import com.telvetec.ralbetia.driver.Driver
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.fragment.BaseFragment
import com.telvetec.ralbetia.sdk.parameters.ParametersManager
import com.telvetec.ralbetia.sdk.utility.Utils
import io.ralbetia.core.Ralbetia
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import org.joda.time.DateTime

class AboutFragment : BaseFragment() {

    companion object {
        private const val DEBUG_MENU_ITEM_CRASH = 1
        private const val DEBUG_MENU_ITEM_DEVIATION = 2
        private val TAG = "AboutFragment"
        @JvmStatic
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because the helpers read the fragment's view
        // property, which is only set after onCreateView returns.
        initView()
    }

    // region Init
    private fun initView() {
        // About
        initAppVersion()
        initMoreDetailsLink()

        // Contact us
        initBlockContactIfNeeded()

        // Other
        initTermsLink()
        initCopyrightText()

        // Debug view
        initDebugViewIfNeeded()
    }

    private fun initAppVersion() {
        // The version shown is the build's version name appended to the localized label.
        view!!.findViewById<TextView>(R.id.tv_app_version).text = getString(R.string.about_version) + " " + BuildConfig.VERSION_NAME
    }

    private fun initMoreDetailsLink() {
        view!!.findViewById<TextView>(R.id.tv_more_info).text = getString(R.string.about_more_info)
        // The click handler reads websiteUrl when tapped, not when attached, so it uses whatever
        // server parameters hold at that moment.
        manageOnclickMoreDetails()
    }

    private fun manageOnclickMoreDetails() {
        view!!.findViewById<TextView>(R.id.tv_more_info)
                .setOnClickListener {
                    // Open website
                    openUrl(ParametersManager.serverParameters.contact.websiteUrl)
                }
    }

    private fun initBlockContactIfNeeded() {
        // A null email and an empty email both remove the block, so the send button is only
        // offered when there is an address.
        if (ParametersManager.serverParameters.contact.email.isNullOrEmpty())
            hideBlockContact()
        else
            showBlockContact()
    }

    private fun showBlockContact() {
        show(view!!.findViewById<View>(R.id.block_contact_us))
        // The title and button are filled only on this path; when the block is removed they keep
        // their layout text and get no listener.
        initContactTitle()
        initSendEmailButton()
    }

    private fun hideBlockContact() {
        remove(view!!.findViewById<View>(R.id.block_contact_us))
    }

    private fun initContactTitle() {
        view!!.findViewById<TextView>(R.id.tv_contact_title).text = getString(R.string.about_title_block_contact)
    }

    private fun initSendEmailButton() {
        view!!.findViewById<Button>(R.id.btn_send_email).text = getString(R.string.about_button_send_email)
        manageOnClickSendEmailButton()
    }

    private fun manageOnClickSendEmailButton() {
        view!!.findViewById<Button>(R.id.btn_send_email)
                .setOnClickListener {
                    // Send email
                    val email = ParametersManager.serverParameters.contact.email
                    // The email is read again at click time rather than captured when the button
                    // is set up.
                    Utils.startIntentEmail(activity, email, null, null)
                }
    }

    private fun initTermsLink() {
        view!!.findViewById<TextView>(R.id.tv_terms_and_conditions).text = getString(R.string.about_terms_and_conditions)
        manageOnClickTerms()
    }

    private fun manageOnClickTerms() {
        view!!.findViewById<TextView>(R.id.tv_terms_and_conditions)
                .setOnClickListener {
                    // Open terms and conditions
                    openUrl(ParametersManager.serverParameters.contact.termsUrl)
                }
    }

    private fun initCopyrightText() {
        // DateTime() reads the device clock and default time zone, so the year follows the device
        // setting and is passed as the string argument of about_copyright.
        val currentYear = DateTime().year
        view!!.findViewById<TextView>(R.id.tv_copyright).text = getString(R.string.about_copyright, currentYear.toString())
    }

    private fun initDebugViewIfNeeded() {
        // Build type is compared with the debug build type
        if (BuildConfig.BUILD_TYPE == "debug")
            showServerName()
        else
            hideServerName()
    }

    private fun showServerName() {
        show(view!!.findViewById<View>(R.id.tv_server_name))
        initServerName()
    }

    private fun hideServerName() {
        remove(view!!.findViewById<View>(R.id.tv_server_name))
    }

    @SuppressLint("SetTextI18n")
    private fun initServerName() {
        // The text is the server URL shown in capitals; the lint suppression is there because the
        // text does not come from a string resource.
        view!!.findViewById<TextView>(R.id.tv_server_name).text = Ralbetia.getServerUrl()
        view!!.findViewById<TextView>(R.id.tv_server_name).isAllCaps = true
    }
    //endregion


    // region Util
    private fun openUrl(url: String) {
        // requireActivity throws IllegalStateException if the fragment is detached when a link is
        // tapped.
        Toolbox.startIntentBrowser(requireActivity(), url)
    }

    private fun isCrashButtonVisible(): Boolean {
        // The match is case-sensitive and looks for either fragment anywhere in the string.
        val userEmail = Driver.getCurrentUser().email
        return userEmail.contains("@mail.com") || userEmail.contains("@company.example")
    }
    //endregion


    // region Menu
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false leaves every menu item for the activity or other fragments to handle.
        return false
    }
    //endregion
}
