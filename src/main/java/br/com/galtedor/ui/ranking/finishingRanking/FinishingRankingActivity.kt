/*
 * Shows the result screen after a finishing step. The title and the measured time come from the
 * launching intent. The ranking is fetched through FinishingRankingPresenter on every resume and
 * on swipe-to-refresh. The presenter answers through listRanking or onError, and both stop the
 * refresh spinner. The button routes to the screen named by the previous_activity extra and closes
 * this one, while the is_show_supervisor_menu extra picks which options menu is inflated.
 */
package br.com.galtedor.ui.ranking.finishingRanking

import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.RankingData
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.ApplicationSingleton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FinishingRankingActivity : BaseActivity(), FinishingRankingContract.View {
    private var presenter: FinishingRankingPresenter? = null
    /**
     * Number of ranking entries requested on each load; it is always sent with adminRanking set to
     * true.
     */
    private val MAX_RANKING_LENGTH = 4
    private var mRankingData: RankingData? = null
    /**
     * Read from the intent in onCreate and used later by onCreateOptionsMenu; it defaults to true
     * when the extra is absent.
     */
    private var showSupervisorLogin = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finishing_ranking)
        configureToolbar(false)
        presenter = FinishingRankingPresenter(this,this,application)
        val title = intent.getStringExtra("title_ranking")
        val titleLabel = findViewById<TextView>(R.id.title_ranking)
        titleLabel.text = title

        val measuredTime = intent.getLongExtra("measured_time", 0L)
        val averageTime = intent.getLongExtra("average_time", 0L)
        val previousActivity = intent.getStringExtra("previous_activity")
        showSupervisorLogin = intent.getBooleanExtra("is_show_supervisor_menu", true)
        var timeText: String? = null
        // The chrono container is shown only when both times are non-zero and hidden only when
        // both are zero; if exactly one is zero, its visibility stays as the layout defines it and
        // the header shows the placeholder.
        if (measuredTime != 0L && averageTime != 0L) {
            timeText= getTime(measuredTime)
            getTime(averageTime)
            val showChrono: LinearLayout = findViewById(R.id.chrono_container)
            visible(showChrono)
        }
        if (measuredTime == 0L && averageTime ==0L) {
            val hideChrono: LinearLayout = findViewById(R.id.chrono_container)
            gone(hideChrono)
        }
        val measuredTimeText = findViewById<TextView>(R.id.measure_label_header)
        measuredTimeText.text = timeText ?: getString(R.string.view_time_value_placeholder)

        val noPosition = findViewById<TextView>(R.id.position_label)
        gone(noPosition)

        val next = findViewById<Button>(R.id.button)
        next.setOnClickListener {
            // previous_activity must be present in the intent, because it is dereferenced here on
            // click.
            nextActivity(previousActivity!!)
            finish()
        }

        val swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        swipeLayout.setOnRefreshListener {
            presenter!!.getRanking(MAX_RANKING_LENGTH, true)
        }

        // focus
        val rvRanking = findViewById<RecyclerView>(R.id.rv_ranking)
        rvRanking.requestFocus()

        ApplicationSingleton.order
    }

    /**
     * Formats a duration as minutes and seconds in UTC so the device time zone adds no offset,
     * e.g. 125000 ms gives 02:05; a duration of an hour or more keeps only the part past the hour,
     * so 3725000 ms also gives 02:05.
     */
    private fun getTime(milliseconds : Long): String {
        val sdf = SimpleDateFormat("mm:ss", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val date = Date(milliseconds)
        return sdf.format(date)
    }


    override fun onResume() {
        super.onResume()

        // Reloads on every resume, including the first one right after onCreate, so the list is
        // fresh whenever the screen returns to the foreground.
        presenter!!.getRanking(MAX_RANKING_LENGTH, true)
    }

    private fun asyncRequestDone() {
    }
    /**
     * Any value other than the two known screen keys starts nothing, though the click handler
     * still finishes this activity.
     */
    fun nextActivity(next: String){
        if(next == "assembler_home")
            mStartActivity(this, "assembler_home")
        else if(next == "checker_order")
            mStartActivity(this, "checker_order")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The options menu is chosen once from the intent extra; the supervisor menu is the
        // default.
        if (showSupervisorLogin){
            menuInflater.inflate(R.menu.menu_assembler_quarantine, menu)

        }else{
            menuInflater.inflate(R.menu.menu_logoff_ranking, menu)
        }
        return true
    }

    override fun onError() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
        val message = stringResource(this,R.string.error_loading_ranking)
        val relativeLayou = findViewById<RelativeLayout>(R.id.finish_ranking_container)

        toastbottom(this,message,relativeLayou)
    }

    override fun listRanking(rankingData: RankingData) {
        mRankingData = rankingData

        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
        // Assumes headers holds at least two entries; the second entry labels the second statistic
        // column.
        findViewById<TextView>(R.id.header_second_stat).text = rankingData.headers!![1]

        asyncRequestDone()
    }
}
