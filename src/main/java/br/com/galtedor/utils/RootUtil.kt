/*
 * Groups device checks. checkEmulator ends the process when build properties match known emulator
 * patterns. isDeviceRooted reports root when any one of three independent probes succeeds.
 */
package br.com.galtedor.utils

import android.content.Context
import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object RootUtil {

    /**
     * `&&` binds tighter than `||`, so BRAND and DEVICE must both start with "generic" to match.
     * Any other single condition is enough on its own to trigger System.exit(-1).
     */
    fun checkEmulator() =
        if (Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
            || "google_sdk" == Build.PRODUCT
        ) {
            System.exit(-1)
        } else {
        }

    fun checkPackageSource(context: Context) =
        (context.packageManager.getInstallerPackageName(ApplicationSingleton.appContext!!.packageName)).run {
            if (this != null) {
                if (!contains("com.android.vending") || !contains("com.google.android") || !contains("com.amazon.venezia")) {
                }
            }
        }

    fun isDeviceRooted(): Boolean {
        // Short-circuits, so the file and process probes run only if the earlier ones return
        // false.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3()
    }

    private fun checkRootMethod1(): Boolean =
        Build.TAGS?.contains("test-keys") ?: false

    private fun checkRootMethod2(): Boolean {
        val paths = arrayOf(
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
        )
        // Returns true at the first listed su or Superuser path that exists.
        for (path in paths) {
            if (File(path).exists()) return true
        }
        return false
    }

    private fun checkRootMethod3(): Boolean {
        var process: Process? = null
        return try {
            // Runs `which su` and treats any output line as su being found. A missing binary or
            // any exception gives false, and the finally block destroys the process on every path.
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val inp = BufferedReader(InputStreamReader(process!!.inputStream))
            inp.readLine() != null
        } catch (t: Throwable) {
            false
        } finally {
            process?.destroy()
        }
    }
}
