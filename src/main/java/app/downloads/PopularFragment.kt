/*
 * Shows a two-column grid of most-downloaded videos, fetched page by page with POST requests, and
 * opens a detail screen for a tapped video, sometimes after an interstitial ad. loadVideos fetches
 * a page and attaches a new adapter, while requestMoreVideos, started by the scroll listener,
 * appends the next page to the same shared AppConfig.randomVideos list and only notifies the
 * existing adapter. Both parse the "data" array into type-1 items and add a type-2 ad placeholder
 * after each sixth video, counting across pages through the companion counters. onCreateView must
 * run first, because it sets the context, the views and the progress dialog, and starts both ad
 * loads that onResume and onVideoClicked read.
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
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.activity.DetailActivity
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.VideoItem
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import app.adapters.VideoAdapter
import com.android.volley.Response
import org.json.JSONException

class PopularFragment : Fragment() {

    /**
     * Set to the hosting activity in onCreateView; the !! reads in the loaders, onResume and
     * adapter construction depend on that having happened.
     */
    private var context: Context? = null
    /**
     * Made visible when there is no network or a request fails, and hidden again when a request
     * starts.
     */
    private var connectionLayout: RelativeLayout? = null
    private var retryText: TextView? = null
    var recyclerView: RecyclerView? = null

    /**
     * Not cancelable; every request shows it, and each response branch dismisses it.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Index into AppConfig.randomVideos of the last tapped item; openVideoDetail reads it,
     * possibly later when an ad closes.
     */
    private var selectedPosition: Int = 0
    /**
     * Scratch values written and read only inside onScrolled.
     */
    private var firstVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0
    /**
     * Cleared by the scroll listener before a request and set back to true only on a successful
     * parse of a page with videos.
     */
    var hasMore: Boolean = true

    /**
     * Replaced by loadVideos and onResume, but notified in place by requestMoreVideos.
     */
    var adapter: VideoAdapter? = null
    /**
     * Created anew for each view in loadFacebookAd; its dismissal opens the detail screen.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Null until the AdMob load succeeds, and cleared after each show or failed show so that a
     * fresh ad is loaded.
     */
    var admobInterstitial: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    private var logTag = "MainActivity"
    private  var loading: Boolean = false

    // The page state goes with the shared AppConfig.randomVideos, which outlives this fragment, so
    // a new fragment over that list pages on from where it stopped.
    companion object {
        /**
         * Videos added since the last placeholder, 0 to 5 between items; a first page of 10 videos
         * puts a placeholder after the sixth and leaves 4, so the second video of the next page
         * triggers the next placeholder.
         */
        var itemsSinceAd: Int = 0
        /**
         * The page to request next; it advances only after a response is parsed without error.
         */
        var pageNo: Int = 1
    }

    /**
     * Appends the next page for infinite scroll, keeping the current adapter so the grid keeps its
     * scroll position. Without a network it only shows the retry layout, and hasMore stays false
     * as the scroll listener left it, so scrolling asks for nothing more until a retry succeeds.
     */
    private fun requestMoreVideos() {
        val appConfig = AppConfig
        if (appConfig.isNetworkAvailable(context!!)) {

            connectionLayout?.visibility = View.GONE
            progressDialog?.show()

            // page_no is read when the request is built, so a page counts as consumed only once
            // its response has been parsed.
            val url = appConfig.baseUrl + appConfig.randomVideoEndpoint
            val params = HashMap<String, String?>()
            params["category_name"] = appConfig.language
            params["most_download"] = "1"
            params.put("secure_token_key", appConfig.secureTokenKey)
            params.put("pagination", "yes")
            params["page_no"] = pageNo.toString()

            val request = VideoListRequest(url, params, Response.Listener {
                try {
                    val entries = it.getJSONArray("data")
                    val entryCount = entries.length()
                    if (entryCount > 0) {
                        var i = 0
                        // A do-while is fine here because entryCount > 0 was checked, so it runs
                        // exactly entryCount times, with i going from 0 to entryCount - 1.
                        do {
                            val index = i + 1
                            val videoEntry = entries.getJSONObject(i)

                            val videoItem = VideoItem()
                            // getString throws JSONException on a missing key, which ends the loop
                            // partway through the page and jumps to the catch.
                            videoItem.videoId = videoEntry.getString("video_id")
                            videoItem.name = videoEntry.getString("video_disp_name")
                            videoItem.thumbnailUrl = videoEntry.getString("video_thumbnail")
                            videoItem.videoUrl = videoEntry.getString("video_name")
                            videoItem.viewCount = videoEntry.getString("user_view")
                            videoItem.downloadCount = videoEntry.getString("user_download")
                            videoItem.type = 1
                            appConfig.randomVideos.add(videoItem)

                            // an ad placeholder follows every six videos
                            itemsSinceAd++
                            if (itemsSinceAd == 6) {
                                val adItem = VideoItem()
                                adItem.type = 2
                                appConfig.randomVideos.add(adItem)
                                itemsSinceAd = 0
                            }
                            i = index
                        } while (index < entryCount)
                    }
                    // Reached only on success; the error and JSONException branches leave hasMore
                    // false, and an empty page after the last one ends the paging.
                    adapter?.notifyDataSetChanged()
                    // Page 3 with 10 entries sets pageNo to 4 and hasMore to true; a page 4 with 0
                    // entries sets pageNo to 5 and hasMore to false.
                    pageNo += 1
                    hasMore = entryCount > 0

                    progressDialog?.dismiss()
                } catch (e: JSONException) {
                    // The videos parsed before the error are in the list, so the grid shows them.
                    adapter?.notifyDataSetChanged()

                    progressDialog?.dismiss()
                }
            }, Response.ErrorListener {

                progressDialog?.dismiss()
                // The retry text requests the failed page again.
                connectionLayout?.visibility = View.VISIBLE
            })
            // Each page is fetched from the server instead of being taken from Volley's cache,
            // since the same page_no can return different data.
            request.setShouldCache(false)
            AppConfig.requestQueue(context!!).add(request)
        } else {

            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Fetches the page at pageNo and, on success, attaches a new VideoAdapter over the whole
     * shared list, which puts the grid back at the top. It serves the first load from onResume and
     * the retry text. On JSONException only the dialog is dismissed, so items parsed before the
     * error stay in the list without a new adapter being set here.
     */
    private fun loadVideos() {
        val appConfig = AppConfig
        if (appConfig.isNetworkAvailable(context!!)) {

            connectionLayout?.visibility = View.GONE
            progressDialog?.show()

            val url = appConfig.baseUrl + appConfig.randomVideoEndpoint
            val params = HashMap<String, String?>()
            params["category_name"] = appConfig.language
            params["most_download"] = "1"
            params.put("secure_token_key", appConfig.secureTokenKey)
            params.put("pagination", "yes")
            params["page_no"] = pageNo.toString()

            val request = VideoListPageRequest(url, params, Response.Listener {
                try {
                    val entries = it.getJSONArray("data")
                    val entryCount = entries.length()
                    if (entryCount > 0) {
                        var i = 0
                        do {
                            val index = i + 1
                            val videoEntry = entries.getJSONObject(i)

                            val videoItem = VideoItem()
                            videoItem.videoId = videoEntry.getString("video_id")
                            videoItem.name = videoEntry.getString("video_disp_name")
                            videoItem.thumbnailUrl = videoEntry.getString("video_thumbnail")
                            videoItem.videoUrl = videoEntry.getString("video_name")
                            videoItem.viewCount = videoEntry.getString("user_view")
                            videoItem.downloadCount = videoEntry.getString("user_download")
                            videoItem.type = 1
                            appConfig.randomVideos.add(videoItem)

                            // an ad placeholder follows every six videos
                            itemsSinceAd++
                            if (itemsSinceAd == 6) {
                                val adItem = VideoItem()
                                adItem.type = 2
                                appConfig.randomVideos.add(adItem)
                                itemsSinceAd = 0
                            }
                            i = index
                        } while (index < entryCount)
                    }
                    // Inside the lambda, this is still the fragment, so the adapter is handed the
                    // fragment itself.
                    adapter = VideoAdapter(context!!, appConfig.randomVideos, this)
                    recyclerView?.adapter = adapter
                    pageNo += 1
                    // Reopens paging that the scroll listener may have closed, unless the page was
                    // empty.
                    hasMore = entryCount > 0

                    progressDialog?.dismiss()
                } catch (e: JSONException) {

                    progressDialog?.dismiss()
                }
            }, Response.ErrorListener {

                progressDialog?.dismiss()
                // The retry text requests the failed page again.
                connectionLayout?.visibility = View.VISIBLE
            })
            request.setShouldCache(false)
            AppConfig.requestQueue(context!!).add(request)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Loads one AdMob interstitial into admobInterstitial; it is called from onCreateView and
     * again after each shown ad, so at most one loaded ad is held.
     */
    private  fun loadAdMob() {

        val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
        com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, AppConfig.adMobInterstitialUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: com.google.android.gms.ads.LoadAdError) {
                Log.d(logTag, adError.message)
                admobInterstitial = null
                loading = false
            }

            override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                Log.d(logTag, "Ad was loaded.")
                admobInterstitial = interstitialAd
                loading = false

            }
        })
    }

    /**
     * Replaces the Facebook interstitial and starts loading it with a listener whose dismissal
     * opens the detail screen for selectedPosition. The other callbacks do nothing, so a failed
     * load just leaves isAdLoaded false and onVideoClicked falls through to AdMob.
     */
    private fun loadFacebookAd() {
        interstitialAd = InterstitialAd(activity, AppConfig.facebookInterstitialId)

        val interstitialListener = object : InterstitialAdListener {
            override fun onInterstitialDismissed(ad: Ad) {

                openVideoDetail()
            }

            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e(logTag, "Interstitial ad displayed.")
            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onAdLoaded(ad: Ad) {

            }

            override fun onError(ad: Ad, adError: AdError) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }

        }

        interstitialAd?.loadAd(
            interstitialAd?.buildLoadAdConfig()
                ?.withAdListener(interstitialListener)
                ?.build())
    }

    /**
     * Goes through loadVideos, so a successful retry replaces the adapter and resets the scroll
     * position.
     */
    private fun onRetryClicked(v: View) {
        loadVideos()
    }

    /**
     * Passes the tapped item's link, name, view and download counts and id as extras;
     * selectedPosition must still be a valid index into the shared list.
     */
    private fun openVideoDetail() {
        val appConfig = AppConfig
        // Read back in onResume when the list is rebuilt.
        appConfig.pageIndex = selectedPosition

        val detailIntent = Intent(context, DetailActivity::class.java)
        detailIntent.putExtra("VideoLink", appConfig.randomVideos[selectedPosition].videoUrl)
        detailIntent.putExtra("VideoName", appConfig.randomVideos[selectedPosition].name)
        detailIntent.putExtra("view", appConfig.randomVideos[selectedPosition].viewCount)
        detailIntent.putExtra("download", appConfig.randomVideos[selectedPosition].downloadCount)
        detailIntent.putExtra("videoId", appConfig.randomVideos[selectedPosition].videoId)
        context?.startActivity(detailIntent)
    }

    override fun onDestroyView() {
        // onCreateView makes a new interstitial for each view, so this view's one is released.
        interstitialAd?.destroy()
        super.onDestroyView()
    }

    /**
     * If the shared list has more than one item, it is shown again with a new adapter and scrolled
     * to AppConfig.pageIndex, the last opened position; with 0 or 1 items a page is fetched
     * instead. Returning from DetailActivity therefore lands on the video that was opened.
     */
    override fun onResume() {
        super.onResume()
        val appConfig = AppConfig
        if (appConfig.randomVideos.size > 1) {
            recyclerView?.let {
                adapter = VideoAdapter(context!!, appConfig.randomVideos, this)
                it.adapter = adapter
            }
            recyclerView?.layoutManager?.scrollToPosition(appConfig.pageIndex)
        } else {
            loadVideos()
        }

        // If the Facebook interstitial is not loaded it is loaded again; any exception here,
        // including one from a null interstitialAd, is ignored.
        try {
            if (!interstitialAd!!.isAdLoaded) {
                interstitialAd?.loadAd()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called with a list index. The ad sources are tried in order: Facebook if loaded, then AdMob
     * if held, then StartApp. Each path opens the detail screen once its ad ends or fails. With
     * selectedTab at 1, a tap opens the detail directly and sets it to 2, and the next tap resets
     * it to 1 and shows an ad.
     */
    fun onVideoClicked(index: Int) {
        selectedPosition = index

        val appConfig = AppConfig

        // every second click shows an interstitial before the detail screen
        if (appConfig.selectedTab == 2) {
            appConfig.selectedTab = 1

            if (interstitialAd?.isAdLoaded!!) {
                interstitialAd?.show()
            } else if (admobInterstitial != null) {
                // The callback is set before show so that dismissal or a failed show always
                // reaches openVideoDetail and starts the next AdMob load.
                admobInterstitial?.setFullScreenContentCallback(object : com.google.android.gms.ads.FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.d(logTag, "Ad was dismissed.")
                        openVideoDetail()

                        admobInterstitial = null
                        loadAdMob()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                        Log.d(logTag, "Ad failed to show.")

                        admobInterstitial = null
                        // The tap still opens the detail, and the next ad is loaded.
                        onAdDismissedFullScreenContent()
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d(logTag, "Ad showed fullscreen content.")

                    }

                })
                admobInterstitial?.show(activity)
            } else {

                // StartApp is the last fallback; the detail opens whether its ad was hidden or
                // never displayed.
                StartAppAd(context).showAd(object : AdDisplayListener {

                    override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {

                    }

                    override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {

                    }

                    override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {

                        openVideoDetail()
                    }

                    override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {

                        openVideoDetail()
                    }
                })
            }
        } else {
            appConfig.selectedTab++
            openVideoDetail()
        }
    }

    /**
     * Resets AppConfig.pageIndex to 0, so a newly created view starts at the top, while a resume
     * after the detail screen scrolls to the opened item.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_popular, container, false)
        context = activity
        AppConfig.pageIndex = 0
        loadFacebookAd()
        loadAdMob()
        connectionLayout = view.findViewById(R.id.layoutConnection)
        recyclerView = view.findViewById(R.id.listPopular)
        retryText = view.findViewById(R.id.txtRetry)

        val layoutManager = GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false)
        // With 2 columns, PopularSpanSizeLookup gives the full width to positions 6, 13, 20 and so
        // on, which is where the placeholders fall when the list is built from itemsSinceAd 0:
        // videos at 0 to 5, an ad at 6, videos at 7 to 12, an ad at 13.
        layoutManager.setSpanSizeLookup(PopularSpanSizeLookup())

        recyclerView?.layoutManager = layoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()

        // load the next page once the end of the list is reached
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    // With 20 items, 6 visible children and the first visible item at 14, 6 + 14
                    // >= 20 starts a request. hasMore is cleared first, so later scroll events do
                    // not start duplicate requests while one is in flight.
                    if (hasMore && visibleItemCount + firstVisibleItem >= totalItemCount) {
                        hasMore = false
                        requestMoreVideos()
                    }
                }
            }
        })

        // Built with the activity context, which is why context is assigned before this point.
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(resources.getString(R.string.loading_data))

        progressDialog?.setCancelable(false)
        retryText?.setOnClickListener(::onRetryClicked)
        return view
    }
}
