/*
 * Shows the stock administration home screen with three cards and opens a screen for the tapped
 * card by passing mStartActivity a key for that screen. It also adds the logoff menu to the
 * toolbar.
 */
package br.com.galtedor.ui.stockAdm.stockAdmHome

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.cardview.widget.CardView
import br.com.galtedor.R
import br.com.galtedor.ui.base.BaseActivity

class StockAdmHomeActivity: BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_adm_home)

        configureToolbar(false)

        findViewById<CardView>(R.id.products).setOnClickListener(this)
        findViewById<CardView>(R.id.packages).setOnClickListener(this)
        findViewById<CardView>(R.id.location_products).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Any id other than the three cards is ignored, and a null view throws.
        when (v!!.id) {
            R.id.products -> mStartActivity(this, "stock_adm_products")
            R.id.packages -> mStartActivity(this, "stock_adm_packages")
            R.id.location_products -> mStartActivity(this, "stock_adm_location")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)

        // Returning true lets the inflated menu be shown.
        return true
    }

}
