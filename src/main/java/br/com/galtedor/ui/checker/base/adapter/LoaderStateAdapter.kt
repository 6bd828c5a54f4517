/*
 * Shows a footer row for a paged list: a progress bar while a page loads, and a retry button with
 * error text otherwise. The Paging LoadStateAdapter creates each holder through getInstance and
 * calls bind whenever the load state changes. The retry callback is wired once, when the holder is
 * created.
 */
package br.com.galtedor.ui.checker.base.adapter

import android.content.res.ColorStateList
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R

// Adaptador usado para indicar o progresso de loading no final da lista de itens.
class LoaderStateAdapter(private val retry: () -> Unit) :
    LoadStateAdapter<LoaderStateAdapter.LoaderViewHolder>() {

    // Configura ViewHolder
    override fun onBindViewHolder(holder: LoaderViewHolder, loadState: LoadState) {
        holder.bind(loadState)
    }

    // Configura ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState) =
        LoaderViewHolder.getInstance(parent, retry)

    // Recuperador de views do item
    class LoaderViewHolder(private val view: View, retry: () -> Unit) : RecyclerView.ViewHolder(view) {
        private val button: Button = view.findViewById(R.id.btnRetry)
        private val tv: TextView = view.findViewById(R.id.tvError)
        private val pdLoader: ProgressBar = view.findViewById(R.id.pbLoader)

        // Inicialização de ViewHolder
        init {
            // The listener is set only at creation, so rebinding to a new state never adds more
            // listeners.
            button.setOnClickListener { retry() }
            button.setBackgroundColor(view.context.resources.getColor(R.color.colorPrimary))

            // indeterminateTintList exists only from API 21, so older devices keep the default
            // progress color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pdLoader.indeterminateTintList = ColorStateList.valueOf(
                    view.context.resources.getColor(
                        R.color.colorPrimary
                    )
                )
            }
        }

        // Binda o ViewHolder ao loadState atual
        fun bind(loadState: LoadState) {
            // Loading shows only the spinner. Error and NotLoading both show the button and the
            // text.
            if (loadState is LoadState.Loading) {
                button.visibility = View.GONE
                tv.visibility = View.GONE
                pdLoader.visibility = View.VISIBLE
            } else {
                button.visibility = View.VISIBLE
                tv.visibility = View.VISIBLE
                pdLoader.visibility = View.GONE
            }
        }

        // Companion utilizado apenas para separar o recuperador de view do resto da classe
        companion object {
            /**
             * Inflates with attachToRoot false because RecyclerView attaches the row itself.
             */
            fun getInstance(parent: ViewGroup, retry: () -> Unit): LoaderViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_load_loader, parent, false)
                return LoaderViewHolder(view, retry)
            }
        }
    }
}
