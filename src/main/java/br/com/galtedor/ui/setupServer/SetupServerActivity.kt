/*
 * Runs the server setup screen, where the user picks a preset environment or types a URL and sets
 * the barcode and blind-conference toggles. It loads the stored base URL into
 * ApplicationSingleton, preselects the matching environment radio button and shows the URL in the
 * text field. Save and reset go through SetupServerPresenter, which calls onServerModificated.
 * That shows a toast and, after 500 ms, restarts SplashActivity in a cleared task.
 */
package br.com.galtedor.ui.setupServer

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.webkit.URLUtil

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.splash.SplashActivity
import br.com.galtedor.utils.AppSharedPreferences
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.Notification

import kotlinx.android.synthetic.main.activity_setup_server_adapted.*

class SetupServerActivity : BaseActivity(), SetupServerContract.View{

    private var presenter : SetupServerContract.Presenter? = null
    private val baseUrl: String = ""
    private val QTD_PROD : Int = 13

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_server_adapted)

        val manager = AppSharedPreferences()
        // This must run before the environment matching below, which reads
        // ApplicationSingleton.baseUrl.
        ApplicationSingleton.baseUrl = manager.readBaseUrl(this)

        configureToolbar(false, "SETUP")

        val manNotification = Notification()
        manNotification.createNotificationChannel(applicationContext)

        presenter  = SetupServerPresenter(this, this, manager)

        // The checkboxes keep their on/off state in isActivated, which the click listeners flip by
        // hand; the save button reads isActivated too.
        barcode_checkbox.isActivated = ApplicationSingleton.isEnableBarcode

        blind_conference_checkbox.isActivated = ApplicationSingleton.isBlindConference

        // The attempts row starts hidden even when blind conference is already on; it appears only
        // when the user switches that option on.
        gone(linear_number_attempts)

        barcode_checkbox.setOnClickListener{
            it.isActivated = !it.isActivated
        }

        blind_conference_checkbox.setOnClickListener{
            it.isActivated = !it.isActivated
            if(it.isActivated)
                // Each time the row is shown, the field is refilled from ApplicationSingleton, so
                // an edit is lost if the option is switched off and on again.
                visibleAttempts()
            else
                gone(linear_number_attempts)
        }


        btn_save_server.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        btn_save_server.setOnClickListener{
            // URLUtil validity is the only check before saving; an invalid URL gives a toast and
            // nothing is stored.
            if (URLUtil.isValidUrl(edt_url_server_selected.text.toString())) {
                presenter!!.saveServer(edt_url_server_selected.text.toString(),
                        barcode_checkbox.isActivated,
                        blind_conference_checkbox.isActivated,
                        edt_number_attempts.text.toString())
            } else {
                toast(this, "Url do servidor não é válida.")
            }
        }

        btn_reset_server.setOnClickListener {
            // The presenter stores the production URL and starts the delayed restart; meanwhile
            // the field is updated right away.
            presenter!!.resetServer()
            edt_url_server_selected.setText(baseUrl)
        }

        // This makes baseUrl non-null, so the !! calls below cannot throw.
        if(ApplicationSingleton.baseUrl.isNullOrEmpty()){
            ApplicationSingleton.baseUrl = baseUrl
        }

        if(ApplicationSingleton.baseUrl!!.contains("https://development.galtedor.app")){
            rg_environment.check(R.id.rb_environment_dev)
        }else if(ApplicationSingleton.baseUrl!!.contains("https://staging.galtedor.app")){
            rg_environment.check(R.id.rb_environment_staging)

        }else if(ApplicationSingleton.baseUrl!!.contains("https://galtedor.app")){
            rg_environment.check(R.id.rb_environment_production)

        }else{
            rg_environment.check(R.id.rb_environment_manual)
        }

        edt_url_server_selected.setText(ApplicationSingleton.baseUrl)
        tv_url_default.text = baseUrl
        // The listener is attached after the initial check call, so the preselection does not
        // overwrite the stored URL in the field. Later user choices do: a preset puts its URL in
        // the field, and manual clears it.
        rg_environment.setOnCheckedChangeListener { _, i ->
            edt_url_server_selected.setText(
                    when(i){
                        R.id.rb_environment_production -> "https://galtedor.app"
                        R.id.rb_environment_dev        -> "https://development.galtedor.app"
                        R.id.rb_environment_staging    -> "https://staging.galtedor.app"
                        else -> ""
                    })
        }
    }

    private fun visibleAttempts() {
        visible(linear_number_attempts)
        edt_number_attempts.setText(ApplicationSingleton.numberAttemptsConference.toString())
    }

    override fun onServerModificated(urlServer: String) {
        toast(this, stringResource(this, R.string.modified_server) + ": " + urlServer)
        close()
    }

    fun close() {
        Handler().postDelayed({
            val intent = Intent(applicationContext, SplashActivity::class.java)
            // These flags start the splash screen in a new task and clear the old one, so Back
            // cannot return to this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            mStartActivity(intent, "splash")
            finish()
        }, 500)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        // Returning true shows the inflated menu.
        return true
    }
}
