/*
 * Drives users with several roles or localities through the app's selection dialogs, then checks
 * which home opens, what its toolbar shows and what the stub recorded. pick finds the newest
 * showing dialog that holds the profile list, lays the list out so its rows exist, ticks the named
 * row and presses the dialog's button. confirm then checks and accepts the follow-up dialog, so
 * each choice is always pick followed by confirm. For changes made from the menu, the test passes
 * the dialog that was latest before the tap, so pick cannot take an older dialog again.
 */
package br.com.galtedor.ui.base

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeActivity
import br.com.galtedor.ui.stacker.stackerHome.StackerHomeActivity
import br.com.galtedor.utils.ApplicationSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog

class ProfileAndLocalityTest : AppTest() {

    /**
     * The stub's record of a locality change request. The first test expects it absent after a
     * choice made at login; the second expects it after a change from the menu.
     */
    private val changeLocation = "POST /api/v1/orders/change_location"

    /** Waits for a new dialog, ticks the row named name in its list and taps its action button. */
    private fun pick(name: String, previous: AlertDialog? = null) {
        // Set inside the wait lambda, so the dialog that ended the wait is the one used below.
        var dialog: AlertDialog? = null
        waitFor("a dialog listing $name") {
            // Identity (!==) is compared, not equality, so the dialog that was latest before a
            // menu tap is skipped. A dismissed dialog is skipped too, because it must be showing.
            // With previous null, any showing dialog qualifies.
            dialog = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== previous && it.isShowing }
            // The wait ends only once the dialog carries the profile list, so a confirmation
            // dialog that happens to be latest never matches.
            dialog?.findViewById<RecyclerView>(R.id.recycleChangeProfile) != null
        }
        val list = dialog!!.findViewById<RecyclerView>(R.id.recycleChangeProfile)
        // RecyclerView binds no rows until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null for an unbound position. The 1080 by 1920
        // pixel box means only rows that fit in it exist, and the !! below throws for any others.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        (0 until list.adapter!!.itemCount)
            .map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<RadioButton>(R.id.check_profile) }
            .first { it.text == name }.apply { if (!isChecked) performClick() }
        // The action button sits on the same list dialog, not on the confirmation that follows.
        dialog!!.findViewById<Button>(R.id.button).performClick()
    }

    /** Taps "confirm" on the confirmation dialog, which names the choice. */
    private fun confirm(name: String) {
        // No wait here: the confirmation must already be the latest dialog when pick returns.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The title must equal the picked name, for example EMPILHADOR after picking EMPILHADOR.
        assertEquals(name, dialog.findViewById<TextView>(R.id.title).text.toString())
        dialog.findViewById<Button>(R.id.buttonPositive).performClick()
    }

    /**
     * Order matters: the result compares to lists such as Carla Multi, EMPILHADOR, FILIAL NORTE,
     * that is user, then profile, then locality.
     */
    private fun toolbar(home: Activity) = listOf(R.id.toolbarUser, R.id.toolbarUserProfile, R.id.toolbarUserLocality)
        .map { home.findViewById<TextView>(it).text.toString() }

    @Test
    fun aUserWithSeveralRolesAndLocalitiesPicksBothAndGetsThatHome() {
        // carla is shown a profile dialog and then a locality dialog, and each is followed by its
        // confirmation.
        val login = typeLogin("carla", "carla123")
        pick("EMPILHADOR")
        confirm("EMPILHADOR")
        pick("FILIAL NORTE")
        confirm("FILIAL NORTE")

        val home = next(login)
        assertTrue(home is StackerHomeActivity)
        assertEquals(listOf("Carla Multi", "EMPILHADOR", "FILIAL NORTE"), toolbar(home))
        // FILIAL NORTE is stored as the selected locality with id 2.
        assertEquals(2, ApplicationSingleton.user!!.localitySelected!!.id)
        // A choice made at login sets the locality without the change_location call, unlike the
        // menu change in the next test.
        assertFalse(stub.calls.contains(changeLocation))
    }

    @Test
    fun changingLocalityFromTheMenuTellsTheServerAndReopensTheHome() {
        val login = typeLogin("core1", "core1pw")
        pick("CORE CENTRO")
        confirm("CORE CENTRO")
        val home = next(login)
        assertTrue(home is CheckerHomeActivity)

        // RoboMenu is a Robolectric Menu. Create and prepare are called by hand so the test can
        // look up which items the home offers.
        val menu = RoboMenu(home)
        home.onCreateOptionsMenu(menu)
        home.onPrepareOptionsMenu(menu)
        assertNotNull(menu.findItem(R.id.menu_action_change_locality))
        assertNull(menu.findItem(R.id.menu_action_change_profile))

        // Recorded before the tap so that pick waits for the dialog the menu opens, not this one.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(home).clickMenuItem(R.id.menu_action_change_locality)
        pick("CORE SUL", before)
        confirm("CORE SUL")

        // The home starts a new home after the change, and next reads that start from the old one.
        val again = next(home)
        assertTrue(again is CheckerHomeActivity)
        assertEquals(listOf("Cora Conferente", "CONFERENTE", "CORE SUL"), toolbar(again))
        assertTrue(stub.calls.contains(changeLocation))
        // the server took the user out of the queue he stood in at the old locality
        assertTrue(stub.list("queue").none { it.asJsonObject.get("user_id").asInt == 1001 })
    }

    @Test
    fun aLocalityChangeTheServerDoesNotTakeKeepsTheOldLocality() {
        val login = typeLogin("core1", "core1pw")
        pick("CORE CENTRO")
        confirm("CORE CENTRO")
        val home = next(login)

        val before = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(home).clickMenuItem(R.id.menu_action_change_locality)
        pick("CORE SUL", before)
        // The stub goes down after the row is picked and before confirm, so only what confirm sets
        // off meets it shut.
        stub.shutdown()
        confirm("CORE SUL")

        waitFor("the error toast") { lastToast() == "Ocorreu um erro ao tentar mudar a localidade." }
        // Both the stored user and the toolbar keep the old locality.
        assertEquals("CORE CENTRO", ApplicationSingleton.user!!.localitySelected!!.name)
        assertEquals("CORE CENTRO", home.findViewById<TextView>(R.id.toolbarUserLocality).text.toString())
    }

    @Test
    fun changingProfileFromTheMenuOpensTheHomeOfTheNewRole() {
        val login = typeLogin("core2", "core2pw")
        pick("CONFERENTE")
        confirm("CONFERENTE")
        val home = next(login)
        assertTrue(home is CheckerHomeActivity)

        val before = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(home).clickMenuItem(R.id.menu_action_change_profile)
        pick("EMPILHADOR", before)
        confirm("EMPILHADOR")

        val stacker = next(home)
        assertTrue(stacker is StackerHomeActivity)
        // The locality chosen at login carries over the profile change.
        assertEquals(listOf("Caio Duplo", "EMPILHADOR", "CORE CENTRO"), toolbar(stacker))
    }
}
