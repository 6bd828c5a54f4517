/*
 * Declares both sides of the login screen: the View callbacks that LoginActivity implements and
 * the Presenter calls that it makes.
 */
package br.com.galtedor.ui.login

import br.com.galtedor.models.User
import br.com.galtedor.ui.base.BaseContract

interface LoginContract {

    interface View : BaseContract.View {
        fun onSucessUser(
            user: User
        )

        fun showError(
            error: String
        )

        fun onEmptyField(
            value: String
        )

        fun onInvalidField(
            value: String,
            isUsername: Boolean
        )

        fun onLoginSetup()
    }


    interface Presenter {
        fun login(
            username: String,
            password: String,
            remember: Boolean
        )

        /**
         * The Boolean tells whether both values pass; LoginActivity starts a login only on true.
         */
        fun validateFieldsNextFocus(
            username: String,
            password: String
        ): Boolean
    }
}
