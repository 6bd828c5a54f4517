package br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.adapter

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * Never starts the selection action mode, so no copy or paste menu opens on the quantity field.
 */
class EditTextSelectionCallback : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode?) { }
}
