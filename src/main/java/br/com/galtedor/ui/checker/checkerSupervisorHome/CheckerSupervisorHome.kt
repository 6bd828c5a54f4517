/*
 * Supervisor landing screen that sets up the toolbar, paints a primary-coloured oval behind the
 * header icon and offers a logoff menu. Tapping the validate card reads the order shared through
 * ApplicationSingleton. A returned order opens the validation screen; any other order gets a toast
 * instead.
 */
package br.com.galtedor.ui.checker.checkerSupervisorHome

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Menu
import android.widget.ImageView
import androidx.cardview.widget.CardView
import br.com.galtedor.R
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.ApplicationSingleton

class CheckerSupervisorHome : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checker_supervisor_home)

        configureToolbar(true)
        val shape = GradientDrawable()
        shape.setColor(resources.getColor(R.color.colorPrimary))
        shape.shape = GradientDrawable.OVAL
        findViewById<ImageView>(R.id.icon).background = shape


        findViewById<CardView>(R.id.validate_card).setOnClickListener {
            val order = ApplicationSingleton.order
            // Only an explicit true passes; a null or false returned flag falls through to the
            // toast.
            if (order!!.returned == true) {
                mStartActivity(this, "checker_supervisor_validate")
            } else {
                toast(this, stringResource(this, R.string.order_not_refuse))
            }
        }


    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }

}
