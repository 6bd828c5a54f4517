/*
 * Covers the login screen's other outcomes: empty fields, refusals from the server, and the mock
 * login. shows() waits until a text appears on a screen and names that screen in the wait
 * description. Every failed attempt must leave ApplicationSingleton.user null. The mock
 * credentials must reach StackerHomeActivity with Mock data and no recorded stub call.
 */
package br.com.galtedor.ui.login

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.stacker.stackerHome.StackerHomeActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.Mock
import kotlinx.android.synthetic.main.activity_login_adapted.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LoginJobsTest : AppTest() {

    private fun shows(screen: Activity, text: String) =
        waitFor("\"$text\" on ${screen.javaClass.simpleName}") { texts(screen).contains(text) }

    @Test
    fun emptyLoginOrPasswordGetsItsMessage() {
        val screen = typeLogin("", "bruno123")
        shows(screen, "Informe o usuário")

        screen.login_username.setText("bruno")
        screen.login_password.setText("")
        // Four seconds of main-looper time are run between the first attempt and the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        screen.login_enter.performClick()
        shows(screen, "Informe a senha")
        assertNull(ApplicationSingleton.user)
    }

    @Test
    fun theServerRefusesAWrongPasswordAndAUserWithoutLocality() {
        // A wrong password and a user without a locality are tried one after another, each on a
        // new login screen.
        shows(typeLogin("bruno", "errada1"), "Usuário ou senha inválidos")
        shows(typeLogin("davi", "davi123"), "Usuário sem localidade cadastrada")
        assertNull(ApplicationSingleton.user)
    }

    @Test
    fun mockLoginOpensTheStackerHomeWithMockDataAndNoServerCall() {
        val home = next(typeLogin("login@easy", "pass@1234"))
        assertTrue(home is StackerHomeActivity)

        val list = home.findViewById<RecyclerView>(R.id.recycler_view_loads_stacker)
        // The list is complete when its count equals the number of loads Mock returns.
        waitFor("the mock loads") { list.adapter?.itemCount == Mock.getLoadResponse().loads.size }
        // Under Robolectric a RecyclerView binds no rows until it is measured and laid out.
        // Without these calls findViewHolderForAdapterPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        assertTrue(texts(list.findViewHolderForAdapterPosition(0)!!.itemView).any { it.contains("RT123") })
        assertTrue(ApplicationSingleton.user!!.isMock)
        // An empty stub.calls list shows that no request reached the server.
        assertEquals(emptyList<String>(), stub.calls)
    }
}
