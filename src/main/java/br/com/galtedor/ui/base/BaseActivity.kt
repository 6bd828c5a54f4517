/*
 * Base activity that every screen can extend. It handles the idle-logout timer, start-up device
 * checks, the toolbar and overflow menu, profile and locality switching through chained dialogs,
 * navigation by string key, and logout. Session data such as user, roleId, localityId, order and
 * load lives in ApplicationSingleton, which these methods read and write rather than keeping
 * copies. A screen calls configureToolbar after inflating its layout and setView to register its
 * contract view. Dialogs write the singleton ids first and then route through openActivityProfile
 * and mStartActivity.
 */
package br.com.galtedor.ui.base

import android.Manifest.permission.CAMERA
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Locality
import br.com.galtedor.models.Role
import br.com.galtedor.services.EasyService
import br.com.galtedor.ui.assembler.assemblerAnalyse.AssemblerAnalyseActivity
import br.com.galtedor.ui.assembler.assemblerBuildOrder.AssemblerBuildOrderActivity
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeActivity
import br.com.galtedor.ui.assembler.assemblerOrdersMounted.AssemblerOrdersMounted
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsActivity
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsBoxesActivity
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsContract
import br.com.galtedor.ui.assembler.assemblerProducts.assemblerProductsBarcodeScan.AssemblerProductsBarcodeActivity
import br.com.galtedor.ui.assembler.assemblerQuarantine.AssemblerQuarantineActivity
import br.com.galtedor.ui.assembler.assemblerQueue.AssemblerQueueActivity
import br.com.galtedor.ui.checker.checkerChangeVehicle.CheckerChangeVehicleActivity
import br.com.galtedor.ui.checker.checkerDivergentProducts.CheckerDivergentProductsActivity
import br.com.galtedor.ui.checker.checkerGate.checkerGateDetail.CheckerGateDetailActivity
import br.com.galtedor.ui.checker.checkerGate.checkerGateHome.CheckerGateActivity
import br.com.galtedor.ui.checker.checkerGate.checkerGateProducts.CheckerGateProductsActivity
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeActivity
import br.com.galtedor.ui.checker.checkerOrder.CheckerOrderActivity
import br.com.galtedor.ui.checker.checkerOrderComplete.CheckerOrderCompleteActivity
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductActivity
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductContract
import br.com.galtedor.ui.checker.checkerProductQuantity.CheckerByProductQuantityActivity
import br.com.galtedor.ui.checker.checkerQuarantine.CheckerQuarantineActivity
import br.com.galtedor.ui.checker.checkerSupervisorHome.CheckerSupervisorHome
import br.com.galtedor.ui.checker.checkerSupervisorValidate.CheckerSupervisorValidateActivity
import br.com.galtedor.ui.checker.checkerValidateCorrection.CheckerValidateCorrectionActivity
import br.com.galtedor.ui.common.adapters.DialogLocalityAdapter
import br.com.galtedor.ui.common.adapters.DialogProfileAdapter
import br.com.galtedor.ui.driver.delivery.driverDeliveries.DriverDeliveryActivity
import br.com.galtedor.ui.driver.delivery.driverHome.DriverActivity
import br.com.galtedor.ui.driver.delivery.driverProducts.DriverProductsActivity
import br.com.galtedor.ui.driver.parking.DriverParkingActivity
import br.com.galtedor.ui.login.LoginActivity
import br.com.galtedor.ui.lpOperator.lpOperatorHome.LpOperatorHomeActivity
import br.com.galtedor.ui.lpOperator.lpOperatorStacking.LpOperatorStackingActivity
import br.com.galtedor.ui.ranking.finishingRanking.FinishingRankingActivity
import br.com.galtedor.ui.ranking.rankingHome.RankingHomeActivity
import br.com.galtedor.ui.setupServer.SetupServerActivity
import br.com.galtedor.ui.splash.SplashActivity
import br.com.galtedor.ui.stacker.stackerCompleteHome.StackerCompleteHomeActivity
import br.com.galtedor.ui.stacker.stackerHome.StackerHomeActivity
import br.com.galtedor.ui.stacker.stackerVehicleLoad.StackerVehicleLoadActivity
import br.com.galtedor.ui.stackerIntegral.stackerIntegralHome.StackerIntegralActivity
import br.com.galtedor.ui.stockAdm.stockAdmHome.StockAdmHomeActivity
import br.com.galtedor.ui.stockAdm.stockAdmLocationProduct.StockAdmLocationProductActivity
import br.com.galtedor.ui.stockAdm.stockAdmPackages.StockAdmPackagesActivity
import br.com.galtedor.ui.stockAdm.stockAdmProducts.StockAdmProductsActivity
import br.com.galtedor.ui.supervisor.supervisorAnalyser.SupervisorAnalyserActivity
import br.com.galtedor.ui.supervisor.supervisorHome.SupervisorHomeActivity
import br.com.galtedor.ui.supervisor.supervisorValidate.SupervisorValidateActivity
import br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse.SupervisorApproveOrRefuseActivity
import br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome.SupervisorBlindConferenceHomeActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.Config
import br.com.galtedor.utils.ConnectionReceiver
import br.com.galtedor.utils.Permission
import br.com.galtedor.utils.Res
import br.com.galtedor.utils.RootUtil
import br.com.galtedor.utils.UserConfigUtil
import br.com.galtedor.websocket.EasyWebSocketListener
import br.com.galtedor.websocket.WebSocketContract

import com.google.zxing.integration.android.IntentIntegrator
import com.maltaisn.calcdialog.CalcDialog
import com.podcopic.animationlib.library.AnimationType
import com.podcopic.animationlib.library.StartSmartAnimation

import java.math.BigDecimal
import java.util.Locale

import okhttp3.WebSocket

/**
 * Shared parent for the screens, acting as base view, websocket view and process-lifecycle
 * observer. Subclasses inherit a back button that does nothing, a slide transition on every
 * startActivity, and an idle timer that is re-armed on each user interaction and cancelled in
 * onStop.
 */
@Suppress("PropertyName", "unused", "unused")
open class BaseActivity : AppCompatActivity(), BaseContract.View, WebSocketContract.View, LifecycleObserver {

    /**
     * Compared with buttonRequestData in getLayerSinal: a value of 5 selects the "level" wording,
     * and any other value or null selects the "layer" wording.
     */
    private val CONTAINER_ID = 5
    /**
     * Delay used for every post of disconnectCallback, so the idle logout can fire only after this
     * much time with no interaction and no onResume.
     */
    private val DISCONNECT_TIMEOUT = 600000L //10 minutos em milissegundos
    /**
     * Lazily built wrapper returned by getResources, so every resource lookup in this activity
     * goes through Res.
     */
    private var res: Res? = null
    /**
     * One-shot handoff slot between the two mStartActivity overloads. getIntent prefers it over
     * building a new Intent, and it is cleared before each start.
     */
    private var mIntent: Intent? = null
    /**
     * Set through setView. The toolbar's navigation click reads it to ask checker or assembler
     * product screens to save their list before leaving.
     */
    private var view: BaseContract.View? = null
    /**
     * Registered for connectivity broadcasts in onResume and unregistered in onDestroy. Its online
     * flag is checked by showImageWifi.
     */
    private val stateReceiver = ConnectionReceiver()
    private var presenter: BasePresenter? = null
    private var toolbarUserLocality: TextView? = null
    /**
     * Only postDelayed and removeCallbacks are used on it, so the empty handleMessage is never
     * relied on. The no-argument Handler binds to the looper of the thread that creates the
     * activity.
     */
    private var disconnectHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {

        }
    }
    /**
     * Read elsewhere after the logout menu item is used on the assembler queue screen. It is true
     * when logout went through the queue dialog and false when logout ran directly.
     */
    var isLogoff: Boolean = false
    /**
     * Driven by process-wide ProcessLifecycleOwner events, not by this activity's own onStart or
     * onStop. It reflects whether the whole app is in the foreground.
     */
    var appIsInBackground = false
        private set
    /**
     * These three flags are set only by configureToolbar from its classActivity string. They
     * change how the logout menu item and the change-profile entry behave.
     */
    private var isAssemblerQueue: Boolean = false
    private var isConference: Boolean = false
    private var isAssemblerProductsScreen: Boolean = false

    /**
     * Logs out only when a user is signed in and no order, no load and no assembler queue is
     * active. Otherwise it does nothing and is not re-posted until the next interaction or resume.
     */
    private val disconnectCallback = Runnable {
        ApplicationSingleton.let {
            if (it.order == null && it.load == null && !it.assemblerInQueue && it.user != null) {
                logout()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling here keeps a stopped activity from logging the user out from the background;
        // onResume re-arms the timer.
        stopDisconnectTimer()
    }


    /**
     * The first call wraps the platform Resources once, and later calls return the same Res
     * instance.
     */
    override fun getResources(): Resources {
        if (res == null) {
            res = Res(super.getResources())
        }

        return res as Res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every instance adds itself as an observer, so several live activities each receive the
        // foreground and background events until their onDestroy removes them.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // Only fills an empty slot, so the first activity created while the listener has no view
        // becomes its view, and later activities do not replace it.
        if (EasyWebSocketListener.view == null) {
            EasyWebSocketListener.view = this
        }

        // Overwritten by each new activity, so baseActivityContext points at the most recently
        // created screen.
        ApplicationSingleton.also {
            it.appContext = applicationContext
            it.baseActivityContext = this
        }

        Config.checkEmulator()
        RootUtil.checkPackageSource(this)

        // On a rooted device the whole process is killed during onCreate, before the presenter is
        // built or any layout is set.
        if (RootUtil.isDeviceRooted()) {
            android.os.Process.killProcess(android.os.Process.myPid())
        }

        //Desabilita impressão de tela
        Config.disablePrintScreen(window)

        // One presenter per activity. It is used here only for the server-side locality change in
        // showConfirmationChangeLocality.
        presenter = BasePresenter(application)
    }

    /**
     * Shows the calculator dialog pre-filled with initialValue under the fragment tag
     * "calc_dialog".
     */
    fun openCalculator(initialValue: BigDecimal) {
        val calculator = CalcDialog()
        calculator.settings.initialValue = initialValue
        calculator.show(supportFragmentManager, "calc_dialog")
    }

    //Gerencia user interaction para timeout do app
    override fun onUserInteraction() {
        // Each touch or key event pushes the idle logout back to a full timeout from now.
        resetDisconnectTimer()
    }

    /**
     * Removing before posting keeps at most one pending disconnectCallback, so repeated
     * interactions never stack logouts.
     */
    private fun resetDisconnectTimer() {
        disconnectHandler?.removeCallbacks(disconnectCallback)
        disconnectHandler?.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT)
    }

    private fun stopDisconnectTimer() {
        disconnectHandler?.removeCallbacks(disconnectCallback)
    }

    /**
     * Fires when the first activity of the app starts, not on every screen start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        appIsInBackground = false
    }

    /**
     * Fires when the app as a whole leaves the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        appIsInBackground = true
    }

    /**
     * Starts the camera scanner only when Permission.requestPermission returns true for CAMERA
     * with request code 1001. Otherwise nothing is scanned, and the user must trigger the scan
     * again after granting. The scan result is delivered to the activity's result callback, which
     * subclasses handle.
     */
    fun scanBarcodeQrCode() {
        val permission = Permission()
        val permissionMsg = resources.getString(R.string.camera_permission)
        val request = permission.requestPermission(this, CAMERA, 1001, permissionMsg)
        if (request) {
            val integrator = IntentIntegrator(this)
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
            integrator.setBeepEnabled(false)
            integrator.setOrientationLocked(true)
            integrator.setPrompt(getString(R.string.barcode_qrcode_scan_message))
            integrator.initiateScan()
        }
    }

    /**
     * Runs every time the overflow menu is shown, so each addition is guarded by findItem to avoid
     * duplicates. Logout is removed and re-added after each new entry so it always stays last.
     * Example: a user with 2 roles and 3 localities ends with change profile, change locality,
     * logout.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The assembler queue screen never gets the change-profile entry, even for users with
        // several roles.
        if (!isAssemblerQueue) {
            if (ApplicationSingleton.user != null) {
                ApplicationSingleton.user?.let {
                    if (it.roles.size > 1) {
                        if (menu.findItem(R.id.menu_action_change_profile) == null) {
                            menu.removeItem(R.id.menu_action_logout)
                            menu.add(Menu.NONE, R.id.menu_action_change_profile, Menu.NONE, stringResource(this, R.string.change_profile))
                            menu.add(Menu.NONE, R.id.menu_action_logout, Menu.NONE, stringResource(this, R.string.menu_action_logout))
                        }
                    }
                }
            }
        }
        // The ranking item comes from the inflated menu and is dropped unless ranking is enabled
        // for the session.
        if (!ApplicationSingleton.isRanking) {
            if (menu.findItem(R.id.menu_action_ranking) != null) {
                menu.removeItem(R.id.menu_action_ranking)
            }
        }

        // The change-locality entry appears for any screen once the user has more than one
        // locality, independent of isAssemblerQueue.
        if (ApplicationSingleton.user?.localities != null) {
            if (ApplicationSingleton.user?.localities!!.size > 1) {
                if (menu.findItem(R.id.menu_action_change_locality) == null) {
                    menu.removeItem(R.id.menu_action_logout)
                    menu.add(Menu.NONE, R.id.menu_action_change_locality, Menu.NONE, stringResource(this, R.string.change_locality))
                    menu.add(Menu.NONE, R.id.menu_action_logout, Menu.NONE, stringResource(this, R.string.menu_action_logout))
                }
            }
        }


        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Every resume hides the soft keyboard, keeps the screen on and restarts the idle timer. When
     * not under test, it also registers stateReceiver for connectivity changes.
     */
    override fun onResume() {
        super.onResume()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        resetDisconnectTimer()
        if (!ApplicationSingleton.isRunningTest) {
            val filter = IntentFilter()
            filter.addAction(CONNECTIVITY_ACTION)
            registerReceiver(stateReceiver, filter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the process-lifecycle observer added in onCreate. The isRunningTest guard
        // matches the one around registerReceiver in onResume.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        if (!ApplicationSingleton.isRunningTest) {
            unregisterReceiver(stateReceiver)
        }
    }

    /**
     * classActivity is either a role label to show or one of the tokens "assembler_queue",
     * "CONFERENTE", "Montador" or "Separador". The token sets the screen flags and decides what
     * the navigation arrow does. Call it after setContentView, because the layout must contain
     * R.id.toolbar.
     */
    protected fun configureToolbar(withBackArrow: Boolean, classActivity: String?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.more_button)
        setSupportActionBar(toolbar)
        val userName = toolbar.findViewById<TextView>(R.id.toolbarUser)
        val userProfile = toolbar.findViewById<TextView>(R.id.toolbarUserProfile)
        val userCompany = toolbar.findViewById<TextView>(R.id.toolbarCompnay)
        toolbarUserLocality = toolbar.findViewById<TextView>(R.id.toolbarUserLocality)
        toolbar.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        var className: String? = classActivity

        // On the queue screen the token is not shown as the profile, so the role name is taken
        // from the user's roles instead.
        if (classActivity == "assembler_queue") {
            isAssemblerQueue = true
            className = null
        }
        if (classActivity == "CONFERENTE") isConference = true
        if (classActivity == "Montador" || classActivity == "Separador"
        ) {
            isAssemblerProductsScreen = true
        }

        // With a null classActivity the arrow finishes the screen with a slide-back animation.
        // With any non-null value the screen is never finished here. CONFERENTE and
        // Montador/Separador ask the registered view to save and then return. assembler_queue
        // opens the queue dialog. Any other label, or those tokens with no view set, makes the
        // click do nothing.
        toolbar.setNavigationOnClickListener {
            if (classActivity != null) {
                if (classActivity == "CONFERENTE") {
                    if (view != null) {
                        (view as? CheckerProductContract.View)?.saveListState()
                        return@setNavigationOnClickListener
                    }
                }
                if (classActivity == "Montador" || classActivity == "Separador") {
                    if (view != null) {
                        (view as? AssemblerProductsContract.View)?.saveListProgress()
                        return@setNavigationOnClickListener
                    }
                }
                if (classActivity == "assembler_queue") {
                    ApplicationSingleton.presenterQueue!!.openDialogQueue()
                }
            } else {
                this@BaseActivity.finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        }

        val user = ApplicationSingleton.user
        // Without a back arrow the navigation icon is removed. With one, the toolbar title is
        // cleared so only the custom views show.
        if (!withBackArrow) {
            toolbar.navigationIcon = null
        } else {
            toolbar.title = null
        }

        if (user != null) {
            // An explicit label wins; otherwise the label comes from the role matching
            // ApplicationSingleton.roleId, or the first role.
            val role: String = if (className == null) {
                getRoleNameById(user.roles)
            } else {
                className
            }

            userCompany.text = user.company.toString().uppercase(Locale.getDefault())

            // Shows the selected locality, falling back to the first one in the user's list. The
            // view is hidden when that yields no text.
            toolbarUserLocality?.let {
                it.text = if(user.localitySelected == null)
                    user.localities?.get(0)?.name
                else
                    user.localitySelected?.name

                if(it.text == null || it.text.isEmpty()) {
                    gone(it)
                }
            }

            userName?.text = user.name
            userProfile?.text = role

        } else {
            // With no signed-in user, the toolbar shows the label as the name and the fixed text
            // "setup" as the profile.
            userName?.text = className
            userProfile?.text = "setup"

            toolbarUserLocality?.let { gone(it) }
        }
        val ab = supportActionBar
        // Cleared after setSupportActionBar so the action bar never draws its own title over the
        // custom toolbar views.
        ab!!.title = null
    }

    /**
     * Lets the hosting screen register its contract view, which the toolbar navigation click later
     * casts to a checker or assembler product view.
     */
    fun setView(viewReceiver: BaseContract.View) {
        this.view = viewReceiver
    }

    /**
     * Does nothing when the layout has no imageWifiStatus. The message is set at once, and 2 s
     * later it is hidden only if both the network receiver and the websocket report a connection;
     * otherwise it is shown.
     */
    fun showImageWifi(isReconnect: Boolean) {

        val wifiStatus = findViewById<LinearLayout>(R.id.imageWifiStatus)
        wifiStatus?.let {
            val textOffline = it.findViewById<TextView>(R.id.textOffline)
            textOffline.text = if (isReconnect) {
                getString(R.string.base_trying_reconnect)
            } else {
                stringResource(this, R.string.is_offline)
            }

            Handler().postDelayed({
                if (stateReceiver.online && EasyWebSocketListener.isConnected)
                    gone(textOffline)
                else
                    visible(textOffline)
            }, 2000)
        }

    }

    /**
     * Returns the name of the role whose id equals ApplicationSingleton.roleId, else the first
     * role's name. An empty list with no match throws at roles[0].
     */
    private fun getRoleNameById(roles: List<Role>): String {
        if (ApplicationSingleton.roleId != null) {
            for (role in roles) {
                if (ApplicationSingleton.roleId == role.id) {
                    return role.name
                }
            }
        }
        return roles[0].name
    }

    /**
     * Same as the two-argument form with no label, so the back arrow finishes the screen and the
     * role comes from the user's roles.
     */
    protected fun configureToolbar(withBackArrow: Boolean) {
        configureToolbar(withBackArrow, null)
    }

    /**
     * First step of the locality switch. Picking an entry writes the new id into
     * ApplicationSingleton.localityId right away and passes the previous id on, so the
     * confirmation dialog can restore it. role, when non-null, is reopened after the change.
     * Cancel here only closes the dialog, and the id stays unchanged because nothing was written
     * yet.
     */
    fun showDialogChangeLocality(localities: List<Locality>, role: Role?) {
        val dialogBuilder = AlertDialog.Builder(this).create()

        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_change_profile, null)
        val btnAction: Button = dialogView.findViewById(R.id.button)
        val btnCancel: Button = dialogView.findViewById(R.id.secondButton)
        val titleDialog: LinearLayout = dialogView.findViewById(R.id.titleDialog)
        val icon: ImageView = dialogView.findViewById(R.id.iconDialog)
        val recyclerProfile: RecyclerView = dialogView.findViewById(R.id.recycleChangeProfile)

        val dialogProfile = DialogLocalityAdapter(localities)
        titleDialog.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        titleDialog.findViewById<TextView>(R.id.textView).text = "SELECIONE A LOCALIDADE"
        icon.setColorFilter(resources.getColor(R.color.colorPrimary))
        icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_locality_change_icon))
        val bottonSelected = GradientDrawable()
        bottonSelected.setColor(resources.getColor(R.color.colorPrimary))
        btnAction.background = bottonSelected
        recyclerProfile.layoutManager = LinearLayoutManager(this)
        recyclerProfile.adapter = dialogProfile
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)

        btnAction.setOnClickListener {
            // Confirming with nothing selected keeps the dialog open and only shows a toast.
            if (dialogProfile.selectedId == null) {
                Toast.makeText(this, "Nenhuma localidade selecionada.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            dialogProfile.selectedId?.let {
                val newIdLocality = it.toInt()
                val oldIdLocality = ApplicationSingleton.localityId
                ApplicationSingleton.localityId = newIdLocality
                showConfirmationChangeLocality(localities, newIdLocality, dialogBuilder, role, oldIdLocality)
            }
        }

        btnCancel.setOnClickListener {
            dialogBuilder.dismiss()
        }

        dialogBuilder.show()
    }

    /**
     * Second step of the locality switch. Its title is the chosen locality's name, or empty if the
     * id is not in the list.
     */
    private fun showConfirmationChangeLocality(
        localities: List<Locality>, newIdLocality: Int, dialogChangeLocality: AlertDialog, role: Role?,
        oldIdLocality: Int?
    ) {
        val dialogBuilder = AlertDialog.Builder(this).create()

        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_confirmation_profile, null)
        val title: TextView = dialogView.findViewById(R.id.title)
        val txtSecondText: TextView = dialogView.findViewById(R.id.txtSecondText)
        val btnAction: Button = dialogView.findViewById(R.id.buttonPositive)
        val btnCancel: Button = dialogView.findViewById(R.id.buttonNegative)

        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(dialogView)
        btnAction.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        gone(txtSecondText)

        val locality: Locality? = localities.firstOrNull { it.id == newIdLocality }
        title.text = locality?.name

        // When the locality really changes, the local switch and the profile reopen wait for the
        // presenter's success callback; the first lambda restores the previous locality id and
        // shows an error toast. Both dialogs
        // close at once either way.
        btnAction.setOnClickListener {
            // A null old id, or choosing the current locality again, skips the server round trip
            // and applies the change locally at once.
            if (oldIdLocality != null && oldIdLocality != newIdLocality) {
                presenter?.changeLocality(oldIdLocality,
                    {
                        ApplicationSingleton.localityId = oldIdLocality
                        Toast.makeText(
                            this,
                            "Ocorreu um erro ao tentar mudar a localidade.",
                            Toast.LENGTH_SHORT
                        ).show()
                    },
                    {
                        val selectedLocality = localities.firstOrNull { it.id == newIdLocality }
                        if(selectedLocality != null) {
                            changeLocality(selectedLocality)
                        }

                        role?.let {
                            val handler = Handler(mainLooper)
                            // The 500 ms delay lets both dialogs close before the profile home
                            // screen is started.
                            handler.postDelayed({ openActivityProfile(it) }, 500)
                        }
                    })
            } else {
                val selectedLocality = localities.firstOrNull { it.id == newIdLocality }
                if(selectedLocality != null) {
                    changeLocality(selectedLocality)
                }

                role?.let {
                    val handler = Handler(mainLooper)
                    handler.postDelayed({ openActivityProfile(it) }, 500)
                }
            }

            dialogChangeLocality.dismiss()
            dialogBuilder.dismiss()
        }

        // Cancelling puts back the previous locality id, which may be null, and closes only this
        // dialog, leaving the list open for another choice.
        btnCancel.setOnClickListener {
            ApplicationSingleton.localityId = oldIdLocality
            dialogBuilder.dismiss()
        }

        dialogBuilder.show()
    }

    /**
     * Applies a locality on the device: it stores it as the user's selected locality, reconfigures
     * user settings for its id, and updates the toolbar text. It does not touch
     * ApplicationSingleton.localityId, which callers set beforehand.
     */
    internal fun changeLocality(locality: Locality) {
        val user = ApplicationSingleton.user
        user?.localitySelected = locality
        ApplicationSingleton.user = user

        user?.let {
            UserConfigUtil.configSentry(it, locality.id)
            UserConfigUtil.setup(it.setups, locality.id)
        }

        toolbarUserLocality?.let {
            it.text = locality.name
        }
        toast(this, "Localidade selecionada!")
    }

    fun showDialogChangeProfile(roles: List<Role>) {
        // While a refusal is pending (roleIdRefuse set) the profile cannot be changed, and only a
        // long toast is shown.
        if (ApplicationSingleton.roleIdRefuse != null) {
            Toast.makeText(this, stringResource(this, R.string.refusal_to_resolve), Toast.LENGTH_LONG).show()
            return
        }

        // First step of the profile switch. A confirmed selection is written to
        // ApplicationSingleton.roleId before the confirmation dialog opens.
        val dialogBuilder = AlertDialog.Builder(this).create()

        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_change_profile, null)
        val btnAction: Button = dialogView.findViewById(R.id.button)
        val btnCancel: Button = dialogView.findViewById(R.id.secondButton)
        val titleDialog: LinearLayout = dialogView.findViewById(R.id.titleDialog)
        val icon: ImageView = dialogView.findViewById(R.id.iconDialog)
        val recyclerProfile: RecyclerView = dialogView.findViewById(R.id.recycleChangeProfile)

        val dialogProfile = DialogProfileAdapter(roles)
        titleDialog.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        icon.setColorFilter(resources.getColor(R.color.colorPrimary))
        val bottonSelected = GradientDrawable()
        bottonSelected.setColor(resources.getColor(R.color.colorPrimary))
        btnAction.background = bottonSelected
        recyclerProfile.layoutManager = LinearLayoutManager(this)
        recyclerProfile.adapter = dialogProfile
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)

        btnAction.setOnClickListener {
            if (dialogProfile.selectedId == null) {
                Toast.makeText(this, stringResource(this, R.string.no_profile_selected), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            dialogProfile.selectedId?.let {
                ApplicationSingleton.roleId = it.toInt()
                showConfirmationChangeProfile(roles, it.toInt(), dialogBuilder)
            }
        }

        btnCancel.setOnClickListener {
            dialogBuilder.dismiss()
        }

        dialogBuilder.show()
    }

    /**
     * Second step of the profile switch. If the user has no selected locality and more than one
     * available, it chains into showDialogChangeLocality with the chosen role, and that dialog
     * opens the profile later. Otherwise it opens the profile directly. An id not found in roles
     * just closes both dialogs.
     */
    private fun showConfirmationChangeProfile(
        roles: List<Role>,
        newIdRole: Int,
        dialogChangeProfile: AlertDialog
    ) {
        val dialogBuilder = AlertDialog.Builder(this).create()

        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_confirmation_profile, null)
        val title: TextView = dialogView.findViewById(R.id.title)
        val txtSecondText: TextView = dialogView.findViewById(R.id.txtSecondText)
        val btnAction: Button = dialogView.findViewById(R.id.buttonPositive)
        val btnCancel: Button = dialogView.findViewById(R.id.buttonNegative)

        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(dialogView)
        btnAction.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        gone(txtSecondText)
        title.text = getRole(roles, newIdRole)

        btnAction.setOnClickListener {
            val role: Role? = roles.firstOrNull { it.id == newIdRole }
            role?.let {
                if (ApplicationSingleton.user != null) {
                    val user = ApplicationSingleton.user

                    if (user?.localitySelected == null) {
                        val localities: List<Locality>? = user?.localities
                        if (localities != null) {
                            // With exactly one locality, or none selected but only one listed, no
                            // locality prompt is shown and the profile opens straight away.
                            if (localities?.size!! > 1) {
                                showDialogChangeLocality(localities, role)
                                dialogChangeProfile.dismiss()
                                dialogBuilder.dismiss()
                                return@setOnClickListener
                            }
                        }
                    }
                }

                openActivityProfile(it)
            }

            dialogChangeProfile.dismiss()
            dialogBuilder.dismiss()
        }

        btnCancel.setOnClickListener {
            dialogBuilder.dismiss()
        }

        dialogBuilder.show()
    }

    /**
     * Returns an empty string when no role has the id, so the confirmation title is then blank.
     */
    private fun getRole(roles: List<Role>, id: Int): String {
        for (r in roles) {
            if (id == r.id) {
                return r.name
            }
        }
        return ""
    }

    /**
     * Name-based routing for checker roles. A name containing CONFERENTE but none of PORTARIA,
     * CHECKOUT, CHECKIN, BLITZ or PICKING stores its real id and is routed as id 2. For example
     * "CONFERENTE" goes to checker_home with roleId kept at its own id, while "CONFERENTE
     * PORTARIA" is routed by its own id.
     */
    fun openActivityProfile(role: Role) {
        if (role.name.uppercase()
                .contains("CONFERENTE") && !role.name.uppercase()
                .contains("PORTARIA") && !role.name.uppercase()
                .contains("CHECKOUT") && !role.name.uppercase()
                .contains("CHECKIN") && !role.name.uppercase().contains("BLITZ") && !role.name.uppercase().contains("PICKING")
        ) {
            ApplicationSingleton.roleId = role.id
            openActivityProfile(2)
        } else {
            openActivityProfile(role.id)
        }
    }

    /**
     * Maps a role id to its home screen key, for example 1, 14, 15 and 21 go to assembler_home and
     * 28, 29 and 30 go to the gate screen. For id 2, roleId is left as is, which keeps the real
     * role id stored by the Role overload.
     */
    fun openActivityProfile(role_id: Int) {
        when (role_id) {
            1, 14, 15, 21 -> {
                mStartActivity(this, "assembler_home")
            }
            2, 31 -> {
                mStartActivity(this, "checker_home")
            }
            3, 5 -> {
                mStartActivity(this, "stacker_home")
            }
            4 -> {
                mStartActivity(this, "lp_operator_home")
            }
            6 -> {
                mStartActivity(this, "stacker_integral")
            }
            9 -> {
                mStartActivity(this, "supervisor_blind_conference")

            }
            10 -> {
                mStartActivity(this, "stock_adm_home")
            }
            11 -> {
                mStartActivity(this, "driver_home")
            }
            28, 29, 30 -> {
                mStartActivity(this, "checker_gate_activity")
            }
            24-> {
                mStartActivity(this, "driver_parking")
            }
            else -> {
                Toast.makeText(this, stringResource(this, R.string.profile_not_found), Toast.LENGTH_SHORT).show()
                ApplicationSingleton.roleId = null
            }
        }
        if (role_id != 2) {
            ApplicationSingleton.roleId = role_id
        }
    }

    /**
     * The same time value is sent as both measured and average time. Passing the intent through
     * the string overload makes the finishing_ranking branch reuse it with its extras.
     */
    fun showFinishRanking(
        context: Context,
        time: Long,
        nameActivityNewButton: String,
        titleRanking: String,
        isShowSupervisorMenu: Boolean
    ) {
        val intent = Intent(context, FinishingRankingActivity::class.java)
        intent.putExtra("measured_time", time)
        intent.putExtra("average_time", time)
        intent.putExtra("previous_activity", nameActivityNewButton)
        intent.putExtra("title_ranking", titleRanking)
        intent.putExtra("is_show_supervisor_menu", isShowSupervisorMenu)
        mStartActivity(intent, "finishing_ranking")
    }

    /**
     * previous_activity tells the ranking screen where to go next. The ranking menu item passes an
     * empty string with the back button enabled.
     */
    fun openRanking(context: Context, nextActivity: String, isBackButtonActive: Boolean = false, idBackButton: Int? = null) {
        val intent = Intent(context, RankingHomeActivity::class.java)
        intent.putExtra("previous_activity", nextActivity)
        intent.putExtra("back_button", isBackButtonActive)
        intent.putExtra("button_id", idBackButton)
        mStartActivity(intent, "ranking_home")
    }

    /**
     * Every start from this activity, including each mStartActivity route, uses the slide-in-right
     * / slide-out-left transition.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Stages a caller-built intent so its extras and flags survive. nameClass must match a branch
     * of the routing when; otherwise the else branch clears the staged intent.
     */
    protected fun mStartActivity(intent: Intent, nameClass: String) {
        mIntent = intent
        mStartActivity(null, nameClass)
    }

    /**
     * Builds an ordinal plus a unit label. English gets an st/nd/rd/th suffix and a trailing
     * space, and other locales get the bare number. For example value 3 with buttonRequestData 5
     * in English gives "3rd " followed by the in_level text, and 12 with null gives "12th "
     * followed by the in_layer text.
     */
    fun getLayerSinal(value : Int, buttonRequestData: Int?) : String {

        val lang = if (Locale.getDefault().language == "en") {
            val lastChar =  value.toString().last()

            if(value == 11 || value == 12 || value == 13) {
                "${value}th "
            } else if(lastChar == '1') {
                "${value}st "
            } else if(lastChar == '2') {
                "${value}nd "
            } else if(lastChar == '3') {
                "${value}rd "
            } else{
                "${value}th "
            }
        } else {
            "$value"
        }

        val sinal = if(buttonRequestData != null && buttonRequestData == CONTAINER_ID) {
            resources.getString(R.string.in_level)
        } else {
            resources.getString(R.string.in_layer)
        }


        return "$lang$sinal"
    }

    /**
     * Same ordinal rule without the unit label or trailing space. Non-English locales append "ª",
     * so 2 becomes "2ª".
     */
    fun getLayerNumber(value : Int) : String {
        return if (Locale.getDefault().language == "en") {
            val lastChar =  value.toString().last()

            if(value == 11 || value == 12 || value == 13) {
                "${value}th"
            } else if(lastChar == '1') {
                "${value}st"
            } else if(lastChar == '2') {
                "${value}nd"
            } else if(lastChar == '3') {
                "${value}rd"
            } else{
                "${value}th"
            }
        } else {
            "${value}ª"
        }
    }

    /**
     * Routes a screen key to an activity. Each branch goes through getIntent, which returns the
     * staged mIntent when the string-key overload set one, and otherwise builds Intent(context,
     * class).
     */
    @Suppress("DEPRECATION")
    protected fun mStartActivity(context: Context?, nameClass: String?) {
        when (nameClass) {
            "splash" -> mIntent = getIntent(context, SplashActivity::class.java)
            "checker_home" -> {
                // Going to the checker home resets the release-dialog state, so its dialogs can
                // show again on that screen.
                ApplicationSingleton.also {
                    it.dialogReleaseAlreadyVisible = false
                    it.clearListLoadsIdDialogRelease()
                }

                // Assigning a fresh intent first makes getIntent return it, so any staged intent
                // is replaced here. finish() closes the current screen before the new one starts.
                mIntent = Intent(this, CheckerHomeActivity::class.java)
                finish()
                mIntent = getIntent(context, CheckerHomeActivity::class.java)
            }
            "assembler_orders_mounted" -> mIntent = getIntent(context, AssemblerOrdersMounted::class.java)
            "assembler_products" -> mIntent = getIntent(context, AssemblerProductsActivity::class.java)
            "assembler_build_order" -> mIntent = getIntent(context, AssemblerBuildOrderActivity::class.java)
            "assembler_queue" -> mIntent = getIntent(context, AssemblerQueueActivity::class.java)
            "assembler_analyse" -> mIntent = getIntent(context, AssemblerAnalyseActivity::class.java)
            "assembler.products.boxes.activity" -> mIntent = getIntent(context, AssemblerProductsBoxesActivity::class.java)
            "assembler_product_barcode_scan" -> mIntent = getIntent(context, AssemblerProductsBarcodeActivity::class.java)
            "assembler_quarantine" -> mIntent = getIntent(context, AssemblerQuarantineActivity::class.java)
            "assembler_home" -> mIntent = getIntent(context, AssemblerHomeActivity::class.java)

            "checker_order" -> mIntent = getIntent(context, CheckerOrderActivity::class.java)
            "supervisor_blind_conference" -> mIntent = getIntent(context, SupervisorBlindConferenceHomeActivity::class.java)
            "checker_product" -> mIntent = getIntent(context, CheckerProductActivity::class.java)
            "checker_order_complete" -> mIntent = getIntent(context, CheckerOrderCompleteActivity::class.java)
            "driver_delivery" -> mIntent = getIntent(context, DriverDeliveryActivity::class.java)
            "supervisor_validate" -> mIntent = getIntent(context, SupervisorValidateActivity::class.java)
            "checker_quarantine" -> mIntent = getIntent(context, CheckerQuarantineActivity::class.java)
            "stock_adm_home" -> mIntent = getIntent(context, StockAdmHomeActivity::class.java)
            "stock_adm_packages" -> mIntent = getIntent(context, StockAdmPackagesActivity::class.java)
            "stock_adm_products" -> mIntent = getIntent(context, StockAdmProductsActivity::class.java)
            "stock_adm_location" -> mIntent = getIntent(context, StockAdmLocationProductActivity::class.java)
            "checker_supervisor_validate" -> mIntent = getIntent(context, CheckerSupervisorValidateActivity::class.java)

            "change_vehicle_activity" -> mIntent = getIntent(context, CheckerChangeVehicleActivity::class.java)
            "supervisor_approve_or_refuse" -> mIntent = getIntent(context, SupervisorApproveOrRefuseActivity::class.java)
            "supervisor_analyser" -> mIntent = getIntent(context, SupervisorAnalyserActivity::class.java)
            "supervisor_home" -> mIntent = getIntent(context, SupervisorHomeActivity::class.java)
            "checker_validate_correction" -> mIntent = getIntent(context, CheckerValidateCorrectionActivity::class.java)

            "checker_supervisor_home" -> mIntent = getIntent(context, CheckerSupervisorHome::class.java)

            "checker_divergent_products" -> mIntent = getIntent(context, CheckerDivergentProductsActivity::class.java)

            "lp_operator_home" -> mIntent = getIntent(context, LpOperatorHomeActivity::class.java)
            "lp_operator_stacking" -> mIntent = getIntent(context, LpOperatorStackingActivity::class.java)

            "stacker_home" -> mIntent = getIntent(context, StackerHomeActivity::class.java)
            "stacker_vehicle_load" -> mIntent = getIntent(context, StackerVehicleLoadActivity::class.java)
            "stacker_complete" -> mIntent = getIntent(context, StackerCompleteHomeActivity::class.java)
            "stacker_integral" -> mIntent = getIntent(context, StackerIntegralActivity::class.java)

            "driver_home" -> mIntent = getIntent(context, DriverActivity::class.java)

            "ranking_home" -> {
                mIntent = getIntent(context, RankingHomeActivity::class.java)
            }
            "finishing_ranking" -> {
                mIntent = getIntent(context, FinishingRankingActivity::class.java)
            }
            "login" -> {
                mIntent = getIntent(context, LoginActivity::class.java)
            }
            "setup" -> {
                mIntent = getIntent(context, SetupServerActivity::class.java)
            }
            "checker.by.product.quantity.activity" -> mIntent = getIntent(context, CheckerByProductQuantityActivity::class.java)
            "checker_gate_activity" -> {
                // Same pattern as checker_home: any staged intent is replaced, and the current
                // screen is finished.
                mIntent = Intent(this, CheckerGateActivity::class.java)
                finish()
                mIntent = getIntent(context, CheckerGateActivity::class.java)
            }
            "checker_gate_products" -> mIntent = getIntent(context, CheckerGateProductsActivity::class.java)
            "checker_gate_detail" -> mIntent = getIntent(context, CheckerGateDetailActivity::class.java)
            "driver_products" -> mIntent = getIntent(context, DriverProductsActivity::class.java)
            "driver_parking" -> mIntent = getIntent(context, DriverParkingActivity::class.java)
            else -> {
                mIntent = null
            }
        }

        // The slot is cleared before starting so the next navigation cannot reuse this intent.
        val intent = mIntent
        mIntent = null
        startActivity(intent)
    }

    private fun getIntent(context: Context?, c: Class<*>): Intent = mIntent ?: Intent(context, c)

    /**
     * Provides the base menu; the change-profile and change-locality items are added later in
     * onPrepareOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_embedded_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // On the queue screen, logout is routed through the queue dialog with isLogoff set. On
            // checker or assembler product screens nothing happens beyond clearing the
            // release-dialog state. Every other screen logs out directly.
            R.id.menu_action_logout -> {

                ApplicationSingleton.also {
                    it.clearListLoadsIdDialogRelease()
                    it.dialogReleaseAlreadyVisible = false
                }

                if (isAssemblerQueue) {
                    isLogoff = true
                    ApplicationSingleton.presenterQueue!!.openDialogQueue()
                } else if (isConference || isAssemblerProductsScreen) {
                    //Faz nada
                } else {
                    isLogoff = false
                    logout()
                }
            }
            R.id.menu_action_ranking -> {
                openRanking(this, "", true)
            }

            R.id.menu_action_change_profile -> {
                showDialogChangeProfile(ApplicationSingleton.user!!.roles)
            }

            R.id.menu_action_change_locality -> {
                // This item is added only when the user has more than one locality, which is what
                // the non-null assertions depend on.
                val localities: List<Locality> = ApplicationSingleton.user!!.localities!!
                // The role currently stored in roleId is passed on, so the same profile home is
                // reopened after the locality changes; it is null if no role matches.
                val role = ApplicationSingleton.user?.roles?.firstOrNull { it.id == ApplicationSingleton.roleId }
                showDialogChangeLocality(localities, role)
            }
        }

        // The parent's result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears session state in the singleton, stops EasyService when the user's first listed role
     * has id 1 or 14, and closes the websocket with a normal closure status when it is connected.
     * It then starts login in a new cleared task and finishes this screen.
     */
    fun logout() {
        ApplicationSingleton.also { singleton ->
            with(singleton) {
                presenterOrder = null
                roleId = null
                localityId = null
                // Marks the websocket listener as logging off before the socket is closed below,
                // so its later callbacks can tell a deliberate close from a dropped one.
                EasyWebSocketListener.isLogoff = true
                isEnableBarcode = false
                isBlindConference = false
                load = null
                order = null
                user?.let {
                    val role = it.roles.first()
                    if (role.id == 1 || role.id == 14) {
                        stopService(
                                Intent(
                                        baseContext,
                                        EasyService::class.java
                                )
                        )
                    }
                }
                // user is cleared only after the service check above, which needs its roles.
                user = null
                if (EasyWebSocketListener.isConnected && EasyWebSocketListener.myWebSocket != null) {
                    EasyWebSocketListener.myWebSocket!!.close(EasyWebSocketListener.NORMAL_CLOSURE_STATUS, "Logoff")
                }
            }
        }

        val intent = Intent(applicationContext, LoginActivity::class.java)
        // Clearing the task makes login the only screen left, so back navigation cannot return to
        // a logged-in screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        mStartActivity(intent, "login")
        finish()
    }

    /**
     * Ends a supervisor override by restoring the signed-in user's first auth token as the
     * authorization. It requires a non-null user.
     */
    fun supervisorLogout(){
        ApplicationSingleton.supervisor = null
        ApplicationSingleton.authorization = ApplicationSingleton.user!!.auth_token[0]
    }



    /**
     * Empty on purpose, so the hardware back button does nothing unless a subclass overrides it.
     */
    override fun onBackPressed() {}

    /**
     * No-op defaults for the websocket callbacks; screens that react to channel messages override
     * them.
     */
    override fun confirmSubscription() {}

    override fun onResponseChannel(webSocket: WebSocket, text: String) {
    }

    /**
     * Slides the view out to the right and runs request after the same duration, so the action
     * follows the end of the animation.
     */
    fun startAnimationItemReciclerView(view: View, animationDuration : Long, request: Runnable)  {
        StartSmartAnimation.startAnimation(
                view,
                AnimationType.SlideOutRight,
                animationDuration,
                0,
                true
        )

        Handler().postDelayed({
            request.run()
        }, animationDuration)
    }

    /**
     * Shows the "list in use" notice and closes it automatically after 4 s.
     */
    fun showDialogListInUse(){
        val dialogBuilder = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_list_in_use, null)
        val icon: ImageView = dialogView.findViewById(R.id.iconDialog)
        val textDialog: TextView = dialogView.findViewById(R.id.textDialog)
        val titleDialog: LinearLayout = dialogView.findViewById(R.id.titleDialog)
        val positiveDialogLayout: LinearLayout = dialogView.findViewById(R.id.positiveDialogLayout)

        icon.setColorFilter(resources.getColor(R.color.colorPrimary))
        textDialog.setTextColor(resources.getColor(R.color.colorPrimary))
        titleDialog.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        positiveDialogLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        dialogBuilder.setView(dialogView)

        Handler().postDelayed({ dialogBuilder.dismiss() }, 4000)

        dialogBuilder.show()
    }
}
