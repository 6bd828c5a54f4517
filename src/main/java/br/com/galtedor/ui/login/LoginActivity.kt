/*
 * Runs the login screen: it collects username and password, validates them through the presenter,
 * shows a blocking loading overlay while the presenter logs in, then routes the user from the
 * LoginContract.View callbacks. onCreate builds the presenter and wires the listeners, and
 * onResume either asks for setup or opens the web socket. onSucessUser stores the user in
 * ApplicationSingleton before choosing a profile or locality. The loading view and the transparent
 * frame are shown together before each login and hidden together by onSucessUser, showError and
 * onEmptyField.
 */
package br.com.galtedor.ui.login

import android.app.AlertDialog
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import br.com.galtedor.R
import br.com.galtedor.ext.appVersion
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.User
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.AppSharedPreferences
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.UserConfigUtil
import br.com.galtedor.websocket.EasyWebSocketListener
import kotlinx.android.synthetic.main.activity_login_adapted.*
import java.util.Locale

class LoginActivity : BaseActivity(), LoginContract.View {
    /**
     * Set in onCreate; every later use dereferences it with !!, so listeners and callbacks depend
     * on onCreate having run first.
     */
    private var presenter: LoginContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_adapted)

        presenter = LoginPresenter(this, this, application)

        // onResume, which follows onCreate, can call connectWebSocket again, so a fresh start may
        // connect twice.
        EasyWebSocketListener.connectWebSocket()

        login_enter.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View) {
                doLogin(view)
            }
        })

        loading.findViewById<TextView>(R.id.loading_text).text = ""
        login_version.text = getString(R.string.version) + "  " + appVersion(this)

        // Leaving either field validates both current values; the returned Boolean is ignored
        // here.
        login_username.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                presenter!!.validateFieldsNextFocus(
                    login_username.text.toString(),
                    login_password.text.toString()
                )
            }
        }

        login_password.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                presenter!!.validateFieldsNextFocus(
                    login_username.text.toString(),
                    login_password.text.toString()
                )
            }
        }

        // Only the Done action is consumed; returning false leaves other actions to the default
        // editor handling.
        login_password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validFieldsAndLogin()
                true
            } else {
                false
            }
        }
    }

    private fun doLogin(view: View?) {
        view?.hideKeyboard()
        loading.visible()
        frame_transparent_no_click.visible()
        // An empty click listener makes the full-screen frame consume taps, so the form under it
        // cannot be used while the login runs.
        frame_transparent_no_click.setOnClickListener { }

        presenter!!.login(login_username.text.toString(), login_password.text.toString(), false)
    }

    fun validFieldsAndLogin() {
        // Focus is cleared first because onInvalidField skips the password error while that field
        // is focused; clearing also fires the focus listener, so validation runs there and again
        // below.
        login_password.clearFocus()
        if (presenter!!.validateFieldsNextFocus(
                login_username.text.toString(),
                login_password.text.toString()
            )
        ) {
            doLogin(login_enter)
        } else {
            login_password.requestFocus()
        }
    }

    override fun onResume() {
        super.onResume()
        // The setup dialog appears only when neither the singleton nor the stored preferences hold
        // a base URL; in every other case the socket is opened.
        if (ApplicationSingleton.baseUrl.isEmpty()) {
            if (AppSharedPreferences().readBaseUrl(this).isEmpty()) {
                showDialogSetup()
            } else {
                EasyWebSocketListener.connectWebSocket()
            }
        } else {
            EasyWebSocketListener.connectWebSocket()
        }
    }

    private fun setLanguage(languageTag: String) {
        // "pt-BR" gives lang "pt" and country "BR"; with no hyphen, first and last are the same
        // piece, so "pt" gives Locale("pt", "pt").
        val separated = languageTag.split("-")
        val lang = separated.first()
        val country = separated.last()
        val locale = Locale(lang, country)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        // Only this activity's base context resources are updated, while Locale.setDefault changes
        // the process-wide default.
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }

    private fun showDialogSetup() {
        val alertDialog = AlertDialog.Builder(this).create()
        val dialogView = this.layoutInflater.inflate(R.layout.dialog_change_base_url, null)
        val buttonClose = dialogView.findViewById<ImageView>(R.id.close_dialog)
        val buttonSubmit = dialogView.findViewById<Button>(R.id.submit)
        alertDialog.setView(dialogView)
        // Not cancelable, so back presses and outside taps leave it open; the submit handler
        // dismisses it.
        alertDialog.setCancelable(false)

        buttonClose.setColorFilter(resources.getColor(R.color.gray_dark))

        buttonSubmit.setOnClickListener {
            // Submit shows the same blocking overlay as doLogin, starts a login with fixed values
            // and closes the dialog without waiting for the result.
            loading.visible()
            frame_transparent_no_click.visible()
            frame_transparent_no_click.setOnClickListener { }

            presenter!!.login("admin", "easy@1234", false)

            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    override fun onSucessUser(user: User) {
        ApplicationSingleton.user = user
        // Index 0 is read, so the user must carry at least one auth token; an empty list throws
        // here.
        ApplicationSingleton.authorization = user.auth_token[0]
        // The socket opened on this screen carries no user; it is opened again with the user's token.
        EasyWebSocketListener.connectWebSocket()

        // Sentry and setup are configured at once only with exactly one locality; with several,
        // the locality is chosen later through showDialogChangeLocality.
        user.localities?.let {
            if (it.size == 1) {
                val setupLocation = it.first()
                UserConfigUtil.configSentry(user, setupLocation.id)
                UserConfigUtil.setup(user.setups, setupLocation.id)
            }
        }

        // The rest runs 500 ms later; the overlay is hidden first so it disappears on every path,
        // error or not.
        Handler().postDelayed({
            var hasError = false
            loading.gone()
            frame_transparent_no_click.gone()

            // Color and locale are both checked before returning, so a user missing both sees two
            // toasts and goes nowhere.
            if (user.color == null) {
                toast(this, "Usuário não possui uma cor associada.")
                hasError = true
            } else {
                ApplicationSingleton.colorPrimary = user.color.toString()
            }

            if (user.locale == null) {
                toast(this, "Usuário não possui um idioma associado.")
                hasError = true
            } else {
                setLanguage(user.locale.toString())
            }

            if (hasError) {
                return@postDelayed
            }

            // With several roles, a non-null roleIdRefuse opens that profile directly; otherwise
            // the user picks a role in a dialog.
            if (user.roles.size > 1) {
                val roleIdRefusedForVersion = ApplicationSingleton.roleIdRefuse
                roleIdRefusedForVersion?.let {
                    openActivityProfile(it)

                } ?: showDialogChangeProfile(user.roles)

            } else if (user.roles.size == 1) {
                // One role with more than one locality asks for the locality and passes the role
                // along; zero or one locality, with null counted as zero, opens the profile at
                // once.
                if ((user.localities?.size ?: 0) > 1) {
                    showDialogChangeLocality(user.localities!!, user.roles[0])
                } else {
                    openActivityProfile(user.roles[0])
                }
            } else {
                toast(this, getString(R.string.login_user_with_no_profile))
            }
        }, 500)
    }

    /**
     * Undoes the overlay shown by doLogin and shows the message at the bottom of the login layout,
     * as onEmptyField does.
     */
    override fun showError(error: String) {
        frame_transparent_no_click.gone()
        loading.gone()
        toastbottom(this, error, login_layout_parent)
    }

    override fun onEmptyField(value: String) {
        frame_transparent_no_click.gone()
        loading.gone()
        toastbottom(this, value, login_layout_parent)
    }

    /**
     * The username error is always set, but the password error only while that field lacks focus,
     * which is why validFieldsAndLogin clears its focus first.
     */
    override fun onInvalidField(value: String, isUsername: Boolean) {
        if (isUsername) {
            login_username.error = value
        } else if (!login_password.isFocused) {
            login_password.error = value
        }
    }

    /**
     * Opens the next screen through mStartActivity with the "setup" key.
     */
    override fun onLoginSetup() {
        mStartActivity(this, "setup")
    }
}
