/*
 * Shows a two-column grid of videos that are fetched page by page with POST requests and appended
 * to the shared AppConfig.videoItems list, with an ad row added after every six videos. A downward
 * scroll that reaches the end calls loadNextPage, guarded by hasMore. onResume rebuilds the
 * adapter from the shared list when it already holds more than one item, and otherwise loads the
 * first page. Taps go through onVideoClicked, which uses AppConfig.selectedTab to decide whether
 * to open DetailActivity at once or to show an interstitial first (Facebook, then AdMob, then
 * StartApp); the interstitial opens the detail when it is dismissed or fails. onCreateView must
 * run before onResume, because it sets context, the views and the progress dialog and starts both
 * ad loads.
 */
package app.downloads

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.VideoAdapter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.activity.DetailActivity
import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.VideoItem
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * The views, the ads and the progress dialog belong to each created view, while the page number
 * and ad spacing live in the companion object and so survive a new fragment.
 */
class LatestFragment : Fragment() {

    // View references
    var recycler: RecyclerView? = null
    private var retryTxt: TextView? = null
    private var connectionLayout: RelativeLayout? = null
    /**
     * Set to the hosting activity in onCreateView and null before then; the context!! uses in
     * onResume and in both loaders depend on that order.
     */
    private var context: Context? = null

    // Progress Dialog
    private var pDialog: ProgressDialog? = null

    // Adapters
    var videoAdapter: VideoAdapter? = null

    // Pagination vars
    var hasMore = true

    // Facebook Interstitial
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Index of the last tapped item, read later by openDetailActivity from ad callbacks, so it
     * must be set before any ad is shown.
     */
    private var selectedPosition = 0
    /**
     * These three hold a snapshot of the layout manager, rewritten on each downward scroll and
     * used only for the end-of-list test.
     */
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0

    // Add AdMob
    var mAdMobInterstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    private var logTag = "MainActivity"
    private var isAdBeingPreloadedAdMob = false

    // Facebook Add Load Feature
    private fun loadFacebookInterstitial() {
        // A fresh Facebook interstitial is built each time onCreateView runs and loads in the
        // background; onVideoClicked checks isAdLoaded before showing it.
        mInterstitialAd = InterstitialAd(activity, AppConfig.facebookInterstitialId)
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e(logTag, "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Closing the ad completes the tap by opening the detail for selectedPosition.
                openDetailActivity()
            }

            // Load errors are dropped; isAdLoaded then stays false, so onVideoClicked falls
            // through to AdMob or StartApp.
            override fun onError(ad: Ad, adError: AdError) {}
            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }
        if (mInterstitialAd != null) {
            mInterstitialAd!!.loadAd(mInterstitialAd!!.buildLoadAdConfig()
                ?.withAdListener(interstitialAdListener)?.build())
        }
    }

    // Show StartApp Ad
    private fun openStartAppAd() {
        // A new StartAppAd is made for each tap.
        val startAppAd = StartAppAd(context)
        startAppAd.showAd(object : AdDisplayListener {
            override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                openDetailActivity()
            }

            override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {}
            override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {}
            // Both hiding and failing to display lead to openDetailActivity, so the tap still
            // reaches the detail whichever way the ad ends.
            override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                openDetailActivity()
            }
        })
    }

    // The next page and the count since the last ad row go with the shared AppConfig.videoItems,
    // which outlives this fragment, so a new fragment over that list pages on from where it stopped.
    companion object {
        /**
         * The page_no sent in the next request, raised only after a parsed response; after pages 1
         * and 2 have loaded it is 3.
         */
        var pageNo = 1
        /**
         * Counts videos since the last ad row and carries across pages: a 10-video page adds an ad
         * after its sixth video and leaves 4, so the second video of the next page triggers the
         * next ad.
         */
        var itemsSinceAd = 0
    }

    // Get Activity Context
    val activityContext: Context?
        get() = context

    // Get Progress Dialog
    val progressDialog: ProgressDialog?
        get() = pDialog

    /**
     * position is used by openDetailActivity as an index into AppConfig.videoItems.
     */
    fun onVideoClicked(position: Int) {
        this.selectedPosition = position
        // With the counter at 2 the tap shows an ad and resets it to 1; otherwise the tap
        // increments it and opens the detail directly. Starting from 1, taps go direct, ad,
        // direct, ad.
        if (AppConfig.selectedTab == 2) {
            AppConfig.selectedTab = 1
            if (mInterstitialAd?.isAdLoaded!!) {
                mInterstitialAd?.show()
            } else {
                if (mAdMobInterstitialAd != null) {
                    // The callback is attached before show so that dismissal and show failure are
                    // both caught.
                    mAdMobInterstitialAd?.setFullScreenContentCallback(object : com.google.android.gms.ads.FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(logTag, "Ad was dismissed.")
                            openDetailActivity()
                            // An AdMob interstitial is shown only once, so the reference is
                            // dropped and a new one is requested.
                            mAdMobInterstitialAd = null
                            loadAdMobInterstitial() // Load Next Ad
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                            Log.d(logTag, "Ad failed to show.")
                            mAdMobInterstitialAd = null
                            // The tap still opens the detail, and the next ad is loaded.
                            onAdDismissedFullScreenContent()
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(logTag, "Ad showed fullscreen content.")
                        }
                    })
                    // The ad is shown over the hosting activity; the detail opens from the
                    // callback, not here.
                    mAdMobInterstitialAd?.show(activity)
                } else {
                    // Neither the Facebook nor the AdMob ad is ready, so StartApp is used.
                    openStartAppAd()
                }
            }
        } else {
            AppConfig.selectedTab++
            openDetailActivity()
        }
    }

    // Open Detail Activity
    private fun openDetailActivity() {
        // Stored so that onResume can pass it back to the layout manager when it rebuilds the list from
        // AppConfig.videoItems.
        AppConfig.pageIndex = selectedPosition
        // The extras come from the item at selectedPosition: video URL, display name, view count,
        // download count and id.
        context?.startActivity(Intent(context, DetailActivity::class.java).apply {
            putExtra("VideoLink", AppConfig.videoItems[selectedPosition].videoUrl)
            putExtra("VideoName", AppConfig.videoItems[selectedPosition].name)
            putExtra("view", AppConfig.videoItems[selectedPosition].viewCount)
            putExtra("download", AppConfig.videoItems[selectedPosition].downloadCount)
            putExtra("videoId", AppConfig.videoItems[selectedPosition].videoId)
        })
    }

    override fun onDestroyView() {
        // onCreateView makes a new interstitial for each view, so this view's one is released.
        mInterstitialAd?.destroy()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // if videos count is greater than 1 show them
        if (AppConfig.videoItems.size > 1) {
            // Built again over the shared list, then scrolled to AppConfig.pageIndex, which is 0
            // on a fresh view or the last opened item after returning from the detail.
            videoAdapter = VideoAdapter(context!!, AppConfig.videoItems, this)
            recycler?.adapter = videoAdapter
            recycler?.layoutManager?.scrollToPosition(AppConfig.pageIndex)
        } else {
            // Load First Page
            loadFirstPage()
        }

        // Reloading if not loaded
        try {
            // Asks the Facebook ad to load again if it has not loaded; any exception, including
            // one from a null mInterstitialAd, is swallowed.
            if (!mInterstitialAd!!.isAdLoaded) mInterstitialAd?.loadAd()
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {

        // Layout Inflate
        val view = inflater.inflate(R.layout.fragment_latest, container, false)

        // Initializing Variables
        context = activity

        // Each new view starts with position 0, so the value passed on in onResume begins at the top.
        AppConfig.pageIndex = 0

        // Loading Add
        loadFacebookInterstitial()
        // Started here so that an AdMob ad may be ready by the time the counter calls for one.
        loadAdMobInterstitial()

        // Initializing Views
        connectionLayout = view.findViewById(R.id.layoutConnection)
        recycler = view.findViewById(R.id.listLatest)
        retryTxt = view.findViewById(R.id.txtRetry)

        // Setting Properties of Layout Manager
        val mLayoutManager = GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false)
        // Pairs with the loaders: six videos followed by an ad row make seven items, so ad rows
        // fall at positions 6, 13, 20 and take the full width.
        val spanLookup = SeventhItemSpanLookup()
        mLayoutManager.setSpanSizeLookup(spanLookup)
        recycler?.layoutManager = mLayoutManager
        recycler?.setItemAnimator(DefaultItemAnimator())

        // Setting Scroll Listener to determine last item
        recycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward scrolls (dy <= 0) never trigger paging.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()

                    if (hasMore) {
                        // Example: 8 children on screen, first visible at 42, 50 items in total
                        // gives 42 + 8 = 50 >= 50, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // This is cleared before requesting, so further scroll events cannot
                            // start a second request for the same page. Only a response with
                            // videos sets it back to true: after an empty last page or a JSON error
                            // paging stays stopped, and after a network error the retry text
                            // requests the page again.
                            hasMore = false
                            loadNextPage()
                        }
                    }
                }
            }
        })

        // Show Progress when loading
        pDialog = ProgressDialog(context)
        pDialog?.setMessage(resources.getString(R.string.loading_data))
        // Not cancelable, so the user waits until a response or error listener dismisses it.
        pDialog?.setCancelable(false)

        // Setting Listeners
        retryTxt?.setOnClickListener {
            // Requests the current pageNo, which after earlier pages is the next page, and
            // replaces the adapter over the whole list.
            loadFirstPage()
        }

        return view
    }

    // Load the First Page of Videos
    private fun loadFirstPage() {
        // Offline, no request is sent and only the retry layout is shown.
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.setVisibility(View.GONE)
            pDialog?.show()

            val url: String = AppConfig.baseUrl + AppConfig.videoEndpoint
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.language
            params["secure_token_key"] = AppConfig.secureTokenKey
            params["pagination"] = "yes"
            // Both loaders send the same fields, and the server is asked for the page named by
            // pageNo.
            params["page_no"] = pageNo.toString()
            val sr = FirstPageRequest(url, params, Response.Listener { response ->
                try {
                    // getJSONArray throws JSONException if "data" is missing, which the catch
                    // below handles; videos added before an error stay in the list.
                    val data = response!!.getJSONArray("data")
                    val itemsLength = data.length()
                    if (itemsLength > 0) {
                        for (i in 0 until itemsLength) {
                            val dataObj = data.getJSONObject(i)
                            val videoItem = VideoItem()
                            videoItem.videoId = dataObj.getString("video_id")
                            videoItem.name = dataObj.getString("video_disp_name")
                            videoItem.thumbnailUrl = dataObj.getString("video_thumbnail")
                            videoItem.videoUrl = dataObj.getString("video_name")
                            videoItem.viewCount = dataObj.getString("user_view")
                            videoItem.downloadCount = dataObj.getString("user_download")
                            videoItem.type = 1
                            AppConfig.videoItems.add(videoItem)
                            itemsSinceAd++
                            if (itemsSinceAd == 6) {
                                // After every sixth video an item with type 2 and no other fields
                                // is appended as the ad row.
                                itemsSinceAd = 0
                                val adItem = VideoItem()
                                adItem.type = 2
                                AppConfig.videoItems.add(adItem)
                            }
                        }
                    }
                    // The first page replaces the adapter, while loadNextPage only notifies the
                    // one already set.
                    videoAdapter = VideoAdapter(context!!, AppConfig.videoItems, this@LatestFragment)
                    recycler?.adapter = videoAdapter

                    // Incrementing the counter
                    pageNo++
                    hasMore = itemsLength > 0
                    pDialog?.dismiss()
                } catch (e: JSONException) {
                    // On a parse error pageNo and hasMore are left unchanged and no adapter is
                    // set.
                    pDialog?.dismiss()
                }
            }, Response.ErrorListener {
                // Network failures leave hasMore false and show the retry layout.
                pDialog?.dismiss()
                connectionLayout?.setVisibility(View.VISIBLE)
            })
            // Caching is off, so each page request goes to the server.
            sr.setShouldCache(false)
            // Queued on the queue from AppConfig; Volley delivers the listeners on the main
            // thread, where touching the views is allowed.
            AppConfig.requestQueue(context!!).add(sr)
        } else {
            connectionLayout?.setVisibility(View.VISIBLE)
        }
    }

    // Load the Next Page of Videos
    private fun loadNextPage() {
        // Same flow as loadFirstPage except for how the adapter is refreshed.
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.setVisibility(View.GONE)
            pDialog?.show()

            val url: String = AppConfig.baseUrl + AppConfig.videoEndpoint
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.language
            params["secure_token_key"] = AppConfig.secureTokenKey
            params["pagination"] = "yes"
            params["page_no"] = pageNo.toString()
            val sr = NextPageRequest(url, params, Response.Listener { response ->
                try {
                    val data = response!!.getJSONArray("data")
                    val itemsLength = data.length()
                    if (itemsLength > 0) {
                        for (i in 0 until itemsLength) {
                            val dataObj = data.getJSONObject(i)
                            val videoItem = VideoItem()
                            videoItem.videoId = dataObj.getString("video_id")
                            videoItem.name = dataObj.getString("video_disp_name")
                            videoItem.thumbnailUrl = dataObj.getString("video_thumbnail")
                            videoItem.videoUrl = dataObj.getString("video_name")
                            videoItem.viewCount = dataObj.getString("user_view")
                            videoItem.downloadCount = dataObj.getString("user_download")
                            videoItem.type = 1
                            AppConfig.videoItems.add(videoItem)
                            itemsSinceAd++
                            if (itemsSinceAd == 6) {
                                itemsSinceAd = 0
                                val adItem = VideoItem()
                                adItem.type = 2
                                AppConfig.videoItems.add(adItem)
                            }
                        }
                    }
                    // Notifies the existing adapter instead of setting a new one, so the grid is
                    // not reset to the top.
                    if (videoAdapter != null) videoAdapter!!.notifyDataSetChanged()

                    // Incrementing the counter
                    pageNo++
                    hasMore = itemsLength > 0
                    pDialog?.dismiss()
                } catch (e: JSONException) {
                    // The videos parsed before the error are in the list, so the grid shows them.
                    videoAdapter?.notifyDataSetChanged()
                    pDialog?.dismiss()
                }
            }, Response.ErrorListener {
                pDialog?.dismiss()
                // The retry text now calls loadFirstPage, which will fetch this same pageNo.
                connectionLayout?.setVisibility(View.VISIBLE)
            })
            sr.setShouldCache(false)
            // Caching is disabled on the request above for the same reason as on the first page.
            AppConfig.requestQueue(context!!).add(sr)
        } else {
            connectionLayout?.setVisibility(View.VISIBLE)
        }
    }

    // Every seventh item spans the full row
    class SeventhItemSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Returns 2 of the 2 spans for positions 6, 13, 20 and so on, and 1 for every other
            // position.
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }

    // Custom post request class : First Page
    private class FirstPageRequest internal constructor(
        private val url: String,
        private val map: HashMap<String, String>,
        listener: Response.Listener<JSONObject?>?,
        errorListener: Response.ErrorListener?,
    ) : ApiRequest(
        Request.Method.POST,
        url, map, listener, errorListener
    )

    // Custom post request class : Next Pages
    private class NextPageRequest internal constructor(
        private val url: String,
        private val map: HashMap<String, String>,
        listener: Response.Listener<JSONObject?>?,
        errorListener: Response.ErrorListener?,
    ) : ApiRequest(
        Request.Method.POST,
        url, map, listener,
        errorListener,
    )

    // Load AdMob Interstitial
    private fun loadAdMobInterstitial() {
        /**
         * Default request with no extra targeting.
         */
        val adRequest: com.google.android.gms.ads.AdRequest = com.google.android.gms.ads.AdRequest.Builder().build()
        /**
         * Loads asynchronously, and the reference is only filled in the callback, so a tap before
         * it finishes finds mAdMobInterstitialAd null.
         */
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
            activity,
            AppConfig.adMobInterstitialUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: com.google.android.gms.ads.LoadAdError) {
                    Log.d(logTag, loadAdError.message)
                    // Left null so that onVideoClicked uses StartApp instead.
                    mAdMobInterstitialAd = null
                    isAdBeingPreloadedAdMob = false

                }

                override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                    Log.d(logTag, "Ad was loaded.")
                    // Kept until it is shown, after which the dismiss callback clears it and loads
                    // another.
                    mAdMobInterstitialAd = interstitialAd
                    isAdBeingPreloadedAdMob = false
                }
            })
    }
}
