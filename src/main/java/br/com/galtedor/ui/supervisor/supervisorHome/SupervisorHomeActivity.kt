/*
 * Supervisor landing screen for the order held in ApplicationSingleton. It offers analysis, pause
 * and validate cards. Pausing is handed to SupervisorHomePresenter, which reports back through the
 * View callbacks. The analysis card is hidden for returned orders and the validate card is hidden
 * in blind conference mode. Validation opens only when the order is marked refused.
 */
package br.com.galtedor.ui.supervisor.supervisorHome

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Menu

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.ApplicationSingleton

import kotlinx.android.synthetic.main.activity_supervisor_home.*

class SupervisorHomeActivity : BaseActivity(), SupervisorHomeContract.View {

    private var presenter: SupervisorHomeContract.Presenter? = null
    private var mOrder: Order? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supervisor_home)
        configureToolbar(true)

        presenter = SupervisorHomePresenter(this, this, application)

        // The order is read once here and dereferenced with !! below, so one must be set before
        // this screen opens.
        mOrder = ApplicationSingleton.order

        // A single drawable instance is shared as the background of both icons.
        val simpleShape = GradientDrawable()
        simpleShape.setColor(resources.getColor(R.color.colorPrimary))
        simpleShape.shape = GradientDrawable.OVAL
        icon_analyse.background = simpleShape
        icon_validate.background = simpleShape

        analise_card.setOnClickListener {
            mStartActivity(this, "supervisor_analyser")
        }

        // A null returned is treated like false, so the card stays visible.
        if (mOrder!!.returned != null) {
            if (mOrder!!.returned!!) {
                analise_card.gone()
            }
        }

        pause_card.setOnClickListener {
            presenter!!.pausedOrder(mOrder!!)
        }

        if (ApplicationSingleton.isBlindConference) {
            validate_card.gone()
        }

        // A null or false refused both show the same toast; only true opens validation and closes
        // this screen.
        validate_card.setOnClickListener {
            if (mOrder!!.refused != null) {
                if (mOrder!!.refused!!) {
                    mStartActivity(this, "supervisor_validate")
                    finish()
                } else toast(this, stringResource(R.string.order_not_refuse))
            } else toast(this, stringResource(R.string.order_not_refuse))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }

    // Left empty, so the back button does nothing on this screen.
    override fun onBackPressed() {
    }


    override fun pausedOrderSuccess() {
    }

    override fun onError() {
    }

}
