/*
 * Drives the login screen by checking that both fields are filled in, then sending one fixed
 * credential pair to the setup screen and another to a built-in user, and posting any other
 * credentials to the API. The API call runs on an IO thread and its result is handled on the main
 * thread. A failure, or a user with no localities, goes through returnErroLogin, which turns the
 * error text into a string resource shown on the view.
 */
package br.com.galtedor.ui.login

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager

import br.com.galtedor.BaseApp
import br.com.galtedor.R
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.User
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.Mock

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * applicationComponent must be a BaseApp instance, otherwise the cast in init throws
 * ClassCastException while the presenter is being built.
 */
class LoginPresenter(context: Context, loginView: LoginContract.View, applicationComponent: Application) :
    LoginContract.Presenter {

    private var view: LoginContract.View = loginView
    /**
     * Collects the disposable of every login request made through this presenter.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * Set only by the injection call in init; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var api: ApiService

    private var context: Context = context

    private val dbFirebase: FirebaseFirestore = Firebase.firestore

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun login(username: String, password: String, isAdmin: Boolean) {
        if (validateFields(username, password)) {

            // The setup pair is checked first, then the mock pair, so neither ever reaches the
            // server.
            if (loginIsSetupServer(username, password)) {
                view?.onLoginSetup()
            } else if (loginIsMockServer(username, password)) {
                val userModel: User = Mock.getUser()
                view?.onSucessUser(userModel)
            } else {
                // A null or empty base URL stops here, before the connectivity check.
                if (ApplicationSingleton.baseUrl.isNullOrEmpty()) {
                    view?.showError(context.resources.getString(R.string.server_not_selected))
                } else {
                    // When isRunningTest is set, the connectivity check is skipped so tests can
                    // proceed offline.
                    if (!isConnected() && !ApplicationSingleton.isRunningTest) {
                        view?.showError(context.resources.getString(R.string.verify_your_connection))
                    } else {
                        var options = hashMapOf(
                            "login" to username,
                            "password" to password
                        )
                        // For admin login, only the password key changes: isAdmin true sends
                        // {"login": u, "admin_password": p}.
                        if (isAdmin) {
                            options = hashMapOf(
                                "login" to username,
                                "admin_password" to password
                            )
                        }

                        subscriptions.add(
                            api.userLogin(options)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ user ->
                                    if (user.localities?.isNullOrEmpty() == false) {
                                        view?.onSucessUser(user)
                                    } else {
                                        // Passes the marker text that returnErroLogin matches to
                                        // pick the no-locality message.
                                        returnErroLogin("localidade")
                                    }
                                }, {
                                    // A null message becomes the text "null", which matches no
                                    // rule and shows the generic error.
                                    returnErroLogin(it.message.toString())
                                })
                        )
                    }
                }
            }
        }
    }


    /**
     * Wi-Fi is checked first, then mobile; any other network type counts as offline.
     */
    fun isConnected(): Boolean {
        val connec =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Recupera informações da Conection
        connec.activeNetworkInfo
        // Verifica WI-FI Connection
        if (connec
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connec
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!.isConnected
        ) {
            return true
        }
        // Verifica Mobile Connection
        return if (connec
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!!.isConnected
        ) {
            true
        } else false
    }

    fun loginIsSetupServer(login: String, password: String): Boolean {
        return login == "admin" && password == "easy@1234"
    }

    private fun loginIsMockServer(login: String, password: String): Boolean {
        return (login == "login@easy" && password == "pass@1234")
    }

    /**
     * Rules are tried in order: an HTTP 401, 404 or 400 substring, then "failed to connect" in any
     * case, then the locality marker. For example, "HTTP 404 Not Found" shows the invalid user or
     * password message.
     */
    fun returnErroLogin(error: String) {
        if (error.contains("HTTP 401")
            || error.contains("HTTP 404")
            || error.contains("HTTP 400")
        ) {
            view?.showError(context.resources.getString(R.string.invalid_user_or_password))
        } else if (error.toLowerCase().contains("failed to connect")
        ) {
            view?.showError(context.resources.getString(R.string.server_failed))
        } else if (error.contains("localidade")) {
            view?.showError(context.getString(R.string.login_user_with_no_locality))
        }else {
            view?.showError(context.resources.getString(R.string.error_has_occurred))
        }
    }

    /**
     * The Boolean passed to onInvalidField is true for the username and false for the password.
     * For example, "abc" with "12345" flags the username.
     */
    override fun validateFieldsNextFocus(username: String, password: String): Boolean {
        if (username.length < 4) {
            view?.onInvalidField(context.resources.getString(R.string.invalid_username), true)
        } else if (password.length < 4) {
            view?.onInvalidField(context.resources.getString(R.string.invalid_username), false)
        } else {
            return true
        }
        return false
    }

    /**
     * Only empty input is rejected, so a value of "  " passes this check.
     */
    fun validateFields(username: String, password: String): Boolean {
        return if (username.isEmpty()) {
            view?.onEmptyField(context.resources.getString(R.string.login_is_empty))
            false
        } else if (password.isEmpty()) {
            view?.onEmptyField(context.resources.getString(R.string.password_is_empty))
            false
        } else {
            true
        }
    }
}
