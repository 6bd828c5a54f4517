/*
 * Repeats a Runnable on a Handler at a fixed delay until stopped, with one shared instance handed
 * out by getInstance. Each start builds a task that runs the request and then posts itself again
 * while canRepeat is set; the first run comes after one full interval, not at once.
 * stopConstantRefresh clears the flag, removes every pending post and drops the shared instance,
 * so the next getInstance builds a new controller. Nothing is scheduled while ApplicationSingleton
 * reports a test run.
 */
package br.com.galtedor.utils

import android.content.Context
import android.os.Handler

/**
 *  Utilize essa classe caso deseje ter uma entidade que fique realizando uma requisição a cada tantos segundos
 */
class RefreshController {
    /**
     * A Handler built without a looper binds to the creating thread's looper, so the controller
     * must be created on a looper thread, and requests run on that thread.
     */
    private val repeatTimer = Handler()
    private var refreshTask: Runnable? = null
    private var canRepeat = false
    private val REFRESH_TIMEOUT = 15000L


    /**
     * Inicia a atualização constante
     * @param request é o Runnable contendo o que deve ser feito a cada 'x' milisegundos
     * @param refreshTime intervalo em milisegundos entre as execuções
     */
    fun startConstantRefresh(request: Runnable, refreshTime: Long, context: Context) {
        if (!ApplicationSingleton.isRunningTest) {
            canRepeat = true
            refreshTask = object : Runnable {
                override fun run() {
                    synchronized(context) {
                        // Checked before and again after the request, so a stop issued during the
                        // request also prevents rescheduling.
                        if (canRepeat) {
                            request.run()
                        }
                        if (canRepeat) {
                            // Reposts only after the request returns, so the delay counts from the
                            // end of one run: a 2 s request with a 15 s interval repeats every 17
                            // s.
                            repeatTimer.postDelayed(refreshTask!!, refreshTime)
                        }
                    }
                }
            }
            repeatTimer.postDelayed(refreshTask!!, refreshTime)
        }
    }

    /**
     * Same loop as above, with the fixed 15000 ms interval.
     */
    fun startConstantRefresh(request: Runnable, context: Context) {
        if (!ApplicationSingleton.isRunningTest) {
            canRepeat = true
            refreshTask = object : Runnable {
                override fun run() {
                    synchronized(context) {
                        if (canRepeat) {
                            request.run()
                        }
                        if (canRepeat) {
                            repeatTimer.postDelayed(refreshTask!!, REFRESH_TIMEOUT)
                        }
                    }
                }
            }
            repeatTimer.postDelayed(refreshTask!!, REFRESH_TIMEOUT)
        }
    }

    fun stopConstantRefresh() {
        canRepeat = false
        finalizeRefreshController()
    }

    private fun finalizeRefreshController() {
        // A null token removes every callback and message on this handler, including a task
        // already queued.
        repeatTimer.removeCallbacksAndMessages(null)
        instance = null
    }

    fun getRun(): Runnable? {
        return this.refreshTask
    }

    companion object {
        private var instance: RefreshController? = null

        /**
         * Creates the controller on first use and again after a stop has cleared it.
         */
        fun getInstance(): RefreshController {
            if (instance == null) {
                instance = RefreshController()
            }
            return instance as RefreshController
        }
    }


}
