/*
 * Lets a driver choose how many seats to request at each stop of the current service, up to the
 * place's available seats, and passes the booked stops on when the choice is validated. onCreate
 * fetches the service's stops, puts the existing shift's seat counts on top of them, and then
 * builds two lists. The first shows every stop, filtered by the search text and revealed ten more
 * at a time on scroll; the second shows only the booked stops. Both adapters hold the same
 * PBookingNode objects as nodes, so a seat change made in either list is redrawn in both by
 * updateNodesView. totalRequestedSeats is kept alongside the per-stop counts and drives the button
 * label and the max-reached flag.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.create

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.activity.BaseActivity
import com.telvetec.ralbetia.driver.screen.itinerary.create.event.EventValidateDraftShift
import com.telvetec.ralbetia.driver.utility.AlertHelper
import com.telvetec.ralbetia.driver.utility.PlacesHelper
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode
import com.telvetec.ralbetia.sdk.utility.AlertUtils
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.frontend.PBookingNode
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewSection
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.isEqualToZero
import io.ralbetia.utils.remove
import io.ralbetia.utils.setUpperBoldText
import io.ralbetia.utils.show
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class CreateItineraryActivity : BaseActivity(), CreateItineraryNodeDelegate {

    private lateinit var createItineraryNodeAdapter: CreateItineraryNodeAdapter
    private lateinit var createItineraryNodeWithBookingsAdapter: CreateItineraryNodeAdapter

    /**
     * Running sum of requestedSeats across nodes; it is changed in step with each per-stop
     * increment or decrement, not recomputed from the list.
     */
    private var totalRequestedSeats = 0
    /**
     * Number of rows the all-stops adapter shows; it grows by 10 each time the scroll view reaches
     * its bottom and is capped at the filtered size.
     */
    private var maxDisplay = 10
    var nodes: ArrayList<PBookingNode> = arrayListOf()
    /**
     * Starts as the same list object as nodes, so stops added in onCreate appear here too; the
     * first text change replaces it with a filtered copy.
     */
    private var filteredNodes = nodes
    private var nodesWithBookings = arrayListOf<PBookingNode>()
    private var filteredNodesWithBookings = arrayListOf<PBookingNode>()
    /**
     * Builds a new list on each call, but its elements are the same objects as in nodes, so seat
     * changes show through.
     */
    private fun getNodesWithBookings(): ArrayList<PBookingNode> {
        return ArrayList(nodes.filter { it.requestedSeats > 0 })
    }

    private fun getFilteredNodesWithBookings(): ArrayList<PBookingNode> {
        return ArrayList(filteredNodes.filter { it.requestedSeats > 0 })
    }

    /**
     * Both values are read when the activity object is constructed, before onCreate runs.
     */
    private val maxRequestedSeats = PlacesHelper.getCurrentPlace().availableSeats
    private val currentServiceId = SharedPrefUtils.getCurrentServiceId()

    override fun onNodeSeatAdded(nodeId: Int, newNodeSeatValue: Int) {
        // nodes.first throws NoSuchElementException if nodeId is not in nodes. Example: adding a
        // seat at a stop holding 2 makes it 3 and raises the total by one, and the button label is
        // rewritten to match.
        totalRequestedSeats++
        nodes.first {it.id == nodeId}.requestedSeats++
        updateNodesView()
        initValidateItineraryButton()
    }

    override fun onNodeSeatRemoved(nodeId: Int, newNodeSeatValue: Int) {
        totalRequestedSeats--
        nodes.first {it.id == nodeId}.requestedSeats--
        updateNodesView()
        initValidateItineraryButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_itinerary)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        nodesWithBookings = PlacesHelper.shift
        // Starts from the shift's stored total; updateNodesRequestedSeats then subtracts the seats
        // of shift stops that were not fetched again.
        totalRequestedSeats = PlacesHelper.getShiftRequestedSeats()

        val dialog = AlertHelper.showLoading(this)

        // The adapters are only created on success, and the order matters: nodes must be filled
        // and merged with the shift before initView hands them to the adapters.
        RalbetiaRestClientRequest.getShiftNodes(currentServiceId, object : RalbetiaDriverRestClientCallback(this) {
            override fun onSuccess(response: JSONObject) {
                val jsonArray = response.getJSONArray("array")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                    val node = PNode(jsonObject)
                    nodes.add(PBookingNode(node))
                }
                dialog.dismiss()
                updateNodesRequestedSeats()
                initView()
            }

            // On failure initView never runs, so no lists are shown and both lateinit adapters
            // stay uninitialized.
            override fun onFailed(code: RalbetiaRestErrorCode, message: String) {
                dialog.dismiss()
                AlertUtils.showAlertDialog(this@CreateItineraryActivity, message)
            }
        })


    }

    /**
     * Swaps each fetched node for the shift's own instance, matched by name, so its requested
     * seats carry over. A shift node whose name is no longer in nodes is left out, with its seats.
     * With duplicate names, only the first match is replaced.
     */
    fun updateNodesRequestedSeats() {
        val alreadyExistingNodes = PlacesHelper.shift
        if (alreadyExistingNodes.size != 0) {
            for (alreadyExistingNode in alreadyExistingNodes) {
                val existingNodeIndex = nodes.indexOfFirst { it.node.name == alreadyExistingNode.node.name }
                if (existingNodeIndex != -1) {
                    nodes[existingNodeIndex] = alreadyExistingNode
                } else {
                    // Example: a total of 5 with a missing shift stop holding 2 leaves 3, which
                    // matches the seats still present in nodes.
                    totalRequestedSeats -= alreadyExistingNode.requestedSeats
                }
            }
        }
    }

    /**
     * Both adapters must be created by initNodesView and initNodesWithBookingsView before
     * initWithBookingsView and updateNodesView run, because those read both lateinit adapters.
     */
    fun initView() {
        initSearchView()
        initNodesView()
        initNodesWithBookingsView()
        initWithBookingsView()
        initValidateItineraryButton()
        updateNodesView()
    }

    private fun initSearchView() {
        val icon: Drawable? = Toolbox.tint(this, R.drawable.ic_search, R.color.colorText)
        findViewById<ImageView>(R.id.imageView_node_search).setImageDrawable(icon)
        findViewById<EditText>(R.id.editext_node_search).hint = getString(R.string.SEARCH_BAR_BUS_STOP)
        val listener = ViewTreeObserver.OnScrollChangedListener {
            // True when the bottom of the scroll content is inside the visible area, meaning the
            // user has scrolled to the end. Example: maxDisplay 10 with 25 filtered stops grows to
            // 20, then to 25 once capped, and stays there.
            if (findViewById<ScrollView>(R.id.container_scroll_view).getChildAt(0).bottom <=
                findViewById<ScrollView>(R.id.container_scroll_view).height + findViewById<ScrollView>(R.id.container_scroll_view).scrollY
            ) {
                if (maxDisplay < filteredNodes.size) {
                    maxDisplay = maxDisplay.plus(10)
                    if (maxDisplay > filteredNodes.size) {
                        maxDisplay = filteredNodes.size
                    }
                    createItineraryNodeAdapter.nodesLength = maxDisplay
                    createItineraryNodeAdapter.notifyDataSetChanged()
                }
            }
        }
        findViewById<ScrollView>(R.id.container_scroll_view).viewTreeObserver.addOnScrollChangedListener(listener)
        manageSearchView()
        manageOnClearButtonClicked()
    }

    private fun manageSearchView() {
        findViewById<EditText>(R.id.editext_node_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let { editableText ->
                    if (editableText.count() > 0) {
                        findViewById<ImageButton>(R.id.btn_edit_clear).show()
                    } else {
                        findViewById<ImageButton>(R.id.btn_edit_clear).remove()
                    }

                    val filter = s.toString()
                    // Case-insensitive match on the stop name or its address, so an empty filter
                    // matches every stop.
                    filteredNodes = ArrayList(nodes.filter { node ->
                        node.node.name.contains(filter, true) || node.node.position.address.contains(filter, true)
                    })
                    createItineraryNodeAdapter.bookingNodes = filteredNodes
                    // Shows at most maxDisplay rows, or every match when there are fewer.
                    if (filteredNodes.size < maxDisplay) {
                        createItineraryNodeAdapter.nodesLength = filteredNodes.size
                    } else {
                        createItineraryNodeAdapter.nodesLength = maxDisplay
                    }
                    createItineraryNodeAdapter.notifyDataSetChanged()
                    // Also narrows the booked list, so it follows the search text.
                    updateNodesView()
                }
            }
        })
    }

    private fun manageOnClearButtonClicked() {
        findViewById<ImageButton>(R.id.btn_edit_clear).setOnClickListener {
            findViewById<EditText>(R.id.editext_node_search).text.clear()
        }
    }

    private fun initNodesView() {
        initNodesTitle()
        initNodesRecyclerView()
    }

    private fun initNodesTitle() {
        findViewById<PUITextviewSection>(R.id.tv_nodes).text = getString(R.string.LABEL_BUS_STOP)
        findViewById<PUITextviewSection>(R.id.tv_nodes).setUpperBoldText()
    }

    private fun initNodesRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_nodes).layoutManager = LinearLayoutManager(this)
        // Shrinks maxDisplay when there are fewer stops than it, so the row count does not exceed
        // the list size.
        if (filteredNodes.size < maxDisplay) {
            maxDisplay = filteredNodes.size
        }
        createItineraryNodeAdapter = CreateItineraryNodeAdapter(this, filteredNodes, maxRequestedSeats, this, maxDisplay)
        findViewById<RecyclerView>(R.id.recycler_nodes).adapter = createItineraryNodeAdapter
        // With nested scrolling off, the list scrolls with the outer ScrollView, whose scroll
        // events drive the load-more listener.
        findViewById<RecyclerView>(R.id.recycler_nodes).isNestedScrollingEnabled = false
    }

    private fun initNodesWithBookingsView() {
        initNodesWithBookingsTitle()
        initNodesWithBookingsRecyclerView()
    }

    private fun initNodesWithBookingsTitle() {
        findViewById<PUITextviewSection>(R.id.tv_node_with_bookings).text = getString(R.string.LABEL_RESERVED_BUS_STOP)
        findViewById<PUITextviewSection>(R.id.tv_node_with_bookings).setUpperBoldText()
    }

    private fun initNodesWithBookingsRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_node_with_bookings).layoutManager = LinearLayoutManager(this)
        // This adapter starts with all booked stops and no row cap; updateNodesView later narrows
        // it to those matching the search.
        createItineraryNodeWithBookingsAdapter = CreateItineraryNodeAdapter(this, getNodesWithBookings(), maxRequestedSeats, this, getNodesWithBookings().size)
        findViewById<RecyclerView>(R.id.recycler_node_with_bookings).adapter = createItineraryNodeWithBookingsAdapter
        findViewById<RecyclerView>(R.id.recycler_node_with_bookings).isNestedScrollingEnabled = false
    }

    private fun updateNodesView() {
        filteredNodesWithBookings = ArrayList(filteredNodes.filter {it.requestedSeats > 0 })
        nodesWithBookings = ArrayList(nodes.filter {it.requestedSeats > 0 })
        createItineraryNodeWithBookingsAdapter.bookingNodes = getFilteredNodesWithBookings()
        createItineraryNodeWithBookingsAdapter.nodesLength = getFilteredNodesWithBookings().size
        // The booked section shows only when seats are requested and at least one booked stop
        // matches the search. For example, a total of 3 with every booked stop filtered out still
        // hides it.
        if (!totalRequestedSeats.isEqualToZero()) {
            showWithBookingsViews()
        } else {
            hideWithBookingsViews()
        }
        if (getFilteredNodesWithBookings().isEmpty()) {
            hideWithBookingsViews()
        }
        // Uses exact equality with the available seats; the resulting flag goes to both adapters.
        setMaxReached(totalRequestedSeats == maxRequestedSeats)
    }

    private fun setMaxReached(isMaxReached: Boolean) {
        createItineraryNodeAdapter.isMaxReached = isMaxReached
        createItineraryNodeWithBookingsAdapter.isMaxReached = isMaxReached
        // Both adapters are redrawn on every call, which also refreshes the seat counts shown in
        // their rows.
        createItineraryNodeAdapter.notifyDataSetChanged()
        createItineraryNodeWithBookingsAdapter.notifyDataSetChanged()
    }

    private fun initValidateItineraryButton() {
        // Example: with 3 of 8 seats chosen, the format string receives 3 and 8.
        val title = String.format(getString(R.string.BUTTON_VALIDATE), totalRequestedSeats, maxRequestedSeats)
        findViewById<PUIButtonPrimary>(R.id.btn_validate_itinerary).text = title
        // Registers the click listener again on every call; the new listener replaces the previous
        // one.
        manageOnClickValidateItineraryButton()
    }

    private fun manageOnClickValidateItineraryButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_validate_itinerary).setOnClickListener {
            // The draft shift is posted after a delay, once this screen has been closed
            Handler().postDelayed({
                // The event is sticky, so a subscriber that registers after the post still
                // receives the last EventValidateDraftShift. The booked list is built when the
                // runnable runs, 1500 ms after the click.
                EventBus.getDefault().postSticky(
                        EventValidateDraftShift(
                                shift = getNodesWithBookings()
                        )
                )
            }, 1500)
            // Runs at once, before the delayed post fires.
            finish()
        }
    }

    private fun initWithBookingsView() {
        // Unlike updateNodesView, this looks only at the booked stops matching the search, not at
        // the total.
        if (getFilteredNodesWithBookings().isEmpty()) {
            hideWithBookingsViews()
        } else {
            showWithBookingsViews()
        }
    }

    private fun showWithBookingsViews() {
        findViewById<PUITextviewSection>(R.id.tv_node_with_bookings).show()
        findViewById<RecyclerView>(R.id.recycler_node_with_bookings).show()
        findViewById<PUITextviewSection>(R.id.tv_nodes).show()
    }

    private fun hideWithBookingsViews() {
        // The all-stops title is removed together with the booked section, so it appears only when
        // there is a booked list above it to set it apart from.
        findViewById<PUITextviewSection>(R.id.tv_node_with_bookings).remove()
        findViewById<RecyclerView>(R.id.recycler_node_with_bookings).remove()
        findViewById<PUITextviewSection>(R.id.tv_nodes).remove()
    }
}
