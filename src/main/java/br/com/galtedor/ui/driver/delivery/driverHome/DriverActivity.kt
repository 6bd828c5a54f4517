/*
 * Driver home screen that lists loads. onCreate creates a DriverPresenter, shows the loading
 * indicator and requests loads. The presenter answers through listLoads, onEmptyLoads or onError.
 * Each of these hides the loader and stops the pull-to-refresh spinner, whether the request came
 * from the first load or from a swipe. Tapping a load ends in startDriverDeliveryActivity, which
 * launches the Intent through the base activity's helper.
 */
package br.com.galtedor.ui.driver.delivery.driverHome

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.driver.delivery.driverHome.adapters.DriverLoadAdapter
import kotlinx.android.synthetic.main.activity_driver.*

class DriverActivity : BaseActivity(), DriverContract.View {

    private var adapterLoads: DriverLoadAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    // This is set in onCreate before any refresh can fire, which is why the calls below can use !!
    // on it.
    private var presenter: DriverContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver)
        configureToolbar(false)

        presenter = DriverPresenter(this, this, this.application)

        // Pull-to-refresh reuses getLoads; listLoads, onEmptyLoads and onError turn the spinner off again.
        swipe_container.setOnRefreshListener {
            presenter!!.getLoads()
        }

        loading.visible()
        presenter!!.getLoads()
    }

    override fun listLoads(driverLoads: List<Load>) {
        // A previous refresh may have shown the empty state, so it is hidden before the list is
        // shown again.
        empty_container.gone()
        // Each result gets a new adapter and layout manager instead of updating the old adapter in
        // place.
        adapterLoads = DriverLoadAdapter(driverLoads, this)
        layoutManager = LinearLayoutManager(this)
        recycler_view_loads.layoutManager = layoutManager
        recycler_view_loads.adapter = adapterLoads
        swipe_container.isRefreshing = false
        loading.invisible()
    }

    // This and onError also clear swipe_container.isRefreshing, so the spinner stops after
    // a refresh that returns nothing or fails.
    override fun onEmptyLoads() {
        swipe_container.isRefreshing = false
        loading.invisible()
        // The empty message is written each time this runs, so the text is set before the
        // container becomes visible.
        empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(this, R.string.empty_loads)
        empty_container.visible()
    }

    override fun onError() {
        swipe_container.isRefreshing = false
        loading.gone()
        // On error the current list is left as it was, and only a toast anchored on
        // driver_layout_parent reports the failure.
        toastbottom(this, stringResource(this, R.string.error_has_occurred), driver_layout_parent)
    }

    override fun startDriverDeliveryActivity(i: Intent) {
        mStartActivity(i, "driver_delivery")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        // Returning true makes the logoff menu appear.
        return true
    }
}
