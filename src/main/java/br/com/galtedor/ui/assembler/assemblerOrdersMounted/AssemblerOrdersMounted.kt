/*
 * Shows the logged-in user's mounted-order counts and ranking position. onCreate inflates the
 * layout, builds the presenter with this activity as its view, shows the loading indicator and
 * asks for the counts. The presenter answers through one of three callbacks: a non-empty list, an
 * empty result or an error. Each callback hides the loading indicator. onDestroy forwards to the
 * presenter so that a request still running does not call back into a closed screen.
 */
package br.com.galtedor.ui.assembler.assemblerOrdersMounted

import android.os.Bundle

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.OrderMounted
import br.com.galtedor.ui.base.BaseActivity

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_assembler_orders_mounted.*

class AssemblerOrdersMounted : BaseActivity(), AssemblerOrdersMountedContract.View {

    // Stays null until onCreate assigns it, which is why onDestroy uses a safe call.
    private var presenter: AssemblerOrdersMountedContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_assembler_orders_mounted)

        configureToolbar(true)

        presenter = AssemblerOrdersMountedPresenter(this, this, application)

        loading.visible()
        presenter!!.getQtdOrdersMounted()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }

    override fun listQtdOrdersMounted(orders: List<OrderMounted>) {
        // Only the first entry is read, and any further entries are ignored. The presenter calls
        // this method only when the list is non-empty, so index 0 exists.
        val status = orders[0]
        loading.gone()

        position.text = status.position.toString()
        linear_position.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        qtd_container.text = status.quantity_container.toString()
        qtd_mixed.text = status.quantity_mixed.toString()
        qtd_locker.text = status.quantity_locker.toString()
        qtd_double_lp.text = status.quantity_double_lp.toString()
        qtd_total.text = status.quantity_total.toString()
        linear_total.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        qtd_errors.text = status.quantity_errors.toString()
        linear_total_errors.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        // Only position 1 shows the trophy. Glide loads the drawable as an animated GIF into it,
        // for example when the user ranks first.
        if (status.position == 1) {
            trophy_gif.visible()
            Glide.with(this)
                .asGif()
                .load(R.drawable.trophy)
                .into(trophy_gif)
        }
    }

    override fun emptyOrders() {
        loading.gone()
        toast(stringResource(R.string.orders_empty))
    }

    // The error message is anchored to the bottom of the screen's container, while the
    // empty-result message uses a plain toast.
    override fun onError() {
        loading.gone()
        toastbottom(
            stringResource(R.string.error_has_occurred),
            orders_mounted_container
        )
    }
}
