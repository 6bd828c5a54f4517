/*
 * Shows the home ranking list, with the logged-in user's position and a confetti animation when
 * that user is first. onCreate wires the views and asks RankingHomePresenter for the list.
 * Swipe-to-refresh clears the adapter and asks again, and the presenter answers through
 * listRanking or onError. listRanking rebuilds the adapter and calls progressBarDone to fill it
 * and compute the position. While the screen is resumed and an order presenter is registered in
 * ApplicationSingleton, a periodic order reload runs; onPause stops it.
 */
package br.com.galtedor.ui.ranking.rankingHome

import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.User
import br.com.galtedor.models.WorkedList
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.ranking.adapters.RankingHomeAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.RefreshController
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.util.ArrayList
import java.util.Calendar

class RankingHomeActivity : BaseActivity(), RankingHomeContract.View {

    private val RANKING_DEFAULT_LENGTH = 10
    /**
     * Reset to 1 by swipe-to-refresh.
     */
    private var currentPage = 1
    private var records: List<WorkedList>? = null
    private var presenter: RankingHomeContract.Presenter? = null
    /**
     * When true, the next listRanking appends through addItems instead of running progressBarDone,
     * then clears this flag.
     */
    private var loadingMore = false
    private var adapter: RankingHomeAdapter? = null
    /**
     * Built the first time the user is in first place and reused on later results.
     */
    private var glide: RequestBuilder<GifDrawable>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking_home)

        configureToolbar(intent.getBooleanExtra("back_button", false))


        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        presenter = RankingHomePresenter(this,this, application)

        val searchText = findViewById<EditText>(R.id.search_field)
        searchText.hint = stringResource(this, R.string.search)
        val previousActivity = intent.getStringExtra("previous_activity")
        val btnId = intent.getIntExtra("button_id", 0)
        val btnFinnish = findViewById<Button>(R.id.btn_new)
        findViewById<Button>(R.id.btn_new).setBackgroundColor(resources.getColor(R.color.colorPrimary))

        // The finish button appears only when a previous_activity is given, since its click starts
        // that screen.
        if(previousActivity.isNullOrEmpty()){
            val btn = findViewById<Button>(R.id.btn_new)
            gone(btn)
        } else {
            val btn = findViewById<Button>(R.id.btn_new)
            visible(btn)
        }

        getRanking()


        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener {
            // Empties the current list before reloading so stale rows are not shown while the
            // request runs.
            currentPage = 1
            if (findViewById<RecyclerView>(R.id.rv_ranking).adapter != null) {
                (findViewById<RecyclerView>(R.id.rv_ranking).adapter as RankingHomeAdapter).mRecords = ArrayList()
                (findViewById<RecyclerView>(R.id.rv_ranking).adapter as RankingHomeAdapter).notifyDataSetChanged()
            }
            presenter!!.getRanking()
        }

        // button_id is a string resource id; 0, the default, keeps the layout's label.
        if(btnId != 0){
            findViewById<Button>(R.id.btn_new).setText(btnId)
        }


        btnFinnish.setOnClickListener{
            mStartActivity(this, previousActivity)
        }

        findViewById<RecyclerView>(R.id.rv_ranking).setHasFixedSize(true)
    }




    /**
     * Shows the current local time as hour:minutes, padding only the minutes, e.g. 9 h 5 min gives
     * 9:05.
     */
    fun updatetime(){
        val cal = Calendar.getInstance()
        val date = cal.time
        var minutes: String = date.minutes.toString()
        if(date.minutes < 10){
            minutes = "0" + minutes
        }
        val updateTime = findViewById<TextView>(R.id.refresh_time_label)
        val text = String.format(getString(R.string.view_ranking_list_refresh_time_label_placeholder), date.hours.toString() + ":" + minutes)
        updateTime.text = text
    }


    fun getRanking(){
        presenter!!.getRanking()
    }

    override fun onResume() {

        super.onResume()

        // Registers this screen as the current one each time it returns to the foreground.
        ApplicationSingleton.currentAssemblerActivity = this
        val presenterOrder = ApplicationSingleton.presenterOrder
        if (presenterOrder != null) {
            // reload the orders every two minutes while this screen is visible
            RefreshController.getInstance().startConstantRefresh({
                presenterOrder.getOrdersReconnect()
            }, 120 * 1000L, this)
        }

    }

    /**
     * Stops the refresh started in onResume so it does not run while the screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        if (ApplicationSingleton.presenterOrder != null) {
            RefreshController.getInstance().stopConstantRefresh()
        }
    }



    override fun onError() {
        gone(findViewById(R.id.loading))
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
        val message = stringResource(this,R.string.error_has_occurred)
        val relativeLayou = findViewById<RelativeLayout>(R.id.ranking_home_container)

        toastbottom(this,message,relativeLayou)
    }

    override fun listRanking(listRanking: List<WorkedList>) {
        this.records = listRanking
        // Each result replaces the layout manager and the adapter with fresh ones built from the
        // received list.
        findViewById<RecyclerView>(R.id.rv_ranking).layoutManager = LinearLayoutManager(this)
        adapter = RankingHomeAdapter(mRecords = records!!)
        findViewById<RecyclerView>(R.id.rv_ranking).adapter = adapter

        if (loadingMore) {
            this.adapter!!.addItems(this.records)
            loadingMore = false
        } else {
            // This path casts the list to ArrayList, so the presenter must deliver an ArrayList.
            this.records = this.records as ArrayList<WorkedList>
            progressBarDone()
        }

        // The refresh spinner is cleared 300 ms later rather than at once.
        Handler().postDelayed({
            findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
        }, 300)


        updatetime()
    }


  /**
   * Hides the progress bar, pushes records into the adapter, then derives the user's position from
   * them; records and adapter must already be set by listRanking.
   */
  fun progressBarDone() {
      val progress = findViewById<ProgressBar>(R.id.progress)
      gone(progress)

      adapter!!.mRecords = records!!
      adapter!!.notifyDataSetChanged()


      // position of the logged-in user in the ranking, 0 if absent
      var position = 0
      // If several records share the user id, the last one wins; with no logged-in user or no
      // match, the position stays 0.
      for (r in records!!) {
          val user: User? = ApplicationSingleton.user
          if (user != null && r.user_id == user.user_id) {
              position = r.position
          }
      }

      if (position == 1) {
          val linearConfetti = findViewById<LinearLayout>(R.id.ll_gifs_confetti)
          visible(linearConfetti)
          if (glide == null) {
              glide = Glide.with(this)
                      .asGif()
                      .load(R.drawable.confetti)
          }

          // The same Glide request is loaded into all three confetti views.
          glide!!.into(findViewById<ImageView>(R.id.confetti_gif))
          glide!!.into(findViewById<ImageView>(R.id.confetti_gif2))
          glide!!.into(findViewById<ImageView>(R.id.confetti_gif3))
      } else {
          gone(findViewById(R.id.ll_gifs_confetti))
      }

      val header = findViewById<TextView>(R.id.position_label)
      // The label shows 0 when the user is not in the list.
      val text = String.format(getString(R.string.format_ranking_list_position_label), position)
      header.text = text
  }

    /**
     * This screen always inflates the logoff menu, whatever the intent carries.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }


}
