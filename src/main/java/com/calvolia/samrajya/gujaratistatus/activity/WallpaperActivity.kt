/*
 * Shows a two-column grid of wallpapers fetched by a POST request, with a full-width ad slot after
 * every six, and opens a detail screen for a tapped position, sometimes after an interstitial ad.
 * onCreate preloads a Facebook and an AdMob interstitial, sets up the grid and a modal progress
 * dialog, requests a banner with an AdMob fallback, and then loads the list. Parsed items go into
 * the shared AppConfig.wallpapers list. The adapter wraps that list, and the detail screen is told
 * the tapped position through AppConfig.pageIndex and the "pos" extra. showAdAndOpen treats
 * AppConfig.selectedTab as a counter that decides whether a tap shows an ad first, and it tries
 * Facebook, then AdMob, then StartApp.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.WallpaperItem
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import app.adapters.WallpaperAdapter

import org.json.JSONException
import org.json.JSONObject

import java.util.HashMap

class WallpaperActivity : AppCompatActivity() {
    /**
     * Set at the start of onCreate; the loaders and the static callbacks read it afterwards.
     */
    lateinit var context: Context
    var wallpaperList: RecyclerView? = null
    private var retryText: TextView? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Counts wallpapers added since the last ad slot. It reaches 6, then an ad item is added and
     * it drops back to 0. Each load resets it.
     */
    var adCounter = 0
    private var connectionLayout: RelativeLayout? = null
    var adLayout: LinearLayout? = null
    private var googleAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    /**
     * Written only through setAdLoading, which both AdMob load callbacks call with false.
     */
    private var adLoading = false
    private var facebookInterstitial: InterstitialAd? = null
    /**
     * Saved by showAdAndOpen so that openDetail, which can run later from an ad callback, knows
     * which position was tapped.
     */
    private var selectedPosition = 0
    private val logTag = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper)
        context = this@WallpaperActivity
        // Both interstitials start loading before any tap, so one may already be ready when
        // showAdAndOpen runs.
        loadFacebookInterstitial()
        loadGoogleInterstitial()


        connectionLayout = findViewById(R.id.layoutConnection)

        wallpaperList = findViewById(R.id.listLatest)

        retryText = findViewById(R.id.txtRetry)
        adLayout = findViewById(R.id.layoutAdv)

        // Two columns. The lookup widens every seventh cell, which lines up with the ad item that
        // onWallpapersLoaded inserts after each run of six wallpapers.
        val layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        layoutManager.setSpanSizeLookup(WallpaperSpanSizeLookup())

        if (wallpaperList != null) {
            wallpaperList!!.setLayoutManager(layoutManager)
        }
        if (wallpaperList != null) {
            wallpaperList!!.setItemAnimator(DefaultItemAnimator())
        }

        // Not cancelable, so only the load callbacks close it, with dismiss on both the success
        // and the error path.
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage("Loading Data")
        progressDialog?.setCancelable(false)

        if (retryText != null) {
            // Retry repeats the network check and the request, after a lost connection or a failed
            // load.
            retryText!!.setOnClickListener { loadWallpapers() }
        }

        // The banner is requested only once, here, if the network is up when the screen is
        // created.
        if (AppConfig.isNetworkAvailable(this)) {

            // Instantiate an AdView view
            adLayout?.visibility = View.VISIBLE
            adLayout?.removeAllViews()
            val adView = AdView(this, AppConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50)

            // Add the ad view to your activity layout
            adLayout?.addView(adView)

            // On a Facebook banner error the layout is emptied and refilled with an AdMob banner.
            val adListener: AdListener = object : AdListener {
                override fun onError(ad: Ad, adError: AdError) {
                    // Ad error callback: fall back to an AdMob banner
                    adLayout?.removeAllViews()
                    val adView = com.google.android.gms.ads.AdView(this@WallpaperActivity)
                    adView.adSize = com.google.android.gms.ads.AdSize.BANNER
                    adView.adUnitId = AppConfig.adMobBannerUnitId
                    adLayout?.addView(adView)
                    val adRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)
                }

                override fun onAdLoaded(ad: Ad) {}
                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                }
            }

            adView.loadAd(
                adView.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .build()
            )

        }
        // Runs after the dialog and the retry listener are in place, because it may show either
        // one.
        loadWallpapers()


    }

    /**
     * Without a network it only shows the connection layout. Otherwise it hides that layout, shows
     * the dialog and queues the request, and one of the two static callbacks later closes the
     * dialog.
     */
    private fun loadWallpapers() {
        if (AppConfig.isNetworkAvailable(context)) {
            if (connectionLayout != null) {
                connectionLayout!!.visibility = View.GONE
            }
            if (progressDialog != null) {
                progressDialog!!.show()
            }

            // The endpoint is appended directly to the base URL.
            val url = AppConfig.baseUrl + AppConfig.wallpaperEndpoint
            val params = HashMap<String, String>()
            // The language from AppConfig is sent as the category name, together with the token
            // key.
            params["category_name"] = AppConfig.language
            params["secure_token_key"] = AppConfig.secureTokenKey

            val wallpaperRequest = WallpaperRequest(url, params,
                Response.Listener<JSONObject> { response -> onWallpapersLoaded(this@WallpaperActivity, response) },
                Response.ErrorListener { error -> onWallpapersError(this@WallpaperActivity, error) }
            )
            // Caching is off, so every load and retry asks the server again instead of getting a
            // stored response from the Volley cache.
            wallpaperRequest.setShouldCache(false)
            // Each call, including each retry, goes through the app's one request queue.
            AppConfig.requestQueue(context).add(wallpaperRequest)
        } else {
            if (connectionLayout != null) {
                connectionLayout!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The load is asynchronous. Success stores the ad and failure stores null, so showAdAndOpen
     * sees a non-null ad only once one has actually loaded.
     */
    private fun loadGoogleInterstitial() {
        val request = AdRequest.Builder().build()
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
            this@WallpaperActivity,
            AppConfig.adMobInterstitialUnitId,
            request,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(logTag, adError.message)
                    // A null value here makes showAdAndOpen skip AdMob and try StartApp instead.
                    setGoogleInterstitial(null)
                    setAdLoading(this@WallpaperActivity, false)
                }

                override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                    Log.d(logTag, "Ad was loaded.")
                    setGoogleInterstitial(interstitialAd)
                    setAdLoading(this@WallpaperActivity, false)
                }
            })
    }

    /**
     * Creates the Facebook interstitial and starts its load. The listener opens the detail screen
     * only when the ad is dismissed. An error does nothing, so isAdLoaded stays false and
     * showAdAndOpen moves to the next source.
     */
    private fun loadFacebookInterstitial() {
        facebookInterstitial = InterstitialAd(
            this@WallpaperActivity,
            AppConfig.facebookInterstitialId
        )

        val adListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e(logTag, "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // selectedPosition was saved before show was called, so the detail opens for the
                // tapped item.
                openDetailAfterAd(this@WallpaperActivity)
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }
        }

        // load the ad
        if (facebookInterstitial != null) {
            facebookInterstitial!!.loadAd(
                facebookInterstitial!!.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .build()
            )
        }
    }

    // Every seventh cell is an ad slot that spans both columns
    private class WallpaperSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Example positions: 6, 13 and 20 give (p+1)%7 == 0 and span both columns. Position 5
         * gives 6 and takes one column.
         */
        override fun getSpanSize(position: Int): Int {
            return if ((position + 1) % 7 == 0) 2 else 1

        }
    }

    /**
     * Fixes the method to POST and passes the URL, the form parameters and both listeners to
     * ApiRequest.
     */
    private class WallpaperRequest(
        url: String,
        params: HashMap<String, String>,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) :
        ApiRequest(Request.Method.POST, url, params, listener, errorListener)


    /**
     * Called from the load callbacks with the loaded ad, or with null after a failure.
     */
    fun setGoogleInterstitial(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd?) {
        googleAd = interstitialAd
    }

    /**
     * When selectedTab is 2, it is reset to 1 and an ad is shown first. Otherwise it is
     * incremented and the detail opens at once. Starting from 1, taps go open, ad, open, ad. Every
     * ad path opens the detail from its own callback, so the saved position must be set before any
     * of them runs.
     */
    fun showAdAndOpen(position: Int) {
        selectedPosition = position
        if (AppConfig.selectedTab == 2) {
            AppConfig.selectedTab = 1
            // Facebook has first claim whenever its interstitial has finished loading.
            if (facebookInterstitial?.isAdLoaded!!) {
                facebookInterstitial?.show()

            } else if (googleAd != null) {
                // The callback is attached just before show so that dismissal opens the detail and
                // loads a fresh AdMob interstitial.
                googleAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d(logTag, "Ad was dismissed.")
                        openDetailAfterAd(this@WallpaperActivity)

                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        googleAd = null
                        // Starts loading a new AdMob interstitial, so a later ad turn may have one
                        // ready.
                        reloadGoogleAd(this@WallpaperActivity)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                        // Called when fullscreen content failed to show.
                        Log.d(logTag, "Ad failed to show.")

                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        googleAd = null
                        // The tap still opens the detail, and the next ad is loaded.
                        onAdDismissedFullScreenContent()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d(logTag, "Ad showed fullscreen content.")
                    }
                })
                googleAd?.show(this@WallpaperActivity)
            } else {
                // Last resort when neither interstitial is ready. The detail opens whether the
                // StartApp ad is hidden after showing or is never displayed.
                val ad = StartAppAd(this)
                ad.showAd(object : AdDisplayListener {
                    override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {}

                    override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {}

                    override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                        openDetailAfterAd(this@WallpaperActivity)
                    }

                    override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                        openDetailAfterAd(this@WallpaperActivity)
                    }
                })
            }
        } else {
            // No ad on this tap; the counter moves one step toward the next ad turn.
            AppConfig.selectedTab = AppConfig.selectedTab + 1
            openDetail()
        }
    }

    /**
     * selectedPosition counts ad items too, because it indexes the combined AppConfig.wallpapers
     * list.
     */
    private fun openDetail() {
        AppConfig.pageIndex = selectedPosition
        val intent = Intent(this@WallpaperActivity, WallpaperDetailActivity::class.java)
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }


    /**
     * The View parameter is not read; calling this behaves like the back button.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }

    /**
     * The callbacks take the activity as a parameter and reach its private members through it.
     */
    companion object {

        /**
         * An error dismisses the dialog and shows the connection layout, whose retry text loads
         * again. The list is left as it was.
         */
        @JvmStatic
        private fun onWallpapersError(activity: WallpaperActivity, error: VolleyError) {
            if (activity.progressDialog != null) {
                activity.progressDialog!!.dismiss()
            }
            activity.connectionLayout?.visibility = View.VISIBLE
        }

        /**
         * Rebuilds the shared list from the response's "data" array. Example: 13 images give 6
         * wallpapers, an ad slot, 6 wallpapers, an ad slot, and 1 wallpaper, which is 15 items.
         * Exactly 12 images end the list with an ad slot.
         */
        @JvmStatic
        private fun onWallpapersLoaded(activity: WallpaperActivity, response: JSONObject) {
            try {
                val data = response.getJSONArray("data")
                // Clearing here, and resetting the counter on the next line, stops a retry from
                // appending to an earlier result and keeps the ad slots at the positions the span
                // lookup widens.
                AppConfig.wallpapers.clear()
                activity.adCounter = 0
                // An empty array leaves the list empty, and an adapter is still set over it, so
                // the grid shows nothing.
                if (data.length() > 0) {
                    for (i in 0 until data.length()) {

                        // A missing "data" or "image" key throws JSONException and is handled by
                        // the catch below, which offers the retry layout. Items appended before the
                        // failing one stay in AppConfig.wallpapers, and no adapter is set.
                        val dataObj = data.getJSONObject(i)
                        val wallpaperItem = WallpaperItem()
                        wallpaperItem.imageUrl = dataObj.getString("image")
                        // Type 1 marks a wallpaper. Type 2 marks an ad slot, which has no image.
                        wallpaperItem.type = 1

                        AppConfig.wallpapers.add(wallpaperItem)
                        activity.adCounter = activity.adCounter + 1

                        // Insert an ad slot after every six wallpapers
                        if (activity.adCounter == 6) {
                            val adItem = WallpaperItem()
                            adItem.type = 2
                            AppConfig.wallpapers.add(adItem)
                            activity.adCounter = 0
                        }
                    }
                }
                // The adapter wraps the shared AppConfig.wallpapers list, which each load refills.
                if (activity.wallpaperList != null) {
                    // A new adapter is set on every successful load, over the same shared list.
                    activity.wallpaperList!!.adapter = WallpaperAdapter(
                        activity.context,
                        AppConfig.wallpapers
                    )
                }
                if (activity.progressDialog != null) {
                    activity.progressDialog!!.dismiss()
                }
            } catch (e: JSONException) {
                if (activity.progressDialog != null) {
                    activity.progressDialog!!.dismiss()
                }
                activity.connectionLayout?.visibility = View.VISIBLE
            }
        }

        @JvmStatic
        fun reloadGoogleAd(activity: WallpaperActivity) {
            // Reloads through the instance method so the new ad is stored by
            // setGoogleInterstitial.
            activity.loadGoogleInterstitial()
        }

        @JvmStatic
        fun openDetailAfterAd(activity: WallpaperActivity) {
            // Shared by the Facebook, AdMob and StartApp callbacks to reach the private
            // openDetail.
            activity.openDetail()
        }

        @JvmStatic
        fun setAdLoading(activity: WallpaperActivity, loading: Boolean) {
            activity.adLoading = loading
        }


    }
}
