/*
 * Fetches a list of text statuses from the server with a POST request and shows it in a one-column
 * list, with banner and full-screen ads around it. onCreate starts loading two full-screen ads,
 * finds the views, calls fetchTexts and puts up a Facebook banner that is swapped for an AdMob
 * banner on error. A successful response goes to onTextsLoaded, which refills the shared
 * AppConfig.textStatuses list and sets a new adapter on it. A failed or offline load goes to the
 * retry layout instead. A tap comes in through showAdAndOpenDetails, which stores the position
 * and, depending on AppConfig.selectedTab, either opens details at once or shows an ad first; the
 * ad's close callback then calls openDetails.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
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
import com.calvolia.samrajya.gujaratistatus.utilsfile.TextItem
import app.adapters.TextStatusAdapter
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import org.json.JSONException
import org.json.JSONObject

class TextActivity : AppCompatActivity() {
    /**
     * Set to the activity itself in onCreate; fetchTexts and onTextsLoaded dereference it with !!,
     * so they must run only after onCreate.
     */
    var context: Context? = null
        private set
    var progressDialog: ProgressDialog? = null
        private set
    val adLayout
        get() = adLayoutBacking

    val recyclerView
        get() = recyclerViewBacking

    private var adLayoutBacking: RelativeLayout? = null
    private var recyclerViewBacking: RecyclerView? = null
    private var retryText: TextView? = null
    private var connectionLayout: RelativeLayout? = null
    /**
     * Counts messages added since the last ad row; it is reset to 0 at the start of each refill
     * and each time it reaches 6.
     */
    var messageCount = 0
    /**
     * Holds the position from the last showAdAndOpenDetails call, so ad-close callbacks that fire
     * later still open the tapped item.
     */
    private var selectedPosition = 0
    private var interstitialAd: InterstitialAd? = null
    private val logTag = "MainActivity"
    /**
     * AdMob interstitial; it is null until loaded, and null again after it is dismissed or fails
     * to show.
     */
    private var rewardedAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    private var isAdLoading = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        context = this
        // Both full-screen ads start loading before the list is fetched, so one may be ready by
        // the first tap.
        loadInterstitialAd()
        loadRewardedAd()
        adLayoutBacking = findViewById(R.id.layoutAdv)
        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerViewBacking = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)
        // A span count of 1 makes the grid a single vertical column.
        val gridLayoutManager = GridLayoutManager(context, 1)
        recyclerView?.layoutManager = gridLayoutManager
        recyclerView?.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
        // The dialog cannot be cancelled by the user; only onTextsLoaded or onTextsError dismiss
        // it.
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(getString(R.string.loading_data))
        progressDialog?.setCancelable(false)
        retryText?.setOnClickListener { v -> onRetryClick(v) }
        // When offline, fetchTexts shows the retry layout itself, and the banner block below is
        // then skipped by its own network check.
        fetchTexts()
        if (AppConfig.isNetworkAvailable(this)) {
            adLayout?.visibility = View.VISIBLE
            adLayout?.removeAllViews()
            val adView = AdView(this, AppConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50)
            adLayout?.addView(adView)
            val adListener: AdListener = object : AdListener {
                // On a Facebook banner error, the slot is emptied and an AdMob banner is loaded in
                // its place.
                override fun onError(ad: Ad, adError: AdError) {
                    adLayout?.removeAllViews()
                    val adView = com.google.android.gms.ads.AdView(this@TextActivity)
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                    adView.setAdUnitId(AppConfig.adMobBannerUnitId)
                    adLayout?.addView(adView)
                    val adRequest: AdRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)
                }

                override fun onAdLoaded(ad: Ad) {}

                override fun onAdClicked(ad: Ad) {}

                override fun onLoggingImpression(ad: Ad) {}
            }
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build())
        }
    }

    private fun fetchTexts() {
        // When offline, no request is sent and only the retry layout is shown; the retry text's
        // click calls this method again.
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val url = AppConfig.baseUrl + AppConfig.textStatusEndpoint
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.language
            params["secure_token_key"] = AppConfig.secureTokenKey
            val request = TextRequest(url, params, { response -> onTextsLoaded(response) }) { error -> onTextsError(error) }
            // Caching is turned off, so every retry reaches the server rather than replaying an
            // earlier response.
            request.setShouldCache(false)
            AppConfig.requestQueue(context!!).add(request)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Refills the shared AppConfig.textStatuses list, which TextDetailsActivity indexes by the
     * same positions.
     */
    private fun onTextsLoaded(response: JSONObject) {
        try {
            // If "data" is missing, the catch runs before the clear, so the old list is kept; an
            // element without "text_message" stops the loop with the list only partly refilled.
            val array = response.getJSONArray("data")
            AppConfig.textStatuses.clear()
            messageCount = 0
            val len = array.length()
            if (len > 0) {
                for (i in 0 until len) {
                    val jsonObject = array.getJSONObject(i)
                    val textItem = TextItem()
                    textItem.text = jsonObject.getString("text_message")
                    // Type 1 marks a message row and type 2 an ad row; TextDetailsActivity hides
                    // its share buttons on type 2.
                    textItem.type = 1
                    AppConfig.textStatuses.add(textItem)
                    messageCount++
                    if (messageCount == 6) {
                        val adTextItem = TextItem()
                        adTextItem.type = 2
                        AppConfig.textStatuses.add(adTextItem)
                        messageCount = 0
                    }
                }
            }
            recyclerView?.let {
                // A new adapter is built on each load over the same shared list instance.
                it.adapter = TextStatusAdapter(context!!, AppConfig.textStatuses)
            }
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            progressDialog?.dismiss()
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    // A failed load offers the retry layout, as an offline one does.
    private fun onTextsError(error: VolleyError?) {
        progressDialog?.dismiss()
        connectionLayout?.visibility = View.VISIBLE
    }

    private fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
            this,
            AppConfig.adMobInterstitialUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                // On failure the field is cleared, so showAdAndOpenDetails skips AdMob and moves
                // on to StartApp.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(logTag, adError.message)
                    rewardedAd = null
                    isAdLoading = false
                }

                override fun onAdLoaded(ad: com.google.android.gms.ads.interstitial.InterstitialAd) {
                    Log.d(logTag, "Ad was loaded.")
                    rewardedAd = ad
                    isAdLoading = false
                }
            }
        )
    }

    private fun loadInterstitialAd() {
        // The Facebook interstitial is created and loaded here, and onCreate is the only caller.
        interstitialAd = InterstitialAd(this, AppConfig.facebookInterstitialId)
        // Create listeners for the Interstitial Ad
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e(logTag, "Interstitial ad displayed.")
            }

            // Navigation is tied to dismissal, so the details screen opens only after the user
            // closes the ad.
            override fun onInterstitialDismissed(ad: Ad) {
                openDetails()
            }

            // Errors are ignored; isAdLoaded then stays false, and showAdAndOpenDetails falls back
            // to AdMob.
            override fun onError(ad: Ad, adError: AdError) {}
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
        interstitialAd?.loadAd(
            interstitialAd?.buildLoadAdConfig()
                ?.withAdListener(interstitialAdListener)
                ?.build()
        )
    }

    private fun onRetryClick(view: View) {
        fetchTexts()
    }

    private fun openDetails() {
        // The position is passed both through the shared AppConfig.pageIndex and the "pos" extra;
        // TextDetailsActivity starts its pager from "pos".
        AppConfig.pageIndex = selectedPosition
        val intent = Intent(this, TextDetailsActivity::class.java)
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }

    /**
     * Entry point for a list tap. When AppConfig.selectedTab is 2, it resets it to 1 and shows the
     * first ready ad in this order: Facebook, then AdMob, then StartApp. For any other value it
     * adds 1 and opens details directly. Starting from 1, taps therefore alternate: open, then ad.
     */
    fun showAdAndOpenDetails(position: Int) {
        selectedPosition = position
        if (AppConfig.selectedTab == 2) {
            AppConfig.selectedTab = 1
            if (interstitialAd?.isAdLoaded!!) {
                interstitialAd?.show()
            } else {
                if (rewardedAd != null) {
                    rewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(logTag, "Ad was dismissed.")
                            // The shown ad is used up, so the field is cleared and a fresh one is
                            // requested for the next ad tap.
                            openDetails()
                            rewardedAd = null
                            loadRewardedAd()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                            Log.d(logTag, "Ad failed to show.")
                            rewardedAd = null
                            // The tap still opens the details, and the next ad is loaded.
                            onAdDismissedFullScreenContent()
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(logTag, "Ad showed fullscreen content.")
                        }
                    })
                    rewardedAd?.show(this)
                } else {
                    // Used when neither of the other ads is loaded; both the hidden and
                    // not-displayed callbacks open details, so the tap still navigates.
                    val ad = StartAppAd(this)
                    ad.showAd(object : AdDisplayListener {
                        override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad) {
                            openDetails()
                        }

                        override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {}
                        override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad) {}
                        override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad) {
                            openDetails()
                        }
                    })
                }
            }
        } else {
            AppConfig.selectedTab++
            openDetails()
        }
    }

    fun openSearch(view: View) {
        // openSearch just acts like back and closes this screen.
        onBackPressed()
    }

    /**
     * Binds the POST method to ApiRequest, so callers pass only the URL, parameters and listeners.
     */
    class TextRequest(url: String, params: HashMap<String, String>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : ApiRequest(Request.Method.POST, url, params, listener, errorListener)
}
