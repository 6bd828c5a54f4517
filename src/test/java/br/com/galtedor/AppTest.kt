package br.com.galtedor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.galtedor.ui.login.LoginActivity
import br.com.galtedor.utils.AppSharedPreferences
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.android.synthetic.main.activity_login_adapted.*
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import java.time.Duration

/**
 * Base of the job tests: the backend's stand-in on localhost with the shipped data, its URL stored
 * as the app's server setting, and helpers that drive the real screens as a user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var stub: BackendStub

    @Before
    fun startBackend() {
        // Retrofit hands Call callbacks to the main thread, as on a device, only when the VM's name
        // says Android (Robolectric runs on the host's VM): its platform is chosen once, here.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        retrofit2.Retrofit.Builder()
        System.setProperty("java.vm.name", vm)
        ApplicationSingleton.user = null
        ApplicationSingleton.authorization = ""
        ApplicationSingleton.roleId = null
        ApplicationSingleton.localityId = null
        ApplicationSingleton.order = null
        ApplicationSingleton.load = null
        stub = BackendStub()
        AppSharedPreferences().saveBaseUrl(stub.start(), RuntimeEnvironment.getApplication())
    }

    @After
    fun stopBackend() = stub.shutdown()

    /** Runs the main looper, its clock included, until condition holds (network replies come on other threads). */
    fun waitFor(what: String, timeoutMillis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Waits until from starts another screen, and starts that screen as the system would. */
    fun next(from: Activity): Activity {
        var intent: Intent? = null
        waitFor("a screen started by ${from.javaClass.simpleName}") {
            intent = shadowOf(from).nextStartedActivity; intent != null
        }
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent!!.component!!.className) as Class<Activity>, intent)
    }

    /** Logs in and returns what the app opens then (the user's home), unstarted. */
    fun loggedIn(login: String, password: String): Intent {
        val screen = typeLogin(login, password)
        var intent: Intent? = null
        waitFor("the login of $login") { intent = shadowOf(screen).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Types login and password on the login screen and taps "enter". */
    fun typeLogin(login: String, password: String): LoginActivity {
        val screen = start(LoginActivity::class.java)
        // the button drops taps within 3 s of the last one (the clock starts near zero here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        screen.login_username.setText(login)
        screen.login_password.setText(password)
        screen.login_enter.performClick()
        return screen
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Another user's device: logs in as login, sends one call to the stand-in and returns its HTTP code. */
    fun otherDevice(login: String, password: String, method: String, path: String, json: String = "{}"): Int {
        val base = AppSharedPreferences().readBaseUrl(RuntimeEnvironment.getApplication())
        val client = okhttp3.OkHttpClient()
        val type = okhttp3.MediaType.parse("application/json")
        val token = client.newCall(okhttp3.Request.Builder().url("$base/api/v1/login")
            .post(okhttp3.RequestBody.create(type, "{\"login\":\"$login\",\"password\":\"$password\"}")).build())
            .execute().use { com.google.gson.JsonParser().parse(it.body()!!.string()).asJsonObject.getAsJsonArray("auth_token")[0].asString }
        val body = if (method == "GET") null else okhttp3.RequestBody.create(type, json)
        return client.newCall(okhttp3.Request.Builder().url(base + path).header("Authorization", token).method(method, body).build())
            .execute().use { it.code() }
    }

    /** Lets the main looper run for a second: replies that may still come have come. */
    fun settle() {
        val end = System.currentTimeMillis() + 1000
        waitFor("a second") { System.currentTimeMillis() > end }
    }

    /**
     * Opens the screen and closes it (back) before the server answers what the screen asked on opening;
     * the answer then comes to the closed screen, which is returned.
     */
    fun <T : Activity> closedBeforeTheAnswer(type: Class<T>, intent: Intent? = null): T {
        val asked = calls()
        val screen = synchronized(stub) { Robolectric.buildActivity(type, intent).setup().pause().stop().destroy().get() }
        waitFor("the request") { calls() > asked }
        settle()
        return screen
    }

    private fun calls() = synchronized(stub) { stub.calls.size }

    /** The rows a RecyclerView shows, laid out on a phone-sized screen. */
    fun rows(list: androidx.recyclerview.widget.RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** The texts the screen shows. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
