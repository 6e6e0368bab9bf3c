/*
 * Runs a server-side video search and shows the results in a two-column grid, with a placeholder
 * row after every six videos. When a grid row is tapped, it may show an interstitial ad before it
 * opens the detail screen. onCreate starts loading a Facebook and an AdMob interstitial and wires
 * the SearchView. Submitting a query, or typing more than three characters, calls searchVideos,
 * whose response callback rebuilds videoList and gives the RecyclerView a new adapter.
 * onVideoClick stores selectedIndex and openDetail reads videoList at that index, so the list and
 * the shown adapter must hold the same rows.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest
import com.calvolia.samrajya.gujaratistatus.utilsfile.VideoItem
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import app.adapters.VideoAdapter

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class SearchActivity : AppCompatActivity() {
    /**
     * Position in videoList of the last tapped row, placeholders included; openDetail may read it
     * later, from inside an ad callback.
     */
    private var selectedIndex = 0
    private var mInterstitialAd: com.facebook.ads.InterstitialAd? = null
    /**
     * AdMob interstitial that is ready to show, or null when none has loaded or the last one has
     * been used.
     */
    var m_rewardedAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    private var isLoading = false
    private var searchView: SearchView? = null
    var recyclerView: RecyclerView? = null
    private var connectionLayout: RelativeLayout? = null
    var noRecord: RelativeLayout? = null
    private var searchLayout: RelativeLayout? = null
    private var txtRetry: TextView? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Replaced on every successful search response; the adapter is built on this same list, so its
     * indexes match the grid positions.
     */
    var videoList: ArrayList<VideoItem> = ArrayList()
    /**
     * Number of videos added since the last placeholder row; it goes back to 0 each time it
     * reaches 6.
     */
    var adsSetCount = 0
    private var TAG = "MainActivity"

    /**
     * Hides the empty-result and search-prompt views first. When offline, only the connection
     * layout is shown and no request is sent.
     */
    private fun searchVideos(filter: String) {
        noRecord?.visibility = View.GONE
        searchLayout?.visibility = View.GONE
        if (AppConfig.isNetworkAvailable(this@SearchActivity)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val url = AppConfig.baseUrl + AppConfig.searchVideoEndpoint
            val param = HashMap<String, String>()
            // The search is limited to the current AppConfig.language, which is sent as
            // category_name alongside the user's text.
            param["category_name"] = AppConfig.language
            param["search_name"] = filter
            param["secure_token_key"] = AppConfig.secureTokenKey
            // Volley delivers this listener on the main thread, so it can touch views and
            // videoList directly.
            val postRequest: Request<*> = SearchRequest(url, param, Response.Listener<JSONObject> { response ->
                try {
                    // Each search starts a fresh result list
                    videoList = ArrayList()
                    // Resetting here makes placeholder spacing start from the first video of this
                    // response rather than carry over from the previous search.
                    adsSetCount = 0
                    val jsonArray = response.getJSONArray("data")
                    val jsonCount = jsonArray.length()
                    if (jsonCount > 0) {
                        for (i in 0 until jsonCount) {
                            val jsonObject = jsonArray.getJSONObject(i)

                            val videoItem = VideoItem()
                            videoItem.videoId = jsonObject.getString("video_id")
                            videoItem.name = jsonObject.getString("video_disp_name")
                            videoItem.thumbnailUrl = jsonObject.getString("video_thumbnail")
                            videoItem.videoUrl = jsonObject.getString("video_name")
                            videoItem.viewCount = jsonObject.getString("user_view")
                            videoItem.downloadCount = jsonObject.getString("user_download")
                            videoItem.type = 1
                            videoList.add(videoItem)

                            // Show Admob Ads after every 6 Items in Grid View
                            adsSetCount += 1
                            // Example: 13 videos give a list of 15 rows, with placeholders at
                            // indexes 6 and 13 and the last video at 14; the count stays at 1, so
                            // no placeholder follows it.
                            if (adsSetCount == 6) {
                                val nativeAdsModel = VideoItem()
                                // Videos get type 1 and this placeholder gets 2, which is
                                // how the two kinds of row are told apart.
                                nativeAdsModel.type = 2
                                videoList.add(nativeAdsModel)
                                adsSetCount = 0
                            }
                        }
                    }

                    // after displayed json items into grid view
                    if (videoList.size > 0) {
                        // A new adapter is created for each response instead of updating the old
                        // one in place.
                        recyclerView?.setAdapter(VideoAdapter(this@SearchActivity, videoList))
                    } else {
                        // Shown when the server returns an empty data array, over a grid emptied of
                        // the previous results.
                        recyclerView?.setAdapter(VideoAdapter(this@SearchActivity, videoList))
                        noRecord?.visibility = View.VISIBLE
                    }
                    // The dialog is dismissed only after parsing finishes, which keeps input
                    // blocked while the list is built.
                    progressDialog?.dismiss()
                } catch (e: JSONException) {
                    // A malformed response shows the videos parsed before the error, so the grid
                    // matches the list that a tap reads.
                    recyclerView?.setAdapter(VideoAdapter(this@SearchActivity, videoList))
                    progressDialog?.dismiss()
                }
            }, Response.ErrorListener { progressDialog?.dismiss() })
            // With caching off, repeating the same query always goes to the server.
            postRequest.setShouldCache(false)
            val requestQueue = AppConfig.requestQueue(this@SearchActivity)
            requestQueue.add(postRequest)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Sends the parameter map as a POST through ApiRequest.
     */
    private class SearchRequest(private val url: String, private val params: HashMap<String, String>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) :
        ApiRequest(Request.Method.POST, url, params, listener, errorListener)

    /**
     * Loads an AdMob interstitial into m_rewardedAd. It is called from onCreate and again after
     * each AdMob ad is dismissed, so a fresh ad can be ready for a later tap.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this@SearchActivity, AppConfig.adMobInterstitialUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Handle the error
                Log.d(TAG, loadAdError.message)
                m_rewardedAd = null
                isLoading = false
            }

            override fun onAdLoaded(rewardedAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                m_rewardedAd = rewardedAd
                Log.d(TAG, "Ad was loaded.")
                isLoading = false
            }
        })
    }

    /**
     * Loads the Facebook interstitial once, from onCreate. The listener's dismissal callback is
     * what opens the detail screen on the Facebook path.
     */
    private fun loadInterstitialAd() {
        mInterstitialAd = InterstitialAd(this, AppConfig.facebookInterstitialId)

        // Set listeners for the Interstitial Ad
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e(TAG, "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // selectedIndex was set in onVideoClick before the ad was shown, so this opens the
                // tapped row.
                openDetail()
            }

            // Nothing is done on error, so isAdLoaded stays false and later taps move on to AdMob
            // or StartApp.
            override fun onError(ad: Ad, adError: AdError) {
            }

            override fun onAdLoaded(ad: Ad) {

            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }
        if (mInterstitialAd != null) {
            mInterstitialAd!!.loadAd(
                mInterstitialAd?.buildLoadAdConfig()
                    ?.withAdListener(interstitialAdListener)
                    ?.build()
            )
        }
    }

    /**
     * Copies the selected row's fields into extras and records the index in AppConfig.pageIndex
     * for DetailActivity.
     */
    private fun openDetail() {
        AppConfig.pageIndex = selectedIndex
        val detail = Intent(this@SearchActivity, DetailActivity::class.java)
        detail.putExtra("VideoLink", videoList[selectedIndex].videoUrl)
        detail.putExtra("VideoName", videoList[selectedIndex].name)
        detail.putExtra("view", videoList[selectedIndex].viewCount)
        detail.putExtra("download", videoList[selectedIndex].downloadCount)
        detail.putExtra("videoId", videoList[selectedIndex].videoId)
        startActivity(detail)
    }

    fun backClick(v: View) {
        finish()
    }

    /**
     * Gives every seventh grid position both columns. With a placeholder after six videos,
     * positions 6, 13 and 20 are the placeholders, since (6+1)%7, (13+1)%7 and (20+1)%7 are 0, so
     * each one spans a full row under three rows of two videos.
     */
    private class SearchSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }

    /**
     * An ad is shown only when the shared AppConfig.selectedTab counter equals 2. Example: with
     * the counter at 1, a tap raises it to 2 and opens the detail directly; the next tap sees 2,
     * resets it to 1 and goes through an ad.
     */
    fun onVideoClick(index: Int) {
        selectedIndex = index
        if (AppConfig.selectedTab == 2) {
            AppConfig.selectedTab = 1
            // Networks are tried in order: the Facebook interstitial, then AdMob, then StartApp.
            // On each path the detail screen opens once the ad closes, or when the ad could not
            // be displayed.
            if (mInterstitialAd?.isAdLoaded!!) {
                // The detail screen is opened later by onInterstitialDismissed, not here.
                mInterstitialAd?.show()
            } else if (m_rewardedAd != null) {
                m_rewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                        // Called when fullscreen content failed to show.
                        Log.d(TAG, "Ad failed to show.")
                        m_rewardedAd = null
                        // The tap still opens the detail, and the next ad is loaded.
                        onAdDismissedFullScreenContent()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d(TAG, "Ad showed fullscreen content.")
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so the ad is not shown a second time.
                        Log.d(TAG, "Ad was dismissed.")
                        openDetail()

                        // Preload the next interstitial ad.
                        m_rewardedAd = null
                        loadRewardedAd()
                    }
                })
                // The null check covers the case where the callback above already cleared the ad.
                if (m_rewardedAd != null) m_rewardedAd!!.show(this@SearchActivity)
            } else {
                // The StartApp fallback creates a new ad object on each tap. Both adHidden and
                // adNotDisplayed open the detail, so the tap is never lost.
                val startAppAd = StartAppAd(this@SearchActivity)
                startAppAd.showAd(object : AdDisplayListener {
                    override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad) {
                        openDetail()
                    }

                    override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {}
                    override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad) {}
                    override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {
                        openDetail()
                    }
                })
            }
        } else {
            // Taps that do not show an ad open the detail straight away and advance the counter
            // toward 2.
            AppConfig.selectedTab = AppConfig.selectedTab + 1
            openDetail()
        }
    }

    /**
     * The ads start loading before the views are set up, which gives them time to be ready by the
     * first tap.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        loadInterstitialAd()
        loadRewardedAd()
        connectionLayout = findViewById(R.id.layoutConnection)
        noRecord = findViewById(R.id.layoutNorecord)
        searchLayout = findViewById(R.id.searchVideo)
        recyclerView = findViewById(R.id.listLatest)
        txtRetry = findViewById(R.id.txtRetry)
        // The dialog cannot be cancelled, so it stays up until the response or error listener
        // dismisses it.
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(resources.getString(R.string.loading_data))
        progressDialog?.setCancelable(false)

        // Assign layout manager to RecyclerView to show Items in Grid
        val gridLayoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        gridLayoutManager.setSpanSizeLookup(SearchSpanSizeLookup())
        recyclerView?.setLayoutManager(gridLayoutManager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())
        searchView = findViewById(R.id.searchView)
        // Opens the search field expanded at start, so the user can type without tapping it first.
        searchView?.onActionViewExpanded()
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchVideos(query)
                // Returning false leaves the SearchView's own default handling of the submit in
                // place.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Only text longer than three characters searches. For example, "abc" sends
                // nothing and "abcd" sends a request. Each later keystroke sends another request,
                // and whichever response arrives last replaces videoList.
                if (newText.length > 3) {
                    searchVideos(newText)
                }
                return false
            }
        })
    }
}
