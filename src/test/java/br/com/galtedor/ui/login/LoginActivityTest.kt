/*
 * Logs in as bruno and expects CheckerHomeActivity. It also checks that the singleton holds the
 * server's user with its first token as authorization and that the home shows the user's name.
 */
package br.com.galtedor.ui.login

import br.com.galtedor.AppTest
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeActivity
import br.com.galtedor.utils.ApplicationSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginActivityTest : AppTest() {

    @Test
    fun logsInAgainstTheServerAndOpensTheHomeOfTheRole() {
        val login = typeLogin("bruno", "bruno123")
        val home = next(login)

        assertTrue(home is CheckerHomeActivity)
        assertEquals("Bruno Conferente", ApplicationSingleton.user!!.name)
        assertEquals(ApplicationSingleton.user!!.auth_token[0], ApplicationSingleton.authorization)
        // ignoreCase lets the name match whatever letter case the home renders it in.
        assertTrue(texts(home).any { it.contains("Bruno Conferente", ignoreCase = true) })
    }
}
